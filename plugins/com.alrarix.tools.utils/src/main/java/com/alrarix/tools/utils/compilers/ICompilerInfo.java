package com.alrarix.tools.utils.compilers;

import org.eclipse.core.runtime.IPath;

public interface ICompilerInfo {

    /**
     * CompilerInfo.getShortId gives an empty string for this id instead of cutting a suffix.
     */
    static public final String DEFAULT_COMPILER_ID = "gcc_qcc"; //$NON-NLS-1$

    /**
     * Returns the name of the compiler.
     * @return   the name of the compiler
     */
    String getName();
    
	/**
	 * Returns the complete ID of the compiler.
	 * @return the compiler id
	 */
	public abstract String getId();

	/**
	 * Returns a descriptive string made of the compiler id, version,
	 * CPU text, CPU variant texts and endian text.
	 * @return    the descriptive compiler string
	 */
	public abstract String getIdFineString();

	/**
	 * Returns the compiler id without the target suffix.
	 * @return    the compiler identifier without the trailing '_"platform""
     */
	public abstract String getShortId();
	
	/**
	 * Returns the compiler ID text.
	 * @return the compiler id text
	 */
	public abstract String getIdText();

	/**
	 * Returns the compiler vendor
	 * @return the compiler vendor
	 */
	public abstract String getVendor();

	/**
	 * Returns the version number of the compiler
	 * @return the compiler version
	 */
	public abstract String getVersion();

	/**
	 * The plain getters return codes and the matching Text getters return display forms.
	 * getConfigurationText is built from the Text forms.
	 */
	public abstract String getOS();
	public abstract String getOSText();
	public abstract String getCPU();
    /***
     * Returns the string containing just the processor, endianness and variants
     * 
     * @return the processor-endian-variants string.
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
	 * Redeclared to mark value equality as part of the contract. CompilerInfo compares every code,
	 * text and array field.
	 */
	public abstract boolean equals( Object obj );
	
	abstract public IPath getDirConf();

	/**
	 * In CompilerInfo, cpu, endian and variants are concatenated with no separators, unlike
	 * getPlatform.
	 */
	public abstract String getConfigurationID();
	public abstract String getConfigurationText();
}
