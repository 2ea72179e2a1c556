/*
 * Backs the workspace-wide API level preference page. createContents shows a label and an
 * APIBaselineSelectionBlock with no global entry but with the Get More button, and preselects the
 * current install of the whole workspace (project null). performOk stores the chosen install as
 * the workspace install. When that store returns true, it offers a restart. The page always
 * accepts OK.
 */
package com.alrarix.tools.ide.bbt.internal.ui.sdk;

import com.alrarix.tools.ide.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.ui.ConfigurationChangedRestartDialog;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class APIBaselinePreferencePage extends PreferencePage implements IWorkbenchPreferencePage {

    private APIBaselineSelectionBlock apiBaselineSelection;

    public APIBaselinePreferencePage() {
        super(Messages.APIBaselinePreferencePage_API_Level);
    }

    public void init(IWorkbench workbench) {
    }

    protected Control createContents(Composite parent) {

        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout gridLayout = new GridLayout();
        gridLayout.marginWidth = 0;
        composite.setLayout(gridLayout);

        Label label = new Label(composite, SWT.NONE);
        label.setText(Messages.APIBaselinePreferencePage_Global_API_Apply_To_Projects_With_Global_Option);

        // The page itself sets the workspace-wide value, so no "Use Global" entry is offered; the
        // second flag adds the Get More button.
        apiBaselineSelection = new APIBaselineSelectionBlock(false, true);
        apiBaselineSelection.createContents(composite);
        // A null project asks for the workspace-level install; a null result leaves the combo
        // unselected and skips the summary.
        apiBaselineSelection.selectAPIBaseline(QNXIdePlugin.getCurrentInstall(null));

        return composite;
    }

    public boolean performOk() {
        // getSelection returns null when nothing is selected, and that null is passed on
        // unchanged.
        if (QNXIdePlugin.setCurrentInstall(null, apiBaselineSelection.getSelection())) {
            ConfigurationChangedRestartDialog dialog = new ConfigurationChangedRestartDialog(getShell());
            int reply = dialog.open();
            // Only a return code of 0 from the restart dialog triggers the workbench restart; any
            // other reply keeps the new setting without restarting.
            if (reply == 0) {
                PlatformUI.getWorkbench().restart();
            }
        }
        return true;
    }
}
