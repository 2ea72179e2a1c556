/*
 * Orders process rows in a JFace viewer by a column tag and can reverse that order. The
 * viewer-facing compare uses the stored tag and direction only when both elements are process data
 * elements. Otherwise it defers to the superclass's default ordering. The static compare can also
 * be called directly: a fixed set of tags compares numeric values read through ProcessHelper, and
 * every other tag compares the label text from ProcessLabelProvider, ignoring case.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ProcessViewerSorter  extends ViewerSorter  {
	boolean freversed = false;
	int ftag          = 0x35;
	/**
	 * Constructor for ViewerSorter.
	 */
	public ProcessViewerSorter() {
		super();
	}

	/**
	 * Constructor for ViewerSorter.
	 */
	public ProcessViewerSorter(Collator collator) {
		super(collator);
	}

	/**
	 * Returning true makes the viewer treat a change to any property as one that may affect sort
	 * order.
	 */
	public boolean isSorterProperty(Object element, String property) {
		return true;
	}
	
	public void setReversed ( boolean rev )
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
	
	/**
	 * Returns a number reflecting the order of the two given elements.
	 * and the enumerated tag field being used for sorting
	 */
	public int compare( Viewer viewer, Object o1, Object o2 )
	{
	    if( (o1 instanceof ITargetDataElement) && (o2 instanceof ITargetDataElement) ) 
		{
	        // A process paired with a non-process element falls through to super.compare, so tag
	        // ordering applies only between two processes.
	        if(  (((ITargetElement)o1).getType() == ITargetElement.TYPE_PROC) &&
	             (((ITargetElement)o2).getType() == ITargetElement.TYPE_PROC) )
	        {
		
	            ITargetDataElement p1 = (ITargetDataElement)o1;
	            ITargetDataElement p2 = (ITargetDataElement)o2;
	            return compare(p1,p2,ftag,freversed);
	        }
		}
		return super.compare(viewer, o1, o2);
	}
	
	public static int compare( ITargetDataElement p1, ITargetDataElement p2, int tag, boolean reversed )
	{
	    int ret;
	    String n1, n2;
	    switch( tag )
	    {
	        case 72:
	            ret = compareLong(ProcessHelper.getCPUTimeDelta(p1),ProcessHelper.getCPUTimeDelta(p2));
	            break;
	        case 51:
	            ret = ProcessHelper.getPid(p1) - ProcessHelper.getPid(p2);
	            break;
	        case 67:
	            ret = compareLong(ProcessHelper.getDataSize(p1),ProcessHelper.getDataSize(p2));
	            break;
	        case 66:
	            ret = compareLong(ProcessHelper.getCodeSize(p1),ProcessHelper.getCodeSize(p2));
	            break;
	        case 68:
	            ret = compareLong(ProcessHelper.getHeapSize(p1),ProcessHelper.getHeapSize(p2));
	            break;
	        case 75:
	            ret = compareLong(ProcessHelper.getAllocatedStackSize(p1),ProcessHelper.getAllocatedStackSize(p2));
	            break;
	        case 64:
	            ret = compareLong(ProcessHelper.getStartTime(p1),ProcessHelper.getStartTime(p2));
	            break;
	        case 65:
	            ret = compareLong(ProcessHelper.getCPUTime(p1),ProcessHelper.getCPUTime(p2));
	            break;
	        default:
	            // Tags not listed above, including the initial 0x35, sort by display text, so
	            // "abc" and "ABC" compare equal.
	            n1 = ProcessLabelProvider.getText(p1,tag);
	            n2 = ProcessLabelProvider.getText(p2,tag);
	            ret = n1.compareToIgnoreCase(n2);
	            break;
	    }
	    // Negating flips ascending to descending, and ties stay 0.
	    return (reversed ? -1 * ret : ret);
	}
	
	private static int compareLong( long a, long b )
	{
	    if( a == b ) return 0;
	    // Reduces the difference to a sign: comparing 5 with 9 gives -1.
	    return (a-b) < 0 ? -1 : 1;
	}
	
}
