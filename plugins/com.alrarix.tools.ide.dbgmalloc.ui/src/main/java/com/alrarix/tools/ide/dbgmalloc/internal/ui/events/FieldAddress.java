/*
 * Table column that renders each marker's pointer address as text through the shared model
 * presentation, and sorts rows by address order.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import com.alrarix.tools.ide.dbgmalloc.internal.ui.AnalysisModelPresentation;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.swt.graphics.Image;

/**
 * A field (column) in a table that displays the event's pointer address
 */
public class FieldAddress implements IField {
	private String description = Messages.getString("description.address"); //$NON-NLS-1$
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
		IAddress addr = ((ConcreteMarker) obj).getPointer();
		// A zero address leaves the cell empty instead of showing a number.
		if (!addr.isZero())
			return AnalysisModelPresentation.getDefault().getText(addr);
		return ""; //$NON-NLS-1$
	}

	public Image getImage(Object obj) {
		return null;
	}

	/**
	 * Unless both rows are ConcreteMarker objects, the pair compares as equal.
	 */
	public int compare(Object obj1, Object obj2) {
		if (obj1 instanceof ConcreteMarker && obj2 instanceof ConcreteMarker) {
			IAddress addr1 = ((ConcreteMarker) obj1).getPointer();
			IAddress addr2 = ((ConcreteMarker) obj2).getPointer();
			return addr1.compareTo(addr2);
		}
		return 0;
	}
}
