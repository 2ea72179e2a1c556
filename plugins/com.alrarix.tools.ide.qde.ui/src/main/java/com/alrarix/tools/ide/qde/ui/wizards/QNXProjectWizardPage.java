/*
 * Extends the CDT new-project page with a project type selector. createControl runs a licence
 * check first, and if it fails, shows a no-licensing block, marks the page incomplete and builds
 * nothing else. selectTypeAndHide must be called before createControl to take effect: it presets
 * the type and hides the selector.
 */
package com.alrarix.tools.ide.qde.ui.wizards;

import com.alrarix.tools.ide.qde.internal.ui.pages.ProjectTypeControlBlock;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.licensing.QNXLicenseCheck;

import org.eclipse.cdt.ui.wizards.NewCProjectWizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.widgets.Composite;

/**
 * The wizard page for a QNX project, with a project type selection.
 */
public class QNXProjectWizardPage extends NewCProjectWizardPage {

	/**
	 * Read only once, in createProjectTypeGroup.
	 */
	private String projectTypeToSelect;
	private ProjectTypeControlBlock projectType;

	public QNXProjectWizardPage(String name) {
		super(name);
	}

	/*
	 * @see WizardPage#createControl(Composite)
	 */
	public void createControl(Composite parent) {
		if (!QNXLicenseCheck.isValid(getShell(), org.osgi.framework.FrameworkUtil.getBundle(getClass()))) {
			Composite block = QNXLicenseCheck.createNoLicensingBlock(parent);
			setPageComplete(false);
			setControl(block);
			return;
		}
		super.createControl(parent);
		createProjectTypeGroup();
	}
	
	/**
	 * Creates the project type selection group.
	 */
	private void createProjectTypeGroup() {
		Composite composite = (Composite) getControl();
		
		ControlFactory.insertSpace(composite, 1, 15);

		projectType = new ProjectTypeControlBlock();
		projectType.createControl(composite);
		// "application" is the starting type, replaced below when a preset type was given.
		projectType.setSelection("application"); //$NON-NLS-1$
		projectType.addModifyListener(new ModifyListener(){
		    public void modifyText(ModifyEvent e) {
		        // Page completion is rechecked on every type change.
		        setPageComplete(validatePage());
		    }
		});
		if (projectTypeToSelect != null) {
			projectType.setSelection(projectTypeToSelect);
			projectType.setVisible(false);
		}
	}	
	
  	public int getProjectType() {
  		// projectType is assigned only in createProjectTypeGroup, so this needs createControl to
  		// have passed the licence check.
  		return projectType.getType();
  	}

	public void selectTypeAndHide(String typeStr) {
		projectTypeToSelect = typeStr;		
	}
}
