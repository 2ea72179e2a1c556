/*
 * Wizard page that collects a local directory and a project name prefix, and lets the user choose
 * working sets. createControl builds the widgets, and each change to the directory or prefix field
 * runs validatePage. validatePage checks that the directory exists, is a directory and has no
 * space after its first character. It also checks that no workspace project already has the prefix
 * as its name, then sets the error message, page completion and wizard buttons. The getters and
 * setPrefix read or write widgets, so createControl must run first, and the page reports no next
 * page.
 */
package com.alrarix.tools.ide.remotepackage.ui;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.dialogs.WorkingSetGroup;

public class RemoteProjectSettingsPage extends
        AbstractRemoteWizardPage {

    protected RemoteProjectSettingsPage(String pageName) {
        super(Messages.RemoteProjectSettingsPage_pageName);
    }

    private Text projectLocation;
    private Text projectPrefix;
    private String prefix;
    /**
     * Computed once when the page object is created: the file-system path of the workspace root,
     * shown as the initial directory.
     */
    private String defaultLocation = ResourcesPlugin.getWorkspace().getRoot()
            .getLocation().toString();
    private Button browse;
    private WorkingSetGroup workingSetGroup;
    /**
     * Working set type ids that the WorkingSetGroup offers for selection.
     */
    private String[] supportedWorkingSetId = new String[] {
            "org.eclipse.cdt.ui.CElementWorkingSetPage", //$NON-NLS-1$
            "com.alrarix.tools.ide.packages.SourceWorkingSet", //$NON-NLS-1$
            "org.eclipse.ui.resourceWorkingSetPage" }; //$NON-NLS-1$

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Composite control = new Composite(parent, SWT.NONE);
        control.setLayout(new GridLayout());
        control.setLayoutData(new GridData(GridData.FILL_BOTH));
        Group projectLocationGroup;
        projectLocationGroup = createControlGroup(control,
                Messages.RemoteProjectSettingsPage_directoryTitle);

        int numColumn = 2;
        Composite composite = new Composite(projectLocationGroup, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL,
                SWT.TOP, true, false));
        composite.setLayout(new GridLayout(numColumn, false));

        projectLocation = new Text(composite, SWT.SINGLE | SWT.BORDER);
        projectLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The default is set before the listener is attached, so it is not validated here; with
        // setPageComplete(false) at the end, the page stays incomplete until a field is edited.
        projectLocation.setText(defaultLocation);
        projectLocation.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validatePage();
            }
        });

        browse = new Button(composite, SWT.PUSH);
        browse.setText(Messages.RemoteProjectSettingsPage_browseButtonText);
        browse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                DirectoryDialog dd = new DirectoryDialog(getShell());
                dd.setText(Messages.RemoteProjectSettingsPage_directoryTitle1);
                // open returns null when the dialog is cancelled, which leaves the field
                // unchanged; a chosen path goes through setText, which fires the modify listener
                // and revalidates.
                String newLocation = dd.open();
                if (newLocation != null) {
                    projectLocation.setText(newLocation);
                }
            }
        });

        Group projectPrefixGroup;
        projectPrefixGroup = createControlGroup(control, Messages.RemoteProjectSettingsPage_0);

        composite = new Composite(projectPrefixGroup, SWT.NONE);
        composite.setLayoutData(new GridData(SWT.FILL,
                SWT.TOP, true, false));
        composite.setLayout(new GridLayout());

        projectPrefix = new Text(composite, SWT.SINGLE | SWT.BORDER);
        projectPrefix.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        projectPrefix.setText(""); //$NON-NLS-1$
        projectPrefix.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validatePage();
            }
        });

        workingSetGroup = new WorkingSetGroup(control, null,
                supportedWorkingSetId);

        setControl(control);
        setPageComplete(false);
    }

    /**
     * Reads the selection of the group built in createControl, so it cannot be called before the
     * control exists.
     */
    public IWorkingSet[] getWorkingSets() {
        return workingSetGroup.getSelectedWorkingSets();
    }

    private void validatePage() {
        boolean projectLocationComplete = true;
        boolean projectPrefixComplete = true;

        // Messages from failed checks are appended in order, location first and prefix second.
        String errorMessage = ""; //$NON-NLS-1$
        File location = new File(projectLocation.getText());
        if (!location.exists() || !location.isDirectory()) {
            errorMessage += projectLocation.getText()
                    + " " + Messages.RemoteProjectSettingsPage_validatePageError1; //$NON-NLS-1$
            projectLocationComplete = false;
        } else {
            // project location cannot contain spaces
            if (projectLocation.getText().indexOf(" ") > 0) { //$NON-NLS-1$
                errorMessage += Messages.RemoteProjectSettingsPage_validatePageError2;
                projectLocationComplete = false;
            }
        }

        // The prefix text is cached on every validation, and getPrefix returns this cached value.
        prefix = projectPrefix.getText();

        // check if project with prefix already exists
        IProject[] projects = ResourcesPlugin.getWorkspace().getRoot()
                .getProjects();

        // The prefix is matched exactly and case-sensitively against the name of every project in
        // the workspace.
        for (int i = 0; i < projects.length; i++) {
            String projectName = projects[i].getName();
            if (projectName.equals(prefix)) {
                errorMessage += Messages.RemoteProjectSettingsPage_4;
                projectPrefixComplete = false;
            }
        }

        if (projectLocationComplete && projectPrefixComplete)
            setErrorMessage(null);
        else
            setErrorMessage(errorMessage);

        setPageComplete(projectLocationComplete && projectPrefixComplete);
        // Makes the wizard re-read the completion state at once, so its buttons match the new
        // result.
        getWizard().getContainer().updateButtons();
    }

    public String getProjectLocation() {
        return projectLocation.getText();
    }

    public String getPrefix() {
        return prefix;
    }

    /**
     * Needs createControl to have run; setText fires the modify listener, so the new prefix is
     * validated and cached again.
     */
    public void setPrefix(String prefix) {
        this.prefix = prefix;
        projectPrefix.setText(prefix);
    }

    /**
     * Returning null means this page has no next page in the wizard.
     */
    @Override
    public IWizardPage getNextPage() {
        return null;
    }
}
