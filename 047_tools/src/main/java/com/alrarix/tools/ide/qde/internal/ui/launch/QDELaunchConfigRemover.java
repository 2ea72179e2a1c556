/*
 * Deletes the launch configurations that belong to a workspace project when that project is about
 * to be deleted. Constructing an instance registers it as a resource-change listener, and it keeps
 * listening until dispose unregisters it. On a project pre-delete event, processProjectRemoving
 * filters all launch configurations by project name, then either asks the user on the display
 * thread or reads a stored answer. If the answer is yes, it schedules a UI job that deletes the
 * matches. Two preferences share the decision: one says whether to prompt, the other holds the
 * remembered answer.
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

public class QDELaunchConfigRemover implements IResourceChangeListener {

	public QDELaunchConfigRemover() {
		QdeUiPlugin.getWorkspace().addResourceChangeListener(this);
	}

	public void dispose() {
		QdeUiPlugin.getWorkspace().removeResourceChangeListener(this);
	}

	public void resourceChanged(IResourceChangeEvent event) {
		// Only PRE_DELETE events for projects are handled; at that point the resource still
		// exists, so its name can be read.
		if (event.getType() != IResourceChangeEvent.PRE_DELETE)
			return;
		if (event.getResource().getType() != IResource.PROJECT)
			return;
		// Failures are logged rather than rethrown, so the project deletion itself goes ahead.
		try {
			processProjectRemoving(event.getResource().getName());
		} catch (CoreException e) {
			QdeUiPlugin.logException(e);
		}
	}

	private void processProjectRemoving(final String projectName) throws CoreException {
		boolean configsForProjectExists = false;
		ILaunchManager launchManager = DebugPlugin.getDefault().getLaunchManager();
		final ILaunchConfiguration[] configs = launchManager.getLaunchConfigurations();
		// The array doubles as the delete list: entries for other projects are set to null, e.g.
		// configurations for A, B, A with projectName A become [A, null, A]. A configuration with
		// no project attribute compares against "" and is nulled.
		for (int i = 0; i < configs.length; i++) {
			if (projectName.equals(configs[i].getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", ""))) //$NON-NLS-1$ //$NON-NLS-2$
				configsForProjectExists = true;
			else
				configs[i] = null;
		}
		// Returning here means no dialog appears when there is nothing to delete.
		if (!configsForProjectExists)
			return;

		Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();
		boolean proceed = true;
		if (pref.getBoolean("prompt_for_remove_launch_configs")) { //$NON-NLS-1$
			// One-element arrays carry the dialog results out of the anonymous Runnable, whose
			// captured locals must be final.
			final int[] retCode = new int[1];
			final boolean[] toggleState = new boolean[1];
			// syncExec blocks this thread until the dialog closes, so retCode and toggleState are
			// filled before they are read.
			Display.getDefault().syncExec(new Runnable() {
				public void run() {
					MessageDialogWithToggle dlg = new MessageDialogWithToggle(QdeUiPlugin.getActiveWorkbenchShell(), Messages
							.getString("QDELaunchConfigRemover.removeConfigsTitle"), //$NON-NLS-1$
							null, Messages.getString("QDELaunchConfigRemover.removeConfigsMessage"), //$NON-NLS-1$
							MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL }, 0,
							Messages.getString("QDELaunchConfigRemover.remember"), false); //$NON-NLS-1$
					dlg.open();
					retCode[0] = dlg.getReturnCode();
					toggleState[0] = dlg.getToggleState();
				}
			});
			// Any result other than Yes, including closing the dialog, counts as No.
			proceed = retCode[0] == IDialogConstants.YES_ID;
			// Ticking the toggle turns prompting off, and later deletions reuse the answer stored
			// in remove_launch_configs.
			pref.setValue("prompt_for_remove_launch_configs", !toggleState[0]); //$NON-NLS-1$
			pref.setValue("remove_launch_configs", proceed); //$NON-NLS-1$
		} else {
			proceed = pref.getBoolean("remove_launch_configs"); //$NON-NLS-1$
		}
		if (!proceed)
			return;
		IResourceRuleFactory ruleFactory = QdeUiPlugin.getWorkspace().getRuleFactory();
		// The job takes the workspace build rule, so it waits for jobs that hold a conflicting
		// rule.
		ISchedulingRule rule = ruleFactory.buildRule();
		UIJob job = new UIJob("Remove Launch Configurations") { //$NON-NLS-1$
			public IStatus runInUIThread(IProgressMonitor monitor) {
				if (monitor.isCanceled())
					return Status.CANCEL_STATUS;
				try {
					// Only entries left non-null by the filter are deleted. The first
					// CoreException ends the loop and leaves the remaining configurations in
					// place.
					for (int i = 0; i < configs.length; i++) {
						if (configs[i] != null)
							configs[i].delete();
					}
				} catch (OperationCanceledException e) {
					return Status.CANCEL_STATUS;
				} catch (CoreException e) {
					return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", 1, //$NON-NLS-1$
							"Cannot delete launch configuration for project " + projectName, e); //$NON-NLS-1$
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(rule);
		// Marking the job as a user job shows its progress to the user.
		job.setUser(true);
		job.schedule();
	}
}
