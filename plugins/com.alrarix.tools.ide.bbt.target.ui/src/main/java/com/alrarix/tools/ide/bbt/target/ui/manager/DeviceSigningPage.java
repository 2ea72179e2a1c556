/*
 * Builds the signing step of the new-device wizard. The page is a stack of two panels: one says
 * signing is already set up, and the other offers two radio choices, register for signing keys or
 * import keys from a backup zip. Widget events write into the shared wizard model, and
 * updateUIFromModel pushes model changes back into radios, visibility, the visible panel and the
 * path field. validate and completePage then read that same model, and completePage restores the
 * backup and moves the model on to the debug-token step. The page also listens for signing events
 * and applies the result of a token download on the UI thread.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.google.common.collect.Lists;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistry;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.internal.core.signing.ISigningListener;
import com.alrarix.tools.bbt.internal.core.signing.SigningEventManager;
import com.alrarix.tools.bbt.internal.ui.preferences.BBIDTokenAcquisitionBlock;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.bbt.target.ui.internal.nls.Messages;
import com.alrarix.tools.ide.bbt.target.ui.manager.NewDeviceWizard.ProgressAndErrorBlock;
import com.alrarix.tools.ide.bbt.target.ui.manager.NewDeviceWizardModel.SigningType;
import com.alrarix.tools.ide.bbt.target.ui.manager.NewDeviceWizardModel.Step;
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
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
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
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class DeviceSigningPage extends Composite implements ISigningListener {

	private NewDeviceWizard wizard;
	/**
	 * Field initializers run after super(parent, style), so getShell() already resolves through
	 * the parent here; the shell is kept so the download callback can reach its Display.
	 */
	private Shell shell = getShell();
	private Button registerButton;
	private BBIDTokenAcquisitionBlock bbidBlock;
	private Label registrationMessageLabel;
	private Button importButton;
	private Text backupFilePathText;
	private Label backupFilePathLabel;
	private Composite alreadyRegisteredComposite;
	private Composite notYetRegisteredComposite;
	private StackLayout signingCompositeStack;
	/**
	 * Controls shown only while the signing type is REGISTER; the radio button and its header
	 * label are left out so the choice stays visible and clickable.
	 */
	private List<Control> registerControls;
	/**
	 * Controls shown only while the signing type is IMPORT; like registerControls, the radio
	 * button and its header are excluded.
	 */
	private List<Control> importControls;
	private NewDeviceWizard.ProgressAndErrorBlock importProgress;

	public DeviceSigningPage(final NewDeviceWizard wizard, Composite parent, int style, Font headerFont, Font italicFont) {
		super(parent, style);
		// The listener is added to a singleton, so removal is tied to disposal of the parent
		// below, which keeps the manager from holding a disposed page.
		SigningEventManager.INSTANCE.addListener(this);
		parent.addDisposeListener(new DisposeListener() {
			
			@Override
			public void widgetDisposed(DisposeEvent e) {
				SigningEventManager.INSTANCE.removeListener(DeviceSigningPage.this);
			}
		});
		
		this.wizard = wizard;
		final NewDeviceWizardModel model =  wizard.getModel();
		
		signingCompositeStack = new StackLayout();
		// Both panels are children of this composite; the StackLayout shows only its topControl
		// and keeps the other hidden.
		setLayout(signingCompositeStack);
		
		//These labels show up if you are already registered 
		alreadyRegisteredComposite = new Composite(this, SWT.NONE);
		alreadyRegisteredComposite.setLayout(new CenteredLayout(90, 90, SWT.CENTER, SWT.CENTER));
		Label alreadyRegisteredLabel = new Label(alreadyRegisteredComposite, SWT.NONE);
		alreadyRegisteredLabel.setText(Messages.NewDeviceWizardComposite_Completed_Signing_Registration);
		alreadyRegisteredLabel.setFont(headerFont );

		// These controls show up if you are not yet registered, and let you pick between registering
		// for signing keys or importing backup keys.
		notYetRegisteredComposite = new Composite(this, SWT.NONE);
		notYetRegisteredComposite.setLayout(new CenteredLayout(90, 90, SWT.CENTER, SWT.CENTER));		
		Composite contents = new Composite(notYetRegisteredComposite, SWT.NONE);
		FormLayout contLayout = new FormLayout();
		contents.setLayout(contLayout);
		FormData fd;
		registerButton = new Button(contents, SWT.RADIO | SWT.WRAP);
		registerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the model is changed here; radio state and control visibility follow when
				// updateUIFromModel is called for SIGNING_TYPE.
				model.set(NewDeviceWizardModel.SIGNING_TYPE, SigningType.REGISTER);
			}
		});
		fd = new FormData();
		fd.left = new FormAttachment(0);
		registerButton.setLayoutData(fd );
				
		Label registerButtonLabel = new Label(contents, SWT.WRAP);
		registerButtonLabel.setText(Messages.NewDeviceWizardComposite_Complete_Using_Signing_Keys);
		registerButtonLabel.setFont(headerFont );
		fd = new FormData();
		fd.left = new FormAttachment(registerButton);
		// The register column ends at 45% of the width and the import column starts at 55% (see
		// importButton), leaving a gap between the two halves.
		fd.right = new FormAttachment(45);
		registerButtonLabel.setLayoutData(fd);
		
		Label signingKeysLabel = new Label(contents, SWT.WRAP);
		// Previously registered users get a different hint from first-time users.
		if (model.get(NewDeviceWizardModel.PREVIOUSLY_REGISTERED_FOR_SIGNING)) {
			signingKeysLabel.setText(Messages.NewDeviceWizardComposite_Donot_Have_Dev_Cert);
		} else {
			signingKeysLabel.setText(Messages.NewDeviceWizardComposite_Donot_Have_Signing_Keys);
		}
		
		signingKeysLabel.setFont(italicFont);
		fd = new FormData();
		fd.top = new FormAttachment(registerButtonLabel, 10);
		fd.left = new FormAttachment(registerButtonLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(45);
		signingKeysLabel.setLayoutData(fd);
		
		bbidBlock = new BBIDTokenAcquisitionBlock(model.get(NewDeviceWizardModel.NEED_DEVCERT), 
				!model.get(NewDeviceWizardModel.PREVIOUSLY_REGISTERED_FOR_SIGNING)) {
			
			@Override
			protected void runAction() {
				
				// Field validation runs before the inherited action, so an invalid entry shows an
				// error at the offending control and no request is started.
				BBIDTokenAcquisitionBlock.StatusWithControl status = validateFields();
				if (status.getStatus().isOK()) {
					super.runAction();					
				} else {
					NewDeviceWizard.showError(status.getControl(), status.getStatus().getMessage(), false);
				}
			}
		};
		Composite bbidComposite = bbidBlock.createContents(contents);
		fd = new FormData();
		fd.top = new FormAttachment(signingKeysLabel, 10);
		fd.left = new FormAttachment(signingKeysLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(45);
		bbidComposite.setLayoutData(fd);
		
		registrationMessageLabel = new Label(contents, SWT.WRAP);
		// Stays hidden until bbidTokenDownloadComplete fills in and shows a success or failure
		// message.
		registrationMessageLabel.setVisible(false);
		fd = new FormData();
		fd.top = new FormAttachment(bbidComposite, 10);
		fd.left = new FormAttachment(bbidComposite, 0, SWT.LEFT);
		fd.right = new FormAttachment(45);
		registrationMessageLabel.setLayoutData(fd);
		
		registerControls = Lists.newArrayList(signingKeysLabel, bbidComposite, registrationMessageLabel);		
		
		// This is the import signing keys layout
		importButton = new Button(contents, SWT.RADIO | SWT.WRAP);
		fd = new FormData();
		// Left edge at 55% puts the import option in the right-hand column, beside the register
		// column that ends at 45%.
		fd.left = new FormAttachment(55);
		importButton.setLayoutData(fd );
		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				model.set(NewDeviceWizardModel.SIGNING_TYPE, SigningType.IMPORT);				
			}
		});
		
		Label importButtonLabel = new Label(contents, SWT.WRAP);
		importButtonLabel.setText(Messages.NewDeviceWizardComposite_Import_Signing_Keys);
		importButtonLabel.setFont(headerFont );
		fd = new FormData();
		fd.left = new FormAttachment(importButton);
		fd.right = new FormAttachment(100);
		importButtonLabel.setLayoutData(fd);
		
		Link importDescriptionLabel = new Link(contents, SWT.WRAP);
		importDescriptionLabel.setText(Messages.NewDeviceWizardComposite_Import_Signing_Keys_Hint);
		fd = new FormData();
		fd.top = new FormAttachment(importButtonLabel, 10);
		fd.left = new FormAttachment(importButtonLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(100);
		importDescriptionLabel.setLayoutData(fd);
		importDescriptionLabel.setFont(italicFont);
		
		
		Composite importComposite = new Composite(contents, SWT.NONE);
		// Three columns hold the label, the stretching path field and the browse button on one
		// row.
		GridLayout layout = new GridLayout(3, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		importComposite.setLayout(layout);
		fd = new FormData();
		fd.top = new FormAttachment(importDescriptionLabel, 10);
		fd.left = new FormAttachment(importButtonLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(100);
		importComposite.setLayoutData(fd);

		backupFilePathLabel = new Label(importComposite, SWT.NONE);
		backupFilePathLabel.setText(Messages.NewDeviceWizardComposite_Backup_File);
		backupFilePathText = new Text(importComposite, SWT.BORDER);
		backupFilePathText.addModifyListener(new ModifyListener() {
			
			@Override
			public void modifyText(ModifyEvent e) {
				// Each edit copies the text into BACKUP_PATH, so validate and completePage read
				// the path from the model, not from the widget.
				model.set(NewDeviceWizardModel.BACKUP_PATH, backupFilePathText.getText());
			}
		});
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		backupFilePathText.setLayoutData(gd);
		Button browseBackupFileButton = new Button(importComposite, SWT.PUSH);
		browseBackupFileButton.setText("&Browse");
		browseBackupFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(getShell());
				dlg.setText(Messages.NewDeviceWizardComposite_Select_Backup_Zip);
				// FileDialog.open returns null when cancelled, so the path field keeps its old
				// text in that case.
				dlg.setFilterExtensions(new String[] {"*.zip"});
				String path = dlg.open();
				if (path != null) {
					backupFilePathText.setText(path);
				}
			}
		});
		
		importProgress = new ProgressAndErrorBlock();
		Composite importProgressComposite = importProgress.createContents(contents);
		fd = new FormData();
		fd.top = new FormAttachment(importComposite, 10);
		// The progress block is indented 10 pixels from the import radio button, not aligned with
		// the import label like the controls above it.
		fd.left = new FormAttachment(importButton, 10);
		fd.right = new FormAttachment(100);
		importProgressComposite.setLayoutData(fd);
		importControls = Lists.newArrayList(importDescriptionLabel, importComposite,
				backupFilePathLabel, backupFilePathText, browseBackupFileButton, 
				importProgressComposite);		
		
		// The starting panel depends on the model's registration state; updateUIFromModel swaps it
		// later when PREVIOUSLY_REGISTERED_FOR_SIGNING changes.
		signingCompositeStack.topControl = selectSigningControl(model);
	}

	/**
	 * A null property means refresh everything; otherwise only the parts tied to the changed
	 * property are updated, and the backup path sync runs on every call.
	 */
	public void updateUIFromModel(Property<Object, Object> property) {
		final NewDeviceWizardModel model =  wizard.getModel();
		if (property == null || property.equals(NewDeviceWizardModel.SIGNING_TYPE)) {
			final SigningType signingType = model.get(NewDeviceWizardModel.SIGNING_TYPE);
			// When the signing type is neither REGISTER nor IMPORT (for example unset), both
			// radios are cleared and both control groups are hidden.
			registerButton.setSelection(signingType == SigningType.REGISTER);
			importButton.setSelection(signingType == SigningType.IMPORT);
			for (Control control : registerControls) {
				control.setVisible(signingType == SigningType.REGISTER);
			}
			for (Control control : importControls) {
				control.setVisible(signingType == SigningType.IMPORT);
			}
		}
		if (property == null || property.equals(NewDeviceWizardModel.PREVIOUSLY_REGISTERED_FOR_SIGNING)) {
			signingCompositeStack.topControl = selectSigningControl(model);
			// Setting topControl alone does not move anything; layout() is needed for the
			// StackLayout to show the new panel.
			layout();
		}
		NewDeviceWizard.sync(model, property, NewDeviceWizardModel.BACKUP_PATH, backupFilePathText);
	}

	private Control selectSigningControl(NewDeviceWizardModel model) {
		if (model.isRegisteredForSigning()) {
			return alreadyRegisteredComposite;
		} else {
			return notYetRegisteredComposite;
		}
	}

	/**
	 * Returns whether the page may complete. For IMPORT the result depends only on the backup
	 * file: a null path or a path to a missing file shows an error at the path label and fails.
	 * Any other signing type fails silently unless the model already reports registration for
	 * signing.
	 */
	public boolean validate() {
		final NewDeviceWizardModel model =  wizard.getModel();
		SigningType signingType = model.get(NewDeviceWizardModel.SIGNING_TYPE);
		boolean complete = true;
		if (signingType == SigningType.IMPORT) {
			final String backupPath = model.get(NewDeviceWizardModel.BACKUP_PATH);
			if (backupPath == null) {
				NewDeviceWizard.showError(backupFilePathLabel, Messages.NewDeviceWizardComposite_Must_Specify_Backup_File_Path, true);
				complete = false;
			} else {
				File file = new File(backupPath);
				if (!file.exists()) {
					NewDeviceWizard.showError(backupFilePathLabel, Messages.NewDeviceWizardComposite_Specified_File_Not_Exists, true);
					complete = false;
				}
			}
		} else if (!model.isRegisteredForSigning()) {
			return false;
		}
		return complete;
	}

	/**
	 * Carries out the chosen signing option and returns its status. REGISTER only advances the
	 * step, since the key request happens through the token block. IMPORT restores the backup and
	 * advances only on success. Any other type leaves the model as it is but still reports OK.
	 */
	IStatus completePage(IProgressMonitor monitor) {
		final NewDeviceWizardModel model =  wizard.getModel();
		if (model.get(NewDeviceWizardModel.SIGNING_TYPE) == SigningType.REGISTER) {
			model.set(NewDeviceWizardModel.STEP, Step.DEBUG_TOKENS);
			
		} else if (model.get(NewDeviceWizardModel.SIGNING_TYPE) == SigningType.IMPORT) {
			// Passing null for both arguments asks the registry for its default SDK, whose bar
			// signer performs the restore.
			IBlackBerryTabletSDKDescriptor sdk = IRegistry.INSTANCE.getSDK(null, null);				
			// The monitor is passed through importProgress.showProgress so restore progress
			// appears in the page's own progress block.
			IStatus restore = sdk.getBarSigner().restore(Path.fromOSString(model.get(NewDeviceWizardModel.BACKUP_PATH)), true, importProgress.showProgress(monitor));
			// On failure the error is logged, shown in the progress block with a prefixed message
			// and returned, and STEP stays unchanged so the user remains on this page.
			if (!restore.isOK()) {
				BBTTargetUI.log(restore);
				final IStatus status = BBTTargetUI.createStatus(Messages.NewDeviceWizardComposite_Error_Importing_Signing_Keys + restore.getMessage());
				importProgress.showStatus(status);
				return status;
			}
			model.set(NewDeviceWizardModel.STEP, Step.DEBUG_TOKENS);
		}
		
		// Reached on success for both signing types and for an unset type, replacing any earlier
		// error shown in the block with OK.
		importProgress.showStatus(Status.OK_STATUS);
		return Status.OK_STATUS;
	}

	@Override
	public void bbidTokenDownloadComplete(final IStatus status) {
		// The callback may arrive on any thread, so widget and model updates are posted to the UI
		// thread with asyncExec.
		shell.getDisplay().asyncExec(new Runnable() {
			
			@Override
			public void run() {
				registrationMessageLabel.setVisible(true);
				if (status.isOK()) {						
					wizard.getModel().set(NewDeviceWizardModel.NEWLY_REGISTERED_FOR_SIGNING, true);
					wizard.getModel().set(NewDeviceWizardModel.NEED_DEVCERT, false);
					registrationMessageLabel.setText(Messages.DeviceSigningPage_bbidDownloadedSuccessfully);
					// After a successful download the token block is disabled so the same request
					// cannot be sent again.
					bbidBlock.setControlsEnabled(false);
				} else {
					IBlackBerryTabletSDKDescriptor sdk = IRegistry.INSTANCE.getSDK(null, null);
					BarSignerTool barSigner = sdk.getBarSigner();
					
					// After a failure NEED_DEVCERT is recomputed from whether a developer
					// certificate exists at the bar signer's default path, and the block is
					// re-enabled for a retry.
					wizard.getModel().set(NewDeviceWizardModel.NEED_DEVCERT, !barSigner.getDeveloperCertificateDefaultPath().toFile().exists());				
					wizard.getModel().set(NewDeviceWizardModel.NEWLY_REGISTERED_FOR_SIGNING, false);
					registrationMessageLabel.setText(Messages.DeviceSigningPage_bbidDownloadFailed + status.getMessage());
					bbidBlock.setControlsEnabled(true);
				}
				
			}
		});
	}

}
