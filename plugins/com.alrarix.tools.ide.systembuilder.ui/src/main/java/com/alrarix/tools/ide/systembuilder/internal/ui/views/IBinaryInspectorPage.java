package com.alrarix.tools.ide.systembuilder.internal.ui.views;

import java.io.File;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Interface for Binary Inspector Pages.  These pages display an aspect of one or more
 * QNX binary files.
 */
public interface IBinaryInspectorPage {
	Control createControl(Composite parent);
	/**
	 * Receives null when no usable file is selected.
	 */
	void setInput(File input);
	/**
	 * Called true when the page's tab is selected, false when left.
	 */
	void currentPage(boolean isCurrent);
	String getPageName();
	void dispose();
}
