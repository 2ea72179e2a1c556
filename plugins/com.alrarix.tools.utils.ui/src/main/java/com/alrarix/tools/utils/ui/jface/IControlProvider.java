/*
 * Contract for building an SWT control from a model object and later refreshing that control from
 * the model.
 */
package com.alrarix.tools.utils.ui.jface;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IControlProvider<ModelType, ControlType extends Control> {
    public ControlType createControl(Composite parent, ModelType model);


    public void updateControl(ControlType control, ModelType model);
}
