/*
 * Builds the wizard page where the user gets a debug token onto a new device, either by creating
 * one or by importing a .bar file. A StackLayout shows either a "token already valid" message or a
 * two-column create/import chooser. Radio buttons and the path field write into the shared
 * NewDeviceWizardModel, and updateUIFromModel pushes model changes back into the widgets. validate
 * checks the import path before completePage uploads the token to the device and calls
 * wizard.finish.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.google.common.collect.Lists;
import com.alrarix.tools.bbt.core.deployment.FakeDevice;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.internal.ui.preferences.SigningUIUtils;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.model.Property;
import com.alrarix.tools.utils.ui.controls.CenteredLayout;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Text;

public class DeviceDebugTokensPage extends Composite {
	/**
	 * Owner of the shared model; every method reads its state through wizard.getModel() rather
	 * than keeping a copy.
	 */
	private NewDeviceWizard wizard;
	private Button createDebugTokenButton;
	private Button importDebugTokenButton;
	private Text importDebugTokenPathText;
	private Label importDebugTokenPathLabel;
	/**
	 * Switches between debugTokenValidComposite and noDebugTokenComposite; changing topControl has
	 * no visible effect until layout() runs.
	 */
	private StackLayout debugTokenCompositeStack;
	private Composite debugTokenValidComposite;
	private Composite noDebugTokenComposite;
	/**
	 * Controls shown only while the model's token type is CREATE; the radio button and its header
	 * stay visible so the user can still switch choices.
	 */
	private List<Control> createDebugTokenControls;
	/**
	 * Controls shown only while the token type is IMPORT, including the grid composite and each of
	 * its children.
	 */
	private List<Control> importDebugTokenControls;
	/**
	 * Progress blocks are exposed through getters so the wizard can report progress and errors for
	 * whichever operation runs.
	 */
	private NewDeviceWizard.ProgressAndErrorBlock createProgress;
	private NewDeviceWizard.ProgressAndErrorBlock importProgress;
	
	/**
	 * Both stack panels are built here, and the panel shown first comes from DEBUG_TOKEN_VALID at
	 * construction time.
	 */
	public DeviceDebugTokensPage(final NewDeviceWizard wizard, Composite parent, int style, final Font headerFont, final Font italicFont) {
		super(parent, style);
		this.wizard = wizard;
		final NewDeviceWizardModel model = wizard.getModel();
		debugTokenCompositeStack = new StackLayout();
		setLayout(debugTokenCompositeStack);
		
		//shown when the device already has a valid debug token
		debugTokenValidComposite = new Composite(this, SWT.NONE);
		debugTokenValidComposite.setLayout(new CenteredLayout(90, 90, SWT.CENTER, SWT.CENTER));
		Label debugTokenValidLabel = new Label(debugTokenValidComposite, SWT.NONE);
		debugTokenValidLabel.setText(Messages.NewDeviceWizardComposite_Device_Loaded_With_Valid_Debug_Token);
		debugTokenValidLabel.setFont(headerFont);
		
		//shown when a debug token must be created or imported
		noDebugTokenComposite = new Composite(this, SWT.NONE);
		noDebugTokenComposite.setLayout(new CenteredLayout(90, 90, SWT.CENTER, SWT.CENTER));
		
		Composite contents = new Composite(noDebugTokenComposite, SWT.NONE);
		contents.setLayout(new FormLayout());
		createDebugTokenButton = new Button(contents, SWT.RADIO | SWT.WRAP);
		createDebugTokenButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				model.set(NewDeviceWizardModel.DEBUG_TOKEN_TYPE, NewDeviceWizardModel.DebugTokenType.CREATE);
			}
		});
		// The FormLayout splits the chooser into two columns: the create side spans 0% to 45% of
		// the width and the import side starts at 55%, leaving a 10% gap.
		FormData fd = new FormData();
		fd.left = new FormAttachment(0);
		createDebugTokenButton.setLayoutData(fd);
		Label createDebugTokenButtonLabel = new Label(contents, SWT.WRAP);
		createDebugTokenButtonLabel.setText(Messages.NewDeviceWizardComposite_Create_Debug_Token);
		createDebugTokenButtonLabel.setFont(headerFont);
		fd = new FormData();
		fd.left = new FormAttachment(createDebugTokenButton);
		fd.right = new FormAttachment(45);
		createDebugTokenButtonLabel.setLayoutData(fd);
		Link createDescriptionLabel = new Link(contents, SWT.WRAP);
		createDescriptionLabel.setText(Messages.NewDeviceWizardComposite_Need_Token_To_Debug_On_Device);
		createDescriptionLabel.setFont(italicFont);
		fd = new FormData();
		// Placed 10 pixels below the header and aligned with the header's left edge, so the
		// description is indented past the radio button.
		fd.top = new FormAttachment(createDebugTokenButtonLabel, 10);
		fd.left = new FormAttachment(createDebugTokenButtonLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(45);
		createDescriptionLabel.setLayoutData(fd);
		
		createProgress = new NewDeviceWizard.ProgressAndErrorBlock();
		Composite createProgressComposite = createProgress.createContents(contents);
		fd = new FormData();
		fd.top = new FormAttachment(createDescriptionLabel, 10);
		fd.left = new FormAttachment(createDebugTokenButtonLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(45);
		createProgressComposite.setLayoutData(fd);
		
		// The list is only the description and the progress block; it is toggled in
		// updateUIFromModel.
		createDebugTokenControls = Lists.newArrayList(createDescriptionLabel, createProgressComposite);
		
		importDebugTokenButton = new Button(contents, SWT.RADIO | SWT.WRAP);
		fd = new FormData();
		fd.left = new FormAttachment(55);
		importDebugTokenButton.setLayoutData(fd);
		// Selection only records the choice in the model; visibility changes happen later, in
		// updateUIFromModel.
		importDebugTokenButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				model.set(NewDeviceWizardModel.DEBUG_TOKEN_TYPE, NewDeviceWizardModel.DebugTokenType.IMPORT);
			}
		});
		Label importButtonLabel = new Label(contents, SWT.WRAP);
		importButtonLabel.setText(Messages.NewDeviceWizardComposite_Import_Debug_Token);
		importButtonLabel.setFont(headerFont);
		fd = new FormData();
		fd.left = new FormAttachment(importDebugTokenButton);
		fd.right = new FormAttachment(100);
		importButtonLabel.setLayoutData(fd);
		
		Link importDescriptionLabel = new Link(contents, SWT.WRAP);
		importDescriptionLabel.setText(Messages.NewDeviceWizardComposite_Need_Token_To_Run_On_Device);
		fd = new FormData();
		fd.top = new FormAttachment(importButtonLabel, 10);
		fd.left = new FormAttachment(importButtonLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(100);
		importDescriptionLabel.setLayoutData(fd);
		importDescriptionLabel.setFont(italicFont);
		
		Composite importComposite = new Composite(contents, SWT.NONE);
		// Three columns hold the label, the stretching text field and the Browse button; zero
		// margins keep the row flush with the description above.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		importComposite.setLayout(layout);
		fd = new FormData();
		fd.top = new FormAttachment(importDescriptionLabel, 10);
		fd.left = new FormAttachment(importButtonLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(100);
		importComposite.setLayoutData(fd);
		
		importDebugTokenPathLabel = new Label(importComposite, SWT.NONE);
		importDebugTokenPathLabel.setText(Messages.NewDeviceWizardComposite_Debug_Token);
		importDebugTokenPathText = new Text(importComposite, SWT.BORDER);
		// Each edit copies the full text into the model, so a cleared field stores an empty string
		// rather than null; validate then rejects it through the file-exists check.
		importDebugTokenPathText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				model.set(NewDeviceWizardModel.IMPORT_DEBUG_TOKEN_PATH, importDebugTokenPathText.getText());
			}
		});
		importDebugTokenPathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		Button importDebugTokenFileButton = new Button(importComposite, SWT.PUSH);
		importDebugTokenFileButton.setText("&Browse"); //$NON-NLS-1$
		importDebugTokenFileButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
	        	// The dialog is filtered to *.bar files. A cancelled dialog returns null and
	        	// leaves the field unchanged, while a chosen path sets the text, which fires the
	        	// modify listener and updates the model.
	        	FileDialog dlg = new FileDialog(getShell());
	        	dlg.setText(Messages.NewDeviceWizardComposite_Select_Debug_Token);
	        	dlg.setFilterExtensions(new String[] { "*.bar" });
	        	String path = dlg.open();
	        	if (path != null) {
	        		importDebugTokenPathText.setText(path);
	        	}
			}
		});
		
		importProgress = new NewDeviceWizard.ProgressAndErrorBlock();
		Composite importProgressComposite = importProgress.createContents(contents);
		fd = new FormData();
		fd.top = new FormAttachment(importComposite, 10);
		// Indented 10 pixels from the import radio button, unlike the create progress block, which
		// lines up with its header label.
		fd.left = new FormAttachment(importDebugTokenButton, 10);
		fd.right = new FormAttachment(100);
		importProgressComposite.setLayoutData(fd);
		importDebugTokenControls = Lists.newArrayList(importDescriptionLabel, importComposite, importDebugTokenPathLabel,
				importDebugTokenPathText, importDebugTokenFileButton, importProgressComposite);
		
		// Same choice that updateUIFromModel makes when DEBUG_TOKEN_VALID changes.
		debugTokenCompositeStack.topControl = model.get(NewDeviceWizardModel.DEBUG_TOKEN_VALID) ?
				debugTokenValidComposite : noDebugTokenComposite;
	}

	/**
	 * A null property refreshes every section; otherwise only the section tied to the changed
	 * property is updated. Both radio buttons are set from the model, so a type that is neither
	 * CREATE nor IMPORT clears both and hides both control lists.
	 */
	public void updateUIFromModel(Property<Object, Object> property) {
		NewDeviceWizardModel model = wizard.getModel();
		
		if (property == null || property.equals(NewDeviceWizardModel.DEBUG_TOKEN_TYPE)) {
			NewDeviceWizardModel.DebugTokenType debugTokenType = model.get(NewDeviceWizardModel.DEBUG_TOKEN_TYPE);
			createDebugTokenButton.setSelection(debugTokenType == NewDeviceWizardModel.DebugTokenType.CREATE);
			importDebugTokenButton.setSelection(debugTokenType == NewDeviceWizardModel.DebugTokenType.IMPORT);
			for (Control control : createDebugTokenControls) {
				control.setVisible(debugTokenType == NewDeviceWizardModel.DebugTokenType.CREATE);
			}
			for (Control control : importDebugTokenControls) {
				control.setVisible(debugTokenType == NewDeviceWizardModel.DebugTokenType.IMPORT);
			}
		}
		if (property == null || property.equals(NewDeviceWizardModel.DEBUG_TOKEN_VALID)) {
			debugTokenCompositeStack.topControl = model.get(NewDeviceWizardModel.DEBUG_TOKEN_VALID) ?
					debugTokenValidComposite : noDebugTokenComposite;
			// Needed so the StackLayout actually displays the new top control.
			layout();
		}
		// Runs for every property, including null, and hands the path property and text field to
		// NewDeviceWizard.sync.
		NewDeviceWizard.sync(model, property, NewDeviceWizardModel.IMPORT_DEBUG_TOKEN_PATH, importDebugTokenPathText);
	}

	/**
	 * Only the IMPORT choice is checked; CREATE or any other type always passes. A null path and a
	 * path that does not exist each show an error on the path label and return false.
	 */
	public boolean validate() {
		NewDeviceWizardModel model = wizard.getModel();
		if (model.get(NewDeviceWizardModel.DEBUG_TOKEN_TYPE) == NewDeviceWizardModel.DebugTokenType.IMPORT) {
			String tokenPath = model.get(NewDeviceWizardModel.IMPORT_DEBUG_TOKEN_PATH);
			if (tokenPath == null) {
				NewDeviceWizard.showError(importDebugTokenPathLabel, Messages.NewDeviceWizardComposite_Must_Specify_Debug_Token_Path, true);
				return false;
			}
			if (!new File(tokenPath).exists()) {
				NewDeviceWizard.showError(importDebugTokenPathLabel, Messages.NewDeviceWizardComposite_Specified_Debug_Token_Not_Exist, true);
				return false;
			}
		}
		return true;
	}
	
	/**
	 * Creates or imports a debug token and uploads it to the device.
	 * 
	 * @param monitor
	 * @return - status OK on success, otherwise the failed status of the create or import
	 */
	IStatus completePage(IProgressMonitor monitor) {
		// Every DevicePIN from the model's device info becomes the PIN list passed to the signing
		// utilities.
		NewDeviceWizardModel model = wizard.getModel();
		List<DevicePIN> pins = Lists.newArrayList(model.get(NewDeviceWizardModel.DEVICE_INFO).getDevicePIN());
		
		// The device target is built from the resolved hostname, and its password is chosen by
		// connection type: USB uses USB_PASSWORD and every other type uses WIFI_PASSWORD.
		final FakeDevice device = new FakeDevice(model.get(NewDeviceWizardModel.RESOLVED_HOSTNAME));
		final String password = model.get(NewDeviceWizardModel.DEVICE_TYPE) == NewDeviceWizardModel.DeviceType.USB ?
				model.get(NewDeviceWizardModel.USB_PASSWORD) :
				model.get(NewDeviceWizardModel.WIFI_PASSWORD);
		// The password is registered with the credentials provider before the upload, and the
		// anonymous credentials object returns the value captured above.
		PersistedTargetCredentialsProvider.setCredentials(device, new ITargetCredentials() {
			@Override
			public String getPassword() {
				return password;
			}}, true);
		List<ITarget> targets = Lists.<ITarget>newArrayList(device);

		// A failed status is logged and returned without finishing the wizard; on success
		// wizard.finish is called. A token type other than CREATE or IMPORT skips both branches
		// and returns OK.
		if (model.get(NewDeviceWizardModel.DEBUG_TOKEN_TYPE) == NewDeviceWizardModel.DebugTokenType.CREATE) {
			// The created token goes to SigningUIUtils' default debug token location before being
			// uploaded to the single target.
			IStatus result = SigningUIUtils.createAndUploadDebugToken(monitor, SigningUIUtils.getDefaultDebugTokenLocation(), targets, pins);
			if (!result.isOK()) {
				BBTTargetUI.log(result);
				return result;
			} else {
				wizard.finish();
			}
		} else if (model.get(NewDeviceWizardModel.DEBUG_TOKEN_TYPE) == NewDeviceWizardModel.DebugTokenType.IMPORT) {
			// The model path is converted with Path.fromOSString; validate has already confirmed
			// that the file exists.
			IStatus result = SigningUIUtils.importAndUploadDebugToken(monitor, Path.fromOSString(model.get(NewDeviceWizardModel.IMPORT_DEBUG_TOKEN_PATH)), targets, pins);
			if (!result.isOK()) {
				BBTTargetUI.log(result);
				return result;
			} else {
				wizard.finish();
			}
		}
		return Status.OK_STATUS;
	}
	
	public NewDeviceWizard.ProgressAndErrorBlock getCreateProgress() {
		return createProgress;
	}
	
	public NewDeviceWizard.ProgressAndErrorBlock getImportProgress() {
		return importProgress;
	}
}
