package com.alrarix.tools.ide.utils.compilers;

import org.eclipse.core.runtime.IPath;

/**
 * Interface to the service providing information about available compilers
 */
public interface ICompilerInfoProvider {
	
    public static final String WILDCARD = "*"; //$NON-NLS-1$

	/**
	 * Filters on CPU, OS, endian and CPU variants, with variants passed as an array.
	 */
	public ICompilerInfo[] getCompilers(final String cpu, final String os, final String endian, String[] variants);
	
    /**
	 * Returns all known compiler configurations
	 * @return compiler configurations
	 */
	public ICompilerInfo[] getCompilers();

    /**
     * Extends the four-criteria overload with ID, library and version filters.
     */
    public ICompilerInfo[] getCompilers(String cpu, String os, String endian, String[] variants, String id, String library, String version);

	public ICompilerInfo[] getBestFitCompilers(String cpu, String os, String endian, String[] variant, String id, String library, String version);
    
    /**
     * Takes the same four criteria as the shorter getCompilers overload.
     */
    public boolean doesCompilerExist(String cpu, String os, String endian, String[] variants);

	public String[] getOSs();

	public String[] getOSs(final String cpu, final String endian);

	public String[] getCPUs();

	public String[] getCPUs(final String os, final String endian);

	public String[] getEndians(final String cpu);

	public String[] getEndians(String cpu, String os, String compiler);

	public String[][] getVariants(final String cpu);

	public String[][] getVariants(String cpu, String os, String endian);

	public String[] getPlatforms();
	
	/**
	 * Note the argument order here is OS first, then CPU.
	 */
	public String[] getPlatforms(final String os, final String cpu);

	public String[] getIDs();

	/**
	 * @return Names of all available C++ libraries 
	 */
	public String[] getCPPLibraries();

	/**
	 * @param os Operating system ID
	 * @param cpu CPU ID
	 * @return Names of all available C++ libraries for the specified OS and CPU 
	 */
	public String[] getCPPLibraries(String os, String cpu);

	/**
	 * @param cpu CPU ID
	 * @return All available C++ compilers for the CPU
	 */
	public ICompilerInfo[] getCPPCompilers(String cpu);

	/**
	 * @param cpu CPU ID
	 * @param os OS ID
	 * @param endian Endian ID
	 * @return All available C++ compilers for the CPU, OS, and endian
	 */
	public ICompilerInfo[] getCPPCompilers(String cpu, String os, String endian);

	/**
	 * For the list of specified compiler names return corresponding list of supported types (endians)
	 * Each array in the 2-dimensional output corresponds to one compiler.
	 * If the compiler name is invalid, result array for that compiler is empty.
	 * Endian ordering in the output arrays follows the ordering in input array.
	 * @param codes IDs of compilers
	 * @return names of endians 
	 */
	public String[][] getAvailableCompilerTypes(String[] codes);
	
	public ICompilerInfo getDefaultCompilerInfo();

	/**
	 * Narrows the default choice to one CPU and endian.
	 */
	public ICompilerInfo getDefaultCompilerInfo(String cpu, String endian);

	/**
	 * @param cpu CPU ID
	 * @param os OS ID
	 * @return the host path containing standard include paths for the configuration
	 */
	public IPath[] getDefaultIncludePath(String cpu, String os);

	/**
	 * @return Default internal defines
	 */
	public String[] getDefaultInternalDefines(String cpu, String os);

}
