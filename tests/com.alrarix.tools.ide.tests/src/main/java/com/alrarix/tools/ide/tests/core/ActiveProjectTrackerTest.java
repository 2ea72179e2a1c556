/*
 * Checks that an ActiveProjectSelectionTracker writes the name of the project whose editor opens
 * into the instance-scope ACTIVE_PROJECT preference, and keeps the old value when the next
 * editor's project was made without a builder. Both preferences are read before the test touches
 * them. Afterwards they are put back or removed, and the two scratch projects are deleted. The
 * tracker is disposed only if the lambda got far enough to create it, so a failure while opening
 * editors still leaves the workspace settings as they were.
 */
package com.alrarix.tools.ide.tests.core;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.core.ActiveProjectSelectionTracker;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxIdeCorePreferences;
import com.alrarix.tools.ide.tests.UiSupport;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.ide.IDE;
import org.junit.Test;

/**
 * With the active project linked to the editor, activating an editor makes its project
 * the active one, provided the project builds.
 */
public class ActiveProjectTrackerTest {

	@Test
	public void editorOfABuildingProjectSetsTheActiveProject() throws Exception {
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode(QNXIdePlugin.PLUGIN_ID);
		String savedLink = node.get(QnxIdeCorePreferences.ACTIVE_PROJECT_LINK, null);
		String savedActive = node.get(QnxIdeCorePreferences.ACTIVE_PROJECT, null);
		// The second argument is a builder id. plain is made without one, and the second assertion
		// depends on that difference between the two projects.
		IProject building = UiSupport.project("activeProjectBuilding", "org.eclipse.ui.externaltools.ExternalToolBuilder"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject plain = UiSupport.project("activeProjectPlain"); //$NON-NLS-1$
		// A one-element array lets the lambda passed to UiSupport.sync hand the tracker back to
		// the finally block, because a local variable captured by a lambda must be effectively
		// final.
		ActiveProjectSelectionTracker[] tracker = new ActiveProjectSelectionTracker[1];
		try {
			UiSupport.sync(() -> {
				// The link is switched on before the tracker exists and before any editor opens,
				// so the first activation already sees it.
				node.putBoolean(QnxIdeCorePreferences.ACTIVE_PROJECT_LINK, true);
				tracker[0] = new ActiveProjectSelectionTracker();
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				IEditorPart editor = IDE.openEditor(page, file(building));
				assertEquals(building.getName(), node.get(QnxIdeCorePreferences.ACTIVE_PROJECT, null));
				IEditorPart other = IDE.openEditor(page, file(plain));
				assertEquals("a project without builders is not taken", building.getName(), node.get(QnxIdeCorePreferences.ACTIVE_PROJECT, null)); //$NON-NLS-1$
				// Passing false closes both editors without a save prompt. The casts are needed
				// because getReference returns the wider IWorkbenchPartReference type.
				page.closeEditors(new org.eclipse.ui.IEditorReference[] { (org.eclipse.ui.IEditorReference) page.getReference(editor),
						(org.eclipse.ui.IEditorReference) page.getReference(other) }, false);
				return null;
			});
		} finally {
			// tracker[0] is still null if the lambda threw before the constructor ran. In that
			// case there is nothing to dispose and the link was never set by this test.
			if (tracker[0] != null) {
				node.putBoolean(QnxIdeCorePreferences.ACTIVE_PROJECT_LINK, false);
				tracker[0].dispose();
			}
			restore(node, QnxIdeCorePreferences.ACTIVE_PROJECT_LINK, savedLink);
			restore(node, QnxIdeCorePreferences.ACTIVE_PROJECT, savedActive);
			building.delete(true, true, null);
			plain.delete(true, true, null);
		}
	}

	/**
	 * Creates notes.txt at the project root with the text "text". IFile.create throws if the file
	 * already exists, so this is called once per project.
	 */
	private static IFile file(IProject project) throws Exception {
		IFile file = project.getFile("notes.txt"); //$NON-NLS-1$
		file.create(new java.io.ByteArrayInputStream("text".getBytes()), true, null); //$NON-NLS-1$
		return file;
	}

	/**
	 * A null value means the key was absent before the test, so it is removed rather than written.
	 * flush writes the node to its backing store so the restored state persists.
	 */
	private static void restore(IEclipsePreferences node, String key, String value) throws Exception {
		if (value == null)
			node.remove(key);
		else
			node.put(key, value);
		node.flush();
	}
}
