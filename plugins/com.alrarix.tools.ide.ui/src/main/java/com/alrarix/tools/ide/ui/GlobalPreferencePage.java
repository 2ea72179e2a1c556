/*
 * Preference page that shows the detailed SDK selection block only when either of two workbench
 * activities is enabled, plus a boolean field for prompting a clean when a project's SDK changes.
 * Field editors go into a list that performDefaults and performOk loop over. The selection block
 * is handled separately behind the same activity flag, and its error messages are copied to the
 * page through a listener.
 */
package com.alrarix.tools.ide.ui;

import com.google.common.collect.Lists;

import java.util.List;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.eclipse.ui.PlatformUI;

public class GlobalPreferencePage extends PreferencePage implements IWorkbenchPreferencePage {
    public static final String PREFERENCE_PAGE_ID = "com.alrarix.tools.ide.qnxPreferences";
    private DetailedInstallSelectionBlock installSelectionBlock;
    private List<FieldEditor> fields = Lists.newArrayList();
    /**
     * Evaluated once, when the page object is built, so enabling or disabling those activities
     * later does not change what this page instance shows.
     */
    boolean allowTargetModification = PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getIdentifier("com.alrarix.tools.ide.capabilities.ui.activity.qnxDeveloper").isEnabled()
            || PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getIdentifier("com.alrarix.tools.ide.capabilities.ui.activity.qnxSystemDeveloper").isEnabled();

    public void init(IWorkbench workbench) {
        // Gives the page this plugin's preference store, which add later hands to each field
        // editor.
        setPreferenceStore(QNXIdeUIPlugin.getDefault().getPreferenceStore());
    }

    @Override
    protected Control createContents(Composite parent) {
        setTitle("Global QNX Preferences");
        Composite composite = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginWidth = 0;
        composite.setLayout(layout);

        if (allowTargetModification) {
            installSelectionBlock = new DetailedInstallSelectionBlock();
            installSelectionBlock.addListener(new Listener() {
                public void handleEvent(Event event) {
                    // Copies the block's current error message to the page, or clears it when the
                    // message is null, each time the block reports a change.
                    setErrorMessage(installSelectionBlock.getErrorMessage());
                }
            });
            installSelectionBlock.createContents(composite);
        }

        // add other fields below here
        add(new BooleanFieldEditor("sdkSelection.promptToClean", "Prompt to clean when project SDK selection is changed", composite));
        return composite;
    }

    /**
     * The store must be set before load, because load reads from it; the field is also kept for
     * performDefaults and performOk.
     */
    private void add(FieldEditor field) {
        field.setPreferenceStore(getPreferenceStore());
        fields.add(field);
        field.load();
    }

    @Override
    protected void performDefaults() {
        for (FieldEditor next : fields) {
            next.loadDefault();
        }
        if (allowTargetModification) {
            installSelectionBlock.performDefaults();
        }
    }

    @Override
    public boolean performOk() {
        if (allowTargetModification) {
            // The block is applied before the field editors are stored; the same flag guards it
            // here as in createContents, where the block is otherwise never built.
            installSelectionBlock.performApply();
        }
        for (FieldEditor next : fields) {
            next.store();
        }
        return true;
    }
}
