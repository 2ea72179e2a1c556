/*
 * Lets the user choose between the default package definition location and a custom file kept in
 * the plugin's preference store. A radio choice toggles a file browse field. On OK the editors
 * write their values first, then a custom file is parsed. If parsing fails, the page shows an
 * error, restores the values captured before the write, and returns false so it stays open.
 */
package com.alrarix.tools.ide.remotepackage.ui.svn.preferences;

import com.alrarix.tools.ide.remotepackage.core.utils.RemotePackageUtils;
import com.alrarix.tools.ide.remotepackage.ui.svn.RemotePackageUiSvnPlugin;
import com.alrarix.tools.utils.ui.preferences.FileBrowseFieldEditor;
import com.alrarix.tools.utils.ui.preferences.GroupFieldEditor;
import com.alrarix.tools.utils.ui.preferences.RadioGroupHeadlessFieldEditor;

import java.io.IOException;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.jface.preference.IPersistentPreferenceStore;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;
import org.xml.sax.SAXException;

/**
 * This page allows a user to specify a package definition file location.
 * 
 */
public class RemotePackageDefinitionPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {

	/**
	 * Assigned only inside the group's createFieldEditors, so it stays null until the field
	 * editors exist; performDefaults depends on that having happened.
	 */
	FileBrowseFieldEditor fileBrowserFiledEditor;
	
	public RemotePackageDefinitionPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
	}

	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.FieldEditorPreferencePage#createFieldEditors()
	 */
	@Override
	protected void createFieldEditors() {
        //should have only one parent
		
		addField(new GroupFieldEditor(Messages.RemotePackageDefinitionPreferencePage_0, Messages.RemotePackageDefinitionPreferencePage_1, getFieldEditorParent()) {

			/* (non-Javadoc)
			 * @see com.alrarix.tools.utils.ui.preferences.GroupFieldEditor#createFieldEditors()
			 */
			@Override
			public void createFieldEditors() {
		        
				// Each inner pair defines one radio choice, and the selection is stored under the
				// default-location flag key.
				final RadioGroupHeadlessFieldEditor radioGroupFieldEditor = new RadioGroupHeadlessFieldEditor(PreferenceConstants.PACKAGE_DEFINITION_FILE_DEFAULT, Messages.RemotePackageDefinitionPreferencePage_2, 1, 
		        		new String[][] { 
		                  { Messages.RemotePackageDefinitionPreferencePage_3, Messages.RemotePackageDefinitionPreferencePage_4},
		                  { Messages.RemotePackageDefinitionPreferencePage_5, Messages.RemotePackageDefinitionPreferencePage_6}}, 
		                  getFieldEditorParent());
		        addField(radioGroupFieldEditor,RemotePackageDefinitionPreferencePage.this); 

	        	
	        	
				fileBrowserFiledEditor = new FileBrowseFieldEditor(PreferenceConstants.PACKAGE_DEFINITION_FILE_LOCATION, Messages.RemotePackageDefinitionPreferencePage_7, getFieldEditorParent());
				
				addField(fileBrowserFiledEditor, RemotePackageDefinitionPreferencePage.this);
				
				// The starting state comes from the stored flag, not from the editor. With the
				// initializer's default of true, the file field opens disabled.
				if (RemotePackageUiSvnPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.PACKAGE_DEFINITION_FILE_DEFAULT)) {
					fileBrowserFiledEditor.setEnabled(false, getFieldEditorParent());
				}

		    	
		    	radioGroupFieldEditor.setPropertyChangeListener(new IPropertyChangeListener()
				{
					public void propertyChange(PropertyChangeEvent evt) {
						String on = (String)evt.getNewValue();
					    // The file field is enabled exactly when the new value equals the text of
					    // RemotePackageDefinitionPreferencePage_8; every other value disables it.
					    boolean enabled = on.equals(Messages.RemotePackageDefinitionPreferencePage_8);
						fileBrowserFiledEditor.setEnabled(enabled, getFieldEditorParent());
					}
				});
		    	
				

			}
			
		});
		

		
	
	}
	
	/* (non-Javadoc)
	 * @see org.eclipse.jface.preference.PreferencePage#performDefaults()
	 */
	protected void performDefaults() {
		super.performDefaults();
		// This matches the restored default, since the default-location flag defaults to true and
		// the file field is then unused.
		fileBrowserFiledEditor.setEnabled(false);
	}
	
	public boolean performOk() {
		IPreferenceStore store = RemotePackageUiSvnPlugin.getDefault().getPreferenceStore();
		// The old values are read before super.performOk writes the editors into the store,
		// because only this copy remains for rolling back.
		boolean previousDefault = store.getBoolean(PreferenceConstants.PACKAGE_DEFINITION_FILE_DEFAULT);
		String previousLocation = store.getString(PreferenceConstants.PACKAGE_DEFINITION_FILE_LOCATION);
		super.performOk();
		
		// Validation runs only when the custom location is chosen; the default location is never
		// parsed here.
		if (!RemotePackageUiSvnPlugin.getDefault().getPreferenceStore().getBoolean(PreferenceConstants.PACKAGE_DEFINITION_FILE_DEFAULT)) {
			String packageDefinitionFile = RemotePackageUiSvnPlugin.getDefault().getPreferenceStore().getString(PreferenceConstants.PACKAGE_DEFINITION_FILE_LOCATION);
			
			//validate file
			try {
				// The parsed result is discarded; only whether parsing throws decides the outcome.
				RemotePackageUtils.parsePackageDefinitionFile(packageDefinitionFile);
				
			} catch (IOException e) {
		        // A read failure and a malformed XML failure get different messages, and returning
		        // false keeps the dialog open.
		        setErrorMessage(Messages.RemotePackageDefinitionPreferencePage_9);
		        restoreStoredValues(store, previousDefault, previousLocation);
		        return false;
			} catch (SAXException e) {
		        setErrorMessage(Messages.RemotePackageDefinitionPreferencePage_10);
		        restoreStoredValues(store, previousDefault, previousLocation);
		        return false;
			}
		}
		
		return true;
	}

	/**
	 * Puts back both values together so the flag and the location never disagree. The store is
	 * saved only when it has pending changes and can persist them.
	 */
	private void restoreStoredValues(IPreferenceStore store, boolean isDefault, String location) {
		store.setValue(PreferenceConstants.PACKAGE_DEFINITION_FILE_DEFAULT, isDefault);
		store.setValue(PreferenceConstants.PACKAGE_DEFINITION_FILE_LOCATION, location);
		if (store.needsSaving() && store instanceof IPersistentPreferenceStore) {
			try {
				((IPersistentPreferenceStore) store).save();
			} catch (IOException e) {
				// The restored values remain in memory and are written with the next save.
			}
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.ui.IWorkbenchPreferencePage#init(org.eclipse.ui.IWorkbench)
	 */
	public void init(IWorkbench workbench) {
		// Gives the field editors the same store that performOk and restoreStoredValues access
		// directly, so their reads and writes match.
		setPreferenceStore(RemotePackageUiSvnPlugin.getDefault().getPreferenceStore());
		setDescription(Messages.RemotePackageDefinitionPreferencePage_11);
	}

}
