/*
 * Contract for objects that keep IMakeConfigChangeListener registrations and notify them when the
 * build configuration changes.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;

public interface IMakeConfigChangeProvider {
	
	
	public void addConfigChangedListener(IMakeConfigChangeListener listener);
	public void removeConfigChangeListener(IMakeConfigChangeListener listener);
	public void fireConfigChanged(BuildConfig newKey);
	
	

}
