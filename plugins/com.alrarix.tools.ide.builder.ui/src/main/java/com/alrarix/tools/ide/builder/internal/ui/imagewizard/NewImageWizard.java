/*
 * Wizard that adds an image to a builder model, given the model and the name of the image selected
 * when it opens. The type page's chosen value is the name of one of five method pages. getNextPage
 * goes only from the type page to that page, canFinish checks that page's completion, and
 * performFinish runs its INewImagePage.performFinish. The wizard also holds state shared by the
 * pages: the model, the selected image name, the platform list and getImageUniqueName.
 */
package com.alrarix.tools.ide.builder.internal.ui.imagewizard;

import com.alrarix.tools.ide.builder.core.IBuilderModel;
import com.alrarix.tools.ide.builder.ui.SystemBuilderUIPlugin;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfoProvider;

import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.wizard.IWizardPage;
import org.eclipse.jface.wizard.Wizard;

public class NewImageWizard extends Wizard {

    final static String IMAGE_TYPE_PAGE = "imageType";

    final static String IMAGE_DUPLICATE = "imageDuplicate";

    final static String IMAGE_IMPORT_IFS = "imageImportIfs";

    final static String IMAGE_IMPORT_EFS = "imageImportEfs";

    final static String IMAGE_GENERIC_IFS = "imageGenericIfs";

    final static String IMAGE_GENERIC_EFS = "imageGenericEfs";

    /**
     * Marks flash image names: the EFS pages append it and the IFS pages cut it off.
     */
    final static String FLASH_SUFFIX = "-flash";

    private String fSelectedImageName;

    private IBuilderModel fModel;
    
    /**
     * Read once in the constructor; left empty when compiler information cannot be obtained.
     */
    private String[] fPlatforms;

    public String getWindowTitle() {
        return "Add new image";
    }

    public NewImageWizard(IBuilderModel model, String selectedImageName) {
        fModel = model;
        fSelectedImageName = selectedImageName;
        
		ICompilerInfoProvider info = null;
		try {
			// A CompInfoException gives an empty platform list, so the platform combos get no
			// entries and the wizard still opens.
			info = CompilerInfoProvider.getCompInfoProvider(
					QNXIdePlugin.getQnxHost(null), null);
			fPlatforms = info.getPlatforms();		
		} catch (CompInfoException e) {
			fPlatforms = new String[0];
		}								
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.Wizard#performFinish()
     */
    public boolean performFinish() {
        ImageTypePage typePage = (ImageTypePage) getPage(IMAGE_TYPE_PAGE);
        // The method value is a page name, so this is the chosen method's page; the type page
        // itself is never named by a method value.
        INewImagePage page = (INewImagePage) getPage(typePage.getMethod());
        return page.performFinish();
    }

    public void addPages() {
        ImageDescriptor titleImage = SystemBuilderUIPlugin.getDefault().getImageDescriptor("system_builder");
        
        addPage(new ImageTypePage(IMAGE_TYPE_PAGE,
                "Select method of new image creation", titleImage));
        addPage(new DuplicateImagePage(IMAGE_DUPLICATE,
                "Duplicate selected image", titleImage));
        addPage(new ImportIfsPage(IMAGE_IMPORT_IFS,
                "Import existing mkifs script file", titleImage));
        addPage(new ImportEfsPage(IMAGE_IMPORT_EFS,
                "Import existing mkefs script file", titleImage));
        addPage(new CreateGenericIfsPage(IMAGE_GENERIC_IFS,
                "Create generic IFS image", titleImage));
        addPage(new CreateGenericEfsPage(IMAGE_GENERIC_EFS,
                "Create generic EFS image", titleImage));
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#getNextPage(org.eclipse.jface.wizard.IWizardPage)
     */
    public IWizardPage getNextPage(IWizardPage page) {
        // Only the type page has a successor; every method page gets null, so the wizard has two
        // steps.
        if (IMAGE_TYPE_PAGE.equals(page.getName())) {
            ImageTypePage typePage = (ImageTypePage) page;
            String method = typePage.getMethod();
            return getPage(method);
        }
        return null;
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.wizard.IWizard#canFinish()
     */
    public boolean canFinish() {
        ImageTypePage typePage = (ImageTypePage) getPage(IMAGE_TYPE_PAGE);
        // Finish stays off on the first page, so the user has to reach a method page before
        // finishing.
        if (typePage.isCurrentPage())
            return false;
        return getPage(typePage.getMethod()).isPageComplete();
    }

    /**
     * @return Returns the fModel.
     */
    IBuilderModel getModel() {
        return fModel;
    }

    /**
     * @return Returns the fSelectedImageName.
     */
    String getCurrentImageName() {
        return fSelectedImageName;
    }

    /**
     * Returns the first name of the form "name-N" not yet used by an image in the model.
     */
    String getImageUniqueName(String name) {
        String newNamePart = name;
        int i = 1;
        // Tries suffixes 1, 2, 3 and so on in turn: with "boot-1" and "boot-2" taken, "boot" gives
        // "boot-3". The suffix is added even when the bare name is free.
        for (;;) {
            String newName = newNamePart + '-' + i;
            if (fModel.getImage(newName) == null)
                return newName;
            ++i;
        }
    }

    String[] getPlatforms() {
    	return fPlatforms;
    }
}
