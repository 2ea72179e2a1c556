package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;

/**
 * Matches a conditional block from its opening keyword to the matching end keyword, counting the
 * conditionals nested in it (lines starting with one of the embedded starters). An unterminated
 * block runs to the end of the input.
 */
public class MultiLineIfRule extends LineRule {
	private final String fStart;
	private final String fEnd;
	private final String[] fEmbeddedStarters;
	private final IToken fToken;

	public MultiLineIfRule(String start, String end, String[] embeddedStarters, IToken token) {
		fStart = start;
		fEnd = end;
		fEmbeddedStarters = embeddedStarters;
		fToken = token;
	}

	public IToken getSuccessToken() {
		return fToken;
	}

	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		fRead = 0;
		String line = readLine(scanner);
		if (line == null || !startsWithKeyword(line, fStart)) {
			return fail(scanner);
		}
		int level = 1;
		while (level > 0 && (line = readLine(scanner)) != null) {
			String trimmed = line.trim();
			if (startsWithKeyword(trimmed, fEnd)) {
				--level;
			} else {
				for (int i = 0; i < fEmbeddedStarters.length; ++i) {
					if (startsWithKeyword(trimmed, fEmbeddedStarters[i])) {
						++level;
						break;
					}
				}
			}
		}
		return fToken;
	}

	private static boolean startsWithKeyword(String line, String keyword) {
		return line.startsWith(keyword) && (line.length() == keyword.length() || !Character.isJavaIdentifierPart(line.charAt(keyword.length())));
	}
}
