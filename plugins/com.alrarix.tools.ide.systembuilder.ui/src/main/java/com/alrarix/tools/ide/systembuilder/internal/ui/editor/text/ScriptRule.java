package com.alrarix.tools.ide.systembuilder.internal.ui.editor.text;

import org.eclipse.jface.text.rules.ICharacterScanner;
import org.eclipse.jface.text.rules.IToken;

/**
 * This variant rule only scans scripts that are preceded by an attribute set
 * with the "+script" or "virtual" attribute.
 * 
 */
public class ScriptRule extends MultiLineSpanRule {
	private final ILookBack lookback;
	
	public ScriptRule(ILookBack lookback, IToken token) {	
		super(lookback, "{", "}", token);
		
		this.lookback = lookback;
	}

	@Override
	protected boolean sequenceDetected(ICharacterScanner scanner, char[] sequence, boolean eofAllowed) {
		boolean result = super.sequenceDetected(scanner, sequence, eofAllowed);
		
		// Identity test, so only the opening "{" is checked against the preamble; the closing "}"
		// matches unconditionally.
		if (result && (sequence == fStartSequence)) {
			// check to see whether we have [+script] or [virtual]
			String preamble = lookback.lookBack(scanner);
			
			if (!indicatesScript(preamble)) {
				result = false;
			}
		}
		
		return result;
	}
	
	/**
	 * Only the first [...] pair in the look-back text counts, and matching is by substring. For
	 * example, "[uid=0 +script]" and "[virtual]" both qualify, but "+script" outside brackets does
	 * not.
	 */
	private boolean indicatesScript(String lookback) {
		boolean result = false;
		
		int left = lookback.indexOf('[');
		if (left >= 0) {
			int right = lookback.indexOf(']', left);
			if (right > left) {
				String attributes = lookback.substring(left + 1, right);
				result = attributes.contains("+script") || attributes.contains("virtual");
			}
		}
		
		return result;
	}
	
}
