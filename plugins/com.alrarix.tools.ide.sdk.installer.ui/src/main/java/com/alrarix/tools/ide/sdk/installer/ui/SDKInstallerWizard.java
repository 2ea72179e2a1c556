/*
 * Probes connectivity before building its pages. It reaches a fixed URL, refreshes the SDK manager
 * and needs at least one available SDK, and on any failure puts a CriticalErrorPage ahead of the
 * usual device selection, pairing, API level and progress pages. Every page shares one
 * SDKInstallerWizardModel. When hosted by SDKInstallerWizardDialog it notifies each newly shown
 * AbstractSDKInstallationWizardPage through pageChanged.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;

import java.net.URI;
import java.util.Collection;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.Wizard;

public class SDKInstallerWizard extends Wizard {

	protected DeviceSelectionPageWizardPage deviceSelPage;
	protected PairDeviceWizardPage pairDevicePage;
	protected APILevelSelectionWizardPage apiLevelSelectionPage;
	protected SDKInstallationProgressWizardPage installProgressPage;
	protected CriticalErrorPage criticalErrorPage;

	protected SDKInstallerWizardModel wizardModel = new SDKInstallerWizardModel();

	private IPageChangedListener pageChangedListener; 
	
	@Override
	public boolean performFinish() {
		// Finishing does no work here; the pages and the dialog handle installation.
		return true;
	}

	@Override
	public void addPages() {
		
		// Starts at NO_INTERNET_ACCESS. Example: internet reachable and refresh OK but no
		// available SDKs leaves the status at NO_INTERNET_ACCESS, so the error page is still
		// shown.
		SDKInstallerWizardModel.Connection_Status status = SDKInstallerWizardModel.Connection_Status.NO_INTERNET_ACCESS;
		boolean hasInternet = testInternetConnection();
		if(hasInternet){
			IStatus getBaseLineStatus = fetchAPIBaseline(new NullProgressMonitor());
			if(getBaseLineStatus.isOK()){
				Collection<IInstallableSdkComponent> availableSdks = ISDKManager.INSTANCE.getAvailableSDKs();
				if(availableSdks != null && !availableSdks.isEmpty()){
					status = SDKInstallerWizardModel.Connection_Status.GOOD_ACCESS;
				}
			}else{
				status = SDKInstallerWizardModel.Connection_Status.NO_ACCESS_TO_SDK_UPDATESITE;
			}
		}
		
		// The error page comes first, but the normal pages are still added after it.
		if(status != SDKInstallerWizardModel.Connection_Status.GOOD_ACCESS){
			criticalErrorPage = new CriticalErrorPage(wizardModel,status);
			addPage(criticalErrorPage);
		}
		deviceSelPage = new DeviceSelectionPageWizardPage(wizardModel);
		addPage(deviceSelPage);
		pairDevicePage = new PairDeviceWizardPage(wizardModel);
		addPage(pairDevicePage);
		apiLevelSelectionPage = new APILevelSelectionWizardPage(wizardModel);
		addPage(apiLevelSelectionPage);
		installProgressPage = new SDKInstallationProgressWizardPage(wizardModel);
		addPage(installProgressPage);
	}

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);

		IWizardContainer container = getContainer();
		
		// Only this dialog type supports page-changed listeners here, so other containers get no
		// notifications.
		if ((wizardContainer instanceof SDKInstallerWizardDialog)) {
			pageChangedListener= new IPageChangedListener() {
				@Override
				public void pageChanged(PageChangedEvent event) {
					Object element = event.getSelectedPage();
					if(element instanceof AbstractSDKInstallationWizardPage){
						((AbstractSDKInstallationWizardPage)element).pageChanged();
					}
				}
			};
			((SDKInstallerWizardDialog)container).addPageChangedListener(pageChangedListener);
		}
	}

	@Override
	public boolean needsProgressMonitor() {
		return true;
	}

	/**
	 * Never throws: a failed refresh is logged and returned as an ERROR status with the
	 * exception's message.
	 */
	static IStatus fetchAPIBaseline(IProgressMonitor monitor) {
		IStatus status = Status.OK_STATUS;
		try {
			ISDKManager.INSTANCE.refresh(false, monitor);
		} catch (Exception e) {
			SDKInstallerUIPlugin.error(e);
			status = new Status(IStatus.ERROR, SDKInstallerUIPlugin.PLUGIN_ID, e.getMessage());
		}
		return status;
	}

	/**
	 * True only when handleURIRedirect returns a non-null URI; any exception is logged and counts
	 * as no connection.
	 */
	static boolean testInternetConnection() {
		URI blackberryURL = null;
		try {
			blackberryURL = SdkManagerUtils.handleURIRedirect(URI.create("http://www.vendor.example")); //$NON-NLS-1$
			} catch (Exception e) {
				SDKInstallerUIPlugin.error(e);
			}
		if (blackberryURL != null) {
			return true;
		} else {
			return false;
		}
	}
}
