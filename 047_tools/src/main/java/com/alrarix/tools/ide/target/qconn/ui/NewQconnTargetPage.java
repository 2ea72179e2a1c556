package com.alrarix.tools.ide.target.qconn.ui;

import com.alrarix.tools.ide.target.qconn.internal.ui.QconnTargetPage;
import com.alrarix.tools.ide.target.ui.INewTargetPage;
import com.alrarix.tools.ide.target.ui.TargetUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IPropertyListener;
import org.eclipse.ui.actions.WorkspaceModifyDelegatingOperation;
import org.eclipse.ui.dialogs.WizardNewProjectCreationPage;

/**
 * This page provides a wizard for creating a target project
 * @see org.eclipse.ui.dialogs.WizardNewProjectCreationPage
 */
public class NewQconnTargetPage extends WizardNewProjectCreationPage 
								implements IPropertyListener, INewTargetPage {
	
	
	QconnTargetPage targetPage;
	
	/**
	 * Create new structure page with name pageName.
	 * @param pageName String
	 */
	public NewQconnTargetPage(String pageName) {
		super(pageName);		
	}

	/**
	 * Construct page with default title
	 */
	public NewQconnTargetPage() {
		this("New QNX Target System Project");
		setTitle("New QNX Target");
	}
	
	
	/**
	 * @see org.eclipse.ui.dialogs.WizardPage#createControl(org.eclipse.swt.widgets.Composite)
	 */
	public void createControl(Composite parent) {
		// The base page must build its widgets first; getControl() has nothing to search or extend
		// until then.
		super.createControl(parent);
		
		//We need to find the project name label so we can change it to "Target Name "
		// gather all children of the composite control
		ArrayList children = new ArrayList();
		// Breadth-first search: nested composites append their children to this list, and the loop
		// bound is re-read each pass, so every level gets visited.
		children.addAll(java.util.Arrays.asList(((Composite)getControl()).getChildren()));
		
		// and go search for the one we want, changing the name if found
		for(int i = 0; i < children.size(); i++) {
			Control c = (Control)children.get(i);
			// Only the first label whose text contains "Project" is renamed; the search stops
			// there.
			if (c instanceof Label && ((Label)c).getText().indexOf("Project") != -1) {
				((Label)c).setText("Target Name: ");
				break;
			}
			else if (c instanceof Composite) children.addAll(java.util.Arrays.asList(((Composite)c).getChildren()));
		}
		
		Composite composite = (Composite)getControl();

		// The target fields go into the same composite as the base page's project controls.
		targetPage = new QconnTargetPage(this);
		targetPage.createControl(composite);
		targetPage.setDefaults();
		
		targetPage.addPropertyChangeListener(this);
	}
	
	/**
	* @see org.eclipse.ui.dialogs.WizardNewProjectCreationPage#isPageComplete()
	*/
	public boolean isPageComplete() {
		// Both the base page's project fields and the target fields must be valid.
		if(super.isPageComplete())
			return targetPage.isPageComplete();
		return false;
	}
	
	/**
	 * A page properties have changed so we need the wizard to look at the new information
	 */
	public void propertyChanged(Object source, int propId) {
		setPageComplete(super.isPageComplete());
	}
	
	/**
	 * Perform the finish processing
	 */
	public boolean finish() {
		// The delegating operation runs the workspace changes as a single workspace operation.
		IRunnableWithProgress op =
			new WorkspaceModifyDelegatingOperation(new IRunnableWithProgress() {
				public void run(IProgressMonitor monitor)
					throws InvocationTargetException, InterruptedException {
						monitor.setTaskName("Creating new target");
						IProject project = getProjectHandle();
						
						try {
							project.create(monitor);
							// The project must be open before its properties or description can be
							// changed.
							if (!project.isOpen())
								project.open(monitor);
							// store the target settings on the project
							targetPage.saveProperties(project);
							
							// add the TargetNature
							IProjectDescription desc = project.getDescription();
							String[] natures = desc.getNatureIds();
							// The target nature is added after the existing ones, e.g. 2 natures
							// give an array of 3 with the target nature at index 2.
							String[] newNatures = new String[natures.length + 1];
							System.arraycopy(natures, 0, newNatures, 0, natures.length);
							newNatures[natures.length] = com.alrarix.tools.ide.target.core.TargetCorePlugin.getTargetNature();
							desc.setNatureIds(newNatures);
							project.setDescription(desc, null);
							
						} catch (OperationCanceledException e) {
							try {
								project.delete(true, true, null);
							} catch (CoreException e1) {}
							throw e;
						} catch (CoreException e) {
							try {
								// A failed creation deletes the partly made project and its
								// contents; delete errors are ignored so the original failure is
								// reported.
								project.delete(true, true, null);
							} catch (CoreException e1) {}
							throw new InvocationTargetException(e, e.getMessage());
						}	
				
				}
			});

		/*
		 * Run the new project creation operation in the context of the wizard
		 * container.
		 */
		try {
			// Runs in the UI thread (fork false) and can be cancelled.
			getContainer().run(false, true, op);
		} catch (InvocationTargetException e) {
			Shell shell = getShell();
			String title = "Error";
			String message = "Error creating target project";
			Throwable th = e.getTargetException();
			// A CoreException with a status gets a detailed error dialog; anything else gets the
			// plain message.
			if (th instanceof CoreException) {
				IStatus status = ((CoreException)th).getStatus();
				if (status != null) {
					ErrorDialog.openError(shell, title, message, status);
					TargetUIPlugin.log(status);
					return false;
				}
			}
			MessageDialog.openError(shell, title, message);
			TargetUIPlugin.log(th);
			return false;
		} catch (InterruptedException e) {
			// On cancel, false is returned so the wizard stays open.
			return false;
		}
		
		return true;
	}
	
	
}
