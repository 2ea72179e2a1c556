/*
 * Supplies text and icons for a JFace table of memory trace events by routing each column index to
 * a formatter on the shared MemoryEventLabelProvider. Column 1 carries the event's icon, chosen by
 * allocation versus free and matched versus unmatched. Columns 13 to 15 show group aggregates when
 * the row is a trace group.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceGroupEvent;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class TraceLabelProvider extends LabelProvider implements ITableLabelProvider {
	
	private MemoryEventLabelProvider mpro = MemoryEventLabelProvider.getInstance();
	/**
	 * Read by column 11 to choose between full file paths and bare file names; a change affects
	 * only labels computed afterwards.
	 */
	private boolean fullPath;
	
	
	public boolean isShowFullPath() {
		return fullPath;
	}

	public void setShowFullPath(boolean fullPath) {
		this.fullPath = fullPath;
	}

	/**
	 * @see ITableLabelProvider#getColumnImage(Object, int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		if (element instanceof IMemoryTraceEvent && columnIndex == 1 ) {
			return getTraceImage((IMemoryTraceEvent) element);
		} else {
			return null;
		}
	}
	/**
	 * Picks one of four icons from two flags: allocation or free, and whether the event is marked
	 * as matched.
	 */
	protected static Image getTraceImage(IMemoryTraceEvent trace) {
		boolean isMatched = trace.isMatched();
		if (trace.isAllocation()) {
			if (isMatched) {
				return MATUIPlugin.getDefault().getImage("icons/alloc_matched_obj.gif");
			} else {
				return MATUIPlugin.getDefault().getImage("icons/alloc.gif");
			}
		} else {
			if (isMatched) {
				return MATUIPlugin.getDefault().getImage("icons/free_matched_obj.gif");
			} else {
				return MATUIPlugin.getDefault().getImage("icons/free.gif");
			}
		}
	}
		
	/**
	 *  @see ITableLabelProvider#getColumnText(Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// A plain string in column 1 is shown as-is, while any other non-trace element gets null
		// text in every column.
		if(element instanceof String && columnIndex == 1) {	
			return element.toString();
		}
		if(!(element instanceof IMemoryTraceEvent)) {	
			return null;
		}

		IMemoryTraceEvent trace = (IMemoryTraceEvent)element;
	
		switch(columnIndex) {
		case 0:
			return "";
		case 1:
			return mpro.getAllocKind(trace);
		case 2: 						
			return mpro.getRequestedSize(trace);
		case 3: 
			return mpro.getActualSize(trace);
		case 4: 						
			return mpro.getPointer(trace);
		case 5: 
			return mpro.getTimestamp(trace); 
		case 6: 
			return mpro.getPid(trace);  
		case 7: 
			return mpro.getTid(trace); 
		case 8: 
			return mpro.getCpu(trace); 
		case 9: 
			return mpro.getEventId(trace);
		case 10:
			return mpro.getBinaryName(trace);
		case 11:
			return mpro.getLocation(trace, fullPath);
		case 12: 						
			return mpro.getCount(trace);
		case 13: 						
			// Group rows show the aggregate over their members. Single events fall back to their
			// own requested size, so columns 13 to 15 read the same for a lone event.
			if (trace instanceof IMemoryTraceGroupEvent) {
				long size = ((IMemoryTraceGroupEvent)trace).getAverageRequestSize();
				return String.valueOf(size);
			} else {
				return mpro.getRequestedSize(trace);
			}
		case 14: 						
			if (trace instanceof IMemoryTraceGroupEvent) {
				long size = ((IMemoryTraceGroupEvent)trace).getMaxRequestSize();
				return String.valueOf(size);
			} else {
				return mpro.getRequestedSize(trace);
			}
		case 15: 						
			if (trace instanceof IMemoryTraceGroupEvent) {
				long size = ((IMemoryTraceGroupEvent)trace).getSumRequestSize();
				return String.valueOf(size);
			} else {
				return mpro.getRequestedSize(trace);
			}
		}
		// Indexes outside 0 to 15 get no text.
		return null;		
	}
}
