package com.alrarix.tools.ide.SystemProfiler.ui.internal;

/**
 * This is a simple event for use by the list listener. It is a general
 * class which stores the different types of events and the positions they
 * modified for use by the list listener handlers
 */
public final class ListEvent{
	/**
	 * Either ITEM_REMOVED or ITEM_ADDED; the constructor stores any int unchecked.
	 */
	public int action;
    /**
     * Index in the list where the item was added or removed.
     */
    public int position;

	/** Constant signifying an item was removed from a list */
    public static final int ITEM_REMOVED   = 0x1;         
    /** Constant signifying an item was added to the list */
    public static final int ITEM_ADDED = 0x2;

	/**
	 * Creates a message to the list listener
	 * 
	 * @param action_performed the action performed on the list. Currently either
	 * ITEM_REMOVED or ITEM_ADDED.
	 * @param position the position in the list where the item changed. 
	 */
	public ListEvent(int action_performed,int position){
		action = action_performed;
		this.position = position;
	}
}
