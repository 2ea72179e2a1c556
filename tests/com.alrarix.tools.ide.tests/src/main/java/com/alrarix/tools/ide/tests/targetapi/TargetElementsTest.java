package com.alrarix.tools.ide.tests.targetapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.internal.ui.TargetUIPlugin;
import com.alrarix.tools.ide.target.qconn.core.IQconnConnection;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.target.ui.ProcessSelectionDialog;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;
import com.alrarix.tools.utils.target.QConnDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.xml.parsers.DocumentBuilderFactory;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.ExpressionConverter;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.Adapters;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.IActionFilter;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.model.IWorkbenchAdapter;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.w3c.dom.Element;

/**
 * The target elements of a stand-in target as the workbench sees them: the property tester, the
 * labels and menu filters, the adapters and the nature tester and the process picker other
 * plug-ins open.
 */
public class TargetElementsTest {

	/**
	 * Prefix of the target core property tester's namespace, joined to a property name such as
	 * CORE + "type".
	 */
	private static final String CORE = "com.alrarix.tools.ide.target.core."; //$NON-NLS-1$
	private static StandInTarget target;
	private static IProject project;
	private static ITargetConnection connection;

	@BeforeClass
	public static void makeTarget() throws Exception {
		target = StandInTarget.start();
		// The handle is taken by host name before newTargetProject creates the project, which is
		// why dropTarget checks exists() before deleting it.
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		target.newTargetProject();
		// Looked up after the project exists, under the same host name as the project.
		connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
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

	/** The test expression a plugin.xml enablement would hold, evaluated on the receiver. */
	private static EvaluationResult test(Object receiver, String property, String value) throws Exception {
		// A bare test element from a fresh DOM document; forcePluginActivation lets the expression
		// activate the tester's plug-in if it is not yet active.
		Element test = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument().createElement("test"); //$NON-NLS-1$
		test.setAttribute("property", property); //$NON-NLS-1$
		test.setAttribute("forcePluginActivation", "true"); //$NON-NLS-1$ //$NON-NLS-2$
		// With a null value the attribute is left out, so boolean properties such as isConnected
		// are tested without an expected value.
		if (value != null)
			test.setAttribute("value", value); //$NON-NLS-1$
		// The receiver becomes the default variable of a context with no parent.
		return ExpressionConverter.getDefault().perform(test).evaluate(new EvaluationContext(null, receiver));
	}

	private static int launchSleep() throws Exception {
		TargetServiceLaunch launch = new TargetServiceLaunch(new QConnDescriptor("", target.host, target.port, false)); //$NON-NLS-1$
		try {
			launch.setCommand(new String[] { "/bin/sleep", "30" }); //$NON-NLS-1$ //$NON-NLS-2$
			launch.launch();
			// The pid is read before dispose runs in the finally block, and the launch is disposed
			// whether or not launching throws; sleeping 30 seconds keeps the process listed for
			// the rest of the test.
			return launch.getPid();
		} finally {
			launch.dispose();
		}
	}

	@Test
	public void testerLabelsAndFiltersFollowTheConnection() throws Exception {
		ITargetDataElement system = connection.getTargetModel().getSystem();
		// The connection is shared with the other tests, so the test disconnects it explicitly and
		// waits up to 10 s for the state to change.
		connection.disconnect(new NullProgressMonitor());
		assertTrue(UiSupport.waitFor(() -> !connection.isConnected(), 10000));
		// The tester of target.core on the system element and, adapted, on the project
		assertEquals(EvaluationResult.FALSE, test(system, CORE + "isConnected", null)); //$NON-NLS-1$
		assertEquals(EvaluationResult.TRUE, test(system, CORE + "type", "system")); //$NON-NLS-1$ //$NON-NLS-2$
		// The project has no type of its own here; it answers "model" because it adapts to the
		// target model.
		assertEquals(EvaluationResult.TRUE, test(project, CORE + "type", "model")); //$NON-NLS-1$ //$NON-NLS-2$
		// The workbench label and the menu filter of the element
		IWorkbenchAdapter adapter = Adapters.adapt(system, IWorkbenchAdapter.class, true);
		// Disconnected, the label is the host followed by "(Not connected)"; once connected, the
		// label below shows the connection's CPU attribute in the parentheses instead.
		assertEquals(target.host + " (Not connected)", adapter.getLabel(system)); //$NON-NLS-1$
		IActionFilter filter = Adapters.adapt(system, IActionFilter.class, true);
		assertTrue(filter.testAttribute(system, "isConnected", "false")); //$NON-NLS-1$ //$NON-NLS-2$
		assertTrue(filter.testAttribute(system, "connectionType", "com.alrarix.tools.ide.target.qconn")); //$NON-NLS-1$ //$NON-NLS-2$

		connection.connect(new NullProgressMonitor(), 10000);
		assertTrue(connection.isConnected());
		assertEquals(EvaluationResult.TRUE, test(system, CORE + "isConnected", null)); //$NON-NLS-1$
		assertTrue(filter.testAttribute(system, "isConnected", "true")); //$NON-NLS-1$ //$NON-NLS-2$
		int pid = launchSleep();
		// what the navigator refreshes for its tree
		system.createRefreshRequest(new DataKey[] { IDataKeyList.sysProperties, IDataKeyList.sysProcesses }).perform(10000);
		ITargetDataElement process = Arrays.stream(system.getChildren()).filter(p -> ProcessHelper.getPid(p) == pid).findFirst().get();
		assertEquals(target.host + " (" + connection.getAttribute("CPU") + ")", adapter.getLabel(system)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals("sleep (" + pid + ")", adapter.getLabel(process)); //$NON-NLS-1$ //$NON-NLS-2$
		assertSame(system, adapter.getParent(process));
		assertTrue(Adapters.adapt(process, IActionFilter.class, true).testAttribute(process, "type", "process")); //$NON-NLS-1$ //$NON-NLS-2$
	}

	@Test
	public void adaptersJoinProjectModelAndConnection() throws Exception {
		// A target project adapts to its model; a plain project to nothing
		assertSame(connection.getTargetModel(), Adapters.adapt(project, ITargetDataElement.class, true));
		// A project with no target nature, used for the negative cases and deleted in the finally
		// block.
		IProject plain = UiSupport.project("plainNotATarget"); //$NON-NLS-1$
		try {
			assertNull(Adapters.adapt(plain, ITargetDataElement.class, true));
			assertEquals(EvaluationResult.FALSE, test(plain, "com.alrarix.tools.ide.target.qconn.core.isDeepestNature", QConnCorePlugin.getTargetNature())); //$NON-NLS-1$
		} finally {
			plain.delete(true, true, null);
		}
		assertEquals(EvaluationResult.TRUE, test(project, "com.alrarix.tools.ide.target.qconn.core.isDeepestNature", QConnCorePlugin.getTargetNature())); //$NON-NLS-1$
		// A model element adapts to the qconn connection of its target
		assertSame(connection, Adapters.adapt(connection.getTargetModel().getSystem(), IQconnConnection.class, true));
	}

	@Test
	public void processPickerListsTheFilteredProcessesOfTheTarget() throws Exception {
		// Connects first because another test may have left the shared connection disconnected.
		connection.connect(new NullProgressMonitor(), 10000);
		int pid = launchSleep();
		IDialogSettings settings = TargetUIPlugin.getDefault().getDialogSettings();
		// The key the dialog saves its choice under; the previous value, possibly null, is put
		// back in the finally block so the settings are left as they were found.
		String key = TargetUIPlugin.getDefault().getBundle().getSymbolicName() + "." + ProcessSelectionDialog.class.getName() + ".process"; //$NON-NLS-1$ //$NON-NLS-2$
		String saved = settings.get(key);
		try {
			List<String> listed = new ArrayList<>();
			// answer is scheduled before open because open blocks in its own event loop until the
			// timer presses a button.
			Object picked = UiSupport.sync(() -> {
				ProcessSelectionDialog dialog = ProcessSelectionDialog.createDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						connection.getTargetModel(), "Pick", e -> ProcessHelper.getPid((ITargetDataElement) e) == pid); //$NON-NLS-1$
				answer(listed, null, IDialogConstants.OK_ID);
				// 0 is Window.OK, the return code after the OK button.
				assertEquals(0, dialog.open());
				return dialog.getFirstResult();
			});
			assertEquals(Arrays.asList("sleep (" + pid + ")"), listed); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(pid, ProcessHelper.getPid((ITargetDataElement) picked));
			// String.valueOf turns a missing setting into "null", so this fails if the dialog
			// stored nothing under the key.
			assertEquals("", String.valueOf(settings.get(key))); //$NON-NLS-1$
			// opened again after OK, without a predicate, the name typed picks the target's processes
			listed.clear();
			UiSupport.sync(() -> {
				// With the typed filter and no predicate, other sleep processes on the host may be
				// listed too, so the assertion below uses contains rather than equals.
				answer(listed, "sleep", IDialogConstants.CANCEL_ID); //$NON-NLS-1$
				return ProcessSelectionDialog.createDialog(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
						connection.getTargetModel(), "Pick", null).open(); //$NON-NLS-1$
			});
			assertTrue(listed.toString(), listed.contains("sleep (" + pid + ")")); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			settings.put(key, saved);
		}
	}

	/** Once the process dialog shows, types the filter if any, notes the labels listed and presses the button. */
	private static void answer(List<String> listed, String typed, int buttonId) {
		// Must run on the UI thread, where getCurrent is non-null; the shells open now are
		// recorded so that only a dialog opened afterwards is matched.
		Display display = Display.getCurrent();
		List<Shell> before = Arrays.asList(display.getShells());
		display.timerExec(50, new Runnable() {
			// ticks counts waiting rounds; count holds the item count seen on the previous round
			// and starts at -1 so the first round always waits.
			private int ticks, count = -1;

			@Override
			public void run() {
				for (Shell shell : display.getShells()) {
					if (!shell.isDisposed() && !before.contains(shell) && shell.isVisible() && shell.getData() instanceof ProcessSelectionDialog) {
						// the list fills and filters in UI jobs: wait until it is done
						Table list = UiSupport.find(shell, Table.class).get(0);
						// The filter text is typed only on the first round.
						if (typed != null && ticks == 0)
							UiSupport.find(shell, org.eclipse.swt.widgets.Text.class).get(0).setText(typed);
						boolean filtered = typed == null || Arrays.stream(list.getItems()).allMatch(item -> item.getText().startsWith(typed));
						// Waits while the list is empty, still changing, or not yet filtered, for
						// at most 60 rounds (about 3 s at 50 ms). For example, counts 3 and then 3
						// again give one wait and then a read. The break reschedules the timer.
						if ((list.getItemCount() == 0 || list.getItemCount() != count || !filtered) && ticks++ < 60) {
							count = list.getItemCount();
							break;
						}
						for (TableItem item : list.getItems())
							listed.add(item.getText());
						// JFace dialogs store each button's ID as its data, so the button is found
						// by that ID; the Selection event then runs the dialog's button handling.
						Button button = UiSupport.find(shell, Button.class).stream().filter(b -> Integer.valueOf(buttonId).equals(b.getData())).findFirst().get();
						button.notifyListeners(SWT.Selection, new Event());
						return;
					}
				}
				// The dialog is not showing yet, or its list is still filling, so the check runs
				// again in 50 ms.
				display.timerExec(50, this);
			}
		});
	}
}
