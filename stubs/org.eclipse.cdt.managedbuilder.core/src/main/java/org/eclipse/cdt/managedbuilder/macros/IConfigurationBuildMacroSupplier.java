/*
 * Stand-in for CDT's IConfigurationBuildMacroSupplier (CDT is not served): a tool chain's build macros.
 */
package org.eclipse.cdt.managedbuilder.macros;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;

public interface IConfigurationBuildMacroSupplier {
	IBuildMacro getMacro(String macroName, IConfiguration configuration, IBuildMacroProvider provider);

	IBuildMacro[] getMacros(IConfiguration configuration, IBuildMacroProvider provider);
}
