/*
 * Writes a C program whose function enter and exit hooks log a trace to the file named by
 * QPROF_FILE, then compiles it with instrumentation, runs it and refreshes the project. Next it
 * drives the profiler's ImportWizard with the trace and the program and waits for the new session.
 * It selects that session in the sessions view, picks the main->f call in the Execution Time
 * view's call tree and runs Show Source from the tree's context menu. The opened editor is then
 * checked for the selected line, the profiler ruler column and time annotations. The finally block
 * closes the editor and the profiler perspective, restores the earlier perspective, and deletes
 * the session and the project.
 */
package com.alrarix.tools.ide.tests.prfaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerSessionManager;
import com.alrarix.tools.ide.profiler2.ui.editor.ProfilerAnnotationModel;
import com.alrarix.tools.ide.profiler2.ui.editor.ProfilerVerticalRulerColumn;
import com.alrarix.tools.ide.profiler2.ui.importWizards.ImportWizard;
import com.alrarix.tools.ide.profiler2.ui.views.ExecutionTimeView;
import com.alrarix.tools.ide.profiler2.ui.views.ct.CallTreeViewer;
import com.alrarix.tools.ide.profiler2.ui.views.sessions.AppProfilerSessionView;
import com.alrarix.tools.ide.tests.UiSupport;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.texteditor.ITextEditor;
import org.junit.Test;

/**
 * Show Source on a function of an imported function-instrumentation session opens its
 * source file at the function, with the profiler ruler column and the time annotations.
 */
public class Profiler2ShowSourceTest {

	/**
	 * The record helper and both hooks are marked no_instrument_function so they are not traced
	 * themselves. Each event line holds the event name, the function address, the call-site
	 * address, a 1 and a monotonic time in nanoseconds in hex. The file is opened on the first
	 * event and gets a header line. Because main calls f and f calls g, the call tree has a
	 * main->f pair.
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

	/**
	 * The import switches to this perspective, and cleanup closes it again.
	 */
	private static final String PERSPECTIVE = "com.alrarix.tools.ide.profiler2.ui.ProfilerPerspective"; //$NON-NLS-1$

	/**
	 * Gives a snapshot of the session root's children. A new session is then found as the one
	 * missing from an earlier snapshot.
	 */
	private static Set<IQSession> sessions() {
		Set<IQSession> all = new HashSet<>();
		for (IQModelNode node : QSessionsManager.getInstance().getRoot().getChildren())
			all.add((IQSession) node);
		return all;
	}

	/**
	 * Depth-first search that returns the first item in pre-order whose label equals text or ends
	 * with "] " plus text, so labels with a bracketed prefix also match. Returns null when nothing
	 * matches.
	 */
	private static TreeItem find(TreeItem[] items, String text) {
		for (TreeItem item : items) {
			if (item.getText().endsWith("] " + text) || item.getText().equals(text)) //$NON-NLS-1$
				return item;
			TreeItem child = find(item.getItems(), text);
			if (child != null)
				return child;
		}
		return null;
	}

	@Test
	public void showSourceOpensTheFunctionWithTimes() throws Exception {
		IProject project = UiSupport.project("prf2source"); //$NON-NLS-1$
		// The source is written straight into the project's directory on disk, and the refresh
		// further down makes the workspace see the files made here.
		File dir = project.getLocation().toFile();
		Files.writeString(new File(dir, "calls.c").toPath(), SOURCE); //$NON-NLS-1$
		File exe = new File(dir, "calls"), trace = new File(dir, "calls.ptrace"); //$NON-NLS-1$ //$NON-NLS-2$
		// -g gives the debug information the source lookup needs. -no-pie loads the program at its
		// link addresses, so the addresses in the trace match its symbols. A nonzero gcc exit code
		// fails the test, and inheritIO sends the compiler output to the test's console.
		assertEquals(0, new ProcessBuilder("gcc", "-g", "-no-pie", "-finstrument-functions", "-o", "calls", "calls.c").directory(dir) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				.inheritIO().start().waitFor());
		ProcessBuilder run = new ProcessBuilder(exe.getPath()).directory(dir);
		// The program reads this variable to find where to write its trace.
		run.environment().put("QPROF_FILE", trace.getPath()); //$NON-NLS-1$
		assertEquals(0, run.start().waitFor());
		project.refreshLocal(IResource.DEPTH_INFINITE, null);

		// Taken before the import so the new session can be told apart from any sessions that
		// already exist.
		Set<IQSession> before = sessions();
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		// Remembered so the finally block can switch back to it.
		IPerspectiveDescriptor perspective = UiSupport.sync(page::getPerspective);
		IEditorPart[] editor = new IEditorPart[1];
		IQSession[] session = new IQSession[1];
		try {
			// the import wizard's session, with the source lookup of its second page
			UiSupport.sync(() -> {
				ImportWizard wizard = new ImportWizard();
				wizard.init(PlatformUI.getWorkbench(), StructuredSelection.EMPTY);
				WizardDialog dialog = new WizardDialog(page.getWorkbenchWindow().getShell(), wizard);
				dialog.create();
				List<Text> texts = UiSupport.find(dialog.getShell(), Text.class);
				texts.get(0).setText(trace.getPath());
				texts.get(1).setText(exe.getPath());
				for (Button b : UiSupport.find(dialog.getShell(), Button.class))
					if (IDialogConstants.FINISH_LABEL.equals(b.getText()))
						b.notifyListeners(SWT.Selection, new Event());
				return null;
			});
			// Show Source needs both the session's source lookup and its profile database, so the
			// test waits for both before going on.
			assertTrue(UiSupport.waitFor(() -> sessions().stream().anyMatch(s -> !before.contains(s) && s.getSourceLookup() != null
					&& ProfilerSessionManager.getInstance().getDb(s) != null), 20000));
			session[0] = sessions().stream().filter(s -> !before.contains(s)).findFirst().get();
			// the import shows the Application Profiler perspective
			assertTrue(UiSupport.waitFor(() -> {
				try {
					return PERSPECTIVE.equals(UiSupport.sync(() -> page.getPerspective().getId()));
				} catch (Exception e) {
					return false;
				}
			}, 5000));
			// Any dialog that opens while the body runs is closed and reported; the report must be
			// empty afterwards, which shows that Show Source opened no error dialog.
			List<String> dialogs = UiSupport.closingDialogs(() -> {
				ExecutionTimeView times = (ExecutionTimeView) page.showView(ExecutionTimeView.ID);
				AppProfilerSessionView sessionsView = (AppProfilerSessionView) page.showView(AppProfilerSessionView.ID);
				// The session must be listed before it can be selected, and selecting it is what
				// loads it into the Execution Time view.
				assertTrue(UiSupport.waitFor(() -> Arrays.stream(sessionsView.getViewer().getTree().getItems()).anyMatch(i -> i.getData() == session[0]), 5000));
				sessionsView.getViewer().setSelection(new StructuredSelection(session[0]), true);
				TreeItem[] call = new TreeItem[1];
				// The Execution Time view may start in another mode, so the poll waits for the
				// call tree viewer, expands every level and looks for the main->f call.
				assertTrue(UiSupport.waitFor(() -> {
					if (!(times.getCurrentModeViewer() instanceof CallTreeViewer))
						return false;
					TreeViewer viewer = ((CallTreeViewer) times.getCurrentModeViewer()).getTreeViewer();
					viewer.expandAll();
					return (call[0] = find(viewer.getTree().getItems(), "main->f")) != null; //$NON-NLS-1$
				}, 15000));
				// Activating the view and sending a Selection event after selecting the item acts
				// like a click, so the menu acts on this call.
				page.activate(times);
				call[0].getParent().setSelection(call[0]);
				call[0].getParent().notifyListeners(SWT.Selection, new Event());
				// The selected item's data is the call arc, which is what Show Source opens at.
				assertTrue(call[0].getData() instanceof IArc);
				// the call tree's context menu item Show Source
				org.eclipse.swt.widgets.Menu menu = call[0].getParent().getMenu();
				// The Show event lets the menu's listeners fill in its items before they are
				// scanned, and Hide is sent afterwards to match it.
				menu.notifyListeners(SWT.Show, new Event());
				for (org.eclipse.swt.widgets.MenuItem item : menu.getItems())
					if ("Show Source".equals(item.getText())) //$NON-NLS-1$
						item.notifyListeners(SWT.Selection, new Event());
				menu.notifyListeners(SWT.Hide, new Event());
				// Show Source leaves the editor it opened active, so this picks up the source
				// file's editor.
				editor[0] = page.getActiveEditor();
				return null;
			});
			assertEquals("[]", dialogs.toString()); //$NON-NLS-1$
			assertEquals("calls.c", editor[0].getEditorInput().getName()); //$NON-NLS-1$
			UiSupport.sync(() -> {
				ITextEditor text = (ITextEditor) editor[0];
				// main's call of f is on line 20 (0-based 19)
				assertEquals(19, ((ITextSelection) text.getSelectionProvider().getSelection()).getStartLine());
				// The editor's vertical ruler is reached through its adapter, and its decorator
				// iterator gives every ruler column, one of which must be the profiler's.
				CompositeRuler ruler = (CompositeRuler) text.getAdapter(IVerticalRulerInfo.class);
				boolean column = false;
				for (Iterator<?> it = ruler.getDecoratorIterator(); it.hasNext();)
					column |= it.next() instanceof ProfilerVerticalRulerColumn;
				assertTrue(column);
				// The profiler's annotations sit in a sub-model of the editor's annotation model
				// under the key QNXProfiler. They may be added after the editor opens, hence the
				// wait.
				ProfilerAnnotationModel model = (ProfilerAnnotationModel) ((IAnnotationModelExtension) text.getDocumentProvider()
						.getAnnotationModel(text.getEditorInput())).getAnnotationModel("QNXProfiler"); //$NON-NLS-1$
				assertTrue(UiSupport.waitFor(() -> model.getAnnotationIterator().hasNext(), 5000));
				return null;
			});
		} finally {
			// Closes the editor without saving, closes the profiler perspective without saving
			// parts or closing the page, and restores the perspective from before the test.
			UiSupport.sync(() -> {
				if (editor[0] != null)
					page.closeEditor(editor[0], false);
				page.closePerspective(PlatformUI.getWorkbench().getPerspectiveRegistry()
						.findPerspectiveWithId(PERSPECTIVE), false, false);
				page.setPerspective(perspective);
				return null;
			});
			// The session is null when the import never produced one, and then there is nothing to
			// delete.
			if (session[0] != null)
				QSessionsManager.getInstance().delete(session[0], new NullProgressMonitor());
			project.delete(true, true, null);
		}
	}
}
