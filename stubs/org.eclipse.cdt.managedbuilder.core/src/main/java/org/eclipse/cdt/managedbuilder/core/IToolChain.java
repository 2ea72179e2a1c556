/*
 * Stand-in for CDT's IToolChain (CDT is not served): a tool chain: tools, builder and target platform.
 */
package org.eclipse.cdt.managedbuilder.core;

import org.eclipse.cdt.managedbuilder.envvar.IConfigurationEnvironmentVariableSupplier;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;

public interface IToolChain extends IHoldsOptions {
	String TOOLCHAIN_ELEMENT_NAME = "toolChain"; //$NON-NLS-1$

	IToolChain getSuperClass();

	IConfiguration getParent();

	IFolderInfo getParentFolderInfo();

	ITool[] getTools();

	ITool getTool(String id);

	ITool[] getToolsBySuperClassId(String id);

	IBuilder getBuilder();

	IBuilder createBuilder(IBuilder superClass, String id, String name, boolean isExtensionElement);

	ITargetPlatform createTargetPlatform(ITargetPlatform superClass, String id, String name, boolean isExtensionElement);

	ITargetPlatform getTargetPlatform();

	String getErrorParserIds();

	IConfigurationEnvironmentVariableSupplier getEnvironmentVariableSupplier();

	IConfigurationBuildMacroSupplier getBuildMacroSupplier();

	boolean isAbstract();

	boolean isExtensionElement();
}
