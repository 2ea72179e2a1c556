package com.alrarix.tools.ide.tests.svn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.svn.ui.internal.actions.CheckoutFromSourceListAction;
import com.alrarix.tools.svn.ui.internal.actions.DeleteLocallyAction;
import com.alrarix.tools.svn.ui.internal.actions.FilteredUpdateAction;
import com.alrarix.tools.svn.ui.internal.actions.GenerateSourceListAction;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Text;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryFile;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation;
import org.eclipse.team.svn.ui.repository.model.RepositoryFile;
import org.eclipse.ui.IObjectActionDelegate;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A filtered checkout seeded by a source list in the repository, a filtered update
 * of more folders, deleting a checked-out folder locally, and writing the source list of a working
 * copy.
 */
public class SvnActionsTest {

	private SvnRepository repository;
	private IProject project;

	@Before
	public void setUp() throws Exception {
		repository = new SvnRepository("trunk/Makefile", "all:\n", "trunk/src/a/a.c", "int a;\n", "trunk/src/b/b.c", "int b;\n", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				"trunk/sources.txt", "# sources\ndir,,trunk/src/a,build\n"); //$NON-NLS-1$ //$NON-NLS-2$
		project = ResourcesPlugin.getWorkspace().getRoot().getProject("filtered"); //$NON-NLS-1$
	}

	@After
	public void tearDown() throws Exception {
		project.delete(true, true, null);
		repository.delete();
	}

	private static Button button(Dialog dialog, String text) {
		return UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
	}

	/** Runs the popup action on the selected element; the inspector acts in the dialogs it opens. */
	private static void run(IObjectActionDelegate delegate, Object selected, java.util.function.Consumer<Dialog> inspector) throws Exception {
		Action action = new Action() {
		};
		delegate.selectionChanged(action, new StructuredSelection(selected));
		UiSupport.closingDialogs(() -> {
			delegate.run(action);
			return null;
		}, inspector);
	}

	/** Checks out the repository root into project "filtered", with the folders the source list names. */
	private void checkoutFromSourceList() throws Exception {
		SVNRepositoryLocation location = new SVNRepositoryLocation("actions"); //$NON-NLS-1$
		location.setUrl(repository.url);
		run(new CheckoutFromSourceListAction(), new RepositoryFile(new SVNRepositoryFile(location, repository.url + "/trunk/sources.txt")), //$NON-NLS-1$
				dialog -> {
					UiSupport.find(dialog.getShell(), Text.class).get(0).setText("filtered"); //$NON-NLS-1$
					button(dialog, "Run massage on project after checkout").setSelection(false); //$NON-NLS-1$
					button(dialog, "&Finish").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
				});
		assertTrue(UiSupport.waitFor(() -> project.getFile("trunk/src/a/a.c").exists(), 30000)); //$NON-NLS-1$
	}

	@Test
	public void sourceListSelectsTheFoldersCheckedOut() throws Exception {
		checkoutFromSourceList();
		assertTrue(project.getFile("trunk/Makefile").exists()); //$NON-NLS-1$
		assertFalse(project.getLocation().append("trunk/src/b").toFile().exists()); //$NON-NLS-1$
	}

	@Test
	public void filteredUpdateFetchesTheFoldersNowSelected() throws Exception {
		checkoutFromSourceList();
		run(new FilteredUpdateAction(), project, dialog -> {
			button(dialog, "&Select All").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
			button(dialog, "&Finish").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
		});
		assertTrue(UiSupport.waitFor(() -> project.getFile("trunk/src/b/b.c").exists(), 30000)); //$NON-NLS-1$
	}

	@Test
	public void deleteLocallyExcludesTheFolderFromTheWorkingCopy() throws Exception {
		checkoutFromSourceList();
		IFolder a = project.getFolder("trunk/src/a"); //$NON-NLS-1$
		run(new DeleteLocallyAction(), a, dialog -> button(dialog, "OK").notifyListeners(SWT.Selection, null)); //$NON-NLS-1$
		assertFalse(a.getLocation().toFile().exists());
		assertFalse(a.exists());
		// excluded, not missing: svn has nothing to restore (a "!" line would be a missing item)
		assertFalse(SvnRepository.run("svn", "status", project.getLocation().toOSString()).contains("!")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void generatedSourceListNamesTheCheckedOutFolders() throws Exception {
		checkoutFromSourceList();
		File list = File.createTempFile("sources", ".txt"); //$NON-NLS-1$ //$NON-NLS-2$
		list.delete();
		run(new GenerateSourceListAction(), project, dialog -> {
			UiSupport.find(dialog.getShell(), Text.class).get(0).setText(list.getPath());
			button(dialog, "&Finish").notifyListeners(SWT.Selection, null); //$NON-NLS-1$
		});
		assertTrue(UiSupport.waitFor(() -> list.length() > 0, 30000));
		List<String> entries = Files.readAllLines(list.toPath()).stream().filter(l -> !l.startsWith("#")).collect(Collectors.toList()); //$NON-NLS-1$
		list.delete();
		// the folders above the checked-out one are taken with their files only
		assertEquals(List.of("file,,trunk,build", "file,,trunk/src,build", "dir,,trunk/src/a,build"), entries); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
