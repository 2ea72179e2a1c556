/*
 * Lets the user pick the page new editors open on, how two build steps prompt, and whether the
 * component wizard is enabled. Widgets start from the stored UI preferences. performOk writes all
 * four back, while performDefaults only resets the widgets, so defaults are stored on the next OK.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import com.alrarix.tools.utils.ui.jface.IRadioGroup;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import org.eclipse.jface.preference.PreferencePage;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPreferencePage;

/**
 * Preference page for editor-related settings.
 */
public class EditorsPreferencePage extends PreferencePage implements
		IWorkbenchPreferencePage {
	private IRadioGroup<String> defaultPage;
	private PromptPreferenceButtonModel saveBeforeBuild;
	private PromptPreferenceButtonModel copyBuildfileBeforeBuild;
	private Button enableComponentWizard;
	
	public EditorsPreferencePage() {
		super("Editors");
	}

	@Override
	protected Control createContents(Composite parent) {
		UIFactory factory = UIFactory.on(parent, null);
		
		UIFactory.fill(factory.composite(1), true, true);
		
		// Two columns for the two radio buttons; each section is closed by the following pop, and
		// the last pop returns the outer composite.
		factory.section("Default page to open for new files", 2);
		defaultPage = UIFactory.radioGroup(
				UIPreferences.getDefaultEditorPage(),
				new Button[] {
				factory.radio("Contents (graphical view)", "contentsPage", UIFactory.DEFAULT_CALLBACK),
				factory.radio("Source (text view)", "sourcePage", UIFactory.DEFAULT_CALLBACK)});
		factory.pop();
		
		// Three columns for the Never, Always and Prompt radios the model creates.
		factory.section("Save dirty editor before building", 3);
		saveBeforeBuild = new PromptPreferenceButtonModel("build.saveBefore");
		saveBeforeBuild.createControls(factory);
		factory.pop();

		factory.section("In a BSP, copy build file before building the image", 3);
		copyBuildfileBeforeBuild = new PromptPreferenceButtonModel("build.copyBuildfile");
		copyBuildfileBeforeBuild.createControls(factory);
		factory.pop();

		factory.section("Component-based editing", 1);
		// Starts from the stored setting, which the initializer defaults to false.
		enableComponentWizard = factory.checkbox("Enable component wizard (experimental)",
				UIPreferences.isComponentWizardEnabled());
		factory.pop();
		
		return factory.pop();
	}
	
	@Override
	public boolean performOk() {
		// Stores "contentsPage" or "sourcePage", the values given to the two radios.
		UIPreferences.setDefaultEditorPage(defaultPage.getSelection());
		saveBeforeBuild.performApply();
		copyBuildfileBeforeBuild.performApply();
		UIPreferences.setComponentWizardEnabled(enableComponentWizard.getSelection());
		
		return super.performOk();
	}
	
	@Override
	protected void performDefaults() {
		// These values match the defaults set by the preference initializer.
		defaultPage.setSelection("contentsPage");
		saveBeforeBuild.performDefaults();
		copyBuildfileBeforeBuild.performDefaults();
		enableComponentWizard.setSelection(false);
		
		super.performDefaults();
	}
	
	@Override
	public void init(IWorkbench workbench) {
		// pass
	}
}
