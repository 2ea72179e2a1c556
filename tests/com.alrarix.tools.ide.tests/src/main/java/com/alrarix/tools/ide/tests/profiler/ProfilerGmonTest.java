package com.alrarix.tools.ide.tests.profiler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerArc;
import com.alrarix.tools.ide.profiler.core.IProfilerFunctionSample;
import com.alrarix.tools.ide.profiler.core.IProfilerTarget;
import com.alrarix.tools.ide.profiler.internal.ui.actions.GmonActionDelegate;
import com.alrarix.tools.ide.profiler.internal.ui.actions.ShowFullPathsAction;
import com.alrarix.tools.ide.profiler.internal.ui.launch.ProfilerLaunchDelegate;
import com.alrarix.tools.ide.profiler.internal.ui.views.ArcView;
import com.alrarix.tools.ide.profiler.internal.ui.views.SampleView;
import com.alrarix.tools.ide.profiler.internal.ui.views.ThreadView;
import com.alrarix.tools.ide.profiler.internal.ui.views.profiler.ProfilerView;
import com.alrarix.tools.ide.profiler.ui.IProfilerUIConstants;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.cdt.utils.Addr32;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.dialogs.ElementListSelectionDialog;
import org.junit.Test;

/**
 * A gmon.out of a program, launched in the profile mode, fills the profiler model
 * with the program's function samples and call arcs. The profiler perspective shows the
 * views; the Profiler view lists the launch down to its components, Show Full Paths shows their
 * symbol files, and the Profiler view's selection feeds the sample view.
 * GmonParser reads the gmon.out into the model. ProfilerLaunchDelegate profiles the program.
 * ProfilerPerspectiveFactory lays out the profiler perspective shown here.
 */
public class ProfilerGmonTest {

	/** Address of main in a non-PIE build of a tiny program, read with nm. */
	private static long build(File dir) throws Exception {
		File src = new File(dir, "prof.c");
		Files.write(src.toPath(), "int f(int x){return x+1;}\nint main(){return f(1);}\n".getBytes());
		Process cc = new ProcessBuilder("gcc", "-g", "-no-pie", "-o", "prof", "prof.c").directory(dir).inheritIO().start();
		assertEquals(0, cc.waitFor());
		Process nm = new ProcessBuilder("nm", "prof").directory(dir).start();
		try (BufferedReader r = new BufferedReader(new InputStreamReader(nm.getInputStream()))) {
			for (String line; (line = r.readLine()) != null;)
				if (line.endsWith(" T main"))
					return Long.parseLong(line.substring(0, line.indexOf(' ')), 16);
		}
		throw new AssertionError("no main");
	}

	/** 32-bit little-endian BSD gmon.out: 2 bins over main (4 hits in the first), one arc main -> main. */
	private static File gmon(File dir, long main) throws Exception {
		return gmon(dir, main, (short) 4, (short) 0);
	}

	/** The same gmon.out with the given bins over main. */
	private static File gmon(File dir, long main, short... bins) throws Exception {
		ByteBuffer b = ByteBuffer.allocate(32 + 2 * bins.length + 12).order(ByteOrder.LITTLE_ENDIAN);
		b.putInt((int) main).putInt((int) main + 8).putInt(32 + 2 * bins.length).putInt(0x00051879).putInt(100).put(new byte[12]);
		for (short bin : bins)
			b.putShort(bin);
		b.putInt((int) main + 4).putInt((int) main).putInt(3);
		File f = new File(dir, "gmon.out");
		Files.write(f.toPath(), b.array());
		return f;
	}

	private static TreeItem find(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().startsWith(text))
				return item;
			TreeItem child = find(item.getItems(), text);
			if (child != null)
				return child;
		}
		return null;
	}

	@Test
	public void gmonLaunchFillsTheModel() throws Exception {
		IProject project = UiSupport.project("profgmon"); //$NON-NLS-1$
		File dir = project.getLocation().toFile();
		long main = build(dir);
		File gmon = gmon(dir, main);
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		ILaunchConfigurationWorkingCopy wc = ProfilerLaunchDelegate.createLaunchConfiguration("profgmon"); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "prof"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute(ProfilerLaunchDelegate.ATTR_GMON_FILE_LIST, Collections.singletonList(gmon.getPath()));
		ILaunch launch = wc.doSave().launch("profile", null); //$NON-NLS-1$
		try {
			IProfilerTarget target = (IProfilerTarget) launch.getDebugTargets()[0];
			IProfiler profiler = target.getProfiler();
			assertTrue(UiSupport.waitFor(profiler::isStopped, 10000));
			assertEquals(100, profiler.getSampleRate());
			assertEquals(4, profiler.getSampleCountTotal());
			IProfilerFunctionSample sample = profiler.getComponents()[0].getSample(new Addr32(main));
			assertNotNull(sample);
			assertEquals("main", sample.getFunctionName()); //$NON-NLS-1$
			assertEquals(4, sample.getHistCount());
			IProfilerArc[] callers = profiler.getFunctionCallers(new Addr32(main));
			assertEquals(1, callers.length);
			assertEquals(3, callers[0].getCallCount());

			// the Profiler view lists the launch; selecting its target gives the sample view its input
			UiSupport.sync(() -> {
				IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
				PlatformUI.getWorkbench().showPerspective(IProfilerUIConstants.ID_PROFILER_PERSPECTIVE, page.getWorkbenchWindow());
				ProfilerView view = (ProfilerView) page.showView(IProfilerUIConstants.ID_PROFILER_VIEW);
				SampleView samples = (SampleView) page.showView(IProfilerUIConstants.ID_SAMPLE_VIEW);
				ArcView arcs = (ArcView) page.showView(IProfilerUIConstants.ID_ARCS_VIEW);
				ThreadView threads = (ThreadView) page.showView(IProfilerUIConstants.ID_THREAD_VIEW);
				page.activate(view);
				TreeViewer tree = (TreeViewer) view.getViewer();
				tree.expandAll();
				TreeItem component = find(tree.getTree().getItems(), "prof"); //$NON-NLS-1$
				assertNotNull(component);
				// Show Full Paths turns the component's name into its symbol file path
				ShowFullPathsAction fullPaths = new ShowFullPathsAction();
				Action action = new Action("", IAction.AS_CHECK_BOX) { }; //$NON-NLS-1$
				fullPaths.init(action);
				fullPaths.init(view);
				action.setChecked(true);
				fullPaths.run(action);
				assertNotNull(find(tree.getTree().getItems(), new File(dir, "prof").getPath())); //$NON-NLS-1$
				action.setChecked(false);
				fullPaths.run(action);

				view.getViewer().setSelection(new StructuredSelection(target), true);
				UiSupport.processEvents();
				assertEquals(profiler, samples.getViewer().getInput());
				// one function with samples, one call pair, one thread, passed on as they are read
				Table sampleTable = (Table) samples.getViewer().getControl();
				assertTrue(UiSupport.waitFor(() -> sampleTable.getItemCount() == 1, 5000));
				assertEquals("main", sampleTable.getItem(0).getText(0)); //$NON-NLS-1$
				assertEquals(1, ((Table) arcs.getViewer().getControl()).getItemCount());
				assertTrue(UiSupport.waitFor(() -> ((Table) threads.getViewer().getControl()).getItemCount() == 1, 5000));
				return null;
			});
		} finally {
			DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
		}
	}

	/** A bin of more than 32767 hits counts them all; a gmon.out without bins still gives its arc. */
	@Test
	public void gmonBinsAreUnsignedAndMayBeMissing() throws Exception {
		IProject project = UiSupport.project("profbins"); //$NON-NLS-1$
		File dir = project.getLocation().toFile();
		long main = build(dir);
		short[][] bins = { { (short) 40000, 0 }, {} };
		for (int i = 0; i < bins.length; i++) {
			ILaunchConfigurationWorkingCopy wc = ProfilerLaunchDelegate.createLaunchConfiguration("profbins" + i); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", project.getName()); //$NON-NLS-1$
			wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", "prof"); //$NON-NLS-1$ //$NON-NLS-2$
			wc.setAttribute(ProfilerLaunchDelegate.ATTR_GMON_FILE_LIST, Collections.singletonList(gmon(dir, main, bins[i]).getPath()));
			ILaunch launch = wc.doSave().launch("profile", null); //$NON-NLS-1$
			try {
				IProfiler profiler = ((IProfilerTarget) launch.getDebugTargets()[0]).getProfiler();
				assertTrue(UiSupport.waitFor(profiler::isStopped, 10000));
				assertEquals(i == 0 ? 40000 : 0, profiler.getSampleCountTotal());
				assertEquals(1, profiler.getFunctionCallers(new Addr32(main)).length);
			} finally {
				DebugPlugin.getDefault().getLaunchManager().removeLaunch(launch);
			}
		}
	}

	/** The popup on a gmon.out asks for the program that wrote it and profiles it. */
	@Test
	public void gmonPopupLaunchesTheChosenProgram() throws Exception {
		IProject project = UiSupport.project("profpopup"); //$NON-NLS-1$
		File dir = project.getLocation().toFile();
		gmon(dir, build(dir));
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
		ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
		int before = manager.getLaunches().length;

		GmonActionDelegate delegate = new GmonActionDelegate();
		Action action = new Action() { };
		delegate.selectionChanged(action, new StructuredSelection(project.getFile("gmon.out"))); //$NON-NLS-1$
		List<String> titles = new ArrayList<>();
		UiSupport.sync(() -> {
			Display display = Display.getCurrent();
			// picks the program in the list once it is filled, then presses OK
			display.timerExec(100, new Runnable() {
				int tries;

				public void run() {
					for (Shell shell : display.getShells()) {
						if (shell.getData() instanceof ElementListSelectionDialog) {
							Table table = UiSupport.find(shell, Table.class).get(0);
							if (table.getItemCount() == 0 && tries++ < 50)
								break;
							titles.add(shell.getText());
							table.select(0);
							table.notifyListeners(SWT.Selection, new Event());
							for (Button b : UiSupport.find(shell, Button.class))
								if (IDialogConstants.OK_LABEL.equals(b.getText()))
									b.notifyListeners(SWT.Selection, new Event());
							return;
						}
					}
					display.timerExec(100, this);
				}
			});
			delegate.setActivePart(action, PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActivePart());
			delegate.run(action);
			return null;
		});
		assertEquals("[Program Selection]", titles.toString()); //$NON-NLS-1$
		ILaunch[] launches = manager.getLaunches();
		assertEquals(before + 1, launches.length);
		ILaunch launch = launches[launches.length - 1];
		try {
			IProfiler profiler = ((IProfilerTarget) launch.getDebugTargets()[0]).getProfiler();
			assertTrue(UiSupport.waitFor(profiler::isStopped, 10000));
			assertEquals(4, profiler.getSampleCountTotal());
		} finally {
			manager.removeLaunch(launch);
		}
	}
}
