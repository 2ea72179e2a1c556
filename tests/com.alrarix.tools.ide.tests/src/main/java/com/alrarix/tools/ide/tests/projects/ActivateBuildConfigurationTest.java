/*
 * Tests a handler that opens a list dialog of a C project's build configurations. Each test gives
 * the project a new description with two configurations, Debug as the active one and Release, and
 * stores it. It then runs the handler with a hand-built evaluation context and drives the dialog
 * it opens: it selects Release and either clicks OK or sends Ctrl+Space. Finally it reads the
 * active configuration back from the stored settings. The shared project field lets tearDown
 * delete the workspace project after each test, whether the test passed or failed.
 */
package com.alrarix.tools.ide.tests.projects;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.projects.ui.internal.build.actions.OpenActivateBuildConfigurationDialogHandler;

import java.util.Arrays;
import java.util.Map;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescriptionManager;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.ISources;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ListDialog;
import org.junit.After;
import org.junit.Test;

/**
 * The build configuration picked in the dialog becomes the project's active one; the
 * dialog marks the active configuration.
 */
public class ActivateBuildConfigurationTest {

	/**
	 * Assigned as the first step of each test, so tearDown can delete the project even when a
	 * later assertion throws.
	 */
	private IProject project;

	@After
	public void tearDown() throws Exception {
		// Null only when a test failed before its project was created; then there is nothing to
		// delete.
		if (project != null)
			project.delete(true, true, null);
	}

	/**
	 * Minimal configuration data that carries just an id and a name; setName does nothing, so the
	 * name given here stays fixed.
	 */
	private static CConfigurationData data(String id, String name) {
		return new CConfigurationData() {
			@Override
			public String getId() {
				return id;
			}

			@Override
			public String getName() {
				return name;
			}

			@Override
			public void setName(String newName) {
			}
		};
	}

	@Test
	public void pickedConfigurationBecomesActive() throws Exception {
		project = UiSupport.project("configs"); //$NON-NLS-1$
		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		// A new description rather than one loaded from settings the project may already have, so
		// only the two configurations below exist.
		ICProjectDescription description = manager.createProjectDescription(project, false, true);
		// Debug is made active so the dialog has a marked entry to check and a starting state the
		// tests can compare against.
		description.createConfiguration("test", data("cfg.debug", "Debug")).setActive(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		description.createConfiguration("test", data("cfg.release", "Release")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		// Until it is stored, the description is only a local object, and the assertions read
		// through CoreModel, which returns the stored one.
		manager.setProjectDescription(project, description);
		// Sized for the two configurations; a dialog showing more rows would throw
		// ArrayIndexOutOfBoundsException in the copy loop.
		String[] labels = new String[2];
		UiSupport.closingDialogs(() -> {
			// The handler is called directly rather than through the command framework, so the
			// event carries a context made here: the project as default variable and current
			// selection, and the active window's shell.
			EvaluationContext context = new EvaluationContext(null, project);
			context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(project));
			context.addVariable(ISources.ACTIVE_SHELL_NAME, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			return new OpenActivateBuildConfigurationDialogHandler().execute(new ExecutionEvent(null, Map.of(), null, context));
		}, dialog -> {
			ListDialog list = (ListDialog) dialog;
			// The labels are copied while the dialog is open, because its table items go away with
			// its shell.
			TableItem[] items = list.getTableViewer().getTable().getItems();
			for (int i = 0; i < items.length; i++)
				labels[i] = items[i].getText();
			// Each row's data is the ICConfigurationDescription it shows, so Release is found by
			// name rather than by row position.
			Object release = Arrays.stream(items).map(TableItem::getData)
					.filter(c -> ((ICConfigurationDescription) c).getName().equals("Release")).findFirst().get(); //$NON-NLS-1$
			list.getTableViewer().setSelection(new StructuredSelection(release));
			// Sending Selection to the button stands for a click; findFirst().get() throws
			// NoSuchElementException if no button is labelled exactly "OK".
			UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get() //$NON-NLS-1$
					.notifyListeners(SWT.Selection, null);
		});
		// Debug was active when the dialog opened, so its row carries the " (Active)" suffix and
		// Release's row is plain.
		assertEquals("[Debug (Active), Release]", Arrays.toString(labels)); //$NON-NLS-1$
		// Read back through CoreModel so the check covers the stored settings, not the description
		// object built above.
		assertEquals("Release", CoreModel.getDefault().getProjectDescription(project).getActiveConfiguration().getName()); //$NON-NLS-1$
	}

	@Test
	public void buildingFromTheDialogActivatesNothing() throws Exception {
		project = UiSupport.project("configs"); //$NON-NLS-1$
		ICProjectDescriptionManager manager = CoreModel.getDefault().getProjectDescriptionManager();
		ICProjectDescription description = manager.createProjectDescription(project, false, true);
		description.createConfiguration("test", data("cfg.debug", "Debug")).setActive(); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		description.createConfiguration("test", data("cfg.release", "Release")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		manager.setProjectDescription(project, description);
		UiSupport.closingDialogs(() -> {
			EvaluationContext context = new EvaluationContext(null, project);
			context.addVariable(ISources.ACTIVE_CURRENT_SELECTION_NAME, new StructuredSelection(project));
			context.addVariable(ISources.ACTIVE_SHELL_NAME, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			return new OpenActivateBuildConfigurationDialogHandler().execute(new ExecutionEvent(null, Map.of(), null, context));
		}, dialog -> {
			ListDialog list = (ListDialog) dialog;
			Object release = Arrays.stream(list.getTableViewer().getTable().getItems()).map(TableItem::getData)
					.filter(c -> ((ICConfigurationDescription) c).getName().equals("Release")).findFirst().get(); //$NON-NLS-1$
			list.getTableViewer().setSelection(new StructuredSelection(release));
			// Ctrl+Space builds the selected configuration and closes the dialog
			Event key = new Event();
			// Ctrl as state mask plus the space character make up Ctrl+Space; notifyListeners
			// hands the event straight to the table's KeyDown listeners with no real keystroke.
			key.stateMask = SWT.CTRL;
			key.character = ' ';
			list.getTableViewer().getTable().notifyListeners(SWT.KeyDown, key);
		});
		// Debug is still active, so building Release from the dialog did not change the active
		// configuration.
		assertEquals("Debug", CoreModel.getDefault().getProjectDescription(project).getActiveConfiguration().getName()); //$NON-NLS-1$
	}
}
