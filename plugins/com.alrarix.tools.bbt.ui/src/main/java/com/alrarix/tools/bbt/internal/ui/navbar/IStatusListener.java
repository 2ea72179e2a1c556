package com.alrarix.tools.bbt.internal.ui.navbar;

/**
 * A listener on the change of a status.
 * 
 * 
 * @see StatusChangedEvent
 */
public interface IStatusListener {
	/**
	 * Called by each IStatusProvider this listener was added to.
	 */
	void statusChanged(StatusChangedEvent event);
}
