/*
 * Feeds a structured viewer with the conditions of an IConditionManager passed in as viewer input.
 * inputChanged caches the manager, or null for any other input. getElements reads from that cache.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.condition;

import com.alrarix.tools.ide.SystemProfiler.core.condition.IConditionManager;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ConditionContentProvider implements IStructuredContentProvider
{
	/**
	 * Null until a manager is set as input, and reset to null by any non-manager input.
	 */
	IConditionManager fConditionManager;


	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement)
	{
		// Before any input, or after a non-manager input, the viewer gets an empty array instead
		// of an error.
		if (fConditionManager == null)
			return new Object[0];
		
		return fConditionManager.getConditions();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose()
	{
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		if (newInput instanceof IConditionManager)
		{
			fConditionManager = (IConditionManager)newInput;
		}
		else
		{
			fConditionManager = null;
		}
		
	}

}
