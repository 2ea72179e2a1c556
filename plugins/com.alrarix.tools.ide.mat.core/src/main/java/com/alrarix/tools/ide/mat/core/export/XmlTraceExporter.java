/*
 * Writes the "allocations" section of a session's XML export, turning each trace event into an
 * allocEvent element. Its attributes give event id, timestamp, process, thread, cpu, allocation
 * kind, allocated and requested size, and the matching event id as freedId; when the event has a
 * locator they also give the pointer and trap function. The locator's frames then become empty
 * trace children, formatted exactly as in the errors section. XmlExporter installs this as the
 * current sub exporter and forwards count, iterator and per-event calls to it.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.util.HashMap;

/**
 * Helper class to write all the trace memory entries
 * section in the XML file resulting from an export 
 * of the Memory Analysis data collected.
 * 
 * See XmlExporter for details on the entire structure.
 */
public class XmlTraceExporter extends XmlOneExporter {


	public static final String SECTION = "allocations"; //$NON-NLS-1$
	public static final String TRACE = "trace"; //$NON-NLS-1$
	public static final String LINE = "line"; //$NON-NLS-1$
	public static final String FILE = "file"; //$NON-NLS-1$
	public static final String DLLNAME = "dllname"; //$NON-NLS-1$
	public static final String FUNCTION = "function"; //$NON-NLS-1$
	public static final String RELOC_ADDRESS = "relocAddress"; //$NON-NLS-1$
	public static final String ADDRESS = "address"; //$NON-NLS-1$
	public static final String ALLOC_EVENT = "allocEvent"; //$NON-NLS-1$
	public static final String TRAP_FUNCTION = "trapFunction"; //$NON-NLS-1$

	public static final String POINTER = "pointer"; //$NON-NLS-1$
	public static final String ALLOCATED_SIZE = "allocatedSize"; //$NON-NLS-1$
	public static final String ALLOC_KIND = "allocKind"; //$NON-NLS-1$
	public static final String CPU = "cpu"; //$NON-NLS-1$
	public static final String THREAD_ID = "threadId"; //$NON-NLS-1$
	public static final String PROCESS_ID = "processId"; //$NON-NLS-1$
	public static final String TIME_STAMP = "timeStamp"; //$NON-NLS-1$
	public static final String EVENT_ID = "eventId"; //$NON-NLS-1$
    public static final String REQUESTED_SIZE = "requestedSize"; //$NON-NLS-1$
    public static final String FREED_ID = "freedId"; //$NON-NLS-1$

	@Override
	public String getSectionTag() {
		return SECTION;
	}

	public XmlTraceExporter(XmlWriter writer) {
		super(writer);
	}


	@Override
	public void printEvent(IMemoryEvent event_p) {
        // Events that are not trace events are ignored and produce no element.
        if(event_p instanceof IMemoryTraceEvent){
            HashMap atts = new HashMap();
            IMemoryTraceEvent event = (IMemoryTraceEvent)event_p;
            atts.put(EVENT_ID,Long.toString(event.getEventID()));
            atts.put(TIME_STAMP,Long.toString(event.getTimeStamp()));
            atts.put(PROCESS_ID, Long.toString(event.getPID()));
            atts.put(THREAD_ID, Long.toString(event.getTID()));
            atts.put(CPU, Long.toString(event.getCPU()));
            atts.put(ALLOC_KIND, DataHelper.traceKindToString(event.getTraceKind()));
            atts.put(ALLOCATED_SIZE,Long.toString(event.getAllocatedSize()));
            atts.put(REQUESTED_SIZE,Long.toString(event.getRequestedSize()));
            // The matching id is read through a cast to the concrete MemoryTraceEvent class, so
            // every trace event passed here must be of that class or the cast throws
            // ClassCastException.
            atts.put(FREED_ID,Long.toString(((MemoryTraceEvent)event).getMatchingEventID()));
            IBacktraceLocator backtrace = event.getEventLocator();
            // Pointer and trap function must be put into the map before startTag, since attributes
            // go out with the start tag; without a locator both attributes are absent.
            if(backtrace != null){
                atts.put(POINTER,"0x"+backtrace.getPointer().toString(16)); //$NON-NLS-1$
                atts.put(TRAP_FUNCTION,backtrace.getTrapFunction());
            }
            writer.startTag(ALLOC_EVENT,atts);
            // Checked again after the start tag so frames nest inside allocEvent; an event with no
            // locator yields an allocEvent with no children.
            if(backtrace != null ){
	            IBacktrace[] traces = backtrace.getBacktraces();
	            for(int i=0;i<traces.length;i++){
	                IBacktrace trace = traces[i];
	                HashMap traceatts = new HashMap();
	                // Written in base 16 with a 0x prefix, for example an address of 4096 becomes
	                // "0x1000".
	                traceatts.put(ADDRESS,"0x"+trace.getAddress().toString(16)); //$NON-NLS-1$
	                // A relocation address whose int value is 0 is omitted rather than written as
	                // "0x0".
	                if(trace.getRelocAddress().intValue() != 0){
	                	traceatts.put(RELOC_ADDRESS,"0x"+trace.getRelocAddress().toString(16)); //$NON-NLS-1$
	                }
	                // Empty function, library and file names are left out so that absent data
	                // shows as a missing attribute.
	                if(trace.getFuntionName().length() > 0){
	                	traceatts.put(FUNCTION,trace.getFuntionName());
	                }
	                if(trace.getDLLName().length() > 0){
	                	traceatts.put(DLLNAME,trace.getDLLName());
	                }
	                if(trace.getFilename().length() > 0){
	                	traceatts.put(FILE,trace.getFilename());
	                }
	                // Line numbers of 0 or below count as unknown and are not written.
	                if(trace.getLineNumber() > 0){
	                	traceatts.put(LINE,Long.toString(trace.getLineNumber()));
	                } 
	                writer.startTag(TRACE,traceatts,false);
	                writer.endTag(TRACE);
	            }
	        }
            writer.endTag(ALLOC_EVENT);
        }
	}
	
	@Override
	public IMemoryEventIterator getEventIterator(IMSession session){
		// Passes the same empty map as getEventCount, so the iterated events match the num count
		// on the section tag.
		return (session.getTraceEvents(EMPTY_MAP));
	}

	@Override
	public long getEventCount(IMSession session){
		return (session.getTraceEventsCount(EMPTY_MAP));
	}
}
