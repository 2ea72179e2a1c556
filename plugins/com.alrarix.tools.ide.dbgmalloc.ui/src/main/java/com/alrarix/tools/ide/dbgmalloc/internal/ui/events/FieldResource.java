/*
 * Column showing a ConcreteMarker's resource name. Anything else shows an empty string. compare
 * sorts by the marker's resource name key and returns 0 unless both objects are markers.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.swt.graphics.Image;

/**
 * A field (column) in a table that displays the resource (file) the event is in.
 */
public class FieldResource implements IField {

	private String description = Messages.getString("description.resource"); //$NON-NLS-1$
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
		return ((ConcreteMarker) obj).getResourceName();
	}

	public Image getImage(Object obj) {
		return null;
	}

	public int compare(Object obj1, Object obj2) {
		if (obj1 instanceof ConcreteMarker && obj2 instanceof ConcreteMarker) {
			// Sorts on the key from getResourceNameKey, not on the displayed text, so the order
			// follows how ConcreteMarker builds that key.
			return ((ConcreteMarker) obj1).getResourceNameKey().compareTo(((ConcreteMarker) obj2).getResourceNameKey());
		}
		return 0;
	}
}
