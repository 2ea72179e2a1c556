package com.alrarix.tools.ide.dbgmalloc.internal.ui.events;

import java.util.List;

/**
 * Table-level counterpart of IEventMarkerChangedListener, reporting table items rather than
 * markers.
 */
public interface IItemsChangedListener {

	/**
	 * Notification method that is invoked whenever the contents of this table's elements change.
	 * 
	 * @param added a collection of added items
	 * @param removed a collection of removed items
	 * @param changed a collection of changed items
	 */
	public void itemsChanged(List added, List removed, List changed);
}
