package com.alrarix.tools.ide.tests.targetmore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.ide.target.qconn.internal.ui.actions.SetThreadPrioSched;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;
import com.alrarix.tools.utils.target.QConnDescriptor;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Spinner;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Priority and scheduling: Set Priority/Scheduling on a thread of a process started on
 * the stand-in target shows the thread's priority and policy, keeps OK disabled until one of them
 * changes, and sends the new ones, which the target applies to that thread. (The stand-in's
 * threads carry this machine's thread ids, so its processes have no thread 1, through which the
 * dialog reads a process's values: the thread itself is selected.)
 */
public class ThreadPrioSchedTest {

	private static StandInTarget target;
	private static IProject project;
	private static ITargetConnection connection;

	@BeforeClass
	public static void connectTarget() throws Exception {
		target = StandInTarget.start();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		target.newTargetProject();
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

	/** A process started on the stand-in target, as an element of the target model. */
	private static ITargetDataElement sleepingProcess() throws Exception {
		TargetServiceLaunch launch = new TargetServiceLaunch(new QConnDescriptor("", target.host, target.port, false)); //$NON-NLS-1$
		int pid;
		try {
			launch.setCommand(new String[] { "/bin/sleep", "30" }); //$NON-NLS-1$ //$NON-NLS-2$
			launch.launch();
			pid = launch.getPid();
		} finally {
			launch.dispose();
		}
		ITargetDataElement system = connection.getTargetModel().getSystem();
		system.createRefreshRequest(new DataKey[] { IDataKeyList.sysProcesses }).perform(10000);
		return Arrays.stream(system.getChildren()).filter(p -> ProcessHelper.getPid(p) == pid).findFirst().get();
	}

	@Test
	public void newPriorityAndPolicyReachTheThread() throws Exception {
		ITargetDataElement process = sleepingProcess();
		int pid = ProcessHelper.getPid(process);
		process.createRefreshRequest(new DataKey[] { IDataKeyList.procThreads }).perform(10000);
		ITargetDataElement thread = process.getChildren()[0];
		thread.createRefreshRequest(new DataKey[] { IDataKeyList.threadPriority, IDataKeyList.threadPolicy }).perform(10000);
		int tid = ThreadHelper.getTid(thread);

		SetThreadPrioSched action = new SetThreadPrioSched();
		List<String> seen = new ArrayList<>();
		UiSupport.sync(() -> {
			action.setActivePart(null, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
			action.selectionChanged(null, new StructuredSelection(thread));
			Display display = Display.getCurrent();
			display.timerExec(100, new Runnable() {
				@Override
				public void run() {
					for (Shell shell : display.getShells())
						if (shell.isVisible() && shell.getData() instanceof Dialog && shell.getText().equals("Set Priority/Scheduling Algorithm")) { //$NON-NLS-1$
							Spinner priority = UiSupport.find(shell, Spinner.class).get(0);
							Combo policy = UiSupport.find(shell, Combo.class).get(0);
							Button ok = UiSupport.find(shell, Button.class).stream().filter(b -> b.getText().equals("OK")).findFirst().get(); //$NON-NLS-1$
							seen.add(priority.getSelection() + " " + policy.getText() + " " + ok.isEnabled()); //$NON-NLS-1$ //$NON-NLS-2$
							policy.select(1);
							priority.setSelection(12);
							policy.notifyListeners(SWT.Selection, null);
							ok.notifyListeners(SWT.Selection, null);
							return;
						}
					display.timerExec(100, this);
				}
			});
			action.run(null);
			return null;
		});
		// the thread's values are shown (a sleeping process has the default policy) and OK waits for a change
		assertEquals(Arrays.asList(ThreadHelper.getPriority(thread) + " SCHED_OTHER false"), seen); //$NON-NLS-1$
		// 12 with SCHED_RR is applied to that thread by the target
		assertTrue(UiSupport.waitFor(() -> {
			try {
				String stat = new String(Files.readAllBytes(Paths.get("/proc", Integer.toString(pid), "task", Integer.toString(tid), "stat"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				String[] fields = stat.substring(stat.lastIndexOf(')') + 2).split(" "); //$NON-NLS-1$
				// rt_priority and policy: fields 40 and 41 of the stat line
				return fields[37].equals("12") && fields[38].equals("2"); //$NON-NLS-1$ //$NON-NLS-2$
			} catch (java.io.IOException e) {
				return false;
			}
		}, 10000));
	}

	@Test
	public void processWithoutThreadOneKeepsOkDisabledAndIsNotRefreshedOverAndOver() throws Exception {
		ITargetDataElement process = sleepingProcess();
		int[] refreshes = { 0 };
		IJobChangeListener counter = new JobChangeAdapter() {
			@Override
			public void scheduled(IJobChangeEvent event) {
				if (event.getJob().getName().startsWith("System Information Refresh")) //$NON-NLS-1$
					refreshes[0]++;
			}
		};
		SetThreadPrioSched action = new SetThreadPrioSched();
		List<Boolean> okEnabled = new ArrayList<>();
		Job.getJobManager().addJobChangeListener(counter);
		try {
			UiSupport.sync(() -> {
				action.setActivePart(null, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
				action.selectionChanged(null, new StructuredSelection(process));
				Display display = Display.getCurrent();
				display.timerExec(100, new Runnable() {
					@Override
					public void run() {
						for (Shell shell : display.getShells())
							if (shell.isVisible() && shell.getData() instanceof Dialog && shell.getText().equals("Set Priority/Scheduling Algorithm")) { //$NON-NLS-1$
								List<Button> buttons = UiSupport.find(shell, Button.class);
								// the dialog stays open a while, the refreshes it started run meanwhile
								display.timerExec(2000, () -> {
									okEnabled.add(buttons.stream().filter(b -> b.getText().equals("OK")).findFirst().get().isEnabled()); //$NON-NLS-1$
									buttons.stream().filter(b -> b.getText().equals("Cancel")).findFirst().get().notifyListeners(SWT.Selection, null); //$NON-NLS-1$
								});
								return;
							}
						display.timerExec(100, this);
					}
				});
				action.run(null);
				return null;
			});
		} finally {
			Job.getJobManager().removeJobChangeListener(counter);
		}
		// the process has no thread 1, whose values the dialog shows and would send: OK stays disabled
		assertEquals(Arrays.asList(false), okEnabled);
		// its threads are refreshed once, not again after each refresh finds no thread 1
		assertTrue("refresh jobs: " + refreshes[0], refreshes[0] < 5); //$NON-NLS-1$
	}
}
