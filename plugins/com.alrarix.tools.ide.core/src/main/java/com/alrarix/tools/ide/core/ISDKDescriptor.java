/*
 * Describes an SDK install, its host and target paths and the environment used to spawn builds,
 * plus a registry of SDK providers contributed to the plugin's "sdks" extension point. The
 * registry caches no SDKs: each query calls the provider suppliers again in priority order,
 * skipping those that yield null. Its constructor also subscribes to install selection changes and
 * re-announces each one to SDK listeners as an SDKChangedEvent carrying the project.
 */
package com.alrarix.tools.ide.core;

import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.utils.RegistryReader;

import java.util.Collection;
import java.util.EventListener;
import java.util.EventObject;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;

public interface ISDKDescriptor {

	String getVersion();
	String getName();

	IPath getHostPath();
	IPath getTargetPath();
	
	List<String> getTargetLibPaths(IProject project);

	/**
	 * Return the complete environment which should be used to spawn the build
	 * application.
	 * 
	 */
	Map<String, String> getSpawnEnvironmentMap();
	/**
	 * AbstractSDKDescriptor joins host bin directories, java.home/bin and the current PATH with
	 * the path separator; e.g. host /q on Linux gives
	 * "/q/usr/bin:/q/bin:/q/usr/sbin:/q/sbin:<java>/bin:<PATH>".
	 */
	String getSpawnPathEnv();

	/**
	 * AbstractSDKDescriptor fills PATH, QNX_HOST, QNX_TARGET and MAKEFLAGS, plus the library path
	 * variable except on Windows.
	 */
	Map<String, String> getRequiredQNXEnvironment();
	
	String getLibPathEnvName();
    String getSpawnLibpathEnv();
	/**
	 * AbstractSDKDescriptor yields "-I" plus target/usr/include, e.g. target /t gives
	 * "-I/t/usr/include".
	 */
	String getMakeflags();

	String[] getBinPaths();
    String[] getLibPaths();

	public static interface IProvider {
		
        /**
		 * Initializes the QNX Bundle this provider represents.
		 * 
		 * @param config
		 *            the config object holding the installation settings.
		 */
	    void init(QnxConfig config);
	    	
	    /**
	     * Return the SDK descriptor associated to the given project. If <code>null</code> is provided, this will
	     * return the descriptor related to the current install. 
	     * @param project
	     * @return {@code null} is no SDK is associated with the project
	     */
	    ISDKDescriptor getSDKDescriptor(IProject project);
	    
	    /**
	     * Return the path of the qconfig relative to the current install
	     */
	    String getQNXConfigurationLocation();
	    
	    /**
	     * Return the list of all SDKs provided by this provider.
	     */
	    Iterable<ISDKDescriptor> getSDKDescriptors();
	}
	
	public static interface IRegistry{
		
		/**
		 * Built when the interface is initialised, which calls QNXIdePlugin.getDefault() at that
		 * moment.
		 */
		public static final IRegistry INSTANCE = new Impl();
		
		void initSDKs(QnxConfig config);
		/**
		 * Return the SDK descriptor associated to the given project by the first
		 * provider that knows one.
		 * @param project
		 * @return {@code null} if no provider returns an SDK for the project
		 */
		ISDKDescriptor getSDK(IProject project);
		Iterable<ISDKDescriptor> getSDKs();
		Iterable<IProvider> getSDKProviders();

		void addSDKChangedListener(ISDKChangedListener listener);
		void removeSDKChangedListener(ISDKChangedListener listener);
		
		static class Impl implements IRegistry{
			
			/**
			 * EnumMap iteration follows Priority declaration order, so HIGHEST providers are
			 * visited first.
			 */
			private final Map<Priority, Collection<Supplier<IProvider>>> providers = Maps.newEnumMap(Priority.class);
			private final CopyOnWriteArrayList<ISDKChangedListener> listeners = new CopyOnWriteArrayList<ISDKChangedListener>();
			
			Impl() {
				new Reader().readRegistry();
				QNXIdePlugin.getDefault().addInstallSelectionListener(new IInstallSelectionListener(){

					@Override
					public void installSelectionChanged(final InstallSelectionEvent event) {
						notifyListeners(new ISDKDescriptor.SDKChangedEvent(Impl.this, event.getProject()));
					}
				});
			}
			
			@Override
			public void initSDKs(QnxConfig config){
	        	// Every provider from getSDKProviders receives the same config, in priority order.
	        	for(IProvider next : getSDKProviders()){
	        		next.init(config);
	        	}
			}
	
			@Override
			public ISDKDescriptor getSDK(IProject project){
				ISDKDescriptor result = null;
	        	Iterator<Supplier<IProvider>> iter = Iterables.concat(providers.values()).iterator();
				// Stops at the first non-null descriptor, so a higher-priority provider hides
				// lower ones for the same project; with no match the result stays null.
				while(result == null && iter.hasNext()){
					IProvider next = iter.next().get();
					if(next != null){
						result = next.getSDKDescriptor(project);
					}
				}
				return result;
			}
	        
			@Override
			public Iterable<IProvider> getSDKProviders(){
	        	// Builds a new immutable list on every call, invoking each supplier again.
	        	ImmutableList.Builder<IProvider> result = ImmutableList.builder();
	        	for (Supplier<IProvider> next : Iterables.concat(providers.values())) {
	        		IProvider provider = next.get();
	        		if(provider != null){
	        			result.add(provider);
	        		}
	        	}
	        	return result.build();
			}

			Collection<Supplier<IProvider>> getProviders(Priority prio) {
				Collection<Supplier<IProvider>> result = providers.get(prio);
				if (result == null) {
					result = Lists.newArrayListWithCapacity(2);
					providers.put(prio, result);
				}
				return result;
			}
			
			private class Reader extends RegistryReader {

				private static final String EXT_POINT = "sdks";
				private static final String E_PROVIDER = "provider";
				private static final String A_CLASS = "class";
				private static final String A_PRIORITY = "priority";

				Reader() {
					super(QNXIdePlugin.getUniqueIdentifier(), EXT_POINT);
				}
				
				@Override
				protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
					boolean result = false;
					if (E_PROVIDER.equals(config.getName())) {
						result = true;
						String className = requireAttribute(config, A_CLASS);
						String prio = getAttribute(config, A_PRIORITY, Priority.NORMAL.name());
						if (className != null) {
							getProviders(Priority.getPriority(prio)).add(createLazyExtension(config, A_CLASS, ISDKDescriptor.IProvider.class));
						}
					}
					return result ;
				}
			}
			
			private enum Priority {
				HIGHEST, HIGH, NORMAL, LOW, LOWEST;
				
				static Priority getPriority(String prio){
					// Only a null argument reaches NORMAL; an unknown name makes valueOf throw
					// IllegalArgumentException.
					Priority result = prio == null ? null : Priority.valueOf(prio.toUpperCase(Locale.ROOT));
					if(result == null){
						result = NORMAL;
					}
					return result;
				}
			}

			@Override
			public Iterable<ISDKDescriptor> getSDKs() {
	        	ImmutableList.Builder<ISDKDescriptor> result = ImmutableList.builder();
	        	for (Supplier<IProvider> next : Iterables.concat(providers.values())) {
	        		IProvider provider = next.get();
	        		if(provider != null){
	        			// ImmutableList rejects null elements, so a null descriptor from a
	        			// provider throws here.
	        			result.addAll(provider.getSDKDescriptors());
	        		}
	        	}
	        	return result.build();
			}

			@Override
			public void addSDKChangedListener(ISDKChangedListener listener) {
            	listeners.addIfAbsent(listener);				
			}

			@Override
			public void removeSDKChangedListener(ISDKChangedListener listener) {
            	listeners.remove(listener);
			}
            
            /**
             * Listeners run on the caller's thread over a copy-on-write snapshot.
             */
            final void notifyListeners(final SDKChangedEvent event){
            	for(ISDKChangedListener next : listeners){
            		next.sdkChanged(event);
            	}
            }
		}
	}
	interface ISDKChangedListener extends EventListener{
		void sdkChanged(final SDKChangedEvent event);
	}
	
	public static final class SDKChangedEvent extends EventObject{
		
		private static final long serialVersionUID = 1L;
		/**
		 * Taken from InstallSelectionEvent.getProject() when the registry fires the event.
		 */
		private final IProject project;
		
		SDKChangedEvent(IRegistry source, IProject project){
			super(source);
			this.project = project;
		}
		
        @Override
        public IRegistry getSource(){
            return (IRegistry)super.getSource();
        }
        
        public IProject getProject() {
			return project;
		}
	}
}
