/*
 * Rows are ordered by trying each column in list order, and the first column whose compare result
 * is nonzero decides. The field list and the directions array run in parallel and are only
 * reordered together, by setTopPriority. The comparator keeps this state between calls, so
 * changing the top column or its direction takes effect on the viewer's next sort.
 */
package com.alrarix.tools.utils.ui.views;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;

/**
 * Sorts viewer rows by a list of columns in priority order. The top priority column can be
 * changed or reversed; direction 1 is ascending, any other value descending.
 */
public class TableComparator extends ViewerComparator {

	/**
	 * A column the comparator can sort by.
	 */
	public interface ISortableColumn {
		int compare(Object obj1, Object obj2);

		int getDefaultDirection();
	}

	private final List<ISortableColumn> fields;
	/**
	 * directions[i] belongs to fields.get(i), so both stay the same length and in step.
	 */
	private final int[] directions;

	public TableComparator(Collection<? extends ISortableColumn> columns) {
		fields = new ArrayList<ISortableColumn>(columns);
		directions = new int[fields.size()];
		for (int i = 0; i < directions.length; i++) {
			directions[i] = fields.get(i).getDefaultDirection();
		}
	}

	public ISortableColumn getTopField() {
		return fields.isEmpty() ? null : fields.get(0);
	}

	public int getTopPriorityDirection() {
		// With no columns the direction reads as 1 and setTopPriorityDirection ignores the call,
		// so reversing then changes nothing.
		return directions.length == 0 ? 1 : directions[0];
	}

	public void setTopPriorityDirection(int direction) {
		if (directions.length > 0) {
			directions[0] = direction;
		}
	}

	public void reverseTopPriority() {
		// Any direction other than 1 turns into 1, so a stored 0 or 2 reverses to ascending.
		setTopPriorityDirection(getTopPriorityDirection() == 1 ? -1 : 1);
	}

	public void setTopPriority(ISortableColumn field) {
		int index = fields.indexOf(field);
		// A column not in the list gives -1 and the current top gives 0, and both leave the order
		// as it is.
		if (index <= 0) {
			return;
		}
		int direction = field.getDefaultDirection();
		// Shifting the first index directions up by one overwrites the moved column's slot. With
		// A,B,C and index 2, [dA,dB,dC] becomes [dA,dA,dB], then slot 0 takes C's default, so C
		// leads with its direction reset.
		System.arraycopy(directions, 0, directions, 1, index);
		fields.remove(index);
		fields.add(0, field);
		directions[0] = direction;
	}

	@Override
	public int compare(Viewer viewer, Object e1, Object e2) {
		for (int i = 0; i < fields.size(); i++) {
			int result = fields.get(i).compare(e1, e2);
			if (result != 0) {
				// A direction of 1 keeps the column's sign and any other value negates it.
				return directions[i] == 1 ? result : -result;
			}
		}
		return 0;
	}
}
