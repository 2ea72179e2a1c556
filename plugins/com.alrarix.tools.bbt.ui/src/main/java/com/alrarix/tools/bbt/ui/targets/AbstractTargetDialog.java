/*
 * Shows an add-or-edit dialog for a target: a name, a host, a password with a save option, a
 * debug-token request, and a debug host IP area that the subclass builds and checks. Every text
 * change and checkbox click runs validateFields, which copies the widget values into the dialog's
 * fields only when all checks pass, and which enables OK only then. Pressing OK either adds a new
 * target through the manager or updates the one being edited. It then stores the credentials and,
 * if asked, creates and uploads a debug token. The Browse button opens the nested
 * IPDetectionDialog, which lists detected devices and simulators and hands the chosen IP back to
 * the host field.
 */
package com.alrarix.tools.bbt.ui.targets;

import com.alrarix.tools.bbt.core.packaging.BarManifest;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.TargetCredentials;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTarget;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTargetManager;
import com.alrarix.tools.bbt.internal.ui.targets.DeviceDetectorUIUtil;
import com.alrarix.tools.bbt.ui.preferences.SigningUIUtils;

import java.lang.reflect.InvocationTargetException;
import java.util.List;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.TitleAreaDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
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

public abstract class AbstractTargetDialog extends TitleAreaDialog {

    /**
     * The target being edited. It is null in add mode, and the OK handler replaces it with the
     * newly added target.
     */
    IBaseTarget target;
    private Text nameText;
    private Text hostText;
    private Button ipBrowseButton;
    protected Button useDefaultButton;
    protected Label debugHostIPLabel;
	protected Text debugHostIPText;
    private Text passwordText;
    private Button saveCredentialsButton;
	private Button createDebugTokenButton;
    
    // Field values
    private String name;
    private String hostname;
    /**
     * This is written by the subclass's debug host area and passed on to addTarget or
     * setDebugHostname when OK is pressed.
     */
    protected String debugHostIP;

    /**
     * This stays null until a validation pass succeeds, because validateFields is the only place
     * that assigns it.
     */
    private String password;
    private boolean savePassword;
    private boolean createDebugToken;
    private IBaseTargetManager targetManager;

	/**
	 * Passing a null target opens the dialog in add mode; the title and the OK handler both branch
	 * on this.
	 */
	public AbstractTargetDialog(Shell shell, IBaseTargetManager manager, IBaseTarget target) {
        super(shell);
        this.target = target;
        this.targetManager = manager;
    }
    
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.TitleAreaDialog#createButtonsForButtonBar(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	protected void createButtonsForButtonBar(Composite parent) {
		super.createButtonsForButtonBar(parent);
		
		// The extra listener reads only the fields that validateFields copied, not the widgets. So
		// what it saves is the last input that passed validation.
		Button okButton = getButton(IDialogConstants.OK_ID);
		if (okButton != null) {
			okButton.addSelectionListener(new SelectionAdapter() {
				@Override
				public void widgetSelected(SelectionEvent e) {
					// An empty password with saving off gives no credentials at all. For example,
					// "" with the box unchecked gives null, while "" with the box checked stores
					// credentials holding an empty password. The result is persisted against the
					// target after the add or update below.
					ITargetCredentials credentials = null;
					
					if (password != null) {
						credentials = (password.length() == 0 && !savePassword) ? null : new TargetCredentials(password);
					}
					
					// Update the target
					if (target == null) {
						// The manager builds the new target from the validated name, host and
						// debug host, and the credentials are then stored against this new object.
						target = targetManager.addTarget(name, hostname, debugHostIP); 
					} else {
						target.setName(name);
						target.setHostname(hostname);
						target.setDebugHostname(debugHostIP);
					}
					
					// Persist target credentials
					PersistedTargetCredentialsProvider.setCredentials(target, credentials, savePassword);
					
					// Create debug token if requested
					if (createDebugToken) {
						// This runs only when the checkbox was ticked at the last successful
						// validation, after the target exists and its credentials are set.
						SigningUIUtils.createAndUploadDebugToken(
								PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell(),
								target, null);
					}					
				}
			});
		}
		
		// JFace builds the dialog area before the button bar, so by this point every text widget
		// and the OK button exist. That makes this the first point at which validation can set the
		// initial OK state and error message.
		validateFields();
	}
	
    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.TitleAreaDialog#createDialogArea(org.eclipse.swt.widgets.Composite)
     */
    protected Control createDialogArea(Composite parent) {
        
        // The title tells add mode, with no target, apart from edit mode.
        setTitle(target == null ? Messages.BaseTargetDialog_addDevice : Messages.BaseTargetDialog_editDevice);
        setMessage(Messages.BaseTargetDialog_enterDetails);
        
        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout(1, false));
        composite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        // A single listener is shared by the name, host and password texts, and it is also handed
        // to the subclass for its debug host text. Any edit therefore revalidates the whole form.
        ModifyListener listener = new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateFields();
            }
        };        
        
        // Target Name
        Composite IPComposite = new Composite(composite, SWT.NONE);
        // The row composite is created again for each row: the name row has two columns, and the
        // host row has three to fit the Browse button.
        IPComposite.setLayout(new GridLayout(2, false));
        IPComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Label nameLabel = new Label(IPComposite, SWT.NONE);
        nameLabel.setText(Messages.BaseTargetDialog_deviceName);
        nameText = new Text(IPComposite, SWT.SINGLE | SWT.BORDER);
        nameText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // The modify listener is attached only after pre-filling. Filling the text therefore does
        // not validate before the OK button exists, which validateFields needs.
        if (target != null) nameText.setText(target.getName());
        nameText.addModifyListener(listener);

        // Host Name
        IPComposite = new Composite(composite, SWT.NONE);
        IPComposite.setLayout(new GridLayout(3, false));
        IPComposite.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        Label hostLabel = new Label(IPComposite, SWT.NONE);
        hostLabel.setText(Messages.BaseTargetDialog_hostName);
        hostText = new Text(IPComposite, SWT.SINGLE | SWT.BORDER);
        hostText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        if (target != null) hostText.setText(target.getHostname());
        hostText.addModifyListener(listener);
        ipBrowseButton = new Button(IPComposite, SWT.NONE);
        ipBrowseButton.setText("Bowse");
        ipBrowseButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent event) {
		    	IPDetectionDialog dialog = new IPDetectionDialog(getShell());
		    	// A result of 0 is Window.OK. Setting the host text fires the modify listener, and
		    	// the explicit call then validates once more. If no row was clicked, the host
		    	// stays as it was.
		    	int result = dialog.open();
		    	// Nothing may have been selected in the table
		    	if(result == 0 && dialog.getSelectedIP() != null){
		    		hostText.setText(dialog.getSelectedIP());
		    		validateFields();
		    	}
			}
        });

        
        // Credentials
        Group credentialsGroup = new Group(composite, SWT.NONE);
        credentialsGroup.setText(Messages.BaseTargetDialog_credentials);
        credentialsGroup.setLayout(new GridLayout(2, false));
        GridData gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        credentialsGroup.setLayoutData(gd);
        
        Label passwordLabel = new Label(credentialsGroup, SWT.NONE);
        passwordLabel.setText(Messages.BaseTargetDialog_password);
        passwordText = new Text(credentialsGroup, SWT.SINGLE | SWT.BORDER);
        passwordText.setEchoChar('*');
        passwordText.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        if(target != null) {
            // In edit mode the password box starts with the persisted password, if any credentials
            // were found.
            ITargetCredentials targetCredentials = PersistedTargetCredentialsProvider.getTargetCredentials(target);
            if(targetCredentials != null) {
                passwordText.setText(targetCredentials.getPassword());
            }
        }
        passwordText.addModifyListener(listener);
        
        saveCredentialsButton = new Button(credentialsGroup, SWT.CHECK);
        saveCredentialsButton.setText(Messages.BaseTargetDialog_savePassword);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        saveCredentialsButton.setLayoutData(gd);
        
        // Initialize check if necessary
        if (target != null) {
            // The checkbox starts out showing whether this target's credentials are currently
            // persisted.
            saveCredentialsButton.setSelection(PersistedTargetCredentialsProvider.isCredentialsPersisted(target));
        }
        
        saveCredentialsButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                validateFields();
            }
        });
                
		// This call sits between the credentials group and the debug token group, so the
		// subclass's controls appear in that position in the one-column composite.
		createDebugHostIPArea(target, composite, gd, listener, useDefaultButton,
						debugHostIPLabel, debugHostIPText);

		// Request Debug Token
        Group debugTokenGroup = new Group(composite, SWT.NONE);
        debugTokenGroup.setText(Messages.BaseTargetDialog_debugTOken);
        debugTokenGroup.setLayout(new GridLayout(1, false));
        gd = new GridData(GridData.FILL_HORIZONTAL);
        gd.horizontalSpan = 2;
        debugTokenGroup.setLayoutData(gd);
        
        Label debugTokenDescription = new Label(debugTokenGroup, SWT.WRAP
				| SWT.SINGLE);
        debugTokenDescription
                .setText(Messages.BaseTargetDialog_debugTokenForTargetDescription);
		gd = new GridData();
		// A fixed width hint gives the wrapping label a width to wrap at, so a long description
		// wraps instead of widening the dialog.
		gd.widthHint = 600;
		debugTokenDescription.setLayoutData(gd);

        createDebugTokenButton = new Button(debugTokenGroup, SWT.CHECK);
        createDebugTokenButton.setText(Messages.BaseTargetDialog_createDebugTokenCheckbox);
        gd = new GridData(GridData.FILL_HORIZONTAL);
        createDebugTokenButton.setLayoutData(gd);
        createDebugTokenButton.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                validateFields();
            }
        });

        return composite;
    }


	/**
	 * Builds the debug host IP controls inside the given composite and wires them to the given
	 * modify listener. The widget arguments are still null here: the subclass stores the widgets it
	 * creates in useDefaultButton, debugHostIPLabel and debugHostIPText, which validation then
	 * receives, and the debug host it accepts in debugHostIP.
	 */
	public abstract void createDebugHostIPArea(ITarget target2,
			Composite composite, GridData gd, ModifyListener listener2,
			Button useDefaultButton2, Label debugHostIPLabel2,
			Text debugHostIPText2);
    
    /**
     * Checks name, then host, showing only the first failing rule's message, then lets the
     * subclass check its debug host IP. The name must be non-blank, a valid workspace file name
     * and an accepted bar file name. The host must be non-blank.
     */
    private void validateFields() {
        // A null message means every check so far has passed.
        String message = null;
        // The OK button must already exist, because its enabled state is set at the end without a
        // null check.
        Button okButton = getButton(IDialogConstants.OK_ID);
        
        // Name
        if (nameText.getText().trim().length() == 0) {
            message = Messages.BaseTargetDialog_errDeviceName;
        } else if (!ResourcesPlugin.getWorkspace().validateName(nameText.getText().trim(), IResource.FILE).isOK()) {
            message = ResourcesPlugin.getWorkspace().validateName(nameText.getText().trim(), IResource.FILE).getMessage();
        } else if (!BarManifest.checkBarFileName(nameText.getText().trim()).isOK()) {
        	message = BarManifest.checkBarFileName(nameText.getText().trim()).getMessage();
        } else if (hostText.getText().trim().length() == 0) {
            message = Messages.BaseTargetDialog_errHostname;
        }
        
		// The subclass receives the message found so far and may keep it, replace it or clear it.
		// It also receives the last accepted debugHostIP, not the current text.
		message = validateDebugHostIP(message, useDefaultButton,
				debugHostIPLabel, debugHostIPText, debugHostIP);

        // If there is no error, assign values
        if (message == null) {
            // Field values are copied only while the input is valid, so the OK handler never sees
            // a rejected entry. Name and host are stored trimmed.
            name = nameText.getText().trim();
            hostname = hostText.getText().trim();
            // The password is not trimmed, so leading and trailing spaces are kept.
            password = passwordText.getText();
            savePassword = saveCredentialsButton.getSelection();
            createDebugToken = createDebugTokenButton.getSelection();
        }
                 
        // OK is enabled exactly when no message remains, and a null message clears the error area.
        okButton.setEnabled(message == null);
        setErrorMessage(message);
    }


	/**
	 * Validates the subclass's debug host IP controls. It is called on every validation pass with
	 * the error message found so far, or null, and returns the message to show, or null if none.
	 */
	public abstract String validateDebugHostIP(String errorMessage,
			Button useDefaultButton2, Label debugHostIPLabel2,
			Text debugHostIPText2, String debugHostname);
	
	/**
	 * A modal dialog that runs device detection while building its area, shows one row per
	 * detected target, and records the IP of the clicked row for the caller.
	 */
	class IPDetectionDialog extends TitleAreaDialog {
		TableViewer IPViewer;
		private String selectedIP;
		
		public IPDetectionDialog(Shell parentShell) {
			super(parentShell);
		}

		@Override
		protected void createButtonsForButtonBar(Composite parent) {
			super.createButtonsForButtonBar(parent);
			
			setTitle("Connected Devices & Simulators:");
		}

	    @Override
		protected Control createDialogArea(Composite parent) {
	        Composite comp = new Composite(parent, SWT.NONE);
	        comp.setLayout(new GridLayout(1, false));
	        comp.setLayoutData(new GridData(GridData.FILL_BOTH));
	        // SWT.SINGLE allows only one selected row, so the selection loop below sets selectedIP
	        // from at most one element.
	        IPViewer = new TableViewer(comp, SWT.FULL_SELECTION | SWT.SINGLE
					| SWT.V_SCROLL | SWT.BORDER);
	        IPViewer.setContentProvider(new ArrayContentProvider());
	        IPViewer.setLabelProvider(new IPLabelProvider());
	        Table table = IPViewer.getTable();
	        table.setLayoutData(new GridData(GridData.FILL_BOTH));
	        table.setHeaderVisible(true);
	        table.setLinesVisible(true);
			TableColumn typeColumn = new TableColumn(table, SWT.NONE);
			typeColumn.setWidth(60);
			typeColumn.setText("Device Type");
			TableColumn ipColumn = new TableColumn(table, SWT.NONE);
			ipColumn.setWidth(100);
			ipColumn.setText("IP Address");

	        table.addSelectionListener(new SelectionAdapter(){
	        	public void widgetSelected(SelectionEvent e) {
					// Only DetectedTarget elements update selectedIP. If the same row is chosen
					// again, the same IP is stored again.
					ISelection selection = (StructuredSelection)IPViewer.getSelection(); // get current selection
					if(selection instanceof IStructuredSelection){
						for (Object selected : ((IStructuredSelection)selection).toArray()) {
							if(selected instanceof DetectedTarget){
								selectedIP = ((DetectedTarget)selected).getIP();
							}
						}
					}
				}
	        });
				
			try {
				// Detection is run with this dialog's shell. If it fails or is cancelled, the
				// table has no input, selectedIP stays null, and Browse leaves the host field
				// unchanged.
				List<DetectedTarget> devices = DeviceDetectorUIUtil.detectDevices(getShell());
				IPViewer.setInput(devices);
			} catch (InvocationTargetException e1) {
				// Detection failed; the table stays empty
			} catch (InterruptedException e1) {
				// Detection was cancelled; the table stays empty
			}
	        
	        return comp;
	    }

		/**
		 * Returns null if no row was clicked before the dialog closed.
		 */
		public String getSelectedIP() {
			return selectedIP;
		}
	}
	
	/**
	 * Fills the two table columns: column 0 gives the target type and column 1 gives its IP.
	 * Elements that are not a DetectedTarget, and any other column index, get an empty string.
	 */
	class IPLabelProvider extends LabelProvider implements ITableLabelProvider {
	    public String getColumnText(Object element, int columnIndex) {
	    	if(!(element instanceof DetectedTarget)){
	    		return "";
	    	}
	    	DetectedTarget d = (DetectedTarget)element;
	    	switch (columnIndex) {
	    	case 0: 
	    		// Any type other than SIMULATOR is shown as "Device".
	    		if(d.getType() == TargetType.SIMULATOR){
	    			return "Simulator";
	    		}else{
	    			return "Device";
	    		}
	    	case 1: return d.getIP();
	    	}
			return "";
	    }

	    /**
	     * The table has no icons, so every cell gets a null image.
	     */
	    public Image getColumnImage(Object element, int columnIndex) {
	      return null;    
	    }

	  }

}
