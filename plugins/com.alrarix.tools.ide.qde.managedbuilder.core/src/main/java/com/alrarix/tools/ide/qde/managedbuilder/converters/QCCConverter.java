package com.alrarix.tools.ide.qde.managedbuilder.converters;

import java.io.File;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IInputType;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOutputType;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.IRealBuildObjectAssociation;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public class QCCConverter {

	protected static final int OPTIMIZE_NONE    = 0;
	protected static final int OPTIMIZE_LEVEL_1 = 1;
	protected static final int OPTIMIZE_LEVEL_2 = 2;
	protected static final int OPTIMIZE_LEVEL_3 = 3;

	private static final String optSuperClassId = "com.alrarix.qcc.option.compiler.optlevel"; //$NON-NLS-1$

	private boolean isValidEnumId( IOption option, String id ) throws BuildException {
		// Returns true only if some applicable value maps to exactly this enumerated id.
		String[] values = option.getApplicableValues();
		for( int i=0; i<values.length; i++ ) {
			if( option.getEnumeratedId(values[i]).equals(id) ) {
				return true;
			}
		}
		return false;
	}

	IManagedProject createNewMBSProject( IResource resource, String projectTypeId ) throws BuildException {
		IProjectType projectType = ManagedBuildManager.getProjectType(projectTypeId);
		return ManagedBuildManager.createManagedProject(resource, projectType);
	}

	/**
	 * Creates a copy of the input configuration in the given project.
	 *
	 * The copy is only created if the project type has a configuration whose
	 * id matches the root id of the input configuration.
	 *
	 * @param mmbProject The project for which the configuration is created.
	 * @param oldConfig The configuration to copy.
	 * @return The new configuration, or null if no matching configuration
	 *         exists in the project type.
	 */
	protected IConfiguration createNewConfig(IManagedProject mmbProject, IConfiguration oldConfig) {
		IProjectType projectType = mmbProject.getProjectType();

		// find the project type configuration matching the root id of the old config
		String configBaseId = getRootId((IRealBuildObjectAssociation)oldConfig);
		IConfiguration parent = null;
		IConfiguration[] configs = projectType.getConfigurations();
		for( int i=0; i<configs.length; i++ ) {
			IConfiguration config = configs[i];
			if( config.getId().equals(configBaseId) ) {
				parent = config;
				break;
			}
		}

		if( parent == null )
			return null;

		// The copy keeps the id of oldConfig rather than getting a new one.
		IConfiguration newConfiguration = new Configuration((ManagedProject)mmbProject, (Configuration)oldConfig, oldConfig.getId(), true, false, false);
		((Configuration)newConfiguration).updateManagedBuildRevision(ManagedBuildManager.getBuildInfoVersion().toString());

		return newConfiguration;
	}

	/**
	 * Creates a configuration in the project based on the first configuration
	 * of the project type whose id ends with configType.
	 * 
	 * The new configuration id is the parent id followed by a random number.
	 * 
	 * @param mmbProject The project for which the configuration is created.
	 * @param configType The suffix of the configuration id to look for.
	 * @param configName The name of the new configuration.
	 * @param artifactName The artifact name of the new configuration.
	 * @return The newly created IConfiguration instance or null if there
	 *         is no configuration that matches configType.
	 */
	protected IConfiguration createNewConfig(IManagedProject mmbProject, String configType, String configName, String artifactName) {
		IProjectType projectType = mmbProject.getProjectType();

		IConfiguration parent = null;
		IConfiguration[] configs = projectType.getConfigurations();
		for( int i=0; i<configs.length; i++ ) {
			IConfiguration config = configs[i];
			// Takes the first configuration, in project type order, whose id ends with configType;
			// a short suffix can match an unintended configuration.
			if( config.getId().endsWith(configType) ) {
				parent = config;
				break;
			}
		}

		if( parent == null )
			return null;

		// The random suffix gives each new configuration an id distinct from its parent's.
		String newConfigId = parent.getId() + "." + ManagedBuildManager.getRandomNumber(); //$NON-NLS-1$
		IConfiguration newConfig = mmbProject.createConfiguration(parent, newConfigId);
		newConfig.setName(configName);
		newConfig.setArtifactName(artifactName);
		return newConfig;
	}

	protected ITool getCompilerTool( IConfiguration config ) {
		// Returns the first matching tool, or null when the configuration has none; callers must
		// handle null.
		ITool[] matches = config.getToolsBySuperClassId("com.alrarix.qcc.tool.compiler"); //$NON-NLS-1$
		if( matches.length > 0 ) {
			return matches[0];
		}
		return null;
	}

	protected ITool getLinkerTool( IConfiguration config ) {
		// Returns the first matching tool, or null when the configuration has none.
		ITool[] matches = config.getToolsBySuperClassId("com.alrarix.qcc.tool.linker"); //$NON-NLS-1$
		if( matches.length > 0 ) {
			return matches[0];
		}
		return null;
	}

	/**
	 * Sets the appropriate target compiler on config using compilerId as the
	 * replacement.
	 * 
	 * @param config
	 * @param compilerId
	 * @throws BuildException
	 */
	protected void setTargetCompiler( IConfiguration config, String compilerId ) throws BuildException {
		IToolChain toolchain = config.getToolChain();
		IOption compilerOpt = toolchain.getOptionBySuperClassId("com.alrarix.qcc.option.gen.compiler"); //$NON-NLS-1$
		// An id that is not one of the option's enumerated ids is ignored, and the current target
		// compiler stays as it is.
		if( isValidEnumId(compilerOpt,compilerId) ) {
			ManagedBuildManager.setOption(config, toolchain, compilerOpt, compilerId);
		}
	}

	/**
	 * Sets the appropriate target CPU on config using cpuId as the
	 * replacement.
	 * 
	 * @param config
	 * @param cpuId
	 * @throws BuildException
	 */
	protected void setTargetCPU( IConfiguration config, String cpuId ) throws BuildException {
		IToolChain toolchain = config.getToolChain();
		IOption cpuOpt = toolchain.getOptionBySuperClassId("com.alrarix.qcc.option.gen.cpu"); //$NON-NLS-1$
		// An unknown cpuId is ignored, and the current CPU stays as it is.
		if( isValidEnumId(cpuOpt,cpuId) ) {
			ManagedBuildManager.setOption(config, toolchain, cpuOpt, cpuId);
		}
	}

	/**
	 * Sets the warning level on the tool (typically a compiler) to be "level".
	 * 
	 * @param config
	 * @param tool
	 * @param level Values of 0-9 inclusive or -1
	 * @throws BuildException
	 */
	protected void setWarningLevel( IConfiguration config, ITool tool, int level ) throws BuildException {
		IOption warningLevelOpt = tool.getOptionBySuperClassId("com.alrarix.qcc.option.warningLevel"); //$NON-NLS-1$
		String warningLevelId = "com.alrarix.qcc.option.warningLevel."; //$NON-NLS-1$
		// Levels outside 0 to 9 map to the "unspecified" id. For example, 3 gives
		// "com.alrarix.qcc.option.warningLevel.3".
		if( level >= 0 && level <= 9 ) {
			warningLevelId += level;
		}
		else {
			// unspecified
			warningLevelId += "unspecified"; //$NON-NLS-1$
		}

		String currWarningLevel = warningLevelOpt.getStringValue();
		// The option is written only when the value actually changes.
		if( !warningLevelId.equals(currWarningLevel) ) {
			ManagedBuildManager.setOption(config, tool, warningLevelOpt, warningLevelId);
		}
	}

	/**
	 * Clears the warning level on the tool (typically a compiler).
	 * 
	 * @param config
	 * @param tool
	 * @throws BuildException
	 */
	protected void clearWarningLevel( IConfiguration config, ITool tool ) throws BuildException {
		setWarningLevel(config, tool, -1);
	}

	protected void setIncludePath( IConfiguration config, ITool tool, String[] includePath ) {
		// A null or empty list returns early, so the existing include path is kept rather than
		// cleared.
		if( includePath == null || includePath.length == 0 ) {
			return;
		}

		IOption includesOpt = tool.getOptionBySuperClassId("com.alrarix.qcc.option.compiler.includePath"); //$NON-NLS-1$
		ManagedBuildManager.setOption(config, tool, includesOpt, includePath);
	}

	protected void setDefines( IConfiguration config, ITool tool, String[] defines ) {
		// A null or empty list keeps the existing defines.
		if( defines == null || defines.length == 0 ) {
			return;
		}

		IOption definesOpt = tool.getOptionBySuperClassId("com.alrarix.qcc.option.compiler.defines"); //$NON-NLS-1$
		ManagedBuildManager.setOption(config, tool, definesOpt, defines);
	}

	/**
	 * @param config
	 * @param tool
	 * @param level Any of the OPTIMIZE_* constants.
	 * @throws BuildException
	 */
	protected void setOptimizeLevel( IConfiguration config, ITool tool, int level ) throws BuildException {
		IOption optimizeOpt = tool.getOptionBySuperClassId(optSuperClassId);
		String optLevelId;
		switch( level ) {
		case OPTIMIZE_NONE:
			optLevelId = optSuperClassId + ".none"; //$NON-NLS-1$
			break;

		case OPTIMIZE_LEVEL_1:
			optLevelId = optSuperClassId + ".1"; //$NON-NLS-1$
			break;

		case OPTIMIZE_LEVEL_2:
			optLevelId = optSuperClassId + ".2"; //$NON-NLS-1$
			break;

		case OPTIMIZE_LEVEL_3:
			optLevelId = optSuperClassId + ".3"; //$NON-NLS-1$
			break;

		default:
			// An unknown level keeps the current value, so the comparison below finds no change
			// and nothing is set.
			optLevelId = optimizeOpt.getStringValue();
			break;
		}
		if( !optimizeOpt.getStringValue().equals(optLevelId) ) {
			ManagedBuildManager.setOption(config, tool, optimizeOpt, optLevelId);
		}
	}

	protected void setDebug( IConfiguration config, ITool tool, boolean debug ) throws BuildException {
		// Found by short id with findOption, so the option is matched by its last non-integer
		// token and not by its full id.
		IOption option = findOption(tool, "debug"); //$NON-NLS-1$
		ManagedBuildManager.setOption(config, tool, option, debug);
	}

	protected void setSharedObj( IConfiguration config, ITool tool, boolean isSharedObj ) throws BuildException {
		IOption option = findOption(tool, "shared"); //$NON-NLS-1$
		ManagedBuildManager.setOption(config, tool, option, isSharedObj);
	}

	protected void setProfileWithFuncInstr( IConfiguration config, ITool tool, boolean profile ) throws BuildException {
		IOption option = findOption(tool, "profile2"); //$NON-NLS-1$
		ManagedBuildManager.setOption(config, tool, option, profile);
	}

	protected void setProfileWithCallCount( IConfiguration config, ITool tool, boolean profile ) throws BuildException {
		IOption option = findOption(tool, "profile"); //$NON-NLS-1$
		ManagedBuildManager.setOption(config, tool, option, profile);
	}

	protected void setCoverage( IConfiguration config, ITool tool, boolean coverage ) throws BuildException {
		IOption option = findOption(tool, "coverage"); //$NON-NLS-1$
		ManagedBuildManager.setOption(config, tool, option, coverage);
	}

	protected void setMudflapth( IConfiguration config, ITool tool, boolean mudflap ) throws BuildException {
		IOption option = findOption(tool, "mudflapth"); //$NON-NLS-1$
		ManagedBuildManager.setOption(config, tool, option, mudflap);
	}

	protected void addOption( IConfiguration config, ITool tool, String option ) throws BuildException {
		String optionId = null;
		// The tool kind is decided only by its id suffix; any other tool is left untouched.
		if( tool.getId().endsWith(".compiler") ) { //$NON-NLS-1$
			optionId = "com.alrarix.qcc.option.compiler.ccoptions"; //$NON-NLS-1$
		}
		else if( tool.getId().endsWith(".linker") ) { //$NON-NLS-1$
			optionId = "com.alrarix.qcc.option.linker.qccoptions"; //$NON-NLS-1$
		}
		else {
			// bail if we did not support it above
			return;
		}

		String[] newOpts;
		IOption compilerOpts = tool.getOptionBySuperClassId(optionId);
		String[] opts = compilerOpts.getStringListValue();
		// Appends to the current list without checking for duplicates, so calling twice with the
		// same option adds it twice.
		if( opts != null && opts.length != 0 ) {
			newOpts = new String[ opts.length + 1 ];
			System.arraycopy(opts, 0, newOpts, 0, opts.length);
			newOpts[newOpts.length-1] = option;
		}
		else {
			newOpts = new String[] { option };
		}

		ManagedBuildManager.setOption(config, tool, compilerOpts, newOpts);
	}

	protected void setLibraryPaths( IConfiguration config, ITool tool, String[] libraryPaths ) throws BuildException {
		// A null or empty list keeps the existing library paths.
		if( libraryPaths == null || libraryPaths.length == 0 )
			return;

		IOption libraryPathsOpt = tool.getOptionBySuperClassId("com.alrarix.qcc.option.linker.libraryPaths"); //$NON-NLS-1$
		ManagedBuildManager.setOption(config, tool, libraryPathsOpt, libraryPaths);
	}

	protected void setLibraries( IConfiguration config, ITool tool, String[] libraries ) throws BuildException {
		// A null or empty list keeps the existing libraries.
		if( libraries == null || libraries.length == 0 )
			return;

		IOption librariesOpt = tool.getOptionBySuperClassId("com.alrarix.qcc.option.linker.libraries"); //$NON-NLS-1$
		ManagedBuildManager.setOption(config, tool, librariesOpt, libraries);
	}

	protected void cleanUp( IPath root, String[] names ) {
		// Each name is resolved against root, in the same order as names.
		IPath[] paths = new IPath[names.length];
		for( int i=0; i<names.length; i++ ) {
			paths[i] = root.append(names[i]);
		}
		cleanUp(paths);
	}

	protected void cleanUp( IPath[] elementsToRemove ) {
		for( IPath path : elementsToRemove ) { 
			File file = path.toFile();
			// The result of delete is ignored; a directory is removed only if it is empty, as
			// java.io.File requires.
			if( file.exists() ) {
				file.delete(); 
			}
		}
	 }
	
	protected void removeOldNatures( IProjectDescription projDesc, IProgressMonitor monitor, String... natureIdsToRemove ) throws CoreException {
		String[] oldNatures = projDesc.getNatureIds(); 

		int i;
		int j;
		// keep only the natures that are not in natureIdsToRemove
		outer:
		for( i = j = 0; i < oldNatures.length; ++i ) {
			for( String natureId : natureIdsToRemove ) {
				if( natureId.equals(oldNatures[i]) ) {
					continue outer;
				}
			}
			oldNatures[j++] = oldNatures[i];
		}
		// Only the first j entries are the kept natures; the rest of oldNatures is leftover.
		String[] newNatures = new String[ j ];
		System.arraycopy(oldNatures, 0, newNatures, 0, j);
		projDesc.setNatureIds(newNatures);
	}

	/**
	 * Walks up the superclass chain of bObj and returns the first id whose
	 * last dotted token is not an integer. If none is found before the top of
	 * the chain, the id of bObj is returned.<p>
	 *
	 * Precondition: bObj != null
	 *
	 * @param bObj A BuildObject
	 * @return The root id or the id of bObj
	 */
	protected String getRootId( IRealBuildObjectAssociation bObj ) {
		assert (bObj != null);

		// scan down to find the first instance of non-integer Id
		IRealBuildObjectAssociation o = null;
		// The loop tests every object up to and including the topmost one; if every id ends in
		// an integer, the id of bObj itself is returned. For
		// example, "a.b.debug.123" with superclass "a.b.debug" yields "a.b.debug".
		for( o=bObj; o!=null; o=o.getSuperClassObject() ) {
			String id = o.getId();

			// does it have any sub-IDs
			int nPos = id.lastIndexOf('.');
			// Ids with no dot, or a dot only at index 0, are skipped and the walk moves on to the
			// superclass.
			if( nPos > 0 ) {
				String lastToken = id.substring(nPos+1);

				// is it an integer
				try {
					Integer.parseInt( lastToken );
				} 
				catch (NumberFormatException e ) { 
					// not a configuration, return it
					return id;
				}
			}
		}
		return bObj.getId();
	}

	protected String getTopParentId( IBuildObject bObj ) {
		// scan to top of tree
		IBuildObject parent = getParentObj(bObj);
		// Climbs until getParentObj gives null; for a type it does not handle, the object's own id
		// is returned.
		while( parent != null ) {
			bObj = parent;
			parent = getParentObj(bObj);
		}

		return bObj.getId();
	}

	protected IBuildObject getParentObj( IBuildObject bObj ) {
		if( bObj instanceof IConfiguration ) {
			return ((IConfiguration) bObj).getParent();
		}
		else if( bObj instanceof IToolChain ) {
			return ((IToolChain) bObj).getParent();
		}
		else if( bObj instanceof ITool ) {
			return ((ITool) bObj).getParent();
		}
		else if( bObj instanceof IInputType ) {
			return ((IInputType) bObj).getParent();
		}
		else if( bObj instanceof IOutputType ) {
			return ((IOutputType) bObj).getParent();
		}
		else {
			// Only configurations, tool chains, tools, input types and output types have a parent
			// here.
			return null;
		}
	}

	protected IOption findOption( ITool tool, String shortId ) {
		for( IOption option : tool.getOptions() ) {
			String id = option.getBaseId();
			String[] tokens = id.split("\\.");
			// Walks the tokens from the end, skipping integer suffixes, and compares only the
			// first non-integer token found. For example, the base id "x.compiler.debug.42"
			// matches shortId "debug". Token 0 is never compared.
			for( int k=tokens.length-1; k>0; k-- ) {
				// is it an integer
				try {
					Integer.parseInt( tokens[k] );
				} catch (NumberFormatException e ) {
					// not an integer, do the compare
					if( shortId.equals(tokens[k]) ) {
						return option;
					}
					// Stop after the first non-integer token so that an earlier token equal to
					// shortId cannot match.
					break;
				}				
			} 
		}
		return null;
	}
}
