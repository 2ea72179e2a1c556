package com.alrarix.tools.ide.tests.qdeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.fsys.core.FsysTargetResource;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.ide.qde.launch.transfer.FileTransferComposite;
import com.alrarix.tools.ide.qde.launch.transfer.FileTransferLaunchDelegate;
import com.alrarix.tools.ide.qde.launch.transfer.FileTransferObject;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.CsvDecoder;

import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * A file transfer launch copies a host file up to the (stand-in) target it names and a
 * target file down into a workspace project, which sees it. The transfer tab's Add dialog keeps an
 * entry its own check finds incomplete out of the list.
 */
public class FileTransferLaunchTest {

	@Test
	public void filesGoUpAndDown() throws Exception {
		StandInTarget target = StandInTarget.start();
		Files.createDirectories(target.root.resolve("tmp")); //$NON-NLS-1$
		Files.writeString(target.root.resolve("tmp/down.txt"), "from the target\n"); //$NON-NLS-1$ //$NON-NLS-2$
		IProject project = UiSupport.project("qdeTransfer"); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			target.newTargetProject();
			TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host).connect(new NullProgressMonitor(), 10000);
			Files.writeString(project.getLocation().append("up.txt").toFile().toPath(), "from the host\n"); //$NON-NLS-1$ //$NON-NLS-2$
			CsvDecoder csv = CsvDecoder.getInstance();
			// as the transfer tab writes the list: host path, target, target path, mode, options, enabled
			String up = csv.encodeList(List.of(project.getLocation().append("up.txt").toOSString(), target.host, "/tmp/", "UPLOAD", "", "true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			String down = csv.encodeList(List.of(project.getLocation().append("down.txt").toOSString(), target.host, "/tmp/down.txt", "DOWNLOAD", "", "true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDEFileTransfer").newInstance(null, "qdeTransfer"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute(FileTransferLaunchDelegate.FILE_TRANSFER_LIST, csv.encodeList(List.of(up, down)));
			launch = wc.launch(ILaunchManager.RUN_MODE, null);
			IProcess process = launch.getProcesses()[0];
			assertTrue(UiSupport.waitFor(process::isTerminated, 30000));
			assertEquals(0, process.getExitValue());
			assertEquals("from the host\n", Files.readString(target.root.resolve("tmp/up.txt"))); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals("from the target\n", Files.readString(project.getLocation().append("down.txt").toFile().toPath())); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(UiSupport.waitFor(() -> project.getFile("down.txt").exists(), 5000)); //$NON-NLS-1$
		} finally {
			if (launch != null)
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			project.delete(true, true, null);
			ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).delete(true, true, null);
			target.stop();
		}
	}

	/** Each transfer's connection to the target is closed once the transfer is done. */
	@Test
	public void transfersLeaveNoConnectionOpen() throws Exception {
		StandInTarget target = StandInTarget.start();
		Files.createDirectories(target.root.resolve("tmp")); //$NON-NLS-1$
		IProject project = UiSupport.project("qdeTransferClose"); //$NON-NLS-1$
		ILaunch launch = null;
		try {
			target.newTargetProject();
			target.connect();
			// the IDE keeps connections of its own to a connected target, opened a while after it
			// answers: the target file system's and the system information refresh's. They are
			// opened first, so that only the transfers' connections are new.
			FsysTargetResource files = UiSupport.sync(() -> new FsysTargetResource(ResourcesPlugin.getWorkspace().getRoot().getProject(target.host)));
			assertTrue(UiSupport.waitFor(files::isAlive, 10000));
			TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host).getTargetModel().getSystem()
					.createRefreshRequest(new DataKey[] { IDataKeyList.sysProcesses }).perform(10000);
			Files.writeString(project.getLocation().append("up.txt").toFile().toPath(), "from the host\n"); //$NON-NLS-1$ //$NON-NLS-2$
			CsvDecoder csv = CsvDecoder.getInstance();
			String up = csv.encodeList(List.of(project.getLocation().append("up.txt").toOSString(), target.host, "/tmp/", "UPLOAD", "", "true")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager()
					.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDEFileTransfer").newInstance(null, "qdeTransferClose"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute(FileTransferLaunchDelegate.FILE_TRANSFER_LIST, csv.encodeList(List.of(up, up)));
			Set<String> before = connectionsTo(target.port);
			launch = wc.launch(ILaunchManager.RUN_MODE, null);
			IProcess process = launch.getProcesses()[0];
			assertTrue(UiSupport.waitFor(process::isTerminated, 30000));
			assertEquals(0, process.getExitValue());
			// none of the connections the transfers opened is still established (each is closed
			// before the process ends; one left open would be closed only once it is collected)
			assertTrue(before.containsAll(connectionsTo(target.port)));
		} finally {
			if (launch != null)
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			project.delete(true, true, null);
			ResourcesPlugin.getWorkspace().getRoot().getProject(target.host).delete(true, true, null);
			target.stop();
		}
	}

	/** The local ends of the established TCP connections made to the port (the kernel's table of this host). */
	private static Set<String> connectionsTo(int port) {
		String remote = String.format(":%04X", port); //$NON-NLS-1$
		Set<String> ends = new HashSet<>();
		for (String table : new String[] { "/proc/net/tcp", "/proc/net/tcp6" }) { //$NON-NLS-1$ //$NON-NLS-2$
			try {
				for (String line : Files.readAllLines(java.nio.file.Path.of(table))) {
					String[] fields = line.trim().split("\\s+"); //$NON-NLS-1$
					if (fields.length > 3 && fields[2].endsWith(remote) && fields[3].equals("01")) //$NON-NLS-1$
						ends.add(fields[1]);
				}
			} catch (java.io.IOException e) {
				// no such table
			}
		}
		return ends;
	}

	@Test
	public void addDialogTakesNoIncompleteEntry() throws Exception {
		// the dialog keeps the last entry taken in the plug-in's dialog settings
		IDialogSettings settings = QdeUiPlugin.getDefault().getDialogSettings();
		String saved = "com.alrarix.tools.ide.qde.launch.transfer.FileTransferObjectDialog.fto"; //$NON-NLS-1$
		String before = settings.get(saved);
		List<String> errors = new ArrayList<>();
		List<FileTransferObject> result;
		try {
			result = transferAdded(errors);
		} finally {
			settings.put(saved, before);
		}
		assertEquals("[Specify host path, Specify target name, closed]", errors.toString()); //$NON-NLS-1$
		assertEquals(1, result.size());
		assertEquals("/tmp/up.txt", result.get(0).getHostPath()); //$NON-NLS-1$
		assertEquals("127.0.0.1", result.get(0).getTargetName()); //$NON-NLS-1$
		assertEquals("/tmp/", result.get(0).getTargetPath()); //$NON-NLS-1$
	}

	/**
	 * Adds an entry on a transfer tab's list: OK on empty fields, then on a target path without the
	 * target's name, then on a whole entry; the dialog's error after each goes into errors.
	 */
	private static List<FileTransferObject> transferAdded(List<String> errors) throws Exception {
		return UiSupport.sync(() -> {
			Shell shell = new Shell(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			try {
				FileTransferComposite transfers = new FileTransferComposite(shell, SWT.NONE);
				UiSupport.closingDialogs(() -> {
					Button add = UiSupport.find(transfers, Button.class).stream().filter(b -> b.getText().equals("Add...")).findFirst().get(); //$NON-NLS-1$
					add.notifyListeners(SWT.Selection, null);
					return null;
				}, dialog -> {
					TitleAreaDialog transfer = (TitleAreaDialog) dialog;
					List<Text> fields = UiSupport.find(transfer.getShell(), Text.class).stream().filter(Text::getEditable).toList();
					fields.get(0).setText(""); //$NON-NLS-1$
					fields.get(1).setText(""); //$NON-NLS-1$
					ok(transfer);
					errors.add(transfer.getErrorMessage());
					// a target path without the target's name
					fields.get(0).setText("/tmp/up.txt"); //$NON-NLS-1$
					fields.get(1).setText("/tmp/"); //$NON-NLS-1$
					ok(transfer);
					errors.add(transfer.getErrorMessage());
					fields.get(1).setText("127.0.0.1:/tmp/"); //$NON-NLS-1$
					ok(transfer);
					errors.add(transfer.getShell() == null ? "closed" : transfer.getErrorMessage()); //$NON-NLS-1$
				});
				return transfers.getResult();
			} finally {
				shell.dispose();
			}
		});
	}

	private static void ok(TitleAreaDialog dialog) {
		UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get() //$NON-NLS-1$
				.notifyListeners(SWT.Selection, null);
	}
}
