/*
 * Builds the page for importing an "ifs" buildfile. The layout matches the efs page without the
 * platform combo: a read-only project field filled by a picker, and a file path field with a
 * browse dialog. Validation is inherited unchanged from XfsImportWizardPage. Finishing passes the
 * file, the project's project.bld and a name derived from the file to XfsImportWizard.importImage
 * with type "ifs" and no platform.
 */
package com.alrarix.tools.ide.builder.internal.ui.importwizard;

import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;

/**
 * Page for importing mkifs build files to OS project.
 */
public class IfsImportWizardPage extends XfsImportWizardPage {

public IfsImportWizardPage(String pageName) {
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
	// Read-only, so the project can only be set through selectProject, which assigns target and
	// this text together.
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
        // The dialog offers these filter patterns; "*.*" still allows any file.
        String[] ext = {"*.build", "*.bld", "*.mkifs", "*.*"};
        FileDialog d = new FileDialog(getShell());
        d.setFilterExtensions(ext);
        // A cancelled dialog returns null and leaves the current path as it was.
        String file = d.open();
        if (file != null) {
	        txtImportSBProjectFile.setText(file);			
		}
       validatePage();
		}
	});

	// Empties the project field and validates once, so the page starts incomplete with the project
	// message shown.
	txtProject.setText("");
	validatePage();
		
	setControl(panel);
}

/**
 * Returns the import result, so the wizard closes only on success. For example,
 * "/work/board.build" yields the image name "board" through getNewImageName.
 */
public boolean performFinish() {
    File input = new File( txtImportSBProjectFile.getText() );
    IFile output = target.getFile("project.bld");
    String imageName = input.getName();
    if( imageName.lastIndexOf('.') != -1 ) {
	    imageName = imageName.substring(0, imageName.lastIndexOf('.'));
    }
	// The platform is null because the "ifs" branch of importImage never sets one.
	return XfsImportWizard.importImage(input, output, target, getNewImageName(), "ifs", null, getShell());
}


}
