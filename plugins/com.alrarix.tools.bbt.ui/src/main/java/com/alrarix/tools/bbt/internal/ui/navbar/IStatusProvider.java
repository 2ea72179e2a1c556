package com.alrarix.tools.bbt.internal.ui.navbar;

import org.eclipse.core.runtime.IStatus;

/**
 * Provides status that can show up on a NavigationGroup.
 * 
 * 
 * @see NavigationGroup
 * @see IStatusListener
 */
public interface IStatusProvider {
	/**
	 * The severity here can be tested with NavigationBar.shouldDisplay.
	 */
	IStatus getStatus();
	/**
	 * Providers also serve as keys that identify items in NavigationBar.setActive.
	 */
	void addListener(IStatusListener statusListener);
	void removeListener(IStatusListener statusListener);
}
