/*
 * Base wizard page that lists the PINs of enabled hardware devices and lets the user create or
 * import a debug token covering them. Each time the page becomes current, pageChanged loads the
 * debug-token details for the model's developer type and rebuilds the PIN-to-device map. It adds
 * each qualifying device PIN to the details' PIN list, which is also the table's input. The create
 * and import actions run in the wizard container with a progress monitor, pass SigningUIUtils a
 * copy of the PINs plus the matching targets, then show the returned status. The update method
 * refreshes the table and buttons and marks the page complete only when every listed PIN has a
 * debug token.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DebugTokenDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeviceDetails;
import com.alrarix.tools.bbt.ui.Activator;
import com.alrarix.tools.bbt.ui.preferences.SigningUIUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.ViewerSorter;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;

public abstract class AbstractDeviceConfigurationPage extends AbstractDeploymentSetupPage {

	/**
	 * The table's input is the details' own PIN list, so PINs added to that list appear after a
	 * refresh.
	 */
	protected TableViewer pinsTable;
	/**
	 * Rebuilt in pageChanged. It supplies targets, label hostnames and device-reported token info;
	 * a PIN with no entry gets a null target and a plain label.
	 */
	private Map<DevicePIN, DeviceDetails> pinToDeviceDetails = new HashMap<DevicePIN, DeviceDetails>();
	/**
	 * createButton stays null when canCreateDebugToken returns false, which is why update checks
	 * both buttons for null.
	 */
	protected Button createButton, importButton;
	/**
	 * Null until pageChanged runs; create, import and update all dereference it, so they rely on
	 * the page having been shown first.
	 */
	protected DebugTokenDetails details;

	public AbstractDeviceConfigurationPage(String name, String title, DeploymentSetupWizardDescriptor model) {
		super(name, title, model);
	}

	/**
	 * Creates the area listing the device PINs, with buttons to import or
	 * create a debug token for them.
	 * 
	 * @param parent the parent composite
	 */
	protected void createDeviceConfigurationArea(Composite parent) {
		Composite container = new Composite(parent, SWT.NONE);
		// Two columns: the import and create buttons sit side by side under the PIN group, which
		// spans both columns.
		container.setLayout(new GridLayout(2, false));
		container.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_CENTER));

		Group pinsGroup = new Group(container, SWT.NONE);
		pinsGroup.setLayout(new GridLayout(1, false));
		pinsGroup.setText(Messages.AbstractDeviceConfigurationPage_devicePINs);
		GridData gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
		gd.horizontalSpan = 2;
		pinsGroup.setLayoutData(gd);
		
		createDevicePinsList(pinsGroup);

		importButton = new Button(container, SWT.NULL);
		importButton.setText(Messages.AbstractDeviceConfigurationPage_importDebugToken);
		gd = new GridData(GridData.HORIZONTAL_ALIGN_END);
		importButton.setLayoutData(gd);

		importButton.addSelectionListener(new SelectionAdapter() {			
			@Override
			public void widgetSelected(SelectionEvent e) {
				importDebugToken();
			}
		});
		
		if (canCreateDebugToken()) {
			createButton = new Button(container, SWT.NULL);
			createButton.setText(Messages.AbstractDeviceConfigurationPage_createDebugToken);
			
			createButton.addSelectionListener(new SelectionAdapter() {			
				@Override
				public void widgetSelected(SelectionEvent e) {
					createDebugToken(null);
				}
			});
		}
		else {
			// Without a create button, the import button spans both columns and is centered
			// instead of being right-aligned.
			gd = new GridData(GridData.HORIZONTAL_ALIGN_CENTER);
			gd.horizontalSpan = 2;
			importButton.setLayoutData(gd);
		}

		// The status block goes into the outer parent rather than the two-column container,
		// spanning one column, with no default message or error.
		createStatusBlock(parent, 1, null, null);
	}

	@Override
	public void createControl(Composite parent) {
		super.createControl(parent);
		// The page starts incomplete; only update can mark it complete.
		setPageComplete(false);
	}

	protected void createDebugToken(final IPath location) {
		// Clears any previous result so a stale status is not left showing during the new run.
		statusBlock.setStatus(null);
		// A one-element array carries the result out of the anonymous runnable, which can only
		// capture final locals.
		final IStatus[] status = new IStatus[1];
		try {
			// The runnable is forked to a separate thread and cannot be cancelled; it reads only
			// fields, never widgets.
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
						throws InvocationTargetException, InterruptedException {
					/* 
					 * Pass a defensive copy of the page's PIN list to the
					 * debug token generation operation. The PIN list could change 
					 * during the course of the debug token creation operation. 
					 */
					List<DevicePIN> pins = new ArrayList<DevicePIN>(details.getDevicePINs());	
					
					// The targets line up with the PINs one for one; for example, PINs [A, B]
					// where only A maps to a device with target T give [T, null].
					List<ITarget> targets = getTargetsForPINs(pins);					
                    status[0] = SigningUIUtils.createAndUploadDebugToken(monitor, 
                    		location == null ? SigningUIUtils.getDefaultDebugTokenLocation() : location, 
                    		targets,
                    		pins
                    );
				}
			});
		} catch (InvocationTargetException e) {
			// On failure the error is only logged; status[0] stays null, so no status is shown and
			// nothing is refreshed.
			Activator.error(e);
		} catch (InterruptedException e) {
			Activator.error(e);
		}
		
		// A cancelled result is discarded without display. Any other status is shown, but the PIN
		// list is re-evaluated only when the status is OK.
		if (status[0] != null && status[0].getSeverity() != IStatus.CANCEL) {
			statusBlock.setStatus(status[0]);
			if (status[0].isOK()) {
				update();
			}
		}
	}	

	/*
	 * Returns a list containing the Target objects that correspond to the
	 * PINs specified in the <code>pins</code> parameter. If a Target is not
	 * found for a given PIN, a null is added.
	 */
	private List<ITarget> getTargetsForPINs(List<DevicePIN> pins) {
		List<ITarget> targets = new ArrayList<ITarget>();
		for(DevicePIN pin : pins) {
			DeviceDetails details = pinToDeviceDetails.get(pin);
			if(details != null) {
				ITarget target = details.getTarget();
				if(target != null) {
					targets.add(target);
				}
				else {
					// Add a null placeholder to maintain order
					targets.add(null);
				}
			}
			else {
				targets.add(null);
			}
		}
		return targets;
	}
	
	private void importDebugToken() {
		statusBlock.setStatus(null);
		FileDialog log = new FileDialog(getShell(), SWT.OPEN);
        log.setText(com.alrarix.tools.bbt.ui.preferences.Messages.SigningUIUtils_importDebugTokenTitle);
        log.setFilterExtensions(new String[] { "*.bar" }); //$NON-NLS-1$ 
        final String path = log.open();
        // A null path means the user closed the dialog, so nothing runs and the status area stays
        // cleared.
        if (path != null) {
            final IStatus[] status = new IStatus[1];
            try {
                getContainer().run(true, false, new IRunnableWithProgress() {
                    public void run(IProgressMonitor monitor)
                            throws InvocationTargetException, InterruptedException {
    					/* 
    					 * Pass a defensive copy of the page's PIN list to the
    					 * import debug token operation. The PIN list could change 
    					 * during the course of this operation. 
    					 */
    					List<DevicePIN> pins = new ArrayList<DevicePIN>(details.getDevicePINs());	
    					
    					List<ITarget> targets = getTargetsForPINs(pins);					
    					status[0] = SigningUIUtils.importAndUploadDebugToken(monitor, 
    							Path.fromOSString(path), targets, pins);
                    }
                });
            } 
            catch (InvocationTargetException e) {
            	Activator.error(e);
            } 
            catch (InterruptedException e) {
            	Activator.error(e);
            }
            if (status[0] != null && status[0].getSeverity() != IStatus.CANCEL) {
                statusBlock.setStatus(status[0]);
                if (status[0].isOK()) {
                	update();
                }
            }
        }
    }
	
	protected boolean canCreateDebugToken() {
		// Subclasses override this hook to return false and leave out the create button.
		return true;
	}

	protected void createDevicePinsList(Composite parent) {
	    // Subclass style bits from getTableViewerStyle are ORed onto the vertical scroll bar and
	    // border.
	    pinsTable = new TableViewer(parent, SWT.V_SCROLL | SWT.BORDER | getTableViewerStyle());
	    GridData gd = new GridData();
	    gd.widthHint = 200;
	    gd.heightHint = 100;
	    pinsTable.getControl().setLayoutData(gd);	    
	    pinsTable.setContentProvider(ArrayContentProvider.getInstance());             
	    pinsTable.setLabelProvider(new PinLabelProvider());
	    // The default sorter orders rows by the label provider's text, so PINs sort by their hex
	    // label, including any hostname suffix.
	    pinsTable.setSorter(new ViewerSorter());
	}
	
	protected int getTableViewerStyle() {
		return 0;
	}
			
	protected void update() {
	    pinsTable.refresh();	    
        // Both buttons are disabled when there are no PINs to cover.
        boolean hasPins = !details.getDevicePINs().isEmpty();
        if(importButton != null) {
            importButton.setEnabled(hasPins);
        }
        if(createButton != null) {
            createButton.setEnabled(hasPins);
        }
        
        // An empty PIN list leaves complete true. With PINs [A, B] where only A has a token, the
        // loop stops at B and the page stays incomplete.
        boolean complete = true;
        for (DevicePIN devicePIN : details.getDevicePINs()) {
            if (!hasDebugToken(devicePIN)) {
                complete = false;
                break;
            }            
        }
        setPageComplete(complete);
	}
	
	protected ITarget getTarget(DevicePIN pin) {
		DeviceDetails details = pinToDeviceDetails.get(pin);
		return details != null ? details.getTarget() : null;
	}

	@Override
	protected void pageChanged(PageChangedEvent event) {	
        // Re-read on every visit, because the developer type chosen on an earlier page may have
        // changed.
        details = model.getDebugTokenDetails(model.getDeveloperType());
        
	    // The map is cleared, but the details' PIN list is not; device PINs are added to whatever
	    // that list already holds.
	    pinToDeviceDetails.clear();
		pinsTable.setInput(details.getDevicePINs());        
        
        Collection<DeviceDetails> deviceDetails = model.getEnabledDevices();
        if(!deviceDetails.isEmpty()) {
        	for(DeviceDetails dd : deviceDetails) {
                // Only hardware devices are listed; simulators are skipped
        		if (dd.getType() != TargetType.SIMULATOR) {
                    DevicePIN devicePIN = dd.getDeviceInfo().getDevicePIN();
                	// Devices without a reported PIN are skipped, since a PIN is the key for both
                	// the list and the map.
                	if(dd.isEnabled() && devicePIN != null) {
                	    details.getDevicePINs().add(devicePIN);        	        
                	    pinToDeviceDetails.put(devicePIN, dd);
                	}
        		}
        	}        
        	// Needed because the list was changed directly and the viewer is not notified of
        	// changes to its input.
        	pinsTable.refresh();
        }        
        
        update();
	}

	/**
	 * Returns <code>true</code> if a known debug token covers the given
	 * device pin, or if the device reports a valid debug token.
	 * 
	 * @param devicePIN the device pin to check
	 * @return <code>true</code> if the device pin has a debug token
	 */
	protected boolean hasDebugToken(DevicePIN devicePIN) {
		// Tokens known to the token manager are checked first; any one listing the PIN settles the
		// answer without looking at the device.
		List<IDebugToken> debugTokens = IDebugTokenManager.INSTANCE.getDebugTokens();
	    
	    for (IDebugToken debugToken : debugTokens) {
	        if (debugToken.getPINs().contains(devicePIN)) {
	            return true;
	        }
	    }
	    
		DeviceDetails details = pinToDeviceDetails.get(devicePIN);
		// As a fallback, the device's own debug token info is used; a missing device entry, device
		// info or token info counts as no token.
		if (details == null || details.getDeviceInfo() == null || details.getDeviceInfo().getDebugTokenInfo() == null) {
			return false;
		}
		return details.getDeviceInfo().getDebugTokenInfo().isValid();
	}

	/*
	 * Label provider for the target PINs table.
	 */
	private class PinLabelProvider extends LabelProvider {
		@Override
		public Image getImage(Object element) {
			DevicePIN devicePIN = (DevicePIN) element;
		    // A checkmark from the plugin's image registry marks a covered PIN; the workbench's
		    // shared error icon marks an uncovered one.
		    if (hasDebugToken(devicePIN)) {
		    	return Activator.getDefault().getImageRegistry().get("checkmark"); //$NON-NLS-1$
		    } else {		    	
		        ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
	    		return images.getImage(ISharedImages.IMG_OBJS_ERROR_TSK);
		    }
		}
		
		@Override	
		public String getText(Object element) {
			DeviceDetails details = pinToDeviceDetails.get(element);
			if(details != null) {
				ITarget target = details.getTarget();
				if(target != null) {
					// With a known target the label is the prefixed hex PIN followed by the host
					// name in parentheses; otherwise it is just the hex PIN.
					return new StringBuilder(((DevicePIN)element).toPrefixedHexString()).append(" (").append(target.getHostname()).append(")").toString(); //$NON-NLS-1$ //$NON-NLS-2$
				}
			}
			return ((DevicePIN)element).toPrefixedHexString();
		}
	}

}
