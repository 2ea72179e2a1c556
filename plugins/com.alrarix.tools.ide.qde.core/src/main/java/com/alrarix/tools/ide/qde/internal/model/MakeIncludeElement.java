/*
 * Makefile include directive element that adds only its INCLUDE type to the base element's
 * behavior.
 */
package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.IDocument;

public class MakeIncludeElement extends MakeFileElement {

	public MakeIncludeElement(IDocument doc, int nOffset, int nLength) {
		super(doc, nOffset, nLength);
		nElementType= MakeFileElement.INCLUDE;
	}
}
