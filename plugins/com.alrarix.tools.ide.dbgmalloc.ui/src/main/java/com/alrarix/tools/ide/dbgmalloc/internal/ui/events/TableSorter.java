package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts the rows of a marker table by its fields, in the order of the priorities (field indexes),
 * each ascending (1) or descending (-1).
 */
public class TableSorter extends ViewerComparator {

	private IField[] fFields;
	private int[] fPriorities;
	private int[] fDirections;

	public TableSorter(IField[] fields, int[] priorities, int[] directions) {
		fFields = fields;
		fPriorities = priorities;
		fDirections = directions;
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		for (int i = 0; i < fPriorities.length; i++) {
			int result = fFields[fPriorities[i]].compare(e1, e2) * fDirections[i];
			if (result != 0) {
				return result;
			}
		}
		return 0;
	}
}
