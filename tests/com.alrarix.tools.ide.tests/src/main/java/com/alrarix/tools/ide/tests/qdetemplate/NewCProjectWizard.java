package com.alrarix.tools.ide.tests.qdetemplate;

import com.alrarix.tools.ide.tests.UiSupport;

import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.core.commands.ParameterizedCommand;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchCommandConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.commands.ICommandService;
import org.eclipse.ui.handlers.IHandlerService;

/**
 * Drives the New C/C++ Project wizard as a user does: File > New > C/C++ Project (the platform's
 * new-wizard command), the project's name, a template under its artefact type and a tool chain on
 * the first page, Next through the template's pages, Finish.
 */
public final class NewCProjectWizard {
	private static final String ID = "org.eclipse.cdt.managedbuilder.ui.wizards.NewManagedProjectWizard"; //$NON-NLS-1$

	private NewCProjectWizard() {
	}

	/**
	 * Opens the wizard and hands its dialog to the user, on the display thread; what the user
	 * throws is thrown here once the dialog is closed.
	 */
	public static void open(Consumer<WizardDialog> user) throws Exception {
		Throwable[] failure = new Throwable[1];
		UiSupport.closingDialogs(() -> {
			ICommandService commands = PlatformUI.getWorkbench().getService(ICommandService.class);
			ParameterizedCommand command = ParameterizedCommand.generateCommand(commands.getCommand(IWorkbenchCommandConstants.FILE_NEW),
					Map.of(IWorkbenchCommandConstants.FILE_NEW_PARM_WIZARDID, ID));
			return PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand(command, null);
		}, dialog -> {
			try {
				user.accept((WizardDialog) dialog);
			} catch (Throwable t) {
				failure[0] = t;
			}
		});
		if (failure[0] instanceof Exception)
			throw (Exception) failure[0];
		if (failure[0] instanceof Error)
			throw (Error) failure[0];
	}

	/**
	 * Makes a project of the template on the tool chain (null: the first offered): each template
	 * page is handed to the pages consumer (or null) before Next, and Finish must show no error.
	 * Waits for the automatic build the new project starts.
	 */
	public static void create(String name, String template, String toolChain, Consumer<IWizardPage> pages) throws Exception {
		open(dialog -> {
			choose(dialog, name, template, toolChain);
			while (dialog.getCurrentPage().getNextPage() != null) {
				press(dialog, IDialogConstants.NEXT_LABEL);
				if (pages != null)
					pages.accept(dialog.getCurrentPage());
			}
			try {
				List<String> errors = UiSupport.closingDialogs(() -> press(dialog, IDialogConstants.FINISH_LABEL));
				if (!errors.isEmpty())
					throw new AssertionError("Finish showed " + errors); //$NON-NLS-1$
			} catch (Exception e) {
				throw new AssertionError(e);
			}
		});
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
	}

	/** On the first page: the project's name, the template (by its label) and the tool chain (null: the first offered). */
	public static void choose(WizardDialog dialog, String name, String template, String toolChain) {
		Control page = dialog.getCurrentPage().getControl();
		UiSupport.find(page, Text.class).get(0).setText(name);
		Tree tree = UiSupport.find(page, Tree.class).get(0);
		for (TreeItem artefact : tree.getItems()) {
			for (TreeItem item : artefact.getItems()) {
				if (template.equals(item.getText())) {
					tree.setSelection(item);
					tree.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
		if (toolChain != null) {
			Table table = UiSupport.find(page, Table.class).get(0);
			for (TableItem item : table.getItems()) {
				if (toolChain.equals(item.getText())) {
					table.setSelection(item);
					table.notifyListeners(SWT.Selection, new Event());
				}
			}
		}
	}

	/** Checks or unchecks an item of the check list of a page. */
	public static void check(IWizardPage page, String item, boolean checked) {
		for (Table table : UiSupport.find(page.getControl(), Table.class)) {
			for (TableItem next : table.getItems()) {
				if (item.equals(next.getText())) {
					next.setChecked(checked);
					Event event = new Event();
					event.item = next;
					event.detail = SWT.CHECK;
					table.notifyListeners(SWT.Selection, event);
				}
			}
		}
	}

	/** Presses the dialog's button of that label; fails when it is disabled. */
	public static boolean press(WizardDialog dialog, String label) {
		for (Button button : UiSupport.find(dialog.getShell(), Button.class)) {
			if (label.equals(button.getText())) {
				if (!button.isEnabled())
					throw new AssertionError(label + " is disabled: " + dialog.getCurrentPage().getErrorMessage()); //$NON-NLS-1$
				button.notifyListeners(SWT.Selection, new Event());
				return true;
			}
		}
		throw new AssertionError("No button " + label + " in " + UiSupport.find(dialog.getShell(), Button.class).stream().map(Button::getText).toList()); //$NON-NLS-1$ //$NON-NLS-2$
	}

	/** Whether the dialog's button of that label is enabled. */
	public static boolean isEnabled(WizardDialog dialog, String label) {
		return UiSupport.find(dialog.getShell(), Button.class).stream().anyMatch(b -> label.equals(b.getText()) && b.isEnabled());
	}

	/** Closes the editors of the project's files (the template opens its source) and deletes the project. */
	public static void delete(IProject project) throws Exception {
		UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			for (IEditorReference editor : page.getEditorReferences()) {
				if (editor.getEditorInput() instanceof IFileEditorInput) {
					IFile file = ((IFileEditorInput) editor.getEditorInput()).getFile();
					if (project.equals(file.getProject()))
						page.closeEditors(new IEditorReference[] { editor }, false);
				}
			}
			return null;
		});
		Job.getJobManager().join(ResourcesPlugin.FAMILY_AUTO_BUILD, null);
		if (project.exists())
			project.delete(true, true, null);
	}
}
