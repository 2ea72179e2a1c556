package com.alrarix.tools.ide.tests.spcore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.properties.SystemProfilerProperties;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneDescriptor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneRegistry;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.ISystemProfilerPane;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.ByteArrayInputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Through the panes the (licence-gated) System Profiler editor stacks, each
 * shown on its own canvas over a trace with two partitions and a message: the Timeline pane draws
 * the thread states and the message arrow with the drawers the trace's presets name; the partition
 * panes list each partition with its budget and its observed share of the CPU; the CPU Activity
 * pane shows a trace of more CPUs than its colours.
 */
public class SpPanesTest {

	private static IProject project;
	private static IFile kev;
	private static ITraceEventProvider provider;

	@BeforeClass
	public static void loadTrace() throws Exception {
		project = UiSupport.project("sppanes"); //$NON-NLS-1$
		kev = project.getFile("ipc.kev"); //$NON-NLS-1$
		provider = SpIpcTrace.load(kev);
	}

	@AfterClass
	public static void dropTrace() throws Exception {
		project.delete(true, true, null);
	}

	/**
	 * Shows the pane of the name on a canvas styled as its descriptor asks, as the editor's pane
	 * stack does; disposing the shell disposes the pane and its info.
	 */
	private static Shell show(String name, PaneInfo info) {
		Shell shell = new Shell(Display.getCurrent());
		shell.setLayout(new FillLayout());
		IPaneDescriptor descriptor = IPaneRegistry.INSTANCE.getPaneDescriptor(name, provider);
		Canvas canvas = new Canvas(shell, SWT.NO_BACKGROUND | SWT.BORDER | (descriptor.hasVerticalScrollbar() ? SWT.V_SCROLL : 0)
				| (descriptor.hasHorizontalScrollbar() ? SWT.H_SCROLL : 0));
		ISystemProfilerPane pane = descriptor.createPane();
		pane.setPaneInfo(info);
		pane.createControls(canvas);
		shell.addDisposeListener(e -> {
			pane.dispose();
			info.dispose();
		});
		shell.setSize(900, 500);
		shell.open();
		UiSupport.waitFor(() -> false, 500);
		return shell;
	}

	private static PaneInfo info() {
		return new PaneInfo(provider, kev, PlatformUI.getWorkbench().getActiveWorkbenchWindow());
	}

	/** The colours of the canvas's pixels. */
	private static List<RGB> pixels(Canvas canvas) {
		Image image = new Image(canvas.getDisplay(), canvas.getSize().x, canvas.getSize().y);
		GC gc = new GC(image);
		canvas.print(gc);
		gc.dispose();
		ImageData data = image.getImageData();
		image.dispose();
		List<RGB> pixels = new ArrayList<>();
		for (int y = 0; y < data.height; y++)
			for (int x = 0; x < data.width; x++)
				pixels.add(data.palette.getRGB(data.getPixel(x, y)));
		return pixels;
	}

	// The Timeline pane draws with the contributed properties and drawers
	@Test
	public void timelineDrawsStatesAndTheMessage() throws Exception {
		UiSupport.sync(() -> {
			PaneInfo info = info();
			Shell shell = show("Timeline", info); //$NON-NLS-1$
			try {
				// the processes opened, the messages of app's thread shown
				info.getElementsStates().setExpanded(SpTraces.element(provider, "app"), true); //$NON-NLS-1$
				info.getElementsStates().setExpanded(SpTraces.element(provider, "srv"), true); //$NON-NLS-1$
				info.getElementsStates().setIPCLines(SpTraces.element(provider, "app - Thread 1"), true); //$NON-NLS-1$
				UiSupport.waitFor(() -> false, 500);
				List<RGB> pixels = pixels(UiSupport.find(shell, Canvas.class).stream().filter(c -> c.getParent() == shell).findFirst().get());
				RGB send = (RGB) SystemProfilerProperties.getProperties("com.alrarix.tools.ide.SystemProfiler.Timeline.properties.Timeline", kev) //$NON-NLS-1$
						.getPropertyData("IPC Send"); //$NON-NLS-1$
				RGB running = (RGB) provider.getEventPropertiesContainer().getEventClassProperties(4).getEventProperties(1).getPropertyData("State Line Color"); //$NON-NLS-1$
				assertTrue(pixels.contains(send));
				assertTrue(pixels.contains(running));
			} finally {
				shell.dispose();
			}
			return null;
		});
	}

	// a trace of 17 CPUs, one more than the CPU colours hold: the CPU Activity pane shows each CPU
	@Test
	public void cpuActivityPaneShowsMoreCPUsThanTheColours() throws Exception {
		IFile cpus = project.getFile("cpus.kev"); //$NON-NLS-1$
		ByteBuffer trace = ByteBuffer.allocate(256).order(ByteOrder.LITTLE_ENDIAN);
		trace.put(("TRACE_HEADER_BEGIN::TRACE_DATE::Mon Jan 05 10:00:00 2026TRACE_LITTLE_ENDIAN::TRUETRACE_CPU_NUM::17" //$NON-NLS-1$
				+ "TRACE_CYCLES_PER_SEC::1000000TRACE_SYSPAGE_LEN::0TRACE_SYS_RELEASE::7.1.0TRACE_HEADER_END::").getBytes(StandardCharsets.US_ASCII)); //$NON-NLS-1$
		trace.putInt(1 << 10 | 1).putInt(1000).putInt(0).putInt(0);
		cpus.create(new ByteArrayInputStream(trace.array(), 0, trace.position()), true, null);
		ITraceEventProvider many = TraceEventProviderManager.getInstance().getTraceEventProvider(cpus, new NullProgressMonitor());
		assertEquals(17, many.getCPUCount());
		UiSupport.sync(() -> {
			show("CPU Activity", new PaneInfo(many, cpus, PlatformUI.getWorkbench().getActiveWorkbenchWindow())).dispose(); //$NON-NLS-1$
			return null;
		});
	}

	/** The rows of the partition table: name, id, budget, observed share. */
	private static List<String> partitions(Shell shell) {
		List<String> rows = new ArrayList<>();
		Table table = UiSupport.find(shell, Table.class).get(0);
		for (TableItem item : table.getItems())
			rows.add(item.getText(0) + " " + item.getText(1) + " " + item.getText(2) + " " + item.getText(3)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		rows.sort(null);
		return rows;
	}

	@Test
	public void partitionPanesShowBudgetsAndShares() throws Exception {
		UiSupport.sync(() -> {
			for (String name : new String[] { "Partition Summary", "Partition Timeline" }) { //$NON-NLS-1$ //$NON-NLS-2$
				Shell shell = show(name, info());
				try {
					// app's thread ran 80 cycles in "mine", srv's thread 50 in "System"
					assertEquals(name, Arrays.asList("System 0 70.0% 38.5%", "System Idle -1 0.0% 0.0%", "mine 1 30.0% 61.5%"), partitions(shell)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				} finally {
					shell.dispose();
				}
			}
			return null;
		});
	}

	// a pane takes another pane's open rows and its top row, the one below them
	@Test
	public void aPaneTakesTheOpenRowsAndTopRowOfAnother() throws Exception {
		UiSupport.sync(() -> {
			PaneInfo info = info(), other = info();
			try {
				other.getElementsStates().setExpanded(SpTraces.element(provider, "app"), true); //$NON-NLS-1$
				int last = other.getElementsStates().getAllUsableElements().length - 1;
				other.setTopElementIndex(last);
				info.setInfo(other);
				assertTrue(info.getElementsStates().getExpanded(SpTraces.element(provider, "app"))); //$NON-NLS-1$
				assertEquals(last, info.getTopElementIndex());
			} finally {
				info.dispose();
				other.dispose();
			}
			return null;
		});
	}

	// the trace gains an element after a pane's states were made
	@Test
	public void aPaneTakesTheStatesOfAnotherAfterTheTraceGainedAnElement() throws Exception {
		UiSupport.sync(() -> {
			PaneInfo info = info();
			ITraceElement late = new TraceInterruptElement(99);
			provider.getTraceElementManager().addTraceElement(late);
			PaneInfo other = info();
			try {
				other.getElementsStates().setExpanded(SpTraces.element(provider, "srv"), true); //$NON-NLS-1$
				info.setInfo(other);
				assertTrue(info.getElementsStates().getExpanded(SpTraces.element(provider, "srv"))); //$NON-NLS-1$
			} finally {
				provider.getTraceElementManager().removeTraceElement(late);
				info.dispose();
				other.dispose();
			}
			return null;
		});
	}
}
