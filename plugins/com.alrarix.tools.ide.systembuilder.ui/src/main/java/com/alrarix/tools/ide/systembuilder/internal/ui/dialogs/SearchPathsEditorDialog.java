/*
 * Modal dialog that edits an ordered list of search paths. It embeds a SearchPathPreferencesBlock
 * that works on an in-memory SimpleSearchPathStore. The caller seeds the store with
 * setSearchPaths, opens the dialog, and reads the result with getSearchPaths. OK applies the
 * block's edits, Cancel reverts them, and an extra Revert button restores the defaults. The block
 * reports whether its contents are valid through setValid, which enables or disables OK.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.dialogs;

import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.IBlockContainer;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.IPreferencesBlock;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.SearchPathPreferencesBlock;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.SimpleSearchPathStore;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import java.util.List;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class SearchPathsEditorDialog extends TitleAreaDialog implements IBlockContainer {

    /**
     * Uses the first client ID, so it does not collide with the standard OK and Cancel IDs handled
     * by the superclass.
     */
    private static int REVERT_ID = IDialogConstants.CLIENT_ID;
    private final SearchPathPreferencesBlock.ISearchPathStore store = new SimpleSearchPathStore();
    private IPreferencesBlock block;
    private boolean valid = true;
    
    public SearchPathsEditorDialog(Shell parentShell) {
        super(parentShell);
    }

    protected void configureShell(Shell newShell) {
        super.configureShell(newShell);
        newShell.setText("Edit Search Path");
    } 

    protected Control createDialogArea(Composite parent) {
        Composite result = (Composite) super.createDialogArea(parent);
        // Passing this as the container lets the block call setValid back while the user edits.
        block = new SearchPathPreferencesBlock(this, null, store);
        block.createControl(result).setLayoutData(new GridData(GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.FILL_BOTH));
        setTitle("Search Path");
        setMessage("Enter mkxfs search directories and place them in priority search order.");
        return result;
    }

    /**
     * Expects the OK button to exist already, so it must only be called once the button bar has
     * been created. Unchanged values are ignored.
     */
    public void setValid(boolean valid) {
        if(this.valid != valid) {
            this.valid = valid;
            getButton(IDialogConstants.OK_ID).setEnabled(valid);
        }
    }

    public void setSearchPaths(List<Path> searchPaths) {
        // Saved straight away so the block, which is built later in createDialogArea on this same
        // store, starts from these paths.
        store.setSearchPaths(searchPaths);
        store.save();
    }
    
    public List<Path> getSearchPaths() {
        return store.getSearchPaths();
    }

    protected void createButtonsForButtonBar(Composite parent) {
        // Created before calling super so Revert appears ahead of OK and Cancel.
        createButton(parent, REVERT_ID, "Revert", false);
        super.createButtonsForButtonBar(parent);
    }

    protected void okPressed() {
        // Applies the edits to the store before the dialog closes, so getSearchPaths afterwards
        // returns the accepted list.
        block.apply();
        super.okPressed();
    }
    
    protected void cancelPressed() {
        block.revert();
        super.cancelPressed();
    }
    
    protected void buttonPressed(int buttonId) {
        if(buttonId == REVERT_ID) {
            // Resets the block to its defaults and leaves the dialog open; any other ID goes to
            // the standard handling.
            block.revertToDefaults();
        } else {
            super.buttonPressed(buttonId);
        }
    }

}
