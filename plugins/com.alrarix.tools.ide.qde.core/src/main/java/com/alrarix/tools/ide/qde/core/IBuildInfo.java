/*
 * Exposes the build settings of one project, returned by getProject, as macro assignments and
 * named on/off features. featureDebug and featureRelease are the two predefined feature names.
 * Macros can be read in map or array form, set, or deleted.
 */
package com.alrarix.tools.ide.qde.core;

import java.util.Map;

import org.eclipse.core.resources.IProject;

public interface IBuildInfo {

	public static final String featureDebug = "debug"; //$NON-NLS-1$
	public static final String featureRelease = "release"; //$NON-NLS-1$

	public Map getMacroAssignments ( String macro );
	
	public String[] getMacroAssignment ( String macro );
	
	public void setMacro (String macro, String value );
	
	public void deleteMacroAssignments(String macro);
	
	public boolean getFeatureState ( String feature );
	
	public boolean setFeatureState ( String feature, boolean state );

	public IProject getProject();
}
