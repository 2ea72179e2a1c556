/*
 * Stand-in for CDT's IBuilder (CDT is not served): the builder of a tool chain: make command, build folder, whether makefiles are generated.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.managedbuilder.makegen.IManagedBuilderMakefileGenerator;

public interface IBuilder extends IHoldsOptions, IMakeBuilderInfo {
	IBuilder getSuperClass();

	IToolChain getParent();

	String getCommand();

	String getArguments();

	String getBuildPath();

	void setBuildPath(String path);

	boolean isManagedBuildOn();

	void setManagedBuildOn(boolean on) throws org.eclipse.core.runtime.CoreException;

	boolean isInternalBuilder();

	IManagedBuilderMakefileGenerator getBuildFileGenerator();

	boolean isExtensionElement();
}
