package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.swt.graphics.Image;

/**
 * A field (column) in a table that displays the folder of the resource the event is in.
 */
public class FieldFolder implements IField {

	private String description = Messages.getString("description.folder"); //$NON-NLS-1$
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
		return ((ConcreteMarker) obj).getFolder();
	}

	public Image getImage(Object obj) {
		return null;
	}

	public int compare(Object obj1, Object obj2) {
		if (obj1 instanceof ConcreteMarker && obj2 instanceof ConcreteMarker) {
			return ((ConcreteMarker) obj1).getFolderKey().compareTo(((ConcreteMarker) obj2).getFolderKey());
		}
		return 0;
	}
}
