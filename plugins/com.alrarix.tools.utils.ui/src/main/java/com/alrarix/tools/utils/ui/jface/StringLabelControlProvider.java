/*
 * Shows a String as an SWT Label created with a fixed style. createControl copies the parent's
 * background and sets the text through updateControl, so creating and refreshing set the text the
 * same way.
 */
package com.alrarix.tools.utils.ui.jface;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class StringLabelControlProvider implements IControlProvider<String, Label> {
    private static StringLabelControlProvider instance;

    private int style;

    /**
     * Lazily creates one shared instance with style SWT.NONE on first call and returns it
     * afterwards.
     */
    public static StringLabelControlProvider getInstance() {
        if (instance == null) {
            instance = new StringLabelControlProvider();
        }
        return instance;
    }

    public StringLabelControlProvider() {
        this(SWT.NONE);
    }

    public StringLabelControlProvider(int style) {
        this.style = style;
    }

    @Override
    public Label createControl(Composite parent, String str) {
        Label label = new Label(parent, style);
        label.setBackground(parent.getBackground());
        updateControl(label, str);
        return label;
    }

    @Override
    public void updateControl(Label label, String str) {
        label.setText(str);
    }
}
