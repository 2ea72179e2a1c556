package com.alrarix.tools.ide.utils.compilers;

import org.eclipse.core.runtime.IPath;

/**
 * Describes compiler
 *
 */

public interface ICompilerInfo {

	/**
	 * getShortId in CompilerInfo returns an empty string for this ID rather than trimming it.
	 */
	public static final String DEFAULT_COMPILER_ID =  "gcc_qcc"; //$NON-NLS-1$

	public abstract String getName();

	public abstract String getId();

	/**
	 * Summary made of the ID, version, CPU text, each variant text and the endian text.
	 */
	public abstract String getIdFineString();

	/**
	 * @return id string without "-qcc"
	 */
	public abstract String getShortId();

	public abstract String getIdText();

	public abstract String getVendor();

	public abstract String getVersion();

	public abstract String getOS();

	public abstract String getOSText();

	public abstract String getCPU();

	/**
	 * Returns CPU-specific platform, for instance x86, x86-elf-qnx, armle-v5
	 * @return CPU platform
	 */
	public abstract String getPlatform();

	public abstract String getCPUText();

	public abstract String getEndian();

	public abstract String getEndianText();

	public abstract String[] getCPUVariant();

	public abstract String[] getCPUVariantText();

	public abstract String getLanguage();

	public abstract String getLanguageText();

	public abstract String getLibrary();

	public abstract String getLibraryText();

	public abstract String[] getDefines();

	public abstract String[] getIncludes();

	/**
	 * Redeclared so equality is part of the contract. CompilerInfo compares every descriptive
	 * field and array, but not the name.
	 */
	@Override
	public abstract boolean equals(Object obj);

	/**
	 * Directory holding this compiler's definitions, below the provider's configuration directory.
	 */
	public abstract IPath getDirConf();

	/**
	 * @return ID of the configuration based on the compiler information
	 */
	public abstract String getConfigurationID();

	/**
	 * @return Text with compiler configuration
	 */
	public abstract String getConfigurationText();

}
