/*
 * Lets the user choose whether projects are checked for migration at start-up, and how two
 * migration steps prompt. The checkbox and the two three-way prompt models start from stored UI
 * preferences. performOk writes them back, while performDefaults only resets the widgets, so the
 * defaults are stored on the next OK.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import com.alrarix.tools.utils.ui.jface.UIFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for migrating older projects to formats
 * currently supported.
 */
public class MigrationPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {
    private Button onStartup;
    private PromptPreferenceButtonModel deleteFiles;
    private PromptPreferenceButtonModel addNature;
    
    public MigrationPreferencePage() {
        super("Project Migration/Conversion");
    }

    @Override
    protected Control createContents(Composite parent) {
        UIFactory factory = UIFactory.on(parent, null);
        
        UIFactory.fill(factory.composite(1), true, true);
        
        factory.section("General", 1);
        // Initial state is the stored setting, not the default.
        onStartup = factory.checkbox("Check on start-up for projects to migrate.",
                UIPreferences.isMigrateProjectsOnStartup());

        
        factory.pop();
        
        // Three columns hold the Never, Always and Prompt radios the model creates.
        factory.section("Delete old model files after migration", 3);
        deleteFiles = new PromptPreferenceButtonModel("migrateSBProject.deleteFiles");
        deleteFiles.createControls(factory);
        factory.pop();
        
        factory.section("Ensure project nature when opening System Builder files", 3);
        addNature = new PromptPreferenceButtonModel("projectNature.add");
        addNature.createControls(factory);
        factory.pop();
         
        return factory.pop();
    }

    @Override
    public boolean performOk() {
        // The start-up flag is written from the checkbox; each prompt model stores its own key.
        UIPreferences.setMigrateProjectsOnStartup(onStartup.getSelection());
        deleteFiles.performApply();
        addNature.performApply();
        
        return super.performOk();
    }

    @Override
    protected void performDefaults() {
        // Reads the default store, where the initializer puts true; the false fallback applies
        // only if that key is missing.
        onStartup.setSelection(UIPreferences.getDefaults().getBoolean("migrateSBProject.onStartup", false));
        deleteFiles.performDefaults();
        addNature.performDefaults();
        
        super.performDefaults();
    }
    
    @Override
    public void init(IWorkbench workbench) {
        // pass
    }
}
