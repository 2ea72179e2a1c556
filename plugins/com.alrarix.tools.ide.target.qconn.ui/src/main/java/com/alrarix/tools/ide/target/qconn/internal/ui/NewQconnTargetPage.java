/*
 * Wizard page that collects a target name and, through an embedded QconnTargetBlock, a qconn
 * hostname and port, then creates a workspace project of that name holding a saved target
 * configuration. Edits to the name field revalidate it against the workspace. Edits in the block
 * come back through propertyChanged, and while "Same as hostname" is ticked they copy the hostname
 * into the name field. Page completeness requires both a valid name and a valid block. finish runs
 * the creation as a workspace operation and deletes the half-made project if it fails or is
 * cancelled.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui;

import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.ui.actions.TargetQconnUIPlugin;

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
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;

public class NewQconnTargetPage extends WizardPage implements IPropertyListener {
	
	// initial value stores
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	
	// widgets
	private Text targetNameField;	
	/**
	 * When checked, the name field is disabled and mirrors the hostname typed in the block.
	 */
	private Button sameAsHostname;

    // Target is root of project name this page collects
    // the name of the new target project.
    QconnTargetBlock targetPage;

	// Listener for name field modifications
	private Listener nameModifyListener = new Listener() {
		// Fires for every change, including programmatic setText calls from the hostname
		// mirroring, so copied hostnames are validated too.
		public void handleEvent(Event e) {
			boolean valid = validatePage();
			setPageComplete(valid);
		}
	};
	
	/**
	 * Creates a new target project creation wizard page.
	 * 
	 * @param pageName
	 *            the name of this page
	 */
	public NewQconnTargetPage(String pageName) {
		super(pageName);
	}
	
	/**
	 * Creates a new target project wizard page.
	 */
	public NewQconnTargetPage() {
		this("New QNX Target System Project"); //$NON-NLS-1$
		setTitle("New QNX Target");
	}	
	
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		Composite composite = new Composite(parent, SWT.NULL);
		composite.setFont(parent.getFont());
		
		initializeDialogUnits(parent);

		GridLayout l = new GridLayout();
		composite.setLayout(l);
		composite.setLayoutData(new GridData(GridData.FILL_BOTH));

		targetPage = new QconnTargetBlock(this);
		// At this point the block's controls do not exist yet, so the initial "Same as hostname"
		// sync finds no hostname field and leaves the name empty.
		createTargetNameGroup(composite);
        setPageComplete(validatePage());
		// Clears the "Target Name Empty" hint that validatePage just set for the empty name, so
		// the page opens without it; the block then sets its own instructions.
		setErrorMessage(null);
		setMessage(null);		

        targetPage.createControl(composite);
        targetPage.setDefaults();
		// Registered after setDefaults, so the default hostname and port assignments do not call
		// propertyChanged.
		targetPage.addPropertyChangeListener(this);
		setControl(composite);
	}
	

	private final void createTargetNameGroup(Composite parent) {
		Group projectGroup = new Group(parent, SWT.NONE);
		projectGroup.setFont(parent.getFont());
		projectGroup.setText("Target Name");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		projectGroup.setLayout(layout);
		GridData gd = new GridData(GridData.FILL_HORIZONTAL);
		projectGroup.setLayoutData(gd);
        
		sameAsHostname = new Button(projectGroup,SWT.CHECK);
		gd = new GridData();
		gd.horizontalSpan = 2;
		sameAsHostname.setLayoutData(gd);
		sameAsHostname.setText("Same as hostname");
		
		Label targetLabel = new Label(projectGroup, SWT.NONE);
		gd = new GridData();
		targetLabel.setText("Target Name:");
		targetLabel.setFont(parent.getFont());
        targetLabel.setLayoutData(gd);
		targetNameField = new Text(projectGroup, SWT.BORDER);
        GridData data = new GridData(GridData.FILL_HORIZONTAL);
        data.widthHint = SIZING_TEXT_FIELD_WIDTH;
        targetNameField.setLayoutData(data);
		targetNameField.setFont(parent.getFont());
		targetNameField.addListener(SWT.Modify, nameModifyListener);

		sameAsHostname.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				sameAsHostnameSelect();
			}
		});
		
		sameAsHostname.setSelection(true);
		// Applies the initial checked state at once: the name field is disabled before the user
		// sees it.
		sameAsHostnameSelect();
	}

	private void sameAsHostnameSelect() {
		targetNameField.setEnabled(!sameAsHostname.getSelection());
		if (sameAsHostname.getSelection()) {
			Text qconnHostname = targetPage.getQconnhostname();
			// Null while the block's controls have not been created, which is the case when this
			// runs from createTargetNameGroup.
			if (qconnHostname != null) {
				String hostname = qconnHostname.getText();
				targetNameField.setText(hostname);
			}
		}
	}

	/**
	 * Combines the flag maintained by the name listener with the block's own hostname and port
	 * check, so a valid name alone is not enough.
	 */
	public boolean isPageComplete(){
		if(super.isPageComplete()){
			return targetPage.isValid();
		}
		return false;
	}

	public void propertyChanged(Object source, int propId) {
		// Setting the name text fires the modify listener, which revalidates the name; for
		// example, typing "board1" as hostname makes the name "board1" and checks it against
		// existing projects.
		if (sameAsHostname.getSelection() && source instanceof QconnTargetBlock) {
			String hostname = ((QconnTargetBlock) source).getQconnhostname().getText();
			targetNameField.setText(hostname);
		}
		setPageComplete(super.isPageComplete());
	}
	
	
    /**
     * Returns true only when the project and configuration were created and saved; on failure the
     * error is shown and logged and false is returned.
     */
    public boolean finish(){	    
	    IRunnableWithProgress op = new WorkspaceModifyDelegatingOperation(new IRunnableWithProgress() {
			public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
				monitor.setTaskName("Creating new target");
				IProject project = getProjectHandle();
				try {
					// The project must exist and be open before a target configuration can be
					// created on it.
					project.create(monitor);
					if(!project.isOpen()){
						project.open(monitor);
					}
					ITargetConfigurationWorkingCopy config = QConnCorePlugin.getDefault().createQconnTarget(project, QConnCorePlugin.getTargetNature());
					// Copies the hostname and port from the block onto the working copy before it
					// is saved.
					targetPage.setProperties(config);
					IStatus status = config.save();
					if(!status.isOK()){
						// A non-OK save is turned into an exception so it takes the same cleanup
						// path as other core failures.
						throw new CoreException(status);
					}
				} catch(OperationCanceledException e){
					try {
						// Deletes the partly created project, forcing and removing its contents; a
						// delete failure is ignored so the original cancellation still propagates.
						project.delete(true,true,null);
					} catch (CoreException e1) {
					}
					throw e;
				} catch(CoreException e){
					try {
						project.delete(true,true,null);
					} catch (CoreException e1) {		
					}
					// Wrapped so the container rethrows it to the catch block below, which unwraps
					// the status for the dialog.
					throw new InvocationTargetException(e, e.getMessage());
				}
			}
		});
		try {
			// Runs in the UI thread (fork false) with cancel allowed.
			getContainer().run(false, true, op);
			return true;
		}catch(InvocationTargetException e){
			Shell shell = getShell();
			String title = "Error"; //$NON-NLS-1$
			String message = "Error creating target project";
			Throwable th = e.getTargetException();
			// A CoreException with a status gets the detailed error dialog; anything else falls
			// through to a plain message box.
			if(th instanceof CoreException){
				IStatus status = ((CoreException)th).getStatus();
				if(status != null){
					ErrorDialog.openError(shell, title, message, status);
					TargetQconnUIPlugin.log(status);
					return false;
				}				
			}
			MessageDialog.openError(shell, title, message);
			TargetQconnUIPlugin.log(th);
		
		}catch(InterruptedException e){			
		}
		return false;
	}

	/**
	 * Order matters: an empty name shows an informational hint rather than an error, then
	 * workspace naming rules are applied, then an existing project of the same name is rejected.
	 * The name is trimmed, so "  board1 " is checked as "board1".
	 */
	protected boolean validatePage() {
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		String projectFieldContents = getTargetNameFieldValue();
		if (projectFieldContents.equals("")) { //$NON-NLS-1$
			setErrorMessage(null);
			setMessage("Target Name Empty"); //$NON-NLS-1$
			return false;
		}
		IStatus nameStatus = workspace.validateName(projectFieldContents,IResource.PROJECT);
		if (!nameStatus.isOK()) {
			setErrorMessage(nameStatus.getMessage());
			return false;
		}
		IProject handle = getProjectHandle();
		if (handle.exists()) {
			setErrorMessage("Target exists"); //$NON-NLS-1$
			return false;
		}
		setErrorMessage(null);
		setMessage(null);
		return true;
	}

	public IProject getProjectHandle() {
	    return ResourcesPlugin.getWorkspace().getRoot().getProject(getProjectName());
	}
	public String getProjectName() {
		// Returns "" before createControl has run, so callers get a usable project handle lookup
		// instead of a null dereference.
		if (targetNameField == null) return ""; //$NON-NLS-1$
		return getTargetNameFieldValue();
	}

    private String getTargetNameFieldValue() {
		if (targetNameField == null) return ""; //$NON-NLS-1$
		return targetNameField.getText().trim();
    }
	
	public void setVisible(boolean visible) {
		super.setVisible(visible);
		if (visible){
			// Assumes createControl has already run; targetNameField is null before that.
			targetNameField.setFocus();
		}
	}
		
}
