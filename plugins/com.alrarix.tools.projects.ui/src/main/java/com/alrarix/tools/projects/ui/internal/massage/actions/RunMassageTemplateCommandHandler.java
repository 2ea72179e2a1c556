/*
 * Runs a massage template on the project selected in the workbench. The template id arrives as the
 * command parameter that the menu contribution sets. The handler looks up the template and opens
 * MassageProjectWizard when the first selected element is a project. Once the wizard ends with OK,
 * it runs the wizard's actions in order through the workbench progress service. When the id is
 * unknown, the handler only logs a warning.
 */
package com.alrarix.tools.projects.ui.internal.massage.actions;

import com.alrarix.tools.projects.core.internal.massage.actions.IMassageTemplateRegistry;
import com.alrarix.tools.projects.core.massage.actions.IMassageAction;
import com.alrarix.tools.projects.core.massage.actions.IMassageTemplate;
import com.alrarix.tools.projects.ui.internal.ProjectsUIPlugin;
import com.alrarix.tools.projects.ui.massage.actions.MassageProjectWizard;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.window.Window;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.HandlerUtil;

public class RunMassageTemplateCommandHandler extends AbstractHandler {
	/**
	 * The parameter key is shared with RunMassageTemplateCommandContributionItem, so both sides
	 * must use the same string.
	 */
	public static String PARAM_TEMPLATE = "com.alrarix.tools.projects.ui.massage.actions.RunMassageTemplateCommand.templateParam";

	public Object execute(final ExecutionEvent event) throws ExecutionException {
		String templateId = event.getParameter(PARAM_TEMPLATE);
		final IMassageTemplate template = IMassageTemplateRegistry.INSTANCE.getTemplate(templateId);
		// An unknown id is only logged here; the template null check further down keeps the wizard
		// from opening.
		if (template == null) {
			ProjectsUIPlugin.getDefault().getLog().log(
					new Status(IStatus.WARNING, "com.alrarix.tools.projects.ui", "Unregistered massage template provided to run massage template handler: " + templateId));
		}
		ISelection currentSelection = HandlerUtil.getCurrentSelection(event);
		if (currentSelection instanceof StructuredSelection) {
			// Only the first element of a multiple selection is used, and the other selected items
			// are ignored.
			Object firstElement = ((StructuredSelection) currentSelection).getFirstElement();
			if (firstElement instanceof IProject && template != null) {
				final MassageProjectWizard wizard = new MassageProjectWizard((IProject) firstElement, template);
				WizardDialog dialog = new WizardDialog(HandlerUtil.getActiveShell(event), wizard);
				// Cancelling the wizard skips the run and falls through to return null.
				if (dialog.open() == Window.OK) {
					try {
						// With fork false the actions run in the UI thread, and with cancelable
						// false no cancel is offered. They run in list order, and an exception
						// from any action ends the loop, so the later actions do not run.
						PlatformUI.getWorkbench().getProgressService().run(false, false, new IRunnableWithProgress() {
							@Override
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								List<IMassageAction> actions = wizard.getActions();
								for (IMassageAction action : actions) {
									action.run(monitor);
								}
							}
						});

					} catch (InvocationTargetException e) {
						// A failed run is logged and reported, and returns false. An interrupted
						// run returns false without logging. Every other path returns null.
						ProjectsUIPlugin.getDefault().getLog().log(
								new Status(IStatus.ERROR, "com.alrarix.tools.projects.ui", "Massage action failed while running template: " + templateId, e.getCause()));
						MessageDialog.openError(HandlerUtil.getActiveShell(event), "Massage Project",
								"A massage action failed and the remaining actions were not run. See the error log for details.");
						return false;
					} catch (InterruptedException e) {
						return false;
					}
				}
			}
		}
		return null;
	}
}
