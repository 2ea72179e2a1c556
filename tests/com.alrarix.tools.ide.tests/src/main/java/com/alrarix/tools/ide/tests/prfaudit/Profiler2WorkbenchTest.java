/*
 * The class setup writes an instrumented C program into a project, compiles it with gcc and runs
 * it once to get its function trace, and the class teardown deletes the imported session and the
 * project. imported() drives the ImportWizard on the first call only and caches the new session in
 * a static field, so whichever test runs first does the import and the others reuse it. After each
 * import or view check, the profiler perspective is closed and the earlier one restored. The tests
 * check, in turn, the functions the session recorded, the Call Graph view and the Properties
 * source for a selected call, and closing and reopening the session from the sessions view's
 * context menu.
 */
package com.alrarix.tools.ide.tests.prfaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.profiler2.core.db.AggrRecord;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.importWizards.ImportWizard;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;
import com.alrarix.tools.ide.profiler2.ui.views.callgraph.CallGraphView;
import com.alrarix.tools.ide.profiler2.ui.views.callgraph.CallGraphViewer;
import com.alrarix.tools.ide.profiler2.ui.views.ct.CallTreeViewer;
import com.alrarix.tools.ide.profiler2.ui.views.sessions.AppProfilerSessionView;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * A program built with function instrumentation writes its function trace here, as the target's
 * profiling library does. The import wizard, given the trace and the program, imports it
 * into a new session. The sessions view's Close and Open close and reopen it. The
 * Execution Time view shows the call tree of a function-instrumentation session. The Call
 * Graph view follows the Execution Time view's selection, and Show Call Graph there shows a function
 * between its caller and its callee; the selected call's properties are shown.
 */
public class Profiler2WorkbenchTest {

	/**
	 * The same traced program as the Show Source test: the hooks log each function entry and exit
	 * with its address and a monotonic time, and main calls f, which calls g.
	 */
	private static final String SOURCE = "#include <stdio.h>\n#include <stdlib.h>\n#include <time.h>\n" //$NON-NLS-1$
			+ "static FILE *out;\n" //$NON-NLS-1$
			+ "__attribute__((no_instrument_function)) static void record(const char *what, void *fn, void *site) {\n" //$NON-NLS-1$
			+ "\tstruct timespec t;\n\tif (!out) { out = fopen(getenv(\"QPROF_FILE\"), \"w\"); fprintf(out, \"init 3b9aca00 0\\n\"); }\n" //$NON-NLS-1$
			+ "\tclock_gettime(CLOCK_MONOTONIC, &t);\n" //$NON-NLS-1$
			+ "\tfprintf(out, \"%s %lx %lx %d %llx\\n\", what, (long) fn, (long) site, 1, t.tv_sec * 1000000000ULL + t.tv_nsec);\n}\n" //$NON-NLS-1$
			+ "__attribute__((no_instrument_function)) void __cyg_profile_func_enter(void *fn, void *site) { record(\"enter\", fn, site); }\n" //$NON-NLS-1$
			+ "__attribute__((no_instrument_function)) void __cyg_profile_func_exit(void *fn, void *site) { record(\"exit\", fn, site); }\n" //$NON-NLS-1$
			+ "int g(int x) {\n\treturn x * 2;\n}\n" //$NON-NLS-1$
			+ "int f(int x) {\n\treturn g(x) + 1;\n}\n" //$NON-NLS-1$
			+ "int main(void) {\n\treturn f(1) == 3 ? 0 : 1;\n}\n"; //$NON-NLS-1$

	private static final String PERSPECTIVE = "com.alrarix.tools.ide.profiler2.ui.ProfilerPerspective"; //$NON-NLS-1$

	/**
	 * Set once by the class setup and shared by every test in the class.
	 */
	private static IProject project;
	private static File exe, trace;
	/**
	 * Stays null until the first call of imported(), and afterwards holds the session all tests
	 * share.
	 */
	private static IQSession session;

	@BeforeClass
	public static void traceTheProgram() throws Exception {
		project = UiSupport.project("prf2trace"); //$NON-NLS-1$
		File dir = project.getLocation().toFile();
		Files.writeString(new File(dir, "calls.c").toPath(), SOURCE); //$NON-NLS-1$
		exe = new File(dir, "calls"); //$NON-NLS-1$
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-no-pie", "-finstrument-functions", "-o", "calls", "calls.c").directory(dir) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				.inheritIO().start().waitFor());
		trace = new File(dir, "calls.ptrace"); //$NON-NLS-1$
		ProcessBuilder run = new ProcessBuilder(exe.getPath()).directory(dir);
		run.environment().put("QPROF_FILE", trace.getPath()); //$NON-NLS-1$
		assertEquals(0, run.start().waitFor());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);
	}

	@AfterClass
	public static void deleteAll() throws Exception {
		// The session is still null when no test ran an import.
		if (session != null)
			QSessionsManager.getInstance().delete(session, new NullProgressMonitor());
		project.delete(true, true, null);
	}

	/**
	 * Only IQSession nodes are kept, so other kinds of nodes under the root are skipped.
	 */
	private static Set<IQSession> sessions() {
		Set<IQSession> all = new java.util.HashSet<>();
		for (IQModelNode node : QSessionsManager.getInstance().getRoot().getChildren())
			if (node instanceof IQSession)
				all.add((IQSession) node);
		return all;
	}

	/**
	 * Collects the callee function name of each aggregated record. The TreeSet sorts the names, so
	 * the result prints the same every time, such as [f, g, main]. A session with no database, for
	 * example a closed one, gives an empty set.
	 */
	private static Set<String> called(IQSession s) {
		Set<String> names = new TreeSet<>();
		if (ProfilerSessionManager.getInstance().getDb(s) != null)
			for (Iterator<?> it = ProfilerSessionManager.getInstance().getDb(s).getRecords().iterator(); it.hasNext();)
				names.add(((AggrRecord) it.next()).getTo().getFunction().getName());
		return names;
	}

	/** The wizard's import makes the session the next tests use. */
	private static IQSession imported() throws Exception {
		// Returns the cached session so the import runs once per class.
		if (session != null)
			return session;
		Set<IQSession> before = sessions();
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		IPerspectiveDescriptor perspective = UiSupport.sync(page::getPerspective);
		UiSupport.sync(() -> {
			ImportWizard wizard = new ImportWizard();
			wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
			WizardDialog dialog = new WizardDialog(page.getWorkbenchWindow().getShell(), wizard);
			dialog.create();
			List<Text> texts = UiSupport.find(dialog.getShell(), Text.class);
			texts.get(0).setText(trace.getPath());
			texts.get(1).setText(exe.getPath());
			// Checks that the wizard can finish before Finish is pressed, and shows the current
			// page's error message when it can't.
			assertTrue(dialog.getCurrentPage().getErrorMessage(), wizard.canFinish());
			for (Button b : UiSupport.find(dialog.getShell(), Button.class))
				if (IDialogConstants.FINISH_LABEL.equals(b.getText()))
					b.notifyListeners(SWT.Selection, new Event());
			return null;
		});
		try {
			// A new session that names g among its callees has its records loaded, which is what
			// the tests look at.
			assertTrue(UiSupport.waitFor(() -> sessions().stream().anyMatch(s -> !before.contains(s) && called(s).contains("g")), 20000)); //$NON-NLS-1$
			session = sessions().stream().filter(s -> !before.contains(s)).findFirst().get();
			// the import shows the Application Profiler perspective
			assertTrue(UiSupport.waitFor(() -> {
				try {
					return PERSPECTIVE.equals(UiSupport.sync(() -> page.getPerspective().getId()));
				} catch (Exception e) {
					return false;
				}
			}, 5000));
		} finally {
			// The perspective is restored even when a wait fails, so later tests start from the
			// same layout.
			restore(page, perspective);
		}
		return session;
	}

	private static void restore(IWorkbenchPage page, IPerspectiveDescriptor perspective) throws Exception {
		UiSupport.sync(() -> {
			// The false arguments close the perspective without saving parts and without closing
			// the page.
			page.closePerspective(PlatformUI.getWorkbench().getPerspectiveRegistry().findPerspectiveWithId(PERSPECTIVE), false, false);
			page.setPerspective(perspective);
			return null;
		});
	}

	@Test
	public void importWizardMakesASession() throws Exception {
		IQSession s = imported();
		assertEquals("[f, g, main]", called(s).toString()); //$NON-NLS-1$
	}

	/** The node labels of the call graphs below a control, but not below the one left out. */
	private static List<String> labels(Control root, Control without) {
		List<String> texts = new ArrayList<>();
		for (com.alrarix.tools.swt.TriTreeGraph g : UiSupport.find(root, com.alrarix.tools.swt.TriTreeGraph.class))
			if (without == null || !UiSupport.find(without, com.alrarix.tools.swt.TriTreeGraph.class).contains(g))
				for (Label l : UiSupport.find(g, Label.class))
					texts.add(l.getText());
		return texts;
	}

	private static TreeItem find(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().endsWith("] " + text) || item.getText().equals(text))
				return item;
			TreeItem child = find(item.getItems(), text);
			if (child != null)
				return child;
		}
		return null;
	}

	@Test
	public void callGraphFollowsTheExecutionTimeSelection() throws Exception {
		IQSession s = imported();
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		IPerspectiveDescriptor perspective = UiSupport.sync(page::getPerspective);
		try {
			UiSupport.sync(() -> {
				// The profiler perspective is shown first so the views open inside it.
				PlatformUI.getWorkbench().showPerspective(PERSPECTIVE, page.getWorkbenchWindow());
				// The Call Graph view is opened before the call is selected, so it is there to
				// follow the selection.
				CallGraphView graph = (CallGraphView) page.showView(CallGraphView.ID);
				ExecutionTimeView times = (ExecutionTimeView) page.showView(ExecutionTimeView.ID);
				AppProfilerSessionView sessionsView = (AppProfilerSessionView) page.showView(AppProfilerSessionView.ID);
				assertTrue(UiSupport.waitFor(() -> Arrays.stream(sessionsView.getViewer().getTree().getItems()).anyMatch(i -> i.getData() == s), 5000));
				sessionsView.getViewer().setSelection(new StructuredSelection(s), true);
				TreeItem[] call = new TreeItem[1];
				assertTrue(UiSupport.waitFor(() -> {
					if (!(times.getCurrentModeViewer() instanceof CallTreeViewer))
						return false;
					TreeViewer viewer = ((CallTreeViewer) times.getCurrentModeViewer()).getTreeViewer();
					viewer.expandAll();
					return (call[0] = find(viewer.getTree().getItems(), "main->f")) != null; //$NON-NLS-1$
				}, 15000));
				page.activate(times);
				call[0].getParent().setSelection(call[0]);
				call[0].getParent().notifyListeners(SWT.Selection, new Event());
				// The Properties view's source for the selected call pair
				org.eclipse.ui.views.properties.IPropertySource props = org.eclipse.core.runtime.Adapters.adapt(call[0].getData(),
						org.eclipse.ui.views.properties.IPropertySource.class);
				List<String> shown = new ArrayList<>();
				for (org.eclipse.ui.views.properties.IPropertyDescriptor d : props.getPropertyDescriptors())
					shown.add(d.getDisplayName() + "=" + props.getPropertyValue(d.getId())); //$NON-NLS-1$
				// containsAll lets the call pair carry more properties than the three checked.
				assertTrue(shown.toString(), shown.containsAll(List.of("Type=Call Pair", "Caller=main", "Callee=f"))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				// the Call Graph view follows the selection: the call main->f is shown by its callee f
				page.bringToTop(graph);
				assertTrue(UiSupport.waitFor(() -> labels(graph.getSite().getShell(), null).equals(List.of("f")), 5000)); //$NON-NLS-1$
				// Show Call Graph: the Execution Time view shows f between its caller and its callee
				page.bringToTop(times);
				// Show Call Graph switches the Execution Time view into call-graph mode, which it
				// may do later, hence the wait that follows.
				times.showCallGraph();
				assertTrue(UiSupport.waitFor(() -> times.getCurrentModeViewer() instanceof CallGraphViewer, 10000));
				Control control = times.getCurrentModeViewer().getControl();
				// The labels come out in the order caller arc, function, callee arc: main->f, then
				// f, then f->g.
				assertTrue(UiSupport.waitFor(() -> labels(control, null).equals(List.of("main->f", "f", "f->g")), 5000)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				return null;
			});
		} finally {
			restore(page, perspective);
		}
	}

	/** Runs the sessions view's context menu item of that label on its selection. */
	private static void menu(AppProfilerSessionView view, String label) {
		// Sending Show lets the menu fill in its items, and only an enabled item with the given
		// label is run.
		org.eclipse.swt.widgets.Menu menu = view.getViewer().getControl().getMenu();
		menu.notifyListeners(SWT.Show, new Event());
		for (org.eclipse.swt.widgets.MenuItem item : menu.getItems())
			if (label.equals(item.getText()) && item.isEnabled())
				item.notifyListeners(SWT.Selection, new Event());
		menu.notifyListeners(SWT.Hide, new Event());
	}

	@Test
	public void sessionsViewClosesAndOpensTheSession() throws Exception {
		IQSession s = imported();
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		org.eclipse.ui.IViewPart[] view = new org.eclipse.ui.IViewPart[1];
		try {
			UiSupport.sync(() -> {
				// The part goes into the array so the finally block can hide it.
				AppProfilerSessionView sessionsView = (AppProfilerSessionView) (view[0] = page.showView(AppProfilerSessionView.ID));
				assertTrue(UiSupport.waitFor(() -> Arrays.stream(sessionsView.getViewer().getTree().getItems()).anyMatch(i -> i.getData() == s), 5000));
				sessionsView.getViewer().setSelection(new StructuredSelection(s), true);
				menu(sessionsView, "Close"); //$NON-NLS-1$
				// Closing completes later, so the test polls for it and then expects the session's
				// database to be gone.
				assertTrue(UiSupport.waitFor(() -> !s.isOpen(), 10000));
				assertEquals(null, ProfilerSessionManager.getInstance().getDb(s));
				sessionsView.getViewer().setSelection(new StructuredSelection(s), true);
				menu(sessionsView, "Open"); //$NON-NLS-1$
				// Reopening is checked by the session being open and its records naming g again.
				assertTrue(UiSupport.waitFor(() -> s.isOpen() && called(s).contains("g"), 10000)); //$NON-NLS-1$
				return null;
			});
		} finally {
			// When a wait fails with the session still closed, it is reopened so that the other
			// tests sharing it find it open.
			if (!s.isOpen())
				ProfilerSessionManager.getInstance().openSession(s);
			UiSupport.sync(() -> {
				page.hideView(view[0]);
				return null;
			});
		}
	}
}
