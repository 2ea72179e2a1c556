/*
 * Shows a dialog that adds a new target or edits an existing one, covering its name, hostname,
 * password and save option, an optional debug host interface and optional debug token creation.
 * Every text edit or checkbox change runs validateFields, which sets the error message and enables
 * OK, and copies the widget values into plain fields only when every check passes. The OK listener
 * reads those copies to create or update the target, store credentials, mark the target connected
 * if its hostname matches a detected address, and request a debug token. The nested detection
 * dialog runs device detection while building its area and hands back the picked IP and the
 * detected list.
 */
package com.alrarix.tools.bbt.internal.ui.targets;

import com.alrarix.tools.bbt.core.packaging.BarManifest;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.TargetConnectionStatus;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.TargetCredentials;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.ITargetDetectorRegistry;
import com.alrarix.tools.bbt.core.targets.impl.BaseTarget;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTarget;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTargetManager;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.bbt.internal.ui.preferences.SigningUIUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class BaseTargetDialog extends TitleAreaDialog {
	/**
	 * Null means the dialog is in add mode; the OK listener then replaces it with the target
	 * returned by addTarget.
	 */
	IBaseTarget target;
	private Text nameText;
	private Text hostText;
	private Button ipBrowseButton;
	private Button useDefaultButton;
	private Label debugHostIPLabel;
	private Text debugHostIPText;

	private Text passwordText;
	private Button saveCredentialsButton;
	private Button createDebugTokenButton;

	/**
	 * Copies of the last input that passed validation; only validateFields writes them, and only
	 * the OK listener reads them.
	 */
	private String name;
	private String hostname;
	private String debugHostIP;
	private String password;
	private boolean savePassword;
	private boolean createDebugToken;
	/**
	 * When false, the debug host widgets are never created, so every use of useDefaultButton,
	 * debugHostIPLabel and debugHostIPText is guarded by this flag.
	 */
	private boolean includeDebugHostIP;

	private IBaseTargetManager targetManager;
	/**
	 * Stays null until the auto-detect button has been used; afterwards it holds whatever the last
	 * detection dialog found.
	 */
	private List<DetectedTarget> detectedTargets;

	/**
	 * Pass a null target to add a new one; a non-null target has its fields prefilled and is
	 * edited in place.
	 */
	public BaseTargetDialog(Shell parent, IBaseTargetManager targetManager, IBaseTarget target, boolean includeDebugHostIP) {
		super(parent);
		this.target = target;
		this.targetManager = targetManager;
		this.includeDebugHostIP = includeDebugHostIP;
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

		// Button id 0 is the OK id, so this listener runs in addition to the dialog's own OK
		// handling.
		Button okButton = getButton(0);
		if (okButton != null) {
			okButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					ITargetCredentials newCredentials = null;
					// OK is only enabled after a successful validation, so password has been
					// copied by then. An empty password with save unchecked stores null
					// credentials; an empty password with save checked stores credentials holding
					// "".
					if (password != null) {
						newCredentials = password.length() == 0 && !savePassword ? null : new TargetCredentials(password);
					}
					if (target == null) {
						target = targetManager.addTarget(name, hostname, debugHostIP);
					} else {
						target.setName(name);
						target.setHostname(hostname);
						// The debug hostname is left untouched when its group was not shown.
						if (includeDebugHostIP) {
							target.setDebugHostname(debugHostIP);
						}
					}
					// Runs after the add-or-update step because in add mode the target only exists
					// once addTarget has returned.
					PersistedTargetCredentialsProvider.setCredentials(target, newCredentials, savePassword);
					if (ITargetDetectorRegistry.INSTANCE.isDetectionEnabled() && detectedTargets != null) {
						for (DetectedTarget t : detectedTargets) {
							// Exact string match of the trimmed hostname against each detected IP;
							// the cast assumes the manager's targets are BaseTarget instances.
							if (t.getIP().equals(hostname)) {
								((BaseTarget) target).setConnectionStatus(TargetConnectionStatus.CONNECTED);
							}
						}
					}
					if (createDebugToken) {
						// Uses the active workbench window's shell as parent rather than this
						// dialog's shell.
						SigningUIUtils.createAndUploadDebugToken(PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(), target, null);
					}
				}
			});
		}
		// Runs once after the buttons exist, so an empty add form opens with OK disabled and an
		// edit form fills the copied fields straight away. It depends on createDialogArea having
		// already built the text widgets.
		validateFields();
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(target == null ? Messages.BaseTargetDialog_addDevice : Messages.BaseTargetDialog_editDevice);
		setMessage(Messages.BaseTargetDialog_enterDetails);

		Composite sDialogComp = new Composite(parent, SWT.NONE);
		sDialogComp.setLayout(new GridLayout(1, false));
		sDialogComp.setLayoutData(new GridData(GridData.FILL_BOTH));
		// One shared listener, so editing any text field revalidates the whole form.
		ModifyListener modifyFieldListener = new ModifyListener() {

			@Override
			public void modifyText(ModifyEvent e) {
				validateFields();
			}
		};

		// Name
		Composite nameComp = new Composite(sDialogComp, SWT.NONE);
		nameComp.setLayout(new GridLayout(2, false));
		nameComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		final Label nameLabel = new Label(nameComp, SWT.NONE);
		nameLabel.setText(Messages.BaseTargetDialog_deviceName);
		nameText = new Text(nameComp, SWT.BORDER | SWT.SINGLE);
		nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (target != null) {
			nameText.setText(target.getName());
		}
		nameText.addModifyListener(modifyFieldListener);

		// Hostname
		final boolean detectionEnabled = ITargetDetectorRegistry.INSTANCE.isDetectionEnabled();
		Composite hostNameComp = new Composite(sDialogComp, SWT.NONE);
		hostNameComp.setLayout(new GridLayout(detectionEnabled ? 3 : 2, false));
		hostNameComp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		Label hostNameLabel = new Label(hostNameComp, SWT.NONE);
		hostNameLabel.setText(Messages.BaseTargetDialog_hostName);
		hostText = new Text(hostNameComp, SWT.BORDER | SWT.SINGLE);
		hostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		if (target != null) {
			hostText.setText(target.getHostname());
		}
		hostText.addModifyListener(modifyFieldListener);
		if (detectionEnabled) {
			ipBrowseButton = new Button(hostNameComp, SWT.NONE);
			ipBrowseButton.setText(Messages.BaseTargetDialog_autoDetect);
			ipBrowseButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// Opens modally; detection itself runs when this nested dialog builds its
					// area.
					IPDetectionDialog ipDialog = new IPDetectionDialog(getShell());
					int ret = ipDialog.open();
					if (ret == Window.OK) {
						// A cancelled dialog leaves the hostname unchanged; getSelectedIP can
						// return "" on OK, which empties the field and triggers the hostname
						// error.
						hostText.setText(ipDialog.getSelectedIP());
						validateFields();
					}
					// Assigned whether the dialog was confirmed or cancelled, and may be null if
					// detection failed.
					detectedTargets = ipDialog.getDetectedTargets();
				}
			});
		}

		// Credentials
		Group credentialsGroup = new Group(sDialogComp, SWT.NONE);
		credentialsGroup.setText(Messages.BaseTargetDialog_credentials);
		credentialsGroup.setLayout(new GridLayout(2, false));
		GridData gData = new GridData(GridData.FILL_HORIZONTAL);
		credentialsGroup.setLayoutData(gData);

		Label passwordLabel = new Label(credentialsGroup, SWT.NONE);
		passwordLabel.setText(Messages.BaseTargetDialog_password);
		passwordText = new Text(credentialsGroup, SWT.BORDER | SWT.SINGLE);
		passwordText.setEchoChar('*');
		passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The password field is prefilled only from stored credentials of an existing target.
		if (target != null) {
			ITargetCredentials credentials = PersistedTargetCredentialsProvider.getTargetCredentials(target);
			if (credentials != null) {
				passwordText.setText(credentials.getPassword());
			}
		}
		passwordText.addModifyListener(modifyFieldListener);

		saveCredentialsButton = new Button(credentialsGroup, SWT.CHECK);
		saveCredentialsButton.setText(Messages.BaseTargetDialog_savePassword);
		gData = new GridData(GridData.FILL_HORIZONTAL);
		gData.horizontalSpan = 2;
		saveCredentialsButton.setLayoutData(gData);
		if (target != null) {
			// Mirrors whether the existing target's credentials are currently persisted; a new
			// target starts unchecked.
			saveCredentialsButton.setSelection(PersistedTargetCredentialsProvider.isCredentialsPersisted(target));
		}
		saveCredentialsButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validateFields();
			}
		});

		// Debug Host IP
		if (includeDebugHostIP) {
			Group debugHostIPGroup = new Group(sDialogComp, SWT.NONE);
			debugHostIPGroup.setText(Messages.BaseTargetDialog_debugHostInterface);
			debugHostIPGroup.setLayout(new GridLayout(2, false));
			gData = new GridData(GridData.FILL_HORIZONTAL);
			debugHostIPGroup.setLayoutData(gData);

			useDefaultButton = new Button(debugHostIPGroup, SWT.CHECK);
			// A new target defaults to the default debug interface, which keeps the custom address
			// field disabled.
			useDefaultButton.setSelection(target == null ? true : target.useDefaultDebugHostname());
			useDefaultButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					validateFields();
				}
			});

			useDefaultButton.setText(Messages.BaseTargetDialog_useDefaultDebugInterface);
			gData = new GridData(GridData.FILL_HORIZONTAL);
			gData.horizontalSpan = 2;
			useDefaultButton.setLayoutData(gData);

			debugHostIPLabel = new Label(debugHostIPGroup, SWT.NONE);
			debugHostIPLabel.setText(Messages.BaseTargetDialog_debugHostInterface);

			debugHostIPText = new Text(debugHostIPGroup, SWT.BORDER | SWT.SINGLE);
			debugHostIPText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
			// Prefilled only when the target uses a custom debug host; otherwise the field starts
			// empty.
			if (target != null && !target.useDefaultDebugHostname()) {
				debugHostIPText.setText(target.getDebugHostname(null));
			}
			debugHostIPText.addModifyListener(modifyFieldListener);
		}

		Group debugTokenGroup = new Group(sDialogComp, SWT.NONE);
		debugTokenGroup.setText(Messages.BaseTargetDialog_debugTOken);
		debugTokenGroup.setLayout(new GridLayout(1, false));
		gData = new GridData(GridData.FILL_HORIZONTAL);
		debugTokenGroup.setLayoutData(gData);

		Label debugTokenDescription = new Label(debugTokenGroup, SWT.WRAP | SWT.SHADOW_IN);
		debugTokenDescription.setText(Messages.BaseTargetDialog_debugTokenForTargetDescription);
		gData = new GridData();
		// Fixes the wrapping width so the long description wraps instead of widening the dialog.
		gData.widthHint = 600;
		debugTokenDescription.setLayoutData(gData);

		createDebugTokenButton = new Button(debugTokenGroup, SWT.CHECK);
		createDebugTokenButton.setText(Messages.BaseTargetDialog_createDebugTokenCheckbox);
		gData = new GridData(GridData.FILL_HORIZONTAL);
		createDebugTokenButton.setLayoutData(gData);
		createDebugTokenButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				validateFields();
			}
		});

		return sDialogComp;
	}

	/**
	 * Checks run in a fixed order and the first failure wins: empty name, workspace file-name
	 * rules, bar file-name rules, empty hostname, then a missing custom debug address. For
	 * example, a name of "   " trims to empty and reports the name error without the hostname ever
	 * being checked.
	 */
	private void validateFields() {
		String msg = null;
		Button okButton = getButton(0);
		if (nameText.getText().trim().length() == 0) {
			msg = Messages.BaseTargetDialog_errDeviceName;
		} else if (!ResourcesPlugin.getWorkspace().validateName(nameText.getText().trim(), IResource.FILE).isOK()) {
			msg = ResourcesPlugin.getWorkspace().validateName(nameText.getText().trim(), IResource.FILE).getMessage();
		} else if (!BarManifest.checkBarFileName(nameText.getText().trim()).isOK()) {
			msg = BarManifest.checkBarFileName(nameText.getText().trim()).getMessage();
		} else if (hostText.getText().trim().length() == 0) {
			msg = Messages.BaseTargetDialog_errHostname;
		} else if (includeDebugHostIP && !useDefaultButton.getSelection() && debugHostIPText.getText().trim().length() == 0) {
			msg = Messages.BaseTargetDialog_errDebugHostIP;
		}

		// Enablement follows the checkbox even when another field has an error.
		if (includeDebugHostIP) {
			debugHostIPText.setEnabled(!useDefaultButton.getSelection());
			debugHostIPLabel.setEnabled(!useDefaultButton.getSelection());
		}

		// On failure the copies keep their previous values, but OK is disabled, so the stale
		// values cannot be submitted.
		if (msg == null) {
			name = nameText.getText().trim();
			hostname = hostText.getText().trim();
			// Unlike the other fields, the password is not trimmed, so leading or trailing spaces
			// are kept.
			password = passwordText.getText();
			if (includeDebugHostIP) {
				// Null stands for using the default debug interface; the OK listener passes it on
				// as is.
				debugHostIP = useDefaultButton.getSelection() ? null : debugHostIPText.getText().trim();
			}
			savePassword = saveCredentialsButton.getSelection();

			createDebugToken = createDebugTokenButton.getSelection();
		}
		// A null message clears any earlier error shown in the title area.
		okButton.setEnabled(msg == null);
		setErrorMessage(msg);

	}

	/**
	 * Lists detected devices and simulators and records the IP of the selected row.
	 */
	class IPDetectionDialog extends TitleAreaDialog {
		TableViewer IPViewer;
		private String selectedIP;
		private List<DetectedTarget> detectedTargets;

		public IPDetectionDialog(Shell parentShell) {
			super(parentShell);
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);

			setTitle("Connected Devices && Simulators:"); //$NON-NLS-1$
		}

		@Override
		protected Control createDialogArea(Composite parent) {
			Composite comp = new Composite(parent, SWT.NONE);
			comp.setLayout(new GridLayout(1, false));
			comp.setLayoutData(new GridData(GridData.FILL_BOTH));

			IPViewer = new TableViewer(comp, SWT.SINGLE | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
			IPViewer.setContentProvider(new ArrayContentProvider());
			IPViewer.setLabelProvider(new IPLabelProvider());

			Table table = IPViewer.getTable();
			table.setLayoutData(new GridData(GridData.FILL_BOTH));
			table.setHeaderVisible(true);
			table.setLinesVisible(true);

			TableColumn col = new TableColumn(table, SWT.NONE);
			col.setWidth(60);
			col.setText("Device Type");

			col = new TableColumn(table, SWT.NONE);
			col.setWidth(100);
			col.setText("IP Address");

			table.addSelectionListener(new SelectionAdapter() {

				@Override
				public void widgetSelected(SelectionEvent e) {
					// With single selection at most one element is present; selectedIP keeps its
					// last value if the row is later deselected.
					ISelection selection = (StructuredSelection) IPViewer.getSelection();
					if (selection instanceof IStructuredSelection) {
						for (Object o : ((IStructuredSelection) selection).toArray()) {
							if (o instanceof DetectedTarget) {
								selectedIP = ((DetectedTarget) o).getIP();
							}
						}
					}
				}
			});

			// Detection runs synchronously while the dialog area is built; if it fails or is
			// cancelled, detectedTargets stays null.
			try {
				detectedTargets = DeviceDetectorUIUtil.detectDevices(getShell());
				IPViewer.setInput(detectedTargets);
			} catch (InvocationTargetException | InterruptedException e) {
				// detection failed or was cancelled; the table stays empty
			}
			return comp;
		}

		/**
		 * Returns "" rather than null when no row was selected, so the caller can set it into a
		 * text field directly.
		 */
		public String getSelectedIP() {
			if (selectedIP == null) {
				return ""; //$NON-NLS-1$
			} else {
				return selectedIP;
			}
		}

		/**
		 * Null when detection failed or was cancelled.
		 */
		public List<DetectedTarget> getDetectedTargets() {
			return detectedTargets;
		}
	}

	/**
	 * Column 0 shows the target type and column 1 its IP; any other element or column yields an
	 * empty string.
	 */
	class IPLabelProvider extends LabelProvider implements ITableLabelProvider {

		@Override
		public String getColumnText(Object element, int columnIndex) {
			if (!(element instanceof DetectedTarget)) {
				return ""; //$NON-NLS-1$
			}
			switch (columnIndex) {
			case 0:
				TargetType type = ((DetectedTarget) element).getType();
				// Every type other than SIMULATOR is shown as a device.
				if (type == TargetType.SIMULATOR) {
					return "Simulator";
				} else {
					return "Device";
				}
			case 1:
				return ((DetectedTarget) element).getIP();
			default:
				return ""; //$NON-NLS-1$
			}
		}

		@Override
		public Image getColumnImage(Object element, int columnIndex) {
			// The table shows text only.
			return null;
		}

	}
}
