package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;

/**
 * Matches a make rule: the line "targets : prerequisites" (with its continuation lines) and the
 * command lines after it, which start with a tab.
 */
public class MakeRuleRule extends LineRule {
	private final IToken fToken;

	public MakeRuleRule(IToken token) {
		fToken = token;
	}

	public IToken getSuccessToken() {
		return fToken;
	}

	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		fRead = 0;
		String text = readLogicalLine(scanner);
		if (text == null || !isRuleLine(text)) {
			return fail(scanner);
		}
		while (peek(scanner) == '\t') {
			readLogicalLine(scanner);
		}
		return fToken;
	}

	/**
	 * The line starts with a target and has a colon before any '='; a colon followed by '=' is an
	 * assignment, a colon followed by a slash or backslash is part of a path.
	 */
	static boolean isRuleLine(String text) {
		if (text.length() == 0 || !isValidTargetChar(text.charAt(0))) {
			return false;
		}
		for (int i = 1; i < text.length(); ++i) {
			char c = text.charAt(i);
			if (c == '=' || c == '#') {
				return false;
			}
			if (c == ':') {
				char next = i + 1 < text.length() ? text.charAt(i + 1) : ' ';
				if (next == '=') {
					return false;
				}
				if (next != '/' && next != '\\') {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * @return whether the character can be part of a target or prerequisite name
	 */
	public static boolean isValidTargetChar(char c) {
		return !Character.isWhitespace(c) && c != ';' && c != '|' && c != '#';
	}
}
