/*
 * Holds the state of a new-device setup wizard as typed properties in a map-backed model, starting
 * at the pairing step over USB with signing registration and debug-token creation preselected.
 * Defaults are written at construction and again by reset, and two of them are read from the SDK's
 * bar signer at that moment. Assigning DEVICE_INFO recomputes DEBUG_TOKEN_VALID in
 * fireAssignmentAdded. canFinish combines PAIRED, the signing flags and that token flag, with an
 * exemption for development hardware.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.model.Namespace;
import com.alrarix.tools.model.Property;
import com.alrarix.tools.model.properties.BasicProperty;
import com.alrarix.tools.model.storage.MapOfMapsModel;

import java.util.Calendar;

/**
 * Model specific to the target manager.
 *
 */
public class NewDeviceWizardModel extends MapOfMapsModel {
	public enum Step {
		PAIR,
		SIGNING,
		DEBUG_TOKENS
	}
	public enum DeviceType {
		USB,
		WIFI
	}
	public enum SigningType {
		REGISTER, 
		IMPORT
	}
	public enum DebugTokenType { 
		CREATE, 
		IMPORT
	}

	public NewDeviceWizardModel() {
		initializeDefaults();
	}
	private void initializeDefaults(){
		set(STEP, Step.PAIR);
		set(PAIRED, false);
		set(DEVICE_TYPE, DeviceType.USB);
		set(SIGNING_TYPE, SigningType.REGISTER);
		set(DEBUG_TOKEN_TYPE, DebugTokenType.CREATE);

		// The SDK is looked up with null arguments; its bar signer reports whether the signing key
		// is already registered and where the developer certificate is expected.
		IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
		BarSignerTool barSigner = sdk.getBarSigner();

		set(PREVIOUSLY_REGISTERED_FOR_SIGNING, barSigner.isRIMKeyRegistered());
		set(NEWLY_REGISTERED_FOR_SIGNING, false);
		set(DEBUG_TOKEN_VALID, false);
		set(NEED_DEVCERT, !barSigner.getDeveloperCertificateDefaultPath().toFile().exists());
	}
	/**
	 * Runs after every assignment; DEBUG_TOKEN_VALID is recomputed when DEVICE_INFO is assigned. The check can
	 * only succeed when the assigned property is DEVICE_INFO and its value is non-null.
	 */
	@Override
	protected void fireAssignmentAdded(Object object, Property property, Object newValue) {
		super.fireAssignmentAdded(object, property, newValue);
		// Starts false, so a DEVICE_INFO assignment that fails any check below stores false: a
		// null value, missing or invalid debug-token info, or no loaded, unexpired token listing
		// the device PIN.
		boolean foundMatchingToken = false;
		if (property == DEVICE_INFO && newValue != null) {
			DeviceInfo deviceInfo = (DeviceInfo) newValue;
			DeviceInfo.DebugTokenDeviceInfo debugTokenInfo = deviceInfo.getDebugTokenInfo();
			if (debugTokenInfo != null && debugTokenInfo.isValid()) {
				// check device's pin with all loaded debug tokens
				for (IDebugToken token : IDebugTokenManager.INSTANCE.getDebugTokens()) {
					// Only LOADED tokens whose expiry is after the current time count; a loaded
					// token that expired yesterday is skipped even if it lists the PIN.
					if (token.getState() == IDebugToken.State.LOADED && token.getExpiry().after(Calendar.getInstance().getTime())) {
						if (token.getPINs().contains(deviceInfo.getDevicePIN())) {
							foundMatchingToken = true;
						}
					}
				}
			}
		}
		
		// This write assigns a different property, so if it comes back through this hook, the
		// DEVICE_INFO test fails and nothing is recomputed.
		if (property == DEVICE_INFO) {
			set(DEBUG_TOKEN_VALID, foundMatchingToken);
		}
	}
	/**
	 * True only when PAIRED holds and either signing registration plus a valid debug token are
	 * present, or the device reports DEVELOPMENT hardware; an unpaired device never finishes.
	 */
	public boolean canFinish() {
		boolean prereqs = false;
		if (get(PAIRED)) {
			if (isRegisteredForSigning() && get(DEBUG_TOKEN_VALID)) {
				prereqs = true;
			} else {
				// development hardware can always finish
				DeviceInfo deviceInfo = get(DEVICE_INFO);
				if (deviceInfo != null && deviceInfo.getHardwareType() == DeviceInfo.DeviceHardwareType.DEVELOPMENT) {
					prereqs = true;
				}
			}
		}
		return prereqs;
	}
	public boolean isRegisteredForSigning() {
		// An earlier registration counts only while a developer certificate exists at the default
		// path. For example, previously registered with NEED_DEVCERT true and not newly registered
		// gives false.
		if ((get(PREVIOUSLY_REGISTERED_FOR_SIGNING) && !get(NEED_DEVCERT)) || get(NEWLY_REGISTERED_FOR_SIGNING)) {
			return true;
		}
		return false;
	}
	public void reset(){ 
		// Clearing first drops values such as passwords, paths and DEVICE_INFO, which have no
		// defaults, before the defaults are written again.
		this.clear();
		initializeDefaults();
	}
	/**
	 * Namespace that scopes every property key below to this class.
	 */
	public static final Namespace NS = new Namespace(NewDeviceWizardModel.class);

	public static final Property<Object, Step> STEP = new BasicProperty<Object, Step>(NS, "step"); //$NON-NLS-1$
	public static final Property<Object, DeviceType> DEVICE_TYPE = new BasicProperty<Object, DeviceType>(NS, "deviceType"); //$NON-NLS-1$
	public static final Property<Object, String> USB_PASSWORD = new BasicProperty<Object, String>(NS, "usbPassword"); //$NON-NLS-1$
	public static final Property<Object, String> WIFI_IP = new BasicProperty<Object, String>(NS, "wifiIP"); //$NON-NLS-1$
	public static final Property<Object, String> WIFI_PASSWORD = new BasicProperty<Object, String>(NS, "wifiPassword"); //$NON-NLS-1$
	public static final Property<Object, SigningType> SIGNING_TYPE = new BasicProperty<Object, SigningType>(NS, "signingType"); //$NON-NLS-1$
	public static final Property<Object, String> BACKUP_PATH = new BasicProperty<Object, String>(NS, "backupPath"); //$NON-NLS-1$
	public static final Property<Object, Boolean> NEED_DEVCERT = new BasicProperty<Object, Boolean>(NS, "needDevcert");
	public static final Property<Object, DebugTokenType> DEBUG_TOKEN_TYPE = new BasicProperty<Object, DebugTokenType>(NS, "debugTokenType"); //$NON-NLS-1$
	public static final Property<Object, String> IMPORT_DEBUG_TOKEN_PATH = new BasicProperty<Object, String>(NS, "importDebugTokenPath"); //$NON-NLS-1$
	/**
	 * Stored under the name usbIP even though the constant is RESOLVED_HOSTNAME.
	 */
	public static final Property<Object, String> RESOLVED_HOSTNAME = new BasicProperty<Object, String>(NS, "usbIP"); //$NON-NLS-1$
	public static final Property<Object, Boolean> PAIRED = new BasicProperty<Object, Boolean>(NS, "paired"); //$NON-NLS-1$
	public static final Property<Object, DeviceInfo> DEVICE_INFO = new BasicProperty<Object, DeviceInfo>(NS, "deviceInfo"); //$NON-NLS-1$
	public static final Property<Object, Boolean> PREVIOUSLY_REGISTERED_FOR_SIGNING = new BasicProperty<Object, Boolean>(NS, "previouslyRegisteredForSigning"); //$NON-NLS-1$
	public static final Property<Object, Boolean> NEWLY_REGISTERED_FOR_SIGNING = new BasicProperty<Object, Boolean>(NS, "newlyRegisteredForSigning"); //$NON-NLS-1$
	public static final Property<Object, Boolean> DEBUG_TOKEN_VALID = new BasicProperty<Object, Boolean>(NS, "debugTokenValid"); //$NON-NLS-1$
}
