package com.alrarix.tools.bbt.core.sdk;

import com.alrarix.tools.bbt.core.BlackBerryTabletHostConfiguration;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.model.BlackBerryTabletXML;
import com.alrarix.tools.bbt.core.packaging.AbstractBarPackagerTool;
import com.alrarix.tools.bbt.core.permissions.IPermissionSet;
import com.alrarix.tools.bbt.core.signing.BarSignerTool;
import com.alrarix.tools.bbt.core.signing.ISigningCredentialsProviderRegistry;
import com.alrarix.tools.bbt.core.utils.RegistryReader;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IAdapterFactory;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IPath;

/**
 * Describes a BlackBerry Tablet platform SDK.
 *
 */
public interface IBlackBerryTabletSDKDescriptor extends IAdaptable {

    // Attributes

    ISDKKind getPlatformKind();

    String getName();

    String getVersion();

    IPath getBasePath();

    IPath getToolsPath();

    BarSignerTool getBarSigner();

    AbstractBarPackagerTool getBarPackager();

    String getBarPackagerVersion();

    BarDeployerTool getBarDeployer();

    IBlackBerryTabletSDKValidator getValidator();

    IPermissionSet getPermissions();

    BlackBerryTabletXML getBlackBerryTabletXML(IResource resource);

    /**
     * Provides or finds existing descriptors for BlackBerry Tablet platform SDKs.
     * <p>
     * For a given platform kind or project, a specific SDK may be desired (e.g. for creating a
     * project in the user preferences or wizard)
     * </p>
     */
    public interface IProvider {
        /**
         * @return the platform kind provided
         */
        ISDKKind getPlatformKind();

        /**
         * @param project
         *            project to create a descriptor for, or {@code null} if not relevant to a
         *            specific project.
         * @return an SDK from the receiver or {@code null}.
         */
        IBlackBerryTabletSDKDescriptor getSDKDescriptor(IProject project);

        /**
         * Set the host configuration for this provider
         *
         * @param hostConfiguration
         */
        void setHostConfiguration(BlackBerryTabletHostConfiguration hostConfiguration);

        /**
         * Set the signing credential registry for this provider
         *
         * @param signingCredentialsRegistry
         */
        void setSigningCredentialsRegistry(ISigningCredentialsProviderRegistry signingCredentialsRegistry);

        /**
         * Set the SDK descriptor registry for this provider
         *
         * @param registry
         */
        void setRegistry(IRegistry registry);
    }

    /**
     * Holds the descriptors of all the available SDK platforms on the workstation and can locate a
     * specific SDK that satisfies criterias.
     */
    interface IRegistry {
        /**
         * Created when the interface is first initialized. The Impl constructor reads the "sdks"
         * extension point at that moment, so all providers are registered before any lookup can
         * run.
         */
        IRegistry INSTANCE = new Impl(); //$codepro.audit.disable staticFieldNamingConvention

        /**
         * Finds a SDK that provides tools for the given platform
         *
         * @param kind
         *            the kind of platform to find a descriptor for, or {@code null} to find a
         *            descriptor for any platform. If the same project restricts the platform then
         *            only an SDK of this kind may be returned.
         * @param project
         *            the project to find a descriptor for, or {@code null} if not relevant to any
         *            project.
         * @return the descriptor, or {@code null} if none found for the specified kind.
         */
        IBlackBerryTabletSDKDescriptor getSDK(ISDKKind kind, IProject project);

        /**
         * Finds a valid SDK that provides tools for the given platform
         *
         * @param kind
         *            the kind of platform to find a descriptor for, or {@code null} to find a
         *            descriptor for any platform. If the same project restricts the platform then
         *            only an SDK of this kind may be returned.
         * @param project
         *            the project to find a descriptor for, or {@code null} if not relevant to any
         *            project.
         * @return the descriptor, or {@code null} if none found for the specified kind.
         */
        IBlackBerryTabletSDKDescriptor getValidSDK(ISDKKind kind, IProject project);

        /**
         * Add a listener for SDK changes
         *
         * @param listener
         */
        void addListener(IRegistryListener listener);

        /**
         * Remove a listener for SDK changes
         *
         * @param listener
         */
        void removeListener(IRegistryListener listener);

        /**
         * Notify listeners of a change to a provider
         *
         * @param provider
         */
        void providerChanged(IProvider provider);

        /**
         * @return the ID of the provider that supplied a SDK descriptor previously returned from
         *         {@link #getSDK(ISDKKind, IProject)}.
         */
        String getProviderID(IBlackBerryTabletSDKDescriptor sdk);

        /**
         * Implementation of the SDK descriptor registry.
         *
         */
        class Impl implements IRegistry {

            /**
             * Priority under which a {@link IProvider provider} may be registered. Priority can only
             * break ties between mutually exclusive alternatives. These are provided by different
             * providers and expected to satisfy exactly the same requests.
             * <p>
             * E.g. there may be more than one provider that can produce a descriptor for a specific
             * project platform. The provider with the highest priority will be consulted first.
             * </p>
             */
            private enum Priority {
                /**
                 * Declaration order is the lookup order. The providers EnumMap iterates by
                 * ordinal, so HIGHEST providers are consulted first and LOWEST last.
                 */
                HIGHEST, HIGH, NORMAL, //$codepro.audit.disable enumeratesArrayIndices, redundantNames
                LOW, LOWEST;

                /**
                 * Maps an extension's priority attribute to a constant, ignoring case, so "high"
                 * and "HIGH" are the same. A null name or one outside the five constants gives
                 * NORMAL.
                 */
                static Priority getPriority(String prio) {
                    Priority result = null;
                    try {
                        result = (prio == null) ? null : Priority.valueOf(prio.toUpperCase(Locale.ENGLISH));
                    } catch (IllegalArgumentException e) {
                        result = null;
                    }
                    if (result == null) {
                        result = NORMAL;
                    }
                    return result;
                }
            }

            // Mapping from priority to alternative providers at that priority (most likely just
            // one).
            private final Map<Priority, Collection<Reader.ExtDescriptor>> providers = new EnumMap<Priority, Collection<Reader.ExtDescriptor>>(
                    Priority.class);

            /**
             * One host configuration and one signing credentials registry are shared by every
             * provider. cacheSDK hands both to a provider before each request.
             */
            private final BlackBerryTabletHostConfiguration hostConfig = new BlackBerryTabletHostConfiguration();
            private final ISigningCredentialsProviderRegistry signingCredentialsRegistry = new ISigningCredentialsProviderRegistry.Impl();
            /**
             * Remembers which provider last answered for a platform kind. Only non-null kinds are
             * ever stored as keys.
             */
            private final Map<ISDKKind, Reader.ExtDescriptor> cachedProviders = new HashMap<ISDKKind, Reader.ExtDescriptor>();
            private List<IRegistryListener> listeners = new ArrayList<IRegistryListener>();
            /**
             * Weak keys let descriptors be collected once callers drop them, and their provider
             * IDs go with them.
             */
            private Map<IBlackBerryTabletSDKDescriptor, String> providerIDs = new WeakHashMap<IBlackBerryTabletSDKDescriptor, String>();

            Impl() {

                // Field initializers have already run at this point, so the providers map exists
                // when the reader fills it.
                new Reader().readRegistry();
            }

            /*
             * (non-Javadoc)
             *
             * @see
             * com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistry#getSDK(com.alrarix
             * .tools.bbt.core.sdk.ISDKKind, org.eclipse.core.resources.IProject)
             */
            @Override
            public IBlackBerryTabletSDKDescriptor getSDK(ISDKKind kind, IProject project) {
                return getSDK(kind, project, false);
            }

            /*
             * (non-Javadoc)
             *
             * @see
             * com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistry#getValidSDK(com
             * .qnx.tools.bbt.core.sdk.ISDKKind, org.eclipse.core.resources.IProject)
             */
            @Override
            public IBlackBerryTabletSDKDescriptor getValidSDK(ISDKKind kind, IProject project) {
                return getSDK(kind, project, true);
            }

            /**
             * Lookup order is the provider cached for the kind, then the registered providers one
             * priority level at a time. The first non-null result wins. With valid set,
             * descriptors that fail validation are skipped.
             */
            private IBlackBerryTabletSDKDescriptor getSDK(ISDKKind kind, IProject project,
                    boolean valid) {
                IBlackBerryTabletSDKDescriptor result = null;

                // PERFORMANCE: cache results by platform kind
                Reader.ExtDescriptor cached = cachedProviders.get(kind);
                // No null key is ever cached, so a null kind always misses here.
                if (cached != null) {
                    result = cacheSDK(cached, kind, project, valid);
                }
                if (result == null && kind == null) {
                    result = findSDKDescriptor(cachedProviders.values(), kind, project, valid);
                }

                // Fall back to the registered providers, highest priority first
                if (result == null) {
                    for (Collection<Reader.ExtDescriptor> foo : providers.values()) {
                        result = findSDKDescriptor(foo, kind, project, valid);
                        if (result != null) {
                            break;
                        }
                    }
                }

                return result;
            }

            /**
             * Walks the given providers in order, skipping those that cannot be obtained or whose
             * platform kind differs from a non-null kind. A null kind accepts any provider.
             */
            private IBlackBerryTabletSDKDescriptor findSDKDescriptor(
                    Collection<Reader.ExtDescriptor> foo, ISDKKind kind,
                    IProject project, boolean valid) {
                for (Reader.ExtDescriptor desc : foo) {
                    if (kind != null) {
                        IProvider provider = desc.get();
                        if (provider == null || !provider.getPlatformKind().equals(kind)) {
                            continue;
                        }
                    }
                    IBlackBerryTabletSDKDescriptor result = cacheSDK(desc, kind, project, valid);
                    if (result != null) {
                        return result;
                    }
                }
                return null;
            }

            /**
             * Asks one provider for a descriptor and updates the kind cache. Returns null when the
             * provider cannot be obtained, supplies nothing, or fails validation while valid is
             * set.
             */
            private IBlackBerryTabletSDKDescriptor cacheSDK(Reader.ExtDescriptor desc, ISDKKind kind,
                    IProject project, boolean valid) {
                IBlackBerryTabletSDKDescriptor result = null;
                IProvider provider = desc.get();
                if (provider != null) {
                    // The setters run on every request, so each provider always sees the shared
                    // host configuration, the shared signing registry and this registry.
                    provider.setHostConfiguration(hostConfig);
                    provider.setSigningCredentialsRegistry(signingCredentialsRegistry);
                    provider.setRegistry(this);
                    result = provider.getSDKDescriptor(project);

                    // check validity if requested
                    if (result != null && valid) {
                        // A provider is cached only after its descriptor validates. A failing one
                        // is evicted, so the next lookup for that kind rescans the providers.
                        if (result.getValidator().validate().isOK()) {
                            if (kind != null) {
                                cachedProviders.put(kind, desc);
                            }
                        } else {
                            result = null;
                            cachedProviders.remove(kind);
                        }
                    } else if (kind != null) {
                        cachedProviders.put(kind, desc);
                    }

                }
                if (result != null) {
                    // Recorded so getProviderID can map the descriptor back to the extension that
                    // produced it.
                    providerIDs.put(result, desc.getID());
                }
                return result;
            }

            /**
             * Creates the bucket for a priority on first use. Capacity 2 because one or two
             * providers per level are expected.
             */
            Collection<Reader.ExtDescriptor> getProviders(Priority prio) {
                Collection<Reader.ExtDescriptor> result = providers.get(prio);
                if (result == null) {
                    result = new ArrayList<Reader.ExtDescriptor>(2);
                    providers.put(prio, result);
                }
                return result;
            }

            /*
             * (non-Javadoc)
             *
             * @see
             * com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistry#addListener(com
             * .qnx.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistryListener)
             */
            @Override
            public void addListener(IRegistryListener listener) {
                // No duplicate check is made. A listener added twice is notified twice, and each
                // remove call drops one registration.
                listeners.add(listener);
            }

            /*
             * (non-Javadoc)
             *
             * @see
             * com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistry#removeListener
             * (com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistryListener)
             */
            @Override
            public void removeListener(IRegistryListener listener) {
                listeners.remove(listener);
            }

            /*
             * (non-Javadoc)
             *
             * @see com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IRegistry#
             * providerChanged
             * (com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor.IProvider)
             */
            @Override
            public void providerChanged(IProvider provider) {
                // The list is iterated directly, so a listener must not add or remove listeners
                // from sdkChanged. Changing the list here throws ConcurrentModificationException.
                for (IRegistryListener listener : listeners) {
                    listener.sdkChanged(provider.getPlatformKind());
                }
            }

            @Override
            public String getProviderID(IBlackBerryTabletSDKDescriptor sdk) {
                // Null for a descriptor this registry never returned.
                return providerIDs.get(sdk);
            }

            /**
             * Reads and instantiates extension points under the {@code "com.alrarix.tools.bbt.core"}
             * plugin and {@code "sdks"} extension point.
             * <p>
             * Descriptors refer to a specific {@link IProvider provider} class and the {@link ISDKKind
             * platform} for which it can be used. They are registered under a specific level of priority
             * so that the registry is able to present the most relevant providers first.
             * </p>
             *
             */
            private class Reader extends RegistryReader {
                private static final String EXT_POINT = "sdks"; //$NON-NLS-1$
                private static final String E_PROVIDER = "provider"; //$NON-NLS-1$
                private static final String A_CLASS = "class"; //$NON-NLS-1$
                private static final String A_PRIORITY = "priority"; //$NON-NLS-1$

                Reader() {
                    super("com.alrarix.tools.bbt.core", EXT_POINT); //$NON-NLS-1$
                }

                @Override
                protected boolean doAdd(IConfigurationElement config, String extensionID,
                        String extensionName) {
                    boolean result = false;
                    // Only "provider" elements are claimed, and any other element returns false. A
                    // provider element without a class attribute is still claimed but never
                    // registered.
                    if (E_PROVIDER.equals(config.getName())) {
                        result = true;
                        String className = requireAttribute(config, A_CLASS);
                        // A missing priority attribute defaults to NORMAL.
                        String prio = getAttribute(config, A_PRIORITY, Priority.NORMAL.name());
                        if (className != null) {
                            // Reader is an inner class, so this call adds to the enclosing Impl's
                            // providers map.
                            getProviders(Priority.getPriority(prio)).add(
                                    createExtDescriptor(config, A_CLASS));
                        }
                    }
                    return result;
                }

                private ExtDescriptor createExtDescriptor(IConfigurationElement config,
                        String attributeName) {
                    return new ExtDescriptor(config, attributeName);
                }

                /**
                 * Instantiates an {@link IProvider} from a {@link IConfigurationElement
                 * configuration element}.
                 *
                 * @note Implementation details.
                 */
                class ExtDescriptor extends ExtensionDescriptor<IProvider> {
                    private final String id;

                    protected ExtDescriptor(IConfigurationElement element, String attribute) {
                        super(element, attribute, IProvider.class);
                        id = getExtensionID(element);
                    }

                    String getID() {
                        return id;
                    }

                    private String getExtensionID(IConfigurationElement element) {
                        // The ID is the extension's unique identifier. Extensions without one fall
                        // back to the contributor name plus ".sdk", e.g. contributor "my.plugin"
                        // gives "my.plugin.sdk", and a null name gives "null.sdk".
                        String result = element.getDeclaringExtension().getUniqueIdentifier();
                        if (result == null) {
                            result = new StringBuilder(String.valueOf(element.getDeclaringExtension()
                                    .getContributor().getName())).append(".sdk").toString();
                        }
                        return result;
                    }
                }
            }
        }
    }

    interface IRegistryListener {
        void sdkChanged(ISDKKind platformKind);
    }

    class AdapterFactory implements IAdapterFactory {

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.core.runtime.IAdapterFactory#getAdapter(java.lang.Object,
         * java.lang.Class)
         */
        @Override
        public Object getAdapter(Object adaptableObject, Class adapterType) {
            Object result = null;
            // An object already of the requested type is returned unchanged.
            if (adapterType.isInstance(adaptableObject)) {
                result = adaptableObject;
            } else if (adaptableObject instanceof IResource) {
                if (adapterType == IBlackBerryTabletSDKDescriptor.class) {
                    // A resource adapts to the SDK of its project, for any platform kind and
                    // without validation. A resource with no project, such as the workspace root,
                    // gets null.
                    IProject project = ((IResource)adaptableObject).getProject();
                    if (project != null) {
                        result = IRegistry.INSTANCE.getSDK(null, project);
                    }
                }
            }
            return result;
        }

        /*
         * (non-Javadoc)
         *
         * @see org.eclipse.core.runtime.IAdapterFactory#getAdapterList()
         */
        @Override
        public Class[] getAdapterList() {
            // Only descriptor adaptation is advertised, matching what getAdapter produces for
            // resources.
            return new Class[] {IBlackBerryTabletSDKDescriptor.class};
        }

    }
}
