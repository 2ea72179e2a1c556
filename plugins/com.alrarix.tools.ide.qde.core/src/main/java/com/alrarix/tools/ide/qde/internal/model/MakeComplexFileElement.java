/*
 * Makefile element that owns an ordered list of nested elements, such as the contents of an if or
 * define block, and can filter, dispose and remove them.
 */
package com.alrarix.tools.ide.qde.internal.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class MakeComplexFileElement extends MakeFileElement {
	/**
	 * Contained sub elements
	 * Valid for complex elements only (if, define, ...).
	 */
	private List subElements;

	
	public MakeComplexFileElement(IMakeFileElement parentElement, IDocument doc, int nOffset, int nLength) {
		super(doc, nOffset, nLength);
		setParent(parentElement);
		subElements= new ArrayList();
	}

	public IMakeFileElement[] getEmbeddedElements() {
		return (IMakeFileElement[])getSubElements().toArray(new IMakeFileElement[subElements.size()]);
	}

	public IMakeFileElement[] getEmbeddedElements(int types) {
		List allElements= getSubElements();
		List selectedElements= new ArrayList();
		Iterator i= allElements.iterator();
		while(i.hasNext()) {
			IMakeFileElement element= (IMakeFileElement)i.next();
			// Keeps a child when any of its type bits is in the mask; e.g. types 17 selects
			// IF_BLOCK and RULE children, and GENERAL children are never selected.
			if ((types & element.getElementType()) != 0) {
				selectedElements.add(element);
			}
		}
		return (IMakeFileElement[])selectedElements.toArray(new IMakeFileElement[selectedElements.size()]);
	}

	protected List getSubElements() {
		// Recreated on demand, so callers always get a non-null list.
		if (subElements == null) {
			subElements= new ArrayList();
		}
		return subElements;
	}

	public void addSubElement(IMakeFileElement subElement) {
		List subElements= getSubElements();
		if (subElements != null) {
			subElements.add(subElement);
		}
	}
	
	public IMakeFileElement getLastElement() {
		List elements= getSubElements();
		if (elements.isEmpty()) {
			// Null means no children have been added.
			return null;
		}
		return (IMakeFileElement)elements.get(elements.size() - 1);
	}
	
	public void dispose() {
		// Children release their document positions before this element releases its own.
		Iterator i= getSubElements().iterator();
		while(i.hasNext()) {
			((IMakeFileElement)i.next()).dispose();
		}
		super.dispose();
	}

	public void remove(IMakeFileElement element) throws BadLocationException {
		if (subElements == null) {
			return;
		}
		// The element's text is deleted from the document only if it was actually a child; its
		// position is not disposed here.
		if (subElements.remove(element)) {
			document.replace(element.getElementOffset(), element.getElementLength(), "");
		}
	}
}
