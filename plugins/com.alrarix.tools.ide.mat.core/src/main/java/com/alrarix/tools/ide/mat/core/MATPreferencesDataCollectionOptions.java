/*
 * Data collection options stored in Eclipse Preferences, with all storage logic inherited from
 * PreferencesDataCollectionOptions. The no-argument constructor uses the core plugin's preference
 * store, while the other passes a given store and a source options object to the superclass.
 * getWorkingCopy hands out a MAT-specific working copy over the same preferences that refers back
 * to this instance.
 */
package com.alrarix.tools.ide.mat.core;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;
import com.alrarix.tools.ide.mat.core.collection.impl.PreferencesDataCollectionOptions;

import org.eclipse.core.runtime.Preferences;

public class MATPreferencesDataCollectionOptions extends PreferencesDataCollectionOptions {
	
	public MATPreferencesDataCollectionOptions() {
		super(MATCorePlugin.getDefault().getPluginPreferences());
	}

	public MATPreferencesDataCollectionOptions(Preferences preferences, IDataCollectionOptions initFrom) {
		super(preferences, initFrom);
	}
	
	@Override
	public IDataCollectionOptionsWorkingCopy getWorkingCopy() throws DataCollectionException {
		return new MATPreferencesDataCollectionOptionsWorkingCopy(getPreferences(), this);
	}
}
