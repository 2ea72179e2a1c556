package com.alrarix.tools.bbt.ui.setupwizard;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.internal.ui.setupwizard.DeploymentSetupWizard;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeveloperType;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;
import com.alrarix.tools.bbt.ui.AbstractMessageDialogWithLink;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

/**
 * Helper to open the setup wizard dialog or page
 * 
 */
public class SetupWizardUtil {

	/**
	 * Opens the setup wizard for the given SDK
	 * 
	 * @param shell
	 *            the parent shell for the dialog (i.e. typically the active
	 *            workbench window)
	 * @param sdk
	 *            the BlackBerry Tablet SDK for which to open the wizard
	 * @param force
	 *            indicates if the wizard should be opened regardless if there is
	 *            a connected device
	 * @param shouldBlock
	 *            indicates if opening the dialog should block
	 * @return the open dialog return code
	 */
	public static int openSetupWizard(Shell shell, IBlackBerryTabletSDKDescriptor sdk, boolean force, boolean shouldBlock) {
		// By default an invalid SDK produces an error dialog.
		return openSetupWizard(shell, sdk, force, shouldBlock, true);
	}

	/**
	 * Opens the setup wizard for the given SDK
	 * 
	 * @param shell
	 *            the parent shell for the dialog (i.e. typically the active
	 *            workbench window)
	 * @param sdk
	 *            the BlackBerry Tablet SDK for which to open the wizard
	 * @param force
	 *            indicates if the wizard should be opened regardless if there is
	 *            a connected device
	 * @param shouldBlock
	 *            indicates if opening the dialog should block
	 * @param errorOnInvalidSDK
	 *            indicates if the method should show a dialog if the SDK is not valid or not.
	 * @return the open dialog return code
	 */
	public static int openSetupWizard(Shell shell, IBlackBerryTabletSDKDescriptor sdk, boolean force, boolean shouldBlock, boolean errorOnInvalidSDK) {
		// A null shell falls back to the active workbench window's shell.
		if (shell == null)
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		final IBlackBerryTabletSDKDescriptor givenSdk = sdk;
		if (sdk == null)
			sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
		// A null or invalid SDK must be repaired before the wizard can open.
		if (sdk == null || !sdk.getValidator().validate().isOK()) {
			// Silent mode: cancel without telling the user.
			if (!errorOnInvalidSDK) { return Window.CANCEL; }
			// Final copies for the anonymous dialog's link handler.
			final IBlackBerryTabletSDKDescriptor selectedSdk = sdk;
			final Shell parentShell = shell;
			AbstractMessageDialogWithLink dlg = new AbstractMessageDialogWithLink(shell, Messages.SetupWizardUtil_sdkError_title, Messages.SetupWizardUtil_sdkError_message,
					MessageDialog.ERROR, Messages.SetupWizardUtil_configureSDK) {
				protected void handleLink(SelectionEvent event) {
					ISDKUIProviderRegistry.INSTANCE.getProvider(selectedSdk).openSDKConfigurationUI(parentShell, false);
				}
			};
			dlg.open();
			//Once the dialogue box's been closed, get the SDK value once again to see if its restored to a valid value.
			sdk = givenSdk != null && givenSdk.getValidator().validate().isOK() ? givenSdk : IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
			if (sdk == null || !sdk.getValidator().validate().isOK()) { return Window.CANCEL; }
		}
		// Without force, the wizard is skipped when a device is connected and setup is already
		// done or deliberately deferred.
		if (!force) {
			ITargetProvider targetProvider = ITargetProviderRegistry.INSTANCE.getProvider();
			List<ITarget> targets = new ArrayList<ITarget>();
			targetProvider.getTargets(targets, new NullProgressMonitor());
			// With no connected device the wizard always opens.
			if (targets.size() > 0) {
				// Registration is checked only when the signing key exists.
				boolean isRimKeyRegistered = sdk.getBarSigner().doesRIMKeyExist() && sdk.getBarSigner().isRIMKeyRegistered();
				if (isRimKeyRegistered)
					return Window.CANCEL;
				DeploymentSetupWizardDescriptor desc = new DeploymentSetupWizardDescriptor(sdk, DeploymentSetupWizard.createSettings());
				// The user chose to register later, so do not prompt again.
				if (desc.getSelectedSigningRegistration() == SigningRegistrationType.USING_SIM_REGISTER_LATER)
					return Window.CANCEL;
				// Corporate developers are not prompted by this automatic path.
				if (desc.getDeveloperType() == DeveloperType.CORPORATE_DEVELOPER)
					return Window.CANCEL;
			}
		}
		SetupWizardDialog dlg = new SetupWizardDialog(shell, sdk);
		// When not blocking, open returns before the user finishes, so its code does not reflect
		// the user's choice.
		dlg.setBlockOnOpen(shouldBlock);
		return dlg.open();
	}

}
