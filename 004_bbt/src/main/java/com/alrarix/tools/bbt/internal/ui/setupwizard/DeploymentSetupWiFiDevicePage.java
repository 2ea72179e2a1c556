/*
 * Supplies the wizard page for WiFi targets. It registers under the name WiFiDevice with target
 * type WIFI, and fills the shared device-page layout with a WiFi icon and a WiFi description.
 * createControl builds the inherited content first, then adds a spacer and the device area below
 * it.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.ui.Activator;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Composite;

/**
 * Deployment Setup Wizard page to configure WiFi devices.
 */
public class DeploymentSetupWiFiDevicePage extends AbstractDevicePage {

	/**
	 * The wizard uses this constant both as the page key and as the BiMap value for
	 * TargetType.WIFI, so navigation from the device type finds this page.
	 */
	public static final String NAME = "WiFiDevice"; //$NON-NLS-1$

	protected DeploymentSetupWiFiDevicePage(DeploymentSetupWizardDescriptor model) {
		super(NAME, Messages.DeploymentSetupWiFiDevicePage_title, TargetType.WIFI, model);
	}

	public void createControl(Composite parent) {
		// Must come first: the spacer and the device area are added to the inherited composite
		// that this call prepares.
		super.createControl(parent);
		createVerticalFillSpacer(composite);
		createDeviceArea(composite);
	}

	/**
	 * Loads a device specific icon.
	 */
	protected Image getDeviceImage() {
		final ImageDescriptor imageD = Activator.imageDescriptorFromPlugin("com.alrarix.tools.bbt.ui", //$NON-NLS-1$
				"$nl$/icons/full/device_wifi.png"); //$NON-NLS-1$
		// Each call creates a new SWT image, which the caller owns and must dispose of.
		return imageD.createImage();
	}

	/**
	 * Provides a device specific description.
	 */
	protected String getDeviceDescription() {
		return Messages.DeploymentSetupWiFiDevicePage_wifiDetailedDescription;
	}

}
