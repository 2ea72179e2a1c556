/*
 * Models a single make assignment line in the document. Each accessor re-reads the element's text
 * range and parses it with MakeMacroVariable.extractKeyAndValue, so results follow the current
 * document without caching. Missing pieces come back as "" or type 4.
 */
package com.alrarix.tools.ide.qde.internal.model;

import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;

/**
 * MakeMacroElement
 * 
 */
public class MakeMacroElement extends MakeFileElement {

    /**
     * Constructor for MakeMacroElement
     * 
     * @param doc
     * @param nOffset
     * @param nLength
     */
    public MakeMacroElement(IDocument doc, int nOffset, int nLength) {
        super(doc, nOffset, nLength);
        // Type 4 is the bit that getEmbeddedElements masks against.
        nElementType = 4;
    }

    /**
     * Returns "" when the text contains no usable '=', because the parser then returns null.
     */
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

    /**
     * Returns 4 when there is no assignment; otherwise maps the operator string ("=", "+=", ":=").
     */
    public int getAssignmentType() {
        String[] s = getKeyAndValue();
        if (s == null)
            return 4;
        return MakeMacroVariable.getAssignmentType(s[2]);
    }

    /**
     * Reads the whole range on every call, with no cached flag.
     */
    public boolean isOverride() {
        try {
            String string = document.get(getElementOffset(),
                    getElementLength());
            if (string.startsWith("override")) { //$NON-NLS-1$
                return true;
            }
        } catch (BadLocationException e) {
            e.printStackTrace();
        }
        return false;
    }

    private String[] getKeyAndValue() {
        try {
            return MakeMacroVariable.extractKeyAndValue(document.get(
                    getElementOffset(), getElementLength()));
        } catch (BadLocationException e) {
        }
        // On a bad range, returns three empty strings, so getAssignmentType passes "" to the
        // mapper instead of returning 4.
        return new String[]{"", "", ""}; //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

    }

}
