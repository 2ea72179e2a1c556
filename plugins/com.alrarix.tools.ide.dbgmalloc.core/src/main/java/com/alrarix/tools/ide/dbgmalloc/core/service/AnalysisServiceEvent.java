package com.alrarix.tools.ide.dbgmalloc.core.service;

import com.alrarix.tools.ide.dbgmalloc.core.model.IMemoryEvent;

import java.util.EventObject;

/**
 * An event describing a change in an Analysis Collection Session. These
 * events are delivered to listeners (see
 * {@link IAnalysisServiceEventSetListener}).
 * <p>
 * Two types of events are currently identified, namely:
 * <ul>
 * <li>Change of session state (see {@link IAnalysisCollectionSession})</li>
 * <li>New memory event(s) (see {@link IMemoryEvent})</li>
 * </ul>
 * 
 */
public class AnalysisServiceEvent extends EventObject {
	/**
	 * Indicates that the state of the session changed
	 */
	public static final int STATE_CHANGED = 1;
	
	/**
	 * Indicates that new memory event(s) were collected
	 */
	public static final int NEW_EVENTS = 2;

	/**
	 * The event type. See {@link #STATE_CHANGED} and {@link #NEW_EVENTS}
	 */
	private int fType;
	
	/**
	 * The session state. See {@link IAnalysisCollectionSession}
	 */
	private int fState;
	
	/**
	 * The new collected memory event(s)
	 */
	private IMemoryEvent[] fNewEvents;
	
    /**
     * Shared zero-length array so that state-change events never report null memory events;
     * sharing it is harmless because it has no elements.
     */
    private static final IMemoryEvent[] NO_EVENTS = new IMemoryEvent[0];

	/**
	 * Creates an event of the given type and state for the given source,
	 * carrying no memory events.
	 * 
	 * @param session the source of this event
	 * @param type the type of this event
	 * @param state the state of this event
	 */
	public AnalysisServiceEvent(Object session, int type, int state) {
		super(session);
		fType = type;
		fState = state;
		// State-change events carry no memory events, so callers can iterate getMemoryEvents()
		// without a null check.
		fNewEvents = NO_EVENTS;
	}
	
	/**
	 * Creates an event of type {@link #NEW_EVENTS} with the given state
	 * for the given source.
	 * 
	 * @param session the source of this event
	 * @param state the state of this event 
	 * @param newEvents the new memory events for this event 
	 */
	public AnalysisServiceEvent(Object session, int state, IMemoryEvent[] newEvents) {
		super(session);
		fType = NEW_EVENTS;
		fState = state;
		// The array is kept as given, not copied, so later changes by the caller show through;
		// passing null makes getMemoryEvents() return null.
		fNewEvents = newEvents;
	}
	
	/**
	 * Returns the Analysis Collection Session associated with this event. 
	 * 
	 * @return an analysis collection session, or <code>null</code> if the
	 *         source is not a collection session
	 */
	public IAnalysisCollectionSession getCollectionSession() {
		Object obj = getSource();
		// The source is only typed as Object, so a source of any other type yields null rather
		// than a ClassCastException.
		if (obj instanceof IAnalysisCollectionSession) 
			return (IAnalysisCollectionSession)obj;
		return null;
	}

	/**
	 * Returns the type of this event. 
	 * The type can be one of: {@link #STATE_CHANGED} or {@link #NEW_EVENTS}.
	 * 
	 * @return the type of this event
	 */
	public int getType() {
		return fType;
	}

	/**
	 * Returns the state of the Analysis Collection Session
	 * {@link IAnalysisCollectionSession} associated with this event. 
	 * 
	 * @return the state of the associated collection session
	 */
	public int getState() {
		return fState;
	}
	
	/**
	 * Returns the new memory events carried by this event.
	 * 
	 * @return the new memory events, empty if there are none
	 */
	public IMemoryEvent[] getMemoryEvents() {
		return fNewEvents;
	}
	
}
