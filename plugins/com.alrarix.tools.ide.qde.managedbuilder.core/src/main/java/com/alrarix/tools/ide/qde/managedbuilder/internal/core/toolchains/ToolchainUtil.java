/*
 * Static helpers for managed-build toolchains. They find tools and options by walking superclass
 * chains for an ID suffix, and they classify a toolchain by its ID as "custom" (backed by one
 * foreign toolchain) or "recursive" (its make tool carries target and delegate options). For
 * recursive toolchains, boolean target options pick OS and CPU keys, and delegate options named by
 * OS and CPU select foreign toolchains from IForeignToolchain.Registry, with the registry's
 * platform default as fallback. Those delegates supply bin directories, tool prefixes, sysroots,
 * QCC variants and the SDP install. The class holds only constant patterns and IDs; every lookup
 * reads the current build metadata and registry.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ForeignToolchainManager;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ForeignToolchainPredicates;
import com.alrarix.tools.ide.qde.internal.core.toolchains.GCCCapabilities;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.QCCDelegate;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.ide.qde.managedbuilder.core.MBSMetadataUtil;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.Maps2;
import com.alrarix.tools.utils.elements.Pair;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.eclipse.cdt.managedbuilder.core.BuildException;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IHoldsOptions;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IPath;

public class ToolchainUtil {

    private ToolchainUtil() {}

	/**
	 * Superclasses with these IDs count as abstract roots, and getBaseToolchain stops just below
	 * them.
	 */
	private static final Set<String> ABSTRACT_TOOLCHAIN_IDS = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(new String[] { "qnx.custom.toolchain.base", "qnx.recursive.toolchain.base" }))); //$NON-NLS-1$ //$NON-NLS-2$
	/**
	 * Applied with find, so it can match anywhere in an ID. Group 1 is the flavour and group 2 is
	 * the next dot-free segment, which must be followed by a dot: "qnx.recursive.toolchain.base"
	 * gives "recursive" and "toolchain".
	 */
	private static final Pattern ID_PATTERN = Pattern.compile("qnx\\.(recursive|custom)\\.([^.]+)\\."); //$NON-NLS-1$
	/**
	 * Group 1 is a target OS key and group 2 a CPU key, e.g. base ID
	 * "x.make.options.general.delegate.linux.x86" yields "linux" and "x86".
	 */
	private static final Pattern DELEGATE_PATTERN = Pattern.compile("\\.make\\.options\\.general\\.delegate\\.([^.]+)\\.([^.]+)"); //$NON-NLS-1$

	
	public static IConfiguration getDefaultConfiguration(IConfiguration config) {
		return getConfiguration(config, ConfigurationKind.DEFAULT);
	}
	
	/**
	 * Returns the first project configuration, in MBSMetadataUtil order, whose build properties
	 * map to kind, or null if there is none. The given config only serves to reach the owning
	 * project, so its owner must belong to a project.
	 */
	public static IConfiguration getConfiguration(IConfiguration config, ConfigurationKind kind) {
		IConfiguration result = null;
		IProject project = config.getOwner().getProject();
		for (IConfiguration next : MBSMetadataUtil.getConfigurations(project)) {
			if (ConfigurationKind.of(next.getBuildProperties()) == kind) {
				result = next;
				break;
			}
		}
		return result;
	}
	
	/**
	 * Returns null when the project has no active configuration.
	 */
	public static IToolChain getToolchain(IProject project) {
		IToolChain result = null;
		IConfiguration config = MBSMetadataUtil.getActiveConfiguration(project);
		if (config != null) {
			result = getToolchain(config);
		}
		return result;
	}
	
	static IToolChain getToolchain(IConfiguration config) {
		return getToolchain(config, false);
	}
	
	/**
	 * When general is true, the configuration's toolchain is replaced by its most general concrete
	 * ancestor, see getBaseToolchain.
	 */
	static IToolChain getToolchain(IConfiguration config, boolean general) {
		return general ? getBaseToolchain(config.getToolChain()) : config.getToolChain();
	}
	
	/**
	 * Climbs while a superclass exists and is not one of ABSTRACT_TOOLCHAIN_IDS. For A extends B
	 * extends "qnx.custom.toolchain.base", it returns B. A toolchain whose direct superclass is
	 * abstract, or which has none, is returned unchanged.
	 */
	static IToolChain getBaseToolchain(IToolChain toolchain) {
		IToolChain result = toolchain;
		while (result.getSuperClass() != null && !ABSTRACT_TOOLCHAIN_IDS.contains(result.getSuperClass().getId())) {
			result = result.getSuperClass();
		}
		return result;		
	}
	
	/**
	 * A tool matches if its own base ID or any superclass base ID ends with suffix. The tool from
	 * the toolchain's list is returned, not the matching ancestor, and the first match in getTools
	 * order wins. Returns null if nothing matches.
	 */
	public static ITool getTool(IToolChain toolchain, String suffix) {
		ITool result = null;
		outerloop:
		for (ITool next : toolchain.getTools()) {
			for (ITool particular = next; particular != null; particular = particular.getSuperClass()) {
				String id = particular.getBaseId();
				if (id != null && id.endsWith(suffix)) {
					result = next;
					break outerloop;
				}
			}
		}
		return result;
	}
	
	/**
	 * Same search as getTool but compares full option IDs (getId), not base IDs, along each
	 * option's superclass chain.
	 */
	public static IOption getOption(IHoldsOptions holder, String suffix) {
		IOption result = null;
		outerloop:
		for (IOption next : holder.getOptions()) {
			for (IOption particular = next; particular != null; particular = particular.getSuperClass()) {
				String id = particular.getId();
				if (id != null && id.endsWith(suffix)) {
					result = next;
					break outerloop;
				}
			}
		}
		return result;
	}

	/**
	 * Maps each option whose base ID contains a match for regex to an array holding group 0
	 * followed by every capture group. For example, "\.target\.os\.([^.]+)" on "a.target.os.linux"
	 * gives [".target.os.linux", "linux"]. Options without a match produce a null pair.
	 */
	public static Map<IOption, String[]> matchOptions(IHoldsOptions holder, String regex) {
		final Matcher m = Pattern.compile(regex).matcher("");
		// The group count is taken from the compiled pattern itself, so every array has the same
		// length whatever the input.
		final int groups = m.groupCount() + 1;		
		return Maps2.fromPairs(Arrays.asList(holder.getOptions()), new Function<IOption, Pair<IOption, String[]>>() {
			@Override
			public Pair<IOption, String[]> apply(IOption from) {
				Pair<IOption, String[]> result = null;
				// One matcher is reset for each option rather than being compiled again.
				m.reset(from.getBaseId());
				if (m.find()) {
					String[] groupMatches = new String[groups];
					for (int i = 0; i < groups; ++i) {
						groupMatches[i] = m.group(i);
					}
					result = new Pair<IOption, String[]>(from, groupMatches);
					return result;
				}
				return result;
			}			
		});
	}
	
	/**
	 * Prepends each bin directory to currentPath with the platform path separator, so the
	 * directory visited last ends up first: dirs a then b with path p give "b:a:p" on Unix. A null
	 * currentPath starts from the first directory. With no directories, currentPath is returned as
	 * is, even if it is null.
	 */
	static String getPathWithPrefix(IToolChain toolchain, String currentPath) {
		String result = currentPath;
		for (IPath binDir : getBinDirectories(toolchain)) {
			if (result != null) {
				result = binDir.toOSString() + File.pathSeparator + result;
			} else {
				result = binDir.toOSString();
			}
		}
		return result;
	}

	/**
	 * Returns null when the toolchain has no registered foreign metadata; the two similar getters
	 * below follow the same rule.
	 */
	static String getTargetOS(IToolChain toolchain) {
		IForeignToolchain metadata = getMetadata(toolchain);
		return metadata == null ? null : metadata.getTargetOS().key();
	}
	
	static String getTargetCPU(IToolChain toolchain) {
		IForeignToolchain metadata = getMetadata(toolchain);
		return metadata == null ? null : metadata.getTargetCPU().key();
	}
	
	static String getToolPrefix(IToolChain toolchain) {
		IForeignToolchain metadata = getMetadata(toolchain);
		return metadata == null ? null : metadata.getToolPrefix();
	}

	static IPath getBinDirectory(IToolChain toolchain) {
		IForeignToolchain metadata = getMetadata(toolchain);
		return metadata == null ? null : metadata.getBinDirectory();
	}
	
	/**
	 * The registry key is the base toolchain ID cut at its last ".toolchain.base", e.g.
	 * "qnx.custom.gcc.toolchain.base" becomes "qnx.custom.gcc". IDs without that text are used
	 * whole.
	 */
	public static IForeignToolchain getMetadata(IToolChain toolchain) {
		String id = getBaseToolchain(toolchain).getId();
		int index = id.lastIndexOf(".toolchain.base");
		if (index >= 0) {
			id = id.substring(0, index);
		}
		return IForeignToolchain.Registry.INSTANCE.getToolchain(id);		
	}
	
	/**
	 * True for either flavour. False for null.
	 */
	public static boolean isForeignOrRecursiveToolchain(IToolChain toolchain) {
		if ((toolchain != null) && (ID_PATTERN.matcher(toolchain.getId()).find())) {
			return true;
		}		
		return false;
	}
	
	public static boolean isRecursiveMakefiles(IToolChain toolchain) {
		return isToolchainFlavour(toolchain, "recursive");
	}
	
	public static boolean isForeignToolchain(IToolChain toolchain) {
		return isToolchainFlavour(toolchain, "custom");		
	}
	
	/**
	 * Compares the flavour group of the first match only. A null toolchain is never of any
	 * flavour.
	 */
	private static boolean isToolchainFlavour(IToolChain toolchain, String flavour) {
		boolean result = false;
		if (toolchain != null) {
			final Matcher m = ID_PATTERN.matcher(toolchain.getId());			
			result = m.find() && flavour.equals(m.group(1));
		}
		return result;
	}
	
	/**
	 * Custom: a one-element set holding the metadata's OS key. Recursive: group 1 of each make
	 * option matching ".target.os.X" whose boolean value is true. The recursive result is a lazy
	 * view over the option map, so option values are read when it is iterated.
	 */
	static Iterable<String> getTargetOSes(IToolChain toolchain) {
		Iterable<String> result; 
		final Matcher m = ID_PATTERN.matcher(toolchain.getId());
		if (!m.find()) {
			result = Collections.emptySet();
		} else if ("custom".equals(m.group(1))) {
			result = Collections.singleton(getTargetOS(toolchain));
		} else if ("recursive".equals(m.group(1))) {
			Map<IOption, String[]> mbsOptions = matchMakeOptions(toolchain, "\\.target\\.os\\.([^.]+)");  //$NON-NLS-1$
			// arrayIndex(1) picks the first capture group, the OS key, from each matched array.
			result = Iterables.transform(Maps.filterEntries(mbsOptions, getOptionMatchFilter()).values(), Functions2.<String[], String>arrayIndex(1));
		} else {
			result = Collections.emptySet();
		}
		return result;
	}

	/**
	 * Like getTargetOSes, but for recursive toolchains the option keys are CPU variant keys. Each
	 * is mapped to its variant and then to the key of that variant's CPU, and the results are
	 * collected into a set so several variants of one CPU collapse into one entry.
	 */
	static Iterable<String> getTargetCPUs(IToolChain toolchain) {
		Iterable<String> result;
		final Matcher m = ID_PATTERN.matcher(toolchain.getId());
		if (!m.find()) {
			result = Collections.emptySet();
		} else if ("custom".equals(m.group(1))) {
			result = Collections.singleton(getTargetCPU(toolchain));
		} else if ("recursive".equals(m.group(1))) {
			Map<IOption, String[]> mbsOptions = matchMakeOptions(toolchain, "\\.target\\.cpu\\.([^.]+)");  //$NON-NLS-1$
			Iterable<TargetCPU.Variant> variants = Iterables.transform(
					Maps.filterEntries(mbsOptions, getOptionMatchFilter()).values(), 
					Functions.compose(TargetCPU.VARIANT_FOR_KEY_FUNCTION, Functions2.<String[], String>arrayIndex(1)));
			result = Sets.newHashSet(Iterables.transform(variants, Functions.compose(IEnumerator.KEY_FUNCTION, TargetCPU.VARIANT_CPU_FUNCTION)));
		} else {
			result = Collections.emptySet();
		}
		return result;
	}

	/**
	 * Custom: the metadata's bin directory if present. Recursive: the distinct non-null bin
	 * directories of all delegates, in hash-set order.
	 */
	static Iterable<IPath> getBinDirectories(IToolChain toolchain) {
		Iterable<IPath> result;
		final Matcher m = ID_PATTERN.matcher(toolchain.getId());		
		if (!m.find()) {
			result = Collections.emptySet();
		} else if ("custom".equals(m.group(1))) {
			IPath binDir = getBinDirectory(toolchain);
			result = binDir == null ? Collections.<IPath>emptySet() : Collections.singleton(binDir);
		} else if ("recursive".equals(m.group(1))) {
            Set<IPath> foreignDirectories = Sets.newHashSet();
            for (IForeignToolchain next : getDelegates(toolchain)) {
                if (next.getBinDirectory() != null) {
                	foreignDirectories.add(next.getBinDirectory());
                }
            }
            result = foreignDirectories;
		} else {
			result = Collections.emptySet();
		}
		return result;
	}
	
	/**
	 * The make tool is found by the ".make" suffix on base IDs. If there is no make tool, the
	 * result is an empty array, so callers can loop without a null check.
	 */
	public static IOption[] getMakeOptions(IToolChain recursiveToolchain) {
		ITool make = getTool(recursiveToolchain, ".make"); //$NON-NLS-1$
		return make == null ? new IOption[0] : make.getOptions();
	}

	public static IOption getMakeOption(IToolChain recursiveToolchain, String suffix) {
		ITool make = getTool(recursiveToolchain, ".make"); //$NON-NLS-1$
		return make == null ? null : getOption(make, suffix);
	}
		
	public static Map<IOption, String[]> matchMakeOptions(IToolChain recursiveToolchain, String regex) {
		ITool make = getTool(recursiveToolchain, ".make");
		return make == null ? Collections.<IOption, String[]>emptyMap() : matchOptions(make, regex);		
	}
	
	/**
	 * Keeps entries whose option's boolean value is true. A BuildException while reading the value
	 * drops the entry instead of propagating.
	 */
	public static Predicate<Map.Entry<IOption, String[]>> getOptionMatchFilter() {
		return new Predicate<Map.Entry<IOption, String[]>>() {
			@Override
			public boolean apply(Map.Entry<IOption, String[]> input) {
				try {
					return input.getKey().getBooleanValue();
				} catch (BuildException e) {
					return false;
				}
			}			
		};		
	}
	
	/**
	 * Additionally requires capture group number group to equal value. value must be non-null, and
	 * group must be below the array length, because only BuildException is caught.
	 */
	public static Predicate<Map.Entry<IOption, String[]>> getOptionMatchFilter(final int group, final String value) {
		return new Predicate<Map.Entry<IOption, String[]>>() {
			@Override
			public boolean apply(Map.Entry<IOption, String[]> input) {
				try {
					return value.equals(input.getValue()[group]) && input.getKey().getBooleanValue();
				} catch (BuildException e) {
					return false;
				}
			}			
		};		
	}
	
	/**
	 * Uses the first make option whose delegate OS and CPU equal the arguments, and looks up its
	 * selected enum ID in the registry. If no option matches, the lookup returns null or it
	 * throws, the registry default for that OS and CPU is used instead. A null targetOS or
	 * targetCPU never matches an option, so it goes straight to the default.
	 */
	public static IForeignToolchain getDelegate(IToolChain toolchain, String targetOS, String targetCPU) {
		IForeignToolchain result = null;
		for (IOption next : getMakeOptions(toolchain)) {
			Matcher m = DELEGATE_PATTERN.matcher(next.getBaseId());
			if (m.find() && m.group(1).equals(targetOS) && m.group(2).equals(targetCPU)) {
				try {							
					String id = next.getSelectedEnum();
					result = IForeignToolchain.Registry.INSTANCE.getToolchain(id);
				} catch (BuildException e) {
					// well, ignore
				}
				// The search stops at the first matching option even when reading it failed, so
				// later options for the same pair are never consulted.
				break;
			}
		}
		if (result == null) {
			result = IForeignToolchain.Registry.INSTANCE.getDefaultForTargetPlatform(TargetOS.forKey(targetOS), TargetCPU.forKey(targetCPU));
		}
		return result;
	}
		
	/**
	 * Collects one foreign toolchain for each delegate option whose OS and CPU are both currently
	 * enabled. Note that OS and CPU are checked separately, not as a pair. Unknown selections fall
	 * back to the platform default, and a BuildException skips just that option. The set removes
	 * duplicates when several pairs resolve to the same toolchain.
	 */
	public static Iterable<IForeignToolchain> getDelegates(IToolChain toolchain) {		
		Set<IForeignToolchain> result = Sets.newHashSet(); 
		// Copied into sets once so the containment tests inside the loop do not re-evaluate the
		// lazy views from getTargetOSes and getTargetCPUs.
		Set<String> oses = Sets.newHashSet(getTargetOSes(toolchain));
		Set<String> cpus = Sets.newHashSet(getTargetCPUs(toolchain));
		for (IOption next : getMakeOptions(toolchain)) {
			Matcher m = DELEGATE_PATTERN.matcher(next.getBaseId());
			if (!m.find()) {
				continue;
			}
			try {
				String targetOS = m.group(1);
				String targetCPU = m.group(2);
				if (!(oses.contains(targetOS) && cpus.contains(targetCPU))) {
					continue;
				}
				String id = next.getSelectedEnum();
				IForeignToolchain foreign = IForeignToolchain.Registry.INSTANCE.getToolchain(id);
				if (foreign == null) {
					foreign = IForeignToolchain.Registry.INSTANCE.getDefaultForTargetPlatform(TargetOS.forKey(targetOS), TargetCPU.forKey(targetCPU));
				}
				if (foreign != null) {
					result.add(foreign);
				}
			} catch (BuildException e) {
				// skip toolchain
			}
		}
		return result;
	}
	
	/**
	 * Tries, in order: the preferred OS on X86, the preferred OS on any CPU, any OS on X86, then
	 * any delegate. The preferred OS is Linux when TargetOS.LINUX reports support, otherwise
	 * Neutrino. Among several candidates, the one chosen depends on hash-set iteration order.
	 */
	public static IForeignToolchain getPreferredDelegate(IToolChain toolchain) {
		Iterable<IForeignToolchain> delegates = getDelegates(toolchain);
		TargetOS preferred = TargetOS.LINUX.isSupported() ? TargetOS.LINUX : TargetOS.NEUTRINO;
		IForeignToolchain result;
		result = Iterables2.any(delegates, ForeignToolchainPredicates.targeting(preferred, TargetCPU.X86));
		if (result == null) {
			result = Iterables2.any(delegates, ForeignToolchainPredicates.targeting(preferred));
		}
		if (result == null) {
			result = Iterables2.any(delegates, ForeignToolchainPredicates.targeting(TargetCPU.X86));
		}
		if (result == null) {
			result = Iterables2.any(delegates, Predicates.<IForeignToolchain>alwaysTrue());
		}
		return result;
	}
	
	static String getToolPrefix(IToolChain toolchain, String targetOS, String targetCPU) {
		IForeignToolchain delegate = getDelegate(toolchain, targetOS, targetCPU);
		return delegate == null ? null : delegate.getToolPrefix();
	}

	static String getDriverSuffix(IToolChain toolchain, String targetOS, String targetCPU) {
		IForeignToolchain delegate = getDelegate(toolchain, targetOS, targetCPU);
		return delegate == null ? null : delegate.getDriverSuffix();
	}

	/**
	 * Only GCC-kind delegates report a sysroot. Every other kind, and a missing delegate, give
	 * null.
	 */
	static String getSysroot(IToolChain toolchain, String targetOS, String targetCPU) {
		String result = null;
		IForeignToolchain delegate = getDelegate(toolchain, targetOS, targetCPU);
		if ((delegate != null) && delegate.getKind() == ToolchainKind.GCC) {
			result = GCCCapabilities.getInstance(delegate).getSysroot();
		}
		return result;
	}

	/**
	 * Resolves the Neutrino delegate for each CPU other than NULL. The entry is kept only when
	 * that delegate is QCC and its QCCDelegate is not the default variant, so the map lists just
	 * the CPUs with a non-default QCC choice.
	 */
	public static Map<TargetCPU, QCCDelegate> getQCCDelegates(IToolChain toolchain) {
		Map<TargetCPU, QCCDelegate> result = Maps.newEnumMap(TargetCPU.class);
		for (TargetCPU next : TargetCPU.NULL.otherValues()) {
			IForeignToolchain delegate = getDelegate(toolchain, TargetOS.NEUTRINO.key(), next.key());
			if ((delegate != null) && delegate.isQCC()) {
				QCCDelegate qcc = QCCDelegate.getInstance(delegate);
				if (qcc != null && !qcc.isDefault()) {
					result.put(next, qcc);
				}
			}			
		}
		return result;
	}

    // returns the SDP install of the first delegate whose bin directory belongs to one
    public static QnxConfig.InstallData getSDPInstall(IToolChain toolchain) {
        QnxConfig.InstallData result = null;
        for (IForeignToolchain next : getDelegates(toolchain)) {
        	IPath binDir = next.getBinDirectory();
        	if (binDir == null) {
        		continue;
        	}
        	result = ForeignToolchainManager.getSDPInstall(binDir);
        	if (result != null) {
        		break;
        	}
        }
        if (result == null) {
        	// no delegate maps to an SDP install; fall back to the project's current install
        	result = QNXIdePlugin.getCurrentInstall(toolchain.getParent().getOwner().getProject());
        }
        return result;
    }
    
    /**
     * Dereferences the install directly, so a null from getSDPInstall would throw
     * NullPointerException; the same holds for the two methods below.
     */
    public static String getQNXHost(IToolChain toolchain) {
        return getSDPInstall(toolchain).getHostDir();
    }

    public static String getQNXTarget(IToolChain toolchain) {
        return getSDPInstall(toolchain).getTargetDir();
    }

    /**
     * A blank Linux target directory in the resolved install falls back to the plugin-wide value
     * from QNXIdePlugin.getLinuxTarget(null).
     */
    public static String getLinuxTarget(IToolChain toolchain) {
    	String result = getSDPInstall(toolchain).getLinuxTargetDir();
    	if (StringUtil.isBlank(result)) {
    		result = QNXIdePlugin.getLinuxTarget(null);
    	}
        return result;
    }
}
