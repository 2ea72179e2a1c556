/*
 * Supplies per-column text and the severity icon for error rows, using the column order set by
 * ErrorComposite.makeColumns. Most cells are formatted by MemoryEventLabelProvider. Trap function
 * and alloc kind come from the event and allocation locators and stay blank when a locator is
 * null. Plain String elements are group rows and fill only the description column. Other elements
 * and unknown column indexes give null.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ErrorLabelProvider extends LabelProvider implements ITableLabelProvider {

	
	 
	private static final String EMPTY = "";
	
	private MemoryEventLabelProvider mpro = MemoryEventLabelProvider.getInstance();
	private boolean fullPath;
	
	 
	public boolean isShowFullPath()
	{
		return fullPath;
	}

	public void setShowFullPath(boolean fullPath)
	{
		this.fullPath = fullPath;
	}

	
	
	public Image getColumnImage(Object element, int columnIndex) {
		if (!(element instanceof IMemoryErrorEvent)) return null;
		// The icon appears only in the Severity column, index 1, and not in the narrow first
		// column.
		if (columnIndex != 1) return null;
		IMemoryErrorEvent error = (IMemoryErrorEvent)element;
		return getErrorImage(error.getSeverity());
	}

	private Image getErrorImage(int severity) {
		// Severity 1 gets the warning icon, 2 and 4 the error icon, and 3 the leak icon; any other
		// value gets no icon.
		switch(severity) {
		case 1:
			return MATUIPlugin.getDefault().getImage("icons/warn_tsk.gif");
			
		case 2:
			return MATUIPlugin.getDefault().getImage("icons/error_tsk.gif");
			
		case 3:
			return MATUIPlugin.getDefault().getImage("icons/leak_tsk.gif");
			
		case 4:
			return MATUIPlugin.getDefault().getImage("icons/error_tsk.gif");
		}
		return null;
	}

	/**
	 * Column 0 falls to the default case and shows no text.
	 */
	public String getColumnText(Object element, int columnIndex) {
		// group rows are plain strings shown in the description column
		if (element instanceof String && columnIndex==2) return element.toString();
		if (!(element instanceof IMemoryErrorEvent)) return null;
		IMemoryErrorEvent error = (IMemoryErrorEvent)element;
		switch(columnIndex) {
			case 1:
				return mpro.getSeverity(error);
			 
			case 2:
				return error.getMessage();

			case 3:
				return mpro.getPointer(error);

			case 4:
				// Reads the trap function from the detection locator, which can be null, so the
				// cell stays empty in that case.
				String trapfunction = EMPTY;
				IBacktraceLocator eventLocator = error.getEventLocator();
				if (eventLocator != null) {
					trapfunction = eventLocator.getTrapFunction();
				}
			    return trapfunction;
                
			case 5:
			    return mpro.getTimestamp(error);

			case 6:
			    return mpro.getPid(error);
                
			case 7:
			    return mpro.getTid(error);
                
			case 8:
				String operation = EMPTY;
				IBacktraceLocator allocLocator = error.getAllocationLocator();
				if (allocLocator != null) 
					operation = allocLocator.getTrapFunction();
			    return operation;
                
			case 9:
			    return error.stateToString();
                
            case 10:
                return mpro.getEventId(error);
                
            case 11:
				return  mpro.getBinaryName(error);

			case 12:
				// fullPath is set through ErrorComposite.showFullPath.
				return mpro.getLocation(error, fullPath);
				
			case 13:
				return mpro.getCount(error);
 
			default:
				return null;
		}
	}
	
}
