/*
 * Holds the state of the deployment setup wizard: one DeviceDetails per target type (simulator,
 * USB, Wi-Fi), the signing registration choice with a details object for each registration type,
 * and the debug token details. The constructor picks the first signing choice from whether the
 * SDK's bar signer reports a registered key. init then applies the persisted choice and fills
 * device details from targets the target provider already knows. save writes the choice back to
 * the dialog settings. The navigation helpers walk the device map in its fixed order to step
 * between enabled devices.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard.model;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;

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
 * Stores data for the state of the Deployment Setup wizard. This includes user options, current state, target detection.
 * Options are preset using particular settings. settings are persisted depending on user selection.
 * 
 */
public class DeploymentSetupWizardDescriptor {
	public static final String USB_TARGET_DEFAULT_HOSTNAME = "169.254.0.1"; //$NON-NLS-1$
	/**
	 * The LinkedHashMap keeps the insertion order SIMULATOR, USB, WIFI, and
	 * getNextEnabledDeviceType and getPreviousEnabledDeviceType step through devices in that
	 * order.
	 */
	private LinkedHashMap<TargetType, DeviceDetails> deviceDetails = new LinkedHashMap<TargetType, DeviceDetails>();
	private Map<SigningRegistrationType, SigningRegistrationDetails> signingRegistrationDetails = new HashMap<SigningRegistrationType, SigningRegistrationDetails>();
	private DebugTokenDetails debugTokenDetails;

	private SigningRegistrationType selectedSigningRegistration;
	private IBlackBerryTabletSDKDescriptor sdk;
	private boolean deviceSetupComplete = false;
	private final IDialogSettings settings;

	public DeploymentSetupWizardDescriptor(IBlackBerryTabletSDKDescriptor sdk, IDialogSettings settings) {
		this.sdk = sdk;
		this.settings = settings;
		debugTokenDetails = new DebugTokenDetails();
		deviceDetails.put(TargetType.SIMULATOR, new DeviceDetails(TargetType.SIMULATOR));
		deviceDetails.put(TargetType.USB, new DeviceDetails(TargetType.USB));
		deviceDetails.put(TargetType.WIFI, new DeviceDetails(TargetType.WIFI));

		// This must be set before init(), because load() keeps REGISTERED_EXISTING and returns
		// early when it sees it.
		selectedSigningRegistration = this.sdk.getBarSigner().isRIMKeyRegistered() ? SigningRegistrationType.REGISTERED_EXISTING
				: SigningRegistrationType.NOT_REGISTERED;
		signingRegistrationDetails.put(SigningRegistrationType.NOT_REGISTERED, new RegisterSigningRegistrationDetails());
		signingRegistrationDetails.put(SigningRegistrationType.REGISTERED_IMPORT, new ImportSigningRegistrationDetails());
		signingRegistrationDetails.put(SigningRegistrationType.REGISTERED_EXISTING, new ExistingSigningRegistrationDetails());
		// Runs last because load reads the selection set above and the target loop fills the
		// DeviceDetails entries already in the map.
		init();
	}

	private void init() {
		load();

		ITargetProvider targetProvider = ITargetProviderRegistry.INSTANCE.getProvider();
		List<ITarget> targets = new ArrayList<ITarget>();
		targetProvider.getTargets(targets, new NullProgressMonitor());

		// initialize with known targets
		targetLoop: for (TargetType deviceType : Arrays.asList(TargetType.SIMULATOR, TargetType.USB, TargetType.WIFI)) {
			DeviceDetails details = deviceDetails.get(deviceType);
			// Only the first target whose name starts with the type's prefix is used; continue
			// targetLoop skips the rest so a later match cannot overwrite it. Targets with a null
			// name never match.
			for (ITarget t : targets) {
				String targetName = t.getName();
				if (targetName != null && targetName.startsWith(deviceType.getTargetNamePrefix())) {
					details.setExistingDevice(true);
					details.setHostname(t.getHostname());
					details.setTarget(t);
					// credentials are persisted separately from the target
					ITargetCredentials credentials = PersistedTargetCredentialsProvider.getTargetCredentials(t);
					// With no persisted credentials the password is left unchanged.
					if (credentials != null) {
						details.setPassword(credentials.getPassword());
					}
					continue targetLoop;
				}
			}
		}

		DeviceDetails usbDevice = deviceDetails.get(TargetType.USB);
		// A USB entry that matched no known target gets the default address so its hostname is
		// prefilled.
		if (!usbDevice.isExistingDevice()) {
			usbDevice.setHostname(USB_TARGET_DEFAULT_HOSTNAME);
		}
	}

	private void load() {
		// When the key is already registered, any persisted choice is ignored.
		if (selectedSigningRegistration == SigningRegistrationType.REGISTERED_EXISTING) {
			return;
		}

		String selectedSigningRegistrationKey = settings.get("selectedSigningRegistration");
		if (selectedSigningRegistrationKey != null && selectedSigningRegistrationKey.length() > 0) {
			// valueOf throws IllegalArgumentException if the stored text is not a constant name; a
			// null or empty key keeps the constructor's choice.
			selectedSigningRegistration = SigningRegistrationType.valueOf(selectedSigningRegistrationKey);
			// Any stored value other than USING_SIM_REGISTER_LATER becomes NOT_REGISTERED, which
			// matches save storing only that one value.
			if (selectedSigningRegistration != SigningRegistrationType.USING_SIM_REGISTER_LATER) {
				selectedSigningRegistration = SigningRegistrationType.NOT_REGISTERED;
			}
		}
	}

	public void save() {
		// Stores the enum name only for USING_SIM_REGISTER_LATER and passes null for every other
		// choice.
		settings.put("selectedSigningRegistration", selectedSigningRegistration == SigningRegistrationType.USING_SIM_REGISTER_LATER ? selectedSigningRegistration
				.name() : null);
	}

	public boolean isDeviceSetupComplete() {
		return deviceSetupComplete;
	}

	public void setDeviceSetupComplete(boolean complete) {
		this.deviceSetupComplete = complete;
	}

	public boolean isDeviceEnabled(TargetType type) {
		// The type must be SIMULATOR, USB or WIFI, the only keys in the map; any other type gives
		// null here and a NullPointerException on the next line.
		DeviceDetails details = deviceDetails.get(type);
		return details.enabled;
	}

	public void setDeviceEnabled(TargetType type, boolean enabled) {
		DeviceDetails details = deviceDetails.get(type);
		details.setEnabled(enabled);
	}

	public SigningRegistrationType getSelectedSigningRegistration() {
		return selectedSigningRegistration;
	}

	public void setSelectedSigningRegistration(SigningRegistrationType selectedSigningRegistration) {
		this.selectedSigningRegistration = selectedSigningRegistration;
	}

	public DeviceDetails getDeviceDetails(TargetType deviceType) {
		return deviceDetails.get(deviceType);
	}

	public SigningRegistrationDetails getSigningRegistrationDetails(SigningRegistrationType type) {
		return signingRegistrationDetails.get(type);
	}

	public DebugTokenDetails getDebugTokenDetails() {
		return debugTokenDetails;
	}

	public Map<TargetType, DeviceDetails> getDevices() {
		// The map view is read-only, but the DeviceDetails in it can still be changed through
		// their setters.
		return Collections.unmodifiableMap(deviceDetails);
	}

	public IBlackBerryTabletSDKDescriptor getSDK() {
		return sdk;
	}

	public List<DeviceDetails> getEnabledDevices() {
		List<DeviceDetails> results = new ArrayList<DeviceDetails>(deviceDetails.size());
		for (DeviceDetails device : deviceDetails.values()) {
			if (device.isEnabled()) {
				results.add(device);
			}
		}
		return results;
	}

	public TargetType getNextEnabledDeviceType(TargetType current) {
		return getNextEnabledDeviceType(current, new ArrayList<DeviceDetails>(deviceDetails.values()));
	}

	public TargetType getPreviousEnabledDeviceType(TargetType previous) {
		List<DeviceDetails> list = new ArrayList<DeviceDetails>(deviceDetails.values());
		// Reversing the copy lets the forward scan find the previous device. Example: with
		// SIMULATOR and WIFI enabled, getPreviousEnabledDeviceType(WIFI) scans WIFI, USB,
		// SIMULATOR, skips the disabled USB and returns SIMULATOR.
		Collections.reverse(list);
		return getNextEnabledDeviceType(previous, list);
	}

	private TargetType getNextEnabledDeviceType(TargetType current, List<DeviceDetails> devices) {
		// A null current returns the first enabled device. Otherwise the current device is never
		// returned, since foundStart turns true only after its own check. The result is null when
		// no enabled device follows: with only USB enabled, getNext(USB) gives null.
		boolean foundStart = current == null;
		for (DeviceDetails device : devices) {
			if (foundStart && device.enabled) {
				return device.getType();
			}

			if (device.getType().equals(current)) {
				foundStart = true;
			}
		}

		return null;
	}

	/**
	 * True only when the simulator is enabled and both other devices are disabled.
	 */
	public boolean isOnlySimEnabled() {
		for (DeviceDetails device : deviceDetails.values()) {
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
