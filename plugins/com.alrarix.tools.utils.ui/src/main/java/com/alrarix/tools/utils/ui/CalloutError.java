/*
 * Shows error text below a target control in a callout whose content is a Link, and acts on clicks
 * inside that link. The constructor fixes the hook position and builds one selection listener.
 * show() attaches the listener after the content exists, and hide() detaches it before the base
 * class drops the content. Each click picks its action by the link's prefix and then closes the
 * callout.
 */
package com.alrarix.tools.utils.ui;

import com.alrarix.tools.utils.ui.nls.Messages;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.help.IWorkbenchHelpSystem;

/**
 * A callout for displaying errors below a target control.
 */

public class CalloutError extends Callout<String, Link> {
	
    private static final String HELP_ACTION_PREFIX   = "help://";
    private static final String CONTEXT_HELP_ACTION_PREFIX = "contentId://"; 

	private SelectionAdapter linkSelectionListener;

	public CalloutError(Control target, String message) {
		this();
		setTarget(target);
		setData(message);
	}
	
	public CalloutError() {
		// The balloon's top center meets the target's bottom center, and the (0, 3) offset moves
		// the whole shell 3 pixels further down.
		setHook(Position.BOTTOM_CENTER, Position.TOP_CENTER, new Point(0, 3));
	
		linkSelectionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				String texte = e.text;
				if (texte.toLowerCase().startsWith("http")) {
					launchInBrowser(texte);
				} else if (texte.startsWith(HELP_ACTION_PREFIX)) {
					String info = texte.substring(HELP_ACTION_PREFIX.length());
					IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
	                helpSystem.displayHelpResource(info);					
				} else if (texte.startsWith(CONTEXT_HELP_ACTION_PREFIX)) {
					IWorkbenchHelpSystem helpSystem = PlatformUI.getWorkbench().getHelpSystem();
					String info = texte.substring(CONTEXT_HELP_ACTION_PREFIX.length());
					helpSystem.displayHelp(info);
				}
				// Any click, including one with no matching prefix, closes the callout.
				hide();
			}
		};	
	}

	public void show() {
		super.show();
		// add link selection listener if text contains an HTML link
		if (getData().contains("<a ")) {
			getContent().addSelectionListener(linkSelectionListener);
		}
	}

	public synchronized void hide() {
		// This runs before super.hide(), because that call sets the content to null.
		Link control = getContent();
		if (control != null && !control.isDisposed()) {
			control.removeSelectionListener(linkSelectionListener);
		}
		super.hide();
	}

	// launches the given URL in an external web browser
	protected void launchInBrowser(String urlString) {
		IWebBrowser browser = null;
		try {
			browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
			if (browser != null) {
				browser.openURL(new URL(urlString));
			}
		} catch (PartInitException e1) {
			MessageDialog.openError(getShell(), Messages.AbstractDeploymentSetupPage_errorLaunchingBrowser, e1.getLocalizedMessage());			
		} catch (MalformedURLException e1) {
			MessageDialog.openError(getShell(), Messages.AbstractDeploymentSetupPage_errorLaunchingBrowser, e1.getLocalizedMessage());
		}
	}	
	
	protected Shell getShell() {
		// Error dialogs use the current display's first shell as their parent.
		return Display.getCurrent().getShells()[0];
	}

}
