/*
 * Wraps a span of an IDocument holding one macro assignment and parses its key, value and operator
 * on each call from the current document text through MakeMacroVariable.extractKeyAndValue.
 */
package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class MakeMacroElement extends MakeFileElement {

	public MakeMacroElement(IDocument doc, int nOffset, int nLength) {
		super(doc, nOffset, nLength);
		// macro element type
		nElementType = 4;
	}

	public String getKey() {
		String[] s = getKeyAndValue();
		if (s == null)
			return ""; //$NON-NLS-1$
		return s[0];
	}

	public String getValue() {
		String[] s = getKeyAndValue();
		if (s == null)
			return ""; //$NON-NLS-1$
		return s[1];
	}
	
	public int getAssignmentType() {
		String[] s = getKeyAndValue();
		// Text without a usable '=' has no operator to map.
		if (s == null) {
			// unknown assignment type
			return 4;
		}
		return MakeMacroVariable.getAssignmentType(s[2]); 
	}
	
	public boolean isOverride(){
		String string;
		try {
			// Checks only the text start, with no trailing space, and returns false if the span
			// cannot be read.
			string = document.get(getElementOffset(), getElementLength());
			if(!string.startsWith("override")){ //$NON-NLS-1$
				return false;
			} else return true;
		} catch (BadLocationException e) {
			e.printStackTrace();
		}		
		return false;
	}

	private String[] getKeyAndValue() {
		try {
			return MakeMacroVariable.extractKeyAndValue(document.get(getElementOffset(), getElementLength()));
		} catch (BadLocationException e) {
			// An unreadable span yields empty fields, so getKey and getValue return an empty
			// string instead of failing.
			return new String[] { "", "", "" }; //$NON-NLS-2$
		}
	}

}
