/*
 * Turns a ConditionStatsGatherer viewer input into table rows of ConditionStatsSlice, and any
 * other input into no rows. When time is in columns there is one row per condition with slice
 * index -1; otherwise there is one row per bucket with condition index -1. The label provider and
 * sorter read those indexes to decide what each cell shows and how rows compare.
 */
package com.alrarix.tools.ide.trace.statistics;

import org.eclipse.jface.viewers.IStructuredContentProvider;
import org.eclipse.jface.viewers.Viewer;

public class ConditionStatsContentProvider implements IStructuredContentProvider {
  ConditionStatsGatherer fStatsGatherer;
  boolean fTimeInColumns;
  
  public ConditionStatsContentProvider(boolean timeincolumns) {
    fTimeInColumns = timeincolumns;
  }

  public void inputChanged(Viewer v, Object oldInput, Object newInput) {
    if (newInput instanceof ConditionStatsGatherer)
      fStatsGatherer = (ConditionStatsGatherer)newInput;
    else
      fStatsGatherer = null;
  }

  public void dispose() {
    
  }

  public Object[] getElements(Object parent) {
    if (fStatsGatherer == null)
      return new Object[0];
    
    if (fTimeInColumns) {
      ConditionStatsSlice[] rows = new ConditionStatsSlice[fStatsGatherer.getConditions().length];
      for (int i=0; i<rows.length; ++i) {
        rows[i] = new ConditionStatsSlice();
        rows[i].fStatsGatherer = fStatsGatherer;
        rows[i].fConditionIndex = i;
        rows[i].fSliceIndex = -1; // indicates condition row
      }
      return rows;
    }

    // The row count is the gatherer's current bucket count, which setNumberOfBuckets sets at once
    // and gatherStatistics recomputes when a bucket length was chosen instead.
    ConditionStatsSlice[] rows = new ConditionStatsSlice[fStatsGatherer.getNumberOfBuckets()];
    for (int i=0; i<rows.length; ++i) {
      rows[i] = new ConditionStatsSlice();
      rows[i].fStatsGatherer = fStatsGatherer;
      rows[i].fConditionIndex = -1;
      rows[i].fSliceIndex = i;
    }
    return rows;
  }

}
