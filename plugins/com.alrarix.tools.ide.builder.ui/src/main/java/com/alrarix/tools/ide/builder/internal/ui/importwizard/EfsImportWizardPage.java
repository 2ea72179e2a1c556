/*
 * Builds the page for importing an "efs" buildfile. The page has a read-only project field that is
 * filled through a project picker, a file path field with a browse dialog, and a combo of
 * platforms taken from the compiler info provider. Every edit or button press reruns validatePage,
 * which first demands a platform and then applies the inherited project and file checks. On
 * finish, the chosen file goes to XfsImportWizard.importImage with type "efs" and the selected
 * platform, and the result is written to the target project's project.bld.
 */
package com.alrarix.tools.ide.builder.internal.ui.importwizard;

import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

/**
 * Page for importing mkefs build files to OS project.
 */
public class EfsImportWizardPage extends XfsImportWizardPage {


	/**
	 * validatePage reads this combo, so the combo must exist before validatePage is first called;
	 * the explicit call at the end of createControl comes after it is built.
	 */
	private Combo cmbPlatforms;
	
public EfsImportWizardPage(String pageName) {
	super(pageName);
}

public void createControl(Composite parent) {
	Composite panel = ControlFactory.createCompositeEx(parent, 2, false, GridData.FILL_HORIZONTAL);

	// Project name
	Label label = ControlFactory.createLabel(panel, "Select project to import to");
	((GridData)label.getLayoutData()).horizontalSpan = 2;
	label = ControlFactory.createLabel(panel, "");
	label.setImage(SystemBuilderUIPlugin.getDefault().getImage("project"));
	((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;
	// Read-only, so only selectProject can fill this field, and it sets target at the same time; a
	// non-empty field therefore implies a chosen target.
	txtProject = ControlFactory.createTextField(panel, SWT.BORDER|SWT.READ_ONLY);
	txtProject.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			validatePage();
		}
	});
	btnBrowseProject = ControlFactory.createPushButton(panel, "Browse...");
	((GridData)btnBrowseProject.getLayoutData()).horizontalSpan = 2;
	((GridData)btnBrowseProject.getLayoutData()).horizontalAlignment = SWT.END;
	btnBrowseProject.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
			selectProject();
			validatePage();
		}
	});

	label = ControlFactory.createLabel(panel, "Select the file to import:");
	((GridData)label.getLayoutData()).horizontalSpan = 2;
	label = ControlFactory.createLabel(panel, "");
	label.setImage(SystemBuilderUIPlugin.getDefault().getImage("mkifs"));
	((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;
	txtImportSBProjectFile = ControlFactory.createTextField(panel);
	txtImportSBProjectFile.addModifyListener(new ModifyListener() {
		public void modifyText(ModifyEvent e) {
			validatePage();
		}
	});
	btnBrowse = ControlFactory.createPushButton(panel, "Browse...");
	((GridData)btnBrowse.getLayoutData()).horizontalSpan = 2;
	((GridData)btnBrowse.getLayoutData()).horizontalAlignment = SWT.END;
	btnBrowse.addSelectionListener(new SelectionAdapter() {
		public void widgetSelected(SelectionEvent e) {
        // Filter patterns offered by the dialog; the trailing "*.*" keeps any file selectable.
        String[] ext = {"*.build", "*.bld", "*.mkefs", "*.*"};
        FileDialog d = new FileDialog(getShell());
        d.setFilterExtensions(ext);
        // open returns null on cancel, which leaves the previous path untouched; validation still
        // reruns.
        String file = d.open();
        if (file != null) {
	        txtImportSBProjectFile.setText(file);			
		}
        validatePage();
		}
	});
	
	label = ControlFactory.createLabel(panel, "Select new image platform:");
	((GridData)label.getLayoutData()).horizontalSpan = 2;
	label = ControlFactory.createLabel(panel, "");
	label.setImage(SystemBuilderUIPlugin.getDefault().getImage("platform"));
	((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;

	// If the host's compiler info cannot be obtained, the combo is built with no entries, and
	// validatePage then keeps the page incomplete with the platform message.
	ICompilerInfoProvider info;
	String[] platforms;
   try {
       info = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null), null);
       platforms = info.getPlatforms();
   } catch (CompInfoException e2) {
   	platforms = new String[] {};
   }
	cmbPlatforms = ControlFactory.createSelectCombo(panel, platforms, null);
	
	// Clears the project field and validates once, so the page opens incomplete and already shows
	// what is missing.
	txtProject.setText("");
	validatePage();
	
	setControl(panel);
}

/**
 * The platform is checked before the inherited project and file checks, so its message wins when
 * several things are missing.
 */
protected boolean validatePage() {
	if( cmbPlatforms.getText().length() == 0 ) {
		setErrorMessage( "Platform should be selected" );
		setPageComplete( false );
		return false;
	}
	
	return super.validatePage();
}

/**
 * Returns whatever importImage returns, so a failed import keeps the wizard open. Page completion
 * guarantees a non-empty project field, which only selectProject fills together with target.
 */
protected boolean performFinish() {
    File input = new File( txtImportSBProjectFile.getText() );
    // The import always targets project.bld at the root of the chosen project.
    IFile output = target.getFile("project.bld");
	if (XfsImportWizard.importImage(input, output, target, getNewImageName(), "efs", cmbPlatforms.getText(), getShell())) {
		return true;
	}
	return false;
}

}
