/*
 * Row record pairing a gatherer with either a condition index or a bucket index.
 */
package com.alrarix.tools.ide.trace.statistics;

public class ConditionStatsSlice {
  public ConditionStatsGatherer fStatsGatherer;
  public int fSliceIndex;
  public int fConditionIndex;
}
