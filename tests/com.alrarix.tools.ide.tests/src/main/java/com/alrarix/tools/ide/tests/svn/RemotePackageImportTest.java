/*
 * Before each test, builds an SVN repository with a trunk tree and a tools folder and writes a
 * definition file with two packages under category Samples. It then points the plugin preferences
 * at that file and registers the repository location. importPackage opens the import wizard,
 * selects the named package on the listing page, moves to the second page and finishes. It
 * collects the titles and label texts of any dialogs that opened. Tools must become an open
 * project that is an SVN working copy. Hello must hold the main source with its files only, plus
 * trunk/src as an svn:externals entry. tearDown undoes the preferences, the location, both
 * projects and the repository.
 */
package com.alrarix.tools.ide.tests.svn;

import static org.junit.Assert.assertEquals;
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
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.team.svn.core.svnstorage.SVNRemoteStorage;
import org.eclipse.team.svn.core.svnstorage.SVNRepositoryLocation;
import org.eclipse.team.svn.core.utility.SVNUtility;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Packages listed in the definition file the preference names are checked out of
 * their SVN repository as workspace projects, the sub sources of a project as svn:externals
 * folders.
 */
public class RemotePackageImportTest {

	private SvnRepository repository;
	/**
	 * Written into the repository's directory in setUp and named by the location preference.
	 */
	private File definition;
	private SVNRepositoryLocation location;

	@Before
	public void setUp() throws Exception {
		// Path and content pairs; trunk/lib/net is there so the second test can show that file
		// depth on trunk leaves subfolders out.
		repository = new SvnRepository("trunk/Makefile", "all:\n", "trunk/src/hello.c", "int main(void){return 0;}\n", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				"trunk/lib/net/net.c", "int net;\n", "tools/tool.sh", "echo tool\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		definition = repository.dir.resolve("definition.xml").toFile(); //$NON-NLS-1$
		String repo = "<repository>" + repository.url + "</repository>"; //$NON-NLS-1$ //$NON-NLS-2$
		// Tools has one project from tools. Hello's project has trunk as its main source at depth
		// file and trunk/src as a second source at depth dir.
		Files.write(definition.toPath(), ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><category name=\"All\"><category name=\"Samples\">" //$NON-NLS-1$
				+ "<package name=\"Tools\">" + repo + "<prefix>tools</prefix><type>none</type><project name=\"tools\"><source><location>tools</location></source></project></package>" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<package name=\"Hello\">" + repo + "<prefix>hello</prefix><type>none</type><project name=\"hello\">" //$NON-NLS-1$ //$NON-NLS-2$
				+ "<source main=\"TRUE\"><location>trunk</location><depth>file</depth></source>" //$NON-NLS-1$
				+ "<source><location>trunk/src</location><depth>dir</depth></source></project></package>" //$NON-NLS-1$
				+ "</category></category>").getBytes(StandardCharsets.UTF_8)); //$NON-NLS-1$
		IPreferenceStore store = RemotePackageUiSvnPlugin.getDefault().getPreferenceStore();
		// Turning off the default location makes the definition path set next the one the listing
		// page reads.
		store.setValue("remotePackageDefinitionFileLocation.default", false); //$NON-NLS-1$
		store.setValue("remotePackageDefinitionFileLocation.location", definition.getPath()); //$NON-NLS-1$
		// the repository location is known, as after the user added it in the SVN views
		location = new SVNRepositoryLocation("packages"); //$NON-NLS-1$
		SVNUtility.initializeRepositoryLocation(location, repository.url);
		SVNRemoteStorage.instance().addRepositoryLocation(location);
	}

	@After
	public void tearDown() throws Exception {
		IPreferenceStore store = RemotePackageUiSvnPlugin.getDefault().getPreferenceStore();
		store.setToDefault("remotePackageDefinitionFileLocation.default"); //$NON-NLS-1$
		store.setToDefault("remotePackageDefinitionFileLocation.location"); //$NON-NLS-1$
		SVNRemoteStorage.instance().removeRepositoryLocation(location);
		// Both package projects are deleted with their content, whichever test ran.
		for (String name : new String[] { "tools", "hello" }) //$NON-NLS-1$ //$NON-NLS-2$
			ResourcesPlugin.getWorkspace().getRoot().getProject(name).delete(true, true, null);
		repository.delete();
	}

	/**
	 * Same depth-first lookup: the first package model with that name in child order, or null when
	 * none matches.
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

	/**
	 * Picks the package on the listing page and finishes the wizard. Returns the titles and texts
	 * of the dialogs it opens (errors).
	 */
	private List<String> importPackage(String name, boolean[] finished) throws Exception {
		// Label texts are gathered separately and appended after the titles, so the result lists
		// titles first.
		List<String> texts = new java.util.ArrayList<>();
		List<String> closed = UiSupport.closingDialogs(() -> {
			RemotePackageImportWizard wizard = new RemotePackageImportWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), wizard);
			dialog.create();
			RemotePackageListingPage listing = (RemotePackageListingPage) wizard.getPages()[0];
			listing.getTreeViewer().expandAll();
			listing.getTreeViewer().setSelection(new StructuredSelection(find(listing.getRoot(), name)), true);
			dialog.showPage(wizard.getPages()[1]);
			// performFinish runs only when canFinish is true; its result goes back through
			// finished.
			finished[0] = wizard.canFinish() && wizard.performFinish();
			dialog.close();
			return null;
		}, dialog -> UiSupport.find(dialog.getShell(), Label.class).forEach(label -> texts.add(label.getText())));
		closed.addAll(texts);
		return closed;
	}

	@Test
	public void packageProjectIsCheckedOutOfItsRepository() throws Exception {
		boolean[] finished = new boolean[1];
		// An empty list means no dialog opened during the import.
		assertEquals(List.of(), importPackage("Tools", finished)); //$NON-NLS-1$
		assertTrue(finished[0]);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("tools"); //$NON-NLS-1$
		assertTrue(project.isOpen());
		assertTrue(project.getFile("tool.sh").exists()); //$NON-NLS-1$
		// A .svn folder at the project root shows that the project folder is an SVN working copy.
		assertTrue(project.getLocation().append(".svn").toFile().isDirectory()); //$NON-NLS-1$
	}

	@Test
	public void subSourceIsCheckedOutAsExternalFolder() throws Exception {
		boolean[] finished = new boolean[1];
		assertEquals(List.of(), importPackage("Hello", finished)); //$NON-NLS-1$
		assertTrue(finished[0]);
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject("hello"); //$NON-NLS-1$
		// the main source is checked out with its files only, the sub source in it in full
		assertTrue(project.getFile("Makefile").exists()); //$NON-NLS-1$
		// lib is a subfolder of trunk, so checking trunk out at depth file leaves it out.
		assertFalse(project.getFolder("lib").exists()); //$NON-NLS-1$
		assertTrue(project.getFile("src/hello.c").exists()); //$NON-NLS-1$
		// svn propget prints the externals line as the folder, a tab and the URL; trim drops the
		// trailing newline.
		assertEquals("src\t" + repository.url + "/trunk/src", //$NON-NLS-1$ //$NON-NLS-2$
				SvnRepository.run("svn", "propget", "svn:externals", project.getLocation().toOSString()).trim()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}
}
