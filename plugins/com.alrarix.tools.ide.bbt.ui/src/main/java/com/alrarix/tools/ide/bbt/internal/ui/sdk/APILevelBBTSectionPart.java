/*
 * A collapsible form section that lets the user either inherit the API level from the project
 * settings or enter an explicit platform version, and writes that choice into an AppDescriptor
 * model. Both radio buttons and the version text field route their events to update(), which
 * unsets or sets the descriptor's platform version feature and shows or hides the explicit-version
 * row. update() writes to the descriptor stored by doSetFormInput, so form input has to arrive
 * before the user can edit. valueChanged converts Version values for the same feature, and the two
 * problem methods attach validation messages for it to the text field.
 */
package com.alrarix.tools.ide.bbt.internal.ui.sdk;

import com.google.common.base.Predicate;
import com.google.common.base.Supplier;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptor;
import com.alrarix.tools.bbt.appdescriptor.AppDescriptorPackage;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.forms.BBTSectionPart;
import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.validation.ProblemManager;
import com.alrarix.tools.bbt.xml.internal.ui.editor.bbtxml.validation.ProblemManager.ProblemKey;
import com.alrarix.tools.bbt.xml.internal.ui.util.FormFactory;
import com.alrarix.tools.ide.bbt.internal.ui.nls.Messages;
import com.alrarix.tools.utils.StringUtil;

import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.ModifyEvent;
import org.eclipse.swt.events.ModifyListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.forms.widgets.Section;
import org.osgi.framework.Version;

public class APILevelBBTSectionPart extends BBTSectionPart {

    /**
     * Sentinel version compared in valueChanged; a value equal to it is never written to the
     * descriptor.
     */
    private static final Version ERROR_VERSION = new Version(Integer.MAX_VALUE, Integer.MAX_VALUE, Integer.MAX_VALUE);

    /**
     * Supplier for the SDK descriptor; stored here but not read by any method in this class.
     */
    private final Supplier<IBlackBerryTabletSDKDescriptor> sdk;

    private AppDescriptor app;

    private Button useProjectButton;

    private Text explicitVersionText;

    private Label explicitVersionLabel;

    private Button setExplicitlyButton;

    public APILevelBBTSectionPart(FormFactory factory, Supplier<IBlackBerryTabletSDKDescriptor> sdk) {
        super(factory.section(Messages.APILevelBBTSectionPart_API_Level, Section.TWISTIE));
        this.sdk = sdk;

        Composite contents = factory.composite(2);

        {
            // One listener is shared by both radio buttons, so selecting either one re-runs
            // update() and rewrites the model from the current widget state.
            SelectionAdapter selectionToggleListener = new SelectionAdapter() {

                @Override
                public void widgetSelected(SelectionEvent e) {
                    update();
                }
            };

            useProjectButton = new Button(contents, SWT.RADIO);
            useProjectButton.setText(Messages.APILevelBBTSectionPart_Use_Project_Settings_API_Level);
            GridData gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            useProjectButton.setLayoutData(gd);
            useProjectButton.addSelectionListener(selectionToggleListener);

            setExplicitlyButton = new Button(contents, SWT.RADIO);
            setExplicitlyButton.setText(Messages.APILevelBBTSectionPart_Set_Platform_Version);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            gd.horizontalSpan = 2;
            setExplicitlyButton.setLayoutData(gd);
            setExplicitlyButton.addSelectionListener(selectionToggleListener);

            explicitVersionLabel = new Label(contents, SWT.NONE);
            explicitVersionLabel.setText(Messages.APILevelBBTSectionPart_Platform_Vers);
            gd = new GridData();
            gd.horizontalIndent = 30;
            explicitVersionLabel.setLayoutData(gd);

            explicitVersionText = new Text(contents, SWT.BORDER);
            gd = new GridData(GridData.FILL_HORIZONTAL);
            explicitVersionText.setLayoutData(gd);
            // Every keystroke in the version field goes straight through update() into the
            // descriptor, so the model tracks the text without a separate apply step.
            explicitVersionText.addModifyListener(new ModifyListener() {

                @Override
                public void modifyText(ModifyEvent e) {
                    update();
                }
            });

        }

        factory.done();
        factory.done();
    }

    /**
     * The radio state decides the model value: "use project" unsets the feature entirely rather
     * than storing an empty string, while "set explicitly" stores the trimmed text.
     */
    private void update() {
        if (useProjectButton.getSelection()) {
            explicitVersionLabel.setVisible(false);
            explicitVersionText.setVisible(false);
            app.eUnset(AppDescriptorPackage.Literals.CONTAINER__PLATFORM_VERSION);
        }
        else {
            explicitVersionLabel.setVisible(true);
            explicitVersionText.setVisible(true);
            // Trimming means an entry such as " 2.0 " is stored as "2.0".
            String value = StringUtil.safeTrim(explicitVersionText.getText());
            app.eSet(AppDescriptorPackage.Literals.CONTAINER__PLATFORM_VERSION, value);
        }
    }

    /**
     * Loads the radio state and text from the descriptor's platform version; a blank or missing
     * version selects "use project settings" and hides the explicit row. Inputs that are not
     * AppDescriptor instances are ignored and leave the previous descriptor in place.
     */
    @Override
    protected void doSetFormInput(Object input) {
        if (input instanceof AppDescriptor) {
            app = (AppDescriptor) input;
            String platformVersion = app.getPlatformVersion();
            if (StringUtil.isBlank(platformVersion)) {
                useProjectButton.setSelection(true);
                setExplicitlyButton.setSelection(false);
                // Setting the text can fire the modify listener, which runs update() with "use
                // project" already selected and so unsets the feature again.
                explicitVersionText.setText("");
                explicitVersionLabel.setVisible(false);
                explicitVersionText.setVisible(false);
            }
            else {
                useProjectButton.setSelection(false);
                setExplicitlyButton.setSelection(true);
                // In this branch visibility is not set directly; the modify listener's call to
                // update() shows the row because the explicit button is now selected.
                explicitVersionText.setText(platformVersion);
            }
        }
    }

    /**
     * Returns at once until a descriptor has been set. For any feature other than the platform
     * version, the value is written unchanged.
     */
    void valueChanged(EStructuralFeature property, Object value) {
        if (null == app) {
            return;
        }

        switch (property.getFeatureID()) {
            case 12: // platform version feature
                // Example: Version 0.0.0 (the empty version) unsets the feature, 1.2.3 is stored
                // as the string "1.2.3", and a value equal to ERROR_VERSION leaves the model
                // untouched.
                if (Version.emptyVersion.equals(value)) {
                    app.eUnset(property);
                }
                else if (!ERROR_VERSION.equals(value)) {
                    app.eSet(property, value.toString());
                }
                break;

            default:
                app.eSet(property, value);
                break;
        }
    }

    @Override
    public Predicate<? super ProblemKey> getProblemFilter() {
        // Limits the problems handed to this section to those on the platform version feature.
        return select(AppDescriptorPackage.Literals.CONTAINER__PLATFORM_VERSION);
    }

    @Override
    public void presentProblems(ProblemManager manager, Iterable<? extends ProblemKey> problems) {
        for (ProblemKey next : problems) {
            // Only problems whose feature is the platform version of the container class get
            // messages on the text field; any other classifier or feature falls through and is
            // ignored.
            switch (next.getFeature().getEContainingClass().getClassifierID()) {
                case 1: { // container class
                    switch (next.getFeature().getFeatureID()) {
                        case 12: { // platform version feature
                            addMessages(manager, next, explicitVersionText);
                            break;
                        }
                    }
                    break;
                }
            }
        }
    }

}
