package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import org.eclipse.swt.graphics.Image;

/**
 * Represents a column of a section in the table displaying information about 
 * analysis markers.
 */
public interface IField {

	/**
	 * Column title 
	 */
	public abstract String getDescription();

	/**
	 * Column icon  
	 */
	public abstract Image getDescriptionImage();

	/**
	 * Field (column) header text 
	 */
	public abstract String getColumnHeaderText();

	/**
	 * Field (column) header image.
	 */
	public abstract Image getColumnHeaderImage();

	/**
	 * Computed field (cell) data  
	 */
	public abstract String getValue(Object obj);

	/**
	 * Image that goes with the field value 
	 */
	public abstract Image getImage(Object obj);

	/**
	 * Sort comparator for this column, returning negative, zero or positive. Implementations
	 * return 0 for objects they cannot read.
	 */
	public abstract int compare(Object obj1, Object obj2);

}
