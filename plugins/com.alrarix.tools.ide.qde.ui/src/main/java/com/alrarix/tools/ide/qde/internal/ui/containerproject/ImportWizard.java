/*
 * Imports existing project directories into the workspace, upgrades those that carry the container
 * nature, and can build working sets from what each container references. performFinish asks about
 * name clashes on the UI thread and builds one project description per directory. It then
 * schedules a background job that holds the workspace root rule. The job recreates and opens the
 * projects, upgrades them, and collects working sets recursively. CDT indexer setup is postponed
 * for the whole job, and unless the job reaches its end, the projects are removed from the
 * workspace with their contents kept on disk. Working-set name clashes are resolved by a dialog
 * run through syncExec, and bReplaceAllWorkingSets carries the user's "replace all" choice across
 * the whole recursion.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectNature;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.index.IndexerSetupParticipant;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;

public class ImportWizard extends Wizard implements IImportWizard {
	private ImportWizardMainPage mainPage;
	private ImportWizardSelectionPage selectionPage;
	protected ContainerProjectManager containerProjectManager;
	protected IWorkingSetManager wsManager;
	/**
	 * Set by the "replace all" button of the name dialog and reset to false before each
	 * working-set pass; while true, any clashing working set is removed without asking.
	 */
	protected boolean bReplaceAllWorkingSets;
	/**
	 * Registered with the CDT index manager for the duration of the import job, so that indexer
	 * setup for the new projects waits until the flag is cleared.
	 */
	public class LocalIndexerSetupParticipant extends IndexerSetupParticipant
	{
		/**
		 * Starts false, so the participant does not postpone anything until stopIndexer(true) is
		 * called.
		 */
		private boolean postpone = false;
		/// Indicates that indexer is postponed until project will be upgraded to the container project	
		public boolean postponeIndexerSetup(ICProject project) { return postpone;}
		public void stopIndexer(boolean stop){ postpone = stop; }
	}
	@Override
	public boolean performFinish() {
		// Collect parameters of the new project configuration 
		String[]   aProjectNames = selectionPage.getProjectNames();
		IPath[]    aProjectDirs = selectionPage.getProjectDirs();
		IProject   project = mainPage.getProjectHandle();
		// An empty selection keeps the wizard open by returning false.
		if( aProjectDirs.length == 0) return false;
		final IWorkspace workspace = QdeUiPlugin.getWorkspace();
		final IProject[] aProjects = new IProject[ aProjectDirs.length]; 
		final IProjectDescription[] aProjectDescriptions = new IProjectDescription[ aProjectDirs.length]; 
		// rc holds the index of the last button pressed in the clash dialog, or -1 to ask again:
		// Yes (0) and No (1) reset it to -1, Yes to All (2) stays, so later clashes skip the
		// dialog and fall to the default branch.
		int  rc = -1;

		// Collect and validate new project settings
		containerProjectManager = ContainerProjectManager.getInstance();
		wsManager = QdeUiPlugin.getDefault().getWorkbench().getWorkingSetManager();
		QdeCorePlugin.setIgnoreAddContainerProject(true);
		for( int i=0; i < aProjectDirs.length; i++){
			aProjects[ i] = workspace.getRoot().getProject( aProjectNames[ i]);
			if( aProjects[ i].exists()) {
				if( -1 == rc ) {
					MessageDialog msgDlg = new MessageDialog( 
					   		getShell(),
					   		Messages.getString("ImportWizard.dlgTitle"), 
					   		null,
							Messages.getString("ImportWizard.dlgMsg1") +  
					   		 aProjects[ i]  + 
					   		Messages.getString("ImportWizard.dlgMsg2"),
					   		MessageDialog.QUESTION, 
					   		new String[] {IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL, IDialogConstants.YES_TO_ALL_LABEL, IDialogConstants.CANCEL_LABEL}, 
					   		0);
					msgDlg.open();
					// A negative code means the dialog closed without any button, which aborts the
					// whole finish.
					if( (rc = msgDlg.getReturnCode()) < 0) return false;
				}
				// Return code is the index of the pressed button
				switch( rc) {
				case 0: rc = -1;				 
					break;
				case 1: 
					rc = -1; 
					// A null entry marks a skipped project; both job loops test for null and pass
					// over it.
					aProjects[ i] = null; 
					continue; // Skip project
					
				case 3:
					return false;
				default: break;
				}
			}
			// Create the new project descripton for each new project
			final IPath locationPath = aProjectDirs[ i].removeLastSegments( 1);			
			aProjectDescriptions[ i] = workspace.newProjectDescription( aProjectNames[ i]);
			if( Platform.getLocation().isPrefixOf( locationPath)) {
				aProjectDescriptions[ i].setLocation( null);
			}
			else {
				aProjectDescriptions[ i].setLocation( aProjectDirs[ i]);
			}
			aProjectDescriptions[ i].setName( aProjectNames[ i]);
		}

		// The shell and settings are read here on the UI thread and stored as finals, because the
		// anonymous job runs on a worker thread.
		final Shell shell = getShell();
		Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();
		final boolean bStoreLocation = pref.getBoolean( "com.alrarix.tools.ide.qde.core.container.saveLocation");
		final boolean bCreateWorkingSets = selectionPage.createWorkingSet();

		Job job = new Job( "Creating of new projects and working sets") {			
			protected IStatus run(IProgressMonitor monitor) {
				boolean bOK = false;
				ValidateContainerStatus validate = null;
				LocalIndexerSetupParticipant participant = new LocalIndexerSetupParticipant();
				participant.stopIndexer(true);
				// The participant is added before any project is created, so the creates below
				// cannot start indexing.
				CCorePlugin.getIndexManager().addIndexerSetupParticipant(participant);
				try {
					// Total work is 20 units per project plus 100; for example, 4 projects give
					// 180, of which creation reports 36, upgrade 4 and working sets up to 20.
					monitor.beginTask( Messages.getString("ImportWizard.taskImport"), aProjects.length* 20 + 100);
					// Create the new projects
					monitor.subTask( "Create new projects");
					for( int i=0; i < aProjects.length; i++){
						if( aProjects[ i] != null){
							if( aProjects[ i].exists()) {
								monitor.subTask( "Delete old project " + aProjects[ i].getName());
								// An existing project is deleted with FORCE but keeping its files,
								// then recreated from the new description.
								aProjects[ i].delete( IResource.FORCE | IResource.NEVER_DELETE_PROJECT_CONTENT, null);
							}
							aProjects[ i].create( aProjectDescriptions[ i], null);
							
							IFile projectDescriptor = aProjects[ i].getFile( new Path( ".project")); //$NON-NLS-1$
							// Clears read-only on .project; failing to change it is tolerated.
							if( projectDescriptor.isAccessible()) {
								ResourceAttributes attributes = new ResourceAttributes();
								attributes.setReadOnly(false);
								try {
						            projectDescriptor.setResourceAttributes(attributes);
								} catch (CoreException e) {
									// Just don't set the attributes
								}
							}
							aProjects[ i].open( null);
						}
						monitor.worked( 9);
						// Returning here leaves bOK false, so the finally block deletes the
						// projects created so far.
						if( monitor.isCanceled()) return Status.CANCEL_STATUS;
					}

					// Upgrade the operation system projects to the container project and fill it in
					monitor.subTask( "Upgrade projects");
					for( int i=0; !monitor.isCanceled() && i < aProjects.length; i++){
						if( aProjects[ i] != null) {
							if( aProjects[ i].hasNature( "com.alrarix.tools.ide.qde.core.containerProjectNature")) {
								String[] natureIds = aProjects[ i].getDescription().getNatureIds();
								// Only a container project whose nature is not first in its nature
								// list gets .cdtproject made writable and addNature run again.
								if( ! natureIds[ 0].equals( "com.alrarix.tools.ide.qde.core.containerProjectNature")) {
									ContainerProjectManager.stripReadOnlyStatusFromFile( aProjects[ i], ".cdtproject");
									ContainerProjectNature.addNature( aProjects[ i], null);
									if( bStoreLocation){
								    	// The status validator is created once and reused for
								    	// every later project; errors from it are printed and do
								    	// not stop the import.
								    	if( validate == null) validate = new ValidateContainerStatus( shell);
								    	try {
								    		if( validate.changeStatusForcible( aProjects[ i])) {
								    			containerProjectManager.saveProjectConfigurations( aProjects[ i], shell);
								    		}									
								    	}
								    	catch( Exception e) {
								    		e.printStackTrace();
								    	}
									}
								}
								try {
									// Any failure while updating a container ends the job with an
									// error status, which also triggers the cleanup in finally.
									ContainerProjectManager.updateContainerProject( aProjects[i], monitor);
								}
								catch( Exception e) {
									return new Status( IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", 
											   "Upgrade of project " + aProjects[ i].getName() + " failed", e);
								}
							}
							else { // Need to set proper permissions of a project settings file anyway
								// Projects without the container nature only get their .settings
								// folder made writable.
								ContainerProjectManager.stripReadOnlyStatusFromFolder( aProjects[i], ".settings", true); //$NON-NLS-1$
							}
						}
						monitor.worked( 1);
					}
					if( monitor.isCanceled()) return Status.CANCEL_STATUS;
				
					// Create the working sets if necessary
					if( bCreateWorkingSets) {
						// Creates working sets
						List<WorkingSetDescriptor> workingSets = new ArrayList<WorkingSetDescriptor>();
						try {
							// Reset so a "replace all" from an earlier run does not silently
							// replace working sets now.
							bReplaceAllWorkingSets = false;
							SubProgressMonitor subMonitor = new SubProgressMonitor( monitor, aProjects.length * 5 );
							subMonitor.subTask( "Creating Working Sets");
							// The main page project is the root container with no name prefix; a
							// false result, from a cancelled dialog or monitor, creates no working
							// sets but the job still counts as successful.
							if( collectProjectsToWorkingSets( project, workingSets, "", subMonitor)) {
								for( WorkingSetDescriptor next : workingSets) {
									if( monitor.isCanceled()) return Status.CANCEL_STATUS;
									next.createWorkingSet( wsManager);
									// Integer division spreads the 5 units per project over the
									// sets; for example, 4 projects and 3 sets report 6 each, 18
									// of 20.
									monitor.worked( aProjects.length * 5 / workingSets.size());
								}
							}
						}
						catch( Exception e) {
							return new Status( IStatus.ERROR, "com.alrarix.tools.ide.qde.ui", "Working set creation failed", e);
						}
						if( monitor.isCanceled()) return Status.CANCEL_STATUS;
					}
					
					bOK = true;
				} catch (CoreException e) {
					return e.getStatus();
				}
				finally {
					// Runs on every exit path, so indexer setup always resumes and the participant
					// is never left registered.
					participant.stopIndexer(false);
					CCorePlugin.getIndexManager().removeIndexerSetupParticipant(participant);

					if ( !bOK) {
						try {
							// Removes the projects without deleting their contents; errors during
							// cleanup are ignored.
							workspace.delete( aProjects, IResource.FORCE | IResource.NEVER_DELETE_PROJECT_CONTENT, monitor);
						} catch (CoreException e) {
							// Ignore failures during cleanup
						}
					}
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		// The workspace root rule keeps other workspace-modifying jobs from running alongside the
		// import.
		ISchedulingRule rule = ResourcesPlugin.getWorkspace().getRoot();
		job.setRule( rule);
		job.setPriority( Job.INTERACTIVE);
		job.setUser( true);
		// Start operation
		job.schedule();
		// Returns as soon as the job is scheduled, so the wizard closes before the import
		// finishes; job failures surface through the returned status.
		return true;
	}
	
	public void init(IWorkbench workbench, IStructuredSelection selection) {
		setWindowTitle( Messages.getString("ImportWizard.msg_ws_title"));
	}

	public void addPages() {
		super.addPages();
		mainPage = new ImportWizardMainPage();
		addPage( mainPage);
		// The selection page gets the main page so it can read its input.
		selectionPage = new ImportWizardSelectionPage( mainPage);
		addPage( selectionPage);
	}
	/**
	 * Holds an ordered, duplicate-free list of projects for one working set, starting with the
	 * container that names it.
	 */
	private static final class WorkingSetDescriptor implements Iterable<IProject>  {
		private final String name;
		private List<IProject> projects;
		WorkingSetDescriptor(String name, IProject container) { 
			this.projects = new ArrayList< IProject>();
			this.name = name; 
			this.projects.add( container);
		}
		String name() { return name; }
		/**
		 * Duplicates are detected with contains, so a project reached through several
		 * configurations or nested containers appears once.
		 */
		void add(IProject project) { if( !projects.contains( project)) projects.add( project); }
		void addAll(Iterable<? extends IProject> projects) { for( IProject next : projects) add( next); }
		/**
		 * Iteration is read-only; add and addAll are the only ways to change the list.
		 */
		public Iterator<IProject> iterator() {return Collections.unmodifiableList( projects).iterator();}
		public int size() { return projects.size();}
		/**
		 * Copies the projects in list order, creates a working set with the resource working set
		 * page id and registers it with the manager.
		 */
		IWorkingSet createWorkingSet(IWorkingSetManager workingSetManager) {
			IAdaptable elements[] = new IAdaptable[ size()];
			int i = 0;
			for( IProject next : this) {
				elements[i++] = next;
			}
			IWorkingSet result = workingSetManager.createWorkingSet( name(), elements);
			result.setId( "org.eclipse.ui.resourceWorkingSetPage");
			workingSetManager.addWorkingSet( result);
			return result;
		}
	}
	/**
	 * Builds one descriptor for this container and recursively one for each accessible nested
	 * container, with dotted names: parent "A" and container "B" give "A.B". For example, A
	 * referencing container B that references C gives [A, A.B], where A.B holds B and C and A
	 * holds A, B and C. Returns false on cancel.
	 */
	boolean collectProjectsToWorkingSets( IProject container, List<WorkingSetDescriptor> workingSets, String workingSetName, IProgressMonitor monitor) throws Exception {
		try {
			// The name check may substitute another name, or return null when the user cancels.
			String newWorkingSetName = validateWorkingSetName( workingSetName + (workingSetName.length() > 0 ? "."  : "") + container.getName());
			if( newWorkingSetName == null) return false;
			monitor.beginTask( "", 1000);
			monitor.subTask( "Collect projects for working set " + newWorkingSetName);
			
			WorkingSetDescriptor newWorkingSet = new WorkingSetDescriptor( newWorkingSetName, container);
			// The descriptor is appended before any nested ones, so a recursive call's own
			// descriptor always sits at the index the list had before that call.
			workingSets.add( newWorkingSet);
	
			// Collect projects referenced by the build configurations of the container
			ContainerProjectBuildConfiguration[] configs = ContainerProjectManager.getBuildConfigsFromContainer( container);
			// A container without build configurations aborts with a CoreException, which the job
			// reports as an error.
			if( configs == null) {
				throw new CoreException( new Status(IStatus.ERROR, QdeUiPlugin.getUniqueIdentifier(), "Project " + container.getName()
						+ " is corrupted. Operation has been interrupted."));
			}
			
			List<IProject> projectsInContainer = new ArrayList<IProject>();
			for( int i=0; i < configs.length; i++){
				if( monitor.isCanceled()) return false;
				ReferencedProject[] refProjects = configs[ i].getReferencedProjects();
				for( int j=0; j < refProjects.length; j++) {
					IProject project = refProjects[ j].getProject();
					if( !projectsInContainer.contains( project)) projectsInContainer.add( project);
					// For example, with 2 configurations each referenced project reports 250
					// units.
					monitor.worked( 500 / configs.length);
				}			
			}
	
			// Add all accessible container members to the working set, including members of nested containers
			for( IProject project : projectsInContainer) {
				if( monitor.isCanceled()) return false;
				if( project.isAccessible()) {
					newWorkingSet.add( project);
					if( project.hasNature( "com.alrarix.tools.ide.qde.core.containerProjectNature")) {
						int nItem = workingSets.size();
						// A zero-tick sub-monitor means nested progress does not move this
						// monitor; a false from the nested call ends the whole collection.
						if( !collectProjectsToWorkingSets( project, workingSets, newWorkingSetName, new SubProgressMonitor( monitor, 0))) {
							return false;
						}
						if( workingSets.size() > nItem) {
							WorkingSetDescriptor nested = workingSets.get( nItem);
							// Merges the nested container's projects, which already include its
							// own nested ones, into this container's set.
							newWorkingSet.addAll( nested);
						}
					}
				}
				// For example, with 4 referenced projects each reports 125 units.
				monitor.worked( 500 / projectsInContainer.size());
			}
			return true;
		}
		finally {
			// done is called on every exit path, including cancel and exceptions.
			monitor.done();
		}
	}

	/**
	 * Returns the name unchanged when it is free. On a clash it either removes the existing set,
	 * under "replace all", or asks the user. Replace or Replace All removes the existing set and
	 * keeps the name, Use New returns the entered name, and Cancel returns null. Any other code
	 * keeps the name without removing anything.
	 */
	private String validateWorkingSetName( String sWorkingSetName) {
		if( wsManager.getWorkingSet( sWorkingSetName) != null) {
			if( bReplaceAllWorkingSets) {
				wsManager.removeWorkingSet( wsManager.getWorkingSet( sWorkingSetName));
				return sWorkingSetName;
			}
			// One-element arrays let the anonymous Runnable pass the dialog result back to this
			// thread.
			final int[] rc = new int[1];
			final String[] sNewWorkingSetName= new String[1];
			// Proposes the first free suffixed name; for example, if "A_0" exists, the default
			// becomes "A_1".
			for( int i=0;; i++) {
				sNewWorkingSetName[0] = sWorkingSetName + '_' + i;
				if( wsManager.getWorkingSet( sNewWorkingSetName[0]) == null) break;
			}
			final String msg = 
				Messages.getString("ImportWizard.msg_ws_1")+
				sWorkingSetName + 
				Messages.getString("ImportWizard.msg_ws_2") + 
				Messages.getString("ImportWizard.msg_ws_3") +
				Messages.getString("ImportWizard.msg_ws_4") +
				Messages.getString("ImportWizard.msg_ws_5") +
				Messages.getString("ImportWizard.msg_ws_6");
			Display display = Display.getCurrent();
			if( display == null) display = Display.getDefault();
			// Run a working set name querying in the thread with GUI access only!
			display.syncExec( new Runnable() {
				public void run() {
					// An empty name or one already in use is rejected by the validator.
					InputDialog dlg = new InputDialog( getShell(), Messages.getString( "ImportWizard.msg_ws_title"), msg, sNewWorkingSetName[0], new IInputValidator() {
					   	public String isValid(String newText) {
							if( newText.length() == 0) return Messages.getString("ImportWizard.err_msg_ws_1");
							if (wsManager.getWorkingSet( newText) != null)
								return Messages.getString("ImportWizard.err_msg_ws_2");
							return null;
						}
					})
					{
						private Button otherButton;
	
		    			protected void createButtonsForButtonBar(Composite parent) {
			    			// Two extra buttons come before the standard ones, and the standard OK
			    			// button is relabelled as the replace action.
			    			createButton( parent, IDialogConstants.YES_TO_ALL_ID, Messages.getString("ImportWizard.lbl_ws_replace_to_all"), true);
			    			otherButton = createButton( parent, IDialogConstants.CLIENT_ID, Messages.getString("ImportWizard.lbl_ws_use_new"), true);
			    			super.createButtonsForButtonBar( parent);
			    			Button replaceButton = getButton( OK);
			    			replaceButton.setText( Messages.getString("ImportWizard.lbl_ws_replace"));
		    			}
	
		    			protected void buttonPressed(int buttonId) {
							switch( buttonId) {
							case IDialogConstants.YES_TO_ALL_ID:
								setReturnCode( IDialogConstants.YES_TO_ALL_ID);
								close();
								break;
							case IDialogConstants.CLIENT_ID:
								// The OK handling stores the typed text as the dialog value; the
								// return code is then overwritten so the caller can tell Use New
								// apart from Replace.
								super.buttonPressed( IDialogConstants.OK_ID);
								setReturnCode( IDialogConstants.CLIENT_ID);
								close();
								break;
							case IDialogConstants.OK_ID:
								okPressed();
								break;
							case IDialogConstants.CANCEL_ID:
								cancelPressed();
								break;
							}
		    			}
		    			
		    			// Replace stays enabled whatever is typed, since it reuses the existing
		    			// name; only Use New follows the validator.
		    			protected void validateInput() {
		    				String errorMessage = null;
		    				IInputValidator inputValidator = getValidator();
		    				if( inputValidator != null){
		    					errorMessage = inputValidator.isValid( getText().getText());
		    				}
		    				setErrorMessage( errorMessage == null ? "" : errorMessage);
		    				Button okButton = getButton( OK);
		    				okButton.setEnabled( true);
		    				otherButton.setEnabled( errorMessage == null);
		    			}
					};
					rc[0] = dlg.open();
					// The value matters only for the Use New branch below.
					sNewWorkingSetName[0] = dlg.getValue();
				}
			});
			switch( rc[0]){
			case IDialogConstants.OK_ID: break;
			case IDialogConstants.YES_TO_ALL_ID: bReplaceAllWorkingSets = true; break;
			case IDialogConstants.CANCEL_ID: return null;
			case IDialogConstants.CLIENT_ID: return sNewWorkingSetName[0];
			default: return sWorkingSetName;
			}
			// Replace and Replace All both fall through here to remove the clashing set before its
			// name is reused.
			wsManager.removeWorkingSet( wsManager.getWorkingSet( sWorkingSetName));
			return sWorkingSetName;
		}
		return sWorkingSetName;
	}

	/**
	 * Reports that this wizard needs a progress monitor.
	 * 
	 * @return <code>true</code>
	 */	
	public boolean needsProgressMonitor() {
		return true;
	}
}
