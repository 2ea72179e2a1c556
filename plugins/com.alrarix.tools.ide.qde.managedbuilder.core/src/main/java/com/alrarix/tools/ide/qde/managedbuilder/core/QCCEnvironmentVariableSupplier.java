package com.alrarix.tools.ide.qde.managedbuilder.core;

import com.alrarix.tools.utils.compilers.ICompilerInfo;

/**
 * The qcc configuration variant of a compiler.
 */
public class QCCEnvironmentVariableSupplier {

	/**
	 * The qcc {@code -V} argument selecting the compiler, e.g. "-V4.7.3,gcc_ntox86".
	 */
	public static String getConfVariant(ICompilerInfo info) {
		return "-V" + info.getVersion() + ',' + info.getId() + "_nto" + info.getPlatform(); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
