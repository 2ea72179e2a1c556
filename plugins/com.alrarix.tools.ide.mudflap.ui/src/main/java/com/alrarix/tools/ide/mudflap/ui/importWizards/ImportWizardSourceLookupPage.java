/*
 * Builds a wizard page that shows a source lookup panel bound to a new C source lookup director.
 * createControl builds the outer composite and calls createSourcePathsArea, which creates the
 * director and the panel and initializes the panel from that director. The wizard reads the
 * director back through getSourceLookupDirector. performApply pushes the panel's state out, so it
 * must run after createControl, because the panel only exists once that has run.
 */
package com.alrarix.tools.ide.mudflap.ui.importWizards;

import com.alrarix.tools.ide.qde.ui.sourcelookup.SourceLookupPanel2;

import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupDirector;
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

public class ImportWizardSourceLookupPage extends WizardPage
{
    /**
     * Both fields stay null until createSourcePathsArea runs inside createControl, so performApply
     * and getSourceLookupDirector depend on the page control having been created first.
     */
    private SourceLookupPanel2 fPanel;
    private ISourceLookupDirector fDirector;
    /**
     * Returns the director the panel was initialized from, or null if the page control was never
     * created.
     */
    public final ISourceLookupDirector getSourceLookupDirector() { return fDirector; }

    protected ImportWizardSourceLookupPage(String pageName)
    {
        super(pageName);
    }

    public void createControl(Composite parent)
    {
        // Sets up the font metrics that JFace dialog-unit conversions use, so it runs before any
        // widget is built.
        initializeDialogUnits(parent);

        Composite composite = new Composite(parent, SWT.NONE);
        composite.setLayout(new GridLayout());
        composite.setLayoutData(new GridData(GridData.VERTICAL_ALIGN_FILL
                | GridData.HORIZONTAL_ALIGN_FILL));
        composite.setFont(parent.getFont());

        setTitle(Messages.ImportWizardBinaryLookupPage_BinaryPathTitle);

        createSourcePathsArea(composite);

        restoreWidgetValues();

        setErrorMessage(null);
        setMessage(Messages.ImportWizardSecondPage_Prompt);
        // JFace needs the page's top control registered before the wizard can show the page.
        setControl(composite);

        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
                "com.alrarix.tools.ide.mudflap.ui" + ".export");//$NON-NLS-1$ //$NON-NLS-2$
    }

    public void saveWidgetValues()
    {
    }

    private static final String ID = ImportWizardSourceLookupPage.class
            .getName();

    protected void restoreWidgetValues()
    {
    }

    /**
     * The image and the label are each optional, and a null one is simply not set; the button gets
     * a default GridData, so it keeps its preferred size in a GridLayout parent.
     */
    protected Button createPushButton(Composite parent, String label,
            Image image)
    {
        Button button = new Button(parent, SWT.PUSH);
        button.setFont(parent.getFont());
        if (image != null) button.setImage(image);
        if (label != null) button.setText(label);
        GridData gd = new GridData();

        button.setLayoutData(gd);
        return button;
    }

    protected void updatePageCompletion()
    {
        // determinePageCompletion returns true, so every call marks the page complete and clears
        // the message.
        boolean pageComplete = determinePageCompletion();
        setPageComplete(pageComplete);
        if (pageComplete)
        {
            setMessage(null);
        }
    }

    private boolean determinePageCompletion()
    {
        return true;
    }

    protected Control createSourcePathsArea(Composite parent)
    {
        Composite composite = new Composite(parent, SWT.NONE);
        // A new director is created on each call, so the panel and getSourceLookupDirector always
        // refer to this latest instance.
        fDirector = new CSourceLookupDirector();
        GridLayout layout;
        layout = new GridLayout();
        composite.setLayout(layout);
        GridData data = new GridData(GridData.FILL_BOTH);
        composite.setLayoutData(data);
        composite.setFont(parent.getFont());
        fPanel = new SourceLookupPanel2();

        fPanel.createControl(composite);
        // The panel's controls must exist before it is initialized from the director, hence the
        // createControl then initializeFrom order.
        fPanel.initializeFrom(fDirector);
        ILaunchConfiguration config = fDirector.getLaunchConfiguration();
        // A director may carry no launch configuration, so the read-only error is reported only
        // when one is present.
        if (config != null && config.isReadOnly())
        {
            setErrorMessage("Config " + config.getName() + " is read only");
        }
        // The inner area gets the panel's own help context, while createControl assigns the
        // wizard's context to the outer composite.
        PlatformUI.getWorkbench().getHelpSystem().setHelp(composite,
                fPanel.getHelpContextId());
        return composite;
    }

    /**
     * Throws a NullPointerException if called before createControl, since fPanel is assigned
     * there; otherwise it always reports success.
     */
    public boolean performApply()
    {
        fPanel.performApply();
        return true;
    }

}
