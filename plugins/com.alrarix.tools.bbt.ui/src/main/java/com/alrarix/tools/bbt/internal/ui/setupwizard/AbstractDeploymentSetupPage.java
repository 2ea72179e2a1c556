package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.plugin.AbstractUIPlugin;

/**
 * Abstract base-class for the pages that support deploying to device and
 * configuring debugging.
 * 
 */
public abstract class AbstractDeploymentSetupPage extends
		StatusManagedWizardPage {
	
	protected static final int WIDTH_HINT = 575;
	protected static final int HORIZONTAL_INDENT = 20;
	protected static final int COMPLETE = 15;
	
	protected final DeploymentSetupWizardDescriptor model;
	protected Composite composite;
	private boolean firstVisit = true;
	private SelectionAdapter linkListener;
	
	public AbstractDeploymentSetupPage(String pageName, String title, DeploymentSetupWizardDescriptor model) {
		super(pageName, title, AbstractUIPlugin.imageDescriptorFromPlugin("com.alrarix.tools.bbt.ui", "$nl$/icons/wizban/setupwizard.png")); //$NON-NLS-1$ //$NON-NLS-2$
		this.model = model;
	}

	@Override
	public void createControl(Composite parent) {
		composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(1, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		setControl(composite);
	}

	protected void pageChangingNext(PageChangingEvent event) {
	}
	
	protected void pageChangingPrevious(PageChangingEvent event) {	
	}

	protected void pageChanged(PageChangedEvent event) {
		// Events for other pages are ignored. firstVisit is true only the first time this page
		// becomes the selected page, and false on every later return.
		if (event.getSelectedPage() == this) {
			pageChanged(event, firstVisit);
			firstVisit = false;
		}
	}

	/**
	 * Hook for subclasses. Called only while this page is selected, after the two-argument form
	 * has decided whether this is the first visit.
	 */
	protected void pageChanged(PageChangedEvent event, boolean firstVisit) {	
	}
	
	protected static void createVerticalSpacer(Composite parent) {
		createVerticalSpacer(parent, 10);
	}

	/**
	 * Create a vertical spacer (white space) in the provided composite of the
	 * given height in pixels parent layout must be a {@link GridLayout}.
	 * 
	 * @param parent
	 */
	protected static void createVerticalSpacer(Composite parent, int height) {
		Composite spacer = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		// Spans every column so the spacer takes a whole row. A parent that does not use
		// GridLayout fails here with ClassCastException.
		gd.horizontalSpan = ((GridLayout)parent.getLayout()).numColumns;
		gd.heightHint = height;
		spacer.setLayoutData(gd);
	}
	
	/**
	 * Create a vertical spacer (white space) in the provided composite that
	 * fills the available space. Parent layout must be a {@link GridLayout}.
	 * 
	 * @param parent
	 */
	protected static void createVerticalFillSpacer(Composite parent) {		
		Composite spacer = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_VERTICAL);
		gd.horizontalSpan = ((GridLayout)parent.getLayout()).numColumns;
		spacer.setLayoutData(gd);
	}
	
	/**
	 * Add a SelectionListener to the provided SWT {@link Link} such that when
	 * an href is clicked, the URL will be launched in an external browser.
	 * 
	 * @see #launchInBrowser(String)
	 * 
	 * @param link
	 *            the SWT Link to add the listener to
	 */
	protected void addLinkListener(Link link) {
		link.addSelectionListener(getLinkListener());
	}

	/**
	 * Return the default listener for a link such that when an href is clicked,
	 * the URL will be launched in an external browser.
	 * 
	 * @see #launchInBrowser(String)
	 * 
	 * @return a default listener for launching href link in an external
	 *         browser.
	 */
	protected SelectionListener getLinkListener() {
		// Built lazily and shared, so every link on the page uses the same listener instance.
		if (linkListener == null) {
			linkListener = new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// For an SWT Link, e.text is the href of the clicked anchor.
					launchInBrowser(e.text);
				}

			};
		}
		return linkListener;
	}

	/**
	 * Launch the provided URL string in an external browser
	 * 
	 * @param urlString
	 *            the URL string to launch
	 */
	protected void launchInBrowser(String urlString) {
		IWebBrowser browser = null;
		try {
			browser = PlatformUI.getWorkbench().getBrowserSupport()
					.getExternalBrowser();
			// If no external browser is available, nothing happens and no message is shown.
			if (browser != null) {
				browser.openURL(new URL(urlString));
			}
		} catch (PartInitException e) {
			MessageDialog.openError(getShell(),
					Messages.AbstractDeploymentSetupPage_errorLaunchingBrowser, e.getLocalizedMessage());
		} catch (MalformedURLException e) {
			MessageDialog.openError(getShell(),
					Messages.AbstractDeploymentSetupPage_errorLaunchingBrowser, e.getLocalizedMessage());
		}
	}
	
	/**
	 * Set the provided control visibility to the provided setting and also
	 * adjust the GridData height hint so that layout isn't affected by the fact
	 * that the control is invisible.
	 * 
	 * @param control
	 *            the control to adjust visibility on
	 * @param visible
	 *            true to make the control visible, false otherwise
	 */
	protected void setControlVisibility(Control control, boolean visible) {
		control.setVisible(visible);
		Object ld = control.getLayoutData();
		if (ld instanceof GridData) {
			GridData gd = (GridData) ld;
			// -1 is SWT.DEFAULT, which restores the natural height. 0 makes the hidden control
			// take up no height.
			gd.heightHint = visible ? -1 : 0;
		}
	}
	
	/**
	 * @see DialogPage#setErrorMessage(String)
	 * @param status
	 * 			a status object that will be used as the source of the error
	 * 			message(s)
	 */
	public void setErrorMessageFrom(IStatus status) {
		// The top-level message always goes to the page header.
		setErrorMessage(status.getMessage());
		// A multi-status also opens a modal dialog that lists its error, warning and info
		// children. The details button is hidden and the list is built straight away.
		if (status.isMultiStatus()) {
			new ErrorDialog(getShell(), getTitle(), null, status, IStatus.ERROR | IStatus.WARNING | IStatus.INFO) {
				
				@Override
				protected Control createContents(Composite parent) {
					Control control = super.createContents(parent);
					createDropDownList((Composite) control);
					return control;
				}
				
				@Override
				protected boolean shouldShowDetailsButton() {
					return false;
				}
			}.open();
		}
	}
}
