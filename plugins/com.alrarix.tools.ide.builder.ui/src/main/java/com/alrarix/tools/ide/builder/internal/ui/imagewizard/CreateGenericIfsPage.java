/*
 * Wizard page that adds a new image of kind "ifs", with a CPU platform combo and a checkbox for
 * whether the image is bootable. createControl preselects the combo from the image currently
 * selected in the wizard and ticks the checkbox. NewImageWizard calls performFinish when this
 * method was chosen. It creates the image in the model and names it uniquely without the flash
 * suffix. It switches startup off if the box was cleared, sets the architecture and creates the
 * supplementary files.
 */
package com.alrarix.tools.ide.builder.internal.ui.imagewizard;

import com.alrarix.tools.ide.builder.core.BuilderCorePlugin;
import com.alrarix.tools.ide.builder.core.IBuilderImage;
import com.alrarix.tools.ide.builder.internal.core.images.IfsImage;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.utils.ui.controls.ControlFactory;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class CreateGenericIfsPage extends WizardPage implements INewImagePage {
    private Combo cmbPlatforms;

    /**
     * Ticked by default; if it is cleared at finish time the new image gets setStartupOff.
     */
    private Button chkCreateBootableImage; 

    protected CreateGenericIfsPage(String pageName, String pageTitle,
            ImageDescriptor titleImage) {
        super(pageName, pageTitle, titleImage);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.dialogs.IDialogPage#createControl(org.eclipse.swt.widgets.Composite)
     */
    public void createControl(Composite parent) {
        Composite panel = ControlFactory.createCompositeEx(parent, 2, false, GridData.FILL_HORIZONTAL);
         
        Label label = ControlFactory.createLabel (panel, "Select new image platform:");
        ((GridData)label.getLayoutData()).horizontalSpan = 2;
         
        label = ControlFactory.createLabel (panel, "");
        label.setImage (SystemBuilderUIPlugin.getDefault().getImage("platform"));
        ((GridData)label.getLayoutData()).grabExcessHorizontalSpace = false;
        
        NewImageWizard wizard = (NewImageWizard)getWizard();
        IBuilderImage ifsImage = wizard.getModel().getImage (wizard.getCurrentImageName());
        cmbPlatforms = ControlFactory.createSelectCombo (panel, wizard.getPlatforms(), ifsImage.getCpuArch());
        
        // Fills the first column of the row so that the checkbox lines up under the combo in the
        // second column.
        Composite comp = ControlFactory.insertSpace(panel, 1, 10);
        ((GridData)comp.getLayoutData()).grabExcessHorizontalSpace = false;
       
        chkCreateBootableImage = ControlFactory.createCheckBox (panel, "Create bootable image");
        chkCreateBootableImage.setSelection(true);
                
        setControl(panel);
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.builder.internal.ui.imagewizard.INewImagePage#performFinish()
     */
    public boolean performFinish() {
    	NewImageWizard wizard = (NewImageWizard)getWizard();
		// The model's result is cast to IfsImage so that setStartupOff can be called on it; null
		// means no image was made and the finish returns false.
		IfsImage ifsImage = (IfsImage)wizard.getModel().createImage ("ifs");
		if (ifsImage != null) {
			String name = wizard.getCurrentImageName();
			// Cuts off the flash suffix and everything after it: "boot-flash" gives "boot", then
			// "boot-1" or the next free number. A name that starts with "-flash" is kept whole,
			// because the test is nPos > 0.
			int nPos = name.indexOf(NewImageWizard.FLASH_SUFFIX);
			if (nPos > 0) {
				name = name.substring(0, nPos);
			}
			name = wizard.getImageUniqueName(name);
			ifsImage.setName (name);
			// Startup is left as the model created it unless the user cleared the checkbox.
			if (!chkCreateBootableImage.getSelection()) {
				ifsImage.setStartupOff();
			}
			ifsImage.setCpuArch(cmbPlatforms.getText());
			
			SystemBuilderUIPlugin.createSupplementaryFiles(wizard.getModel().getProject(), ifsImage);
			
			return true;
		} else {
			return false;
		}
    }
}
