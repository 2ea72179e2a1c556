/*
 * Folder-picking dialog that may clear its initial selection the first time widget values are
 * restored, if that selection lies outside the given container. The constructor parks per-class
 * state, and getState later claims it and wires it by name to this dialog's getPaths and
 * setInitial methods.
 */
package com.alrarix.tools.ide.bbt.internal.ui.helpers;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.utils.Suppliers2;
import com.alrarix.tools.utils.collect.Blocks;
import com.alrarix.tools.utils.ui.dialogs.FolderSelectionAdvancedDialog;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.window.IShellProvider;

class AssetFolderSelectionDialog extends FolderSelectionAdvancedDialog {

    private AssetSelectionState state;

    public AssetFolderSelectionDialog(IShellProvider shellProvider, IContainer context) {
        super(shellProvider.getShell(), BBTUIPlugin.getDefault(), AssetSelectionState.init(AssetFolderSelectionDialog.class, context));
        setTitle("Select the local folder(s) you wish to package");
    }

    private AssetSelectionState getState() {
        if (state == null) {
            // Claiming removes the entry from the shared map, so this must run before another
            // dialog of this class is constructed.
            state = AssetSelectionState.get(this).setPaths(Suppliers2.forMethod(this, "getPaths")).setSetInitial(Blocks.forMethod(this, "setInitial",
                    String.class));
        }
        return state;
    }

    @Override
    protected void restoreWidgetValues() {
        super.restoreWidgetValues();
        getState().restoreWidgetValues();
    }

}
