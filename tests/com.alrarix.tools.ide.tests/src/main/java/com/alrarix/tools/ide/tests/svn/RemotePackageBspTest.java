/*
 * Sets up a repository that holds only bsp/src and writes a definition file listing a BSP package
 * Board with two projects, src and prebuilt. The plugin preferences are pointed at that file, and
 * the repository location is registered with the SVN storage. The test selects Board on the
 * listing page and finishes the wizard; because bsp/prebuilt is missing from the repository,
 * finishing must fail and at least one dialog must open. A workspace listener records that
 * board-src appeared during the run. The assertions then check that it is gone from the workspace
 * and from the workspace folder on disk. tearDown restores both preferences and unregisters the
 * location.
 */
package com.alrarix.tools.ide.tests.svn;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.remotepackage.core.model.IRemotePackageModel;
import com.alrarix.tools.ide.remotepackage.core.model.RemoteCategory;
import com.alrarix.tools.ide.remotepackage.ui.svn.RemotePackageImportWizard;
import com.alrarix.tools.ide.remotepackage.ui.svn.RemotePackageListingPage;
import com.alrarix.tools.ide.remotepackage.ui.svn.RemotePackageUiSvnPlugin;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation;
import org.eclipse.team.svn.core.utility.SVNUtility;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * A BSP package of two projects is checked out into one project named after its prefix
 * ("board-src"); when a source of the package is missing from the repository the check-out fails,
 * and the project it had begun is removed from the workspace and the disk.
 */
public class RemotePackageBspTest {

	private SvnRepository repository;
	private SVNRepositoryLocation location;
	/**
	 * Handle only: the name is the package prefix board, a dash and the first project name src.
	 */
	private final IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("board-src"); //$NON-NLS-1$

	@Before
	public void setUp() throws Exception {
		repository = new SvnRepository("bsp/src/Makefile", "all:\n"); //$NON-NLS-1$ //$NON-NLS-2$
		File definition = repository.dir.resolve("definition.xml").toFile(); //$NON-NLS-1$
		// Only bsp/src exists in the repository; the prebuilt project points at bsp/prebuilt,
		// which does not, so its checkout fails after src is made.
		Files.write(definition.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><category name=\"All\"><category name=\"BSPs\">" //$NON-NLS-1$
				+ "<package name=\"Board\"><repository>" + repository.url + "</repository><prefix>board</prefix><type>bsp</type>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<project name=\"src\"><source><location>bsp/src</location></source></project>" //$NON-NLS-1$
				+ "<project name=\"prebuilt\"><source><location>bsp/prebuilt</location></source></project>" //$NON-NLS-1$
				+ "</package></category></category>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		IPreferenceStore store = RemotePackageUiSvnPlugin.getDefault().getPreferenceStore();
		// Turning off the default location makes the custom path set next the one used; tearDown
		// resets both keys.
		store.setValue("remotePackageDefinitionFileLocation.default", false); //$NON-NLS-1$
		store.setValue("remotePackageDefinitionFileLocation.location", definition.getPath()); //$NON-NLS-1$
		location = new SVNRepositoryLocation("bsp"); //$NON-NLS-1$
		// The location is filled in from the URL and registered with the SVN storage, as if the
		// user had added it.
		SVNUtility.initializeRepositoryLocation(location, repository.url);
		SVNRemoteStorage.instance().addRepositoryLocation(location);
	}

	@After
	public void tearDown() throws Exception {
		IPreferenceStore store = RemotePackageUiSvnPlugin.getDefault().getPreferenceStore();
		store.setToDefault("remotePackageDefinitionFileLocation.default"); //$NON-NLS-1$
		store.setToDefault("remotePackageDefinitionFileLocation.location"); //$NON-NLS-1$
		SVNRemoteStorage.instance().removeRepositoryLocation(location);
		// Guarded because after the expected failure the project should already be gone.
		if (project.exists())
			project.delete(true, true, null);
		repository.delete();
	}

	/**
	 * Depth-first search of the package tree: returns the element if it is a package model with
	 * that name, otherwise searches a category's children in order; the first match wins, and null
	 * means none.
	 */
	private static Object find(Object element, String name) {
		if (element instanceof IRemotePackageModel && name.equals(((IRemotePackageModel) element).getName()))
			return element;
		if (element instanceof RemoteCategory)
			for (Object child : ((RemoteCategory) element).getChildren()) {
				Object found = find(child, name);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void failedCheckOutRemovesThePrefixedSourceProject() throws Exception {
		boolean[] finished = new boolean[1];
		boolean[] made = new boolean[1];
		// the check-out of the first project makes board-src before the second one fails
		IResourceChangeListener listener = event -> made[0] |= event.getDelta() != null && event.getDelta().findMember(project.getFullPath()) != null;
		ResourcesPlugin.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
		List<String> closed;
		// The finally block removes the listener even when the wizard run throws.
		try {
			closed = UiSupport.closingDialogs(() -> {
				RemotePackageImportWizard wizard = new RemotePackageImportWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
				dialog.create();
				RemotePackageListingPage listing = (RemotePackageListingPage) wizard.getPages()[0];
				// The tree is expanded before Board is selected in it.
				listing.getTreeViewer().expandAll();
				// Board is looked up in the model root the page read from the definition file,
				// then selected and revealed.
				listing.getTreeViewer().setSelection(new StructuredSelection(find(listing.getRoot(), "Board")), true); //$NON-NLS-1$
				dialog.showPage(wizard.getPages()[1]);
				// canFinish must be true before performFinish runs, and performFinish must then
				// return false because the prebuilt source cannot be checked out.
				finished[0] = wizard.canFinish() && wizard.performFinish();
				dialog.close();
				return null;
			});
		} finally {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(listener);
		}
		assertTrue(made[0]);
		assertFalse(finished[0]);
		// The closed dialogs, the failure report among them, must not be empty; their titles serve
		// as the failure message.
		assertFalse(closed.toString(), closed.isEmpty());
		assertFalse(project.exists());
		// The board-src folder under the workspace root location must be gone from disk too, not
		// only the workspace entry.
		assertFalse(ResourcesPlugin.getWorkspace().getRoot().getLocation().append("board-src").toFile().exists()); //$NON-NLS-1$
	}
}
