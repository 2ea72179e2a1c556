/*
 * ICompilerInfoProvider declares lookups of ICompilerInfo descriptions filtered by compiler id,
 * version, cpu and variants, with optional os, vendor and library filters. It also lists the OSs,
 * CPUs, endians, variant sets, platforms, ids and C++ libraries on offer, either in full or
 * narrowed by os and vendor, and gives defaults for a given os and vendor. CompilerInfo reaches
 * its configuration directory through the concrete CompilerInfoProvider, since this interface
 * declares no such method.
 */
package com.alrarix.tools.utils.compilers;

import org.eclipse.core.runtime.IPath;

public interface ICompilerInfoProvider {

    public static final String WILDCARD = "*"; //$NON-NLS-1$
    
    public abstract ICompilerInfo[] getCompilers( String compilerID, String version, String cpu, String[] variant);
    public abstract ICompilerInfo[] getCompilers();
    public abstract ICompilerInfo[] getCompilers( String compilerID, String version, String cpu, String[] variant, String os, String vendor, String library );
    /**
     * Takes the same seven filters as the getCompilers overload above but is declared separately,
     * so how it picks a best fit rests with the implementation.
     */
    public abstract ICompilerInfo[] getBestFitCompilers( String compilerID, String version, String cpu, String[] variant, String os, String vendor, String library );
    public abstract boolean doesCompilerExist( String compilerID, String version, String cpu, String[] variant );

    public abstract String[] getOSs();
    public abstract String[] getOSs( String cpu, String vendor);

    public abstract String[] getCPUs();
    public abstract String[] getCPUs( String os, String vendor);

    public abstract String[] getEndians( String cpu );
    public abstract String[] getEndians( String os, String vendor, String library );

    public abstract String[][] getVariants(String cpu);
	public abstract String[][] getVariants(String cpu, String os, String vendor);

    public abstract String[] getPlatforms();

    public abstract String[] getPlatforms( String os, String vendor );

    public abstract String[] getIDs();

    public abstract String[] getCPPLibraries();

    public abstract String[] getCPPLibraries( String os, String vendor);

    public abstract ICompilerInfo[] getCPPCompilers(String libID);
    public abstract ICompilerInfo[] getCPPCompilers( String libID, String os, String vendor );

    /**
     * Takes an array of library ids and returns a two-level string array.
     */
    public abstract String[][] getAvailableCompilerTypes(String libIDs[]);
	public abstract ICompilerInfo getDefaultCompilerInfo();

	
	public abstract ICompilerInfo getDefaultCompilerInfo( String os, String vendor);
	public abstract IPath[] getDefaultIncludePath( String os, String vendor);
	public abstract String [] getDefaultInternalDefines( String os, String vendor);
    
}
