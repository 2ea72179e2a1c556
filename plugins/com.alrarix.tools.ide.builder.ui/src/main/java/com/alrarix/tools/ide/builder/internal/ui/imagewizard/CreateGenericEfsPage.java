/*
 * Wizard page that adds a new image of kind "efs" to the builder model and lets the user choose
 * only its CPU platform. createControl preselects the platform combo with the CPU architecture of
 * the image currently selected in the wizard. NewImageWizard calls performFinish when this
 * creation method was chosen. It asks the model for a new image, gives it a unique flash-suffixed
 * name, sets its architecture from the combo and creates the supplementary files for it.
 */
package com.alrarix.tools.ide.builder.internal.ui.imagewizard;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CreateGenericEfsPage extends WizardPage implements INewImagePage {
    private Combo cmbPlatforms;

    protected CreateGenericEfsPage(String pageName, String pageTitle,
            ImageDescriptor titleImage) {
        super(pageName, pageTitle, titleImage);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        // Two columns: the prompt spans both, then the icon sits in the first column and the combo
        // in the second.
        Composite panel = ControlFactory.createCompositeEx(parent, 2, false, GridData.FILL_HORIZONTAL);
         
        Label label = ControlFactory.createLabel (panel, "Select new EFS image platform:");
        ((GridData)label.getLayoutData()).horizontalSpan = 2;
         
        label = ControlFactory.createLabel (panel, "");
        label.setImage (SystemBuilderUIPlugin.getDefault().getImage("platform"));
        ((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;
        
        // The combo starts on the CPU architecture of the image that was selected when the wizard
        // opened.
        NewImageWizard wizard = (NewImageWizard)getWizard();
        IBuilderImage ifsImage = wizard.getModel().getImage (wizard.getCurrentImageName());
        cmbPlatforms = ControlFactory.createSelectCombo (panel, wizard.getPlatforms(), ifsImage.getCpuArch());
        
        setControl(panel);
    }

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.builder.internal.ui.imagewizard.INewImagePage#performFinish()
	 */
	public boolean performFinish() {
		NewImageWizard wizard = (NewImageWizard)getWizard();
		// A null result means the model made no image, and the finish fails by returning false.
		IBuilderImage efsImage = wizard.getModel().createImage ("efs");
		if (efsImage != null) {
			String name = wizard.getCurrentImageName();
			// The flash suffix is added only once: "boot" becomes "boot-flash", "boot-flash" is
			// kept, and getImageUniqueName then yields for example "boot-flash-1".
			if (!name.endsWith(NewImageWizard.FLASH_SUFFIX)) {
				name += NewImageWizard.FLASH_SUFFIX;
			}
			name = wizard.getImageUniqueName(name);
			efsImage.setName (name);
			efsImage.setCpuArch(cmbPlatforms.getText());
			
			// Called only after the name and CPU architecture are set on the new image.
			SystemBuilderUIPlugin.createSupplementaryFiles(wizard.getModel().getProject(), efsImage);
			
			return true;
		} else {
			return false;
		}
	}
}
