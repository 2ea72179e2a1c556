/*
 * Receives event-marker change notifications through markerChanged.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui;

public interface IEventMarkerChangeListener {
	
	public void markerChanged(IEventMarkerChangeEvent event);

}
