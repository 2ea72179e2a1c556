/*
 * Declares what a navigation bar entry supplies: its control, an active toggle, label text and the
 * status providers by which the bar finds it.
 */
package com.alrarix.tools.bbt.internal.ui.navbar;

import java.util.Collection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Returned from the navigation bar API.
 * 
 */
public interface INavigationItem {
	Control createControl(final Composite parent);
	void setActive(boolean active);
	String getText();
	Collection<IStatusProvider> getStatusProviders();
	/**
	 * NavigationBar.addGroup calls this with itself before adding the item to its list.
	 */
	void setNavigationBar(NavigationBar navigationBar);
}
