/*
 * Gets debug tokens onto the enabled hardware devices by creating one, importing a .bar file, or
 * skipping. Each time the page is shown, pageChanged(event, firstVisit) gathers the PINs of
 * enabled non-simulator devices into the shared DebugTokenDetails and maps each PIN to its device.
 * It then decides whether creation is allowed and picks a default radio. Radio and path edits go
 * through updateOptions and update, which validate the import path and forget which PINs were
 * finished. On Next, pageChangingNext runs the chosen create or import job in the wizard
 * container, and for those two options the page advances only if the job succeeds.
 */
package com.alrarix.tools.bbt.internal.ui.setupwizard;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.preferences.SigningUIUtils;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DebugTokenDetails;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeploymentSetupWizardDescriptor;
import com.alrarix.tools.bbt.internal.ui.setupwizard.model.DeviceDetails;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.PageChangedEvent;
import org.eclipse.jface.dialogs.PageChangingEvent;
import org.eclipse.jface.fieldassist.ControlDecoration;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DebugTokenPage extends AbstractDeploymentSetupPage {
	public static final String NAME = "DebugToken"; //$NON-NLS-1$
	
	//Map device PIN to corresponding Device details
	private Map<DevicePIN, DeviceDetails> pinToDeviceDetails = new HashMap<DevicePIN, DeviceDetails>();
	
	private Button createOption;
	private Button importOption;
	private Button skipOption;

	private DebugTokenDetails details;
	private Text importPathText;
	private Button importButton;
	/**
	 * Warning marker beside the create radio, shown by pageChanged whenever creation is disabled.
	 */
	private ControlDecoration createOptionInfo;
	private String importPath;
	/**
	 * PINs handled by the last successful create or import. When it matches the current PIN set,
	 * pageChangingNext skips the job and pageChanged offers the already-valid skip label. update()
	 * empties it on any option or path change, so the job runs again.
	 */
	private Set<DevicePIN> completed = new HashSet<DevicePIN>();
	/**
	 * Records which skip label is showing, so the text is only changed when the state flips.
	 */
	private boolean skipAlreadyValid = false;
	
	protected DebugTokenPage(DeploymentSetupWizardDescriptor model) {
		super(NAME, Messages.DebugTokenPage_title, model);
		this.details = model.getDebugTokenDetails();
	}

	public void createControl(Composite parent) {
		super.createControl(parent);

		SelectionAdapter optionListener = new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				updateOptions();
			}
		};
		
		Label descriptionLabel = new Label(composite, SWT.WRAP);
		descriptionLabel.setText(Messages.DebugTokenPage_description);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.widthHint = 575;
		descriptionLabel.setLayoutData(gd);
		createVerticalSpacer(composite);
		
        createOption = new Button(composite, SWT.RADIO);
        createOption.setText(Messages.DebugTokenPage_createOption);
        gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 5;
        createOption.setLayoutData(gd);
        createOption.addSelectionListener(optionListener);

        // The initial description matches the create option; updateOptions replaces it once a
        // radio is selected.
        setDescription(Messages.DebugTokenPage_createMessage);
        
        createOptionInfo = new ControlDecoration(createOption, SWT.LEFT | SWT.BOTTOM, composite);
        createOptionInfo.setDescriptionText(Messages.DebugTokenPage_createDisabledInfo);
        createOptionInfo.setImage(standardWarning.getImage());
        createOptionInfo.hide();
        
        createVerticalSpacer(composite);
        
        importOption = new Button(composite, SWT.RADIO);
        importOption.setText(Messages.DebugTokenPage_importOption);
        gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 5;
		importOption.setLayoutData(gd);
		importOption.addSelectionListener(optionListener);
		
		Composite importComposite = new Composite(composite, SWT.NONE);
		GridLayout layout = new GridLayout(3, false);
		layout.marginHeight = 0;
		layout.marginWidth = 0;
		importComposite.setLayout(layout);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 20;
		importComposite.setLayoutData(gd);
		
		Label label = new Label(importComposite, SWT.NONE);
		label.setText(Messages.DebugTokenPage_debugToken);
		
		importPathText = new Text(importComposite, SWT.BORDER);
		importPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		importPathText.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				update();
			}});
		
		importButton = new Button(importComposite, SWT.NONE);
		importButton.setText(Messages.DebugTokenPage_browse);
		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(getShell(), SWT.OPEN);
				dlg.setText(Messages.SigningUIUtils_importDebugTokenTitle);
				
				// The dialog opens in the last directory used, and the chosen file's parent is
				// stored back, so the next browse starts there.
				dlg.setFilterPath(SigningUIUtils.getUserDebugTokenDirectory().toOSString());
				dlg.setFilterExtensions(new String[] { "*.bar" }); //$NON-NLS-1$
				String path = dlg.open();
				if (path != null) {
					SigningUIUtils.setUserDebugTokenDirectory(new Path(path).removeLastSegments(1));
					importPathText.setText(path);
					update();
				}
			}
		});
		
		createVerticalSpacer(composite);
		
        skipOption = new Button(composite, SWT.RADIO);
        skipOption.setText(Messages.DebugTokenPage_skipOption);
        gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.horizontalIndent = 5;
        skipOption.setLayoutData(gd);
		skipOption.addSelectionListener(optionListener);
	}
	
	/**
	 * Enables the path field and Browse button only for import and sets the page description to
	 * match the selected radio. It then revalidates through update().
	 */
	private void updateOptions() {
		boolean importSelected = importOption.getSelection();
		
		importPathText.setEnabled(importSelected);
		importButton.setEnabled(importSelected);
		if (importSelected) {
			setDescription(Messages.DebugTokenPage_importMessage);
		}
		else if (createOption.getSelection())
			setDescription(Messages.DebugTokenPage_createMessage);
		else
			setDescription(Messages.DebugTokenPage_skipMessage);
		update();
	}
	
	/**
	 * Clearing completed first means any option or path change forces the next Next to redo the
	 * job. For import, an empty, missing or directory path each sets an error on the field,
	 * checked in that order. Any other choice clears the status.
	 */
	private void update() {
		completed.clear();
		if (importOption.getSelection()) {
			importPath = importPathText.getText().trim();
			
			if (importPath.length() == 0) {
				setErrorStatus(importPathText, Messages.DebugTokenPage_specifyDebugToken);
			}
			else if (!new File(importPath).exists()) {
				setErrorStatus(importPathText, Messages.DebugTokenPage_debugTokenDoesNotExist);
			}
			else if (new File(importPath).isDirectory()) {
				setErrorStatus(importPathText, Messages.DebugTokenPage_debugTokenIsADirectory);
			}
			else
				clearStatus();
		}
		else
			clearStatus();
	}
	
	/**
	 * Create and upload debug tokens for enabled devices.
	 * 
	 * @return true if the debug token was created successfully
	 */
	private boolean createDebugToken() {
		boolean result = false;
		// A one-element array carries the job's status out of the anonymous runnable, whose
		// captured locals must be final.
		final IStatus[] status = new IStatus[1];
		
		try {
			// Runs the job forked (true) and not cancelable (false), with the wizard blocking its
			// controls meanwhile.
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(null, IProgressMonitor.UNKNOWN);
					
					// Targets are built from this same list, so both lists follow the same PIN
					// order.
					final List<DevicePIN> pins = new ArrayList<DevicePIN>(details.getDevicePINs());
					
					List<ITarget> targets = getTargetsForPINs(pins);
					
					// The new token is written to the default debug token location and then
					// uploaded to the targets for these PINs.
					status[0] = SigningUIUtils.createAndUploadDebugToken(new SubProgressMonitor(monitor,IProgressMonitor.UNKNOWN), 
							SigningUIUtils.getDefaultDebugTokenLocation(), targets, pins );
					
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			Activator.error(e);
			// Shows the exception the job threw, not the wrapper.
			setErrorMessage(String.valueOf(e.getTargetException()));
			return false;
		} catch (InterruptedException e) {
			Activator.error(e);
		}
		
		// A CANCEL status returns false with no message, so the page stays put. Any other non-OK
		// status is shown and logged.
		if (status[0].getSeverity() != IStatus.CANCEL) {
			if (status[0].isOK()) {
				setStatus(Messages.DebugTokenPage_createSuccessMessage);
				result = true;
			}
			else {
				setErrorMessageFrom(status[0]);
				BlackBerryTabletCorePlugin.log(status[0]);
			}
		}
		
		return result;
	}
	
	/**
	 * Get list of targets based on the given device PINs
	 * 
	 * @param pins
	 * @return the targets of the known PINs, with null where a device has no target
	 */
	private List<ITarget> getTargetsForPINs(List<DevicePIN> pins) {
		// A PIN with no mapped device adds nothing, so the result lines up index for index with
		// pins only when every PIN is mapped. A mapped device with no target adds null to hold its
		// slot. Example: A mapped with a target, B unmapped, and C mapped without a target gives
		// [targetA, null].
		List<ITarget> targets = new ArrayList<ITarget>();
		
		for (DevicePIN pin : pins) {
			DeviceDetails details = pinToDeviceDetails.get(pin);
			if (details != null) {
				ITarget target = details.getTarget();
				if (target != null)
					targets.add(target);
				else 
					targets.add(null);
			}
		}
		return targets;
	}

	
	/**
	 * Import and upload a debug token.
	 * 
	 * @return true if the debug token was imported successfully
	 */
	private boolean importDebugToken() {
		boolean result = false;
		final IStatus[] status = new IStatus[1];
		
		try {
			getContainer().run(true, false, new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.beginTask(null, IProgressMonitor.UNKNOWN);
					final List<DevicePIN> pins = new ArrayList<DevicePIN>(details.getDevicePINs());

					List<ITarget> targets = getTargetsForPINs(pins);

					// Uses importPath as last read and checked by update().
					status[0] = SigningUIUtils.importAndUploadDebugToken(new SubProgressMonitor(monitor,IProgressMonitor.UNKNOWN), Path.fromOSString(importPath), targets, pins);
					monitor.done();
				}
			});
		} catch (InvocationTargetException e) {
			Activator.error(e);
			setErrorMessage(String.valueOf(e.getTargetException()));
			return false;
		} catch (InterruptedException e) {
			Activator.error(e);
		}
		
		if (status[0].getSeverity() != IStatus.CANCEL) {
			if (status[0].isOK()) {
				setStatus(Messages.DebugTokenPage_importSuccessMessage);
				result = true;
			}
			else 
				setErrorMessage(status[0].getMessage());
		}
		return result;
	}
	
	protected void pageChangingNext(PageChangingEvent event) {
		// Runs a job only when completed differs from the current PIN set. Example: with completed
		// {A,B} and PINs {A,B}, Next passes straight through; with PINs {A,B,C}, the job reruns
		// for all three.
		if (completed.size() != details.getDevicePINs().size() || !completed.containsAll(details.getDevicePINs())) {
			boolean complete = false;
			if (createOption.getSelection()) {
				complete = event.doit = createDebugToken();
			}
			else if (importOption.getSelection())
				complete = event.doit = importDebugToken();
			else {
				// Skip records a CANCEL-severity status and leaves event.doit untouched, so the
				// page advances.
				setStatus(createStatus(Messages.DebugTokenPage_skippedMessage, IStatus.CANCEL));
			}
			
			// Success marks every current PIN done; a failure or a skip empties the record.
			if (complete)
				completed.addAll(details.getDevicePINs());
			else
				completed.clear();
	    }		
	}
	
	/**
	 * Return the target matching the device PIN
	 * 
	 * @param pin A device PIN
	 * @return the matching target, or null if none is known
	 */
	protected ITarget getTarget(final DevicePIN pin) {
		DeviceDetails details = pinToDeviceDetails.get(pin);
		return details != null ? details.getTarget() : null;
	}
	
	@Override
	protected void pageChanged(PageChangedEvent event, boolean firstVisit) {
		// The map is rebuilt from the model's enabled devices on every visit.
		pinToDeviceDetails.clear();

		boolean allValidDebugTokens = false;
		Collection<DeviceDetails> deviceDetails = model.getEnabledDevices();
		
		// Check the debugtoken for enabled devices.
		if (!deviceDetails.isEmpty()) {
			// Starts true only when there are enabled devices. Any hardware device whose token
			// info is missing or invalid turns it false. Simulators and devices without device
			// info leave it unchanged.
			allValidDebugTokens = true;

			// Collect a list of all the enabled device PINs.
			for (DeviceDetails dd : deviceDetails) {
				// authorize only on hardware devices
				if (dd.getType() == TargetType.SIMULATOR)
					continue;
				
				// check the device debug token for these devices.
				if (dd.getDeviceInfo() != null) {

					if (dd.getDeviceInfo().getDebugTokenInfo() == null || !dd.getDeviceInfo().getDebugTokenInfo().isValid()) 
						allValidDebugTokens = false;

					final DevicePIN devicePIN = dd.getDeviceInfo().getDevicePIN();
					if (devicePIN != null) { 
						// The PIN joins the shared details collection, which pageChangingNext and
						// both jobs read.
						details.getDevicePINs().add(devicePIN);
						// Map device PIN to Device Details
						pinToDeviceDetails.put(devicePIN, dd);
					}
				}
			}
		}

		// The same test pageChangingNext uses: every current PIN was handled by the last
		// successful job.
		boolean complete = completed.size() == details.getDevicePINs().size() && completed.containsAll(details.getDevicePINs());
		
		// The skip label switches to the valid-tokens wording when every checked device has a
		// valid token or the last job covered all PINs.
		if (allValidDebugTokens || complete) {
			if (!skipAlreadyValid) {
				skipAlreadyValid = true;
				skipOption.setText(Messages.DebugTokenPage_validDebugTokensSkipOption);
			}
		}
		else {
			if (skipAlreadyValid) {
				skipAlreadyValid = false;
				skipOption.setText(Messages.DebugTokenPage_skipOption);
			}
		}
				
		
		
		// if there are device PINs and either a registered RIM key or a 
		// BBID registration exists then allow the user to create debug tokens.
		BarSignerTool barSigner = model.getSDK().getBarSigner();
		// && binds tighter than ||, so this is (key exists and registered) or BBID registered.
		// Example: no key but BBID registered gives true.
		boolean isRimKeyRegistered = barSigner.doesRIMKeyExist() && barSigner.isRIMKeyRegistered() || barSigner.isBBIDRegistered();

		if (details.getDevicePINs().size() > 0 && isRimKeyRegistered) {
			createOption.setEnabled(true);
			createOptionInfo.hide();
		}
		else {
			createOptionInfo.show();
			createOption.setEnabled(false);
			// The disabled radio is also deselected, so the default-selection step below can
			// choose another option.
			createOption.setSelection(false);		
		}			
		
		// Update options if none has been selected
		if (!createOption.getSelection() && !importOption.getSelection() && !skipOption.getSelection()) {
			// Default order: skip when tokens are already valid, otherwise create if it is
			// enabled, otherwise import.
			if (skipAlreadyValid)
				skipOption.setSelection(true);
			else if (createOption.isEnabled())
				createOption.setSelection(true);
			else
				importOption.setSelection(true);
			
			// Syncs the field enablement, the description and validation with the radio just
			// chosen.
			updateOptions();
		}
	}
	
	@Override
	protected void pageChanged(PageChangedEvent event) {
		// warning if no devices were selected.
		if (model.isDeviceSetupComplete()) {
			// The no-device warning is only raised once the device setup step reports complete.
			if (model.getEnabledDevices().size() == 0) 
				setNavigationStatus(2, Messages.DebugTokenPage_warningNoDeviceSelected);
			else
				setNavigationStatus(null);
		}
		super.pageChanged(event);
	}
}
