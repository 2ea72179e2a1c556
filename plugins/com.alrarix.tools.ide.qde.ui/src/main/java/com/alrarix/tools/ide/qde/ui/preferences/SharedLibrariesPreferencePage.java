/*
 * Preference page holding one checked folder-list editor bound to launch.soLibs in the plugin's
 * preference store. Its accessors expose the editor's items, its checked items and its separator,
 * and parseProp splits a stored value using that separator.
 */
package com.alrarix.tools.ide.qde.ui.preferences;

import com.alrarix.tools.ide.qde.internal.ui.QdeUiPlugin;
import com.alrarix.tools.utils.ui.preferences.FolderListCheckedFieldEditor;
import com.alrarix.tools.utils.ui.preferences.ItemSelectorEditor;

import java.util.Map;

import org.eclipse.jface.preference.FieldEditorPreferencePage;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class SharedLibrariesPreferencePage extends FieldEditorPreferencePage implements IWorkbenchPreferencePage {
	private FolderListCheckedFieldEditor listEditor;

	public SharedLibrariesPreferencePage() {
		super(FieldEditorPreferencePage.GRID);
	}

	@Override
	protected void createFieldEditors() {
		// listEditor is assigned only here, so the accessors below throw NullPointerException
		// until the field editors exist.
		listEditor = new FolderListCheckedFieldEditor(PREF, "Shared libraries paths", getFieldEditorParent()); 
		this.addField(listEditor);
	}
	
	@Override
	public void noDefaultAndApplyButton() {
	  // Overridden so code outside the page hierarchy can hide the Defaults and Apply buttons.
	  super.noDefaultAndApplyButton();
	}

	public void init(IWorkbench workbench) {
		setPreferenceStore(QdeUiPlugin.getDefault().getPreferenceStore());
		setDescription("Set Shared Libraries paths, to be used by Tools as default launch settings");
	}
	
	/**
	 * Reloads the field editors from the preference store.
	 */
	public void load() {
		this.initialize();
	}
	
	public String getListSeparator() {
		return listEditor.getListSeparator();
	}
	public String[] getCheckedItems() {
		return listEditor.getEnabledItems();
	}	
	public String[] getAllItems() {
		return listEditor.getItems();
	}
	public Map parseProp(String value){
		return ItemSelectorEditor.parseString(value, getListSeparator());
	}	
	
	public static final String PREF = "launch.soLibs";
}
