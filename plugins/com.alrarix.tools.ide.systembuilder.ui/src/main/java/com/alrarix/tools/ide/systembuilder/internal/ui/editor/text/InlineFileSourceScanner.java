/*
 * Colours inline-file content: the only rule marks text from '#' to end of line with the comment
 * style, and all other text gets the scanner's default token.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;

public class InlineFileSourceScanner extends RuleBasedScanner {

	public InlineFileSourceScanner(final ColorManager colors) {
		super();

		IToken comment = new Token(
				BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.COMMENT, colors));

		IRule[] rules = new IRule[1];

		rules[0] = new EndOfLineRule("#", comment);

		setRules(rules);
	}
}
