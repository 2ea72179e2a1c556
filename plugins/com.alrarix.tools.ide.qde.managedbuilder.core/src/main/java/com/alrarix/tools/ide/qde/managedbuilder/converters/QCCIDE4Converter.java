package com.alrarix.tools.ide.qde.managedbuilder.converters;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.core.QCCCompilerInfo;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.cdt.core.settings.model.ICStorageElement;
import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IConvertManagedBuildObject;
import org.eclipse.cdt.managedbuilder.core.IManagedProject;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITargetPlatform;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.IRealBuildObjectAssociation;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QCCIDE4Converter extends QCCConverter implements IConvertManagedBuildObject {
	private static final String OLD_MNG_BUILDER_ID = "org.eclipse.cdt.managedbuilder.core.genmakebuilder"; //$NON-NLS-1$
	private static final String OLD_MNG_NATURE_ID = "org.eclipse.cdt.managedbuilder.core.managedBuildNature"; //$NON-NLS-1$
	private static final String ROOT_NODE_NAME = "ManagedProjectBuildInfo"; //$NON-NLS-1$
	private static final String archSuperClassId = "com.alrarix.qcc.option.gen.cpu"; //$NON-NLS-1$
	private static final String compSuperClassId = "com.alrarix.qcc.option.gen.compiler"; //$NON-NLS-1$

	private QCCProjectConverter fConverter;

	public QCCIDE4Converter(QCCProjectConverter converter) {
		fConverter = converter;
	}

	@Override
	public IBuildObject convert(IBuildObject buildObj, String fromId, String toId, boolean isConfirmed) {
		// Only managed projects are converted; any other build object is returned untouched.
		if (!(buildObj instanceof IManagedProject)) {
			return buildObj;
		}
		try {
			IManagedProject oldProject = (IManagedProject) buildObj;
			return convertProject(oldProject);
		} catch (BuildException e) {
			Activator.getDefault().getLog().log(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.managedbuilder.core", "Conversion Error", e)); //$NON-NLS-1$
		} catch (CoreException e) {
			Activator.getDefault().getLog().log(e.getStatus());
		}
		// Reached only after a failure has been logged, so callers get null instead of an
		// exception.
		return null;

	}

	private IManagedProject convertProject(IManagedProject oldProject) throws BuildException, CoreException {
		//old project
		IResource owner = oldProject.getOwner();
		// Without build info there is nothing to convert and the old project is returned as is.
		if (ManagedBuildManager.getBuildInfo(owner) == null) {
			return oldProject;
		}
		IManagedProject newProject = createNewMBSProject(owner, "com.alrarix.projectType.exe"); //$NON-NLS-1$

		// The new project is created before the old configurations are removed, so the old project
		// never loses its configurations before a replacement exists.
		IConfiguration[] oldConfigs = oldProject.getConfigurations();
		for( int i = 0; i < oldConfigs.length; ++i) {
			//convert configurations with a recorded toolchain entry into the new project
			QCCProjectConverter.ExtraToolChainAttributes extra = fConverter.getExtraAttributes(oldConfigs[i]);
			if (extra != null) {
				convertConfig(oldConfigs[i], newProject, extra);
			}
			//remove configurations from old project
			oldProject.removeConfiguration(oldConfigs[i].getId());
		}

		return newProject;
	}


	IConfiguration convertConfig(IConfiguration oldConfig, IManagedProject newProject,QCCProjectConverter.ExtraToolChainAttributes extra)
	throws BuildException
	{
		getTopParentId(oldConfig);
		IConfiguration newConfig = createNewConfig(newProject, oldConfig);

		//copy target platform, builder, target cpu & compiler and tools into the new tool chain
		convertToolChain(oldConfig,newConfig,extra);

		return newConfig;
	}

	private void convertToolChain(IConfiguration oldConfig, IConfiguration newConfig, QCCProjectConverter.ExtraToolChainAttributes extra) throws BuildException
	{
		IToolChain toolChain = newConfig.getToolChain();
		ITargetPlatform tpBase = oldConfig.getToolChain().getTargetPlatform();
		// The target platform is created as a child of the old one, the builder as a child of the
		// build definition's builder the old one derives from, with ids derived from theirs.
		toolChain.createTargetPlatform(tpBase,
			ManagedBuildManager.calculateChildId(tpBase.getId(), null), tpBase.getName(), false);
		IBuilder  buildBase = ManagedBuildManager.getExtensionBuilder(oldConfig.getToolChain().getBuilder());
		toolChain.createBuilder(buildBase,
				ManagedBuildManager.calculateChildId(buildBase.getId(), null), buildBase.getName(), false);

		// The option id is the prefix plus CPU and endian joined without a separator; cpu "c" with
		// endian "e" gives "com.alrarix.qcc.option.gen.cpu.ce".
		setTargetCPU(newConfig, archSuperClassId + '.' + extra.cpu + extra.endian);
		setTargetCompiler(newConfig, compSuperClassId + '.' + extra.compilerType + extra.compilerVersion);

		ITool[] goodOldTools = oldConfig.getFilteredTools();
		List<ITool> toolsToRemove = new ArrayList<ITool>();

		// New tools are matched to old ones by root id; the first matching old tool supplies the
		// settings.
		for (ITool newTool : ((ToolChain)toolChain).getToolList()) {
			String newToolId = getRootId((IRealBuildObjectAssociation) newTool);
			boolean found = false;
			for (ITool oldTool : goodOldTools) {
				if (getRootId((IRealBuildObjectAssociation) oldTool).equals(newToolId)){
					convertTool(newConfig,oldTool,newTool);
					found = true;
					break;
				}
			}
			// tools without a counterpart in the old configuration are dropped
			if (!found) {
				toolsToRemove.add(newTool);
			}
		}

		// Removal is deferred until iteration over the tool list has finished, so the list is not
		// changed while it is being traversed.
		for (ITool tool : toolsToRemove)
			((ToolChain)toolChain).removeTool((Tool) tool);
	}

	private void convertTool(IConfiguration newConfig, ITool oldTool, ITool newTool) throws BuildException {
		String toolId = getRootId((IRealBuildObjectAssociation) oldTool);

		// Tools are dispatched by the suffix of their root id; tools with any other suffix keep
		// the settings they were created with.
		if (toolId.endsWith(".compiler")) { //$NON-NLS-1$
			convertCompiler(newConfig,oldTool,newTool);
		} else if (toolId.endsWith(".assembler")) { //$NON-NLS-1$
			convertAssembler(newConfig,oldTool,newTool);
		} else if (toolId.endsWith(".linker")) { //$NON-NLS-1$
			convertLinker(newConfig,oldTool,newTool);
		} else if (toolId.endsWith(".archiver")) { //$NON-NLS-1$
			convertArchiver(newConfig,oldTool,newTool);
		}

	}

	private void convertCompiler(IConfiguration newConfig, ITool oldTool,
			ITool newTool) throws BuildException {

		//save include path
		IOption oldIncludePathOpt = findOption(oldTool, "includePath"); //$NON-NLS-1$
		if (oldIncludePathOpt != null) {
			String[] includePath = oldIncludePathOpt.getIncludePaths();
			setIncludePath(newConfig, newTool, includePath);
		}

		//save defines
		IOption oldDefinesOpt = findOption(oldTool, "defines"); //$NON-NLS-1$
		if (oldDefinesOpt != null) {
			String[] defines = oldDefinesOpt.getDefinedSymbols();
			setDefines(newConfig, newTool, defines);
		}

		//save optims
		IOption oldOptimizeOpt = findOption(oldTool, "optimize"); //$NON-NLS-1$
		if (oldOptimizeOpt != null) {
			// "default" and "level2" both map to 2. An unrecognised value passes -1 to
			// setOptimizeLevel.
			int level = -1;
			String optLevelId = oldOptimizeOpt.getStringValue();
			if (optLevelId.endsWith(".none")) { //$NON-NLS-1$
				//NONE
				level = 0;
			} else if (optLevelId.endsWith(".default")) { //$NON-NLS-1$
				//DEFAULT
				level = 2;
			} else if (optLevelId.endsWith(".level2")) { //$NON-NLS-1$
				//LEVEL 2
				level = 2;
			} else if (optLevelId.endsWith(".level3")) { //$NON-NLS-1$
				//LEVEL 3
				level = 3;
			}
			setOptimizeLevel(newConfig,newTool,level);
		}

		//save debug
		QCCProjectConverter.ExtraToolChainAttributes extra = fConverter.getExtraAttributes(newConfig);
		// Debug is on only when the configuration type is exactly "debug".
		boolean debug = true;
		if (!"debug".equals(extra.configType)) //$NON-NLS-1$
			 debug = false;
		setDebug(newConfig,newTool, debug);

		//if shared lib, set shared obj
		if ("sharedLib".equals(extra.projectType)) { //$NON-NLS-1$
			setSharedObj(newConfig,newTool, true);
		}

		//save profiling
		IOption oldProfiling = findOption(oldTool,"profiling"); //$NON-NLS-1$
		if (oldProfiling != null) {
			boolean profiling = oldProfiling.getBooleanValue();
			setProfileWithFuncInstr(newConfig,newTool, profiling);
		}

		//save test coverage
		IOption oldCoverage = findOption(oldTool,"coverage"); //$NON-NLS-1$
		if (oldCoverage != null) {
			boolean coverage = oldCoverage.getBooleanValue();
			setCoverage(newConfig, newTool, coverage);
		}

		//save warnings
		IOption oldWall = oldTool.getOptionBySuperClassId("com.alrarix.qcc.compiler.option.warnings.all"); //$NON-NLS-1$
		if (oldWall != null) {
			boolean wall = oldWall.getBooleanValue();
			// -Wall maps to warning level 1; when it is off, any warning level is cleared.
			if (wall) {
				setWarningLevel(newConfig, newTool, 1);
			} else {
				clearWarningLevel(newConfig, newTool);
			}

		}

		IOption oldParensWarn = oldTool.getOptionBySuperClassId("com.alrarix.qcc.compiler.option.warnings.parentheses"); //$NON-NLS-1$
		if (oldParensWarn != null) {
			String parensWarn = oldParensWarn.getStringValue();
			// Values other than "yes" and "inhibit" add no flag.
			if ("com.alrarix.qcc.compiler.option.warnings.parentheses.yes".equals(parensWarn)) { //$NON-NLS-1$
				addOption(newConfig,newTool,"-Wparentheses"); //$NON-NLS-1$
			} else if ("com.alrarix.qcc.compiler.option.warnings.parentheses.inhibit".equals(parensWarn)) { //$NON-NLS-1$
				addOption(newConfig,newTool,"-Wno-parentheses"); //$NON-NLS-1$
			}
		}
	}

	private void convertAssembler(IConfiguration newConfig, ITool oldTool,
			ITool newTool) {
		return; //no attributes to port
	}

	private void convertLinker(IConfiguration newConfig, ITool oldTool,
			ITool newTool) throws BuildException {

		//save library paths
		IOption oldLibraryPaths = findOption(oldTool,"libraryPath"); //$NON-NLS-1$
		if (oldLibraryPaths != null) {
			// Library paths are read as a plain string list, unlike include paths, which use
			// getIncludePaths.
			String[] libraryPaths = oldLibraryPaths.getStringListValue();
			setLibraryPaths(newConfig, newTool, libraryPaths);
		}

		//save libraries
		IOption oldLibraries = findOption(oldTool,"libraries"); //$NON-NLS-1$
		if (oldLibraries != null) {
			String[] libraries = oldLibraries.getLibraries();
			setLibraries(newConfig, newTool, libraries);
		}

		//if shared lib, set shared obj
		QCCProjectConverter.ExtraToolChainAttributes extra = fConverter.getExtraAttributes(newConfig);
		if ("sharedLib".equals(extra.projectType)) { //$NON-NLS-1$
			setSharedObj(newConfig,newTool, true);
		}

		//save profiling
		IOption oldProfiling = findOption(oldTool,"profiling"); //$NON-NLS-1$
		if (oldProfiling != null) {
			boolean profiling = oldProfiling.getBooleanValue();
			setProfileWithFuncInstr(newConfig,newTool, profiling);
		}
	}

	private void convertArchiver(IConfiguration newConfig, ITool oldTool,
			ITool newTool) {
		return; //no attributes to port
	}

	/**
	 * Walks the storage tree and rewrites "id" and "superClass" attributes through
	 * checkCompatibility. Returns true if anything was changed or removed; once true, the flag
	 * stays true for the rest of the walk.
	 */
	private boolean updateNode(ICStorageElement element, boolean update) {
		String id = element.getAttribute("id"); //$NON-NLS-1$
		//parse id for platform
		//by platform i mean platform + endianess
		if ( id != null  ) {
			String newId = checkCompatibility(id);
			// An unsupported id removes the whole element, and its children are not visited.
			if ( newId == null) {
				// give up, the id is not supported
				element.getParent().removeChild( element );
				return true;
			}
			// if the id changed, we update again
			if ( !newId.equals( id ) ) {
				element.setAttribute( "id", newId ); //$NON-NLS-1$
				update = true;
			}
		}
		//check superClass too
		id = element.getAttribute("superClass"); //$NON-NLS-1$
		if ( id != null  ) {
			String newId = checkCompatibility(id);
			// An unsupported superClass is left as it is rather than removing the element.
			if ( newId != null && !newId.equals( id ) ) {
				element.setAttribute( "superClass", newId ); //$NON-NLS-1$
				update = true;
			}
		}

		for ( ICStorageElement nodes : element.getChildren() ) {
			update |= updateNode( nodes, update );
		}

		return update;
	}


	/**
	 * Rebuilds a dotted id so that the compiler version after a recognised platform matches the
	 * first compiler installed for it. Returns null when a platform element is found but cannot be
	 * validated or has no compilers, so callers can drop the id.
	 */
	private String checkCompatibility(String id) {
		String version = null;
		StringBuffer newId = new StringBuffer();
		String[] idElements = id.split("\\."); //$NON-NLS-1$
		String platform = null;
		for ( int i = 0; i < idElements.length; i++) {
			String element = idElements[i];
			if ( BuildConfig.isPlatformDefined(element, "*", null) ) { //$NON-NLS-1$
				// we found a platform
				platform = element;
				// An endian suffix is joined only when at least two elements follow the platform.
				// It affects the lookup key only; the platform and endian elements are still
				// appended separately below.
				if ( i < idElements.length - 2 ) {
					if (BuildConfig.isItEndian(idElements[i+1])) {
						// it's a platform with endian
						platform += idElements[i+1];
					}
				}
			} else if ( BuildConfig.isPlatformDefined(element) ) {
				//wildcard (aux) platform
				platform = element;
			}
			// check if we found a platform
			if ( platform != null ) {
				if ( BuildConfig.isItPlatform( platform ) ) {
					// get list of compilers minor versions available
					// Note that his code is compatible with the lowest common
					// denominator to all version of toolchains
					String[][] probe = QCCCompilerInfo.
						getAvailableCompilerTypes( platform);
					if ( probe.length > 0 ) {
						// Takes the second '/'-separated field of the first available compiler
						// entry; for "a/b" the pending version becomes "b".
						version = probe[0][0].split("/")[1]; //$NON-NLS-1$
						// Clearing the platform lets the following elements be scanned for the
						// version number to replace.
						platform = null;
					} else {
						// we could not validate the ID!
						return null;
					}
				} else {
					// not an platform we know, give up
					return null;
				}
			} else if ( i < idElements.length - 1 ) {
				// it might be the minor version number
				// we only change it if:
				// - we did not find a platform after this one
				// - it's not the last element
				try {
					Integer.parseInt(element);
					if ( version != null ) {
						// The pending version is used once, on the first numeric element after the
						// platform.
						element = version;
						version = null;
					}
				} catch ( NumberFormatException e) {
					// Not a valid number
					// So it's a valid token
				}
			}
			if ( newId.length() > 0 ) newId.append('.');
			newId.append( element );
		}
		return newId.toString();
	}

}
