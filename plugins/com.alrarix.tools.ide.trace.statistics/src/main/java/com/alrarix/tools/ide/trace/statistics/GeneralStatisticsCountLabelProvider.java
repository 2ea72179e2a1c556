/*
 * Supplies cell text and icons for a table whose rows are
 * GeneralStatisticsGatherer.EventStatistics summaries. fSelectedColumns maps each visible column
 * to one of eight column kinds defined by the STATS_ constants, whose titles come from
 * fColumnTitles. Durations are cycle counts that are converted to nanoseconds through the event
 * provider. The name column's text and image also read the provider, so setEventProvider must be
 * called before those cells are rendered.
 */
package com.alrarix.tools.ide.trace.statistics;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventLabelProvider;
import com.alrarix.tools.utils.TimeFmt;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class GeneralStatisticsCountLabelProvider extends LabelProvider implements
															ITableLabelProvider {
	public static final int			STATS_EVENT_NAME	= 0;
	public static final int			STATS_EVENT_CALLS		= 1;
	public static final int			STATS_EVENT_CALLS_EXIT	= 2;
	public static final int			STATS_AVG_DURATION		= 3;
	public static final int			STATS_MAX_DURATION		= 4;
	public static final int			STATS_MIN_DURATION		= 5;
	public static final int			STATS_TOTAL_DURATION	= 6;
	/**
	 * This column has a title but no case in getColumnText, so its cells show "??".
	 */
	public static final int			STATS_OWNER_NAME		= 7;
	
	/**
	 * Indexed by the STATS_ constants, so each title's position must match its constant.
	 */
	final static String	fColumnTitles[]		= { "Event", "Calls", "Exit Calls", "Avg Duration", "Max Duration", "Min Duration", "Total Duration", "Owner"};
	/**
	 * Visible columns as column-kind constants, in display order; for example, {0, 1, 6} shows
	 * Event, Calls and Total Duration.
	 */
	int					fSelectedColumns[];
	ITraceEventProvider	fEventProvider;
	
	boolean					fTimeFormatted	= true;
	
	
	/**
	 * A null array means there are no visible columns; an array that is given is kept as-is,
	 * without copying.
	 */
	public GeneralStatisticsCountLabelProvider(int[] columns) {
		super();
		if(columns!=null)
			fSelectedColumns = columns;
		else
			fSelectedColumns = new int[0];
	}
	
	public void setEventProvider(ITraceEventProvider provider) {
		fEventProvider = provider;
	}
	
	/**
	 * set boolean value for trace event time display.
	 * <br>
	 * true -> time is formatted, eg. ms:us:ns
	 * <br>
	 * false -> time is output raw, eg. nanosecs
	 */
	public void setTimeDisplayFormatted(boolean flag) {
		fTimeFormatted = flag;
	}
	
	public boolean getTimeDisplayFormatted() {
		return fTimeFormatted;
	}
	
	public String[] getColumnTitles() {
		return getColumnTitles(fSelectedColumns);
	}	
	
	/**
	 * Static, so titles for any selection can be built without an instance. Unknown kinds get a
	 * placeholder; for example, 9 becomes "Item 9".
	 */
	public static String[] getColumnTitles(int columns[]) {
		String titles[] = new String[(columns != null) ? columns.length : 0];
		for (int i = 0; i < titles.length; i++) {
			if (columns[i] < fColumnTitles.length)
				titles[i] = fColumnTitles[columns[i]];
			else
				titles[i] = new StringBuffer("Item ").append(columns[i]).toString();
		}
		return titles;
	}
	
	/**
	 * Any object that cannot be cast to EventStatistics, and any index past the selection, gives
	 * empty text. The visible index is first mapped to a column kind. The exit-count and duration
	 * columns stay blank when the summary lacks that data.
	 */
	public String getColumnText(Object obj, int index) {
		GeneralStatisticsGatherer.EventStatistics stats;
		
		try {
			stats = (GeneralStatisticsGatherer.EventStatistics) obj;
		} catch(Exception ex) {
			return "";
		}
		
		if(index >= fSelectedColumns.length)
			return "";
		
		index = fSelectedColumns[index];
		
		switch (index) {
			case STATS_EVENT_NAME: {
					// A name interpreter is built for each cell from the provider's event
					// properties, and the stored header is split into its event class and code.
					TraceEventNameInterpreter nameInterpreter = new TraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());
					return nameInterpreter.getEventString(TraceCodes.getEventClass(stats.header), TraceCodes.getEventCode(stats.header));
				}
				
			case STATS_EVENT_CALLS:
				return Long.toString(stats.stats.getStartEventCount());
				
			case STATS_EVENT_CALLS_EXIT:
				if (stats.stats.hasExitCount()) {
					return Long.toString(stats.stats.getEndEventCount());
				}
				else
					return "";
				
			case STATS_AVG_DURATION:
				if (stats.stats.hasDuration()) {
					// The cast drops any fractional part of the average before the conversion.
					return makeTimeString((long) stats.stats.getAvgDuration(), fTimeFormatted);
				}
				else
					return "";
				
			case STATS_MAX_DURATION:
				if (stats.stats.hasDuration()) {
					return makeTimeString(stats.stats.getMaxDuration(), fTimeFormatted);
				}
				else
					return "";
				
			case STATS_MIN_DURATION:
				if (stats.stats.hasDuration()) {
					return makeTimeString(stats.stats.getMinDuration(), fTimeFormatted);
				}
				else
					return "";
				
			case STATS_TOTAL_DURATION:
				if (stats.stats.hasDuration()) {
					return makeTimeString(stats.stats.getTotalDuration(), fTimeFormatted);
				}
				else
					return "";
				
				
			default:
				return ("??");
		}
	}
	
	/**
	 * Performs the same conversion as the element label provider: raw cycles when there is no
	 * provider, otherwise nanoseconds, either formatted or plain.
	 */
	protected String makeTimeString(long timeCycles, boolean timeFormatted) {
		String str = null;
		if (fEventProvider == null)
			return Long.toString(timeCycles);
		
		long timeNs = TraceUtil.cycle2ns(timeCycles, fEventProvider, false);
		if (timeFormatted) {
			str = TimeFmt.toString(timeNs, 6);
		}
		else {
			str = Long.toString(timeNs);
		}
		return str;
	}	
	
	/**
	 * Only the event-name column has an icon. A TraceEvent is built from the header's class and
	 * code purely so that TraceEventLabelProvider.getEventImage, passed 5, can choose the image.
	 */
	public Image getColumnImage(Object obj, int index) {
		GeneralStatisticsGatherer.EventStatistics stats;
		
		try {
			stats = (GeneralStatisticsGatherer.EventStatistics) obj;
		} catch(Exception ex) {
			return null;
		}
		
		if(index >= fSelectedColumns.length)
			return null;
		
		index = fSelectedColumns[index];
		switch (index) {
			case STATS_EVENT_NAME:
				TraceEvent ev = new TraceEvent(TraceCodes.getEventClass(stats.header), TraceCodes.getEventCode(stats.header), 0, 0, 0, null, true, null, fEventProvider);
				return TraceEventLabelProvider.getEventImage(ev, 5);
				
			default:
				return null;
		}
	}
	
}
