package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;

import java.util.Collection;

import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;

/**
 * An interface for accessing a toolchain template, that is the logic used
 * to generate MBS metadata definitions (configuration extension elements) that
 * reflect the presence of a <b>particular foreign toolchain</b>.
 */
public interface IToolchainTemplate {
	/**
	 * Generates the sequence of configuration extension elements reflecting the
	 * MBS metadata definitions describing the specified {@code foreignToolchain},
	 * following the logic of this toolchain template.
	 * 
	 * @param foreignToolchain a foreign toolchain (for processing external build)
	 * 
	 * @return a sequence of configuration extension elements
	 */
	Collection<IManagedConfigElement> generate(IForeignToolchain foreignToolchain);
}
