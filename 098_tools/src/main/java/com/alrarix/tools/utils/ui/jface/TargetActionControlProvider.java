/*
 * Renders each list item exactly as the parent class does, then sets a fixed left padding of 24 so
 * the entries appear indented.
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.ui.controls.DefaultListItem;

import org.eclipse.jface.action.IAction;
import org.eclipse.swt.graphics.Font;

public class TargetActionControlProvider extends DefaultActionControlProvider {

    public TargetActionControlProvider(final Font majorFont, final Font minorFont) {
        super(majorFont, minorFont);
    }

    @Override
    public void updateControl(final DefaultListItem control, final IAction action) {
        super.updateControl(control, action);
        control.setLeftPadding(24);
    }
}
