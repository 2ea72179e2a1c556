package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

import com.google.common.base.Joiner;
import com.google.common.base.Predicates;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.utils.DispatchQueue;
import com.alrarix.tools.utils.IOperation;
import com.alrarix.tools.utils.collect.Cache;
import com.alrarix.tools.utils.collect.Functions2;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.List;

import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacro;
import org.eclipse.cdt.managedbuilder.macros.IBuildMacroProvider;
import org.eclipse.cdt.managedbuilder.macros.IConfigurationBuildMacroSupplier;
import org.eclipse.cdt.managedbuilder.internal.macros.BuildMacro;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

/**
 * Supplies BUILDLISTS and the four list macros from a RecursiveMakeSpec built per configuration;
 * any other name goes to the provider.
 */
public class RecursiveBuildMacroSupplier implements IConfigurationBuildMacroSupplier {

	private static final String BUILDLISTS = "BUILDLISTS";
	private static final String OSLIST = "OSLIST";
	private static final String CPULIST = "CPULIST";
	private static final String EXCLUDE_VARIANTLIST = "EXCLUDE_VARIANTLIST";
	private static final String VARIANTLIST = "VARIANTLIST";
	
	private static DispatchQueue
	BUILD_QUEUE = new DispatchQueue("Build macro cache cleaner",
		ResourcesPlugin.getWorkspace().getRoot(), true);
	
	/**
	 * Builds a RecursiveMakeSpec from the configuration on first lookup and keeps it strongly
	 * until the cache is cleared by the purge methods.
	 */
	private Cache<IConfiguration, RecursiveMakeSpec>
	makeSpecs = Cache.strong(
		Functions2.forConstructor(RecursiveMakeSpec.class,
			  new Class<?>[]{ IConfiguration.class }, IConfiguration.class,
			  new Object[]{ Functions2.VARIABLE }));
		
	public RecursiveBuildMacroSupplier() {
	}
	
	public IBuildMacro getMacro(String macroName, IConfiguration configuration,
			IBuildMacroProvider provider) {
		IBuildMacro result;
		if (BUILDLISTS.equals(macroName)) {
			// Generate the $(BUILDLISTS) macro, which is the concatenation of
			// definitions of the following macros.  It is defined this way
			// because you cannot define $(BUILDLISTS) as something like
			// OSLIST=${OSLIST} because that results in infinite recursion as
			// the macro attempts to expand itself.
			
			RecursiveMakeSpec makeSpec = makeSpecs.get(configuration);
			List<String> bits = Lists.newArrayListWithCapacity(4);
					
			if (makeSpec.isMultiPass()) {
				// Generate the multi-pass makefile and invoke Make with it. 
				try {
					bits.add("-f" + makeSpec.getMultiPassMakefile());
				} catch (CoreException e) {
					// No -f argument is added here, so Make runs with the default makefile and all
					// target platforms.
					Activator.log(IStatus.WARNING,
						"Building all target platforms because generation of makefile failed.",
						e);
				}
			} else if (!makeSpec.isTrivial()) {
				// Add the non-trivial make macros present in the make spec.
				if (makeSpec.getOSList() != null) {
					bits.add("\"OSLIST=${OSLIST}\"");
				}
	
				if (makeSpec.getCPUList() != null) {
					bits.add("\"CPULIST=${CPULIST}\"");
				}
				
				if (makeSpec.getExcludeVariantList() != null) {
					// The ${...} references here resolve through getMacro below, so these names
					// and the list getters must stay in step.
					bits.add("\"" + EXCLUDE_VARIANTLIST + "=${" + EXCLUDE_VARIANTLIST + "}\"");
				}
				
				if (makeSpec.getVariantList() != null) {
					bits.add("\"" + VARIANTLIST + "=${" + VARIANTLIST + "}\"");
				}
			}

			// For any build scenario, expand the qconf include file if needed.
			if (makeSpec.isQConfOverride()) {
				try {
					bits.add("QCONF_OVERRIDE=" + makeSpec.getQConfOverrideMakefile());
				} catch (CoreException e) {
					Activator.log(IStatus.WARNING,
						"Unable to override toolchain selections because generation of makefile failed.",
						e);
				}
			}

			// With no bits, the macro value is an empty string.
			result = new BuildMacro(macroName, IBuildMacro.VALUE_TEXT,
				Joiner.on(" ").join(bits));
			// The spec is kept only until the queued purge runs, so lookups in one burst share it
			// and a later build recomputes it.
			purgeCacheLater();
		} else if (OSLIST.equals(macroName)) {
			RecursiveMakeSpec makeSpec = makeSpecs.get(configuration);
			// The value is null when the spec has no OS list; getMacros asks for it only when it
			// is non-null.
			result = new BuildMacro(macroName, IBuildMacro.VALUE_TEXT,
				makeSpec.getOSList());
		} else if (CPULIST.equals(macroName)) {
			RecursiveMakeSpec makeSpec = makeSpecs.get(configuration);
			result = new BuildMacro(macroName, IBuildMacro.VALUE_TEXT,
				makeSpec.getCPUList());
		} else if (VARIANTLIST.equals(macroName)) {
			RecursiveMakeSpec makeSpec = makeSpecs.get(configuration);
			result = new BuildMacro(macroName, IBuildMacro.VALUE_TEXT,
				makeSpec.getVariantList());
		} else if (EXCLUDE_VARIANTLIST.equals(macroName)) {
			RecursiveMakeSpec makeSpec = makeSpecs.get(configuration);
			result = new BuildMacro(macroName, IBuildMacro.VALUE_TEXT,
				makeSpec.getExcludeVariantList());
		} else {
			// Delegate to the provider's configuration-level build macros
			result = provider.getMacro(macroName,
				IBuildMacroProvider.CONTEXT_CONFIGURATION, configuration, true);
		}
		return result;
	}

	public IBuildMacro[] getMacros(IConfiguration configuration,
			IBuildMacroProvider provider) {
		// Return the OSLIST, CPULIST, VARIANTLIST and EXCLUDE_VARIANTLIST
		// macros that are set in a non-trivial, non-multi-pass make spec,
		// followed by the BUILDLISTS macro.
		
		List<IBuildMacro> result = Lists.newArrayListWithCapacity(5);
		RecursiveMakeSpec makeSpec = makeSpecs.get(configuration);
		
		// These are the same conditions under which BUILDLISTS emits ${...} references, so each
		// reference has a matching macro.
		if (!makeSpec.isTrivial() && !makeSpec.isMultiPass()) {
			if (makeSpec.getOSList() != null) {
				result.add(getMacro(OSLIST, configuration, provider));
			}
	
			if (makeSpec.getCPUList() != null) {
				result.add(getMacro(CPULIST, configuration, provider));
			}
			
			if (makeSpec.getVariantList() != null) {
				result.add(getMacro(VARIANTLIST, configuration, provider));
			}
			
			if (makeSpec.getExcludeVariantList() != null) {
				result.add(getMacro(EXCLUDE_VARIANTLIST, configuration, provider));
			}
		}
		
		// getMacro for BUILDLISTS also queues a later purge, and the purge below clears the cache
		// first.
		result.add(getMacro(BUILDLISTS, configuration, provider));
				
		// All macros above came from one spec, so the cache can be cleared now rather than waiting
		// for the queue.
		purgeCacheNow();
		return Iterables.toArray(result, IBuildMacro.class);
	}
	
	// Flush the cache later on the build queue.
	private void purgeCacheLater() {
		BUILD_QUEUE.dispatch(new IOperation.Mergeable() {
			public void execute(IProgressMonitor monitor) throws CoreException {
				purgeCacheNow();
			}
			
			// Returning null drops this operation when another purge from this method is already
			// queued, so at most one stays pending.
			public IOperation merge(Iterable<? extends IOperation> queue) {
				// Don't run if there are other cleanup operations in the queue.
				return Iterables2.exists(queue, Predicates.instanceOf(getClass())) ? null : this;
			}
		});
	}
	
	// Clears the cached make specs immediately.
	private void purgeCacheNow() {
		makeSpecs.clear();
	}
}
