package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;

/**
 * Matches a macro assignment ("NAME = value", "NAME := value", "NAME += value", "NAME ?= value")
 * with its continuation lines. Any other line gives the other token, or no match when the other
 * token is undefined.
 */
public class MacroRule extends LineRule {
	private final IToken fMacroToken;
	private final IToken fOtherToken;

	public MacroRule(IToken macroToken, IToken otherToken) {
		fMacroToken = macroToken;
		fOtherToken = otherToken;
	}

	public IToken getSuccessToken() {
		return fMacroToken;
	}

	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		fRead = 0;
		String text = readLogicalLine(scanner);
		if (text == null) {
			return fail(scanner);
		}
		if (isAssignment(text)) {
			return fMacroToken;
		}
		return fOtherToken.isUndefined() ? fail(scanner) : fOtherToken;
	}

	/**
	 * The text before the first '=' (less a '+', ':' or '?' right before it) must be one word that
	 * is no rule target.
	 */
	static boolean isAssignment(String text) {
		int pos = text.indexOf('=');
		if (pos <= 0 || Character.isWhitespace(text.charAt(0))) {
			return false;
		}
		String key = text.substring(0, pos);
		char last = key.charAt(key.length() - 1);
		if (last == '+' || last == ':' || last == '?') {
			key = key.substring(0, key.length() - 1);
		}
		key = key.trim();
		if (key.length() == 0) {
			return false;
		}
		for (int i = 0; i < key.length(); ++i) {
			char c = key.charAt(i);
			if (Character.isWhitespace(c) || c == ':' || c == '#') {
				return false;
			}
		}
		return true;
	}
}
