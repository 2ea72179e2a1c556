package com.alrarix.tools.ide.tests.qdeaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.qde.launch.transfer.FileTransferLaunchDelegate;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.CsvDecoder;

import java.nio.file.Files;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.junit.Test;

/**
 * JQDE-15: a file transfer launch copies a host file up to the (stand-in) target it names and a
 * target file down into a workspace project, which sees it.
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
}
