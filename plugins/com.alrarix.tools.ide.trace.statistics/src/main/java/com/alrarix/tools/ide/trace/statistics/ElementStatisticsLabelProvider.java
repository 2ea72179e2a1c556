/*
 * Supplies the text for a table whose rows are trace elements. Column 0 shows the element name,
 * and every other column shows a per-element count or summed duration taken from a
 * GeneralStatisticsGatherer. Table indices run through three fixed entries first, then through the
 * user's selection, where fSelectedColumns maps each visible dynamic column to a position in
 * fDynamicColumnEntries. The nested sorter reads these same structures from its label provider, so
 * its order follows the columns shown. setStatisticsGatherer must be called before any cell other
 * than the name cell is rendered; setEventProvider enables the cycle-to-nanosecond conversion.
 */
package com.alrarix.tools.ide.trace.statistics;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.utils.TimeFmt;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.graphics.Image;

/**
 * The label provider for an Element Statistics Table view
 * 
 */
public class ElementStatisticsLabelProvider extends LabelProvider implements ITableLabelProvider {
	/**
	 * Only these two column positions get special handling in getColumnText and the sorter; every
	 * other index, including the fixed "Kernel Calls" column at 2, is handled as a statistic
	 * column.
	 */
	public static final int STATS_ELEMENT_NAME = 0;
	public static final int STATS_TOTAL_EVENTS = 1;

	// -----------------------------------------------------------------------
	public static class ElementStatisticColumnItem {
		/**
		 * The title shown in the header. eventClass and eventCode are passed unchanged to the
		 * gatherer to pick which summary the column shows; the fixed columns pass -1.
		 */
		public String		columnName;
		public int			eventClass;
		public int			eventCode;

		public ElementStatisticColumnItem(String name, int deventClass, int deventCode) {
			this.columnName = name;
			this.eventClass = deventClass;
			this.eventCode = deventCode;
		}
	}

	/**
	 * Every column the user may choose from, in order; fSelectedColumns holds indices into this
	 * list. It stays empty when the no-argument constructor is used.
	 */
	final ArrayList					fDynamicColumnEntries		= new ArrayList();
	/**
	 * The default set of dynamic columns: each uses event class 4 and is titled with
	 * QNXProcessThread.toString of its own event code.
	 */
	static final ElementStatisticColumnItem				defaultStatistics[]			= new ElementStatisticColumnItem[] {
			(new ElementStatisticColumnItem(QNXProcessThread.toString(1), 4, 1)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(13),
					4, 13)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(14),
					4, 14)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(17),
					4, 17)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(15),
					4, 15)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(12),
					4, 12)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(2),
					4, 2)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(4),
					4, 4)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(6),
					4, 6)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(5),
					4, 5)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(7),
					4, 7)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(8),
					4, 8)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(9),
					4, 9)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(18),
					4, 18)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(10),
					4, 10)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(11),
					4, 11)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(16),
					4, 16)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(3),
					4, 3)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(0),
					4, 0)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(19),
			4, 19)),
			(new ElementStatisticColumnItem(QNXProcessThread.toString(20),
					4, 20)) };
	/**
	 * The leading columns that are always shown. Any table index below this array's length (3)
	 * refers here, and higher indices are offset by 3 into the selection.
	 */
	static final ElementStatisticColumnItem				fStaticColumnEntries[]		= new ElementStatisticColumnItem[] {
			(new ElementStatisticColumnItem("Owner", -1, -1)),
			(new ElementStatisticColumnItem("Total Events", -1, -1)),
			(new ElementStatisticColumnItem("Kernel Calls", 2, -1)), };

	boolean						fTimeFormatted	= true;
	/**
	 * Positions in fDynamicColumnEntries, in display order: visible column i (for i of 3 or more)
	 * reads fDynamicColumnEntries.get(fSelectedColumns[i - 3]).
	 */
	int							fSelectedColumns[];

	boolean									fFlatElementNameDisplay		= false;

	ITraceEventProvider			fEventProvider;
	GeneralStatisticsGatherer	fStatisticsGatherer;

	/**
	 * Leaves both the dynamic list and the selection empty, so only the three fixed columns exist.
	 */
	public ElementStatisticsLabelProvider() {
		super();
		fSelectedColumns = new int[0];
	}

	public ElementStatisticsLabelProvider(ElementStatisticColumnItem columns[]) {
		this(columns, -1);
	}

	/**
	 * Selects the first selectCount columns; a negative count, or one at least as large as the
	 * array, selects all of them. For example, 21 columns with selectCount 5 gives the selection
	 * {0..4}, and selectCount -1 gives {0..20}.
	 */
	public ElementStatisticsLabelProvider(ElementStatisticColumnItem columns[], int selectCount) {
		super();
		fDynamicColumnEntries.addAll(Arrays.asList(columns));
		// set up default columns
		if (selectCount < 0 || selectCount >= columns.length)
			selectCount = columns.length;
		fSelectedColumns = new int[selectCount];
		for (int i = 0; i < selectCount; i++)
			fSelectedColumns[i] = i;
	}

	/**
	 * set boolean value for trace event time display. <br>
	 * true -> time is formatted, eg. ms:us:ns <br>
	 * false -> time is output raw, eg. nanosecs
	 */
	public void setTimeDisplayFormatted(boolean flag) {
		fTimeFormatted = flag;
	}

	public boolean getTimeDisplayFormatted() {
		return fTimeFormatted;
	}

	/**
	 * set boolean value to display full element names versus leaf names <br>
	 * true -> "Memory\int.so.2\malloc" <br>
	 * false -> "malloc"
	 */
	public void setFlatElementNameDisplay(boolean flag) {
		fFlatElementNameDisplay = flag;
	}

	public void setEventProvider(ITraceEventProvider eventProvider) {
		fEventProvider = eventProvider;
	}

	public void setStatisticsGatherer(GeneralStatisticsGatherer statisticsGatherer) {
		fStatisticsGatherer = statisticsGatherer;
	}

	/**
	 * The array is stored without copying. Each value must be a valid index into
	 * fDynamicColumnEntries, because getColumnText and the sorter call get with it without
	 * checking its range.
	 */
	public void setColumnEntries(int columns[]) {
		fSelectedColumns = columns;
	}

	/** returns the currently selected columns */
	public int[] getUserSelectedColumnEntries() {
		return fSelectedColumns;
	}

	/** returns all columns which can be displayed dynamically */
	public ElementStatisticColumnItem[] getEditableColumnEntries() {
		return (ElementStatisticColumnItem[]) fDynamicColumnEntries
				.toArray(new ElementStatisticColumnItem[fDynamicColumnEntries.size()]);
	}

	/** returns titles of currently selected displayable columns */
	public String[] getEditableColumnTitles() {
		// Offsets each selected position by the number of fixed columns so that getColumnTitles
		// resolves it against the dynamic list; for example, the selection {0, 4} becomes {3, 7}.
		int columns[] = new int[fSelectedColumns.length];
		for (int i = 0; i < fSelectedColumns.length; i++)
			columns[i] = fStaticColumnEntries.length + fSelectedColumns[i];
		return getColumnTitles(columns);
	}

	/** returns titles of all displayable columns */
	public String[] getAllColumnTitles() {
		// Builds the full sequence of visible indices: 0..2 for the fixed columns, then 3 plus
		// each selected position. For the selection {4} this gives {0,1,2,7}, whose titles are
		// "Owner", "Total Events", "Kernel Calls" and the title of dynamic entry 4.
		int columns[] = new int[fStaticColumnEntries.length + fSelectedColumns.length];
		for (int i = 0; i < fStaticColumnEntries.length; i++) {
			columns[i] = i;
		}

		for (int i = 0; i < fSelectedColumns.length; i++) {
			columns[fStaticColumnEntries.length + i] = fStaticColumnEntries.length
					+ fSelectedColumns[i];
		}
		return getColumnTitles(columns);
	}

	/**
	 * Resolves combined indices, taking those below 3 from the fixed array and the rest from the
	 * dynamic list; an index past both gets the placeholder "Item n". A null array yields an empty
	 * result.
	 */
	private String[] getColumnTitles(int columns[]) {
		String titles[] = new String[(columns != null) ? columns.length : 0];
		for (int i = 0; i < titles.length; i++) {
			if (columns[i] < fStaticColumnEntries.length)
				titles[i] = fStaticColumnEntries[columns[i]].columnName;
			else if ((columns[i] - fStaticColumnEntries.length) < fDynamicColumnEntries.size()) {
				int index = columns[i] - fStaticColumnEntries.length;
				titles[i] = ((ElementStatisticColumnItem) fDynamicColumnEntries.get(index)).columnName;
			} else
				titles[i] = new StringBuffer("Item ").append(columns[i]).toString();
		}
		return titles;
	}

	/**
	 * Rows that are not ITraceElement objects, and indices past the visible columns, give empty
	 * text. Otherwise the method finds the column's class and code, fetches that element's summary
	 * (except for the name column), and shows the name, the start-event count, or the total
	 * duration when the summary has one.
	 */
	public String getColumnText(Object obj, int index) {
		ITraceElement element = null;
		GeneralStatisticsGatherer.EventStatistics stats = null;

		if (obj instanceof ITraceElement) {
			element = (ITraceElement) obj;
		}
		if (element == null) {
			return "";
		}

		if (index >= (fStaticColumnEntries.length + fSelectedColumns.length))
			return "";

		// parse out the event class and code
		int eventClass;
		int eventCode;
		if (index < fStaticColumnEntries.length) {
			eventClass = fStaticColumnEntries[index].eventClass;
			eventCode = fStaticColumnEntries[index].eventCode;
		} else {
			int lookupindex = (index - fStaticColumnEntries.length);
			// For example, index 3 with the selection {7} reads dynamic entry 7.
			eventClass = ((ElementStatisticColumnItem) fDynamicColumnEntries.get(fSelectedColumns[lookupindex])).eventClass;
			eventCode = ((ElementStatisticColumnItem) fDynamicColumnEntries.get(fSelectedColumns[lookupindex])).eventCode;
		}

		// the name column needs no statistics
		if (index != STATS_ELEMENT_NAME) {
			stats = fStatisticsGatherer.getStatisticSummary(eventClass, eventCode, element, true);
			if (stats == null)
				return "";
		}

		String time = null;
		switch (index) {
		case STATS_ELEMENT_NAME:
			// return the element name
			if (fFlatElementNameDisplay) {
				return element.getFullName();
			}
			return element.getName();

		case STATS_TOTAL_EVENTS:
			return Long.toString(stats.stats.getStartEventCount());

		default:
			// Covers "Kernel Calls" and every dynamic column. A summary with duration shows its
			// converted total time, and one without shows how many start events it has.
			if (stats.stats.hasDuration()) {
				time = ElementStatisticsLabelProvider.this.makeTimeString(stats.stats
						.getTotalDuration(), fTimeFormatted);
			} else {
				time = Long.toString(stats.stats.getStartEventCount());
			}
			return time;
		}
	}

	/**
	 * Without an event provider, the raw cycle count is printed unchanged. Otherwise
	 * TraceUtil.cycle2ns converts the cycles to nanoseconds, which are either formatted by TimeFmt
	 * (passing 6) or printed as a plain number.
	 */
	protected String makeTimeString(long timeCycles, boolean timeFormatted) {
		String str = null;
		if (fEventProvider == null)
			return Long.toString(timeCycles);

		long timeNs = TraceUtil.cycle2ns(timeCycles, fEventProvider, false);
		if (timeFormatted) {
			str = TimeFmt.toString(timeNs, 6);
		} else {
			str = Long.toString(timeNs);
		}
		return str;
	}

	/**
	 * This table shows no icons.
	 */
	public Image getColumnImage(Object element, int index) {
		return null;
	}

	// ========================================================
	public static class ElementStatisticsViewerSorter extends ViewerSorter {
		/**
		 * The order is descending while fReversed is false, because compareElements negates every
		 * result unless this flag is set. fSortIndex uses the same combined column index as
		 * getColumnText.
		 */
		boolean				fReversed;
		int					fSortIndex;
		/**
		 * Supplies the gatherer and the column lists, which keeps the sort order in step with the
		 * columns the provider currently shows.
		 */
		final ElementStatisticsLabelProvider	labelProvider;

		public ElementStatisticsViewerSorter(ElementStatisticsLabelProvider lprovider) {
			labelProvider = lprovider;
		}

		public void setReversed(boolean flag) {
			fReversed = flag;
		}

		public boolean getReversed() {
			return fReversed;
		}

		public void setSortIndex(int index) {
			fSortIndex = index;
		}

		public int getSortIndex() {
			return fSortIndex;
		}

		/**
		 * Fetches each element's summary for the sort column's class and code, then delegates to
		 * compareElements. A failed cast or lookup falls back to ViewerSorter's default
		 * comparison. A null summary makes the pair compare equal, even when sorting by name.
		 */
		public int compare(Viewer viewer, Object e1, Object e2) {
			ITraceElement element1 = null;
			ITraceElement element2 = null;
			GeneralStatisticsGatherer.EventStatistics stats1 = null;
			GeneralStatisticsGatherer.EventStatistics stats2 = null;

			// parse out the event class and code
			int eventClass;
			int eventCode;
			if (fSortIndex < fStaticColumnEntries.length) {
				eventClass = fStaticColumnEntries[fSortIndex].eventClass;
				eventCode = fStaticColumnEntries[fSortIndex].eventCode;
			} else {
				// Uses the same mapping from visible index to dynamic entry as getColumnText.
				int lookupindex = (fSortIndex - fStaticColumnEntries.length);
				eventClass = ((ElementStatisticColumnItem) labelProvider.fDynamicColumnEntries
						.get(labelProvider.fSelectedColumns[lookupindex])).eventClass;
				eventCode = ((ElementStatisticColumnItem) labelProvider.fDynamicColumnEntries
						.get(labelProvider.fSelectedColumns[lookupindex])).eventCode;
			}

			try {
				element1 = (ITraceElement) e1;
				element2 = (ITraceElement) e2;
				stats1 = labelProvider.fStatisticsGatherer.getStatisticSummary(eventClass, eventCode,
						element1, true);
				stats2 = labelProvider.fStatisticsGatherer.getStatisticSummary(eventClass, eventCode,
						element2, true);
			} catch (Exception ex) {
				return super.compare(viewer, e1, e2);
			}

			if (stats1 == null || stats2 == null || element1 == null || element2 == null) {
				return 0;
			}
			return compareElements(viewer, element1, stats1, element2, stats2);
		}

		/**
		 * By default the largest value sorts first. For example, counts 10 and 3 give lret 7 and
		 * ret 1, which is negated to -1, so the first element sorts ahead. The name column
		 * compares full names lexically and is flipped the same way, so names default to Z-to-A
		 * order.
		 */
		public int compareElements(Viewer viewer, ITraceElement oe1,
				GeneralStatisticsGatherer.EventStatistics os1, ITraceElement oe2,
				GeneralStatisticsGatherer.EventStatistics os2) {
			int ret = 1;
			
			long lret = 0;
			int index = fSortIndex;
			switch (index) {
			case STATS_ELEMENT_NAME:
				ret = (oe1.getFullName()).compareTo(oe2.getFullName());
				ret = (fReversed) ? ret : (-1 * ret);
				break;

			case STATS_TOTAL_EVENTS:
				lret = os1.stats.getStartEventCount() - os2.stats.getStartEventCount();
				// Reducing the long difference to its sign keeps it from being truncated when
				// returned as an int.
				ret = (lret == 0) ? 0 : (lret < 0) ? -1 : 1;
				ret = (fReversed) ? ret : (-1 * ret);
				break;

			default:
				// Whether durations or counts are compared is decided from the first element's
				// summary alone.
				if (os1.stats.hasDuration())
					lret = os1.stats.getTotalDuration() - os2.stats.getTotalDuration();
				else
					lret = os1.stats.getStartEventCount() - os2.stats.getStartEventCount();
				ret = (lret == 0) ? 0 : (lret < 0) ? -1 : 1;
				ret = (fReversed) ? ret : (-1 * ret);
				break;
			}

			return ret;
		}

	}

	/**
	 * A factory for callers that build their own column list to pass to the array constructors.
	 */
	public static ElementStatisticColumnItem makeStatistic(String statisticName, int eventClass, int eventCode) {
		return new ElementStatisticColumnItem(statisticName, eventClass, eventCode);
	}

	/**
	 * Returns the shared static array itself, not a copy.
	 */
	public static ElementStatisticColumnItem[] getDefaultStatistics() {
		return defaultStatistics;
	}

}
