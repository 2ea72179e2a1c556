/*
 * Shows a project's container build configurations in a table so the user can pick one and run a
 * full build of it in a background job, and add, remove or edit configurations along the way. The
 * table is loaded from ContainerProjectManager when the dialog area is created. Add and remove
 * change the manager's list, edit changes the shown object in place, and each then calls
 * saveProjectConfigurations, which validates the project before the manager persists.
 * changeButtonsEnableStatus runs after every selection change, enabling Remove, Edit and Build
 * only while a row is selected. Build or a double-click closes the dialog and schedules the build.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuilder;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;

/**
 * Dialog box to show configuration fiels
 */
public class BuildConfigDialog extends Dialog
{

	protected IProject fProject;
	protected TableViewer fConfigurations;
	
	/**
	 * Static image looked up once, when the class is initialised, and used as the icon of every
	 * row.
	 */
	protected static Image iBuild = QdeUiPlugin.getDefault().getImageRegistry().get("IMAGE_BUILD_C");  //$NON-NLS-1$
	
	
	private Button btnCreateNew;
	private Button btnDelete;
	private Button btnEdit;
	

	
	
	/**
	 * Only stores the project; all widgets are created later, when the dialog is opened.
	 */
	public BuildConfigDialog(Shell shell, IProject project)
	{
		super(shell);
		fProject = project;
	}
	
	
	protected void configureShell( Shell newShell )
	{
		super.configureShell( newShell );
		newShell.setText(Messages.getString("BuildConfigDialog.title")); 
	}


	protected void createButtonsForButtonBar(Composite parent)
	{
		// create OK and Cancel buttons by default
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("BuildConfigDialog.btnBuild"), true);  //$NON-NLS-1$
		createButton(parent, IDialogConstants.CANCEL_ID,
			IDialogConstants.CANCEL_LABEL, false);
		// JFace creates the dialog area before the button bar, so the table already exists here
		// and its first row is already selected if there is one; with an empty list Build starts
		// disabled.
		getButton(OK).setEnabled( !fConfigurations.getSelection().isEmpty() );
		
	}

	protected Control createDialogArea(Composite parent)
	{
		Composite composite = (Composite) super.createDialogArea(parent);
		((GridLayout)composite.getLayout()).numColumns = 2;
		((GridLayout)composite.getLayout()).makeColumnsEqualWidth = false;
		Label title = ControlFactory.createLabel(composite, Messages.getString("BuildConfigDialog.lblCreate") + fProject.getName()); //$NON-NLS-1$
		((GridData)title.getLayoutData()).horizontalSpan = 2;
		
		fConfigurations = ControlFactory.createTableViewer(
			composite,
			convertWidthInCharsToPixels(50),
			convertHeightInCharsToPixels(15),
			0,
			new String [] { Messages.getString("BuildConfigDialog.clmnHeader") },  //$NON-NLS-1$
			new int[] { 100 } );
		fConfigurations.getTable().setHeaderVisible(true);
		fConfigurations.getTable().setLinesVisible(false);
		fConfigurations.setLabelProvider(
			new LabelProvider()
			{
				public Image getImage(Object element)
				{
					return iBuild;
				}
				public String getText(Object element)
				{
					// The cast relies on every input element being a
					// ContainerProjectBuildConfiguration, which holds for the manager's
					// configuration list set below.
					ContainerProjectBuildConfiguration config = (ContainerProjectBuildConfiguration) element;
					return config.getConfigurationName();
				}
			}
		);
		fConfigurations.setContentProvider(new ArrayContentProvider());
		// If loading fails, an error is shown and the dialog still opens with an empty table, so
		// Build, Remove and Edit stay disabled.
		try
		{
			fConfigurations.setInput(ContainerProjectManager.getInstance().getContainerConfigurations(fProject));
		}
		catch (Exception e1)
		{
			MessageDialog.openError(getShell(), Messages.getString("BuildConfigDialog.errTitle"), e1.getMessage()); //$NON-NLS-1$
			e1.printStackTrace();
		}
		// A double-click does the same as Build, using the row that the click selected.
		fConfigurations.addDoubleClickListener(
			new IDoubleClickListener()
			{
				public void doubleClick(DoubleClickEvent event)
				{
					okPressed();
				}
			}
		);
		fConfigurations.addSelectionChangedListener( new ISelectionChangedListener()
		{
			public void selectionChanged(SelectionChangedEvent event)
			{
				changeButtonsEnableStatus();
			}
		}
		);
		
		// One-column button area in the second grid column, pinned to the top and not widening.
		Composite buttons = ControlFactory.createComposite(composite, 1); 
		GridData gd = (GridData)buttons.getLayoutData();
		gd.verticalAlignment = GridData.BEGINNING;
		gd.grabExcessHorizontalSpace = false;
		
		btnCreateNew = ControlFactory.createPushButton(buttons,Messages.getString("BuildConfigDialog.btnAdd")); //$NON-NLS-1$
		btnCreateNew.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleAdd();
				changeButtonsEnableStatus();
			}
		}
		);
		btnDelete = ControlFactory.createPushButton(buttons,Messages.getString("BuildConfigDialog.btnRemove")); //$NON-NLS-1$
		btnDelete.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				// All selected rows are removed, but the confirmation names only the first one.
				// Index 0 exists because this button is disabled whenever nothing is selected.
				Object elementsToRemove[] = ((IStructuredSelection)fConfigurations.getSelection()).toArray();
				if ( !MessageDialog.openQuestion( getShell(), 
								      Messages.getString("BuildConfigDialog.msgRemoveTitle"),  //$NON-NLS-1$
								      Messages.getString("BuildConfigDialog.msgRemoveMessafe") + //$NON-NLS-1$
								      ((ContainerProjectBuildConfiguration) elementsToRemove[0]).getConfigurationName() ) )
				{
					return;
				}
				// Rows leave the viewer before the manager, and the result is saved once after all
				// removals.
				fConfigurations.remove(elementsToRemove);
				ContainerProjectManager manager = ContainerProjectManager.getInstance();
				for ( int i = 0; i < elementsToRemove.length; i++ )
				{
					manager.removeConfiguration((ContainerProjectBuildConfiguration)elementsToRemove[i]);
				}
				saveProjectConfigurations();

				changeButtonsEnableStatus();
			}
		}
		);
		
		btnEdit = ControlFactory.createPushButton(buttons, Messages.getString("BuildConfigDialog.btnEdit")); //$NON-NLS-1$
		btnEdit.addSelectionListener(new SelectionAdapter()
		{
			public void widgetSelected(SelectionEvent e)
			{
				handleEdit();
			}
		}
		);
		
		// Preselects the first configuration so Build is ready at once. This fires the selection
		// listener, which touches btnDelete and btnEdit, so it must stay after those buttons are
		// created.
		Object firstItem = fConfigurations.getElementAt(0);
		if ( firstItem != null )
		{
			fConfigurations.setSelection(new StructuredSelection(firstItem));
		}
		return composite;
	}
	
	protected void okPressed()
	{
		// The selection must be read first: super.okPressed closes the dialog and disposes the
		// table.
		IStructuredSelection selected = (IStructuredSelection)fConfigurations.getSelection();
		super.okPressed();
		if ( selected != null && !selected.isEmpty() )
		{
			
			final ContainerProjectBuildConfiguration config =  (ContainerProjectBuildConfiguration) selected.getFirstElement();
			BuildCurrentConfigurationsActionDelegate.saveAllResources(fProject,config.getConfigurationName());
			
			// The job is in the manual-build family, so waiting on or cancelling that family also
			// covers this build.
			Job buildJob = new Job("Container Build") { //$NON-NLS-1$
	            public boolean belongsTo(Object family)
	            {
	                if ( ResourcesPlugin.FAMILY_MANUAL_BUILD == family )
	                {
	                    return true;
	                }
	                return false;
	            }
	            // Runs off the UI thread and builds through a new ContainerProjectBuilder, passing
	            // the chosen name under the "configuration" key. A CoreException's status is
	            // returned to the job framework instead of OK_STATUS.
	            protected IStatus run(IProgressMonitor monitor)
	            {
	            	Map arguments = new HashMap();
	            	arguments.put("configuration", config.getConfigurationName());
	                ContainerProjectBuilder builder = new ContainerProjectBuilder(fProject);
	                try
	                {
	                    builder.build(IncrementalProjectBuilder.FULL_BUILD, arguments, monitor);
	                }
	                catch (CoreException e)
	                {
	                    return e.getStatus();
	                }
	                return Status.OK_STATUS;
	            }

	        };
	        // Marks the job as user-initiated, so the workbench shows its progress to the user.
	        buildJob.setUser(true);
	        buildJob.schedule();
		}
	}

	
	protected void changeButtonsEnableStatus()
	{
		Table table = fConfigurations.getTable();
		// The index is -1 when no row is selected.
		int index = table.getSelectionIndex();
		btnDelete.setEnabled( index >= 0 );
		btnEdit.setEnabled( index >= 0 );
		// The OK button is null when this runs from the preselection in createDialogArea, before
		// the button bar exists; createButtonBar calls this method again afterwards.
		Button btnOK = getButton(IDialogConstants.OK_ID);
		if ( btnOK != null )
		{
			btnOK.setEnabled( !fConfigurations.getSelection().isEmpty() );
		}
	}
	
	/**
	 * Creates a configuration with the first free temporary name and lets ConfigurationDialog edit
	 * it. Only on OK is it shown, selected, registered with the manager and saved.
	 */
	protected void handleAdd()
	{
		
		ContainerProjectBuildConfiguration config = new ContainerProjectBuildConfiguration(fProject, getTempName());
		
		ConfigurationDialog confDialog = new ConfigurationDialog( getShell(), config);
		if ( confDialog.open() == OK )
		{
			fConfigurations.add(config);
			fConfigurations.refresh( config );
			fConfigurations.setSelection ( new StructuredSelection( config ) ); 
			
		try
		{
			// The configuration is already in the viewer when this runs. If adding it to the
			// manager fails, an error is shown, the row is removed again and nothing is saved.
			ContainerProjectManager.getInstance().addConfiguration(config);
		}
		catch (Exception e)
		{
				MessageDialog.openError(getShell(), Messages.getString("BuildConfigDialog.errAddTitle"), Messages.getString("BuildConfigDialog.errorAddMsg") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				e.printStackTrace();
				fConfigurations.remove(config);
				return;
		}

			saveProjectConfigurations();
		}		
	}
		
	/**
	 * Edits a separate configuration built from the selected one, so Cancel leaves the original
	 * unchanged. On OK, name and referenced projects are copied back, then saved and redrawn.
	 */
	protected void handleEdit()
	{
		// Edit is disabled without a selection, so the first element is present here.
		ContainerProjectBuildConfiguration config = (ContainerProjectBuildConfiguration)( (IStructuredSelection) fConfigurations.getSelection()).getFirstElement();
		ContainerProjectBuildConfiguration tmpConfig = new ContainerProjectBuildConfiguration(config, config.getConfigurationName() );
		ConfigurationDialog confDialog = new ConfigurationDialog( getShell(), tmpConfig);
		if ( confDialog.open() == OK )
		{
			config.setFConfigurationName(tmpConfig.getConfigurationName());
			config.setReferencedProjects(tmpConfig.getReferencedProjects());

			saveProjectConfigurations();
			fConfigurations.refresh(config);
			fConfigurations.setSelection(new StructuredSelection(config));
		}
	}
		
	/**
	 * Sets the Remove and Edit state once the OK button exists, covering the case of an empty
	 * table, where no selection event ever fired.
	 */
	protected Control createButtonBar(Composite parent)
	{
		Control but = super.createButtonBar(parent);
		changeButtonsEnableStatus();
		return but;
	}

	/**
	 * Tries BuildConfiguration1, BuildConfiguration2, and so on, returning the first name the
	 * manager does not know for this project; with 1 and 2 taken it returns "BuildConfiguration3".
	 * The loop has no bound and ends only on a free name or on a lookup exception, which yields an
	 * empty string.
	 */
	private String getTempName()
	{
		for ( int i = 0; ; i++)
		{
			String name = "BuildConfiguration" + (i+1); //$NON-NLS-1$
			try
			{
				if ( ContainerProjectManager.getInstance().getConfiguration(fProject, name) == null )
				{
					return name;
				}
			}
			catch (Exception e)
			{
				e.printStackTrace();	
				return ""; //$NON-NLS-1$
			}
		}
	}
	
	/**
	 * Saving happens only when validation returns OK severity; any other result leaves the
	 * manager's state unsaved without a message from this method. Exceptions from validation or
	 * saving are shown in an error dialog.
	 */
	protected void saveProjectConfigurations()
	{
		ContainerProjectManager manager = ContainerProjectManager.getInstance();
		try
		{
			IStatus status = new ValidateContainerStatus( getShell() ). validateContainer(fProject, true); 
			if ( status.getSeverity() == IStatus.OK )
			{
				manager.saveProjectConfigurations(fProject, getShell());
			}
		}
		catch (Exception e)
		{
				MessageDialog.openError(getShell(), Messages.getString("BuildConfigDialog.errSaveTitle"), Messages.getString("BuildConfigDialog.errSaveMessage") + e.getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
				e.printStackTrace();
		}

	}
}
