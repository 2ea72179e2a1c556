/*
 * Splits a build file into four partition kinds: '#' comments to end of line, attribute blocks,
 * scripts and brace-delimited inline files. The rules are tried in that order, and everything else
 * stays default content. The script and inline-file rules share a LookBack that reads the current
 * line up to the scanner's column. It does so through this scanner's protected document and offset
 * fields.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.rules.EndOfLineRule;
import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IPredicateRule;
import org.eclipse.jface.text.rules.RuleBasedPartitionScanner;
import org.eclipse.jface.text.rules.Token;

public class BuildFileSourcePartitionScanner extends RuleBasedPartitionScanner {
	// document partitions
	public static final String COMMENT = "__comment"; //$NON-NLS-1$
	public static final String ATTRIBUTES = "__attributes"; //$NON-NLS-1$
	public static final String SCRIPT = "__script"; //$NON-NLS-1$
	public static final String INLINE_FILE = "__inline_file"; //$NON-NLS-1$

	/**
	 * One instance, shared by both rules that look back.
	 */
	private final LookBack lookback = new LookBack();

	public BuildFileSourcePartitionScanner() {
		super();

		// Order matters: at a given offset the first rule that matches decides the partition.
		IPredicateRule[] rules = new IPredicateRule[4];

		rules[0] = new EndOfLineRule("#", new Token(COMMENT)); //$NON-NLS-1$
		rules[1] = new AttributesRule(new Token(ATTRIBUTES));
		rules[2] = new ScriptRule(lookback, new Token(SCRIPT));
		rules[3] = new MultiLineSpanRule(lookback, "{", "}", new Token(INLINE_FILE)); //$NON-NLS-1$ //$NON-NLS-2$

		setPredicateRules(rules);
	}

	IDocument internalGetDocument() {
		// Exposes the scanned document to the look-back helper.
		return fDocument;
	}

	int internalGetOffset() {
		// Exposes the current scan offset to the look-back helper.
		return fOffset;
	}

	private class LookBack implements ILookBack {
		@Override
		public String lookBack(final ICharacterScanner scanner) {
			IDocument doc = internalGetDocument();
			try {
				// Finds the line from the scanner's current offset, then returns that line's text
				// up to the current column; an out-of-range location yields an empty string.
				int beginningOfLine = doc.getLineOffset(doc.getLineOfOffset(internalGetOffset()));
				return doc.get(beginningOfLine, scanner.getColumn());
			}
			catch (BadLocationException e) {
				return ""; //$NON-NLS-1$
			}
		}

		@Override
		public int getLineNumber(final ICharacterScanner scanner) {
			// Stays -1 when the offset cannot be mapped to a line.
			int result = -1;
			IDocument doc = internalGetDocument();
			try {
				result = doc.getLineOfOffset(internalGetOffset());
			}
			catch (BadLocationException e) {
				// Ignore
			}
			return result;
		}
	}
}
