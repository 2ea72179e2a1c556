/*
 * Hosts the Mudflap preference page inside a launch configuration tab, bound to a private
 * PreferenceStore. Values move between that store and the launch configuration through
 * ConfigPreferencesConversions, keyed by the property map built in the constructor. initializeFrom
 * loads the configuration into the store and refreshes the page. performApply pushes widget values
 * into the store and then into the configuration, while setDefaults and tabRemoved write defaults
 * or current store contents. When Mudflap is enabled, the output file is mirrored into the debug
 * UI capture-in-file attribute; otherwise the path saved under orig_output_file is put back, or
 * the attribute is cleared.
 */
package com.alrarix.tools.ide.mudflap.ui.launch;

import com.alrarix.tools.ide.mudflap.ui.Activator;
import com.alrarix.tools.ide.mudflap.ui.preferences.PreferenceInitializer;
import com.alrarix.tools.ide.qde.ui.launch.QDEAbstractToolLaunchTab;
import com.alrarix.tools.ide.qde.ui.preferences.ConfigPreferencesConversions;

import java.io.File;
import java.util.LinkedHashMap;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.preference.PreferenceStore;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.ScrolledComposite;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;

public class MudflapLaunchTab extends QDEAbstractToolLaunchTab
{
	/**
	 * Created in createControl; initializeFrom and performApply call into it, so the control must
	 * exist before either runs.
	 */
	private MudflapLaunchPreferencePage page;

	/**
	 * Shared by the page and every conversion object, so edits stay out of the plugin preferences
	 * and live only in this tab and its configuration.
	 */
	private PreferenceStore store = new PreferenceStore();
	
	/**
	 * Ordered key-to-type map telling the conversions how to read and write each attribute;
	 * insertion order is kept by LinkedHashMap.
	 */
	private LinkedHashMap properties;

	/**
	 * Fills the private store with initializer defaults, then passes the plugin store to
	 * loadDefaultsFromStore with no configuration attached.
	 */
	public MudflapLaunchTab()
	{
		IPreferenceStore pluginDef = Activator.getDefault().getPreferenceStore();
		(new PreferenceInitializer()).intializeDefaultPreferences(store);
		
		properties = new LinkedHashMap<String, Class>();
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable", Boolean.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.mudflap_output_file", String.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.boolean_ignore_reads", Boolean.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.boolean_mem_leaks", Boolean.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.int_action", Integer.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.boolean_check_uninit", Boolean.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.boolean_internal_checking", Boolean.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.boolean_siusr1_report", Boolean.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.boolean_wipe_stack", Boolean.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.boolean_wipe_heap", Boolean.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.int_backtrace", Integer.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.boolean_check", Boolean.class);
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.string_other", String.class);
		// No page field uses this key; it only carries the capture-in-file path that existed
		// before Mudflap took it over.
		properties.put("com.alrarix.tools.ide.mudflap.ui.launch.orig_output_file", String.class);
		
		(new ConfigPreferencesConversions(store, null, properties)).loadDefaultsFromStore(pluginDef);
	}

	public void createControl(Composite parent)
	{
		// Wrapping the page in a scrolled composite lets a window smaller than the page's
		// preferred size scroll instead of clipping fields.
		ScrolledComposite sc = new ScrolledComposite(parent, SWT.V_SCROLL | SWT.H_SCROLL);
		GridData csgd = new GridData (GridData.FILL_BOTH);
		sc.setLayoutData(csgd);

		Composite comp = new Composite(sc, SWT.NONE);
		sc.setContent(comp);
		sc.setExpandHorizontal(true);
		sc.setExpandVertical(true);

		GridLayout topLayout = new GridLayout();
		topLayout.numColumns = 1;
		topLayout.makeColumnsEqualWidth = false;
		comp.setLayout(topLayout);

		GridData gd = new GridData (GridData.FILL_BOTH);
		comp.setLayoutData(gd);

		// After the base class toggles the widgets, every field change marks the tab dirty and
		// refreshes the dialog, so Apply becomes available.
		page = new MudflapLaunchPreferencePage() {
			public void propertyChange(PropertyChangeEvent event) {
				super.propertyChange(event);
				
				setDirty(true);
				updateLaunchConfigurationDialog();
			}
		};
		// Must precede createControl, because the buttons are created there.
		page.noDefaultAndApplyButton();
		// init is never called here, so this private store replaces the plugin store; it must be
		// set before createControl, which loads the fields from it.
		page.setPreferenceStore(store);
		page.createControl(comp);
		page.getControl().setLayoutData(new GridData(GridData.FILL_BOTH));
		
		setControl(sc);
		// Computed after the page is built so the minimum size reflects all field editors.
		sc.setMinSize(comp.computeSize(SWT.DEFAULT, SWT.DEFAULT));
	}

	public void initializeFrom(ILaunchConfiguration config)
	{
		try {
			ConfigPreferencesConversions convert = new ConfigPreferencesConversions(store, config, properties);
			convert.loadFromConfigToStore();

			// When enabled, the capture-in-file attribute overrides the stored output file,
			// keeping the two in step.
			if (config.getAttribute("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable", false)) {
				convert.loadStringValue(IDebugUIConstants.ATTR_CAPTURE_IN_FILE, "com.alrarix.tools.ide.mudflap.ui.launch.mudflap_output_file");
			}
			
			String val = store.getString("com.alrarix.tools.ide.mudflap.ui.launch.mudflap_output_file");
			if (val == null || val.trim().length() == 0) {
				// Setting the default output file to ${workspace_loc:<projectname>}/output.mudflap
				String project = config.getAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", (String) null);
				// Without a project attribute the field stays empty; for a project named demo the
				// value becomes ${workspace_loc:demo}/output.mudflap.
				if (project != null) {
					String value = new StringBuilder("${workspace_loc:").append(project).append("}/output.mudflap").toString();
					store.setDefault("com.alrarix.tools.ide.mudflap.ui.launch.mudflap_output_file", value);
					store.setValue("com.alrarix.tools.ide.mudflap.ui.launch.mudflap_output_file", value);
				}
			}
			
			// Reloads the widgets from the store and reapplies the enable state; the isValid call
			// only sets the error message, and its result is discarded.
			page.initialize();
			isValid(config);
		} catch (CoreException e) {
			Activator.getDefault().log(e);
		}
	}

	/**
	 * Checks the configuration, not the store, so it reflects the last applied values. A disabled
	 * Mudflap always passes. Otherwise the capture path is variable-substituted, and an existing
	 * regular file passes. A missing file passes if it has no parent component or its parent
	 * directory exists. Any exception from substitution or the file checks shows its message but
	 * still returns true.
	 */
	public boolean isValid(ILaunchConfiguration launchConfig) {
		setErrorMessage(null);
		
		try {
			if (!launchConfig.getAttribute("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable", false)) return true;

			String file = launchConfig.getAttribute(IDebugUIConstants.ATTR_CAPTURE_IN_FILE, "");
			
			if (file.trim().length() == 0) {
				setErrorMessage("Cannot use empty file name for an output");
				return false;
			}

			try {
				IStringVariableManager stringVariableManager = VariablesPlugin.getDefault().getStringVariableManager();
				String value = stringVariableManager.performStringSubstitution(file);
				File file2 = new File(value); 
				if (file2.exists()) {
					if (file2.isFile()) return true;
					setErrorMessage("Not a file");
					return false;
				}
				if (file2.getParentFile() == null) return true;
				if (file2.getParentFile().exists()) return true;
				setErrorMessage("Parent directory does not exists");
				return false;
				
			} catch (Exception e) {
				setErrorMessage(e.getMessage());
				return true;
			}
			
		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
	}
	
	public void performApply(ILaunchConfigurationWorkingCopy config)
	{
		// performOk writes widget values into the store, so the copy below sees the user's latest
		// edits.
		page.performOk();
		ConfigPreferencesConversions convert = new ConfigPreferencesConversions(store, config, properties);
		convert.copyStoreToConfig();
		if (store.getBoolean("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable")) {
			convert.storeStringToConfig(IDebugUIConstants.ATTR_CAPTURE_IN_FILE, "com.alrarix.tools.ide.mudflap.ui.launch.mudflap_output_file");
		}
		else {
			// Restores the capture file recorded by setDefaults; an empty record clears the
			// attribute by setting it to null.
			String val = store.getString("com.alrarix.tools.ide.mudflap.ui.launch.orig_output_file");
			if (val == null || val.length() == 0) {
				config.setAttribute(IDebugUIConstants.ATTR_CAPTURE_IN_FILE, (String) null);
			} else {
				config.setAttribute(IDebugUIConstants.ATTR_CAPTURE_IN_FILE, val);				
			}
		}
	}

	public void setDefaults(ILaunchConfigurationWorkingCopy config)
	{
		// Writes the store defaults to the configuration, then records the current capture-in-file
		// path as orig_output_file for later restoring; if reading fails, the record is left as
		// written by the defaults.
		ConfigPreferencesConversions convert = new ConfigPreferencesConversions(store, config, properties);
		convert.copyDefaultsToConfig();
	
		try {
			config.setAttribute("com.alrarix.tools.ide.mudflap.ui.launch.orig_output_file", config.getAttribute(IDebugUIConstants.ATTR_CAPTURE_IN_FILE, ""));
		} catch (CoreException e) {
		}
	}

	protected void updateLaunchConfigurationDialog()
	{
		super.updateLaunchConfigurationDialog();
	}
	
	/**
	 * Saves the store to the configuration and always restores the original capture file, whatever
	 * the enable flag says.
	 */
	public void tabRemoved(ILaunchConfigurationWorkingCopy config) {
		ConfigPreferencesConversions convert = new ConfigPreferencesConversions(store, config, properties);
		convert.copyStoreToConfig();
		
		String val = store.getString("com.alrarix.tools.ide.mudflap.ui.launch.orig_output_file");
		if (val == null || val.length() == 0) {
			config.setAttribute(IDebugUIConstants.ATTR_CAPTURE_IN_FILE, (String) null);
		} else {
			config.setAttribute(IDebugUIConstants.ATTR_CAPTURE_IN_FILE, val);				
		}
	}
}
