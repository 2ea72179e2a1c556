/*
 * Lazily splits the text of one makefile rule, read from the element's document range, into
 * targets, prerequisites, tab-indented command lines and a one- or two-colon rule type. A getter
 * whose cached value is missing runs decomposeRule, which fills all four at once. resetOnChange
 * clears them, so the next getter parses the current document text again.
 */
package com.alrarix.tools.ide.qde.internal.model;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class MakeRuleElement extends MakeFileElement {
	private String[]	targets;
	private String[]	prerequisits;
	private String[]	commands;
	private    int      ruleType;
	/**
	 * Marks the rule type as not yet parsed.
	 */
	private   static final int		NOT_DEFINED_RULE = -1;
	public  static final int		ONE_COLON_RULE = 1;
	public  static final int		TWO_COLONS_RULE = 2;
	
	public MakeRuleElement(IDocument doc, int nOffset, int nLength) {
		super(doc, nOffset, nLength);
		nElementType = 8;
		ruleType = NOT_DEFINED_RULE;
	}

	public String[] getTargets() {
		if (targets == null) {
			decomposeRule();
		}
		return targets;
	}

	public String[] getPrerequisits() {
		if (prerequisits == null) {
			decomposeRule();
		}
		return prerequisits;
	}

	public String[] getCommands() {
		if (commands == null) {
			decomposeRule();
		}
		return commands;
	}

	int getRuleType() {
		if (NOT_DEFINED_RULE == ruleType) {
			decomposeRule();
		}
		return ruleType;
	}
	
	private void decomposeRule() {
		char[] sArea;

		try {
			sArea = document.get(getElementOffset(), getElementLength()).toCharArray();
		} catch (BadLocationException e) {
			// An unreadable range gives empty arrays and a one-colon type, so the getters do not
			// parse again.
			commands = targets = prerequisits = new String[0];
			ruleType = 1;
			return;
		}
		
		List items = new ArrayList();
		int i = 0;
		ruleLine: while( i < sArea.length ) {
			StringBuffer item;
			while( i < sArea.length && Character.isWhitespace( sArea[i] )) {
				int n = checkEOL( sArea, i );
				// A line end closes the rule line. Items gathered since the colon become the
				// prerequisites, or the targets if no colon was found.
				if( n > 0 ) {
					// end of the rule line: the remaining lines are commands
					prerequisits = (String[]) items.toArray( new String[items.size()] );
					if( null == targets ) {
						targets = prerequisits;
						prerequisits = new String[0];
					}
					i += n;
					break ruleLine;
				}
				++i;
			}

			// get item;
			item = new StringBuffer();

			// After the colon, a run of characters that isValidTargetChar rejects is kept as an
			// item of its own.
			if (NOT_DEFINED_RULE != ruleType) {
				while( i < sArea.length && !MakeRuleRule.isValidTargetChar(sArea[i])) {
					item.append( sArea[i++]);
				}

				if( item.length() > 0 ) {
					items.add( item.toString() );
					item = new StringBuffer();
					continue;
				}
			}
			
			while( i < sArea.length && MakeRuleRule.isValidTargetChar(sArea[i])) {
				// check MACRO
				if( sArea[i] == '$' && i + 1 < sArea.length &&
				    sArea[i+1] == '(' ) {
				    int nStart = i;
				    int nLevel = 1;
					i += 2;
					while( i < sArea.length ) {
				    	if( sArea[i] == '(' ) {
				    		++nLevel;
				    	} else {
				    		if( sArea[i] == ')' ) {
					    		--nLevel;
					    		if( 0 == nLevel ) {
					    			break;
					    		}
				    		}
				    	}
				    	++i;
				    }
					// Moves past the closing ')', if there is one.
					if( i < sArea.length ) {
						++i;
					}
					item.append( new String( sArea, nStart, i - nStart ));
					continue;
				}
				
				// A colon followed by '\' or '/' stays in the item, so a drive path such as C:/x
				// is not taken as the separator. A second colon makes a two-colon rule.
				if (NOT_DEFINED_RULE == ruleType && ':' == sArea[i] && 
						(i + 1 >= sArea.length || (sArea[i+1] !='\\' && sArea[i+1] !='/'))) {
					++i;

					if( i < sArea.length && ':' == sArea[i] ) {
						ruleType = MakeRuleElement.TWO_COLONS_RULE;
						++i;
					} else {
						ruleType = MakeRuleElement.ONE_COLON_RULE;
					}
					
					if( item.length() > 0 ) {
					    items.add( item.toString() );
					}
					
					item.setLength(0);
					targets = (String[]) items.toArray( new String[items.size()] );
					items.clear();
					break;
				}
				// A backslash at a line end joins the next line and ends the current item.
				if( '\\' == sArea[i] ) {
					int j = checkEOL( sArea, i );
					if( j > 0 ) {
						i += j;
						break;
					}
				}
				item.append( sArea[i] );
				++i;
			}

			if( item.length() > 0 ) {
				items.add( item.toString() );
			}
			item.setLength(0);
		}
		
		// Reached when the text ends without a line end after the rule line.
		if( null == prerequisits ) {
			prerequisits = (String[]) items.toArray( new String[items.size()] );
			if( null == targets ) {
				targets = prerequisits;
				prerequisits = new String[0];
			}
		}
		
		items.clear();
		while( i < sArea.length ) {
		    // Each following line that starts with a tab is a command, stored without the tab, and
		    // the first line without one ends the scan. i may reach the array length, so a last
		    // command with no line end is still kept.
		    if('\t' == sArea[i] ) {
		    	//get command
		    	int nStart = ++i;
		    	while( i <= sArea.length ) {
		    		int n = i < sArea.length ? checkEOL( sArea, i ) : 0;
		    		if( n > 0 || i == sArea.length ) {
		    			items.add( new String( sArea, nStart, i - nStart));
		    			i += n;
		    			break;
		    		}
		    		++i;
		    	}
		    } else {
		    	break;
		    }
		}
		
		commands = (String[]) items.toArray( new String[items.size()] );
	}

	@Override
	public void resetOnChange() {
		commands = null;
		prerequisits = null;
		targets = null;
		ruleType = NOT_DEFINED_RULE;
	}
}
