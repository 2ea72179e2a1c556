/*
 * Table column that shows a marker's allocation size and sorts rows numerically by it.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.swt.graphics.Image;

/**
 * A field (column) in a table that displays the size of the allocation, for 
 * allocation operations only.
 */
public class FieldSize implements IField {
	private String description = Messages.getString("description.size"); //$NON-NLS-1$
	private Image image;

	public String getDescription() {
		return description;
	}

	public Image getDescriptionImage() {
		return image;
	}

	public String getColumnHeaderText() {
		return description;
	}

	public Image getColumnHeaderImage() {
		return image;
	}

	public String getValue(Object obj) {
		if (!(obj instanceof ConcreteMarker))
			return ""; //$NON-NLS-1$
		long size = ((ConcreteMarker) obj).getAllocationSize();
		// Sizes of zero or below leave the cell blank, so only positive sizes are shown.
		if (size > 0L) {
			return String.valueOf(size);
		}
		return ""; //$NON-NLS-1$
	}

	public Image getImage(Object obj) {
		return null;
	}

	public int compare(Object obj1, Object obj2) {
		if (obj1 instanceof ConcreteMarker && obj2 instanceof ConcreteMarker) {
			long size1 = ((ConcreteMarker) obj1).getAllocationSize();
			long size2 = ((ConcreteMarker) obj2).getAllocationSize();
			// Explicit comparisons keep the result within -1..1 without subtracting longs; for
			// example 64 against 128 gives -1.
			return size1 < size2 ? -1 : (size1 == size2 ? 0 : 1);
		}
		return 0;
	}
}
