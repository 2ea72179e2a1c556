/*
 * A resizable dialog with no buttons that hosts an embedded browser for getting a BBID token. It
 * listens for signing events from construction until a successful close. When a completion event
 * arrives, it shows any error and closes itself on the UI thread. The browser first loads a page
 * from the signing.bbid.url system property, or a built-in default. After that first page
 * finishes, it moves to a help-system page. Page script can call injectPassword to fill in the
 * keystore password and submit the form. If the browser cannot be created, the error text is shown
 * instead.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.internal.core.signing.ISigningListener;
import com.alrarix.tools.bbt.internal.core.signing.SigningEventManager;

import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.help.internal.base.BaseHelpSystem;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TrayDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTError;
import org.eclipse.swt.browser.Browser;
import org.eclipse.swt.browser.BrowserFunction;
import org.eclipse.swt.browser.ProgressEvent;
import org.eclipse.swt.browser.ProgressListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class BBIDTokenDownloadDialog extends TrayDialog implements ISigningListener {

										/**
										 * The password that injectPassword writes into the page.
										 */
										private String storePass;
										private Shell shell;

										protected BBIDTokenDownloadDialog(Shell shell, String storePass) {
											super(shell);
											this.shell = shell;
											this.storePass = storePass;
											// Registered before the dialog opens, so a completion
											// sent early is still received.
											SigningEventManager.INSTANCE.addListener(this);
											setHelpAvailable(false);
											setShellStyle(getShellStyle() | SWT.RESIZE);
										}


										public void bbidTokenDownloadComplete(final IStatus status) {
											// Completion can be signalled off the UI thread, so
											// the error dialog and the close are moved onto the
											// display thread.
											shell.getDisplay().asyncExec(new Runnable() {
												public void run() {
													if (!status.isOK()) {
														MessageDialog.openError(shell, "Error obtaining BBID token", //$NON-NLS-1$
																NLS.bind("There was an error obtaining your BBID token: {0}", status.getMessage())); //$NON-NLS-1$
														BlackBerryTabletCorePlugin.log(status);
													}
													BBIDTokenDownloadDialog.this.close();
												}
											});
										}

										@Override
										public boolean close() {
											// The listener is removed only when the close actually
											// succeeded, so a dialog that stays open keeps
											// receiving events.
											boolean result = super.close();
											if (result)
												SigningEventManager.INSTANCE.removeListener(this);
											return result;
										}

										/**
										 * Escapes a value so that it can be placed inside a single-quoted script string literal.
										 */
										private static String escapeForScript(String value) {
											if (value == null)
												return null;
											// Backslashes are doubled first, so that the
											// backslashes added for quotes are not doubled again.
											// Example: it's becomes it\'s. If the quote were
											// replaced first, the result would be it\\'s, which
											// ends the literal early. Null is passed through as
											// is.
											return value.replace("\\", "\\\\").replace("'", "\\'").replace("\r", "\\r").replace("\n", "\\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$ //$NON-NLS-8$
										}

										@Override
										protected Control createDialogArea(Composite parent) {
											Composite dlgArea = (Composite) super.createDialogArea(parent);
											Composite composite = new Composite(dlgArea, SWT.NONE);
											GridLayout layout = new GridLayout(1, false);
											layout.marginWidth = 0;
											layout.marginHeight = 0;
											composite.setLayout(layout);
											composite.setLayoutData(new GridData(GridData.FILL_BOTH));
											GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
											try {
												// Clears session cookies before the page loads, so a
												// sign-in left from an earlier dialog is not reused.
												Browser.clearSessions();
												final Browser mainBrowser = new Browser(composite, SWT.NONE);
												mainBrowser.setLayoutData(gd);
												// Kept hidden until the first page has loaded and
												// the help page has been requested.
												mainBrowser.setVisible(false);
												gd.widthHint = 800;
												gd.heightHint = 600;
												// Exposes a script function named injectPassword in
												// the page. It relies on the page having a
												// cskPassword element and a form named form.
												new BrowserFunction(mainBrowser, "injectPassword") { //$NON-NLS-1$
													public Object function(Object[] arguments) {
														getBrowser().execute("document.getElementById('cskPassword').value = '" + escapeForScript(storePass) + "';"); //$NON-NLS-1$ //$NON-NLS-2$
														getBrowser().execute("document.forms[\"form\"].submit()"); //$NON-NLS-1$
														return null;
													}
												};

												final boolean loaded[] = new boolean[1];
												// Handles only the first completed load: it requests
												// the help page, removes itself so later loads do
												// not redirect again, and reveals the browser.
												mainBrowser.addProgressListener(new ProgressListener() {
													public void completed(ProgressEvent event) {
														if (!loaded[0]) {
															URL url = BaseHelpSystem.resolve("/", "/help/qnxsigning"); //$NON-NLS-1$ //$NON-NLS-2$
															String urlStr = url.toString();
															mainBrowser.setUrl(urlStr);
															mainBrowser.removeProgressListener(this);
															mainBrowser.setVisible(true);
															loaded[0] = false;
														}
													}
													public void changed(ProgressEvent event) {
													}
												});
												// The system property allows the start page to be
												// replaced; otherwise the default address is used.
												mainBrowser.setUrl(System.getProperty("signing.bbid.url", "https://token-service.example/signing/ndk.pg")); //$NON-NLS-1$ //$NON-NLS-2$
												return dlgArea;
											} catch (SWTError e) {
												Label label = new Label(composite, SWT.CENTER);
												label.setText(e.getLocalizedMessage());
												label.setLayoutData(gd);
												label.setBackground(composite.getDisplay().getSystemColor(SWT.COLOR_WHITE));
												return composite;
											}
										}

										@Override
										protected void createButtonsForButtonBar(Composite parent) {}
									}
