package com.alrarix.tools.ide.tests.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.internal.ui.actions.GenerateReport;
import com.alrarix.tools.ide.coverage.ui.CoverageUtil;
import com.alrarix.tools.ide.tests.UiSupport;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.browser.Browser;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PlatformUI;
import org.junit.Test;

/**
 * The IDE's settings open web pages in the workbench's internal browser: Show Coverage Report
 * shows the report the report server serves in a browser view, with no error.
 */
public class InternalBrowserTest {

	@Test
	public void coverageReportOpensInABrowserView() throws Exception {
		IWorkbenchPage page = UiSupport.sync(() -> PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage());
		IViewReference[] view = { null };
		try {
			// the report of all sessions: the coverage model is the selection
			List<String> closed = UiSupport.closingDialogs(() -> {
				GenerateReport action = new GenerateReport();
				Action proxy = new Action() {
				};
				action.selectionChanged(proxy, new StructuredSelection(CoverageCorePlugin.getDefault().getCoverageModel()));
				action.run(proxy);
				return null;
			});
			assertEquals("[]", closed.toString()); //$NON-NLS-1$
			// the report server runs now: the address of the report
			String report = CoverageUtil.encodeToURL(CoverageCorePlugin.getDefault().getCoverageModel()).toExternalForm();
			view[0] = UiSupport.sync(() -> {
				for (IViewReference reference : page.getViewReferences())
					if ("org.eclipse.ui.browser.view".equals(reference.getId())) //$NON-NLS-1$
						return reference;
				return null;
			});
			assertNotNull("no browser view", view[0]); //$NON-NLS-1$
			List<String> shown = new ArrayList<>();
			assertTrue(report + " " + shown, UiSupport.sync(() -> UiSupport.waitFor(() -> { //$NON-NLS-1$
				shown.clear();
				for (Browser browser : UiSupport.find(view[0].getPart(true).getSite().getShell(), Browser.class))
					if (browser.isVisible())
						shown.add(browser.getUrl());
				return shown.stream().anyMatch(url -> url.startsWith(report));
			}, 20000)));
		} finally {
			if (view[0] != null)
				UiSupport.sync(() -> {
					page.hideView(view[0]);
					return null;
				});
		}
	}
}
