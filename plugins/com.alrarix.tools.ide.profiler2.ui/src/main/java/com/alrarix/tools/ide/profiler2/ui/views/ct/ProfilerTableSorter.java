package com.alrarix.tools.ide.profiler2.ui.views.ct;

import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.IProfField;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * Sorts the call tree by its columns in priority order: the top field decides, the next fields
 * break ties. Each field sorts in its own direction, 1 ascending or -1 descending, starting from
 * the field's default direction.
 */
public class ProfilerTableSorter extends ViewerSorter {
	private final List fields;
	private final List directions;

	public ProfilerTableSorter(List columns) {
		fields = new ArrayList(columns);
		directions = new ArrayList(columns.size());
		for (int i = 0; i < fields.size(); i++) {
			directions.add(Integer.valueOf(((IProfField) fields.get(i)).getDefaultDirection()));
		}
	}

	public IProfField getTopField() {
		return (IProfField) fields.get(0);
	}

	public int getTopPriorityDirection() {
		return ((Integer) directions.get(0)).intValue();
	}

	public void reverseTopPriority() {
		directions.set(0, Integer.valueOf(-getTopPriorityDirection()));
	}

	/**
	 * Moves the field to the top, sorting in its default direction.
	 */
	public void setTopPriority(IProfField field) {
		int index = fields.indexOf(field);
		if (index < 0)
			return;
		fields.remove(index);
		directions.remove(index);
		fields.add(0, field);
		directions.add(0, Integer.valueOf(field.getDefaultDirection()));
	}

	public int compare(Viewer viewer, Object e1, Object e2) {
		for (int i = 0; i < fields.size(); i++) {
			int result = ((IProfField) fields.get(i)).compare(e1, e2);
			if (result != 0)
				return result * ((Integer) directions.get(i)).intValue();
		}
		return 0;
	}
}
