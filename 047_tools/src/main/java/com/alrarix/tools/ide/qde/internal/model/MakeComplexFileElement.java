/*
 * Represents a document element that owns an ordered list of child elements. Callers can append
 * children, filter them by a type bitmask, fetch the last one, dispose them all, or remove one,
 * which also deletes its text range from the document. The child list is created in the
 * constructor and recreated on demand by getSubElements, so every path works on a non-null list.
 */
package com.alrarix.tools.ide.qde.internal.model;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

public class MakeComplexFileElement extends MakeFileElement {
    private List subElements;

    /**
     * Constructor for MakeComplexFileElement.
     * @param parentElement
     * @param doc
     * @param nOffset
     * @param nLength
     */
    public MakeComplexFileElement( IMakeFileElement parentElement, IDocument doc, int nOffset, int nLength ) {
        super( doc, nOffset, nLength );
        setParent( parentElement );
        subElements = new ArrayList();
    }

    public IMakeFileElement[] getEmbeddedElements() {
        return (IMakeFileElement[]) getSubElements().toArray( new IMakeFileElement[subElements.size()] );
    }

    /**
     * Keeps a child when the bitwise AND of the mask and its element type is non-zero, and keeps
     * document order; for example, types 6 selects children of type 2 (2&6=2) and type 4 (4&6=4)
     * but skips type 1.
     */
    public IMakeFileElement[] getEmbeddedElements( int types ) {
        List allElements = getSubElements();
        List selectedElements = new ArrayList();
        for( Iterator i = allElements.iterator(); i.hasNext(); ) {
            IMakeFileElement element = (IMakeFileElement) i.next();
            if( ( types & element.getElementType() ) != 0 ) {
                selectedElements.add( element );
            }
        }
        return (IMakeFileElement[]) selectedElements.toArray( new IMakeFileElement[selectedElements.size()] );
    }

    /**
     * Creates the list on first use if it is null, so subclasses and the methods here never see
     * null.
     */
    protected List getSubElements() {

        if( subElements == null ) {
            subElements = new ArrayList();
        }
        return subElements;
    }

    /**
     * @param subElement
     */
    public void addSubElement( IMakeFileElement subElement ) {
        List subElements = getSubElements();
        if( subElements != null ) {
            subElements.add( subElement );
        }
    }

    /**
     * Returns null when there are no children; otherwise returns the most recently appended child.
     */
    public IMakeFileElement getLastElement() {
        List elements = getSubElements();
        if( elements.isEmpty() ) {
            return null;
        }
        return (IMakeFileElement) elements.get( elements.size() - 1 );
    }

    /**
     * Disposes each child in order; the list itself is left as it is.
     */
    public void dispose() {
        for( Iterator i = getSubElements().iterator(); i.hasNext(); ) {
            IMakeFileElement element = (IMakeFileElement) i.next();
            element.dispose();
        }
    }

    /**
     * @param element
     * @throws BadLocationException
     */
    public void remove( IMakeFileElement element ) throws BadLocationException {

        if( subElements == null ) {
            return;
        }
        // The document text is replaced with an empty string only when the element was actually in
        // the list, so removing a stranger or removing twice leaves the document untouched.
        if( subElements.remove( element ) ) {
            document.replace( element.getElementOffset(), element.getElementLength(), "" );
        }
    }
}
