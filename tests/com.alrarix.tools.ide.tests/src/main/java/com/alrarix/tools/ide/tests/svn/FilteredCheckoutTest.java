/*
 * Drives the Filtered Check Out action against a temporary SVN repository that holds a Makefile
 * and one C file under trunk, answering its wizard as the dialog opens. Inside the dialog the test
 * first blanks the project name and records the page error and the Finish state. It then names the
 * project, selects all folders, picks Staging in the first combo and presses Finish, which opens a
 * second wizard whose Finish is pressed in turn. A job listener, registered in setUp and removed
 * in tearDown, collects the status of each job named Filtered Checkout. The test waits on those
 * statuses, then checks the project's files.
 */
package com.alrarix.tools.ide.tests.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.svn.ui.internal.actions.FilteredCheckoutAction;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryContainer;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation;
import org.eclipse.team.svn.ui.repository.model.RepositoryFolder;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Filtered Check Out... of a repository folder refuses an empty project name,
 * then checks the folder out as a project that is not a C project and runs the Staging massage
 * chosen on its page on it, with the massage wizard's defaults.
 */
public class FilteredCheckoutTest {

	private SvnRepository repository;
	/**
	 * getProject yields only a handle, so this field is usable before the checkout creates the
	 * project.
	 */
	private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("staged"); //$NON-NLS-1$
	/**
	 * Statuses of finished checkout jobs in the order the listener receives them; the test checks
	 * only the first.
	 */
	private final List<IStatus> results = new ArrayList<>();
	private final IJobChangeListener checkouts = new JobChangeAdapter() {
		@Override
		public void done(IJobChangeEvent event) {
			// Jobs are matched by name, so other jobs run by the workspace or the wizard add
			// nothing here.
			if ("Filtered Checkout".equals(event.getJob().getName())) //$NON-NLS-1$
				results.add(event.getResult());
		}
	};

	@Before
	public void setUp() throws Exception {
		// Arguments are read as path and content pairs: trunk/Makefile and trunk/src/a.c.
		repository = new SvnRepository("trunk/Makefile", "all:\n", "trunk/src/a.c", "int a;\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// Registered before the action runs, so a checkout job that finishes quickly is still
		// recorded.
		Job.getJobManager().addJobChangeListener(checkouts);
	}

	@After
	public void tearDown() throws Exception {
		Job.getJobManager().removeJobChangeListener(checkouts);
		// The first true deletes the project's content on disk as well as the workspace entry.
		project.delete(true, true, null);
		repository.delete();
	}

	/**
	 * Returns the first button in the dialog's shell whose text matches exactly, mnemonic
	 * ampersand included; get() throws when none matches, which fails the test.
	 */
	private static Button button(Dialog dialog, String text) {
		return UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	@Test
	public void emptyNameIsRefusedAndStagingRunsOnTheCheckedOutProject() throws Exception {
		SVNRepositoryLocation location = new SVNRepositoryLocation("filtered"); //$NON-NLS-1$
		location.setUrl(repository.url);
		FilteredCheckoutAction delegate = new FilteredCheckoutAction();
		// Action is abstract, so an empty anonymous subclass supplies the IAction that
		// selectionChanged and run both take.
		Action action = new Action() {
		};
		delegate.selectionChanged(action, new StructuredSelection(new RepositoryFolder(new SVNRepositoryContainer(location, repository.url + "/trunk")))); //$NON-NLS-1$
		// One-element arrays and a list carry results out of the dialog lambda, which can only
		// capture effectively final locals.
		String[] refused = new String[1];
		boolean[] finishable = new boolean[1];
		List<String> massage = new ArrayList<>();
		UiSupport.closingDialogs(() -> {
			delegate.run(action);
			return null;
		}, dialog -> {
			WizardDialog wizard = (WizardDialog) dialog;
			Text name = UiSupport.find(dialog.getShell(), Text.class).get(0);
			// With an empty name the page must show an error and Finish must be disabled; both are
			// read before a valid name is typed.
			name.setText(""); //$NON-NLS-1$
			refused[0] = wizard.getCurrentPage().getErrorMessage();
			finishable[0] = button(dialog, "&Finish").isEnabled(); //$NON-NLS-1$
			name.setText(project.getName());
			// notifyListeners fires the Selection event by hand, as a real click would, so the
			// button's handlers run.
			button(dialog, "&Select All").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
			Combo templates = UiSupport.find(dialog.getShell(), Combo.class).get(0);
			// indexOf gives -1 when no Staging entry is listed; Combo.select ignores an
			// out-of-range index, so the later assertions fail instead.
			templates.select(Arrays.asList(templates.getItems()).indexOf("Staging")); //$NON-NLS-1$
			// Combo.select sends no event, so the combo's selection listeners are notified
			// explicitly.
			templates.notifyListeners(SWT.Selection, new Event());
			try {
				// the massage wizard opens on Finish: its defaults are taken
				massage.addAll(UiSupport.closingDialogs(() -> {
					button(dialog, "&Finish").notifyListeners(SWT.Selection, new Event()); //$NON-NLS-1$
					return null;
				}, massageWizard -> button(massageWizard, "&Finish").notifyListeners(SWT.Selection, new Event()))); //$NON-NLS-1$
			} catch (Exception e) {
				// The dialog callback cannot throw checked exceptions, so a failure of the nested
				// call is rethrown unchecked.
				throw new IllegalStateException(e);
			}
		});
		assertNotNull(refused[0]);
		assertFalse(finishable[0]);
		// The nested call returns the titles of the dialogs it closed; exactly one, Massage
		// Project, must have opened.
		assertEquals("[Massage Project]", massage.toString()); //$NON-NLS-1$
		// Waits up to 60000 ms for the listener to record a checkout status.
		assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> !results.isEmpty(), 60000)));
		// Any severity below ERROR passes, such as OK, INFO or WARNING; the status text becomes
		// the failure message.
		assertTrue(results.get(0).toString(), results.get(0).getSeverity() < IStatus.ERROR);
		assertTrue(project.getFile("src/a.c").exists()); //$NON-NLS-1$
		// The stage folder and qconf-override.mk are checked as the output of the Staging massage,
		// beside the checked-out src/a.c.
		assertTrue(project.getFolder("stage").exists()); //$NON-NLS-1$
		assertTrue(project.getFile("qconf-override.mk").exists()); //$NON-NLS-1$
	}
}
