/*
 * Records in the confirm-delete dialog whether the button that last raised an event was the remove
 * button.
 */
package com.alrarix.tools.ide.target.internal.ui.actions;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

class DeleteChoiceListener implements Listener {
	final RemoveTarget.ConfirmDeleteDialog dialog;

	private final Button removeButton;

	DeleteChoiceListener(RemoveTarget.ConfirmDeleteDialog dialog,
			Button removeButton) {
		this.dialog = dialog;
		this.removeButton = removeButton;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.widgets.Listener#handleEvent(org.eclipse.swt.widgets.Event)
	 */
	public void handleEvent(Event event) {
		if (event.widget instanceof Button) {
			// Only an event from the remove button sets deleteContents to true. An event from any
			// other button resets it to false, and events from non-button widgets leave it
			// unchanged.
			dialog.deleteContents = event.widget == removeButton;
		}
	}
}
