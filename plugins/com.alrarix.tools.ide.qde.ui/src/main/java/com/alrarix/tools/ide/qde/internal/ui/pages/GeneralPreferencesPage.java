/*
 * Workbench preference page that lets the user choose always, never or prompt for several
 * build-related actions and stores each choice in the core plugin's preferences. createContents
 * builds the radio groups and loads the current values; performOk writes them back and saves;
 * performDefaults reloads the stored defaults. Most choices are stored as a pair of booleans
 * (prompt and proceed), and setRadioButtonsState turns such a pair back into a selection. The
 * reindex choice is stored as an int instead. The build-referenced group depends on the rebuild
 * group: it is disabled while rebuild is set to never.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.ui.Messages;
import com.alrarix.tools.utils.ui.controls.ControlFactory;
import com.alrarix.tools.utils.ui.controls.RadioButtonsArea;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Group;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

public class GeneralPreferencesPage extends PreferencePage implements IWorkbenchPreferencePage {

	protected RadioButtonsArea fRBRebuildOnPropertesChangeArea;
	protected RadioButtonsArea fRBBuildReferencedArea;
	protected RadioButtonsArea fRBReindexOnIndexPropertesChangeArea;

	protected RadioButtonsArea fRBChkDepCleanArea;

	private RadioButtonsArea fRBRemoveLaunchConfigurationsIfProjectRemovedArea;

	/**
	 * Each three-way choice becomes two booleans. For example, prompt gives prompt=true and
	 * proceed=false, always gives false and true, and never gives false and false. Nothing is
	 * written until savePluginPreferences at the end.
	 */
	public boolean performOk() {
		Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();
		String selection = fRBRebuildOnPropertesChangeArea.getSelectedValue();

		pref.setValue("prompt_for_rebuild", "prompt".equals(selection));
		pref.setValue("rebuild_after_changes", "always".equals(selection));
		// Index 0 is the "yes" button, because that is the first entry in the area's label/value
		// table.
		if (fRBBuildReferencedArea.getSelectedIndex() == 0) {
			pref.setValue("build-referenced", true);
		} else {
			pref.setValue("build-referenced", false);
		}

		selection = fRBReindexOnIndexPropertesChangeArea.getSelectedValue();
		pref.setValue("reindex_after_changes", getNeverAlwaysPromptIndex(selection));

		selection = fRBRemoveLaunchConfigurationsIfProjectRemovedArea.getSelectedValue();
		pref.setValue("prompt_for_remove_launch_configs", "prompt".equals(selection));
		pref.setValue("remove_launch_configs", "always".equals(selection));

		selection = fRBChkDepCleanArea.getSelectedValue();
		pref.setValue("depchk.prompt", "prompt".equals(selection));
		pref.setValue("depchk.clean", "always".equals(selection));
		
		QdeCorePlugin.getDefault().savePluginPreferences();
		
		return true;
	}

	/**
	 * Any value other than never or always, including null, maps to 2.
	 */
	private static int getNeverAlwaysPromptIndex(String setting) {
		//0 : don't 1: always 2: prompt
		return "never".equals(setting)?0:("always".equals(setting)?1:2);
	}

	public void performDefaults() {
		Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();

		boolean prompt = pref.getDefaultBoolean(("prompt_for_rebuild"));
		boolean buildReferenced = pref.getDefaultBoolean(("build-referenced"));
		boolean proceed = pref.getDefaultBoolean(("rebuild_after_changes"));

		setRadioButtonsState(fRBRebuildOnPropertesChangeArea, prompt, proceed);
		fRBBuildReferencedArea.setSelectValue(buildReferenced? "yes":"no");
		// Enabled unless the defaults select "never", matching the listener's rule. A default of
		// prompt keeps the area enabled.
		fRBBuildReferencedArea.setEnabled(prompt || proceed);

		int reindex= pref.getDefaultInt(("reindex_after_changes"));
		// The int is rebuilt into the boolean pair. For example, 2 gives prompt, 1 gives (false,
		// true) which is always, and 0 gives never.
		setRadioButtonsState(fRBReindexOnIndexPropertesChangeArea, reindex == 2, reindex != 0);

		prompt = pref.getDefaultBoolean(("prompt_for_remove_launch_configs"));
		proceed = pref.getDefaultBoolean(("remove_launch_configs"));

		setRadioButtonsState(fRBRemoveLaunchConfigurationsIfProjectRemovedArea, prompt, proceed);

		prompt = pref.getDefaultBoolean(("depchk.prompt"));
		proceed = pref.getDefaultBoolean(("depchk.clean"));

		setRadioButtonsState(fRBChkDepCleanArea, prompt, proceed);
	}

	public Control createContents(Composite parent) {
		// 1 column composite
		Composite composite = ControlFactory.createComposite(parent, 1);

		Group rebuildOptionsArea =
			ControlFactory.createGroup(
				composite,
				Messages.getString("GeneralPreferencesOptionsBlock.groupOnPropertiesChanged"),
				1);

		//We need a label
		ControlFactory.createLabel(rebuildOptionsArea, Messages.getString("GeneralPreferencesOptionsBlock.labelRebuild"));

		// The button order is always, never, prompt, so index 1 means never; the listener below
		// relies on this.
		fRBRebuildOnPropertesChangeArea =
			new RadioButtonsArea(
				rebuildOptionsArea,
				null,
				3,
				new String[][] { {Messages.getString("GeneralPreferencesOptionsBlock.always"),"always"}, {Messages.getString("GeneralPreferencesOptionsBlock.never"),"never"}, {Messages.getString("GeneralPreferencesOptionsBlock.prompt"),"prompt"}}
			);

	// building referenced projects is only offered unless rebuild is set to "never"
	fRBRebuildOnPropertesChangeArea.addSelectionListener(new SelectionAdapter() {
	// This runs only on later user clicks, after fRBBuildReferencedArea has been assigned below,
	// so the forward reference is filled by the time it fires.
	public void widgetSelected(SelectionEvent e) {
	fRBBuildReferencedArea.setEnabled(1 != fRBRebuildOnPropertesChangeArea.getSelectedIndex());
	};
	});

	ControlFactory.insertSpace(rebuildOptionsArea, 1, 10);

	//We need a label
	ControlFactory.createLabel(rebuildOptionsArea, Messages.getString("GeneralPreferencesOptionsBlock.labelBuildReferenced"));	


		fRBBuildReferencedArea =
			new RadioButtonsArea(
				rebuildOptionsArea,
				null,
				2,
	new String[][] { {Messages.getString("GeneralPreferencesOptionsBlock.buildReferenced"),"yes"}, {Messages.getString("GeneralPreferencesOptionsBlock.noBuildReferenced"),"no"}}
			);
	Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();

	boolean prompt=pref.getBoolean(("prompt_for_rebuild"));
	// When prompting is stored, proceed is forced to true, so the build-referenced area stays
	// enabled for prompt as well as always.
	boolean proceed= prompt?true: pref.getBoolean(("rebuild_after_changes"));

	setRadioButtonsState(fRBRebuildOnPropertesChangeArea, prompt, proceed);
	if (!proceed) {
	fRBBuildReferencedArea.setEnabled(false);
	}
	boolean buildReferenced=pref.getBoolean("build-referenced");
	fRBBuildReferencedArea.setSelectValue(buildReferenced? "yes":"no");


		fRBReindexOnIndexPropertesChangeArea =
			new RadioButtonsArea(
				composite,
				Messages.getString("GeneralPreferencesOptionsBlock.groupOnIndexPropertiesChanged"),	
				3,
				new String[][] { {Messages.getString("GeneralPreferencesOptionsBlock.always"),"always"}, {Messages.getString("GeneralPreferencesOptionsBlock.never"),"never"}, {Messages.getString("GeneralPreferencesOptionsBlock.prompt"),"prompt"} }
			);
	
	// Stored as 0/1/2, not as a boolean pair, so it uses the same conversion as performDefaults.
	int reindex= pref.getInt(("reindex_after_changes"));
			
			
	setRadioButtonsState(fRBReindexOnIndexPropertesChangeArea, reindex == 2, reindex != 0);

		fRBRemoveLaunchConfigurationsIfProjectRemovedArea =
			new RadioButtonsArea(
				composite,
				Messages.getString("GeneralPreferencesOptionsBlock.groupRemoveLaunchConfigsLabel"),
				3,
				new String[][] { {Messages.getString("GeneralPreferencesOptionsBlock.always"),"always"}, {Messages.getString("GeneralPreferencesOptionsBlock.never"),"never"}, {Messages.getString("GeneralPreferencesOptionsBlock.prompt"),"prompt"} }
			);
	prompt=pref.getBoolean(("prompt_for_remove_launch_configs"));
	proceed= pref.getBoolean(("remove_launch_configs"));

	setRadioButtonsState(fRBRemoveLaunchConfigurationsIfProjectRemovedArea, prompt, proceed);

fRBChkDepCleanArea =
	new RadioButtonsArea(composite, Messages
			.getString("GeneralPreferencesOptionsBlock.groupCleanAfterChangeCheckDepMode"),
		3, new String[][] {
				{ Messages.getString("GeneralPreferencesOptionsBlock.always"),
						"always" },
				{ Messages.getString("GeneralPreferencesOptionsBlock.never"),
						"never" },
				{ Messages.getString("GeneralPreferencesOptionsBlock.prompt"),
						"prompt" } }

	);
	prompt = pref.getBoolean("depchk.prompt");
	proceed = pref.getBoolean("depchk.clean");
	setRadioButtonsState(fRBChkDepCleanArea, prompt, proceed);

	return composite;
	}

	/**
	 * Prompt wins over proceed: (true, false) and (true, true) both select prompt, and only when
	 * prompt is false does proceed choose between always and never.
	 */
	private void setRadioButtonsState(RadioButtonsArea rbArea, boolean prompt, boolean proceed) {
		if (!prompt) {
			if (proceed) {
				rbArea.setSelectValue("always");
			} else {
				rbArea.setSelectValue("never");
			}

		} else {
			rbArea.setSelectValue("prompt");
		}
	}

	public void init(IWorkbench workbench) {}

}
