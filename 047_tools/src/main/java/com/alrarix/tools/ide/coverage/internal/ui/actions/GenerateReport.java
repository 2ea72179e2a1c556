/*
 * Opens a coverage report for the selected element in a browser. The element is encoded into a
 * URL, and the plugin's web application is started if it is not already running. The URL is then
 * shown in one of three ways. On win32 the external-browser preference chooses between the
 * embedded browser view and Program.launch. On other platforms preferExternal stays true, so the
 * help system's BrowserManager browser is always used. Failures are wrapped in
 * InvocationTargetException and handed to the inherited run with an error message.
 */
package com.alrarix.tools.ide.coverage.internal.ui.actions;

import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.internal.ui.CoveragePreferencePage;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.ICoverageUIConstants;
import com.alrarix.tools.ide.coverage.internal.ui.IEmbeddedWebBrowser;
import com.alrarix.tools.ide.coverage.ui.CoverageAction;
import com.alrarix.tools.ide.coverage.ui.CoverageUtil;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.InvocationTargetException;
import java.net.MalformedURLException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.help.browser.IBrowser;
import org.eclipse.help.internal.browser.BrowserManager;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;

public class GenerateReport extends CoverageAction {

	/**
	 * Always enabled, whatever the selection.
	 */
	protected boolean isEnabled(IAction action) {
		return true;
	}

	protected boolean isChecked(IAction action) {
		return false;
	}

	public void run(IAction action) {
		IRunnableWithProgress op= new IRunnableWithProgress() {
			public void run(IProgressMonitor pm) throws InvocationTargetException {
				// Defaults to external; only the win32 branch reads the preference.
				boolean preferExternal = true;
				boolean isWin32 = SWT.getPlatform().equals("win32");

				ICoverageElement element = getSelectedElement();
				
				String url;
				try {
					// Both encoding failures become InvocationTargetException so they reach the
					// inherited error handling.
					url = CoverageUtil.encodeToURL(element);
				} catch (MalformedURLException e) {
					throw new InvocationTargetException(e);
				} catch (UnsupportedEncodingException e) {
					throw new InvocationTargetException(e);
				}
		
				// The web application is started before any browser is given the URL.
				if (CoverageUIPlugin.getDefault().isWebAppStarted() == false) {
					CoverageUIPlugin.getDefault().startWebApp();
				}				
								
				if (isWin32) {
					preferExternal = CoveragePreferencePage.getUseExternalBrowser();
				}
				if (preferExternal == false) {
					IWorkbenchWindow w= CoverageUIPlugin.getActiveWorkbenchWindow();
					// With no active workbench window, the embedded path opens nothing and reports
					// no error.
					if (w != null) {
						IWorkbenchPage page= w.getActivePage();
						try {
							IViewPart part = page.showView(ICoverageUIConstants.ID_BROWSER_VIEW);
							// The view registered under ID_BROWSER_VIEW must implement
							// IEmbeddedWebBrowser, or this cast fails.
							IEmbeddedWebBrowser wb = (IEmbeddedWebBrowser)part;
							wb.openTo(url);
						} catch(PartInitException pie) {
							throw new InvocationTargetException(pie);
						}
					}
				}
				else if (isWin32) {
					Program.launch(url);  // TODO handle return false
				}
				else {
					IBrowser browser = BrowserManager.getInstance().createBrowser();
					try {
						browser.displayURL(url);
					} catch(Exception e) {
						throw new InvocationTargetException(e);					
					}
				}
			}
		};
			
		// The string is the error text shown for failures raised in op.
		run(op, "Error generating report.", 2);
	}
}
