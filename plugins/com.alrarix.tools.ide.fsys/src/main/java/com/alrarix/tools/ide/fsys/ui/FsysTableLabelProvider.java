/*
 * Supplies the icon and text for each row of the file system view's table. Images and the name
 * column come from an IFsysViewAdapter obtained through IAdaptable, and created images are cached
 * per descriptor until dispose. The remaining columns are chosen by the column property names of
 * the view's table viewer. They are filled from the resource's stat information and formatted for
 * the default locale.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.ide.fsys.core.IFsysResource;
import com.alrarix.tools.utils.nto.QNXFileMode;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.IOException;
import java.text.DateFormat;
import java.text.NumberFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

/**
 * This LabelProvider supplies the labels used for File System View's Table Viewer.
 */
public class FsysTableLabelProvider extends LabelProvider 
										implements ITableLabelProvider {

	/**
	 * This is a message key, not display text; it is looked up through Messages each time it is
	 * needed.
	 */
	private static final String TEXT_NOT_AVAILABLE = "FsysTableLabelProvider.not_available"; //$NON-NLS-1$
	private FileSystemView mainViewer = null;
	/**
	 * For looking up images.
	 */
	private Map imageTable = null;

	public FsysTableLabelProvider( FileSystemView mainViewer) {
		super();
		this.mainViewer = mainViewer;
	}

	/**
     * This implementation of this method uses a table to cache images so that 
     * they can be reused.
     * 
     * @see ILabelProvider#getImage(Object)
     */
   	public Image getImage(Object element) {
       // Obtain the cached image corresponding to the descriptor.
       if (element instanceof IAdaptable) {
           // Only adaptable elements that have an adapter get a cached image; all others fall back
           // to LabelProvider, which gives no image.
           IFsysViewAdapter adapter = getViewAdapter((IAdaptable) element);
           if(adapter != null) {
               ImageDescriptor descriptor = adapter.getImageDescriptor(element);
               // The map is created on first use and keyed by descriptor, so elements with the
               // same descriptor share one Image, which this provider disposes.
               if (imageTable == null){
                   imageTable = new HashMap(10);
               }
               Image image = (Image) imageTable.get(descriptor);
               if (image == null) {
                   image = descriptor.createImage();
                   imageTable.put(descriptor, image);
               }
               return image;
           }
       }
       return super.getImage(element);
   	}
   	   	
	/**
	 * Disposes the cached images.
	 */
	public void dispose() {
		// Disposes every cached image once and drops the map, so a second dispose does nothing and
		// a later getImage starts a fresh cache.
		if (imageTable != null) {
			for (Iterator i = imageTable.values().iterator(); i.hasNext();) {
				((Image) i.next()).dispose();
			}
			imageTable = null;
		}
		super.dispose();
	}

	public String getText(Object element) {
        if(element instanceof IAdaptable) {
            IFsysViewAdapter adapter = getViewAdapter((IAdaptable) element);
            if(adapter != null) {
                return adapter.getLabel(element);
            }
        }
        return super.getText(element);
    }
    
    private IFsysViewAdapter getViewAdapter(IAdaptable element) {
        // The adapter class is loaded by name on the first call and kept in the static
        // viewAdapterClass; a failed lookup is rethrown as NoClassDefFoundError.
        Class adapterClass = viewAdapterClass;
        if(adapterClass == null) {
	        try {
	        	adapterClass = Class.forName("com.alrarix.tools.ide.fsys.ui.IFsysViewAdapter");
	        } catch (ClassNotFoundException e) {
	        	throw new java.lang.NoClassDefFoundError(e.getMessage());
	        }
	        viewAdapterClass = adapterClass;
        }
        return (IFsysViewAdapter)element.getAdapter(adapterClass);
    }
    
	/**
	 * Only column 0 carries an icon.
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if (columnIndex == 0) {
		    return getImage(element);
		}
		return null;
	}

	/**
	 * Uses the column's property name to find the correct data to display.
	 */
	public String getColumnText(Object element, int columnIndex) {
		// columnIndex indexes the view's current column properties, so the order of those
		// properties decides which value appears in each column.
		Object [] colProperties = 
				mainViewer.getTableViewer().getColumnProperties();
		String property = (String)colProperties[columnIndex];
        if(property == null) {
            return ""; //$NON-NLS-1$
        }
		// The "filename" column uses the same adapter label as getText; the other properties are
		// filled only for IFsysResource elements, and anything else shows an empty string.
		if (property.equals("filename")) { //$NON-NLS-1$
		    return getText(element);
        }
        if(element instanceof IFsysResource) {
    		return getOtherColumnText(property, (IFsysResource)element);
        }
        return ""; //$NON-NLS-1$
	}	

    protected String getOtherColumnText(String property, IFsysResource resource) {
        TargetServiceFile.TargetStat stat = null;
        // Asks for stat info with false first; if that call fails or returns null, it asks again
        // with true, and only a failure of this second call yields the not-available text.
        try {
            stat = resource.getStatInfo(false);
        } catch (IOException ex1) {
        }
        if(stat == null) {
            try {
                stat = resource.getStatInfo(true);
			} catch (IOException ex2) {
			    return Messages.getString(TEXT_NOT_AVAILABLE); 
			}
        }
        // For example, a size of 1234567 shows as "1,234,567" in an English locale.
        if (property.equals("size")) { //$NON-NLS-1$
            // The size is formatted with locale grouping.
            return NumberFormat.getInstance().format(stat.size);
        }
        if (property.equals("date")) { //$NON-NLS-1$
            // Date reads mtime as milliseconds since the epoch, and only the date part is shown.
            return DateFormat.getDateInstance().format(new Date(stat.mtime));
        }
        if (property.equals("owner")) { //$NON-NLS-1$
            // Owner and group are shown as numeric ids, grouped the same way as other numbers.
            return NumberFormat.getInstance().format(stat.uid);
        }
        if (property.equals("group")) { //$NON-NLS-1$
            return NumberFormat.getInstance().format(stat.gid);
        }
        if (property.equals("permission")) { //$NON-NLS-1$
            return QNXFileMode.toUnixString(stat.mode);
        }  
        // Property names that are not recognised also show the not-available text.
        return Messages.getString(TEXT_NOT_AVAILABLE); 
    }
    static Class viewAdapterClass;
}
