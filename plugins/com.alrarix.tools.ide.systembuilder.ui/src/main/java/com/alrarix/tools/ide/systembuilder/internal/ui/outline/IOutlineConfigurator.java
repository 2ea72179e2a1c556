package com.alrarix.tools.ide.systembuilder.internal.ui.outline;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Interface implemented by objects that can configure {@link FormOutlinePage}s.
 */
public interface IOutlineConfigurator {

	/**
	 * Notifies me that the given <code>producer</code> is newly connected to
	 * the outline page that I configure. I may bind any required state and/or
	 * event listeners as applicable.
	 * 
	 * @param producer the selection producer that controls selections in the outline
	 */
	void connect(ISelectionProvider producer);
	
	/**
	 * Notifies me that the given <code>producer</code> is disconnected from
	 * the outline page that I configure. I should release any resources that
	 * were allocated or connected by my {@link #connect(ISelectionProvider) connect()}
	 * method.
	 * 
	 * @param producer the selection producer that controls selections in the outline
	 */
	void disconnect(ISelectionProvider producer);
	
	/**
	 * Creates the content provider to bind in the outline tree viewer.
	 * 
	 * @return the new content provider
	 */
	ITreeContentProvider createContentProvider();
	
	/**
	 * Creates the label provider to bind in the outline tree viewer.
	 * 
	 * @return the new label provider
	 */
	ILabelProvider createLabelProvider();
	
	/**
	 * Creates the optional structured viewer comparator to bind in the outline tree viewer.
	 * 
	 * @return the new viewer comparator, or <code>null</code> if none
	 */
	ViewerComparator createViewerComparator();
	
	/**
	 * Obtains the input to initially display in the outline viewer.
	 * 
	 * @return the outline input
	 */
	Object getInput();

}
