/*
 * Wizard page that collects a working set name, a project name prefix and a target directory.
 * Every edit of the three fields reruns validatePage, which sets the error message and the
 * page-complete flag and refreshes the wizard buttons. When the page is shown, setVisible takes
 * the package container from the enclosing IPackageWizard. On a first import it fills in editable
 * defaults; otherwise it locks the fields to the values the wizard already holds. The getters read
 * the widget text directly, so the wizard must call them only after createControl has built the
 * widgets.
 */
package com.alrarix.tools.ide.packages.internal.ui;

import com.alrarix.tools.ide.packages.core.PackageContainer;
import com.alrarix.tools.ide.packages.ui.PackagesUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;

public class WorkingSetSelectionPage extends WizardPage implements SelectionListener {
	Text prefix;
	Combo workingSet;
	Button browse;
	Text defaultLocation;
	/**
	 * Container whose values were last loaded into the fields; setVisible compares against it so
	 * the fields are not reloaded for the same instance.
	 */
	PackageContainer packageContainer;
	/**
	 * When false, the fields are disabled and validatePage leaves the page state as it is.
	 */
	boolean firstImport = true;

	/**
	@param pageName
	*/
	public WorkingSetSelectionPage(String pageName) {
		super(pageName);
		// The page starts out incomplete, so the wizard keeps Next and Finish disabled until
		// validatePage succeeds.
		setPageComplete(false);
	}

	/**
	@param pageName
	@param title
	@param titleImage
	*/
	public WorkingSetSelectionPage(String pageName, String title, ImageDescriptor titleImage) {
		super(pageName, title, titleImage);
		setPageComplete(false);
	}

	/**
	Create basic page components
	*/
	public void createControl(Composite parent) {
		Composite control = new Composite(parent, SWT.NONE);

		// Standard layout for wizard page look
		GridLayout layout = new GridLayout();
		layout.marginHeight = 15;
		layout.marginWidth = 15;
		layout.verticalSpacing = 15;
		control.setLayout(layout);
		control.setLayoutData(new GridData(GridData.FILL_BOTH));

		// Create Working Set label and combo		
		ControlFactory.createBoldLabel(control, Messages.getString("WorkingSetSelectionPage.lblWorkingSet")); //$NON-NLS-1$
		// The combo is not read-only, so the user can either pick an existing working set or type
		// a new name.
		workingSet = new Combo(control, SWT.SINGLE | SWT.BORDER);
		workingSet.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// Get available working sets
		IWorkingSetManager wsmgr = PackagesUIPlugin.getDefault().getWorkbench().getWorkingSetManager();
		IWorkingSet[] sets = wsmgr.getWorkingSets();

		for (int i = 0; i < sets.length; i++) {
			workingSet.add(sets[i].getName());
		}
		workingSet.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});

		// Create Project prefix label and text
		ControlFactory.createBoldLabel(control, Messages.getString("WorkingSetSelectionPage.lblProjNamePrefix")); //$NON-NLS-1$
		prefix = new Text(control, SWT.SINGLE | SWT.BORDER);
		prefix.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		prefix.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});

		// Create location label, text and browse button
		ControlFactory.createBoldLabel(control, Messages.getString("WorkingSetSelectionPage.lblDirectory")); //$NON-NLS-1$
		Composite panel = new Composite(control, SWT.NONE);
		layout = new GridLayout();
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		layout.numColumns = 2;
		panel.setLayout(layout);
		panel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// Text
		defaultLocation = new Text(panel, SWT.SINGLE | SWT.BORDER);
		defaultLocation.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		defaultLocation.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validatePage();
			}
		});

		//Button
		browse = new Button(panel, SWT.PUSH);
		browse.setText(Messages.getString("WorkingSetSelectionPage.btnBrowse")); //$NON-NLS-1$
		browse.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {

				DirectoryDialog dd = new DirectoryDialog(getShell());
				dd.setText(Messages.getString("WorkingSetSelectionPage.titleDirectory")); //$NON-NLS-1$
				// open returns null when the dialog is cancelled, and the current text is then
				// kept. A chosen path goes through setText, which fires the modify listener and
				// revalidates the page.
				String newLocation = dd.open();
				if (newLocation != null) {
					defaultLocation.setText(newLocation);
				}
			}
		});
		// The wizard framework needs the page's top control registered here before it can show the
		// page.
		setControl(control);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetDefaultSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetDefaultSelected(SelectionEvent e) {
	}

	/* (non-Javadoc)
	 * @see org.eclipse.swt.events.SelectionListener#widgetSelected(org.eclipse.swt.events.SelectionEvent)
	 */
	public void widgetSelected(SelectionEvent e) {
	}

	/**
	@return prefix.getText()
	*/
	public String getPrefix() {
		return prefix.getText();
	}

	/**
	@return workingSet.getText()
	*/
	public String getWorkingSet() {
		return workingSet.getText();
	}

	/**
	@return location
	*/
	public String getWorkingSetLocation() {
		return defaultLocation.getText();
	}

	/// @return true default location - workspace root dir
	public boolean isDefaultLocation() {
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		String location = defaultLocation.getText();

		// This compares exact strings with the workspace root path, so an equal directory written
		// in another form does not count as the default.
		return (location.equals(root.getLocation().toString()));
	}

	/// Validates the user entered information
	protected void validatePage() {
		boolean complete = false;
		// On a later import, the values came from the wizard and cannot be edited, so completeness
		// and the message are left unchanged.
		if (!firstImport) {
			return;
		}

		String workingSetName = workingSet.getText();
		String prefixName = prefix.getText();
		IPackageWizard wizard = (IPackageWizard) getWizard();

		// The rules are checked in order, and the first one that fails sets the message. For
		// example, an existing directory with a prefix of "my proj" that names no project fails
		// only on the prefix-with-spaces rule. An empty location gives File(""), which does not
		// exist, so it falls to the not-a-directory message.
		File location = new File(defaultLocation.getText());
		if (location.exists() && location.isDirectory()) {
			// A space at index 1 or later in the directory path blocks completion.
			if (defaultLocation.getText().indexOf(" ") > 0) { //$NON-NLS-1$
				setErrorMessage(Messages.getString("WorkingSetSelectionPage.msgErrorNoSpaces")); //$NON-NLS-1$
			}

			else if (wizard.needsProjectPrefix() && prefixName.equals("")) { //$NON-NLS-1$
				setErrorMessage(Messages.getString("WorkingSetSelectionPage.msgErrorEmptyPrefix")); //$NON-NLS-1$
			} else if (workingSetName.equals("")) { //$NON-NLS-1$
				setErrorMessage(Messages.getString("WorkingSetSelectionPage.msgErrorWorkingSetIsEmpty")); //$NON-NLS-1$
			} else if (!prefixName.equals("")) //$NON-NLS-1$
			{
				// The whole prefix is looked up as a project name, so a workspace project with
				// exactly that name counts as a clash.
				IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(prefixName);
				if (project.exists()) {
					setErrorMessage(Messages.getString("WorkingSetSelectionPage.msgErrorPrefixInUse")); //$NON-NLS-1$
				}
                else if (prefixName.indexOf(" ") >= 0)
                {
                    setErrorMessage(Messages.getString("WorkingSetSelectionPage.msgErrorPrefixWithSpaces")); //$NON-NLS-1$
                }
				else {
					complete = true;
				}
			} else {
				// This is reached when the prefix is empty and the wizard does not require one.
				complete = true;
			}
		} else {
			// The raw path text is placed before the localized suffix, so the message names the
			// path that was rejected.
			setErrorMessage(defaultLocation.getText() + Messages.getString("WorkingSetSelectionPage.msgErrorNotDir")); //$NON-NLS-1$
		}

		// update page complete
		setPageComplete(complete);
		// The error message is cleared only on success; on failure the message set above stays in
		// place.
		if (complete) {
			setErrorMessage(null);
		}

		// update wizard buttons
		getWizard().getContainer().updateButtons();
	}

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.DialogPage#setVisible(boolean)
     */
    public void setVisible(boolean visible) {
        super.setVisible(visible);
        if (visible) {
            IPackageWizard wizard = (IPackageWizard)getWizard();
            PackageContainer pc = wizard.getPackageContainer();
            // With no container yet, the fields are left as they are.
            if (pc == null)
                return;
            // If the container is the same instance as before, the user's edits survive going back
            // and forth between pages.
            if (pc == packageContainer) 
                return;

            packageContainer = pc;
            // This must be set before validatePage runs, or the early return in validatePage would
            // skip validation.
            firstImport = wizard.isFirstImport();
            if (!firstImport) {
                // Later imports reuse the prefix, working set and location the wizard stored, and
                // the fields are disabled so they cannot differ from them.
                prefix.setText(wizard.getProjectPrefix());
                prefix.setEnabled(false);
                workingSet.setText(wizard.getWorkingSetName());
                workingSet.setEnabled(false);
                defaultLocation.setText(wizard.getWorkingSetLocation());
                defaultLocation.setEnabled(false);
                browse.setEnabled(false);
            } else {
                // Defaults come from the container's package id and title. The location defaults
                // to the workspace root, so isDefaultLocation stays true until the user changes
                // it.
                prefix.setText(pc.getPackageId());
                prefix.setEnabled(true);
                workingSet.setText(pc.getTitle());
                workingSet.setEnabled(true);
                defaultLocation.setEnabled(true);
                
                IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
                defaultLocation.setText(root.getLocation().toString());
                browse.setEnabled(true);
                // The setText calls above validated partly filled fields through their listeners,
                // so this call checks the final combination once.
                validatePage();
            }
        }
    }
}
