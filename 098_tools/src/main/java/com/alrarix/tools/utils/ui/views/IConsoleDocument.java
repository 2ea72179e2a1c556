package com.alrarix.tools.utils.ui.views;

import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.ITextStore;
import org.eclipse.swt.custom.StyleRange;

/**
 * <p>
 * Interface providing additional methods to an <code>IDocument</code> for
 * received stdin and stdout.
 * </p>
 * <p>
 * This interface does not specify the behaviors of the document, but provides
 * methods by which appropriate UI pieces can pull the necessary information out
 * of it to implement these behaviors.
 * </p>
 */
public interface IConsoleDocument extends IDocument {
    /**
     * Has this document been closed?
     * @return <code>boolean</code>
     */
    public boolean isClosed();
    
    /**
     * Should this document be readonly?
     * @return <code>boolean</code>
     */
    public boolean isReadOnly();
    
    /**
     * What is the document position of the start of the editable content of this document.
     * @return <code>int</code>
     */
    public int getStartOfEditableContent();
    
    /**
     * Returns the style ranges associated with the document.
     * @return <code>StyleRange[]</code> applied to this document
     */
    public StyleRange[] getStyleRanges();
    
    /**
     * Returns the <code>ITextStore</code> of the document.
     * @return <code>ITextStore</code> of the document
     */
    public ITextStore getStore();
    
    /**
     * Clear the document if it is writable.
     */
    public void clearDocument();
    
    /**
     * Set the consoleViewer that is belongs to.
     * @param consoleViewer the viewer showing this document
     */
    public void setConsoleViewer(AbstractConsoleViewer consoleViewer);
}
