package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import com.alrarix.tools.ide.systembuilder.core.SystemBuilderNature;
import com.alrarix.tools.ide.systembuilder.core.operations.IArguments;
import com.alrarix.tools.ide.systembuilder.internal.core.CreateProjectOperation;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.PromptPreferenceKind;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.UIPreferences;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Collection of static utility methods for interacting with projects in the workspace environment.
 */
public final class ProjectUtil {

	/**
	 * Private so this holder of static methods is never instantiated.
	 */
	private ProjectUtil() {
		//empty
	}

	/**
	 * Ensures addition of a System Builder project nature to the containing project of the specified
	 * editor {@code input}, if it does not already have one. If the containing project already has
	 * this nature or the nature is configured never to be added, then this operation
	 * does nothing. If automatic addition is not configured, then the user is prompted in the given
	 * {@code parentShell}.
	 *
	 * @param parentShell the shell in which to pop any user-prompt dialogs
	 * @param context a runnable context in which to perform atomic update of the project nature
	 * @param input an editor input
	 */
	public static void maybeAddProjectNature(Shell parentShell, IRunnableContext context, IEditorInput input) {
		// Inputs that are not backed by a workspace file are ignored without prompting.
		if (input instanceof IFileEditorInput) {
			maybeAddProjectNature(parentShell, context, ((IFileEditorInput) input).getFile());
		}
	}

	/**
	 * Ensures addition of a System Builder project nature to the containing project of the specified
	 * {@code resource}, if it does not already have one. If the containing project already has this
	 * nature or the nature is configured never to be added, then this operation does
	 * nothing. If automatic addition is not configured, then the user is prompted in the given
	 * {@code parentShell}.
	 *
	 * @param parentShell the shell in which to pop any user-prompt dialogs
	 * @param context a runnable context in which to perform atomic update of the project nature
	 * @param resource an eclipse resource
	 */
	public static void maybeAddProjectNature(Shell parentShell, IRunnableContext context, IResource resource) {
		// The workspace root has no containing project, so this returns null and nothing is done.
		final IProject project = resource.getProject();
		if ((project == null) || SystemBuilderNature.hasNature(project)) {
			return;
		}

		boolean addNature;

		// Any preference other than ALWAYS or NEVER falls through to asking the user.
		switch (UIPreferences.getAddProjectNature()) {
		case ALWAYS:
			addNature = true;
			break;
		case NEVER:
			addNature = false;
			break;
		default:
			addNature = promptToAddNature(parentShell, project);
			break;
		}

		if (addNature) {
			try {
				// Forked and not cancelable. The scheduling rule is the whole workspace root, so
				// no other workspace change can interleave while the nature is added.
				context.run(true, false, new WorkspaceModifyOperation(project.getWorkspace().getRoot()) {
					@Override
					protected void execute(IProgressMonitor monitor) throws CoreException, InvocationTargetException, InterruptedException {
						CreateProjectOperation op = new CreateProjectOperation();
						CreateProjectOperation.Args args = op.createArguments();
						args.setProject(project);
						args.setSuppressStructure(true);
						op.execute(args, monitor);
					}
				});
			} catch (Exception e) {
				// don't let this error bubble up to the UI, even if it's a logic error
				UIPlugin.error("Failed to configure project as a System Builder project: " + project.getName(), e);
			}
		}
	}

	/**
	 * Prompts the user regarding addition of the QNX System Builder project nature to the given
	 * {@code project}. User response is the return value and may be saved as the user's preference
	 * if the user checks the dialog's toggle.
	 *
	 * @param parentShell the shell in which to pop the user-prompt dialog
	 * @param project the project to add as a System Builder project, as configured by the user
	 * @return the user's choice
	 */
	private static boolean promptToAddNature(Shell parentShell, IProject project) {
		// Modal: this blocks until the user answers. The null preference store and key mean the
		// dialog persists nothing itself. The toggle state is handled below.
		MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(
				parentShell,
				"Add Project Nature",
				NLS.bind(
						"Although files of this kind can be edited in any project, the IDE can provide more assistance in QNX System Builder projects.  Would you like to add the QNX System Builder nature to project \"{0}\" now?",
						project.getName()),
				null, // toggle message
				false, // toggle state
				null, null); // preference store and key
		// Any return other than Yes, including closing the dialog, counts as declining.
		boolean result = (dlg.getReturnCode() == IDialogConstants.YES_ID);

		// A checked toggle turns this one answer into the standing ALWAYS or NEVER preference, so
		// later calls skip the prompt.
		if (dlg.getToggleState()) {
			// store response for future
			UIPreferences.setAddProjectNature(result ? PromptPreferenceKind.ALWAYS : PromptPreferenceKind.NEVER);
		}

		return result;
	}
}
