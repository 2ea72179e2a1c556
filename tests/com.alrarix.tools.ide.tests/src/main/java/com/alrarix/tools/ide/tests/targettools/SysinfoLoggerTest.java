package com.alrarix.tools.ide.tests.targettools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.sysinfo.internal.ui.log.HistoryView;
import com.alrarix.tools.ide.sysinfo.log.core.HistoryManager;
import com.alrarix.tools.ide.sysinfo.log.core.IHistoryManagerListener;
import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogCorePlugin;
import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogManager;
import com.alrarix.tools.ide.sysinfo.log.internal.core.SysinfoLogConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataElementSnapshot;
import com.alrarix.tools.ide.target.internal.ui.actions.LogToolbarAction;
import com.alrarix.tools.ide.target.internal.ui.actions.OpenLogConfigurations;
import com.alrarix.tools.ide.target.qconn.core.QNXDataKeyList;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.utils.ui.licensing.QNXLicenseCheck;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartSite;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A System Information Logger configuration for the connected
 * stand-in target, launched in the log mode, samples the target into a new .sil file in its folder
 * (the system log, which no qconn service gives, fails alone and its refresh ends with a status),
 * which the configuration lists and SysinfoLogManager finds again, and its snapshot enters the
 * history (HistoryManager), whose listeners learn of it and from which it is removed with its
 * offline connection; the History view, behind its licence notice, lists the configuration's logs
 * and opens one again as a target; the Log Configurations action opens the log launch group's dialog with the
 * logger type, and the Log toolbar drop-down offers the configuration launched and logs again from
 * it, while the first logger may still run, both logs staying readable.
 */
@SuppressWarnings("restriction")
public class SysinfoLoggerTest {

	private static final String TYPE = "com.alrarix.tools.ide.sysinfo.log.core.logConfigurationType"; //$NON-NLS-1$

	private static StandInTarget target;
	private static IProject project;
	private static ITargetConnection connection;
	private static Path dir;
	private static ILaunchConfiguration config;

	@BeforeClass
	public static void connectTarget() throws Exception {
		target = StandInTarget.start();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		target.newTargetProject();
		connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
		connection.connect(new NullProgressMonitor(), 10000);
		assertTrue(UiSupport.waitFor(connection::isConnected, 10000));
		dir = Files.createTempDirectory("logs"); //$NON-NLS-1$
		ILaunchConfigurationWorkingCopy wc = DebugPlugin.getDefault().getLaunchManager().getLaunchConfigurationType(TYPE).newInstance(null,
				"boardlog"); //$NON-NLS-1$
		wc.setAttribute("ATTR_TARGET_NAME", target.host); //$NON-NLS-1$
		wc.setAttribute("ATTR_FILE_PATH", dir.toString()); //$NON-NLS-1$
		wc.setAttribute("ATTR_DATAKEY_LIST", Collections.singletonList("system.*")); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute("ATTR_LOG_MODE", "snapshot"); //$NON-NLS-1$ //$NON-NLS-2$
		config = wc.doSave();
	}

	@AfterClass
	public static void dropTarget() throws Exception {
		try {
			// the snapshots of the loggers still running or done enter the history: take them out
			loggersDone();
			for (ITargetDataElementSnapshot system : HistoryManager.getManager().getTargetSystems())
				if (system.getTargetModel().getConnection().getName().equals(target.host))
					HistoryManager.getManager().removeTargetSystem(system);
			if (config != null)
				config.delete();
			if (connection != null)
				connection.disconnect(new NullProgressMonitor());
			if (project != null && project.exists())
				project.delete(true, true, null);
			try (java.util.stream.Stream<Path> files = Files.walk(dir)) {
				files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
			}
		} finally {
			target.stop();
		}
	}

	/** Launches the configuration in the log mode, as its dialog or the Run menu does. */
	private static void launch() throws Exception {
		Thread.sleep(1100); // the file names differ by the second
		UiSupport.sync(() -> {
			DebugUITools.launch(config, "log"); //$NON-NLS-1$
			return null;
		});
	}

	/** Waits for the launches, which start the loggers, and for the loggers to write their files out. */
	private static void loggersDone() {
		assertTrue(UiSupport.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals("Launching " + config.getName())), //$NON-NLS-1$
				20000));
		assertTrue(UiSupport.waitFor(() -> Arrays.stream(Job.getJobManager().find(null)).noneMatch(job -> job.getName().equals("System Information Logger")), //$NON-NLS-1$
				20000));
	}

	/** The log files the configuration lists, once it lists count of them. */
	private static List<String> logFiles(int count) throws Exception {
		assertTrue(UiSupport.sync(() -> UiSupport.waitFor(() -> {
			try {
				List<String> files = config.getAttribute("ATTR_LOGFILE_LIST", (List<String>) null); //$NON-NLS-1$
				return files != null && files.size() == count;
			} catch (org.eclipse.core.runtime.CoreException e) {
				return false;
			}
		}, 20000)));
		return config.getAttribute("ATTR_LOGFILE_LIST", (List<String>) null); //$NON-NLS-1$
	}

	@Test
	public void loggerSamplesTheTargetIntoTheHistory() throws Exception {
		List<ITargetDataElementSnapshot> added = Collections.synchronizedList(new ArrayList<>());
		List<ITargetDataElementSnapshot> removed = Collections.synchronizedList(new ArrayList<>());
		IHistoryManagerListener listener = new IHistoryManagerListener() {
			public void systemAdded(ITargetDataElementSnapshot system) {
				added.add(system);
			}

			public void systemRemoved(ITargetDataElementSnapshot system) {
				removed.add(system);
			}

			public void systemChanged(ITargetDataElementSnapshot system) {
			}
		};
		HistoryManager history = HistoryManager.getManager();
		history.addHistoryManagerListener(listener);
		// the refreshes of the target end with a status, the system log one too
		List<String> failedRefreshes = Collections.synchronizedList(new ArrayList<>());
		IJobChangeListener refreshes = new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				if (event.getJob().getName().startsWith("System Information Refresh") && (event.getResult() == null || !event.getResult().isOK())) //$NON-NLS-1$
					failedRefreshes.add(String.valueOf(event.getResult()));
			}
		};
		Job.getJobManager().addJobChangeListener(refreshes);
		try {
			// Launched as from the log dialog
			List<String> before = config.getAttribute("ATTR_LOGFILE_LIST", Collections.emptyList()); //$NON-NLS-1$
			launch();
			List<String> files = new ArrayList<>(logFiles(before.size() + 1));
			files.removeAll(before);
			String file = files.get(0);
			assertTrue(file, file.startsWith(dir + "/boardlog_") && file.endsWith(".sil")); //$NON-NLS-1$ //$NON-NLS-2$
			// the logger ends by putting the snapshot of its log into the history
			ITargetDataElementSnapshot[] snapshot = new ITargetDataElementSnapshot[1];
			assertTrue("snapshot in the history", UiSupport.sync(() -> UiSupport.waitFor(() -> { //$NON-NLS-1$
				for (ITargetDataElementSnapshot system : added.toArray(new ITargetDataElementSnapshot[0]))
					if (((SysinfoLogConfiguration) system.getTargetModel().getConnection().getTargetConfiguration()).getLocation().toString().equals(file))
						snapshot[0] = system;
				return snapshot[0] != null;
			}, 20000)));

			// The manager finds the logs of the launch, and the launch of the log
			loggersDone();
			assertEquals(Collections.emptyList(), failedRefreshes);
			// the target has no system log to give: its key is the one that failed
			assertEquals(Arrays.asList(QNXDataKeyList.systemLogInfo), Arrays.asList(connection.getTargetModel().getSystem().getFailedRefreshKeys()));
			SysinfoLogManager logs = SysinfoLogCorePlugin.getDefault().getLogManager();
			ITargetConfiguration[] logConfigs = logs.getLogConfigurations(config);
			assertEquals(before.size() + 1, logConfigs.length);
			SysinfoLogConfiguration log = (SysinfoLogConfiguration) logConfigs[before.size()];
			assertEquals(target.host, log.getInfo().getSystemName());
			assertEquals("snapshot", log.getAttribute("ATTR_LOG_MODE", "")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			assertTrue(Arrays.asList(log.getInfo().getDataKeys()).contains(IDataKeyList.sysHostName));
			assertEquals(config, logs.getLaunchConfigfor(log));
			assertTrue(Arrays.asList(logs.getSysinfoLaunches()).contains(config));

			assertTrue(history.contains(snapshot[0]));
			ITargetConnection offline = snapshot[0].getTargetModel().getConnection();
			assertEquals(target.host, offline.getName());
			assertEquals(log, offline.getTargetConfiguration());
			history.removeTargetSystem(snapshot[0]);
			assertEquals(Collections.singletonList(snapshot[0]), removed);
			assertTrue(!history.contains(snapshot[0]));
		} finally {
			Job.getJobManager().removeJobChangeListener(refreshes);
			history.removeHistoryManagerListener(listener);
			for (ITargetDataElementSnapshot system : added)
				history.removeTargetSystem(system);
		}
	}

	@Test
	public void historyViewOpensALogAgainAsATarget() throws Exception {
		// A log written, its snapshot gone from the history as after a restart
		int logged = config.getAttribute("ATTR_LOGFILE_LIST", Collections.emptyList()).size() + 1; //$NON-NLS-1$
		launch();
		logFiles(logged);
		loggersDone();
		for (ITargetDataElementSnapshot system : HistoryManager.getManager().getTargetSystems())
			HistoryManager.getManager().removeTargetSystem(system);
		// the History view opens from the running IDE and shows only the licence notice
		UiSupport.closingDialogs(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			IViewPart view = page.showView("com.alrarix.tools.ide.sysinfo.internal.ui.historyview"); //$NON-NLS-1$
			try {
				assertTrue(UiSupport.find((Composite) ((PartSite) view.getSite()).getModel().getWidget(), Label.class).stream()
						.anyMatch(l -> l.getText().equals(QNXLicenseCheck.getStandardDiagnosticMessage())));
			} finally {
				page.hideView(view);
			}
			return null;
		});
		// behind it, its tree lists the configuration's logs; the last one, expanded, opens as a target
		Shell[] shell = new Shell[1];
		HistoryView.HistoryLabelProvider labels = new HistoryView.HistoryLabelProvider();
		try {
			ITargetDataElement system = UiSupport.sync(() -> {
				shell[0] = new Shell(Display.getCurrent());
				TreeViewer viewer = new TreeViewer(shell[0], SWT.MULTI);
				viewer.setContentProvider(new HistoryView.HistoryContentProvider());
				viewer.setLabelProvider(labels);
				viewer.setInput(SysinfoLogCorePlugin.getDefault().getLogManager());
				viewer.expandToLevel(config, 1);
				TreeItem[] logs = Arrays.stream(viewer.getTree().getItems()).filter(item -> config.equals(item.getData())).findFirst().get().getItems();
				assertEquals(logged, logs.length);
				viewer.expandToLevel(logs[logged - 1].getData(), 1);
				return (ITargetDataElement) logs[logged - 1].getItems()[0].getData();
			});
			assertEquals(Arrays.asList(system), Arrays.asList(HistoryManager.getManager().getTargetSystems()));
			// read from the log, the system has the host name logged
			assertTrue(UiSupport.waitFor(() -> labels.getText(system).startsWith(target.host + " ("), 20000)); //$NON-NLS-1$
		} finally {
			UiSupport.sync(() -> {
				if (shell[0] != null)
					shell[0].dispose();
				return null;
			});
		}
	}

	@Test
	public void logActionsOpenTheLogGroupAndLogAgain() throws Exception {
		// The dialog of the log launch group shows the logger type
		List<String> types = new ArrayList<>();
		UiSupport.closingDialogs(() -> {
			new OpenLogConfigurations().run(new Action() {
			});
			return null;
		}, dialog -> {
			for (Tree tree : UiSupport.find(dialog.getShell(), Tree.class))
				for (TreeItem item : tree.getItems())
					types.add(item.getText());
		});
		assertTrue(types.toString(), types.contains("System Information Logger")); //$NON-NLS-1$

		int logged = config.getAttribute("ATTR_LOGFILE_LIST", Collections.emptyList()).size() + 1; //$NON-NLS-1$
		launch();
		logFiles(logged);
		Thread.sleep(1100);
		// the Log drop-down lists the configuration launched; choosing it logs once more
		UiSupport.sync(() -> {
			LogToolbarAction log = new LogToolbarAction();
			log.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			Menu menu = log.getMenu(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell());
			try {
				menu.notifyListeners(SWT.Show, new Event());
				MenuItem chosen = null;
				for (MenuItem item : menu.getItems())
					if (item.getText().endsWith("boardlog")) //$NON-NLS-1$
						chosen = item;
				assertTrue(Arrays.toString(menu.getItems()), chosen != null);
				chosen.notifyListeners(SWT.Selection, new Event());
			} finally {
				log.dispose();
			}
			return null;
		});
		logFiles(logged + 1);
		loggersDone();
		// the second logger started while the first may still write: each log keeps its own header
		// (they shared one, and a log was left unreadable); a log is listed before its logger writes it
		assertTrue(UiSupport.waitFor(() -> SysinfoLogCorePlugin.getDefault().getLogManager().getLogConfigurations(config).length == logged + 1, 20000));
	}
}
