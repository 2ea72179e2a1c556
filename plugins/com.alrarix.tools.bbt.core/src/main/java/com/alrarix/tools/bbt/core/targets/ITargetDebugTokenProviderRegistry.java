package com.alrarix.tools.bbt.core.targets;

import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.utils.RegistryReader;
import com.alrarix.tools.bbt.internal.core.targets.ITargetDebugTokenProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Registry for token providers. 
 *
 */
public interface ITargetDebugTokenProviderRegistry
{
    /**
     * The registry is read once, when INSTANCE is created. Providers are not re-read afterwards.
     */
    public final static ITargetDebugTokenProviderRegistry INSTANCE = //
            new Impl();

    /**
     * Tries to provide debug token for target on BAR deployment. If debug token was not
     * provided by any provider, <code>null</code> is returned.
     * <p>
     * Technically this method runs all providers in sequence until one of them successfully provides debug
     * token (not <code>null</code>).
     * </p>
     * 
     * @param target target    
     * @param deviceInfo device data    
     * @param monitor progress indicator
     * @return debug token 
     * @throws CoreException
     */
     public IDebugToken getDebugToken(ITarget target, DeviceInfo deviceInfo, IProgressMonitor monitor) throws CoreException;

    /**
     * Trivial implementation of the target debug token provider registry.
     * 
     */
    static class Impl implements ITargetDebugTokenProviderRegistry
    {
        // extension point id for tablet targets
        private static final String EXT_PT = "targetDebugTokenProviders";

        // name of the provider element containing target provider class
        private static final String E_PROVIDER = "provider";

        // name of the attribute containing class name
        private static final String A_CLASS = "class";

        // name of the attribute containing the provider id
        private static final String A_ID = "id";

        /**
         * This list is shared with the reader, which fills it and sorts it in place during
         * construction.
         */
        private List<ITargetDebugTokenProvider> providers = new ArrayList<ITargetDebugTokenProvider>();

        private TargetDebugTokenProviderReader reader;

        /**
         * Initialize registry with the contributed tablet target token providers
         */
        private Impl()
        {
            reader = new TargetDebugTokenProviderReader(providers);

            // read extension registry to find (and sort as needed by priority) all the token providers
            reader.readRegistry();
        }

        @Override
        public IDebugToken getDebugToken(ITarget target, DeviceInfo deviceInfo, IProgressMonitor monitor) throws CoreException
        {
            // Providers are asked in ascending priority order and the first non-null token wins. A
            // CoreException from any provider propagates, and later providers are not asked.
            for (ITargetDebugTokenProvider provider : providers)
            {
                IDebugToken token = provider.getDebugToken(target, deviceInfo, monitor);
                if (token != null)
                    return token;
            }

            // Returns null when no provider is registered or when none of them supplies a token.
            return null;
        }

        static class TargetDebugTokenProviderReader extends RegistryReader
        {
            private List<ITargetDebugTokenProvider> providers;

            TargetDebugTokenProviderReader(List<ITargetDebugTokenProvider> providers)
            {
                super("com.alrarix.tools.bbt.core", EXT_PT);
                this.providers = providers;
            }

            protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName)
            {
                boolean result = false;
                if (E_PROVIDER.equals(config.getName()))
                {
                    String clazz = requireAttribute(config, A_CLASS);
                    // Both the class and the id attributes must be present, but only the class is
                    // used to create the provider.
                    String id = requireAttribute(config, A_ID);

                    if (id != null && clazz != null)
                    {
                        providers.add(createExtension(config, A_CLASS, ITargetDebugTokenProvider.class));
                        result = true;
                    }
                }
                return result;
            }

            public void readRegistry()
            {
                super.readRegistry();

                // The list is sorted after all elements are read. Collections.sort is stable, so
                // providers with equal priority keep their read order.
                Collections.sort(providers, new Comparator<ITargetDebugTokenProvider>()
                {
                    public int compare(ITargetDebugTokenProvider o1, ITargetDebugTokenProvider o2)
                    {
                        // Lower values come first: priorities 5, 1, 3 are asked in the order 1, 3,
                        // 5. The subtraction assumes the priorities are close enough not to
                        // overflow an int.
                        return o1.getPriority() - o2.getPriority(); // ascending priority
                    }
                });
            }
        }
    }
}
