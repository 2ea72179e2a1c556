package com.alrarix.tools.bbt.core.signing;

import com.alrarix.tools.bbt.core.utils.RegistryReader;
import com.alrarix.tools.bbt.internal.core.signing.ISigningCredentialsProvider;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.OperationCanceledException;

/*******************************************************************************
 * Provides access to implementations of ISigningCredentialsProvider.
 *
 *******************************************************************************/
public interface ISigningCredentialsProviderRegistry {
    
    /**
     * Returns the keystore password.
     * 
     * @param keystorePath
     *            for which the credentials are being requested.
     * @param attempts
     *            the number of attempts that were made to get credentials.
     * @return the password or <code>null</code> if none could be found.
     * @throws OperationCanceledException
     *             signing operation has been cancelled.
     */
    String getKeyStoreCredentials(String keystorePath, int attempts) throws OperationCanceledException;
    
    /**
     * Returns information required to connect to the CSK signing service.
     * 
     * @param attempts
     *            the number of attempts that were made to get credentials.
     * @return the information required to connect to the CSK signing
     *         service or <code>null</code> if none could be found.
     * @throws OperationCanceledException
     *             signing operation has been cancelled.
     */
    String getCSKCredentials(int attempts) throws OperationCanceledException;
    
    /**
     * Implementation of the signing credentials provider extension point.
     */
    public static class Impl implements ISigningCredentialsProviderRegistry {
        
        /** Extension point id */
        private static final String EXT_PT = "signingCredentialProviders";   //$NON-NLS-1$
        
        /** Extension point element: provider */
        private static final String E_PROVIDER = "provider";  //$NON-NLS-1$
        
        /** Provider attribute: class */
        private static final String A_CLASS = "class";        //$NON-NLS-1$
        
        /** Provider attribute: id */
        private static final String A_ID = "id";              //$NON-NLS-1$
        
        /**
         * Filled by the reader and sorted by ascending priority. Providers are queried in this
         * order.
         */
        private List<ISigningCredentialsProvider> providers;
        private SigningCredentialsProviderReader reader;
        
        /** Default constructor */
        public Impl() {
            providers = new ArrayList<ISigningCredentialsProvider>();
            reader = new SigningCredentialsProviderReader(providers);
            reader.readRegistry();
        }

        /*
         * @see com.alrarix.tools.bbt.core.signing.ISigningCredentialsProviderRegistry#getKeyStoreCredentials(java.lang.String, int)
         */
        @Override
        public String getKeyStoreCredentials(String keystorePath, int attempts) {
            String password = null;
            for (ISigningCredentialsProvider provider : providers) {
                // A provider is skipped once attempts exceeds its maximum. For example, with a
                // maximum of 3, the fourth attempt skips it. The first non-null password wins, and
                // null means every eligible provider declined.
                if (attempts > provider.getMaximumAttempts()) {
                    continue;
                }
                password = provider.getKeyStoreCredentials(keystorePath);
                if (password != null) {
                    return password;
                }
            }
            return null;
        }

        /*
         * @see com.alrarix.tools.bbt.core.signing.ISigningCredentialsProviderRegistry#getCSKCredentials(int)
         */
        @Override
        public String getCSKCredentials(int attempts) {
            String authtoken = null;
            // Same selection rule as for keystore passwords: attempts above a provider's maximum
            // skip it, and the first non-null token wins.
            for (ISigningCredentialsProvider provider : providers) {
                if (attempts > provider.getMaximumAttempts()) {
                    continue;
                }
                authtoken = provider.getCSKCredentials();
                if (authtoken != null) {
                    return authtoken;
                }
            }
            return null;
        }
        
        /** Registry reader for signing credentials providers. */
        static class SigningCredentialsProviderReader extends RegistryReader {
            
            private List<ISigningCredentialsProvider> providers;

            SigningCredentialsProviderReader(List<ISigningCredentialsProvider> providers) {
                super("com.alrarix.tools.bbt.core", EXT_PT); //$NON-NLS-1$
                this.providers = providers;
            }

            @Override
            protected boolean doAdd(IConfigurationElement element, String extensionDeclaringID,
                    String label) {
                boolean okay = false;
                if (E_PROVIDER.equals(element.getName())) {
                    // Both attributes are required. If either is missing, the element adds nothing
                    // and doAdd reports false.
                    String clazz = requireAttribute(element, A_CLASS);
                    String id = requireAttribute(element, A_ID);
                    if (id != null && clazz != null) {
                        providers.add(createExtension(element, A_CLASS,
                            ISigningCredentialsProvider.class));
                        okay = true;
                    }
                }
                return okay;
            }
            
            public void readRegistry() {
                super.readRegistry();
                // Sorting happens after all extensions are read, so a lower priority value is
                // asked first. Collections.sort is stable, so ties keep registry order.
                Collections.sort(providers, new Comparator<ISigningCredentialsProvider>() {
                    @Override
                    public int compare(ISigningCredentialsProvider o1, ISigningCredentialsProvider o2) {
                        return o1.getPriority() - o2.getPriority();
                    }});
            }
        }
    }
}
