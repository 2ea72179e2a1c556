/*
 * Supplies a JFace tree of trace elements that own call stacks, and under each leaf element the
 * call stack at a focused cycle. inputChanged takes a CallStackExtractor as input and records
 * every stack owner plus all of its ancestors in fVisibleOwners. getElements returns the distinct
 * root ancestors, and getChildren shows only children found in that set. A leaf element expands
 * into stack frames only after setPositionFocus has set a cycle other than -1; that call also
 * refreshes the viewer while keeping expansion and selection. getParent always returns null.
 */
package com.alrarix.tools.ide.SystemProfiler.callstack.views;

import com.alrarix.tools.ide.SystemProfiler.callstack.core.CallStackExtractor;
import com.alrarix.tools.ide.SystemProfiler.callstack.core.CallStackNode;
import com.alrarix.tools.ide.SystemProfiler.callstack.core.CallStackTree;
import com.alrarix.tools.ide.SystemProfiler.callstack.core.SnapshotPoint;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceElementComparator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.Set;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;

public class CallStackTreeContentProvider implements ITreeContentProvider {
	
	/**
	 * -1 means no cycle is focused, and leaf elements then have no children.
	 */
	long fPositionFocus = -1;
	TreeViewer fViewer;
	CallStackExtractor fCallStackExtractor;
	
	public CallStackTreeContentProvider() {
		super();
		// Holds each stack owner and every ancestor of it, so getChildren can hide branches that
		// have no owner beneath them.
		fVisibleOwners = new HashSet();
	}
	
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		// Any other input, such as the empty array the view sets, leaves no extractor and an empty
		// visible set, so the tree shows nothing.
		if (newInput instanceof CallStackExtractor) {
			fCallStackExtractor = (CallStackExtractor) newInput;
		}
		else {
			fCallStackExtractor = null;
			fVisibleOwners.clear();
		}
		
		if (fCallStackExtractor != null) {
			fVisibleOwners.clear();
			ITraceElement[] stackOwners = fCallStackExtractor.getCallStackOwners();
			for (int i = 0; i < stackOwners.length; i++) {
				ITraceElement owner = stackOwners[i];
				// Adding the whole ancestor chain means a process is shown when only one of its
				// threads owns a stack.
				while (owner != null) {
					fVisibleOwners.add(owner);
					owner = owner.getParent();
				}
			}
		}
		
		// Focus resets with each new input, so frames appear only after the next setPositionFocus.
		fPositionFocus = -1;
		fViewer = (TreeViewer) viewer;
	}

	public Object[] getElements(Object inputElement) {
		if (fCallStackExtractor == null) return new Object[0];
		ITraceElement[] stackOwners = fCallStackExtractor.getCallStackOwners();
		// LinkedHashSet drops duplicate roots and keeps the order of first appearance; for
		// example, threads A and B of one process yield a single root entry.
		Set topLevelOwners = new LinkedHashSet();
		for (int i = 0; i < stackOwners.length; i++) {
			ITraceElement owner = stackOwners[i];
			while (owner.getParent() != null) {
				owner = owner.getParent();
			}
			topLevelOwners.add(owner);
		}
		return topLevelOwners.toArray();
	}
	
	public Object[] getChildren(Object parentElement) {
		ArrayList kidElements = new ArrayList();
		if (parentElement instanceof ITraceElement) {
			ITraceElement element = (ITraceElement) parentElement;
			ITraceElement[] kids = element.getChildren();
			if (kids.length != 0) {
				for (int i = 0; i < kids.length; i++) {
					if (fVisibleOwners.contains(kids[i])) kidElements.add(kids[i]);
				}
			}
			else {
				// A leaf under focus returns its frames directly, unsorted and in the order
				// createCallStack built them.
				if (fPositionFocus != -1) {
					return createCallStack(element, fPositionFocus);
				}
			}
		}
		
		ITraceElement[] kids = (ITraceElement[]) kidElements.toArray(new ITraceElement[0]);
		Arrays.sort(kids, new TraceElementComparator(kids, true));
		return kids;
	}
	
	public Object getParent(Object element) {
		return null;
	}
	
	public boolean hasChildren(Object parentElement) {
		// This builds the full child list, so for a focused leaf it runs createCallStack on every
		// call.
		if (getChildren(parentElement).length != 0) return true;
		return false;
	}

	public void dispose() {
		
	}

	/**
	 * Builds rows for the snapshot closest to cycle, innermost first, and returns an empty array
	 * when there is no tree or no snapshot. The walk follows parents until it reaches null or a
	 * node whose address is 1. A node whose call site is 1 becomes a function-enter row, and any
	 * other node becomes a call-site row.
	 */
	protected Object[] createCallStack(ITraceElement element, long cycle) {
		final Object[] EMPTY = new Object[0];
		CallStackTree tree = fCallStackExtractor.getCallStackTree(element);
		if (tree == null) return EMPTY;
			
		SnapshotPoint point = tree.getClosestSnapshot(cycle);
		if (point == null) return EMPTY;
			
		ArrayList stack = new ArrayList();
		CallStackNode node = point.getStack();
			
		// The function currently entered is listed one level above its node
		if (node != null && node.getAddress() != 1L) {
			final CallStackNode enteredNode = node;
			// The first row shows the same node one level deeper. For example, a node at depth 3
			// gives this row at depth 4, followed by the loop's row at depth 3.
			stack.add(node.new FunctionEnterDetails(node, point.getTraceEvent()) {
				public int getStackDepth() {
					return enteredNode.getStackDepth() + 1;
				}
			});
		}

		while (node != null && node.getAddress() != 1L) {
			if (node.getCallSite() == 1L) {
				stack.add(node.new FunctionEnterDetails(node, point.getTraceEvent()));
			}
			else {
				stack.add(node.new CallSiteDetails(node, point.getTraceEvent()));
			}
			node = node.getParent();
		}
		
		// Nothing usable at this snapshot: fall back to the preceding one
		if (stack.isEmpty()) {
			// Only a single call-site row for the previous snapshot's top node is added, not its
			// parent chain.
			SnapshotPoint previousPoint = tree.getPreviousSnapshot(point);
			if (previousPoint != null && previousPoint.getStack() != null) {
				stack.add(previousPoint.getStack().new CallSiteDetails(previousPoint.getStack(), previousPoint.getTraceEvent()));
			}
		}
		return stack.toArray();
	}
	
	public void setPositionFocus(long cycle) {
		// Setting -1 does not refresh, so frames already shown stay until the next refresh.
		fPositionFocus = cycle;
		if (fPositionFocus != -1 && fViewer != null) {
			// Expansion and selection are saved before the refresh and restored after it, so the
			// user's place in the tree survives the rebuilt frames.
			Object[] expanded = fViewer.getExpandedElements();
			ISelection selected = fViewer.getSelection();
			fViewer.refresh();
			fViewer.setExpandedElements(expanded);
			fViewer.setSelection(selected);
		}
	}
	
	HashSet fVisibleOwners;

}
