/*
 * Runs System Profiler panes and element states against one two-CPU trace, which is loaded once
 * for the class and then checked for what each pane shows. Each pane test builds a PaneInfo, puts
 * the pane on a fresh shell through show, and reads back one of three things: the tree rows under
 * the shell, the canvas's printed pixels, or a plot value. Each test disposes that shell in a
 * finally block, and the shell's dispose listener releases the pane and its info even when an
 * assertion fails. The CPU Usage test also resets its preference afterwards, so later tests see
 * the default table format.
 */
package com.alrarix.tools.ide.tests.tgtspaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.CPUUsage.CPUUsagePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ChartEnginePane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ElementsStates;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneDescriptor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneRegistry;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEnginePlot;
import com.alrarix.tools.utils.ui.chart.ChartEngine.ChartEngineSetup;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.preference.PreferenceDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.PreferencesUtil;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The panes the (licence-gated) System Profiler editor stacks, each shown on its own canvas over a
 * trace of two CPUs where a thread migrates and a message crosses the CPUs.
 */
public class SpPanesAuditTest {

	/**
	 * Set once by loadTrace before any test runs and shared by all of them; dropTrace deletes the
	 * project, and the trace file with it.
	 */
	private static IProject project;
	private static IFile kev;
	private static ITraceEventProvider provider;

	/**
	 * Runs before any test, so provider is parsed and ready for every pane.
	 */
	@BeforeClass
	public static void loadTrace() throws Exception {
		project = UiSupport.project("sppanesaudit"); //$NON-NLS-1$
		kev = project.getFile("cpus.kev"); //$NON-NLS-1$
		provider = SpAuditTrace.load(kev);
	}

	@AfterClass
	public static void dropTrace() throws Exception {
		// Forced deletion of the project also removes cpus.kev from disk.
		project.delete(true, true, null);
	}

	/**
	 * Holds what show built, so a test can read the pane and later dispose everything through the
	 * shell alone.
	 */
	private static class Shown {
		Shell shell;
		ISystemProfilerPane pane;
		PaneInfo info;
	}

	/** Shows the pane of the name on a canvas styled as its descriptor asks, as the editor's pane stack does. */
	private static Shown show(String name, PaneInfo info) {
		Shown shown = new Shown();
		shown.shell = new Shell(Display.getCurrent());
		shown.shell.setLayout(new FillLayout());
		// The descriptor is looked up by the pane's name for this provider, and its scrollbar
		// flags decide the canvas style.
		IPaneDescriptor descriptor = IPaneRegistry.INSTANCE.getPaneDescriptor(name, provider);
		Canvas canvas = new Canvas(shown.shell, SWT.NO_BACKGROUND | SWT.BORDER | (descriptor.hasVerticalScrollbar() ? SWT.V_SCROLL : 0)
				| (descriptor.hasHorizontalScrollbar() ? SWT.H_SCROLL : 0));
		shown.pane = descriptor.createPane();
		// setPaneInfo is called before createControls, so the pane has its trace and element
		// states when its controls are built.
		shown.pane.setPaneInfo(info);
		shown.pane.createControls(canvas);
		shown.info = info;
		// Disposing the shell is the only cleanup a caller needs: this listener disposes the pane
		// and then the info it was given.
		shown.shell.addDisposeListener(e -> {
			shown.pane.dispose();
			info.dispose();
		});
		// A fixed size gives the canvas real pixels, which pixels() prints and plot ranges rely
		// on.
		shown.shell.setSize(900, 500);
		shown.shell.open();
		// The condition is never true, so the call spends its whole 500 ms limit, letting the pane
		// fill its trees and paint before anything is read.
		UiSupport.waitFor(() -> false, 500);
		return shown;
	}

	private static PaneInfo info() {
		// Builds a new PaneInfo on each call, over the first workbench window; whoever shows or
		// disposes it owns it.
		return new PaneInfo(provider, kev, PlatformUI.getWorkbench().getWorkbenchWindows()[0]);
	}

	/** The rows of the trees below the control, as their cells joined by " | ". */
	private static List<String> rows(Control control) {
		List<String> rows = new ArrayList<>();
		// Walks each Tree found under the control, taking its top-level items in order.
		for (Tree tree : UiSupport.find(control, Tree.class))
			for (TreeItem item : tree.getItems())
				rows(item, tree.getColumnCount(), rows);
		return rows;
	}

	private static void rows(TreeItem item, int columns, List<String> rows) {
		// Expanding comes first, so children that a viewer adds only on expansion are there to
		// read below.
		item.setExpanded(true);
		// A row of two columns reads, for example, "app - Thread 1 | 1".
		StringBuilder row = new StringBuilder(item.getText(0));
		for (int i = 1; i < columns; i++)
			row.append(" | ").append(item.getText(i)); //$NON-NLS-1$
		rows.add(row.toString());
		// Depth-first, so a parent's row always comes before its children's rows.
		for (TreeItem child : item.getItems())
			rows(child, columns, rows);
	}

	/** The colours of the canvas's pixels. */
	private static Set<RGB> pixels(Canvas canvas) {
		// The image has the canvas's size, and print copies what the canvas draws into it.
		Image image = new Image(canvas.getDisplay(), canvas.getSize().x, canvas.getSize().y);
		GC gc = new GC(image);
		canvas.print(gc);
		gc.dispose();
		// The data is copied out before the image is disposed.
		ImageData data = image.getImageData();
		image.dispose();
		Set<RGB> pixels = new HashSet<>();
		for (int y = 0; y < data.height; y++)
			for (int x = 0; x < data.width; x++)
				pixels.add(data.palette.getRGB(data.getPixel(x, y)));
		return pixels;
	}

	// The CPU Migration pane counts app's move from CPU 0 to CPU 1
	@Test
	public void migrationPaneCountsTheMove() throws Exception {
		UiSupport.sync(() -> {
			Shown shown = show("CPU Migration", info()); //$NON-NLS-1$
			try {
				List<String> rows = rows(shown.shell);
				// The first cell is the element and the second is its count: app's thread runs on
				// CPU 0 at 1020 and on CPU 1 at 1100, which is one move.
				assertTrue(rows.toString(), rows.contains("app - Thread 1 | 1")); //$NON-NLS-1$
				// srv's thread runs only on the second CPU, at 1050 and 1090, so it must not show
				// a count of one.
				assertFalse(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("srv - Thread 1 | 1"))); //$NON-NLS-1$
			} finally {
				shown.shell.dispose();
			}
			return null;
		});
	}

	// The Inter CPU Communication pane counts the message received on the other CPU
	@Test
	public void crossCpuPaneCountsTheMessage() throws Exception {
		UiSupport.sync(() -> {
			Shown shown = show("Inter CPU Communication", info()); //$NON-NLS-1$
			try {
				List<String> rows = rows(shown.shell);
				// app sends on CPU 0 at 1030 and srv receives on CPU 1 at 1060, so the receiving
				// thread is counted once.
				assertTrue(rows.toString(), rows.contains("srv - Thread 1 | 1")); //$NON-NLS-1$
			} finally {
				shown.shell.dispose();
			}
			return null;
		});
	}

	// The CPU Usage pane's tables show time, or percentages once its preference page says so
	@Test
	public void usagePaneFollowsItsPreferencePage() throws Exception {
		// The outer try restores the preference even if sync throws.
		try {
			UiSupport.sync(() -> {
				Shown shown = show("CPU Usage", info()); //$NON-NLS-1$
				try {
					List<String> rows = rows(shown.shell);
					assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("app"))); //$NON-NLS-1$
					// No cell contains "%" before the change, which shows the default format is
					// time.
					assertFalse(rows.toString(), rows.stream().anyMatch(r -> r.contains("%"))); //$NON-NLS-1$
					// Opens the CPU Usage page without blocking, so the test can keep running and
					// drive the dialog.
					PreferenceDialog dialog = PreferencesUtil.createPreferenceDialogOn(shown.shell, "com.alrarix.tools.ide.SystemProfiler.CPUUsage.preferences", //$NON-NLS-1$
							null, null);
					dialog.setBlockOnOpen(false);
					dialog.open();
					// Takes the page's second Combo as the format selector, relying on the page's
					// control order.
					Combo format = UiSupport.find(((org.eclipse.jface.preference.IPreferencePage) dialog.getSelectedPage()).getControl(), Combo.class).get(1);
					format.select(format.indexOf("Percentage")); //$NON-NLS-1$
					// The mnemonic "&" is stripped before comparing, and a Selection event presses
					// the button as a click does, applying the setting and closing the dialog.
					UiSupport.find(dialog.getShell(), Button.class).stream().filter(b -> b.getText().replace("&", "").equals("Apply and Close")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
							.findFirst().get().notifyListeners(SWT.Selection, null);
					// The rows are read again from the same pane without reopening it, so the pane
					// itself must follow the preference change.
					rows = rows(shown.shell);
					assertTrue(rows.toString(), rows.stream().anyMatch(r -> r.startsWith("app") && r.contains("%"))); //$NON-NLS-1$ //$NON-NLS-2$
				} finally {
					shown.shell.dispose();
				}
				return null;
			});
		} finally {
			// Resets the key to its default so other tests see time again.
			CPUUsagePlugin.getDefault().getPreferenceStore().setToDefault("cpuUsageTableFormat"); //$NON-NLS-1$
		}
	}

	// The CPU Activity pane's plot of CPU 2 is busy while app runs there, CPU 1's idle
	@Test
	public void activityPaneShowsTheBusyCpu() throws Exception {
		UiSupport.sync(() -> {
			Shown shown = show("CPU Activity", info()); //$NON-NLS-1$
			try {
				// chartEngineSetup is a private field of ChartEnginePane and is read by reflection
				// to reach its plots.
				java.lang.reflect.Field setup = ChartEnginePane.class.getDeclaredField("chartEngineSetup"); //$NON-NLS-1$
				setup.setAccessible(true);
				ChartEnginePlot[] plots = ((ChartEngineSetup) setup.get(shown.pane)).plots;
				ChartEnginePane pane = (ChartEnginePane) shown.pane;
				// Cycles 1110 to 1130 fall after app starts on the second CPU at 1100 and before
				// it stops at 1150, while the first CPU has run its idle thread since 1041.
				double cpu1 = pane.getValue(plots[0], 1110, 1130), cpu2 = pane.getValue(plots[1], 1110, 1130);
				// Only the order of the two values is checked, not their size.
				assertTrue(cpu1 + " " + cpu2, cpu2 > cpu1); //$NON-NLS-1$
			} finally {
				shown.shell.dispose();
			}
			return null;
		});
	}

	// The Element Activity pane draws the selected process in its first graph colour
	@Test
	public void processActivityPaneDrawsTheSelectedProcess() throws Exception {
		UiSupport.sync(() -> {
			// Reads the colour that this trace file's pane colour properties give to "Graph 1".
			RGB graph = (RGB) SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.ProcessActivity.properties.PaneColors", kev) //$NON-NLS-1$
					.getPropertyData("Graph 1"); //$NON-NLS-1$
			// Deselecting every selected element gives a baseline in which nothing should be drawn
			// in that colour.
			PaneInfo none = info();
			for (com.alrarix.tools.ide.SystemProfiler.core.ITraceElement e : none.getElementsStates().getSelectedElements(true))
				none.getElementsStates().setSelected(e, false);
			Shown shown = show("Element Activity", none); //$NON-NLS-1$
			try {
				assertFalse(pixels(canvas(shown)).contains(graph));
			} finally {
				shown.shell.dispose();
			}
			PaneInfo app = info();
			for (com.alrarix.tools.ide.SystemProfiler.core.ITraceElement e : app.getElementsStates().getSelectedElements(true))
				app.getElementsStates().setSelected(e, false);
			// Only app is selected, so the second pane must draw it in the graph colour.
			app.getElementsStates().setSelected(SpAuditTrace.element(provider, "app"), true); //$NON-NLS-1$
			shown = show("Element Activity", app); //$NON-NLS-1$
			try {
				assertTrue(pixels(canvas(shown)).contains(graph));
			} finally {
				shown.shell.dispose();
			}
			return null;
		});
	}

	// the element states tell their listeners which flag changed for all elements, and two of the same flags are equal
	@Test
	public void elementsStatesReportTheFlagChangedForAll() throws Exception {
		UiSupport.sync(() -> {
			// These two infos are owned by no pane, so the test disposes them itself.
			PaneInfo one = info(), two = info();
			try {
				List<Integer> changes = new ArrayList<>();
				for (ElementsStates states : new ElementsStates[] { one.getElementsStates(), two.getElementsStates() }) {
					// Flags are set before the listener is added, so only the two later changes
					// are recorded for each states object: SELECTED, then IPC_LABELS, which gives
					// four entries in all.
					states.selectAll(true);
					states.ipcLabelsAll(true);
					states.addListener(changes::add);
					states.selectAll(false);
					states.ipcLabelsAll(false);
				}
				assertEquals(Arrays.asList(ElementsStates.SELECTED, ElementsStates.IPC_LABELS, ElementsStates.SELECTED, ElementsStates.IPC_LABELS), changes);
				// Both objects end with nothing selected and no IPC labels, so equality compares
				// their flags and not their identity.
				assertTrue(one.getElementsStates().equals(two.getElementsStates()));
			} finally {
				one.dispose();
				two.dispose();
			}
			return null;
		});
	}

	/**
	 * The pane's canvas is the shell's only direct Canvas child; canvases nested inside the pane's
	 * controls are skipped.
	 */
	private static Canvas canvas(Shown shown) {
		return UiSupport.find(shown.shell, Canvas.class).stream().filter(c -> c.getParent() == shown.shell).findFirst().get();
	}
}
