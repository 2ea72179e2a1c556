/*
 * Shows one integer field for the maximum number of search results, bound to the plugin's
 * preference store. init supplies the store, createContents builds the editor and loads the stored
 * value, and performOk writes it back. initializeDefaults registers the default of 1000 under the
 * same key, so both key literals must stay identical.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.preferences;

import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;

import org.eclipse.jface.preference.FieldEditor;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.IntegerFieldEditor;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SystemProfilerPreferencePage extends PreferencePage implements
        IWorkbenchPreferencePage {

    IntegerFieldEditor fMaxSearchResults;

    public SystemProfilerPreferencePage() {
        super();
    }

    public void init(IWorkbench workbench) {
        setPreferenceStore(SystemProfilerUIPlugin.getDefault()
                .getPreferenceStore());
    }

    protected Control createContents(Composite parent) {
        Composite comp = new Composite(parent, SWT.NONE);
        comp.setLayoutData(new GridData(GridData.FILL_BOTH));
        
        GridLayout layout = new GridLayout(1, false);
        comp.setLayout(layout);
        
        fMaxSearchResults = new IntegerFieldEditor(
                "com.alrarix.tools.ide.SystemProflier.ui.MAXSEARCHRESULTS",
                "Maximum Search Results", comp);

        // Relies on the store set in init; load fills the field from it.
        initEditor(fMaxSearchResults);
        // OK is enabled only while the field holds a valid number.
        fMaxSearchResults.setPropertyChangeListener(new IPropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent event) {
                // Other property events from the editor are ignored.
                if (FieldEditor.IS_VALID.equals(event.getProperty()))
                    setValid(fMaxSearchResults.isValid());
            }
        });
        
        return comp;
    }

    private void initEditor(FieldEditor editor) {
        editor.setPreferencePage(this);
        editor.setPreferenceStore(getPreferenceStore());
        editor.load();
    }

    protected void performDefaults() {
        // Only resets the field to the store default; the store itself is written when OK stores
        // the editor.
        fMaxSearchResults.loadDefault();
        super.performDefaults();
    }

    public boolean performOk() {
        // An invalid entry keeps the page open and nothing is stored.
        if (!fMaxSearchResults.isValid())
            return false;
        fMaxSearchResults.store();
        return super.performOk();
    }

    /**
     * Being static, it needs no page instance; the 1000 set here is what loadDefault restores.
     */
    public static void initializeDefaults(IPreferenceStore store) {
        store.setDefault(
                "com.alrarix.tools.ide.SystemProflier.ui.MAXSEARCHRESULTS", 1000);
    }
}
