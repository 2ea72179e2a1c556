/*
 * An Eclipse preference page that edits core-plugin preferences through radio-button groups: four
 * always/never/prompt choices and one yes/no choice about building referenced projects.
 * createContents builds every group and loads the current stored values, performDefaults reloads
 * the plugin's default values into the same controls, and performOk writes the selections back and
 * saves the plugin preferences. Most three-way choices are stored as two booleans, a prompt flag
 * and a proceed flag, while the reindex choice is stored as one int. setRadioButtonsState turns a
 * flag pair into the radio value. The referenced-build group is enabled only while the rebuild
 * choice is not "never".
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

public class GeneralPreferencesPage extends PreferencePage implements
		IWorkbenchPreferencePage {

	/**
	 * Rebuild choice; its selection also drives whether fRBBuildReferencedArea is enabled.
	 */
	protected RadioButtonsArea fRBRebuildOnPropertesChangeArea;

	/**
	 * Yes/no group; "yes" is created first, so index 0 means build referenced projects.
	 */
	protected RadioButtonsArea fRBBuildReferencedArea;

	/**
	 * Reindex choice, persisted as an int rather than as two booleans.
	 */
	protected RadioButtonsArea fRBReindexOnIndexPropertesChangeArea;

	protected RadioButtonsArea fRBChkDepCleanArea;
	
	private RadioButtonsArea fRBRemoveLaunchConfigurationsIfProjectRemovedArea;
	
	/**
	 * All fields must already be set by createContents, since each group is read without a null
	 * check.
	 */
	public boolean performOk() {
		Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();

		String selection = fRBRebuildOnPropertesChangeArea.getSelectedValue();

		// "prompt" gives prompt_for_rebuild=true and rebuild_after_changes=false, "always" gives
		// the reverse, and "never" sets both false, so the two flags are never true together from
		// this page.
		pref.setValue("prompt_for_rebuild", "prompt" //$NON-NLS-1$
				.equals(selection)); //$NON-NLS-1$

		pref.setValue("rebuild_after_changes", "always" //$NON-NLS-1$
				.equals(selection)); //$NON-NLS-1$

		// Uses the index rather than the value string, relying on "yes" being the first entry.
		pref.setValue("build-referenced", fRBBuildReferencedArea.getSelectedIndex() == 0); //$NON-NLS-1$

		selection = fRBReindexOnIndexPropertesChangeArea.getSelectedValue();

		// Encoded by getNeverAlwaysPromptIndex so it matches the 0/1/2 values read back in
		// createContents and performDefaults.
		pref.setValue("reindex_after_changes", //$NON-NLS-1$
				getNeverAlwaysPromptIndex(selection));
		
		selection = fRBRemoveLaunchConfigurationsIfProjectRemovedArea.getSelectedValue();
		
		pref.setValue("prompt_for_remove_launch_configs", //$NON-NLS-1$
				"prompt".equals(selection)); //$NON-NLS-1$
		
		pref.setValue("remove_launch_configs", //$NON-NLS-1$
				"always".equals(selection)); //$NON-NLS-1$
		
		selection = fRBChkDepCleanArea.getSelectedValue();
		
		pref.setValue("depchk.prompt", //$NON-NLS-1$
				"prompt".equals(selection)); //$NON-NLS-1$

		pref.setValue("depchk.clean", //$NON-NLS-1$
				"always".equals(selection)); //$NON-NLS-1$
		
		// Without this call the values are set only in memory and are not persisted.
		QdeCorePlugin.getDefault().savePluginPreferences();

		return true;
	}

	/**
	 * Maps "never" to 0, "always" to 1 and anything else, including "prompt" or null, to 2.
	 */
	private static int getNeverAlwaysPromptIndex(String setting) {
		return "never".equals(setting) ? 0 : "always".equals(setting) ? 1 : 2; //$NON-NLS-1$ //$NON-NLS-2$
	}

	public void performDefaults() {
		Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();

		boolean prompt, buildReferenced, proceed;

		prompt = pref.getDefaultBoolean("prompt_for_rebuild"); //$NON-NLS-1$

		buildReferenced = pref.getDefaultBoolean("build-referenced"); //$NON-NLS-1$
		
		proceed = pref.getDefaultBoolean("rebuild_after_changes"); //$NON-NLS-1$

		setRadioButtonsState(fRBRebuildOnPropertesChangeArea, prompt, proceed);
		
		// The default boolean is turned back into the group's value strings "yes"/"no".
		fRBBuildReferencedArea.setSelectValue( buildReferenced ? "yes" : "no"); //$NON-NLS-1$ //$NON-NLS-2$
		// When restoring defaults, the referenced-build choice is enabled unless the default
		// rebuild choice is never.
		fRBBuildReferencedArea.setEnabled(prompt || proceed);

		// Decoded by setRadioButtonsState: 2 gives prompt, 1 gives (false, true) and so "always",
		// and 0 gives (false, false) and so "never".
		int reindex = pref
				.getDefaultInt("reindex_after_changes"); //$NON-NLS-1$
		setRadioButtonsState(fRBReindexOnIndexPropertesChangeArea,
				reindex == 2/* prompt */, reindex != 0/* never */);

		// The local flags are reused for each group, so each pair is read right before its own
		// setRadioButtonsState call.
		prompt = pref
				.getDefaultBoolean("prompt_for_remove_launch_configs"); //$NON-NLS-1$

		proceed = pref
				.getDefaultBoolean("remove_launch_configs"); //$NON-NLS-1$

		setRadioButtonsState(fRBRemoveLaunchConfigurationsIfProjectRemovedArea,
				prompt, proceed);
		
		prompt = pref
				.getDefaultBoolean("depchk.prompt"); //$NON-NLS-1$

		proceed = pref
				.getDefaultBoolean("depchk.clean"); //$NON-NLS-1$

		setRadioButtonsState(fRBChkDepCleanArea, prompt, proceed);
		
	}

	public Control createContents(Composite parent) {
		// Main composite
		Composite composite = ControlFactory.createComposite(parent, 1);

		// Make group for build options
		Group rebuildOptionsArea = ControlFactory.createGroup(composite,
				Messages
						.getString("GeneralPreferencesOptionsBlock.groupOnPropertiesChanged"), //$NON-NLS-1$
				1);

		// Create control for re-build on savings changes in Project Properties
		// dialog
		ControlFactory
				.createLabel(
						rebuildOptionsArea,
						Messages
								.getString("GeneralPreferencesOptionsBlock.labelRebuild")); //$NON-NLS-1$

		// Entries are always, never, prompt in that order, so index 1 is "never"; the listener
		// below depends on this order.
		fRBRebuildOnPropertesChangeArea = new RadioButtonsArea(
				rebuildOptionsArea,
				null,
				3,
				new String[][] {
						{
								Messages
										.getString("GeneralPreferencesOptionsBlock.always"), "always" }, { //$NON-NLS-1$ //$NON-NLS-2$
								Messages
										.getString("GeneralPreferencesOptionsBlock.never"), "never" }, { //$NON-NLS-1$ //$NON-NLS-2$
								Messages
										.getString("GeneralPreferencesOptionsBlock.prompt"), "prompt" } //$NON-NLS-1$ //$NON-NLS-2$
				});
		
		fRBRebuildOnPropertesChangeArea.addSelectionListener(
			new SelectionAdapter() {
				
				public void widgetSelected(SelectionEvent e) {
					// Disables the referenced-build group only while "never" (index 1) is
					// selected. The field is assigned further down, but the listener runs only on
					// a later user selection.
					fRBBuildReferencedArea.setEnabled( 1 != fRBRebuildOnPropertesChangeArea.getSelectedIndex());
				}				
			}
		);
		
		// Adds vertical spacing inside the rebuild group between its two choices.
		ControlFactory.insertSpace(rebuildOptionsArea, 1, 10);
		
		// Create control for builing referenced projects
		ControlFactory
				.createLabel(
						rebuildOptionsArea,
						Messages
								.getString("GeneralPreferencesOptionsBlock.labelBuildReferenced")); //$NON-NLS-1$

		fRBBuildReferencedArea = new RadioButtonsArea(
				rebuildOptionsArea,
				null,
				2,
				new String[][] {
						{
								Messages
										.getString("GeneralPreferencesOptionsBlock.buildReferenced"), "yes" }, { //$NON-NLS-1$ //$NON-NLS-2$
								Messages
										.getString("GeneralPreferencesOptionsBlock.noBuildReferenced"), "no" } //$NON-NLS-1$ //$NON-NLS-2$
				});

		// Initialize controls
		Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();

		boolean prompt, proceed;

		prompt = pref.getBoolean("prompt_for_rebuild"); //$NON-NLS-1$
		
		// A prompt setting counts as proceeding here, so the check below disables the
		// referenced-build group only for "never".
		proceed = prompt || pref.getBoolean("rebuild_after_changes"); //$NON-NLS-1$

		setRadioButtonsState(fRBRebuildOnPropertesChangeArea, prompt, proceed);
		
		if(!proceed) {
			fRBBuildReferencedArea.setEnabled(false);
		}
		
		// The initial true is always replaced by the stored value on the next line.
		boolean buildReferenced = true;
		
		buildReferenced = pref.getBoolean("build-referenced"); //$NON-NLS-1$
		
		fRBBuildReferencedArea.setSelectValue( buildReferenced ? "yes" : "no"); //$NON-NLS-1$ //$NON-NLS-2$

		// Unlike the rebuild controls, this and the later groups are titled areas placed directly
		// on the main composite.
		fRBReindexOnIndexPropertesChangeArea = new RadioButtonsArea(
				composite,
				Messages
						.getString("GeneralPreferencesOptionsBlock.groupOnIndexPropertiesChanged"), //$NON-NLS-1$
				3,
				new String[][] {
						{
								Messages
										.getString("GeneralPreferencesOptionsBlock.always"), "always" }, { //$NON-NLS-1$ //$NON-NLS-2$
								Messages
										.getString("GeneralPreferencesOptionsBlock.never"), "never" }, { //$NON-NLS-1$ //$NON-NLS-2$
								Messages
										.getString("GeneralPreferencesOptionsBlock.prompt"), "prompt" } //$NON-NLS-1$ //$NON-NLS-2$
				});

		// Uses the same 0/1/2 encoding that performOk writes.
		int reindex = pref
				.getInt("reindex_after_changes"); //$NON-NLS-1$

		setRadioButtonsState(fRBReindexOnIndexPropertesChangeArea,
				reindex == 2/* prompt */, reindex != 0/* never */);
		
		fRBRemoveLaunchConfigurationsIfProjectRemovedArea = new RadioButtonsArea(
				composite,
				Messages
						.getString("GeneralPreferencesOptionsBlock.groupRemoveLaunchConfigsLabel"), //$NON-NLS-1$
				3,
				new String[][] {
						{
								Messages
										.getString("GeneralPreferencesOptionsBlock.always"), "always" }, { //$NON-NLS-1$ //$NON-NLS-2$
								Messages
										.getString("GeneralPreferencesOptionsBlock.never"), "never" }, { //$NON-NLS-1$ //$NON-NLS-2$
								Messages
										.getString("GeneralPreferencesOptionsBlock.prompt"), "prompt" } //$NON-NLS-1$ //$NON-NLS-2$
				});
		
		// These flags are passed unchanged; if both are stored true, setRadioButtonsState still
		// picks "prompt".
		prompt = pref
				.getBoolean("prompt_for_remove_launch_configs"); //$NON-NLS-1$
		
		proceed = pref
				.getBoolean("remove_launch_configs"); //$NON-NLS-1$

		setRadioButtonsState(fRBRemoveLaunchConfigurationsIfProjectRemovedArea,
				prompt, proceed);
		
		fRBChkDepCleanArea = new RadioButtonsArea(
				composite,
				Messages
						.getString("GeneralPreferencesOptionsBlock.groupCleanAfterChangeCheckDepMode"), //$NON-NLS-1$
				3,
				new String[][] {
						{
								Messages
										.getString("GeneralPreferencesOptionsBlock.always"), "always" }, { //$NON-NLS-1$ //$NON-NLS-2$
								Messages
										.getString("GeneralPreferencesOptionsBlock.never"), "never" }, { //$NON-NLS-1$ //$NON-NLS-2$
								Messages
										.getString("GeneralPreferencesOptionsBlock.prompt"), "prompt" } //$NON-NLS-1$ //$NON-NLS-2$
				});
		
		prompt = pref
				.getBoolean("depchk.prompt"); //$NON-NLS-1$
		
		proceed = pref
				.getBoolean("depchk.clean"); //$NON-NLS-1$

		// Same flag-pair mapping, so this group's selection round-trips through performOk's depchk
		// keys.
		setRadioButtonsState(fRBChkDepCleanArea,
				prompt, proceed);
				
		return composite;
	}

	/**
	 * Prompt takes precedence: (true, anything) selects "prompt", (false, true) selects "always"
	 * and (false, false) selects "never".
	 */
	private void setRadioButtonsState(RadioButtonsArea rbArea, boolean prompt,
			boolean proceed) {
		if (!prompt) {
			if (proceed) {
				rbArea.setSelectValue("always"); //$NON-NLS-1$
			} else {
				rbArea.setSelectValue("never"); //$NON-NLS-1$
			}
		} else {
			rbArea.setSelectValue("prompt"); //$NON-NLS-1$
		}
	}

	/**
	 * Nothing from the workbench is kept; preferences are fetched from the core plugin each time
	 * they are needed.
	 */
	public void init(IWorkbench workbench) {
	}

}
