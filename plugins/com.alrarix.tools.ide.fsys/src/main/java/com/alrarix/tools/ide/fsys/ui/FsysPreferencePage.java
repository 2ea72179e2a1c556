/*
 * Shows the boolean plugin preference stored under the key
 * "com.alrarix.tools.ide.fsys.OpenConsole" as a checkbox on a workbench preference page. The
 * checkbox is built in createContents and set from the current stored value. performDefaults
 * resets only the checkbox to the preference's default value, and performOk writes the checkbox
 * state back to the plugin preferences. Both of those use the checkbox field, so they depend on
 * createContents having run first.
 */
package com.alrarix.tools.ide.fsys.ui;

import com.alrarix.tools.ide.fsys.FsysPlugin;
import com.alrarix.tools.ide.fsys.Messages;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class FsysPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {

    /**
     * Set only in createContents; performDefaults and performOk read it through this field.
     */
    Button chkOpenConsole;
	
	
	/**
	 * Simple constructor
	 */
	public FsysPreferencePage() {
	}

	/**
	 * Construce page with title
	 * @param title
	 */
	public FsysPreferencePage(String title) {
		super(title);
	}
	
	/**
	 * Construct pare with title and image
	 * @param title
	 * @param image
	 */
	public FsysPreferencePage(String title, ImageDescriptor image) {
		super(title, image);
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
	 */
	protected Control createContents(Composite parent) {
	    Composite panel = ControlFactory.createComposite(parent, 1);
	    Group launchGroup = ControlFactory.createGroup(panel, Messages.getString("FsysPreferencePage.grpRemoteLaunch"), 1); 
	    chkOpenConsole = ControlFactory.createCheckBox(launchGroup, Messages.getString("FsysPreferencePage.chkOpenConsole")); 
	    Preferences prefs = FsysPlugin.getDefault().getPluginPreferences();
	    // Starts the checkbox at the currently stored value, so an unchanged page writes the same
	    // value back on OK.
	    chkOpenConsole.setSelection(prefs.getBoolean("com.alrarix.tools.ide.fsys.OpenConsole"));
	    return panel;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
	}
	
	@Override
	protected void performDefaults() {
	    Preferences prefs = FsysPlugin.getDefault().getPluginPreferences();
	    // Only the checkbox changes here; the stored preference keeps its value until performOk
	    // runs.
	    boolean openConsole = prefs.getDefaultBoolean("com.alrarix.tools.ide.fsys.OpenConsole");
	    chkOpenConsole.setSelection(openConsole);
	}
	
    public boolean performOk() {
	    Preferences prefs = FsysPlugin.getDefault().getPluginPreferences();
	    // Returning true accepts the page so the dialog may close.
	    prefs.setValue("com.alrarix.tools.ide.fsys.OpenConsole",chkOpenConsole.getSelection());
	    return true;
    }
}
