/*
 * Declares what an element assigner supplies to the parser: setup from the event provider, the
 * event headers it acts on, a per-header check aware of the prepass, an update of the per-CPU
 * ActiveElementStack, a state snapshot, and owner lookup for an event.
 */
package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

public interface ITraceEventElementAssigner {
	public abstract void init(ITraceEventProvider eventProvider);
	public abstract int[] getUpdateCandidateHeaders();
	public abstract boolean isUpdateCandidate(int header, boolean prepass);
	public abstract boolean updateOwnerStack(ActiveElementStack fElementStack, int cpu,
		long offset, int[] info, boolean prepass);
	public abstract Object getStateSnapshot();
	public abstract boolean hasEventOwner(ActiveElementStack fElementStack, TraceEvent decoratedEvent);
	public abstract ITraceElement getEventOwner(ActiveElementStack fElementStack, TraceEvent event);
}
