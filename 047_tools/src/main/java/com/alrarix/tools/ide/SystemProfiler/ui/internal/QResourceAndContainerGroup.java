package com.alrarix.tools.ide.SystemProfiler.ui.internal;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

/**
 * Container chooser plus a log name field and an optional info name field. Every change
 * revalidates the group, then forwards the event to the client.
 */
public class QResourceAndContainerGroup implements Listener {
	
	/**
	 * A problem type constant that indicates there is no errror.
	 * @see #getProblemType()
	 */
	public static final int PROBLEM_NONE = 0;
	/**
	 * A problem type constant that indicates a resource name was not specified.
	 * @see #getProblemType()
	 */
	public static final int PROBLEM_RESOURCE_EMPTY = 1;
	/**
	 * A problem type constant that indicates the resource already exists.
	 * @see #getProblemType()
	 */
	public static final int PROBLEM_RESOURCE_EXIST = 2;

	/**
	 * A problem type constant that indicates the resource name contains a
	 * path separator which is not allowed for a resource name.
	 * @see #getProblemType()
	 */
	public static final int PROBLEM_RESOURCE_CONTAINS_SEPARATOR = 3;

	/**
	 * A problem type constant that indicates the resource path is invalid.
	 * @see #getProblemType()
	 */
	public static final int PROBLEM_PATH_INVALID = 4;

	/**
	 * A problem type constant that indicates no container has been specified.
	 */
	public static final int PROBLEM_CONTAINER_EMPTY = 5;
	
	/**
	 * A problem type constant that indicates the specified project does not exist.
	 */
	public static final int PROBLEM_PROJECT_DOES_NOT_EXIST = 6;
	
	// allows existing resources to be entered
	private boolean allowExistingResources = false;
	// listener to notify of events
	private Listener client;
	// the label to be used when referring to the resource
	private String resourceType = IDEWorkbenchMessages
			.getString("ResourceGroup.resource"); //$NON-NLS-1$
	// a flag indicating if closed projects should be displayed
	private boolean showClosedProjects = true;
	// the problem message
	private String problemMessage = ""; //$NON-NLS-1$
	/**
	 * Holds the result of the last validation: the first check that failed, or PROBLEM_NONE with
	 * an empty message.
	 */
	private int problemType = PROBLEM_NONE;
	
	private QContainerSelectionGroup containerGroup;
	private Button browseButton;
	private Text logResourceNameField;
	private Text infoResourceNameField;
	private Label infoLabel;
	/**
	 * When false, validateControls skips every check on the info name.
	 */
	private	boolean infoIsVisible = true;

	// constant used for calculating the preferred width of the text field.
	private static final int SIZING_TEXT_FIELD_WIDTH = 250;
	
	// Selectors for the log and info resource name fields.
	public final static int LOG_FILE = 0;
	/**
	 * Any value other than LOG_FILE passed to getResource, setResource or validateResourceName
	 * selects the info field.
	 */
	public final static int INFO_FILE = 1;


	public QResourceAndContainerGroup(Composite parent,
			Listener client, 
			String resourceFieldLabel, 
			String resourceType) {
		this(parent, client,resourceFieldLabel,  resourceType, true);
	}
	
	public QResourceAndContainerGroup(Composite parent,
			Listener client,
			String resourceFieldLabel, 
			String resourceType,
			boolean showClosedProjects) 
	{
		this.resourceType = resourceType;
		this.showClosedProjects = showClosedProjects;
		createContents(parent, resourceFieldLabel);
		// The client is set after the controls are built, so events fired during construction are
		// validated but not forwarded.
		this.client = client;
		infoIsVisible = true;
	}

	/**
	 * Return whether or not we are in an error condition.
	 */
	public boolean areAllValuesValid() {
		if (problemType == PROBLEM_NONE) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Create the selection widgets
	 */
	protected void createContents(Composite parent, String resourceLabelString) {
		
		// project specification group
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout layout = new GridLayout();
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
		composite.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

		// This group is the container chooser's listener, so changing the container revalidates.
		containerGroup = new QContainerSelectionGroup(composite, this, true,
				null,showClosedProjects);	
		
		//text field to save log file name
		Composite nameGroup = new Composite(composite, SWT.NONE);
		layout = new GridLayout();
		layout.numColumns = 2;
		layout.marginWidth = 0;
		nameGroup.setLayout(layout);
		GridData data =  new GridData(GridData.FILL_HORIZONTAL);
		nameGroup.setLayoutData(data);

		Label label = new Label(nameGroup, SWT.NONE);
		label.setText("Save to project as :"); //$NON-NLS-1$
		label.setFont(parent.getFont());

		logResourceNameField = new Text(nameGroup, SWT.BORDER);
		logResourceNameField.addListener(SWT.Modify, this);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		logResourceNameField.setLayoutData(data);

		//text field to save info file name
		infoLabel = new Label(nameGroup, SWT.NONE);
		infoLabel.setText("Info file name"); //$NON-NLS-1$
		infoLabel.setFont(parent.getFont());

		infoResourceNameField = new Text(nameGroup, SWT.BORDER);
		infoResourceNameField.addListener(SWT.Modify, this);

		data = new GridData(GridData.FILL_HORIZONTAL);
		data.widthHint = SIZING_TEXT_FIELD_WIDTH;
		infoResourceNameField.setLayoutData(data);
		setInfoFileVisible(infoIsVisible);

		validateControls();
	}

	/**
	 * Get the container full path entered or <code>null</code> if invalid
	 * 
	 * @return org.eclipse.core.runtime.IPath
	 */
	public IPath getContainerFullPath() {
		return containerGroup.getContainerFullPath();
	}

	/**
	 * Get the problem message.
	 * 
	 * @return String
	 */
	public String getProblemMessage() {
		return problemMessage;
	}

	/**
	 * Return the type of the problem.
	 * @see #PROBLEM_NONE
	 * @see #PROBLEM_RESOURCE_EMPTY
	 * @see #PROBLEM_RESOURCE_EXIST
	 * @see #PROBLEM_RESOURCE_CONTAINS_SEPARATOR
	 * @see #PROBLEM_PATH_INVALID
	 * @see #PROBLEM_CONTAINER_EMPTY
	 * 
	 * @return int
	 */
	public int getProblemType() {
		return problemType;
	}

	/**
	 * Get the resource name entered for the log or info file.
	 * 
	 * @return the text of the selected resource name field
	 */
	public String getResource(int resource) {

		if(resource == LOG_FILE)
			return logResourceNameField.getText();
		else
			return infoResourceNameField.getText();

	}

	/* (non-Javadoc)
	 * Method declared on Listener.
	 */
	public void handleEvent(Event e) {
		validateControls();
		if (client != null) {
			// Validation runs first so the client sees the updated problem type and message.
			client.handleEvent(e);
		}
	}

	/**
	 * Set whether or not an existing resourecs can be entered or selected.
	 */
	public void setAllowExistingResources(boolean value) {
		allowExistingResources = value;
	}

	/**
	 * Set the container full path.
	 * 
	 * @param path the full path to be selected
	 */
	public void setContainerFullPath(IPath path) {
		IWorkspaceRoot workspaceRoot = ResourcesPlugin.getWorkspace().getRoot();
		// a non-container resource selects its parent container
		IResource resource = workspaceRoot.findMember(path);
		if(resource != null) {
			IContainer resourcePath;
			if(!(resource instanceof IContainer))
				resourcePath = resource.getParent();
			else {
				resourcePath = (IContainer)resource;
			}
			containerGroup.setSelectedContainer(resourcePath);
		}
		validateControls();
	}

	/**
	 * Give focus to appropriate widget.
	 */
	public void setFocus() {
		// Selecting the existing text lets typing replace it.
		logResourceNameField.setSelection(0, logResourceNameField.getText().length());
		logResourceNameField.setFocus();
	}

	/**
	 * Set the name of the resource.
	 * @param resource LOG_FILE or INFO_FILE
	 * @param value the resource name
	 */
	public void setResource(int resource, String value) {

		if(resource == LOG_FILE)
			logResourceNameField.setText(value);
		else
			infoResourceNameField.setText(value);

		validateControls();

	}

	/**
	 * Validate the container.
	 * @return <code>true</code> if the selected container is valid
	 * <code>false</code> otherwise
	 */
	protected boolean validateContainer() {
		//Used to verify path is valid
		IPath path = containerGroup.getContainerFullPath();
		if (path == null) {
			problemType = PROBLEM_CONTAINER_EMPTY;
			problemMessage = IDEWorkbenchMessages
					.getString("ResourceGroup.folderEmpty"); //$NON-NLS-1$
			return false;
		}

		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The first segment is the project name. It is null for an empty path, which counts as a
		// missing project.
		String projectName = path.segment(0);
		if (projectName == null || !workspace.getRoot().getProject(projectName).exists()) {
			problemType = PROBLEM_PROJECT_DOES_NOT_EXIST;
			problemMessage = IDEWorkbenchMessages
					.getString("ResourceGroup.noProject"); //$NON-NLS-1$
			return false;
		}
		return true;

	}
	/**
	 * Validate the controls in the group.
	 */
	protected boolean validateControls() 
	{
		// Returns false while the container group is not yet created.
		if(containerGroup == null)
			return false;
		// Cleared first so an earlier problem does not linger. The checks short-circuit, so the
		// first failure decides problemType and problemMessage.
		problemType = PROBLEM_NONE;
		problemMessage = ""; //$NON-NLS-1$
		// The info name is checked only while its field is visible.
		if (validateContainer() && validateResourceName(LOG_FILE) && (!infoIsVisible || validateResourceName(INFO_FILE))) 
		{
			if(infoIsVisible)
			{
				// Names are appended to the container path, e.g. /proj/logs plus a.log gives
				// /proj/logs/a.log.
				IPath logPath = containerGroup.getContainerFullPath().append(logResourceNameField.getText());
				IPath infoPath = containerGroup.getContainerFullPath().append(infoResourceNameField.getText());
				if(!validateFullResourcePath(logPath)||!validateFullResourcePath(infoPath)){
					return false;
					}
			}
			else
			{
				IPath logPath = containerGroup.getContainerFullPath().append(logResourceNameField.getText());

				if(!validateFullResourcePath(logPath)){
					return false;
				}
			}
		} 
		else
		{
			return false;
		}
		return true;
	}

	/**
	 *Checks validity of a path
	 *@return <code>true<code> if valid, <code>false<code> otherwise
	 */
	protected boolean validateFullResourcePath(IPath resourcePath)
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// The combined path is checked against the workspace rules for a folder path.
		IStatus result = workspace.validatePath(resourcePath.toString(),IResource.FOLDER);
		if (!result.isOK()) {
			problemType = PROBLEM_PATH_INVALID;
			problemMessage = result.getMessage();
			return false;
		}

		if (!allowExistingResources) {
			// Unless allowed, an existing file or folder at the path is rejected.
			if (workspace.getRoot().getFolder(resourcePath).exists() || workspace.getRoot().getFile(resourcePath).exists()) {
				problemType = PROBLEM_RESOURCE_EXIST;
				problemMessage = IDEWorkbenchMessages.getString("ResourceGroup.nameExists"); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	/**
	 * Validate the resource field entries.
	 * @return <code>true</code> if all fields are valid
	 * <code>false</code> otherwise
	 */
	protected boolean validateResourceName(int resource)
	{
		String logResourceName = logResourceNameField.getText();
		String infoResourceName = infoResourceNameField.getText();

		if(resource == LOG_FILE)
		{
			if (logResourceName.equals("")) {							 //$NON-NLS-1$
				problemType = PROBLEM_RESOURCE_EMPTY;
				problemMessage = IDEWorkbenchMessages.format(
					"ResourceGroup.emptyName", new Object[]{resourceType}); //$NON-NLS-1$
				return false;
			}
		}
		else
		{
			if (infoResourceName.equals(""))
			{							 //$NON-NLS-1$
				problemType = PROBLEM_RESOURCE_EMPTY;
				problemMessage = IDEWorkbenchMessages.format(
					"ResourceGroup.emptyName", new Object[]{resourceType}); //$NON-NLS-1$
				return false;
			}
		}
		return true;
	}

	/**
	 * Sets whether info file name edit box is visible
	 * @param state boolean whether or not visible
	 */
	public void setInfoFileVisible(boolean state)
	{
		// The stored flag changes only after the widgets, and the group is revalidated so the new
		// visibility takes effect at once.
		infoResourceNameField.setVisible(state);
		infoLabel.setVisible(state);
		infoIsVisible = state;
		validateControls();
	}
}
