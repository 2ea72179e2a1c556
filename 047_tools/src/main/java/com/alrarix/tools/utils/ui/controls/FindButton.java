/*
 * Wraps a push button that opens a given SelectionDialog, and when the user confirms, hands the
 * dialog's result to every registered SWT Listener. When no label is given, the button text is
 * taken from the message bundle. The same dialog instance is reopened on every click.
 */
package com.alrarix.tools.utils.ui.controls;

import com.alrarix.tools.utils.ui.core.Messages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.dialogs.SelectionDialog;

/**
 * generic finder button: opens a selection dialog and passes the result
 * to the registered listeners.
 * 
 */
public class FindButton {

    private Button btnBrowse;
    protected SelectionDialog selectionDialog;
    /**
     * Holds the listeners, in the order they were added.
     */
    List selectionListeners = new ArrayList();

    public FindButton(Composite parent, String label, SelectionDialog dlg) {
        selectionDialog = dlg;
        if (label == null) label = Messages.getString("FindButton.label"); //$NON-NLS-1$
        btnBrowse = ControlFactory.createPushButton(parent, label);
        btnBrowse.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e) {
                // Nothing is sent if the dialog is cancelled or closed.
                if (selectionDialog.open() == Window.OK) {
                    Object[] selection = selectionDialog.getResult();
                    Event simpleEvent = new Event();
                    // Listeners receive the result array in the event's data field.
                    simpleEvent.data = selection;
                    Iterator i = selectionListeners.iterator();
                    // Each listener gets the same Event object, in registration order.
                    while (i.hasNext())
                        ((Listener) i.next()).handleEvent(simpleEvent);
                }
            }
        });
    }

    public Control getControl() {
        return btnBrowse;
    }

    public Object getLayoutData() {
        // Returns whatever layout data the caller set on the button, or null if none was set.
        return btnBrowse.getLayoutData();
    }

    public void addListener(Listener listener) {
        selectionListeners.add(listener);
    }

    public void removeListener(Listener listener) {
        // Removes the first entry equal to the given listener.
        selectionListeners.remove(listener);
    }
}
