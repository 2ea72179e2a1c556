package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties.QProperty;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableManager;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.SystemProfilerPropertiesUI;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

/**
 * Properties pane that lists each property as a row with its name and colour, and serves as the
 * table's own label provider and cell modifier.
 */
public class PaneColorsInterface extends SystemProfilerPropertiesUI
implements ITableLabelProvider, ICellModifier {

	Table	table	= null;
	private final Map	images	= new HashMap();

	private static final String[]	columnsNames	= {"Names","Colors"};

	public void createControls(Composite parent, SystemProfilerProperties properties, int style) {
		this.properties = properties;

		Composite ctrl = new Composite(parent, SWT.NONE);
		ctrl.setLayoutData(new GridData(GridData.FILL_BOTH));

		GridLayout gridLayout14_1 = new GridLayout(1,false);
		ctrl.setLayout(gridLayout14_1);
		
		// This object is passed twice: once as the label provider and once as the cell modifier.
		QTableManager tableManager = new QTableManager(ctrl, SWT.V_SCROLL | SWT.FULL_SELECTION | SWT.BORDER, this, this);
		table = tableManager.getTable();
		
		tableManager.addTableTextColumn(columnsNames[0], 140,140,true);
		tableManager.addTableColorColumn(columnsNames[1], 170,170,false);
		tableManager.resetTable();

		// Each property becomes one row, in array order.
		for (int i = 0; i < properties.getProperties().length; i++) {
			tableManager.add(properties.getProperties()[i]);
		}
		
		// style bit 1 selects the wider layout
		if ((style & 1) != 0) {
			ctrl.setSize(ctrl.computeSize(400, 300));
		}
		else {
			ctrl.setSize(ctrl.computeSize(310, 300));
		}
	}
	
	
	/*
	 * Returns the image for the label of the given column of the given element.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		QProperty property;

		// Only two columns exist, so any higher index has no image.
		if (columnIndex >= 2) {
			return null;
		}

		if (columnIndex == 1) {
			try {
				// Elements that are not QProperty get no swatch instead of failing.
				property = (QProperty) element;
			} catch (Exception e) {
				return null;
			}

			if ((table != null) && !table.isDisposed()) {
				final Display display = Display.getDefault();
				// Every property's data must be an RGB, or this cast throws.
				RGB rgb =  (RGB) property.getData();
				// A 12x12 swatch with an 8x8 square at (2,2), which leaves a 2-pixel margin on
				// every side. One image is built per colour and kept until dispose.
				Image image = (Image) images.get(rgb);
				if (image != null && !image.isDisposed()) {
					return image;
				}
				image = new Image(display, 12, 12);
				org.eclipse.swt.graphics.GC imageGC = new org.eclipse.swt.graphics.GC(image);
				
				Rectangle rect = new Rectangle(2, 2, 8, 8);
				org.eclipse.swt.graphics.Color color = new org.eclipse.swt.graphics.Color(display, rgb);
				imageGC.setBackground(color);
				imageGC.drawRectangle(rect);
				imageGC.fillRectangle(rect);
				imageGC.dispose();
				color.dispose();
				images.put(rgb, image);
				return image;
			}
		}
		return null;
	}

	/*
	 * Returns the text for the label of the given column of the given element.
	 */
	public String getColumnText(Object element, int columnIndex) {
		QProperty property;
		try {
			property = (QProperty) element;
		} catch (Exception e) {
			return null;
		}

		if (columnIndex >= 2) {
			return "??";
		}

		if (columnIndex == 0) {
			return property.getName();
		}

		RGB rgb =  (RGB) property.getData();
		// For example, RGB(255,128,0) shows as "255,128,0".
		return new StringBuffer().append(rgb.red).append(",").append(rgb.green).append(",").append(rgb.blue).toString();
	}

	/*
	 * Adds a listener to this label provider. 
	 */
	public void addListener(ILabelProviderListener listener) {
	}

	/*
	 * Disposes of this label provider. When a label provider is attached to a table, 
	 * the table will automatically call this method when the table is disposed.
	 */
	public void dispose() {
		for (Iterator it = images.values().iterator(); it.hasNext();) {
			((Image) it.next()).dispose();
		}
		images.clear();
	}

	/*
	 * Returns whether changes to the specified property on the given element 
	 * would affect the label for the element.
	 */
	public boolean isLabelProperty(Object element, String property) {
		// Returning false means a property change never triggers a label refresh by this route.
		return false;
	}

	/*
	 * Removes a listener from this label provider.
	 */
	public void removeListener(ILabelProviderListener listener) {
	}

	/*
	 * Returns whether the property of the given element can be modified.
	 */
	public boolean canModify(Object element, String columnIndex) {
		// Only column "1" can be edited, and only for properties marked editable.
		if (columnIndex.equals("1")) {
			return ((QProperty) element).getEditable();
		}
		return false;
	}

	/*
	 * Returns the value for the given property of the given element.
	 */
	public Object getValue(Object element, String columnIndex) {
		if (columnIndex.equals("1")) {
			return ((QProperty) element).getData();
		}
		else {
			// Any column other than "1" yields the name.
			return ((QProperty) element).getName();
		}
	}

	/*
	 * Modifies the element.
	 */
	public void modify(Object element, String columnIndex, Object value) {
		// Unlike canModify and getValue, JFace passes the TableItem here, so the property is read
		// from its data.
		TableItem tableItem = (TableItem) element;
		QProperty property = (QProperty) (tableItem.getData());
		properties.setPropertyData(property.getName(),value);
	}
}
