/*
 * Edits two core settings for the workspace or one project: whether libraries required by built
 * binaries are added automatically, and the image target path for them. It uses the inherited
 * self-delegating block. revertLocal loads the stored values into local fields, and selfRefresh
 * shows them, or the workspace values when project settings are off. update copies edits back and
 * validates them, and basicPerformOK writes them.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.preferences;

import com.alrarix.tools.ide.systembuilder.internal.core.preferences.CorePreferences;
import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.ui.jface.UIFactory;

import java.util.Arrays;
import java.util.List;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * Preference page for basic settings of the System Builder,
 * including, currently, whether I add libraries required
 * by binary images that I build.
 */
public class BasicPreferencesPage extends AbstractPreferencePage {
	private static final String PREF_PAGE_ID = "com.alrarix.tools.ide.systembuilder.ui.basic";
	
	private Combo autoAddedLibsPathCombo;

	private Button autoAddReqdLibsCheckbox;
	
	private String autoAddedLibsPath;
	
	private boolean isAutoAddReqdLibs;
	
	private boolean synchronizing;
	
	public BasicPreferencesPage() {
		super("System Builder");
	}

	@Override
	protected String getPageID() {
		return PREF_PAGE_ID;
	}

	@Override
	protected Control selfCreateBlockControl(Composite parent) {
		// Each change the factory reports goes through update, keeping the local fields and the
		// page validity in step with the widgets.
		UIFactory factory = UIFactory.on(parent, new Block<Control>() {
			@Override
			public void apply(Control input) {
				update(input);
			}
		});
		
		factory.composite(1);
		
		List<String> commonLibPaths = Arrays.asList("/proc/boot", "/lib", "/usr/lib");

		factory.label("Image target path for libraries that are added automatically:");
		autoAddedLibsPathCombo = factory.combo(commonLibPaths, UIFactory.INCLUDE_NULL, UIFactory.WRITEABLE);
		trackEnablement(autoAddedLibsPathCombo);
		
		autoAddReqdLibsCheckbox = factory.checkbox("Automatically add libraries required by binaries.",
				CorePreferences.isAutoAddRequiredLibraries(getProject()));
		trackEnablement(autoAddReqdLibsCheckbox);

		revertLocal();
		selfRefresh();
		
		return factory.pop();
	}
	
	@Override
	protected boolean selfInitiallyEnabled() {
		// A project page starts enabled only if the project already overrides either setting; with
		// both at their defaults, its checkbox opens cleared.
		if (super.selfInitiallyEnabled()) {
			return true;
		} else {
			if ((!CorePreferences.isDefaultAutoAddRequiredLibraries(getProject()))
					|| (!CorePreferences.isDefaultAutoAddedLibrariesPath(getProject()))) {
				// either/both settings are non-default
				
				return true;
			} else {
				return false;
			}
		}
	}
	
	/**
	 * On UI change callback.  Updates model data and validates it.
	 * 
	 * @param changed the control that was changed in the UI
	 */
	void update(Control changed) {
		// Skipped while selfRefresh writes to the widgets, so that workspace values shown there
		// are not copied back into the project fields.
		if (synchronizing) {
			return;
		}
		
		isAutoAddReqdLibs = autoAddReqdLibsCheckbox.getSelection();
		autoAddedLibsPath = autoAddedLibsPathCombo.getText().trim();
		
		String error = null;
		
		try {
			// Only a check: any exception from the conversion marks the path invalid.
			Path.newTargetPath(autoAddedLibsPath);
		} catch (Exception e) {
			error = "Invalid path specified for libraries.";
		}
		
		setErrorMessage(error);
		setValid(error == null);
	}
	
	@Override
	protected void selfRefresh() {
		try {
			synchronizing = true;
			
			if (!isShowDefaults()) {
				autoAddedLibsPathCombo.setText(autoAddedLibsPath);
				autoAddReqdLibsCheckbox.setSelection(isAutoAddReqdLibs);
			} else {
				autoAddedLibsPathCombo.setText(CorePreferences.getAutoAddedLibrariesPath(null).toString());
				autoAddReqdLibsCheckbox.setSelection(CorePreferences.isAutoAddRequiredLibraries(null));
			}
		} finally {
			synchronizing = false;
		}
	}
	
	@Override
	protected boolean basicPerformOK() {
		// With project settings off, the project's values are reverted so it falls back to the
		// workspace; the workspace page is always enabled, so it writes both.
		if (!isShowDefaults()) {
			CorePreferences.setAutoAddRequiredLibraries(getProject(), isAutoAddReqdLibs);
			CorePreferences.setAutoAddedLibrariesPath(getProject(), Path.newTargetPath(autoAddedLibsPath));
		} else {
			CorePreferences.revertAutoAddRequiredLibraries(getProject());
			CorePreferences.revertAutoAddedLibrariesPath(getProject());
		}
		
		return super.basicPerformOK();
	}

	@Override
	protected void basicPerformDefaults() {
		// Reverts the stored values at once rather than on OK, then reloads the fields and widgets
		// from them.
		CorePreferences.revertAutoAddRequiredLibraries(getProject());
		CorePreferences.revertAutoAddedLibrariesPath(getProject());
		
		revertLocal();
		selfRefresh();
		
		// Needed: it clears the reverting flag, without which performDefaults would run this
		// method a second time.
		super.basicPerformDefaults();
	}
	
	private void revertLocal() {
		autoAddedLibsPath = CorePreferences.getAutoAddedLibrariesPath(getProject()).toString();
		
		isAutoAddReqdLibs = CorePreferences.isAutoAddRequiredLibraries(getProject());
	}
}
