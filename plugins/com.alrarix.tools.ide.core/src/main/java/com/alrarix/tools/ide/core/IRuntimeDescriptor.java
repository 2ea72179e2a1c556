/*
 * Describes one installed runtime (version, path, type, architecture) and a shared registry that
 * gathers runtimes from providers contributed to the plugin's "runtimes" extension point. Building
 * INSTANCE reads the extension registry, files each provider supplier under its priority and calls
 * each supplier once. The map of runtimes by version is built lazily, under the registry's lock,
 * on first use by any accessor except getCurrentRuntime. It visits providers highest priority
 * first and keeps only descriptors that validate as OK. addRuntime and removeRuntime edit that
 * map, then tell listeners through a runtimeChangedEvent.
 */
package com.alrarix.tools.ide.core;

import com.google.common.base.Supplier;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.utils.ExtendedVersion;
import com.alrarix.tools.utils.RegistryReader;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;

public interface IRuntimeDescriptor {
	
	public static final String RUNTIME_PROPERTIES = "runtime.properties";
	public static final String RUNTIME_VERSION = "version";
	public static final String RUNTIME_TYPE = "type";
	public static final String RUNTIME_ARCH = "arch";
	public static final String RUNTIME_BASE_PATH = "path";
	public static final String RUNTIME_NEEDS_DOWNLOAD = "needs_download";

	public static enum Type {
		NDK, 
		RUNTIME_UPDATESITE, 
		RUNTIME_DEVICE;

		/**
		 * Matches a name ignoring case, e.g. "ndk" gives NDK; null gives null, and a name matching
		 * no constant makes valueOf throw IllegalArgumentException.
		 */
		static Type getType(String type) {
			return type == null ? null : Type.valueOf(type.toUpperCase()); 
		}
	}

	public enum Arch {
		NONE, ARMLE, X86, ALL;

		/**
		 * Unlike Type.getType, null maps to NONE rather than to null.
		 */
		public static Arch getArch(String arch) {
			Arch result = arch == null ? Arch.NONE : Arch.valueOf(arch
					.toUpperCase());
			return result;
		}
	}

	public ExtendedVersion getVersion();
	public IPath getRuntimePath();
	public Type getType();
	public Arch getArch();
	public Arch getNeedsDownload();
	public IStatus validate();
	
	public static interface IProvider {
		Iterable<IRuntimeDescriptor> getRuntimes();
	}

	public static interface IRuntimeRegistry {
		
		/**
		 * Created when the interface is initialised, so reading the extension registry and calling
		 * every provider supplier happen at that moment.
		 */
		public static final IRuntimeRegistry INSTANCE = new Impl();
		
		IRuntimeDescriptor getCurrentRuntime();

		void setCurrentRuntime(IRuntimeDescriptor runtime);

		Iterable<IRuntimeDescriptor> getRuntimes();
		IRuntimeDescriptor getRuntime(ExtendedVersion version);
		IStatus addRuntime(IRuntimeDescriptor runtime);
		void removeRuntime(ExtendedVersion version);
		
		void addListener(IRuntimeRegistryListener listener);
		void removeListener(IRuntimeRegistryListener listener);

		static class Impl implements IRuntimeRegistry {
			
			/**
			 * An EnumMap iterates keys in declaration order, so concatenating its values visits
			 * HIGHEST providers first and LOWEST last; init depends on this order.
			 */
			private final Map<Priority, Collection<Supplier<IProvider>>> providers = Maps.newEnumMap(Priority.class);
			private final CopyOnWriteArrayList<IRuntimeRegistryListener> listeners = new CopyOnWriteArrayList<IRuntimeRegistryListener>();
 	        private IRuntimeDescriptor currentRuntime;
 	        /**
 	         * Null means not built yet; each synchronized accessor builds it through init on first
 	         * use.
 	         */
 	        private Map<ExtendedVersion, IRuntimeDescriptor> runtimes = null;

			Impl() {
				new Reader().readRegistry();
				
				// instantiate all providers once
            	for (Supplier<IProvider> next : Iterables.concat(providers.values())) {
            		next.get();
            	}
			}
			
			private enum Priority {
				HIGHEST, HIGH, NORMAL, LOW, LOWEST;
				
				static Priority getPriority(String prio){
					// valueOf never returns null, so the NORMAL fallback below applies only to a
					// null argument; an unknown name such as "urgent" throws
					// IllegalArgumentException.
					Priority result = prio == null ? null : Priority.valueOf(prio.toUpperCase(Locale.ROOT));
					if(result == null){
						result = NORMAL;
					}
					return result;
				}
			}

			@Override
			public IRuntimeDescriptor getCurrentRuntime(){
				// Returns null until init or setCurrentRuntime has assigned a value; this getter
				// does not trigger init.
				return currentRuntime;
			}
			
			@Override
			public void setCurrentRuntime(IRuntimeDescriptor desc){
				// Guarded by the lock. The runtimes map is built first, so init() does not later
				// replace this value.
				synchronized(this){
					if (runtimes == null){
						init();
					}
					currentRuntime = desc;
				}
			}
			
			@Override
			public IRuntimeDescriptor getRuntime(ExtendedVersion version){
				synchronized(this){
					if (runtimes == null){
						init();
					}
					return runtimes.get(version);
				}
			}


            @Override
            public Iterable<IRuntimeDescriptor> getRuntimes() {
            	synchronized(this){
            		if (runtimes == null){
            			init();
            		}
            		// This is a copy of the map's values, so later adds and removes do not show
            		// through it.
            		return Lists.newArrayList(runtimes.values());
            	}
            }

			/**
			 * Adds the runtime if it validates; returns the validation status.
			 */
			@Override
			public IStatus addRuntime(IRuntimeDescriptor runtime) {
				// Validation runs outside the lock; a failing descriptor is neither stored nor
				// announced, and its status is returned as is.
				IStatus status = runtime.validate();
				if(status.isOK()){
					synchronized(this){
						if (runtimes == null){
							init();
						}
						// Replaces any runtime already stored under that version, whereas init
						// keeps the first one it meets.
						runtimes.put(runtime.getVersion(), runtime);
					}
					// Listeners run after the lock is released, so a slow listener does not block
					// other threads using the registry.
					notifyListeners(new runtimeChangedEvent(this));
				}
				return status;
			}
			
			@Override
            public void removeRuntime(ExtendedVersion version) {
				synchronized(this){
					if (runtimes == null){
						init();
					}
					runtimes.remove(version);
				}
				// Listeners are notified even when no runtime had that version.
				notifyListeners(new runtimeChangedEvent(this));
			}
			
            @Override
            public void addListener(IRuntimeRegistryListener listener) {
            	// addIfAbsent stops a listener being registered twice; the copy-on-write list lets
            	// notifyListeners iterate a snapshot while listeners change.
            	listeners.addIfAbsent(listener);
			}

            @Override
            public void removeListener(IRuntimeRegistryListener listener) {
            	listeners.remove(listener);
			}

			private void notifyListeners(runtimeChangedEvent event){
				for(IRuntimeRegistryListener next : listeners){
					next.runtimeChanged(event);
				}
			}

            private void init() {
                runtimes = new HashMap<ExtendedVersion, IRuntimeDescriptor>();
                // Any value set before the map was built is discarded here, then rederived from
                // the current install below.
                currentRuntime = null;
            	for (Supplier<IProvider> next : Iterables.concat(providers.values())) {
            		IProvider provider = next.get();
            		if(provider != null){
            			for(IRuntimeDescriptor descriptor : provider.getRuntimes()){
            				// Only a severity of exactly OK counts; INFO or WARNING descriptors
            				// are skipped.
            				if(descriptor.validate().getSeverity() == IStatus.OK){
            					// Providers are visited highest priority first. For the same
            					// version, the higher-priority provider's descriptor is
            					// therefore kept.
            					if(!runtimes.containsKey(descriptor.getVersion())){
            						runtimes.put(descriptor.getVersion(), descriptor);
            					}
            				}
            			}
            		}
            	}
            	// If the current install's version matches no stored runtime, Map.get leaves
            	// currentRuntime null.
            	if (null != QNXIdePlugin.getCurrentInstall(null)) {
                	currentRuntime = runtimes.get(ExtendedVersion.parseString(QNXIdePlugin.getCurrentInstall(null).getVersion()));
                }
            }
			
			/**
			 * Creates and stores the list for a priority on first request, so callers can always
			 * add to the result.
			 */
			Collection<Supplier<IProvider>> getProviders(Priority prio) {
				Collection<Supplier<IProvider>> result = providers.get(prio);
				if (result == null) {
					result = Lists.newArrayListWithCapacity(2);
					providers.put(prio, result);
				}
				return result;
			}
			
			private class Reader extends RegistryReader {

				private static final String EXT_POINT = "runtimes";
				private static final String E_PROVIDER = "provider";
				private static final String A_CLASS = "class";
				private static final String A_PRIORITY = "priority";

				Reader() {
					super(QNXIdePlugin.getUniqueIdentifier(), EXT_POINT);
				}
				
				@Override
				protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
					boolean result = false;
					// Every provider element returns true, even without a class attribute; a
					// supplier is registered only when className is non-null, under the priority
					// attribute, which defaults to NORMAL.
					if (E_PROVIDER.equals(config.getName())) {
						result = true;
						String className = requireAttribute(config, A_CLASS);
						String prio = getAttribute(config, A_PRIORITY, Priority.NORMAL.name());
						if (className != null) {
							Supplier<IProvider> dumyProviders = createLazyExtension(config, A_CLASS, IProvider.class);
							getProviders(Priority.getPriority(prio)).add(dumyProviders);
						}
					}
					return result ;
				}
			}
		};
	}
	
	public static interface IRuntimeRegistryListener extends EventListener {
		void runtimeChanged(final runtimeChangedEvent event);
	}
	
	public static final class runtimeChangedEvent extends EventObject {

		private static final long serialVersionUID = 1L;

		runtimeChangedEvent(IRuntimeRegistry source) {
			super(source);
		}
		
        @Override
        public IRuntimeRegistry getSource(){
            // The constructor only accepts an IRuntimeRegistry, so this cast always holds.
            return (IRuntimeRegistry)super.getSource();
        }
	}
}
