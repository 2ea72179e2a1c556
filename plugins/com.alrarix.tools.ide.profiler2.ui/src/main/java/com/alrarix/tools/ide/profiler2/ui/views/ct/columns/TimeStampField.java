/*
 * Shows each arc's start timestamp in a table column as time elapsed since the session start.
 * Cells are right-aligned, sorted numerically and hidden by default. Raw cycle counts are divided
 * by the data holder's cycles-per-second, and the unit comes from the whole session's length, so
 * every row uses the same unit.
 */
package com.alrarix.tools.ide.profiler2.ui.views.ct.columns;

import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.ui.views.IProfViewer;

import java.text.DecimalFormat;

import org.eclipse.swt.SWT;

@SuppressWarnings("restriction")
public class TimeStampField extends ProfField{

	public TimeStampField(IProfViewer view) {
		super(view);
	}
	public String getColumnName() {
		return "Time Stamp";
	}
	
	public int getPreferredWidth() {
		return 100;

	}

	public String getText(Object element) {
		if(element instanceof IArc)
			return normalizeTime(getIntValue(element));
		else
			return "?";
	}
	public final double getCycPerSec() {
		return getDataHolder().getCycs();
	}

	DecimalFormat secFormat= new DecimalFormat("#,###.000");
	/**
	 * A zero timestamp gives an empty cell. Example: a session of 5,000,000 cycles at 1e9 cycles/s
	 * gives x = 0.005, which lands in the ms branch, so a timestamp 2,000,000 cycles after start
	 * shows as "2.000 ms".
	 */
	protected String normalizeTime(long total)
	{
		if(total==0)
			return "";
		long start= getStartTime();
		long end= getEndTime();
		long duration= end-start;
		double x= duration/ getCycPerSec();
		double cur= (total-start)/getCycPerSec();
		// the unit is chosen from the length of the whole session
		if(x>.1){
			return secFormat.format(cur)+"  s";	
		}
		if(x>.0001){
			return secFormat.format(cur*1000)+" ms";
		}
		if(x>.0000001){
			return secFormat.format(cur*1000*1000)+" us";
		}
		return secFormat.format(cur*1000*1000*1000)+" ns";

	}
	private long getStartTime() {
		// If the property is missing, the start counts as 0.
		return getDataHolder().getDb().getProperyTable().getLong("timestamp", 0);
	}
	private long getEndTime() {
		return getDataHolder().getDb().getProperyTable().getLong("last_time", 0);
	}

	public int getSwtFlags() {
		return SWT.RIGHT;
	}
	public int compare(Object obj1, Object obj2) {
		if(obj1 instanceof IArc && obj2 instanceof IArc){
			// The long difference is reduced to -1, 0 or 1 rather than cast to int.
			long diff= getIntValue(obj1)-getIntValue(obj2);
			if(diff>0)
				return 1;
			else if(diff==0)
				return 0;
			else
				return -1;
		}else{
			return super.compare(obj1, obj2);
		}
	}
	protected long getIntValue(Object element) {
		if(element instanceof IArc){
			IArc arc= (IArc) element;
			return arc.getStartTimestamp();
		}
		return 0;
	}
	public boolean getDefaultEnabled() {
		return false;
	}
}
