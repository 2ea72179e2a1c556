/*
 * Supplies a JFace tree viewer with state queues taken from a ThreadStateGatherer that was given
 * to the viewer as its input. The top-level rows come from the gatherer's getStateQueues, and the
 * children of a StateQueue come from its getAllSubQueues. Any other input makes the tree empty.
 */
package com.alrarix.tools.ide.SystemProfiler.statestack.ui;

import com.alrarix.tools.ide.SystemProfiler.statestack.core.StateQueue;
import com.alrarix.tools.ide.SystemProfiler.statestack.core.ThreadStateGatherer;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class StateQueueContentProvider implements ITreeContentProvider {

	/**
	 * Set from the viewer input in inputChanged. It is null whenever the input is not a
	 * ThreadStateGatherer, and getElements then returns no rows.
	 */
	ThreadStateGatherer fStackInfoGenerator;
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		if(newInput instanceof ThreadStateGatherer) {
			fStackInfoGenerator = (ThreadStateGatherer) newInput;
		} else {
			fStackInfoGenerator = null;
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// The inputElement argument is ignored; the roots always come from the gatherer stored in
		// inputChanged.
		if(fStackInfoGenerator == null) {
			return new Object[0];
		} else {
			return fStackInfoGenerator.getStateQueues();
		}
		
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		// Anything that is not a StateQueue is treated as a leaf with an empty child array.
		if(!(parentElement instanceof StateQueue)) {
			return new Object[0];
		}
		StateQueue queue = (StateQueue) parentElement;
		return queue.getAllSubQueues();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Parents are not tracked, so null is returned for every element.
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// Builds the full child array just to test it. A null array and an empty array both count
		// as no children.
		Object[] kids = getChildren(element);
		if(kids == null || kids.length == 0) {
			return false;
		}
		return true;
	}

}
