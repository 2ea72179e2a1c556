package com.alrarix.tools.ide.qde.core;

import java.util.Map;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

/**
 * MakeInfo object provides project build information.<br>
 * 
 * This object stores information that could be tricky to keep within 
 * the makefiles <br>
 * 
 * Some of the information is derived from macros getting their values from makefiles.
 * 
 */
public interface IMakeInfo extends IBuildInfo, IAdaptable {

	/**
	 * Format codes are bit flags, and each combined format is the OR of single ones. For example,
	 * A_SO = A | SO = 2 | 4 = 6, and A_ASH = A | ASH = 2 | 8 = 10. New single formats need an
	 * unused power of two, or they will overlap existing combinations.
	 */
	public static final int MAKE_FORMAT_EXEC = 1;
	public static final int MAKE_FORMAT_A = 2;
	public static final int MAKE_FORMAT_SO = 4;
	public static final int MAKE_FORMAT_A_SO = 6;
	public static final int MAKE_FORMAT_ASH = 8;
	public static final int MAKE_FORMAT_A_ASH = 10;
	public static final int MAKE_FORMAT_DLL = 16;
	/**
	 * Zero sets no bit, so a mask test such as (type & flag) != 0 can never match it. Compare for
	 * equality instead.
	 */
	public static final int MAKE_FORMAT_UNDEFINED = 0;

	/*
	 * settings for "Flags" pages
	 */
	public static final String whichCCFlags = "ccflags";
	public static final String whichLDFlags = "ldflags";
	
	/*
	 * configuration keys of features
	 */
	public static final String featureCodeCoverage = "codeCoverage";
	public static final String featureParallelBuild = "parallelBuild";
	public static final String featureParallelBuildNumber = "parallelBuildNumber";
	public static final String featureCallCountProfiling = "profiling";
	public static final String featureInstrumentedFunctionProfiling = "instrumentedFunctionProfiling";
	public static final String featureCreateOsLevel = "createOsLevel";
	/**
	 * Only the string value acts as the key. Renaming the constant is harmless, but changing the
	 * value changes the key that is looked up.
	 */
	public static final String featureModifyLibRefs = "modifyLibRes";
	public static final String featureUseSharedPermanentStorage = "useSharedPermanentStorage";
	public static final String featureMudflapth = "mudflapth";
	
	
	/**
	 * Declared again from IAdaptable. By that contract it returns an object of the requested type,
	 * or null when no adapter is available.
	 */
	public abstract Object getAdapter(Class adapter);


	public abstract BuildConfig[] getBuildConfigs(BuildConfig key) throws CoreException;

	/**
	 * Returns array of BuildConfigs that exactly matches the specified parameters.
	 */
	public abstract BuildConfig[] getBuildConfigs(String arch, String cpu, 
												  String buildConfig) throws CoreException;

	/**
	 * Returns base (parent) variant build directory.
	 */
	public abstract IPath getVariantBaseDir();

	/**
	 * Returns variant build directory (including working variant's subdir) 
	 * for the specified config.
	 */
	public abstract IPath getVariantDir(BuildConfig cfg);

	/**
	 * Checks if the specified config exist for this project.
	 */
	public abstract BuildConfig configExists(String arch, 
											 String cpu, 
											 String buildConfig) throws CoreException;

	/**
	 * Checks if the specified config exist for this project.
	 */
	public abstract BuildConfig configExists(BuildConfig key) throws CoreException;

	public abstract boolean isConfigActive(String arch, String cpu, String buildConfig) throws CoreException;


	public abstract boolean isConfigActive(BuildConfig key) throws CoreException;

	/**
	 * Returns all build configs (active and inactive).
	 */
	public abstract BuildConfig[] getBuildConfigs() throws CoreException;

	/**
	 * Returns only active build configs
	 */
	public abstract BuildConfig[] getActiveBuildConfigs() throws CoreException;

	public abstract void addBuildConfig(BuildConfig key);

	public abstract void addBuildConfig(String arch, String cpu,
			String buildConfig);

	/**
	 * Deletes build config.
	 * @param key the BuildConfig of deleting build config
	 */
	public abstract void deleteBuildConfig(BuildConfig key);

	public abstract void deleteBuildConfig(String arch, String cpu, String buildConfig);
	
	public abstract void refreshBuildConfigs() throws CoreException;
	
	public abstract String[] getAllPlatforms();
	
	public abstract BuildConfig[] getNotSupportedConfigs() throws CoreException;

	
	public abstract BuildConfig getDefaultConfig();

	public abstract void setDefaultConfig(BuildConfig defaultConfig);
	
	public abstract BuildConfig getIndexingConfig();

	public abstract void setIndexingConfig(BuildConfig indexingConfig);
	
	/**
	 * Saves LinkLibs for specified configuration
	 */
	public abstract void setLinkLibs(BuildConfig key, ILinkLib[] linkLibs);
	
	/**
	 * Returns LinkLibs for specified configuration
	 */
	public abstract ILinkLib[] getLinkLibs(BuildConfig key);

	public abstract String[] getIncPaths(BuildConfig key);
	public abstract String[] getIncPathsSubst(BuildConfig key);
	public abstract String[] getLibPaths(BuildConfig key);
	public abstract String[] getLibPathsSubst(BuildConfig key);
	public abstract String[] getSrcPaths(BuildConfig key);
	public abstract String[] getSrcPathsSubst(BuildConfig key);
	
	// same as above but combine with GLOBAL configuration
	public abstract String[] getIncPathsApp(BuildConfig key);
	public abstract String[] getIncPathsAppSubst(BuildConfig key);
	public abstract String[] getLibPathsApp(BuildConfig key);
	public abstract String[] getLibPathsAppSubst(BuildConfig key);
	public abstract String[] getSrcPathsApp(BuildConfig key);
	public abstract String[] getSrcPathsAppSubst(BuildConfig key);

	/* Reset makefile macros to set them up to default or redirect to IDE configured values */
	public abstract void resetMacroAssignments(String userMacros);
	public abstract void resetMacroAssignmentsNewData(String userMacros);

	/**
	 * The setter takes all flags as one string, while the getter returns them as separate entries.
	 * Do not assume a set followed by a get gives back the same shape.
	 */
	public abstract String[] getCCFlags(BuildConfig key);
	public abstract void setCCFlags(BuildConfig key, String flags);
	
	public abstract String[] getLDFlags(BuildConfig key);
	public abstract void setLDFlags(BuildConfig key, String flags);
	
	/**
	 * Method getCCFlagsApp returns the flags string[] combined with application
	 * <code>BuildConfig</code> and layout <code>BuildConfig</code>
	 * @param key the <code>BuildConfig</code> that is to be included along with application
	 * <code>BuildConfig</code> and returns the flags for this <code>BuildConfig</code>
	 * @return String[]
	 */
	public abstract String[] getCCFlagsApp(BuildConfig key);

	/**
	 * Method getLDFlagsApp returns the flags string[] combined with application
	 * <code>BuildConfig</code> and layout <code>BuildConfig</code>
	 * @param key the <code>BuildConfig</code> that is to be included along with application
	 * <code>BuildConfig</code> and returns the flags for this <code>BuildConfig</code>
	 * @return String[]
	 */
	public abstract String[] getLDFlagsApp(BuildConfig key);
	
	/**
	 * Interface members are implicitly public and abstract. These undecorated declarations
	 * therefore behave exactly like the ones marked explicitly.
	 */
	String getMakefile();

	void setMakefile(String value);

	public abstract String getMakeCommand();
	public abstract void setMakeCommand(String value);

	public abstract Map<String, String> getMacroVariablesFromExtIncude();

	/**
	 * get compiler info like VSCOMP and VSVERSION
	 * 
	 * @param key the build configuration
	 */
	public abstract String getCompilerID(BuildConfig key);
	public abstract String getCompilerVersion(BuildConfig key);
	
	boolean isVariantActive(String cfgName, BuildConfig id, boolean bDefault);
	void setVariantActiveState(String cfgName, BuildConfig id, boolean bActive) throws CoreException;
	
	public int getType();
	public void setType(int type);
	
	public int getParallelBuildNumber();
	public void setParallelBuildNumber(int value);
	
	public String getBaseName();
	public void setBaseName(String name);
	
	public String getUseFileName();
	public void setUseFileName(String name);
	
	public String[] getActivePlatforms();
	public void setActivePlatforms(String[] platforms);
	
	public boolean isDirty();
	
	public String[] getMakeArgs();
	public void setMakeArgs(String[] makeArgs);
	
	public String getBuildDir();
	public void setBuildDir(String buildDir);
	
	public void save() throws CoreException;
	public void save(IProject proj) throws CoreException;

	public boolean checkUpgrade() throws CoreException;
}
