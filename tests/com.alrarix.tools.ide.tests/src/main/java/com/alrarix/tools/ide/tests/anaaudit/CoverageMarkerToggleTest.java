/*
 * Checks the "Lines Not Covered" toggle in the sessions view's popup on prog.c. One project and
 * one session are imported for the whole class. The test turns the toggle on and then off through
 * the tree's popup menu on the display thread. After each switch it reads the not-covered markers
 * on prog.c back from the workspace, polling until they appear or go. deleteAll removes the
 * session and then the project after all tests.
 */
package com.alrarix.tools.ide.tests.anaaudit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.coverage.core.model.ICoverageSession;
import com.alrarix.tools.ide.coverage.internal.ui.views.CoverageView;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.Arrays;
import java.util.Optional;
import java.util.TreeSet;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.TreeItem;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The marker toggles of the sessions view's popup on a file (the data of CoverageUiAuditTest: prog.c
 * line 15 never run).
 */
public class CoverageMarkerToggleTest {

	/**
	 * findMarkers is called with false for subtypes, so only markers of exactly this type are
	 * counted.
	 */
	private static final String NOT_COVERED = "com.alrarix.tools.ide.coverage.ui.notCoveredMarker"; //$NON-NLS-1$

	/**
	 * Both fields are set once in importData and used by every test and by deleteAll.
	 */
	private static IProject project;
	private static ICoverageSession session;

	@BeforeClass
	public static void importData() throws Exception {
		project = UiSupport.project("coverageToggle"); //$NON-NLS-1$
		// Writes prog.c with its coverage notes and data and runs a collection, so the view lists
		// a session named toggled that contains prog.c.
		session = CoverageUiAuditTest.importInto(project, "toggled"); //$NON-NLS-1$
	}

	@AfterClass
	public static void deleteAll() throws Exception {
		session.delete(null);
		project.delete(true, true, null);
	}

	// "Lines Not Covered" on a file marks its lines never run, and off again removes the marks
	@Test
	public void notCoveredToggleMarksAndUnmarksTheFile() throws Exception {
		assertEquals("[]", notCoveredLines().toString()); //$NON-NLS-1$
		// A result of [] means picking the toggle brought up no dialog; the markers may be added
		// after the action returns, hence the polling below.
		assertEquals("[]", toggleNotCovered(true).toString()); //$NON-NLS-1$
		assertTrue(UiSupport.waitFor(() -> notCoveredLines().contains(15), 5000));
		assertEquals("[15]", notCoveredLines().toString()); //$NON-NLS-1$
		assertEquals("[]", toggleNotCovered(false).toString()); //$NON-NLS-1$
		assertTrue(UiSupport.waitFor(() -> notCoveredLines().isEmpty(), 5000));
	}

	/**
	 * Shows the popup of prog.c in the sessions view, checks the toggle's state against the opposite of
	 * the one asked for and picks it; returns the titles of the dialogs that came up.
	 */
	private static Object toggleNotCovered(boolean on) throws Exception {
		// The outer sync returns the list of dialog titles; syncExec called from the display
		// thread runs the runnable at once, so nesting the two calls does not block.
		return UiSupport.sync(() -> UiSupport.closingDialogs(() -> {
			IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
			CoverageView view = (CoverageView) page.showView("com.alrarix.tools.ide.coverage.ui.CoverageView"); //$NON-NLS-1$
			// The tree can fill in after showView returns, so this polls for up to 5 s.
			assertTrue(UiSupport.waitFor(() -> item(view.getViewer().getTree().getItems(), "prog.c", view) != null, 5000)); //$NON-NLS-1$
			// Selecting the element behind the item makes the popup's actions apply to prog.c.
			view.getViewer().setSelection(new StructuredSelection(item(view.getViewer().getTree().getItems(), "prog.c", view).getData())); //$NON-NLS-1$
			Menu menu = view.getViewer().getTree().getMenu();
			// The popup's items are built on its Show event, the same as when a user opens the
			// menu; the Hide event sent afterwards closes it the same way.
			menu.notifyListeners(SWT.Show, new Event());
			Optional<MenuItem> toggle = Arrays.stream(menu.getItems()).filter(i -> i.getData() instanceof ActionContributionItem
					&& "com.alrarix.tools.ide.coverage.ui.action.notCoveredMarkerAction".equals(((ActionContributionItem) i.getData()).getAction().getId())) //$NON-NLS-1$
					.findFirst();
			assertTrue(Arrays.toString(menu.getItems()), toggle.isPresent());
			assertEquals("Lines Not Covered", toggle.get().getText()); //$NON-NLS-1$
			// Before it is picked, the toggle must show the opposite of the state asked for, so a
			// toggle out of step with the markers fails here.
			assertEquals(!on, toggle.get().getSelection());
			// setSelection on its own fires no event; the Selection notification runs the action,
			// which takes its checked state from the item.
			toggle.get().setSelection(on);
			toggle.get().notifyListeners(SWT.Selection, new Event());
			menu.notifyListeners(SWT.Hide, new Event());
			return null;
		}));
	}

	/**
	 * Collects each marker's LINE_NUMBER, or -1 when it has none; the TreeSet sorts and removes
	 * duplicates, so toString gives, for example, [15].
	 */
	private static TreeSet<Integer> notCoveredLines() {
		TreeSet<Integer> lines = new TreeSet<>();
		try {
			for (IMarker marker : project.getFile("prog.c").findMarkers(NOT_COVERED, false, IResource.DEPTH_ZERO)) //$NON-NLS-1$
				lines.add(marker.getAttribute(IMarker.LINE_NUMBER, -1));
		} catch (Exception e) {
			// findMarkers throws a checked CoreException, which the BooleanSupplier passed to
			// waitFor cannot declare.
			throw new AssertionError(e);
		}
		return lines;
	}

	/**
	 * Depth-first search for the first item whose text starts with prefix; expandAll runs on every
	 * call so nested items exist before they are searched.
	 */
	private static TreeItem item(TreeItem[] items, String prefix, CoverageView view) {
		view.getViewer().expandAll();
		for (TreeItem item : items) {
			if (item.getText().startsWith(prefix))
				return item;
			TreeItem inner = item(item.getItems(), prefix, view);
			if (inner != null)
				return inner;
		}
		return null;
	}
}
