package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Lists;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ForeignToolchainManager;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ToolchainKind;
import com.alrarix.tools.ide.qde.managedbuilder.core.Activator;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates.IToolchainTemplate;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates.TemplateKind;
import com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates.ToolchainTemplateFactory;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.core.templateengine.TemplateEngine;
import org.eclipse.cdt.core.templateengine.TemplateInfo;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElementProvider;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.osgi.util.NLS;

/**
 * Dynamic managed build system configuration element provider implementation
 * that generates such elements for the foreign toolchain definitions.
 */
public class ForeignToolchainConfigurationProvider implements IManagedConfigElementProvider {

	/**
	 * Only these CDT project templates get the generated toolchain IDs added to their toolchain
	 * sets. Other templates are left unchanged.
	 */
	private static Set<String> SUPPORTED_CDT_TEMPLATES = Collections.unmodifiableSet(new HashSet<String>(Arrays.asList(
			"org.eclipse.cdt.build.core.templates.EmptyProject", //$NON-NLS-1$
			"org.eclipse.cdt.build.core.templates.HelloWorldCAnsiProject", //$NON-NLS-1$
			"org.eclipse.cdt.build.core.templates.HelloWorldCCProject"))); //$NON-NLS-1$
	
	static {
		// ensure that we recognize binaries
		IForeignToolchain.Registry.INSTANCE.addQueryHandler(new BinaryQueryHandler());
	}
	
	/**
	 * When null, every toolchain applicable to each template kind is generated. Otherwise only
	 * those that are also in this iterable are generated.
	 */
	private Iterable<IForeignToolchain> toolchains;

	public ForeignToolchainConfigurationProvider() {
		super();
	}
	
	public ForeignToolchainConfigurationProvider(Iterable<IForeignToolchain> toolchains) {
		this.toolchains = toolchains;
	}

	/* (non-Javadoc)
	 * @see org.eclipse.cdt.managedbuilder.core.IManagedConfigElementProvider#getConfigElements()
	 */
	public IManagedConfigElement[] getConfigElements() {
		List<IManagedConfigElement> result = new ArrayList<IManagedConfigElement>();

		Set<String> toolchainIDs = new HashSet<String>();
		// Only toolchains from managed-make template kinds are collected here, so only they are
		// tied to the CDT templates.
		generateToolchains(result, toolchainIDs);
		
		// In headless mode the CDT template registry is not touched, and only the elements are
		// returned.
		if (!QNXIdePlugin.isHeadless()) {
			// associate the new toolchains with templates
			associateCDTTemplatesWithToolchains(toolchainIDs);
		}

		return result.toArray(new IManagedConfigElement[result.size()]);
	}
	
	/**
	 * Generate toolchains meta-data for each of the supported {@linkplain TemplateKind
	 * template kinds} and each {@linkplain ToolchainKind kind of toolchain}.
	 * 
	 * @param elements the collection to which the generated {@link IManagedConfigElement}s are added
	 * @param toolchainIDs a set to collect the IDs of the generated {@link IToolChain}s
	 * 
	 * @see TemplateKind
	 * @see TemplateKind#getApplicableToolchains()
	 */
	private void generateToolchains(Collection<? super IManagedConfigElement> elements, Set<String> toolchainIDs) {
		// Every template kind is paired with every toolchain kind. A pair for which the factory
		// yields no template contributes nothing.
		for (TemplateKind templateKind : TemplateKind.values()) {
			for (ToolchainKind toolchainKind : ToolchainKind.values()) {
				generateToolchains(templateKind, toolchainKind, elements, toolchainIDs);
			}
		}
	}
	
	/**
	 * Generate toolchains meta-data for a particular {@linkplain TemplateKind template kind}
	 * and {@linkplain ToolchainKind kind of toolchain (language)}.
	 * 
	 * @param templateKind a kind of external toolchain template
	 * @param toolchainKind a kind of language toolchain for which to generate meta-data
	 * @param elements the collection to which the generated {@link IManagedConfigElement}s are added
	 * 
	 * @param toolchainIDs a set to collect the IDs of the generated {@link IToolChain}s
	 * 
	 * @see TemplateKind
	 * @see TemplateKind#getApplicableToolchains()
	 */
	private void generateToolchains(TemplateKind templateKind, ToolchainKind toolchainKind,
			Collection<? super IManagedConfigElement> elements,
			Set<String> toolchainIDs) {
	
		// A CoreException abandons only this pair and is logged. Elements added before the failure
		// stay in the collection, and the other pairs still run.
		try {
			IToolchainTemplate template = ToolchainTemplateFactory.createTemplate(templateKind, toolchainKind);
			
			if (template != null) {
				Collection<IForeignToolchain> toProcess;
				
				// Without an explicit list, the applicable toolchains keep their order. The
				// intersection below goes through hash sets, so order is lost and duplicates
				// collapse.
				if (toolchains == null) {
					toProcess = Lists.newArrayList(templateKind.getApplicableToolchains());
				} else {
					toProcess = Sets.newHashSet(templateKind.getApplicableToolchains());
					toProcess.retainAll(Sets.newHashSet(toolchains));
				}
				
				for (IForeignToolchain next : toProcess) {
					elements.addAll(template.generate(next));
					
					if (templateKind.supportsManagedMake()) {
						toolchainIDs.add(getMBSToolchainID(next));
					}
				}
			}
		} catch (CoreException e) {
			Activator.error(NLS.bind("Failed to generate meta-data for external {0} toolchains.", toolchainKind.displayName()), e); //$NON-NLS-1$
		}
	}
	
	/**
	 * Obtains the ID of the managed build toolchain generated for the specified {@code foreignToolchain}.
	 * 
	 * @param foreignToolchain a foreign toolchain
	 * @return the ID of its managed build toolchain
	 */
	private static String getMBSToolchainID(IForeignToolchain foreignToolchain) {
		// For a foreign ID "x" this gives "x.toolchain.base". mapToolchains looks toolchains up by
		// this same ID, so both depend on it.
		return foreignToolchain.getID() + ".toolchain.base"; //$NON-NLS-1$
	}
	
	/**
	 * Register associations between the {@link IToolChain toolchains} specified by
	 * {@code toolchainIDs} and the supported CDT project templates.
	 * 
	 * @param toolchainIDs the IDs of the {@link IToolChain toolchains} to associate
	 *    with the supported templates
	 */
	private void associateCDTTemplatesWithToolchains(Set<String> toolchainIDs) {
		// The IDs are merged into each template's existing set rather than replacing it. The set
		// also keeps repeated calls from adding duplicates.
		for (TemplateInfo next : TemplateEngine.getDefault().getTemplateInfos()) {
			if (SUPPORTED_CDT_TEMPLATES.contains(next.getTemplateId())) {
				Set<String> toolchains = new HashSet<String>(Arrays.asList(next.getToolChainIds()));
				toolchains.addAll(toolchainIDs);
				next.setToolChainSet(toolchains);
			}
		}
	}
	
	/**
	 * Maps the specified {@code foreignToolchains} to the corresponding
	 * managed build toolchains.  Not all toolchains need have associated
	 * managed building toolchains, so the result may be smaller than
	 * the input.
	 * 
	 * @param foreignToolchains a bunch of foreign toolchains
	 * @return distinct toolchains corresponding to a subset of the input
	 */
	public BiMap<IForeignToolchain, IToolChain> mapToolchains(Iterable<? extends IForeignToolchain> foreignToolchains) {
		// A foreign toolchain with no registered extension toolchain is skipped. HashBiMap.put
		// throws IllegalArgumentException if two foreign toolchains resolve to the same
		// IToolChain.
		BiMap<IForeignToolchain, IToolChain> result = HashBiMap.create();
		
		for (IForeignToolchain next : foreignToolchains) {
			IToolChain mbsToolchain = ManagedBuildManager.getExtensionToolChain(getMBSToolchainID(next));
			if (mbsToolchain != null) {
				result.put(next, mbsToolchain);
			}
		}
		
		return result;
	}
	
	//
	// Nested types
	//
	
	private static class BinaryQueryHandler implements IForeignToolchain.Registry.QueryHandler {
		public BinaryQueryHandler() {
			super();
		}

		/**
		 * The score is 0, 1 or 2, one point each for an IBinary criterion and an IPath criterion.
		 */
		public int canHandle(IForeignToolchain.Registry.QueryParameter query) {
			int result = 0;
			
			Map<Class<?>, ?> criteria = query.getCriteria();
			if (criteria.containsKey(IBinary.class)) {
				result++;
			}
			if (criteria.containsKey(IPath.class)) {
				result++;
			}
			
			return result;
		}

		public Predicate<IForeignToolchain> getPredicate(IForeignToolchain.Registry.QueryParameter query) {
			// Without an IBinary criterion the predicate matches nothing.
			Predicate<IForeignToolchain> result = Predicates.alwaysFalse();
			IBinary binary = query.getCriterion(IBinary.class);
			
			if (binary != null) {
				// map the binary to a set of overlapping toolchains
				final TargetCPU cpu = TargetCPU.forKey(binary.getCPU());
				ICProject cProject = binary.getCProject();
				final IProject project = (cProject == null) ? null : cProject.getProject();
				IPath binPath = query.getCriterion(IPath.class);
				TargetOS test = TargetOS.NULL;
				// Path segments are scanned in order, and the first one that names a known OS
				// wins.
				for (String seg : (binPath == null) ? new String[0] : binPath.segments()) {
					test = TargetOS.forKey(seg);
					if (!test.isNull()) {
						break;
					}
				}
				
				// found no O/S -- just assume QNX Neutrino
				final TargetOS os = test.isNull()
						? TargetOS.NEUTRINO
						: test;
				
				result = new Predicate<IForeignToolchain>() {
					// Candidates are filtered by CPU, then by OS, then by the project's toolchain
					// if the project has one. With no project or no toolchain, a CPU and OS match
					// is enough.
					public boolean apply(IForeignToolchain input) {
						// big clue: must be the same CPU
						boolean result = input.getTargetCPU() == cpu;
						
						if (result) {
							// Because of the Neutrino fallback, os is never NULL here, so the OS
							// must always match.
							if (!os.isNull() && input.getTargetOS() != os) {
								// the target O/S must match
								result = false;
							} else if (project != null) {
								// now try the toolchain of the associated managed project, if any
								IToolChain toolchain = ToolchainUtil.getToolchain(project);
								// A project toolchain that is neither foreign nor
								// recursive-makefiles leaves the CPU/OS result as it is.
								if (toolchain != null) {
									if (ToolchainUtil.isForeignToolchain(toolchain)) {
										// count it as matching if it is of this build tool
										result = input == ToolchainUtil.getMetadata(toolchain);
									} else if (ToolchainUtil.isRecursiveMakefiles(toolchain)) {
										// recursive makefiles project
										// -- if it would delegate to one of these
										// build tools, then count it as matching
										result = input == ToolchainUtil.getDelegate(toolchain, os.key(), cpu.key());
									}
								}
							}
						}
						
						return result;
					}
				};
			}
			
			return result;
		}

		/**
		 * Ties are broken by the manager's natural ordering.
		 */
		public Ordering<? super IForeignToolchain> getPrecedence(IForeignToolchain.Registry.QueryParameter query) {
			// we resolve conflicts using our natural sorting precedence
			return ForeignToolchainManager.naturalOrdering();
		}
	}
}
