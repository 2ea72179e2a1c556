package com.alrarix.tools.ide.SystemProfiler.core.parser;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;

import java.util.Map;

/**
 * Assigns trace events to owning elements using the per-CPU ActiveElementStack. The stage
 * constants below are the values passed to setParsingStage.
 */
public interface ITraceEventElementAssigner {

	/*
	 * Stages of parsing, not all trace elements will
	 * need to be aware of them - only those that perform
	 * state restoration will
	 */
	public final static int INTIALIZATION_STAGE = 0;				// we want to either read current state or restore to an empty state
	public final static int FIRST_PARSE_STAGE = 1;					// we want to gather state values, and log prior to changing state
	public final static int RE_PARSE_STAGE = 2;						// we want to rewind state to given point, and start from there
	public final static int STATE_DISPOSE = 3;						// we are about to be disposed, perform any necessary cleanup
	
	/**
	 * Register the event provider to the event assigner and set the parsing stage.
	 * @param provider
	 * @param stage
	 */
	public void setParsingStage(ITraceEventProvider provider, int stage);	
	
	// if we have preference to a certain event, use the call back to update,
	// use any mechanism you want to get to this event.
	public boolean isUpdateCandidate(int event_id, boolean isFirstElement);

	/**
	 * Changes the running-element stack of cpu_id using the event's raw parameter bytes.
	 */
	public boolean updateOwnerStack(ActiveElementStack stack, int cpu_id, byte[] paramData, boolean isFirstElement);

	/**
	 * Returns the same array type that SeekBlock stores through setStateObject.
	 */
	public ElementState[] getStateSnapshot();

	/**
	 * Use only if this supports run-time state.
	 */
	public boolean hasEventOwner(ActiveElementStack now_running_stack, int cpu_id, byte[] eventData);

	public ITraceElement getEventOwner(ActiveElementStack now_running_stack, int cpu_id, byte[] eventData);

	public void setElementNames(Map <TraceElementManager.ITraceElementKey, String> fElementNames);
	
}
