package com.alrarix.tools.utils.ui.navbar;

/**
 * A listener on the change of a status.
 */
public interface IStatusListener {
	/**
	 * Called by each IStatusProvider this listener was added to.
	 */
	void statusChanged(StatusChangedEvent event);
}
