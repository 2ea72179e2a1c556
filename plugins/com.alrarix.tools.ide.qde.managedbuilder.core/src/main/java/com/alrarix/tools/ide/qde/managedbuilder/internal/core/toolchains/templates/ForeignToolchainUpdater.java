/*
 * Keeps the managed-build definitions in step with foreign toolchains as they are added, removed
 * or replaced. Additions go through ForeignToolchainConfigurationProvider, which produces config
 * elements. Those elements are built into ProjectType, Configuration, ToolChain, Tool,
 * TargetPlatform and Builder objects. Removals drop every registered definition whose ID starts
 * with the foreign toolchain's ID and a dot. A replacement first loads the new definitions. It
 * then moves each workspace folder that uses an old toolchain onto its counterpart, carrying over
 * locally set option values. It saves the changed configurations, and only then purges the old
 * definitions. Each of the three paths ends by resorting the toolchain, tool and builder caches.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import com.google.common.collect.BiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ForeignToolchainConfigurationProvider;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.ToolchainUtil;

import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IFolderInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IResourceInfo;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.cdt.managedbuilder.internal.core.Builder;
import org.eclipse.cdt.managedbuilder.internal.core.Configuration;
import org.eclipse.cdt.managedbuilder.internal.core.ProjectType;
import org.eclipse.cdt.managedbuilder.internal.core.TargetPlatform;
import org.eclipse.cdt.managedbuilder.internal.core.Tool;
import org.eclipse.cdt.managedbuilder.internal.core.ToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.osgi.util.NLS;

/**
 * Update the active set of MBS metadata definitions reflecting the presence
 * of foreign toolchains defined via the external toolchains build model.
 */
@SuppressWarnings("restriction")
class ForeignToolchainUpdater extends AbstractToolchainUpdater {
	
	/**
	 * Finds the common tail of a tool ID: a dot, an optional c. or cpp. part, one dot-free name,
	 * then .base at the end. For x.y.cpp.compiler.base the match is .cpp.compiler.base, and for
	 * x.linker.base it is .linker.base.
	 */
	private final Pattern TOOL_ID_SUFFIX_PATTERN = Pattern.compile("\\.(?:c(?:pp)?\\.)?[^.]+\\.base$"); //$NON-NLS-1$
	
	ForeignToolchainUpdater() {
		super();
	}
	
	@SuppressWarnings({ "rawtypes", "unchecked" })
	@Override
	protected void handleRemoved(Collection<IForeignToolchain> toolchains) {
		// The prefix ends with a dot, so for ID abc it is abc. and matches abc.toolchain.base but
		// not abcd.tool.
		for (IForeignToolchain next : toolchains) {
			String prefix = new StringBuilder(String.valueOf(next.getID())).append(".").toString(); //$NON-NLS-1$
			purgeByPrefix((Map) ManagedBuildManagerHack.getRegisteredProjectTypes(), prefix);
			purgeByPrefix((Map) ManagedBuildManagerHack.getRegisteredConfigurations(), prefix);
			purgeByPrefix((Map) ManagedBuildManagerHack.getRegisteredBuilders(), prefix);
			purgeByPrefix((Map) ManagedBuildManagerHack.getRegisteredToolchains(), prefix);
			purgeByPrefix((Map) ManagedBuildManagerHack.getRegisteredTargetPlatforms(), prefix);
			purgeByPrefix((Map) ManagedBuildManagerHack.getRegisteredTools(), prefix);
			purgeByPrefix((Map) ManagedBuildManagerHack.getRegisteredOptionCategories(), prefix);
			purgeByPrefix((Map) ManagedBuildManagerHack.getRegisteredOptions(), prefix);
		}
		
		resortUICaches();
	}
	
	/**
	 * Deletes through the key-set iterator so entries can be removed while the map is being walked
	 * without a ConcurrentModificationException. Null keys are skipped.
	 */
	private void purgeByPrefix(Map<String, ? extends IBuildObject> buildDefinitions, String idPrefix) {
		Iterator<String> iter = buildDefinitions.keySet().iterator();
		while (iter.hasNext()) {
			String next = iter.next();
			if (next != null && next.startsWith(idPrefix)) {
				iter.remove();
			}
		}
	}
	
	@Override
	protected void handleAdded(Collection<IForeignToolchain> toolchains) {
		// The whole batch is turned into config elements at once and built into MBS objects before
		// the caches are resorted.
		ForeignToolchainConfigurationProvider provider = new ForeignToolchainConfigurationProvider(toolchains);
		IManagedConfigElement[] configs = provider.getConfigElements();
		loadConfigElements(configs);
		
		resortUICaches();
	}

	/**
	 * Called after every add, remove and replace so that ManagedBuildManager re-sorts its
	 * toolchains, tools and builders after the change.
	 */
	private void resortUICaches() {
		ManagedBuildManager.resortToolChains();
		ManagedBuildManager.resortTools();
		ManagedBuildManager.resortBuilders();
	}
	
	@Override
	protected void handleReplaced(Map<IForeignToolchain, IForeignToolchain> replacements) {
		// New definitions are loaded before any project is touched, so the replacement toolchains
		// already exist when folders are switched to them.
		ForeignToolchainConfigurationProvider provider = new ForeignToolchainConfigurationProvider(replacements.values());
		IManagedConfigElement[] configs = provider.getConfigElements();
		loadConfigElements(configs);
		
		// Inverting gives a lookup from an MBS toolchain back to the old foreign toolchain it was
		// generated for.
		BiMap<IToolChain, IForeignToolchain> oldToolchains = provider.mapToolchains(replacements.keySet()).inverse();
		BiMap<IForeignToolchain, IToolChain> newToolchains = provider.mapToolchains(replacements.values());
		
		// update projects that use the replaced (old) toolchains
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			for (IConfiguration config : MBSMetadataUtil.getConfigurations(project)) {
				// needsUpdate gathers changes across all folders of the configuration, so its
				// settings are saved once.
				boolean needsUpdate = false;
				
				for (IResourceInfo rcInfo : config.getResourceInfos()) {
					if (rcInfo instanceof IFolderInfo) {
						IFolderInfo folderInfo = (IFolderInfo) rcInfo;
						
						IToolChain oldTC = folderInfo.getToolChain();
						// A folder's toolchain may be a non-extension object; climbing to the
						// first extension element reaches the registered definition above it.
						while (oldTC != null && !oldTC.isExtensionElement()) {
							oldTC = oldTC.getSuperClass();
						}
						IToolChain obsoleted = oldTC;
						// Keep climbing until reaching a toolchain generated for a replaced
						// foreign toolchain. If none is found, the folder is left alone.
						while (obsoleted != null && !oldToolchains.containsKey(obsoleted)) {
							obsoleted = obsoleted.getSuperClass();
						}
						
						if (obsoleted != null) {
							// Chains three lookups: old MBS toolchain to old foreign toolchain,
							// then to its replacement, then to the replacement's MBS toolchain. A
							// missing result leaves this folder unchanged.
							IToolChain newTC = newToolchains.get(replacements.get(oldToolchains.get(obsoleted)));
							if (newTC != null) {
								// Maps a variant of the old base toolchain onto the same variant
								// of the new one, when such a variant exists.
								newTC = getBestMatch(oldTC, obsoleted, newTC);
							}
							
							if (newTC != null) {
								try {
									// preserve options' values
									Map<String, Iterable<IOption>> optionsToPreserve = getConfiguredOptions(folderInfo);
									
									// Locally set option values were captured just above, before
									// the switch. The toolchain returned by changeToolChain is the
									// one used for the tool lookups that follow.
									newTC = folderInfo.changeToolChain(newTC, null, newTC.getName());
									needsUpdate = true;
									
									// set their values back, if the options still exist
									for (String toolIDSuffix : optionsToPreserve.keySet()) {
										ITool newTool = ToolchainUtil.getTool(newTC, toolIDSuffix);
										if (newTool != null) {
											for (IOption oldOption : optionsToPreserve.get(toolIDSuffix)) {
												IOption newOption = MBSMetadataUtil.getOptionByName(newTool, oldOption.getName());
												if (newOption != null) {
													MBSMetadataUtil.setOption(folderInfo, newTool, newOption, oldOption.getValue());
												}
											}
										}
									}
								} catch (BuildException e) {
									// A failure is logged and the loop goes on with the next
									// folder. needsUpdate stays true if the switch itself had
									// already succeeded.
									Activator.error(NLS.bind("Failed to change toolchain selected in configuration {0} of project {1}.", config.getName(), project.getName()), e);
								}
							}
						}
					}
				}
				
				if (needsUpdate) {
					try {
						// Saves the configuration's core settings once, after all its folders are
						// processed.
						ManagedBuildManager.updateCoreSettings(config);
					} catch (CoreException e) {
						Activator.error(NLS.bind("Failed to save toolchain updates for configuration {0} of project {1}.", config.getName(), project.getName()), e);
					}
				}
			}
		}
		
		// Old definitions are purged only after every project has been moved off them, and this
		// call also resorts the caches.
		handleRemoved(replacements.keySet());
	}
	
	/**
	 * Carries the old toolchain's ID tail over to the new base. For example, old base
	 * a.toolchain.base gives a, and old toolchain a.release gives the suffix .release. New base
	 * b.toolchain.base gives b, so b.release is looked up. If no extension toolchain has that ID,
	 * the new base toolchain itself is returned.
	 */
	private IToolChain getBestMatch(IToolChain oldToolchain, IToolChain oldBaseToolchain, IToolChain newToolchain) {
		String baseID = oldBaseToolchain.getId();
		int pos = baseID.lastIndexOf(".toolchain.base"); //$NON-NLS-1$
		if (pos >= 0) {
			baseID = baseID.substring(0, pos);
		}
		
		String suffix = ""; //$NON-NLS-1$
		String oldID = oldToolchain.getId();
		if (oldID.startsWith(baseID)) {
			suffix = oldID.substring(baseID.length());
		}
		
		String prefix = newToolchain.getId();
		pos = prefix.lastIndexOf(".toolchain.base"); //$NON-NLS-1$
		if (pos >= 0) {
			prefix = prefix.substring(0, pos);
		}
		
		String newID = new StringBuilder(prefix).append(suffix).toString();
		IToolChain result = ManagedBuildManager.getExtensionToolChain(newID);
		if (result == null) {
			result = newToolchain;
		}
		
		return result;
	}

	/**
	 * Builds MBS objects from generated elements in two passes. Every element is constructed
	 * first, grouped by element name, and references are resolved only afterwards, type by type.
	 * Names other than the six handled ones are ignored. An element whose construction throws is
	 * logged and skipped without stopping the rest.
	 */
	@SuppressWarnings("rawtypes")
	private void loadConfigElements(IManagedConfigElement[] elements) {
		String revision = getMetadataVersion(elements);
		
		Collection<ProjectType> projectTypes = Lists.newArrayList();
		Collection<Configuration> configurations = Lists.newArrayList();
		Collection<ToolChain> toolchains = Lists.newArrayList();
		Collection<Tool> tools = Lists.newArrayList();
		Collection<TargetPlatform> targetPlatforms = Lists.newArrayList();
		Collection<Builder> builders = Lists.newArrayList();
		
		for (IManagedConfigElement next : elements) {
			try {
				if (next.getName().equals("projectType")) { //$NON-NLS-1$
					projectTypes.add(new ProjectType(next, revision));
				} else if (next.getName().equals("configuration")) { //$NON-NLS-1$
					configurations.add(new Configuration(null, next, revision));
				} else if (next.getName().equals("toolChain")) { //$NON-NLS-1$
					toolchains.add(new ToolChain(null, next, revision));
				} else if (next.getName().equals("tool")) { //$NON-NLS-1$
					tools.add(new Tool(null, next, revision));
				} else if (next.getName().equals("targetPlatform")) { //$NON-NLS-1$
					targetPlatforms.add(new TargetPlatform(null, next, revision));
				} else if (next.getName().equals("builder")) { //$NON-NLS-1$
					builders.add(new Builder(null, next, revision));
				}
			} catch (Exception e) {
				Activator.error("Error in generation of CDT managed build metadata for external toolchains.", e);
			}
		}
		
		for (ProjectType next : projectTypes) {
			next.resolveReferences();
		}
		for (Configuration next : configurations) {
			next.resolveReferences();
		}
		for (ToolChain next : toolchains) {
			next.resolveReferences();
		}
		for (Tool next : tools) {
			next.resolveReferences();
		}
		for (TargetPlatform next : targetPlatforms) {
			next.resolveReferences();
		}
		for (Builder next : builders) {
			next.resolveReferences();
		}
	}

	/**
	 * Collects, for each tool of the folder, its non-extension options, keyed by the tool's ID
	 * suffix. The suffix is found by climbing the superclass chain until TOOL_ID_SUFFIX_PATTERN
	 * matches. Tools with no matching ancestor or no such options are left out. If two tools share
	 * a suffix, the later one replaces the earlier.
	 */
	private Map<String, Iterable<IOption>> getConfiguredOptions(IResourceInfo rcInfo) {
		Map<String, Iterable<IOption>> result = Maps.newHashMap();
		
		for (ITool next : rcInfo.getTools()) {
			// tool IDs differ between configurations, but have a common suffix.
			// However, we need to track up the inheritance chain to find that
			// common suffix
			ITool toolType = next;
			String suffix = null;
			while (toolType != null && suffix == null) {
				Matcher m = TOOL_ID_SUFFIX_PATTERN.matcher(toolType.getId());
				if (m.find()) {
					suffix = m.group();
				} else {
					toolType = toolType.getSuperClass();
				}
			}
			
			if (suffix != null) {
				List<IOption> options = Lists.newArrayList();
				
				for (IOption option : next.getOptions()) {
					// Options that are extension elements are skipped, so only the folder's own
					// option objects are carried over.
					if (option.isExtensionElement()) {
						continue;
					}
					
					options.add(option);
				}
				
				if (!options.isEmpty()) {
					result.put(suffix, options);
				}
			}
		}
		
		return result;
	}
}
