/*
 * Defines the contract for one page of a binary inspector: it builds its SWT control, takes a
 * workspace resource as input, and is told whether it is the current page.
 */
package com.alrarix.tools.ide.builder.ui;

import org.eclipse.core.resources.IResource;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IBinaryInspectorPage {
	Control createControl(Composite parent);
	public void setInput(IResource input);
	public void currentPage(boolean state);
	public String getPageName();
	public void dispose();
}
