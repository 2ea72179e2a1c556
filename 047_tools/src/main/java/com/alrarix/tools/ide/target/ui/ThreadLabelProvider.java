/*
 * Turns thread elements into table cell text for a JFace viewer, where each column is bound to one
 * of the LABEL_ tag constants. The tags run in sequence from LABEL_UNKNOWN, so subtracting
 * LABEL_UNKNOWN from a tag gives its index in fheaders, and the static header methods convert
 * between header strings and tags in both directions. A viewer sets the column order through
 * setColumnIndices or the int[] constructor. getColumnHeaders and getColumnText then read that
 * same flegend array, and the static getThreadLabel does the formatting for each tag and is also
 * reused for text sorting.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.ThreadHelper;
import com.alrarix.tools.utils.Fmt;
import com.alrarix.tools.utils.TimeFmt;
import com.alrarix.tools.utils.nto.QNXProcessThread;
import com.alrarix.tools.utils.nto.QNXSched;

import java.util.Date;

import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.swt.graphics.Image;

public class ThreadLabelProvider extends LabelProvider implements ITableLabelProvider
{
    /**
     * Tag values must stay consecutive and in the same order as fheaders, because every lookup
     * computes fheaders[tag - LABEL_UNKNOWN].
     */
    public static final int LABEL_UNKNOWN = 100;
    public static final int LABEL_TID = 101;
    public static final int LABEL_STATE = 102;
    public static final int LABEL_PRIORITY = 103;
    public static final int LABEL_SCHED = 104;
    public static final int LABEL_SIG_ALL = 105;
    public static final int LABEL_SIG_BLOCK = 106;
    public static final int LABEL_SIG_PENDING = 107;
    public static final int LABEL_BLOCKED = 108;
    public static final int LABEL_STACK_ALL = 109;
    public static final int LABEL_STACK_SIZE = 110;
    public static final int LABEL_VSTACK_SIZE = 111;
    public static final int LABEL_STACK_START = 112;
    public static final int LABEL_IP = 113;
    public static final int LABEL_SP = 114;
    public static final int LABEL_CPU_TIME = 115;
    public static final int LABEL_PID = 116;
    public static final int LABEL_PRIO_SCHED = 117;
    public static final int LABEL_START_TIME = 118;
    
    /**
     * Entry i is the header for tag LABEL_UNKNOWN + i, so the empty entry at index 0 belongs to
     * LABEL_UNKNOWN and the last entry, "Start Time", belongs to LABEL_START_TIME (118).
     */
    static final String[] fheaders = {
        "",             // LABEL_UNKNOWN 100 start here
        "Thread",       // LABEL_TID 
        "State",       // LABEL_STATE
        "Priority",   // LABEL_PRIORITY
        "Algorithm",      // LABEL_SCHED
        "Signals Blocked/Pending", // LABEL_SIG_ALL
        "Signals Blocked",   // LABEL_SIG_BLOCK,
        "Signals Pending",   // LABEL_SIG_PENDING
        "Blocked on",        // LABEL_BLOCKED
        "Stack",           // LABEL_STACK_ALL 
        "Allocated Stack",     //     LABEL_STACK_SIZE
        "Stack Space",    // LABEL_VSTACK_SIZE
        "Stack Start",    // LABEL_STACK_START
        "IP",             // LABEL_IP
        "SP",             // LABEL_SP
        "CPU Time",        // LABEL_CPU_TIME
        "Process",             // LABEL_PID
        "Priority Name",             // LABEL_PRIO_SCHED
        "Start Time"
	};
    
    /**
     * Column tags in display order, one per table column; stays null until setColumnIndices runs,
     * which the no-argument constructor never does.
     */
    int[] flegend;
    
    public ThreadLabelProvider()
    {
    }
    
    public ThreadLabelProvider(int[] legend)
    {
        setColumnIndices(legend);
    }
    
    public void setColumnIndices(int[] legend)
    {
	    // Copies the caller's array instead of keeping it, and replaces any tag outside 101..118
	    // with LABEL_UNKNOWN; for example {101, 999, 100} becomes {101, 100, 100}, so later
	    // fheaders lookups stay in bounds.
	    flegend = new int[legend.length];
        for (int i = 0; i < legend.length; i++) {
            if (legend[i] > LABEL_UNKNOWN && legend[i] < LABEL_UNKNOWN+fheaders.length)
                flegend[i] = legend[i];
            else
                flegend[i] = LABEL_UNKNOWN;
        }
    }
    
    public int[] getColumnIndices()
    {
        return flegend;
    }
    
    public String[] getColumnHeaders()
	{
		// With no legend set this returns an empty array instead of failing. Each header is found
		// by offset; for example tag 103 gives fheaders[3], "Priority".
		String[] hdr = new String[(flegend != null ? flegend.length : 0)];
        for (int i = 0; i < hdr.length; i++) {
            hdr[i] = fheaders[flegend[i]-LABEL_UNKNOWN];
        }
        return hdr;
	}
    
    public static String[] getAllHeaders()
    {
       // Leaves out the empty LABEL_UNKNOWN entry, so the result holds 18 headers and position k
       // corresponds to tag LABEL_UNKNOWN + k + 1.
       String[] ret = new String[fheaders.length - 1];
       System.arraycopy(fheaders, 1, ret, 0, fheaders.length -1);
       
       return ret;
    }
    
    /**
     * Maps header names to label tags, storing them from storageArrayStart on.
     * Unknown headers map to LABEL_UNKNOWN.
     */
    public static int[] getTagsFromHeaders(String[] headers, int[] storageArray, int storageArrayStart)
    {
        for (int i = 0; i < headers.length; i++) {
            // The extra pass where j equals fheaders.length is the not-found case. Matching is
            // exact and case-sensitive; for example {"State", "Foo"} yields {102, 100}, and an
            // empty header also yields LABEL_UNKNOWN because it matches index 0. storageArray
            // needs room for headers.length entries from storageArrayStart on.
            for (int j = 0; j <= fheaders.length; j++) {
                if (j == fheaders.length) {
                    storageArray[i + storageArrayStart] = LABEL_UNKNOWN;
                    break;
                } else if (fheaders[j].equals(headers[i])) {
                    storageArray[i + storageArrayStart] = LABEL_UNKNOWN + j ;
                    break;
                }
            }
        }
        return storageArray;
    }

    public static int[] getTagsFromHeaders(String[] headers)
    {
        int[] new_tags = new int[headers.length];
        return getTagsFromHeaders(headers, new_tags, 0);
	}


    
    public Image getColumnImage(Object element, int columnIndex)
    {
        // Columns beyond the legend, and any call made before a legend is set, get no image.
        if (flegend != null && columnIndex < flegend.length) {
	        if (element instanceof ITargetElement
	        		&& ((ITargetElement)element).getType() == 1) {
	        	ITargetElement td = (ITargetElement) element;
	        	int type = flegend[columnIndex];
	        	return getThreadImage(td, type);
	        }
        }
        return null;
    }

    public String getColumnText(Object element, int columnIndex)
    {
        // A column past the legend gives an empty cell, while an element that is not a type-2
        // ITargetElement gives "??".
        if (flegend != null && columnIndex < flegend.length) {
	        if (element instanceof ITargetElement
	        		&& ((ITargetElement)element).getType() == 2) {
	        	ITargetElement td = (ITargetElement) element;
	        	int type = flegend[columnIndex];
	        	String ret = getThreadLabel(td, type);
	        	// getThreadLabel returns null for tags it has no case for, so the cell shows empty
	        	// text instead.
	        	if (ret == null)
	        	    ret = "";
	            return ret;
	        } else {
		        return "??";
	        }
        } else {
            return "";
        }
    }

    public static String getThreadLabel(ITargetElement td, int type)
    {
        // Any tag without a case falls through to return null, which callers here turn into an
        // empty string.
        switch (type) {
        case LABEL_UNKNOWN:
            return "";
        case LABEL_TID:
            return Integer.toString(ThreadHelper.getTid(td));
        case LABEL_STATE:
            return QNXProcessThread.toString(ThreadHelper.getState(td));
        case LABEL_PRIORITY:
            return Integer.toString(ThreadHelper.getPriority(td));
        case LABEL_SCHED:
            return QNXSched.toString(ThreadHelper.getSchedulingAlg(td));
        case LABEL_SIG_ALL:
            // Both masks are formatted with Fmt.toHex at width 16 and joined with a slash, blocked
            // mask first.
            return new StringBuffer(Fmt.toHex(16, ThreadHelper.getBlockedSignalMask(td)))
                    .append("/") //$NON-NLS-1$
                    .append(Fmt.toHex(16, ThreadHelper.getPendingSignalMask(td))).toString();
        case LABEL_SIG_BLOCK:
            return Fmt.toHex(16, ThreadHelper.getBlockedSignalMask(td));
        case LABEL_SIG_PENDING:
            return Fmt.toHex(16, ThreadHelper.getPendingSignalMask(td));
        case LABEL_BLOCKED :
            return ThreadHelper.getBlockedInfo(td);
        case LABEL_STACK_ALL:
            // Both sizes use integer division by 1024, so 8192 and 524288 bytes give "8K/512K",
            // and 1500 bytes shows as "1K".
            return new StringBuffer(String.valueOf(ThreadHelper.getStackSize(td)/1024)).append("K") //$NON-NLS-1$
            .append("/") //$NON-NLS-1$
            .append(ThreadHelper.getVStackSize(td)/1024).append("K").toString();
        case LABEL_STACK_SIZE:
            return new StringBuffer(String.valueOf(ThreadHelper.getStackSize(td)/1024)).append("K").toString();
        case LABEL_VSTACK_SIZE:
            return new StringBuffer(String.valueOf(ThreadHelper.getVStackSize(td)/1024)).append("K").toString();
        case LABEL_STACK_START :
            return Fmt.toHex(8,ThreadHelper.getStackBase(td)); 
        case LABEL_IP:
            return Fmt.toHex(8,ThreadHelper.getIP(td)); 
        case LABEL_SP :
            return Fmt.toHex(8,ThreadHelper.getSP(td)); 
        case LABEL_CPU_TIME :
        	long thetime = ThreadHelper.getCPUTime(td);
	    	return TimeFmt.toString(thetime);
        case LABEL_PID : return ProcessHelper.getShortName(ThreadHelper.getProcess(td)); 
        case LABEL_PRIO_SCHED : 
            // The priority number is followed directly by the short scheduling name, with no
            // separator between them.
            return new StringBuffer(String.valueOf(Integer.toString(ThreadHelper.getPriority(td))))
            		.append(QNXSched.toStringShort(ThreadHelper.getSchedulingAlg(td))).toString();
        case LABEL_START_TIME : {
  	      // start time is in nanoseconds
  	      Date date = new Date(ThreadHelper.getStartTime(td)/1000000);
  	      return date.toString();
        }
        default:
            break;
        }
        return null;
    }

    public static Image getThreadImage(ITargetElement td, int type)
    {
        // Supplies no image for any tag, and getColumnImage passes this result straight through to
        // the viewer.
        return null;
    }
}
