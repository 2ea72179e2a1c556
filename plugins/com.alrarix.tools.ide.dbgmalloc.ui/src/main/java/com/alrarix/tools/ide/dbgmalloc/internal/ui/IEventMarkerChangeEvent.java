/*
 * Describes one event-marker change notification: a type code taken from the power-of-two
 * constants, a source object, and marker deltas that can be filtered by marker type.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

public interface IEventMarkerChangeEvent {
	
	public int POST_CHANGE = 1;
	
	public int PRE_CLOSE = 2;
	
	public int PRE_DELETE = 4;
	
	public int PRE_AUTO_BUILD = 8;
	
	/**
	 * Shares the value 8 with PRE_AUTO_BUILD, so getType() cannot tell the two apart. POST_BUILD
	 * and POST_AUTO_BUILD likewise share 16.
	 */
	public int PRE_BUILD = 8;
	
	public int POST_AUTO_BUILD = 16;
	
	public int POST_BUILD = 16;
	
	
	
	public IEventMarkerDelta[] getMarkerDeltas();
	
	public IEventMarkerDelta[] findMarkerDeltas(String type, boolean includeSubTypes);
	
	public Object getSource();
	
	
	
	public int getType();
	
	

}
