package com.alrarix.tools.ide.dbgmalloc.internal.core.model;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryActivity;
import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;
import com.alrarix.tools.ide.dbgmalloc.core.model.ITimeStamp;

import org.eclipse.cdt.core.IAddress;
import org.eclipse.core.runtime.IAdaptable;

/**
 * Base class for memory events of an analysis session. Events are equal
 * when their event ids are equal.
 * 
 */
public abstract class AbstractMemoryEvent implements IMemoryEvent, IAdaptable {

	protected static final IBacktraceElement[] NO_BACKTRACE = new IBacktraceElement[0];

	protected IAnalysisSession fSession;// Session this event belongs to

	protected int fPid;// Target process id

	protected int fTid;// Thread id

	protected int fCpu;// CPU id

	protected ITimeStamp fTimeStamp;// Timestamp of the event

	protected IMemoryActivity fActivity; // The type of activity for this event and pointer
											// parameter.

	protected long fEventID;// Event id, used for equality and hash code

	/**
	 * Host wall-clock time at object creation, unrelated to the trace time held in fTimeStamp.
	 */
	protected long fCreationTime;// the time this event object was created

	protected String fTrapFunction;

	/**
	 * Creates a base memory event
	 *
	 * @param session
	 * @param activity
	 * @param eventID the event id
	 * @param pid
	 * @param tid
	 * @param cpu
	 * @param timeStamp a trace timestamp
	 */
	public AbstractMemoryEvent(IAnalysisSession session,
			IMemoryActivity activity,
			long eventID,
			int pid,
			int tid,
			int cpu,
			ITimeStamp timeStamp) {

		this.fSession = session;
		this.fActivity = activity;
		this.fEventID = eventID;
		this.fPid = pid;
		this.fTid = tid;
		this.fCpu = cpu;
		this.fTimeStamp = timeStamp;
		fCreationTime = System.currentTimeMillis();
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent#getSession()
	 */
	public IAnalysisSession getSession() {
		return fSession;
	}

	public int getPID() {
		return fPid;
	}

	public int getTID() {
		return fTid;
	}

	public int getCPU() {
		return fCpu;
	}

	public ITimeStamp getTimeStamp() {
		return fTimeStamp;
	}

	public IMemoryActivity getActivity() {
		return fActivity;
	}

	public IAddress getPointer() {
		// fActivity is not checked by the constructor, so a null activity fails here and in
		// getAllocationType().
		return fActivity.getPointer();
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent#getAllocationType()
	 */
	public String getAllocationType() {
		// kind 1 is an allocation, kind 2 a free; the operation selects the call
		switch (fActivity.getKind()) {
		case 1:
			switch (fActivity.getOperation()) {
			case 1:
				return "malloc"; //$NON-NLS-1$
			case 2:
				return "calloc"; //$NON-NLS-1$
			case 3:
				return "realloc-alloc"; //$NON-NLS-1$
			default:
				break;
			}
			break;
		case 2:
			switch (fActivity.getOperation()) {
			case 3:
				return "realloc-free"; //$NON-NLS-1$
			case 4:
				return "free"; //$NON-NLS-1$
			default:
				break;
			}
			break;
		default:
			break;
		}
		// Any other pairing, for example kind 1 with operation 4 or an unknown kind, has no name
		// and gives null.
		return null;
	}

	/* (non-Javadoc)
	 * @see
	 * com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent#getEventID()
	 */
	public long getEventID() {
		return fEventID;
	}

	public long getCreationTime() {
		return fCreationTime;
	}

	public String getTrapFunction() {
		return fTrapFunction;
	}

	public void setTrapFunction(String functionName) {
		fTrapFunction = functionName;
	}

	/**
	 * The id drives equals and hashCode, so changing it while the event sits in a hash set or map
	 * makes it unfindable there.
	 */
	public void setEventID(long id) {
		fEventID = id;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#hashCode()
	 */
	public int hashCode() {
		// The cast keeps only the low 32 bits, so ids 1 and 4294967297 share a hash code while
		// equals still tells them apart.
		return (int) fEventID;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#equals(java.lang.Object)
	 */
	public boolean equals(Object obj) {
		// Any IMemoryEvent with the same id is equal, whatever its class or session.
		if (!(obj instanceof IMemoryEvent))
			return false;
		IMemoryEvent other = (IMemoryEvent) obj;
		if (this.fEventID == other.getEventID())
			return true;
		return false;
	}
}
