/*
 * Wizard page that imports an existing build file as a new "ifs" image. The user types or browses
 * for the file. validateImportFile runs once at creation and on every path edit, and its result
 * sets the error message and completion read by NewImageWizard.canFinish. performFinish derives a
 * unique name without the flash suffix. It passes the file, the project's "project.bld" target,
 * the name and the kind "ifs", with no platform, to XfsImportWizard.importImage.
 */
package com.alrarix.tools.ide.builder.internal.ui.imagewizard;

import com.alrarix.tools.ide.builder.internal.ui.importwizard.XfsImportWizard;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import java.io.File;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportIfsPage extends WizardPage implements INewImagePage {

    private Text txtImportSBProjectFile;

    private Button btnBrowse;

    protected ImportIfsPage(String pageName, String pageTitle,
            ImageDescriptor titleImage) {
        super(pageName, pageTitle, titleImage);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Composite panel = ControlFactory.createCompositeEx(parent, 2, false,
                GridData.FILL_HORIZONTAL);

        Label label = ControlFactory.createLabel(panel,
                "Select the file to import:");
        ((GridData) label.getLayoutData()).horizontalSpan = 2;

        label = ControlFactory.createLabel(panel, "");
        label.setImage(SystemBuilderUIPlugin.getDefault()
                .getImage("mkifs"));
        ((GridData) label.getLayoutData()).grabExcessHorizontalSpace = false;

        txtImportSBProjectFile = ControlFactory.createTextField(panel);
        txtImportSBProjectFile.addModifyListener(new ModifyListener() {
            public void modifyText(ModifyEvent e) {
                validateImportFile();
            }
        });

        // Spans both columns and aligns right, putting the button on its own row below the path
        // field.
        btnBrowse = ControlFactory.createPushButton(panel, "Browse...");
        ((GridData) btnBrowse.getLayoutData()).horizontalSpan = 2;
        ((GridData) btnBrowse.getLayoutData()).horizontalAlignment = SWT.END;
        btnBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                String[] ext = { "*.build", "*.bld", "*.mkifs", "*.*" };
                FileDialog d = new FileDialog(getShell());
                d.setFilterExtensions(ext);
                // A null result from a cancelled dialog leaves the field unchanged. Setting a path
                // fires the modify listener, which revalidates.
                String file = d.open();
                if (file != null) {
                    txtImportSBProjectFile.setText(file);
                }
            }
        });

        // The page starts with the empty-path error and Finish disabled.
        validateImportFile();
        setControl(panel);
    }

    /**
     * Checks in order that the path is non-empty, that it exists and that it is a regular file.
     * The first failure gives the message: a directory "/tmp" yields "/tmp is not a file".
     */
    private boolean validateImportFile() {
        String fileName = txtImportSBProjectFile.getText();
        boolean rc = true;
        String msg = null;

        if (fileName.length() == 0) {
            msg = "Correct name of file to import should be specified";
            rc = false;
        } else {
            File file = new File(fileName);
            if (!file.exists()) {
                msg = fileName + ": file does not exist";
                rc = false;
            } else if (!file.isFile()) {
                msg = fileName + " is not a file";
                rc = false;
            }
        }

        setErrorMessage(msg);
        setPageComplete(rc);
        return rc;
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.builder.internal.ui.imagewizard.INewImagePage#performFinish()
     */
    public boolean performFinish() {
        NewImageWizard wizard = (NewImageWizard) getWizard();
        File input = new File(txtImportSBProjectFile.getText());
        IProject project = wizard.getModel().getProject();
        // The import output target is "project.bld" in the project, as on the EFS import page.
        IFile output = project.getFile("project.bld");
        String name = wizard.getCurrentImageName();
        // Cuts off the flash suffix and what follows: "boot-flash" becomes "boot", then "boot-1"
        // or the next free number. A name beginning with "-flash" stays whole, because nPos must
        // exceed 0.
        int nPos = name.indexOf(NewImageWizard.FLASH_SUFFIX);
		if (nPos > 0) {
			name = name.substring(0, nPos);
		}
		name = wizard.getImageUniqueName (name);		

        // The platform is null here, and the import result is returned directly as the finish
        // result.
        return XfsImportWizard.importImage(input,
                output, project, name, "ifs",  
                null, getShell());
    }
}
