/*
 * Wizard page that imports an existing build file as a new "efs" image. The user types or browses
 * for the file and picks a CPU platform from a combo preselected from the wizard's current image.
 * validateImportFile runs once at creation and on every path edit, and its result sets the error
 * message and page completion checked by NewImageWizard.canFinish. performFinish builds a unique
 * flash-suffixed name and passes the file, the project's "project.bld" target, the name, the kind
 * "efs" and the platform to XfsImportWizard.importImage, returning its result.
 */
package com.alrarix.tools.ide.builder.internal.ui.imagewizard;

import com.alrarix.tools.ide.builder.core.IBuilderImage;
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
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.FileDialog;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class ImportEfsPage extends WizardPage implements INewImagePage {
    private Text txtImportSBProjectFile;

    private Button btnBrowse;

    private Combo cmbPlatforms;

    protected ImportEfsPage(String pageName, String pageTitle,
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

        // Spans both columns and aligns right, so the button sits on its own row under the path
        // field.
        btnBrowse = ControlFactory.createPushButton(panel, "Browse...");
        ((GridData) btnBrowse.getLayoutData()).horizontalAlignment = SWT.END;
        ((GridData) btnBrowse.getLayoutData()).horizontalSpan = 2;
        btnBrowse.addSelectionListener(new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) {
                // Filters offered in the file dialog; "*.*" still lets any file be picked.
                String[] ext = { "*.build", "*.bld", "*.mkefs", "*.*" };
                FileDialog d = new FileDialog(getShell());
                d.setFilterExtensions(ext);
                // open returns null when the dialog is cancelled, which leaves the field
                // unchanged. A chosen path is set into the field, which fires the modify listener
                // and revalidates.
                String file = d.open();
                if (file != null) {
                    txtImportSBProjectFile.setText(file);
                }
            }
        });

        label = ControlFactory.createLabel(panel,
                "Select new image platform:");
        ((GridData) label.getLayoutData()).horizontalSpan = 2;

        label = ControlFactory.createLabel(panel, "");
        label.setImage(SystemBuilderUIPlugin.getDefault().getImage(
                "platform"));
        ((GridData) label.getLayoutData()).grabExcessHorizontalSpace = false;

        NewImageWizard wizard = (NewImageWizard) getWizard();
        IBuilderImage efsImage = wizard.getModel().getImage(
                wizard.getCurrentImageName());
        cmbPlatforms = ControlFactory.createSelectCombo(panel, wizard
                .getPlatforms(), efsImage.getCpuArch());

        // Must come after cmbPlatforms is created, because validation reads the combo. It shows
        // the empty-path error at once and keeps Finish disabled until a file is given.
        validateImportFile();

        setControl(panel);
    }

    /**
     * Checks in order that a platform is chosen, the path is non-empty, the path exists and it is
     * a regular file. The first failure sets the message: a directory "/tmp" gives "/tmp is not a
     * file". Only the text field has a listener, so changing the combo alone does not revalidate.
     */
    private boolean validateImportFile() {
        String fileName = txtImportSBProjectFile.getText();
        boolean rc = true;
        String msg = null;

        if (cmbPlatforms.getText().length() == 0) {
            msg = "Hardware platform must be selected";
            rc = false;
        } else if (fileName.length() == 0) {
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
        // The output target handed to the import is the file "project.bld" in the project.
        IFile output = project.getFile("project.bld");
        String name = wizard.getCurrentImageName();
        // Same naming as the generic EFS page: "boot" becomes "boot-flash", then for example
        // "boot-flash-1".
        if (!name.endsWith(NewImageWizard.FLASH_SUFFIX)) {
			name += NewImageWizard.FLASH_SUFFIX;
		}
		name = wizard.getImageUniqueName (name);

        // Passes the combo text as the platform; the finish succeeds exactly when importImage
        // returns true.
        if (XfsImportWizard.importImage(input,
                output, project, name, "efs",  
                cmbPlatforms.getText(), getShell())) {
            return true;
        } else {
            return false;
        }
    }
}
