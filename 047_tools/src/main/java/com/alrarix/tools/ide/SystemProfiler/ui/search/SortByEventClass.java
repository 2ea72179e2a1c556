package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.search.ui.ISearchResultViewEntry;

/**
 * Orders search result entries by the event class of their group key. Equal classes, or entries
 * that fail the casts, compare as 0.
 */
public class SortByEventClass extends ViewerSorter {
  private ISearchResultViewEntry entry;
  private TraceEvent ev1, ev2;

  /**
   * Return 1 if e1 should end up after e2 or -1 if e1 should
   * end up before e2.
   */
  public int compare(Viewer viewer, Object e1, Object e2) {
    try {
      entry = (ISearchResultViewEntry) e1;
      ev1 = (TraceEvent) entry.getGroupByKey();
      entry = (ISearchResultViewEntry) e2;
      ev2 = (TraceEvent) entry.getGroupByKey();

      if (ev1.getEventClass() < ev2.getEventClass())
        return -1;
      if (ev1.getEventClass() > ev2.getEventClass())
        return 1;
    } catch (Exception ex) {
      // Catch all to prevent anything from going wrong in updating
    }
    return 0;
  }

}
