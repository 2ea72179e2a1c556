/*
 * Carries a notification from an IDataCollection to its listeners. The notification is either a
 * state change, named by one of the integer type constants, or a batch of memory events, which the
 * array-only constructor tags as CHANGED. The two shorter constructors both call the
 * three-argument one, so every event has a type and a non-null event array.
 */
package com.alrarix.tools.ide.mat.core.collection;

import java.util.EventObject;

public class DataCollectionEvent extends EventObject {
	/**
	 * Each type after NONE is a distinct power of two, from 1 up to 128.
	 */
	public static final int NONE = 0;
	
	public static final int CONNECTED = 1;
	
	public static final int DISCONNECTED = 2;
	
	public static final int INACTIVE = 4;
	
	public static final int ACTIVE = 8;
	
	public static final int CHANGED = 16;
	
	public static final int REMOVED = 32;
	
	public static final int INDEXING_START = 64;
	
	public static final int INDEXING_STOP = 128;
	
	
	private static final long serialVersionUID = 1L;

	private final IMemoryEvent fNewEvents[];

	private int fType;
	
	private static final IMemoryEvent[] NO_EVENTS=new IMemoryEvent[0];
	
	public DataCollectionEvent(IDataCollection source, int type) {
		this(source,type,null);
	}

	public DataCollectionEvent(IDataCollection source, IMemoryEvent[] events) {
		this(source,CHANGED,events);			
	}

	public DataCollectionEvent(IDataCollection source, int type, IMemoryEvent[] events) {
		super(source);
		// A null array becomes the shared empty array, so getMemoryEvents never returns null and
		// callers can loop over it without a check.
		fNewEvents= events == null ? NO_EVENTS : events;
		fType = type;
	}

	public IDataCollection getDataCollection() {
		Object obj =getSource();
		if(obj instanceof IDataCollection){
			return (IDataCollection)obj ;
		}
		// Only reached when the source is not an IDataCollection.
		return null;
	}
	
	public int getType(){
		return fType;
	}

	public IMemoryEvent[] getMemoryEvents() {
		return fNewEvents;
	}
}
