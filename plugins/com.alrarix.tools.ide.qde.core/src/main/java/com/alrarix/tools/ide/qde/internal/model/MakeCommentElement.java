/*
 * Makefile comment element whose text is the document range it covers.
 */
package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class MakeCommentElement extends MakeFileElement {

	public MakeCommentElement(IDocument doc, int nOffset, int nLength) {
		super(doc, nOffset, nLength);
		nElementType= MakeFileElement.COMMENT;
	}

	public String getComment() {
		try {
			return document.get(getElementOffset(), getElementLength());
		} catch (BadLocationException e) {
			e.printStackTrace();
		}
		// An out-of-range position is printed and returns an empty string instead of an exception.
		return "";
	}
	
}
