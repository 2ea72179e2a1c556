package com.alrarix.tools.utils.ui.controls;

import org.eclipse.swt.SWT;

/** 
 *	Implementation of the {@link IQnxColumnData} interface.
 *
 */
public class QnxColumnData implements IQnxColumnData {

	/**
	 * The fields are package-private, so code in this package can change them without the final
	 * setters.
	 */
	String columnId, columnName;
	int swtFlags, defaultDirection, preferredWidth;
	String toolTipText;
	boolean preferredEnabled, defaultEnabled;
	String sortId;

	/**
	 * Creates a new Column Data where all fields are set to their default values.
	 */
	public QnxColumnData() {
		// Defaults are an empty name, shown, 80 pixels wide, SWT.NONE as the direction (neither
		// SWT.UP nor SWT.DOWN), left-aligned, an empty tooltip, a null sortId and an empty
		// columnId.
		this("", true, 80, SWT.NONE, SWT.LEFT, "", null, "");
	}
	
	/**
	 * Creates a new Column Data with the specified fields.
	 * 
	 * @param columnName the name of the column that will be displayed to the user
	 * @param preferredEnabled whether or not the column should be shown by default
	 * @param preferredWidth the default width in pixels of the column
	 * @param defaultDirection the default direction (ascending or descending) of the helper button(SWT.UP or SWT.DOWN)
	 * @param swtFlags the alignment flag for column text (SWT.LEFT, SWT.RIGHT, SWT.CENTER, SWT.FILL, SWT.LEAD, or SWT.TRAIL)
	 * @param toolTipText the text that is displayed when the mouse hovers over the column
	 * @param sortId the ID passed to the sort function
	 * @param columnId the unique ID passed to the helper for assigning properties on a per-column basis
	 */
	public QnxColumnData(String columnName, boolean preferredEnabled,
			int preferredWidth, int defaultDirection, int swtFlags,
			String toolTipText, String sortId, String columnId) {
		super();
		// Argument order differs from field order: columnId is the last argument. No value is
		// checked, so null strings and any width are stored as given.
		this.columnName = columnName;
		this.preferredWidth = preferredWidth;
		this.defaultDirection = defaultDirection;
		this.swtFlags = swtFlags;
		this.toolTipText = toolTipText;
		this.columnId = columnId;
		this.preferredEnabled = preferredEnabled;
		this.sortId = sortId;
	}
	
	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#getColumnId()
	 */
	public final String getColumnId() {
		// All accessors are final, so subclasses cannot change how any field is read or written.
		return columnId;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#getColumnName()
	 */
	public final String getColumnName() {
		return columnName;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#getDefaultDirection()
	 */
	public final int getDefaultDirection() {
		return defaultDirection;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#getPreferredWidth()
	 */
	public final int getPreferredWidth() {
		return preferredWidth;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#getSwtFlags()
	 */
	public final int getSwtFlags() {
		return swtFlags;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#getToolTipText()
	 */
	public final String getToolTipText() {
		return toolTipText;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#setColumnId(java.lang.String)
	 */
	public final void setColumnId(String columnId) {
		this.columnId = columnId;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#setColumnName(java.lang.String)
	 */
	public final void setColumnName(String columnName) {
		this.columnName = columnName;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#setDefaultDirection(int)
	 */
	public final void setDefaultDirection(int defaultDirection) {
		this.defaultDirection = defaultDirection;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#setPreferredWidth(int)
	 */
	public final void setPreferredWidth(int preferredWidth) {
		// Zero or negative widths are stored unchanged.
		this.preferredWidth = preferredWidth;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#setSwtFlags(int)
	 */
	public final void setSwtFlags(int swtFlags) {
		this.swtFlags = swtFlags;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#setToolTipText(java.lang.String)
	 */
	public final void setToolTipText(String toolTipText) {
		this.toolTipText = toolTipText;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#isPreferredEnabled()
	 */
	public final boolean isPreferredEnabled() {
		return preferredEnabled;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#setPreferredEnabled(boolean)
	 */
	public final void setPreferredEnabled(boolean preferredEnabled) {
		this.preferredEnabled = preferredEnabled;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#getSortId()
	 */
	public final String getSortId() {
		// This is null after the no-argument constructor, unlike the other strings, which default
		// to empty.
		return sortId;
	}

	/**
	 * @see com.alrarix.tools.utils.ui.controls.IQnxColumnData#setSortId(java.lang.String)
	 */
	public final void setSortId(String sortId) {
		this.sortId = sortId;
	}

}
