package com.alrarix.tools.ide.tests.fsys;

import static com.alrarix.tools.ide.tests.fsys.FsysUi.answering;
import static com.alrarix.tools.ide.tests.fsys.FsysUi.menu;
import static com.alrarix.tools.ide.tests.fsys.FsysUi.press;
import static com.alrarix.tools.ide.tests.fsys.FsysUi.select;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.fsys.IFsysConstants;
import com.alrarix.tools.ide.fsys.edit.FsysEditorPart;
import com.alrarix.tools.ide.fsys.ui.FileSystemView;
import com.alrarix.tools.ide.fsys.ui.FsysSelResourceDlg;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.tests.fsys.FsysUi.Answer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.attribute.PosixFilePermission;
import java.nio.file.attribute.PosixFilePermissions;
import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.jface.preference.IPreferenceNode;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The Target File System Navigator on the stand-in target: browsing, copy and
 * paste, rename, delete, copy to the workspace, new folder, the remote editor, running
 * a program (a target binary with arguments and environment variables; the preference page
 * sets whether the run opens a console)
 * and the target folder chooser.
 */
public class FileSystemViewTest {

	private static StandInTarget target;
	private static IProject project;
	private static FileSystemView view;
	private static Path tmp;

	@BeforeClass
	public static void openView() throws Exception {
		target = StandInTarget.start();
		tmp = Files.createDirectories(target.root.resolve("tmp/sub")).getParent(); //$NON-NLS-1$
		Files.write(tmp.resolve("hello.txt"), "hello\n".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$ //$NON-NLS-2$
		Files.setPosixFilePermissions(tmp.resolve("hello.txt"), PosixFilePermissions.fromString("rw-r--r--")); //$NON-NLS-1$ //$NON-NLS-2$
		target.newTargetProject();
		// connected first: the view builds the target's node again when the connection changes
		target.connect();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		view = UiSupport.sync(() -> (FileSystemView) page().showView("com.alrarix.tools.ide.target.fsys")); //$NON-NLS-1$
		// the view takes the target in once the target project is known as one
		assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> {
			view.getTreeViewer().refresh();
			return view.getTreeViewer().getTree().getItemCount() > 0;
		}, 20000)));
	}

	@AfterClass
	public static void closeView() throws Exception {
		try {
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

	/** Shows /tmp in the table and selects the named rows there (none: the folder itself). */
	private static TableViewer table(String... rows) {
		TreeViewer tree = view.getTreeViewer();
		// the view builds a target's node again when its connection changes, and reads it once the
		// target answers
		UiSupport.waitFor(() -> {
			tree.refresh();
			try {
				select(tree, target.host, "tmp"); //$NON-NLS-1$
				return true;
			} catch (AssertionError | RuntimeException e) {
				// not read yet, or read while the node was being built again
				return false;
			}
		}, 20000);
		select(tree, target.host, "tmp"); //$NON-NLS-1$
		TableViewer table = view.getTableViewer();
		table.refresh();
		List<Object> selected = Arrays.stream(table.getTable().getItems()).filter(i -> Arrays.asList(rows).contains(i.getText(0)))
				.map(i -> i.getData()).collect(Collectors.toList());
		assertEquals(rows.length, selected.size());
		table.setSelection(new StructuredSelection(selected));
		return table;
	}

	private static List<String> rows(TableViewer table) {
		return Arrays.stream(table.getTable().getItems()).map(i -> i.getText(0)).collect(Collectors.toList());
	}

	@Test
	public void browsesTheTargetFolders() throws Exception {
		UiSupport.sync(() -> {
			TreeItem top = view.getTreeViewer().getTree().getItem(0);
			assertEquals(target.host, top.getText());
			assertEquals("[.., sub, hello.txt]", rows(table()).toString()); //$NON-NLS-1$
			assertEquals("6", view.getTableViewer().getTable().getItem(2).getText(1)); //$NON-NLS-1$
			// the tree shows folders only while the table is shown
			assertEquals("[sub]", Arrays.toString(Arrays.stream(view.getTreeViewer().getTree().getSelection()[0].getItems()).map(TreeItem::getText).toArray())); //$NON-NLS-1$
			return null;
		});
	}

	@Test
	public void showsANameCutByTheEndOfAListingBlock() throws Exception {
		// the folder is read 1024 bytes at a time: ".\r\n..\r\n" and five names of 201 bytes, each
		// with its CR LF, put the two bytes of the "é" at bytes 1023 and 1024
		Path sub = tmp.resolve("sub"); //$NON-NLS-1$
		for (int i = 0; i < 5; i++)
			Files.createFile(sub.resolve(i + "a".repeat(200))); //$NON-NLS-1$
		Files.createFile(sub.resolve("z\u00e9")); //$NON-NLS-1$
		try {
			List<String> rows = UiSupport.sync(() -> {
				table();
				select(view.getTreeViewer(), target.host, "tmp", "sub"); //$NON-NLS-1$ //$NON-NLS-2$
				return rows(view.getTableViewer());
			});
			assertTrue(rows.toString(), rows.contains("z\u00e9")); //$NON-NLS-1$
		} finally {
			try (java.util.stream.Stream<Path> files = Files.list(sub)) {
				for (Path file : (Iterable<Path>) files::iterator)
					Files.delete(file);
			}
		}
	}

	@Test
	public void copiesPastesRenamesAndDeletes() throws Exception {
		UiSupport.sync(() -> {
			menu(table("hello.txt"), "Copy"); //$NON-NLS-1$ //$NON-NLS-2$
			select(view.getTreeViewer(), target.host, "tmp", "sub"); //$NON-NLS-1$ //$NON-NLS-2$
			view.getTableViewer().setSelection(StructuredSelection.EMPTY);
			return null;
		});
		assertEquals("[]", answering(() -> menu(view.getTableViewer(), "Paste")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("hello\n", new String(Files.readAllBytes(tmp.resolve("sub/hello.txt")), StandardCharsets.US_ASCII)); //$NON-NLS-1$ //$NON-NLS-2$
		Answer rename = new Answer("OK", shell -> UiSupport.find(shell, Text.class).get(0).setText("renamed.txt")); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("[Rename]", answering(() -> menu(table("hello.txt"), "Rename..."), rename).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertTrue(Files.exists(tmp.resolve("renamed.txt")) && !Files.exists(tmp.resolve("hello.txt"))); //$NON-NLS-1$ //$NON-NLS-2$
		// a delete the user does not confirm keeps the file
		assertEquals("[Confirm Delete]", answering(() -> menu(table("renamed.txt"), "Delete"), press("No")).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertTrue(Files.exists(tmp.resolve("renamed.txt"))); //$NON-NLS-1$
		assertEquals("[Confirm Delete]", answering(() -> menu(table("renamed.txt"), "Delete"), press("Yes")).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		assertFalse(Files.exists(tmp.resolve("renamed.txt"))); //$NON-NLS-1$
		assertEquals("[.., sub]", UiSupport.sync(() -> rows(table())).toString()); //$NON-NLS-1$
		Files.move(tmp.resolve("sub/hello.txt"), tmp.resolve("hello.txt")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void deleteThatFailsKeepsTheRowsItDidNotDelete() throws Exception {
		Path gone = Files.createFile(tmp.resolve("gone.txt")); //$NON-NLS-1$
		// removed behind the view: its delete fails, so hello.txt after it is not deleted either; no
		// event runs between the selection and the delete, so no refresh drops its row first
		assertEquals("[Confirm Delete, Delete Failed]", answering(() -> { //$NON-NLS-1$
			table("gone.txt", "hello.txt"); //$NON-NLS-1$ //$NON-NLS-2$
			gone.toFile().delete();
			menu(view.getTableViewer(), "Delete"); //$NON-NLS-1$
		}, press("Yes")).toString()); //$NON-NLS-1$
		assertTrue(Files.exists(tmp.resolve("hello.txt"))); //$NON-NLS-1$
		assertTrue(UiSupport.sync(() -> rows(view.getTableViewer()).contains("hello.txt"))); //$NON-NLS-1$
	}

	@Test
	public void copiesToTheWorkspaceAndMakesFolders() throws Exception {
		IProject local = UiSupport.project("fsysCopy"); //$NON-NLS-1$
		try {
			Answer chooseProject = new Answer("OK", shell -> { //$NON-NLS-1$
				org.eclipse.swt.widgets.Tree tree = UiSupport.find(shell, org.eclipse.swt.widgets.Tree.class).get(0);
				TreeItem item = Arrays.stream(tree.getItems()).filter(i -> i.getText().equals("fsysCopy")).findFirst().get(); //$NON-NLS-1$
				tree.setSelection(item);
				Event event = new Event();
				event.item = item;
				tree.notifyListeners(SWT.Selection, event);
			});
			answering(() -> menu(table("hello.txt"), "Copy to", "Workspace..."), chooseProject); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(local.getFile("hello.txt").exists()); //$NON-NLS-1$
			Answer name = new Answer("OK", shell -> UiSupport.find(shell, Text.class).get(0).setText("made")); //$NON-NLS-1$ //$NON-NLS-2$
			answering(() -> menu(table(), "New", "Folder..."), name); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(Files.isDirectory(tmp.resolve("made"))); //$NON-NLS-1$
			assertTrue(UiSupport.sync(() -> rows(table()).contains("made"))); //$NON-NLS-1$
		} finally {
			local.delete(true, true, null);
			Files.deleteIfExists(tmp.resolve("made")); //$NON-NLS-1$
		}
	}

	@Test
	public void editorSavesToTheTarget() throws Exception {
		UiSupport.sync(() -> {
			menu(table("hello.txt"), "Open"); //$NON-NLS-1$ //$NON-NLS-2$
			FsysEditorPart editor = (FsysEditorPart) page().getActiveEditor();
			try {
				org.eclipse.jface.text.IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
				assertEquals("hello\n", document.get()); //$NON-NLS-1$
				document.set("hello target\n"); //$NON-NLS-1$
				editor.doSave(null);
				assertEquals("hello target\n", new String(Files.readAllBytes(tmp.resolve("hello.txt")), StandardCharsets.US_ASCII)); //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
				page().closeEditor(editor, false);
			}
			Files.write(tmp.resolve("hello.txt"), "hello\n".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		});
	}

	@Test
	public void editorRevertShowsTheTargetFileAgain() throws Exception {
		FsysEditorPart editor = UiSupport.sync(() -> {
			menu(table("hello.txt"), "Open"); //$NON-NLS-1$ //$NON-NLS-2$
			return (FsysEditorPart) page().getActiveEditor();
		});
		try {
			org.eclipse.jface.text.IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
			answering(() -> {
				document.set("changed\n"); //$NON-NLS-1$
				editor.doRevertToSaved();
			});
			assertEquals("hello\n", UiSupport.sync(document::get)); //$NON-NLS-1$
		} finally {
			UiSupport.sync(() -> page().closeEditor(editor, false));
		}
	}

	@Test
	public void tableShowsTheSizeOfAFileOver2Gb() throws Exception {
		Path big = tmp.resolve("big.bin"); //$NON-NLS-1$
		try (java.io.RandomAccessFile file = new java.io.RandomAccessFile(big.toFile(), "rw")) { //$NON-NLS-1$
			file.setLength(3L << 30);
		}
		try {
			assertEquals(java.text.NumberFormat.getInstance().format(3L << 30),
					UiSupport.sync(() -> table("big.bin").getTable().getSelection()[0].getText(1))); //$NON-NLS-1$
		} finally {
			Files.delete(big);
		}
	}

	@Test
	public void runsATargetProgramWithTheConsoleThePreferenceSets() throws Exception {
		Path script = tmp.resolve("mark.sh"); //$NON-NLS-1$
		Files.write(script, "#!/bin/sh\necho \"$@ $MARK $OTHER\" > \"$(dirname \"$0\")/marked\"\n".getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		Files.setPosixFilePermissions(script, PosixFilePermissions.fromString("rwxr-xr-x")); //$NON-NLS-1$
		// as TargetAppLaunchTest: the launch finds the target through the target manager's system data
		Object connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
		// the system data of an earlier target of this name, if still kept, would be found first
		for (com.alrarix.tools.ide.target.core.ISystemData data : TargetCorePlugin.getTargetManager().getTargets())
			if (data.getSource().getSourceName().equals(target.host) && data.getKey() != connection)
				TargetCorePlugin.getTargetManager().removeTarget(data.getKey());
		TargetCorePlugin.getTargetManager().initializeTargets();
		assertTrue(UiSupport.waitFor(() -> TargetCorePlugin.findSystemDataBySourceName(target.host) != null, 20000));
		try {
			// by default the run opens a console
			boolean[] consoleChecked = { false };
			java.util.function.Consumer<Shell> console = shell -> consoleChecked[0] = UiSupport.find(shell, Button.class).stream()
					.filter(b -> b.getText().startsWith("Open a console")).findFirst().get().getSelection(); //$NON-NLS-1$
			assertEquals("[Run on Target]", answering(() -> menu(table("mark.sh"), "Run..."), new Answer("Cancel", console)).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			assertTrue(consoleChecked[0]);
			// The preference page turns the console off
			UiSupport.sync(() -> {
				PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(null, "com.alrarix.tools.ide.fsys.FsysPreferencePage", null, null); //$NON-NLS-1$
				dialog.setBlockOnOpen(false);
				dialog.open();
				Button open = UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().startsWith("Open a console")).findFirst().get(); //$NON-NLS-1$
				assertTrue(open.getSelection());
				open.setSelection(false);
				pressIn(dialog.getShell(), "Apply and Close"); //$NON-NLS-1$
				return null;
			});
			assertFalse(InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.fsys").getBoolean(IFsysConstants.FSYS_OPEN_REMOTE_CONSOLE, true)); //$NON-NLS-1$
			// The program's environment variables, added under Advanced
			Answer run = new Answer("OK", shell -> { //$NON-NLS-1$
				console.accept(shell);
				UiSupport.find(shell, Text.class).get(0).setText("ran here"); //$NON-NLS-1$
				pressIn(shell, "Advanced"); //$NON-NLS-1$
				addVariable(shell, "MARK", "on"); //$NON-NLS-1$ //$NON-NLS-2$
				addVariable(shell, "OTHER", "target"); //$NON-NLS-1$ //$NON-NLS-2$
			});
			// without a console the launch only tells the process id
			String[] told = new String[1];
			Answer pid = new Answer("OK", shell -> told[0] = UiSupport.find(shell, org.eclipse.swt.widgets.Label.class).stream() //$NON-NLS-1$
					.map(org.eclipse.swt.widgets.Label::getText).collect(Collectors.joining(" | "))); //$NON-NLS-1$
			assertEquals("[Run on Target, Target Application Launch]", answering(() -> menu(table("mark.sh"), "Run..."), run, pid).toString()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(told[0], told[0].matches(".*The application was started on the target, process id \\d+( .*)?")); //$NON-NLS-1$
			assertFalse(consoleChecked[0]);
			assertTrue(UiSupport.waitFor(() -> Files.exists(tmp.resolve("marked")), 20000)); //$NON-NLS-1$
			assertEquals("[ran here on target]", Files.readAllLines(tmp.resolve("marked")).toString()); //$NON-NLS-1$ //$NON-NLS-2$
			ILaunchConfiguration config = Arrays.stream(DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurations())
					.filter(c -> c.getName().equals("(" + target.host + ")mark.sh")).findFirst().get(); //$NON-NLS-1$ //$NON-NLS-2$
			assertFalse(config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_APP_CREATE_CONSOLE, true));
			config.delete();
		} finally {
			InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.fsys").remove(IFsysConstants.FSYS_OPEN_REMOTE_CONSOLE); //$NON-NLS-1$
			Files.deleteIfExists(script);
			Files.deleteIfExists(tmp.resolve("marked")); //$NON-NLS-1$
		}
	}

	@Test
	public void folderChooserReturnsTheFolderPicked() throws Exception {
		UiSupport.sync(() -> {
			Chooser dialog = new Chooser();
			dialog.setBlockOnOpen(false);
			dialog.open();
			try {
				// the files are left out: only folders can be picked
				select(dialog.tree(), target.host, "tmp"); //$NON-NLS-1$
				TreeItem folder = dialog.tree().getTree().getSelection()[0];
				assertEquals("[sub]", Arrays.toString(Arrays.stream(folder.getItems()).map(TreeItem::getText).toArray())); //$NON-NLS-1$
				select(dialog.tree(), target.host, "tmp", "sub"); //$NON-NLS-1$ //$NON-NLS-2$
				assertEquals("/tmp/sub/", UiSupport.find(dialog.getShell(), Text.class).get(0).getText()); //$NON-NLS-1$
				pressIn(dialog.getShell(), "OK"); //$NON-NLS-1$
				assertEquals("/tmp/sub/", dialog.getResult()); //$NON-NLS-1$
				assertEquals(project, dialog.getTarget());
			} finally {
				dialog.close();
			}
			return null;
		});
	}

	/** The chooser as the launch tabs open it, for folders. */
	private static final class Chooser extends FsysSelResourceDlg {
		Chooser() {
			super(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), "Folder:", "Choose", false, null); //$NON-NLS-1$ //$NON-NLS-2$
		}

		TreeViewer tree() {
			return treeViewer;
		}
	}

	private static void pressIn(Shell shell, String label) {
		UiSupport.find(shell, Button.class).stream().filter(b -> b.getText().replace("&", "").trim().equals(label)).findFirst().get() //$NON-NLS-1$ //$NON-NLS-2$
				.notifyListeners(SWT.Selection, new Event());
	}

	/** Add (a second Add, while the new row has no name, adds none), then the row's name and value typed in its cells. */
	private static void addVariable(Shell shell, String name, String value) {
		Table table = UiSupport.find(shell, Table.class).get(0);
		int row = table.getItemCount();
		pressIn(shell, "Add"); //$NON-NLS-1$
		pressIn(shell, "Add"); //$NON-NLS-1$
		assertEquals(row + 1, table.getItemCount());
		type(table, row, 0, name);
		type(table, row, 1, value);
		assertEquals(name + '=' + value, table.getItem(row).getText(0) + '=' + table.getItem(row).getText(1));
	}

	/** A click on the cell, then the text typed into its editor and entered. */
	private static void type(Table table, int row, int column, String text) {
		Rectangle cell = table.getItem(row).getBounds(column);
		Event click = new Event();
		click.x = cell.x + 2;
		click.y = cell.y + 2;
		click.button = 1;
		table.notifyListeners(SWT.MouseDown, click);
		assertTrue(UiSupport.waitFor(() -> UiSupport.find(table, Text.class).stream().anyMatch(Text::isVisible), 5000));
		Text editor = UiSupport.find(table, Text.class).stream().filter(Text::isVisible).findFirst().get();
		editor.setText(text);
		editor.notifyListeners(SWT.DefaultSelection, new Event());
		assertTrue(row + "," + column + ": " + table.getItem(row).getText(column), UiSupport.waitFor(() -> table.getItem(row).getText(column).equals(text), 5000));
	}
}
