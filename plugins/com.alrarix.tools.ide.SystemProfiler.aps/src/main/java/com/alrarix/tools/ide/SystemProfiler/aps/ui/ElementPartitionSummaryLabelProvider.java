/*
 * Supplies the element table's cell text. Column 0 holds the element's full name, column 1 its
 * total time, and each further column its time in one partition with a non-negative id. Times are
 * shown through TimeFmt, or as raw nanosecond counts while formatting is off. prepareForExport
 * switches formatting off and returns the previous setting, which resetAfterExport then restores.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.ui;

import com.alrarix.tools.ide.SystemProfiler.aps.AdaptivePartition;
import com.alrarix.tools.ide.SystemProfiler.aps.IElementPartitionSummaryData;
import com.alrarix.tools.ide.SystemProfiler.ui.IExportableLabelProvider;
import com.alrarix.tools.utils.TimeFmt;

import java.text.DecimalFormat;
import java.util.ArrayList;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ElementPartitionSummaryLabelProvider
	extends LabelProvider
	implements ITableLabelProvider,IExportableLabelProvider {
	final static DecimalFormat decimalFormat =
	new DecimalFormat("##0.00"); //$NON-NLS-1$

	AdaptivePartition[] fPartitionList = null;
	
	boolean timeIsFormatted = true;
	public boolean getTimeIsFormatted() {
		return timeIsFormatted;
	}
	
	public void setTimeIsFormatted(boolean isFormatted) {
		timeIsFormatted = isFormatted;
	}
	
	/**
	 * Keeps only partitions with id >= 0. For ids [-1, 0, 1] the list becomes [0, 1], and the
	 * headers become Name, Total Time, then the names of partitions 0 and 1. Call this before the
	 * headers or the partition columns are read.
	 */
	public void setPartitionInformation(AdaptivePartition[] partitions) {
		ArrayList partitionList = new ArrayList(partitions.length);
				
		for(int i = 0; i < partitions.length; i++) {
			if(partitions[i].getId() >= 0) {
				partitionList.add(partitions[i]);
			}			
		}		
		fPartitionList = (AdaptivePartition[]) partitionList.toArray(new AdaptivePartition[partitionList.size()]);
	}
	 
	public String[] getColumnHeaders() {
		// The two fixed columns come before one column per kept partition.
		String[] columnHeaders = new String[fPartitionList.length + 2];
		columnHeaders[0] = "Name";
		columnHeaders[1] = "Total Time";
		
		for(int i = 0; i < fPartitionList.length; i++) {
			columnHeaders[i + 2] = fPartitionList[i].getName();
		}
		return columnHeaders;
	}
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnImage(java.lang.Object,
	 *      int)
	 */
	public Image getColumnImage(Object element, int columnIndex) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.viewers.ITableLabelProvider#getColumnText(java.lang.Object, int)
	 */
	public String getColumnText(Object element, int columnIndex) {
		// Rows that are not element summaries show the plain LabelProvider text in every column.
		if(!(element instanceof IElementPartitionSummaryData)) {
			return super.getText(element);
		}

		IElementPartitionSummaryData data = (IElementPartitionSummaryData) element;
		
		switch (columnIndex) {
			case 0 :  {
				return data.getElement().getFullName();
			}
			case 1 :  {
				return makeTimeString(data.getTotalNS());
			}
			// Partition columns start at index 2, so column 3 shows the time for
			// fPartitionList[1], looked up by that partition's id.
			default : return makeTimeString(data.getNSByPartition(fPartitionList[columnIndex - 2].getId()));
		}				
	}
	
	/**
	 * Make a time string using the current TimeIsFormatted flag.
	 * 
	 * @param ns amount of time expressed in units of nanoseconds.
	 * @return the formatted time, or the raw nanosecond count when formatting is off.
	 */
	protected String makeTimeString(long ns) {
		if (timeIsFormatted)
			return TimeFmt.toString(ns);
		return Long.toString(ns);
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.IExportableLabelProvider#prepareForExport()
	 */
	public Object prepareForExport() {
		// The previous flag is returned as a token for resetAfterExport, so exported cells hold
		// raw nanosecond counts.
		Boolean b = new Boolean(getTimeIsFormatted());
		setTimeIsFormatted(false);
		return b;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.ui.IExportableLabelProvider#resetAfterExport(java.lang.Object)
	 */
	public void resetAfterExport(Object o) {
		// Expects the Boolean token returned by prepareForExport.
		setTimeIsFormatted(((Boolean)o).booleanValue()); 
	}
}
