package com.alrarix.tools.utils.ui.navbar;

import org.eclipse.core.runtime.IStatus;

/**
 * Provides a status shown on a navigation item; providers also identify the items in
 * {@link BreadcrumbNavigationBar#setActive(IStatusProvider)}.
 */
public interface IStatusProvider {
	IStatus getStatus();

	void addListener(IStatusListener statusListener);

	void removeListener(IStatusListener statusListener);
}
