/*
 * First wizard page: a radio group choosing how the new image is made. The chosen value names the
 * page NewImageWizard shows next and the page whose performFinish runs.
 */
package com.alrarix.tools.ide.builder.internal.ui.imagewizard;

import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class ImageTypePage extends WizardPage {

    private RadioButtonsArea fMethodOfCreation;
    
    /**
     * Each row holds a label and then a value. The values must equal the page names NewImageWizard
     * registers, because the wizard looks pages up by them.
     */
    private final String[][] radios = { 
            {"Duplicate Selected Image", "imageDuplicate"},
            {"Import Existing IFS Buildfile", "imageImportIfs"},
            {"Import Existing EFS Buildfile", "imageImportEfs"},
            {"Create Generic IFS image", "imageGenericIfs"},
            {"Create Generic EFS image", "imageGenericEfs"} };
    
    protected ImageTypePage(String pageName, String pageTitle,
            ImageDescriptor titleImage) {
        super(pageName, pageTitle, titleImage);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Composite panel = ControlFactory.createComposite(parent, 1);
        panel.setLayout (new GridLayout());
        
        fMethodOfCreation = new RadioButtonsArea (panel, "Please select method of image creation", 1, radios);
        // Index 0 preselects duplicating the selected image.
        fMethodOfCreation.setSelectedButton(0);
        
        setControl(panel);
    }

    String getMethod () {
        return fMethodOfCreation.getSelectedValue();
    }
    
    /**
     * Delegates navigation so that Next leads straight to the page for the chosen method.
     */
    public IWizardPage getNextPage() {
        return ((NewImageWizard)getWizard()).getNextPage(this);
    }

    /**
     * Redeclared public so that NewImageWizard.canFinish, in another class, can call it through an
     * ImageTypePage reference.
     */
    public boolean isCurrentPage() {
        return super.isCurrentPage();
    }

}
