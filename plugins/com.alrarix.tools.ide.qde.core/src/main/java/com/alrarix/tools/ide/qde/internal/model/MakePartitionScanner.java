/*
 * Splits a makefile document into typed partitions by trying an ordered list of predicate rules,
 * each returning a token named from TYPES. Internal marker blocks, comments, includes, conditional
 * blocks, define blocks, their override forms, rules and macro assignments each get a type of
 * their own. The constructor installs the rules, and getLegalLineDelimiters fixes which character
 * sequences end a line for the end-of-line rules.
 */
package com.alrarix.tools.ide.qde.internal.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public class MakePartitionScanner extends RuleBasedPartitionScanner {

	public static final String MAKE_INTERNAL = "make_internal"; //$NON-NLS-1$
	public static final String NEW_MAKE_INTERNAL = "new_make_internal"; //$NON-NLS-1$
	public static final String MAKE_COMMENT = "make_comment"; //$NON-NLS-1$
	public static final String MAKE_MACRO_ASSIGNEMENT = "make_macro_assig"; //$NON-NLS-1$
	public static final String MAKE_OVERRIDE_MACRO_ASSIGNEMENT = "make_override_macro_assig"; //$NON-NLS-1$
	public static final String MAKE_INCLUDE_BLOCK = "make_include_block"; //$NON-NLS-1$
	public static final String MAKE_IF_BLOCK = "make_if_block"; //$NON-NLS-1$
	public static final String MAKE_DEF_BLOCK = "make_def_block";//$NON-NLS-1$
	public static final String MAKE_OVERRIDE_DEF_BLOCK = "make_override_def_block";//$NON-NLS-1$
	public static final String MAKE_RULE = "make_rule"; //$NON-NLS-1$
	public static final String MAKE_OTHER = "make_other"; //$NON-NLS-1$

	/**
	 * Holds all eleven partition names that the constructor's tokens carry.
	 */
	public static final String[] TYPES = {
		MAKE_INTERNAL,
		NEW_MAKE_INTERNAL,
		MAKE_COMMENT,
		MAKE_MACRO_ASSIGNEMENT,
		MAKE_OVERRIDE_MACRO_ASSIGNEMENT,
		MAKE_INCLUDE_BLOCK,
		MAKE_IF_BLOCK,
		MAKE_DEF_BLOCK,
		MAKE_OVERRIDE_DEF_BLOCK,
		MAKE_RULE,
		MAKE_OTHER
	};
	
	public MakePartitionScanner() {
		
		IToken tInternal = new Token(MAKE_INTERNAL);
		IToken tNewInternal = new Token(NEW_MAKE_INTERNAL);
		IToken tComment = new Token(MAKE_COMMENT);
		IToken tMacro = new Token(MAKE_MACRO_ASSIGNEMENT);
		IToken tOverrideMacro = new Token(MAKE_OVERRIDE_MACRO_ASSIGNEMENT);
		IToken tInclude = new Token(MAKE_INCLUDE_BLOCK);
		IToken tIf = new Token(MAKE_IF_BLOCK);
		IToken tDef = new Token(MAKE_DEF_BLOCK);
		IToken tOverrideDef = new Token(MAKE_OVERRIDE_DEF_BLOCK);
		IToken tMakeRule = new Token(MAKE_RULE);
		IToken tOther = new Token(MAKE_OTHER);
		// Passed to every conditional rule as its set of embedded openers.
		String[] embeddedStartes =
			new String[]{ "ifdef", "ifndef", "ifeq", "ifneq" }; //$NON-NLS-4$ //$NON-NLS-3$ //$NON-NLS-2$ //$NON-NLS-1$
		
		List rules = new ArrayList();
			// Rules are tried in list order. The internal marker block and the internal include
			// lines therefore come before the generic '#' and 'include' rules, which would
			// otherwise match their start.
			rules.add( new MultiLineRule("#QNX internal start","#QNX internal end", tInternal)); //$NON-NLS-1$ //$NON-NLS-2$
			rules.add( new EndOfLineRule("include $(QNX_INTERNAL)", tNewInternal)); //$NON-NLS-1$
			rules.add( new EndOfLineRule("-include $(QNX_INTERNAL)", tNewInternal)); //$NON-NLS-1$
			rules.add( new EndOfLineRule("#", tComment)); //$NON-NLS-1$
			rules.add( new EndOfLineRule("include", tInclude)); //$NON-NLS-1$
			rules.add( new EndOfLineRule("-include", tInclude)); //$NON-NLS-1$
			rules.add( new MultiLineIfRule("ifdef", "endif", embeddedStartes, tIf)); //$NON-NLS-3$ //$NON-NLS-2$
			rules.add( new MultiLineIfRule("ifndef", "endif", embeddedStartes, tIf)); //$NON-NLS-3$ //$NON-NLS-2$
			rules.add( new MultiLineIfRule("ifeq", "endif", embeddedStartes, tIf)); //$NON-NLS-3$ //$NON-NLS-2$
			rules.add( new MultiLineIfRule("ifneq", "endif", embeddedStartes, tIf)); //$NON-NLS-3$ //$NON-NLS-2$
			// Escape character 0 disables escapes, and the final true lets an unterminated define
			// run to the end of the document.
			rules.add( new MultiLineRule("define","endef", tDef, (char) 0, true)); //$NON-NLS-2$ //$NON-NLS-1$
			// Each override form wraps a plain rule with the 'override ' prefix. The inner macro
			// rule here gets Token.UNDEFINED as its second token; the last macro rule gets tOther.
			rules.add( new ModifiedRule(new MacroRule(tMacro, Token.UNDEFINED), tOverrideMacro, "override " )); //$NON-NLS-1$
			rules.add( new ModifiedRule(new MultiLineRule("define","endef", tDef, (char) 0, true), tOverrideDef, "override " )); //$NON-NLS-2$ //$NON-NLS-1$
			rules.add( new MakeRuleRule(tMakeRule));
			rules.add( new MacroRule(tMacro, tOther));
			
		IPredicateRule[] result = new IPredicateRule[rules.size()]; 
		rules.toArray(result );
		setPredicateRules(result);
	}
	
    /** Line delimiters accepted by the scanner: CR LF, CR and LF */
    public final static char[][] fModDelimiters = {
        {'\r', '\n'},
        {'\r'},
        {'\n'}
    };

	/**
	 * Returns the same fixed set whatever the document itself uses.
	 */
	public char[][] getLegalLineDelimiters() {
		return fModDelimiters;
	}

}
