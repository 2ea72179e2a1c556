package com.alrarix.tools.ide.profiler2.ui.preferences;

import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.utils.ui.preferences.GroupFieldEditor;
import com.alrarix.tools.utils.ui.preferences.IntegerIndentedFieldEditor;
import com.alrarix.tools.utils.ui.preferences.RadioGroupHeadlessFieldEditor;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * This class represents a preference page that is contributed to the Preferences dialog. By
 * subclassing <samp>FieldEditorPreferencePage</samp>, we can use the field support built into JFace
 * that allows us to create a page that is small and knows how to save, restore and apply itself.
 * <p>
 * This page is used to modify preferences only. They are stored in the preference store that belongs
 * to the main plug-in class. That way, preferences can be accessed directly via the preference
 * store.
 */

public class RefreshPreferencePage extends FieldEditorPreferencePage implements
        IWorkbenchPreferencePage {
    
    /**
     * Returns the stored interval in seconds, 5 by default. The 1..3600 range is enforced only
     * when the value is edited on this page.
     */
    public static int updateInterval() {
        return Activator.getDefault().getPreferenceStore().getInt(PreferenceConstants.P_REFRESH_RATE);
    }
    
    public RefreshPreferencePage() {
        super(FLAT);
    }

    @SuppressWarnings("nls")
	public void createFieldEditors() {
        addField(new GroupFieldEditor("", "&Refreshing", getFieldEditorParent()) {
            public void createFieldEditors() {
                // The label is left empty because the group title already names the setting.
                final RadioGroupHeadlessFieldEditor radioGroupFieldEditor = new RadioGroupHeadlessFieldEditor(
                        PreferenceConstants.P_REFRESH_AUTO, "", 1,
                        new String[][] { { "&Manual refresh", "false" }, // 
                                { "&Automatic refresh", "true" }, // 
                        }, getFieldEditorParent());
                addField(radioGroupFieldEditor, RefreshPreferencePage.this);
                final IntegerIndentedFieldEditor integerFieldEditor = new IntegerIndentedFieldEditor(
                        PreferenceConstants.P_REFRESH_RATE, "Refresh &interval (in seconds)",
                        getFieldEditorParent());
                // Values outside 1..3600 seconds make the field invalid, so the page will not
                // accept them.
                integerFieldEditor.setValidRange(1, 3600);
                addField(integerFieldEditor, RefreshPreferencePage.this);
                radioGroupFieldEditor.setPropertyChangeListener(new IPropertyChangeListener() {

                    public void propertyChange(PropertyChangeEvent evt) {
                        // The choice values are the strings "true" and "false". Automatic refresh
                        // enables the interval field, and manual refresh disables it.
                        String on = (String) evt.getNewValue();
                        boolean enabled = on.equals("true"); //$NON-NLS-1$
                        integerFieldEditor.setEnabled(enabled, getFieldEditorParent());
                    }
                });
            }
        });
    }

    @SuppressWarnings("nls")
	public void init(IWorkbench workbench) {
        setPreferenceStore(Activator.getDefault().getPreferenceStore());
        setDescription("Set refresh preferences for Execution Time view");
    }
}
