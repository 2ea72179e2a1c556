package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import org.eclipse.debug.ui.ISourcePresentation;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * Interface for basic Model Element support at the UI level.
 */
public interface IAnalysisModelPresentation extends ILabelProvider, ISourcePresentation {

    
	/**
	 * Sets an attribute value for this label provider.
	 * Unknown attributes are ignored.
	 */
	void setAttribute(String name, Object value);

    /**
     * Returns an image for the given AnalysisElement instance.
     * @param object - model element
     * 
     * @return the image
     */
    Image getImage(Object object);

    /**
     * Returns a descriptive label for the AnalysisElement instance.
     * @param object - model element
     * 
     * @return human readable label
     */
    String getText(Object object);
}
