package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import java.util.List;

/**
 * One call may carry additions, removals and changes together, so receivers must read all three
 * lists.
 */
public interface IEventMarkerChangedListener {
	/**
	 * Notification method that is invoked whenever the contents of a marker collection change.
	 * The exact change is decoded from the three lists of markers passed in as arguments; it
	 * may be any one or more of: markers added, removed or changed in the collection.
	 * 
	 * @param addedMarkers a collection of added event markers
	 * @param removedMarkers a collection of removed event markers
	 * @param changedMarkers a collection of changed event markers
	 */
	public void markerChanged(List addedMarkers, List removedMarkers, List changedMarkers);
}
