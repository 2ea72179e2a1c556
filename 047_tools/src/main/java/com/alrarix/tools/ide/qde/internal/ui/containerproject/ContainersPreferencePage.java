package com.alrarix.tools.ide.qde.internal.ui.containerproject;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectNature;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.actions.WorkspaceModifyOperation;

/**
 * Preference page for container projects.
 */
public class ContainersPreferencePage extends PreferencePage
	implements IWorkbenchPreferencePage
{
	RadioButtonsArea rbArea;
	Button chkSaveLocations;
	/**
	 * This is the stored value read in createContents. The save pass runs only when the box goes
	 * from unchecked to checked.
	 */
	boolean bSaveLocation;

	/**
	 * Constructs new ContainersPreferencePage object.
	 */
	public ContainersPreferencePage() {
		super();
	}

	/**
	 * @see IWorkbenchPreferencePage#init(IWorkbench)
	 */
	public void init(IWorkbench workbench)
	{
	}
	
	/**
	 * Returns the preferences this page reads and writes.
	 */
	protected Preferences getPreferences()
	{
		return QdeCorePlugin.getDefault().getPluginPreferences();
	}

	/**
	 * Create the contents for the preference page
	 * 
	 * @param parent - parent composite
	 */
	protected Control createContents(Composite parent) {
		Composite composite = ControlFactory.createComposite(parent, 1);
		chkSaveLocations = ControlFactory.createCheckBox(composite, Messages.getString("ContainersPreferencePage.chkLabel"));
		
		Preferences pref = getPreferences(); 
		
		// restore saved values as selected
		bSaveLocation = pref.getBoolean("com.alrarix.tools.ide.qde.core.container.saveLocation");		
		chkSaveLocations.setSelection(bSaveLocation);
		
		rbArea = new RadioButtonsArea(composite, Messages.getString("ContainersPreferencePage.defBuildType"), 2,   
		        new String[][]{{Messages.getString("ContainersPreferencePage.do_build"), "do_build"},			 	{Messages.getString("ContainersPreferencePage.do_rebuild"), "do_rebuild"}});
		rbArea.setSelectValue(pref.getString("com.alrarix.tools.ide.qde.core.container.defaultBuild"));
		return composite;		
	}
	
	/*
	 * handler for Apply Button pressed event
	 */
	protected void performApply() {
		super.performApply();	
	}
	
	/**
	 * Method declared on IPreferencePage. Save the
	 * page values into the preferences.
	 */
	public boolean performOk()
	{
		final boolean bChecked = chkSaveLocations.getSelection();
		
		Preferences pref = getPreferences();
		// first set value 
	    pref.setValue("com.alrarix.tools.ide.qde.core.container.saveLocation", bChecked);
	    // check for previous value to save any action
	    if (bChecked && !bSaveLocation) {
	        // need to save location for all projects container projects in workbench
	        final Shell shell = getShell();	        
			//create workspace operation for saving all containers
			WorkspaceModifyOperation op = new WorkspaceModifyOperation() {
			    protected void execute(IProgressMonitor pm) throws CoreException {
		            ContainerProjectManager contManager = ContainerProjectManager.getContainerProjectManager();
					IProject[] projects = QdeUiPlugin.getWorkspace().getRoot().getProjects();
					pm.beginTask("", projects.length); //$NON-NLS-1$
					
					ValidateContainerStatus validate = new ValidateContainerStatus(shell);					
					
					for (int i = 0; i < projects.length; i++) {
					    if (projects[i].isOpen()) {
					        // Checked only for open projects, since asking a closed project for
					        // its nature throws a CoreException.
					        if (projects[i].hasNature(ContainerProjectNature.NATURE_ID)) {
					          try {					              
		                            //containers exists in workspace do check
		                            //-check for long names saving					              
		                            if (validate.changeStatusForcible(projects[i])) {
		                                contManager.saveProjectConfigurations(projects[i], shell);
		                            }                            
		                        }
					          catch (Exception e) {
				                e.printStackTrace();       
					          }						          
					        }
					    }
						// Cancellation is checked after each project. The exception ends the run
						// and is caught below, where OK returns false.
						if (pm.isCanceled()) {
							throw new OperationCanceledException();
						}
						pm.worked(1);
					}
				}
			};
			//run operation
			try {
				// Forked and cancellable. Any failure or cancel keeps the page open and skips
				// saving the default build mode.
				new ProgressMonitorDialog(getShell()).run(true, true, op);
				bSaveLocation = bChecked;
			} catch (Exception ex) {
				pref.setValue("com.alrarix.tools.ide.qde.core.container.saveLocation", bSaveLocation);
				return false;				
			}		
		}
		// update mode
		pref.setValue("com.alrarix.tools.ide.qde.core.container.defaultBuild",rbArea.getSelectedValue());			  
		return true;
	}	
}
