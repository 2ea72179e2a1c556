/*
 * Shows the debug token details dialog for a target descriptor, but first makes sure a valid SDK
 * is configured. If no SDK is found or it fails validation, a message dialog opens with a link to
 * the SDK configuration UI. The SDK is looked up again once that dialog closes.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.actions;

import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.internal.ui.targets.TargetDebugTokenDetailsDialog;
import com.alrarix.tools.bbt.ui.AbstractMessageDialogWithLink;
import com.alrarix.tools.bbt.ui.sdk.ISDKUIProviderRegistry;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.target.core.ITargetConnection;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Shell;

public class DebugTokenDetailsAction extends Action
{

	Shell shell;
	BBTTargetDescriptor descriptor;


	public DebugTokenDetailsAction(Shell shell, ITargetConnection connection) {
		this(shell, connection, "");
	}


	public DebugTokenDetailsAction(Shell shell, ITargetConnection connection, String name) {
		// Casts the connection's configuration and then its descriptor; a connection whose
		// configuration or descriptor has another type throws ClassCastException here.
		this(shell, (BBTTargetDescriptor)((BBTTargetConfiguration)connection.getTargetConfiguration()).getDescriptor(),  name);
	}


	public DebugTokenDetailsAction(Shell shell, BBTTargetDescriptor descriptor) {
		this(shell, descriptor, "");
	}


	public DebugTokenDetailsAction(Shell shell, BBTTargetDescriptor descriptor, String name) {
		super(name);
		this.shell = shell;
		this.descriptor = descriptor;
	}

	public void run() {
		IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
		if (sdk==null || !sdk.getValidator().validate().isOK()) {
			// The anonymous dialog can capture only an effectively final local, and sdk is
			// reassigned below.
			final IBlackBerryTabletSDKDescriptor fSdk = sdk;
			AbstractMessageDialogWithLink dlg = new AbstractMessageDialogWithLink(shell, "", "", 1, "") {
				@Override
				protected void handleLink(SelectionEvent event) {
					ISDKUIProviderRegistry.INSTANCE.getProvider(fSdk).openSDKConfigurationUI(DebugTokenDetailsAction.this.shell, false);
				}
			};
			dlg.open();
			// Looked up again because the user may have configured the SDK through the link; if it
			// is still missing or invalid, no details dialog opens.
			sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);
			if (sdk==null || !sdk.getValidator().validate().isOK()) {
				return;
			}
		}
		Dialog dlg = new TargetDebugTokenDetailsDialog(shell, descriptor, sdk);
		dlg.open();
	}


}
