/*
 * Imports existing project directories into the workspace and can mirror a container project's
 * hierarchy as working sets. The selection page supplies parallel arrays of names and directories.
 * performFinish first settles, on the UI thread, which existing projects may be replaced, then
 * builds the project descriptions. A forked workspace operation recreates and opens the projects,
 * re-adds the container nature and, if a preference is set, saves their configurations. It can
 * then walk the container from the main page recursively through collectProjectsToWorkingSets,
 * which resolves name clashes through validateWorkingSetName, and register each resulting set
 * through createWorkingSet. If the operation fails or is cancelled, a second operation deletes the
 * projects it handled.
 */
package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectBuildConfiguration;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectNature;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IInputValidator;
import org.eclipse.jface.dialogs.InputDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.wizard.Wizard;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IImportWizard;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

public class ImportWizard extends Wizard 
						  implements IImportWizard {

	private ImportWizardMainPage mainPage;
    private ImportWizardSelectionPage selectionPage;
    /**
     * Assigned in performFinish and then read by collectProjectsToWorkingSets, so that method
     * depends on performFinish having run first.
     */
    ContainerProjectManager containerProjectManager;
    private IWorkingSetManager wsManager;
    /**
     * Once the user picks "replace to all", later name clashes remove the existing working set
     * without asking; it is reset before each working-set pass.
     */
    boolean bReplaceAllWorkingSets;

	/**
	 * Nothing is taken from the workbench selection; all input comes from the two pages.
	 */
	public void init(IWorkbench workbench,
					 IStructuredSelection selection) {
	
	}
	
	public void addPages() {
		super.addPages();		
		mainPage = new ImportWizardMainPage();
		addPage(mainPage);
		// The selection page is built on the main page and gets its project list from it.
		selectionPage = new ImportWizardSelectionPage(mainPage);
		addPage(selectionPage);
	}

    public boolean performFinish()
    {
        // Both arrays are read by index together: name i belongs to directory i.
        final String[]          aProjectNames = selectionPage.getProjectNames();
        final IPath[]           aProjectDirs = selectionPage.getProjectDirs();
        boolean                 bOperationStatus = true;
		final IProject          project = mainPage.getProjectHandle();
		MessageDialog           msgDlg;
    	// Holds -1 while the user must still be asked, otherwise the index of the last button
    	// pressed for an existing project.
    	int 					rc = -1;
    	
        // Returning false keeps the wizard open when no directory was selected.
        if (aProjectDirs.length == 0) {
            return false;
        }

        final IWorkspace                          workspace = QdeUiPlugin.getWorkspace();
        final IProject[]                          aProjects = new IProject[aProjectDirs.length];
        final IProjectDescription[]               aProjectDescriptions = new IProjectDescription[aProjectDirs.length];
        containerProjectManager = ContainerProjectManager.getContainerProjectManager();
        wsManager = QdeUiPlugin.getDefault().getWorkbench().getWorkingSetManager();

        for (int i = 0; i < aProjectDirs.length; ++i) {
            aProjects[i] = workspace.getRoot().getProject(aProjectNames[i]);

            if (aProjects[i].exists())
            {
            	// The question is skipped while rc still holds 2 (Yes to all). Such projects fall
            	// through to the default branch and are replaced without a prompt.
            	if (-1 == rc) {
            		msgDlg = new MessageDialog(getShell(), 
							        		   Messages.getString("ImportWizard.dlgTitle"), 
							        		   null, 
							        		   Messages.getString("ImportWizard.dlgMsg1") + aProjects[i] + Messages.getString("ImportWizard.dlgMsg2"), 
							        		   MessageDialog.QUESTION,
							        		   new String[] {
							        		   		IDialogConstants.YES_LABEL,
							        		   		IDialogConstants.NO_LABEL,
							        		   		IDialogConstants.YES_TO_ALL_LABEL,
							        		   		IDialogConstants.CANCEL_LABEL
							        		   },
							        		   0);		
            		msgDlg.open();
		   			
		   			rc = msgDlg.getReturnCode();
		   			// A negative return code abandons the whole finish.
		   			if (rc < 0) {
		   				return false;
		   			}
            	}
	   			       		
           		// The return code is the index of the pressed button
           		switch (rc) {
           			// Indexes follow the button array: 0 Yes, 1 No, 2 Yes to all, 3 Cancel. No
           			// nulls the entry so both operations skip it, and Yes resets rc so the next
           			// existing project is asked about again.
           			case 3:
           				return false;
           			case 1:
           				rc = -1;
           				aProjects[i] = null;
           				continue;
           			case 0:
           				rc = -1;
           				break;
           			default:
           		}   		            		
            }
            // The parent of the chosen directory decides the location. If it lies under the
            // workspace root, the description keeps the default location (null). For example, with
            // the root at /ws, /ws/foo gives parent /ws and a default location, while /src/foo is
            // stored explicitly.
            IPath locationPath = aProjectDirs[i].removeLastSegments(1);
            aProjectDescriptions[i] = workspace.newProjectDescription(aProjectNames[i]);
            if(Platform.getLocation().isPrefixOf(locationPath)){
            	aProjectDescriptions[i].setLocation(null);
            } else {
            	aProjectDescriptions[i].setLocation(aProjectDirs[i]);
            }
            aProjectDescriptions[i].setName(aProjectNames[i]);
        }
        final Shell shell = getShell();
        final Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();
        // Both settings are read here on the UI thread, before the operation is forked.
        final boolean bStoreLocation = pref.getBoolean("com.alrarix.tools.ide.qde.core.container.saveLocation"); 
        final boolean bCreateWorkingSets = selectionPage.createWorkingSet();

        WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
            protected void execute(IProgressMonitor monitor) throws CoreException {
                ValidateContainerStatus          validate = null;

                // Each entry is budgeted 30 units: delete, create and open take 10 each; the later
                // pass adds 1 for the nature and 10 more.
                monitor.beginTask(Messages.getString("ImportWizard.taskImport"), aProjects.length * 30);
                for (int i = 0; i < aProjects.length; ++i) {
                	if (null != aProjects[i]) {
                		if (aProjects[i].exists()) {
	                        // The existing project is replaced, and its contents are removed too unless it
	                        // already points at the imported directory.
	                        IPath existingLocation = aProjects[i].getLocation();
	                        // Contents are kept only when the existing project already points at
	                        // the imported directory. Otherwise deleting would remove files at its
	                        // old location.
	                        int contentFlag = (null != existingLocation && existingLocation.equals(aProjectDirs[i])) ? IResource.NEVER_DELETE_PROJECT_CONTENT : IResource.ALWAYS_DELETE_PROJECT_CONTENT;
	                        aProjects[i].delete(IResource.FORCE | contentFlag, new SubProgressMonitor(monitor, 10));
	                    }
	                    aProjects[i].create(aProjectDescriptions[i], new SubProgressMonitor(monitor, 10));
	                    // Throwing here is turned by WorkspaceModifyOperation into an
	                    // InterruptedException, which triggers the cleanup in performFinish.
	                    if (monitor.isCanceled()) {
	                        throw new OperationCanceledException();
	                    }
	                    aProjects[i].open(new SubProgressMonitor(monitor, 10));
                	}
                }
                // A second pass runs only after every project is created and open, so their
                // descriptions can be read and changed.
                for (int i = 0; i < aProjects.length; ++i) {
                	if (null != aProjects[i]) {
                		if (aProjects[i].hasNature(ContainerProjectNature.NATURE_ID)) {

                			// re-add the container nature unless it is the first one in the description
                			String[] natureIds = aProjects[i].getDescription().getNatureIds();
                			// The array is non-empty because hasNature was just true; the nature
                			// is added again only when it does not come first.
                			if (!natureIds[0].equals(ContainerProjectNature.NATURE_ID)) {
								IFile file = aProjects[i].getFile(".project"); //$NON-NLS-1$
								
								// The .project file is made writable first so the changed
								// description can be written.
								if(null!=file && file.isReadOnly()){
			    					file.setReadOnly(false);
			    				}
	                            ContainerProjectNature.addNature(aProjects[i], new SubProgressMonitor(monitor, 1));
	                            // A single validator is created lazily and reused across projects.
	                            // Configurations are saved only when changeStatusForcible returns
	                            // true, and a failure for one project is printed without stopping
	                            // the loop.
	                            if (bStoreLocation) {
	                            	if (null == validate) {
	                            		validate = new ValidateContainerStatus(shell);
	                            	}
	                            	try {
	                            		if (validate.changeStatusForcible(aProjects[i])) {
	                            			containerProjectManager.saveProjectConfigurations(aProjects[i], shell);
	                            		}
	                            	} catch (Exception e) {
	                            		e.printStackTrace();
	                            	}
	                            }
	                        }
	                    }
	                    monitor.worked(10);
                	}
                }
                monitor.done();

                // Building working sets
                if (bCreateWorkingSets) {
                
		           	monitor.beginTask(Messages.getString("ImportWizard.msg_ws_task_name"), 2); //$NON-NLS-1$
		           	List workingSets = new ArrayList();
		           	try {
		            	// Each finish starts asking about name clashes again, even after a
		            	// "replace to all" in an earlier run.
		            	bReplaceAllWorkingSets = false;
		            	// The root set is named after the main page's project because the prefix
		            	// is empty. A false result, meaning the user cancelled a name prompt,
		            	// creates no working sets at all.
		            	if (collectProjectsToWorkingSets(project, workingSets, "", monitor)) { //$NON-NLS-1$
	    					monitor.worked(1);
	    					Iterator i = workingSets.iterator();
	    					while (i.hasNext()) {
	    						// Each collected list begins with its name, followed by its
	    						// projects.
	    						createWorkingSet((List) i.next());
	    					}
		            	}
		            } catch (Exception e) {
		                e.printStackTrace();
		            }
		            monitor.done();
                }
            }

        };

        try {
            // Forked and cancelable, so execute runs off the UI thread; validateWorkingSetName
            // therefore opens its dialog through syncExec.
            getContainer().run(true, true, op);
        } catch (InterruptedException e) {
            bOperationStatus = false;
        } catch (InvocationTargetException e) {
            Throwable t = e.getTargetException();
            MessageDialog.openError(getShell(), Messages.getString("ImportWizard.dlgErrTitle"), t.getMessage()); //$NON-NLS-1$
            bOperationStatus = false;
        } finally {
            // Cleanup runs after a cancel or any error, forcibly deleting the projects in the
            // array together with their contents.
            if (!bOperationStatus) {
                WorkspaceModifyOperation opClean = new WorkspaceModifyOperation() {
                    protected void execute(IProgressMonitor monitor) throws CoreException {
                        workspace.delete(aProjects, IResource.FORCE | IResource.ALWAYS_DELETE_PROJECT_CONTENT, monitor);
                    }                	
                };
                
                try {
                    getContainer().run(true, true, opClean);
				} catch (Exception e) {
                    e.printStackTrace();
				}                
            }
        }
        // Reached after success and after cleanup alike, so the wizard closes in both cases.
        return true;
    }
    
    /**
     * Makes the wizard container provide the progress monitor used by run.
     */
    public boolean needsProgressMonitor() {
    	return true;
    }
    
    /*
     * Collect the working set components for the given container project and its nested containers.
     */
    final boolean collectProjectsToWorkingSets(IProject container, List workingSets, String workingSetName, IProgressMonitor monitor) throws Exception {
    	
    	List newWorkingSetComponents = new ArrayList();
    	
		// The dot is added only below the root, so the root name has no leading separator.
		if (workingSetName.length() > 0) {
			workingSetName += '.';
		}
    	
    	String newWorkingSetName = validateWorkingSetName(workingSetName + container.getName());
    	if (null == newWorkingSetName) {
    		return false;
    	}
    	newWorkingSetComponents.add(newWorkingSetName);
    	// The list is registered before any recursion, so a child's list lands exactly at the
    	// index recorded in nItem.
    	workingSets.add(newWorkingSetComponents);
		newWorkingSetComponents.add(container);
		
		ContainerProjectBuildConfiguration[] configs = containerProjectManager.getContainerConfigurations(container);
		List projectsInContainer = new ArrayList();
		
		for (int i = 0; i < configs.length; i++) {
			ReferencedProject[] refProjects = configs[i].getReferencedProjects();
			for (int j = 0; j < refProjects.length; j++) {
				IProject project = refProjects[j].getProject();
				// A project referenced by several configurations is listed once.
				if (!projectsInContainer.contains(project)) {
	    			projectsInContainer.add(project);
	    		}
			}
		}
		
    	for (Iterator i = projectsInContainer.iterator(); i.hasNext();) {
			IProject project = (IProject) i.next();
			
			if (project.hasNature(ContainerProjectNature.NATURE_ID)) {
				int nItem = workingSets.size();  
				if (!collectProjectsToWorkingSets(project, workingSets, newWorkingSetName, monitor)) {
					return false;
				}
				
				// Only the direct child's list is merged, because that list already holds its own
				// nested members; the first element is skipped because it is the name.
				if(workingSets.size() > nItem ){
					List list = (List)workingSets.get(nItem);
					Iterator k = list.iterator();
					k.next(); // Just to skip the working set name
					while( k.hasNext() ){
						IProject embeddedProject = (IProject)k.next();
						if( ! newWorkingSetComponents.contains(embeddedProject) ) {
							newWorkingSetComponents.add(embeddedProject);
						}
					}					
				}
			}
			if (!newWorkingSetComponents.contains(project)) {
				newWorkingSetComponents.add(project);
			}			
		}
		return true;
		
    }
	
	/**
	 * Expects the name first and the projects after it, so the array is one shorter than the list.
	 */
	final void createWorkingSet(List wsCollection) {
    	int         index = 0;
    	Iterator    i = wsCollection.iterator();
    	String      wsName = (String)i.next();
    	IAdaptable[] projects = new IAdaptable[wsCollection.size() - 1];
    	
		while (i.hasNext()) {
			projects[index++] = (IAdaptable)i.next();
		}
		
		IWorkingSet ws = wsManager.createWorkingSet(wsName, projects);
		// Marks the set as a resource working set.
		ws.setId("org.eclipse.ui.resourceWorkingSetPage"); //$NON-NLS-1$
		wsManager.addWorkingSet(ws);

	}

	/**
	 * Returns the name to use, or null when the user cancels. A free name is returned at once.
	 * With replace-all in effect, the existing set is removed and its name reused. Otherwise the
	 * user chooses between replacing, replacing all, and a new name.
	 */
	private String validateWorkingSetName(String sWorkingSetName) {

		if ((null != wsManager.getWorkingSet(sWorkingSetName)))  {
			if (bReplaceAllWorkingSets) {
				wsManager.removeWorkingSet(wsManager.getWorkingSet(sWorkingSetName));
				return sWorkingSetName;
			}
		} else {
			return sWorkingSetName;
		}
		
		final int[] rc = new int[1];
		final String[] typedName = new String[1];
		String sNewWorkingSetName = sWorkingSetName;
		int	i = 0;
		
		// Finds the first free suffixed name to propose. For example, if "Lib" and "Lib_0" exist,
		// it proposes "Lib_1".
		do
		{
			if ((null == wsManager.getWorkingSet(sNewWorkingSetName)))  {
				break;
			}
			sNewWorkingSetName = sWorkingSetName + '_' + i++;
		} while (true);
	
		final InputDialog dlg = new InputDialog(getShell(), 
										  				Messages.getString("ImportWizard.msg_ws_title"), //$NON-NLS-1$
	  					  								Messages.getString("ImportWizard.msg_ws_1") + sWorkingSetName + Messages.getString("ImportWizard.msg_ws_2") + //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	  					  								   Messages.getString("ImportWizard.msg_ws_3") +               			    //$NON-NLS-1$
	  					  								   Messages.getString("ImportWizard.msg_ws_4") +                               //$NON-NLS-1$
	  					  								   Messages.getString("ImportWizard.msg_ws_5") +                               //$NON-NLS-1$
	  					  								   Messages.getString("ImportWizard.msg_ws_6"),                                //$NON-NLS-1$
	  					  								   sNewWorkingSetName,
	  					  								   new IInputValidator() {
			
															   public String isValid(String newText) {
																   // Rejects empty names and names already in use; the
																   // result only controls the "use new" button.
																   if (newText.length() == 0) {
																	   return Messages.getString("ImportWizard.err_msg_ws_1"); //$NON-NLS-1$
																   } else {
																	   if ((null != wsManager.getWorkingSet(newText)))  {
																		   return Messages.getString("ImportWizard.err_msg_ws_2"); //$NON-NLS-1$
																	   }
																   }
																   return null;
															   }
	  					  								   }) {
																private Button otherButton;
				
																// Adds "replace to all" and "use new" before the
																// standard buttons and relabels OK as replace.
																protected void createButtonsForButtonBar(Composite parent) {
																	createButton(parent, IDialogConstants.YES_TO_ALL_ID, Messages.getString("ImportWizard.lbl_ws_replace_to_all"), true); //$NON-NLS-1$
																	otherButton = createButton(parent, IDialogConstants.CLIENT_ID, Messages.getString("ImportWizard.lbl_ws_use_new"), true); //$NON-NLS-1$
																	super.createButtonsForButtonBar(parent);
																	getButton(IDialogConstants.OK_ID).setText(Messages.getString("ImportWizard.lbl_ws_replace")); //$NON-NLS-1$
																}
	
																protected void buttonPressed(int buttonId) {
																	switch (buttonId) {
																	case IDialogConstants.OK_ID:
																		okPressed();
																		break;
																	case IDialogConstants.CANCEL_ID:
																		cancelPressed();
																		break;
																	case IDialogConstants.YES_TO_ALL_ID:
																		setReturnCode(IDialogConstants.YES_TO_ALL_ID);
																		close();
																		break;
																	case IDialogConstants.CLIENT_ID:
																		// The typed text is copied out before closing,
																		// because it is read again after open returns.
																		typedName[0] = getText().getText();
																		setReturnCode(IDialogConstants.CLIENT_ID);
																		close();
																		break;
																	}
																}
	
																protected void validateInput() {
																	String errorMessage = null;
				
																	IInputValidator inputValidator = getValidator();
																	if (inputValidator != null) {
																		errorMessage = inputValidator.isValid(getText().getText());
																	}
																	setErrorMessage(errorMessage == null ? "" : errorMessage); //$NON-NLS-1$
																	// Replacing needs no valid text, so OK stays
																	// enabled; only "use new" follows the validator.
																	getButton(IDialogConstants.OK_ID).setEnabled(true);
																	otherButton.setEnabled(errorMessage == null);

																}
															};
		
		// This method runs on the operation's worker thread, so the dialog must be opened on the
		// display thread and waited for.
		getShell().getDisplay().syncExec(new Runnable() {
			public void run() {
				rc[0] = dlg.open();
			}

		});
							
		switch (rc[0])
		{
			case InputDialog.OK :
				break;
			// Sets replace-all for later clashes, then falls through to the same removal as a
			// single replace.
			case IDialogConstants.YES_TO_ALL_ID:
				bReplaceAllWorkingSets = true;
				break;
			case InputDialog.CANCEL:
				return null;
			case IDialogConstants.CLIENT_ID:
				return typedName[0];
			default:
				// Any other code keeps the original name without removing the existing set.
				return sWorkingSetName;
		}
		wsManager.removeWorkingSet(wsManager.getWorkingSet(sWorkingSetName));
		return sWorkingSetName;
	}

}
