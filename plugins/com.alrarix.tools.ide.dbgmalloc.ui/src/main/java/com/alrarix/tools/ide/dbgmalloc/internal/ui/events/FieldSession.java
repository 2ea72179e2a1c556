/*
 * Table column that shows the name of the session that produced each marker. Rows sort by a name
 * key, and ties are broken by session ID.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.swt.graphics.Image;

public class FieldSession implements IField {
	
	private String description =Messages.getString("description.session");  //$NON-NLS-1$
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
		return marker.getSessionName();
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
		// Sessions with equal names are then ordered by their session ID strings.
		int result = marker1.getSessionNameKey().compareTo(marker2.getSessionNameKey());
		if (result == 0) {
			// names are same, compare ids
			String id1 = marker1.getSessionID();
			String id2 = marker2.getSessionID();
			result = id1.compareTo(id2);
		}
		return result;
	}
}
