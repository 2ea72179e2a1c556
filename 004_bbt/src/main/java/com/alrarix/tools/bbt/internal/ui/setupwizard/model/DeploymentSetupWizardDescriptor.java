package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.ITargetCredentialsProviderRegistry;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.IDialogSettings;

/**
 * Represents the content/data that the user inputs via the pages of the wizards.
 * Page runners are expected to operate on this descriptor to record state
 * 
 * 
 */
public class DeploymentSetupWizardDescriptor {

	private DeveloperType developerType;

	/**
	 * Insertion order (SIMULATOR, USB, WIFI, set in the constructor) fixes the order of
	 * getEnabledDevices and of next/previous device navigation, so this must stay a LinkedHashMap.
	 */
	private LinkedHashMap<TargetType,DeviceDetails> deviceDetails = new LinkedHashMap<TargetType,DeviceDetails>();

	private Map<SigningRegistrationType,SigningRegistrationDetails> signingRegistrationDetails = new HashMap<SigningRegistrationType,SigningRegistrationDetails>();
	
	private Map<DeveloperCertificateType,DeveloperCertificateDetails> developerCertificateDetails = new HashMap<DeveloperCertificateType,DeveloperCertificateDetails>();
	
	private Map<DeveloperType,DebugTokenDetails> debugTokenDetails = new HashMap<DeveloperType, DebugTokenDetails>();
	
	private SigningRegistrationType selectedSigningRegistration;
	
	private DeveloperCertificateType selectedDeveloperCertificate;

	private IBlackBerryTabletSDKDescriptor sdk;

	private final IDialogSettings settings;

	/**
	 * Creates a new descriptor for the given sdk
	 * @param sdk
	 * @param settings
	 */
	public DeploymentSetupWizardDescriptor(IBlackBerryTabletSDKDescriptor sdk, IDialogSettings settings) {
		this.sdk = sdk;
		this.settings = settings;
		// setup with default values
		developerType = DeveloperType.INDIVIDUAL_DEVELOPER;
		
		// Every TargetType passed to isDeviceEnabled, setDeviceEnabled or getDeviceDetails needs
		// an entry here; a missing key makes the first two throw NullPointerException.
		deviceDetails.put(TargetType.SIMULATOR, new DeviceDetails(TargetType.SIMULATOR));
		deviceDetails.put(TargetType.USB, new DeviceDetails(TargetType.USB));
		deviceDetails.put(TargetType.WIFI, new DeviceDetails(TargetType.WIFI));
		
		// This default is replaced by load() if a value was saved in an earlier run.
		selectedSigningRegistration = this.sdk.getBarSigner().isRIMKeyRegistered() ? SigningRegistrationType.REGISTERED_EXISTING : SigningRegistrationType.NOT_REGISTERED;
		signingRegistrationDetails.put(SigningRegistrationType.NOT_REGISTERED, new RegisterSigningRegistrationDetails());
		signingRegistrationDetails.put(SigningRegistrationType.REGISTERED_IMPORT, new ImportSigningRegistrationDetails());
		signingRegistrationDetails.put(SigningRegistrationType.REGISTERED_EXISTING, new ExistingSigningRegistrationDetails());
		
		selectedDeveloperCertificate = DeveloperCertificateType.CREATE;
		developerCertificateDetails.put(DeveloperCertificateType.CREATE, new CreateDeveloperCertificateDetails());
		developerCertificateDetails.put(DeveloperCertificateType.IMPORT, new ImportDeveloperCertificateDetails());
		
		debugTokenDetails.put(DeveloperType.CORPORATE_DEVELOPER, new DebugTokenDetails());
		debugTokenDetails.put(DeveloperType.CORPORATE_LEAD, new DebugTokenDetails());
		debugTokenDetails.put(DeveloperType.INDIVIDUAL_DEVELOPER, new DebugTokenDetails());

		// Runs after all defaults are in place, so saved settings and detected targets override
		// the defaults rather than the other way round.
		init();
	}

	/*
	 * Initialize based on settings from last run in ide.
	 */
	private void init() {
		load();

		// now try to set values based on installed targets, and any credentials that are stored
		ITargetProvider targetProvider = ITargetProviderRegistry.INSTANCE.getProvider();
		final List<ITarget> targets = new ArrayList<ITarget>();
		targetProvider.getTargets(targets, new NullProgressMonitor());

		// A target belongs to a type when its name starts with that type's prefix. The outer loop
		// walks a fixed list, not the map keys.
		for (TargetType deviceType : Arrays.asList(TargetType.SIMULATOR,TargetType.USB,TargetType.WIFI)) {
			DeviceDetails details = deviceDetails.get(deviceType);
			for (final ITarget t:targets) {
				String targetName = t.getName();
				// Targets with no name are skipped.
				if (targetName != null && targetName.startsWith(deviceType.getTargetNamePrefix())) {
					// enable it
					setDeviceEnabled(deviceType, true);
					// save the host/ip
					details.setHostname(t.getHostname());
					// get the password
					ITargetCredentials credentials = ITargetCredentialsProviderRegistry.INSTANCE.getCredentials(t, 1);
					if (credentials != null) {
						details.setPassword(credentials.getPassword());
					}
					break; // only the first matching target of each type is used
				}
			}
		}
		// if the developer certificate has already been set (previous setup)
		// then select it and set its path
		String devCertificatePath = BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().get("DEVELOPER_CERTIFICATE_PATH", null); //$NON-NLS-1$
		// An empty preference counts as unset. A non-empty path switches the default from CREATE
		// to IMPORT.
		if (devCertificatePath != null && devCertificatePath.length() > 0) {
			selectedDeveloperCertificate = DeveloperCertificateType.IMPORT;
			// This cast relies on the constructor having put an ImportDeveloperCertificateDetails
			// under IMPORT.
			ImportDeveloperCertificateDetails details = (ImportDeveloperCertificateDetails)developerCertificateDetails.get(DeveloperCertificateType.IMPORT);
			details.setPath(devCertificatePath);
		}
	}

	private void load() {
		String developerTypeKey = settings.get("developerType"); //$NON-NLS-1$
		if (developerTypeKey != null) {
			// valueOf throws IllegalArgumentException for a saved name that matches no constant,
			// and the exception leaves the constructor.
			developerType = DeveloperType.valueOf(developerTypeKey);
		}
		String selectedSigningRegistrationKey = settings.get("selectedSigningRegistration"); //$NON-NLS-1$
		if (selectedSigningRegistrationKey != null) {
			selectedSigningRegistration = SigningRegistrationType.valueOf(selectedSigningRegistrationKey);
		}
	}

	/**
	 * Persists state
	 */
	public void save() {
		// Only these two selections persist. Devices and the certificate choice are rebuilt from
		// targets and preferences on each run. Both fields must be non-null here.
		settings.put("developerType", developerType.name()); //$NON-NLS-1$
		settings.put("selectedSigningRegistration", selectedSigningRegistration.name()); //$NON-NLS-1$
	}

	/**
	 * Returns the developer type selected during the wizard
	 * @return the type of developer this user has indicated
	 */
	public DeveloperType getDeveloperType() {
		return developerType;
	}

	/**
	 * @param developerType
	 */
	public void setDeveloperType(DeveloperType developerType) {
		this.developerType = developerType;
	}
	/**
	 * Returns true if a device with the corresponding type is enabled
	 * @param type
	 * @return true if a device with the corresponding type is enabled
	 */
	public boolean isDeviceEnabled(TargetType type) {
		return deviceDetails.get(type).enabled;
	}
	/**
	 * Sets the state of the enabled flag for the device of the given type
	 * @param type
	 * @param enabled
	 */
	public void setDeviceEnabled(TargetType type, boolean enabled) {
		deviceDetails.get(type).setEnabled(enabled);
	}
	/**
	 * @return the selectedSigningRegistration
	 */
	public SigningRegistrationType getSelectedSigningRegistration() {
		return selectedSigningRegistration;
	}
	/**
	 * @param selectedSigningRegistration the selectedSigningRegistration to set
	 */
	public void setSelectedSigningRegistration(SigningRegistrationType selectedSigningRegistration) {
		this.selectedSigningRegistration = selectedSigningRegistration;
	}
	/**
	 * @return the selectedDeveloperCertificate
	 */
	public DeveloperCertificateType getSelectedDeveloperCertificate() {
		return selectedDeveloperCertificate;
	}
	/**
	 * @param selectedDeveloperCertificate the selectedDeveloperCertificate to set
	 */
	public void setSelectedDeveloperCertificate(DeveloperCertificateType selectedDeveloperCertificate) {
		this.selectedDeveloperCertificate = selectedDeveloperCertificate;
	}
	
	/**
	 * Returns the details associated with a device of the given type
	 * @param deviceType
	 * @return the details associated with a device of the given type
	 */
	public DeviceDetails getDeviceDetails(TargetType deviceType) {
		return deviceDetails.get(deviceType);
	}
	
	/**
	 * Returns the details that have been collected for the given signing registration type
	 * @param type
	 * @return the details that have been collected for the given signing registration type
	 */
	public SigningRegistrationDetails getSigningRegistrationDetails(SigningRegistrationType type) {
		return signingRegistrationDetails.get(type);
	}
	
	/**
	 * Returns the details that have been collected for the given developer certificate type
	 * @param type
	 * @return the details that have been collected for the given developer certificate type
	 */
	public DeveloperCertificateDetails getDeveloperCertificateDetails(DeveloperCertificateType type) {
		return developerCertificateDetails.get(type);
	}
	
	/**
	 * Returns the debug token details for the given developer type.
	 * @param type
	 * @return the debug token details for the given developer type.
	 */
	public DebugTokenDetails getDebugTokenDetails(DeveloperType type) {
		return debugTokenDetails.get(type);
	}
	/**
	 * Returns all of the device details
	 * @return an unmodifiable view of all device details
	 */
	public Map<TargetType, DeviceDetails> getDevices() {
		// make immutable
		return Collections.<TargetType, DeviceDetails>unmodifiableMap(deviceDetails);
	}
	/**
	 * Returns the sdk this wizard is setting up
	 * @return the sdk this wizard is setting up
	 */
	public IBlackBerryTabletSDKDescriptor getSDK() {
		return sdk;
	}
	/**
	 * Returns a list of devices which are enabled.
	 * @return a list of devices which are enabled.
	 */
	public List<DeviceDetails> getEnabledDevices() {
		// Results follow the map's insertion order.
		List<DeviceDetails> results = new ArrayList<DeviceDetails>(deviceDetails.size());
		for (DeviceDetails device:deviceDetails.values()) {
			if (device.isEnabled()) {
				results.add(device);
			}
		}
		return results;
	}
	/**
	 * Returns the next enabled device type after the given type, or null if the given type is the last enabled one.
	 * @param current
	 * @return the next enabled device type after the given type, or null if the given type is the last enabled device type
	 */
	public TargetType getNextEnabledDeviceType(TargetType current) {
		// Passing null yields the first enabled type. For example, with SIMULATOR and WIFI
		// enabled: next(null)=SIMULATOR, next(SIMULATOR)=WIFI, next(WIFI)=null.
		return getNextEnabledDeviceType(current, new ArrayList<DeviceDetails>(deviceDetails.values()));
	}

	/**
	 * Returns the previous enabled device type, or null if the given type is the first enabled one
	 * @param previous
	 * @return the previous enabled device type, or null if the given type is the first enabled one
	 */
	public TargetType getPreviousEnabledDeviceType(TargetType previous) {
		// Reversing the list lets the forward search walk backwards. In the same example,
		// previous(WIFI)=SIMULATOR, previous(SIMULATOR)=null, and previous(null)=WIFI.
		List<DeviceDetails> list = new ArrayList<DeviceDetails>(deviceDetails.values());
		Collections.reverse(list);
		return getNextEnabledDeviceType(previous, list);
	}

	private TargetType getNextEnabledDeviceType(TargetType current, List<DeviceDetails> devices) {
		// The enabled check comes before the match on current, so current itself is never
		// returned. If current is not in the list, the result is null.
		boolean foundStart = current == null;
		for (DeviceDetails device:devices) {
			if (foundStart && device.enabled) {
				// we are ready to return this type, because it is enabled
				return device.getType();
			}
			if (device.getType().equals(current)) {
				foundStart = true;
			}
		}
		// found nothing
		return null;
	}

	/**
	 * Returns true if only the simulator target is enabled
	 * @return true if only the simulator target is enabled
	 */
	public boolean isOnlySimEnabled() {
		// Returns false when the simulator is disabled, including when no device is enabled at
		// all.
		for (DeviceDetails device:deviceDetails.values()) {
			if (TargetType.SIMULATOR.equals(device.getType())) {
				if (!device.isEnabled()) {
					return false;
				}
			} else {
				if (device.isEnabled()) {
					return false;
				}
			}
		}
		return true;
	}
}
