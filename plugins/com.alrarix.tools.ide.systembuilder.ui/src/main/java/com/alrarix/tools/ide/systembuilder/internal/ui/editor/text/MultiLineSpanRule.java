package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;
import org.eclipse.jface.text.rules.MultiLineRule;
import org.eclipse.jface.text.rules.Token;

/**
 * Application of the more generic {@link ILookBack} support for build files
 * to the detection of when a span covers more than one line.
 * 
 */
class MultiLineSpanRule extends MultiLineRule {
	private final ILookBack lookback;
	
	public MultiLineSpanRule(ILookBack lookback, String startSequence, String endSequence, IToken token) {
		// backslash is the escape character, and the span
		// may be ended by the end of the file
		super(startSequence, endSequence, token, '\\', true);
		
		this.lookback = lookback;
	}
	
	@Override
	public IToken evaluate(ICharacterScanner scanner, boolean resume) {
		// Taken before matching so that it can be compared with the line where the match ends.
		int startLine = lookback.getLineNumber(scanner);
		int startColumn = scanner.getColumn();
		
		IToken result = super.evaluate(scanner, resume);
		
		// a span that is fully contained within one line is not
		// a multi-line span, but the super rule matches it anyway
		if (!resume && !result.isUndefined()) {
			int endLine = lookback.getLineNumber(scanner);
			// Rejection applies only to fresh matches; a resumed span began on an earlier line.
			if (endLine <= startLine) {
				for (int i = scanner.getColumn() - startColumn; i > 0; i--) {
					scanner.unread();
				}
				result = Token.UNDEFINED;
			}
		}
		
		return result;
	}
	
}
