/*
 * Lets the user view and edit the connection settings stored on a target project through the
 * workbench properties dialog. createContents resolves the selected element to a project, checks
 * that it is open and has the target nature, and only then builds a QconnTargetPage loaded from
 * that project; otherwise it shows a message label. performDefaults and performOk act on that page
 * only when it was built. A save that succeeds and changes the settings leads to target listeners
 * being notified with the project's descriptor.
 */
package com.alrarix.tools.ide.target.qconn.ui;

import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.ui.QconnTargetPage;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.IWorkbenchPropertyPage;
import org.eclipse.ui.dialogs.PropertyPage;

/**
 * This class is the property page for editing the properties of a target system
 * <p>It uses a QconnTargetPage as its target page
 */
public class QconnTargetPropertyPage extends PropertyPage implements
		IWorkbenchPropertyPage {
	
	/**
	 * Stays null when createContents showed an error message, which makes performDefaults do
	 * nothing and performOk return true.
	 */
	QconnTargetPage targetPage = null;

	IProject fproject = null;
	
	
	/** 
	 * Shows the target settings for an open target project; for anything else
	 * an explanatory message is shown instead.
	 */
	protected Control createContents(Composite parent) {
		
		Object element = getElement();
		String errormsg = null;
		// A target element is replaced by the project that owns its definition's resource, so the
		// checks below apply to that project.
		if(element instanceof com.alrarix.tools.ide.target.core.ITargetElement)
			element = com.alrarix.tools.ide.target.core.TargetCorePlugin.findTargetResource(((com.alrarix.tools.ide.target.core.ITargetElement)element).getDefinition()).getProject();
		
		if (element instanceof IProject) {
			fproject = (IProject)element;
			try {
				if (!fproject.isOpen()) {
					errormsg = "Properties not available from a closed project.";
				} else if (!fproject.hasNature(com.alrarix.tools.ide.target.core.TargetCorePlugin.getTargetNature())) {
					errormsg = "Project does not have a Target nature.";
				}				
			} catch (CoreException e) {
				// A failure from hasNature becomes the message shown in place of the settings.
				errormsg = new StringBuffer("CheckNature: ").append(e.getMessage()).toString();
			}
		} else errormsg = "Property only applicable on Target projects.";
		
		if (errormsg != null) {
			Label label = new Label(parent, SWT.NONE);
			label.setText(errormsg);
			return new Composite(parent, SWT.NONE);
		}
		targetPage = new QconnTargetPage();
		targetPage.createControl(parent);
		targetPage.setDefaults(fproject);
		
		return new Composite(parent, SWT.NONE);
	}
	
	/**
	 * Restores the default target settings.
	 */
	public void performDefaults() {
		if (targetPage != null)
			targetPage.setDefaults();
	}
	
	/**
	 * Saves the target settings and notifies the target listeners if they changed.
	 */
	public boolean performOk() {
		boolean succeeded = false;
		boolean changed = false;
		if (targetPage == null)
			return true;

		// An incomplete page is reported as a missing hostname and port, and performOk then
		// returns false.
		if (fproject != null && targetPage.isPageComplete()) {
			try {
				changed = targetPage.saveProperties(fproject);
				succeeded = true;
			} catch (CoreException e) {
				MessageDialog.openError(getShell(), "Target Property", "Could not save the target properties: " + e.getMessage());
			}
		} else {
			MessageDialog.openError(getShell(), "Target Property", "You must enter a hostname and port");
		}
		if (succeeded && changed) {
			IQConnDescriptor qcd = TargetCorePlugin.getDescriptorFromObject(fproject);
			if (qcd == null)
				System.out.println("No target descriptor for this project");
			else {
				// Each listener is called twice for the project: first with null, then with the
				// current descriptor.
				TargetCorePlugin.notifyTargetListeners(fproject, null);
				TargetCorePlugin.notifyTargetListeners(fproject, qcd);
			}
		}
		return succeeded;
	}

}
