package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.RuleBasedScanner;
import org.eclipse.jface.text.rules.WhitespaceRule;

/**
 * Scans for the components of build file attributes.
 */
public class BuildFileAttributesScanner extends RuleBasedScanner {
	private AttributeRule attribute;
	
	public BuildFileAttributesScanner(ColorManager manager) {		
		attribute = AttributeRule.createRule(manager);
		// Order matters. The bracket rules run before the attribute rule, so '[' and ']' become
		// the bracket tokens that switch its state. Whitespace the attribute rule leaves unread
		// falls through to the last rule.
		IRule[] rules = new IRule[4];
		rules[0] = LiteralCharRule.createRule('[',attribute.getLeftBracket());
		rules[1] = LiteralCharRule.createRule(']',attribute.getRightBracket());
		rules[2] = attribute;
		rules[3] = new WhitespaceRule(new BuildFileWhitespaceDetector());

		setRules(rules);
	}
	
	/* Override these methods in order to coordinate
	 * the attribute rule with the scanning process
	 * so that it knows where it is and maintains
	 * its state.
	 */
	@Override
	public void setRange(IDocument document, int offset, int length) {
		// Each scanned range is treated as starting inside brackets, so the attribute rule is
		// active from the first character.
		super.setRange(document, offset, length);
		// Sync attribute state to opening bracket since we expect to not start between brackets.
		attribute.matched(attribute.getLeftBracket());
	}
	
	@Override
	public IToken nextToken() {
		// Every token is fed back after it is matched, so the attribute rule can track brackets
		// and '='.
		IToken result = super.nextToken();
		attribute.matched(result);
		return result;
	}
	
}
