/*
 * Gives every installer wizard page a shared frame. A header band with an icon sits above a white
 * content area, and subclasses add their widgets to that content area in createControl. The base
 * class creates and owns a bold font and an italic font that subclasses use, and disposes of them
 * in dispose. Completion is a plain flag that subclasses set, and pageChanged, updateModel and
 * syncUIFromModel are the hooks each page implements.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import com.alrarix.tools.ide.sdk.installer.nls.Messages;
import com.alrarix.tools.utils.ui.controls.CenteredLayout;

import org.eclipse.core.runtime.Assert;
import org.eclipse.jface.resource.JFaceResources;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;

/**
 * Subclasses must call super.createControl before building widgets, since that call creates
 * composite, the fonts and containerDialog.
 */
public abstract class AbstractSDKInstallationWizardPage extends WizardPage {

	private static final int BOLD_FONT_SIZE = 14;
	protected Composite composite;
	protected Font boldFont;
	protected Font itialicFont;
	/**
	 * The percentage given to the content area's CenteredLayout; each subclass chooses it.
	 */
	private final int horizontalPercentage;

	/**
	 * Returned by isPageComplete. Subclasses set it to true to enable wizard navigation.
	 */
	protected boolean pageCompleted = false;

	protected SDKInstallerWizardModel wizardModel;

	/**
	 * Assigned in createControl and used there to look up named header colors.
	 */
	protected SDKInstallerWizardDialog containerDialog;

	public AbstractSDKInstallationWizardPage(String pageName, int horizontalPercentage, SDKInstallerWizardModel model) {
		super(pageName);
		setTitle(Messages.SDKInstallWizard_DownloadInstallSDK);
		setDescription(Messages.SDKInstallWizard_DownloadInstallSDK);
		this.horizontalPercentage = horizontalPercentage;
		this.wizardModel = model;
	}
	
	/**
	 * Disposes of only the two fonts this class created; no other resources are freed here.
	 */
	public void dispose() {
		if (boldFont != null && !boldFont.isDisposed()) {
			boldFont.dispose();
		}
		if (itialicFont != null && !itialicFont.isDisposed()) {
			itialicFont.dispose();
		}
	}

	@Override
	public void createControl(final Composite parent) {
		// Pages only work inside SDKInstallerWizardDialog, which supplies the header colors; any
		// other container fails the assertion.
		IWizardContainer wizardContainer = getContainer();
		if (wizardContainer instanceof SDKInstallerWizardDialog) {
			containerDialog = (SDKInstallerWizardDialog) wizardContainer;
		} else {
			Assert.isTrue(false, "Installer wizard page's container must be SDKInstallerWizardDialog"); //$NON-NLS-1$
		}

		// SWT's getFontData returns copies, so resizing them to 14 points leaves the shared banner
		// font unchanged.
		FontData[] fontdata = JFaceResources.getBannerFont().getFontData();
		for (int i = 0; i < fontdata.length; i++) {
			fontdata[i].setHeight(BOLD_FONT_SIZE);
		}
		boldFont = new Font(Display.getCurrent(), fontdata);

		fontdata = JFaceResources.getDefaultFont().getFontData();
		for (int i = 0; i < fontdata.length; i++) {
			fontdata[i].setStyle(SWT.ITALIC);
		}
		itialicFont = new Font(Display.getCurrent(), fontdata);

		Composite wrapper = new Composite(parent, SWT.NONE);
		wrapper.setLayout(new FormLayout());
		wrapper.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));

		Composite grey = new Composite(wrapper, SWT.NONE);
		grey.setLayout(new CenteredLayout());
		grey.setBackground(containerDialog.getColor("com.alrarix.tools.ide.sdk.installer.ui.header_background")); //$NON-NLS-1$
		FormData formData = new FormData();
		formData.top = new FormAttachment(0);
		// The header band takes the top 40 percent of the page, and the content area takes the
		// rest from 40 to 100.
		formData.bottom = new FormAttachment(40);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		grey.setLayoutData(formData);

		// creating contents
		Composite headerContents = new Composite(grey, SWT.NONE);
		headerContents.setLayout(new GridLayout(2, false));
		headerContents.setBackground(containerDialog.getColor("com.alrarix.tools.ide.sdk.installer.ui.header_background")); //$NON-NLS-1$
		Label icon = new Label(headerContents, SWT.NONE);
		icon.setImage(SDKInstallerUIPlugin.getDefault().getImage("installer_text_arrow")); //$NON-NLS-1$
		icon.setBackground(containerDialog.getColor("com.alrarix.tools.ide.sdk.installer.ui.header_background")); //$NON-NLS-1$

		composite = new Composite(wrapper, SWT.NONE);
		composite.setLayout(new CenteredLayout(horizontalPercentage, 90, SWT.CENTER, SWT.CENTER));
		composite.setBackground(getShell().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		// INHERIT_FORCE makes widgets that subclasses add inherit the white background.
		composite.setBackgroundMode(SWT.INHERIT_FORCE);
		formData = new FormData();
		formData.top = new FormAttachment(40);
		formData.bottom = new FormAttachment(100);
		formData.left = new FormAttachment(0);
		formData.right = new FormAttachment(100);
		composite.setLayoutData(formData);
		// The wrapper, not composite, becomes the page's control, so both the header and the
		// content appear.
		setControl(wrapper);
	}

	@Override
	public boolean isPageComplete() {
		return pageCompleted;
	}
	
	/**
	 * Refreshes Next and Back only when the page belongs to an SDKInstallerWizard, after
	 * isPageComplete may have changed.
	 */
	protected void refreshWizardNavigationButtons() {
		if (this.getWizard() instanceof SDKInstallerWizard) {
			this.getWizard().getContainer().updateButtons();
		}
	}
	
	protected boolean cancelPressed() {
		return true;
	}

	/**
	 * get called when next/back is pressed.
	 */
	public abstract void pageChanged();

	public abstract void updateModel();
	
	public abstract void syncUIFromModel();
}
