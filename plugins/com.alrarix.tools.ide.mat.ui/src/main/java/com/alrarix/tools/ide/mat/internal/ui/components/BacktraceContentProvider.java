/*
 * Builds the backtrace tree on demand from the viewer input: an error event expands to locator
 * group rows, and each group expands to one row per stack frame. Every row is a
 * BacktraceTreeElement holding its parent, the wrapped item and a relationship tag. Groups use a
 * label string as the tag and frames use the frame index; getParent and the label provider read
 * these back. getElements and hasChildren both call getChildren, so each call builds new wrapper
 * objects.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.BacktraceLocator;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class BacktraceContentProvider implements IStructuredContentProvider, ITreeContentProvider
{
	public Object[] getElements(Object inputElement)
	{
		return getChildren(inputElement);
	}
	
	public void dispose()
	{
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
	    if (newInput != null)
	        viewer.getControl().setToolTipText(null);
	}
	
	/**
	 * Dispatch chain: an array becomes a temporary locator, a group row unwraps to its locator,
	 * and a locator yields frames. Frame rows wrap an IBacktrace, match no branch and return the
	 * empty array, so they are leaves.
	 */
	public Object[] getChildren(Object parentElement)
	{
		if (parentElement instanceof IMemoryErrorEvent)
		{
			IMemoryErrorEvent  evt = (IMemoryErrorEvent) parentElement;
			// a leak (severity 3) only has an allocation backtrace
			if (evt.getSeverity() == 3 ){
				return new Object[]{
						new BacktraceTreeElement(parentElement, evt.getAllocationLocator(), "allocated")
				};				
			}
			// Any severity other than 3 gives two groups in fixed order, "detected" first and then
			// "allocated".
			return new Object[]{
					new BacktraceTreeElement(parentElement, evt.getEventLocator(), "detected"),
					new BacktraceTreeElement(parentElement, evt.getAllocationLocator(), "allocated")
			};
		}
		else if (parentElement instanceof BacktraceTreeElement)
		{ 
			BacktraceTreeElement tel = (BacktraceTreeElement) parentElement;
			if (tel.item instanceof IBacktraceLocator)
				return getChildren(tel.item);
		}
		else if (parentElement instanceof IBacktrace[])
		{
			IBacktrace[] backtraces = (IBacktrace[]) parentElement;
			// Wrapping the array in a new locator reuses the locator branch, and that locator
			// becomes the parent of every frame row.
			BacktraceLocator loc = new BacktraceLocator();
			loc.setBacktraces(backtraces);
			return getChildren(loc);
		}
		else if (parentElement instanceof IBacktraceLocator)
		{ 
			IBacktraceLocator loc = (IBacktraceLocator) parentElement;
			IBacktrace[] backtraces = loc.getBacktraces();
			if (backtraces == null || backtraces.length == 0) {
				// The placeholder keeps an empty group expandable. Its item is a String, which the
				// label provider shows through toString.
				return new Object[]{ new BacktraceTreeElement(loc, "no backtrace", "") };
			}
			Object[] res = new Object[backtraces.length];
			for (int i=0; i<backtraces.length; i++)
			{
				IBacktrace bt = backtraces[i];
				// The Integer index is the relationship tag, and the label provider turns it into
				// a depth. With 3 frames, index 0 is shown as 3 and index 2 as 1.
				res[i] = new BacktraceTreeElement(loc, bt, new Integer(i));
			}
			return res;
		}
		return new Object[0];
	}
	
	public Object getParent(Object element)
	{
		if (!(element instanceof BacktraceTreeElement)) return null;
		BacktraceTreeElement tel = (BacktraceTreeElement) element;
		return tel.parent;
	}
	
	public boolean hasChildren(Object element)
	{
		// Builds the whole child array only to test its length, so checking a locator with n
		// frames creates n wrappers.
		Object p[] = getChildren(element);
		if (p.length > 0) return true;
		return false;
	}

}
