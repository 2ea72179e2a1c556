/*
 * Preference page that lays out field editors in a grid over the plugin's preference store: three
 * boolean settings, stored under the keys given, are loaded and saved by
 * FieldEditorPreferencePage. A plain button added beside them purges the address translator cache
 * at once when clicked, independent of OK, Apply or Cancel.
 */
package com.alrarix.tools.ide.SystemProfiler.addressxlator.properties;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.SPAddressTranslatorPlugin;
import com.alrarix.tools.ide.addresstranslator.core.AddressTranslatorManager;

import org.eclipse.jface.preference.BooleanFieldEditor;
import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class AddressTranslationPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

    public AddressTranslationPreferencePage() {
        super(GRID);
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.PreferencePage#doGetPreferenceStore()
     */
    protected IPreferenceStore doGetPreferenceStore() {        
        // The field editors load and save through this store.
        return SPAddressTranslatorPlugin.getDefault().getPreferenceStore();
    }

    /* (non-Javadoc)
     * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
     */
    protected void createFieldEditors() {
       // Each first argument is the preference key the value is stored under.
       addField(new BooleanFieldEditor("translationEnabled","Enable address translations on new log files",getFieldEditorParent()));
       addField(new BooleanFieldEditor("localDirSearch","Include containing folder for binaries on new log files",getFieldEditorParent()));
       addField(new BooleanFieldEditor("libraryAutoDiscoverWarning","Provide a warning if address translation auto-discovery fails while opening a trace log",getFieldEditorParent()));

       // A plain button, not a field editor, so it has no stored value; the cache is cleared as
       // soon as it is clicked.
       Button b = new Button(getFieldEditorParent(),SWT.NONE);
       b.setText("Purge Translator Cache");
       GridData gd = new GridData(GridData.FILL_HORIZONTAL);
       b.setLayoutData(gd);
       b.addSelectionListener(new SelectionAdapter() {
           public void widgetSelected (SelectionEvent event) {
               AddressTranslatorManager.getAddressTranlationManager().clearAddressTranslatorCache();
           }
       });
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
     */
    public void init(IWorkbench workbench) {
    }



}
