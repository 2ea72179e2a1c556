/*
 * Base class for tree columns that both show and sort elements by a text label. update fills a
 * viewer cell from getText and getImage, and compare orders elements by that same text. A subclass
 * that overrides only getColumnName and getText therefore gets display and sorting together. The
 * other getters supply defaults for a string column: left alignment, a width of 60, no image, no
 * tool tips, sort direction 1 and enabled.
 */
package com.alrarix.tools.ide.mudflap.ui;

import org.eclipse.jface.viewers.CellLabelProvider;
import org.eclipse.jface.viewers.ViewerCell;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.TreeColumn;

public abstract class AbstractColumnDescriptior extends CellLabelProvider
		implements IColumnDescriptor
{
	public AbstractColumnDescriptior()
	{
	}

	abstract public String getColumnName();

	@Override
	public void update(ViewerCell cell)
	{
		Object element = cell.getElement();
		cell.setText(getText(element));
		Image image = getImage(element);
		cell.setImage(image);
	}

	// ======================================================
	// Default values here assume just string data

	public Image getImage(Object element)
	{
		return null;
	}

	public String getColumnHeaderText()
	{
		return getColumnName();
	}

	public int getPreferredWidth()
	{
		return 60;
	}

	public String getToolTipText()
	{
		return null;
	}

	public String getText(Object element)
	{
		return "";
	}

	public int getSwtFlags()
	{
		return SWT.LEFT;
	}

	public int getDefaultDirection()
	{
		return 1;
	}

	public boolean getDefaultEnabled()
	{
		return true;
	}

	/**
	 * compare two objects of this columns type
	 * 
	 * @param obj1
	 * @param obj2
	 * @return -1 if obj1 < obj2; 0 if ==; 1 if obj1 > obj2
	 */
	public int compare(Object obj1, Object obj2)
	{
		// If either element is null the result is 0, so a null element compares equal to
		// everything. A null label sorts after a non-null one: a null label against "a" returns 1.
		if (obj1 == null || obj2 == null)
			return 0;
		String text1 = getText(obj1);
		String text2 = getText(obj2);
		if (text1 == null)
			return (text2 == null) ? 0 : 1;
		if (text2 == null)
			return -1;
		// String.compareTo is case-sensitive and compares char codes, so "B" sorts before "a".
		return text1.compareTo(text2);
	}

	public void addColumnsListeners(TreeColumn column)
	{
	}

	@Override
	public String getToolTipText(Object o)
	{
		return null;
	}

}
