package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.SingleLineRule;

/**
 * Scans for attributes.
 */
public class AttributesRule extends SingleLineRule {
	/**
	 * Create a rule to scan for a string delimited by '[' and ']'.
	 * 
	 * @param token The token to be returned on success, may not be <code>null</code>
	 */
	public AttributesRule(IToken token) {
		// Matches from '[' to ']' on a single line. A backslash escapes the next character, so
		// "\]" does not end the match.
		super("[", "]", token, '\\');//$NON-NLS-1$//$NON-NLS-2$
	}
	
}
