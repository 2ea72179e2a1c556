package com.alrarix.tools.ide.qde.core;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IPath;

/**
 * The interface is used to represent the "Project Properties" view of the Project.
 *  
 */
public interface IMakeInfo extends IBuildInfo, IAdaptable 
{
	/**
	 * support for building executables
	 */
	public final static int MAKE_FORMAT_EXEC	= 0x01;
	
	/**
	 * support for building static libs
	 */
	public final static int MAKE_FORMAT_A		= 0x02;
	
	/**
	 * support for building shared libs
	 */
	public final static int MAKE_FORMAT_SO		= 0x04;
	
	/**
	 * support for building static and shared libs
	 */
	public final static int MAKE_FORMAT_A_SO	= 0x06;
	
	/**
	 * support for building shared with a interface per configuration
	 */
	public final static int MAKE_FORMAT_ASH	    = 0x08;

		
	/**
	 * support for building static libs and shared with a interface per configuration
	 */
	public final static int MAKE_FORMAT_A_ASH	= 0x0A;
	
	/**
	 * support for building dynamic link libraries
	 */
	public final static int MAKE_FORMAT_DLL		= 0x10;
	
	/**
	 * Undefined makefile type - either it has not been opened nor created yet.
	 */
	public final static int MAKE_FORMAT_UNDEFINED = 0x00;
	
	
	/**
	 * Selector strings naming the compiler flag set or the linker flag set. As constant interface
	 * fields they are inlined into callers when compiled, so changing a value means recompiling
	 * every class that uses it.
	 */
	public final static String whichCCFlags = "ccflags";
	public final static String whichLDFlags = "ldflags";
	
	/**
	 * Feature keys of the kind taken by the feature argument of isVariantActive and
	 * setVariantActiveState. Callers should pass these constants instead of literals, because the
	 * string value, not the field name, is what gets compared.
	 */
	public final static String featureCodeCoverage =  "codeCoverage";
	public final static String featureProfiling = "profiling";
	public final static String featureCreateOsLevel = "createOsLevel";
	public final static String featureModifyLibRefs = "modifyLibRes";
	public final static String featureDependencyChecking = "dependencyChecking";
	public final static String featureUseSharedPermanentStorage = "useSharedPermanentStorage";
	
	
	/**
	 * Returns an adapter of the given type
	 * @param adapter adapter class
	 * @return adapter object or null
	 */
	public Object getAdapter(Class adapter);

	/**
	 * Gets the MakeInfo varius "type" of build command used
	 * 
	 * Returns either 
	 * <ul>
	 * <li>MAKE_FORMAT_EXEC		- Creates Executables
	 * <li>MAKE_FORMAT_A		- Static Libs (a)
	 * <li>MAKE_FORMAT_SO		- Shared Libs (so)
	 * <li>MAKE_FORMAT_A_SO		- Static and Shared Libs (a or so)
	 * </ul>
	 * 
	 * @return makeFormat creates shared or static libs, or both.
	 */
	public abstract int getType();

	/**
	 * Sets the MakeInfo makeFormat of build command used
	 * 
	 * Returns either 
	 * <ul>
	 * <li>MAKE_FORMAT_EXEC		- Creates Executables
	 * <li>MAKE_FORMAT_A		- Static Libs (a)
	 * <li>MAKE_FORMAT_SO		- Shared Libs (so)
	 * <li>MAKE_FORMAT_A_SO		- Static and Shared Libs (a or so)
	 * </ul>
	 * 
	 * @param makeFormat creates shared or static libs, or both.
	 */
	public abstract void setType( int makeFormat );

	/**
	 * Gets the MakeInfo baseName used for some make target configurations
	 * 
	 * <b>eg.</b>
	 * WHen building a lib will return lib/<b>libyourlib.a</b>
	 * <br>or when building an application, the baseName will be <b>yourfile</b>.
	 * 
	 * @return baseName
	 */
	public abstract String getBaseName();

	/**
	 * Sets the MakeInfo baseName used for some make target configuration
	 * 
	 * <b>eg.</b>
	 * WHen building a lib will return lib/<b>libyourlib.a</b>
	 * <br>or when building an application, the baseName will be <b>yourfile</b>.
	 * 
	 * @param baseName
	 */
	public abstract void setBaseName(String baseName);

	/**
	 * Gets the MakeInfo useFileName used as the default file from which 
	 * a corefile derives its values
	 *
	 * @return useFileName
	 */
	public abstract String getUseFileName();

	/**
	 * Sets the MakeInfo useFileName used as the default file from which 
	 * a corefile derives its values
	 * @param useFileName
	 */
	public abstract void setUseFileName(String useFileName );
	

	/**
	 * Retrieves array of BuildConfig (g_x86, arm_r ..)
	 * @return array of BuildConfigs
	 * @throws CoreException
	 */
	public BuildConfig[] getBuildConfigs() throws CoreException;
	
	/**
	 * Retrieves array of BuildConfig (g_x86, arm_r ..)
	 * which are active in extension
	 * @return array of BuildConfigs
	 * @throws CoreException
	 */
	public BuildConfig[] getActiveBuildConfigs() throws CoreException;
	
	/**
	 * Retrieves array of BuildConfig (g_x86, arm_r ..)
	 * where specified field matches the one specified in build config.
	 * equivalence test is performed.
	 * @param buildKey
	 * @return
	 * @throws CoreException
	 */
	public BuildConfig[] getBuildConfigs(BuildConfig buildKey)
	 throws CoreException;
	/**
	 * Retrieves array of BuildConfig (g_x86, arm_r ..)
	 * @param os
	 * @param arch
	 * @param variant
	 * @return
	 * @throws CoreException
	 */
	public BuildConfig[] getBuildConfigs(String os, String arch, String variant )
	 throws CoreException;	
	
	/**
	 * return variant directory
	 * @return variant directory
	 */
	public IPath getVariantDir(BuildConfig config);
	
	/**
	 * return variant base directory
	 * @return variant directory
	 */
	public IPath getVariantBaseDir();
	
	
	/**
	 * Checks if the BuildConfig which name is composed of os_platform_variant
	 * exists. 
	 */
	public BuildConfig configExists(String os, String arch, String sBuildType) throws CoreException;
	
	/**
	 * Checks if the BuildConfig exists.
	 * @param matchConfig check for this buildinfo
	 * @return if existing return buildconfig, otherwise null
	 */
	public BuildConfig configExists(BuildConfig matchConfig) throws CoreException;
	

	/**
	 * Checks if the BuildConfig (g_x86, arm_r ...) is enabled for extension
	 * @param os
	 * @param arch
	 * @param bBuildDebug
	 * @return
	 * @throws CoreException
	 */
	public boolean isConfigActive(String os, String arch, String bBuildDebug)
	 throws CoreException;
	
	/**
	 * Checks if the BuildConfig is active.
	 * @param buildKey check against this buildinfo
	 * @return true if active else false
	 * @throws CoreException
	 */
	public boolean isConfigActive(BuildConfig buildKey)
	 throws CoreException;

	/**
	 * Returns array of active platforms (x86le, x86be ..etc)
	 * @return array of platform names
	 */
	public String[] getActivePlatforms();
	
	/**
	 * Sets array of active platforms (x86le, x86be ..etc)
	 */
	public void setActivePlatforms(String[] slist);

	/**Adds a new BuildConfiguration
	 * @param buildKey
	 */
	public void addBuildConfig(BuildConfig buildKey);

	/**Adds a new BuildConfiguration
	 * @param os
	 * @param arch
	 * @param bBuildDebug
	 */
	public void addBuildConfig(String os, String arch, String bBuildDebug );
	
	/**
	 * Removes selected BuildKey 
	 * @param buildKey
	 */
	public void deleteBuildConfig(BuildConfig buildKey);
	/**
	 * Removes selected BuildKey 
	 * @param os
	 * @param arch
	 * @param bBuildDebug
	 */
	public void deleteBuildConfig(String os, String arch, String bBuildDebug );
	
	/**
	 * dump known configs
	 * @throws CoreException
	 */
	public void refreshBuildConfigs()  throws CoreException;
	
	/**
	 * Retrieves all platforms in use within Qnx.
	 * @return
	 */
	public String[] getAllPlatforms();
	
	/**
	 * Returns the default config
	 * @return default config
	 */
	public BuildConfig getDefaultConfig();
	
	/**
	 * Sets the default config
	 * @param value
	 */
	public void setDefaultConfig(BuildConfig value);
	
	/**
	 * Set's target lib references
	 * @param config Target info
	 * @param libs reference list
	 */
	public void setLinkLibs(BuildConfig config, ILinkLib[] libs);
	
	/**
	 * Return's target referenced libs
	 * @param config Target's info
	 * @return list of references
	 */
	public ILinkLib[] getLinkLibs(BuildConfig config);
	
	/**
	 * get include paths.
	 * @return
	 */
	public String[] getIncPathsSubst(final BuildConfig config);

	/**
	 * get include paths.
	 * @return
	 */
	public String[] getIncPaths(final BuildConfig config);

	/**
	 * get library paths.
	 * @return
	 */
	public String[] getLibPaths(BuildConfig config);

	/**
	 * get library paths.
	 * @return
	 */
	public String[] getLibPathsSubst(BuildConfig config);

	/**
	 * Get source paths
	 * @param biToMatch
	 * @return src paths
	 */
	public String[] getSrcPaths(BuildConfig biToMatch);
	
	/**
	 * Get macro subsituted source path
	 * @param biToMatch
	 * @return Macro substituted source paths
	 */
	public String[] getSrcPathsSubst(BuildConfig biToMatch);
	
	/**
	 * Get include paths to be added to the app
	 * @param biToMatch
	 * @return Macro substituted include paths to be added
	 */
	public String[] getIncPathsAppSubst(BuildConfig biToMatch);
	
	/**
	 * Get include paths to be added to the app 
	 * (no substitution is performed)
	 * @param biToMatch
	 * @return Include paths to be added
	 */
	public String[] getIncPathsApp(BuildConfig biToMatch);
	
	
	/**
	 * Get lib paths to be added to the app
	 * @param biToMatch
	 * @return Macro substituted lib paths to be added
	 */
	public String[] getLibPathsAppSubst(BuildConfig biToMatch);
	
	/**
	 * Get lib paths to be added to the app
	 * @param biToMatch
	 * @return lib paths to be added
	 */
	public String[] getLibPathsApp(BuildConfig biToMatch);

	/**
	 * Get source paths to be added to the app
	 * @param biToMatch
	 * @return Macro substituted source paths to be added
	 */
	public String[] getSrcPathsAppSubst(BuildConfig biToMatch);
	
	/**
	 * Get source paths to be added to the app
	 * @param biToMatch
	 * @return source paths to be added
	 */
	public String[] getSrcPathsApp(BuildConfig biToMatch);

	
	/**
	 * Deletes a matching macro assignment from the db.
	 * Matches theLeft Hand as a reg expression and value exactly.
	 * @param value r.h.v
	 */
	public abstract void resetMacroAssignments(String value);

	/**
	 * Replaces macro assignment with new value
	 * @param value l.h.v
	 */
	public abstract void resetMacroAssignmentsNewData(String value);

	/**
	 * Retrieves currently set compilerflags for the active target
	 * @param biToMatch
	 */
	public String[] getCCFlags(BuildConfig biToMatch);
	
	/**
	 * Sets compilerflags for targets
	 * @param cfg
	 * @param flags
	 */
	public void setCCFlags(BuildConfig cfg, String flags);

	/**
	 * Retrieves currently set linkerflags for the active target
	 * @param biToMatch
	 */
	public String[] getLDFlags(BuildConfig biToMatch) ;
	
	/**
	 * Sets linker flags for targets
	 * @param cfg
	 * @param flags
	 */
	public void setLDFlags(BuildConfig cfg, String flags);
	/**
	 * Retrieves makefile command i.eWhich make command to execute
	 * @return makefile program
	 */
	public String getMakefile(); 

	/**
	 * Sets makefile command i.e. which make command to execute
	 * @param makefile
	 */
	public void setMakefile(String makefile);

	/**
	 * Retrieves the make arguments
	 * @return
	 */	
	public String[] getMakeArgs();

	/**
	 * Sets the make arguments
	 * @param makeArgs
	 */	
	public void setMakeArgs(final String[] makeArgs);
	
	/**
	 * Adds ccflags appended to the exisiting ones (no macro substitution) for this biToMatch
	 * @param biToMatch
	 * @return CCFlags to be added
	 */
	public String[] getCCFlagsApp(BuildConfig biToMatch);
	
	/**
	 * Adds ldflags appended to the exisiting ones (no macro substitution) for this biToMatch
	 * @param biToMatch
	 * @return LDFlags to be added
	 */
	public String[] getLDFlagsApp(BuildConfig biToMatch);

	/**
	 * Retrieves full makecommand
	 * @return whole makefile command
	 */
	public String getMakeCommand();

	/**
	 * Sets full makecommand
	 * @param sMakeCommand whole makefile command
	 */
	public void setMakeCommand(String sMakeCommand);
	
	/**
	 * Retrieves compiler identification
	 * @return compiler name ie. gcc, cc
	 */
	public String getCompilerID(BuildConfig cfg);

	/**
	 * Retrieves compiler version
	 * @return compiler version as string
	 */
	public String getCompilerVersion(BuildConfig cfg);

	/**
	 * inquires if variant is active. Returns true if remains current.
	 * @param feature
	 * @param cfg
	 * @param bEnabled
	 * @return
	 */
	public boolean isVariantActive(String feature, BuildConfig cfg, boolean bEnabled) ;
	
	/**
	 * Sets the feature enablement state
	 * @param feature
	 * @param cfg
	 * @param bEnabled
	 * @throws CoreException
	 */
	public void setVariantActiveState(String feature, BuildConfig cfg, boolean bEnabled) throws CoreException;
	/**
	 * Checks if the make info has unsaved changes
	 */
	public boolean isDirty();
	
	/**
	 * save the makeInfo data (this is called explicitly)
	 */
	public void save() throws CoreException;
	/**
	 * Overload of save that names the project to save into. Like save(), it reports failure
	 * through CoreException.
	 */
	public void save(IProject project) throws CoreException;
	
	// get the build directory (if any)
	public String getBuildDir();
	
	// set the build directory (if any)
	public void setBuildDir(String dir);
}
