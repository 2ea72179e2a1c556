/*
 * Counts, per condition and per time bucket, how many trace events in a cycle range satisfy each
 * registered condition. Callers add conditions, pick either a bucket count or a bucket length in
 * nanoseconds, then call gatherStatistics. That call splits the range into buckets, walks events
 * by index from the start cycle and increments fStatistics[condition][bucket] through countEvent.
 * Results and bucket bounds stay in fields that getConditionStatistics and the bucket cycle
 * getters read later, returning 0 for indexes outside them.
 */
package com.alrarix.tools.ide.trace.statistics;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceUtil;
import com.alrarix.tools.ide.SystemProfiler.core.condition.ITraceEventCondition;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceElementFilter;

import java.util.ArrayList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class ConditionStatsGatherer implements ITraceStatisticsGatherer {
  ArrayList             fConditionList;
  long                  fStartRange[] = new long[0];
  long                  fEndRange[] = new long[0];
  /**
   * Rows follow the order of fConditionList and columns are buckets; each gatherStatistics call
   * rebuilds the array.
   */
  long                  fStatistics[][] = new long[0][0];
  int                   fBucketCount;
  long                  fBucketLengthNS;
  /**
   * True after setNumberOfBuckets and false after setBucketLengthNS, so the later of the two calls
   * decides which value gatherStatistics keeps and which it derives.
   */
  boolean               fUseBucketCount;

  public ConditionStatsGatherer() {
    fConditionList = new ArrayList();
  }
  
  public void addCondition(ITraceEventCondition condition) {
    if (!fConditionList.contains(condition))
      fConditionList.add(condition);
  }
  
  /**
   * Rows after the removed condition shift up one slot so statistics stay aligned with the list,
   * and the freed last row becomes an empty array: removing B from A,B,C moves row 2 to row 1 and
   * empties row 2.
   */
  public void removeCondition(ITraceEventCondition condition) {
    ITraceEventCondition conditions[] = getConditions();
    boolean found = false;
    for (int i=0; i<conditions.length; ++i) {
      if (found && i < fStatistics.length) {
        fStatistics[i-1] = fStatistics[i];
      } else if (conditions[i].equals(condition)) {
        fConditionList.remove(i);
        found = true;
      }
    }
    if (found && (conditions.length-1) < fStatistics.length) {
      fStatistics[conditions.length-1] = new long[0];
    }
  }
  
  public void removeAllConditions() {
    fConditionList.clear();
    fStatistics = new long[0][0];
  }
  
  public ITraceEventCondition[] getConditions() {
    return (ITraceEventCondition[])fConditionList.toArray(new ITraceEventCondition[0]);
  }
  
  public long getConditionStatistics(ITraceEventCondition condition, int index) {
    int condIndex = fConditionList.indexOf(condition);
    // A condition not in the list, or a bucket index at or past the current count, yields 0
    // instead of an error.
    if (condIndex < 0 || index >= fBucketCount)
      return 0;
    if (condIndex >= fStatistics.length || index >= fStatistics[condIndex].length)
      return 0;
    try {
      return fStatistics[condIndex][index];
    }
    catch (Exception e) {
      return 0;
    }
  }
  
  public long getBucketStartCycle(int index) {
    if (index < fStartRange.length)
      return fStartRange[index];
    else
      return 0;
  }
  
  public long getBucketEndCycle(int index) {
    if (index < fEndRange.length)
      return fEndRange[index];
    else
      return 0;
  }

  public void setNumberOfBuckets(int bucketCount) {
    fBucketCount = bucketCount;
    fUseBucketCount = true;
  }
  
  public int getNumberOfBuckets() {
    return fBucketCount;
  }
  
  public void setBucketLengthNS(long nanoseconds) {
    fBucketLengthNS = nanoseconds;
    fUseBucketCount = false;
  }
  
  public long getBucketLengthNS() {
    return fBucketLengthNS;
  }

  public void gatherStatistics(ITraceEventProvider provider, IProgressMonitor monitor) {
    gatherStatistics(provider, provider.getStartCycle(), provider.getEndCycle(), monitor);
  }

  public void gatherStatistics(ITraceEventProvider provider, long startcycle, long endcycle, IProgressMonitor monitor) {
    gatherStatistics(provider, startcycle, endcycle, null,  monitor);
  }

  public void gatherStatistics(ITraceEventProvider provider, long startcycle, long endcycle, ITraceElementFilter elementfilter, IProgressMonitor monitor) {
    if (provider == null || fConditionList.size() <= 0) {
     fStartRange = new long[0];
     fEndRange = new long[0];
     fStatistics = new long[0][0];
     return;
    }

    startcycle = Math.max(provider.getStartCycle(), startcycle);
    endcycle = Math.min(provider.getEndCycle(), endcycle);

    // The bucket count is the range divided by the bucket length in cycles, rounded to nearest:
    // 1000 cycles with 300-cycle buckets gives 3.83, then 3.
    if (!fUseBucketCount) {
      double d = (double)(endcycle - startcycle);
      d /= (double)TraceUtil.ns2cycle(fBucketLengthNS, provider, false);
      d += 0.5;
      fBucketCount = (int)d;
    }
    // A zero or negative count, such as a range under half a bucket long, becomes one bucket so
    // the arrays below are never empty.
    if (fBucketCount <= 0)
      fBucketCount = 1;
    // Integer division drops the remainder: 1000 cycles in 3 buckets gives length 333 and ends
    // 333, 666, 999, and the last end is then stretched to 1000.
    long bucketLength = (endcycle - startcycle) / fBucketCount;
    // In count mode the nanosecond length is derived instead, so getBucketLengthNS reflects the
    // last gather.
    if (fUseBucketCount)
      fBucketLengthNS = TraceUtil.cycle2ns(bucketLength, provider, false);
    ITraceEventCondition conditions[] = (ITraceEventCondition[])fConditionList.toArray(new ITraceEventCondition[0]);
    fStartRange = new long[fBucketCount];
    fEndRange = new long[fBucketCount];
    fStatistics = new long [conditions.length][fBucketCount];
    
    for (int i=0; i<fBucketCount; ++i) {
      fStartRange[i] = startcycle + (i * bucketLength);
      fEndRange[i] = fStartRange[i] + bucketLength;
    }
    fEndRange[fBucketCount-1] = endcycle; // ensures the last bucket goes all the way to the end
    
    if (monitor == null)
      monitor = new NullProgressMonitor();
    if (elementfilter == null) {
      elementfilter = new ITraceElementFilter() {
        public boolean select(ITraceElement element) {
          return true;
        }
      };
    }

    long index;
    int bucketIndex = 0;
    // The event found at the start cycle may lie before the range; in that case counting starts at
    // the next index.
    TraceEvent ev = provider.getEventByCycle(startcycle);
    if (ev == null)
      return;
    index = ev.getIndex();
    if (ev.getCycle() < startcycle)
      ++index;
    long moncycle = startcycle;
    // Progress units are cycles divided by monscale, so the total fits an int.
    long monscale = ((endcycle - startcycle) / Integer.MAX_VALUE) + 1;
    monitor.beginTask("Iterating through events", (int)((endcycle - startcycle) / monscale));
    // The loop stops at the first missing index, the first event past endcycle or a cancel
    // request; index is already incremented, so the modulo test uses the next index.
    while ((ev = provider.getEventByIndex(index++)) != null && ev.getCycle() <= endcycle && !monitor.isCanceled()) {
      if ((index % 100) == 0) {
        monitor.subTask(new StringBuffer("Event index ").append(index).toString());
        // Progress is reported in whole monscale units and moncycle advances only by what was
        // reported, so leftover cycles carry into the next report.
        long monsteps = (ev.getCycle() - moncycle) / monscale;
        monitor.worked((int)monsteps);
        moncycle += monsteps * monscale;
      }
      // The search only moves forward from the current bucket, so it relies on events coming in
      // rising cycle order; a cycle found in no later bucket goes to the last one.
      if (ev.getCycle() > fEndRange[bucketIndex]) {
        while (++bucketIndex < fStartRange.length) {
          if (ev.getCycle() >= fStartRange[bucketIndex] && ev.getCycle() <= fEndRange[bucketIndex])
            break;
        }
        if (bucketIndex >= fStartRange.length)
          bucketIndex = fStartRange.length - 1;
      }
      // Events of elements the filter rejects are not counted. Events without an owner are.
      if (ev.getOwner() != null && !elementfilter.select(ev.getOwner()))
        continue;
      countEvent(provider, ev, conditions, bucketIndex);
    }
    monitor.done();    
  }

  /**
   * Each condition is tested on its own, so one event can count toward several conditions in the
   * same bucket.
   */
  protected void countEvent(ITraceEventProvider provider, TraceEvent ev, ITraceEventCondition[] conditions, int bucketIndex) {
    for (int i=0; i<conditions.length; ++i) {
      if (conditions[i].select(provider, ev, null))
        ++fStatistics[i][bucketIndex];
    }
  }
}
