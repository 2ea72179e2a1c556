/*
 * Wizard page that copies the wizard's selected image under a new name typed by the user. The text
 * field starts with a unique name derived from the selected one. Each edit reruns
 * validateDuplicateImage, which sets the error message and the page completion that
 * NewImageWizard.canFinish reads. performFinish asks the model to duplicate the selected image
 * under the typed name and reports whether the model returned a copy.
 */
package com.alrarix.tools.ide.builder.internal.ui.imagewizard;

import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class DuplicateImagePage extends WizardPage implements INewImagePage {

    private Text txtImageName;

    protected DuplicateImagePage(String pageName, String pageTitle,
            ImageDescriptor titleImage) {
        super(pageName, pageTitle, titleImage);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Composite panel = ControlFactory.createCompositeEx(parent, 2, false, GridData.FILL_HORIZONTAL);
        // A two-column GridLayout places the icon and the text field side by side.
        panel.setLayout (new GridLayout(2, false));
        
        Label label = ControlFactory.createLabel (panel, "Provide name of the new image:");
        ((GridData)label.getLayoutData()).horizontalSpan = 2;
         
        label = ControlFactory.createLabel (panel, "");
        label.setImage (SystemBuilderUIPlugin.getDefault().getImage("duplicate"));
        ((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;
                
        txtImageName = ControlFactory.createTextField (panel);
        // Every edit, including the setText below, revalidates, so the Finish state follows the
        // current text.
        txtImageName.addModifyListener(new ModifyListener () {
            public void modifyText(ModifyEvent e) {
                validateDuplicateImage();
            }});
        
        NewImageWizard wizard = (NewImageWizard)getWizard();
        // Setting the initial text fires the listener above, so the page starts validated. The
        // proposed name, for example "boot-1" for "boot", is one the model does not hold yet, so
        // the page starts complete.
        txtImageName.setText(wizard.getImageUniqueName (wizard.getCurrentImageName()));
        
        setControl(panel);
    }
    
    /**
     * Returns true and clears the error only when the name is non-empty and no model image has it.
     * The empty check comes first, so the model is never asked about "".
     */
    private boolean validateDuplicateImage () {
        String newImageName = txtImageName.getText();
        String msg = null;
        boolean rc = true;
        
        if (newImageName.length() == 0) {
            msg = "Correct new image name should be specified";
            rc = false;
        } else {
            NewImageWizard wizard = (NewImageWizard)getWizard();
            if (wizard.getModel().getImage(newImageName) != null){
                msg = "Image with this name already exists in the project";
                rc = false;
            }
        }
        
        // A null message clears any error shown earlier.
        setErrorMessage(msg);
        setPageComplete(rc);
        return rc;
    }
    
    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.builder.internal.ui.imagewizard.INewImagePage#performFinish()
     */
    public boolean performFinish() {
    	NewImageWizard wizard = (NewImageWizard)getWizard();
        // Copies the image selected when the wizard opened, not one picked on this page; a null
        // result from the model makes the finish fail.
        if (wizard.getModel().duplicateImage (wizard.getCurrentImageName(), txtImageName.getText()) != null) {
            return true;
        } else {
            return false;
        }
    }
}
