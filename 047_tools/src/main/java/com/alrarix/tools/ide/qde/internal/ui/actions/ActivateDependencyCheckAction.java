/*
 * Implements a checkable project action that turns dependency checking on or off for the selected
 * project. selectionChanged resolves the project from the selection and sets the check mark from a
 * persistent property, falling back to the make-info feature state. run stores the new state in
 * that property and then applies it. For projects with the MP nature it updates the make info; for
 * other projects it adds or removes a dependency-checker builder in the build spec. run works on
 * the project field that selectionChanged last set.
 */
package com.alrarix.tools.ide.qde.internal.ui.actions;

import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.internal.builder.QDEMakeBuilder;

import java.util.HashMap;

import org.eclipse.cdt.make.core.MakeBuilder;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.IObjectActionDelegate;
import org.eclipse.ui.IWorkbenchPart;

public class ActivateDependencyCheckAction implements IObjectActionDelegate {
	/**
	 * Persistent property key holding the string form of a boolean ("true"/"false"); run writes it
	 * and selectionChanged reads it.
	 */
	public QualifiedName qName = new QualifiedName("com.alrarix.tools.ide.qde.core","com.alrarix.tools.ide.qde.core.mkinfo.dep_check");
	private IProject project;
	
	/*
	 * @see IObjectActionDelegate#setActivePart
	 */
	public void setActivePart(IAction action, IWorkbenchPart targetPart) {
	}
	/*
	 * @see IActionDelegate#run
	 */
	public void run(IAction action) {
	    try {
        	boolean bDoCheckDependencies = action.isChecked();
		    // The property is written before any make-info or build-spec change, so it is already
		    // stored if a later step throws CoreException.
		    project.setPersistentProperty(qName, new Boolean(bDoCheckDependencies).toString());
						
	        // MP-nature projects keep the setting in their make info rather than in the build
	        // spec.
	        if (project.hasNature(QNXProjectNature.getMPNatureId())) {
	          	IMakeInfo mkInfo=(IMakeInfo)project.getAdapter(IMakeInfo.class);
	        	if (mkInfo != null) {
	            	mkInfo.setFeatureState("dependencyChecking", bDoCheckDependencies);
			        mkInfo.save();
	        	}
	        	// Only enabling resets the builder state; disabling just saves the feature flag.
	        	if (bDoCheckDependencies) {
					resetMainBuilderState();
	          	}
	        }
	        
	        else {
	          String sStandardBuilderID = MakeBuilder.BUILDER_ID;
	          String sDependencyChecker = "com.alrarix.tools.ide.qde.core.dependencyChecker"; 
	          
	        	// Enabling adds the checker only when the standard make builder is present and the
	        	// checker is not already listed.
	        	if (bDoCheckDependencies) {
	        		boolean bIsStandardBuilder = false;
    				IProjectDescription description = project.getDescription();
    				ICommand [] commands = description.getBuildSpec();
    				if (commands != null) {
    					for (int i = 0; i < commands.length; i++) {
    						String builderID = commands[i].getBuilderName();
    						if (builderID.equals(sStandardBuilderID)) 
    							bIsStandardBuilder = true;
    						else if (builderID.equals(sDependencyChecker)) // It's in.
								return;
    					}
    					// Projects without the standard make builder are left unchanged.
    					if (!bIsStandardBuilder)
    						return;
    					else {
    					  	ICommand command = description.newCommand();
    					  	command.setBuilderName(sDependencyChecker);
    						ICommand [] newCommands = new ICommand [commands.length + 1];
    						// Existing commands shift right by one so the checker sits at index 0
    						// and runs first; for example, [make] becomes [checker, make].
    						System.arraycopy(commands, 0, newCommands, 1, commands.length);
    						newCommands[0] = command;
    						description.setBuildSpec(newCommands);
			    			project.setDescription(description, null);
    						
			    			resetMainBuilderState();
    					}
    				}
	        	}
	        	else {
	        		// Disabling removes the checker from the build spec.
	        		QNXProjectNature.removeFromBuildSpec(project, sDependencyChecker, null);
	        	}
	        }
	    }
	    catch (CoreException e) {
		  	// Failures are only printed, so the check mark and the stored property can disagree
		  	// with the actual build setup.
		  	e.printStackTrace();
	      }
	}

	/*
	 * @see IActionDelegate#selectionChanged
	 */
	public void selectionChanged(IAction action, ISelection selection) {
		  if (!(selection instanceof IStructuredSelection))
			return;		
		  IStructuredSelection structuredSelection= (IStructuredSelection) selection;	
		  // Only the first selected element is considered.
		  Object selectedItem= structuredSelection.getFirstElement(); 	
		  if (selectedItem instanceof IProject) {
			  project = (IProject) selectedItem;
		  }
		  else if (selectedItem instanceof IAdaptable) {
			  project = (IProject)((IAdaptable) selectedItem).getAdapter(IProject.class);
		  }
		  else {
		 	  project = null;
		  }
		
		  if (project != null) {
		        try {
                	boolean bCheckState;
		        
					String sCurrentState = project.getPersistentProperty(qName);
					// A missing property counts as unchecked.
					if (sCurrentState == null) {
						sCurrentState = new Boolean (false).toString();
					}
					bCheckState = new Boolean(sCurrentState).booleanValue();
					// When the property says false, make info for projects with this nature can
					// turn the state on. A true state is then written back to the property, so
					// later selections read it directly.
					if (!bCheckState && project.hasNature("com.alrarix.tools.ide.qde.core.qnxnature")) {
						IMakeInfo mkInfo=(IMakeInfo)project.getAdapter(IMakeInfo.class);
			        	if (mkInfo != null) {
			            	bCheckState = mkInfo.getFeatureState("dependencyChecking");
			            	if (bCheckState) {
	            				project.setPersistentProperty(qName, new Boolean(bCheckState).toString());
			            	}
			        	}
					}
				    action.setChecked(bCheckState);
				}
				catch (CoreException e) {
					  e.printStackTrace();
				}
		}
	}
	
	/**
	 * Calls QDEMakeBuilder.makeProjectBuildable on the current project after dependency checking
	 * has been switched on.
	 */
	void resetMainBuilderState() 
	throws CoreException {
        @SuppressWarnings("unused")
		HashMap arguments = new HashMap();
		QDEMakeBuilder.makeProjectBuildable(project);
	}
}
