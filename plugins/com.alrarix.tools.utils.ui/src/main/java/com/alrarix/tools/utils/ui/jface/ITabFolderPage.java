/*
 * Supplies a tab's image and title and builds the tab's content control under a given parent.
 */
package com.alrarix.tools.utils.ui.jface;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface ITabFolderPage {
    public ImageDescriptor getTabImage();
    public String getTabTitle();
    public Control createContent(Composite parent);
}
