/*
 * Wraps a push button that opens a selection dialog and passes the chosen objects to registered
 * listeners. Only when the dialog closes with OK is its result array put into the data of a new
 * Event, which goes to each listener in the order they were added.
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

public class FindButton 
{
	private Button btnBrowse;
	protected SelectionDialog selectionDialog;
	/**
	 * Holds plain Listener objects; a listener added twice is notified twice, and remove drops one
	 * occurrence.
	 */
	List selectionListeners = new ArrayList();
	
	public FindButton(Composite parent, String label, SelectionDialog dlg) 
	{
		selectionDialog = dlg;
		// A null label falls back to the localized default button text.
		if (label == null) label = Messages.getString("FindButton.label");
		btnBrowse = ControlFactory.createPushButton(parent, label);
		btnBrowse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				if (selectionDialog.open() == Window.OK) {
					Object[] selection;				
					selection = selectionDialog.getResult();				
					Event simpleEvent = new Event();
					simpleEvent.data = selection;
					Iterator i = selectionListeners.iterator();
					while (i.hasNext()) {
						((Listener)(i.next())).handleEvent(simpleEvent);
					}
				}
			}
		});
	}
	
	public Control getControl() {
		return btnBrowse;
	}
	public Object getLayoutData() {
		return btnBrowse.getLayoutData();
	}
	public void addListener(Listener listener) {
		selectionListeners.add(listener);
	}
	public void removeListener(Listener listener) {
		selectionListeners.remove(listener);
	}
}
