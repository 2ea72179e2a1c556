package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Base of the makefile rules that work on whole lines: reads lines from the scanner, counting
 * what was read so that a rule that does not match can give it all back.
 */
abstract class LineRule implements IPredicateRule {
	protected int fRead;

	/**
	 * Reads one physical line with its line delimiter; a backslash before the delimiter is kept.
	 * @return the line without its delimiter, or null at the end of the input
	 */
	protected String readLine(ICharacterScanner scanner) {
		StringBuilder line = new StringBuilder();
		int c;
		while ((c = read(scanner)) != ICharacterScanner.EOF) {
			if (c == '\n') {
				return line.toString();
			}
			if (c == '\r') {
				if (read(scanner) != '\n') {
					unread(scanner, 1);
				}
				return line.toString();
			}
			line.append((char) c);
		}
		unread(scanner, 1);
		return line.length() == 0 ? null : line.toString();
	}

	/**
	 * Reads a line and the lines it continues onto (a line ending with a backslash).
	 */
	protected String readLogicalLine(ICharacterScanner scanner) {
		String line = readLine(scanner);
		if (line == null) {
			return null;
		}
		StringBuilder text = new StringBuilder(line);
		while (line != null && line.endsWith("\\")) { //$NON-NLS-1$
			line = readLine(scanner);
			if (line != null) {
				text.append('\n').append(line);
			}
		}
		return text.toString();
	}

	/**
	 * Looks at the next character without consuming it.
	 */
	protected int peek(ICharacterScanner scanner) {
		int c = scanner.read();
		scanner.unread();
		return c;
	}

	protected int read(ICharacterScanner scanner) {
		fRead++;
		return scanner.read();
	}

	protected void unread(ICharacterScanner scanner, int count) {
		for (int i = 0; i < count; ++i) {
			scanner.unread();
		}
		fRead -= count;
	}

	/**
	 * Gives back everything read since the rule started.
	 */
	protected IToken fail(ICharacterScanner scanner) {
		unread(scanner, fRead);
		return Token.UNDEFINED;
	}

	public IToken evaluate(ICharacterScanner scanner) {
		return evaluate(scanner, false);
	}
}
