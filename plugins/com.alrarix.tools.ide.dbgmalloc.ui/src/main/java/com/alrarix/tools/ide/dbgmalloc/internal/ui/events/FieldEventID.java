/*
 * Table column that shows a marker's event ID as decimal text and sorts rows numerically by it.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.swt.graphics.Image;

public class FieldEventID implements IField {
	
	private String description =Messages.getString("description.eventID");  //$NON-NLS-1$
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
		if (obj == null || !(obj instanceof ConcreteMarker))
			return ""; //$NON-NLS-1$
		ConcreteMarker marker = (ConcreteMarker) obj;
		return String.valueOf(marker.getEventID());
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
		// Because compare must return an int, the long difference is reduced to its sign; IDs 5
		// and 9 give -4, so the result is -1.
		long value = (marker1.getEventID() - marker2.getEventID());
		if (value < 0)
			return -1;
		else if (value > 0)
			return 1;
		return 0;
	}
}
