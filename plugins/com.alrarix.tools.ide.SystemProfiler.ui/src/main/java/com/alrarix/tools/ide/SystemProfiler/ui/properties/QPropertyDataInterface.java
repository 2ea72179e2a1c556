/*
 * Shows a SystemProfilerProperties set as an editable two-column table of names and values.
 * createControls builds the table through QTableManager and passes this object as both the label
 * provider and the cell modifier. The viewer then calls getColumnText to draw cells, and
 * canModify, getValue and modify to edit them. modify writes the typed string back into the shared
 * properties field, which okPressed in the base class later copies to its destination.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.properties;

import com.alrarix.tools.ide.SystemProfiler.core.properties.IQPropertyData;
import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties.QProperty;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableManager;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

public class QPropertyDataInterface extends SystemProfilerPropertiesUI implements ITableLabelProvider, ICellModifier
{
	Table table = null;

	private static final String elements[] = new String[] { "Names", "Properties" };

	public void createControls(Composite parent, SystemProfilerProperties lProperties, int style)
	{
		properties = lProperties;
		
		Composite ctrl = new Composite(parent, SWT.NONE);
		ctrl.setLayoutData(new GridData(GridData.FILL_BOTH | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL));
		ctrl.setLayout(new GridLayout(1, false));
		
		QTableManager tableManager = new QTableManager(ctrl, SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL, this, this);
		table = tableManager.getTable();
		tableManager.addTableTextColumn(elements[0], 135, 135, true);
		tableManager.addTableTextColumn(elements[1], 140, 140, false);
		tableManager.resetTable();
		
		// Rows follow the order of the properties array, and getProperties must not return null
		// here.
		for(int i=0; i<properties.getProperties().length; i++)
			tableManager.add(properties.getProperties()[i]);
		
		// Preferences pages are sized from a width hint of 400, other styles from 275; both use a
		// height hint of 300.
		if ((style & SystemProfilerPropertiesUI.STYLE_PREFERENCES) != 0)
			ctrl.setSize(ctrl.computeSize(400, 300));
		else
			ctrl.setSize(ctrl.computeSize(275, 300));
	}

	public Image getColumnImage(Object element, int columnIndex)
	{

		return null;
	}

	public String getColumnText(Object element, int columnIndex)

	{
		QProperty prop;

		try
		{
			// An element that is not a QProperty gets no text instead of an exception.
			prop = (QProperty) element;
		} catch (Exception e)
		{
			return null;
		}

		if (columnIndex >= elements.length)
		{
			return "??";
		}

		if (columnIndex == 0)
		{
			return prop.getName();
		}
		else
		{
			// The value column shows the data's string form for argument 1, the same text that
			// getValue gives the editor.
			return ((IQPropertyData) prop.getData()).toString(1);
		}
	}

	public void addListener(ILabelProviderListener listener)
	{

	}

	public void dispose()
	{
	}

	public boolean isLabelProperty(Object element, String property)
	{

		return false;
	}

	public void removeListener(ILabelProviderListener listener)
	{

	}

	public boolean canModify(Object element, String property)
	{

		// Allow editing of the properties column only
		if (property.equals("1"))
		{
			return ((QProperty) element).getEditable();
		}
		else
			return false;
	}

	public Object getValue(Object element, String property)
	{

		if (property.equals("1"))
		{
			IQPropertyData pd = (IQPropertyData) ((QProperty) element).getData();
			return pd.toString(1);
		}
		else
			return ((QProperty) element).getName();
	}

	public void modify(Object element, String property, Object value)
	{
		// The viewer passes the table item here rather than the model element, so the QProperty is
		// read from the item's data.
		TableItem item = (TableItem) element;
		QProperty data = (QProperty) item.getData();

		// The value is stored under the property's name, using the same argument 1 that turns the
		// data into text.
		properties.setPropertyDataFromString(data.getName(), 1, (String)value);		
	}
}
