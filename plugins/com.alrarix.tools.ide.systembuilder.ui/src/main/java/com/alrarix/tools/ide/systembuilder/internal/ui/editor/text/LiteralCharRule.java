/*
 * Matches a single character from a given set as a scanner rule, returning the success token on a
 * match and Token.UNDEFINED otherwise. The createRule factories choose a subclass for
 * one-character sets and fall back to the array-scanning base rule for larger sets. With an escape
 * character, reading the escape consumes it and the following character without returning a token.
 * The resume flag is ignored.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class LiteralCharRule implements IPredicateRule {
	
	public static LiteralCharRule createRule(char[] chars, IToken token) {
		return createRule(chars, token, NO_ESCAPE);
	}

	/**
	 * An empty array reaches the general constructor and can never match.
	 */
	public static LiteralCharRule createRule(char[] chars, IToken token, char escape) {
		if (chars.length == 1) {
			return createRule(chars[0], token, escape);
		}
		
		return new LiteralCharRule(chars, token, escape);
	}

	public static LiteralCharRule createRule(char ch, IToken token) {
		return createRule(ch, token, NO_ESCAPE);
	}

	public static LiteralCharRule createRule(char ch, IToken token, char escape) {
		// A zero escape means "none", so the plain subclass skips the escape check.
		return (escape == NO_ESCAPE) ? new Single(ch, token) : new SingleWithEscape(ch, token, escape);
	}

	private static class Single extends LiteralCharRule {
		private final char domain;
		
		Single(char domain, IToken token) {
			super(new char[] { domain }, token);
			this.domain = domain;
		}
		
		@Override
		public IToken evaluate(ICharacterScanner scanner) {
			// For example, with domain ']' and input "]x", only ']' is consumed and the token is
			// returned.
			if (scanner.read() == domain) {
				return token();
			}
			
			scanner.unread();
			return Token.UNDEFINED;
		}
	}
	
	private static class SingleWithEscape extends LiteralCharRule {
		private final char domain;
		private final char escape;
		
		SingleWithEscape(char domain, IToken token, char escape) {
			super(new char[] { domain }, token, escape);
			this.domain = domain;
			this.escape = escape;
		}
		
		@Override
		public IToken evaluate(ICharacterScanner scanner) {
			final int first = scanner.read();
			if (first == domain) {
				return token();
			}
			
			// On the escape both characters stay consumed, so rules tried afterwards start past
			// them.
			if (first == escape) {
				// skip the next character, whatever it is
				scanner.read();	
			} else {
				scanner.unread();
			}
			
			return Token.UNDEFINED;
		}
	}
	
	/**
	 * The zero char marks the absence of an escape, so a real escape must be nonzero.
	 */
	private static final char NO_ESCAPE = 0;
	
	private final char[] domain;
	
	private final IToken token;
	
	private final char escape;
	
	LiteralCharRule(char[] domain, IToken token) {
		this(domain, token, NO_ESCAPE);
	}

	LiteralCharRule(char[] domain, IToken token, char escape) {
		this.domain = domain;
		this.token = token;
		this.escape = escape;
	}

	public IToken getSuccessToken() {
		return token;
	}

	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		return evaluate(scanner);
	}

	public IToken evaluate(ICharacterScanner scanner) {
		int ch = scanner.read();
		if (ch == escape) {
			// skip the next character, whatever it is
			ch = scanner.read();
		} else {
			for (char next : domain) {
				if (ch == next) {
					return token();
				}
			}
			
			// Unreading the one character read lets the next rule start from the same offset.
			scanner.unread();
		}

		return Token.UNDEFINED;
	}
	
	public final IToken token() {
		return token;
	}
}
