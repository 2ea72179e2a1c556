/*
 * Supplies a flat viewer with the ClassCodeContainer array given as input and keeps its own copy
 * of the array; any other input yields no elements.
 */
package com.alrarix.tools.ide.SystemProfiler.ui;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ClassCodeContentProvider implements IStructuredContentProvider {

	ClassCodeContainer[] eventArray;
	
	public void dispose() {
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if ( newInput instanceof ClassCodeContainer[] )
		{
			ClassCodeContainer[] source = (ClassCodeContainer[])newInput;
			eventArray = new ClassCodeContainer[source.length];
			// Because the array is copied, later changes to the caller's array do not show until
			// the input is set again.
			System.arraycopy( source, 0, eventArray, 0, eventArray.length );
		}
		else
		{
			eventArray = new ClassCodeContainer[0];
		}
	}

	public Object[] getElements(Object inputElement) {
		return eventArray;
	}

}
