/*
 * Shows the colour properties of a SystemProfilerProperties set in a two-column table of name and
 * colour, and writes edits back into that set. createControls must run first, because it sets
 * properties and table, which the label and modifier methods read. The colour column shows a small
 * swatch image, cached per RGB value, next to "r,g,b" text. The cached images are released in
 * dispose.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.panes;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties.QProperty;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QTableManager;
import com.alrarix.tools.ide.SystemProfiler.ui.properties.SystemProfilerPropertiesUI;

import org.eclipse.jface.viewers.ICellModifier;
import org.eclipse.jface.viewers.ILabelProviderListener;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Device;
import org.eclipse.swt.graphics.GC;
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
import java.util.Map;

public class PaneColorsInterface extends SystemProfilerPropertiesUI implements ITableLabelProvider, ICellModifier	
{
	/**
	 * Stays null until createControls runs. Until then, getColumnImage returns no swatch.
	 */
	Table table = null;
	/**
	 * One image per distinct colour, shared by every property with that RGB. This class disposes
	 * them in dispose.
	 */
	private final Map<RGB, Image> images = new HashMap<RGB, Image>();
	private static final String[] columnsNames={"Names","Colors"};
	
    public void createControls(Composite parent,SystemProfilerProperties lProperties, final int style)
    {
       properties = lProperties;
       
       Composite ctrl = new Composite(parent, SWT.NONE);
       GridData data = new GridData(GridData.FILL_BOTH);
       ctrl.setLayoutData(data);
        
       GridLayout layout = new GridLayout(1, false);
       layout.marginBottom = 0;
       layout.marginTop = 0;
       layout.marginRight = 0;
       layout.marginLeft = 0; 
       ctrl.setLayout(layout);
       
       // put the properties in the table
       QTableManager tableManager = new QTableManager(ctrl,SWT.BORDER|SWT.V_SCROLL|SWT.FULL_SELECTION,
                                                      this,this);
       table = tableManager.getTable();
       tableManager.addTableTextColumn(columnsNames[0],140,140,true);
       tableManager.addTableColorColumn(columnsNames[1],170,170,false);
       tableManager.resetTable();
       
       // Rows are added in the order of the properties array.
       for(int i=0;i<properties.getProperties().length;i++)
       {
    	   tableManager.add(properties.getProperties()[i]);
       }
       
       // Style bit 1 asks for a 400x300 size, and any other style gives 310x300.
       if((style & 1)!=0)
       {
    	   ctrl.setSize(ctrl.computeSize(400, 300));
       }
       else
       {
    	   ctrl.setSize(ctrl.computeSize(310, 300));
       }
    }

	public Image getColumnImage(Object element, int columnIndex) 
	{
		
		// Only column 1, the colour column, gets an image.
		if(columnIndex>=2) return null;
		if(columnIndex==1)
		{
			
			QProperty property;
			try
			{
				// An element that is not a QProperty fails the cast and gets no image.
				property = ((QProperty)element);
			}
			catch(Exception e){return null;}
			
			if(table==null||table.isDisposed()) return null;
			Device device = Display.getDefault(); 
			// A 12x12 image is built once per colour, with an 8x8 swatch inset by 2 pixels.
			RGB value = ((RGB) property.getData());
			Image image = images.get(value);
			// A cached image that was disposed is rebuilt and stored again.
			if(image!=null && !image.isDisposed()) return image;
			image = new Image (device, 12,12);
			GC gc = new GC(image);
			Rectangle rect = new Rectangle(2, 2, 8, 8);
			Color color = new Color(device, value);
			gc.setBackground(color);
			gc.drawRectangle(rect);
			gc.fillRectangle(rect);
			gc.dispose();
			// The Color can be released right away, because the drawn pixels stay in the image.
			color.dispose();
			images.put(value, image);
			return image;
		}
		return null;
	}


	public String getColumnText(Object element, int columnIndex) 
	{
		
		QProperty property;
		try
		{
			property= ((QProperty)element);
		}
		catch(Exception e){return null;}
		
		// Any column past the second shows "??".
		if(columnIndex>=2) return "??";
		if(columnIndex==0) return property.getName();

		RGB value = ((RGB) property.getData());
		// Example: RGB(255,128,0) is shown as "255,128,0".
		return ""+value.red+","+value.green+","+value.blue;
	}

	
	public void addListener(ILabelProviderListener listener) {
		
	}

	
	public void dispose() {
		for (Image image : images.values()) image.dispose();
		images.clear();
		
	}

	
	public boolean isLabelProperty(Object element, String property) {
		return false;
	}

	
	public void removeListener(ILabelProviderListener listener) {
		
	}

	//to make it editable
	
 public boolean canModify(Object element, String columnIndex) 
 {
	 // Only cells with the property string "1" can be edited, and only when the QProperty reports
	 // itself as editable.
	 if(columnIndex.equals("1"))
	 {
		 return ((QProperty)element).getEditable();
	 }
	 else
	 {
		 return false;
	 }

 }
	 public Object getValue(Object element, String columnIndex) 
	 {
		 if(columnIndex.equals("1"))
		 {
			 return ((QProperty)element).getData();
		 }
		 else
		 {
			 return ((QProperty)element).getName();
		 }
	 }
	 public void modify(Object element, String columnIndex, Object value) 
	 {
		 // Unlike canModify and getValue, modify receives the TableItem, so the QProperty is taken
		 // from its data.
		 TableItem item = (TableItem)element;
		 QProperty property = (QProperty)item.getData();
		 // The new value is stored by property name in the properties set.
		 properties.setPropertyData(property.getName(), value);
	 }

}
