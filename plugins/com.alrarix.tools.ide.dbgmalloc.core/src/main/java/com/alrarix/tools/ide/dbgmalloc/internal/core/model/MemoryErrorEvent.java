package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryActivity;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryErrorEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.ITimeStamp;

import org.eclipse.cdt.core.IAddress;

/**
 * An object describing a memory-management problem.
 */
public class MemoryErrorEvent extends AbstractMemoryEvent implements IMemoryErrorEvent {
	private int fSeverity;
	private boolean fIsFatal;
	private String fMessage;

	/**
	 * Both backtraces default to the shared NO_BACKTRACE, so the getters never return null.
	 */
	private IBacktraceElement[] fAllocationBacktrace = NO_BACKTRACE;
	private IBacktraceElement fAllocationLocation;
	private IBacktraceElement[] fEventBacktrace = NO_BACKTRACE;
	private IBacktraceElement fEventLocation;
	
	public MemoryErrorEvent(IAnalysisSession session, 
							long eventID, 
							int pid, 
							int tid, 
							int cpu, 
							ITimeStamp timeStamp, 
							int severity, 
							boolean fatal,
							String message,
							IMemoryActivity activity) {
		super(session, activity, eventID, pid, tid, cpu, timeStamp);
		fSeverity = severity;
		fIsFatal = fatal;
		fMessage = message;
	}

	/**
	 * Returns the severity of the error.
	 * @return the severity
	 */
	public int getSeverity() {
		return fSeverity;
	}
	
	/**
	 * Returns whether the error is fatal.
	 * @return true if the error is fatal
	 */
	public boolean isFatal() {
		return fIsFatal;
	}
	
	/**
	 * Returns the message describing the error.
	 * @return the error's message
	 */
	public String getMessage() {
		return fMessage;
	}
	
	/**
	 * Returns the program backtrace where this event occurred.
	 * @return the event's backtrace
	 */
	public IBacktraceElement[] getEventBacktrace() {
		// Returns the stored array itself, not a copy.
		return fEventBacktrace;
	}
	
	public void setEventBacktrace(IBacktraceElement[] bt) {
		// The caller's array is copied, so later changes to it do not affect the event. An empty
		// array is replaced by NO_BACKTRACE.
		if (bt.length > 0) {
			fEventBacktrace = new IBacktraceElement[bt.length];
			System.arraycopy(bt, 0, fEventBacktrace, 0, bt.length);
		} else
			fEventBacktrace = NO_BACKTRACE;
	}
	
	/**
	 * Returns the location where this event occurred.
	 * @return the event's location
	 */
	public IBacktraceElement getEventLocation() {
		// An explicitly set location takes precedence over the first backtrace element. The result
		// is null when neither exists.
		if (fEventLocation != null)
			return fEventLocation;
		if (fEventBacktrace.length > 0)
			return fEventBacktrace[0];
		return null;
	}

	public void setEventLocation(IBacktraceElement loc) {
		fEventLocation = loc;		
	}
		
	/**
	 * Returns the backtrace of the allocation the erroneous address belongs to.
	 * @return the allocation's backtrace
	 */
	public IBacktraceElement[] getAllocationBacktrace() {
		return fAllocationBacktrace;
	}
	
	public void setAllocationBacktrace(IBacktraceElement[] bt) {
		if (bt.length > 0) {
			fAllocationBacktrace = new IBacktraceElement[bt.length];
			System.arraycopy(bt, 0, fAllocationBacktrace, 0, bt.length);
		} else
			fAllocationBacktrace = NO_BACKTRACE;
	}
	
	/**
	 * Returns the location for the event that allocated the erroneous address.
	 * @return the allocation's location
	 */
	public IBacktraceElement getAllocationLocation() {
		// Same precedence as the event location: the explicit location first, then element 0 of
		// the allocation backtrace, otherwise null.
		if (fAllocationLocation != null)
			return fAllocationLocation;
		if (fAllocationBacktrace.length > 0)
			return fAllocationBacktrace[0];
		return null;
	}

	public void setAllocationLocation(IBacktraceElement loc) {
		fAllocationLocation = loc;
	}

	/**
	 * @see IMemoryErrorEvent#getPointerAddress()
	 */
	public IAddress getPointerAddress() {
		// The pointer is read from the activity, not stored in the event.
		return fActivity.getPointer();
	}
}
