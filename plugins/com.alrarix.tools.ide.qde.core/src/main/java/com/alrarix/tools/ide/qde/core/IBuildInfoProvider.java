/*
 * Keeps a set of build listeners and notifies them with the affected objects and a type of
 * BUILD_START or BUILD_END.
 */
package com.alrarix.tools.ide.qde.core;

public interface IBuildInfoProvider {
	
	public static final int BUILD_START = 0;
	public static final int BUILD_END = 1;

	public void addBuildListener ( IBuildListener listener );
	public boolean removeBuildListener ( IBuildListener listener );

	public void notifyBuildListeners ( Object buildObjects[], int type );
}
