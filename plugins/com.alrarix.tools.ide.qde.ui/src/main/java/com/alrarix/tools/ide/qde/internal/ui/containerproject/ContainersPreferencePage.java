package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Container project preference page:
 * - could indicate that location should be saved for all projects
 * - type of build on start up - container build or current configurations build.
 */
public class ContainersPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    Button chkSaveLocations;
    RadioButtonsArea rbArea;
    /**
     * Holds the stored value as loaded in createContents. It changes only after a successful pass
     * over all containers.
     */
    boolean bSaveLocation;


	public void init(IWorkbench workbench) {
	}

	protected Preferences getPreferences() {
		return QdeCorePlugin.getDefault().getPluginPreferences();
	}
	
	/**
	 * Create controls for preference page.
	 * 
	 * @see org.eclipse.jface.preference.PreferencePage#createContents(Composite)
	 */
	protected Control createContents(Composite parent) {
		Composite composite = ControlFactory.createComposite(parent, 1);
		chkSaveLocations = ControlFactory.createCheckBox(composite, Messages.getString("ContainersPreferencePage.chkLabel")); //$NON-NLS-1$
		Preferences pref = getPreferences();
		// Load and set checkbox state
		bSaveLocation = pref.getBoolean("com.alrarix.tools.ide.qde.core.container.saveLocation"); //$NON-NLS-1$
		chkSaveLocations.setSelection(bSaveLocation);
		// Radio build block
     	rbArea = new RadioButtonsArea(composite, //
     			Messages.getString("ContainersPreferencePage.defBuildType"),2,	//$NON-NLS-1$
     			new String[][] { // name value
     	{Messages.getString("ContainersPreferencePage.do_build"), "do_build"},	//$NON-NLS-1$ //$NON-NLS-2$
		{Messages.getString("ContainersPreferencePage.do_rebuild"), "do_rebuild"}});	 //$NON-NLS-1$ //$NON-NLS-2$

		// Selects the stored build type, which is one of the values "do_build" or "do_rebuild"
		// offered above.
		rbArea.setSelectValue(pref.getString("com.alrarix.tools.ide.qde.core.container.defaultBuild")); //$NON-NLS-1$
        return composite;		
	}

	/**
	 * @see PreferencePage#performApply()
	 */
	@Override
	protected void performApply() {
		super.performApply();
	}
    /**
     * OK pressed. Updating all containers, if need to
     * store last build location. Or only save preferences for selected state. 
     *
     * @return false if error occured
     * @see IPreferencePage#performOk()
     */
    @Override
    public boolean performOk() {
    	boolean bChecked = chkSaveLocations.getSelection();
    	Preferences pref = getPreferences();
    	// Stored before the workspace pass; a failed or cancelled pass restores the old value.
    	pref.setValue("com.alrarix.tools.ide.qde.core.container.saveLocation", bChecked); //$NON-NLS-1$
		// Only switching from off to on starts the pass; unchecking, or leaving the box on,
		// changes no container.
		if(bChecked && !bSaveLocation) { // if changing state of this checkbox, do global marking of all containers
			final Shell shell = getShell();
			WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
				protected void execute(IProgressMonitor monitor) throws CoreException {
					ContainerProjectManager contManager = ContainerProjectManager.getInstance();
					IProject projects[] = QdeUiPlugin.getWorkspace().getRoot().getProjects();
					// One unit per workspace project, skipped ones included, since worked(1) runs
					// for every project.
					monitor.beginTask("", projects.length); //$NON-NLS-1$
					ValidateContainerStatus validate = new ValidateContainerStatus(shell);
					Exception error = null;
					for (int i = 0; i < projects.length; i++) {
						// only open containers project matter
						if(projects[i].isOpen() && projects[i].hasNature("com.alrarix.tools.ide.qde.core.containerProjectNature")) { //$NON-NLS-1$
							try {
								// Configurations are saved only for containers whose status
								// changeStatusForcible reports as changed.
								if(validate.changeStatusForcible(projects[i])) {
									contManager.saveProjectConfigurations(projects[i], shell);
								}
							} catch (Exception e) {
								// An error on one project is printed and the loop moves on to the
								// next project; the first error ends the run once all projects are done.
								e.printStackTrace();
								if (error == null) {
									error = e;
								}
							}
						}
		                // Cancellation is checked between projects; the exception ends the run and
		                // makes performOk return false below.
		                if (monitor.isCanceled()) {
		                    throw new OperationCanceledException();
		                }
		                monitor.worked(1);
					}
					if (error instanceof CoreException) {
						throw (CoreException) error;
					}
					if (error != null) {
						throw new RuntimeException(error);
					}
				}
			};
			try {
				// Runs outside the UI thread with a cancel button. WorkspaceModifyOperation
				// batches the resource changes into one operation.
				new ProgressMonitorDialog(getShell()).run(true, true, op);
				bSaveLocation = bChecked;
			} catch (Exception e) {
				// On failure or cancel the build type below is not stored, and returning false
				// keeps the page open.
				pref.setValue("com.alrarix.tools.ide.qde.core.container.saveLocation", bSaveLocation); //$NON-NLS-1$
				return false;
			}
		}
    	// saving build type
    	pref.setValue("com.alrarix.tools.ide.qde.core.container.defaultBuild", rbArea.getSelectedValue()); //$NON-NLS-1$
        return true;
    }
}
