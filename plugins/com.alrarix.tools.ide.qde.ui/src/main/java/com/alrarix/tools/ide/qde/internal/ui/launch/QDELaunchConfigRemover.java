/*
 * Listens for projects about to be deleted and removes the launch configurations whose project
 * attribute names them. On a project pre-delete event it collects matching configurations, then
 * either asks the user on the UI thread or follows a remembered preference. Deletion runs later in
 * a user-visible UI job. The listener registers itself on construction and stays registered until
 * dispose is called.
 */
package com.alrarix.tools.ide.qde.internal.ui.launch;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * QDELaunchConfigRemover class will listen to the project remove events and remove bound launch
 * configurations.
 */
public class QDELaunchConfigRemover implements IResourceChangeListener {

	public QDELaunchConfigRemover() {
		QdeUiPlugin.getWorkspace().addResourceChangeListener(this);
	}

	public void dispose() {
		QdeUiPlugin.getWorkspace().removeResourceChangeListener(this);
	}
	
	public void resourceChanged(IResourceChangeEvent event) {
		// Only project pre-delete events count; the project still exists then, so its name is read
		// from the event resource.
		if(event.getType() == IResourceChangeEvent.PRE_DELETE
		   && event.getResource().getType() == IResource.PROJECT) {
			try {
				processProjectRemoving(event.getResource().getName());
			} catch(CoreException e) {
				QdeUiPlugin.logException(e);
			}
		}
	}
	
	private void processProjectRemoving(String projectName) throws CoreException {
		boolean configsForProjectExists = false;
		final ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		final ILaunchConfiguration[] configs = launchManager.getLaunchConfigurations();
		
		for(int i = 0; i < configs.length; ++i) {
			// Configurations with no project attribute read as empty and so never match a real
			// project name.
			String configProjectName = configs[i].getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", "");
			if (projectName.equals(configProjectName)) {
				configsForProjectExists = true;
			} else {
				// Non-matching entries are nulled in place, so the array becomes the deletion list
				// the job walks later; with configs A, B, C where only B names the project, it
				// ends as null, B, null.
				configs[i] = null;
			}
		}
		
		// configs[] contain launch configurations that must be removed for deleting project projectName

		if(!configsForProjectExists)
			return;

		final Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();
		boolean proceed = true;
		if(pref.getBoolean("prompt_for_remove_launch_configs")) {
			// One-element arrays carry the dialog's results out of the anonymous Runnable, which
			// can only capture final locals.
			final int retCode[] = new int[1];
			final boolean toggleState[] = new boolean[1];
			final Display disp = Display.getDefault();
			// syncExec blocks until the dialog closes on the display thread, so the answer is
			// known before continuing even when the event arrives on another thread.
			disp.syncExec(new Runnable() {
				public void run() {
					MessageDialogWithToggle dlg = new MessageDialogWithToggle(QdeUiPlugin.getActiveWorkbenchShell(),
							Messages.getString("QDELaunchConfigRemover.removeConfigsTitle"), null/*image*/, //$NON-NLS-1$
							Messages.getString("QDELaunchConfigRemover.removeConfigsMessage"), //$NON-NLS-1$
							MessageDialog.QUESTION,
							new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL},
							0, // default is YES
							Messages.getString("QDELaunchConfigRemover.remember"), false //$NON-NLS-1$
					);
					dlg.open();
					retCode[0] = dlg.getReturnCode();
					toggleState[0] = dlg.getToggleState();
				}
			});
			proceed = (retCode[0] == IDialogConstants.YES_ID);
			// Ticking the toggle turns off future prompts and stores this answer, which the else
			// branch then uses instead of asking; closing the dialog counts as No.
			pref.setValue("prompt_for_remove_launch_configs", !toggleState[0]);
			pref.setValue("remove_launch_configs", proceed);
		} else {
			proceed = pref.getBoolean("remove_launch_configs");
		}
		
		if(proceed) {
			IResourceRuleFactory ruleFactory = QdeUiPlugin.getWorkspace().getRuleFactory();
	        // The build rule keeps this job from running at the same time as jobs holding a
	        // conflicting rule.
	        ISchedulingRule rule = ruleFactory.buildRule();
			UIJob job = new UIJob("Remove Launch Configurations") { //$NON-NLS-1$
				public IStatus runInUIThread(IProgressMonitor monitor) {
					if (monitor.isCanceled()) 
						return Status.CANCEL_STATUS;
					try {
						for (int i = 0; i < configs.length; ++i) {
							ILaunchConfiguration conf = configs[i]; 
							if(conf != null) {
								// Deletion stops at the first failure; later configurations are
								// left in place and an error status naming the project is
								// returned.
								conf.delete();
							}
						}
					} catch (OperationCanceledException oce) {
						return Status.CANCEL_STATUS;
					} catch (CoreException ce) {
						return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", 1,
								"Cannot delete launch configuration for project " + projectName, ce); //$NON-NLS-1$
					} finally {
						monitor.done();
					}
					return Status.OK_STATUS;
				}
			};
			
			job.setRule(rule);
			job.setUser(true);
			job.schedule();
		}
	}

}
