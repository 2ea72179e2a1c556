/*
 * Shows a SystemProfilerProperties set as a two-column table built through QTableManager, with
 * this object serving as both label provider and cell modifier. createControls keeps the
 * properties, adds one row per property and sizes the area by the style bits. getColumnText and
 * getValue show each property's name and its data as text. modify writes edited text back into the
 * properties by name.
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

public class QPropertyDataInterface extends SystemProfilerPropertiesUI implements ITableLabelProvider, ICellModifier{
	
	Table table = null;

	private static final String[] columnsNames = new String[] {"Names", "Colors"};
	
	public QPropertyDataInterface() {
		super();
	}
	
	public void createControls(Composite parent, SystemProfilerProperties properties, int style) {
		this.properties = properties;
		Composite ctrl = new Composite(parent, SWT.NONE);
		ctrl.setLayoutData(new GridData(GridData.FILL_BOTH));
		ctrl.setLayout(new GridLayout(1, false));
		
		QTableManager tableManager = new QTableManager(ctrl, 
				   SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL,
				   this,
				   this);
		table = tableManager.getTable();
		tableManager.addTableTextColumn(columnsNames[0], 135, 135, true);
		tableManager.addTableTextColumn(columnsNames[1], 140, 140, false);
		tableManager.resetTable();
		
		
		//	update table content
		for (int i = 0; i < properties.getProperties().length ; i ++)
			tableManager.add(properties.getProperties()[i]);
		
		// The STYLE_PREFERENCES bit gives a 400 by 300 area; any other style gives 275 by 300.
		if((style & STYLE_PREFERENCES) != 0)
			ctrl.setSize(ctrl.computeSize(400, 300));
		else
			ctrl.setSize(ctrl.computeSize(275, 300));
	}

	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}

	public String getColumnText(Object element, int columnIndex) {
		QProperty property = null;
		// A row object that is not a QProperty gets a null label instead of an exception.
		try { 
			property = (QProperty) element;
		}
		catch (Exception e) {
			return null;
		}
		// Column indexes past the two named columns show "??".
		if(columnIndex >= columnsNames.length)
			return "??";
		if(columnIndex == 0)
			return property.getName();
		// The second column shows the property data through its toString(1) form.
		return ((IQPropertyData)property.getData()).toString(1);
	}

	public void addListener(ILabelProviderListener listener) {}

	public void dispose() {}

	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	public void removeListener(ILabelProviderListener listener) {}

	/**
	 * Only the cell property "1" can be edited, and only for properties marked editable.
	 */
	public boolean canModify(Object element, String property) {
		if (property.equals("1"))
			return ((QProperty)element).getEditable();
		return false;
	}

	/**
	 * Gives the editor the same text that getColumnText shows for the second column; any other
	 * cell property gives the name.
	 */
	public Object getValue(Object element, String property) {
		if (property.equals("1"))
			return ((IQPropertyData) ((QProperty) element).getData()).toString(1);
		return ((QProperty) element).getName() ;
	}

	public void modify(Object element, String property, Object value) {
		// The element here is the TableItem, not the property, so the QProperty is taken from its
		// data. The text is stored through the property name.
		TableItem item = (TableItem) element;
		QProperty qProperty = (QProperty) item.getData();
		properties.setPropertyDataFromString(qProperty.getName(), 1 , (String) value);
	}
}
