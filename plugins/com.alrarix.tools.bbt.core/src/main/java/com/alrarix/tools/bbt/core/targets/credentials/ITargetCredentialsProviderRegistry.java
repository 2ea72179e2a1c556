package com.alrarix.tools.bbt.core.targets.credentials;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.utils.RegistryReader;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.OperationCanceledException;

/**
 * 
 * Registry for credential providers
 * 
 */
public interface ITargetCredentialsProviderRegistry {

	/**
	 * Built once when the interface is initialized. The extension registry is read a single time
	 * and never refreshed.
	 */
	public static ITargetCredentialsProviderRegistry INSTANCE = new Impl();
	
	/**
	 * Queries providers, in priority order, for credentials.  Providers whose
	 * maximum number of attempts is lower than the given attempt are skipped.
	 * 
	 * @param target the target to retrieve the credentials for
	 * @param attempt the current attempt number
	 * @return the credentials or null if none can be provided
	 * @throws OperationCanceledException if the user canceled the operation
	 */
	public ITargetCredentials getCredentials(ITarget target, int attempt) throws OperationCanceledException;
	
	
	static class Impl implements ITargetCredentialsProviderRegistry {
		
		private static final String EXT_PT = "targetCredentialProviders"; //$NON-NLS-1$
		private static final String E_PROVIDER = "provider"; //$NON-NLS-1$
		private static final String A_CLASS = "class"; //$NON-NLS-1$
		private static final String A_ID = "id"; //$NON-NLS-1$
		
		/**
		 * Field initializers run before this body, so providers and reader already exist here.
		 */
		private Impl() {
			reader.readRegistry();
		}
		
		private List<ITargetCredentialsProvider> providers = new ArrayList<ITargetCredentialsProvider>();
		/**
		 * providers must be declared before reader, or the reader would receive null.
		 */
		private QNXTargetCredentialsProviderReader reader = new QNXTargetCredentialsProviderReader(providers);
		
		/**
		 * Reads the credential providers from the extension registry and sorts them by priority.
		 */
		static class QNXTargetCredentialsProviderReader extends RegistryReader {
			
			private List<ITargetCredentialsProvider> providers;
			QNXTargetCredentialsProviderReader(List<ITargetCredentialsProvider> providers) {
				super("com.alrarix.tools.bbt.core", EXT_PT); //$NON-NLS-1$
				this.providers = providers;
			}
	
	
			@Override
			protected boolean doAdd(IConfigurationElement config, String extensionID,
					String extensionName) {		
				boolean result = false;
				if (E_PROVIDER.equals(config.getName())) {
					String clazz = requireAttribute(config, A_CLASS);
					String id = requireAttribute(config, A_ID);
					// Elements lacking a class or id are skipped and doAdd returns false.
					if (id != null && clazz != null) {
						providers.add(createExtension(config, A_CLASS, ITargetCredentialsProvider.class));
						result = true;
					} 
				} 
				return result;			
			}
			
			@Override
			public void readRegistry() {
				super.readRegistry();
				// Sorts ascending, so providers with lower priority values are queried first.
				Collections.sort(providers, new Comparator<ITargetCredentialsProvider>(){
					@Override
					public int compare(ITargetCredentialsProvider o1, ITargetCredentialsProvider o2) {
						return o1.getPriority() - o2.getPriority();
					}
				});				
			}
			
		}

		@Override
		public synchronized ITargetCredentials getCredentials(ITarget setting, int attempt) {
			for (ITargetCredentialsProvider provider : providers) {
				// A provider answers only while attempt <= its maximum. For example, a provider
				// with maximum 1 is asked only on attempt 1.
				if (attempt <= provider.getMaximumAttempts()) {
					ITargetCredentials result = provider.getCredentials(setting);
					// The first non-null answer wins. If every provider returns null, the result
					// is null.
					if (result != null) {
						return result;
					} 
				}
			}
			return null;
		}
	}



}
