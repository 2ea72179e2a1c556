/*
 * Column reading each ConcreteMarker's creation time. Any other object shows an empty string, and
 * compare treats pairs that are not both markers as equal.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.swt.graphics.Image;

/**
 * A hidden field of a table: the time the event was created, used for sorting only.
 */
public class FieldCreationTime implements IField {

	private String description = Messages.getString("description.creationTime"); //$NON-NLS-1$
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
		// Shown as the plain decimal number.
		return String.valueOf(((ConcreteMarker) obj).getCreationTime());
	}

	public Image getImage(Object obj) {
		return null;
	}

	public int compare(Object obj1, Object obj2) {
		if (obj1 instanceof ConcreteMarker && obj2 instanceof ConcreteMarker) {
			// Long.compare orders numerically, so 9 sorts before 10, unlike a comparison of the
			// strings from getValue.
			return Long.compare(((ConcreteMarker) obj1).getCreationTime(), ((ConcreteMarker) obj2).getCreationTime());
		}
		return 0;
	}
}
