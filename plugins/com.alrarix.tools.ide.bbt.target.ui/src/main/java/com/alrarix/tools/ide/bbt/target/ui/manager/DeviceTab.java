/*
 * Provides the Devices tab, which stacks three panels in one root composite: a no-devices page,
 * the device management page and the new-device wizard. The constructor accepts only a registry
 * provider that implements ITargetProvider2 and throws otherwise. createContent builds the panels
 * and must run before the other methods, because they use the stack and composites it creates.
 * openWizard and openDeviceList switch the visible panel, and isOkToClose asks for confirmation
 * only while the wizard is showing.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProvider2;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.utils.ui.core.DisplayUtil;
import com.alrarix.tools.utils.ui.jface.ITabFolderPage;

import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public class DeviceTab implements ITabFolderPage {

	private StackLayout stack;
	private Composite rootComposite;
	private Composite wizardComposite;
	private DeviceManagementPage deviceManagementPage;
	private NoDevicesPage noDevicesComposite;

	private final ITargetProvider2 provider;

	public DeviceTab() {
		ITargetProvider provider = ITargetProviderRegistry.INSTANCE.getProvider();
		if (!(provider instanceof ITargetProvider2)) {
			// The cast below depends on this check; any other provider type fails construction
			// with IllegalArgumentException.
			throw new IllegalArgumentException("provider needs to be an itargetprovider2");
		}
		this.provider = (ITargetProvider2) provider;
	}

	@Override
	public ImageDescriptor getTabImage() {
		return BBTTargetUI.getDefault().getImageRegistry().getDescriptor("qdevice");
	}
	
	@Override
	public String getTabTitle() {
		return Messages.DeviceTab_Devices;
	}
	
	public ITargetProvider2 getProvider() {
		return provider;
	}
	
	@Override
	public Control createContent(Composite parent) {
		stack = new StackLayout();
		rootComposite = new Composite(parent, SWT.NONE);
		rootComposite.setBackground(parent.getBackground());
		rootComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		rootComposite.setLayout(stack);
		
		noDevicesComposite = new NoDevicesPage(this, rootComposite, SWT.NONE);
		deviceManagementPage = new DeviceManagementPage(this, rootComposite, SWT.NONE);
		wizardComposite = new NewDeviceWizard(this, rootComposite, 0);
		wizardComposite.setBackgroundMode(SWT.INHERIT_FORCE);
		wizardComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
		// The device management page's content provider is asked for the provider's targets only
		// to pick the starting panel; zero targets shows the no-devices page.
		Object[] targets = deviceManagementPage.getContentProvider().getElements(provider);
		stack.topControl = targets.length == 0 ? noDevicesComposite : deviceManagementPage;
		rootComposite.layout();
		return rootComposite;
	}
	
	private void setStack(Composite c) {
		// topControl changes take effect only after layout(), so both steps are always done
		// together.
		stack.topControl = c;
		rootComposite.layout();
	}
	
	public void openWizard() {
		setStack(wizardComposite);
	}

	public void openDeviceList() {
		// Once the tab is disposed no switch is attempted; the check runs before the rootComposite
		// is handed to DisplayUtil.run.
		if (rootComposite.isDisposed()) {
			return;
		}
		DisplayUtil.run(rootComposite, new Runnable() {
			
			@Override
			public void run() {
				setStack(deviceManagementPage);
			}
		});
	}

	public boolean isOkToClose() {
		// Ask the user if they really want to close the wizard
		if (stack.topControl == wizardComposite) {
			if (MessageDialog.openQuestion(rootComposite.getShell(), "Confirmation", 
					"Are you sure you want to abort the wizard without completing it?\nIf you press 'Yes', " +
					"the device will not be created.")) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}
}
