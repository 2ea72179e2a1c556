/*
 * Builds a two-column form in which the user either gets signing keys through a BBID token block
 * (left) or imports them from a backup zip (right). Every choice is written into the
 * CodeSigningModel it shares with CodeSigningDialog. The dialog calls createContent first, then
 * updateUIFromModel after model changes, validate to decide whether OK is enabled, and
 * completePage when OK is pressed. Radio clicks and path edits only set model properties, and
 * widget selection, visibility and the path text are refreshed from the model. From createContent
 * until its parent is disposed, the block also receives token-download results from
 * SigningEventManager.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.google.common.collect.Lists;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.internal.core.signing.ISigningListener;
import com.alrarix.tools.bbt.internal.core.signing.SigningEventManager;
import com.alrarix.tools.bbt.internal.ui.Activator;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.preferences.CodeSigningModel.SigningType;
import com.alrarix.tools.model.Property;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.ui.controls.CenteredLayout;

import java.io.File;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.swt.SWT;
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

/**
 * Implements ISigningListener so that the result of a BBID token download, started from the
 * embedded token block, comes back here.
 */
public class CodeSigningBlock implements ISigningListener {

	/**
	 * The same model instance the dialog listens to, so every set made here reaches the dialog's
	 * change listener.
	 */
	private final CodeSigningModel model;

	private Shell shell;

	private Font headerFont;

	private Font italicFont;

	private Button registerButton;

	private BBIDTokenAcquisitionBlock bbidBlock;

	private Label registrationMessageLabel;

	private Button importButton;

	private Text backupFilePathText;

	private Label backupFilePathLabel;

	private Composite mainComposite;

	/**
	 * Controls shown only while the signing type is REGISTER; the radio and its header label are
	 * left out so they stay visible for either choice.
	 */
	private List<Control> registerControls;

	/**
	 * Controls shown only while the signing type is IMPORT.
	 */
	private List<Control> importControls;

	private CodeSigningDialog dialog;

	/**
	 * The fonts are created and disposed by the dialog; this block only applies them.
	 */
	public CodeSigningBlock(CodeSigningDialog dialog, Font headerFont, Font italicFont) {
		this.dialog = dialog;
		this.model = dialog.getModel();
		this.headerFont = headerFont;
		this.italicFont = italicFont;
	}

	/**
	 * Must run before updateUIFromModel, validate or bbidTokenDownloadComplete, because those use
	 * the widgets, the control lists and the shell that are assigned here.
	 */
	public Composite createContent(Composite parent) {
		shell = parent.getShell();

		// Removing the listener on the parent's disposal ties the subscription to the widgets'
		// lifetime, so download results stop arriving once the labels they update are gone.
		SigningEventManager.INSTANCE.addListener(this);
		parent.addDisposeListener(new DisposeListener() {
			@Override
			public void widgetDisposed(DisposeEvent e) {
				SigningEventManager.INSTANCE.removeListener(CodeSigningBlock.this);
			}
		});

		mainComposite = new Composite(parent, SWT.NONE);
		mainComposite.setLayout(new CenteredLayout(95, 100, SWT.CENTER, SWT.CENTER));
		Composite contents = new Composite(mainComposite, SWT.NONE);
		contents.setLayoutData(new GridData(GridData.FILL_BOTH));

		contents.setLayout(new FormLayout());

		registerButton = new Button(contents, SWT.RADIO | SWT.WRAP);
		registerButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Only the model is changed here; the radio states and the visibility of both
				// control groups are applied later in updateUIFromModel.
				model.set(CodeSigningModel.SIGNING_TYPE, SigningType.REGISTER);
			}
		});

		FormData fd = new FormData();
		fd.left = new FormAttachment(0);
		registerButton.setLayoutData(fd);

		Label registerButtonLabel = new Label(contents, SWT.WRAP);
		registerButtonLabel.setText(Messages.CodeSigningBlock_Complete_Using_Signing_Keys);
		registerButtonLabel.setFont(headerFont);

		fd = new FormData();
		fd.left = new FormAttachment(registerButton);
		// The left column ends at 45% of the width and the right column starts at 55%, which
		// leaves a gap between the two options.
		fd.right = new FormAttachment(45);
		registerButtonLabel.setLayoutData(fd);

		Label signingKeysLabel = new Label(contents, SWT.WRAP);
		signingKeysLabel.setText(Messages.CodeSigningBlock_Donot_Have_Signing_Keys);
		signingKeysLabel.setFont(italicFont);

		fd = new FormData();
		fd.top = new FormAttachment(registerButtonLabel, 10);
		fd.left = new FormAttachment(registerButtonLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(45);
		signingKeysLabel.setLayoutData(fd);

		// The token block receives the NEED_DEVCERT value read when it is built. Its action is
		// wrapped so that invalid fields are reported through the dialog's error area, which also
		// disables OK, instead of running the action.
		bbidBlock = new BBIDTokenAcquisitionBlock(model.get(CodeSigningModel.NEED_DEVCERT), true) {
			@Override
			protected void runAction() {
				BBIDTokenAcquisitionBlock.StatusWithControl status = validateFields();
				if (status.getStatus().isOK()) {
					super.runAction();
				} else {
					dialog.updateErrorStatus(status.getStatus());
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
		// Starts hidden; bbidTokenDownloadComplete makes it visible with the result text, and as a
		// register control its visibility also follows the signing type.
		registrationMessageLabel.setVisible(false);
		fd = new FormData();
		fd.top = new FormAttachment(bbidComposite, 10);
		fd.left = new FormAttachment(bbidComposite, 0, SWT.LEFT);
		fd.right = new FormAttachment(45);
		registrationMessageLabel.setLayoutData(fd);

		registerControls = Lists.newArrayList(signingKeysLabel, bbidComposite, registrationMessageLabel);

		importButton = new Button(contents, SWT.RADIO | SWT.WRAP);
		fd = new FormData();
		fd.left = new FormAttachment(55);
		importButton.setLayoutData(fd);
		importButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				model.set(CodeSigningModel.SIGNING_TYPE, SigningType.IMPORT);
			}
		});

		Label importButtonLabel = new Label(contents, SWT.WRAP);
		importButtonLabel.setText(Messages.CodeSigningBlock_Import_Signing_Keys);
		importButtonLabel.setFont(headerFont);

		fd = new FormData();
		fd.left = new FormAttachment(importButton);
		fd.right = new FormAttachment(100);
		importButtonLabel.setLayoutData(fd);

		Link importDescriptionLabel = new Link(contents, SWT.WRAP);
		importDescriptionLabel.setText(Messages.CodeSigningBlock_Import_Signing_Keys_Hint);
		fd = new FormData();
		fd.top = new FormAttachment(importButtonLabel, 10);
		fd.left = new FormAttachment(importButtonLabel, 0, SWT.LEFT);
		fd.right = new FormAttachment(100);
		importDescriptionLabel.setLayoutData(fd);
		importDescriptionLabel.setFont(italicFont);

		Composite importComposite = new Composite(contents, SWT.NONE);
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
		backupFilePathLabel.setText(Messages.CodeSigningBlock_Backup_File);

		backupFilePathText = new Text(importComposite, SWT.BORDER);
		// Every keystroke stores the path in the model; sync only writes the text back when it
		// differs, so the model-to-text refresh does not feed an unchanged value back through this
		// listener.
		backupFilePathText.addModifyListener(new ModifyListener() {
			@Override
			public void modifyText(ModifyEvent e) {
				model.set(CodeSigningModel.BACKUP_PATH, backupFilePathText.getText());
			}
		});

		backupFilePathText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Button browseBackupFileButton = new Button(importComposite, SWT.PUSH);
		browseBackupFileButton.setText("&Browse");
		browseBackupFileButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				FileDialog dlg = new FileDialog(shell);
				dlg.setText(Messages.CodeSigningBlock_Select_Backup_Zip);
				dlg.setFilterExtensions(new String[] { "*.zip" });
				// open returns null when the dialog is cancelled, which leaves the current path as
				// it is; setting the text fires the modify listener, which stores the chosen path
				// in the model.
				String path = dlg.open();
				if (path != null) {
					backupFilePathText.setText(path);
				}
			}
		});

		importControls = Lists.newArrayList(importDescriptionLabel, importComposite, backupFilePathLabel, backupFilePathText,
				browseBackupFileButton);

		return mainComposite;
	}

	@SuppressWarnings("unchecked")
	public void updateUIFromModel(Property<Object, Object> property) {
		if (property == null || property.equals(CodeSigningModel.SIGNING_TYPE)) {
			SigningType signingType = model.get(CodeSigningModel.SIGNING_TYPE);
			registerButton.setSelection(signingType == SigningType.REGISTER);
			importButton.setSelection(signingType == SigningType.IMPORT);

			for (Control control : registerControls) {
				control.setVisible(signingType == SigningType.REGISTER);
			}

			for (Control control : importControls) {
				control.setVisible(signingType == SigningType.IMPORT);
			}

		}

		sync(model, property, CodeSigningModel.BACKUP_PATH, backupFilePathText);
	}

	public IStatus validate() {
		// If we are importing a keys from a backup file, we'll make sure the file's path exists
		if (model.get(CodeSigningModel.SIGNING_TYPE) == SigningType.IMPORT) {

			// A blank path gets a status with no message, the same quiet result as the
			// unregistered case below, so the dialog shows no error but keeps OK disabled.
			String backupPath = model.get(CodeSigningModel.BACKUP_PATH);
			if (StringUtil.isBlank(backupPath)) {
				return Activator.createStatus(null);
			}
			// Only existence is checked here; whether the file is a usable backup is left to the
			// restore in completePage.
			if (!new File(backupPath).exists()) {
				return Activator.createStatus(Messages.CodeSigningBlock_Specified_File_Not_Exists);
			}
		} else {
			// We'll get here if we want to register keys for code signing
			// If we are actually registered, we can proceed, otherwise we show no error message
			// but do not yet allow the user to complete this page, so that the page cannot be
			// finished while things don't appear broken.
			if (!model.isRegisteredForSigning()) {
				return Activator.createStatus(null);
			}
		}

		return Status.OK_STATUS;
	}

	/**
	 * Called from the dialog's okPressed. For REGISTER there is nothing left to do, because
	 * validate enables OK only once registration has succeeded. For IMPORT the backup is restored
	 * with the given monitor. On failure the full status is logged and an error is returned whose
	 * message appends the restore message, so the dialog stays open and shows it.
	 */
	IStatus completePage(IProgressMonitor monitor) {

		// If the user imports a backup file of signing keys, we'll restore it now
		if (model.get(CodeSigningModel.SIGNING_TYPE) == SigningType.IMPORT) {
			IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, null);

			IStatus restore = sdk.getBarSigner().restore(Path.fromOSString(model.get(CodeSigningModel.BACKUP_PATH)), true, monitor);
			if (!restore.isOK()) {
				Activator.log(restore);
				IStatus status = Activator
						.createStatus(Messages.CodeSigningBlock_Error_Importing_Signing_Keys + restore.getMessage());
				return status;
			}
		}

		return Status.OK_STATUS;
	}

	@Override
	public void bbidTokenDownloadComplete(final IStatus status) {
		// The download result is applied through asyncExec so that the labels, the token block and
		// the model are updated on the shell's UI thread.
		shell.getDisplay().asyncExec(new Runnable() {

			@Override
			public void run() {
				registrationMessageLabel.setVisible(true);
				if (status.isOK()) {
					// Setting the registered flag reaches the dialog's listener, which re-runs
					// validate and so enables OK.
					model.set(CodeSigningModel.NEWLY_REGISTERED_FOR_SIGNING, true);
					model.set(CodeSigningModel.NEED_DEVCERT, false);
					registrationMessageLabel.setText(Messages.CodeSigningBlock_bbidDownloadedSuccessfully);
					bbidBlock.setControlsEnabled(false);
				} else {
					IBlackBerryTabletSDKDescriptor sdk = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null,
							null);
					BarSignerTool barSigner = sdk.getBarSigner();
					// NEED_DEVCERT is true only when the SDK's default developer certificate file
					// is missing, the same rule the model uses for its default.
					model.set(CodeSigningModel.NEED_DEVCERT, !barSigner.getDeveloperCertificateDefaultPath().toFile().exists());
					model.set(CodeSigningModel.NEWLY_REGISTERED_FOR_SIGNING, false);
					registrationMessageLabel.setText(Messages.CodeSigningBlock_bbidDownloadFailed + status.getMessage());
					bbidBlock.setControlsEnabled(true);
				}

			}

		});

	}

	/**
	 * Copies one string property into a Text when that property changed or when a full refresh is
	 * asked for with null. The current text is compared first so that an equal value causes no
	 * setText and no modify event.
	 */
	private static void sync(CodeSigningModel model, Property<Object, Object> changedProperty,
			Property<Object, String> relevantProperty, Text text) {
		if (changedProperty == null || changedProperty.equals(relevantProperty)) {
			String value = StringUtil.safeBlank(model.get(relevantProperty));
			if (!value.equals(text.getText())) {
				text.setText(value);
			}
		}
	}
}
