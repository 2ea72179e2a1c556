package com.alrarix.tools.utils.compilers;

import org.eclipse.core.runtime.IPath;

/**
 * Describes one compiler configuration; most values come in two forms, a macro value and a
 * readable Text form.
 */
public interface ICompilerInfo {

	/**
	 * For this id getShortId() returns an empty string instead of trimming the last four
	 * characters.
	 */
	public static final String DEFAULT_COMPILER_ID = "gcc_qcc";

	/**
	 * The name is not part of CompilerInfo.equals(), so configurations with different names can
	 * compare equal.
	 */
	public String getName();
	
	/**
	 * Gets the compiler id value.
	 * e.g. for gcc_ntoarmv7le it will be gcc_ntoarmv7le
	 */
	public String getId();
	
	/**
	 * Gets the compiler id value without CPU info and endianess.
	 * e.g. for gcc_ntoarmv7le it will be gcc_ntoarm
	 */
	public String getShortId();

	/**
	 * Gets the readable value of getId().
	 */
	public String getIdText();

	/**
	 * Gets vendor for the compiler.
	 */
	public String getVendor();

	/**
	 * Gets version for the compiler.
	 */
	public String getVersion();

	/**
	 * Gets OS for the compiler (macro value).
	 * @see getOSText()
	 */
	public String getOS();

	/**
	 * Gets the readable value of getOS().
	 */
	public String getOSText();

	/**
	 * Gets CPU value.
	 */
	public String getCPU();
	
	/**
	 * Gets platform value (CPU+Endian) (macro value).
	 */
	public String getPlatform();
	

	/**
	 * Gets the readable value of getCPU().
	 */
	public String getCPUText();

	/**
	 * Gets the endian value.
	 */
	public String getEndian();

	/**
	 * Gets the readable value of getEndian().
	 */
	public String getEndianText();

	/**
	 * Gets the language value.
	 */
	public String getLanguage();

	/**
	 * Gets the readable value of getLanguage().
	 */
	public String getLanguageText();

	/**
	 * Gets the library type.
	 */
	public String getLibrary();

	/**
	 * Gets the readable value of getLibrary().
	 */
	public String getLibraryText();

	/**
	 * Gets the array of defines for the compiler.
	 */
	public String[] getDefines();

	/**
	 * Gets the array of includes for the compiler.
	 */
	public String[] getIncludes();

	/**
	 * Compares two compilers.
	 */
	public boolean equals(Object obj);

	/**
	 * Gets the configuration directory for this compiler.
	 */
	public IPath getDirConf();

}
