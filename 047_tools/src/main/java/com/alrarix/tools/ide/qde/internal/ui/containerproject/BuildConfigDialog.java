/*
 * Dialog that lists a container project's build configurations, lets the user add, remove and edit
 * them, and builds the selected one. Each change is applied to the table viewer and to the shared
 * ContainerProjectManager, then saveProjectConfigurations validates the project and persists the
 * configurations. OK (or a double-click) captures the selection, closes the dialog and runs a full
 * container build of that configuration in a background job. The Remove, Edit and OK buttons are
 * enabled only while a row is selected. JFace creates the dialog area before the button bar, so
 * the viewer and side buttons exist when the button-bar methods use them.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuilder;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.lang.reflect.InvocationTargetException;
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
import org.eclipse.swt.SWT;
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

public class BuildConfigDialog extends Dialog {
	IProject fProject;
	TableViewer		fConfigurations;
	private boolean fSaveConponentLocations = true;
	
	/**
	 * Loaded once when the class is initialized, and shown as the icon of every row.
	 */
	static Image iBuild = QdeUiPlugin.getDefault().getImageRegistryEx().get( "IMAGE_BUILD_C" ); //$NON-NLS-1$
	
	public BuildConfigDialog(Shell shell, IProject prj) {
		super(shell);
		fProject = prj;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.window.Window#configureShell(org.eclipse.swt.widgets.Shell)
	 */
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.getString("BuildConfigDialog.title"));
	}

	protected void createButtonsForButtonBar(Composite parent) {
		createButton(parent, IDialogConstants.OK_ID, Messages.getString("BuildConfigDialog.btnBuild"), true);
		createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
		// A new dialog starts with the first row preselected, so Build is enabled unless the
		// project has no configurations.
		getButton(IDialogConstants.OK_ID).setEnabled(!fConfigurations.getSelection().isEmpty());
	}
	/**
	 * Creates the top label, the configuration list and the Add/Remove/Edit buttons.
	 */
	protected Control createDialogArea(Composite parent) {
		Composite tlComp = (Composite) super.createDialogArea(parent);
			
		((GridLayout)tlComp.getLayout()).numColumns = 2;
		((GridLayout)tlComp.getLayout()).makeColumnsEqualWidth = false;

		// The label text is the message followed directly by the project name, and it spans both
		// grid columns.
		Label topLabel = ControlFactory.createLabel(tlComp,new StringBuffer(String.valueOf(Messages.getString("BuildConfigDialog.lblCreate"))).append(fProject.getName()).toString());
		((GridData)topLabel.getLayoutData()).horizontalSpan = 2;
				
		// The table is about 50 characters wide and 15 lines high, with a single column.
		fConfigurations = ControlFactory.createTableViewer( tlComp, convertWidthInCharsToPixels(50), convertHeightInCharsToPixels(15),
			0, new String[]{Messages.getString("BuildConfigDialog.clmnHeader")}, new int[] {100} );
		fConfigurations.getTable().setHeaderVisible( true );
		fConfigurations.getTable().setLinesVisible( false );
		
		fConfigurations.setLabelProvider( new LabelProvider(){
		public Image getImage(Object o){
				return iBuild;
				}
		public String getText(Object o) {
			ContainerProjectBuildConfiguration config = (ContainerProjectBuildConfiguration) o;
			return config.getConfigurationName();
			}
		});

		fConfigurations.setContentProvider( new ArrayContentProvider() );
		// If the configurations cannot be loaded, an error is shown and the dialog opens with an
		// empty list.
		try {
			fConfigurations.setInput( ContainerProjectManager.getContainerProjectManager().getContainerConfigurations(fProject) );
		}
		catch(Exception e ) {
			MessageDialog.openError(getShell(), Messages.getString("BuildConfigDialog.errTitle"), e.getMessage());
			e.printStackTrace();
		}
		
		// A double-click works like pressing Build.
		fConfigurations.addDoubleClickListener( new IDoubleClickListener() {
			public void doubleClick( DoubleClickEvent dce ) {
				BuildConfigDialog.this.okPressed();
			}
		});
		fConfigurations.addSelectionChangedListener( new ISelectionChangedListener() {
			public void selectionChanged( SelectionChangedEvent sce ) {
				BuildConfigDialog.this.changeButtonsEnableStatus();
			}
		});
		
		// Add/Remove/Edit buttons
		Composite sideComposite = ControlFactory.createComposite( tlComp, 1 );
		GridData gd = (GridData)sideComposite.getLayoutData();
		gd.verticalAlignment = SWT.BEGINNING;
		gd.grabExcessHorizontalSpace = false;

		btnCreateNew = ControlFactory.createPushButton( sideComposite, Messages.getString("BuildConfigDialog.btnAdd") );
		btnCreateNew.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent se ) {
				BuildConfigDialog.this.handleAdd();
				BuildConfigDialog.this.changeButtonsEnableStatus();
			}
		});

		btnDelete = ControlFactory.createPushButton( sideComposite, Messages.getString("BuildConfigDialog.btnRemove") );
		btnDelete.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent se ) {
				// All selected rows are removed, but the confirmation message names only the first
				// one.
				Object[] remove = ((IStructuredSelection)fConfigurations.getSelection()).toArray();
				boolean ok = MessageDialog.openQuestion( getShell(), 
					Messages.getString("BuildConfigDialog.msgRemoveTitle"), 
					new StringBuffer(String.valueOf(Messages.getString("BuildConfigDialog.msgRemoveMessafe"))).append(((ContainerProjectBuildConfiguration)remove[0]).getConfigurationName()).toString());
				if( !ok ) return;
				// Removes the rows from the viewer first, then from the manager, and then persists
				// the result.
				fConfigurations.remove( remove );
				ContainerProjectManager manager = ContainerProjectManager.getContainerProjectManager();
				for (int i = 0; i < remove.length; i++) {
					manager.removeConfiguration((ContainerProjectBuildConfiguration)remove[i]);
				}
				saveProjectConfigurations();
				BuildConfigDialog.this.changeButtonsEnableStatus();
			}
		});

		btnEdit = ControlFactory.createPushButton( sideComposite, Messages.getString("BuildConfigDialog.btnEdit") );
		btnEdit.addSelectionListener( new SelectionAdapter() {
			public void widgetSelected( SelectionEvent se ) {
				BuildConfigDialog.this.handleEdit();
			}
		});
		
		// Preselects the first row; getElementAt returns null for an empty table. This fires the
		// selection listener before the button bar exists, which is why changeButtonsEnableStatus
		// checks the OK button for null.
		Object obj = fConfigurations.getElementAt(0);
		if( obj != null )
			fConfigurations.setSelection( new StructuredSelection( obj ) );

		return tlComp;
	}
	
	protected void okPressed(){
		// The selection must be read before super.okPressed closes the dialog and disposes the
		// table.
		IStructuredSelection sel = (IStructuredSelection)fConfigurations.getSelection();
		super.okPressed();
		if(sel != null && !sel.isEmpty())
		{
			final ContainerProjectBuildConfiguration config = (ContainerProjectBuildConfiguration)sel.getFirstElement();
			// Saves resources for this configuration before the job starts, so the build sees
			// current editor contents.
			BuildCurrentConfigurationsActionDelegate.saveAllResources( fProject, config.getConfigurationName());
			//run build job
			Job buildJob = new Job("Container Build"){ //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					Map args = new HashMap();
					args.put("configuration", config.getConfigurationName()); //$NON-NLS-1$
					ContainerProjectBuilder builder = new ContainerProjectBuilder(fProject);
					try {
						builder.build(IncrementalProjectBuilder.FULL_BUILD, args, monitor);
					} catch (CoreException e) {
						return e.getStatus();
					} catch (InvocationTargetException e) {
						// A reflective failure inside the builder is reported as an error status
						// of the job rather than thrown.
						return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1,"Internal Error",e);//$NON-NLS-1$ //$NON-NLS-2$
					}
					return Status.OK_STATUS;
				}
				
				// Membership in the manual-build family groups this job with manual workspace
				// builds for anyone who waits on or cancels that family.
				public boolean belongsTo(Object family) {
					if (ResourcesPlugin.FAMILY_MANUAL_BUILD == family) {
						return true;
					}
					return false;
				}
				
			};
			// With the workspace build rule, this job does not run at the same time as other
			// builds.
			buildJob.setRule(ResourcesPlugin.getWorkspace().getRuleFactory().buildRule());
			
			// Marks the job as user-initiated; the console for the project is then brought forward
			// and progress is shown in a dialog.
			buildJob.setUser(true);
			buildJob.schedule();
			BuildConsoleSwitcher.switchToThisConsole(fProject);
			
			
			QdeUiPlugin.getDefault().getWorkbench().getProgressService().showInDialog(getShell(), buildJob);
		}
	}
	
	final void changeButtonsEnableStatus()
	{
		Table table = fConfigurations.getTable();
		// getSelectionIndex returns -1 when no row is selected, which disables Remove and Edit.
		int index = table.getSelectionIndex();
		btnDelete.setEnabled(index>=0);
		btnEdit.setEnabled(index>=0);
		Button ok = getButton(IDialogConstants.OK_ID);
		// Null while the dialog area is still being built, because the OK button does not exist
		// yet.
		if(ok!= null)
			ok.setEnabled(!fConfigurations.getSelection().isEmpty());
	}
	
	private Button btnCreateNew, btnDelete, btnEdit;
	
	final void handleAdd(){
		// The new configuration gets a name that is not yet used, and it is kept only if the user
		// confirms the configuration dialog.
		ContainerProjectBuildConfiguration config = new ContainerProjectBuildConfiguration(fProject, getTempName());
		ConfigurationDialog confDialog = new ConfigurationDialog(getShell(), config);
		if(confDialog.open() == Dialog.OK){
			fConfigurations.add( config );
			fConfigurations.refresh(config);
			IStructuredSelection sel = new StructuredSelection( config );
			fConfigurations.setSelection(sel);
			try{
				// If the manager rejects the new configuration, its row is taken back out of the
				// table and nothing is saved.
				ContainerProjectManager.getContainerProjectManager().addConfiguration(config);
			}
			catch(Exception e){
				MessageDialog.openError(getShell(), Messages.getString("BuildConfigDialog.errAddTitle"), 
						new StringBuffer(String.valueOf(Messages.getString("BuildConfigDialog.errorAddMsg"))).append(e.getMessage()).toString());
				e.printStackTrace();
				fConfigurations.remove( config );
				return;
			}
			saveProjectConfigurations();
		}
	}
	
	final void handleEdit(){
		ContainerProjectBuildConfiguration config = (ContainerProjectBuildConfiguration)((IStructuredSelection)fConfigurations.getSelection()).getFirstElement();
		// The user edits a copy, so Cancel leaves the listed configuration unchanged. Edit is
		// enabled only with a selection, so config is not null here.
		ContainerProjectBuildConfiguration tmpConfig = new ContainerProjectBuildConfiguration(config, config.getConfigurationName());
		ConfigurationDialog confDialog = new ConfigurationDialog(getShell(), tmpConfig);
		if(confDialog.open() == Dialog.OK){
				// On OK only the name and the referenced projects are copied back onto the
				// original object, which the viewer then refreshes.
				config.setFConfigurationName(tmpConfig.getConfigurationName());
				config.setReferencedProjects(tmpConfig.getReferencedProjects());
			saveProjectConfigurations();
			fConfigurations.refresh(config);
			IStructuredSelection sel = new StructuredSelection( config );
			fConfigurations.setSelection(sel);
		}
	}
	/**
	 * Creates default button line.
	 */
	protected Control createButtonBar(Composite parent) {
		Control bar = super.createButtonBar(parent);
		changeButtonsEnableStatus();
		return bar;
	}
	/**
	 * Returns default name for new temporary configuration. It looks like BuildConfiguration#, 
	 * where '#' is a number.
	 */
	private String getTempName()
	{
		// Tries BuildConfiguration1, BuildConfiguration2 and so on, and returns the first name the
		// manager does not know; e.g. with 1 and 2 in use it returns BuildConfiguration3.
		for(int i =0;; i++) {
			String name = new StringBuffer("BuildConfiguration").append(i+1).toString();
			try{
					if(ContainerProjectManager.getContainerProjectManager().getConfiguration(fProject, name) == null){
						return name;
					}
			}
			catch(Exception e){
				// If a lookup throws, the search stops and an empty name is returned.
				e.printStackTrace();
				return "";
			}
		}
	}
	/**
	 * Validates the container project and saves its configurations.
	 */
	final void saveProjectConfigurations(){
		ContainerProjectManager manager = ContainerProjectManager.getContainerProjectManager();
		try{
			ValidateContainerStatus vcs = new ValidateContainerStatus(getShell());
			IStatus status = vcs.validateContainer(fProject, true);
			// Configurations are saved only when validation returns OK, so a warning or error
			// status also blocks saving.
			if( status.getSeverity() == IStatus.OK ) {
				manager.saveProjectConfigurations(fProject, getShell());
			}
		}
		catch( Exception e ) {
			MessageDialog.openError(getShell(), Messages.getString("BuildConfigDialog.errSaveTitle"), 
					new StringBuffer(String.valueOf(Messages.getString("BuildConfigDialog.errSaveMessage"))).append(e.getMessage()).toString());
			e.printStackTrace();
		}
	}
}
