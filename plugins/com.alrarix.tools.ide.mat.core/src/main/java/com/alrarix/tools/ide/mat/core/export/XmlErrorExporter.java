/*
 * Writes the "errors" section of a session's XML export, turning each memory error event into an
 * error element. The element's attributes hold event id, timestamp, process, thread, cpu,
 * operation kind, message, severity and state, and up to two backtrace children follow: the event
 * trace, then the allocation trace. exportBackTrace renders one locator as a container tag
 * carrying pointer and trap function, with one empty trace element per frame. XmlExporter installs
 * this as the current sub exporter and forwards count, iterator and per-event calls to it.
 */
package com.alrarix.tools.ide.mat.core.export;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMSession;

import java.util.HashMap;

/**
 * Helper class to write all the error memory entries
 * section in the XML file resulting from an export 
 * of the Memory Analysis data collected.
 * 
 * See XmlExporter for details on the entire structure.
 */
public class XmlErrorExporter extends XmlOneExporter {

	public static final String SECTION = "errors"; //$NON-NLS-1$
	public static final String ERROR = "error"; //$NON-NLS-1$
	public static final String TRACE = "trace"; //$NON-NLS-1$
	public static final String EVENT_TRACE = "eventTrace"; //$NON-NLS-1$
	public static final String ALLOC_TRACE = "allocTrace"; //$NON-NLS-1$
	public static final String LINE = "line"; //$NON-NLS-1$
	public static final String FILE = "file"; //$NON-NLS-1$
	public static final String DLLNAME = "dllname"; //$NON-NLS-1$
	public static final String FUNCTION = "function"; //$NON-NLS-1$
	public static final String RELOC_ADDRESS = "relocAddress"; //$NON-NLS-1$
	public static final String ADDRESS = "address"; //$NON-NLS-1$
    public static final String STATE = "state"; //$NON-NLS-1$
	public static final String TRAP_FUNCTION = "trapFunction"; //$NON-NLS-1$

	public static final String POINTER = "pointer"; //$NON-NLS-1$
	public static final String SEVERITY = "severity"; //$NON-NLS-1$
	public static final String MESSAGE = "message"; //$NON-NLS-1$
	public static final String ALLOC_KIND = "allocKind"; //$NON-NLS-1$
	public static final String CPU = "cpu"; //$NON-NLS-1$
	public static final String THREAD_ID = "threadId"; //$NON-NLS-1$
	public static final String PROCESS_ID = "processId"; //$NON-NLS-1$
	public static final String TIME_STAMP = "timeStamp"; //$NON-NLS-1$
	public static final String EVENT_ID = "eventId"; //$NON-NLS-1$

	@Override
	public String getSectionTag() {
		return (SECTION);
	}

	public XmlErrorExporter(XmlWriter writer) {
		super(writer);
	}
	
	@Override
    public void printEvent(IMemoryEvent event_p) {
        // Events that are not error events are ignored and produce no element.
        if(event_p instanceof IMemoryErrorEvent){
            HashMap atts = new HashMap();

            IMemoryErrorEvent event = (IMemoryErrorEvent)event_p;
            atts.put(EVENT_ID,Long.toString(event.getEventID()));
            atts.put(TIME_STAMP,Long.toString(event.getTimeStamp()));
            atts.put(PROCESS_ID, Long.toString(event.getPID()));
            atts.put(THREAD_ID, Long.toString(event.getTID()));
            atts.put(CPU, Long.toString(event.getCPU()));
            // The operation type goes through the same DataHelper conversion that the allocations
            // section uses for its allocKind, so both sections spell kinds alike.
            atts.put(ALLOC_KIND, DataHelper.traceKindToString(event.getOperationType()));
            atts.put(MESSAGE, event.getMessage());
            atts.put(SEVERITY,Integer.toString(event.getSeverity()));;
            atts.put(STATE,Integer.toString(event.getState()));
            
            IBacktraceLocator backtrace = event.getEventLocator();
            // The error tag must be started before both traces are exported so they become its
            // children; the event trace is always written before the allocation trace.
            writer.startTag(ERROR,atts);
            exportBackTrace(backtrace, EVENT_TRACE);
            backtrace = event.getAllocationLocator();
            exportBackTrace(backtrace,ALLOC_TRACE);
            writer.endTag(ERROR);
        }
    }
	/**
	 * A null locator writes nothing, so an error without an allocation locator simply lacks the
	 * allocTrace child; traceTag picks the element name so one routine serves both traces.
	 */
	private void exportBackTrace(IBacktraceLocator backtrace,String traceTag){
		if(backtrace != null){
            HashMap atts = new HashMap();
            // Addresses are written in base 16 with a 0x prefix, for example a pointer of 255
            // becomes "0xff".
            atts.put(POINTER,"0x"+backtrace.getPointer().toString(16)); //$NON-NLS-1$
            atts.put(TRAP_FUNCTION,backtrace.getTrapFunction());
            writer.startTag(traceTag,atts);
            IBacktrace[] traces = backtrace.getBacktraces();
            for(int i=0;i<traces.length;i++){
                IBacktrace trace = traces[i];
                HashMap traceatts = new HashMap();
                traceatts.put(ADDRESS,"0x"+trace.getAddress().toString(16)); //$NON-NLS-1$
                // A relocation address whose int value is 0 is left out instead of being written
                // as "0x0".
                if(trace.getRelocAddress().intValue() != 0){
                	traceatts.put(RELOC_ADDRESS,"0x"+trace.getRelocAddress().toString(16)); //$NON-NLS-1$
                }
                // Empty function, library and file names are omitted, so the attribute is absent
                // rather than present with an empty value.
                if(trace.getFuntionName().length() > 0){
                	traceatts.put(FUNCTION,trace.getFuntionName());
                }
                if(trace.getDLLName().length() > 0){
                	traceatts.put(DLLNAME,trace.getDLLName());
                }
                if(trace.getFilename().length() > 0){
                	traceatts.put(FILE,trace.getFilename());
                }
                // Line numbers of 0 or below are treated as unknown and omitted.
                if(trace.getLineNumber() > 0){
                	traceatts.put(LINE,Long.toString(trace.getLineNumber()));
                } 
                // Frames carry only attributes, so each trace tag is closed right after it is
                // started.
                writer.startTag(TRACE,traceatts,false);
                writer.endTag(TRACE);
            }
            writer.endTag(traceTag);
		}
	}
	public IMemoryEventIterator getEventIterator(IMSession session) {
		// Uses the same empty map as getEventCount so the iterated errors match the section's num
		// count.
		return session.getErrorEvents(EMPTY_MAP);
	}
	public long getEventCount(IMSession session) {
		return session.getErrorEventsCount(EMPTY_MAP);
	}
}
