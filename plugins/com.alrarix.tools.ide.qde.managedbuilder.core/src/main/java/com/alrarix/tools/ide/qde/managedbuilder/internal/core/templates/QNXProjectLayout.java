/*
 * Models and builds the folder tree of a QNX-style make project: optional OS folders, then CPU
 * folders, then one variant folder per build variant and output kind. It is filled either through
 * the fluent with... methods or by ProjectAnalyzer, which reads an existing project's folders back
 * into the same fields. The getters turn the configured sets into relative paths, and OS folders
 * are prefixed onto CPU and variant paths when the OS layer is included. generate() uses those
 * paths to write the root Makefile, common.mk and a Makefile in each folder. Variant folder names
 * are cached per CPU in variantDirectories, so names found on disk are reused instead of
 * regenerated.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates;

import com.google.common.base.Function;
import com.google.common.base.Functions;
import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.templates.BuildOptionTypeKind.PlacementKind;
import com.alrarix.tools.utils.target.IVariant;
import com.alrarix.tools.utils.target.IVariant.Kind;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetCPU.Variant;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.collect.BinaryFunction;
import com.alrarix.tools.utils.collect.BinaryFunctions;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.collect.PathFunctions;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;

/**
 * The {@link QNXProjectLayout} captures the structure of a QNX project's
 * folders.
 */
public class QNXProjectLayout {

	/**
	 * Build variant (release, debug or custom) bound to its layout; otherValues() enumerates the
	 * layout's own variants set. Equality and hashing use only the key, so the canonical and
	 * unified release keys give equal objects.
	 */
	public class BuildVariant implements IEnumerator<BuildVariant>,
			IVariant, Comparable<BuildVariant> {

		private final String key, variterm;

		/**
		 * Rejects a null key and maps the canonical release key onto the unified one before
		 * storing it. Known keys get a fixed display term, and any other key is shown as itself.
		 */
		BuildVariant(String key) {
			if (key == null) {
				throw new IllegalArgumentException("null key"); //$NON-NLS-1$
			}

			if (CANONICAL_VARIANT_KEY_RELEASE.equals(key)) {
				key = VARIANT_KEY_RELEASE;
			}

			this.key = key;
			if (VARIANT_KEY_RELEASE.equals(key)) {
				variterm = "Release"; //$NON-NLS-1$
			} else if (VARIANT_KEY_DEBUG.equals(key)) {
				variterm = "Debug"; //$NON-NLS-1$
			} else {
				variterm = key;
			}
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alrarix.tools.utils.IEnumerator#otherValues()
		 */
		public BuildVariant[] otherValues() {
			return IEnumerator.Util.otherValues(BuildVariant.this, variants);
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see
		 * com.alrarix.tools.ide.utils.target.IVariant#variantKind()
		 */
		public Kind variantKind() {
			return IVariant.Kind.BUILD;
		}

		public boolean isRelease() {
			return VARIANT_KEY_RELEASE.equals(key);
		}

		public boolean isDebug() {
			return VARIANT_KEY_DEBUG.equals(key);
		}

		public boolean isCustom() {
			return !isRelease() && !isDebug();
		}

		public String displayName() {
			return variterm;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alrarix.tools.utils.IEnumerator#isNull()
		 */
		public boolean isNull() {
			return false;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.alrarix.tools.ide.utils.target.IVariant#variantKey()
		 */
		public String variantKey() {
			return key();
		}

		public String key() {
			return key;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#toString()
		 */
		@Override
		public String toString() {
			return variterm;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		@Override
		public boolean equals(Object obj) {
			boolean result = obj instanceof BuildVariant;
			if (result) {
				BuildVariant other = (BuildVariant) obj;
				result = Objects.equal(other.key(), key());
			}

			return result;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Object#hashCode()
		 */
		@Override
		public int hashCode() {
			return key == null ? 0 : key.hashCode();
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see java.lang.Comparable#compareTo(java.lang.Object)
		 */
		public int compareTo(BuildVariant o) {
			// Sorts release first, then debug, then custom variants by key. For example {custom
			// "x", debug, release} sorts as release, debug, "x". The variants TreeSet relies on
			// this order.
			int result;

			if (isRelease()) {
				result = o.isRelease() ? 0 : -1;
			} else if (isDebug()) {
				result = o.isRelease() ? 1 : o.isDebug() ? 0 : -1;
			} else {
				if (o.isCustom()) {
					result = key.compareTo(o.key());
				} else {
					result = 1;
				}
			}

			return result;
		}
	}

	/**
	 * Fold step for common.mk. For each folder path it appends whatever the registered provider
	 * generates for this placement. Paths with no provider, or a provider returning null, leave
	 * the buffer unchanged.
	 */
	private class CommonMkFunc implements
			BinaryFunction<StringBuilder, IPath, StringBuilder> {
		private final PlacementKind placement;

		CommonMkFunc(PlacementKind placement) {
			this.placement = placement;
		}

		public StringBuilder apply(StringBuilder buf, IPath path) {
			IMakefileContentProvider provider = makefileContentProviders
					.get(path);
			if (provider != null) {
				String content = provider.generate(QNXProjectLayout.this,
						placement);
				if (content != null) {
					buf.append(content);
				}
			}

			return buf;
		}
	}

	/**
	 * True only for a BuildVariant holding the release key; any other IVariant kind is false.
	 */
	public static final Predicate<IVariant> IS_RELEASE_VARIANT = new Predicate<IVariant>() {
		public boolean apply(IVariant input) {
			if (input instanceof BuildVariant) {
				if (((BuildVariant) input).isRelease()) {
					return true;
				}
			}

			return false;
		}
	};

	/** Unified key for the release variant. */
	public static final String VARIANT_KEY_RELEASE = ""; //$NON-NLS-1$

	/** Archetypal choice for the key for the release variant. */
	public static final String CANONICAL_VARIANT_KEY_RELEASE = "r"; //$NON-NLS-1$

	/** Key for the debug variant. */
	public static final String VARIANT_KEY_DEBUG = "g"; //$NON-NLS-1$

	/** Common makefile path. */
	private static final IPath COMMON_MK = new Path("common.mk"); //$NON-NLS-1$

	/**
	 * The OS set is an EnumSet, so OSes iterate in enum order no matter when they were added.
	 */
	private Set<TargetOS> oses;
	private Set<Variant> cpus;
	private Set<BuildVariant> variants;
	private Set<OutputKind> outputs;
	/**
	 * Insertion-ordered union of build variants, outputs and the sub-variants of each added CPU
	 * variant; getVariants(kinds) and getVariant search it.
	 */
	private Set<IVariant> allVariants;
	/**
	 * Per-CPU cache from VariantSpec to folder name, filled by discovery or on first lookup.
	 */
	private Map<TargetCPU, Map<VariantSpec, IPath>> variantDirectories;
	private String templateRoot;
	private boolean useQNXInternalMakefile;
	/**
	 * Separator seen in a discovered variant folder name; stays null until ProjectAnalyzer finds
	 * one.
	 */
	private String endianSeparator;
	private boolean omitOSLayer;
	/**
	 * When set, forces the OS layer on, overriding omitOSLayer and an empty OS set.
	 */
	private boolean osLayerOverride;

	/** Makefile content providers by folder path. */
	private Map<IPath, IMakefileContentProvider> makefileContentProviders;

	public QNXProjectLayout() {
		super();

		this.oses = EnumSet.noneOf(TargetOS.class);
		// Explicit ordering follows TargetCPU.allVariants(); Guava's explicit ordering rejects any
		// variant not in that list, so such a variant cannot be added.
		this.cpus = Sets.newTreeSet(Ordering.explicit(TargetCPU
				.allVariants()));
		this.variants = Sets.newTreeSet();
		this.outputs = EnumSet.noneOf(OutputKind.class);
		this.allVariants = Sets.newLinkedHashSet();
		this.variantDirectories = Maps.newHashMap();
		this.templateRoot = "makefiles/"; //$NON-NLS-1$
		this.useQNXInternalMakefile = true;
		this.omitOSLayer = false;
		this.osLayerOverride = false;
		this.makefileContentProviders = Maps.newHashMap();
	}

	/**
	 * Fills this layout from the folders of project; the fields accumulate on top of anything
	 * already configured.
	 */
	public QNXProjectLayout discoverExisting(IProject project)
			throws CoreException {
		new ProjectAnalyzer(project).go();
		return this;
	}

	/**
	 * Marks the OS layer as omittable, then adds the context's OSes, CPUs, variants and outputs;
	 * existing entries are kept, not cleared.
	 */
	public QNXProjectLayout withConfiguration(IQNXProjectContext context) {
		return withoutOSLayer().withOSes(context.getTargetOSes())
				.withCPUs(context.getTargetCPUs())
				.withVariants(context.getVariants())
				.withOutputs(context.getOutputs());
	}

	public QNXProjectLayout withoutOSLayer() {
		omitOSLayer = true;
		return this;
	}

	public QNXProjectLayout withOSLayer() {
		omitOSLayer = false;
		return this;
	}

	public QNXProjectLayout withOSLayerOverride() {
		osLayerOverride = true;
		return this;
	}

	/** Adds {@code item} to {@code list} unless it is null or already present. */
	private <T extends IEnumerator<T>> void ensureContains(
			Collection<? super T> list, T item) {

		// item must be a non-null reference; null-object enumerators are filtered through isNull()
		// instead.
		if (!item.isNull()) {
			if (!list.contains(item)) {
				list.add(item);
			}
		}
	}

	/** Adds each of {@code additions} to {@code list} unless it is null or already present. */
	private <T extends IEnumerator<T>> void ensureContains(
			Collection<? super T> list, Iterable<? extends T> additions) {

		for (T next : additions) {
			if (!next.isNull()) {
				if (!list.contains(next)) {
					list.add(next);
				}
			}
		}
	}

	public QNXProjectLayout withOS(TargetOS os) {
		ensureContains(this.oses, os);
		return this;
	}

	public QNXProjectLayout withOSes(Iterable<TargetOS> os) {
		ensureContains(this.oses, os);
		return this;
	}

	public QNXProjectLayout withCPU(TargetCPU cpu) {
		// Expands a bare CPU into the variants the plugin reports as supported and adds each one.
		return withCPUs(QNXIdePlugin.getSupportedVariants(cpu, null));
	}

	public QNXProjectLayout withCPU(Variant cpu) {
		ensureContains(this.cpus, cpu);

		// we should treat the variants of the CPU as supported variants
		for (IVariant next : cpu.variants()) {
			// A CPU variant's own sub-variants become selectable through getVariants; duplicates
			// and null-object enumerators are skipped.
			if (!allVariants.contains(next)) {
				if (!(next instanceof IEnumerator)
						|| !((IEnumerator<?>) next).isNull()) {
					allVariants.add(next);
				}
			}
		}

		return this;
	}

	public QNXProjectLayout withCPUs(Iterable<TargetCPU.Variant> cpu) {
		for (TargetCPU.Variant next : cpu) {
			withCPU(next);
		}

		return this;
	}

	public QNXProjectLayout withVariant(String variant) {
		BuildVariant buildVariant = new BuildVariant(variant);
		ensureContains(this.variants, buildVariant);
		ensureContains(this.allVariants, buildVariant);
		return this;
	}

	/**
	 * Builds a key-equal BuildVariant so removal matches by key; the canonical release key is
	 * normalized here as well.
	 */
	public QNXProjectLayout withoutVariant(String variant) {
		BuildVariant buildVariant = new BuildVariant(variant);
		this.variants.remove(buildVariant);
		this.allVariants.remove(buildVariant);
		return this;
	}

	public QNXProjectLayout withVariants(Iterable<String> variant) {
		for (String next : variant) {
			withVariant(next);
		}

		return this;
	}

	public QNXProjectLayout withOutput(OutputKind output) {
		ensureContains(this.outputs, output);
		ensureContains(this.allVariants, output);
		return this;
	}

	public QNXProjectLayout withOutputs(Iterable<OutputKind> output) {
		ensureContains(this.outputs, output);
		ensureContains(this.allVariants, output);
		return this;
	}

	public QNXProjectLayout withTemplateRootFolder(String templateRoot) {
		// Ensures a trailing slash so resolve() can concatenate; "tmpl" becomes "tmpl/". A null
		// argument throws NullPointerException.
		this.templateRoot = templateRoot.endsWith("/") ? templateRoot //$NON-NLS-1$
				: templateRoot + "/"; //$NON-NLS-1$
		return this;
	}

	public QNXProjectLayout withQNXInternalMakefile() {
		this.useQNXInternalMakefile = true;
		return this;
	}

	public QNXProjectLayout withoutQNXInternalMakefile() {
		this.useQNXInternalMakefile = false;
		return this;
	}

	public QNXProjectLayout withMakefileContent(
			Map<? extends IPath, ? extends IMakefileContentProvider> providers) {
		// Providers added later replace earlier ones registered for the same path.
		makefileContentProviders.putAll(providers);
		return this;
	}

	/**
	 * Is the {@code OS} architecture layer of the project layout included, or
	 * omitted?
	 * 
	 * @return whether the {@code OS} architecture layer is included
	 */
	public boolean isOSLayerIncluded() {
		boolean result;

		// The override wins even when no OS is configured.
		if (osLayerOverride) {
			result = true;
		} else if (oses.isEmpty()) {
			// no OSes configured, so there is no OS layer
			result = false;
		} else if (omitOSLayer) {
			// omit the OS layer only if Neutrino is the sole configured OS
			result = !oses.equals(Collections.singleton(TargetOS.NEUTRINO));
		} else {
			// include the OS layer if any OSes are configured
			result = true;
		}

		return result;
	}

	/**
	 * Determines if the layout is yet to be constructed (empty).
	 * 
	 * @return whether the layout is empty
	 */
	public boolean isEmpty() {
		boolean result = true;

		// Both a CPU and a build variant are required; OSes and outputs do not affect emptiness.
		if (!cpus.isEmpty()) {
			if (!variants.isEmpty()) {
				result = false;
			}
		}

		return result;
	}

	public int getTotalFolderCount() {

		// all the output folders for each variant for each CPU
		int result = cpus.size() * (1 + variants.size());

		// if we use an OS layer, then that complete set occurs once each
		// plus the one level of OS folders themselves
		if (isOSLayerIncluded()) {
			result *= oses.size();
			result += oses.size();
		}

		return result;
	}

	public Iterable<IPath> getOSFolders() {
		Iterable<IPath> result;

		if (!isOSLayerIncluded()) {
			result = Collections.emptyList();
		} else {
			// these are always the CPU-independent folders
			result = Iterables.transform(oses, Functions.compose(PathFunctions
					.fromString(), IEnumerator.KEY_FUNCTION));
		}

		return result;
	}

	public Set<TargetOS> getOSes() {
		return Sets.newEnumSet(oses, TargetOS.class);
	}

	public Iterable<IPath> getCPUFolders() {
		// Maps each CPU variant to its CPU, then to that CPU's key and a path.
		Iterable<IPath> result = Iterables.transform(cpus, Functions.compose(
				PathFunctions.fromString(), Functions.compose(
						IEnumerator.KEY_FUNCTION,

						TargetCPU.VARIANT_CPU_FUNCTION)));

		return prependFolders(getOSFolders(), result);
	}

	public Set<TargetCPU> getCPUs() {
		// Insertion-ordered set of the distinct CPUs behind the configured CPU variants.
		return Sets.newLinkedHashSet(Iterables.transform(cpus,
				TargetCPU.VARIANT_CPU_FUNCTION));
	}

	public Set<Variant> getCPUVariants() {
		return Sets.newLinkedHashSet(cpus);
	}

	public Set<OutputKind> getOutputs() {
		return Sets.newLinkedHashSet(outputs);
	}

	private BinaryFunction<Variant, BuildVariant, Iterable<IPath>> getVariantPathFunction() {
		return getVariantPathFunction(outputs);
	}

	private BinaryFunction<Variant, BuildVariant, Iterable<IPath>> getVariantPathFunction(
			final Iterable<? extends OutputKind> outputs) {
		// Returns a lazy view. Each path is CPU key plus variant directory, one per output, and
		// directories are looked up or cached only when the view is iterated.
		return new BinaryFunction<Variant, BuildVariant, Iterable<IPath>>() {
			public Iterable<IPath> apply(final Variant cpu,
					final BuildVariant variant) {
				return Iterables.transform(outputs,
						new Function<OutputKind, IPath>() {
							public IPath apply(OutputKind output) {
								VariantSpec vs = new VariantSpec(cpu, output,
										variant.key());
								return new Path(cpu.cpu().key())
										.append(getVariantDirectory(cpu.cpu(),
												vs));
							}
						});
			}
		};
	}

	private void putVariantDirectory(TargetCPU cpu, VariantSpec vspec,
			IPath path) {
		// Creates the inner map for cpu on first use.
		Map<VariantSpec, IPath> variants = variantDirectories.get(cpu);
		if (variants == null) {
			variants = Maps.newHashMap();
			variantDirectories.put(cpu, variants);
		}

		variants.put(vspec, path);
	}

	private IPath getVariantDirectory(TargetCPU cpu, VariantSpec vspec) {
		Map<VariantSpec, IPath> variants = variantDirectories.get(cpu);
		IPath result = variants == null ? null : variants.get(vspec);
		if (result == null) {
			// On a cache miss the name comes from VariantSpec.toString with the discovered
			// separator, which may be null. Caching it keeps later lookups stable, and names found
			// on disk take precedence because discovery stores them first.
			result = new Path(vspec.toString(cpu, endianSeparator));
			putVariantDirectory(cpu, vspec, result);
		}

		return result;
	}

	public Iterable<IPath> getVariantFolders() {
		// Combines every configured CPU variant with every build variant, with OS folders prefixed
		// when included.
		Iterable<IPath> result = Iterables2.collect(cpus, variants,
				getVariantPathFunction());

		return prependFolders(getOSFolders(), result);
	}

	public Iterable<IPath> getVariantFolders(final Variant cpu) {
		Iterable<IPath> result;

		// A CPU variant not in the layout yields no variant paths, though the empty result still
		// goes through prependFolders.
		if (cpus.contains(cpu)) {
			result = Iterables2.collect(variants, BinaryFunctions.constant(cpu,
					getVariantPathFunction()));
		} else {
			result = Collections.emptyList();
		}

		return prependFolders(getOSFolders(), result);
	}

	public Iterable<IPath> getVariantFolders(final Variant cpu,
			final BuildVariant build) {
		// A null argument returns an empty list directly, skipping OS prefixing.
		if (cpu == null || build == null) {
			return Collections.emptyList();
		}

		Iterable<IPath> result;

		if (cpus.contains(cpu) && variants.contains(build)) {
			result = Iterables2.collect(Collections.singleton(build),
					BinaryFunctions.constant(cpu, getVariantPathFunction()));
		} else {
			result = Collections.emptyList();
		}

		return prependFolders(getOSFolders(), result);
	}

	public Iterable<IPath> getVariantFolders(final Variant cpu,
			final BuildVariant build, Iterable<? extends OutputKind> outputs) {
		Iterable<IPath> result;

		if (cpus.contains(cpu) && variants.contains(build)) {
			// Restricts the requested outputs to those configured. The filter is a live view over
			// this.outputs, so later changes to the layout show through.
			outputs = Iterables.filter(outputs,
					new Predicate<OutputKind>() {
						public boolean apply(OutputKind input) {
							return QNXProjectLayout.this.outputs
									.contains(input);
						}
					});

			result = Iterables2.collect(Collections.singleton(build),
					BinaryFunctions.constant(cpu, getVariantPathFunction(
							outputs)));
		} else {
			result = Collections.emptyList();
		}

		return prependFolders(getOSFolders(), result);
	}

	public Set<BuildVariant> getVariants() {
		// Immutable snapshot in TreeSet order: release, debug, then custom variants.
		return ImmutableSet.<BuildVariant> builder().addAll(variants).build();
	}

	public Iterable<IVariant> getVariants(final EnumSet<Kind> kinds) {
		// Live filtered view; later additions to allVariants show through.
		return Iterables.filter(allVariants, new Predicate<IVariant>() {
			public boolean apply(IVariant input) {
				return kinds.contains(input.variantKind());
			}
		});
	}

	public Iterable<IVariant> getVariants(Kind kind, Kind... more) {
		return getVariants(EnumSet.of(kind, more));
	}

	public Set<IVariant> getAllVariants() {
		return ImmutableSet.<IVariant> builder().addAll(allVariants).build();
	}

	public IVariant getVariant(Kind kind, String variantKey) {
		// Matches the key exactly against variants of the given kind. A null-object enumerator
		// result is turned into null, so callers only need a null check.
		IVariant result = Iterables2.any(getVariants(kind),
				Predicates.compose(Predicates.equalTo(variantKey),
						IVariant.VARIANT_KEY_FUNCTION));

		if (result instanceof IEnumerator<?>) {
			if (((IEnumerator<?>) result).isNull()) {
				result = null;
			}
		}

		return result;
	}

	public BuildVariant getBuildVariant(String key) {
		// Lookups compare stored keys, so release must be requested with the unified key; the
		// canonical key would not match.
		return (BuildVariant) getVariant(IVariant.Kind.BUILD, key);
	}

	public BuildVariant getDebugVariant() {
		return getBuildVariant(VARIANT_KEY_DEBUG);
	}

	public BuildVariant getReleaseVariant() {
		return getBuildVariant(VARIANT_KEY_RELEASE);
	}

	public BuildVariant getBuildVariant(boolean debug) {
		return getBuildVariant(debug ? VARIANT_KEY_DEBUG : VARIANT_KEY_RELEASE);
	}

	private Iterable<IPath> prependFolders(Iterable<IPath> prefixes,
			Iterable<IPath> paths) {
		Iterable<IPath> result;

		result = paths;

		// With no prefixes the paths are returned unchanged; otherwise they are combined with each
		// prefix by appending through Iterables2.transform.
		if (!Iterables.isEmpty(prefixes)) {
			result = Iterables2.transform(prefixes, result, PathFunctions
					.append());
		}

		return result;
	}

	public void generate(IQNXProjectContext ctx) throws CoreException {
		// Work estimate is the folder count plus the fixed top-level files, with one more slot
		// when .qnx_internal.mk is written.
		ctx.beginTask("Creating project contents", getTotalFolderCount()
				+ (useQNXInternalMakefile ? 4 : 3));

		try {
			IProject project = ctx.getProject();

			// if we're modifying an existing project, discover its current
			// layout, and either move folders around or suppress the OS layer
			if (project.exists()) {
				// Reconcile with the existing layout first. The OS-layer decision made here drives
				// the root Makefile's list variable and every folder path below.
				QNXProjectLayout current = new QNXProjectLayout()
						.discoverExisting(project);

				// A layout without an OS layer is discovered as Neutrino-only, so its CPU folders
				// are moved under the Neutrino folder.
				if (!current.isOSLayerIncluded() && isOSLayerIncluded()) {
					// bring the CPUs into the new OS layer
					reparentCPUs(ctx, current);
				} else if (current.isOSLayerIncluded() && !isOSLayerIncluded()) {
					// reuse the OS layer in the current structure
					// because we override regenerating it
					withOSLayerOverride();
				}
			}

			// root-level Makefile
			ctx.createFileWithSimpleVariables(new Path("Makefile"), ctx //$NON-NLS-1$
					.getTemplateResource(resolve("Makefile-nonleaf")), //$NON-NLS-1$
					Collections.singletonMap("list", isOSLayerIncluded() ? "OS" //$NON-NLS-1$ //$NON-NLS-2$
							: "CPU")); //$NON-NLS-1$

			// Root Makefile recurses into either OS or CPU folders depending on the OS-layer
			// decision above.
			ctx.worked(1);

			// .qnx_internal.mk
			String commonMk = "common-root.mk"; //$NON-NLS-1$
			if (useQNXInternalMakefile) {

				ctx.createFileWithSimpleVariables(new Path(".qnx_internal.mk"), //$NON-NLS-1$
						ctx.getTemplateResource(resolve(".qnx_internal.mk")), //$NON-NLS-1$
						Collections.<String, String> emptyMap());

				ctx.worked(1);
			} else {
				// Without the internal makefile the common template is taken from the simple
				// subfolder.
				commonMk = "simple/" + commonMk; //$NON-NLS-1$
			}

			// common.mk is filled with one variable per placement kind, built from the registered
			// content providers.
			ctx.createFileWithSimpleVariables(COMMON_MK, ctx
					.getTemplateResource(resolve(commonMk)),
					getCommonMkVariables(ctx));

			ctx.worked(1);

			MakefileFunction func = new MakefileFunction(ctx);

			// Writes a non-leaf Makefile in each OS folder (listing CPUs), then in each CPU folder
			// (listing variants), then a leaf Makefile in each variant folder. The leaf files get
			// a nesting value pointing back to common.mk.
			Iterables2.inject(ctx.getTemplateResource(resolve("Makefile-nonleaf")), //$NON-NLS-1$
					getOSFolders(), func.with("list", "CPU")); //$NON-NLS-1$ //$NON-NLS-2$

			Iterables2.inject(ctx.getTemplateResource(resolve("Makefile-nonleaf")), //$NON-NLS-1$
					getCPUFolders(), func.with("list", "VARIANT")); //$NON-NLS-1$ //$NON-NLS-2$

			Iterables2.inject(ctx.getTemplateResource(resolve("Makefile-leaf")), //$NON-NLS-1$
					getVariantFolders(), func.with("nesting", //$NON-NLS-1$
							pathToCommonMk(ctx)));
		} catch (WrappedCoreException e) {
			// Wrapped CoreExceptions are unwrapped so callers see the original exception; done()
			// runs whether or not generation fails.
			throw e.getCause();
		} finally {
			ctx.done();
		}
	}

	private String resolve(String path) {
		// Prefixes the template root unless already present; with the default root "Makefile-leaf"
		// becomes "makefiles/Makefile-leaf".
		return path.startsWith(templateRoot) ? path : templateRoot + path;
	}

	private void reparentCPUs(IQNXProjectContext ctx, QNXProjectLayout current)
			throws CoreException {
		IPath nto = new Path(TargetOS.NEUTRINO.key());

		// Moves each current CPU folder (a top-level path when there is no OS layer) into the
		// Neutrino folder at the same relative path.
		for (IPath cpu : current.getCPUFolders()) {
			ctx.moveFolder(cpu, nto.append(cpu));
		}
	}

	private Map<String, String> getCommonMkVariables(IQNXProjectContext ctx) {
		Map<String, String> result = Maps.newHashMap();

		// generate the contents of each build option type for common.mk
		for (PlacementKind placement : PlacementKind.values()) {
			StringBuilder buf = new StringBuilder();

			CommonMkFunc commonMkFunc = new CommonMkFunc(placement);

			// customization at root level
			buf = commonMkFunc.apply(buf, Path.EMPTY);

			Iterables2.inject(buf, getOSFolders(), commonMkFunc);
			Iterables2.inject(buf, getCPUFolders(), commonMkFunc);
			Iterables2.inject(buf, getVariantFolders(), commonMkFunc);

			result.put(placement.key(), buf.toString());
		}

		return result;
	}

	private Function<IPath, String> pathToCommonMk(final IQNXProjectContext ctx) {
		return new Function<IPath, String>() {
			public String apply(IPath from) {
				// start in the leaf folder
				IContainer folder = ctx.getProject().getFile(from).getParent();

				String result;
				if (!folder.exists(COMMON_MK)) {
					StringBuilder buf = new StringBuilder();

					// how far up do we have to go and correspondingly down?
					IContainer parent = folder.getParent();
					// Adds one "../" per ancestor up to and including the first that holds
					// common.mk. Example: starting at nto/x86/o with common.mk only at project
					// level gives "../../../". If none holds it, the loop stops below the
					// workspace root.
					while (parent.getType() != IResource.ROOT) {
						buf.append("../"); //$NON-NLS-1$
						if (parent.exists(COMMON_MK)) {
							break;
						}

						parent = parent.getParent();
					}

					result = buf.toString();
				} else {
					result = ""; //$NON-NLS-1$
				}

				return result;
			}
		};
	}

	/**
	 * Reads an existing project's folder tree back into the enclosing layout's fields and records
	 * the variant folder names and separator it finds.
	 */
	private class ProjectAnalyzer {
		final IProject project;
		/**
		 * Maps resources to their names for getFolderNames.
		 */
		final Function<IResource, String> resourceNameFunction = Functions2
				.forMethod(IResource.class, "getName", //$NON-NLS-1$
						null, IResource.class, String.class,
						Functions2.VARIABLE);

		ProjectAnalyzer(IProject project) {
			super();

			this.project = project;
		}

		void go() throws CoreException {
			discover(project);
		}

		/**
		 * Tries an OS layer at this container first; failing that, CPU folders here imply a
		 * Neutrino-only layout without an OS layer. If the layout is still empty, recurses
		 * depth-first into subfolders and stops at the first one that makes it non-empty. State
		 * added by unsuccessful branches stays in the layout.
		 */
		private boolean discover(IContainer container) throws CoreException {
			// is there an OS layer?
			if (discoverOSes(container)) {
				withOSLayer();
			} else {
				// no, so there must not be any OS layer
				if (discoverCPUs(container)) {
					withOS(TargetOS.NEUTRINO).withoutOSLayer();
				}
			}

			boolean result = !isEmpty();

			if (!result) {
				// recurse
				for (IFolder next : getFolders(container)) {
					if (result = discover(next)) {
						break;
					}
				}
			}

			return result;
		}

		private boolean discoverOSes(IContainer container) throws CoreException {
			boolean result = false;

			// Reports true as soon as any folder name matches an OS key, even if no CPUs are found
			// beneath it.
			for (TargetOS next : findOSes(container)) {
				result = true;

				withOS(next);
				discoverCPUs(container.getFolder(new Path(next.key())));
			}

			return result;
		}

		private boolean discoverCPUs(IContainer container) throws CoreException {
			boolean result = false;

			for (TargetCPU cpu : findCPUs(container)) {
				// Every leaf folder below the CPU folder is parsed as a variant spec. A CPU folder
				// with no subfolders is itself its only leaf.
				for (VariantSpec next : findVariants(cpu,
						container.getFolder(new Path(cpu.key())))) {
					final TargetCPU.Variant cpuVariant = next.cpuVariant(cpu);
					final OutputKind output = next.output();

					// Specs lacking a CPU variant or output are skipped.
					if (cpuVariant.isNull() || output.isNull()) {
						continue; // invalid; not a build folder
					}

					result = true;
					withCPU(cpuVariant).withVariant(next.buildVariant())
							.withOutput(output);
				}
			}

			return result;
		}

		private Iterable<IFolder> getFolders(IContainer parent)
				throws CoreException {
			// Only folders among the container's members are kept; files are ignored.
			return Iterables
					.filter(Arrays.asList(parent.members()), IFolder.class);
		}

		private Iterable<String> getFolderNames(IContainer parent)
				throws CoreException {
			return Iterables.transform(getFolders(parent), resourceNameFunction);
		}

		private Iterable<String> getLeafFolders(final IContainer parent)
				throws CoreException {
			List<IContainer> result = Lists.newArrayList();
			gatherLeafFolders(parent, result);

			// Leaf paths are given relative to parent, so nested leaves keep multiple segments,
			// such as "a/b".
			return Iterables.transform(result, new Function<IResource, String>() {
				public String apply(IResource input) {
					return input.getFullPath().makeRelativeTo(
							parent.getFullPath()).toString();
				}
			});
		}

		private void gatherLeafFolders(IContainer parent,
				List<IContainer> leafFolders) throws CoreException {
			Iterator<IFolder> children = getFolders(parent).iterator();

			// A folder with no subfolders is a leaf; otherwise only its descendants are collected.
			if (children.hasNext()) {
				while (children.hasNext()) {
					gatherLeafFolders(children.next(), leafFolders);
				}
			} else {
				leafFolders.add(parent);
			}
		}

		private Iterable<TargetOS> findOSes(IContainer container)
				throws CoreException {

			// Folder names are mapped through TargetOS key lookup, and filterNulls drops names
			// that give a null-object value.
			return filterNulls(Iterables.transform(getFolderNames(container),
							IEnumerator.Util.valueForKeyFunction(
									TargetOS.class)));
		}

		private Iterable<TargetCPU> findCPUs(IContainer container)
				throws CoreException {
			return filterNulls(Iterables.transform(getFolderNames(container),
							IEnumerator.Util.valueForKeyFunction(
									TargetCPU.class)));
		}

		private Iterable<VariantSpec> findVariants(final TargetCPU cpu, IContainer container)
				throws CoreException {

			return Iterables.transform(getLeafFolders(container),
						variantSpecFunction(cpu));
		}

		private <E extends IEnumerator<E>> Iterable<E> filterNulls(
				Iterable<E> iterable) {

			// Drops every element whose isNull() is true.
			return Iterables.filter(iterable, Predicates.not(
						IEnumerator.IS_NULL_PREDICATE));
		}

		private Function<String, VariantSpec> variantSpecFunction(
				final TargetCPU cpu) {

			final Function<String, VariantSpec> parse =
						VariantSpec.parseFunction(cpu);

			final Function<String, VariantSpec> interceptor =
						new Function<String, VariantSpec>() {
				public VariantSpec apply(String input) {
					VariantSpec result = parse.apply(input);

					// A valid spec records the folder name as the variant directory, so
					// regeneration keeps existing names. The first name starting with the output
					// key supplies the separator: for a key of length 2, the character at index 2
					// is taken if it is one of - . / \ _.
					if (result.isValid()) {
						putVariantDirectory(cpu, result, new Path(input));
						if (endianSeparator == null) {
							if (input.startsWith(result.output().key())) {
								// look for the separator after the output key
								int pos = result.output().key().length();
								if (pos < input.length()) {
									switch (input.charAt(pos)) {
									case '-':
									case '.':
									case '/':
									case '\\':
									case '_':
										endianSeparator = Character.toString(
												input.charAt(pos));
										break;
									}
								}
							}
						}
					}

					return result;
				}
			};

			return interceptor;
		}
	} // class ProjectAnalyzer
}
