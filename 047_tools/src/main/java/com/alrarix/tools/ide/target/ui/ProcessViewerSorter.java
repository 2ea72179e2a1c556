/*
 * Orders process rows in a table by the column tag in ftag, short name by default, ascending or
 * reversed. The static compare compares PID, start time, CPU time and the three sizes as numbers,
 * and every other tag by the case-insensitive text from ProcessLabelProvider.getProcessLabel.
 * Pairs that are not both process elements fall back to ViewerSorter's own ordering.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ProcessHelper;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ProcessViewerSorter extends ViewerSorter 
	{
	boolean freversed = false;
	/**
	 * Holds a ProcessLabelProvider LABEL_* tag, so a table can sort by the tag of the clicked
	 * column.
	 */
	int ftag         = ProcessLabelProvider.LABEL_PID_SNAME;

	public ProcessViewerSorter() 
		{
		super();
		}

	/**
	 * Creates a process sorter that will use the given collator to sort
	 * strings.
	 *
	 * @param collator the collator to use to sort strings
	 */
	public ProcessViewerSorter(Collator collator) 
		{
		super(collator);
		}


	public void setReversed( boolean rev )
		{
		freversed = rev;
		}
		
	public boolean getReversed()
		{
		return freversed;
		}
		
	public void setTag( int tag )
		{
		ftag = tag;
		}	
		
	public int getTag()
		{
		return ftag;
		}


	public int compare(Viewer viewer, Object o1, Object o2) 
		{
		// type 1 is a process element
		if(o1 instanceof ITargetElement && o2 instanceof ITargetElement && 
						((ITargetElement)o1).getType() == 1 &&
						((ITargetElement)o2).getType() == 1)
			{
			ITargetElement p1 = (ITargetElement)o1;
			ITargetElement p2 = (ITargetElement)o2;
			return compare(p1,p2,ftag,freversed);
			}
		return super.compare(viewer, o1, o2);
		}

	/**
	 * Numeric columns are compared as numbers rather than as their formatted text, which could
	 * order differently from the values.
	 */
	public static int compare(ITargetElement p1, ITargetElement p2, int tag, boolean reversed)
		{
		int ret;
		switch(tag)
			{
			case ProcessLabelProvider.LABEL_PID:
				// Subtracts the two pids, so only the sign matters; for example pids 7 and 12 give
				// -5, so 7 sorts first.
				ret = ProcessHelper.getPid(p1) - ProcessHelper.getPid(p2);
				break;
			case ProcessLabelProvider.LABEL_START_TIME:
				ret = compareLong(ProcessHelper.getStartTime(p1),(ProcessHelper.getStartTime(p2)));
				break;
			case ProcessLabelProvider.LABEL_CPU_TIME:
				{
				long l1 = ProcessHelper.getCPUTime(p1);
				long l2 = ProcessHelper.getCPUTime(p2);
				ret = compareLong(l1,l2);
				break;
				}
			case ProcessLabelProvider.LABEL_CODE_SIZE:
				ret = compareLong(ProcessHelper.getCodeSize(p1),(ProcessHelper.getCodeSize(p2)));
				break;
			case ProcessLabelProvider.LABEL_DATA_SIZE:
				ret = compareLong(ProcessHelper.getDataSize(p1),(ProcessHelper.getDataSize(p2)));
				break;
			case ProcessLabelProvider.LABEL_HEAP_SIZE:
				ret = compareLong(ProcessHelper.getHeapSize(p1),(ProcessHelper.getHeapSize(p2)));
				break;
			
			// Any other tag compares label text ignoring case; for example "bash" comes before
			// "Init".
			default:
				{
				String n1 = ProcessLabelProvider.getProcessLabel(p1, tag);
				String n2 = ProcessLabelProvider.getProcessLabel(p2, tag);
				ret = n1.compareToIgnoreCase(n2);
				}
			}
		// Reversing negates the result, so 1 becomes -1 and a tie stays 0.
		return reversed ? -1 * ret : ret;
		}	
		
	/**
	 * Returns only -1, 0 or 1; for example a = 5 and b = 3 gives (5 - 3) = 2, which is positive,
	 * so the result is 1.
	 */
	private static int compareLong(long a, long b)
		{
		if (a == b) 
			return 0;
		return (a - b) < 0L ? -1 : 1;
		}
	}
