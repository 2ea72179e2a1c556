/*
 * Keeps one default foreign toolchain per target OS and CPU pair, with two backings: one keeps
 * defaults in the plugin preferences under keys built from the OS and CPU, and one keeps them in a
 * map over working copies. The abstract base puts the shared rules on top of doGetDefault and
 * doSetDefault. A default stored under the null CPU stands for all CPUs of its OS, so setting it
 * also sets every other CPU slot, and unsetting it clears them. setDefault gathers each toolchain
 * whose default status may have changed and hands the set to updateToolchains.
 */
package com.alrarix.tools.ide.qde.internal.core.toolchains;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.preferences.QDECorePreferences;
import com.alrarix.tools.ide.utils.target.TargetCPU;
import com.alrarix.tools.ide.utils.target.TargetOS;
import com.alrarix.tools.utils.DispatchQueue;
import com.alrarix.tools.utils.IEnumerator;
import com.alrarix.tools.utils.IOperation;
import com.alrarix.tools.utils.collect.Block;
import com.alrarix.tools.utils.collect.Iterables2;
import com.alrarix.tools.utils.elements.Pair;

import java.util.Map;
import java.util.Set;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Manages the default foreign toolchain for each platform.
 */
public abstract class PlatformDefaultStrategy<T extends IForeignToolchain> {
	/**
	 * Matches a toolchain only when its OS and CPU are the very same instances as the given ones,
	 * so the null CPU matches only toolchains that themselves target the null CPU.
	 */
	private static final class DefaultPred implements Predicate<IForeignToolchain> {
		private final TargetOS os;
		private final TargetCPU cpu;
		
		DefaultPred(TargetOS os, TargetCPU cpu){
			this.os = os;
			this.cpu = cpu;
		}
		
		public boolean apply(IForeignToolchain input) {
			if (input.getTargetOS() != os || input.getTargetCPU() != cpu){
				return false;
			}
			return true;
		}
	}
	
	private static final class Preferences extends PlatformDefaultStrategy<IForeignToolchain> {
		private final DispatchQueue flushQueue = new DispatchQueue("Default toolchain preferences update.", true); //$NON-NLS-1$
		/**
		 * Guards every preference read and write together with the dirty flag, so a queued save
		 * cannot interleave with an update.
		 */
		final Object preferencesLock = new Object();
		/**
		 * Set by every doSetDefault call and cleared by the queued save, so a flush with no
		 * changes in between writes nothing.
		 */
		boolean dirty;
		
		Preferences(Iterable<? extends IForeignToolchain> toolchains){
			super(toolchains);
		}
		
		@Override
		protected IForeignToolchain doGetDefault(TargetOS os, TargetCPU cpu) {
			synchronized (preferencesLock) {
				// The null CPU is stored under the "all" suffix, so with the null CPU an OS keyed
				// "x" reads "default.x.all".
				String cpuKey = cpu.isNull() ? "all" : cpu.key(); //$NON-NLS-1$
				return QDECorePreferences.getForeignToolchain(null, String.format("default.%s.%s", os.key(), cpuKey)); //$NON-NLS-1$
			}
		}

		@Override
		protected void doSetDefault(TargetOS os, TargetCPU cpu, IForeignToolchain toolchain) {
			synchronized (preferencesLock) {
				dirty = true;
				String cpuKey = cpu.isNull() ? "all" : cpu.key(); //$NON-NLS-1$
				String prefKey = String.format("default.%s.%s", os.key(), cpuKey); //$NON-NLS-1$
				if (toolchain != null){
					QDECorePreferences.setForeignToolchain(null, prefKey, toolchain);
				} else {
					// A null toolchain reverts the key instead of storing an empty value, which
					// removes the stored default.
					QDECorePreferences.revertForeignToolchain(null, prefKey);
				}
			}
		}

		@Override
		public void flush() {
			// Saving runs later on the dispatch queue, not on the caller's thread.
			flushQueue.dispatch(new IOperation.Mergeable() {
				public void execute(IProgressMonitor monitor) throws CoreException {
					synchronized (preferencesLock) {
						if (dirty){
							dirty = false;
							QDECorePreferences.save();
						}
					}
				}
				
				// Returns null when the queue already holds an operation of this same anonymous
				// class, and returns itself otherwise.
				public IOperation merge(Iterable<? extends IOperation> queue){
					return Iterables2.exists(queue, Predicates.instanceOf(getClass())) ?
							null : this;
				}
			});
		}
	}
	
	private static final class WorkingCopies extends PlatformDefaultStrategy<IForeignToolchainWorkingCopy> {
		private final Block<? super Set<? extends IForeignToolchainWorkingCopy>> affectedToolchainsUpdater;
		/**
		 * Keyed by the (OS, CPU) pair; a missing entry means no default for that platform.
		 */
		private final Map<Pair<TargetOS, TargetCPU>, IForeignToolchainWorkingCopy> defaults 
				= Maps.newHashMap();
		
		WorkingCopies(Iterable<? extends IForeignToolchainWorkingCopy> toolchains, 
				Block<? super Set<? extends IForeignToolchainWorkingCopy>> affectedToolchainsUpdater){
			super(toolchains);
			this.affectedToolchainsUpdater = affectedToolchainsUpdater;
			// Runs after the super constructor so that getToolchains already returns the supplied
			// working copies.
			initializeDefaultsMap();
		}
		
		/**
		 * For each supported OS and every CPU, takes the working copy whose ID equals the registry
		 * default's ID. When the registry has no default, a non-null CPU falls back to the first
		 * exact platform match, and a null CPU slot stays empty.
		 */
		private void initializeDefaultsMap(){
			IForeignToolchainWorkingCopy wc = null;
			for (TargetOS os : TargetOS.supportedValues()){
				for (TargetCPU cpu : TargetCPU.values()){
					wc = null;
					IForeignToolchain orig = 
							IForeignToolchain.Registry.INSTANCE.getDefaultForTargetPlatform(os, cpu);
					if (orig != null){
						wc = (IForeignToolchainWorkingCopy) Iterables2.any(getToolchains(), Predicates.compose(
								Predicates.equalTo(orig.getID()), IEnumerator.KEY_FUNCTION));
					} else if (!cpu.isNull()){
						wc = Iterables2.any(getToolchains(), new DefaultPred(os, cpu));
					}
					if (wc != null){
						defaults.put(Pair.of(os, cpu), wc);
					}
				}
			}
		}
		
		@Override
		protected IForeignToolchainWorkingCopy doGetDefault(TargetOS os, TargetCPU cpu) {
			return defaults.get(Pair.of(os, cpu));
		}
		
		@Override
		protected void doSetDefault(TargetOS os, TargetCPU cpu, IForeignToolchainWorkingCopy toolchain){
			// In this class unsetDefault is overridden to remove a single entry, so a null
			// toolchain clears just this slot with no cascade.
			if (toolchain == null) 
				unsetDefault(os, cpu);
			else 
				defaults.put(Pair.of(os, cpu), toolchain);
		}
		
		@Override
		public IForeignToolchainWorkingCopy unsetDefault(TargetOS os, TargetCPU cpu) {
			return defaults.remove(Pair.of(os, cpu));
		}
		
		@Override
		protected void updateToolchains(Set<? extends IForeignToolchainWorkingCopy> affectedToolchains){
			// The updater is optional, and any exception it throws is logged so that setDefault
			// still returns its result.
			if (affectedToolchainsUpdater != null) {
				try {
					affectedToolchainsUpdater.apply(affectedToolchains);
				} catch (Exception e){
					QdeCorePlugin.log(e, 
						"Uncaught exception in updating toolchains affected by default preference settings."); //$NON-NLS-1$
				}
			}
		}
	}
	
	private final Iterable<? extends T> toolchains;
	
	private PlatformDefaultStrategy(Iterable<? extends T> toolchains){
		this.toolchains = toolchains;
	}
	
	/**
	 * Returns the first toolchain whose platform matches exactly, or null when none does.
	 */
	protected T getDefaultDefault(TargetOS os, TargetCPU cpu){
		return Iterables2.any(getToolchains(), new DefaultPred(os, cpu));
	}
	
	protected Iterable<? extends T> getToolchains() {
		return toolchains;
	}
	
	protected abstract T doGetDefault(TargetOS os, TargetCPU cpu);
	protected abstract void doSetDefault(TargetOS os, TargetCPU cpu, T toolchain);
	/**
	 * Does nothing here; only the working copy backing passes the affected set on.
	 */
	protected void updateToolchains(Set<? extends T> affectedToolchains){
	}
	
	/**
	 * Set the argument toolchain as the default for it's platform IFF
	 * no default is already cached for that platform.
	 * @param toolchain
	 * @return true if the default was set, false otherwise;
	 */
	public boolean initializeDefault(T toolchain){
		boolean result = false;
		TargetOS os = toolchain.getTargetOS();
		TargetCPU cpu = toolchain.getTargetCPU();
		// A platform that already has a default is left alone. A specific CPU is set at once,
		// while an all-CPU toolchain is set only if it is QCC and no other CPU slot holds a
		// different toolchain.
		if (doGetDefault(os, cpu) == null){
			if (!cpu.isNull()){
				setDefault(toolchain);
				result = true;
			} else {
				if (toolchain.isQCC()){
					boolean canSetDefault = true;
					for (TargetCPU other : cpu.otherValues()){
						T existing = doGetDefault(os, other);
						if (existing != null && existing != toolchain){
							canSetDefault = false;
							break;
						}
					}
					if (canSetDefault){
						setDefault(toolchain);
						result = true;
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * On a miss with a specific CPU, the first matching toolchain is stored and flushed, so later
	 * lookups read it directly. A null CPU gets no fallback.
	 */
	public T getDefault(TargetOS os, TargetCPU cpu){
		T result = doGetDefault(os, cpu);
		if (result == null){
			if(!cpu.isNull()){
				result = getDefaultDefault(os, cpu);
				if (result != null){
					doSetDefault(os, cpu, result);
					flush();
				}
			}
		}
		return result;
	}
	
	public boolean setDefault(T toolchain){
		TargetOS os = toolchain.getTargetOS();
		TargetCPU cpu = toolchain.getTargetCPU();
		Set<T> affected = Sets.newHashSet();
		T oldDefault = doGetDefault(os, cpu);
		doSetDefault(os, cpu, toolchain);
		affected.add(toolchain);
		// Becomes true if any slot touched below ends up with a different toolchain than it held
		// before.
		boolean result = oldDefault != toolchain;
		if(oldDefault != null) affected.add(oldDefault);
		// An all-CPU toolchain overwrites the slot of every other CPU and records each displaced
		// default.
		if (cpu.isNull()){
			for (TargetCPU next : cpu.otherValues()){
				oldDefault = doGetDefault(os, next);
				doSetDefault(os, next, toolchain);
				if (oldDefault != null) affected.add(oldDefault);
				result |= oldDefault != toolchain;
			}
		} else if (!toolchain.isQCC()){
			T allDefault = doGetDefault(os, TargetCPU.NULL);
			if (allDefault != null && allDefault != toolchain){
				for (TargetCPU next : cpu.otherValues()){
					oldDefault = unsetDefault(os, next);
					if (oldDefault != null){
						affected.add(oldDefault);
					}
					if (!next.isNull()){
						T newDefault = getDefaultDefault(os, next);
						if (newDefault != null){
							doSetDefault(os, next, newDefault);
							affected.add(newDefault);
						}
						result |= oldDefault != newDefault;
					}
				}
			}
		}
		// Receives the new default and every replaced or newly filled one.
		updateToolchains(affected);
		return result;
	}
	
	/**
	 * Returns the previous default. When it was set for the null CPU, every other CPU slot of the
	 * OS is cleared as well.
	 */
	public T unsetDefault(TargetOS os, TargetCPU cpu){
		T result =  doGetDefault(os, cpu);
		doSetDefault(os, cpu, null);
		if (cpu.isNull() && result != null){
			for (TargetCPU next : cpu.otherValues()){
				unsetDefault(os, next);
			}
		}
		return result;
	}
	
	public void flush(){
	}
	
	/**
	 * Builds the preference-backed strategy, whose defaults persist through flush.
	 */
	static PlatformDefaultStrategy<IForeignToolchain> getPreferenceInstance(
			Iterable<? extends IForeignToolchain> toolchains){
		return new Preferences(toolchains);
	}
	
	/**
	 * Builds the in-memory strategy seeded from the registry; the updater may be null.
	 */
	public static PlatformDefaultStrategy<IForeignToolchainWorkingCopy> getWorkingCopyInstance(
			Iterable<? extends IForeignToolchainWorkingCopy> toolchains, 
			Block<? super Set<? extends IForeignToolchainWorkingCopy>> affectedToolchainsUpdater){
		return new WorkingCopies(toolchains, affectedToolchainsUpdater);
	}
}
