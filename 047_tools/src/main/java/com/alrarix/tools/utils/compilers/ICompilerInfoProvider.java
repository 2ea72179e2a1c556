package com.alrarix.tools.utils.compilers;

import org.eclipse.core.runtime.IPath;

/**
 * Queries over the registered compiler configurations. CompilerInfo casts its provider to
 * CompilerInfoProvider, so only that implementation can back a CompilerInfo.
 */
public interface ICompilerInfoProvider {

	/**
	 * Shared "*" value for query arguments; how it is matched is left to the implementation.
	 */
	public static final String WILDCARD = "*";

	/* returns all available compiler configurations for the specified OS/CPU/Endian */
	ICompilerInfo[] getCompilers(String os, String cpu, String endian);

	/* returns all available compiler configurations for all OS/CPU/Endian */
	ICompilerInfo[] getCompilers();

	/* searches for compiler configuration matching to the specified compiler information */
	ICompilerInfo[] getCompilers(String queryId, String queryVersion, String queryOS, String queryCPU, String queryEndian, String query);

	/* returns true if the specified compiler configuration exists */
	public boolean doesCompilerExist(String sOS, String sCPU, String sEndian);

	/* returns all available OS compiler macro variable */
	String[] getOSs();

	/* returns all available OS for specified compiler */
	String[] getOSs(String id, String version);

	/* returns all available cpu-types */
	String[] getCPUs();

	/* returns all available cpu-types for specified compiler */
	String[] getCPUs(String id, String version);

	/* returns all available endians for specified cpu */
	String[] getEndians(String cpu);

	/* returns all available endians for specified cpu/os/endian */
	String[] getEndians(String cpu, String os, String endian);

	/* returns all available platforms (CPU+Endian) for registered compilers */
	String[] getPlatforms();

	/* returns all available platforms (CPU+Endian) for registered compilers */
	String[] getPlatforms(String os, String endian);

	/* returns all available registered compilers ids e.g. gcc_ntoarmv5te, gcc_ntoarmv7le */
	String[] getIDs();	

	/* returns all available c++ libraries */
	String[] getCPPLibraries();
	
	/* returns all available c++ libraries for specified compiler */
	String[] getCPPLibraries(String id, String version);	
	
	/* returns list of C++ compilers for specified compiler id */
	ICompilerInfo[] getCPPCompilers(String id);

	/* returns the list of C++ compilers for specified OS/CPU/Endian */
	ICompilerInfo[] getCPPCompilers(String os, String cpu, String endian);

	/*
	 * returns the list of  Compiler Types supported for given languages set.
	 * Result is 2-dimensional array that contains compiler types.
	 */
	public String[][] getAvailableCompilerTypes(String[] requiredCompilerLanguages);

	public ICompilerInfo getDefaultCompilerInfo();
	
	/**
	 * The platform argument is the CPU followed by the endian with no separator, the same form
	 * getPlatform() returns.
	 */
	public ICompilerInfo getDefaultCompilerInfo(String platform, String language);
	
	/**
	 * Gets the default include paths for the given compiler.
	 * @param compiler, name of the compiler
	 * @param language, name of the compiler's language
	 * @return array of include paths
	 */
	public IPath[] getDefaultIncludePath(String compiler, String language);
	
	/**
	 * Gets the default internal defines for the given compiler.
	 * @param compiler, name of the compiler
	 * @param language, name of the compiler's language
	 * @return an array of defines
	 */
	public String[] getDefaultInternalDefines(String compiler, String language);
}
