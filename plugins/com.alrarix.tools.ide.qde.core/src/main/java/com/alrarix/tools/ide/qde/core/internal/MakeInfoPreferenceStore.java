/*
 * Stores MakeInfo settings (feature flags, binary type, active build configurations and default
 * configuration) as plugin preferences, under keys qualified by the core plugin id. read() fetches
 * each stored string, treats keys still at their default value as unset, and pushes the parsed
 * values into fInfo and the inherited activeCofigurations list. write() does the reverse and then
 * flushes the plugin preferences. save() writes only when fInfo reports private changes. Both read
 * and write clear that flag, so later saves are skipped until MakeInfo changes again.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Implements MakeInfo properties persistence in the preference store
 */
public class MakeInfoPreferenceStore extends MakeInfoPropertyStore {

	/**
	 * Obtained once per instance; getString and putValue both go through this object.
	 */
	private Preferences preferences = QdeCorePlugin.getDefault().getPluginPreferences();
	
	@Override
	public void save() {
		// Nothing is written when there is no MakeInfo or when it has no unsaved private changes.
		if (fInfo != null && fInfo.isPrivateDirty()) {
			write();
		}
	}
	
	public MakeInfoPreferenceStore(MakeInfo fInfo) {
		super(null, fInfo);
	}

	@Override
	protected void read() {
		String val;
		
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.use_shared_storage");
		// A missing or empty value leaves the feature state untouched; Boolean.valueOf turns any
		// text other than "true" (in any case) into false.
		if (null != val && 0 != val.length())
			fInfo.setFeatureState("useSharedPermanentStorage", Boolean.valueOf(val));

		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.code_coverage");
		if (null != val && 0 != val.length())
			fInfo.setFeatureState("codeCoverage", Boolean.valueOf(val));

		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.profiling");
		if (null != val && 0 != val.length())
			fInfo.setFeatureState("profiling", Boolean.valueOf(val));

		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.instrumentedFunctionProfiling");
		if (null != val && 0 != val.length())
			fInfo.setFeatureState("instrumentedFunctionProfiling", Boolean.valueOf(val));

		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.mudflapth");
		if (null != val && 0 != val.length())
			fInfo.setFeatureState("mudflapth", Boolean.valueOf(val));

		// Both default to on and matter only in the active_platforms fallback below.
		boolean bDebugOn = true;
		boolean bReleaseOn = true;		
		
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.do_debug");
		if(null != val && 0 != val.length())
			bDebugOn = Boolean.valueOf(val);

		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.do_release");
		if(null != val && 0 != val.length())
			bReleaseOn = Boolean.valueOf(val);

		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.mod_lib_refs");
		if (null != val && 0 != val.length())
			fInfo.setFeatureState("modifyLibRes", Boolean.valueOf(val));
		else
			fInfo.setFeatureState("modifyLibRes", true);

		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.type");
		try {
			// parseInt also throws NumberFormatException on null, so an unset or non-numeric type
			// becomes 2.
			fInfo.setType( Integer.parseInt(val) );
		} catch (NumberFormatException e) {
			fInfo.setType( 2 ); 
		}

		// A stored configuration list takes precedence; only when it is absent does the older
		// platform list apply.
		String[] vals = readStringArray("com.alrarix.tools.ide.qde.core.mkinfo.active_configurations");
		if(null != vals){
			for ( int i = 0; i < vals.length; i++ ) {
				activeCofigurations.add(new BuildConfig(vals[i]));
			}
		} else {
			// fall back to the older per-platform debug/release settings
			vals = readStringArray("com.alrarix.tools.ide.qde.core.mkinfo.active_platforms");
			if(null != vals){
				for ( int i = 0; i < vals.length; i++ ) {
					// Each platform can yield two entries; with both flags on, platform "x86" adds
					// ("*","x86","g","*") and ("*","x86","r","*").
					if(bDebugOn)
						activeCofigurations.add(new BuildConfig("*", vals[i], "g", "*"));
					if(bReleaseOn)
						activeCofigurations.add(new BuildConfig("*", vals[i], "r", "*"));
				}
			} else {
				// The default list is empty, so this branch adds no configurations.
				vals = getActiveConfigurationsDefault(bDebugOn, bReleaseOn);
				for ( int i = 0; i < vals.length; i++ ) {
					activeCofigurations.add(new BuildConfig(vals[i]));
				}
			}
		}
		
		val = getString("com.alrarix.tools.ide.qde.core.mkinfo.def_config");
		if (val == null)
			val = "";

		BuildConfig defaultConfig = new BuildConfig(val);
		// This relies on BuildConfig equality. A stored default that is not among the active
		// configurations is replaced by the first active one, or by a no-argument BuildConfig when
		// the list is empty.
		if (!activeCofigurations.contains(defaultConfig)){
			if (activeCofigurations.size() > 0){
				defaultConfig = activeCofigurations.get(0);
			}
			else{
				defaultConfig = new BuildConfig();
			}
		}
		
		fInfo.setDefaultConfig( defaultConfig );
		// The values just loaded match storage, so MakeInfo starts out clean.
		fInfo.setPrivateDirty(false);
	}

	@Override
	protected void write() {
		putValue(
				"com.alrarix.tools.ide.qde.core.mkinfo.use_shared_storage", 
				new Boolean(fInfo.getFeatureState("useSharedPermanentStorage")).toString());
			
		putValue(
			"com.alrarix.tools.ide.qde.core.mkinfo.code_coverage", 
			new Boolean(fInfo.getFeatureState("codeCoverage")).toString());

		putValue(
			"com.alrarix.tools.ide.qde.core.mkinfo.profiling", 
			new Boolean(fInfo.getFeatureState("profiling")).toString());

		putValue(
			"com.alrarix.tools.ide.qde.core.mkinfo.mudflapth", 
			new Boolean(fInfo.getFeatureState("mudflapth")).toString());

		putValue(
			"com.alrarix.tools.ide.qde.core.mkinfo.instrumentedFunctionProfiling", 
			new Boolean(fInfo.getFeatureState("instrumentedFunctionProfiling")).toString());

		putValue(
			"com.alrarix.tools.ide.qde.core.mkinfo.mod_lib_refs", 
			new Boolean(fInfo.getFeatureState("modifyLibRes")).toString());

		int binaryType = fInfo.getType();
		// A type of 0 is not written, so any earlier stored type stays as it was.
		if ( binaryType != 0 )
		{
			putValue("com.alrarix.tools.ide.qde.core.mkinfo.type", Integer.toString(binaryType));
		}
		
		boolean configsWritten = true;
		try {
			BuildConfig[] configs = fInfo.getActiveBuildConfigs();
			// The local list is rebuilt from the current configurations so it mirrors what gets
			// written.
			activeCofigurations = new ArrayList<BuildConfig>(Arrays.asList(configs));
			if ( configs != null ) {
				String[] activeConfigsArray = new String[configs.length];
				for ( int i = 0; i < configs.length; i++ ) {
					activeConfigsArray[ i ] = configs[ i ].toString();
				}
				writeStringArray("com.alrarix.tools.ide.qde.core.mkinfo.active_configurations", activeConfigsArray );
			}
		} catch (CoreException e) {
			e.printStackTrace();
			// The dirty flag is kept, so the next save() tries again.
			configsWritten = false;
		}
		
		if ( fInfo.getDefaultConfig() != null )
		{
			putValue("com.alrarix.tools.ide.qde.core.mkinfo.def_config", fInfo.getDefaultConfig().toString());
		}
		// Flushes the values set through putValue to persistent storage.
		QdeCorePlugin.getDefault().savePluginPreferences();
		
		if (configsWritten)
			fInfo.setPrivateDirty(false);
	}

	/**
	 * Returns an empty array whatever the flags are.
	 */
	private String[] getActiveConfigurationsDefault(boolean bDebugOn, boolean bReleaseOn) {
		List<String> configs = new ArrayList<String>();
		return configs.toArray(new String[configs.size()]);
	}

	/**
	 * Returns the string value of the property with the given name. In case
	 * the preference still has its default value, null is returned.
	 * 
	 * @param name
	 *            name of the property to return
	 * @return the property's value
	 */
	@Override
	public String getString(String name) {
		QualifiedName qName = new QualifiedName("com.alrarix.tools.ide.qde.core", name);
		String qname = qName.toString();
		// Returning null for default values lets read() apply its own per-key defaults instead of
		// the preference default.
		if ( preferences.isDefault(qname) )
			return null;
		
		return preferences.getString(qname);
	}
	
	@Override
	public void putValue(String name, String value)
	{
		// Builds the same qualified key string as getString, so written values read back under the
		// same name.
		QualifiedName qName = new QualifiedName("com.alrarix.tools.ide.qde.core", name);
		preferences.setValue(qName.toString(), value);
	}
}
