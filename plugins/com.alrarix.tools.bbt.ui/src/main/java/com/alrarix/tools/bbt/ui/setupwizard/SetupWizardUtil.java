/*
 * Decides whether to open the deployment setup wizard and opens it, returning the dialog's result
 * or Window.CANCEL when it is skipped. The checks run in order. First, an unforced call is skipped
 * if auto-open is off. Next, an invalid SDK brings up an error dialog whose link opens that SDK's
 * configuration UI through the provider registry. Then the signer's local app directory must
 * exist. Finally, an unforced call is skipped if targets exist and signing is already set up. Only
 * after all checks pass is a SetupWizardDialog built, with autoOpened set to the opposite of
 * force.
 */
package com.alrarix.tools.bbt.ui.setupwizard;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.setupwizard.DeploymentSetupWizard;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.SigningRegistrationType;
import com.alrarix.tools.bbt.ui.AbstractMessageDialogWithLink;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProvider;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;

public class SetupWizardUtil {

	/**
	 * Same as the five-argument form with errorOnInvalidSDK set to true.
	 */
	public static int openSetupWizard(Shell shell, IBlackBerryTabletSDKDescriptor sdk, boolean force,
			boolean shouldBlock) {
		return openSetupWizard(shell, sdk, force, shouldBlock, true);
	}

	public static int openSetupWizard(Shell shell, IBlackBerryTabletSDKDescriptor sdk, boolean force,
			boolean shouldBlock, boolean errorOnInvalidSDK) {

		// Force bypasses both this auto-open check and the target checks further down.
		if (force == false && DeploymentSetupWizard.isAutoOpen() == false) {
			return Window.CANCEL;
		}

		// A null shell is replaced by the active workbench window's shell.
		if (shell == null) {
			shell = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
		}

		// Kept so that, after the error dialog, a caller-supplied SDK can be checked again instead
		// of the default.
		final IBlackBerryTabletSDKDescriptor givenSdk = sdk;
		if (sdk == null) {
			sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
		}

		if (sdk == null || !sdk.getValidator().validate().isOK()) {

			// When errors are not wanted, a missing or invalid SDK just cancels without showing
			// any dialog.
			if (!errorOnInvalidSDK) {
				return Window.CANCEL;
			}

			// Final copies for the anonymous dialog class; fSdk may be null, and the registry then
			// uses the default provider key.
			final IBlackBerryTabletSDKDescriptor fSdk = sdk;
			final Shell fShell = shell;

			AbstractMessageDialogWithLink dlg = new AbstractMessageDialogWithLink(shell,
					Messages.SetupWizardUtil_sdkError_title, Messages.SetupWizardUtil_sdkError_message,
					MessageDialog.ERROR, Messages.SetupWizardUtil_configureSDK) {

				/*
				 * (non-Javadoc)
				 * 
				 * @see
				 * com.alrarix.tools.bbt.ui.AbstractMessageDialogWithLink#handleLink
				 * (org.eclipse.swt.events.SelectionEvent)
				 */
				protected void handleLink(SelectionEvent event) {

					ISDKUIProvider provider = ISDKUIProviderRegistry.INSTANCE.getProvider(fSdk);
					provider.openSDKConfigurationUI(fShell, false);
				}
			};

			dlg.open();

			// After the dialog closes, a caller-supplied SDK that is now valid is kept; otherwise the
			// default SDK is looked up again, because the link may have changed the configuration.
			sdk = givenSdk != null && givenSdk.getValidator().validate().isOK() ? givenSdk : IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
			if (sdk == null || !sdk.getValidator().validate().isOK()) {
				return Window.CANCEL;
			}
		}

		// The directory is only checked for existence here, not created; if it is missing the user
		// sees an error and the wizard stays closed.
		if (!sdk.getBarSigner().getHostConfig().getLocalAppDir().toFile().exists()) {

			MessageDialog.openError(
					shell,
					Messages.SetupWizardUtil_unableToCreateRequiredDirectory_title,
					NLS.bind(Messages.SetupWizardUtil_unableToCreateRequiredDirectory_message, sdk
							.getBarSigner().getHostConfig().getLocalAppDir().toOSString()));
			return Window.CANCEL;
		}

		// With force, the wizard always opens past this point.
		if (!force) {

			ITargetProvider targetProvider = ITargetProviderRegistry.INSTANCE.getProvider();
			List<ITarget> targets = new ArrayList<ITarget>();
			IProgressMonitor monitor = new NullProgressMonitor();
			targetProvider.getTargets(targets, monitor);

			// With no targets the wizard opens; with targets it is skipped when the RIM key both
			// exists and is registered, or when the saved choice is to register later.
			if (targets.size() > 0) {
				final boolean isRimKeyRegistered = sdk.getBarSigner().doesRIMKeyExist()
						&& sdk.getBarSigner().isRIMKeyRegistered();
				if (isRimKeyRegistered) {
					return Window.CANCEL;
				}

				DeploymentSetupWizardDescriptor desc = new DeploymentSetupWizardDescriptor(sdk,
						DeploymentSetupWizard.createSettings());

				if (desc.getSelectedSigningRegistration() == SigningRegistrationType.USING_SIM_REGISTER_LATER) {
					return Window.CANCEL;
				}
			}
		}

		// autoOpened is true exactly when the call was not forced.
		SetupWizardDialog dlg = new SetupWizardDialog(shell, sdk, !force);
		dlg.setBlockOnOpen(shouldBlock);

		// With shouldBlock false, open returns immediately instead of waiting for the wizard to
		// close.
		int outcome = dlg.open();

		return outcome;
	}
}
