/*
 * Preference page whose controls and saving are delegated to one SigningBlock, created together
 * with the page.
 */
package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.internal.ui.preferences.SigningBlock;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * The preference page for signing settings.
 */
public class SigningPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

	private SigningBlock signingBlock = new SigningBlock();
	
    @Override
    protected Control createContents(Composite parent) {
       	return signingBlock.createContents(parent);
    }

    @Override
    protected void performApply() {
    	signingBlock.performApply();
    }

    @Override
    public boolean performOk() {
    	// OK saves through the same SigningBlock call as Apply and always lets the dialog close.
    	signingBlock.performApply();
        return true;
    }

    @Override
    public void init(IWorkbench workbench) {
        // Hides the Restore Defaults and Apply buttons, so OK is the usual way to save.
        noDefaultAndApplyButton();
    }
}
