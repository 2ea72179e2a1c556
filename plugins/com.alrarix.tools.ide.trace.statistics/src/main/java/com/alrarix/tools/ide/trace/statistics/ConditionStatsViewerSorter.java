/*
 * Orders ConditionStatsSlice rows by the column chosen with setSortIndex: column 0 by bucket
 * index, and any other column by that condition's count in each row's bucket.
 */
package com.alrarix.tools.ide.trace.statistics;

import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ConditionStatsViewerSorter extends ViewerSorter {
  boolean fReversed;
  int fSortIndex;
  
  int fSortTranslation[];
  
  public ConditionStatsViewerSorter() {
    super();
  }
  
  public void setReversed(boolean reverse) {
    fReversed = reverse;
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

  public int compare(Viewer viewer, Object e1, Object e2) {
    ConditionStatsSlice slice1, slice2;
    try {
      slice1 = (ConditionStatsSlice)e1;
      slice2 = (ConditionStatsSlice)e2;
    }
    catch (Exception e) {
      // Objects that are not slices fall back to the default ViewerSorter ordering.
      return super.compare(viewer, e1, e2);
    }
    
    int ret;
    switch (fSortIndex) {
      case 0: // slice number
        ret = slice1.fSliceIndex - slice2.fSliceIndex;
        // The result is negated unless fReversed is set, so the default order is descending and
        // reversed gives ascending.
        return fReversed ? ret : -1 * ret;
      default:
      {
        ITraceEventCondition cond = slice1.fStatsGatherer.getConditions()[fSortIndex-1];
        long lret = (slice1.fStatsGatherer.getConditionStatistics(cond, slice1.fSliceIndex) -
                     slice2.fStatsGatherer.getConditionStatistics(cond, slice2.fSliceIndex));
        // The long difference is reduced to its sign, so gaps beyond int range still give the
        // right order.
        ret = (lret == 0) ? 0 : (lret < 0 ? -1 : 1);
        return fReversed ? ret : -1 * ret;
      }
    }
  }
}
