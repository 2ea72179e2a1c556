/*
 * Colours default build-file text: square brackets and curly braces each get their own bold style
 * from BuildFileStyles, and whitespace runs recognised by BuildFileWhitespaceDetector are consumed
 * as single tokens; the brace rule is also given a backslash character.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

public class BuildFileSourceScanner extends RuleBasedScanner {
	public BuildFileSourceScanner(final ColorManager colors) {
		super();

		IToken bracket = new Token(BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.BRACKET, colors));
		IToken brace = new Token(BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.BRACE, colors));

		IRule[] rules = new IRule[3];

		rules[0] = LiteralCharRule.createRule(new char[] { '[', ']' }, bracket);
		rules[1] = LiteralCharRule.createRule(new char[] { '{', '}' }, brace, '\\');
		rules[2] = new WhitespaceRule(new BuildFileWhitespaceDetector());

		setRules(rules);
	}
}
