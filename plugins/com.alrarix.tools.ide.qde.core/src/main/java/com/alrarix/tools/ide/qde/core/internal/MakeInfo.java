/*
 * Holds the build settings of a make-based project and mediates between three sources: build
 * configurations found by scanning the project's OS/CPU/variant folder tree, macro assignments
 * read from common.mk through MakeQNXCommonFile, and private settings kept in an IMakeInfoStore.
 * Each constructor picks the store (project property store, or preference store when there is no
 * project), loads the private data and refreshes the configuration array; the project constructors
 * also read the common.mk macros. Getters read the in-memory macro list and configuration array,
 * setters mark either the common or the private dirty flag, and save() writes back only the dirty
 * side. Static lists of known OS, CPU and platform names, loaded once from the compiler info
 * provider, drive every folder-name classification.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Iterators;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.builder.QDEDependencyChecking;
import com.alrarix.tools.ide.qde.internal.model.KeyValuePair;
import com.alrarix.tools.ide.qde.internal.model.MakeDocumentModel;
import com.alrarix.tools.ide.qde.internal.model.MakeMacro;
import com.alrarix.tools.ide.qde.internal.model.MakeMacroVariable;
import com.alrarix.tools.ide.qde.internal.model.MakeQNXCommonFile;
import com.alrarix.tools.utils.MakeStringTokenizer;
import com.alrarix.tools.ide.utils.compilers.CompInfoException;
import com.alrarix.tools.ide.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfo;
import com.alrarix.tools.ide.utils.compilers.ICompilerInfoProvider;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.collect.Iterables2;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;

import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;

public class MakeInfo implements IMakeInfo {

	/**
	 * Null only for the default constructor; refreshBuildConfigs then builds configurations from
	 * the static OS and platform lists instead of scanning folders.
	 */
	private IProject project;
	/**
	 * Private (non-common.mk) settings store: a MakeInfoPropertyStore bound to the project, or a
	 * MakeInfoPreferenceStore for the default constructor. It is given this instance, and
	 * refreshBuildConfigs asks it whether each configuration is active.
	 */
	private IMakeInfoStore localStorage;
	/**
	 * Stays null for the default constructor, in which case save() skips writing macros and
	 * getFile() returns null.
	 */
	private MakeQNXCommonFile makeFile;

	/**
	 * Null until refreshBuildConfigs runs; add and delete replace the whole array rather than
	 * editing it.
	 */
	private BuildConfig[] buildConfigs;

	/**
	 * Raw list of MakeMacro entries copied from common.mk. Deleted macros stay in the list with a
	 * deleted mark and most readers skip them; several readers cast entries to MakeMacroVariable.
	 */
	private List macroVariables = new ArrayList();
	/**
	 * Filled by loadGlobal from the makefile's external includes; stays null when common.mk is not
	 * loaded.
	 */
	private Map<String, String> macroVariablesFromExtIncude;

	/**
	 * Feature name to Boolean; a missing key reads as false.
	 */
	private Map features = new HashMap();

	/**
	 * Set when common.mk macros change; cleared only after makeFile.save succeeds.
	 */
	private boolean isCommonDirty;
	/**
	 * Set when data kept in localStorage changes (configurations, make file name, command, type,
	 * features, default and indexing configs).
	 */
	private boolean isPrivateDirty;

	private String makeFileName = "Makefile"; //$NON-NLS-1$
	private String makeCommand = "make"; //$NON-NLS-1$
	private static final String QCC_SUFFIX = "_qcc"; //$NON-NLS-1$

	/**
	 * Bit mask as built by getVariantFolderType: 1 for "o", 2 for "a", 4 for "so", 8 for "shared",
	 * 0x10 for "dll".
	 */
	private int binaryType;
	private boolean fRaw;
	/**
	 * 0 for a conventional layout, 1 when common.mk reports a raw project, 2 when more than one
	 * common.mk exists under the project; any value above 0 makes isRawProject true.
	 */
	private int fIrregularityLevel = 0;

	private int parallelBuildNumber;

	/**
	 * expandProjectsDependencies reads the project name between this prefix and the next ')'.
	 */
	private static final String REFERENCE_MACRO_PREFIX = "$(PROJECT_ROOT_"; //$NON-NLS-1$

	/**
	 * Stored as a clone so later edits to the caller's object do not change it.
	 */
	private BuildConfig defaultConfig;
	private BuildConfig indexingConfig;

	/**
	 * Delimiters used to split variant folder names into tokens, e.g. "o-g" gives "o" and "g", and
	 * "so.shared" gives "so" and "shared".
	 */
	public final static String SEPARATORS = "-_."; //$NON-NLS-1$

	// Names of make macros that reference other projects
	private static final String[] macrosReferencedToOtherProjects = { "EXTRA_INCVPATH", "EXTRA_LIBVPATH", "EXTRA_SRCVPATH", "EXTRA_OBJS", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			"POST_BUILD" }; //$NON-NLS-1$

	/**
	 * Filled once in the static block and shared by all instances; on CompInfoException the three
	 * name arrays become empty, so isOS, isCPU and isPlatform return false for every name.
	 */
	private static ICompilerInfoProvider compInfoProvider;
	private static String[] CPUs;
	private static String[] platforms;
	private static String[] OSs;

	/**
	 * Keys of every TargetCPU.CPUVariant value; updateSilentVariants uses it to tell CPU variant
	 * tokens apart from build variant names.
	 */
	private static final Set<String> CPU_VARIANTS = ImmutableSet.copyOf(Iterables.transform(Arrays.asList(TargetCPU.CPUVariant
			.values()), IEnumerator.KEY_FUNCTION));

	static {
		try {
			compInfoProvider = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null));
			OSs = compInfoProvider.getOSs();
			CPUs = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null)).getCPUs();
			platforms = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null)).getPlatforms();
		} catch (CompInfoException e) {
			OSs = new String[] {};
			CPUs = new String[] {};
			platforms = new String[] {};
			QdeCorePlugin.log(e);
		}

	}

	/**
	 * Search modes for collectBuildConfig, compared after masking with 0xff: ALL also accepts
	 * folders of defined platforms that are not known CPUs, AVAILABLE adds every variant folder
	 * found, ACTIVE keeps only configurations the store marks active.
	 */
	private final static int CONFIG_SEARCH_FLAG_ALL = 1;
	private final static int CONFIG_SEARCH_FLAG_AVAILABLE = 2;
	private final static int CONFIG_SEARCH_FLAG_ACTIVE = 4;

	/**
	 * Last array passed to setActivePlatforms; null until then, and getActivePlatforms returns it
	 * only when the active configurations cannot be read.
	 */
	private String[] activePlatforms;

	/**
	 * setMakeArgs stores a clone, so the caller's array can be reused.
	 */
	String[] makeArgs = new String[0];
	String buildDir = "./"; //$NON-NLS-1$

	/**
	 * Folder that holds the OS or CPU folders, set as a side effect of every folder scan in
	 * collectBuildConfig; null for the default constructor.
	 */
	IPath baseVariantDir;

	/**
	 * Default ctor
	 * @throws CoreException
	 */

	public MakeInfo() throws CoreException {
		// No project and no common.mk: only private data is loaded from the preference store, so
		// the macro list stays empty.
		initDefault();
	}

	/**
	 * Extract a MakeInfo class from the project
	 * 
	 * @param project
	 *            The Eclipse project containing a Makefile
	 * @throws CoreException
	 */
	public MakeInfo(IProject project) throws CoreException {
		this.project = project;
		if (project != null) {
			// Must run before init so a level of 2 from several common.mk files is already set;
			// loadGlobal only writes the raw flag when the level is still 0.
			checkLevelOfProjectIrregularity(); // sets IrregularityLevel for later use
			init();
			
		} else
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", IStatus.ERROR, //$NON-NLS-1$
					"Wrong argument for MakeInfo constructor", null)); //$NON-NLS-1$
	}

	/**
	 * Extract a MakeInfo class from the project
	 * 
	 * @param model
	 *            The make document model of the project
	 * @throws CoreException
	 */
	public MakeInfo(MakeDocumentModel model) throws CoreException {
		// The model must be non-null; its project decides between the error and loading from the
		// model.
		this.project = model.getProject();
		if (project != null) {
			checkLevelOfProjectIrregularity(); // sets IrregularityLevel for later use
			// Loads common.mk from the model rather than from the file, and unlike the file path
			// does this even in headless mode.
			init(model);
		} else
			throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", IStatus.ERROR, //$NON-NLS-1$
					"Wrong argument for MakeInfo constructor", null)); //$NON-NLS-1$
	}

	/**
	 * No adapters are offered; every request yields null.
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}

	public IProject getProject() {
		return project;
	}

	/**
	 * Checks if the configuration already exists
	 * 
	 * @param OS
	 *            Operating system
	 * @param platform
	 *            Platform
	 * @param variant
	 *            Variant
	 * @return The configuration iff the configuration exist
	 * @throws CoreException
	 */
	public BuildConfig configExists(String OS, String platform, String variant) throws CoreException {
		// Builds a probe configuration and matches it with isEquivalent against the loaded array.
		return configExists(new BuildConfig(OS, platform, variant, "*")); //$NON-NLS-1$
	}

	/**
	 * Returns the first equivalent configuration in array order, or null. It does not refresh, so
	 * it relies on the constructor having filled buildConfigs.
	 */
	public BuildConfig configExists(BuildConfig config) throws CoreException {

		for (int i = 0; i < buildConfigs.length; i++)
			if (buildConfigs[i].isEquivalent(config))
				return buildConfigs[i];
		return null;

	}

	public boolean isConfigActive(String OS, String platform, String variant) throws CoreException {
		BuildConfig config;
		config = configExists(OS, platform, variant);
		// A configuration that does not exist counts as inactive.
		return (config == null ? false : config.isActive());
	}
	
	public boolean isConfigActive(BuildConfig cfg) throws CoreException {
		// Matches only on OS, platform and variant; the custom variant of cfg plays no part.
		return isConfigActive(cfg.getOs(), cfg.getPlatform(), cfg.getVariant());
	}

	public BuildConfig[] getBuildConfigs() throws CoreException {
		// Lazily builds the array on first use; later calls return the same array, so changing an
		// element's active state changes the stored configuration.
		if (buildConfigs == null)
			refreshBuildConfigs();

		return buildConfigs;
	}

	/**
	 * Returns every configuration equivalent to the pattern, in array order, or an empty array.
	 */
	public BuildConfig[] getBuildConfigs(BuildConfig config) throws CoreException {
		if (buildConfigs == null)
			refreshBuildConfigs();

		List result = new ArrayList();
		for (BuildConfig next : buildConfigs)
			if (next.isEquivalent(config))
				result.add(next);

		return (BuildConfig[]) result.toArray(new BuildConfig[result.size()]);
	}

	public BuildConfig[] getBuildConfigs(String OS, String platform, String debugMode) throws CoreException {

		BuildConfig compareWith = new BuildConfig(OS, platform, debugMode, "*"); //$NON-NLS-1$
		return getBuildConfigs(compareWith);
	}

	/**
	 * A new array on each call, holding the active configurations in their stored order.
	 */
	public BuildConfig[] getActiveBuildConfigs() throws CoreException {
		if (buildConfigs == null)
			refreshBuildConfigs();

		List listConfigs = new ArrayList();
		for (int i = 0; i < buildConfigs.length; i++) {
			if (buildConfigs[i].isActive())
				listConfigs.add(buildConfigs[i]);
		}
		return (BuildConfig[]) listConfigs.toArray(new BuildConfig[listConfigs.size()]);
	}

	/**
	 * Expands wildcards before adding: platform "*" becomes every known platform and variant "*"
	 * becomes "g" and "r". With two known platforms and variant "*" that gives 2 x 2 = 4
	 * candidates, and each is added only when configExists finds no equivalent, so existing
	 * configurations keep their active state.
	 */
	public void addBuildConfig(BuildConfig cfg) {
		String[] aPlatforms = null;

		String OS = cfg.getOs();
		if (cfg.getPlatform().equals("*")) //$NON-NLS-1$
		{
			aPlatforms = platforms;
			if (aPlatforms == null)
				throw new IllegalArgumentException("Conflicting platform argument"); //$NON-NLS-1$
		} else
			aPlatforms = new String[] { cfg.getPlatform() };

		String[] variants;
		if (cfg.getVariant().equals("*")) //$NON-NLS-1$
			variants = new String[] { "g", "r" }; //$NON-NLS-1$ //$NON-NLS-2$
		else
			variants = new String[] { cfg.getVariant() };

		// The array has a fixed length, so new entries are gathered in a list and the array is
		// rebuilt afterwards.
		List tmp = new ArrayList(Arrays.asList(buildConfigs));

		for (int i = 0; i < aPlatforms.length; i++)
			for (int j = 0; j < variants.length; j++) {
				BuildConfig newCfg = null;

				// An exception here leaves newCfg null, so the combination is treated as missing
				// and added.
				try {
					newCfg = configExists(OS, aPlatforms[i], variants[j]);
				} catch (CoreException e) {
					// catch and do nothing ...
				}
				if (newCfg == null) {
					newCfg = new BuildConfig(OS, aPlatforms[i], variants[j], "*"); //$NON-NLS-1$
					// New entries copy the template's active flag and custom variant.
					newCfg.setActive(cfg.isActive());
					newCfg.setCustomVariant(cfg.getCustomVariant());
					tmp.add(newCfg);
				}
			}

		buildConfigs = (BuildConfig[]) tmp.toArray(new BuildConfig[tmp.size()]);
		// The configuration set belongs to the private store, so only the private flag is raised.
		isPrivateDirty = true;
	}

	public void addBuildConfig(String OS, String platform, String variant) {
		// Wildcards are allowed in any argument and are expanded by addBuildConfig; the new
		// entries start active.
		BuildConfig config = new BuildConfig(OS, platform, variant, "*"); //$NON-NLS-1$
		config.setActive(true);
		addBuildConfig(config);
	}

	/**
	 * Removes every equivalent configuration, so a pattern with wildcards can remove many at once.
	 */
	public void deleteBuildConfig(BuildConfig cfg) {
		List tmpConfigs = new ArrayList(Arrays.asList(buildConfigs));

		BuildConfig otherCfg;
		Iterator i = tmpConfigs.iterator();
		while (i.hasNext()) {
			otherCfg = (BuildConfig) i.next();
			if (otherCfg.isEquivalent(cfg))
				i.remove();
		}
		buildConfigs = (BuildConfig[]) tmpConfigs.toArray(new BuildConfig[tmpConfigs.size()]);
		isPrivateDirty = true;
	}

	public void deleteBuildConfig(String OS, String platform, String variant) {
		deleteBuildConfig(new BuildConfig(OS, platform, variant, "*")); //$NON-NLS-1$
	}

	/**
	 * Distinct platforms in the order their first configuration appears; if loading fails the list
	 * is empty.
	 */
	public String[] getAllPlatforms() {
		List allPlatforms = new ArrayList();
		String platform;
		try {
			BuildConfig[] configs = getBuildConfigs();

			for (int i = 0; i < configs.length; i++) {
				platform = configs[i].getPlatform();
				if (!allPlatforms.contains(platform))
					allPlatforms.add(platform);
			}
		} catch (CoreException e) {
		}

		return (String[]) allPlatforms.toArray(new String[allPlatforms.size()]);
	}

	/**
	 * Scans the project with the ALL flag, which also picks up defined platforms that are not
	 * known CPUs, then drops every configuration for which a compiler exists. When no compiler
	 * info provider is available every scanned configuration is returned. The scan also overwrites
	 * baseVariantDir.
	 */
	public BuildConfig[] getNotSupportedConfigs() throws CoreException {
		List lstConfigs = new ArrayList();

		collectBuildConfig(project, lstConfigs, CONFIG_SEARCH_FLAG_ALL);

		// And now let's remove supported configurations
		if (compInfoProvider != null) {
			for (Iterator i = lstConfigs.iterator(); i.hasNext();) {
				BuildConfig cfg = (BuildConfig) i.next();
				if (compInfoProvider.doesCompilerExist(cfg.getOs(), cfg.getCPU(), cfg.getEndian(), cfg.getCPUVariant()))
					i.remove();

			}
		}
		return (BuildConfig[]) lstConfigs.toArray(new BuildConfig[lstConfigs.size()]);
	}

	public BuildConfig getDefaultConfig() {
		return defaultConfig;
	}

	public void setDefaultConfig(BuildConfig config) {
		// config must be non-null; the clone is stored and the flag raised only when the value
		// really changes.
		if (defaultConfig == null || !config.isEquivalent(defaultConfig)) {
			defaultConfig = config.clone();
			setPrivateDirty(true);
		}
	}

	/**
	 * @see com.alrarix.tools.ide.qde.core.IMakeInfo#getIndexingConfig()
	 */
	public BuildConfig getIndexingConfig() {
		// Picks the configuration used for indexing in this order: the one set explicitly, an x86
		// "g" configuration, any x86 configuration, then the first active configuration or, if
		// none is active, the first configuration at all. The fallback result is not stored, so
		// each call repeats the search.
		BuildConfig result = indexingConfig;
		if (result == null) {
			try {
				List<BuildConfig> active = Arrays.asList(getActiveBuildConfigs());
				// When no configuration is marked active the predicate accepts all of them; for
				// example, with none active the first x86 "g" configuration wins.
				final boolean explicitActive = !active.isEmpty(); // user has marked a configuration active 
				Predicate<BuildConfig> isActive = new Predicate<BuildConfig>(){
					public boolean apply(BuildConfig input) {
						return !explicitActive || input.isActive(); // no active config is fine for us
					}};
				// A null result from Iterables2.any moves the search on to the next, looser
				// choice.
				result = Iterables2.any(Arrays.asList(getBuildConfigs("*", "x86", "g")), isActive);
				if (result == null) {
					result = Iterables2.any(Arrays.asList(getBuildConfigs("*", "x86", "*")), isActive);
				}
				if (result == null) {
					result = Iterables2.any(explicitActive ? active : Arrays.asList(getBuildConfigs()), Predicates.<BuildConfig> alwaysTrue());
				}
			} catch (CoreException ex) {
				// we should have a config to return
			} 
		}
		// The default configuration, and failing that an empty BuildConfig, make sure the caller
		// never gets null.
		if (result == null) {
			result = getDefaultConfig();
			if (result == null) {
				result = new BuildConfig(); // last resort ...
			}
		}
		return result;
	}

	/**
	 * @see com.alrarix.tools.ide.qde.core.IMakeInfo#setIndexingConfig(com.alrarix.tools.ide.qde.core.BuildConfig)
	 */
	public void setIndexingConfig(BuildConfig config) {
		// Null clears the explicit choice so getIndexingConfig falls back to searching; a non-null
		// value is stored as a clone.
		if (!Objects.equal(indexingConfig, config)) {
			indexingConfig = config == null ? config : config.clone();
			setPrivateDirty(true);
		}
	}

	/**
	 * Rebuilds the configuration array from scratch, so BuildConfig objects handed out before the
	 * call are no longer part of it.
	 */
	public void refreshBuildConfigs() throws CoreException {
		List lstConfigs = new ArrayList();

		// No project reference ==> set of supported configuration
		// is retrieved from the preferenceStore
		if (project == null) {
			for (int i = 0; i < OSs.length; i++) {
				// With a single known OS the configurations are recorded with OS "*" rather than
				// its name.
				String OS = OSs.length == 1 ? "*" : OSs[i]; //$NON-NLS-1$
				for (int j = 0; j < platforms.length; j++) {
					// Platforms without a compiler for the OS are skipped; without a provider
					// every platform is kept.
					if (compInfoProvider != null
							&& !(compInfoProvider.doesCompilerExist(OS, BuildConfig.getCPU(platforms[j]), BuildConfig
									.getEndian(platforms[j]), BuildConfig.getCPUVariant(platforms[j]))))
						continue; // Not supported configuration
					// Each supported platform gets a "g" and an "r" configuration, active when the
					// store says so, each skipped if the list already holds it.
					BuildConfig config = new BuildConfig(OS, platforms[j], "g", "*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					config.setActive(localStorage.isConfigActive(OS, platforms[j], "g")); //$NON-NLS-1$ //$NON-NLS-2$
					if (!lstConfigs.contains(config))
						lstConfigs.add(config);
					config = new BuildConfig(OS, platforms[j], "r", "*"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					config.setActive(localStorage.isConfigActive(OS, platforms[j], "r")); //$NON-NLS-1$ //$NON-NLS-2$
					if (!lstConfigs.contains(config))
						lstConfigs.add(config);
				}
			}
		} else {
			// Reset to an empty path so an empty value after the scan means no OS or CPU folder
			// was found, and the project location is used instead.
			baseVariantDir = new Path(""); //$NON-NLS-1$
			collectBuildConfig(project, lstConfigs, CONFIG_SEARCH_FLAG_AVAILABLE);
			if (baseVariantDir.isEmpty())
				baseVariantDir = project.getLocation();
		}
		buildConfigs = (BuildConfig[]) lstConfigs.toArray(new BuildConfig[lstConfigs.size()]);
	}

	/**
	 * Depth-first search for the first folder that yields configurations: an OS folder contributes
	 * the variants of its CPU subfolders under that OS, a CPU folder contributes all CPU siblings
	 * in the same container under OS "*", and any other non-linked folder is searched recursively.
	 * For project/nto/x86/o-g with "nto" a known OS, the configurations get OS "nto" and
	 * baseVariantDir becomes the project location.
	 */
	private void collectBuildConfig(IContainer container, List lstConfigs, int flags) throws CoreException {

		IResource[] members = container.members();
		String OS = "*"; //$NON-NLS-1$
		for (int i = 0; i < members.length; i++) {
			IResource resource = members[i];

			// Folders whose names start with a dot are skipped.
			if (resource.getType() == IResource.FOLDER && !resource.getName().startsWith(".")) { //$NON-NLS-1$
				if (isOS(resource.getName())) {
					OS = resource.getName();
					addPlatformConfigurations(OS, ((IContainer) resource).members(), lstConfigs, flags);
					baseVariantDir = resource.getParent().getLocation();

				} else if (isCPU(resource.getName(), flags)) {
					baseVariantDir = container.getLocation();
					// The whole member list is passed, so every CPU folder beside this one is
					// collected in the same call.
					addPlatformConfigurations("*", members, lstConfigs, flags); //$NON-NLS-1$

				} else if (!resource.isLinked())
					collectBuildConfig((IContainer) members[i], lstConfigs, flags);
			}

			// Stops at the first member that produced configurations; a recursive call that found
			// some also ends the callers' loops.
			if (lstConfigs.size() > 0)
				return; // checked all OS/CPU/Variants
		}
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.core.IMakeInfo#getVariantBaseDir()
	 */
	public IPath getVariantBaseDir() {
		return baseVariantDir;
	}

	/**
	 * Finds the variant folder for cfg: the base variant directory made project-relative, then the
	 * CPU folder, then the first subfolder whose endian, variant and custom variant parsed from
	 * its name all match cfg. Returns a project-relative path, or null when the CPU is "*", the
	 * CPU folder is missing, it cannot be listed, or no subfolder matches.
	 */
	public IPath getVariantDir(BuildConfig cfg) {

		// convert back to project relative path
		IPath variantDir = getVariantBaseDir();
		IPath projectDir = project.getLocation();
		if (projectDir.isPrefixOf(variantDir)) {
			variantDir = variantDir.removeFirstSegments(projectDir.segmentCount());
		}

		String cpu = cfg.getCPU();
		if (cpu.equals("*")) //$NON-NLS-1$
			return null;

		variantDir = variantDir.append(cpu);

		String endian;
		// x86 folders are matched with an empty endian, which is what getEndian returns for a name
		// without an endian token.
		if ("x86".equals(cpu)) //$NON-NLS-1$
			endian = ""; //$NON-NLS-1$
		else
			endian = cfg.getEndian();

		String variant = cfg.getVariant();
		String customVariant = cfg.getCustomVariant();
		IContainer variantContainer = (IContainer) project.findMember(variantDir);
		if (variantContainer == null)
			return null;

		IResource[] members;
		try {
			members = variantContainer.members();
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
		for (int i = 0; i < members.length; i++) {
			if (IResource.FOLDER == members[i].getType()) {
				String name = members[i].getName();

				String tendian = getEndian(cpu, name);
				String tvariant = getVariant(cpu, name);
				String tcustomVariant = getCustomVariant(cpu, name);

				if (tendian.equals(endian) && tvariant.equals(variant) && tcustomVariant.equals(customVariant))
					return members[i].getProjectRelativePath();
			}
		}
		return null;
	}

	public void setLinkLibs(BuildConfig config, ILinkLib[] libs) {
		// Stored under "LIBS" plus the configuration's macro key, as text built by
		// LinkLib.arrayToString.
		setMacro("LIBS" + config.getMacroKey(), LinkLib.arrayToString(libs)); //$NON-NLS-1$
		isCommonDirty = true;
	}

	public ILinkLib[] getLinkLibs(BuildConfig config) {
		// Exact key only, with no fallback to broader configurations; without the macro an empty
		// array is returned.
		MakeMacroVariable macroVariable = (MakeMacroVariable) findMacro(config, "LIBS"); //$NON-NLS-1$
		if (macroVariable != null)
			return LinkLib.stringToArray(macroVariable.getAsLine(true));
		else
			return new ILinkLib[0];
	}

	/**
	 * Reads only the macro whose key is the base name plus this configuration's macro key; the
	 * Subst variants also expand macros and project references in each path.
	 */
	public String[] getIncPaths(BuildConfig config) {
		return getPaths(config, "EXTRA_INCVPATH", false); //$NON-NLS-1$
	}

	public String[] getIncPathsSubst(BuildConfig config) {
		return getPaths(config, "EXTRA_INCVPATH", true); //$NON-NLS-1$
	}

	public String[] getLibPaths(BuildConfig config) {
		return getPaths(config, "EXTRA_LIBVPATH", false); //$NON-NLS-1$
	}

	public String[] getLibPathsSubst(BuildConfig config) {
		return getPaths(config, "EXTRA_LIBVPATH", true); //$NON-NLS-1$
	}

	public String[] getSrcPaths(BuildConfig config) {
		return getPaths(config, "EXTRA_SRCVPATH", false); //$NON-NLS-1$
	}

	public String[] getSrcPathsSubst(BuildConfig config) {
		return getPaths(config, "EXTRA_SRCVPATH", true); //$NON-NLS-1$
	}

	/**
	 * The App variants combine four macros in order: exact configuration, same OS and variant on
	 * any platform, same OS and platform with any variant, then the fully global one.
	 */
	public String[] getIncPathsApp(BuildConfig config) {
		return getPathsApp(config, "EXTRA_INCVPATH", false); //$NON-NLS-1$
	}

	public String[] getIncPathsAppSubst(BuildConfig config) {
		return getPathsApp(config, "EXTRA_INCVPATH", true); //$NON-NLS-1$
	}

	public String[] getLibPathsApp(BuildConfig config) {
		return getPathsApp(config, "EXTRA_LIBVPATH", false); //$NON-NLS-1$
	}

	public String[] getLibPathsAppSubst(BuildConfig config) {
		return getPathsApp(config, "EXTRA_LIBVPATH", true); //$NON-NLS-1$
	}

	public String[] getSrcPathsApp(BuildConfig config) {
		return getPathsApp(config, "EXTRA_SRCVPATH", false); //$NON-NLS-1$
	}

	public String[] getSrcPathsAppSubst(BuildConfig config) {
		return getPathsApp(config, "EXTRA_SRCVPATH", true); //$NON-NLS-1$
	}

	/**
	 * One entry per merged token of the exact CCFLAGS macro for the configuration, without
	 * fallback to broader keys.
	 */
	public String[] getCCFlags(BuildConfig config) {
		return getCommandLineArgs(config, "CCFLAGS"); //$NON-NLS-1$
	}

	/**
	 * Replaces the new values of the macro with the whole command line as a single string.
	 */
	public void setCCFlags(BuildConfig config, String cmdLine) {
		setCommandLineArgs(config, "CCFLAGS", cmdLine); //$NON-NLS-1$
	}

	public String[] getLDFlags(BuildConfig config) {
		return getCommandLineArgs(config, "LDFLAGS"); //$NON-NLS-1$
	}

	public void setLDFlags(BuildConfig config, String cmdLine) {
		setCommandLineArgs(config, "LDFLAGS", cmdLine); //$NON-NLS-1$
	}
	
	/**
	 * Same four-level combination as the path App getters, exact configuration first.
	 */
	public String[] getCCFlagsApp(BuildConfig config) {
		return getCommandLineArgsApp(config, "CCFLAGS"); //$NON-NLS-1$
	}

	public String[] getLDFlagsApp(BuildConfig config) {
		return getCommandLineArgsApp(config, "LDFLAGS"); //$NON-NLS-1$
	}

	public String getMakefile() {
		return makeFileName;
	}

	public String getMakeCommand() {
		return makeCommand;
	}

	public int getType() {
		return binaryType;
	}

	public String getBaseName() {
		// Falls back to the project name when NAME is missing or empty.
		String name = getValueFromMacroVariable("NAME"); //$NON-NLS-1$
		if (name.length() == 0)
			name = project.getName();
		return name;
	}

	public String getUseFileName() {
		return getValueFromMacroVariable("USEFILE"); //$NON-NLS-1$
	}

	public void setMakefile(String makeFileName) {
		this.makeFileName = makeFileName;
		isPrivateDirty = true;
	}

	public void setMakeCommand(String makeCommand) {
		this.makeCommand = makeCommand;
		isPrivateDirty = true;
	}

	public void setType(int binaryType) {
		this.binaryType = binaryType;
		isPrivateDirty = true;
	}

	public void setBaseName(String name) {
		// Written as an old string of the NAME macro, which marks common.mk dirty.
		setMacroVariableValue("NAME", name); //$NON-NLS-1$
	}

	public void setUseFileName(String usefile) {
		setMacroVariableValue("USEFILE", usefile); //$NON-NLS-1$
	}

	public boolean isDirty() {
		// True when either side still has unsaved changes.
		return isCommonDirty | isPrivateDirty;
	}

	protected boolean isPrivateDirty() {
		return isPrivateDirty;
	}

	protected void setPrivateDirty(boolean newState) {
		isPrivateDirty = newState;
	}

	protected boolean isCommonDirty() {
		return isCommonDirty;
	}

	protected void setCommonDirty(boolean newState) {
		isCommonDirty = newState;
	}

	/**
	 * Distinct platforms of the active configurations; only when reading them throws is the array
	 * stored by setActivePlatforms returned instead.
	 */
	public String[] getActivePlatforms() {
		BuildConfig[] configs = null;
		List lstActivePlatforms = new ArrayList();
		String platform;

		try {
			configs = getActiveBuildConfigs();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		if (configs == null)
			return activePlatforms;
		for (int i = 0; i < configs.length; i++) {
			platform = configs[i].getPlatform();
			if (!lstActivePlatforms.contains(platform))
				lstActivePlatforms.add(platform);
		}
		return (String[]) lstActivePlatforms.toArray(new String[lstActivePlatforms.size()]);
	}

	/**
	 * Each configuration becomes active exactly when its platform equals one of the given names;
	 * all others are deactivated. The array is stored even when the configurations cannot be read,
	 * and must be non-null when any configuration exists.
	 */
	public void setActivePlatforms(String[] activePlatforms) {
		BuildConfig[] configs = null;
		try {
			configs = getBuildConfigs();
		} catch (CoreException e) {
			e.printStackTrace();
		}
		this.activePlatforms = activePlatforms;
		if (configs == null)
			return;
		for (int i = 0; i < configs.length; i++) {
			// getBuildConfigs returns the buildConfigs array itself, so indexing it with the
			// configs bound reads the same elements.
			BuildConfig config = buildConfigs[i];
			String platform = config.getPlatform();
			config.setActive(false);
			for (int j = 0; j < activePlatforms.length; j++) {
				if (platform.equals(activePlatforms[j])) {
					config.setActive(true);
					break;
				}
			}
		}
		isPrivateDirty = true;
	}

	/**
	 * Prefix match: a platform counts as active when it starts with any stored name. Needs
	 * setActivePlatforms to have run first.
	 */
	boolean isPlatformActive(String platform) {
		for (int i = 0; i < activePlatforms.length; i++) {

			if (platform.startsWith(activePlatforms[i]))
				return true;
		}
		return false;
	}

	public String[] getMakeArgs() {
		return makeArgs;
	}

	public void setMakeArgs(String args[]) {
		makeArgs = args.clone();
	}

	public String getBuildDir() {

		return buildDir;
	}

	public void setBuildDir(String buildDir) {
		this.buildDir = buildDir;
	}

	/**
	 * Saves the project specific data in the local storage and the global common.mk file if the makefile is part of a QNX source managed project
	 * 
	 * @throws CoreException
	 *             is thrown if problems occur saving and persisting the data
	 */
	public void save() throws CoreException 
	{
		// Private data is saved first; each flag is cleared only after its save returns, so a
		// thrown CoreException leaves it set for the next try.
		if (isPrivateDirty) {
			localStorage.save();
			isPrivateDirty = false;
		}
		// The in-memory macro list, deleted entries included, is pushed into makeFile and written
		// with the current irregularity level.
		if (isCommonDirty && macroVariables != null && makeFile != null) {
			makeFile.setMacros((MakeMacro[]) macroVariables.toArray(new MakeMacro[macroVariables.size()]));
			makeFile.save(getIrregularityLevel());
			isCommonDirty = false;
		}
	}

	public IFile getFile() {
		return makeFile == null ? null : makeFile.getFile();
	}

	/**
	 * Saves the project specific data in the local storage and the global common.mk file of the given project
	 * 
	 * @throws CoreException
	 *             is thrown if problems occur saving and persisting the data
	 */
	public void save(IProject prj) throws CoreException {
		project = prj;
		isPrivateDirty = true;
		localStorage = new MakeInfoPropertyStore(project, this);

		makeFile = new MakeQNXCommonFile();
		IFile commonMkFile = project.getFile(new Path("common.mk")); //$NON-NLS-1$
		if (!commonMkFile.exists())
			makeFile.create(project, true);
		else {
			makeFile = new MakeQNXCommonFile();
			makeFile.open(commonMkFile);
		}

		isCommonDirty = true;
		// The raw flag written to the file follows the current irregularity level.
		makeFile.setRawProject(isRawProject());
		save();
	}

	/**
	 * This is an utility function that handles other projects dependencies. If the user specifies a macro containing a reference to a project in the qde property pages, it will define an appropriate variable on the CC/LD command. The variable form is PROJECT_ROOT_xx where xx is the project name.
	 * 
	 * @return An array containing the variables (one entry per variable)
	 */
	public static String[] expandProjectsDependencies(IMakeInfo mkInfo) throws CoreException {
		return expandProjectsDependencies(mkInfo, macrosReferencedToOtherProjects);
	}

	/**
	 * This method handles project dependencies based on macro variables containing references to other project. The caller passes in an array containing the names of the macros that make reference to other projects. This method will make a list of all the other projects referenced in the macro value and return and array of macro definitions that define the PROJECT_ROOT_<project name> variable in the form PROJECT_ROOT_<project name>=location. This is necessary since make doesn't allow a macro to reference a macro.
	 * 
	 * @param mkInfo
	 *            The object that provides access to the data specified in the Makefile.
	 * @param macroNames
	 *            An array containing the list of macros to be parsed
	 * @return An array containing all the references to other projects. Each array element is a string in the form PROJECT_ROOT_xx=location. The array length is 0 if no references to other projects are present
	 */
	public static String[] expandProjectsDependencies(IMakeInfo mkInfo, String[] macroNames) throws CoreException {
		// mkInfo must be a MakeInfo, since the macro list is read through a cast. Every
		// non-deleted macro whose key starts with one of the names is searched for
		// "$(PROJECT_ROOT_name)" references. For a value "$(PROJECT_ROOT_lib1)/public" with
		// project lib1 in the workspace, the entry "PROJECT_ROOT_lib1=" followed by lib1's
		// location is added once.
		MakeMacro[] macroVariables = ((MakeInfo) mkInfo).getMacros("", false); //$NON-NLS-1$
		IWorkspaceRoot workspaceRoot = QdeCorePlugin.getWorkspace().getRoot();
		List expandedMacros = new ArrayList();

		// Try to find a reference a project
		for (int i = 0; i < macroVariables.length; i++) {
			MakeMacro macro = macroVariables[i];
			String sMacroName = macro.getKey();
			if (macro.isDeleted())
				continue;
			for (int j = 0; j < macroNames.length; j++) {
				if (!sMacroName.startsWith(macroNames[j]))
					continue;
				String[] asMacroValues = macro.getValues();
				for (int k = 0; k < asMacroValues.length; k++) {
					String sMacroValue = asMacroValues[k];
					int nStart = sMacroValue.indexOf(REFERENCE_MACRO_PREFIX);
					int nEnd = 0;
					while (nStart >= 0) {
						nStart += REFERENCE_MACRO_PREFIX.length();
						// When no ')' follows, nEnd is -1 and substring throws; that lands in the
						// general catch, is logged and ends the call with a CoreException.
						nEnd = sMacroValue.indexOf(')', nStart);
						try {
							String projectName = sMacroValue.substring(nStart, nEnd);
							IProject otherProject = workspaceRoot.getProject(projectName);
							// References to projects that do not exist in the workspace are
							// ignored.
							if (otherProject != null && otherProject.exists()) {
								StringBuffer expandedMacro = new StringBuffer("PROJECT_ROOT_"); //$NON-NLS-1$
								expandedMacro.append(otherProject.getName());
								expandedMacro.append('=');
								expandedMacro.append(otherProject.getLocation().toString());
								String s = expandedMacro.toString();
								if (!expandedMacros.contains(s))
									expandedMacros.add(s);
							}
						} catch (IllegalArgumentException e) {
							// log it and continue
							QdeCorePlugin.log(e);
						} catch (Exception e) {
							String msg = MessageFormat.format("Project {0}: cannot resolve dependency macro {1}", new String[] {
									mkInfo.getBaseName(), sMacroValue });
							QdeCorePlugin.log(e, msg);
							throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, msg, e)); //$NON-NLS-1$
						}
						// The next search starts at the closing parenthesis of the reference just
						// handled.
						nStart = sMacroValue.indexOf(REFERENCE_MACRO_PREFIX, nEnd);
					}
				}
			}
		}

		return (String[]) expandedMacros.toArray(new String[expandedMacros.size()]);
	}

	/**
	 * Turns each PROJECT_ROOT assignment into a workspace project looked up by the last segment of
	 * its location path, not by the name written in the macro.
	 */
	public static IProject[] getProjectsDependencies(IMakeInfo mkInfo) throws CoreException {
		String[] dependecyMacros = expandProjectsDependencies(mkInfo);
		IProject[] projects = new IProject[dependecyMacros.length];

		IWorkspaceRoot root = QdeCorePlugin.getWorkspace().getRoot();

		for (int i = 0; i < dependecyMacros.length; i++) {
			String macroAssignment = dependecyMacros[i];
			int nPos = macroAssignment.indexOf('=');
			if (nPos > 0) {
				IPath path = new Path(macroAssignment.substring(nPos + 1).trim());
				projects[i] = root.getProject(path.lastSegment());
			} else
				projects[i] = null;
		}

		return projects;
	}

	/**
	 * triggers the loading of private data from its data store
	 * 
	 * @throws CoreException
	 *             is thrown for problems accessing the data
	 */
	private void load() throws CoreException {
		// Used by the default constructor: there is no common.mk, so only private data is read.
		loadPrivate();
	}

	/**
	 * triggers the loading of private and global data from their data store
	 * 
	 * @param commonMkFile
	 *            is the common.mk file
	 * @throws CoreException
	 *             is thrown for problems accessing the data
	 */
	private void load(IFile commonMkFile) throws CoreException {
		loadPrivate();

		// In headless mode, or without the file, the macros are not loaded: the list stays empty
		// and the external include map stays null.
		if (commonMkFile.exists() && !QNXIdePlugin.isHeadless()) {
			makeFile.open(commonMkFile);
			loadGlobal();
		}
	}

	private void load(MakeDocumentModel model) throws CoreException {
		// Load private data
		localStorage.load();
		refreshBuildConfigs();
		// Flags raised while loading do not count as user changes.
		isPrivateDirty = false;

		// Load global data
		makeFile.open(model);
		loadGlobal();
	}

	/**
	 * Store load, then configuration refresh, then the dirty flag is cleared, for the same reasons
	 * as in load(model).
	 */
	private void loadPrivate() throws CoreException {
		localStorage.load();
		refreshBuildConfigs();
		isPrivateDirty = false;
	}

	private void loadGlobal() {
		// Copied into a mutable list so setMacro and createMacroVariable can add entries.
		macroVariables = new ArrayList(Arrays.asList(makeFile.getMacros()));
		macroVariablesFromExtIncude = makeFile.getMacrosFromExtMakefile();
		// Only a level of 0 is replaced, so a level of 2 set before loading survives.
		if (getIrregularityLevel() == 0)
			setIrregularityLevel(makeFile.isRawProject() ? 1 : 0);
		isCommonDirty = false;
	}

	public boolean getFeatureState(String feature) {
		Boolean b = (Boolean) features.get(feature);
		if (b == null)
			return false;

		return b.booleanValue();
	}
	
	/**
	 * Reads the feature straight from a new property store for the project, without creating a
	 * MakeInfo.
	 */
	public static boolean getFeatureState(IProject project, String feature) {
		return new MakeInfoPropertyStore(project).getFeature(feature);
	}

	/**
	 * Returns the previous state; the store is marked dirty only when the state actually changes.
	 */
	public boolean setFeatureState(String feature, boolean on) {

		boolean bOldState = getFeatureState(feature);
		if (on != bOldState) {
			features.put(feature, new Boolean(on));
			setPrivateDirty(true);
		}
		return bOldState;
	}

	/**
	 * Maps each non-deleted macro whose key starts with which to its values; an empty which
	 * selects every macro.
	 */
	public Map getMacroAssignments(String which) {
		Map macroAssignments = new HashMap();

		Iterator i = macroVariables.iterator();
		MakeMacro macro;
		while (i.hasNext()) {
			macro = (MakeMacro) i.next();

			// Only non deleted macros are selected
			if (macro.isDeleted())
				continue;
			// Key begin with 'which'?
			if (!macro.getKey().startsWith(which))
				continue;
			String[] values = macro.getValues();
			macroAssignments.put(macro.getKey(), values);
		}
		return macroAssignments;
	}

	/**
	 * Values of the first non-deleted macro whose key equals which, or an empty array.
	 */
	public String[] getMacroAssignment(String which) {
		List macros = new ArrayList();
		Iterator i = macroVariables.iterator();
		MakeMacro macro;
		while (i.hasNext()) {
			macro = (MakeMacro) i.next();
			if (macro.isDeleted())
				continue;
			if (macro.getKey().equals(which)) {
				macros.addAll(Arrays.asList(macro.getValues()));
				break;
			}
		}
		return (String[]) macros.toArray(new String[macros.size()]);
	}

	/**
	 * Returns a list of all the macro contain in the common.mk file that matches which
	 * 
	 * @param which
	 *            possible macro names to look for in the common.mk file
	 * @param bExact
	 *            looks for exact macro name rather than prefixes of that name
	 * @return an array of all found macro matching which
	 */
	public MakeMacro[] getMacros(String which, boolean bExact) {
		List macros = new ArrayList();
		Iterator i = macroVariables.iterator();
		MakeMacro macro;
		while (i.hasNext()) {
			macro = (MakeMacro) i.next();

			// Only non deleted macros are selected
			if (macro.isDeleted())
				continue;
			if ((!bExact && macro.getKey().startsWith(which)) || (bExact && macro.getKey().equals(which)))
				macros.add(macro);
		}
		return (MakeMacro[]) macros.toArray(new MakeMacro[macros.size()]);
	}

	/**
	 * Matches the exact key even on a deleted macro and adds the value to its new strings;
	 * otherwise a new macro is created and appended. Either way common.mk is marked dirty.
	 */
	public void setMacro(String which, String value) {
		MakeMacro macro;
		isCommonDirty = true;

		// Try to find macro
		Iterator j = macroVariables.iterator();
		while (j.hasNext()) {
			macro = (MakeMacro) j.next();

			// existing macro ?
			if (macro.getKey().equals(which)) {
				macro.addNewString(value);
				return;
			}
		}

		// Create a new macro
		macro = MakeMacro.create(which);
		macro.addNewString(value);
		macroVariables.add(macro);
	}

	/**
	 * Casts every entry, so it expects the list to hold only MakeMacroVariable objects; it does
	 * not raise the dirty flag.
	 */
	public void resetMacroAssignments(String which) {
		MakeMacroVariable macro;
		Iterator j = macroVariables.iterator();
		while (j.hasNext()) {
			macro = (MakeMacroVariable) j.next();
			if (macro.getKey().startsWith(which))
				macro.reset();
		}
	}
	
	/**
	 * Resets the new values of the macros whose name starts with which.
	 * This method processes MakeMacroVariables only.
	 * 
	 * @param which the exact name of the macro to be reset or the name of macro segment. 
	 * if empty all macros will be reset.
	 */
	public void resetMacroAssignmentsNewData(String which) {
		MakeMacro macro;
		Iterator j = macroVariables.iterator();
		while (j.hasNext()) {
			macro = (MakeMacro) j.next();
			if (macro instanceof MakeMacroVariable) {
				MakeMacroVariable macroVariable = (MakeMacroVariable) macro;
				if (which.length() == 0 || macroVariable.getKey().startsWith(which)) 
					macroVariable.resetNewValues();
			}		
		}
	}

	/**
	 * Only the first exact match is marked deleted; it stays in the list and readers skip it. The
	 * dirty flag is left to the caller.
	 */
	public void deleteMacroAssignments(String which) {
		MakeMacro macroVariable;
		Iterator i = macroVariables.iterator();
		while (i.hasNext()) {
			macroVariable = (MakeMacro) i.next();
			if (macroVariable.getKey().equals(which)) {
				macroVariable.markAsDeleted();
				return;
			}
		}
	}

	private void init() throws CoreException {
		// The store and makeFile must exist before load reads into them; the binary type is
		// derived from the folders afterwards.
		localStorage = new MakeInfoPropertyStore(project, this);

		makeFile = new MakeQNXCommonFile();
		IFile commonMkFile = project.getFile(new Path("common.mk")); //$NON-NLS-1$

		load(commonMkFile);

		findBinaryType();
	}

	private void init(MakeDocumentModel model) throws CoreException {
		// Same order as init(), but the common.mk content comes from the model.
		localStorage = new MakeInfoPropertyStore(project, this);

		makeFile = new MakeQNXCommonFile();

		load(model);

		// Try to recover type from variant folders
		findBinaryType();
	}

	private void initDefault() throws CoreException {
		localStorage = new MakeInfoPreferenceStore(this);
		load();
	}

	/**
	 * A scan that finds nothing leaves the stored type unchanged.
	 */
	public void findBinaryType() throws CoreException {
		int type = findBinaryType(project);

		if (type != 0)
			binaryType = type;
	}

	/**
	 * Returns the type mask of the first CPU folder whose variant subfolders give a nonzero value.
	 * An OS folder replaces the member list with its own contents and restarts the loop (i = -1
	 * becomes 0 after the increment), dropping the remaining siblings. Other folders are searched
	 * recursively only when nothing was found at this level; for a CPU folder with subfolders
	 * "so-g" and "a" the result is 4 | 2 = 6.
	 */
	public static int findBinaryType(IContainer container) throws CoreException {
		if (container == null)
			return 0;

		int type = 0;
		IResource[] members = container.members();
		IResource resource;

		String folderName;
		List otherFolders = new ArrayList();

		for (int i = 0; i < members.length; i++) {
			resource = members[i];
			if (resource.getType() == IResource.FOLDER) {
				folderName = resource.getName();

				// OS
				if (isOS(folderName)) {
					members = ((IContainer) resource).members();
					i = -1;
				}
				// CPU
				else if (isCPU(folderName)) {
					IResource[] cpuMembers = ((IContainer) resource).members();
					for (int j = 0; j < cpuMembers.length; j++) {
						IResource cpuResource = cpuMembers[j];
						if (cpuResource.getType() == IResource.FOLDER) {
							String variantFolderName = cpuResource.getName();
							type |= getVariantFolderType(variantFolderName);
						}
					}
					// the CPU is where the values are.
					if (type != 0)
						break;

				} else // Must be an extra folder
					otherFolders.add(resource);
			}
		}

		// Must look in extra folders if any
		if (type == 0) {
			for (Iterator i = otherFolders.iterator();i.hasNext();) {
				type = findBinaryType((IContainer) i.next());
				if (type != 0)
					break;
			}
		}

		return type;
	}

	/**
	 * Tokens are split on '.' and '-': "so-g" gives 4, "a.shared" gives 8 because shared clears
	 * the archive bit, and "o-g" gives 1. "o" counts only when no other type token is present; a
	 * name with no known token gives 0.
	 */
	public static int getVariantFolderType(String folderName) {
		int type = 0;
		List variants = new ArrayList();

		StringTokenizer st = new StringTokenizer(folderName, ".-"); //$NON-NLS-1$
		while (st.hasMoreTokens())
			variants.add(st.nextToken());

		if (variants.contains("so")) //$NON-NLS-1$
			type |= 4;
		if (variants.contains("dll")) //$NON-NLS-1$
			type |= 0x10;
		if (variants.contains("a")) //$NON-NLS-1$
			type |= 2;
		if (variants.contains("shared")) { //$NON-NLS-1$
			if ((type & 2) != 0)
				// a shared variant replaces the plain archive type
				type &= ~2;
			type |= 8;
		}

		if (type == 0 && variants.contains("o")) //$NON-NLS-1$
			type = 1;

		return type;
	}

	/**
	 * For each CPU folder, reads every variant folder (one holding a Makefile) and parses endian,
	 * CPU variant, build variant and custom variant from its name. Inside the switch, continue
	 * skips to the next variant folder: ALL drops undefined platforms, ACTIVE drops inactive ones,
	 * and AVAILABLE keeps everything.
	 */
	private void addPlatformConfigurations(String OS, IResource[] members, List lstConfigs, int flags) throws CoreException {
		IContainer cpuFolder;
		String platform;

		for (int i = 0; i < members.length; i++)
			if (members[i].getType() == IResource.FOLDER && isCPU(members[i].getName(), flags)) {
				cpuFolder = (IContainer) members[i];

				// Saves CPU name
				String cpu = cpuFolder.getName();
				IResource[] variants = cpuFolder.members();

				for (int j = 0; j < variants.length; j++) {
					if (isItVariantFolder((variants[j]))) {
						String name = variants[j].getName();

						String endian = getEndian(cpu, name);
						String cpuVariant[] = getCPUVariant(cpu, name);
						String variant = getVariant(cpu, name);
						if (endian.length() > 0 || variant.length() > 0) {
							platform = BuildConfig.getPlatform(cpu, endian, cpuVariant);
							// The active flag comes from the store, keyed by OS, platform and
							// variant.
							boolean variantActive = localStorage.isConfigActive(OS, platform, variant);
							
							switch (flags & 0xff) {
							case CONFIG_SEARCH_FLAG_ALL:
								if (!BuildConfig.isPlatformDefined(cpu, endian, cpuVariant))
									continue;
								break;
							case CONFIG_SEARCH_FLAG_ACTIVE:
								if (!variantActive)
									continue;
								break;
							}

							BuildConfig config = new BuildConfig(OS, platform, variant, "*"); //$NON-NLS-1$
							config.setCustomVariant(getCustomVariant(cpu, name));
							config.setActive(variantActive);
							// A configuration already in the list is not added twice, so CPU
							// folders shared by several scans do not duplicate entries.
							if (!lstConfigs.contains(config))
								lstConfigs.add(config);
						}
					}
				}
			}
	}

	/**
	 * A variant folder is a folder that directly contains a file named Makefile.
	 */
	private boolean isItVariantFolder(IResource resource) {
		boolean rc = false;
		if (resource.getType() == IResource.FOLDER)
			if (((IFolder) resource).exists(new Path("Makefile"))) //$NON-NLS-1$
				rc = true;

		return rc;
	}

	/**
	 * Build a build configuration from a project relative Variant dir in the form cpu/variant-dir
	 * @param variantDir
	 * @return the configuration, or null if the path doesn't have two segments
	 */
	public static BuildConfig buildConfigFromDir(IPath variantDir) {
		// Expects exactly two segments, the CPU folder and the variant folder name. For "x86/o-g"
		// the variant is "g" and the custom variant "*"; the OS is always "*".
		if (variantDir.segmentCount() != 2)
			return null;
		String cpu = variantDir.segment(0);
		String name = variantDir.segment(1);

		String endian = getEndian(cpu, name);
		String cpuVariant[] = getCPUVariant(cpu, name);
		String variant = getVariant(cpu, name);
		String platform = BuildConfig.getPlatform(cpu, endian, cpuVariant);

		BuildConfig cfg = new BuildConfig("*", platform, variant, "*"); //$NON-NLS-1$ //$NON-NLS-2$
        String customVariant = getCustomVariant(cpu, name);
		cfg.setCustomVariant(customVariant);
		return cfg;
	}

	/**
	 * Exact, case-sensitive match against the known OS names.
	 */
	public static boolean isOS(String s) {
		for (int i = 0; i < OSs.length; i++)
			if (OSs[i].equals(s))
				return true;

		return false;
	}

	/**
	 * True when s is a prefix of any known CPU name, so a shortened folder name also counts.
	 */
	public static boolean isCPU(String s) {
		for (int i = 0; i < CPUs.length; i++)
			if (CPUs[i].startsWith(s))
				return true;
		return false;
	}

	private static boolean isCPU(String s, int flags) {
		// When searching all configurations, also accept folders of defined platforms
		if ((CONFIG_SEARCH_FLAG_ALL == (flags & 0xff)) && BuildConfig.isPlatformDefined(s, "*", null) || isCPU(s)) //$NON-NLS-1$
			return true;
		else
			return false;
	}

	public static boolean isPlatform(String s) {
		for (int i = 0; i < platforms.length; i++)
			if (s.equals(platforms[i]))
				return true;
		return false;
	}

	public static boolean isEndian(String s) {
		return BuildConfig.isItEndian(s);
	}

	public static boolean isCPUVariant(String cpu, String s) {
		return BuildConfig.isItCPUVariant(cpu, s);
	}

	public static boolean isBinaryType(String s) {
		// Only these five tokens are binary type tokens; getVariant and getCustomVariant use them
		// to exclude tokens.
		if (!s.equals("o") && !s.equals("a") && !s.equals("so") && !s.equals("dll") && !s.equals("shared")) //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
			return false;
		return true;
	}

	/**
	 * First token that BuildConfig treats as an endian, or an empty string; the cpu argument plays
	 * no part.
	 */
	public static String getEndian(String cpu, String s) {

		String result = ""; //$NON-NLS-1$
		String token;

		StringTokenizer st = new StringTokenizer(s, SEPARATORS);

		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (isEndian(token)) {
				result = token;
				break;
			}
		}
		return result;
	}

	/**
	 * Holds at most one element, the first token that is a variant of cpu, or none.
	 */
	public static String[] getCPUVariant(String cpu, String s) {
		String token;

		List<String> result = new ArrayList<String>(2);

		StringTokenizer st = new StringTokenizer(s, SEPARATORS);

		while (st.hasMoreTokens()) {
			token = st.nextToken();
			if (isCPUVariant(cpu, token)) {
				result.add(token);
				break;
			}
		}
		return result.toArray(new String[result.size()]);
	}

	/**
	 * "g" anywhere in the name wins; otherwise the last token is the variant if it is not an
	 * endian, binary type or CPU variant token; otherwise "r". For example "o-g" gives "g", and
	 * "o" gives "r" because "o" is a binary type.
	 */
	public static String getVariant(String cpu, String s) {
		String result = "r"; //$NON-NLS-1$
		String token;

		for (StringTokenizer st = new StringTokenizer(s, SEPARATORS); st.hasMoreTokens();) {
			token = st.nextToken();
			if ("g".equals(token)) { //$NON-NLS-1$
				result = token;
				break;
			}
			// grab custom variants
			if (!st.hasMoreTokens() && !isEndian(token) && !isBinaryType(token) && !isCPUVariant(cpu, token))
			{
				result = token;
				break;
			}
		}
		return result;
	}

	/**
	 * The first token that is not an endian, binary type, CPU variant or "g" and is not the last
	 * token; "*" when none qualifies, as for "o-g". The last token is left to getVariant.
	 */
	public static String getCustomVariant(String cpu, String s) {
		String result = "*"; //$NON-NLS-1$
		String token;

		for (StringTokenizer st = new StringTokenizer(s, SEPARATORS); st.hasMoreTokens();) {
			token = st.nextToken();
			if ((!isEndian(token)) && (!isBinaryType(token)) && (!isCPUVariant(cpu, token))
					&& (!"g".equals(token)) && st.hasMoreTokens()) { //$NON-NLS-1$
				result = token;
				break;
			}
		}
		return result;
	}

	private MakeMacro findMacro(String baseMacroName) {
		// Uses the macro key of a freshly constructed BuildConfig.
		return findMacro(new BuildConfig(), baseMacroName);
	}

	/**
	 * Exact key match on base name plus macro key, including macros marked deleted; null when
	 * there is none.
	 */
	private MakeMacro findMacro(BuildConfig config, String baseMacroName) {
		MakeMacro macroVariable;
		String key = baseMacroName + config.getMacroKey();

		Iterator i = macroVariables.iterator();
		while (i.hasNext()) {
			macroVariable = (MakeMacro) i.next();

			if (macroVariable.getKey().equals(key))
				return macroVariable;
		}
		return null;
	}

	/**
	 * Appends a new macro without checking for an existing key and without raising the dirty flag.
	 */
	MakeMacroVariable createMacroVariable(BuildConfig config, String baseMacroName) {
		String key = baseMacroName + config.getMacroKey();
		MakeMacroVariable macroVariable = new MakeMacroVariable(key);
		macroVariables.add(macroVariable);

		return macroVariable;
	}

	/**
	 * Returns the value part of each merged token of the exact macro, optionally expanded with the
	 * configuration's OS, CPU and endian; an empty array when the macro is missing.
	 */
	private String[] getPaths(BuildConfig config, String baseMacroName, boolean doSubstitution) {
		MakeMacro macro = findMacro(config, baseMacroName);
		if (macro == null)
			return new String[0];

		assert macro instanceof MakeMacroVariable;
		MakeMacroVariable macroVariable = (MakeMacroVariable) macro;

		if (macroVariable != null) {
			List paths = macroVariable.getMergedTokens();
			String[] substPaths = new String[paths.size()];

			int index = 0;
			String s;
			for (Iterator i = paths.iterator(); i.hasNext(); index++) {
				KeyValuePair token = (KeyValuePair) i.next();
				s = token.getValue();
				if (doSubstitution)
					s = substMacros(config.getOs(), config.getCPU(), config.getEndian(), s);
				substPaths[index] = s;
			}
			return substPaths;
		}

		return new String[0];
	}

	/**
	 * Results are concatenated without removing duplicates, in the same order as the App getters
	 * describe.
	 */
	private String[] getPathsApp(BuildConfig config, String baseMacroName, boolean doSubstitution) {
		List tmpList = new ArrayList();
		tmpList.addAll(Arrays.asList(getPaths(config, baseMacroName, doSubstitution)));
		tmpList.addAll(Arrays
				.asList(getPaths(new BuildConfig(config.getOs(), "*", config.getVariant(), "*"), baseMacroName, doSubstitution))); //$NON-NLS-1$ //$NON-NLS-2$
		tmpList.addAll(Arrays.asList(getPaths(new BuildConfig(config.getOs(), config.getPlatform(), "*", "*"), baseMacroName, //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				doSubstitution)));
		tmpList.addAll(Arrays.asList(getPaths(new BuildConfig("*", "*", "*", "*"), baseMacroName, doSubstitution))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$

		return (String[]) tmpList.toArray(new String[tmpList.size()]);
	}

	/**
	 * Replaces the first occurrence of $(OS), $(CPU) and $(VARIANT) unless the value is "*"; a
	 * non-empty variant gets a leading '-'. For "$(CPU)/lib$(VARIANT)" with CPU "x86" and variant
	 * "g" this gives "x86/lib-g", and the project reference pass then appends '/' to make
	 * "x86/lib-g/".
	 */
	private String substMacros(String OS, String CPU, String Variant, String str) {
		String s = str;

		if (!OS.equals("*")) //$NON-NLS-1$
			s = substMacroInString(s, "$(OS)", OS); //$NON-NLS-1$
		if (!CPU.equals("*")) //$NON-NLS-1$
			s = substMacroInString(s, "$(CPU)", CPU); //$NON-NLS-1$
		if (!Variant.equals("*")) //$NON-NLS-1$
		{
			if (Variant.length() > 0)
				Variant = "-" + Variant; //$NON-NLS-1$
			s = substMacroInString(s, "$(VARIANT)", Variant); //$NON-NLS-1$
		}

		s = substReferencesToOtherProjects(s, project);

		return s;
	}

	/**
	 * Only the first occurrence is replaced; later ones stay in the string.
	 */
	private static String substMacroInString(String str, String macro, String value) {
		String s = str;
		int nIndex = s.indexOf(macro);
		if (nIndex >= 0)
			s = s.substring(0, nIndex) + value + s.substring(nIndex + macro.length());
		return s;
	}

	/**
	 * Resolves each "$(...)" reference: PROJECT_ROOT becomes the given project's location,
	 * PROJECT_ROOT_name becomes that workspace project's location if it exists, and any other name
	 * is read from the environment. Unresolved references stay in the text. For
	 * "$(PROJECT_ROOT_lib1)/public" with lib1 at /ws/lib1 the result is "/ws/lib1/public/".
	 */
	public static String substReferencesToOtherProjects(String str, IProject project) {
		String s = str;

		String prefix = "$("; //$NON-NLS-1$

		int nStartPos = 0;
		int nEndPos = 0;
		String replacement, macroName;
		while ((nStartPos = s.indexOf(prefix, nEndPos)) >= 0) {
			// try to find a multi-form macro
			nEndPos = s.indexOf(')', nStartPos);
			// An opening "$(" without a closing ')' ends the scan and leaves the rest as it is.
			if (nEndPos < 0)
				break; // unterminated macro reference
			if (nEndPos > 0) {
				replacement = null;
				// Selects name
				macroName = s.substring(nStartPos + prefix.length(), nEndPos);
				if ("PROJECT_ROOT".equals(macroName)) //$NON-NLS-1$
					replacement = project.getLocation().toString();
				else if (macroName.startsWith("PROJECT_ROOT")) { //$NON-NLS-1$
					// The +1 skips the single character between PROJECT_ROOT and the project name.
					String prjName = macroName.substring("PROJECT_ROOT".length() + 1); //$NON-NLS-1$
					IProject otherProject = QdeCorePlugin.getWorkspace().getRoot().getProject(prjName);
					if (otherProject != null && otherProject.exists())
						replacement = otherProject.getLocation().toOSString();
				} else
					replacement = EnvironmentReader.getEnvVar(macroName);

				if (replacement != null) {
					// A trailing separator is removed from the replacement so the following path
					// text does not produce a double separator.
					if (replacement.endsWith(File.separator))
						replacement = replacement.substring(0, replacement.length() - 1);
					s = s.substring(0, nStartPos) + replacement + s.substring(nEndPos + 1);
				}
			}
		}
		// Converts each separator to '/' and appends a trailing '/' if the result doesn't end with '/'
		s = s.replace(File.separatorChar, '/');
		if (!s.endsWith("/")) //$NON-NLS-1$
			s += '/';

		return s;
	}

	/**
	 * One argument per merged token, taken from the token's toString rather than its value alone
	 * as getPaths does.
	 */
	private String[] getCommandLineArgs(BuildConfig config, String baseMacroName) {
		MakeMacro macro = findMacro(config, baseMacroName);
		if (macro == null)
			return new String[0];

		assert macro instanceof MakeMacroVariable;
		MakeMacroVariable macroVariable = (MakeMacroVariable) macro;

		List tokens = macroVariable.getMergedTokens();
		
		String [] args = new String[tokens.size()];
		int n = 0;
		for (Iterator i=tokens.iterator(); i.hasNext();n++) 
		{
			KeyValuePair token = (KeyValuePair) i.next();
			args[n] = token.toString();
		}
		
		return args;
	}

	private String[] getCommandLineArgsApp(BuildConfig config, String baseMacroName) {
		List tmpList = new ArrayList();
		tmpList.addAll(Arrays.asList(getCommandLineArgs(config, baseMacroName)));
		tmpList.addAll(Arrays.asList(getCommandLineArgs(new BuildConfig(config.getOs(), "*", config.getVariant(), "*"), //$NON-NLS-1$ //$NON-NLS-2$
				baseMacroName)));
		tmpList.addAll(Arrays
				.asList(getCommandLineArgs(new BuildConfig(config.getOs(), config.getPlatform(), "*", "*"), baseMacroName))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		tmpList.addAll(Arrays.asList(getCommandLineArgs(new BuildConfig("*", "*", "*", "*"), baseMacroName))); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$

		return (String[]) tmpList.toArray(new String[tmpList.size()]);
	}

	/**
	 * Adds the value to the old strings of the macro, creating the macro under the bare name when
	 * findMacro finds none, and marks common.mk dirty.
	 */
	private void setMacroVariableValue(String macroName, String value) {
		MakeMacroVariable macroVariable;

		MakeMacro macro = findMacro(macroName);
		if (macro == null) {
			macroVariable = new MakeMacroVariable(macroName);
			macroVariable.addOldString(value);
			macroVariables.add(macroVariable);
		} else {
			assert macro instanceof MakeMacroVariable;
			macroVariable = (MakeMacroVariable) macro;
			macroVariable.addOldString(value);
		}
		isCommonDirty = true;
	}

	private String getValueFromMacroVariable(String macroName) {
		MakeMacro macro = findMacro(macroName);

		if (macro != null) {
			assert macro instanceof MakeMacroVariable;
			MakeMacroVariable macroVariable = (MakeMacroVariable) macro;
			// Returns an empty string when the macro does not exist.
			return macroVariable.getAsLine(true);
		} else
			return ""; //$NON-NLS-1$
	}

	/**
	 * Creates the macro under base name plus macro key when missing, then replaces its new values
	 * with args as one string.
	 */
	private void setCommandLineArgs(BuildConfig config, String baseMacroName, String args) {
		MakeMacro macro = findMacro(config, baseMacroName);
		MakeMacroVariable macroVariable;

		if (macro == null) {
			String macroName = baseMacroName + config.getMacroKey();
			macroVariable = new MakeMacroVariable(macroName);
			macroVariables.add(macroVariable);
		} else {
			assert macro instanceof MakeMacroVariable;
			macroVariable = (MakeMacroVariable) macro;
		}
		macroVariable.resetNew();
		macroVariable.addNewString(args);
		isCommonDirty = true;
	}

	/**
	 * Uses DEFCOMPILER_TYPE resolved from the most specific macro key down to the bare name.
	 * Otherwise it asks for the host's default compiler and strips a trailing "_qcc", so "abc_qcc"
	 * becomes "abc". Returns null when neither source gives a value.
	 */
	public String getCompilerID(BuildConfig config) {
		String defCompilerId = getMacroValue(config, "DEFCOMPILER_TYPE"); //$NON-NLS-1$

		if (defCompilerId == null) {
			try {
				ICompilerInfo compilerInfo = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project))
						.getDefaultCompilerInfo();
				if (compilerInfo != null) {
					defCompilerId = compilerInfo.getId();

					// Tried to remove QCC from ID if any.
					if (defCompilerId.endsWith(QCC_SUFFIX))
						defCompilerId = defCompilerId.substring(0, defCompilerId.length() - QCC_SUFFIX.length());
				}
			} catch (CompInfoException e) {
			}
		}
		return defCompilerId;
	}

	/**
	 * Same lookup as getCompilerID with GCC_VERSION, returning the default compiler's version
	 * unchanged.
	 */
	public String getCompilerVersion(BuildConfig config) {
		String defCompilerVersion = getMacroValue(config, "GCC_VERSION"); //$NON-NLS-1$

		if (defCompilerVersion == null) {
			try {
				ICompilerInfo compilerInfo = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project))
						.getDefaultCompilerInfo();
				if (compilerInfo != null) {
					defCompilerVersion = compilerInfo.getVersion();
				}
			} catch (CompInfoException e) {
			}
		}
		return defCompilerVersion;
	}

	/**
	 * Tries which plus the macro key, then keeps dropping the last '_' segment, then the bare
	 * name, and returns the first value found. For key "_A_B" the lookups are which_A_B, which_A,
	 * then which; null if all are missing.
	 */
	private String getMacroValue(BuildConfig config, String which) {
		String sConfig = config.getMacroKey();

		for (;;) {
			String[] macroAssignment;

			String sMacroName = which;
			if (sConfig.length() > 0) {
				sMacroName += sConfig;

				int nPos = sConfig.lastIndexOf('_');
				if (nPos > 0)
					sConfig = sConfig.substring(0, nPos);
				else
					sConfig = ""; //$NON-NLS-1$
			}
			macroAssignment = getMacroAssignment(sMacroName);
			if (macroAssignment.length > 0)
				return macroAssignment[0];

			if (sConfig.length() == 0) {
				macroAssignment = getMacroAssignment(which);
				if (macroAssignment.length > 0)
					return macroAssignment[0];
				return null;
			}

		}
	}

	/**
	 * With bAll, true only if at least one matching configuration has the variant and all of those
	 * are active; without it, true if any of them is active. A loading error gives false.
	 */
	public boolean isVariantActive(String variant, BuildConfig filter, boolean bAll) {
		try {
			BuildConfig[] configs = getBuildConfigs(filter);
			boolean found = false;
			for (int i = 0; i < configs.length; i++) {
				if (configs[i].getVariant().equals(variant)) {
					found = true;
					if (bAll && !configs[i].isActive())
						return false;
					if (!bAll && configs[i].isActive())
						return true;
				}
			}
			return bAll && found;

		} catch (CoreException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * "*" matches every variant; the private flag is raised only when some configuration matched.
	 */
	public void setVariantActiveState(String variant, BuildConfig filter, boolean bActivate) throws CoreException {
		BuildConfig[] configs = getBuildConfigs(filter);
		for (int i = 0; i < configs.length; i++) {
			if (variant.equals("*") || configs[i].getVariant().equals(variant)) { //$NON-NLS-1$
				configs[i].setActive(bActivate);
				setPrivateDirty(true);
			}
		}
	}

	public boolean checkUpgrade() throws CoreException {
		boolean result = makeFile != null;
		if (result) {
			// Both checks run before the results are combined, so silent variants are updated and
			// the project migrated even when either one alone would decide the result. False when
			// there is no common.mk.
			boolean silentVariants = updateSilentVariants(Arrays.asList(getBuildConfigs()));
			boolean depCheck = QDEDependencyChecking.migrateQNXProject(this);
			result = silentVariants || depCheck || makeFile.needUpgrade();
		}
		return result;
	}

	public int getParallelBuildNumber() {
		return parallelBuildNumber;
	}

	public void setParallelBuildNumber(int parallelBuildNumber) {
		this.parallelBuildNumber = parallelBuildNumber;
	}

	/**
	 * Checks whether the project deviates from the QNX project convention,
	 * i.e. uses more than a single common.mk or is a raw project.
	 * 
	 * @return true for raw projects or projects with custom variant folders,
	 *         false if the project follows the QNX project convention.
	 */
	public boolean isRawProject() {
		if (fIrregularityLevel > 0)
			return true;

		return false;
	}

	/**
	 * Keeps the raw flag of the loaded common.mk in step with the level.
	 */
	public void setIrregularityLevel(int level) {
		fIrregularityLevel = level;
		if (makeFile != null)
			makeFile.setRawProject(level > 0);
	}

	public int getIrregularityLevel() {
		return fIrregularityLevel;
	}

	/**
	 * Return common.mk files in the container and its sub folders
	 * 
	 * @param container
	 *            The project container to look in
	 * @param files
	 *            Array of IFile already found for this method call (must pass null when calling)
	 * @return Array of IFile containing common.mk. If the common.mk is not found, it returns a non-null zero element array.
	 * @throws CoreException
	 */
	public static IFile[] hasCommonMkFile(IContainer container, IFile[] files) throws CoreException {
		IResource[] resources = container.members();
		for (IResource member : resources) {
			if (member.getType() == IResource.FILE) {
				if ("common.mk".equals(member.getName())) { //$NON-NLS-1$
					if (files == null)
						files = new IFile[1];
					else {
						IFile[] tmpArray = new IFile[files.length + 1];
						System.arraycopy(files, 0, tmpArray, 0, files.length);
						files = tmpArray;
					}
					files[files.length - 1] = (IFile) member;
				}
			} else if (member.getType() == IResource.FOLDER)
				files = hasCommonMkFile((IFolder) member, files);
		}
		return files == null ? new IFile[] {} : files;
	}

	private void checkLevelOfProjectIrregularity() throws CoreException {

		IFile[] commonMKs = hasCommonMkFile(project, null);
		// Exactly one or no common.mk leaves the level unchanged.
		if (commonMKs.length > 1)
			setIrregularityLevel(2);
	}

	/**
	 * @see com.alrarix.tools.ide.qde.core.IMakeInfo#getMacroVariablesFromExtIncude()
	 */
	public Map<String, String> getMacroVariablesFromExtIncude() {
		return macroVariablesFromExtIncude;
	}
	
	/**
	 * Keeps EXTRA_SILENT_VARIANTS in step with the configurations. Tokens that are known CPU
	 * variants are removed unless a configuration uses them, and each configuration variant other
	 * than "g" and "r" is added. If the macro holds "foo" (not a CPU variant) and the variants are
	 * g, r and bar, the macro is rewritten as "foo bar" and true is returned.
	 */
	private boolean updateSilentVariants(Iterable<BuildConfig> configs) {
		boolean result = false;
		Set<String> silentVariants = new LinkedHashSet<String>();
		Set<String> currentVariants = new HashSet<String>();
		for (String next : getMacroAssignment("EXTRA_SILENT_VARIANTS")) //$NON-NLS-1$
			Iterators.addAll(silentVariants, new MakeStringTokenizer(next));
		for (String next : silentVariants)
			if (!CPU_VARIANTS.contains(next)) // all but the known CPU variants ... 
				currentVariants.add(next); // ... are current
		for (BuildConfig next : configs) {
			String variant = next.getVariant();
			// Set.add returns false for a variant already seen, so each variant is considered
			// once.
			if (variant != null && variant.length() > 0 && currentVariants.add(variant)) {
				if (!variant.equals("g") && !variant.equals("r")) {
					result = silentVariants.add(variant) || result;
				}
			}
		}
		// retainAll drops silent entries outside currentVariants, which are the CPU variant tokens
		// no configuration uses.
		result = silentVariants.retainAll(currentVariants) || result;
		if (result) {
			if (!silentVariants.isEmpty()) {
				StringBuilder  buf = new StringBuilder();
				for (String next : silentVariants) {
					if (buf.length() > 0)
						buf.append(' ');
					buf.append(next);
				}
				setMacro("EXTRA_SILENT_VARIANTS", buf.toString()); //$NON-NLS-1$
			} else {
				deleteMacroAssignments("EXTRA_SILENT_VARIANTS"); //$NON-NLS-1$
				// deleteMacroAssignments does not mark the file dirty, so the flag is raised here;
				// setMacro raises it itself.
				setCommonDirty(true);
			}
		}
		return result;
	}
	
}
