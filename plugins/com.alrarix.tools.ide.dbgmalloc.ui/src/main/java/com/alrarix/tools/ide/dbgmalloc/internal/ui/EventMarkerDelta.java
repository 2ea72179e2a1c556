/*
 * Records one marker change as a kind code paired with the changed event marker, and exposes that
 * marker's session.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.IEventMarker;

public class EventMarkerDelta implements IEventMarkerDelta {

	protected int		fKind;
	protected IEventMarker	fMarker;
	
	/**
	 * Creates a new EventMarkerDelta
	 */
	public EventMarkerDelta(int kind, IEventMarker marker) {
	 	fKind=kind;
		fMarker=marker;
	}

	/** 
	 * @see com.alrarix.tools.ide.dbgmalloc.internal.ui.IEventMarkerDelta#getKind()
	 */
	@Override
	public int getKind() {
		return fKind;
	}
	/** 
	 * @see com.alrarix.tools.ide.dbgmalloc.internal.ui.IEventMarkerDelta#getMarker()
	 */
	@Override
	public IEventMarker getMarker() {
		return fMarker;
	}

	/** 
	 * @see com.alrarix.tools.ide.dbgmalloc.internal.ui.IEventMarkerDelta#getSession()
	 */
	@Override
	public IAnalysisSession getSession() {
		// The session is read through the marker on each call, so a delta built with a null marker
		// throws NullPointerException here.
		return fMarker.getSession();
	}

}
