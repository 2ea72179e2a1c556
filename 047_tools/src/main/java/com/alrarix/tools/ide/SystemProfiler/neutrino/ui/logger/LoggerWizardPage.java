/*
 * Collects event-logging settings for a wizard: a local trace file and a statistics file chosen
 * through a resource group, plus tracing method, file modes, remote names and buffer counts edited
 * through property controls. createControl builds the resource group first, fills in free default
 * file names, then builds the property groups from the QProperty array fetched once from
 * LoggerProperties. Page completion is recomputed by handleEvent, which the page hands to the
 * resource group as its listener, and when the info-file mode changes. Each file name that passes
 * validation is written back into LoggerProperties as an absolute local path, while values set
 * before the controls exist are held in the initial fields.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui.logger;

import com.alrarix.tools.ide.SystemProfiler.core.properties.QProperties.QProperty;
import com.alrarix.tools.ide.SystemProfiler.neutrino.NeutrinoPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.internal.QResourceAndContainerGroup;

import java.io.File;
import java.io.InputStream;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.help.WorkbenchHelp;
import org.eclipse.ui.internal.ide.IDEWorkbenchMessages;

public class LoggerWizardPage extends WizardPage implements Listener 
{    
	/**
	 * Supplies the property objects, located by name through getPropertyIndex, and receives the
	 * validated local file paths.
	 */
	protected LoggerProperties loggerProperties;

	protected IFile newFile;
	/**
	 * The initial fields hold values given before createControl builds the resource group, and
	 * getFileName, setFileName and setContainerFullPath use them while resourceGroup is null.
	 */
	protected String initialLogFileName;
	protected String initialInfoFileName;
	protected IPath initialContainerFullPath;
	protected Composite Ctrl;
	/**
	 * Resource index 0 is the trace (log) file and index 1 is the statistics (info) file
	 * throughout this class.
	 */
	protected QResourceAndContainerGroup resourceGroup;
	/**
	 * Filled by createBottomControls and indexed by getPropertyIndex results, so it must be set
	 * before any property control is built.
	 */
	protected QProperty[] properties;
	
	protected Group loggingGroup;
	protected Combo type;
	/**
	 * Right-hand pane whose children are thrown away and rebuilt each time the tracing type
	 * changes.
	 */
	protected Composite loggingType_Ctrl;
	
	protected Group logFileGroup;
	protected Combo logFileMode;
	/**
	 * Holds the remote file name row, shown only while the log file mode is 1.
	 */
	protected Composite logFile_Ctrl;
	
	protected Group infoFileGroup;
	protected Combo infoFileMode;
	/**
	 * Holds the remote info file name row, shown while the info file mode is 1 or 2.
	 */
	protected Composite infoFile_Ctrl;
	
	public LoggerWizardPage(String pageName, LoggerProperties loggerProperties, IPath currentSelection)
	{
	    super(pageName);
	    // The page starts incomplete; createControl sets the real state once defaults are
	    // validated.
	    setPageComplete(false);	    
	    this.loggerProperties = loggerProperties;
	    // resourceGroup is still null here, so the path is only stored in
	    // initialContainerFullPath.
	    setContainerFullPath(currentSelection);
	    setTitle("System Profiler Configuration");
	    setDescription("Set the event logging configuration parameters.");
	}
	
	public void createControl(Composite parent)
	{
	    Ctrl = new Composite(parent, SWT.NULL);
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		Ctrl.setLayout(layout);
		Ctrl.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		setControl(Ctrl);
		WorkbenchHelp.setHelp(Ctrl, "org.eclipse.ui.new_file_wizard_page_context");
		
		Composite ctrl = new Composite(Ctrl, SWT.NULL);		
		ctrl.setLayoutData(new GridData(GridData.FILL_BOTH));		
		layout = new GridLayout();
		layout.numColumns = 1;
		ctrl.setLayout(layout);
		
		resourceGroup = new QResourceAndContainerGroup(
				ctrl, this, getNewFileLabel() , IDEWorkbenchMessages
				.getString("WizardNewFileCreationPage.file"), false);
		// Existing files are rejected, which matches the on-disk check in validateResource.
		resourceGroup.setAllowExistingResources(false);
		
		// Must run after the resource group exists because it writes into it.
		initialPopulateContainerNameField();
		if (initialLogFileName != null) 
			resourceGroup.setResource(0, initialLogFileName);
		if (initialInfoFileName != null) 
			resourceGroup.setResource(1, initialInfoFileName);
		
		// Tries the current name, then log_1.kev, log_2.kev and so on until validateResource(0)
		// passes. If the first two generated names exist, the loop sets log_1, log_2 and log_3,
		// then stops with i at 4.
		int i = 1;
		while (validateResource(0) == false) {
		    setFileName(0, "log_" + i + ".kev");
		    i++;
		}
		
		// Continuing the example, j starts at 3, so the info file first tries log_3.txt, matching
		// the chosen trace file number. When the first log check passes at once, i stays 1 and j
		// starts at 0.
		int j = i - 1;
		while (validateResource(1) == false) {
		    setFileName(1, "log_" + j + ".txt");
		    j++;
		}
		
		createBottomControls(ctrl);
		// Sets the initial completion state from the defaults just chosen, after the bottom
		// controls have read the stored modes.
		setPageComplete(validatePage());
	}

	public void createBottomControls(Composite ctrl) 
	{
		// Fetched before the group builders run, since each of them indexes into this array.
		properties = loggerProperties.getProperties();
		createLoggingControls(ctrl);
		createLogFileControls(ctrl);
		createInfoFileControls(ctrl);
		createBuffersControls(ctrl);
	}
	
	public void createLoggingControls(Composite ctrl) 
	{
		loggingGroup = new Group(ctrl, SWT.NULL);
		loggingGroup.setText("Tracing method");		
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		loggingGroup.setLayout(layout);
		loggingGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		
		Composite left_ctrl = new Composite(loggingGroup, SWT.NULL);		
		layout = new GridLayout();
		layout.numColumns = 2;
		left_ctrl.setLayout(layout);		
		left_ctrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		
	    Label label = new Label(left_ctrl, SWT.WRAP);
	    label.setText("Type");
	    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
		
	    int index = loggerProperties.getPropertyIndex("Logging type");
	    // The cast relies on the logging type property building a Combo as its value control.
	    type = (Combo) properties[index].createValueControl(left_ctrl);
	    
	    loggingType_Ctrl = new Composite(loggingGroup, SWT.NULL);		
		layout = new GridLayout();
		layout.numColumns = 2;
		loggingType_Ctrl.setLayout(layout);		
		loggingType_Ctrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
	    
		// Stored value 0 selects the iterations count and any other value selects the period
		// length. The listener below applies the same mapping to the combo's selection index.
		if (loggerProperties.isPropertyDataEqual("Logging type", 0)) {
			index = loggerProperties.getPropertyIndex("Number of iterations");
			properties[index].createNameLabel(loggingType_Ctrl);
		    properties[index].createValueControl(loggingType_Ctrl);
		} else {
	        index = loggerProperties.getPropertyIndex("Period length");
	        properties[index].createNameLabel(loggingType_Ctrl);
		    properties[index].createValueControl(loggingType_Ctrl);
		}
		
	    type.addModifyListener(new ModifyListener() {
	        public void modifyText(ModifyEvent e)
	        {
	            Combo c = (Combo) e.widget;	            
	            // Removes the previous label and value control first; without this each change
	            // would add another pair.
	            clearChilds(loggingType_Ctrl);	            
	            if (c.getSelectionIndex() == 0) {
	    			int index = loggerProperties.getPropertyIndex("Number of iterations");
	    			properties[index].createNameLabel(loggingType_Ctrl);
	    		    properties[index].createValueControl(loggingType_Ctrl);
	    		} else {
					int index = loggerProperties.getPropertyIndex("Period length");
					properties[index].createNameLabel(loggingType_Ctrl);
				    properties[index].createValueControl(loggingType_Ctrl);
	    		}
	            // Forces the pane to lay out the newly created children.
	            loggingType_Ctrl.layout(true);
	        }
	    });
	    
	    left_ctrl.layout(true);	    
	    loggingGroup.layout(true);
	}
	
	public void createLogFileControls(Composite ctrl)
	{
		logFileGroup = new Group(ctrl, SWT.NULL);		
		logFileGroup.setText("Trace file");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		logFileGroup.setLayout(layout);			
		logFileGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		
		Composite left_ctrl = new Composite(logFileGroup, SWT.NULL);		
		layout = new GridLayout();
		layout.numColumns = 2;
		left_ctrl.setLayout(layout);		
		left_ctrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
	    
	    Label label = new Label(left_ctrl, SWT.WRAP);
	    label.setText("Mode");
	    label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));

	    int index = loggerProperties.getPropertyIndex("Log file mode");
	    logFileMode = (Combo) properties[index].createValueControl(left_ctrl);
	    
	    logFile_Ctrl = new Composite(logFileGroup, SWT.NULL);
		layout = new GridLayout();
		layout.numColumns = 2;
		logFile_Ctrl.setLayout(layout);		
		logFile_Ctrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		
		// The label is made by hand, so only the value control comes from the property.
		index = loggerProperties.getPropertyIndex("Log file remote name");
		label = new Label(logFile_Ctrl, SWT.NULL);
		label.setText("Filename on target");
		properties[index].createValueControl(logFile_Ctrl);
		
		// Initial visibility comes from the stored mode, and the listener then follows the combo
		// selection.
		if (loggerProperties.isPropertyDataEqual("Log file mode", 1))
		    logFile_Ctrl.setVisible(true);
		else 
		    logFile_Ctrl.setVisible(false);
		
		// No revalidation here, because validatePage does not depend on the log file mode.
		logFileMode.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e)
			{
				Combo c = (Combo) e.widget;
				if (c.getSelectionIndex() == 1)
				    logFile_Ctrl.setVisible(true);
				else
    				logFile_Ctrl.setVisible(false);
			}
		});
	}
	
	public void createInfoFileControls(Composite ctrl)
	{
		infoFileGroup = new Group(ctrl, SWT.NULL);
		infoFileGroup.setText("Trace statistics file");
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		layout.makeColumnsEqualWidth = true;
		infoFileGroup.setLayout(layout);
		infoFileGroup.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL));
		
		Composite left_ctrl = new Composite(infoFileGroup, SWT.NULL);		
		layout = new GridLayout();
		layout.numColumns = 2;
		left_ctrl.setLayout(layout);		
		left_ctrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		
		Label label = new Label(left_ctrl, SWT.WRAP);
		label.setText("Mode");
		label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.GRAB_VERTICAL | GridData.VERTICAL_ALIGN_CENTER));
		
	    int index = loggerProperties.getPropertyIndex("Info file mode");
		infoFileMode = (Combo) properties[index].createValueControl(left_ctrl);

		infoFile_Ctrl = new Composite(infoFileGroup, SWT.NULL);
		layout = new GridLayout();
		layout.numColumns = 2;		
		infoFile_Ctrl.setLayout(layout);
		infoFile_Ctrl.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
		
	    index = loggerProperties.getPropertyIndex("Info file remote name");
	    label = new Label(infoFile_Ctrl, SWT.NULL);
	    label.setText("Filename on target");
	    properties[index].createValueControl(infoFile_Ctrl);
	    
		// Mode 1 shows only the remote name. Mode 2 also shows the local info file field in the
		// resource group. Any other mode hides both.
		if (loggerProperties.isPropertyDataEqual("Info file mode", 1)) {
		    infoFile_Ctrl.setVisible(true);
		    resourceGroup.setInfoFileVisible(false);
		} else if (loggerProperties.isPropertyDataEqual("Info file mode", 2)) {
		    infoFile_Ctrl.setVisible(true);
		    resourceGroup.setInfoFileVisible(true);
		} else {
		    infoFile_Ctrl.setVisible(false);
		    resourceGroup.setInfoFileVisible(false);
		}
		
		infoFileMode.addModifyListener(new ModifyListener() {
			public void modifyText(ModifyEvent e)
			{
				Combo c = (Combo) e.widget;
				if (c.getSelectionIndex() == 1) {
				    infoFile_Ctrl.setVisible(true);
				    resourceGroup.setInfoFileVisible(false);
				} 
				else if (c.getSelectionIndex() == 2) {
				    infoFile_Ctrl.setVisible(true);
				    resourceGroup.setInfoFileVisible(true);
				} else {
    				infoFile_Ctrl.setVisible(false);
    				resourceGroup.setInfoFileVisible(false);
				}
				
				// Revalidates because mode 2 adds the info file to validatePage's checks.
				setPageComplete(validatePage());
			}
		});
	}
	
	public void createBuffersControls(Composite ctrl)
	{
	    Group group = new Group(ctrl, SWT.NULL);
	    group.setText("Buffers");
	    GridLayout layout = new GridLayout();
	    // Four columns, into which each buffer property builds its own controls through
	    // createControl.
	    layout.numColumns = 4;
		layout.makeColumnsEqualWidth = true;
	    group.setLayout(layout);
	    group.setLayoutData(new GridData(GridData.FILL_HORIZONTAL | GridData.VERTICAL_ALIGN_FILL));
	    
	    int index = loggerProperties.getPropertyIndex("Number of kernel buffers");
	    properties[index].createControl(group);
	    
	    index = loggerProperties.getPropertyIndex("Number of qconn buffers");	    
		properties[index].createControl(group);		

	}
	
	/**
	 * Returns the container full path currently specified by the user.
	 */
	public IPath getContainerFullPath()
	{
	    return resourceGroup.getContainerFullPath();
	}

	/**
	 * Returns the current file name as entered by the user, or its anticipated
	 * initial value.
	 * 
	 * @return the file name, its anticipated initial value
	 */
	public String getFileName(int resource)
	{
	    // Before createControl, index 0 returns the initial log name and any other index returns
	    // the initial info name.
	    if (resourceGroup == null) {
		        if (resource == 0) 
		            return initialLogFileName;
				else 
    		        return initialInfoFileName;		    
		    }
		return resourceGroup.getResource(resource);
	}
	
	/**
	 * Returns the initial contents of a new file; this page provides none.
	 * 
	 * @return <code>null</code>
	 */
	protected InputStream getInitialContents()
	{
	    return null;
	}
	
	/**
	 * Returns the label to display in the file name specification visual group.
	 * 
	 * @return the visual group label
	 */
	protected String getNewFileLabel()
	{
	    return IDEWorkbenchMessages.getString("WizardNewFileCreationPage.fileLabel"); //$NON-NLS-1$
	}
	/*
	 * (non-Javadoc) Method declared on Listener.
	 */
	public void handleEvent(Event event)
	{
	    setPageComplete(validatePage());
	}
	
	/**
	 * Fills the container field of the resource group with the initial
	 * container path.
	 */
	protected void initialPopulateContainerNameField()
	{
	    // Copies the path stored by the constructor into the container field.
	    resourceGroup.setContainerFullPath(initialContainerFullPath);
	}
	
	public void setContainerFullPath(IPath path)
	{
	    // Routes the path to the stored field until the resource group exists.
	    if (resourceGroup == null) 
	        this.initialContainerFullPath = path;
	    else 
	        resourceGroup.setContainerFullPath(path);
	}
	/**
	 * Sets the file name to be the new value.
	 * 
	 * @param value the new file name
	 */
	public void setFileName(int resource, String value)
	{
	    // Uses the same index mapping as getFileName: 0 is the log file and anything else is the
	    // info file.
	    if (resourceGroup == null) {	        
		        if (resource == 0) 
		            this.initialLogFileName = value;
				else 
    				this.initialInfoFileName = value;		    
		    }
		else
			resourceGroup.setResource(resource, value);
	}
	
	/**
	 * Returns whether this page's controls currently all contain valid values.
	 * 
	 * @return <code>true</code> if all controls are valid, and
	 *         <code>false</code> if at least one is invalid
	 */
	protected boolean validatePage()
	{
	    boolean valid;
	    
	    // The info file is checked only in mode 2, when its local field is shown. Because &&
	    // short-circuits, an invalid log file skips the info check, so the log file's error
	    // message remains the one displayed.
	    if (loggerProperties.isPropertyDataEqual("Info file mode", 2))
	    	valid = validateResource(0) && validateResource(1);
	    else
	    	valid = validateResource(0);

	    // The resource group's own check runs last and can replace the message set by
	    // validateResource. A group problem forces false even when both files passed.
	    if (!resourceGroup.areAllValuesValid()) {
	        // problem types 1 and 5 are shown as a plain message instead of an error
	        if (resourceGroup.getProblemType() == 1
			        || resourceGroup.getProblemType() == 5) {
	            // Shown as a plain message with the error cleared, so the wizard shows no error
	            // line for these cases.
	            setMessage(resourceGroup.getProblemMessage());
	            setErrorMessage(null);
	        } else 
		        setErrorMessage(resourceGroup.getProblemMessage());
	        valid = false;
	    }
	    
	    return valid;
	}
	
	/**
	 * Checks the name against workspace naming rules, then looks for the file on disk under the
	 * workspace root location plus the container path. For example, root /ws, container /proj/logs
	 * and log_1.kev give /ws/proj/logs/log_1.kev. Each call overwrites the page message or error,
	 * and a success also stores the path in LoggerProperties.
	 */
	protected boolean validateResource(int resource)
	{
	    boolean valid = true;
	    IWorkspace workspace = NeutrinoPlugin.getWorkspace();
	    
	    String fileName = getFileName(resource);
	    IStatus nameStatus = workspace.validateName(fileName,
		    IResource.FILE);
	    // Returns before any path is built from a name that fails the naming rules.
	    if (!nameStatus.isOK()) {
	        setErrorMessage(nameStatus.getMessage());
	        return false;
	    }
	    
	    // The container path is workspace-relative, so it is appended to the root's file system
	    // location.
	    IPath container = workspace.getRoot().getLocation().append(getContainerFullPath());    
	    File sysFile = new File(container.toOSString(), fileName);
	
	    // Existence is tested with java.io.File, so a file on disk counts even if the workspace
	    // has not been refreshed to include it.
	    if (sysFile.exists()) {
	        setErrorMessage(IDEWorkbenchMessages.format(
		        "WizardNewFileCreationPage.fileExistsMessage",
		        new Object[]{sysFile.getPath()})); //$NON-NLS-1$
	        valid = false;
	    }
	    
	    if (valid) {
	        setMessage(null);
    		setErrorMessage(null);
    		
    		// Index 0 stores the Log file local name and any other index stores the Info file
    		// local name.
    		if (resource == 0)
    		    loggerProperties.setPropertyData("Log file local name", sysFile.getAbsolutePath());
    		else
    		    loggerProperties.setPropertyData("Info file local name", sysFile.getAbsolutePath());
    	}
	    
	    return valid;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.jface.dialogs.IDialogPage#setVisible(boolean)
	 */
	public void setVisible(boolean visible)
	{
	    super.setVisible(visible);
	    // Focus goes to the file fields only when the page is shown; resourceGroup must already
	    // exist, so this follows createControl.
	    if (visible) 
	        resourceGroup.setFocus();
	}
	
	public void clearChilds(Composite ctrl)
	{
		// Disposes every child of the composite, then relays it out so the emptied space
		// collapses.
		Control [] children = ctrl.getChildren();

		for (int i = 0; i < children.length; i++)
			children[i].dispose();

		ctrl.layout(true);
	}
}
