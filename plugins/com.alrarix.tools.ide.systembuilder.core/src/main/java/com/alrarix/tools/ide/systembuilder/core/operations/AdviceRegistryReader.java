/*
 * Reads the operationAdvice extension point and registers each advice declaration with an
 * IAdvice.Registry under every target class name it gives. doAdd on an advice element creates a
 * descriptor in currentAdvice and maps its kind to the phases it takes part in. Target elements
 * that follow add names to that descriptor. finishedAdd for the advice element then registers it,
 * or logs an error when no target was given, and clears currentAdvice.
 */
package com.alrarix.tools.ide.systembuilder.core.operations;

import com.google.common.collect.Sets;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.utils.RegistryReader;
import com.alrarix.tools.utils.StringUtil;

import java.util.EnumSet;
import java.util.Set;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

class AdviceRegistryReader extends RegistryReader {
	
	private static final String EXT_POINT = "operationAdvice"; //$NON-NLS-1$

	private static final String E_ADVICE = "advice"; //$NON-NLS-1$
	private static final String A_CLASS = "class"; //$NON-NLS-1$
	private static final String A_KIND = "kind"; //$NON-NLS-1$
	private static final String KIND_BEFORE = "before"; //$NON-NLS-1$
	private static final String KIND_AFTER = "after"; //$NON-NLS-1$
	private static final String KIND_AROUND = "around"; //$NON-NLS-1$
	private static final String KIND_INSTEAD = "instead"; //$NON-NLS-1$
	private static final String E_TARGET = "target"; //$NON-NLS-1$
	
	/**
	 * Advice that does nothing, returned by resolve when a descriptor's get() yields null.
	 */
	@SuppressWarnings("rawtypes")
	private static final IAdvice NULL_ADVICE = new IAdvice() {

		@Override
		public void execute(IAdviceContext context, IProgressMonitor monitor) {
			// pass
		}
	};
	
	/**
	 * Advice declaration that is also the phase predicate used to pick advice for a phase,
	 * answering true for the phases its kind added.
	 */
	class AdviceDescriptor extends ExtensionDescriptor<IAdvice> implements IAdviceDescriptor {
		private final Set<Phase> supportedPhases = EnumSet.noneOf(Phase.class);
		/**
		 * Target class names; being a set, a repeated target is registered once.
		 */
		private final Set<String> targets = Sets.newHashSet();
		
		AdviceDescriptor(IConfigurationElement config) {
			super(config, A_CLASS, IAdvice.class);
		}
		
		void addSupportedPhase(Phase phase) {
			supportedPhases.add(phase);
		}
		
		@Override
		public boolean apply(Phase input) {
			return supportedPhases.contains(input);
		}

		/**
		 * Returns the advice from get(), or NULL_ADVICE when that is null, so callers never
		 * receive null.
		 */
		@SuppressWarnings("unchecked")
		@Override
		public <R, A extends IArguments<A>> IAdvice<R, A> resolve() {
			IAdvice<?, ?> result = get();
			if (result == null) {
				result = NULL_ADVICE;
			}
			
			return (IAdvice<R, A>) result;
		}
		
		boolean hasTargets() {
			return !targets.isEmpty();
		}
		
		void addTarget(String className) {
			targets.add(className);
		}
		
		void registerTargets() {
			for (String next : targets) {
				registry.register(this, next);
			}
		}
	}
	
	private final IAdvice.Registry registry;
	/**
	 * Descriptor being built between doAdd of an advice element and its finishedAdd; null outside
	 * that span, so target elements found there are not accepted.
	 */
	private AdviceDescriptor currentAdvice;
	
	public AdviceRegistryReader(IAdvice.Registry registry) {
		super("com.alrarix.tools.ide.systembuilder.core", EXT_POINT); //$NON-NLS-1$
		
		this.registry = registry;
	}
	
	/**
	 * Returns true for an advice element or for a target element within one, and false for
	 * anything else.
	 */
	protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
		boolean result = E_ADVICE.equals(config.getName());
		
		if (result) {
			// this is the start of an advice descriptor
			String kind = requireAttribute(config, A_KIND);
			currentAdvice = new AdviceDescriptor(config);
			
			if (KIND_BEFORE.equals(kind)) {
				currentAdvice.addSupportedPhase(IAdviceDescriptor.Phase.BEFORE);
			}
			else if (KIND_AFTER.equals(kind)) {
				currentAdvice.addSupportedPhase(IAdviceDescriptor.Phase.AFTER);
			}
			else if (KIND_AROUND.equals(kind)) {
				currentAdvice.addSupportedPhase(IAdviceDescriptor.Phase.BEFORE);
				currentAdvice.addSupportedPhase(IAdviceDescriptor.Phase.AFTER);
			}
			else if (KIND_INSTEAD.equals(kind)) {
				currentAdvice.addSupportedPhase(IAdviceDescriptor.Phase.INSTEAD);
			}
			else {
				CorePlugin.warning(NLS.bind("Unrecognized value \"{0}\" of advice kind in extension {1}.", kind, extensionID), null); //$NON-NLS-1$
			}
			
			// this is an abbreviated form for the "target" sub-element, below
			String target = getAttribute(config, E_TARGET, null);
			// The target attribute is read with a null default; blank values are skipped and
			// others trimmed.
			if (!StringUtil.isBlank(target)) {
				currentAdvice.addTarget(target.trim());
			}
		}
		else {
			result = (currentAdvice != null) && E_TARGET.equals(config.getName());
			if (result) {
				// target class specification
				String target = requireAttribute(config, E_TARGET);
				// Here the attribute is required, yet a blank one still adds no target.
				if (!StringUtil.isBlank(target)) {
					currentAdvice.addTarget(target.trim());
				}
			}
		}
		
		return result;
	}
	
	protected void finishedAdd(IConfigurationElement config, String extensionID, String extensionName) {
		if (E_ADVICE.equals(config.getName()) && (currentAdvice != null)) {
			// finished reading the advice descriptor.  Register for all the targets
			if (!currentAdvice.hasTargets()) {
				CorePlugin.error(NLS.bind("Missing target class specification in advice extension {0}.", extensionID), null); //$NON-NLS-1$
			}
			else {
				currentAdvice.registerTargets();
			}
			
			// Cleared even when registration was skipped, which ends this advice's span.
			currentAdvice = null;
		}
	}
}
