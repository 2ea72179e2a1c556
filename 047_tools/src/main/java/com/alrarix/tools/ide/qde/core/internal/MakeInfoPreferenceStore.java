/*
 * Keeps make-info settings in the plugin's workbench-wide Preferences, with each key qualified by
 * the plugin id. read pulls stored values into the shared MakeInfo object and fills gaps with
 * defaults. write pushes that object's state back and saves the plugin preferences. save calls
 * write only while the MakeInfo reports private changes, and both read and a successful write
 * clear that flag.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.QualifiedName;

/**
 * Minimum persistant state store for Make Information. Items in the store
 * should be able to be labled "per workbench preferences".
 */
public class MakeInfoPreferenceStore extends MakeInfoPropertyStore {
	private Preferences  preferences = QdeCorePlugin.getDefault().getPluginPreferences();

    public void save() {
    	// A null MakeInfo, or one with no private changes, makes save a no-op.
    	if(fInfo!=null && fInfo.isPrivateDirty()) {
    		write();
    	}
    }

	public MakeInfoPreferenceStore(final MakeInfo fInfo) {
		super(null, fInfo);
	}

	protected void read() {
		String val = null;
		// Set the settings from the properties.
		val = getString(MKINFO_USE_SHARED_STORAGE);
		// Each feature is set only when a non-empty value is stored, so unset keys leave the
		// MakeInfo's current state.
		if (val != null && val.length() != 0)
			fInfo.setFeatureState("useSharedPermanentStorage", Boolean.valueOf(val)); //$NON-NLS-1$
		val = getString(MKINFO_CODE_COVERAGE);
		if (val != null && val.length() != 0)
			fInfo.setFeatureState("codeCoverage", Boolean.valueOf(val)); //$NON-NLS-1$
		val = getString(MKINFO_PROFILING);
		if (val != null && val.length() != 0)
			fInfo.setFeatureState("profiling", Boolean.valueOf(val)); //$NON-NLS-1$
		val = getString(MKINFO_DO_ENCHANCED_DEP_CHK);
		if (val != null && val.length() != 0)
			fInfo.setFeatureState("dependencyChecking",  Boolean.valueOf(val)); //$NON-NLS-1$
		// Debug and release both default to on; they only shape the configuration lists built
		// below, and write does not store them.
		boolean bDebugOn = true;
		boolean bReleaseOn = true;

		val = getString(MKINFO_DO_DEBUG);
		if (val != null && val.length() != 0) {
			bDebugOn = Boolean.valueOf(val).booleanValue();
		}
		val = getString(MKINFO_DO_RELEASE);
		if (val != null && val.length() != 0) {
			bReleaseOn = Boolean.valueOf(val).booleanValue();
		}
        // Unlike the other features, modifyLibRes is forced to true when nothing is stored.
        val = getString(MKINFO_MOD_LIB_REFS);
	    if (val != null && val.length() != 0)
	    	fInfo.setFeatureState("modifyLibRes", Boolean.valueOf(val)); //$NON-NLS-1$
	    else 
	    	fInfo.setFeatureState("modifyLibRes", true); //$NON-NLS-1$
	    
        val = getString(MKINFO_TYPE);
        // A missing key gives null, which parseInt rejects, so an unset or non-numeric type
        // becomes 2.
        try {
        	fInfo.setType(Integer.parseInt(val));
        }
        catch (NumberFormatException e) {
        	fInfo.setType(2);
        }
        
	    // Configurations come from the first source that exists: the stored list of macro keys,
	    // then the platform list, then the compiler's platforms. Example: platforms x86 with debug
	    // on and release off give the single configuration (*, x86, g, *).
	    String [] vals = readStringArray(MKINFO_ACTIVE_CONFIGURATIONS);
	    if (vals != null) {
	    	for (int i = 0; i < vals.length; i++) {
	    		activeCofigurations.add(new BuildConfig(vals[i]));
	    	}
	    }
	    else {
	    	vals = readStringArray(MKINFO_ACTIVE_PLATFORMS);
	    	if (vals != null) {
		    	for (int i = 0; i < vals.length; i++) {
		    		if (bDebugOn) {
			    		activeCofigurations.add(new BuildConfig("*", vals[i], "g", "*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		    		}
		    		if (bReleaseOn) {
			    		activeCofigurations.add(new BuildConfig("*", vals[i], "r", "*")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		    		}
			    }
	    	}
	    	else {
	    		vals = getActiveConfigurationsDefault(bDebugOn, bReleaseOn);
		    	for (int i = 0; i < vals.length; i++) {
		    		activeCofigurations.add(new BuildConfig(vals[i]));
		    	}
	    	}
	    }
	    
	    // The stored default is kept only if it is one of the active configurations; otherwise the
	    // first active one is used, or an empty BuildConfig when there are none.
	    val = getString(MKINFO_DEFAULT_CONFIG);
	    if (val == null) {
	    	val = ""; //$NON-NLS-1$
	    }
	    BuildConfig defaultConfig = new BuildConfig(val);
        if (!activeCofigurations.contains(defaultConfig)) {
            if (activeCofigurations.size() > 0) {
                defaultConfig = (BuildConfig)activeCofigurations.get(0);
            } else {
                defaultConfig = new BuildConfig();
            }
        }
    	fInfo.setDefaultConfig(defaultConfig);
		fInfo.setPrivateDirty(false);
	}
	
	protected void write() {
	    putValue(MKINFO_USE_SHARED_STORAGE, new Boolean(fInfo.getFeatureState("useSharedPermanentStorage")).toString()); //$NON-NLS-1$
	    putValue(MKINFO_CODE_COVERAGE, new Boolean(fInfo.getFeatureState("codeCoverage")).toString()); //$NON-NLS-1$
	    putValue(MKINFO_PROFILING, new Boolean(fInfo.getFeatureState("profiling")).toString()); //$NON-NLS-1$
	    putValue(MKINFO_DO_ENCHANCED_DEP_CHK, new Boolean(fInfo.getFeatureState("dependencyChecking")).toString()); //$NON-NLS-1$
	    putValue(MKINFO_MOD_LIB_REFS, new Boolean(fInfo.getFeatureState("modifyLibRes")).toString()); //$NON-NLS-1$
	    
	    // A type of 0 is not written, so any stored value stays as it was.
	    int binaryType = fInfo.getType();
	    if (binaryType != 0) {
		    putValue(MKINFO_TYPE, Integer.toString(binaryType));
	    }
		
		boolean configsWritten = true;
		try {
			// If the configurations can't be fetched, the rest is still written but the dirty flag
			// stays set, so the next save tries again.
			BuildConfig[] configs = fInfo.getActiveBuildConfigs();
            activeCofigurations = new ArrayList(Arrays.asList(configs));
			if (configs != null) {
				String[] activeConfigsArray = new String[configs.length];		
				for (int i = 0; i < configs.length; i++) {
					activeConfigsArray[i] = configs[i].getMacroKey();
				}
				writeStringArray(MKINFO_ACTIVE_CONFIGURATIONS, activeConfigsArray);
			}
		} catch (CoreException e) {
			e.printStackTrace();
			configsWritten = false;
		}

		if (fInfo.getDefaultConfig() != null)
			putValue(MKINFO_DEFAULT_CONFIG, fInfo.getDefaultConfig().getMacroKey());

		// Flushes the values set above to the plugin's persistent preferences.
		QdeCorePlugin.getDefault().savePluginPreferences();
		if (configsWritten)
			fInfo.setPrivateDirty(false);
	}

	/**
	 * Builds a debug (g) and/or release (r) macro key for each platform the compiler info provider
	 * reports for the project's host; a CompInfoException returns whatever was collected before
	 * it.
	 */
	private String[] getActiveConfigurationsDefault(final boolean bDebugOn, final boolean bReleaseOn) {
		List configs = new ArrayList();
		try {
			CompilerInfoProvider cip = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project));
			String[] architectures = cip.getPlatforms();
			for (int i = 0; i < architectures.length; i++) {
				if (bDebugOn) {
		    		configs.add(new BuildConfig("*", architectures[i], "g", "*").getMacroKey()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
				if (bReleaseOn) {
		    		configs.add(new BuildConfig("*", architectures[i], "r", "*").getMacroKey()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				}
			}
		} catch (CompInfoException e) {
		}
		return (String[])configs.toArray(new String[configs.size()]);
	}

	public String getString(final String name) {
		String qname  = new QualifiedName("com.alrarix.tools.ide.qde.core", name).toString(); //$NON-NLS-1$
		// A key still at its default counts as unset and gives null, which read treats like a
		// missing value.
		if (preferences.isDefault(qname))
			return null;
		return preferences.getString(qname);
	}

	
    /**
      * This method stores the copy of the specified String value under specified key 
      * in property store,
      * @param key - identifier to retrive stored property-value couplet.
      * @param value - String to store. Binds the supplied final String 
      *         with its ID in this preference store.
      */
	public void putValue(final String key, final String value) {		
		// Stored as "qualifier:key", e.g.
		// "com.alrarix.tools.ide.qde.core:com.alrarix.tools.ide.qde.core.mkinfo.type".
		QualifiedName qName =  new QualifiedName("com.alrarix.tools.ide.qde.core", key); //$NON-NLS-1$
		preferences.setValue(qName.toString(), value);
	}
}
