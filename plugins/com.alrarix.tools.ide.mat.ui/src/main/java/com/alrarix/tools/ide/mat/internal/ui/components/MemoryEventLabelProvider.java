/*
 * Turns memory-analysis events into display strings for table cells. One shared, eagerly created
 * instance reads kind, size, pointer, timing, thread and backtrace data from the event interfaces
 * and formats each value as text. Numeric codes map through two static switch tables, and sentinel
 * values such as -1 become "n/a". Source locations come from the first frame of an event's
 * backtrace locator, and group-event counts are capped at a row limit read from the plugin
 * preference store.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryGroupEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryLocatable;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import java.math.BigInteger;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

public class MemoryEventLabelProvider {

	/**
	 * Created eagerly and never reassigned, so every caller of getInstance shares one formatter
	 * that keeps no per-call state.
	 */
	private static MemoryEventLabelProvider instance = new MemoryEventLabelProvider();
	
	private static final String EMPTY = "";
	
	private static final String HEX_PREFIX = "0x";
	
	private static final String NA = "n/a";
	
	private MemoryEventLabelProvider() {		
	}
	
	public static MemoryEventLabelProvider getInstance() {
		return instance;
	}
	
	/**
	 * Codes without a case fall through to the default and return "UNKNOWN"; severityToString
	 * below works the same way.
	 */
	public static String traceKindToString(int kind) {
		String mesg = "UNKNOWN";

		switch(kind) {
		case 1:
			mesg = "malloc";
			break;

		case 2:
			mesg = "calloc";
			break;

		case 3:
			mesg = "free";
			break;

		case 4:
			mesg = "realloc-alloc";
			break;

		case 5:
			mesg = "realloc-free";
			break;

		case 7:
			mesg = "new";
			break;

		case 8:
			mesg = "delete";
			break;

		default:
			break;
		}

		return mesg;
	}

	public static String severityToString(int severity) {
		String mesg = "UNKNOWN";

		switch(severity) {
		case 1:
			mesg = "WARNING";
			break;

		case 2:
			mesg = "ERROR";
			break;

		case 3:
			mesg = "LEAK";
			break;

		case 4:
			mesg = "FATAL";
			break;

		default:
			break;
		}

		return mesg;

	}
	
	public String getAllocKind(IMemoryTraceEvent trace) {
		String kindString = EMPTY;
		IBacktraceLocator locator = trace.getEventLocator();		
		int kind = trace.getTraceKind();
		kindString = traceKindToString(kind);
		// The trap function is appended only when it differs from the kind name: kind 1 with trap
		// function "my_alloc" gives "malloc (my_alloc)", while trap function "malloc" leaves just
		// "malloc".
		if (locator != null && !kindString.equals(locator.getTrapFunction())) {
			kindString += " (" + locator.getTrapFunction() + ")";
		}
		return kindString;
	}

	public String getRequestedSize(IMemoryTraceEvent trace) {
		long req = trace.getRequestedSize();
		String requested;

		// For non-allocation events -1 means the size is unknown, and any other value is negated
		// for display, so -64 prints as "64"; allocation sizes print unchanged.
		if (!trace.isAllocation()) {
			if (req == -1) {
				requested = NA;		
			} else {									
				requested = Long.toString(-req);		
			}							
		} else {							
			requested = Long.toString(req);			
		}
		return requested;
	}

	public String  getActualSize(IMemoryTraceEvent trace) {
		long alloc = trace.getAllocatedSize();
		String allocated;
		// Both branches map -1 to "n/a", but only non-allocation events have their value negated,
		// so a freed chunk reported as -128 shows "128".
		if (!trace.isAllocation()) {
			if (alloc == -1) {
				allocated = NA;
			} else {									
				allocated = Long.toString(-alloc);		
			}		
		} else {							
			if (alloc == -1) {
				allocated = NA;
			} else {									
				allocated = Long.toString(alloc);		
			}		
		}
		return allocated;
	}

	public String getPointer(IMemoryLocatable element) {
		IBacktraceLocator locator = element.getEventLocator();
		String addr = EMPTY;
		if (locator != null) {
			BigInteger pointer = locator.getPointer();
			if  (pointer != null) {
				addr = HEX_PREFIX + pointer.toString(16);			
			}
		}
		return addr;
	}
	
	public String getTimestamp(IMemoryEvent trace) {
		long nTimestamp = trace.getTimeStamp();
		// Zero or negative timestamps are treated as absent.
		return nTimestamp <= 0 ? NA : Long.toString(nTimestamp);
	}
	
	public String getPid(IMemoryEvent trace) {
		return Long.toString(trace.getPID());
	}

	/**
	 * TID here and CPU in the next method both treat -1 as absent and print every other value,
	 * including other negatives, as a number.
	 */
	public String getTid(IMemoryLocatable trace) {
		int nTid = trace.getTID();
		return nTid == -1 ? NA : Long.toString(nTid);
	}

	public String getCpu(IMemoryLocatable trace) {
		int nCpu = trace.getCPU();
		return nCpu == -1 ? NA : Long.toString(nCpu);
	}
	
	public String getEventId(IMemoryEvent trace)	{
		long id = trace.getEventID();
		return Long.toString(id);
	}
	
	public String getSeverity(IMemoryErrorEvent event) {
		return severityToString(event.getSeverity());
	}
	
	public String getBinaryName(IMemoryLocatable event) {
		IBacktraceLocator eventLocator = event.getEventLocator();

		if (eventLocator == null) {
			return EMPTY;
		}

		// Only the first backtrace frame is used; an empty array yields the empty string rather
		// than a DLL name.
		IBacktrace[] backtraces = eventLocator.getBacktraces();
		
		if (backtraces.length < 1) {
			return EMPTY;
		}			
		
		return backtraces[0].getDLLName();
	}
	
	public String getLocation(IMemoryLocatable event, boolean fullPath) {
		IBacktraceLocator eventLocator = event.getEventLocator();

		if (eventLocator == null) {
			return EMPTY;
		}

		IBacktrace[] backtraces = eventLocator.getBacktraces();
		
		if (backtraces.length < 1) {
			return EMPTY;
		}			
		
		IBacktrace backtrace = backtraces[0];
		return getLocation(backtrace, fullPath, false);
	}

	public String getLocation(IBacktrace location, boolean fullPath, boolean showFunc) {
		String resource = location.getFilename();
		String function	= null;

		StringBuffer buffer = new StringBuffer();
		boolean unknownFile = true;
		if (resource != null && resource.length() > 0) {
			if (fullPath) {
				buffer.append(resource);
			} else {
				// Path.lastSegment keeps only the final segment, so "/src/app/main.c" becomes
				// "main.c".
				IPath path = new Path(resource);
				String name = path.lastSegment();
				buffer.append(name);
			}
			buffer.append(':');
			unknownFile = false;
		}

		if (showFunc) {
			function = location.getFuntionName();
			if (function != null && function.length() > 0) {
				buffer.append(function).append(':');
			}
		}
		
		int line = location.getLineNumber();
		// A line of zero or less is omitted. When no filename was written either, "<no source
		// code>" is shown instead; a known file with no line keeps its trailing colon, as in
		// "main.c:".
		if (line > 0) {
			buffer.append(Long.toString(location.getLineNumber()));
		} else if (unknownFile) {
			buffer.append("<no source code>");
		}

		return buffer.toString();
	}
	
	public String getCount(IMemoryEvent trace) {
		// Non-group events count as one. A group of 1500 with a limit of 1000 shows "1000 (1500)".
		if (trace instanceof IMemoryGroupEvent) {
			int size = ((IMemoryGroupEvent)trace).size();
			if (size > getMaxRows()) {
				return Integer.toString(getMaxRows()) + " (" +  Integer.toString(size) + ")";
			}
			return String.valueOf(size);
		}
		return "1";
	}

	public static int getMaxRows() {
		// getInt yields 0 for an unset preference, so an unset or non-positive "max_rows" falls
		// back to 1000.
		int i = MATUIPlugin.getDefault().getPreferenceStore().getInt("max_rows");
		if (i <= 0) {
			return 1000;
		} else {
			return i;
		}
	}
}
