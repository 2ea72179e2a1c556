package com.alrarix.tools.ide.SystemProfiler.ui.internal;

/**
 * This is a list change listener, which handles changes in
 * a list structure such as the add or removal of an item. The specific change
 * is stored in the ListEvent that is handed back.
 */


public interface ListListener{
	/** 
	 * This method handles changes to a list. The ListEvent stored
	 * tells the listener what has changed about a list
	 * 
	 * @param event the structure containing the specific action performed
	 * as well as the location of the change.
	 */
	public abstract void listChanged(ListEvent event);
}
