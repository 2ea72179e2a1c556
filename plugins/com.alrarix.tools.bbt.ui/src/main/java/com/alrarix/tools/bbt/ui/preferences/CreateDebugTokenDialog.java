/*
 * Creates or edits a debug token: the user picks a .bar output location and manages a set of
 * device PINs, and pressing OK passes them to SigningUIUtils to build the token. The constructor
 * fills the PIN set from a given device PIN and from an existing token's PINs. A given device PIN
 * also sets pinsLocked, which disables the PIN table and its buttons, enables OK from the start
 * and makes OK create the token and upload it to the given target. Otherwise, text edits and table
 * changes call validateFields, which enables OK only when the location is non-empty and at least
 * one PIN exists, and then updates location from the text. The table shows the live pins set, so
 * every change to the set is followed by viewer.refresh.
 */
package com.alrarix.tools.bbt.ui.preferences;

import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.ui.preferences.AddDeviceForDebugTokenDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;

public class CreateDebugTokenDialog extends TitleAreaDialog {

	private Text locationText;
	private TableViewer viewer;

	private Button addButton;
	private Button editButton;
	private Button removeButton;

	/**
	 * The last accepted token path. It starts as the existing token's path or the default
	 * location, and validateFields replaces it only when no error is found.
	 */
	private IPath location;
	/**
	 * This is a HashSet, so a PIN added twice, such as a given device PIN that the token also
	 * lists, is kept once according to DevicePIN's equality.
	 */
	private Set<DevicePIN> pins;
	private IDebugToken token;
	private ITarget target;
	/**
	 * True when the dialog was opened for one specific device PIN. The PIN list is then fixed and
	 * OK uploads the token to target.
	 */
	private boolean pinsLocked;

	public CreateDebugTokenDialog(Shell shell, IDebugToken token, DevicePIN devicePIN, ITarget target) {
		super(shell);
		this.token = token;
		this.target = target;
		pins = new HashSet<DevicePIN>();
		if (devicePIN != null){
			pins.add(devicePIN);
		}
		if (token != null){
			pins.addAll(token.getPINs());
		}

		pinsLocked = devicePIN != null;

		location = token != null ? token.getPath() : SigningUIUtils.getDefaultDebugTokenLocation();
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);

		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null) {
			// This listener runs in addition to the standard OK handling, so pressing OK builds
			// the token from location and pins.
			button.addSelectionListener(new SelectionAdapter(){
				@Override
				public void widgetSelected(SelectionEvent e) {
					createDebugToken();
				}
			});
		}

		// In locked mode the location is prefilled and the set already holds the given PIN, so OK
		// starts enabled. Otherwise OK waits for validateFields.
		button.setEnabled(pinsLocked);
	}

	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(token == null ? Messages.CreateDebugTokenDialog_createDebugToken : Messages.CreateDebugTokenDialog_editDebugToken);
		setMessage(Messages.CreateDebugTokenDialog_locationForDebugToken);

		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		ModifyListener modifyListener = new ModifyListener(){
			@Override
			public void modifyText(ModifyEvent e) {
				validateFields();
			}
		};

		Label locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setText(Messages.CreateDebugTokenDialog_location);
		locationText = new Text(composite, SWT.SINGLE | SWT.BORDER);
		locationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The text is set before the modify listener is attached, because validateFields needs the
		// OK button and JFace creates it only after the dialog area.
		locationText.setText(location.toOSString());
		locationText.addModifyListener(modifyListener);
		Button browseButton = new Button(composite, SWT.NONE);
		browseButton.setText(Messages.CreateDebugTokenDialog_browse);
		browseButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectDebugTokenLocation();
				// validateFields is also called here so that a cancelled file dialog still
				// re-checks the fields.
				validateFields();
			}
		});

		Group devicesGroup = new Group(composite, SWT.NONE);
		devicesGroup.setText(Messages.CreateDebugTokenDialog_devicePINS);
		devicesGroup.setLayout(new GridLayout(2, false));
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.horizontalSpan = 3;
		devicesGroup.setLayoutData(gd);
		devicesGroup.setEnabled(!pinsLocked);

		Composite comp = new Composite(devicesGroup, SWT.NONE);
		GridLayout gl = new GridLayout();
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		comp.setLayout(gl);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		comp.setLayoutData(gd);

		viewer = new TableViewer(comp, SWT.MULTI | SWT.FULL_SELECTION | SWT.BORDER | SWT.V_SCROLL);
		viewer.setContentProvider(new ArrayContentProvider());
		// ArrayContentProvider takes the collection directly, so the table shows the pins set
		// itself. Each change to the set below therefore needs viewer.refresh before it appears.
		viewer.setInput(pins);

		viewer.addSelectionChangedListener(new ISelectionChangedListener(){
			@Override
			public void selectionChanged(SelectionChangedEvent event) {
				refreshButtons();				
			}
		});

		viewer.setComparator(new ViewerComparator(){
			@Override
			public int compare(Viewer viewer, Object e1, Object e2) {
				DevicePIN t1 = (DevicePIN) e1;
				DevicePIN t2 = (DevicePIN) e2;
				// Rows are sorted by each PIN's string form, so the display order does not depend
				// on HashSet iteration.
				return t1.toString().compareTo(t2.toString());
			}
		});	

		viewer.getTable().setEnabled(!pinsLocked);
		gd = new GridData(SWT.FILL, SWT.FILL, true, true);
		gd.heightHint = 200;
		gd.minimumHeight = 200;
		viewer.getTable().setLayoutData(gd);

		Composite buttonComp = new Composite(devicesGroup, SWT.NONE);
		gl = new GridLayout(1, false);
		gl.marginWidth = 0;
		gl.marginHeight = 0;
		buttonComp.setLayout(gl);
		buttonComp.setBackground(composite.getBackground());
		gd = new GridData();
		gd.verticalAlignment = SWT.TOP;
		buttonComp.setLayoutData(gd);

		addButton = new Button(buttonComp, SWT.PUSH);
		addButton.setText(Messages.CreateDebugTokenDialog_add);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		addButton.setLayoutData(gd);
		addButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				AddDeviceForDebugTokenDialog dlg = new AddDeviceForDebugTokenDialog(getShell(), IDebugTokenManager.INSTANCE.getSDK(), null);
				if (dlg.open() == IDialogConstants.OK_ID){
					// The chosen PINs are merged into the set: existing ones stay and duplicates
					// collapse.
					pins.addAll(dlg.getDevicePINs());
					viewer.refresh();
					validateFields();
					refreshButtons();
				}
			}
		});
		addButton.setEnabled(!pinsLocked);

		editButton = new Button(buttonComp, SWT.PUSH);
		editButton.setText(Messages.CreateDebugTokenDialog_edit);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		editButton.setLayoutData(gd);
		editButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				List<DevicePIN> selectedPINs = getTableSelection();
				AddDeviceForDebugTokenDialog dlg = new AddDeviceForDebugTokenDialog(getShell(), IDebugTokenManager.INSTANCE.getSDK(), selectedPINs);
				if (dlg.open() == IDialogConstants.OK_ID){
					// Editing replaces the selected PINs with whatever the sub-dialog returns, so
					// returning fewer PINs drops the rest of the selection. Nothing changes if the
					// sub-dialog is cancelled.
					pins.removeAll(selectedPINs);
					pins.addAll(dlg.getDevicePINs());
					viewer.refresh();
					validateFields();
					refreshButtons();
				}
			}
		});
		editButton.setEnabled(!pinsLocked);

		removeButton = new Button(buttonComp, SWT.PUSH);
		removeButton.setText(Messages.CreateDebugTokenDialog_remove);
		gd = new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		removeButton.setLayoutData(gd);
		removeButton.addSelectionListener(new SelectionAdapter(){
			@Override
			public void widgetSelected(SelectionEvent e) {
				// Removing every PIN leaves the set empty, which validateFields then reports, and
				// OK is disabled.
				pins.removeAll(getTableSelection());
				viewer.refresh();
				validateFields();
				refreshButtons();
			}
		});
		removeButton.setEnabled(!pinsLocked);

		// This runs once with an empty selection, so edit and remove start disabled.
		refreshButtons();

		return composite;
	}

	/**
	 * Returns only the DevicePIN elements of the current selection. An empty or non-structured
	 * selection gives an empty list.
	 */
	private List<DevicePIN> getTableSelection() {
		List<DevicePIN> results = new ArrayList<DevicePIN>();

		ISelection selection = viewer.getSelection();
		if (selection instanceof StructuredSelection){
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			for (Object obj : structuredSelection.toArray()){
				if (obj instanceof DevicePIN){
					results.add((DevicePIN)obj);
				}
			}
		}
		return results;
	}

	private void validateFields() {
		String errorMessage = null;
		Button okButton = getButton(IDialogConstants.OK_ID);
		// The location is checked before the PINs and only the first problem is shown. For
		// example, blank text with no PINs reports the missing location.
		if (locationText.getText().trim().length() == 0) {
			errorMessage = Messages.CreateDebugTokenDialog_noLocationSpecified;
		} else if (pins.isEmpty()){
			errorMessage = Messages.CreateDebugTokenDialog_noDevicesSpecified;
		}
		if (errorMessage == null){
			// The path is stored only when both checks pass, so a blank location never overwrites
			// the last valid one.
			location = Path.fromOSString(locationText.getText().trim());
		}
		okButton.setEnabled(errorMessage == null);
		setErrorMessage(errorMessage);

	}

	private void selectDebugTokenLocation() {
		FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
		dlg.setOverwrite(true);
		// SWT.SAVE with overwrite confirmation allows naming a new .bar file. Setting the text
		// fires the modify listener, which validates it.
		dlg.setFilterExtensions(new String[]{"*.bar"});		 //$NON-NLS-1$
		String path = dlg.open();
		if (path != null) {
			locationText.setText(path);
		}

	}


	private void createDebugToken() {
		IStatus status;
		// In locked mode the token is built and uploaded to the single target with no visible
		// progress. Otherwise the helper gets the shell, the existing token (null when creating
		// one) and the PIN set.
		if (pinsLocked){
			status = SigningUIUtils.createAndUploadDebugToken(new NullProgressMonitor(), location, Collections.singletonList(target), new ArrayList<DevicePIN>(pins));	
		} else {
			status = SigningUIUtils.createDebugToken(getShell(), location, token, pins);
		}	
		if (!status.isOK()){
			// The status message becomes the error dialog's title and the exception's localized
			// message becomes its body.
			MessageDialog.openError(getShell(), status.getMessage(), status.getException().getLocalizedMessage());
		}
	}

	private void refreshButtons() {
		List<DevicePIN> devices = getTableSelection();

		// Edit and remove need a selection and stay off in locked mode.
		editButton.setEnabled(!devices.isEmpty() && !pinsLocked);
		removeButton.setEnabled(!devices.isEmpty() && !pinsLocked);
	}
}
