/*
 * Base page for the deployment setup wizard; it holds the shared wizard model and offers layout
 * helpers to subclasses. createControl builds a one-column, fully filling composite that
 * subclasses fill with their own controls. createStatusBlock places a status area. The page-change
 * hooks are empty here, for subclasses to override. Static helpers add spacer rows, and instance
 * helpers open a URL in the external browser or hide a control and collapse its grid row.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;

import java.net.MalformedURLException;
import java.net.URL;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.browser.IWebBrowser;
import org.eclipse.ui.plugin.AbstractUIPlugin;

public abstract class AbstractDeploymentSetupPage extends WizardPage {

	protected static final int WIDTH_HINT = 575;
	
	/**
	 * The wizard's shared descriptor, set once in the constructor, that all pages read from and
	 * write to.
	 */
	protected final DeploymentSetupWizardDescriptor model;
	/**
	 * Stays null until createControl runs; subclasses should call super.createControl before
	 * adding children to it.
	 */
	protected Composite composite;
	/**
	 * Stays null until createStatusBlock is called, so subclasses that set a status must create
	 * the block first.
	 */
	protected StatusBlock statusBlock;
	
	public AbstractDeploymentSetupPage(String pageName, String title, DeploymentSetupWizardDescriptor model) {
		// The $nl$ path segment lets the platform pick a locale-specific variant of the banner
		// image if one exists.
		super(pageName, title, AbstractUIPlugin.imageDescriptorFromPlugin("com.alrarix.tools.bbt.ui", "$nl$/icons/wizban/setupwizard.png"));
		this.model = model;
		setDescription(Messages.AbstractDeploymentSetupPage_description);
	}
	
	@Override
    public void createControl(Composite parent) {
        composite = new Composite(parent, SWT.NULL);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        // Registering the composite as the page control is what lets the wizard show this page.
        setControl(composite);
    }
	
	protected void createStatusBlock(Composite parent, int horizontalSpan, String defaultMessage, String defaultError) {
		// The status block goes into the given parent, so horizontalSpan should fit that parent's
		// column count.
		statusBlock = new StatusBlock(parent, SWT.NULL);		
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalSpan = horizontalSpan;
		statusBlock.setLayoutData(gd);
		statusBlock.setDefaultMessage(defaultMessage);
		statusBlock.setDefaultError(defaultError);
	}
	
	/*	
	 * Hooks that subclasses may implement to run work when the wizard moves
	 * to the next or the previous page.
	 */
	protected void pageChangingNext(PageChangingEvent event) { }
	protected void pageChangingPrevious(PageChangingEvent event) { }

	/*
	 * Hook that subclasses may implement to react when this page becomes
	 * the current page of the wizard.
	 */
	protected void pageChanged(PageChangedEvent event) { }
		   
	protected static void createVerticalSpacer(Composite parent) {
	    createVerticalSpacer(parent, 1);
	}
	
	protected static void createVerticalSpacer(Composite parent, int horizontalSpan) {
	    // A fixed 10-pixel-high empty row that spans horizontalSpan columns; the span should not
	    // exceed the parent grid's column count.
	    Composite spacer = new Composite(parent, SWT.NULL);
	    GridData gd = new GridData(GridData.FILL_HORIZONTAL);
	    gd.horizontalSpan = horizontalSpan;
	    gd.heightHint = 10;
	    spacer.setLayoutData(gd);
	}

	protected static void createVerticalFillSpacer(Composite parent) {
	    createVerticalFillSpacer(parent, 1);
	}
	
	protected static void createVerticalFillSpacer(Composite parent, int horizontalSpan) {
	    // Has no height hint, so its height comes from the vertical fill of its grid cell rather
	    // than a fixed value.
	    Composite spacer = new Composite(parent, SWT.NULL);
	    GridData gd = new GridData(GridData.FILL_VERTICAL);
	    gd.horizontalSpan = horizontalSpan;
	    spacer.setLayoutData(gd);
	}
	
	protected void launchInBrowser(String urlString) {
		IWebBrowser browser = null;
		try {
			browser = PlatformUI.getWorkbench().getBrowserSupport().getExternalBrowser();
			// If no external browser is available, the call does nothing and shows no message.
			if(browser != null) {
				browser.openURL(new URL(urlString));
			}
		} catch (PartInitException e) {
		    // A browser start failure and a malformed URL both show the same error title, with the
		    // exception's message as the text.
		    MessageDialog.openError(getShell(), 
		    		Messages.AbstractDeploymentSetupPage_errorLaunchingBrowser, 
		    		e.getLocalizedMessage());
		} catch (MalformedURLException e) {
            MessageDialog.openError(getShell(), 
            		Messages.AbstractDeploymentSetupPage_errorLaunchingBrowser, 
                    e.getLocalizedMessage());
		}
	}
	
	protected void setControlVisibility(Control control, boolean visibility) {		
		control.setVisible(visibility);
		Object ld = control.getLayoutData();
		// Only GridData is adjusted: a height hint of 0 collapses the row and SWT.DEFAULT restores
		// the natural height. Other layout data only has its visibility toggled, and the caller
		// still has to re-layout the parent for the change to show.
		if(ld instanceof GridData) {
			GridData gd = (GridData)ld;
			gd.heightHint = visibility ? SWT.DEFAULT : 0;
		}
	}

}
