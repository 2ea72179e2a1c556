/*
 * A selection that carries a filter map. It is empty when the map has no entries, and two
 * selections are equal when their maps are equal.
 */
package com.alrarix.tools.ide.mat.internal.ui.editor;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.jface.viewers.ISelection;

public class MATSelection implements ISelection {

	private Map filter;

	public MATSelection(Map filter) {
		// A null map becomes an empty one, so filter is never null afterwards.
		this.filter = filter == null ? new HashMap(0) : filter;
	}

	public boolean isEmpty() {
		if (filter.size() == 0)
			return true;
		return false;
	}

	/**
	 * Returns the filter map; empty if isEmpty() is true.
	 */
	public Map getFilter() {
		return filter;
	}

	public String toString() {
		return filter.toString();
	}

	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj instanceof MATSelection) {
			MATSelection x = (MATSelection) obj;
			if (!x.filter.equals(this.filter)) {
				return false;
			}
			return true;
		}
		return false;
	}

}
