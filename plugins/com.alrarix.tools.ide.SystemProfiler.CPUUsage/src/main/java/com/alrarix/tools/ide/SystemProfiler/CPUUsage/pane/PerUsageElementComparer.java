/*
 * Viewer element comparer that treats two PerUsage rows as equal when they wrap equal trace
 * elements, and hashes a row by that element, so a fresh wrapper matches an earlier one. Other
 * objects, and any exception during the comparison, fall back to the objects' own equals.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import org.eclipse.jface.viewers.IElementComparer;

public class PerUsageElementComparer implements IElementComparer {
	public boolean equals(Object element, Object otherElement) {
		try {
			if (!(element instanceof CPUUsageContentProvider.PerUsage) ||
				!(otherElement instanceof CPUUsageContentProvider.PerUsage)) {
				return element.equals(otherElement);
			}
			CPUUsageContentProvider.PerUsage left = (CPUUsageContentProvider.PerUsage) element;
			CPUUsageContentProvider.PerUsage right = (CPUUsageContentProvider.PerUsage) otherElement;
			return left.getElement().equals(right.getElement());
		} catch (Exception e) {
			return element.equals(otherElement);
		}	
	}
	public int hashCode(Object element) {
		if (element instanceof CPUUsageContentProvider.PerUsage) {
			Object inner = ((CPUUsageContentProvider.PerUsage) element).getElement();
			if (inner != null) {
				return inner.hashCode();
			}
		}
		return element.hashCode();
	}
}
