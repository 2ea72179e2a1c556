package com.alrarix.tools.ide.tests.fsys;

import static com.alrarix.tools.ide.tests.fsys.FsysUi.answering;
import static com.alrarix.tools.ide.tests.fsys.FsysUi.menu;
import static com.alrarix.tools.ide.tests.fsys.FsysUi.press;
import static com.alrarix.tools.ide.tests.fsys.FsysUi.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.fsys.ui.FileSystemView;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.fsys.FsysUi.Answer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.preference.PreferenceManager;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Properties of a target file in the Target File System Navigator, on the stand-in
 * target: the Info page shows its owner, the Access Rights page its mode, and a box ticked there
 * changes the file's mode on the target.
 */
public class FsysAccessPropertiesTest {

	private static final String VIEW = "com.alrarix.tools.ide.target.fsys"; //$NON-NLS-1$

	private static StandInTarget target;
	private static IProject project;
	private static FileSystemView view;
	private static boolean viewOpened;
	private static Path file;

	@BeforeClass
	public static void openView() throws Exception {
		target = StandInTarget.start();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		file = Files.createDirectories(target.root.resolve("tmp")).resolve("mode.txt"); //$NON-NLS-1$ //$NON-NLS-2$
		Files.write(file, "mode\n".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		Files.setPosixFilePermissions(file, PosixFilePermissions.fromString("rw-r-----")); //$NON-NLS-1$
		// a target project of this name an earlier test left (its target gone) would stop the wizard
		if (project.exists())
			project.delete(true, true, null);
		target.newTargetProject();
		target.connect();
		view = UiSupport.sync(() -> {
			viewOpened = page().findView(VIEW) == null;
			return (FileSystemView) page().showView(VIEW);
		});
		// the view connects to the target in the background: its node has children once connected
		TreeViewer tree = view.getTreeViewer();
		assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> {
			tree.refresh();
			return Arrays.stream(tree.getTree().getItems()).anyMatch(i -> i.getText().equals(target.host) && tree.isExpandable(i.getData()));
		}, 20000)));
	}

	@AfterClass
	public static void closeView() throws Exception {
		try {
			if (viewOpened)
				UiSupport.sync(() -> {
					page().hideView(view);
					return null;
				});
			project.delete(true, true, null);
		} finally {
			target.stop();
		}
	}

	private static IWorkbenchPage page() {
		return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
	}

	/** Shows /tmp in the table and selects the file there. */
	private static TableViewer table() {
		TreeViewer tree = view.getTreeViewer();
		// the view reads the target's folders once the target answers
		UiSupport.waitFor(() -> {
			tree.refresh();
			try {
				select(tree, target.host, "tmp"); //$NON-NLS-1$
				return true;
			} catch (AssertionError | RuntimeException e) {
				// not read yet
				return false;
			}
		}, 20000);
		select(tree, target.host, "tmp"); //$NON-NLS-1$
		TableViewer table = view.getTableViewer();
		table.refresh();
		Object row = Arrays.stream(table.getTable().getItems()).filter(i -> i.getText(0).equals("mode.txt")).findFirst() //$NON-NLS-1$
				.orElseThrow(() -> new AssertionError("mode.txt not in the table")).getData(); //$NON-NLS-1$
		table.setSelection(new StructuredSelection(row));
		return table;
	}

	/** Shows the page of the property dialog and returns its control. */
	private static Control show(PreferenceDialog dialog, String id) {
		IPreferenceNode node = dialog.getPreferenceManager().getElements(PreferenceManager.PRE_ORDER).stream()
				.filter(n -> n.getId().equals(id)).findFirst().orElseThrow(() -> new AssertionError(id + " not shown")); //$NON-NLS-1$
		dialog.getTreeViewer().setSelection(new StructuredSelection(node));
		return node.getPage().getControl();
	}

	@Test
	public void okWithoutChangesKeepsTheStickyBit() throws Exception {
		Files.setAttribute(file, "unix:mode", 01640); //$NON-NLS-1$
		try {
			answering(() -> menu(table(), "Properties"), press("Apply and Close")); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(01640, ((Integer) Files.getAttribute(file, "unix:mode")).intValue() & 07777); //$NON-NLS-1$
		} finally {
			Files.setAttribute(file, "unix:mode", 0640); //$NON-NLS-1$
		}
	}

	@Test
	public void pageShowsTheModeAndOkChangesIt() throws Exception {
		String[] shown = new String[2];
		Answer tickUserExecute = new Answer("Apply and Close", shell -> { //$NON-NLS-1$
			PreferenceDialog dialog = (PreferenceDialog) shell.getData();
			List<String> info = UiSupport.find(show(dialog, "com.alrarix.tools.ide.fsys.FsysResourceProperties"), Label.class).stream() //$NON-NLS-1$
					.map(Label::getText).collect(Collectors.toList());
			shown[0] = info.get(info.indexOf("Owner:") + 1); //$NON-NLS-1$
			List<Button> boxes = UiSupport.find(show(dialog, "com.alrarix.tools.ide.fsys.FsysAccessProperties"), Button.class); //$NON-NLS-1$
			// user, group, other rows of read, write, execute
			shown[1] = boxes.subList(0, 9).stream().map(Button::getSelection).collect(Collectors.toList()).toString();
			boxes.get(2).setSelection(true);
		});
		assertEquals("[Properties for mode.txt]", answering(() -> menu(table(), "Properties"), tickUserExecute).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals(Files.getAttribute(file, "unix:uid").toString(), shown[0]); //$NON-NLS-1$
		assertEquals("[true, true, false, true, false, false, false, false, false]", shown[1]); //$NON-NLS-1$
		assertEquals("rwxr-----", PosixFilePermissions.toString(Files.getPosixFilePermissions(file))); //$NON-NLS-1$
	}
}
