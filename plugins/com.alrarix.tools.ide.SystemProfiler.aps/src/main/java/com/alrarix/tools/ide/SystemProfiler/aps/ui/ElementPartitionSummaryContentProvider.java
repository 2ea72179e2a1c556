/*
 * Turns a flat array of element summaries into a two-level tree: process nodes, each holding the
 * summaries of elements whose parent is that process. inputChanged groups the array into a map
 * keyed by process ID. getElements returns the process nodes as roots, getChildren returns a
 * node's child data, and getParent maps an element back to its node through the same map. Elements
 * whose parent is not a TraceProcessElement are left out of the tree.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.ui;

import com.alrarix.tools.ide.SystemProfiler.aps.ElementPartitionSummaryData;
import com.alrarix.tools.ide.SystemProfiler.aps.IElementPartitionSummaryData;
import com.alrarix.tools.ide.SystemProfiler.aps.ProcessPartitionSummaryData;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ElementPartitionSummaryContentProvider implements ITreeContentProvider {

	/**
	 * Maps a process ID to its ProcessPartitionSummaryData. It is null until the viewer first
	 * calls inputChanged, which getElements and getParent depend on.
	 */
	private Map processes;
	
	public ElementPartitionSummaryContentProvider() {
		super();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
	 */
	public Object[] getChildren(Object parentElement) {
		if(parentElement instanceof ProcessPartitionSummaryData){
			return ((ProcessPartitionSummaryData)parentElement).getChildData().toArray(new Object[0]);
		}
		return new Object[0];
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
	 */
	public Object getParent(Object element) {
		// Process nodes and elements that were not grouped under a process get null as their
		// parent.
		if(element instanceof ElementPartitionSummaryData) {
			ITraceElement parent = ((ElementPartitionSummaryData)element).getElement().getParent();

			if(parent instanceof TraceProcessElement) {
				ProcessPartitionSummaryData processData = (ProcessPartitionSummaryData) processes.get(((TraceProcessElement)parent).getID());
				
				if(processData != null) {
					return processData;
				}
			}
		}
		return null;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
	 */
	public boolean hasChildren(Object element) {
		// Every process node has at least one child, because inputChanged creates a node only when
		// it adds a child to it.
		if(element instanceof ProcessPartitionSummaryData) {
			return true;
		}
		return false;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// HashMap values have no defined order, so root order depends on the viewer's sorter.
		return processes.values().toArray(new Object[processes.size()]);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {

	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// A fresh map on every input change discards the old grouping; input that is not an
		// IElementPartitionSummaryData array leaves the tree empty.
		processes = new HashMap();
		
		if(newInput instanceof IElementPartitionSummaryData[]) {
			IElementPartitionSummaryData[] data= (IElementPartitionSummaryData[]) newInput;
 			
			for(int i = 0; i < data.length; i++) {
				ITraceElement parent = data[i].getElement().getParent();
				
				if(parent instanceof TraceProcessElement) {
					TraceProcessElement process = (TraceProcessElement)parent;
					
					// Elements e1 and e2 in process 5: e1 creates the node for 5, and e2 is added
					// to that same node.
					ProcessPartitionSummaryData processData = (ProcessPartitionSummaryData) processes.get(process.getID());
					
					if(processData == null) {
						processData = new ProcessPartitionSummaryData(process);
						processes.put(process.getID(), processData);
					}
					
					processData.addChildData(data[i]);
				}
			}
		}
	}
}
