package com.alrarix.tools.ide.tests.targetjobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataInfo;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.ide.target.qconn.internal.ui.actions.SetCPUAffinity;
import com.alrarix.tools.ide.target.qconn.internal.ui.actions.SignalProcess;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;
import com.alrarix.tools.utils.target.QConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.function.Consumer;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The target data model and its refresh manager give the process and thread data below.
 * The target model of a connected stand-in target lists a process
 * started on it with its thread and heap figures (sysinfo and malloc providers), and the Deliver
 * Signal action on that process element ends it; Set CPU Affinity binds it to the core checked.
 */
public class TargetProcessControlTest {

	private static StandInTarget target;
	private static IProject project;
	private static ITargetConnection connection;

	@BeforeClass
	public static void connectTarget() throws Exception {
		target = StandInTarget.start();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		target.newTargetProject();
		assertTrue(UiSupport.waitFor(() -> TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host) != null, 20000));
		connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
		connection.connect(new NullProgressMonitor(), 10000);
		assertTrue(connection.isConnected());
	}

	@AfterClass
	public static void dropTarget() throws Exception {
		try {
			if (connection != null)
				connection.disconnect(new NullProgressMonitor());
			if (project != null && project.exists())
				project.delete(true, true, null);
		} finally {
			target.stop();
		}
	}

	private static int launchSleep() throws Exception {
		TargetServiceLaunch launch = new TargetServiceLaunch(new QConnDescriptor("", target.host, target.port, false)); //$NON-NLS-1$
		try {
			launch.setCommand(new String[] { "/bin/sleep", "30" }); //$NON-NLS-1$ //$NON-NLS-2$
			launch.launch();
			return launch.getPid();
		} finally {
			launch.dispose();
		}
	}

	private static void refresh(ITargetDataElement element, DataKey... keys) throws Exception {
		element.createRefreshRequest(keys).perform(10000);
	}

	private static ITargetDataElement processElement(int pid) throws Exception {
		ITargetDataElement system = connection.getTargetModel().getSystem();
		refresh(system, IDataKeyList.sysProcesses);
		return Arrays.stream(system.getChildren()).filter(p -> ProcessHelper.getPid(p) == pid).findFirst().orElse(null);
	}

	/** Wait status of a process the stand-in launched, or -1 while it still runs. */
	private static int exitStatus(int pid) throws Exception {
		TargetServiceLaunch query = new TargetServiceLaunch(new QConnDescriptor("", target.host, target.port, false)); //$NON-NLS-1$
		try {
			return query.getExitCode(pid);
		} catch (QConnException stillRunning) {
			return -1;
		} finally {
			query.dispose();
		}
	}

	@Test
	public void modelListsTheProcessWithItsThreadAndHeap() throws Exception {
		int pid = launchSleep();
		ITargetDataElement process = processElement(pid);
		assertNotNull("process " + pid + " in the model", process); //$NON-NLS-1$ //$NON-NLS-2$
		assertEquals("sleep", ProcessHelper.getShortName(process)); //$NON-NLS-1$
		refresh(process, IDataKeyList.procThreads);
		ITargetDataElement[] threads = process.getChildren();
		assertEquals(Arrays.toString(threads), 1, threads.length);
		assertEquals(ITargetElement.TYPE_THREAD, threads[0].getType());
		assertEquals(pid, ThreadHelper.getPid(threads[0]));
		// The malloc provider answers the heap figures of the process
		refresh(process, IDataKeyList.procMallocHeapSize, IDataKeyList.procMallocMallocs);
		assertTrue(process.getData(IDataKeyList.procMallocHeapSize) instanceof Long);
		assertEquals(0, process.getFailedRefreshKeys().length);
	}

	/** A value that disappears reads as none at that refresh, and its return counts as a change. */
	@Test
	public void dataThatDisappearsReadsAsNoneUntilItComesBack() throws Exception {
		ITargetDataElement system = connection.getTargetModel().getSystem();
		ITargetDataInfo info = connection.getTargetModel().getDataProvider(system, IDataKeyList.sysProcesses)[0].getElementInfo(system);
		DataKey key = new DataKey(DataKey.CLASS_SYSTEM, "test.disappearing", "string", "Disappearing", true); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		long now = System.currentTimeMillis();
		IRefreshIndex shown = new RefreshIndex(now), gone = new RefreshIndex(now + 1), back = new RefreshIndex(now + 2);
		info.setData(shown, key, "up", false); //$NON-NLS-1$
		info.setData(gone, key, null, false);
		info.setData(back, key, "up", false); //$NON-NLS-1$
		ITargetDataSet data = system.getDataSet(key);
		assertNull(data.getData(gone));
		assertEquals("up", data.getData(back)); //$NON-NLS-1$
		assertTrue(data.hasChangedOn(back));
	}

	/** A fixed value held as a byte array is replaced by another byte array. */
	@Test
	public void fixedByteArrayValueIsReplaced() throws Exception {
		ITargetDataElement system = connection.getTargetModel().getSystem();
		ITargetDataInfo info = connection.getTargetModel().getDataProvider(system, IDataKeyList.sysProcesses)[0].getElementInfo(system);
		DataKey key = new DataKey(DataKey.CLASS_SYSTEM, "test.bytes", "bytes", "Bytes", false); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		long now = System.currentTimeMillis();
		info.setData(new RefreshIndex(now), key, new byte[] { 1 }, false);
		assertArrayEquals(new byte[] { 1 }, (byte[]) info.setData(new RefreshIndex(now + 1), key, new byte[] { 2 }, false));
		assertArrayEquals(new byte[] { 2 }, (byte[]) system.getData(key));
	}

	@Test
	public void deliverSignalEndsTheProcessAndAnUnknownNameAsksAgain() throws Exception {
		int pid = launchSleep();
		SignalProcess action = new SignalProcess();
		action.selectionChanged(null, new StructuredSelection(processElement(pid)));
		// an unknown signal name is refused and the dialog asked again, where cancel sends nothing
		List<String> shown = answering(() -> action.run(null), new String[] { "OK", "OK", "Cancel" }, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				shell -> UiSupport.find(shell, Combo.class).get(0).setText("NOSUCHSIG"), shell -> { }, shell -> { }); //$NON-NLS-1$
		assertEquals(Arrays.asList("Deliver Signal", "Invalid Signal", "Deliver Signal"), shown); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		Thread.sleep(500);
		assertEquals(-1, exitStatus(pid));
		// OK with the preselected signal (15) ends the process by that signal
		answering(() -> action.run(null), new String[] { "OK" }, shell -> { }); //$NON-NLS-1$
		int[] status = { -1 };
		assertTrue(UiSupport.waitFor(() -> {
			try {
				status[0] = exitStatus(pid);
			} catch (Exception e) {
				throw new IllegalStateException(e);
			}
			return status[0] >= 0;
		}, 10000));
		assertEquals(15, status[0]);
	}

	@Test
	public void cpuAffinityBindsTheProcessToTheCheckedCore() throws Exception {
		int pid = launchSleep();
		refresh(connection.getTargetModel().getSystem(), IDataKeyList.sysNumCpus);
		SetCPUAffinity affinity = new SetCPUAffinity(false, new StructuredSelection(processElement(pid)));
		List<String> shown = answering(() -> affinity.setAffinity(), new String[] { "OK" }, shell -> { //$NON-NLS-1$
			TableItem[] cpus = UiSupport.find(shell, Table.class).get(0).getItems();
			for (int i = 1; i < cpus.length; i++)
				cpus[i].setChecked(false);
		});
		assertEquals(Arrays.asList("Bind Thread to Core"), shown); //$NON-NLS-1$
		Path status = Paths.get("/proc", Integer.toString(pid), "status"); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(UiSupport.waitFor(() -> {
			try {
				return Files.readAllLines(status).contains("Cpus_allowed_list:\t0"); //$NON-NLS-1$
			} catch (java.io.IOException e) {
				return false;
			}
		}, 10000));
	}

	/**
	 * Runs the action on the display thread, answering each modal dialog it opens in turn: the
	 * preparation, then a press of the button named. Returns the titles of the dialogs answered.
	 */
	@SafeVarargs
	private static List<String> answering(Runnable action, String[] buttons, Consumer<Shell>... prepare) throws Exception {
		List<String> titles = new ArrayList<>();
		return UiSupport.sync(() -> {
			Display display = Display.getCurrent();
			List<Shell> before = Arrays.asList(display.getShells());
			Runnable answer = new Runnable() {
				@Override
				public void run() {
					for (Shell shell : display.getShells()) {
						if (titles.size() < buttons.length && !shell.isDisposed() && !before.contains(shell) && shell.isVisible()
								&& shell.getData() instanceof Dialog) {
							int step = titles.size();
							titles.add(shell.getText());
							prepare[step].accept(shell);
							Button button = UiSupport.find(shell, Button.class).stream().filter(b -> b.getText().equals(buttons[step])).findFirst().get();
							button.notifyListeners(SWT.Selection, new Event());
							break;
						}
					}
					if (titles.size() < buttons.length)
						display.timerExec(50, this);
				}
			};
			display.timerExec(50, answer);
			action.run();
			return titles;
		});
	}
}
