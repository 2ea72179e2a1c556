package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import java.util.EventObject;

public class EventMarkerChangeEvent extends EventObject implements IEventMarkerChangeEvent {
	
	private int fType;
	private IEventMarkerDelta[] fDeltas;

	/**
	 * Creates a marker change event.
	 */
	public EventMarkerChangeEvent(Object resource, int type, IEventMarkerDelta[] deltas) {
		// The resource becomes the event source, so EventObject rejects null with
		// IllegalArgumentException.
		super(resource);
		fType= type;
		// The array is kept as passed, not copied, so later changes by the caller show through
		// both getters.
		fDeltas= deltas; 
	}

	/* non Java Doc
	 * @see com.alrarix.tools.ide.dbgmalloc.internal.ui.IEventMarkerChangeEvent#getType()
	 */
	@Override
	public int getType() {
		return fType;
	}
	
	/* non Java Doc
	 * @see com.alrarix.tools.ide.dbgmalloc.internal.ui.IEventMarkerChangeEvent#findMarkerDeltas(java.lang.String, boolean)
	 */
	@Override
	public IEventMarkerDelta[] findMarkerDeltas(String type,
			boolean includeSubtypes) {
		
		return fDeltas;
	}

	/* non Java Doc
	 * @see com.alrarix.tools.ide.dbgmalloc.internal.ui.IEventMarkerChangeEvent#getMarkerDeltas()
	 */
	@Override
	public IEventMarkerDelta[] getMarkerDeltas() {
		return fDeltas;
	}

}
