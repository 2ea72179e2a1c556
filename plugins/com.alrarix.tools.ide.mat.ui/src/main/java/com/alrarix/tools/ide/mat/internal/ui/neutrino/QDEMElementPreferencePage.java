/*
 * Preference page that shows a QDEMATOptionsBlock backed by a preference working copy. That
 * working copy is built over NTODefaultDataCollectionOptionsWorkingCopy. createContents builds the
 * block and loads the working copy into it. performOk saves the working copy, and performDefaults
 * reverts it and reloads the block so the widgets show the reverted values.
 */
package com.alrarix.tools.ide.mat.internal.ui.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODefaultDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOPrefsDataCollectionOptionsWorkingCopy;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class QDEMElementPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    QDEMATOptionsBlock                  fQDEMATOptionsBlock;
    /**
     * One working copy is used for the page's whole life; OK saves it and Restore Defaults reverts
     * it.
     */
    INTODataCollectionOptionsWorkingCopy fNTODataCollectionsOptions;

    public QDEMElementPreferencePage() {

        super();

        NTODefaultDataCollectionOptionsWorkingCopy defaultOptions = new NTODefaultDataCollectionOptionsWorkingCopy();

        // The preference working copy is built over a default-options object, which is what it
        // starts from.
        fNTODataCollectionsOptions = new NTOPrefsDataCollectionOptionsWorkingCopy(defaultOptions);
        fQDEMATOptionsBlock = new QDEMATOptionsBlock();
    }

    @Override
    protected Control createContents(Composite parent) {
        Control result;
        try {
            result = fQDEMATOptionsBlock.createControl(parent);
            // If the load throws, the error is printed and an empty composite becomes the page's
            // content control instead of the block's control.
            fQDEMATOptionsBlock.initializeFrom(fNTODataCollectionsOptions);
        } catch (DataCollectionException e) {
            e.printStackTrace();
            result = new Composite(parent, SWT.NONE);
        }
        return result;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    @Override
    public void init(IWorkbench workbench) {

    }
    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.IPreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
        boolean result = true;

        try {
            // A save failure is shown on the page, and the page stays open.
            fNTODataCollectionsOptions.doSave(true);
        } catch (DataCollectionException e) {
            e.printStackTrace();
            setErrorMessage(e.getMessage());
            return false;
        }

        // The superclass result is returned only after the options were saved without error.
        result = super.performOk();

        return result;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
     */
    @Override
    protected void performDefaults() {
        // The working copy is reverted first and then reloaded into the block; a load failure is
        // only printed, and super.performDefaults still runs.
        fNTODataCollectionsOptions.revertToOriginal();
        try {
            fQDEMATOptionsBlock.initializeFrom(fNTODataCollectionsOptions);
        } catch (DataCollectionException e) {
            e.printStackTrace();
        }

        super.performDefaults();
    }
}
