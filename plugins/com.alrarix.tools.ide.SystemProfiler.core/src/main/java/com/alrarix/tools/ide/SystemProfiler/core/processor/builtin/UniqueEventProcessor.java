package com.alrarix.tools.ide.SystemProfiler.core.processor.builtin;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.TraceCodes;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.Arrays;

/**
 * This processor finds all unique event headers.
 * 
 */
public class UniqueEventProcessor implements ITraceLoadParticipant
{
    /**
     * Kept sorted ascending with no duplicates. The binary search in nextEvent depends on this.
     */
    int[] headers = new int[0];
    
    /**
     * Return cloning of the headers array, this is
     * for ifyou want to be a busy boy and order the headers
     * by name first (or something...);
     */
    public int[] getUniqueHeaders()
    {
        // A copy is returned, so callers can reorder it without breaking the sorted internal
        // array.
        return headers.clone();
    }
    
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipant#beginLoad(com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider)
     */
    public void beginLoad(ITraceEventProvider src) {		
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipant#finishLoad(com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider)
     */
    public void finishLoad(ITraceEventProvider src) {
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipant#nextEvent(com.alrarix.tools.ide.SystemProfiler.core.TraceEvent)
     */
    public void nextEvent(TraceEvent ev) {
        // insert the header into the sorted array if it is not there yet
        int entry = TraceCodes.makeEventHeader(ev.getClassId(), ev.getEventId());
        int index = Arrays.binarySearch(headers, entry);
        if (index < 0) {
            // A missing key comes back as -(insertion point) - 1, e.g. -3 becomes index 2.
            index = -1 * (index + 1);
            // The array grows by exactly one slot for each new header. Known headers allocate
            // nothing.
            int[] newheaders = new int[headers.length + 1];
            // The elements before and after the insertion point are copied around the new slot,
            // e.g. {1,5,9} plus 7 gives index 2 and {1,5,7,9}.
            if (index != 0) System.arraycopy(headers, 0, newheaders, 0, index);
            newheaders[index] = entry;
            if (index != headers.length)
                System.arraycopy(headers, index, newheaders,
                        index + 1, headers.length - index);
            headers = newheaders;
        }
    }
}
