/*
 * Drives a deployment setup wizard whose pages all share one DeploymentSetupWizardDescriptor
 * model, built from an SDK descriptor and a persisted settings section. Pages live in a name-keyed
 * map instead of being added one by one. getNextPage routes between them from model state:
 * developer type, enabled devices, signing registration choice and the stored developer
 * certificate. In a WizardDialog, page-changing and page-changed events are forwarded to the
 * current page. performFinish creates or reuses a target for each enabled device and stores its
 * credentials. It saves the model unless a target creation returned null or the background run
 * threw.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.TargetCredentials;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.BiMap;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeviceDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.RegisterSigningRegistrationDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;
import com.alrarix.tools.bbt.ui.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;
import org.eclipse.jface.dialogs.IPageChangedListener;
import org.eclipse.jface.dialogs.IPageChangingListener;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.IWizardContainer;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.jface.wizard.WizardDialog;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Composite;

/**
 * Implements the Deployment Setup Wizard.
 * 
 */
@SuppressWarnings("restriction")
public class DeploymentSetupWizard extends Wizard {

	/**
	 * Links each device type to its page name in both directions. getNextPage maps a device page
	 * back to its type, asks the model for the next enabled type, then maps that type forward to a
	 * page.
	 */
	private static final BiMap<TargetType, String> deviceTypeToWizardPage = new BiMap<TargetType, String>();

	static {
		// This literal must match the key of the simulator page in the pages map.
		deviceTypeToWizardPage.put(TargetType.SIMULATOR, "Simulator"); //$NON-NLS-1$
		deviceTypeToWizardPage.put(TargetType.USB, DeploymentSetupUSBDevicePage.NAME);
		deviceTypeToWizardPage.put(TargetType.WIFI, DeploymentSetupWiFiDevicePage.NAME);
	}
	private final DeploymentSetupWizardDescriptor model;
	private Map<String, AbstractDeploymentSetupPage> pages;
	private IPageChangingListener pageChangingListener;
	private IPageChangedListener pageChangedListener;
	private IDialogSettings settings;

	public DeploymentSetupWizard(IBlackBerryTabletSDKDescriptor sdk) {
		// The settings section is installed before the model is built because the model is
		// constructed with it.
		setDialogSettings(createSettings());
		settings = getDialogSettings();
		this.model = new DeploymentSetupWizardDescriptor(sdk, settings);

		// Page order in this HashMap carries no meaning. The order users see comes only from
		// getNextPage.
		pages = new HashMap<String, AbstractDeploymentSetupPage>();
		pages.put("DeveloperType", new DeploymentSetupDeveloperTypePage(model)); //$NON-NLS-1$
		pages.put(DeploymentSetupDeviceTypePage.NAME, new DeploymentSetupDeviceTypePage(model));
		pages.put("Simulator", new DeploymentSetupSimulatorPage(model)); //$NON-NLS-1$
		pages.put(DeploymentSetupUSBDevicePage.NAME, new DeploymentSetupUSBDevicePage(model));
		pages.put(DeploymentSetupWiFiDevicePage.NAME, new DeploymentSetupWiFiDevicePage(model));
		pages.put("SigningIntro", new DeploymentSetupSigningIntroPage(model)); //$NON-NLS-1$
		pages.put("SigningRegistration", new DeploymentSetupSigningRegistrationPage(model)); //$NON-NLS-1$
		pages.put("DeveloperCertificate", new DeploymentSetupDeveloperCertificatePage(model)); //$NON-NLS-1$
		pages.put("SigningExport", new DeploymentSetupSigningExportPage(model)); //$NON-NLS-1$
		pages.put("CorporateLeadDebugToken", new DeploymentSetupCorporateLeadDebugTokenPage( //$NON-NLS-1$
				model));
		pages.put("CorporateDeveloperDebugToken", //$NON-NLS-1$
				new DeploymentSetupCorporateDeveloperDebugTokenPage(model));
		pages.put("IndividualDeveloperDebugToken", //$NON-NLS-1$
				new DeploymentSetupIndividualDeveloperDebugTokenPage(model));
		pages.put("Summary", new DeploymentSetupSummaryPage(model)); //$NON-NLS-1$

		// The pages are not registered through addPage, so each is tied to this wizard here
		// instead.
		for (IWizardPage page : pages.values()) {
			page.setWizard(this);
		}

		setWindowTitle(Messages.DeploymentSetupWizard_windowTitle);
		setForcePreviousAndNextButtons(true);
		// Lets performFinish run target creation through the container's run method with a
		// progress bar.
		setNeedsProgressMonitor(true);
		setHelpAvailable(false);
	}

	@Override
	public void setContainer(IWizardContainer wizardContainer) {
		super.setContainer(wizardContainer);
		IWizardContainer container = getContainer();
		// The page listener methods exist only on WizardDialog, so other containers get no
		// forwarding.
		if (wizardContainer instanceof WizardDialog) {
			pageChangingListener = new IPageChangingListener() {

				public void handlePageChanging(PageChangingEvent event) {
					// A move counts as Next when the target equals what getNextPage gives for the
					// current page, otherwise as Back. The cast holds because every page in the
					// map is an AbstractDeploymentSetupPage.
					if (getNextPage((IWizardPage) event.getCurrentPage()) == event.getTargetPage()) {
						((AbstractDeploymentSetupPage) getContainer().getCurrentPage()).pageChangingNext(event);
					} else {
						((AbstractDeploymentSetupPage) getContainer().getCurrentPage()).pageChangingPrevious(event);
					}
				}
			};
			pageChangedListener = new IPageChangedListener() {

				// Notifies the page that is now current.
				public void pageChanged(PageChangedEvent event) {
					((AbstractDeploymentSetupPage) getContainer().getCurrentPage()).pageChanged(event);
				}
			};
			((WizardDialog) container).addPageChangingListener(pageChangingListener);
			((WizardDialog) container).addPageChangedListener(pageChangedListener);
		}
	}

	public IWizardPage getStartingPage() {
		return getPage("DeveloperType"); //$NON-NLS-1$
	}

	/**
	 * Finish is enabled on Summary, or on one of the three debug token pages once that page
	 * reports itself complete. For example, a complete CorporateLeadDebugToken page allows
	 * finishing without visiting Summary.
	 */
	public boolean canFinish() {
		String currentPage = getContainer().getCurrentPage().getName();
		if ("Summary".equals(currentPage)) { //$NON-NLS-1$
			return true;
		} else {
			if ("CorporateDeveloperDebugToken".equals(currentPage) //$NON-NLS-1$
					|| "CorporateLeadDebugToken".equals(currentPage) //$NON-NLS-1$
					|| "IndividualDeveloperDebugToken".equals(currentPage)) { //$NON-NLS-1$
				if (getContainer().getCurrentPage().isPageComplete()) {
					return true;
				}
			}
		}
		return false;
	}

	public IWizardPage getNextPage(IWizardPage page) {
		String name = page.getName();
		if ("DeveloperType".equals(name)) { //$NON-NLS-1$
			return getPage(DeploymentSetupDeviceTypePage.NAME);
		} else if (DeploymentSetupDeviceTypePage.NAME.equals(name)
				|| "Simulator".equals(name) //$NON-NLS-1$
				|| DeploymentSetupUSBDevicePage.NAME.equals(name)
				|| DeploymentSetupWiFiDevicePage.NAME.equals(name)) {
			// Reached from the device type page or any device page. The model picks the next
			// enabled device type, and a missing page falls through to the developer-type routing
			// below.
			TargetType nextType = model
					.getNextEnabledDeviceType(deviceTypeToWizardPage.getReverse(page.getName()));

			IWizardPage nextPage = getPage(deviceTypeToWizardPage.get(nextType));
			if (nextPage == null) {
				// With no further device page, individual developers and corporate leads go on to
				// signing. Corporate developers skip signing and go to a debug token page, or to
				// Summary when none applies. Other developer types leave nextPage null.
				switch (model.getDeveloperType()) {
				case INDIVIDUAL_DEVELOPER:
				case CORPORATE_LEAD:
					nextPage = getPage("SigningIntro"); //$NON-NLS-1$
					break;
				case CORPORATE_DEVELOPER:
					nextPage = getDebugTokenPage();
					if (nextPage == null) {
						nextPage = getPage("Summary"); //$NON-NLS-1$
					}
					break;
				}
			}
			return nextPage;
		} else if ("SigningIntro".equals(name)) { //$NON-NLS-1$
			IWizardPage nextPage;
			// Unregistered users go to registration. Users who are already registered but lack a
			// valid stored certificate go to DeveloperCertificate. Everyone else goes to a debug
			// token page or to Summary.
			if (model.getSelectedSigningRegistration().equals(SigningRegistrationType.NOT_REGISTERED)) {
				nextPage = getPage("SigningRegistration"); //$NON-NLS-1$
			} else if (model.getSelectedSigningRegistration().equals(SigningRegistrationType.REGISTERED_EXISTING)
					&& !isDeveloperCertificateValid()) {
				nextPage = getPage("DeveloperCertificate"); //$NON-NLS-1$
			} else {
				nextPage = getDebugTokenPage();
				if (nextPage == null) {
					nextPage = getPage("Summary"); //$NON-NLS-1$
				}
			}
			return nextPage;
		} else if ("SigningRegistration".equals(name)) { //$NON-NLS-1$
			// This page is reached only when NOT_REGISTERED was chosen, so the cast expects
			// register-type details. Choosing to generate a developer certificate skips the
			// certificate page.
			RegisterSigningRegistrationDetails details = (RegisterSigningRegistrationDetails) model
					.getSigningRegistrationDetails(model.getSelectedSigningRegistration());
			if (details.isGenerateDevCert()) {
				return getPage("SigningExport"); //$NON-NLS-1$
			} else {
				return getPage("DeveloperCertificate"); //$NON-NLS-1$
			}
		} else if ("DeveloperCertificate".equals(name)) { //$NON-NLS-1$
			return getPage("SigningExport"); //$NON-NLS-1$
		} else if ("SigningExport".equals(name)) { //$NON-NLS-1$
			IWizardPage nextPage = getDebugTokenPage();
			if (nextPage == null) {
				nextPage = getPage("Summary"); //$NON-NLS-1$
			}
			return nextPage;
		} else if ("CorporateLeadDebugToken".equals(name) //$NON-NLS-1$
				|| "IndividualDeveloperDebugToken".equals(name) //$NON-NLS-1$
				|| "CorporateDeveloperDebugToken".equals(name)) { //$NON-NLS-1$
			return getPage("Summary"); //$NON-NLS-1$
		} else if ("Summary".equals(name)) { //$NON-NLS-1$
			return null;
		} else {
			// Any page added to the map must also be routed here, or Next throws for it.
			throw new IllegalArgumentException(NLS.bind("Unknown wizard page {0}", name)); //$NON-NLS-1$
		}
	}

	/**
	 * Checks if the stored developer certificate is valid.
	 * 
	 * @return <code>true</code> if a certificate path is stored and the
	 *         certificate is valid
	 */
	public boolean isDeveloperCertificateValid() {
		// A missing path returns false without asking the SDK.
		String path = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore()
				.get("DEVELOPER_CERTIFICATE_PATH", (String) null); //$NON-NLS-1$
		if (path == null) {
			return false;
		}
		IStatus status = model.getSDK().getBarSigner().getDeveloperCertificateStatus(path);
		return status.isOK();
	}

	/**
	 * Determines if and what type of debug token page should be shown. If a
	 * device type is selected which does not require a debug token page, this
	 * method will return null.
	 * 
	 * @return Lead page, Dev page, Individual page or <code>null</code>.
	 */
	public IWizardPage getDebugTokenPage() {
		IWizardPage nextPage;
		// A corporate lead who picked USING_SIM_REGISTER_LATER falls through to the individual
		// case. The lead then gets the IndividualDeveloperDebugToken page if USB or WiFi is
		// enabled, and null when only the simulator is enabled.
		switch (model.getDeveloperType()) {
		case CORPORATE_LEAD:
			if (!SigningRegistrationType.USING_SIM_REGISTER_LATER.equals(model.getSelectedSigningRegistration())) {
				nextPage = getPage("CorporateLeadDebugToken"); //$NON-NLS-1$
				break;
			}
		case INDIVIDUAL_DEVELOPER:
			if (model.isDeviceEnabled(TargetType.USB) || model.isDeviceEnabled(TargetType.WIFI)) {
				nextPage = getPage("IndividualDeveloperDebugToken"); //$NON-NLS-1$
			} else {
				nextPage = null;
			}
			break;
		case CORPORATE_DEVELOPER:
			if (model.isDeviceEnabled(TargetType.USB) || model.isDeviceEnabled(TargetType.WIFI)) {
				nextPage = getPage("CorporateDeveloperDebugToken"); //$NON-NLS-1$
			} else {
				nextPage = null;
			}
			break;
		default:
			nextPage = null;
		}
		return nextPage;
	}

	/**
	 * Returns a wizard page by its name.
	 * 
	 * @param name
	 *            Name of the wizard page
	 * @return Wizard page or <code>null</code>.
	 */
	public IWizardPage getPage(String name) {
		// Unknown names give null, which getNextPage relies on to detect that a device type has no
		// page.
		return (IWizardPage) pages.get(name);
	}

	public IWizardPage[] getPages() {
		return pages.values().toArray(new IWizardPage[pages.size()]);
	}

	public boolean performFinish() {
		// A one-element array lets the anonymous runnable report failure back to this method.
		final boolean[] result = new boolean[] { true };
		// With no enabled devices nothing is created, and the model is saved straight away.
		if (model.getEnabledDevices().size() > 0) {
			try {
				// Forks a separate thread for the work and does not allow cancelling it.
				getContainer().run(true, false, new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
						// Ten units per device: one for listing targets, one after the search and
						// eight when an existing target is reused. A newly created target gets a
						// sub-monitor of zero ticks, so only two of its ten units advance.
						monitor.beginTask(Messages.DeploymentSetupWizard_creatingTargets, model.getEnabledDevices()
								.size() * 10);
						ITargetProvider targetProvider = ITargetProviderRegistry.INSTANCE.getProvider();
						for (DeviceDetails deviceDetails : model.getEnabledDevices()) {

							ITarget target = null;

							// Check if the device is already registered with
							// the SDK. In case of simulators or multiple
							// runs of the wizard multiple devices might be
							// reported with the same host name.
							List<ITarget> targets = new ArrayList<ITarget>();
							// Targets are listed again for every device, so a target created for
							// an earlier device in this loop can be matched.
							targetProvider.getTargets(targets, new SubProgressMonitor(monitor, 1));
							for (ITarget t : targets) {
								String name = t.getName();
								String hostname = t.getHostname();
								// A target matches only if its name starts with the type's prefix
								// and its hostname is equal. The first match is reused.
								if (name == null || !name.startsWith(deviceDetails.getType().getTargetNamePrefix())) {
									continue;
								}
								if (hostname == null || !hostname.equals(deviceDetails.getHostname())) {
									continue;
								}
								target = t;
								break;
							}
							monitor.worked(1);
							if (target == null) {
								// Tries the bare prefix, then prefix1 up to prefix99, skipping
								// names the provider rejects. If the bare prefix and prefix1 are
								// rejected, prefix2 is tried. Only the first valid name gets a
								// creation attempt.
								for (int i = 0; i < 100; i++) {
									String deviceName = i == 0 ? deviceDetails.getType().getTargetNamePrefix() : NLS
											.bind("{0}{1}", deviceDetails.getType().getTargetNamePrefix(), i); //$NON-NLS-1$
									if (!targetProvider.validateTargetName(deviceName).isOK()) {
										continue;
									}

									monitor.setTaskName(NLS.bind(Messages.DeploymentSetupWizard_creatingTarget,
											deviceName, deviceDetails.getHostname()));

									target = targetProvider.createTarget(deviceName, deviceDetails.getHostname(),
											deviceDetails.getPassword(), new SubProgressMonitor(monitor, 0));
									if (target == null) {
										// A failed creation marks the finish as failed, but the
										// remaining devices are still processed.
										result[0] = false;
									} else {
										persistCredentials(target, deviceDetails.getPassword());
									}
									break;
								}
							} else {
								// A reused target has its stored credentials replaced with the
								// password entered in the wizard.
								persistCredentials(target, deviceDetails.getPassword());
								monitor.worked(8);
							}
						}
						monitor.done();
					}
				});
			} catch (InvocationTargetException e) {
				// Returning false from performFinish keeps the dialog open.
				Activator.error(e);
				result[0] = false;
			} catch (InterruptedException e) {
				Activator.error(e);
				result[0] = false;
			}
		}
		if (result[0]) {
			// The model is saved only on success.
			model.save();
		}
		return result[0];
	}

	private static void persistCredentials(ITarget target, String password) {
		// A null password is stored as an empty string.
		PersistedTargetCredentialsProvider.setCredentials(target, new TargetCredentials(password == null ? "" : password), //$NON-NLS-1$
				true);
	}

	public void createPageControls(Composite pageContainer) {
		for (IWizardPage page : pages.values()) {
			// Controls for every page are created at once, not when each page is first shown.
			page.createControl(pageContainer);
		}
	}

	public void dispose() {
		super.dispose();
		// The null checks skip removal when the container was not a WizardDialog, since no
		// listeners were registered then.
		if (pageChangingListener != null) {
			((WizardDialog) getContainer()).removePageChangingListener(pageChangingListener);
			pageChangingListener = null;
		}
		if (pageChangedListener != null) {
			((WizardDialog) getContainer()).removePageChangedListener(pageChangedListener);
			pageChangedListener = null;
		}
	}

	public static IDialogSettings createSettings() {
		// One section named after this class holds the wizard's settings, and it is created on
		// first use.
		IDialogSettings result = Activator.getDefault().getDialogSettings()
				.getSection(DeploymentSetupWizard.class.getName());
		if (result == null) {
			result = Activator.getDefault().getDialogSettings().addNewSection(DeploymentSetupWizard.class.getName());
		}
		return result;
	}

}
