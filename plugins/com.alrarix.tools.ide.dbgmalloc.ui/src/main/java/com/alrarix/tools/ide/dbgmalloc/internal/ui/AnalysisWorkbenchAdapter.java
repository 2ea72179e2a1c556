/*
 * Gives workbench views the tree shape, labels and images of analysis model elements, taking
 * children and parents from the model and labels and images from the shared
 * AnalysisModelPresentation instance.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisParent;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.ui.model.IWorkbenchAdapter;

public class AnalysisWorkbenchAdapter implements IWorkbenchAdapter {

	private static final Object[] NO_CHILDREN = new Object[0];

	/**
	 * @see IWorkbenchAdapter#getChildren(Object)
	 */
	@Override
	public Object[] getChildren(Object object) {
		// A CoreException from the model is logged and turned into an empty child list, as are a
		// null result and a non-parent object, so callers never receive null.
		if (object instanceof IAnalysisParent) {
			try {
				Object[] children=  ((IAnalysisParent)object).getChildren();
				if (children != null)
					return children;
			} catch (CoreException e) {
				Util.log(e);
			}
		}	
		return NO_CHILDREN;
	}
	
	/**
	 * @see IWorkbenchAdapter#getImageDescriptor(Object)
	 */
    @Override
	public ImageDescriptor getImageDescriptor(Object object) {
		return AnalysisModelPresentation.getDefault().getImageDescriptor(object);
	}
	/**
	 * @see IWorkbenchAdapter#getLabel(Object)
	 */
    @Override
	public String getLabel(Object o) { 
		return AnalysisModelPresentation.getDefault().getText(o);
	}
	/**
	 * @see IWorkbenchAdapter#getParent(Object)
	 */
    @Override
	public Object getParent(Object o) {
		// Objects outside the analysis model report no parent.
		if (o instanceof IAnalysisElement) {
			return ((IAnalysisElement)o).getParent();	
		}
		return null;
	}
	
}
