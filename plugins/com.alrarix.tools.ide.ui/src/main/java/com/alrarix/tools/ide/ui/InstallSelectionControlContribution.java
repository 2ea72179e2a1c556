package com.alrarix.tools.ide.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.menus.WorkbenchWindowControlContribution;

/**
 * Provides installation selection control to top status bar,
 * offering to change the SDK active on a workspace level
 */
public class InstallSelectionControlContribution extends WorkbenchWindowControlContribution {
    public InstallSelectionControlContribution() {
        super("");
    }

    public InstallSelectionControlContribution(String id) {
        super(id);
    }

    @Override
    protected Control createControl(Composite parent) {
        // Apply-on-change with no project, so a pick in the toolbar immediately sets the
        // workspace-wide install.
        InstallSelectionBlock combo = new InstallSelectionBlock(true);
        return combo.createContents(parent);
    }
}
