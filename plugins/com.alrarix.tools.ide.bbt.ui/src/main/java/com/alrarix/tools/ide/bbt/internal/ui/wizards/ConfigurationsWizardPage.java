/*
 * Final wizard page for choosing the initial active build configuration, the assets and
 * public-header folder options, and the target SDK; every choice is written straight into the
 * shared NewProjectDescriptor. The combo lists the common build configuration names only once the
 * descriptor has a template with an artifact type. A listener on the descriptor's "buildStyle" and
 * "template" properties refills the combo and resets both checkboxes whenever earlier pages change
 * those values. In the SDK section, a null target SDK stands for the workspace selection. The page
 * is marked complete as soon as it is built.
 */
package com.alrarix.tools.ide.bbt.internal.ui.wizards;

import com.google.common.collect.ImmutableList;
import com.alrarix.tools.ide.bbt.internal.core.BBTCorePreferences;
import com.alrarix.tools.ide.bbt.internal.core.mbs.NewProjectDescriptor;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.ui.DetailedInstallSelectionBlock;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.jface.IDataSource;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Arrays;

import org.eclipse.cdt.ui.CDTSharedImages;
import org.eclipse.jface.viewers.ComboViewer;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.WizardPage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;

public class ConfigurationsWizardPage extends WizardPage {
    private final NewProjectDescriptor desc;

    /**
     * Supplies the combo's entries: getElements wraps a String array as a list and passes any
     * other input through as an Iterable.
     */
    private static class ConfigurationNamesDataSource extends IDataSource.Array<String> {
        ConfigurationNamesDataSource() {
            super(String.class);
        }
        
        @Override
        public Iterable<? extends String> getElements(Object input) {
            return input instanceof String[] ? Arrays.asList((String[]) input) : (Iterable<? extends String>) input;
        }
        
        @Override
        public Object getImage(String element) {
            // Every configuration entry shows the same configuration icon.
            return CDTSharedImages.getImage("icons/obj16/config.gif");
        }
    }
    
    public ConfigurationsWizardPage(NewProjectDescriptor desc) {
        super("configs", "Additional Build Options", null);
        this.desc = desc;
        setDescription("Select the active build configuration for your project, choose the platform SDK to build with, and set packaging options.");
    }

    public void createControl(Composite parent) {
        UIFactory factory = UIFactory.on(parent, UIFactory.DEFAULT_CALLBACK);
        factory.composite(2);
        factory.label("Active configuration:");
        // The combo is read-only, and each selection is forwarded by name to configNameSelected
        // with a String argument.
        final ComboViewer configs = UIFactory.grab(factory.combo(new ConfigurationNamesDataSource(), UIFactory.NO_FILTER, UIFactory.READ_ONLY, UIFactory.callback(this, "configNameSelected", String.class), UIFactory.DEFAULT_CALLBACK), false, false);
        configs.setInput(getConfigNames());
        configs.setSelection(new StructuredSelection(desc.getInitialActiveConfigurationName()));
        factory.span(2, factory.blank());
        // Starts checked only for application projects whose preference asks for an assets folder,
        // and is disabled for anything else.
        final Button createAssetsFolder = factory.span(2, factory.tooltip(factory.checkbox("Create a folder for assets", desc.isApplication() && BBTCorePreferences.isNewProjectCreateAssetsFolder(), UIFactory.callback(this, "assetsFolderToggled", Boolean.class)), "Create a folder to package the application's resources as assets in the BAR file."));
        createAssetsFolder.setEnabled(desc.isApplication());
        // Pushes the starting checkbox state into the descriptor directly, so the two agree even
        // if the user never toggles it.
        assetsFolderToggled(createAssetsFolder.getSelection());
        final Button createPublicIncludeFolder = factory.span(2, factory.tooltip(factory.checkbox("Create a folder for public headers", desc.isLibrary() && BBTCorePreferences.isNewProjectCreatePublicIncludeFolder(), UIFactory.callback(this, "publicIncludeFolderToggled", Boolean.class)), "Create a folder to export public header files for inclusion by other projects that use this library."));
        createPublicIncludeFolder.setEnabled(desc.isLibrary());
        publicIncludeFolderToggled(createPublicIncludeFolder.getSelection());
        // Clears the stored configuration name and then reads it back, so the combo selects
        // whatever the descriptor reports once cleared rather than a name that may no longer be
        // listed. Both checkboxes are then reset to their preference defaults, discarding any
        // earlier toggles.
        PropertyChangeListener onConfigurationsChanged = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                configs.setInput(getConfigNames());
                desc.setInitialActiveConfigurationName(null);
                configs.setSelection(new StructuredSelection(desc.getInitialActiveConfigurationName()));
                createAssetsFolder.setEnabled(desc.isApplication());
                createAssetsFolder.setSelection(desc.isApplication() && BBTCorePreferences.isNewProjectCreateAssetsFolder());
                assetsFolderToggled(createAssetsFolder.getSelection());
                createPublicIncludeFolder.setEnabled(desc.isLibrary());
                createPublicIncludeFolder.setSelection(desc.isLibrary() && BBTCorePreferences.isNewProjectCreatePublicIncludeFolder());
                publicIncludeFolderToggled(createPublicIncludeFolder.getSelection());
            }
        };
        // One listener serves both properties, since either can change the configuration names and
        // the project kind.
        desc.addPropertyChangeListener("buildStyle", onConfigurationsChanged);
        desc.addPropertyChangeListener("template", onConfigurationsChanged);
        
        createTargetSDKSection(factory, 2);
        
        setControl(factory.pop());
        
        setPageComplete(true);
    }

    private void createTargetSDKSection(UIFactory factory, int columns) {
        final DetailedInstallSelectionBlock isb = new DetailedInstallSelectionBlock();
        
        factory.span(columns, factory.blank());
        
        // Checked means "use the workspace SDK": the block is disabled and reset to the current
        // install, and because it is disabled the target SDK becomes null. Unchecking enables the
        // block and stores its selected install.
        factory.span(columns, factory.checkbox("Use workspace SDK selection", true, new Block<Boolean>() {
            public void apply(Boolean input) {
                isb.setEnabled(!input);
                if (input) {
                    isb.setSelectedInstall(QNXIdePlugin.getCurrentInstall(null));
                }
                desc.setTargetSDK(isb.isEnabled() ? isb.getSelectedInstall() : null);
            }
        }));
        Composite parent = factory.hfill(factory.span(columns, UIFactory.noMargins(factory.composite(1))));
        isb.createContents(parent);
        // Starts disabled to match the checkbox, which starts checked.
        isb.setEnabled(false);
        isb.addListener(new Listener() {
            public void handleEvent(Event event) {
                // Selections in the block reach the descriptor only while the block is enabled;
                // otherwise null is stored.
                desc.setTargetSDK(isb.isEnabled() ? isb.getSelectedInstall() : null);
            }
        });

        factory.pop();
    }

    void configNameSelected(String selection) {
        desc.setInitialActiveConfigurationName(selection);
    }
    
    private Iterable<String> getConfigNames() {
        ImmutableList.Builder<String> result = ImmutableList.builder();
        // Without a template, or with a template that has no artifact type, the list is empty and
        // the combo shows nothing to select.
        if (desc.getTemplate() != null && desc.getTemplate().getArtifactType() != null) {
            result.addAll(NewProjectDescriptor.getCommonBuildConfigurationNames());
        } 
        
        return result.build();
    }
    
    private void assetsFolderToggled(boolean createAssetsFolder) {
        desc.setCreateAssetsFolder(createAssetsFolder);
    }
    
    private void publicIncludeFolderToggled(boolean createPublicIncludeFolder) {
        desc.setCreatePublicIncludeFolder(createPublicIncludeFolder);
    }
}
