package com.alrarix.tools.ide.mudflap.ui;

import com.alrarix.tools.utils.ui.views.TableComparator;

import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeColumn;

/**
 * One object supplies both the label of a cell and the ordering of the column.
 */
public interface IColumnDescriptor extends ILabelProvider,
		TableComparator.ISortableColumn
{
	/**
	 * Also used as the sort key by the base compare.
	 */
	public String getText(Object element);

	public Image getImage(Object element);

	public String getColumnName();

	public String getColumnHeaderText();

	public int getPreferredWidth();

	/**
	 * @return column header tool tip or <code>null</code> for none
	 */
	public String getToolTipText();

	/**
	 * SWT style bits for the column, such as alignment. The base class returns SWT.LEFT.
	 */
	public int getSwtFlags();

	/**
	 * @return the initial sort direction of this column
	 */
	public int getDefaultDirection();

	/**
	 * compare two objects of this columns type
	 * 
	 * @param obj1
	 * @param obj2
	 * @return -1 if obj1 < obj2; 0 if ==; 1 if obj1  > obj2
	 */
	public int compare(Object obj1, Object obj2);
	
	/**
	 * allow subclasses to add listeners to the TreeColumn
	 * 
	 * @param treeColumn
	 */
	public void addColumnsListeners(final TreeColumn treeColumn);

	/**
	 * @return tool tip for the given object or <code>null</code> for none
	 */
	public String getToolTipText(Object o);
}
