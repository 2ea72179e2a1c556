/*
 * Stand-in for CDT's ITool (CDT is not served): a tool (compiler, linker ...) of a tool chain.
 */
package org.eclipse.cdt.managedbuilder.core;

public interface ITool extends IHoldsOptions {
	ITool getSuperClass();

	IBuildObject getParent();

	IResourceInfo getParentResourceInfo();

	String getToolCommand();

	String getOutputPrefix();

	IInputType[] getInputTypes();

	IOutputType[] getOutputTypes();

	boolean isExtensionElement();

	/** The tool's dependency calculator (its dependencyCalculator class) for sources of an extension; null if none. */
	org.eclipse.cdt.managedbuilder.makegen.IManagedDependencyGeneratorType getDependencyGeneratorForExtension(String sourceExt);
}
