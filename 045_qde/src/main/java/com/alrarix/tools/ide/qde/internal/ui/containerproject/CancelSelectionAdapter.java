/*
 * Ends the owning location dialog when cancel is pressed, setting return code 2 before closing so
 * the code is in place once the dialog is gone.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;

class CancelSelectionAdapter extends SelectionAdapter
{
	private final ImportWizardSelectionPage.FindProjectLocation owner;

	CancelSelectionAdapter(ImportWizardSelectionPage.FindProjectLocation location) {
		owner = location;
	}

	public void widgetSelected(SelectionEvent ev)
	{
		owner.setReturnCode(2);
		owner.close();
	}
}
