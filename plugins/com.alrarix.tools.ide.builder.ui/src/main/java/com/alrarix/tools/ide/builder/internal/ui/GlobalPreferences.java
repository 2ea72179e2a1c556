/*
 * Preference page with one check box that mirrors the boolean "clearConsoles" setting in the
 * builder core plugin's preferences. init must run before createContents, because createContents
 * reads the stored value through prefs. performOk writes the box's state back. performDefaults
 * only resets the box to the default value, so the stored setting changes only when OK is pressed.
 */
package com.alrarix.tools.ide.builder.internal.ui;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GlobalPreferences extends PreferencePage
			implements IWorkbenchPreferencePage {

	IWorkbench workbench;	
	Button clearBox; 	

	Preferences prefs;	

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
    	this.workbench = workbench;

		prefs = BuilderCorePlugin.getDefault().getPluginPreferences();	
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#createContents(org.eclipse.swt.widgets.Composite)
     */
    
    protected Control createContents(Composite parent) {
    	
    	Composite panel = new Composite(parent, SWT.NONE);
    	panel.setLayoutData(new GridData(GridData.FILL_BOTH));
  		panel.setLayout(new GridLayout());    			

     	// Console
    	
		Group consoleGroup = new Group(panel, SWT.NONE);
		consoleGroup.setText("Console");
		consoleGroup.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		consoleGroup.setLayout(new GridLayout());
		clearBox = ControlFactory.createCheckBox(consoleGroup, "Always clear before each build.");
		// The box starts from the currently stored value.
		clearBox.setSelection(prefs.getBoolean("clearConsoles"));
		    	
    	return panel;	
    }

	public boolean performOk() {
		
		// Saves the box state; returning true allows the page to close.
		prefs.setValue("clearConsoles", clearBox.getSelection());
		
		return true;
	}
		
	protected void performDefaults() {
		super.performDefaults();

		// Only the box changes here; the default reaches the store when performOk runs.
		clearBox.setSelection(prefs.getDefaultBoolean("clearConsoles"));
	}

}
