/*
 * Copies the owner's text field into currentValue on every edit, so the browse handler starts its
 * directory chooser from whatever was last typed.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;

class LocationTextModifyListener implements ModifyListener {

	private final ImportWizardSelectionPage.FindProjectLocation owner;

	LocationTextModifyListener(ImportWizardSelectionPage.FindProjectLocation location) {
		owner = location;
	}
	
	public void modifyText(ModifyEvent e) {
		owner.currentValue = owner.getText().getText();
	}
}
