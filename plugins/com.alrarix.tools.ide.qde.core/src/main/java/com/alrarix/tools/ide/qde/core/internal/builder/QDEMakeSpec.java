/*
 * Collects from all existing build configurations and from the subset to build the OSes,
 * platforms, per-CPU sets of CPU variants and variant names, then reduces them to the lists handed
 * to make: OSes and CPUs to include and variants to include or exclude, each null when nothing
 * needs listing. Both public constructors end in normalizeVariants, which prunes the existing
 * side. When isMultiPass reports that one set of lists cannot express the selection, partition
 * yields one spec per distinct CPU-variant set, each made by the private copying constructor that
 * narrows the build side to that set.
 */
package com.alrarix.tools.ide.qde.core.internal.builder;

import com.alrarix.tools.ide.qde.core.BuildConfig;

import java.util.AbstractSet;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Computes the OS, CPU and variant lists to be passed to make
 * for building a subset of the existing configurations.
 * "partition" splits the spec into one spec per set of CPU
 * variants, so that builds needing multiple passes can be
 * run one part at a time.
 */
public class QDEMakeSpec {
	/**
	 * get never returns null and never inserts a key, so containsKey, keySet and isEmpty reflect
	 * only keys written through putOne or putAll.
	 */
	static class SetMultimap<K, V> extends HashMap<K, Set<V>> {
		private static final long serialVersionUID= 1L;
		
		private SetMultimap () {
			// do nothing
		}
		
		/**
		 * Returns the set stored for the key, or null if there is none.
		 */
		final Set<V> doGet(Object key) {
			return super.get(key);
		}
		
		@Override
		public Set<V> get(Object key) {
			Set<V> result= doGet(key);

			if (result == null) {
				// Live view: each call looks the key up again, so it stays empty until something
				// is stored under the key and then shows that set; adding through it is not
				// supported, while retainAll or clear can only remove from the stored set.
				result= new AbstractSet<V>() {
					@Override
					public Iterator<V> iterator() {
						final Set<V> real= doGet(key);
						
						return real != null ? real.iterator() : Collections.<V>emptySet().iterator();
					}
					
					@Override
					public int size() {
						final Set<V> real= doGet(key);
						
						return real != null ? real.size() : 0;
					}
				};
			}
			
			return result;
		}
		
		/**
		 * Get a set suitable for modifying, ensuring its existence
		 * in the map
		 */
		private Set<V> forceGet(K key) {
			Set<V> result= doGet(key);
			
			if (result == null) {
				result= new HashSet<V>();
				put(key, result);
			}
			
			return result;
		}
		
		public void putOne(K key, V value) {
			forceGet(key).add(value);
		}
		
		public void putAll(K key, Collection<? extends V> values) {
			forceGet(key).addAll(values);
		}
		
		/**
		 * Each incoming set is copied into this map's own set for the key instead of being stored,
		 * so later in-place changes here do not reach the source map.
		 */
		@Override
		public void putAll(Map<? extends K, ? extends Set<V>> m) {
			for (Map.Entry<? extends K, ? extends Set<V>> next : m.entrySet()) {
				putAll(next.getKey(), next.getValue());
			}
		}
		
		public Set<V> allValues() {
			Set<V> result= new HashSet<V>();
			
			for (Set<V> next : values()) {
				result.addAll(next);
			}
			
			return result;
		}
	}
	
	private enum VariantKind {
		CPU,
		ARTIFACT,
		BUILD;
	}
	
	private final Set<String> existingOSes= new HashSet<String>();
	private final Set<String> buildOSes= new HashSet<String>();
	
	private final Set<String> existingPlatforms= new HashSet<String>();
	private final Set<String> buildPlatforms= new HashSet<String>();
	
	/**
	 * CPU name to the set of variant sets of its platforms; each variant set is the platform's
	 * endian string followed by its CPU variants.
	 */
	private final SetMultimap<String, Set<String>> existingCPUVariants= new SetMultimap<String, Set<String>>();
	private final SetMultimap<String, Set<String>> buildCPUVariants= new SetMultimap<String, Set<String>>();
	
	/**
	 * BUILD holds canonical custom and user variants, where the empty string stands for "r".
	 */
	private final SetMultimap<VariantKind, String> existingVariants= new SetMultimap<VariantKind, String>();
	private final SetMultimap<VariantKind, String> buildVariants= new SetMultimap<VariantKind, String>();
	
	public QDEMakeSpec(Iterable<BuildConfig> buildConfigs) {
		this(buildConfigs, getActiveConfigs(buildConfigs));
	}
	
	public QDEMakeSpec(Iterable<BuildConfig> existingConfigs, Iterable<BuildConfig> configsToBuild) {
		final Set<BuildConfig> activeConfigs;
		
		// A Set argument is used directly without copying; any other Iterable is copied into a new
		// HashSet.
		if (!(configsToBuild instanceof Set<?>)) {
			activeConfigs= new HashSet<BuildConfig>();
			
			for (BuildConfig next : configsToBuild) {
				activeConfigs.add(next);
			}
		} else {
			@SuppressWarnings("unchecked")
			Set<BuildConfig> result= (Set<BuildConfig>) configsToBuild;
			
			activeConfigs= result;
		}
		
		// The existing side must be filled before the build loop, because a "*" platform in a
		// build configuration copies the existing platforms and CPU variants gathered here.
		for (BuildConfig next : existingConfigs) {
			if (!"*".equals(next.getOs())) { //$NON-NLS-1$
				existingOSes.add(next.getOs());
			}
			
			existingPlatforms.add(next.getPlatform());
			
			final String cpu= next.getCPU();
			final Set<String> allCPUVariants= getAllCPUVariants(next.getPlatform());
			
			existingCPUVariants.putOne(cpu, allCPUVariants);
			
			for (String variant : allCPUVariants) {
				existingVariants.putOne(VariantKind.CPU, variant);
			}
			
			final String custom= canonicalVariant(next.getCustomVariant());
			
			if (custom != null) {
				existingVariants.putOne(VariantKind.BUILD, custom);
			}
			
			final String user= canonicalVariant(next.getVariant());
			
			if (user != null) {
				existingVariants.putOne(VariantKind.BUILD, user);
			}
		}
		
		for (BuildConfig next : activeConfigs) {
			if (!"*".equals(next.getOs())) { //$NON-NLS-1$
				buildOSes.add(next.getOs());
			}
			
			final String platform= next.getPlatform();
			
			// A "*" platform stands for every existing platform, so all existing CPU variant sets
			// and CPU variant names are built.
			if (!"*".equals(platform)) { //$NON-NLS-1$
				buildPlatforms.add(platform);
			
				final String cpu= next.getCPU();
				final Set<String> allCPUVariants= getAllCPUVariants(next.getPlatform());
			
				buildCPUVariants.putOne(cpu, allCPUVariants);
			
				for (String variant : allCPUVariants) {
					buildVariants.putOne(VariantKind.CPU, variant);
				}
			} else {
				buildPlatforms.addAll(existingPlatforms);
				
				buildCPUVariants.putAll(existingCPUVariants);
				
				buildVariants.putAll(VariantKind.CPU, existingVariants.get(VariantKind.CPU));
			}
			
			final String custom= canonicalVariant(next.getCustomVariant());
			
			if (custom != null) {
				buildVariants.putOne(VariantKind.BUILD, custom);
			}
			
			final String user= canonicalVariant(next.getVariant());
			
			if (user != null) {
				buildVariants.putOne(VariantKind.BUILD, user);
			}
		}
		
		normalizeVariants();
	}
	
	/**
	 * Maps "" and "*" to null (nothing to record) and "r" to "", the value hasReleaseVariant looks
	 * for; null and other strings come back unchanged, so "g" stays "g".
	 */
	private static String canonicalVariant(String variant) {
		String result= variant;
		
		if ("".equals(variant) || "*".equals(variant)) { //$NON-NLS-1$ //$NON-NLS-2$
			result= null;
		} else if ("r".equals(variant)) { //$NON-NLS-1$
			result= ""; //$NON-NLS-1$
		}
		
		return result;
	}

	private static Iterable<BuildConfig> getActiveConfigs(Iterable<BuildConfig> buildConfigs) {
		final Set<BuildConfig> result= new HashSet<BuildConfig>();
		
		for (BuildConfig next : buildConfigs) {
			if (next.isActive()) {
				result.add(next);
			}
		}
		
		return result;
	}
	
	/**
	 * Only platforms whose full variant set equals the partition stay built, each built CPU keeps
	 * only that set, and CPU variant names outside it are dropped; because putAll copies into
	 * fresh sets, the retainAll below leaves the superset untouched.
	 */
	private QDEMakeSpec(QDEMakeSpec superset, Set<String> partition) {
		existingOSes.addAll(superset.existingOSes);
		buildOSes.addAll(superset.buildOSes);
		
		existingPlatforms.addAll(superset.existingPlatforms);
		buildPlatforms.addAll(getPlatformsHavingVariants(superset.buildPlatforms, partition));
		
		existingCPUVariants.putAll(superset.existingCPUVariants);
		buildCPUVariants.putAll(filter(superset.buildCPUVariants, buildPlatforms, partition));
		
		existingVariants.putAll(superset.existingVariants);
		buildVariants.putAll(superset.buildVariants);
		
		buildVariants.get(VariantKind.CPU).retainAll(partition);
		
		normalizeVariants();
	}
	
	private void normalizeVariants() {
		/*
		 * Existing variants of CPUs that are not built are dropped, so that
		 * they are not excluded.  If every built CPU builds all of its existing
		 * variants, no CPU variants need to be listed at all.
		 */
		for (String cpu : existingCPUVariants.keySet()) {
			if (!buildCPUVariants.containsKey(cpu)) {
				existingCPUVariants.get(cpu).retainAll(buildVariants.get(cpu));
			}
		}
		
		// Also true when no CPU is built. Clearing the sets keeps their CPU keys, so getCPUList
		// still names the built CPUs while no variant sets remain.
		boolean allComplete= true;
		
		for (String cpu : buildCPUVariants.keySet()) {
			if (!buildCPUVariants.get(cpu).equals(existingCPUVariants.get(cpu))) {
				allComplete= false;
				break;
			}
		}
		
		if (allComplete) {
			for (String cpu : buildCPUVariants.keySet()) {
				buildCPUVariants.get(cpu).clear();
				existingCPUVariants.get(cpu).clear();
			}
		}
		
		// Existing CPU variant names survive only if they still appear in some recorded existing
		// variant set; if every set was emptied, none remain and no CPU variant is excluded.
		existingVariants.get(VariantKind.CPU).retainAll(union(existingCPUVariants.allValues()));
	}
	
	/**
	 * True only when no CPU key is built and each existing collection is empty or equal to its
	 * build counterpart.
	 */
	public boolean isTrivial() {
		boolean result= buildCPUVariants.isEmpty();
		
		if (result) {
			result= buildCPUVariants.isEmpty() &&
					(existingOSes.isEmpty() || existingOSes.equals(buildOSes)) &&
					(existingPlatforms.isEmpty() || existingPlatforms.equals(buildPlatforms)) &&
					(existingCPUVariants.isEmpty() || existingCPUVariants.equals(buildCPUVariants)) &&
					(existingVariants.isEmpty() || existingVariants.equals(buildVariants));
		}
		
		return result;
	}

	public boolean isMultiPass() {
		boolean result= false;
		
		if (!isTrivial()) {
			/*
			 * Several passes are needed if, for some built CPU, another built CPU
			 * builds a variant set that this CPU must exclude, or another built CPU
			 * does not build all of the variant sets built for this CPU.
			 */
			cpuLoop: for (String next : buildCPUVariants.keySet()) {
				// Example: CPU a exists with sets S1 and S2 but builds only S1, while CPU b builds
				// S2; S2 is in a's toAvoid and b builds it, so one pass cannot both exclude and
				// build S2, and the method returns true.
				if (existingCPUVariants.containsKey(next)) {
					final Set<Set<String>> toAvoid= difference(existingCPUVariants.get(next), buildCPUVariants.get(next));
					
					if (!toAvoid.isEmpty()) {
						for (String other: buildCPUVariants.keySet()) {
							if (next == other) {
								continue;
							} else if (!intersection(toAvoid, buildCPUVariants.get(other)).isEmpty()) {
								return true;
							}
						}
					}
					
					// Also multi-pass when another built CPU lacks one of this CPU's built sets,
					// for example a builds S1 and S2 while b builds only S1.
					for (String other : buildCPUVariants.keySet()) {
						if (other.equals(next)) {
							continue;
						} else if (!buildCPUVariants.get(other).containsAll(buildCPUVariants.get(next))) {
							result= true;
							break cpuLoop;
						}
					}
				}
			}
		}
		
		return result;
	}
	
	private static <T> Set<T> difference(Set<T> left, Set<? extends T> right) {
		Set<T> result= new HashSet<T>(left);
		
		result.removeAll(right);
		
		return result;
	}
	
	private static <T> Set<T> intersection(Set<T> left, Set<? extends T> right) {
		Set<T> result= new HashSet<T>(left);
		
		result.retainAll(right);
		
		return result;
	}
	
	private static <T> Set<T> union(Set<T> left, Set<? extends T> right) {
		Set<T> result= new HashSet<T>(left);
		
		result.addAll(right);
		
		return result;
	}
	
	private static <T> Set<T> union(Iterable<Set<T>> sets) {
		final Set<T> result= new HashSet<T>();
		
		for (Set<T> next : sets) {
			result.addAll(next);
		}
		
		return result;
	}
	
	/**
	 * Variant sets are deduplicated by set equality, so platforms sharing a set produce one spec;
	 * order follows iteration of the buildPlatforms HashSet.
	 */
	public Set<QDEMakeSpec> partition() {
		final Set<QDEMakeSpec> result= new LinkedHashSet<QDEMakeSpec>();
		final Set<Set<String>> partitions= new LinkedHashSet<Set<String>>();
		
		for (String next : buildPlatforms) {
			partitions.add(getAllCPUVariants(next));
		}
		
		for (Set<String> next : partitions) {
			final QDEMakeSpec nextSpec= new QDEMakeSpec(this, next);
			
			result.add(nextSpec);
		}
		
		return result;
	}
	
	/**
	 * "x86" gets "le" directly, other platforms take BuildConfig.getEndian; with no CPU variants
	 * the result is an immutable singleton, otherwise an ordered set with the endian first.
	 */
	private static Set<String> getAllCPUVariants(String platform) {
		final String endian= "x86".equals(platform) ? "le" : BuildConfig.getEndian(platform); //$NON-NLS-1$ //$NON-NLS-2$
		final String[] cpuVariant= BuildConfig.getCPUVariant(platform);
		final Set<String> result;
		
		if (cpuVariant.length == 0) {
			result= Collections.singleton(endian);
		} else {
			result= new LinkedHashSet<String>();
			
			result.add(endian);
			result.addAll(Arrays.asList(cpuVariant));
		}
		
		return result;
	}

	public String getOSList() {
		return hasOSesToInclude() ? join(" ", getOSesToInclude()) : null; //$NON-NLS-1$
	}
	
	/**
	 * The separator goes only between parts: ["a", "b"] with "/" gives "a/b", an empty input gives
	 * "", and a null part is written as "null".
	 */
	static String join(String separator, Iterable<?> parts) {
		StringBuilder result= new StringBuilder();
		
		for (Object next : parts) {
			if (result.length() > 0) {
				result.append(separator);
			}
			
			result.append(String.valueOf(next));
		}
		
		return result.toString();
	}
	
	public String getCPUList() {
		return hasCPUsToInclude() ? join(" ", getCPUsToInclude()) : null; //$NON-NLS-1$
	}
	
	public String getExcludeVariantList() {
		return hasVariantsToExclude() ? join("/", getVariantsToExclude()) : null; //$NON-NLS-1$
	}

	public String getVariantList() {
		return hasVariantsToInclude() ? join("/", getVariantsToInclude()) : null; //$NON-NLS-1$
	}
	
	private boolean hasOSesToInclude() { // true unless no OSes exist or the same OSes are built
		return !existingOSes.isEmpty() && !existingOSes.equals(buildOSes);
	}
	
	private Iterable<String> getOSesToInclude() {
		return buildOSes;
	}
	
	private boolean hasCPUsToInclude() {
		return !buildCPUVariants.isEmpty();
	}
	
	private Iterable<String> getCPUsToInclude() {
		return buildCPUVariants.keySet();
	}
	
	/**
	 * Example: existing BUILD {"", "g"} with build {""} differs only in BUILD but builds "", so
	 * "g" is excluded; building {"g"} alone, with nothing else differing, gives false here and
	 * getVariantsToInclude lists "g" instead.
	 */
	private boolean hasVariantsToExclude() {
		final EnumSet<VariantKind> kinds= EnumSet.noneOf(VariantKind.class);
		
		for (VariantKind next : VariantKind.values()) {
			if (!difference(existingVariants.get(next), buildVariants.get(next)).isEmpty()) {
				kinds.add(next);
			}
		}
		
		if (kinds.isEmpty() || (kinds.size() == 1 && kinds.contains(VariantKind.BUILD) && !hasReleaseVariant(buildVariants.get(VariantKind.BUILD)))) {
			return false;
		}
		
		return true;
	}

	private Iterable<String> getVariantsToExclude() {
		/*
		 * Existing CPU-level and ARTIFACT-level variants are always candidates.
		 * If the build includes the release variant, the existing build variants
		 * are candidates too.  Variants that are built are never excluded.
		 */
		Set<String> result= union(existingVariants.get(VariantKind.CPU), existingVariants.get(VariantKind.ARTIFACT));
		
		if (hasReleaseVariant(buildVariants.get(VariantKind.BUILD))) {
			result.addAll(existingVariants.get(VariantKind.BUILD));
		}
		
		result.removeAll(buildVariants.allValues());
		
		return result;
	}
	
	private static boolean hasReleaseVariant(Set<String> variants) {
		return variants.contains(""); //$NON-NLS-1$
	}
	
	/**
	 * False for an empty BUILD set and whenever "" is among the build variants.
	 */
	private boolean buildingNotReleaseVariant() {
		boolean result= false;
		final Set<String> variants= buildVariants.get(VariantKind.BUILD);
		
		result= !variants.isEmpty() && !hasReleaseVariant(variants);
		
		return result;
	}
	
	/**
	 * Example: built platform P1 and unbuilt platform P2 share CPU c, and P1 has CPU variant v1;
	 * the result is {v1}, so v1 goes into the include list. Built platforms without CPU variants
	 * contribute nothing.
	 */
	private Collection<String> getBuildCPUVariantsWhereOthersExist() {
		final Set<String> result= new HashSet<String>();
		final SetMultimap<String, String> variantsByCPU= new SetMultimap<String, String>();
		
		for (String next : buildPlatforms) {
			final String[] cpuVariant= BuildConfig.getCPUVariant(next);
			
			if (cpuVariant.length > 0) {
				variantsByCPU.putAll(BuildConfig.getCPU(next), Arrays.asList(cpuVariant));
			}
		}
		
		final Set<String> notBuilt= difference(existingPlatforms, buildPlatforms);
		
		for (String next : notBuilt) {
			final String cpu= BuildConfig.getCPU(next);
			
			if (variantsByCPU.containsKey(cpu)) {
				result.addAll(variantsByCPU.get(cpu));
			}
		}
		
		return result;
	}
	
	private boolean hasVariantsToInclude() {
		if (buildingNotReleaseVariant() || !getBuildCPUVariantsWhereOthersExist().isEmpty()) {
			return true;
		}
		
		return false;
	}
	
	private Iterable<String> getVariantsToInclude() {
		final List<String> result= new ArrayList<String>();
		
		if (buildingNotReleaseVariant()) {
			result.addAll(buildVariants.get(VariantKind.BUILD));
		}
		
		result.addAll(getBuildCPUVariantsWhereOthersExist());
		
		return result;
	}
	
	/**
	 * Equality is exact: a platform whose variant set is a superset of the given one is dropped.
	 */
	private static Collection<String> getPlatformsHavingVariants(Iterable<String> platforms, Set<String> variants) {
		final List<String> result= new ArrayList<String>();
		
		for (String next : platforms) {
			final Set<String> nextVariants= getAllCPUVariants(next);
			
			if (nextVariants.equals(variants)) {
				result.add(next);
			}
		}
		
		return result;
	}
	
	/**
	 * A CPU is kept only if one of the given platforms maps to it and its built sets contain the
	 * whole partition set; it is then mapped to that single set.
	 */
	private static SetMultimap<String, Set<String>> filter(SetMultimap<String, Set<String>> cpuVariants, Set<String> platforms, Set<String> variants) {
		final Set<String> cpusToBuild= new HashSet<String>();
		
		for (String next : platforms) {
			cpusToBuild.add(BuildConfig.getCPU(next));
		}
		
		final SetMultimap<String, Set<String>> result= new SetMultimap<String, Set<String>>();
		
		for (String next : intersection(cpuVariants.keySet(), cpusToBuild)) {
			if (cpuVariants.get(next).contains(variants)) {
				result.putOne(next, variants);
			}
		}
		
		return result;
	}
}
