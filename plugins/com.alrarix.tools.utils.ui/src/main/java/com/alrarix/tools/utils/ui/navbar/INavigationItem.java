package com.alrarix.tools.utils.ui.navbar;

import java.util.Collection;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * An item of a {@link BreadcrumbNavigationBar}.
 */
public interface INavigationItem {
	/**
	 * The bar calls this with its contents composite as parent.
	 */
	Control createControl(Composite parent);

	void setActive(boolean active);

	String getText();

	/**
	 * The bar's setActive searches these providers to find the item that owns a given provider.
	 */
	Collection<IStatusProvider> getStatusProviders();

	/**
	 * addGroup calls this before storing the item.
	 */
	void setNavigationBar(BreadcrumbNavigationBar navigationBar);

	void dispose();
}
