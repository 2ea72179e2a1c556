/*
 * Turns each project given to the wizard into a CDT C project that builds from its own makefile,
 * and removes them all again if any project fails or the user cancels. configProjects runs
 * configProject for every project inside one WorkspaceModifyOperation on the wizard container.
 * configProject converts the project, builds one configuration from the tool chain named by
 * qnxTcID and saves the new project description. configProject reports errors through the shared
 * configFailure field instead of throwing, so the field must be cleared before each call and
 * checked right after it. On cancel or error every project is deleted, the shell is closed and
 * false is returned.
 */
package com.alrarix.tools.ide.remotepackage.ui.internal;

import com.alrarix.tools.ide.remotepackage.core.RemotePackageCorePlugin;
import com.alrarix.tools.ide.remotepackage.core.model.IRemoteProject;
import com.alrarix.tools.ide.remotepackage.core.utils.RemotePackageUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class ConfigMakefileProjects extends ConfigProjects {

	/**
	 * Project type id handed to convertProjectToC for every converted project.
	 */
	private String projectID = MakeCorePlugin.MAKE_PROJECT_ID;
	/**
	 * Extension id of the tool chain that the single configuration is built from; it is also the
	 * parent id from which the configuration id is derived.
	 */
	private String qnxTcID = "com.alrarix.qcc.toolChain"; //$NON-NLS-1$
	/**
	 * Error from the most recent configProject call, or null; configProject sets it and the
	 * operation reads it right after each call.
	 */
	protected CoreException configFailure;

	public ConfigMakefileProjects(Shell shell, IWizardContainer container, List<IProject> projects,
			Map<IRemoteProject, IProject> remoteProjects2Projects, IWorkingSet[] workingSets,
			String projectLocation) {
		super(shell, container, projects, remoteProjects2Projects,
					workingSets, projectLocation);
	}
	
	@Override
	public boolean configProjects() {
		boolean bInterrupted = false;

		WorkspaceModifyOperation op = new WorkspaceModifyOperation () {
			@Override
			protected void execute(IProgressMonitor monitor) throws CoreException,
				InvocationTargetException, InterruptedException {

				// Total work is (n*2+2)*10 units and each project's sub-monitor accounts for 10 of
				// them, so 3 projects give an 80-unit task.
				monitor.beginTask("Configuring projects ", (projects.length*2 + 2)*10); //$NON-NLS-1$
				for (int i = 0; i < projects.length; i++) {
					// Cleared first so that a failure left from an earlier run of configProjects
					// cannot abort this project.
					configFailure = null;
					configProject(projects[i], new SubProgressMonitor(monitor, 10));
					if (configFailure != null) {
						// Rethrowing the CoreException lets WorkspaceModifyOperation wrap it in an
						// InvocationTargetException, which reaches the error branch below and
						// leads to every project being deleted.
						throw configFailure;
					}
					// Cancellation is checked only between projects, so a project that is already
					// being configured is finished first.
					if (monitor.isCanceled()) {
						throw new InterruptedException();
					}
				}
				monitor.done();
			}
		};

		try {
			// Runs the operation forked and cancellable through the wizard container; the call
			// returns only after the operation has ended.
			container.run(true, true, op);
		} catch (InterruptedException e) {
			bInterrupted = true;
		} catch (InvocationTargetException e) {
			MessageBox mb = new MessageBox(Display.getCurrent().getActiveShell(),
					SWT.OK | SWT.ICON_ERROR | SWT.PRIMARY_MODAL);
			// Shows the cause's message when it has one, otherwise the wrapper's string form.
			if (e.getTargetException().getMessage() != null) 
				mb.setMessage(e.getTargetException().getMessage());
			else
				mb.setMessage(e.toString());
			mb.setText(Messages.ConfigProjects_2);
			mb.open();
			bInterrupted = true;
		} finally {
			// Cancellation and failure both roll back the whole batch: every project in the array
			// is deleted, including those that were configured successfully.
			if (bInterrupted) {
				for (int i = 0; i < projects.length; i++) {
					try {
						// Deletes with force and no monitor; a failed delete is logged and the
						// loop goes on with the next project.
						projects[i].delete(true, null);
					} catch (CoreException e) {
						RemotePackageCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.ui", 1, Messages.ConfigProjects_3 + projects[i].getName(), e)); //$NON-NLS-1$
					}
				}
				// Closes the wizard shell before reporting failure with false.
				shell.close();
				return false;
			}
		}		

		return true;
	}

	/**
	 * Failures are logged and kept in configFailure, which configProjects throws to roll back.
	 */
	@Override
	public void configProject (IProject project, IProgressMonitor monitor) {

		// Ten units of work for this project; worked(1) marks progress at the start, after
		// conversion and after the description is saved.
		monitor.beginTask(Messages.ConfigProjects_16 + project.getName() + Messages.ConfigProjects_17, 10);
		monitor.worked(1);

		try {
			// Converts using projectID as the type; on failure the description steps are skipped,
			// because there is no C project to describe.
			CCorePlugin.getDefault().convertProjectToC(project, new SubProgressMonitor(monitor, 10), projectID);
		} catch (CoreException e) {
			RemotePackageCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.ui", 1, Messages.ConfigProjects_18 + project.getName() + Messages.ConfigProjects_19, e)); //$NON-NLS-1$
			configFailure = e;
			monitor.done();
			return;
		}
		monitor.worked(1);

		ICProjectDescriptionManager mngr = CoreModel.getDefault().getProjectDescriptionManager();

		try {
		   // Builds the build model by hand: a new description, managed build info holding a
		   // ManagedProject that wraps it, and one Configuration from the qnxTcID tool chain, with
		   // a child id of qnxTcID and the tool chain's name.
		   ICProjectDescription des = mngr.createProjectDescription(project, false, false);
		   ManagedBuildInfo info = ManagedBuildManager.createBuildInfo(project);
		   ManagedProject mProj = new ManagedProject(des);
		   info.setManagedProject(mProj);

		   ToolChain tc = (ToolChain)ManagedBuildManager.getExtensionToolChain(qnxTcID);
		   Configuration cfg = new Configuration(mProj, tc, ManagedBuildManager.calculateChildId(qnxTcID, null), tc.getName());
		   IBuilder bld = cfg.getEditableBuilder();

		   if (bld != null) {
			   // An internal builder is swapped for the builder of the workspace preference
			   // configuration, under a child id of the configuration, and its build path is
			   // cleared; bld is read again because changeBuilder replaces the editable builder.
			   if (bld.isInternalBuilder()) {
				   IConfiguration prefCfg = ManagedBuildManager.getPreferenceConfiguration(false);
				   IBuilder prefBuilder = prefCfg.getBuilder();
				   cfg.changeBuilder(prefBuilder, ManagedBuildManager.calculateChildId(cfg.getId(), null), prefBuilder.getName());
				   bld = cfg.getEditableBuilder();
				   bld.setBuildPath(null);
			   }
			   // Turns off managed build so the builder does not generate makefiles for this
			   // project.
			   bld.setManagedBuildOn(false);
		   } else {
			   // Without a builder only a log entry is written; the configuration is still created
			   // and saved.
			   RemotePackageCorePlugin.log(Messages.ConfigProjects_11);
		   }

		   cfg.setArtifactName(RemotePackageUtils.removeSpaces(project.getName()));

		   CConfigurationData data = cfg.getConfigurationData();

		   // Registers the configuration's data with the description under the managed build data
		   // provider id.
		   des.createConfiguration(ManagedBuildManager.CFG_DATA_PROVIDER_ID ,data);

		   // Writes the description back to the project; nothing built above takes effect until
		   // this call succeeds.
		   mngr.setProjectDescription(project, des);
		} catch (CoreException e) {
			RemotePackageCorePlugin.log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.remotepackage.ui", 1, Messages.ConfigProjects_18 + project.getName() + Messages.ConfigProjects_19, e)); //$NON-NLS-1$
			// The error is stored for the caller, and the monitor is still finished below.
			configFailure = e;
		}

		monitor.worked(1);

		monitor.done();
	}
}
