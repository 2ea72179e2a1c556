/*
 * Scanner rule that reads a fixed modifier character by character and then hands the rest to a
 * wrapped rule, returning its own token only when both match.
 */
package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Matches a modifier (such as "override ") followed by what another rule matches, and gives its
 * own token for the whole.
 */
public class ModifiedRule implements IPredicateRule {
	private final IPredicateRule fRule;
	private final IToken fToken;
	private final String fModifier;

	public ModifiedRule(IPredicateRule rule, IToken token, String modifier) {
		fRule = rule;
		fToken = token;
		fModifier = modifier;
	}

	public IToken getSuccessToken() {
		return fToken;
	}

	public IToken evaluate(ICharacterScanner scanner) {
		return evaluate(scanner, false);
	}

	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		int i = 0;
		// E.g. modifier "override " on the input "overload": o, v, e and r match, the fifth read
		// gives l, so i is 5 and all five characters are unread.
		while (i < fModifier.length()) {
			int c = scanner.read();
			++i;
			if (c != fModifier.charAt(i - 1)) {
				break;
			}
			if (i == fModifier.length()) {
				if (!fRule.evaluate(scanner, false).isUndefined()) {
					return fToken;
				}
				break;
			}
		}
		// Gives back only the characters this loop read; the wrapped rule must give back its own
		// reads when it fails, or the scanner is left out of place.
		for (; i > 0; --i) {
			scanner.unread();
		}
		return Token.UNDEFINED;
	}
}
