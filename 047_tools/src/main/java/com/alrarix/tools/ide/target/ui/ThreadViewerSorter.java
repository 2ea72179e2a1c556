/*
 * Orders the thread rows of a JFace viewer by one column tag from ThreadLabelProvider, optionally
 * reversed. The viewer-facing compare handles only pairs where both elements are type-2
 * ITargetElements and leaves every other pair to ViewerSorter. The static compare uses numeric
 * comparison for the numeric columns and case-insensitive comparison of the formatted labels for
 * the rest. setTag and setReversed change state that the next compare call reads.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ThreadHelper;

import java.text.Collator;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerSorter;

public class ThreadViewerSorter extends ViewerSorter
{
    /**
     * Sort state read on every compare call; a change takes effect only when the viewer sorts
     * again.
     */
    boolean freversed = false;
    int ftag = 53;

    /**
     * Creates a new instance of the receiver where items will be sorted using
     * the default comparator.
     */
    public ThreadViewerSorter()
    {
        super();
    }
    /**
     * Creates a new instance of the receiver where items will be sorted using
     * the provided collator.
     * @param collator
     */
    public ThreadViewerSorter(Collator collator)
    {
        super(collator);
    }

    
    public void setReversed(boolean reversed)
    {
        freversed = reversed;
    }

    public boolean getReversed()
    {
        return freversed;
    }
    
    public void setTag(int tag)
    {
        ftag = tag;
    }

    public int getTag()
    {
        return ftag;
    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.viewers.ViewerSorter#compare(org.eclipse.jface.viewers.Viewer, java.lang.Object, java.lang.Object)
     */
    public int compare(Viewer viewer, Object o1, Object o2)
    {
        // Mixed pairs and pairs of non-thread elements fall back to the collator-based default
        // ordering.
        if (o1 instanceof ITargetElement
                && o2 instanceof ITargetElement
                && ((ITargetElement)o1).getType() == 2
                && ((ITargetElement)o2).getType() == 2) {
            ITargetElement t1 = (ITargetElement)o1;
            ITargetElement t2 = (ITargetElement)o2;
            return compare(t1, t2, ftag, freversed);
        }
        return super.compare(viewer, o1, o2);
    }
    
    public static int compare(ITargetElement t1, ITargetElement t2, int tag, boolean reversed)
            {
        int ret = 0;
       	switch (tag) {
        case ThreadLabelProvider.LABEL_TID :
            // The int fields are compared by subtraction, and only the sign of the result decides
            // the order.
            ret = ThreadHelper.getTid(t1) - ThreadHelper.getTid(t2);
            break;
        case ThreadLabelProvider.LABEL_PRIORITY :
            ret = ThreadHelper.getPriority(t1) - ThreadHelper.getPriority(t2);
            break;
        case ThreadLabelProvider.LABEL_STACK_SIZE :
        	ret = compareLong(ThreadHelper.getStackSize(t1), ThreadHelper.getStackSize(t2));
        	break;
        case ThreadLabelProvider.LABEL_VSTACK_SIZE :
        	ret = compareLong(ThreadHelper.getVStackSize(t1), ThreadHelper.getVStackSize(t2));
        	break;
        case ThreadLabelProvider.LABEL_STACK_START:
        	ret = compareLong(ThreadHelper.getStackBase(t1), ThreadHelper.getStackBase(t2));
        	break;
        case ThreadLabelProvider.LABEL_IP :
        	ret = compareLong(ThreadHelper.getIP(t1), ThreadHelper.getIP(t2));
        	break;
        case ThreadLabelProvider.LABEL_SP :
        	ret = compareLong(ThreadHelper.getSP(t1), ThreadHelper.getSP(t2));
        	break;
        case ThreadLabelProvider.LABEL_CPU_TIME :
        	ret = compareLong(ThreadHelper.getCPUTime(t1), ThreadHelper.getCPUTime(t2));
        	break;
        case ThreadLabelProvider.LABEL_START_TIME :
        	ret = compareLong(ThreadHelper.getStartTime(t1), ThreadHelper.getStartTime(t2));
        	break;
        default :
            // Columns with no numeric case here, such as state, are ordered by their displayed
            // text, so the order follows the formatted strings and not the underlying values.
            String n1 = ThreadLabelProvider.getThreadLabel(t1, tag);
            String n2 = ThreadLabelProvider.getThreadLabel(t2, tag);
            // unknown tags have no label
            if (n1 == null)
                n1 = "";
            if (n2 == null)
                n2 = "";
            ret = (n1.compareToIgnoreCase(n2));
            break;
        }
        // Negating turns ascending order into descending; a result of 0 stays 0.
        return reversed ? -1 * ret : ret;
    }

    private static int compareLong(long a, long b)
    {
    	// Returns exactly -1, 0 or 1 without subtracting, so large long values such as addresses
    	// cannot wrap when the result has to fit in an int.
    	return (a == b) ? 0 : (a < b ? -1 : 1);
    }
}
