/*
 * Enumerates the make assignment operators and writes build options as makefile assignments.
 * format produces nothing for a null option type. A list type becomes one wrapped line holding
 * every option that passes the filter. A scalar type becomes one line for each option that is set.
 * ADAPTIVE defers to each option's own kind, NONE writes the bare value, and DEFINE writes a
 * define/endef block.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.LineWrappingJoiner;

import org.eclipse.core.runtime.IPath;

enum MacroAssignmentKind {
	NONE(""),
	ADAPTIVE("="),
	DYNAMIC("="),
	STATIC(":="),
	CONDITIONAL("?="),
	APPEND("+="),
	DEFINE("define");
	
	/**
	 * Joins values with spaces and breaks long lines with a backslash continuation. Continued
	 * lines are tab-indented, parentheses are kept balanced, and null values print as "".
	 */
	private final LineWrappingJoiner joiner = LineWrappingJoiner.on( " " )
			.separateLinesWith( " \\" + StringUtil.NEWLINE )
    		.tabIndentLines( true )
    		.balanceParentheses(true)
    		.useForNull( "" );	
	
	private final String operator;
	
	MacroAssignmentKind( String operator ) {
		this.operator = operator;
	}
	
	/**
	 * Only ADAPTIVE is resolved per option. For example, ADAPTIVE applied to an option whose kind
	 * is STATIC yields STATIC, which writes ":=".
	 */
	private MacroAssignmentKind operator(BuildOption option) {
		return this == ADAPTIVE? option.assignmentKind() : this;
	}

	void format( StringBuilder buf, BuildOptionsContainer container, QNXProjectLayout layout, BuildOptionTypeKind optionType ) {
		if ( !optionType.isNull() ) {
			if (optionType.isList()) {
				formatList(buf, container, layout, optionType);
			} else {
				formatScalar(buf, container, layout, optionType);
			}			
		}
	}
	
	private void formatList( StringBuilder buf, BuildOptionsContainer container, QNXProjectLayout layout, BuildOptionTypeKind optionType ) {
		Iterable<BuildOption> options = Iterables.filter( container.options(optionType), filter( layout, container ) );
		// When no option passes the filter, nothing is written, not even the macro name.
		if (!Iterables.isEmpty( options )) {
    		// The operator comes from the option type, not from this constant.
    		MacroAssignmentKind operator = optionType.assignmentKind();
    		if ( operator != NONE ) {
    			container.appendResourceAppropriateMacroName( buf, optionType.macroName() );
    			buf.append( operator.operator );
    		}
    		joiner.appendTo( buf, Iterables.transform( options, BuildOption.resolveFunction( container.optionContext()) ) );
    		buf.append( StringUtil.NEWLINE );
		}		
	}
	
	private void formatScalar( StringBuilder buf, BuildOptionsContainer container, QNXProjectLayout layout, BuildOptionTypeKind optionType ) {
		for ( BuildOption option : Iterables.filter( container.options(optionType), filter( layout, container ) ) ) {
			if ( option.isSet() ) {
				MacroAssignmentKind operator = this.operator( option );
				switch( operator ) {
					// Uses the option's plain macro name, not the resource-appropriate name used
					// in the other branches.
					case DEFINE:
						buf
						    .append( "define " ).append( option.macroName() ).append( StringUtil.NEWLINE )
						    .append( option.resolve( container.optionContext() ) ).append( StringUtil.NEWLINE )
						    .append( "endef" )
						    ;					
						break;
					default:
						// NONE writes only the resolved value, with no macro name and no operator.
						if ( operator != NONE ) {
							container.appendResourceAppropriateMacroName( buf, option.macroName() );
							buf.append(operator.operator);
						}
						buf.append( option.resolve( container.optionContext()) );
						break;
				}
				buf.append( StringUtil.NEWLINE );
			}
		}
	}
	
	/**
	 * The container path is captured once, when the predicate is created. Each option is then kept
	 * only if its kind's filter for this layout accepts that path.
	 */
	private static Predicate<BuildOption> filter( QNXProjectLayout layout, BuildOptionsContainer container ) {
		return new Predicate<BuildOption>() {
			
			private final IPath path = container.path();
			
			public boolean apply( BuildOption input ) {
				return input.kind().filter( layout ).apply( path );
			}
			
		};
	}

}
