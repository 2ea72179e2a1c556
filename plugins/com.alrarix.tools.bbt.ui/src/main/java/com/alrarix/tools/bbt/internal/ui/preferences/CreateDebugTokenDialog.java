/*
 * Collects a file location and a set of device PINs, then creates a debug token from them when OK
 * is pressed. It either edits an existing token or, when one PIN is fixed up front, creates the
 * token and uploads it to a single target. The pins set is shared by the table viewer, the add,
 * edit and remove handlers and createDebugToken: each handler changes the set, refreshes the
 * viewer and revalidates. validateFields gates the OK button and copies the text field into
 * location, which createDebugToken reads. The pinsLocked flag, fixed in the constructor, disables
 * the PIN controls and enables OK from the start.
 */
package com.alrarix.tools.bbt.internal.ui.preferences;

import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.core.targets.DevicePIN;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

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
import org.eclipse.jface.window.Window;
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

/**
 * A dialog for creating a debug token
 *
 */
public class CreateDebugTokenDialog extends TitleAreaDialog {

	private Text locationText;
	private TableViewer viewer;
	private Button addButton;
	private Button editButton;
	private Button removeButton;

	/**
	 * Target path of the token; starts as the edited token's path or a default, and is replaced
	 * only when validateFields finds no error.
	 */
	private IPath location;
	/**
	 * Device PINs shown in the table and passed to token creation; being a set, a PIN added twice
	 * appears once.
	 */
	private Set<DevicePIN> pins;
	private IDebugToken token;
	private ITarget target;
	/**
	 * True when a device PIN was given to the constructor; then the PIN list cannot be changed and
	 * OK creates and uploads the token instead of only creating it.
	 */
	private boolean pinsLocked;
	
	/**
	 * Constructor
	 * 
	 * @param shell
	 * @param token (optional)
	 * @param devicePIN (optional) - If provided, a token will be created and uploaded to the target.
	 */
	public CreateDebugTokenDialog(Shell shell, IDebugToken token, DevicePIN devicePIN, ITarget target) {
		super(shell);
		this.token = token;
		this.target = target;
		this.pins = new HashSet<DevicePIN>();
		
		// The given PIN and the token's existing PINs are merged, so both appear in the table.
		if (devicePIN != null)
			pins.add(devicePIN);
		
		if (token != null)
			pins.addAll(token.getPINs());
		
		this.pinsLocked = devicePIN != null;
		this.location = token != null ? token.getPath() : SigningUIUtils.getDefaultDebugTokenLocation();
	
	}

	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		
		Button button = getButton(IDialogConstants.OK_ID);
		if (button != null) {
			// Runs createDebugToken when OK is pressed, in addition to the dialog's own OK
			// handling.
			button.addSelectionListener(new SelectionAdapter() {
			   	@Override
			        public void widgetSelected(SelectionEvent event) {
					createDebugToken();
				}
			});		
		}
		// In locked mode the single PIN already satisfies validation, so OK starts enabled;
		// otherwise it stays disabled until a field change runs validateFields.
		button.setEnabled(pinsLocked);
	}
	
	@Override
	protected Control createDialogArea(Composite parent) {
		setTitle(token == null ? Messages.CreateDebugTokenDialog_createDebugToken : Messages.CreateDebugTokenDialog_editDebugToken);
		setMessage(Messages.CreateDebugTokenDialog_locationForDebugToken);
		
		Composite composite = new Composite(parent, SWT.NONE);
		// Three columns: label, location text and Browse button; the PIN group below spans all
		// three.
		composite.setLayout(new GridLayout(3, false));
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));
		
		ModifyListener modifyListener = new ModifyListener() {
	          @Override
			public void modifyText(ModifyEvent event) {
	            validateFields();
	          }
		};

		Label locationLabel = new Label(composite, SWT.NONE);
		locationLabel.setText(Messages.CreateDebugTokenDialog_location);
		locationText = new Text(composite, SWT.BORDER | SWT.SINGLE);
		locationText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
		// The initial text is set before the modify listener is added, because validateFields uses
		// the OK button, which JFace creates only after the dialog area.
		locationText.setText(location.toOSString());
		locationText.addModifyListener(modifyListener);
		
		Button browseButton = new Button(composite, SWT.NONE);
		browseButton.setText(Messages.CreateDebugTokenDialog_browse); 
		browseButton.addSelectionListener(new SelectionAdapter() {
			
			@Override
			public void widgetSelected(SelectionEvent e) {
				selectDebugTokenLocation();
				// Runs even when the file dialog was cancelled and setText never fired the modify
				// listener, so the OK state is refreshed either way.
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
		viewer = new TableViewer(comp, SWT.MULTI | SWT.BORDER | SWT.V_SCROLL | SWT.FULL_SELECTION);
		viewer.setContentProvider(new ArrayContentProvider());
		// The viewer shows the live pins set, so each handler below only changes the set and calls
		// refresh.
		viewer.setInput(pins);
		
		viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            @Override
	public void selectionChanged(SelectionChangedEvent event) {
            	refreshButtons();
            }
        });
		
		viewer.setComparator(new ViewerComparator() {
			@Override
			public int compare(Viewer view, Object e1, Object e2) {
			    DevicePIN pin1 = (DevicePIN)e1;
			    DevicePIN pin2 = (DevicePIN)e2;
			    // Rows are ordered by the PINs' string form.
			    return pin1.toString().compareTo(pin2.toString());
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
		gd =  new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		addButton.setLayoutData(gd);
		addButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// null is passed where the edit handler passes the selected PINs.
				AddDeviceForDebugTokenDialog dlg = new AddDeviceForDebugTokenDialog(getShell(), IDebugTokenManager.INSTANCE.getSDK(), null);
				if (dlg.open() == Window.OK) {
					// Returned PINs are merged; any already present stay single entries.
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
		gd =  new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		editButton.setLayoutData(gd);
		editButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				List<DevicePIN> selectedPINs = getTableSelection();
				AddDeviceForDebugTokenDialog dlg = new AddDeviceForDebugTokenDialog(getShell(), IDebugTokenManager.INSTANCE.getSDK(), selectedPINs);
				if (dlg.open() == Window.OK) {
					// Editing replaces the selected PINs with whatever the sub-dialog returns,
					// e.g. selecting A and B and getting back only C leaves C in place of both.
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
		gd =  new GridData(GridData.FILL_HORIZONTAL);
		gd.verticalAlignment = SWT.TOP;
		removeButton.setLayoutData(gd);
		removeButton.addSelectionListener(new SelectionAdapter() {
			@Override
			public void widgetSelected(SelectionEvent e) {
				
				// Removing every PIN makes validateFields disable OK with the no-devices error.
				pins.removeAll(getTableSelection());
				viewer.refresh();
				validateFields();
				refreshButtons();
			}
		});
		removeButton.setEnabled(!pinsLocked);
		// Nothing is selected yet, so edit and remove start disabled.
		refreshButtons();
		
		return composite;
	}
	
	/**
	 * Collects the selected DevicePIN elements; a non-structured or empty selection yields an
	 * empty list, never null.
	 */
	private List<DevicePIN> getTableSelection() {
		List<DevicePIN> results = new ArrayList<DevicePIN>();
		ISelection selection = viewer.getSelection();
		if (selection instanceof StructuredSelection) {
			StructuredSelection structuredSelection = (StructuredSelection) selection;
			for (Object obj : structuredSelection.toArray()) {
				if (obj instanceof DevicePIN) {
					results.add((DevicePIN)obj);
				}
			}
			return results;
		}
		return results;
	}
	
	/**
	 * Helper method for validating field contents
	 */
	private void validateFields() {
		// Location is checked before the PIN set, so with both missing only the location error is
		// shown.
		String errorMessage = null;
		Button okButton = getButton(IDialogConstants.OK_ID);
		
		if (locationText.getText().trim().length() == 0) {
			errorMessage = Messages.CreateDebugTokenDialog_noLocationSpecified;
		}
		else if (pins.isEmpty()) {
			errorMessage = Messages.CreateDebugTokenDialog_noDevicesSpecified;
		}
			
		if (errorMessage == null) {
			// location changes only when both checks pass; e.g. clearing the text leaves location
			// at its previous value while OK is disabled.
			location = Path.fromOSString(locationText.getText().trim());
		}
		
		okButton.setEnabled(errorMessage == null);
		// A null message clears any earlier error from the title area.
		setErrorMessage(errorMessage);
	}
	
	/**
	 * Helper method for selecting a debug token location
	 */
	private void selectDebugTokenLocation() {
		// Save-style dialog filtered to .bar files that asks before overwriting an existing file;
		// cancel returns null and leaves the text unchanged.
		FileDialog dlg = new FileDialog(getShell(), SWT.SAVE);
		dlg.setOverwrite(true);
		dlg.setFilterExtensions(new String[] { "*.bar" } ); //$NON-NLS-1$
		String path = dlg.open();
		if (path != null) {
			locationText.setText(path);
		}
	}

	/**
	 * Helper method for creating the debug token, uploading it when the device PIN is locked
	 */
	private void createDebugToken() {
		
		IStatus status;
		
		// Locked mode uploads to the single target given to the constructor, passing the PINs as a
		// list copy and a monitor that reports nothing; otherwise the token is created with the
		// shell and the token being edited.
		if (pinsLocked) {
			status = SigningUIUtils.createAndUploadDebugToken(new NullProgressMonitor(), location, Collections.singletonList(target), new ArrayList<DevicePIN>(pins));	
		}
		else {
			status = SigningUIUtils.createDebugToken(getShell(), location, token, pins);
		}
		 
		// A cancelled status is not reported; other failures show the exception's localized
		// message, falling back to its toString when that message is null or empty, or else the
		// status message as both title and body.
		if (!status.isOK() && !status.matches(IStatus.CANCEL)) {
			if (status.getException() != null) {
				String msg = status.getException().getLocalizedMessage();
				MessageDialog.openError(getShell(), status.getMessage(), msg != null && msg.length() > 0 ? msg : status.getException().toString());
			}
			else
				MessageDialog.openError(getShell(), status.getMessage(), status.getMessage());
		}		
	}
	
	/**
	 * Edit and remove need at least one selected PIN and stay off in locked mode regardless of
	 * selection.
	 */
	private void refreshButtons() {
		List<DevicePIN> devices = getTableSelection();
		editButton.setEnabled(!devices.isEmpty() && !pinsLocked);
		removeButton.setEnabled(!devices.isEmpty() && !pinsLocked);
	}
}
