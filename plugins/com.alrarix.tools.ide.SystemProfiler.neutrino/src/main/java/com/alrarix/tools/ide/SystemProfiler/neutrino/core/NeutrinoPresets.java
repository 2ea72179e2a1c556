/*
 * Neutrino preset whose constructor sets both the preset name and the extension name to NAME;
 * getInstance adds nothing beyond the superclass lookup.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerPresets;

import org.eclipse.core.runtime.CoreException;

public class NeutrinoPresets extends SystemProfilerPresets {
	public final static String NAME = "Neutrino";
	public NeutrinoPresets() {
		super();
		presetName = NAME;
		extName = NAME;
	}
	
	public Object getInstance(String methodName) throws CoreException {
		return super.getInstance(methodName);
	}
}
