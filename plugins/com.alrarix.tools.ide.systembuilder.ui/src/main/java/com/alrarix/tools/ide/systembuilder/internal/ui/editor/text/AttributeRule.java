package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Scans for the various components of attributes.
 */
public class AttributeRule implements IRule {
	/**
	 * These tokens are told apart by identity in matched() and needValueToken(). Each must be a
	 * distinct instance, even where two share a style.
	 */
	private final IToken lbracket, rbracket, modifierToken, nameToken, equalsToken, valueToken;
	/**
	 * True only between a matched '[' and ']'. While false, evaluate() reads nothing and returns
	 * UNDEFINED, so other rules handle the text.
	 */
	private boolean active;
	/**
	 * The last significant token inside the brackets. Whitespace and UNDEFINED never overwrite it,
	 * so a value is still recognised after "name =" followed by spaces.
	 */
	private IToken lastToken;
	
	/**
	 * Create a new attribute rule with the provided tokens for the various constituents of the rule.
	 * 
	 * @param lbracket			For scanning left brackets.
	 * @param rbracket			For scanning right brackets.
	 * @param modifierToken		For scanning text after the left bracket but before the attribute name.
	 * @param nameToken			For scanning the attribute name.
	 * @param equalsToken		For scanning the equal sign or similar delimiting construct.
	 * @param valueToken		For scanning the attribute value.
	 */
	public AttributeRule(IToken lbracket, IToken rbracket, IToken modifierToken, IToken nameToken, IToken equalsToken, IToken valueToken) {
		super();
		
		this.lbracket = lbracket;
		this.rbracket = rbracket;
		this.modifierToken = modifierToken;
		this.nameToken = nameToken;
		this.equalsToken = equalsToken;
		this.valueToken = valueToken;
	}
	
	/**
	 * Both brackets get the same style but separate Token objects; matched() needs them to differ
	 * by identity.
	 */
	public static AttributeRule createRule(ColorManager colors) {
		IToken lbracket = new Token(
				BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.BRACKET,colors));
		IToken rbracket = new Token(
				BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.BRACKET,colors));
		IToken modifier = new Token(
				BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.ATTRIBUTE_MODIFIER,colors));
		IToken attributeName = new Token(
				BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.ATTRIBUTE_NAME,colors));
		IToken equals = new Token(
			BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.DEFAULT,colors));
		IToken value = new Token(
				BuildFileStyles.getTextAttribute(BuildFileStyles.StyleClass.STRING,colors));
		return new AttributeRule(lbracket,rbracket,modifier,attributeName,equals,value);
	}
	
	public IToken getLeftBracket() {
		return lbracket;
	}
	
	public IToken getRightBracket() {
		return rbracket;
	}
	
	/**
	 * Returns UNDEFINED with the scanner restored whenever nothing matches. Example: in "[+script
	 * uid=0]", '+' is the modifier, "script" and "uid" are names, '=' is the equals token and "0"
	 * is the value.
	 */
	public IToken evaluate(ICharacterScanner scanner) {
		if (!active) {
			return Token.UNDEFINED;
		}
		
		int c = scanner.read();
		if ((c == '?' || c == '+' || c == '-') && !needValueToken()) {
			return modifierToken;
		} else if (c == '=') {
			return equalsToken;
		} else if (needValueToken()) {
			// scan to the closing ']' or the end of the value
			if (c == '"') { // quoted string
				// A quoted value runs through the closing quote inclusive. It stops early at ']'
				// or EOF, so an unterminated quote cannot swallow the closing bracket.
				do {
					c = scanner.read();
					if (c == '\"' || c == ICharacterScanner.EOF ||
						c == ']') {
						break;
					}
				} while (c != ICharacterScanner.EOF);
				if (c == ']' || c == ICharacterScanner.EOF) {
					// Hands ']' or EOF back so the right-bracket rule matches it and deactivates this
					// rule.
					scanner.unread(); // so we catch the closing bracket
				}
				return valueToken;
			} else if (c == ']' || Character.isWhitespace(c)) {
				// no value
				scanner.unread();
				return Token.UNDEFINED;
			} else {
				// An unquoted value ends at ']', whitespace or EOF. The terminator is unread so it
				// is not part of the value.
				do {
					c = scanner.read();
					if (c == ']' || c == ICharacterScanner.EOF ||
							Character.isWhitespace(c)) {
						break;
					}
				} while (c != ICharacterScanner.EOF);
				scanner.unread();
				return valueToken;
			}
		} else if (Character.isJavaIdentifierStart(c)) {
			// The first identifier character is already consumed. This reads on until the first
			// character that cannot be part of an identifier, then unreads it.
			do {
				c = scanner.read();
				if (c == ICharacterScanner.EOF ||
					!Character.isJavaIdentifierPart(c)) {
					break;
				}
			} while (c != ICharacterScanner.EOF);
			scanner.unread();
			return nameToken;
		} else {
			// default to unknown token
			scanner.unread();
			return Token.UNDEFINED;
		}

	}

	/**
	 * Account for the attribute scanner's progress in scanning the document (and thus its state)
	 * by mirroring the tokens matched during the scanning process. 
	 * @param matchedToken The token matched by another rule during scanning.
	 */
	void matched(IToken matchedToken) {
		// Brackets clear lastToken and switch scanning on or off. Whitespace and UNDEFINED are
		// ignored so they cannot break the link between '=' and the value that follows.
		if (matchedToken == lbracket) {
			lastToken = null;
			active = true;
		} else if (matchedToken == rbracket) {
			lastToken = null;
			active = false;
		} else if (matchedToken == Token.WHITESPACE || matchedToken == Token.UNDEFINED) {
			// don't set last or change active state
		} else {
			lastToken = matchedToken;
		}
	}
	
	void reset() {
		active = false;
		lastToken = null;
	}
	
	/**
	 * Tells whether the next token to scan is an attribute value.
	 * @return True if the last matched token was the equals token. Otherwise false.
	 */
	boolean needValueToken() {
		// Identity comparison: only the exact equalsToken instance counts.
		if (lastToken == equalsToken) 
			return true;
		return false;
	}
	
}
