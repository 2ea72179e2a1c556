package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.Token;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * A scanner for the raw text content of virtual (or boot) scripts, within the
 * Build File text editor. Scans the content of inline files having the
 * "virtual" or "+script" attribute.
 * 
 */
public class ScriptSourceScanner extends RuleBasedScanner {
	private AttributeRule attributeRule;

	private CommandRule commandRule;

	/**
	 * -1 never equals a real line, so the first token always resets the sub-rules.
	 */
	private int currentLine = -1;

	public ScriptSourceScanner(ColorManager colors) {
		IToken comment = new Token(BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.COMMENT, colors));
		IToken brace = new Token(BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.BRACE, colors));
		IToken envvar = new Token(BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.ENVVAR, colors));
		IToken command = new Token(BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.COMMAND, colors));

		// The size must equal the number of rules added below. RuleBasedScanner tries them in this
		// order, and the first non-undefined token wins.
		IRule[] rules = new IRule[7];
		int index = 0;

		// comments
		rules[index++] = new EndOfLineRule("#", comment);

		// define attribute character domains
		attributeRule = AttributeRule.createRule(colors);
		// The bracket characters must be claimed before attributeRule so that its brackets get
		// their own tokens.
		rules[index++] = LiteralCharRule.createRule('[', attributeRule.getLeftBracket());
		rules[index++] = LiteralCharRule.createRule(']', attributeRule.getRightBracket());

		// define script character domains
		rules[index++] = LiteralCharRule.createRule(new char[] { '{', '}' }, brace);

		// define attribute rule
		rules[index++] = attributeRule;

		// define command rule
		commandRule = new CommandRule(envvar, command);
		rules[index++] = commandRule;

		// add generic whitespace rule
		rules[index++] = new WhitespaceRule(new BuildFileWhitespaceDetector());

		setRules(rules);
	}

	@Override
	public void setRange(IDocument document, int offset, int length) {
		// A new range may start on the line last scanned, so force a reset.
		currentLine  = -1;
		super.setRange(document, offset, length);
	}
	
	@Override
	public IToken nextToken() {
		// if we move to a new line, we need to assume
		// attributes and command lines are started there
		try {
			// fOffset is where the next token begins.
			int line = fDocument.getLineOfOffset(fOffset);
			if (line != currentLine) {
				currentLine = line;
				attributeRule.reset();
				commandRule.reset();
			}
		} catch (BadLocationException e) {
			// OK, everything must be a fresh start anyways
		}

		IToken result = super.nextToken();

		// notify sub-rules
		attributeRule.matched(result);
		commandRule.matched(result);

		return result;
	}
}
