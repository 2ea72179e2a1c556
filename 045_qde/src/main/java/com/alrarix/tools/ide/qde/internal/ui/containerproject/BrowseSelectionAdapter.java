/*
 * Handles the browse button of the project-location dialog. It opens a directory chooser that
 * starts at the owner's current location and writes the chosen path back into the owner's text
 * field.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.ui.Messages;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.DirectoryDialog;

class BrowseSelectionAdapter extends SelectionAdapter {

	private final ImportWizardSelectionPage.FindProjectLocation owner;

	BrowseSelectionAdapter(ImportWizardSelectionPage.FindProjectLocation location) {
		owner = location;
	}
		
    public void widgetSelected(SelectionEvent ev) {
    	String sLocation = owner.currentValue;
        DirectoryDialog dlg = new DirectoryDialog(owner.getShell());
        dlg.setText(Messages.getString("ImportWizardSelectionPage.titleDirDlg2")); //$NON-NLS-1$
        dlg.setMessage(Messages.getString("ImportWizardSelectionPage.msgDirDlg2")); //$NON-NLS-1$
        dlg.setFilterPath(sLocation);
        // open blocks until the chooser closes and returns null on cancel, so cancelling leaves
        // the text field unchanged.
        String newPath = dlg.open();
        if( newPath != null ) {
        	IPath path = new Path(newPath);
        	// Not a project directory itself: assume the project lives in a subfolder named after it
        	if( ! path.append(".project").toFile().exists() ) //$NON-NLS-1$
        		path = path.append(owner.projectName);
        	// Setting the text raises a modify event, so any modify listener on the field sees the
        	// new path.
        	owner.getText().setText(path.toString());
        }
    }
}
