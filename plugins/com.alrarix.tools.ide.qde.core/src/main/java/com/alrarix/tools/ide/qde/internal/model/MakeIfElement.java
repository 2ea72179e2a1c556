/*
 * Makefile conditional element that records which directive opens its block.
 */
package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;

public class MakeIfElement extends MakeComplexFileElement {

	// conditions
	public final static int IFEQ= 1;
	public final static int IFNEQ= 2;
	public final static int IFDEF= 3;
	public final static int IFNDEF= 4;
	public final static int ELSE= 5;

	// condition
	private int typeOfCondition;
	private String condition;

	/**
	 * Constructor for MakeIfElement.
	 */
	public MakeIfElement(IMakeFileElement parentElement, IDocument doc, int nOffset, int nLength) throws BadLocationException {
		super(parentElement, doc, nOffset, nLength);
		nElementType= MakeFileElement.IF_BLOCK;

		// The directive is read from the whole trimmed line containing nOffset, so indentation
		// before the keyword is ignored.
		IRegion lineRegion= doc.getLineInformationOfOffset(nOffset);
		String line= doc.get(lineRegion.getOffset(), lineRegion.getLength()).trim();
		// No prefix is a prefix of another, so the order of the checks does not change the result;
		// a line that matches none leaves typeOfCondition at 0, which equals no constant.
		if (line.startsWith("ifdef")) 
			typeOfCondition= IFDEF;
		else if (line.startsWith("ifndef"))
			typeOfCondition= IFNDEF;
		else if (line.startsWith("ifeq"))
			typeOfCondition= IFEQ;
		else if (line.startsWith("ifneq"))
			typeOfCondition= IFNEQ;
		else if (line.startsWith("else"))
			typeOfCondition= ELSE;
	}

	public String getCondition() {
		return condition;
	}

	public int getTypeOfCondition() {
		return typeOfCondition;
	}
}
