/*
 * Keeps a repair dialog's inPlace flag in step with a button: on every selection event, the
 * button's current checked state is copied into the dialog.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;

class InPlaceSelectionListener extends SelectionAdapter
{
    final SystemProfilerEditor.RepairDialog  dialog;
    private final Button inPlaceButton;

    InPlaceSelectionListener(SystemProfilerEditor.RepairDialog dialog, Button button)
    {
        this.dialog = dialog;
        inPlaceButton = button;
    }

    public void widgetSelected(SelectionEvent e)
    {
        dialog.inPlace = inPlaceButton.getSelection();
    }
}
