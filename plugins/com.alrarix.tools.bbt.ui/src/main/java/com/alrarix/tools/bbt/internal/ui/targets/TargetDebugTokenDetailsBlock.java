/*
 * Builds a panel that shows the debug token state of one device target and the debug tokens that
 * apply to it, and fetches that state from the device on demand. fillComposite must run before
 * lookup or cancelTasks, because both use the widgets it creates. lookup asks the SDK's bar
 * deployer for device info in a modal context and shows progress in a stacked area that swaps
 * between a progress monitor and a status line with a retrieve button. On success the lookup area
 * collapses, the tokens block is enabled and the info fields are filled; on failure the status is
 * shown. Uploading or creating a token in the tokens block runs a new lookup.
 */
package com.alrarix.tools.bbt.internal.ui.targets;

import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.preferences.DebugTokensBlock;
import com.alrarix.tools.bbt.internal.ui.setupwizard.StatusBlock;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.operation.ModalContext;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.swt.SWT;
import org.eclipse.swt.SWTException;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class TargetDebugTokenDetailsBlock {

	private PropertyEntryWrapper status;
	private PropertyEntryWrapper author;
	private PropertyEntryWrapper expiration;
	private Composite contents;
	private Composite infoComposite;
	private Composite lookupComposite;
	private DebugTokensBlock debugTokenBlock;
	private ITarget target;
	private IBlackBerryTabletSDKDescriptor sdk;
	/**
	 * Device info from the last lookup that returned a PIN; reset to null after a failed lookup.
	 * updateInfoUI reads it.
	 */
	private DeviceInfo deviceInfo;
	private ProgressAndStatus progressAndStatus;

	public TargetDebugTokenDetailsBlock(ITarget target, IBlackBerryTabletSDKDescriptor sdk) {
		this.target = target;
		this.sdk = sdk;
	}

	/**
	 * A label and read-only text pair; each entry adds two cells, filling one row of the info
	 * group's two-column grid.
	 */
	private class PropertyEntryWrapper {
		Text text;
		Label label;

		PropertyEntryWrapper(Composite parent, String label) {
			this.label = new Label(parent, SWT.NONE);
			this.label.setText(label);

			text = new Text(parent, SWT.READ_ONLY);
			text.setText("");
			text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			// The widget background makes the read-only field look like a label.
			text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}

		void setValue(String value) {
			text.setText(value);
		}
	}

	/**
	 * Creates the info area above the lookup area inside contents, and sets every field lookup and
	 * cancelTasks depend on.
	 */
	public Composite fillComposite(Composite parent) {
		contents = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		contents.setLayoutData(gd);
		contents.setLayout(new GridLayout(1, false));
		infoComposite = new Composite(contents, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		infoComposite.setLayout(layout);
		infoComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		createInfoComposite(infoComposite);

		lookupComposite = new Composite(contents, SWT.NONE);
		layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		lookupComposite.setLayout(layout);
		lookupComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
		createLookupComposite(lookupComposite);

		return contents;
	}

	private void createLookupComposite(Composite parent) {
		progressAndStatus = new ProgressAndStatus(parent);
	}

	public void lookup() {
		// A lookup started after the panel has been disposed does nothing.
		if (contents.isDisposed()) {
			return;
		}
		final IStatus[] status = new IStatus[1];
		final DeviceInfo[] deviceInfo = new DeviceInfo[1];
		((GridData) lookupComposite.getLayoutData()).heightHint = SWT.DEFAULT;
		// The lookup area is reset to its default height so progress is visible during the lookup.
		contents.layout(true);
		progressAndStatus.setProgressVisible(true);
		// The tokens block stays disabled until a lookup finds a PIN.
		debugTokenBlock.setEnabled(false);
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.beginTask("Retrieving device information", IProgressMonitor.UNKNOWN);
				try {
					SDKToolResult result = sdk.getBarDeployer().deploy(target, BarDeployerTool.DeploymentMethod.LIST_DEVICE_INFO,
							new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN));
					// A failed deploy keeps its status and skips parsing the device info.
					if (!result.getStatus().isOK()) {
						status[0] = result.getStatus();
						// checkCanceled throws InterruptedException when the monitor is cancelled,
						// which ends the lookup through the catch below.
						ModalContext.checkCanceled(monitor);
						return;
					}

					deviceInfo[0] = BarDeployerTool.parseDeviceInfoResult(result);
					status[0] = Status.OK_STATUS;
				} catch (CoreException e) {
					status[0] = e.getStatus();
				}
				ModalContext.checkCanceled(monitor);
				monitor.done();
			}
		};

		try {
			// With fork set to true the runnable runs on another thread while the display keeps
			// handling events, and progress goes to the ProgressMonitorPart.
			ModalContext.run(runnable, true, progressAndStatus.getProgressMonitor(), contents.getDisplay());
		} catch (InvocationTargetException e) {
			// An exception thrown inside the runnable is logged and replaced by a generic error
			// status.
			status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", Messages.TargetDebugTokenDetailsBlock_anErrorOccurredWhileRetrievingInfo);
			Activator.error(e);
		} catch (InterruptedException e1) {
			// On cancel the method returns without updating the panel.
			return;
		}

		// SWTException from widgets disposed while the lookup ran, such as a closed dialog, is
		// swallowed.
		try {

			// Success needs both an OK status and a PIN. An OK status without a PIN becomes an
			// error status with the unable-to-determine-PIN message.
			if (status[0].isOK() && deviceInfo[0].getDevicePIN() != null) {
				// A height hint of 0 collapses the lookup area once the info is shown.
				this.deviceInfo = deviceInfo[0];
				((GridData) lookupComposite.getLayoutData()).heightHint = 0;
				contents.layout(true);
				debugTokenBlock.setEnabled(true);
				updateInfoUI();
			} else {
				this.deviceInfo = null;
				progressAndStatus.setStatus(status[0].isOK() ? new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui",
						Messages.TargetDebugTokenDetailsBlock_unableToDetermineDevicePIN) : status[0]);
				((GridData) lookupComposite.getLayoutData()).heightHint = SWT.DEFAULT;
				contents.layout(true);

			}
			contents.layout(true);
		} catch (SWTException e) {
			// ignore closed dialogs
		}

	}

	/**
	 * Requires deviceInfo to be non-null. A null status message means a token is installed and
	 * valid; only then are author and expiry shown, otherwise they are cleared.
	 */
	private void updateInfoUI() {
		String statusMessage = null;
		if (deviceInfo.getDebugTokenInfo() == null) {
			statusMessage = Messages.TargetDebugTokenDetailsBlock_debugTokenNotInstall;
		} else if (!deviceInfo.getDebugTokenInfo().isValid()) {
			statusMessage = deviceInfo.getDebugTokenInfo().getValidationMessage();
		}

		// Passes the target and PIN to the tokens block so it can work with tokens for this
		// device.
		debugTokenBlock.setTargetInfo(target, deviceInfo.getDevicePIN());

		if (statusMessage == null) {
			status.setValue(Messages.TargetDebugTokenDetailsBlock_debugTokenInstalledAndValid);
			author.setValue(deviceInfo.getDebugTokenInfo().getAuthor());
			expiration.setValue(deviceInfo.getDebugTokenInfo().getExpiration());
		} else {
			status.setValue(statusMessage);
			author.setValue("");
			expiration.setValue("");
		}

	}

	private void createInfoComposite(Composite parent) {
		Group infoGroup = new Group(parent, SWT.NONE);
		infoGroup.setText(Messages.TargetDebugTokenDetailsBlock_debugTokenInfoGroup);
		GridData gd = new GridData(SWT.FILL, SWT.CENTER, true, false);
		infoGroup.setLayoutData(gd);
		GridLayout layout = new GridLayout(2, false);
		infoGroup.setLayout(layout);

		status = new PropertyEntryWrapper(infoGroup, Messages.TargetDebugTokenDetailsBlock_debugTokenInfoStatus);
		author = new PropertyEntryWrapper(infoGroup, Messages.TargetDebugTokenDetailsBlock_debugTokenInfoAuthor);
		expiration = new PropertyEntryWrapper(infoGroup, Messages.TargetDebugTokenDetailsBlock_debugTokenInfoExpiry);

		Group dtGroup = new Group(parent, SWT.NONE);
		dtGroup.setText(Messages.TargetDebugTokenDetailsBlock_applicableDebugTokensGroupTitle);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		dtGroup.setLayoutData(gd);
		layout = new GridLayout(1, false);
		dtGroup.setLayout(layout);
		debugTokenBlock = new DebugTokensBlock();
		debugTokenBlock.fillComposite(dtGroup);
		// After an upload or create, the lookup runs again so the shown token state reflects the
		// change.
		debugTokenBlock.addListener(new DebugTokensBlock.Listener() {
			@Override
			public void handleEvent(DebugTokensBlock.DebugTokenBlockEvent event) {
				if (DebugTokensBlock.DebugTokenBlockEvent.UPLOAD.equals(event)
						|| DebugTokensBlock.DebugTokenBlockEvent.CREATE.equals(event)) {
					lookup();
				}
			}
		});

	}

	/**
	 * Uses a StackLayout to show either the progress monitor or the status line with its retrieve
	 * button, never both.
	 */
	private class ProgressAndStatus {

		private StackLayout stack;
		private Composite rootComposite;
		private Composite statusComposite;
		private Composite progressComposite;
		private ProgressMonitorPart progressMonitorPart;
		private StatusBlock statusBlock;
		private Button lookupButton;

		ProgressAndStatus(Composite parent) {
			stack = new StackLayout();

			rootComposite = new Composite(parent, SWT.NONE);
			rootComposite.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			rootComposite.setLayout(stack);

			progressComposite = new Composite(rootComposite, SWT.NONE);
			progressComposite.setLayout(new GridLayout(1, false));
			progressMonitorPart = new ProgressMonitorPart(progressComposite, new GridLayout());
			progressMonitorPart.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
			
			statusComposite = new Composite(rootComposite, SWT.NONE);
			statusComposite.setLayout(new GridLayout(2, false));
			statusComposite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			statusBlock = new StatusBlock(statusComposite, SWT.NONE);
			statusBlock.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
			lookupButton = new Button(statusComposite, SWT.NONE);
			lookupButton.setText(Messages.TargetDebugTokenDetailsBlock_retrieveInfoButton);
			lookupButton.setLayoutData(new GridData());
			lookupButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					lookup();
				}
			});
			// The status view with the retrieve button is shown first.
			stack.topControl = statusComposite;
		}

		void setStatus(IStatus status) {
			stack.topControl = statusComposite;
			statusBlock.setStatus(status);
			rootComposite.layout(true);
			// The parent of contents is laid out as well, so a change in the status area's size
			// reaches the whole panel.
			contents.getParent().layout(true);
		}

		IProgressMonitor getProgressMonitor() {
			return progressMonitorPart;
		}

		void setProgressVisible(boolean visible) {
			progressMonitorPart.setVisible(visible);
			// Switching topControl alone has no visible effect until the root composite is laid
			// out again.
			stack.topControl = visible ? progressComposite : statusComposite;
			rootComposite.layout();
		}

		public void setCanceled(boolean value) {
			progressMonitorPart.setCanceled(value);

		}

	}
	
	public void cancelTasks() {
		// Sets the cancel flag on the progress monitor; the runnable's checkCanceled calls then
		// end the lookup. fillComposite must have run first.
		progressAndStatus.setCanceled(true);
	}

}
