/*
 * Supplies a workbench property page whose body is one empty panel with a single-column grid
 * layout that stretches to fill the area the dialog gives it.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

public class ProjectPropertiesPostBuild extends PropertyPage implements
        IWorkbenchPropertyPage, SelectionListener {
    
    /**
     * The PropertyPage framework calls this to build the page body, and the returned composite
     * becomes the page content.
     */
    protected Control createContents(Composite parent) {

        Composite panel = new Composite(parent, SWT.NONE);
        panel.setLayout(new GridLayout());
        // FILL_BOTH makes the panel take spare width and height, but GridData takes effect only
        // when the parent uses a GridLayout.
        panel.setLayoutData(new GridData(GridData.FILL_BOTH));
        return panel;
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetSelected(SelectionEvent e) {
    }

    /* (non-Javadoc)
     * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
     */
    public void widgetDefaultSelected(SelectionEvent e) {
    }

}
