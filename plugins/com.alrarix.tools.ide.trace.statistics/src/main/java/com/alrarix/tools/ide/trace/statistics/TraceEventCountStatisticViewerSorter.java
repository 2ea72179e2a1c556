/*
 * Orders event statistics rows for a table viewer. The caller sets a column index, an optional
 * column-to-criterion translation, a reversed flag and an event provider. compare then picks one
 * criterion: event name, start count, end count, or average, maximum, minimum or total duration.
 * Pairs whose first element is not a statistics row compare as equal.
 */
package com.alrarix.tools.ide.trace.statistics;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.TraceEventNameInterpreter;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

/**
 * ViewerSorter for GeneralStatisticsGatherer.EventStatistics elements
 *
 */
public class TraceEventCountStatisticViewerSorter extends ViewerSorter
{
	int fSortIndex;
	
	boolean fReversed;
	
	/**
	 * Maps a column index to a criterion number; an index past the array end is used as is, so
	 * with {0, 3} column 1 sorts by average duration and column 4 by maximum duration.
	 */
	int[] fSortTranslation;
	
	ITraceEventProvider fEventProvider;
	
	public TraceEventCountStatisticViewerSorter()
	{
		super();
	}

	public void setEventProvider(ITraceEventProvider provider)
	{
		fEventProvider = provider;
	}	
	
	public void setReversed(boolean reverse)
	{
		fReversed = reverse;
	}
	
	public boolean getReversed()
	{
		return fReversed;
	}
	
	public void setSortTranslation(int[] translation)
	{
		fSortTranslation = translation;
	}
	
	public void setSortIndex(int index)
	{
		fSortIndex = index;
	}

	public int getSortIndex()
	{
		return fSortIndex;
	}
	
	/**
	 * Only e1 is type-checked here; a mismatched e2 is caught by the cast guard in compareEvents.
	 */
	public int compare(Viewer viewer, Object e1, Object e2)
	{
		if(e1 instanceof GeneralStatisticsGatherer.EventStatistics)
		{
			return compareEvents(viewer, e1, e2);
		}
		return 0;
	}

	public int compareEvents(Viewer viewer, Object e1, Object e2)
	{
		GeneralStatisticsGatherer.EventStatistics stat1;
		GeneralStatisticsGatherer.EventStatistics stat2;
		// If either element is not EventStatistics the cast throws and the plain ViewerSorter
		// comparison is used instead.
		try
		{
			stat1 = (GeneralStatisticsGatherer.EventStatistics)e1;
			stat2 = (GeneralStatisticsGatherer.EventStatistics)e2;
		}
		catch(Exception ex)
		{
			return super.compare(viewer, e1, e2);
		}
		int index;
		if((fSortTranslation != null) && (fSortIndex < fSortTranslation.length))
		{
			index = fSortTranslation[fSortIndex];
		}
		else
		{
			index = fSortIndex;
		}
		int ret;
		switch(index)
		{
			case 0: // event name
			{
				if(fEventProvider == null)
				{
					int i = 0;
				}
				TraceEventNameInterpreter nameInterpreter = new TraceEventNameInterpreter(fEventProvider.getEventPropertiesContainer());
				ret = nameInterpreter.getEventString(TraceCodes.getEventClass(stat1.header), TraceCodes.getEventCode(stat1.header)).compareTo(nameInterpreter.getEventString(TraceCodes.getEventClass(stat2.header), TraceCodes.getEventCode(stat2.header)));
				// The result is negated when fReversed is false, so the default order is
				// descending: names run Z to A unless reversed.
				ret = (fReversed) ? ret : -1 *  ret;
			}
			break;

			case 1: // start events
			{
				long lret = stat1.stats.getStartEventCount() - stat2.stats.getStartEventCount();
				// The long difference is reduced to its sign; start counts 7 and 3 give 4, then 1,
				// then -1 after the default negation, putting 7 first.
				ret = (lret == 0) ? 0 : (lret < 0) ? -1 : 1;
				ret = (fReversed) ? ret : -1 *  ret;
			}
			break;
			
			case 2: // end events 
			{
				if(stat1.stats.hasExitCount() && stat2.stats.hasExitCount())
				{
					long lret = stat1.stats.getEndEventCount() - stat2.stats.getEndEventCount();
					ret = (lret == 0) ? 0 : (lret < 0) ? -1 : 1;
					ret = (fReversed) ? ret : -1 *  ret;
				}
				else
				{
					// When only one row has an end count it goes first whatever fReversed says, so
					// rows without the value stay at the bottom in both directions.
					if(stat1.stats.hasExitCount())
					{
						ret = -1;
					}
					else if(stat2.stats.hasExitCount())
					{
						ret = 1;
					}
					else
					{
						ret = 0;
					}
				}
			}
			break;
			
			case 3: // average duration
			{
				if(stat1.stats.hasDuration() && stat2.stats.hasDuration())
				{
					// Averages are truncated to long before subtracting, so 2.7 and 2.2 both
					// become 2 and count as equal.
					long lret = (long)stat1.stats.getAvgDuration() - (long)stat2.stats.getAvgDuration();
					ret = (lret == 0) ? 0 : (lret < 0) ? -1 : 1;
					ret = (fReversed) ? ret : -1 *  ret;
				}
				else
				{
					if(stat1.stats.hasDuration())
					{
						ret = -1;
					}
					else if(stat2.stats.hasDuration())
					{
						ret = 1;
					}
					else
					{
						ret = 0;
					}
				}
			}
			break;
			
			case 4: // maximum duration
			{
				if(stat1.stats.hasDuration() && stat2.stats.hasDuration())
				{
					long lret = stat1.stats.getMaxDuration() - stat2.stats.getMaxDuration();
					ret = (lret == 0) ? 0 : (lret < 0) ? -1 : 1;
					ret = (fReversed) ? ret : -1 *  ret;
				}
				else
				{
					if(stat1.stats.hasDuration())
					{
						ret = -1;
					}
					else if(stat2.stats.hasDuration())
					{
						ret = 1;
					}
					else
					{
						ret = 0;
					}
				}
			}
			break;
			
			case 5: // minimum duration
			{
				if(stat1.stats.hasDuration() && stat2.stats.hasDuration())
				{
					long lret = stat1.stats.getMinDuration() - stat2.stats.getMinDuration();
					ret = (lret == 0) ? 0 : (lret < 0) ? -1 : 1;
					ret = (fReversed) ? ret : -1 *  ret;
				}
				else
				{
					if(stat1.stats.hasDuration())
					{
						ret = -1;
					}
					else if(stat2.stats.hasDuration())
					{
						ret = 1;
					}
					else
					{
						ret = 0;
					}
				}
			}
			break;
			
			case 6: // total duration
			{
				if(stat1.stats.hasDuration() && stat2.stats.hasDuration())
				{
					long lret = stat1.stats.getTotalDuration() - stat2.stats.getTotalDuration();
					ret = (lret == 0) ? 0 : (lret < 0) ? -1 : 1;
					ret = (fReversed) ? ret : -1 *  ret;
				}
				else
				{
					if(stat1.stats.hasDuration())
					{
						ret = -1;
					}
					else if(stat2.stats.hasDuration())
					{
						ret = 1;
					}
					else
					{
						ret = 0;
					}
				}
			}
			break;
			
			// Criterion numbers above 6 leave the order unchanged.
			default:
			{
				ret = 0;
			}
		}
		return ret;
	}
}
