/*
 * Common contract for makefile model elements, each covering an offset and length in a document,
 * with an optional parent plus update, combine, line-reading and disposal operations.
 */
package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.BadLocationException;

public interface IMakeFileElement {
	/**
	 * The types are distinct bits so they can be OR-ed into filter masks; e.g. IF_BLOCK | RULE =
	 * 17, and GENERAL (0) matches no mask.
	 */
	public static final int GENERAL= 0;
	public static final int IF_BLOCK= 1;
	public static final int DEF_BLOCK= 2;
	public static final int MACRO_VAR= 4;
	public static final int INCLUDE= 8;
	public static final int RULE= 16;
	public static final int COMMENT= 32;
	
	public int getElementType();
	public int getElementOffset();
	public void setElementOffset(int offset);
	public int getElementLength();
	public void setElementLength(int length);
	public IMakeFileElement getParent();
	public void setParent(IMakeFileElement parentElement);
	public void update(String newValue) throws BadLocationException;
	public void combineWith(IMakeFileElement element);
	public String[] getLines() throws BadLocationException;
	public String getFirstLine() throws BadLocationException;
	public void resetOnChange();
	public void dispose();
}
