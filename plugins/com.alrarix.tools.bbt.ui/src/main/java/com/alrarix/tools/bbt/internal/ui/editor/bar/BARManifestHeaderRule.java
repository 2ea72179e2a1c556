/*
 * Recognises a header name: a run of non-whitespace characters that starts at column 0 and ends
 * just before a ':'. For "Bundle-Name: x", the token covers "Bundle-Name" and the ':' is left
 * unread. ": x" fails because the name would be empty, and "foo bar:" fails at the space. On
 * failure, every character read is unread again, so other rules see the input unchanged.
 */
package com.alrarix.tools.bbt.internal.ui.editor.bar;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.Token;

/**
 * Matches a manifest header name: non-whitespace text at the start of a
 * line that is followed by a ':'.
 */
public class BARManifestHeaderRule implements IPredicateRule
{
	private IToken token;

	public BARManifestHeaderRule(IToken token)
	{
		this.token = token;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume)
	{
		IToken result = Token.UNDEFINED;
		if (resume)
		{
			// A resumed scan may start mid-line, so the scanner is rewound to the line start
			// before matching again.
			while (scanner.getColumn() > 0)
				scanner.unread();
		}
		if (scanner.getColumn() == 0)
		{
			// Counts every read, including a final EOF read, so that a failed match can unread
			// exactly that many characters.
			int readCount = 1;
			for (int c = scanner.read(); c != ICharacterScanner.EOF;
				readCount++, c = scanner.read())
			{
				if (Character.isWhitespace(c))
				{
					scanner.unread();
					readCount--;
					break;
				}
				else
				{
					if (c == ':')
					{
						// After reading, column 1 means the ':' was the first character, which
						// would give an empty header name.
						if (scanner.getColumn() == 1)
							result = Token.UNDEFINED;
						else
							result = token;
						scanner.unread();
						readCount--;
						break;
					}
				}
			}
			if (result == Token.UNDEFINED)
			{
				for (; readCount > 0; readCount--)
					scanner.unread();
			}
		}
		return result;
	}

	@Override
	public IToken evaluate(ICharacterScanner scanner)
	{
		return evaluate(scanner, false);
	}

	@Override
	public IToken getSuccessToken()
	{
		return token;
	}
}
