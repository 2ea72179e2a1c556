/*
 * Checks the sysinfo views against a live target connection. connectTarget starts a StandInTarget,
 * makes its project, connects, launches a sleep process and refreshes the system's process list to
 * find that process's element. The static fields it sets are then read by every test. Each view
 * test goes through shows, which opens the view, pushes the process element into it as a
 * selection, runs refresh rounds until some widget text contains the expected string, and hides
 * the view. dropTarget puts back the saved perspective and tears everything down. The history test
 * needs no target: it feeds proxy data elements to the malloc graph blocks.
 */
package com.alrarix.tools.ide.tests.sysinfomore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc.AbstractSysViewBlock;
import com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc.AllocatorOverviewHistory;
import com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc.OverviewHistory;
import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataSet;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.IUpdateController;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.RefreshIndex;
import com.alrarix.tools.ide.tests.StandInTarget;
import com.alrarix.tools.ide.tests.UiSupport;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;
import com.alrarix.tools.utils.target.QConnDescriptor;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.internal.PartSite;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The System Information perspective lays out the process, memory and
 * malloc views; each sysinfo view, shown in it and given a process started on the stand-in target
 * (the selection the licence-gated Target Navigator gives), shows that process's data as the
 * target reports it.
 */
@SuppressWarnings("restriction")
public class SysInfoViewsTest {

	/**
	 * Prefix of every sysinfo view id; tests append the short view name, so "memview" becomes
	 * com.alrarix.tools.ide.sysinfo.internal.ui.memview.
	 */
	private static final String VIEWS = "com.alrarix.tools.ide.sysinfo.internal.ui."; //$NON-NLS-1$
	/** The update site of the Target Navigator, where the sysinfo views take part. */
	private static final String SITE = "com.alrarix.tools.ide.target.ui.TargetView"; //$NON-NLS-1$

	/**
	 * Started once for the class and stopped only in dropTarget's finally block, so it outlives
	 * every test.
	 */
	private static StandInTarget target;
	/**
	 * Handle of the workspace project named after the target host; newTargetProject gives it
	 * content and dropTarget deletes it if it exists.
	 */
	private static IProject project;
	private static ITargetConnection connection;
	/**
	 * Data element of the launched sleep process, found by pid among the system's children; shows
	 * selects it in each view.
	 */
	private static ITargetDataElement process;
	/**
	 * Pid reported by the launch; the malloc title and the connection view row are matched against
	 * it.
	 */
	private static int pid;
	/**
	 * Perspective active before any test, restored by dropTarget before the one the tests used is
	 * closed.
	 */
	private static IPerspectiveDescriptor before;

	@BeforeClass
	public static void connectTarget() throws Exception {
		target = StandInTarget.start();
		project = ResourcesPlugin.getWorkspace().getRoot().getProject(target.host);
		target.newTargetProject();
		// The registry keys connections by target host name, so this lookup works only after
		// newTargetProject has made the project.
		connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(target.host);
		connection.connect(new NullProgressMonitor(), 10000);
		assertTrue(connection.isConnected());
		// Runs /bin/sleep 120 through the target's service so there is a process of known pid that
		// lives through the class; the launch object is disposed in finally while the pid is kept.
		TargetServiceLaunch launch = new TargetServiceLaunch(new QConnDescriptor("", target.host, target.port, false)); //$NON-NLS-1$
		try {
			launch.setCommand(new String[] { "/bin/sleep", "120" }); //$NON-NLS-1$ //$NON-NLS-2$
			launch.launch();
			pid = launch.getPid();
		} finally {
			launch.dispose();
		}
		ITargetDataElement system = connection.getTargetModel().getSystem();
		// Refreshing the sysProcesses key on the system element makes getChildren include the new
		// process; findFirst().get() throws NoSuchElementException if no child has the launched
		// pid.
		system.createRefreshRequest(new DataKey[] { IDataKeyList.sysProcesses }).perform(10000);
		process = Arrays.stream(system.getChildren()).filter(p -> ProcessHelper.getPid(p) == pid).findFirst().get();
		before = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getPerspective());
	}

	@AfterClass
	public static void dropTarget() throws Exception {
		// The try/finally makes target.stop run even if restoring the perspective, disconnecting
		// or deleting the project throws.
		try {
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				// Whatever perspective is active at teardown is taken as the one the tests opened;
				// the page switches back first, then closes it without saving parts and without
				// closing the page.
				IPerspectiveDescriptor sysinfo = page.getPerspective();
				page.setPerspective(before);
				page.closePerspective(sysinfo, false, false);
				return null;
			});
			// The null checks let cleanup go on when setup failed before these fields were
			// assigned.
			if (connection != null)
				connection.disconnect(new NullProgressMonitor());
			if (project != null && project.exists())
				project.delete(true, true, null);
		} finally {
			target.stop();
		}
	}

	/** The texts the control and its children show: labels, text fields, table and tree cells. */
	private static List<String> texts(Control control) {
		// Texts follow the order UiSupport.find returns the controls; tables give one text per
		// cell, row by row, and Math.max(1, ...) makes a table without columns still give each
		// item's text at index 0.
		List<String> texts = new ArrayList<>();
		for (Control c : UiSupport.find(control, Control.class)) {
			if (c instanceof Label)
				texts.add(((Label) c).getText());
			else if (c instanceof Text)
				texts.add(((Text) c).getText());
			else if (c instanceof StyledText)
				texts.add(((StyledText) c).getText());
			else if (c instanceof Table)
				for (TableItem item : ((Table) c).getItems())
					for (int i = 0; i < Math.max(1, ((Table) c).getColumnCount()); i++)
						texts.add(item.getText(i));
			else if (c instanceof Tree)
				for (TreeItem item : ((Tree) c).getItems())
					texts(item, ((Tree) c).getColumnCount(), texts);
		}
		return texts;
	}

	/**
	 * Adds the item's cells, then recurses into its children depth-first, so a root, its child and
	 * its grandchild come out in that order.
	 */
	private static void texts(TreeItem item, int columns, List<String> texts) {
		for (int i = 0; i < Math.max(1, columns); i++)
			texts.add(item.getText(i));
		for (TreeItem child : item.getItems())
			texts(child, columns, texts);
	}

	/**
	 * Shows the view in the System Information perspective, selects the process for it and waits
	 * until one of the texts it shows contains the expected text; closes the view.
	 */
	private static void shows(String view, String expected) throws Exception {
		UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("com.alrarix.tools.ide.sysinfo.perspective", //$NON-NLS-1$
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			// The full id is the prefix plus the short name; the cast throws ClassCastException if
			// the view is not a SysInfoView.
			SysInfoView part = (SysInfoView) page.showView(VIEWS + view);
			try {
				// Reaches the view's private selectionListener by reflection and calls it with a
				// null part and a selection holding the process element, feeding the view as a
				// workbench selection would.
				java.lang.reflect.Field listener = SysInfoView.class.getDeclaredField("selectionListener"); //$NON-NLS-1$
				listener.setAccessible(true);
				((org.eclipse.ui.ISelectionListener) listener.get(part)).selectionChanged(null, new StructuredSelection(process));
				// The part's widget comes from the internal PartSite model, which is why the class
				// suppresses restriction warnings; every poll reads texts from this composite.
				Composite control = (Composite) ((PartSite) part.getSite()).getModel().getWidget();
				// the refreshes of the views' data the Target Navigator's timer makes (it is licence-gated)
				IUpdateController controller = TargetCorePlugin.getDefault().getUpdateMananger().getUpdateController(SITE);
				boolean shown = false;
				// Up to five rounds: each starts every refresh request the controller builds, then
				// polls the texts with a waitFor timeout of 4000; the loop ends at the first round
				// that finds the string, so a slow first refresh gets four more chances.
				for (int i = 0; i < 5 && !shown; i++) {
					for (ITargetRefreshRequest request : controller.buildRefreshRequests())
						request.start();
					shown = UiSupport.waitFor(() -> texts(control).stream().anyMatch(t -> t.contains(expected)), 4000);
				}
				// The failure message lists every text the view showed, so a mismatch shows what
				// was there instead.
				assertTrue(view + " shows " + expected + ": " + texts(control), shown); //$NON-NLS-1$ //$NON-NLS-2$
			} finally {
				// Hiding in finally keeps a failing view from staying open into the next test.
				page.hideView(part);
			}
			return null;
		});
	}

	@Test
	public void perspectiveLaysOutTheProcessViews() throws Exception {
		List<String> views = UiSupport.sync(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().showPerspective("com.alrarix.tools.ide.sysinfo.perspective", //$NON-NLS-1$
					PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			// Resetting discards views opened or hidden by earlier tests, so the list holds only
			// the perspective's own layout.
			page.resetPerspective();
			List<String> ids = new ArrayList<>();
			for (org.eclipse.ui.IViewReference ref : page.getViewReferences())
				ids.add(ref.getId());
			return ids;
		});
		// Four views must be in the layout and usageview must not; it can still be opened on
		// demand, as resourcesViewShowsTheSystemsProcesses does.
		for (String view : new String[] { "systemview", "processview", "memview", "mallocview" }) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
			assertTrue(views.toString(), views.contains(VIEWS + view));
		assertEquals(false, views.contains(VIEWS + "usageview")); //$NON-NLS-1$
	}

	@Test
	public void processViewShowsTheEnvironment() throws Exception {
		// The process view lists the process environment, where a PATH= entry is expected.
		shows("processview", "PATH="); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// MemView
	@Test
	public void memoryViewShowsTheMappedProgram() throws Exception {
		// The memory view lists the process's mappings, which name the sleep binary.
		shows("memview", "sleep"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// MallocView
	@Test
	public void mallocViewShowsTheHeap() throws Exception {
		// the view names the process with the time its heap figures came
		shows("mallocview", "(" + pid + ")  - Last Updated:"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	// COIDView
	@Test
	public void connectionViewShowsTheFiles() throws Exception {
		// a row per open file of the process
		shows("coidview", "sleep (" + pid + ")"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	// SignalView
	@Test
	public void signalViewShowsTheProcess() throws Exception {
		// The signal view lists the process by its name.
		shows("signalview", "sleep"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// BlockedView
	@Test
	public void blockingGraphShowsTheSystemOfTheProcess() throws Exception {
		// no process of this machine waits on a message exchange: the view shows the system's state
		shows("blockedview", target.host + "  - Last Updated:"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// UsageView
	@Test
	public void resourcesViewShowsTheSystemsProcesses() throws Exception {
		// Though absent from the default layout, the usage view opens and lists the sleep process.
		shows("usageview", "sleep"); //$NON-NLS-1$ //$NON-NLS-2$
	}

	// OverviewHistory, AllocatorOverviewHistory
	@Test
	public void mallocOverviewHistoryPlotsTheNewestSample() throws Exception {
		// every allocator total of the process reads this one series of byte counts
		TreeMap<IRefreshIndex, Long> samples = new TreeMap<IRefreshIndex, Long>(Comparator.comparingLong(IRefreshIndex::getTime));
		// samples is ordered by a comparator on getTime, so a new RefreshIndex(3000) finds the key
		// of the same time; the remove and the get in the proxies rely on this rather than on
		// equals.
		samples.put(new RefreshIndex(1000), 4096L);
		samples.put(new RefreshIndex(2000), 8192L);
		// getFirstIndex and getNextIndex walk samples in time order: 1000, then 2000, then null
		// from higherKey past the newest key; every other method returns null.
		ITargetDataSet dataSet = (ITargetDataSet) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ITargetDataSet.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getFirstIndex":
						return samples.firstKey();
					case "getNextIndex":
						return samples.higherKey((IRefreshIndex) args[0]);
					default:
						return null;
					}
				});
		// getCurrentIndex is the newest key, and two-argument getData returns the sample at
		// args[1] whatever args[0] asks for, so every total reads the same series.
		ITargetDataElement proc = (ITargetDataElement) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class[] { ITargetDataElement.class }, (proxy, method, args) -> {
					switch (method.getName()) {
					case "getDataSet":
						return dataSet;
					case "getCurrentIndex":
						return samples.lastKey();
					case "getData":
						return args.length == 2 ? samples.get(args[1]) : null;
					// equals and hashCode answer by identity because the default null would throw
					// NullPointerException when unboxed to their primitive return types.
					case "equals":
						return proxy == args[0];
					case "hashCode":
						return System.identityHashCode(proxy);
					default:
						return null;
					}
				});
		for (AbstractSysViewBlock block : new AbstractSysViewBlock[] { new OverviewHistory(), new AllocatorOverviewHistory() }) {
			// Drops the 3000 sample the previous block added, so each block starts from two
			// samples; in the first round nothing is removed.
			samples.remove(new RefreshIndex(3000));
			List<Point[]> plotted = UiSupport.sync(() -> {
				Shell shell = new Shell();
				try {
					block.createControl(shell);
					// getDeclaredField looks only at the concrete class, so each block class must
					// declare gdalloc itself; it is read after each update.
					java.lang.reflect.Field used = block.getClass().getDeclaredField("gdalloc"); //$NON-NLS-1$
					used.setAccessible(true);
					// The first graph is copied out while only the 1000 and 2000 samples exist.
					block.update(proc);
					Point[] first = ((com.alrarix.tools.swt.IntegerGraphData) used.get(block)).getGraphData();
					// Adding a newer sample between the updates means the second update must
					// extend the graph to three points.
					samples.put(new RefreshIndex(3000), 12288L);
					block.update(proc);
					return Arrays.asList(first, ((com.alrarix.tools.swt.IntegerGraphData) used.get(block)).getGraphData());
				} finally {
					// Disposing the shell in finally frees the block's widgets even when
					// reflection or update throws.
					shell.dispose();
				}
			});
			// used is block plus small, in KB: 8, 16, then 24 once the third sample arrives
			assertEquals("[Point {1000, 8}, Point {2000, 16}]", Arrays.toString(plotted.get(0))); //$NON-NLS-1$
			// Each sample counts once for each of the two totals: 4096+4096 bytes is 8 KB,
			// 8192+8192 is 16 KB, 12288+12288 is 24 KB.
			assertEquals("[Point {1000, 8}, Point {2000, 16}, Point {3000, 24}]", Arrays.toString(plotted.get(1))); //$NON-NLS-1$
		}
	}
}
