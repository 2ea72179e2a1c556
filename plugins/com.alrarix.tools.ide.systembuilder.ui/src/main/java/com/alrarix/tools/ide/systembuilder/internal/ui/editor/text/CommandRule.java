/*
 * Tags a word, ended by whitespace, a bracket, a brace or EOF, as an environment-variable setting
 * if it contains '=' and otherwise as a command. This happens only while no token or only such
 * settings have matched before it. After a command matches, later words stay undefined until
 * matched() sees EOF or reset() runs. The caller must report each token through matched().
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

public class CommandRule implements IRule {
	private IToken envvarToken;
	private IToken commandToken;

	private IToken lastToken;

	public CommandRule(final IToken envvarToken, final IToken commandToken) {
		super();
		this.envvarToken = envvarToken;
		this.commandToken = commandToken;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.text.rules.IRule#evaluate(org.eclipse.jface.text.rules.ICharacterScanner)
	 */
	@Override
	public IToken evaluate(final ICharacterScanner scanner) {
		int c = scanner.read();
		int readCount = 1;
		IToken result = null;
		boolean commandOrEnvVar = true;
		while (c != ICharacterScanner.EOF) {
			if (Character.isWhitespace(c)) {
				break;
			}
			switch (c) {
			case '{':
			case '}':
			case '[':
			case ']':
				commandOrEnvVar = false;
				break;
			default:
				break;
			}
			if (! commandOrEnvVar) {
				break;
			}
			else if (c == '=' && readyForCommand()) {
				result = envvarToken;
			}
			else if (result == null && readyForCommand()) {
				result = commandToken;
			}
			c = scanner.read();
			readCount++;
		}
		// The first unread returns the terminating character; on failure the loop also returns the
		// other readCount-1 characters, so nothing is consumed. E.g. "ab " read as a, b, space
		// gives readCount 3: one unread plus two.
		scanner.unread();
		if (result == null) {
			for (int i = 1; i < readCount; i++) {
				scanner.unread();
			}
			result = Token.UNDEFINED;
		}
		return result;
	}

	/**
	 * Commands are allowed when nothing has matched yet or the last match was an assignment, so
	 * "CC=gcc make" gives envvar then command, but a word after "make" gets no token.
	 */
	private boolean readyForCommand() {
		boolean result = true;
		if (lastToken != null && lastToken != envvarToken) {
			result = false;
		}
		return result;
	}

	/**
	 * Only envvar, command and EOF tokens change the state; all others are ignored.
	 */
	void matched(final IToken token) {
		if (token == envvarToken || token == commandToken) {
			lastToken = token;
		}
		else if (token == Token.EOF) {
			lastToken = null;
		}
	}

	void reset() {
		lastToken = null;
	}
}
