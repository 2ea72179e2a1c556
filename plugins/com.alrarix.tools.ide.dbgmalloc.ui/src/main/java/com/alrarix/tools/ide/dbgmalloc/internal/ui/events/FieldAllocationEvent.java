/*
 * Table column that shows a marker's allocation type text, while rows are sorted by the marker's
 * allocation type key instead of by the displayed string.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.swt.graphics.Image;

public class FieldAllocationEvent implements IField {

	private String description =Messages.getString("traceType.allocationEvent");  //$NON-NLS-1$
	private Image image = null;
	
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
	
	/**
	 * Nulls and objects other than ConcreteMarker get an empty cell.
	 */
	public String getValue(Object obj) {
		if (obj == null || !(obj instanceof ConcreteMarker))
			return ""; //$NON-NLS-1$
		ConcreteMarker marker = (ConcreteMarker) obj;
		return marker.getAllocationType();
	}

	public Image getImage(Object obj) {
		return null;
	}

	public int compare(Object obj1, Object obj2) {
		// Nulls and objects other than ConcreteMarker compare as equal.
		if (obj1 == null || obj2 == null || (!(obj1 instanceof ConcreteMarker)) || (!(obj2 instanceof ConcreteMarker))) {
			return 0;
		}
		ConcreteMarker marker1 = (ConcreteMarker) obj1;
		ConcreteMarker marker2 = (ConcreteMarker) obj2;
		return marker1.getAllocationTypeKey().compareTo(marker2.getAllocationTypeKey());
	}

}
