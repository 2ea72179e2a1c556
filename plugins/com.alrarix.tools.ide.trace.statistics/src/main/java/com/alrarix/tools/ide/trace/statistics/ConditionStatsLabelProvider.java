/*
 * Supplies table headers and cell text for ConditionStatsSlice rows from a ConditionStatsGatherer,
 * in the same two layouts the content provider builds: buckets as columns with condition rows, or
 * conditions as columns with bucket rows. Time labels come from makeTimeString, which shows the
 * bucket start in nanoseconds when an event provider is set and as raw cycles with a c suffix
 * otherwise.
 */
package com.alrarix.tools.ide.trace.statistics;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.utils.TimeFmt;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ConditionStatsLabelProvider extends LabelProvider implements ITableLabelProvider {
  ConditionStatsGatherer fStatsGatherer = null;
  ITraceEventProvider fEventProvider;
  boolean fTimeInColumns;
  boolean fTimeFormatted = true;
  
  public ConditionStatsLabelProvider(boolean timeincolumns) {
    fTimeInColumns = timeincolumns;
  }
  
  public void setConditionStatsGatherer(ConditionStatsGatherer gatherer) {
    fStatsGatherer = gatherer;
  }

  public void setEventProvider(ITraceEventProvider provider) {
    fEventProvider = provider;
  }

  public void setTimeDisplayFormatted(boolean formatTime) {
    fTimeFormatted = formatTime;
  }
  
  public boolean getTimeDisplayFormatted() {
    return fTimeFormatted;
  }

  public String[] getColumnTitles() {
    if (fTimeInColumns) {
      int count = (fStatsGatherer!=null) ? fStatsGatherer.getNumberOfBuckets() : 0;
      // Column 0 holds the row label, so there is one more header than buckets; bucket headers are
      // prefixed with "< " and use formatted time regardless of fTimeFormatted.
      String[] headers = new String[count + 1];
      headers[0] = "Condition";
      for (int i=0; i<count; ++i) {
        headers[i+1] = new StringBuffer("< ").append(makeTimeString(fStatsGatherer.getBucketStartCycle(i), fStatsGatherer.getBucketEndCycle(i), true)).toString();
      }
      return headers;
    }
    else {
      ITraceEventCondition[] conditions = (fStatsGatherer!=null) ? fStatsGatherer.getConditions() : new ITraceEventCondition[0];
      int count = (fStatsGatherer!=null) ? conditions.length : 0;
      String[] headers = new String[count + 1];
      headers[0] = "Time";
      for (int i=0; i<count; ++i) {
        headers[i+1] = conditions[i].getConditionName();
      }
      return headers;
    }
  }
  
  public String getColumnText(Object obj, int index) {
    if (fStatsGatherer == null)
      return "";
    
    ConditionStatsSlice rowEntry;
    try {
      rowEntry = (ConditionStatsSlice)obj;
    }
    catch (Exception e) {
      return "??";
    }
    
    // A slice index of -1 marks a condition row, where column N shows the count for bucket N-1.
    if (rowEntry.fSliceIndex == -1) {
      ITraceEventCondition[] conditions = rowEntry.fStatsGatherer.getConditions();
      if (index == 0)
        return conditions[rowEntry.fConditionIndex].getConditionName();
      else
        return Long.toString(fStatsGatherer.getConditionStatistics(conditions[rowEntry.fConditionIndex], index-1));
    }
    else {
      ITraceEventCondition[] conditions = rowEntry.fStatsGatherer.getConditions();
      if (index == 0) {
        long startcycle = fStatsGatherer.getBucketStartCycle(rowEntry.fSliceIndex);
        long endcycle = fStatsGatherer.getBucketEndCycle(rowEntry.fSliceIndex);
        // The bucket getters return 0 for an index past their arrays, so both bounds 0 is shown as
        // N/A; a bucket really spanning cycle 0 to 0 shows the same.
        if (startcycle == 0 && endcycle == 0)
          return "N/A";
        return makeTimeString(startcycle, endcycle, fTimeFormatted);
      }
      else {
        // Column N of a bucket row maps to condition N-1 in the gatherer's current list.
        return Long.toString(fStatsGatherer.getConditionStatistics(conditions[index-1], rowEntry.fSliceIndex));
      }
    }
  }
  
  public Image getColumnImage(Object obj, int index) {
    return null;
  }
  
  protected String makeTimeString(long startcycle, long endcycle, boolean format) {
    if (fEventProvider == null)
      return new StringBuffer(Long.toString(startcycle)).append("c").toString();
    else {
      long ns = TraceUtil.cycle2ns(startcycle, fEventProvider, true); // only the start of the interval is shown
      if (format)
        return TimeFmt.toString(ns, 6);
      else
        return Long.toString(ns);
    }
  }
}
