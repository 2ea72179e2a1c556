/*
 * Wizard page that collects a target name and qconn connection settings and, on finish, creates a
 * workspace project holding the saved target configuration. Subclasses supply the connection
 * block, which the constructor creates before any widgets exist, and the configuration written
 * into the new project. Edits in the name field, the checkbox or the block all rerun
 * validateFields, which sets the page error and completion state. The target name either mirrors
 * the block's hostname (checkbox on, the default) or comes from the text field, and it is also the
 * project name. finish creates the project inside the wizard container and deletes it again if a
 * later step fails or is cancelled.
 */
package com.alrarix.tools.ide.target.qconn.ui.wizards;

import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;
import com.alrarix.tools.ide.target.qconn.internal.ui.actions.TargetQconnUIPlugin;
import com.alrarix.tools.ide.target.qconn.ui.QconnTargetBlock;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;

/**
 *	Abstract qconn new target page, clients can extend to implement specific
 *  target descriptor criteria
 */
public abstract class AbstractNewTargetPage extends WizardPage {

	private static final int SIZING_TEXT_FIELD_WIDTH = 250;

    // widgets
	private Text targetNameField;
	private Button sameAsHostname;
    protected QconnTargetBlock targetBlock;
	
	/*
	 * Create the new target page
	 */
	public AbstractNewTargetPage(String title, String name, String description) {
		super(name);
        setTitle(title);
        setDescription(description);
        // The block is built here so that getHostname, getPort and getTargetName can use it even
        // before createControl has run.
        targetBlock = createQconnTargetBlock();
	}
    
    /**
     * Create the target block 
     * @return block
     */
    public abstract QconnTargetBlock createQconnTargetBlock();

    /**
     * Create the target configuration
     * 
     * @param project
     * @return
     * @throws CoreException
     */
	public abstract ITargetConfigurationWorkingCopy createTargetConfiguration(IProject project) throws CoreException;
	
    /**
     * Get the hostname
     * @return
     */
	public String getHostname() {
        return targetBlock.getHostname();
    }
	
    /**
     * Get the port
     * @return
     */
	public String getPort() {
        return targetBlock.getPort();
    }
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());

		// Dialog units must be initialized before any controls are sized from them.
		initializeDialogUnits(parent);

		GridLayout layout = new GridLayout();
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		// The name group is created first because the block listener and validateFields read
		// sameAsHostname and targetNameField.
		createTargetNameGroup(composite);
        
		createTargetBlock(composite);

		setControl(composite);

		// Computes the initial page-complete state from the default values.
		validateFields();

		// Clears whatever validateFields reported so the page opens without an error, while page
		// completion stays as computed.
		setErrorMessage(null);
		setMessage(null);
	}
    
    protected void createTargetBlock(Composite composite) {
        targetBlock.createComposite(composite);
        targetBlock.setDefaults();
        targetBlock.addListener(new Listener() {
            public void handleEvent(Event event) {
                // The hostname is copied only while the block is valid, so an incomplete hostname
                // never overwrites the name field.
                if (sameAsHostname.getSelection() && 
                    targetBlock.isValid()) {
                    targetNameField.setText(targetBlock.getHostname());
                }
                validateFields();
            }
        });
    }

	/**
	 * Create the target name group
	 */
	private final void createTargetNameGroup(Composite parent) {
		// project specification group
		Group projectGroup = new Group(parent, SWT.NONE);
		projectGroup.setText("Target Name");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		projectGroup.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		projectGroup.setLayoutData(gd);
		
		sameAsHostname = new Button(projectGroup, SWT.CHECK);
		gd = new GridData();
        gd.horizontalSpan = 2;
		sameAsHostname.setLayoutData(gd);
		sameAsHostname.setText("Same as hostname");
		
		
		Label targetLabel = new Label(projectGroup, SWT.NONE);
		gd = new GridData();
		targetLabel.setText("Target Name:");
		targetLabel.setFont(parent.getFont());
		targetLabel.setLayoutData(gd);

		// target name entry field
		targetNameField = new Text(projectGroup, SWT.BORDER);
		GridData data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		targetNameField.setLayoutData(data);
		targetNameField.setFont(parent.getFont());
		targetNameField.addModifyListener( new ModifyListener() {
			public void modifyText(ModifyEvent e) {
				validateFields();
			}});
		
		sameAsHostname.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				sameAsHostnameSelect();
				validateFields();
			}});
		
		// SWT does not fire a selection event for a programmatic setSelection, so the field is
		// disabled explicitly to match the checked box.
		sameAsHostname.setSelection(true);
		targetNameField.setEnabled(false);
	}

	private void sameAsHostnameSelect()
	{
		// Unchecking leaves the last mirrored hostname in the now editable field as a starting
		// value.
		targetNameField.setEnabled(!(sameAsHostname.getSelection()));
		if (sameAsHostname.getSelection() && targetBlock.isValid()) {
			targetNameField.setText(targetBlock.getHostname());
		}
	}

	
    /**
     * On finish create the project
     */
	public boolean finish() {
		// The delegating operation runs the inner runnable as a single workspace modification.
		IRunnableWithProgress op = new WorkspaceModifyDelegatingOperation(
			new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
					monitor.setTaskName("Creating new target");
					IProject project = getProjectHandle();
					try {
						// create fails if the project already exists, a case validateFields
						// already reports before Finish is enabled.
						project.create(monitor);
						if (!project.isOpen()) {
							project.open(monitor);
						}
						ITargetConfigurationWorkingCopy config = createTargetConfiguration(project);
						IStatus status = config.save();
						if (!status.isOK()) {
							throw new CoreException(status);
						}
                        // The cast requires subclasses to return a
                        // QconnTargetConfigurationWorkingCopy from createTargetConfiguration.
                        // createComplete runs only after a successful save.
                        createComplete(((QconnTargetConfigurationWorkingCopy) config).getDescriptor(),
                                       monitor);
					} catch (OperationCanceledException e) {
						try {
							// This removes the partly created project together with its contents.
							// It uses a null monitor so cleanup still runs after the user has
							// cancelled.
							project.delete(true, true, null);
						} catch (CoreException ee) {
							// ignore
						}
						throw e;
					} catch (CoreException e) {
						try {
							project.delete(true, true, null);
						} catch (CoreException ee) {
							// ignore
						}
						
						// The CoreException is wrapped so it can pass out of run and be unpacked
						// below.
						throw new InvocationTargetException(e, e.getMessage());
					}
				}});
		
		try {
			// With fork false the operation runs on the UI thread, and cancelable true lets the
			// user stop it through the monitor.
			getContainer().run(false, true, op);
		} catch (InvocationTargetException e) {
			Shell shell = getShell();
			String title = "Error";
			String message = "Error creating target project";
			Throwable inner = e.getTargetException();
			// A CoreException with a status gets an ErrorDialog showing that status. Any other
			// failure gets a plain message dialog, and the throwable is logged.
			if (inner instanceof CoreException) {
				IStatus status = ((CoreException)inner).getStatus();
				if (status != null) {
					ErrorDialog.openError(shell, title, message, status);
					TargetQconnUIPlugin.log(status);
					return false;
				}
			} 
			MessageDialog.openError(shell, title, message);
			TargetQconnUIPlugin.log(inner);
			
			return false;
		} catch (InterruptedException e) {
			// An interrupted or cancelled run returns false, so the wizard stays open.
			return false;
		}
		
		return true;
	}
    
	protected void validateFields() {
		String errorMessage = null;
		// The checks run in order. A blank manual name is caught first, for example "  ", which
		// trims to empty. Block errors come next, and workspace name rules and duplicate projects
		// are checked last.
		if (!sameAsHostname.getSelection() && targetNameField.getText().trim().length() == 0) {
			errorMessage = "You must provide a target name.";
		} else if (!targetBlock.isValid()) {
			errorMessage = targetBlock.getErrorMessage();
		}
		
		if (errorMessage == null) {
			// Check if project exists
			IWorkspace workspace = ResourcesPlugin.getWorkspace();
			// This cannot be null here, because a checked box with an invalid block already
			// produced an error above.
			String projectName = getTargetName();
			IStatus status = workspace.validateName(projectName, IResource.PROJECT);
			if (!status.isOK()) {
				errorMessage = status.getMessage();
			} else {
				IProject handle = getProjectHandle();
				if (handle.exists()) {
					errorMessage = "A target with the name "+projectName+" already exists.";
				}
			}
		}
		
		setErrorMessage(errorMessage);
		// The same text goes to both the error and the message line, and both are cleared when the
		// text is null.
		setMessage(errorMessage);
		// Finish is enabled only when every check has passed.
		setPageComplete(errorMessage == null);
	}

    /**
     * Get the project handle
     * @return
     */
	public IProject getProjectHandle() {
		// This returns only a handle, and the project may not exist yet. validateFields calls
		// exists() on it, and finish calls create().
		return ResourcesPlugin.getWorkspace().getRoot().getProject(getTargetName());
	}

    /**
     * @return the target name, or null if it follows the hostname and the target block is invalid.
     */
    public String getTargetName() {
        // The checkbox decides the source of the name. When it is checked the name follows the
        // block's hostname.
        if (sameAsHostname.getSelection())
        {
        	if(targetBlock.isValid())
        		return getHostname(); 
        	else
        		return null;
        }
        
        // The text is trimmed, so " host1 " gives the project name "host1".
        return targetNameField.getText().trim();
    }

    /**
     * Create new target has completed
     */
    public void createComplete(QconnTargetDescriptor descriptor, IProgressMonitor monitor) {
    }
	
	 /* 
	  * Sets focus to the target name field.
	  */
	 public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible) {
			// Focus goes to the name field each time the page is shown.
			this.targetNameField.setFocus();
		}
	}
}
