/*
 * Stand-in for CDT's ManagedBuildManager (CDT is not served): loads the build definitions
 * contributed to org.eclipse.cdt.managedbuilder.core.buildDefinitions (project types, configurations,
 * tool chains, tools, builders, target platforms; dynamicElementProvider and buildDefinitionStartup
 * classes), keeps them in the extension maps, and gives the managed build information of projects
 * (their configurations, stored in .cproject through the configuration data provider).
 */
package org.eclipse.cdt.managedbuilder.core;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.SortedMap;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.settings.model.ICConfigurationDescription;
import org.eclipse.cdt.core.settings.model.ICProjectDescription;
import org.eclipse.cdt.core.settings.model.extension.CConfigurationData;
import org.eclipse.cdt.managedbuilder.envvar.IEnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.core.BuildConfigurationData;
import org.eclipse.cdt.managedbuilder.internal.core.BuildObject;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.DefaultManagedConfigElement;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedBuildInfo;
import org.eclipse.cdt.managedbuilder.internal.core.ManagedProject;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.TargetPlatform;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.cdt.managedbuilder.internal.envvar.EnvironmentVariableProvider;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Version;

public class ManagedBuildManager {
	public static final String CFG_DATA_PROVIDER_ID = "org.eclipse.cdt.managedbuilder.core.configurationDataProvider"; //$NON-NLS-1$
	public static final String PREFERENCE_CONFIGURATION_ID = "org.eclipse.cdt.build.core.prefbase.cfg"; //$NON-NLS-1$
	private static final String POINT = "buildDefinitions"; //$NON-NLS-1$
	private static final String PLUGIN_ID = "org.eclipse.cdt.managedbuilder.core"; //$NON-NLS-1$
	private static final Random RANDOM = new Random();

	private static final SortedMap<String, IProjectType> projectTypes = new TreeMap<>();
	private static final SortedMap<String, IConfiguration> configurations = new TreeMap<>();
	private static final SortedMap<String, IToolChain> toolChains = new TreeMap<>();
	private static final SortedMap<String, ITool> tools = new TreeMap<>();
	private static final SortedMap<String, ITargetPlatform> targetPlatforms = new TreeMap<>();
	private static final SortedMap<String, IBuilder> builders = new TreeMap<>();
	private static final SortedMap<String, IOptionCategory> optionCategories = new TreeMap<>();
	private static final SortedMap<String, IOption> options = new TreeMap<>();
	private static final Map<IProject, IManagedBuildInfo> buildInfos = new ConcurrentHashMap<>();
	private static boolean loaded;
	private static boolean loading;

	protected ManagedBuildManager() {
	}

	/** Reads every build definition once: creation, startup "loaded" hooks, resolving, "resolved" hooks. */
	private static synchronized void load() {
		if (loaded || loading)
			return;
		loading = true;
		try {
			List<IManagedBuildDefinitionsStartup> startups = new ArrayList<>();
			for (IExtension ext : Platform.getExtensionRegistry().getExtensionPoint(PLUGIN_ID, POINT).getExtensions()) {
				List<IManagedConfigElement> elements = new ArrayList<>();
				String revision = "4.0.0"; //$NON-NLS-1$
				for (IConfigurationElement e : ext.getConfigurationElements()) {
					switch (e.getName()) {
					case "managedBuildRevision": //$NON-NLS-1$
						revision = e.getAttribute("fileVersion"); //$NON-NLS-1$
						break;
					case "dynamicElementProvider": //$NON-NLS-1$
						try {
							Collections.addAll(elements, ((IManagedConfigElementProvider) e.createExecutableExtension("class")).getConfigElements()); //$NON-NLS-1$
						} catch (CoreException | RuntimeException ex) {
							CCorePlugin.log(ex);
						}
						break;
					case "buildDefinitionStartup": //$NON-NLS-1$
						try {
							startups.add((IManagedBuildDefinitionsStartup) e.createExecutableExtension("class")); //$NON-NLS-1$
						} catch (CoreException ex) {
							CCorePlugin.log(ex);
						}
						break;
					default:
						elements.add(new DefaultManagedConfigElement(e));
					}
				}
				loadElements(elements.toArray(new IManagedConfigElement[0]), revision);
			}
			for (IManagedBuildDefinitionsStartup s : startups)
				s.buildDefsLoaded();
			resolveAll();
			for (IManagedBuildDefinitionsStartup s : startups)
				s.buildDefsResolved();
			loaded = true;
		} finally {
			loading = false;
		}
	}

	private static void loadElements(IManagedConfigElement[] elements, String revision) {
		for (IManagedConfigElement e : elements) {
			try {
				switch (e.getName()) {
				case "projectType": //$NON-NLS-1$
					new ProjectType(e, revision);
					break;
				case "configuration": //$NON-NLS-1$
					new Configuration((ProjectType) null, e, revision);
					break;
				case "toolChain": //$NON-NLS-1$
					new ToolChain((IFolderInfo) null, e, revision);
					break;
				case "tool": //$NON-NLS-1$
					new Tool((IToolChain) null, e, revision);
					break;
				case "targetPlatform": //$NON-NLS-1$
					new TargetPlatform((IToolChain) null, e, revision);
					break;
				case "builder": //$NON-NLS-1$
					new Builder((IToolChain) null, e, revision);
					break;
				default:
					break;
				}
			} catch (RuntimeException ex) {
				CCorePlugin.log(ex);
			}
		}
	}

	private static void resolveAll() {
		for (Map<String, ?> m : java.util.Arrays.<Map<String, ?>>asList(projectTypes, configurations, toolChains, tools, targetPlatforms, builders, options))
			for (Object o : new ArrayList<>(m.values()))
				((BuildObject) o).resolveReferences();
	}

	public static SortedMap<String, IProjectType> getExtensionProjectTypeMap() {
		load();
		return projectTypes;
	}

	public static SortedMap<String, IConfiguration> getExtensionConfigurationMap() {
		load();
		return configurations;
	}

	public static SortedMap<String, IToolChain> getExtensionToolChainMap() {
		load();
		return toolChains;
	}

	public static SortedMap<String, ITool> getExtensionToolMap() {
		load();
		return tools;
	}

	public static SortedMap<String, ITargetPlatform> getExtensionTargetPlatformMap() {
		load();
		return targetPlatforms;
	}

	public static SortedMap<String, IBuilder> getExtensionBuilderMap() {
		load();
		return builders;
	}

	public static SortedMap<String, IOptionCategory> getExtensionOptionCategoryMap() {
		load();
		return optionCategories;
	}

	public static SortedMap<String, IOption> getExtensionOptionMap() {
		load();
		return options;
	}

	public static IProjectType getExtensionProjectType(String id) {
		return getExtensionProjectTypeMap().get(id);
	}

	public static IProjectType getProjectType(String id) {
		return getExtensionProjectType(id);
	}

	public static IConfiguration getExtensionConfiguration(String id) {
		return getExtensionConfigurationMap().get(id);
	}

	public static IToolChain getExtensionToolChain(String id) {
		return getExtensionToolChainMap().get(id);
	}

	/** The extension tool-chain a (project) tool-chain derives from. */
	public static IToolChain getExtensionToolChain(IToolChain tc) {
		for (; tc != null && !tc.isExtensionElement(); tc = tc.getSuperClass())
			;
		return tc;
	}

	public static ITool getExtensionTool(String id) {
		return getExtensionToolMap().get(id);
	}

	public static IBuilder getExtensionBuilder(String id) {
		return getExtensionBuilderMap().get(id);
	}

	/** The extension builder a (project) builder derives from. */
	public static IBuilder getExtensionBuilder(IBuilder builder) {
		for (; builder != null && !builder.isExtensionElement(); builder = builder.getSuperClass())
			;
		return builder;
	}

	/** The build definition element an extension object was made from. */
	public static IManagedConfigElement getConfigElement(IBuildObject buildObj) {
		return buildObj instanceof BuildObject ? ((BuildObject) buildObj).getElement() : null;
	}

	/** The first extension tool chain along the superclass chain. */
	public static IToolChain getRealToolChain(IToolChain tc) {
		IToolChain t = tc;
		while (t != null && !t.isExtensionElement())
			t = t.getSuperClass();
		return t == null ? tc : t;
	}

	public static void resortToolChains() {
	}

	public static void resortTools() {
	}

	public static void resortBuilders() {
	}

	public static Version getBuildInfoVersion() {
		return new Version(4, 0, 0);
	}

	public static int getRandomNumber() {
		return Math.abs(RANDOM.nextInt());
	}

	/** An id for an object derived from baseId: baseId.<number>[.suffix]. */
	public static String calculateChildId(String baseId, String suffix) {
		// The random number is always added and the suffix then follows it, so baseId "a.b" with
		// suffix "x" gives "a.b.<number>.x". In CDT, a non-null suffix takes the place of the
		// random number, and a version part in the id is kept after an underscore.
		String id = baseId + "." + getRandomNumber(); //$NON-NLS-1$
		return suffix == null ? id : id + "." + suffix; //$NON-NLS-1$
	}

	/** The configuration holding the default builder used for preferences. */
	public static IConfiguration getPreferenceConfiguration(boolean write) {
		// The write flag is ignored here and the extension configuration with this id is returned,
		// unlike CDT, which returns the configuration of the workspace preference description and
		// makes that description writable when write is true.
		return getExtensionConfiguration(PREFERENCE_CONFIGURATION_ID);
	}

	// ---- projects

	public static ManagedBuildInfo createBuildInfo(IProject project) {
		ManagedBuildInfo info = new ManagedBuildInfo(project);
		buildInfos.put(project, info);
		return info;
	}

	public static void setLoaddedBuildInfo(IProject project, IManagedBuildInfo info) {
		if (info == null)
			buildInfos.remove(project);
		else
			buildInfos.put(project, info);
	}

	public static IManagedProject createManagedProject(IResource owner, IProjectType projectType) throws BuildException {
		ManagedBuildInfo info = (ManagedBuildInfo) getBuildInfo(owner);
		if (info == null)
			info = createBuildInfo(owner.getProject());
		ManagedProject mp = new ManagedProject(owner, projectType);
		info.setManagedProject(mp);
		return mp;
	}

	/** The managed project of a project, made (empty) if it has none yet. */
	public static ManagedProject getManagedProject(IProject project) {
		ManagedBuildInfo info = (ManagedBuildInfo) buildInfos.get(project);
		if (info == null)
			info = createBuildInfo(project);
		if (info.getManagedProject() == null)
			info.setManagedProject(new ManagedProject(project, null));
		return (ManagedProject) info.getManagedProject();
	}

	public static IManagedBuildInfo getBuildInfo(IResource resource) {
		IProject project = resource.getProject();
		IManagedBuildInfo info = buildInfos.get(project);
		if (info == null || info.getManagedProject() == null) {
			ICProjectDescription des = CCorePlugin.getDefault().getProjectDescription(project, false);
			if (des == null)
				return info;
			boolean managed = false;
			for (ICConfigurationDescription cfg : des.getConfigurations())
				managed |= cfg.getConfigurationData() instanceof BuildConfigurationData;
			if (!managed)
				return info;
			info = buildInfos.get(project);
		}
		return info;
	}

	public static IManagedBuildInfo getBuildInfo(IProject project) {
		return getBuildInfo((IResource) project);
	}

	/** The build information of a project: an older project's is the one read from its .cdtbuild and set with setLoaddedBuildInfo. */
	public static IManagedBuildInfo getOldStyleBuildInfo(IProject project) {
		return getBuildInfo(project);
	}

	public static IConfiguration getConfigurationForDescription(ICConfigurationDescription cfgDes) {
		if (cfgDes == null)
			return null;
		CConfigurationData data = cfgDes.getConfigurationData();
		return data instanceof BuildConfigurationData ? ((BuildConfigurationData) data).getConfiguration() : null;
	}

	public static ICConfigurationDescription getDescriptionForConfiguration(IConfiguration cfg) {
		if (cfg == null || cfg.getOwner() == null)
			return null;
		if (cfg instanceof Configuration && ((Configuration) cfg).getConfigurationDescription() != null)
			return ((Configuration) cfg).getConfigurationDescription();
		ICProjectDescription des = CCorePlugin.getDefault().getProjectDescription(cfg.getOwner().getProject(), false);
		return des == null ? null : des.getConfigurationById(cfg.getId());
	}

	/** Stores a changed project configuration in its project's settings (with the writable description it is a copy for). */
	public static void updateCoreSettings(IConfiguration cfg) throws CoreException {
		if (cfg == null || cfg.getOwner() == null)
			return;
		IProject project = cfg.getOwner().getProject();
		ICConfigurationDescription own = cfg instanceof Configuration ? ((Configuration) cfg).getConfigurationDescription() : null;
		ICProjectDescription des = own != null ? own.getProjectDescription() : CCorePlugin.getDefault().getProjectDescription(project, true);
		if (des != null && des.getConfigurationById(cfg.getId()) != null)
			CCorePlugin.getDefault().setProjectDescription(project, des);
	}

	/** Builds each configuration with the managed make builder. */
	public static void buildConfigurations(IConfiguration[] configs, IProgressMonitor monitor) throws CoreException {
		for (IConfiguration cfg : configs) {
			if (cfg.getOwner() == null)
				continue;
			Map<String, String> args = new java.util.HashMap<>();
			args.put(ManagedCProjectNature.CONFIGURATION_ARG, cfg.getId());
			cfg.getOwner().getProject().build(IncrementalProjectBuilder.INCREMENTAL_BUILD, ManagedCProjectNature.BUILDER_ID, args, monitor);
		}
	}

	// ---- option values

	public static IOption setOption(IConfiguration cfg, IHoldsOptions holder, IOption option, boolean value) {
		// This only delegates to the configuration and turns a BuildException into null, and the
		// five overloads below do the same. Unlike CDT, this stub does not pass the newly set
		// option to its value handler after setting it.
		try {
			return cfg.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	public static IOption setOption(IConfiguration cfg, IHoldsOptions holder, IOption option, String value) {
		try {
			return cfg.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	public static IOption setOption(IConfiguration cfg, IHoldsOptions holder, IOption option, String[] value) {
		try {
			return cfg.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	public static IOption setOption(IResourceInfo rcInfo, IHoldsOptions holder, IOption option, boolean value) {
		try {
			return rcInfo.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	public static IOption setOption(IResourceInfo rcInfo, IHoldsOptions holder, IOption option, String value) {
		try {
			return rcInfo.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	public static IOption setOption(IResourceInfo rcInfo, IHoldsOptions holder, IOption option, String[] value) {
		try {
			return rcInfo.setOption(holder, option, value);
		} catch (BuildException e) {
			return null;
		}
	}

	// ---- environment and macros

	public static IEnvironmentVariableProvider getEnvironmentVariableProvider() {
		return EnvironmentVariableProvider.getDefault();
	}

	public static IBuildMacroProvider getBuildMacroProvider() {
		return BuildMacroProvider.getDefault();
	}
}
