/*
 * Builds an import-wizard page whose body is a source lookup panel backed by a fresh source lookup
 * director. createControl lays out the page, then createSourcePathsArea creates the director,
 * builds the panel and loads it from that director. Callers read the result through
 * getSourceLookupDirector. performApply writes the panel's edits back. Both depend on
 * createControl having run first, because the director and panel fields stay null until then.
 */
package com.alrarix.tools.ide.profiler2.ui.importWizards;

import com.alrarix.tools.ide.common.sessions.core.SourceLookupHelper;
import com.alrarix.tools.ide.qde.ui.sourcelookup.SourceLookupPanel2;

import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.PlatformUI;

public class ImportWizardSourceLookupPage extends WizardPage {

    /**
     * Returns the director made in createSourcePathsArea. It is null until createControl has run,
     * and each later call to createSourcePathsArea replaces it.
     */
    public final ISourceLookupDirector getSourceLookupDirector() {
        return fDirector;
    }

    private SourceLookupPanel2 fPanel;

    private ISourceLookupDirector fDirector;

    /**
     * Constructs the wizard page.
     * 
     * @param name
     *            the name of the page
     */
    protected ImportWizardSourceLookupPage(String name) {
        super(name);
    }

    /**
     * Creates the controls of this wizard page.
     * 
     * @param parent
     *            the parent composite
     */
    public void createControl(Composite parent) {
        // Loads the parent's font metrics so JFace dialog-unit conversions on this page give
        // correct pixel sizes.
        initializeDialogUnits(parent);
        Composite topComposite = new Composite(parent, SWT.NONE);
        topComposite.setLayout(new GridLayout());
        topComposite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.HORIZONTAL_ALIGN_FILL));
        topComposite.setFont(parent.getFont());
        setTitle(Messages.ImportWizardBinaryLookupPage_BinaryPathTitle);
        createSourcePathsArea(topComposite);
        // Runs after the source paths area exists, so an override can fill in the panel's widgets.
        // Here it does nothing.
        restoreWidgetValues();

        setErrorMessage(null);
        setMessage(Messages.ImportWizardSecondPage_Prompt);
        // Registers the composite as the page's control, which the wizard needs before it can show
        // the page.
        setControl(topComposite);
        PlatformUI.getWorkbench().getHelpSystem().setHelp(topComposite,
                "com.alrarix.tools.ide.profiler2.ui" + ".export");
    }

    /**
     * Does nothing here. Nothing in this class calls it.
     */
    public void saveWidgetValues() {
    }

    private static final String ID = ImportWizardSourceLookupPage.class
            .getName();

    protected void restoreWidgetValues() {
    }

    /**
     * Create a push button under the specified parent, with the specified
     * label and the specific image.
     * 
     * @param parent
     *            the parent widget for the button
     * @param label
     *            the label of the button or null
     * @param image
     *            the image of the button or null
     * @return the new button
     */
    protected Button createPushButton(Composite parent, String label,
            Image image) {
        Button button = new Button(parent, SWT.PUSH);
        button.setFont(parent.getFont());
        if (image != null)
            button.setImage(image);
        if (label != null)
            button.setText(label);
        GridData gd = new GridData();
        button.setLayoutData(gd);
        return button;
    }

    /**
     * determinePageCompletion always returns true, so this always marks the page complete and
     * clears the page message.
     */
    protected void updatePageCompletion() {
        boolean pageComplete = determinePageCompletion();
        setPageComplete(pageComplete);
        if (pageComplete) {
            setMessage(null);
        }
    }

    private boolean determinePageCompletion() {
        return true;
    }

    /**
     * Each call creates a new director through the helper, with null as its argument, and stores
     * it in fDirector. The panel is then created on that director and initialized from it, so the
     * panel and getSourceLookupDirector share one director.
     */
    protected Control createSourcePathsArea(Composite parent) {
        Composite sourcePathComposite = new Composite(parent, SWT.NONE);
        fDirector = SourceLookupHelper.createNewSourceLookup(null);
        GridLayout sourcePathLayout = new GridLayout();
        sourcePathComposite.setLayout(sourcePathLayout);
        GridData gd = new GridData(GridData.FILL_BOTH);
        sourcePathComposite.setLayoutData(gd);
        sourcePathComposite.setFont(parent.getFont());
        fPanel = new SourceLookupPanel2();
        fPanel.createControl(sourcePathComposite);
        fPanel.initializeFrom(fDirector);
        ILaunchConfiguration config = fDirector.getLaunchConfiguration();

        // The director may have no launch configuration. An error is shown only when one exists
        // and is read-only.
        if (config != null && config.isReadOnly())
        	setErrorMessage("Config " + config.getName() + " is read only");
        // The area uses the panel's help context, while createControl gives the whole page a
        // separate ".export" help context.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(sourcePathComposite, fPanel.getHelpContextId());
        return sourcePathComposite;
    }


    /**
     * Delegates to the panel, so createControl must have run first or fPanel is null. It always
     * reports success.
     */
    public boolean performApply() {
        fPanel.performApply();
        return true;
    }

}
