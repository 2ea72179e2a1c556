/*
 * File-picking dialog that may clear its initial selection the first time widget values are
 * restored, if that selection lies outside the given container. The constructor parks per-class
 * state, and getState later claims it and wires it by name to this dialog's getPaths and
 * setInitial methods.
 */
package com.alrarix.tools.ide.bbt.internal.ui.helpers;

import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.utils.Suppliers2;
import com.alrarix.tools.utils.collect.Blocks;
import com.alrarix.tools.utils.ui.dialogs.FileSelectionAdvancedDialog;

import org.eclipse.core.resources.IContainer;
import org.eclipse.jface.window.IShellProvider;

class AssetSelectionDialog extends FileSelectionAdvancedDialog {

    private AssetSelectionState state;

    public AssetSelectionDialog(IShellProvider shellProvider, IContainer context) {
        super(shellProvider.getShell(), BBTUIPlugin.getDefault(), AssetSelectionState.init(AssetSelectionDialog.class, context));
        setTitle("Select the local file(s) you wish to package");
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
