/*
 * Callback for being told that the active build configuration has changed.
 */
package com.alrarix.tools.ide.qde.internal.ui.pages;

import com.alrarix.tools.ide.qde.core.BuildConfig;

public interface IMakeConfigChangeListener {
	
	public void configChanged(BuildConfig newKey);
	

}
