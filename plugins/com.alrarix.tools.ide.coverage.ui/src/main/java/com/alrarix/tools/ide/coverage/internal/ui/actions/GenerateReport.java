/*
 * Opens a coverage report for the selected element in the workbench browser. The action is always
 * enabled and never checked. Its runnable starts the plugin's web application, encodes the element
 * into a URL with CoverageUtil, and opens that URL. Each checked failure is wrapped in
 * InvocationTargetException before the runnable is handed to the inherited run method with an
 * error message.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.ui.CoverageAction;
import com.alrarix.tools.ide.coverage.ui.CoverageUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.browser.IWorkbenchBrowserSupport;

/**
 * Generates code coverage report
 * 
 */
public class GenerateReport extends CoverageAction {

	public GenerateReport() {
		super();
	}

	/*
	 * @see com.alrarix.tools.ide.coverage.ui.CoverageAction#isEnabled(org.eclipse.jface.action.IAction)
	 */
	protected boolean isEnabled(IAction action) {
		// There is no selection check here, so this method reports enabled even when nothing is
		// selected.
		return true;
	}

	/*
	 * @see com.alrarix.tools.ide.coverage.ui.CoverageAction#isChecked(org.eclipse.jface.action.IAction)
	 */
	protected boolean isChecked(IAction action) {
		return false;
	}

	/*
	 * @see IAction.run
	 */
	public void run(IAction action) {
	    IRunnableWithProgress op = new IRunnableWithProgress() {
            public void run(IProgressMonitor monitor) throws InvocationTargetException {
                try {
                    // The web application must be up before the report URL is opened, so this step
                    // comes first and its failure stops the report.
                    CoverageUIPlugin.getDefault().ensureWebAppStarted();
                } catch (CoreException e) {
                    throw new InvocationTargetException(e);
                }
                ICoverageElement element = getSelectedElement();
                URL url;
                try {
                    // Both encoding failures are wrapped the same way, so they surface alike.
                    url = CoverageUtil.encodeToURL(element);
                } catch (MalformedURLException e) {
                    throw new InvocationTargetException(e);
                } catch (UnsupportedEncodingException e) {
                    throw new InvocationTargetException(e);
                }
                IWorkbenchBrowserSupport browserSupport = PlatformUI.getWorkbench().getBrowserSupport();
                try {
                    // Opened as a view with navigation and location bars. The plugin identifier
                    // serves as the browser id, which lets the workbench return an existing
                    // browser with that id instead of creating another.
                    IWebBrowser browser = browserSupport.createBrowser(
                            IWorkbenchBrowserSupport.AS_VIEW | IWorkbenchBrowserSupport.NAVIGATION_BAR
                                    | IWorkbenchBrowserSupport.LOCATION_BAR,
                            CoverageUIPlugin.getUniqueIdentifier(),
                            "Coverage Report", "Coverage Report");
                    browser.openURL(url);
                } catch (PartInitException e) {
                    // Wrapped so it leaves run() as InvocationTargetException.
                    throw new InvocationTargetException(e);
                }
            }
        };
        run(op, "Error generating report.", 2);
	}
}
