package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.ImmutableSetMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.QCCDelegate;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolKind;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.IQNXProjectContext;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.QNXProjectLayout;
import com.alrarix.tools.utils.target.IVariant;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.StringUtil;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.Multimaps2;
import com.alrarix.tools.utils.elements.Pair;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.util.EnumSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.osgi.util.NLS;

/**
 * I capture the specification of a multi-pass recursive make to support builds that
 * require more than one pass and/or more than one QCONF_OVERRIDE.
 */
@SuppressWarnings("nls")
public class RecursiveMakeSpec {

	/* The QualifiedName under which we store our multi-pass makefile
	 * contents in the project's session properties, for re-use in
	 * later invocations. */
	private static final QualifiedName MULTIPASS_MAKEFILE_BODY = new QualifiedName("com.alrarix.tools.ide.qde.managedbuilder.core", "multipassMakefileContents"); //$NON-NLS-1$

	/* The QualifiedName under which we store our QCONF_OVERRIDE
	 * contents in the project's session properties, for re-use in
	 * later invocations. */
	private static final QualifiedName OVERRIDE_MAKEFILE_BODY = new QualifiedName("com.alrarix.tools.ide.qde.managedbuilder.core", "overrideMakefileContents"); //$NON-NLS-1$ //$NON-NLS-2$

	private final IProject project;
	private final String configName;

	private final Set<TargetOS> existingOSes;
	private final Set<TargetOS> buildOSes;

	private final Set<TargetCPU.Variant> existingCPUs;
	private final Set<TargetCPU.Variant> buildCPUs;

	/**
	 * CPU family to the union of its variant qualifiers, as built by getCPUVariants.
	 */
	private final SetMultimap<TargetCPU, IVariant> existingCPUVariants;
	private final SetMultimap<TargetCPU, IVariant> buildCPUVariants;

	private final SetMultimap<IVariant.Kind, IVariant> existingVariants;
	private final SetMultimap<IVariant.Kind, IVariant> buildVariants;
	/**
	 * True for non-managed builds and for the DEFAULT configuration kind.
	 */
	private final boolean buildAllVariants;

	/** Additional toolchain specifications to be injected in a QCONF_OVERRIDE. */
	private final Map<Pair<TargetOS, TargetCPU>, IForeignToolchain> toolchainOverrides = Maps.newHashMap();

	static {
		// Get rid of stale makefiles when the project is closed or deleted
		ResourcesPlugin.getWorkspace().addResourceChangeListener(
				new IResourceChangeListener() {
					public void resourceChanged(IResourceChangeEvent event) {
						// Registered once, when the class is loaded. For PRE_CLOSE and PRE_DELETE
						// events the resource is the project itself.
						purge(event.getResource().getProject());
					}
				},
                IResourceChangeEvent.PRE_CLOSE | IResourceChangeEvent.PRE_DELETE);
	}

	/**
	 * Initializes me from the project of the specified configuration.
	 *
	 * @param config a build configuration, in the context of which we analyze the
	 *    existing project's features vs. the specific OS ABIs and CPU families
	 *    that the configuration requires
	 */
	public RecursiveMakeSpec(IConfiguration config) {
		super();

		this.project = config.getOwner().getProject();
		// The name becomes part of a file name and the cache key. For example, " My Config "
		// becomes "My_Config".
		this.configName = config.getName().trim().replaceAll("\\s", "_"); //$NON-NLS-1$ //$NON-NLS-2$

		// Starts empty so that a failed discovery leaves every existing set empty. isTrivial
		// treats an empty set as matching.
		QNXProjectLayout existing = new QNXProjectLayout();
		try {
			existing = existing.discoverExisting(project);
		} catch (CoreException e) {
			Activator.warning("Error analyzing current project layout", e); //$NON-NLS-1$
		}

		IQNXProjectContext ctx = IQNXProjectContext.Factory.INSTANCE.create(config);
		QNXProjectLayout build = new QNXProjectLayout().withConfiguration(ctx);

		// Non-managed builds collect only CPU variants and always count as building all variants.
		boolean regularMake = !config.isManagedBuildOn();

		// collect the OSes that we will build
		buildOSes = ImmutableSet.copyOf(build.getOSes());

		// collect the matrix of CPU variants that we will build, to compare with
		// what exists in the current build directory
		buildCPUs = ImmutableSet.copyOf(build.getCPUVariants());
		buildCPUVariants = getCPUVariants(build);

		buildVariants = getVariants(build, regularMake);

		// When true, differences in BUILD-kind variants are ignored by hasVariantsToExclude, and
		// buildingNotReleaseVariant is false.
		buildAllVariants = regularMake || (ConfigurationKind.of(config) == ConfigurationKind.DEFAULT);

		// collect the existing OSes
		existingOSes = ImmutableSet.copyOf(existing.getOSes());

		// collect the matrix of CPU variants that exist in the current build directory
		existingCPUs = ImmutableSet.copyOf(existing.getCPUVariants());
		// Must run after the build sets are filled. For CPUs this configuration does not build,
		// the existing variants are cut down to CPU variants built for some other CPU, so that
		// only those can show up as exclusions.
		existingCPUVariants = ImmutableSetMultimap.copyOf(normalizeCPUVariants(getCPUVariants(existing), buildCPUVariants, buildVariants));

		// Depends on existingCPUVariants just above. CPU-kind variants that survived no CPU's
		// normalization are dropped, so they never reach EXCLUDE_VARIANTLIST.
		existingVariants = ImmutableSetMultimap.copyOf(normalizeVariants(getVariants(existing, regularMake), existingCPUVariants));

		// we have to override toolchains, currently, only if we're building for Neutrino
		if (buildOSes.contains(TargetOS.NEUTRINO)) {
			// Overrides are computed only for Neutrino CPUs, so no other OS ever triggers a
			// QCONF_OVERRIDE.
			initializeToolchainOverrides(config, TargetOS.NEUTRINO, build.getCPUs());
		}
	}

	/**
	 * Initializes a partition of the <code>superset</code> specification.
	 *
	 * @param superset a superset specification
	 * @param partition a partition of the cartesian product of CPU and variants
	 */
	private RecursiveMakeSpec(RecursiveMakeSpec superset, Set<IVariant> partition) {
		super();

		project = superset.project;
		configName = superset.configName;

		buildOSes = superset.buildOSes;
		// Keeps only the CPU variants qualified by this partition's variant set.
		buildCPUs = ImmutableSet.copyOf(getCPUsHavingVariants(superset.buildCPUs, partition));
		// Exact set equality. A CPU belongs to this pass only when the union of its variants
		// equals the partition. A CPU with variants {a} and {a,b} has the union {a,b}, so it
		// matches only the {a,b} partition.
		buildCPUVariants = ImmutableSetMultimap.copyOf(filter(superset.buildCPUVariants, partition));
		buildVariants = ImmutableSetMultimap.copyOf(normalizeVariants(superset.buildVariants, partition));
		buildAllVariants = superset.buildAllVariants;

		existingOSes = superset.existingOSes;
		existingCPUs = superset.existingCPUs;
		// Existing state is normalized against this partition's own build sets, so each pass only
		// excludes what conflicts with the CPUs it builds.
		existingCPUVariants = ImmutableSetMultimap.copyOf(normalizeCPUVariants(superset.existingCPUVariants, buildCPUVariants, buildVariants));
		existingVariants = ImmutableSetMultimap.copyOf(normalizeVariants(superset.existingVariants, existingCPUVariants));
	}

	/**
	 * Normalize the {@code existingCPUVariants} so that, for CPUs that we are not going to
	 * build, we strip away the CPU variants that we do not build for any CPU.
	 *
	 * @param existingCPUVariants the multimap of CPUs and variants that exist, as discovered
	 *            from the existing state of the build directory
	 * @param buildCPUVariants the multimap of CPUs and variants that we are going to build
	 * @param buildVariants the multimap of all variants, irrespective of CPU, that we are
	 *            going to build
	 * @return the normalized map of existing CPUs and variants
	 */
	private static SetMultimap<TargetCPU, IVariant> normalizeCPUVariants(SetMultimap<TargetCPU, IVariant> existingCPUVariants, SetMultimap<TargetCPU, IVariant> buildCPUVariants, SetMultimap<IVariant.Kind, IVariant> buildVariants) {
		// Works on a copy. get() returns a live view, so retainAll edits the copy and leaves the
		// argument untouched.
		SetMultimap<TargetCPU, IVariant> result = HashMultimap.create(existingCPUVariants);

		for (TargetCPU cpu : existingCPUVariants.keySet()) {
			if (!buildCPUVariants.containsKey(cpu)) {
				// strip off all of the CPU variants that we're not going to build
				result.get(cpu).retainAll(buildVariants.get(IVariant.Kind.CPU));
			}
		}

		return result;
	}

	private static SetMultimap<IVariant.Kind, IVariant> normalizeVariants(SetMultimap<IVariant.Kind, IVariant> existingVariants, SetMultimap<TargetCPU, IVariant> existingCPUVariants) {
		SetMultimap<IVariant.Kind, IVariant> result = HashMultimap.create(existingVariants);

		// strip off all of the CPU variants that we're not going to build
		result.get(IVariant.Kind.CPU).retainAll(existingCPUVariants.values());

		return result;
	}

	private static SetMultimap<IVariant.Kind, IVariant> normalizeVariants(SetMultimap<IVariant.Kind, IVariant> buildVariants, Set<IVariant> partition) {
		SetMultimap<IVariant.Kind, IVariant> result = HashMultimap.create(buildVariants);

		// strip off all of the CPU variants that we're not going to build right now
		result.get(IVariant.Kind.CPU).retainAll(partition);

		return result;
	}

	public final IProject getProject() {
		return project;
	}

	/**
	 * Queries whether the incremental build for which this specification is captured
	 * is trivial.  That is, the existing project as checked out in the current build
	 * directory can be built entirely without regard to the choice of OS or CPU(s).
	 *
	 * @return whether an ordinary {@code make install} is sufficient
	 */
	public boolean isTrivial() {
		// no toolchain or OS/CPU/variant overrides?
		return toolchainOverrides.isEmpty()
				&& (existingOSes.isEmpty() || existingOSes.equals(buildOSes))
				&& (existingCPUs.isEmpty() || existingCPUs.equals(buildCPUs))
				&& (existingCPUVariants.isEmpty() || existingCPUVariants.equals(buildCPUVariants))
				&& (existingVariants.isEmpty() || existingVariants.equals(buildVariants));
	}

	/**
	 * Queries whether a multi-pass makefile is needed.  A multi-pass makefile is not needed if:
	 * <ul>
	 *    <li>nothing changed (as judged by {@link #isTrivial()}</li>
	 *    <li>we are building a single CPU family</li>
	 *    <li>although we are building multiple CPU families, they are all variants of
	 *        a common kind (the subset of variants could be excluded easily with the
	 *        {@code VARIANTLIST} macros)</li>
	 * </ul>
	 *
	 * @return whether a multi-pass makefile is needed; if {@code false}, then a
	 * single-pass makefile would suffice
	 */
	public boolean isMultiPass() {
		boolean result = false;

		if (!isTrivial()) {
			// Only CPUs that are both built and already present can force extra passes. A CPU that
			// is new to the build directory adds no conflict here.
			for (TargetCPU next : buildCPUVariants.keySet()) {
				if (existingCPUVariants.containsKey(next)) {
					// make sure that we don't build extra variants of this CPU family that
					// don't exist in the current target directory
					Set<IVariant> toAvoid = Sets.difference(existingCPUVariants.get(next), buildCPUVariants.get(next));

					if (!toAvoid.isEmpty()) {
						for (TargetCPU other : buildCPUVariants.keySet()) {
							if (next != other) {
								// One EXCLUDE_VARIANTLIST applies to every CPU in a pass. If
								// another built CPU needs a variant that this CPU must avoid, one
								// pass cannot do both.
								if (!Sets.intersection(toAvoid, buildCPUVariants.get(other)).isEmpty()) {
									// there are other CPUs for which we'll be building the variant that
									// is there but we don't want it for this CPU, so we have multi-pass,
									// because a VARIANTLIST can't build one and exclude another
									result = true;
									break;
								}
							}
						}

						if (result) {
							break;
						}
					}

					// try to reduce variants to one
					for (TargetCPU other : buildCPUVariants.keySet()) {
						if (!other.equals(next)) {
							if (!buildCPUVariants.get(other).containsAll(buildCPUVariants.get(next))) {
								// if we have to build other variants than next does for this
								// other CPU, then we need to run VARIANTLIST differently for each
								// CPU, so we need multi-pass
								result = true;
								break;
							}
						}
					}

					if (result) {
						break;
					}
				}
			}
		}

		return result;
	}

	/**
	 * Queries whether a custom {@code QCONF_OVERRIDE} will be needed.
	 *
	 * @return whether a custom {@code QCONF_OVERRIDE} is needed; if {@code false}, then this
	 * project can be built without messing about with the standard override
	 */
	public boolean isQConfOverride() {
		return !this.toolchainOverrides.isEmpty();
	}

	/**
	 * Initializes the definitions for any {@code QCONF_OVERRIDE}
	 * required to support this build properly.
	 *
	 * @param config a build configuration in the context of which to determine
	 *     toolchain overrides
	 * @param os the OS for which the {@code QCONF_OVERRIDE} is needed
	 * @param cpus the CPUs for which to generate the overrides
	 */
	private void initializeToolchainOverrides(IConfiguration config, TargetOS os, Iterable<TargetCPU> cpus) {
		for (TargetCPU next : cpus) {
			// No override is recorded when the delegate is null or is QCC itself.
			IForeignToolchain toolchain = ToolchainUtil.getDelegate(config.getToolChain(), os.key(), next.key());

			if ((toolchain != null) && !toolchain.isQCC()) {
				this.toolchainOverrides.put(Pair.of(os, next), toolchain);
			}
		}
	}

	/**
	 * Partitions this specification into sub-specifications, one for each
	 * distinct set of variants among the CPUs to be built.
	 *
	 * @return the set of partition specifications, in the order in which
	 * they must be executed
	 */
	private Set<RecursiveMakeSpec> partition() {
		// Insertion-ordered sets keep the passes in the iteration order of buildCPUs. CPUs with
		// identical variant sets share one pass because the inner set removes duplicates.
		Set<RecursiveMakeSpec> result = Sets.newLinkedHashSet();

		Set<Set<IVariant>> partitions = Sets.newLinkedHashSet();

		for (TargetCPU.Variant next : buildCPUs) {
			partitions.add(next.variants());
		}

		for (Set<IVariant> next : partitions) {
			result.add(new RecursiveMakeSpec(this, next));
		}

		return result;
	}

	public String getOSList() {
		return hasOSesToInclude()
				? Joiner.on(' ').join(getOSesToInclude())
				: null;
	}

	public String getCPUList() {
		return hasCPUsToInclude()
				? Joiner.on(' ').join(getCPUsToInclude())
				: null;
	}

	public String getExcludeVariantList() {
		// Variant lists are joined with '/'. OS and CPU lists are joined with spaces.
		return hasVariantsToExclude()
				? Joiner.on('/').join(getVariantsToExclude())
				: null;
	}

	public String getVariantList() {
		return hasVariantsToInclude()
				? Joiner.on('/').join(getVariantsToInclude())
				: null;
	}

	public String getMultiPassMakefile() throws CoreException {
		// The makefile lives at <state location>/makefiles/<project>/<config>.mk and is rewritten
		// only when recache reports a change.
		IPath result = getMakefileDirectory(project).append(configName).addFileExtension("mk"); //$NON-NLS-1$

		String body = getMultiPassMakefileContents();

		if (recache(result, MULTIPASS_MAKEFILE_BODY, body)) {
			// need to write or re-write a new makefile
			writeMakefile(MULTIPASS_MAKEFILE_BODY, result, body);
		}

		return result.toOSString();
	}

	private static IPath getMakefileDirectory(IProject project) {
		return Activator.getDefault().getStateLocation().append("makefiles").append(project.getName());  //$NON-NLS-1$
	}

	private String getMultiPassMakefileContents() {
		StringBuilder result = new StringBuilder();

		// A single rule whose target is whatever goals make was invoked with. Each partition adds
		// a banner and a recursive $(MAKE) that passes the same goal through $@.
		result.append("$(MAKECMDGOALS):").append(StringUtil.NEWLINE);  //$NON-NLS-1$
		Joiner joiner = Joiner.on(", "); //$NON-NLS-1$
		for (RecursiveMakeSpec part : partition()) {
			String cpusToBuild = joiner.join(part.buildCPUs);

			result.append('\t').append("-@echo").append(StringUtil.NEWLINE); //$NON-NLS-1$
			result.append('\t').append(NLS.bind("-@echo \"** The {0} variant(s). **\"", cpusToBuild)).append(StringUtil.NEWLINE); //$NON-NLS-1$
			result.append('\t').append("-@echo").append(StringUtil.NEWLINE); //$NON-NLS-1$

			result.append('\t').append("$(MAKE)"); //$NON-NLS-1$
			appendList(result, "OSLIST", part.getOSList()); //$NON-NLS-1$
			appendList(result, "CPULIST", part.getCPUList()); //$NON-NLS-1$
			appendList(result, "EXCLUDE_VARIANTLIST", part.getExcludeVariantList()); //$NON-NLS-1$
			appendList(result, "VARIANTLIST", part.getVariantList()); //$NON-NLS-1$
			// appendList skips null lists, so a pass with no restrictions is a plain $(MAKE) $@.
			result.append(" $@"); //$NON-NLS-1$

			result.append(StringUtil.NEWLINE);
		}

		return result.toString();
	}

	@SuppressWarnings("unchecked")
	private boolean recache(IPath path, QualifiedName key, String extraMakefileContents) {
		// make sure that we regenerate the makefile if it has been deleted
		boolean result = !path.toFile().exists();

		try {
			// One map per key and project, keyed by the normalized configuration name, so
			// configurations share the map but not entries.
			Map<String, String> cache = (Map<String, String>) project.getSessionProperty(key);
			if (cache == null) {
				cache = Maps.newHashMap();
				project.setSessionProperty(key, cache);
			}

			String existing = cache.get(configName);

			if (result || (existing == null) || !existing.equals(extraMakefileContents)) {
				result = true;

				// The cache is updated before the file is written. writeMakefile clears the whole
				// map on failure, so the next call regenerates.
				cache.put(configName, extraMakefileContents);
			}
		} catch (CoreException e) {
			// oh well, there's no re-use to be had this builder invocation
		}

		return result;
	}

	public String getQConfOverrideMakefile() throws CoreException {
		// The overrides subdirectory keeps this file apart from the multi-pass makefile of the
		// same configuration name.
		IPath result = getOverrideMakefileDirectory(project).append(configName).addFileExtension("mk"); //$NON-NLS-1$

		String body = getQConfOverrideMakefileContents();

		if (recache(result, OVERRIDE_MAKEFILE_BODY, body)) {
			// need to write or re-write a new makefile
			writeMakefile(OVERRIDE_MAKEFILE_BODY, result, body);
		}

		return result.toOSString();
	}

	private static IPath getOverrideMakefileDirectory(IProject project) {
		return getMakefileDirectory(project).append("overrides"); //$NON-NLS-1$
	}

	private String getQConfOverrideMakefileContents() {
		StringBuilder result = new StringBuilder();

		// The user's own QCONF_OVERRIDE is included first, so the definitions that follow override
		// its assignments. The leading "-" makes make ignore a missing file.
		String userOverride = QNXIdePlugin.getSpawnEnvironmentMap(getProject()).get("QCONF_OVERRIDE"); //$NON-NLS-1$

		if (userOverride != null) {
			result.append("-include ").append(userOverride).append(StringUtil.NEWLINE); //$NON-NLS-1$
			result.append(StringUtil.NEWLINE);
		}

		if ("win32".equals(Platform.getOS())) { //$NON-NLS-1$
			// on Windows, select qcc as the compiler driver for each CPU and
			// each non-QCC toolchain kind
			for (ToolchainKind kind : ToolchainKind.QCC.otherValues()) {
				// Emits one line per CPU other than NULL and per toolchain kind other than QCC. An
				// example line is CD_nto_x86_gcc=qcc.
				for (TargetCPU cpu : TargetCPU.NULL.otherValues()) {
					result.append(String.format("CD_nto_%s_%s=qcc%n", cpu.key(), kind.key())); //$NON-NLS-1$
				}
			}

			result.append("COMPILER_DRIVER=$(CD_$(OS)_$(CPU)_$(COMPILER_TYPE))").append(StringUtil.NEWLINE); //$NON-NLS-1$
			result.append(StringUtil.NEWLINE);
		}

		// create an entry for each explicitly-specified toolchain
		for (IForeignToolchain next : this.toolchainOverrides.values()) {
			// The selector is os_cpu_kind and matches the $(OS)_$(CPU)_$(COMPILER_TYPE) lookup
			// used for COMPILER_DRIVER.
			String selector = String.format("%s_%s_%s",  //$NON-NLS-1$
					next.getTargetOS().key(),
					next.getTargetCPU().key(),
					next.getKind().key());

			// An empty CD_ entry clears the compiler driver for this selector. CC, AS, LR and LD
			// all take the C compiler path; only AR takes the archiver.
			result.append(String.format("CD_%s=%n", selector)); //$NON-NLS-1$
			result.append(String.format("CC_%s=%s -c%n", selector, next.getToolPath(ToolKind.C_COMPILER))); //$NON-NLS-1$
			result.append(String.format("AS_%s=%s -c%n", selector, next.getToolPath(ToolKind.C_COMPILER))); //$NON-NLS-1$
			result.append(String.format("AR_%s=%s%n", selector, next.getToolPath(ToolKind.ARCHIVER))); //$NON-NLS-1$
			result.append(String.format("LR_%s=%s -r%n", selector, next.getToolPath(ToolKind.C_COMPILER))); //$NON-NLS-1$
			result.append(String.format("LD_%s=%s%n", selector, next.getToolPath(ToolKind.C_COMPILER))); //$NON-NLS-1$

			result.append(StringUtil.NEWLINE);
		}

		return result.toString();
	}

	private void uncache(QualifiedName key) {
		try {
			project.setSessionProperty(key, null);
		} catch (CoreException e) {
			Activator.error("Failed to delete cache of makefile specification.", e); //$NON-NLS-1$
		}
	}

	private void writeMakefile(QualifiedName key, IPath path, String contents) throws CoreException {
		File file = path.toFile();

		File dir = file.getParentFile();
		// If the directories cannot be created, the FileWriter below fails and the error takes the
		// IOException path.
		if (!dir.exists()) {
			dir.mkdirs();
		}

		FileWriter writer = null;
		try {
			writer = new FileWriter(file);
			writer.write(contents);
		} catch (IOException e) {
			// Clears the cache for every configuration under this key, not only this one, so a
			// failed write never leaves a body cached without its file.
			uncache(key);
			throw new CoreException(
					Activator.status(IStatus.ERROR,
							"Failed to create makefile to build project " + project.getName(), e)); //$NON-NLS-1$
		} finally {
			try {
				if (writer != null) {
					writer.close();
				}
			} catch (IOException e2) {
				// best efforts
			}
		}
	}

	private static void purge(IProject project) {
		// Removes every generated makefile of the project, including the overrides subdirectory.
		rmdir(getMakefileDirectory(project).toFile());
	}

	private static void rmdir(File directory) {
		if (directory.exists() && directory.isDirectory()) {
			for (File next : directory.listFiles()) {
				if (next.isDirectory()) {
					// Children are deleted first because File.delete fails on a non-empty
					// directory. Failures are ignored.
					rmdir(next);
				} else {
					next.delete();
				}
			}

			directory.delete();
		}
	}

	private static void appendList(StringBuilder buf, String name, String list) {
		if (list != null) {
			buf.append(' ').append(name).append('=').append(StringUtil.quotify(list));
		}
	}

	private boolean hasOSesToInclude() {
		// need to add the OS environment if not all OSes are built
		return !existingOSes.isEmpty() && !existingOSes.equals(buildOSes);
	}

	private Iterable<String> getOSesToInclude() {
		return Iterables.transform(buildOSes, IEnumerator.KEY_FUNCTION);
	}

	private boolean hasCPUsToInclude() {
		// need to add the CPU environment if not all CPUs are built
		return !existingCPUVariants.isEmpty() && !existingCPUVariants.keySet().equals(buildCPUVariants.keySet());
	}

	private Iterable<String> getCPUsToInclude() {
		return Iterables.transform(buildCPUVariants.keySet(), IEnumerator.KEY_FUNCTION);
	}

	private boolean hasVariantsToExclude() {
		// need to add the exclude environment if CPU, build, or artifact variant exists
		// in the current target directory and is incompatible with current selection
		EnumSet<IVariant.Kind> kinds = EnumSet.noneOf(IVariant.Kind.class);

		for (IVariant.Kind next : IVariant.Kind.values()) {
			// With buildAllVariants set, BUILD-kind differences are skipped entirely.
			if (!buildAllVariants || (next != IVariant.Kind.BUILD)) {
				if (!Sets.difference(existingVariants.get(next), buildVariants.get(next)).isEmpty()) {
					kinds.add(next);
				}
			}
		}

		// all build variants discovered are compatible with current selection?
		return !kinds.isEmpty()
				&& ((kinds.size() > 1)
					|| !kinds.contains(IVariant.Kind.BUILD)
					|| hasReleaseVariant(buildVariants.get(IVariant.Kind.BUILD)));
	}

	private Iterable<String> getVariantsToExclude() {
		Set<IVariant> result = Sets.newHashSet(existingVariants.get(IVariant.Kind.CPU));
		result.addAll(existingVariants.get(IVariant.Kind.ARTIFACT));

		// Existing build variants are excluded only alongside a release build. Without one, they
		// are left alone.
		if (hasReleaseVariant(buildVariants.get(IVariant.Kind.BUILD))) {
			// certain build variants are incompatible with the release build?
			result.addAll(existingVariants.get(IVariant.Kind.BUILD));
		}

		// don't exclude compatible variants
		result.removeAll(buildVariants.values());

		return Iterables.transform(result, IVariant.VARIANT_KEY_FUNCTION);
	}

	private static boolean hasReleaseVariant(Set<? extends IVariant> variants) {
		return Iterables2.exists(variants,
				QNXProjectLayout.IS_RELEASE_VARIANT);
	}

	private boolean buildingNotReleaseVariant() {
		boolean result = !buildAllVariants;

		if (result) {
			Set<IVariant> variants = buildVariants.get(IVariant.Kind.BUILD);

			// False when no build variant is selected, or when any selected one is a release
			// variant.
			result = !variants.isEmpty() && !hasReleaseVariant(variants);
		}

		return result;
	}

	private Set<String> getBuildCPUVariantsWhereOthersExist() {
		Set<String> result = Sets.newHashSet();

		// the variants (excluding endianness) which we will build for each CPU
		SetMultimap<TargetCPU, String> variantsByCPU = HashMultimap.create();

		for (TargetCPU.Variant next : buildCPUs) {
			// Endianness qualifiers are dropped, so VARIANTLIST never carries them.
			Set<IVariant> cpuVariant = Sets.filter(next.variants(), Predicates.not(Predicates.instanceOf(TargetCPU.Endian.class)));

			if (!cpuVariant.isEmpty()) {
				variantsByCPU.putAll(next.cpu(), Iterables.transform(cpuVariant, IVariant.VARIANT_KEY_FUNCTION));
			}
		}

		// find the variants that we build for CPUs of which other variants exist
		// in the project that we will not build
		Set<TargetCPU.Variant> notBuilt = Sets.difference(existingCPUs, buildCPUs);

		for (TargetCPU.Variant next : notBuilt) {
			TargetCPU cpu = next.cpu();

			if (variantsByCPU.containsKey(cpu)) {
				result.addAll(variantsByCPU.get(cpu));
			}
		}

		return result;
	}

	private boolean hasVariantsToInclude() {
		// need to add the variant environment if not building all variants
		// (but also have to add if other variants of this CPU already exist
		// and we don't build an identical variant)
		return buildingNotReleaseVariant()
				|| !getBuildCPUVariantsWhereOthersExist().isEmpty();
	}

	private Iterable<String> getVariantsToInclude() {
		List<String> result = Lists.newArrayList();

		if (buildingNotReleaseVariant()) {
			Iterables.addAll(result,
					Iterables.transform(buildVariants.get(IVariant.Kind.BUILD), IVariant.VARIANT_KEY_FUNCTION));
		}

		result.addAll(getBuildCPUVariantsWhereOthersExist());

		return result;
	}

	private static SetMultimap<IVariant.Kind, IVariant> getVariants(QNXProjectLayout layout, boolean cpuVariantsOnly) {
		// For non-managed builds, only CPU variants are collected. Either way the result is
		// grouped by variant kind.
		Iterable<IVariant> rawVariants = cpuVariantsOnly ? layout.getVariants(IVariant.Kind.CPU) : layout.getAllVariants();

		return Multimaps2.mapSets(
				rawVariants, IVariant.VARIANT_KIND_FUNCTION);
	}

	private static SetMultimap<TargetCPU, IVariant> getCPUVariants(QNXProjectLayout layout) {
		SetMultimap<TargetCPU, IVariant> result = HashMultimap.create();

		for (TargetCPU.Variant next : layout.getCPUVariants()) {
			// Each CPU maps to the union of the variants of all its CPU variants, so which
			// combinations occurred is lost.
			result.putAll(next.cpu(), next.variants());
		}

		return result;
	}

	private static Iterable<TargetCPU.Variant> getCPUsHavingVariants(Iterable<TargetCPU.Variant> cpus, Set<IVariant> variants) {
		return Iterables.filter(
				cpus, TargetCPU.qualifiedBy(variants));
	}

	private static SetMultimap<TargetCPU, IVariant> filter(SetMultimap<TargetCPU, IVariant> cpuVariants, Set<IVariant> variants) {
		SetMultimap<TargetCPU, IVariant> result = HashMultimap.create();

		for (TargetCPU next : cpuVariants.keySet()) {
			if (cpuVariants.get(next).equals(variants)) {
				result.putAll(next, variants);
			}
		}

		return result;
	}

	/**
	 * Generates constant definitions with which to select QCC compilers for various
	 * CPU variants: the compiler type and version for each CPU whose QCC delegate
	 * is not the default.
	 *
	 * @param delegates the QCC delegates for the selected CPUs
	 * @return constant definitions for the recursive make
	 */
	public static String getQCCSelectionMacros(Map<TargetCPU, QCCDelegate> delegates) {
		StringBuilder result = new StringBuilder();

		for (Map.Entry<TargetCPU, QCCDelegate> next : delegates.entrySet()) {
			TargetCPU cpu = next.getKey();
			QCCDelegate qcc = next.getValue();

			if (!qcc.isDefault()) {
				// specify the compiler type and version
				result.append(String.format("DEFCOMPILER_TYPE_%s=%s%n", cpu.key(), qcc.getCompilerType())); //$NON-NLS-1$
				// %S upper-cases the compiler type. For CPU key x86, type gcc and version 4.2.4
				// this gives DEFCOMPILER_TYPE_x86=gcc and GCC_VERSION_x86=4.2.4. Default delegates
				// emit nothing.
				result.append(String.format("%S_VERSION_%s=%s%n", qcc.getCompilerType(), cpu.key(), qcc.getCompilerVersion())); //$NON-NLS-1$
			}
		}

		return result.toString();
	}
}
