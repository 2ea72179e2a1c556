package com.alrarix.tools.utils.ui.views;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.text.IDocument;

/**
 * <p>
 * Extension of IAdaptable specific to returning IDocuments for console viewers.
 * </p>
 */
public interface IConsoleDocumentProvider extends IAdaptable {

    /**
     * Returns the document for the given element.
     * 
     * @return <code>IDocument</code> for the element
     */
    public IDocument getDocument(Object element);
    
    /**
     * Returns the element for whom the current
     * document is provided.
     * 
     * @return <code>IAdaptable</code> element for whom the current document is provided
     */
    public IAdaptable getCurrentElement();
}
