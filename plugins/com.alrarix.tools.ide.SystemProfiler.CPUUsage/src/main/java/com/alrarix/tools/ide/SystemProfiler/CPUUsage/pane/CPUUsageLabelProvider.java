/*
 * Table label provider that renders each PerUsage row as a name column, a total time column, and
 * per-CPU, per-priority or per-partition columns chosen by fColumnFlags. getColumnComparable
 * produces each cell's raw value: the element's full name, or a Long in nanoseconds. getColumnText
 * formats that value as a time, a percentage of the window time, or both, according to
 * fDisplayType. fFormatForOutput chooses readable formats for display or plain numbers for export,
 * and prepareForExport and resetAfterExport switch it around an export.
 */
package com.alrarix.tools.ide.SystemProfiler.CPUUsage.pane;

import com.alrarix.tools.ide.SystemProfiler.ui.IComparableTableLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.IExportableLabelProvider;
import com.alrarix.tools.utils.TimeFmt;

import java.text.DecimalFormat;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class CPUUsageLabelProvider extends LabelProvider 
                                   implements 	ITableLabelProvider,
                                   				  IExportableLabelProvider,
                                   				  IComparableTableLabelProvider {
        
	/**
	 * Values stored by the preference page's table format combo; getColumnText prints any other
	 * value as a time.
	 */
	public static final  int DISPLAY_TIME = 0x00;
	public static final  int DISPLAY_PERCENT = 0x01;
	public static final  int DISPLAY_TIME_PERCENT = 0x02;
	public static final  int DISPLAY_PERCENT_TIME = 0x03;
	
	/**
	 * fColumnFlags is matched exactly, so a combination such as PER_CPU | PER_PRIORITY (3) gives
	 * every extra column the ?? value.
	 */
	static final int PER_CPU = 0x01;
	static final int PER_PRIORITY = 0x02;
	static final int PER_PARTITION = 0x04;	
	static DecimalFormat displayPercentFormat = new DecimalFormat("##0.00%");
	/**
	 * The export format prints a plain fraction, e.g. 0.25 prints as 0.25000, while the display
	 * format prints 25.00%.
	 */
	static DecimalFormat outputPercentFormat = new DecimalFormat("0.00000");
	private static final String UNKNOWN_VALUE = "??";
    private static final String UNFORMATTED_DELIMETER = " ,";
    private static final String FORMATTED_DELIMETER_LEADING = " (";
    private static final String FORMATTED_DELIMETER_TRAILING = ")";

	int fColumnFlags = PER_CPU;
    /**
     * Maps extra column positions to priority or partition ids; per-CPU columns do not read it.
     */
    int idRedirect[];
    /**
     * True gives readable time and percent strings; false gives raw nanoseconds and fractions.
     */
    boolean fFormatForOutput = true;
    int fDisplayType = DISPLAY_TIME;
    public boolean getTimeIsFormatted() {
    	return fFormatForOutput;
    }
    public void setTimeIsFormatted(boolean flag) {
    	fFormatForOutput = flag;
    }
    public int getDisplayType() {
    	return fDisplayType;
    }
    public void setDisplayType(int flag) {
    	fDisplayType = flag;
    }
    
	public CPUUsageLabelProvider(int columnFlags) {
		fColumnFlags = columnFlags;
	}
    public void setColumnFlags(int flags) {
    	fColumnFlags = flags;
    }
    public int getColumnFlags() {
    	return fColumnFlags;
    }
    public void setColumnRedirect(int[] redirect) {
    	idRedirect = redirect;
    }
    public int[] getColumnRedirect() {
    	return idRedirect;
    }
    
   	public String[] getFixedColumnHeaders() {
   		return new String[] {"Name", "Total Time"};
   	}		
   	public Image getColumnImage(Object element, int columnIndex) {
   		return super.getImage(element);
   	}
   	public Comparable getColumnComparable(Object element, int columnIndex) {
		if (!(element instanceof CPUUsageContentProvider.PerUsage)) {
			return super.getText(element);
		}
		CPUUsageContentProvider.PerUsage rowUsage = (CPUUsageContentProvider.PerUsage) element;
		long value = 0;
		
		switch (columnIndex) {
		case 0:
			return rowUsage.getElement().getFullName();
		case 1:
			value = rowUsage.getTotalTime();
			break;
		default:						
			// Columns from index 2 map to ids: e.g. column 4 with redirect {10, 21, 30} reads
			// priority 30, while per-CPU mode reads CPU 2 directly.
			int currentColumn = columnIndex - 2;
			switch (fColumnFlags){
			case PER_CPU:
				value = rowUsage.getCPUTime(currentColumn);
				break;
			case PER_PRIORITY:
				// Columns past the end of the redirect table show ?? instead of indexing beyond
				// it.
				if (currentColumn >= idRedirect.length) return UNKNOWN_VALUE;
				value = rowUsage.getPriorityTime(idRedirect[currentColumn]);
				break;
			case PER_PARTITION:
				if (currentColumn >= idRedirect.length) return UNKNOWN_VALUE;
				value = rowUsage.getPartitionTime(idRedirect[currentColumn]);
				break;							
			default:
				return UNKNOWN_VALUE;
			}
		}
		// Times are returned as Long so that sorting compares numbers, not formatted text.
		return new Long(value);
    }
   	public String getColumnText(Object element, int columnIndex) {   		
   		Comparable comparable = getColumnComparable(element, columnIndex);
   		if (comparable instanceof String) {
   			return (String) comparable;
   		} else if (comparable instanceof Long) {
   			long value = ((Long) comparable).longValue();   	   	
   			// A Long only comes from the PerUsage branch of getColumnComparable, so this cast
   			// matches the element.
   			CPUUsageContentProvider.PerUsage rowUsage = (CPUUsageContentProvider.PerUsage) element;
   			switch (fDisplayType) {
   			
   			case DISPLAY_PERCENT:   				
   				// The percentage is time over the window: 250000000 ns in a 1000000000 ns window
   				// gives 0.25.
   				return makePercentString((double)value / (double) rowUsage.getWindowTime());
   			case DISPLAY_TIME_PERCENT:
   				String stringTime = makeTimeString(value);
   				String percentTime = makePercentString((double)value / (double) rowUsage.getWindowTime());   				
   				return makeCompoundString(stringTime, percentTime);   				
   			case DISPLAY_PERCENT_TIME:
   				stringTime = makeTimeString(value);
   				percentTime = makePercentString((double)value / (double) rowUsage.getWindowTime());   				
   				return makeCompoundString(percentTime, stringTime);   					
   			default:	   				
   				return makeTimeString(value);	   		
   			}        	
   		} else {
   			return super.getText(element);
   		}
   	}
   	protected String makeCompoundString(String primary, String secondary) {
   		StringBuffer buf = new StringBuffer();
   		buf.append(primary);
   		// Formatted output gives "primary (secondary)"; export output gives "primary ,secondary"
   		// with no closing bracket.
   		if (fFormatForOutput) {
   			buf.append(FORMATTED_DELIMETER_LEADING);
   		} else {
   			buf.append(UNFORMATTED_DELIMETER);
   		}
   		buf.append(secondary);
   		if (fFormatForOutput) {
   			buf.append(FORMATTED_DELIMETER_TRAILING);
   		}
   		return buf.toString();
   	}
	protected String makePercentString(double value) {		
		if (fFormatForOutput) {
			return displayPercentFormat.format(value);
		} 
		return outputPercentFormat.format(value);
	}
	protected String makeTimeString(long timeInNanos) {
		if (fFormatForOutput) {
  			return TimeFmt.toString(timeInNanos);
  		} 
  		return Long.toString(timeInNanos);
	}
	public Object prepareForExport() {
		// Returns the current formatting flag so that resetAfterExport can restore it after the
		// export writes raw values.
		Boolean toReturn = new Boolean(getTimeIsFormatted());
		setTimeIsFormatted(false);
		return toReturn;
	}
	public void resetAfterExport(Object settings) {
		// Expects the Boolean that prepareForExport returned.
		setTimeIsFormatted(((Boolean)settings).booleanValue());	
	}
}
