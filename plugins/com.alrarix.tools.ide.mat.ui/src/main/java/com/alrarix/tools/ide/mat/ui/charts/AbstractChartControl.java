/*
 * Declares the abstract page contract for chart controls: build widgets under a parent, refresh
 * from a target data element, and supply tooltip text.
 */
package com.alrarix.tools.ide.mat.ui.charts;

import com.alrarix.tools.ide.target.core.model.ITargetDataElement;

import org.eclipse.jface.dialogs.DialogPage;
import org.eclipse.swt.widgets.Composite;

public abstract class AbstractChartControl extends DialogPage {


    public AbstractChartControl(String title) {
        super(title);
    }



    public abstract void createControl(Composite parent);
    public abstract void update(ITargetDataElement element);

    public abstract String getToolTipText();
}
