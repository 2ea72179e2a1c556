package com.alrarix.tools.bbt.core.sdk;

import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.model.BlackBerryTabletXML;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool;
import com.alrarix.tools.bbt.core.permissions.IPermissionSet;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.signing.ISigningCredentialsProviderRegistry;
import com.alrarix.tools.bbt.core.utils.RegistryReader;
import com.alrarix.tools.bbt.internal.core.utils.Adaptables;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;

/**
 * Descriptor of an installed SDK tree.
 * 
 */
public interface IBlackBerryTabletSDKDescriptor extends IAdaptable {

	/**
	 * Registry for retrieving the platform specific {@link IBlackBerryTabletSDKDescriptor}s
	 */
	public interface IRegistry {
		
		/**
		 * Static instance of the SDK registry. It is populated from the
		 * providers contributed to the sdks extension point.
		 * 
		 */
		public static final IRegistry INSTANCE = new Impl();

		
		/**
		 * Retrieve the {@link IBlackBerryTabletSDKDescriptor} associated with the given
		 * Platform kind for the given project. If the kind is null, an SDK of any kind
		 * may be returned.
		 * 
		 * This does <b>not</b> verify if an SDK is valid.
		 * 
		 * @param kind Platform target kind
		 * @param project A project to get the correct SDK from
		 * @return SDK descriptor or null if no SDK was found
		 */
		IBlackBerryTabletSDKDescriptor getSDK(ISDKKind kind, IProject project);
		
		/**
		 * Identical to {@link #getSDK(ISDKKind, IProject)} but only valid SDKs
		 * will be returned.
		 */
		IBlackBerryTabletSDKDescriptor getValidSDK(ISDKKind kind, IProject project);
		
		void addListener(IRegistryListener listener);

		void removeListener(IRegistryListener listener);

		void providerChanged(IBlackBerryTabletSDKDescriptor.IProvider provider);
		
		/**
		 * Get the extension id of the provider that an SDK descriptor was obtained from
		 * 
		 * @param descriptor
		 * @return the extension id or null if unknown
		 */
		String getProviderID(IBlackBerryTabletSDKDescriptor descriptor);
		
		/**
		 * Get an iterator over all available valid SDKs that match
		 * the given {@link ISDKKind}.
		 * 
		 * @param kind The kind of platform, or null for any kind. 
		 * @return An Iterable containing all the available {@link IBlackBerryTabletSDKDescriptor}. 
		 */
		Iterable<IBlackBerryTabletSDKDescriptor> getValidSDKs(ISDKKind kind);

		/**
		 * Built once for INSTANCE; the constructor reads all providers from the sdks extension
		 * point.
		 */
		public static class Impl implements IRegistry {

			/*
			 * NOTE: The order in the enum is the order in which the providers
			 * will be consulted
			 */
			private enum Priority {
				/**
				 * Highest priority
				 */
				HIGHEST, /**
				 * High priority
				 */
				HIGH, /**
				 * Normal priority
				 */
				NORMAL, /**
				 * Low priority
				 */
				LOW, /**
				 * Lowest priority
				 */
				LOWEST;

				/**
				 * The name is matched case-insensitively, so "high" gives HIGH. A null or unknown
				 * name falls back to NORMAL.
				 */
				static Priority getPriority(String prio) {
					Priority result = null;
					try {
						result = ((prio == null) ? null : Priority.valueOf(prio.toUpperCase(Locale.ENGLISH)));
					} catch (IllegalArgumentException e) {
						result = null;
					}
					if (result == null)
						result = NORMAL;
					return result;
				}
			}
			
			/**
			 * EnumMap iterates in enum declaration order, so buckets are consulted from HIGHEST to
			 * LOWEST.
			 */
			private final Map<Priority, Collection<Reader.ExtDescriptor>> providers = new EnumMap<Priority, Collection<Reader.ExtDescriptor>>(Priority.class);
			
			/**
			 * Remembers, per platform kind, the provider that last served a lookup, so it is tried
			 * first next time.
			 */
			private final Map<ISDKKind, Reader.ExtDescriptor> cachedProviders = new HashMap<ISDKKind, Reader.ExtDescriptor>();

			private List<IRegistryListener> listeners = new ArrayList<IRegistryListener>();

			/**
			 * Weak keys let descriptors be collected; once a descriptor is gone, getProviderID
			 * returns null for it.
			 */
			private Map<IBlackBerryTabletSDKDescriptor, String> providerIDs = new WeakHashMap<IBlackBerryTabletSDKDescriptor, String>();

			private final BlackBerryTabletHostConfiguration hostConfig = new BlackBerryTabletHostConfiguration();
			
			private final ISigningCredentialsProviderRegistry signingCredentialsRegistry = new ISigningCredentialsProviderRegistry.Impl();
			
			/**
			 * Field initializers have already run, so providers exists when doAdd fills the
			 * buckets during this read.
			 */
			Impl() {
				new Reader().readRegistry();
			}
			
			
			@Override
			public IBlackBerryTabletSDKDescriptor getSDK(ISDKKind kind, IProject project) {
				return getSDK(kind, project, false);
			}
			
			@Override
			public IBlackBerryTabletSDKDescriptor getValidSDK(ISDKKind kind, IProject project) {
				return getSDK(kind, project, true);
			}

			
			/**
			 * Lookup order: first the provider cached for the kind, then for a null kind a search
			 * across the cached providers, and finally every priority bucket in order. The first non-null
			 * descriptor wins.
			 */
			private IBlackBerryTabletSDKDescriptor getSDK(ISDKKind kind, IProject project, final boolean valid) {
				IBlackBerryTabletSDKDescriptor result = null;
				
				//First try any cached SDK descriptor for the given kind
				Reader.ExtDescriptor cached = cachedProviders.get(kind);
				if (cached != null) {
					result = cacheSDK(cached, kind, project, valid);
				}
				
				//If kind was null (unknown) then look for the best SDK
				//of any kind.
				if (result == null && kind == null) {
					result = findSDKDescriptor(cachedProviders.values(), kind, project, valid);
				}
				
				//Cached SDK was not good enough so instead
				//iterate over all registered providers to find a good
				//SDK descriptor.
				if (result == null) {
					// The buckets are walked in priority order, so a higher priority provider
					// always beats a lower one.
					for (Collection<Reader.ExtDescriptor> bucket : providers.values()) {
						result = findSDKDescriptor(bucket, kind, project, valid);
						if (result != null)
							break;
					}
				}
				
				return result;
			}
			
			private IBlackBerryTabletSDKDescriptor findSDKDescriptor(
					Collection<Reader.ExtDescriptor> cached,
					ISDKKind kind,
					IProject project,
					final boolean valid) 
			{
				IBlackBerryTabletSDKDescriptor result = null;
				//Find best SDK descriptor suited for kind (any), in the given order
				for (Reader.ExtDescriptor desc : cached) {						
					//Must match kind if not null
					if(kind != null && (desc.get() == null || !desc.get().getPlatformKind().equals(kind)))
						continue;
					
					// For a null kind every provider is a candidate, and the first one that
					// yields a descriptor is returned.
					result = cacheSDK(desc, kind, project, valid);
					
					if(result != null)
						return result;
				}
				return null;
			}


			/*
			 * Initializes and validates the SDK descriptor given by the extension 
			 * descriptor then caches the provider and returns the SDK
			 * or null if it is not valid and its provider was not cached.
			 */
			private IBlackBerryTabletSDKDescriptor cacheSDK(Reader.ExtDescriptor desc, ISDKKind kind, IProject project,
					final boolean valid)
			{
				IBlackBerryTabletSDKDescriptor result = null;
				final IProvider provider = desc.get();
				if (provider != null) {
					// The shared host configuration, signing registry and this registry are pushed
					// into the provider on every lookup, before it is asked for a descriptor.
					provider.setHostConfiguration(hostConfig);
					provider.setSigningCredentialsRegistry(signingCredentialsRegistry);
					provider.setRegistry(this);
					// The project-specific SDK is preferred; the default SDK, requested with a
					// null project, is used only when the provider has none for the project.
					result = provider.getSDKDescriptor(project);
					if (result == null) {
						result = provider.getSDKDescriptor(null);
					}
					// When validity is requested, the validator runs on every lookup; the outcome
					// is not cached.
					if (result != null && valid && !result.getValidator().validate().isOK()) {
						//SDK was not valid. Do not cache provider.
						result = null;
						// A provider whose SDK fails validation loses its cache slot, so later
						// lookups for this kind search all buckets again.
						cachedProviders.remove(kind);
					}
					else if (kind != null)
						cachedProviders.put(kind, desc);
				}
				if (result != null)
					providerIDs.put(result, desc.getID());
				return result;
			}

			Collection<Reader.ExtDescriptor> getProviders(Priority prio) {
				Collection<Reader.ExtDescriptor> result = providers.get(prio);
				if (result == null) {
					// Buckets are created on demand, so providers only holds priorities that have
					// at least one contribution.
					result = new ArrayList<Reader.ExtDescriptor>(2);
					providers.put(prio, result);
				}
				return result;
			}

			@Override
			public void addListener(IRegistryListener listener) {
				listeners.add(listener);
			}

			@Override
			public void removeListener(IRegistryListener listener) {
				listeners.remove(listener);
			}

			@Override
			public void providerChanged(IProvider provider) {
				// Listeners are told the platform kind that changed, not which provider changed.
				for (IRegistryListener listener : listeners)
					listener.sdkChanged(provider.getPlatformKind());
			}

			@Override
			public String getProviderID(IBlackBerryTabletSDKDescriptor descriptor) {
				return providerIDs.get(descriptor);
			}
			

			@Override
			public Iterable<IBlackBerryTabletSDKDescriptor> getValidSDKs(ISDKKind kind) {
				final List<IBlackBerryTabletSDKDescriptor> result = new ArrayList<IBlackBerryTabletSDKDescriptor>();
				final Set<ISDKKind> kindsSeen = new HashSet<ISDKKind>();
				
				//Obtain SDKs from the cached providers first.
				//Each kind is collected only once.
				collectValidSDKs(result, kind, kindsSeen, cachedProviders.values());
				
				for (Collection<Reader.ExtDescriptor> providerBucket : providers.values()) {
					collectValidSDKs(result, kind, kindsSeen, providerBucket);
				}
				// Callers get a read-only view; an empty result means no matching provider
				// implements Extension1.
				return Collections.unmodifiableCollection(result);
			}
			
			
			private void collectValidSDKs(Collection<IBlackBerryTabletSDKDescriptor> result, ISDKKind kind, Set<ISDKKind> kindsSeen, Iterable<Reader.ExtDescriptor> exts) {
				for (Reader.ExtDescriptor provider : exts) {
					IProvider.Extension1 ext = Adaptables.adapt(provider.get(), IProvider.Extension1.class);
					//Must match kind if not null
					if(ext != null && (kind == null || kind.equals(ext.getPlatformKind())) && kindsSeen.add(ext.getPlatformKind()))
					{
						for (IBlackBerryTabletSDKDescriptor next : ext.getValidSDKs()) {
							result.add(next);
						}
					}
				}
			}

			private class Reader extends RegistryReader {

				private static final String EXT_POINT = "sdks"; //$NON-NLS-1$

				private static final String E_PROVIDER = "provider"; //$NON-NLS-1$

				private static final String A_CLASS = "class"; //$NON-NLS-1$

				private static final String A_PRIORITY = "priority"; //$NON-NLS-1$

				Reader() {
					super("com.alrarix.tools.bbt.core", EXT_POINT); //$NON-NLS-1$
				}

				@Override
				protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
					boolean result = false;
					if (E_PROVIDER.equals(config.getName())) {
						result = true;
						// A provider element without a class attribute still counts as handled,
						// because result is already true, but no descriptor is registered for it.
						final String className = requireAttribute(config, A_CLASS);
						final String prio = getAttribute(config, A_PRIORITY, Priority.NORMAL.name());

						if (className != null)
							getProviders(Priority.getPriority(prio)).add(createExtDescriptor(config, A_CLASS));
					}
					return result;
				}

				private ExtDescriptor createExtDescriptor(IConfigurationElement config, String attributeName) {
					return new ExtDescriptor(config, attributeName);
				}

				class ExtDescriptor extends ExtensionDescriptor<IProvider> {

					private final String id;

					protected ExtDescriptor(IConfigurationElement element, String attribute) {
						super(element, attribute, IProvider.class);
						this.id = getExtensionID(element);
					}

					String getID() {
						return this.id;
					}

					private String getExtensionID(IConfigurationElement element) {
						String result = element.getDeclaringExtension().getUniqueIdentifier();
						// An extension without an id falls back to the contributor name plus
						// ".sdk", e.g. contributor "a.b" gives "a.b.sdk".
						if (result == null)
							result = element.getDeclaringExtension().getContributor().getName() + ".sdk";
						return result;
					}

				}

			}

		}

	}

	/**
	 * Provider of SDK descriptors, contributed through the sdks extension point.
	 */
	public interface IProvider {
		/**
		 * Get the platform kind of this provider.
		 * 
		 * @return
		 */
		ISDKKind getPlatformKind();

		/**
		 * Note: See {@link AbstractBlackBerryTabletSDKDescriptor} for a
		 * reference implementation.
		 * 
		 * @return an {@link IBlackBerryTabletSDKDescriptor} for the given
		 *         project, or for the default SDK tree when the project is
		 *         <code>null</code>. May return <code>null</code> when no SDK
		 *         can be found.
		 */
		IBlackBerryTabletSDKDescriptor getSDKDescriptor(IProject project);

		/**
		 * Called by the registry to pass the host configuration.
		 * 
		 * @param hostConfiguration
		 */
		void setHostConfiguration(BlackBerryTabletHostConfiguration hostConfiguration);
		
		/**
		 * @param registry
		 *        The registry this provider belongs to 
		 */
		void setRegistry(IRegistry registry);
		
		void setSigningCredentialsRegistry (ISigningCredentialsProviderRegistry signingCredentialsRegistry);

		interface Extension1 extends IProvider {
			/**
			 * @return Iterator over all valid SDKs for this particular platform
			 */
			Iterable<IBlackBerryTabletSDKDescriptor> getValidSDKs();
		}
	}

	public interface IRegistryListener {
		void sdkChanged(ISDKKind kind);
	}

	/**
	 * Extension of the SDK descriptor exposing the target platform version.
	 */
	public interface Extension1 extends IBlackBerryTabletSDKDescriptor {
		String getTargetPlatformVersion();
	}

	/**
	 * Platform kind this SDK targets.
	 */
	public ISDKKind getPlatformKind();

	/**
	 * The name of this SDK when shown to the user
	 */
	public String getName();

	/**
	 * Version of the SDK.
	 */
	public String getVersion();
	
	/**
	 * Parent path of the SDK
	 * 
	 * @return an absolute path to the parent directory of the tool directories
	 *         that make up an SDK
	 */
	public IPath getBasePath();

	/**
	 * Path to the SDK bin
	 * 
	 * @return an absolute path to the subdirectory of the {@link #getBasePath()
	 *         base path} which contains the executables for this SDK tree
	 */
	public IPath getToolsPath();

	/**
	 * @return an instance of the signing tool used by this SDK tree
	 */
	public BarSignerTool getBarSigner();

	/**
	 * @return an instance of the packaging tool used by this SDK tree
	 */
	public AbstractBarPackagerTool getBarPackager();
	
	public String getBarPackagerVersion();
	

	/**
	 * @return an instance of the deployment tool used by this SDK tree
	 */
	public BarDeployerTool getBarDeployer();

	/**
	 * @return a IBlackBerryTabletSDKValidator, which validates this SDK tree
	 *         against the tools required by the signer, packager and deployer.
	 */
	public IBlackBerryTabletSDKValidator getValidator();

	/**
	 * @return the permission set supported by the SDK.
	 */
	public IPermissionSet getPermissions();

	/**
	 * @param context
	 *            XML file or project
	 * @return blackberry-tablet.xml object for the project. The file may not be
	 *         present in the result, or the file may be it, or it may be a file
	 *         under the project root folder.
	 */
	public BlackBerryTabletXML getBlackBerryTabletXML(IResource context);
	

	public class AdapterFactory implements IAdapterFactory {

		@Override
		public Object getAdapter(Object adaptableObject, Class adapterType) {
			Object result = null;
			if (adapterType.isInstance(adaptableObject)) {
				result = adaptableObject;
			} else if (adaptableObject instanceof IResource && adapterType == IBlackBerryTabletSDKDescriptor.class) {
				final IProject project = ((IResource) adaptableObject).getProject();
				// The workspace root has no project, so it adapts to null.
				if (project != null)
					result = IBlackBerryTabletSDKDescriptor.IRegistry.INSTANCE.getSDK(null, project);
			}
			return result;
		}

		@Override
		public Class[] getAdapterList() {
			return new Class[] { IBlackBerryTabletSDKDescriptor.class };
		}
	}

}
