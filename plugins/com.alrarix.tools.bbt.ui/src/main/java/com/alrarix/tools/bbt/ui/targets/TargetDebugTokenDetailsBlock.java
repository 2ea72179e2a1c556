/*
 * Builds a panel that queries a target device for its debug-token state and shows the result.
 * fillComposite must run first, because it creates every widget that lookup uses. It builds a
 * read-only status, author and expiry group, a DebugTokensBlock, and a lookup area that stacks a
 * progress page over a status page with a retrieve button. lookup runs the SDK's bar deployer with
 * LIST_DEVICE_INFO off the UI thread. On an OK result carrying a PIN it collapses the lookup area,
 * enables the token list and fills the fields; otherwise it shows an error there. An UPLOAD event
 * from the token list runs lookup again.
 */
package com.alrarix.tools.bbt.ui.targets;

import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.ui.setupwizard.StatusBlock;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.ui.preferences.DebugTokensBlock;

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
	private ProgressAndStatus progressAndStatus;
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
	 * Last successfully retrieved device info. It is set to null whenever a lookup fails and is
	 * read only by updateInfoUI.
	 */
	private DeviceInfo deviceInfo;	
	
	public TargetDebugTokenDetailsBlock(ITarget target, IBlackBerryTabletSDKDescriptor sdk) {		
		this.target = target;
		this.sdk = sdk;
	}
	
	/**
	 * A label and read-only text pair. Added to a two-column grid, each wrapper fills exactly one
	 * row.
	 */
	private class PropertyEntryWrapper
	{
		Text text;
		Label label;
		
		PropertyEntryWrapper(Composite composite, String label)
		{
			this.label = new Label(composite, SWT.NONE);
			this.label.setText(label);
			
			text = new Text(composite, SWT.READ_ONLY);
			text.setText("");
			text.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// The widget background makes the read-only text look like a plain label.
			text.setBackground(text.getDisplay().getSystemColor(SWT.COLOR_WIDGET_BACKGROUND));
		}
		
		void setValue(String value)
		{
			text.setText(value);
		}
	}
	
	public Composite fillComposite(Composite parent) {
		contents = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH);		
		contents.setLayoutData(gd);
		contents.setLayout(new GridLayout(1, false));
		
		infoComposite = new Composite(contents, SWT.NONE);
		GridLayout layout = new GridLayout(1, false);		
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		infoComposite.setLayout(layout);
		infoComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH));		
		createInfoComposite(infoComposite);
		
		lookupComposite = new Composite(contents, SWT.NONE);
		layout = new GridLayout(1, false);		
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		lookupComposite.setLayout(layout);
		// lookup toggles this heightHint between -1 and 0 to show or collapse the retrieve area.
		lookupComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		createLookupComposite(lookupComposite);		
		
		return contents;		
	}
	
	private void createLookupComposite(Composite parent)
	{
		progressAndStatus = new ProgressAndStatus(parent);
	}
	
	/**
	 * Swaps a progress page and a status-plus-button page inside one StackLayout, so only one of
	 * them is shown at a time.
	 */
	private class ProgressAndStatus {
		private StackLayout stack = new StackLayout();        
		private Composite rootComposite;
		private Composite statusComposite;
		private Composite progressComposite;
		private ProgressMonitorPart progessMonitorPart;
		private StatusBlock statusBlock;
		private Button lookupButton;
		
		ProgressAndStatus(Composite parent) {		
			rootComposite = new Composite(parent, SWT.NONE);
			rootComposite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			rootComposite.setLayout(stack);		
			
			progressComposite = new Composite(rootComposite, SWT.NONE);		
			progressComposite.setLayout(new GridLayout(1, false));
			progessMonitorPart = new ProgressMonitorPart(progressComposite, new GridLayout());
			progessMonitorPart.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));		

			statusComposite = new Composite(rootComposite, SWT.NONE);		
			statusComposite.setLayout(new GridLayout(2, false));
			statusComposite.setLayoutData(new GridData(GridData.FILL_BOTH));		
			
			statusBlock = new StatusBlock(statusComposite, SWT.NONE);		
			statusBlock.setLayoutData(new GridData(GridData.FILL_BOTH));		
			lookupButton = new Button(statusComposite, SWT.NONE);
			lookupButton.setText(Messages.TargetDebugTokenDetailsBlock_retrieveInfoButton);
			lookupButton.setLayoutData(new GridData());
			lookupButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					lookup();
				}
			});
			
			// The status page with the retrieve button is shown first, so the user starts a lookup
			// by hand.
			stack.topControl = statusComposite;
		}
		
		void setStatus(IStatus status) {
			stack.topControl = statusComposite;
			statusBlock.setStatus(status);
			rootComposite.layout(true);
			// The parent of contents is laid out too, because a new status message can change the
			// block's preferred height.
			contents.getParent().layout(true);
		}
		
		IProgressMonitor getProgressMonitor() {
			return progessMonitorPart;
		}
		
		void setProgressVisible(boolean visible) {
			progessMonitorPart.setVisible(visible);
			stack.topControl = visible ? progressComposite : statusComposite;						
			rootComposite.layout();
		}
	}
	
	/**
	 * Must be called after fillComposite. It blocks the caller until the query finishes, while the
	 * event loop keeps the progress part painted.
	 */
	public void lookup() {		
		final IStatus[] status = new IStatus[1];
		final DeviceInfo[] deviceInfo = new DeviceInfo[1];
		((GridData)lookupComposite.getLayoutData()).heightHint = -1;
		contents.layout(true);
		progressAndStatus.setProgressVisible(true);		
		// The token list stays disabled unless this lookup succeeds, because only the success
		// branch below enables it again.
		debugTokenBlock.setEnabled(false);
		IRunnableWithProgress runnable = new IRunnableWithProgress() {
			@Override
			public void run(IProgressMonitor monitor) throws InvocationTargetException,
					InterruptedException {
				// -1 is IProgressMonitor.UNKNOWN, which gives an indeterminate progress bar.
				monitor.beginTask("Retrieving device information", -1);                
				try {
					SDKToolResult result = sdk.getBarDeployer().deploy(target, BarDeployerTool.DeploymentMethod.LIST_DEVICE_INFO, new SubProgressMonitor(monitor, -1));
					// A failed tool run keeps its own status, so the user sees the tool's message
					// rather than the generic one.
					if(!result.getStatus().isOK()) {
						status[0] = result.getStatus();
						return;
					}
					deviceInfo[0] = BarDeployerTool.parseDeviceInfoResult(result);
					status[0] = Status.OK_STATUS;
				} catch(CoreException e) {
					status[0] = e.getStatus();
				}
				monitor.done();
			}
		};
		try {
			// With fork set to true the runnable runs on another thread, and ModalContext keeps
			// dispatching events on this display until it returns. Both arrays are therefore final
			// by the next line.
			ModalContext.run(runnable, true, progressAndStatus.getProgressMonitor(), contents.getDisplay());
		} catch(InvocationTargetException e) {
			// Exceptions thrown out of the runnable are logged and replaced by a generic localized
			// error.
			status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", Messages.TargetDebugTokenDetailsBlock_anErrorOccurredWhileRetrievingInfo);
			Activator.error(e);
		} catch(InterruptedException e) {
			status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", Messages.TargetDebugTokenDetailsBlock_anErrorOccurredWhileRetrievingInfo);
			Activator.error(e);
		}
		// Success needs both an OK status and a PIN. For example, an OK result without a PIN goes
		// to the else branch and shows the unable-to-determine-PIN error.
		if(status[0].isOK() && (deviceInfo[0].getDevicePIN() != null)) {
			this.deviceInfo = deviceInfo[0];
			((GridData)lookupComposite.getLayoutData()).heightHint = 0;
			contents.layout(true);
			debugTokenBlock.setEnabled(true);
			updateInfoUI();
		} else {
			this.deviceInfo = null;
			progressAndStatus.setStatus(status[0].isOK() ? new Status(IStatus.ERROR, "com.alrarix.tools.bbt.ui", Messages.TargetDebugTokenDetailsBlock_unableToDetermineDevicePIN) : status[0]);
			((GridData)lookupComposite.getLayoutData()).heightHint = -1;		
			contents.layout(true);
		}
		contents.layout(true);		
	}
	
	/**
	 * Chooses among three states. With no token info it shows the not-installed text; with an
	 * invalid token it shows that token's validation message. Otherwise it shows the valid text
	 * plus author and expiry, and author and expiry are blanked whenever statusMessage is set.
	 */
	private void updateInfoUI() {
		String statusMessage = null;
		if(deviceInfo.getDebugTokenInfo() == null) {
			statusMessage = Messages.TargetDebugTokenDetailsBlock_debugTokenNotInstall;
		} else if(!deviceInfo.getDebugTokenInfo().isValid()) {
			statusMessage = deviceInfo.getDebugTokenInfo().getValidationMessage();			
		}
		// The token list receives the target and PIN in every case, including when no token is
		// installed.
		debugTokenBlock.setTargetInfo(target, deviceInfo.getDevicePIN());
		
		if(statusMessage == null) {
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
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		infoGroup.setLayoutData(gd);
		infoGroup.setLayout(new GridLayout(2, false));

		status = new PropertyEntryWrapper(infoGroup, Messages.TargetDebugTokenDetailsBlock_debugTokenInfoStatus);
		author = new PropertyEntryWrapper(infoGroup, Messages.TargetDebugTokenDetailsBlock_debugTokenInfoAuthor);
		expiration = new PropertyEntryWrapper(infoGroup, Messages.TargetDebugTokenDetailsBlock_debugTokenInfoExpiry);
			
		Group dtGroup = new Group(parent, SWT.NONE);
		dtGroup.setText(Messages.TargetDebugTokenDetailsBlock_applicableDebugTokensGroupTitle);
		dtGroup.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL | GridData.FILL_BOTH));
		dtGroup.setLayout(new GridLayout(1, false));
		
		debugTokenBlock = new DebugTokensBlock();
		debugTokenBlock.fillComposite(dtGroup);
		debugTokenBlock.addListener(new DebugTokensBlock.Listener() {			
			@Override
			public void handleEvent(DebugTokensBlock.DebugTokenBlockEvent event) {
				// Only UPLOAD triggers a re-query; other events from the token list are ignored.
				if(DebugTokensBlock.DebugTokenBlockEvent.UPLOAD.equals(event)) {
					lookup();
				}
			}
		});
	}
}
