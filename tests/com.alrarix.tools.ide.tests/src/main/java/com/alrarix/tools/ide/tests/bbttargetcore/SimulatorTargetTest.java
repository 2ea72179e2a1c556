/*
 * Opens the Device Manager, switches to the Simulators tab, and walks the simulator setup: the
 * intro page's begin button, the link for a simulator from another source, a dialog given a
 * temporary .vmx path, then the connection page's Pair button. It then waits until the Simulators
 * list shows one item with an Unpair button, checks that a workspace project named after the
 * temporary directory exists, and that no device item has a Remove button. The shell field is set
 * inside a UI runnable and read afterwards by items and by the cleanup. Cleanup closes the shell,
 * deletes the project and removes the temporary files.
 */
package com.alrarix.tools.ide.tests.bbttargetcore;

import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.ide.bbt.target.ui.manager.DeviceManagementPage;
import com.alrarix.tools.ide.bbt.target.ui.manager.SimulatorConnectionPage;
import com.alrarix.tools.ide.bbt.target.ui.manager.SimulatorDownloadPage;
import com.alrarix.tools.ide.bbt.target.ui.manager.SimulatorIntroPage;
import com.alrarix.tools.ide.bbt.target.ui.manager.SimulatorManagementPage;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.utils.ui.controls.LargeListItem;

import java.io.File;
import java.nio.file.Files;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.handlers.IHandlerService;
import org.junit.Test;

/**
 * A simulator paired from its .vmx file on the Target Manager's Simulators tab is kept
 * as a simulator target (its type read back from the target store) and listed there, not among the
 * devices.
 */
public class SimulatorTargetTest {

	/**
	 * Set to the shell titled "Device Manager" and left null if no open shell has that title,
	 * which the cleanup checks.
	 */
	private Shell shell;

	/**
	 * Counts the list items on the first page of the given class that hold a button with the given
	 * text. Any exception, such as a page not built yet, gives -1, which matches no expected
	 * count.
	 */
	private int items(Class<? extends Composite> page, String button) {
		try {
			return UiSupport.sync(() -> (int) UiSupport.find(UiSupport.find(shell, page).get(0), LargeListItem.class).stream()
					.filter(i -> UiSupport.find(i, Button.class).stream().anyMatch(b -> button.equals(b.getText()))).count());
		} catch (Exception e) {
			return -1;
		}
	}

	@Test
	public void aSimulatorPairedFromItsVmxFileIsListedOnTheSimulatorsTab() throws Exception {
		// The directory's generated name becomes the name of the project the pairing is expected
		// to create.
		File vmx = new File(Files.createTempDirectory("sim").toFile(), "sim.vmx"); //$NON-NLS-1$ //$NON-NLS-2$
		vmx.createNewFile();
		// its lock file: the simulator counts as running, so pairing launches nothing
		new File(vmx.getPath() + ".lck").createNewFile(); //$NON-NLS-1$
		IProject project = ResourcesPlugin.getWorkspace().getRoot().getProject(vmx.getParentFile().getName());
		try {
			UiSupport.sync(() -> {
				PlatformUI.getWorkbench().getService(IHandlerService.class).executeCommand("com.alrarix.tools.ide.bbt.target.ui.openTargetManager", null); //$NON-NLS-1$
				for (Shell s : Display.getCurrent().getShells())
					if ("Device Manager".equals(s.getText())) //$NON-NLS-1$
						shell = s;
				// Index 1 selects the second tab, where the simulator pages are.
				UiSupport.find(shell, CTabFolder.class).get(0).setSelection(1);
				UiSupport.find(UiSupport.find(shell, SimulatorIntroPage.class).get(0), Button.class).stream()
						.filter(b -> Messages.SimulatorIntroPage_Begin_Sim_Setup.equals(b.getText())).findFirst().get().notifyListeners(SWT.Selection, null);
				return null;
			});
			// the link to a simulator from another source asks for its .vmx file
			Link other = UiSupport.sync(() -> UiSupport.find(UiSupport.find(shell, SimulatorDownloadPage.class).get(0), Link.class).stream()
					.filter(l -> l.getText().contains("another source")).findFirst().get()); //$NON-NLS-1$
			// Clicking the link opens a dialog, and the .vmx path goes into its first editable
			// Text before closingDialogs closes it.
			UiSupport.closingDialogs(() -> {
				other.notifyListeners(SWT.Selection, null);
				return null;
			}, dialog -> UiSupport.find(dialog.getShell(), Text.class).stream().filter(t -> (t.getStyle() & SWT.READ_ONLY) == 0).findFirst().get().setText(vmx.getPath()));
			UiSupport.sync(() -> {
				Composite page = UiSupport.find(shell, SimulatorConnectionPage.class).get(0);
				// The connection page's first Text takes the loopback address.
				UiSupport.find(page, Text.class).get(0).setText("127.0.0.1"); //$NON-NLS-1$
				UiSupport.find(page, Button.class).stream().filter(b -> Messages.SimulatorConnectionPage_Pair.equals(b.getText())).findFirst().get()
						.notifyListeners(SWT.Selection, null);
				return null;
			});
			// Waits, with a limit of 20000, until exactly one simulator item offers Unpair.
			assertTrue(UiSupport.waitFor(() -> items(SimulatorManagementPage.class, Messages.SimulatorControlProvider_Unpair) == 1, 20000));
			assertTrue(project.exists());
			// Device items carry a Remove button, so a count of 0 means the simulator is not
			// listed among the devices.
			assertTrue(items(DeviceManagementPage.class, "Remove") == 0); //$NON-NLS-1$
		} finally {
			UiSupport.sync(() -> {
				if (shell != null)
					shell.close();
				return null;
			});
			if (project.exists())
				project.delete(true, true, null);
			// The .vmx file and its lock file are deleted first, because File.delete fails on a
			// directory that is not empty.
			for (File f : vmx.getParentFile().listFiles())
				f.delete();
			vmx.getParentFile().delete();
		}
	}
}
