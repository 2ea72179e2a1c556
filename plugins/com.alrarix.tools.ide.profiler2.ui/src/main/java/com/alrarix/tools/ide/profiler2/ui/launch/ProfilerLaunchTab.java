/*
 * Launch-configuration tab that edits profiler launch settings through an embedded preference page
 * backed by a private PreferenceStore. The constructor maps launch attribute keys to preference
 * keys in attMapLP and seeds the store's defaults from the plugin's preference store.
 * initializeFrom copies each attribute from the configuration into the store, performApply flushes
 * the page and writes the store back under the same keys, and setDefaults writes store defaults
 * into a new configuration. The page is only created in createControl, so initializeFrom and
 * performApply depend on createControl having run first.
 */
package com.alrarix.tools.ide.profiler2.ui.launch;

import com.alrarix.tools.ide.SystemProfiler.neutrino.ui.launch.ISystemProfilerLaunchConfigurationConstants;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.preferences.PreferenceInitializer;
import com.alrarix.tools.ide.profiler2.ui.preferences.ProfilerLaunchPreferencePage;
import com.alrarix.tools.ide.qde.ui.launch.QDEAbstractToolLaunchTab;

import java.util.Iterator;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;

public class ProfilerLaunchTab extends QDEAbstractToolLaunchTab {

	private ProfilerLaunchPreferencePage page;
	/**
	 * Created without a file name, so it only holds this tab's values in memory; the page's
	 * editors read and write it.
	 */
	private PreferenceStore store;
	/**
	 * Maps each launch attribute key to the preference key the page uses; getPrefAtt looks keys up
	 * here, and an unmapped key yields null.
	 */
	private Properties attMapLP = new Properties();

	public ProfilerLaunchTab() {
		store = new PreferenceStore();
		IPreferenceStore pluginDef = Activator.getDefault().getPreferenceStore();
		// The initializer fills the store's defaults first, so the loop below can override them
		// with plugin-level values.
		new PreferenceInitializer().intializeDefaultPreferences(store);

		attMapLP.put("com.alrarix.tools.ide.profiler2.core.instrumentationOn", "launch.methodInstr");
		attMapLP.put("com.alrarix.tools.ide.profiler2.core.kernelTracingMode", "launch.kernelTrace");
		attMapLP.put("com.alrarix.tools.ide.profiler2.core.streaming", "launch.streaming");
		attMapLP.put("com.alrarix.tools.ide.profiler2.core.targetFileDelete", "launch.removeTargetFile");
		attMapLP.put("com.alrarix.tools.ide.profiler2.core.targetFilePipe", "launch.usePipe");
		attMapLP.put("com.alrarix.tools.ide.profiler2.core.targetFile", "launch.targetFile");

		attMapLP.put("com.alrarix.tools.ide.profiler2.core.autoStart", "prof.autoStart");
		attMapLP.put("com.alrarix.tools.ide.profiler2.core.stopHooks", "prof.hooks");
		attMapLP.put("com.alrarix.tools.ide.profiler2.core.stopSig", "prof.sigStop");
		attMapLP.put("com.alrarix.tools.ide.profiler2.core.contSig", "prof.sigCont");
		attMapLP.put("com.alrarix.tools.ide.profiler2.core.qpofMethod", "prof.qprofMethod");

		// load values from plugin defaults
		Iterator iterator = attMapLP.values().iterator();
		while (iterator.hasNext()) {
			// Iterates the preference keys (the map's values), not the launch keys.
			String pref = (String) iterator.next();
			// The plugin value is copied as a string when present; since PreferenceStore keeps
			// values as strings, a default of "true" is later read back as true by
			// getDefaultBoolean.
			if (pluginDef.getString(pref) != null)
				store.setDefault(pref, pluginDef.getString(pref));
			else
				store.setDefault(pref, pluginDef.getBoolean(pref));
		}
	}

	private String getPrefAtt(String launchKey) {
		return attMapLP.getProperty(launchKey);
	}

	/**
	 * Only set by createWarningLabel, so it is null until createControl has run.
	 */
	private Label warningLabel;
	
	public void createControl(Composite parent) {
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.H_SCROLL | SWT.V_SCROLL);
		GridData csgd = new GridData(GridData.FILL_BOTH);
		sc.setLayoutData(csgd);
		
		Composite comp = new Composite(sc, SWT.NONE);
		sc.setContent(comp);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		GridLayout topLayout = new GridLayout(1, false);
		comp.setLayout(topLayout);
		GridData gd = new GridData(GridData.FILL_BOTH);
		comp.setLayoutData(gd);

		page = new ProfilerLaunchPreferencePage() {

			// Every edit in the page marks the tab dirty and refreshes the dialog, which lets the
			// dialog offer Apply and call performApply.
			public void propertyChange(PropertyChangeEvent event) {
				super.propertyChange(event);
				ProfilerLaunchTab.this.setDirty(true);
				ProfilerLaunchTab.this.updateLaunchConfigurationDialog();
			}
		};
		// Both calls come before page.createControl so the page is built without its own
		// Default/Apply buttons and binds to this tab's store.
		page.noDefaultAndApplyButton();
		page.setPreferenceStore(store);
		page.createControl(comp);
		page.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
	
		this.createWarningLabel(comp);
		
		setControl(sc);
		// Minimum size is computed after the page and label exist, so scrollbars appear once the
		// dialog is smaller than the content.
		sc.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}
	
	protected void createWarningLabel(Composite comp){
		warningLabel = new Label(comp, SWT.WRAP);
		warningLabel.setText("");
		GridData gridData = new GridData(GridData.FILL_HORIZONTAL);
		warningLabel.setLayoutData(gridData);
		// Starts hidden and excluded from layout until a warning is set.
		this.setLocalWarning(null);
	}
	
	/**
	 * A null text hides the label and excludes it from the grid so it takes no space; any other
	 * text shows it.
	 */
	public void setLocalWarning(String text) {
		if (text == null) {
			warningLabel.setText("");
			warningLabel.setVisible(false);
			((GridData)warningLabel.getLayoutData()).exclude = true;
		} else {
			warningLabel.setText(text);
			warningLabel.setVisible(true);
			((GridData)warningLabel.getLayoutData()).exclude = false;
		}
		
		// force re-packing and layout of warning label
		warningLabel.pack(true);
		// The exclude flag only takes effect on the parent's next layout, so the parent is laid
		// out again here.
		warningLabel.getParent().layout(true);
	}
	
	protected void updateLaunchConfigurationDialog() {
		super.updateLaunchConfigurationDialog();
	}

	public void initializeFrom(ILaunchConfiguration config) {
		// All values are loaded into the store before page.initialize so the editors show this
		// configuration's values; a CoreException from any read stops the loading, leaves the
		// remaining keys with their previous store values and skips page.initialize.
		try {
			loadBooleanValue(config, "com.alrarix.tools.ide.profiler2.core.instrumentationOn");
			loadBooleanValue(config, "com.alrarix.tools.ide.profiler2.core.kernelTracingMode");
			loadBooleanValue(config, "com.alrarix.tools.ide.profiler2.core.streaming");
			loadBooleanValue(config, "com.alrarix.tools.ide.profiler2.core.targetFileDelete");
			loadBooleanValue(config, "com.alrarix.tools.ide.profiler2.core.targetFilePipe");
			loadStringValue(config, "com.alrarix.tools.ide.profiler2.core.targetFile");

			loadBooleanValue(config, "com.alrarix.tools.ide.profiler2.core.autoStart");
			loadBooleanValue(config, "com.alrarix.tools.ide.profiler2.core.stopHooks");
			loadIntegerValue(config, "com.alrarix.tools.ide.profiler2.core.stopSig");
			loadIntegerValue(config, "com.alrarix.tools.ide.profiler2.core.contSig");
			loadStringValue(config, "com.alrarix.tools.ide.profiler2.core.qpofMethod");
			page.initialize();
			// Refreshes the warning label from the configuration just loaded.
			isValid(config);
		} catch (CoreException e) {
			Activator.getDefault().log(e);
			return;
		}
	}

	/**
	 * Falls back to the store default when the attribute is absent, then writes the result as both
	 * default and value; for example a config without the streaming attribute and a default of
	 * true leaves both at true.
	 */
	private void loadBooleanValue(ILaunchConfiguration config, String launchKey) throws CoreException {
		String preferenceKey = getPrefAtt(launchKey);
		boolean val = config.getAttribute(launchKey, store.getDefaultBoolean(preferenceKey));
		store.setDefault(preferenceKey, val);
		store.setValue(preferenceKey, val);
	}

	private void loadStringValue(ILaunchConfiguration config, String launchKey) throws CoreException {
		String preferenceKey = getPrefAtt(launchKey);
		String val = config.getAttribute(launchKey, store.getDefaultString(preferenceKey));
		store.setDefault(preferenceKey, val);
		store.setValue(preferenceKey, val);
	}

	private void loadIntegerValue(ILaunchConfiguration config, String launchKey) throws CoreException {
		String preferenceKey = getPrefAtt(launchKey);
		int val = config.getAttribute(launchKey, store.getDefaultInt(preferenceKey));
		store.setDefault(preferenceKey, val);
		store.setValue(preferenceKey, val);
	}

	/**
	 * performOk runs first so the editors push their current values into the store before they are
	 * read below.
	 */
	public void performApply(ILaunchConfigurationWorkingCopy config) {
		page.performOk();

		config.setAttribute("com.alrarix.tools.ide.profiler2.core.startAfterMs", 0);

		// sampling is used whenever method instrumentation is off
		boolean instrumentation = store.getBoolean("launch.methodInstr");
		
		// Both flags come from the one preference, so for methodInstr false the config gets
		// samplingOn true and instrumentationOn false, and they never agree.
		config.setAttribute("com.alrarix.tools.ide.profiler2.core.samplingOn", !instrumentation );
		config.setAttribute("com.alrarix.tools.ide.profiler2.core.instrumentationOn", instrumentation);

		setBoolean(config, "com.alrarix.tools.ide.profiler2.core.kernelTracingMode");
		setBoolean(config, "com.alrarix.tools.ide.profiler2.core.streaming");
		setBoolean(config, "com.alrarix.tools.ide.profiler2.core.targetFileDelete");
		setBoolean(config, "com.alrarix.tools.ide.profiler2.core.targetFilePipe");
		setString(config, "com.alrarix.tools.ide.profiler2.core.targetFile");

		setBoolean(config, "com.alrarix.tools.ide.profiler2.core.autoStart");
		setBoolean(config, "com.alrarix.tools.ide.profiler2.core.stopHooks");
		setInteger(config, "com.alrarix.tools.ide.profiler2.core.stopSig");
		setInteger(config, "com.alrarix.tools.ide.profiler2.core.contSig");
		setString(config, "com.alrarix.tools.ide.profiler2.core.qpofMethod");

	}

	/**
	 * Writes the store's current int for the mapped preference under the same launch key; used for
	 * the two signal attributes.
	 */
	private void setInteger(ILaunchConfigurationWorkingCopy config, String attrTargetFile) {
		config.setAttribute(attrTargetFile, store.getInt(getPrefAtt(attrTargetFile)));
	}

	private void setString(ILaunchConfigurationWorkingCopy config, String attrTargetFile) {
		config.setAttribute(attrTargetFile, store.getString(getPrefAtt(attrTargetFile)));
	}

	private void setBoolean(ILaunchConfigurationWorkingCopy config, String launchKey) {
		config.setAttribute(launchKey, store.getBoolean(getPrefAtt(launchKey)));
	}

	/**
	 * Reads store defaults, which the load methods overwrite, so after initializeFrom these
	 * reflect the last loaded configuration rather than only the plugin defaults.
	 */
	private void setDefaultBoolean(ILaunchConfigurationWorkingCopy config, String launchKey) {
		config.setAttribute(launchKey, store.getDefaultBoolean(getPrefAtt(launchKey)));
	}

	private void setDefaultInteger(ILaunchConfigurationWorkingCopy config, String launchKey) {
		config.setAttribute(launchKey, store.getDefaultInt(getPrefAtt(launchKey)));
	}

	private void setDefaultString(ILaunchConfigurationWorkingCopy config, String launchKey) {
		config.setAttribute(launchKey, store.getDefaultString(getPrefAtt(launchKey)));
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy config) {
		setDefaultBoolean(config, "com.alrarix.tools.ide.profiler2.core.instrumentationOn");
		setDefaultBoolean(config, "com.alrarix.tools.ide.profiler2.core.kernelTracingMode");
		setDefaultBoolean(config, "com.alrarix.tools.ide.profiler2.core.streaming");
		setDefaultBoolean(config, "com.alrarix.tools.ide.profiler2.core.targetFileDelete");
		setDefaultBoolean(config, "com.alrarix.tools.ide.profiler2.core.targetFilePipe");

		config.setAttribute("com.alrarix.tools.ide.profiler2.core.startAfterMs", 0);
		config.setAttribute("com.alrarix.tools.ide.profiler2.core.targetFile", store.getDefaultString(getPrefAtt("com.alrarix.tools.ide.profiler2.core.targetFile")));
		
		// Derived the same way as in performApply: sampling is the inverse of the default
		// instrumentation setting.
		config.setAttribute("com.alrarix.tools.ide.profiler2.core.samplingOn", !store.getDefaultBoolean(getPrefAtt("com.alrarix.tools.ide.profiler2.core.instrumentationOn")));

		setDefaultInteger(config, "com.alrarix.tools.ide.profiler2.core.stopSig");
		setDefaultInteger(config, "com.alrarix.tools.ide.profiler2.core.contSig");
		setDefaultBoolean(config, "com.alrarix.tools.ide.profiler2.core.autoStart");
		setDefaultBoolean(config, "com.alrarix.tools.ide.profiler2.core.stopHooks");
		setDefaultString(config, "com.alrarix.tools.ide.profiler2.core.qpofMethod");

	}

	/**
	 * Only checks the saved configuration, not unsaved page edits, and always returns true, so the
	 * tab never blocks a launch; problems are shown in the local label instead of as an error.
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		
		this.setErrorMessage(null);
		this.setMessage(null);
		String warning = null;
		
		try {
			// A warning is raised only when kernel tracing is on and the system profiler's logging
			// attribute is false or absent.
			boolean kerneltrace = launchConfig.getAttribute("com.alrarix.tools.ide.profiler2.core.kernelTracingMode", false);
			if (kerneltrace) {
				boolean logging = launchConfig.getAttribute(ISystemProfilerLaunchConfigurationConstants.ATTR_ENABLE_LOGGING, false);
				if ( !logging) warning = "Warning: You should enable Kernel Logging to capture events generated by profiling instrumentation in System Wide mode";
			}
		} catch (CoreException e) {}
		
		setLocalWarning(warning);
		return true;
	}
}
