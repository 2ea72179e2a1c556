/*
 * Supplies the installer through ISDKInstaller.IProvider, creating a single BBSDKInstaller lazily
 * on first request. installSDK schedules the wizard dialog on the SWT UI thread.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import com.alrarix.tools.ide.core.ISDKInstaller;

import org.eclipse.swt.widgets.Display;

public class BBSDKInstallerProvider implements ISDKInstaller.IProvider {

	private BBSDKInstaller bbSDKInstaller;
	
	/**
	 * Shared with the inner installer class. The first installSDK call sets it, and later calls
	 * return without scheduling while it stays set.
	 */
	private boolean isRunning = false;
	
	@Override
	public ISDKInstaller getSDKInstaller() {
		if(bbSDKInstaller == null) {
			bbSDKInstaller = new BBSDKInstaller();
		}
		return bbSDKInstaller;
	}
	
	public class BBSDKInstaller implements ISDKInstaller {
		public synchronized void installSDK() {
			if(!isRunning) {
				isRunning = true;
				final Display display = Display.getDefault();
				
				if (display != null) {
					// asyncExec runs the dialog on the UI thread, so installSDK can be called from
					// any thread.
					display.asyncExec(new Runnable() {
						public void run() {
							runInstallDialog(display);
						}
					});			
				}
			}
		}
	} 
	
	public static void runInstallDialog(final Display display) {
		final SDKInstallerWizardDialog dialog = 
				new SDKInstallerWizardDialog(display.getActiveShell());	
		dialog.open();
	}

}
