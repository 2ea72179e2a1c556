/*
 * Backs the per-project API level property page. createContents adapts the page element to an
 * IProject and builds a selection block that includes a "Use Global" entry. It preselects that
 * entry when the project uses the default install, otherwise the project's own install. Restore
 * Defaults selects the global entry again, and performOk writes either null or the chosen install
 * for that project. The page always accepts OK.
 */
package com.alrarix.tools.ide.bbt.internal.ui.sdk;

import com.alrarix.tools.ide.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.utils.Adaptables;

import org.eclipse.core.resources.IProject;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.dialogs.PropertyPage;

public class APIBaselinePropertyPage extends PropertyPage {

    public static final String ID = "com.alrarix.tools.ide.bbt.internal.ui.sdk.APIBaselinePropertyPage"; //$NON-NLS-1$

    private APIBaselineSelectionBlock apiBaselineSelectionBlock;

    private IProject project;

    protected Control createContents(Composite parent) {
        setTitle(Messages.APIBaselinePropertyPage_API_Level);
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout(1, false);
        layout.marginWidth = 0;
        composite.setLayout(layout);

        // The adapted project is kept in a field because performOk writes to the same project
        // later.
        project = Adaptables.adapt(getElement(), IProject.class);
        apiBaselineSelectionBlock = new APIBaselineSelectionBlock(true, true);
        apiBaselineSelectionBlock.createContents(composite);

        // Projects on the default install show the global entry rather than the concrete baseline
        // that entry would resolve to.
        if (QNXIdePlugin.isDefaultInstall(project)) {
            apiBaselineSelectionBlock.selectGlobal();
        } else {
            apiBaselineSelectionBlock.selectAPIBaseline(QNXIdePlugin.getCurrentInstall(project));
        }

        return composite;
    }

    /**
     * Only the combo changes here; nothing is stored until performOk runs.
     */
    protected void performDefaults() {
        apiBaselineSelectionBlock.selectGlobal();
    }

    public boolean performOk() {
        if (apiBaselineSelectionBlock.isGlobalSelected()) {
            // Choosing the global entry stores null for the project instead of the global entry's
            // install data, so the project is not pinned to the install that is current at this
            // moment.
            QNXIdePlugin.setCurrentInstall(project, (QnxConfig.InstallData) null);
        } else {
            QNXIdePlugin.setCurrentInstall(project, apiBaselineSelectionBlock.getSelection());
        }
        return true;
    }

}
