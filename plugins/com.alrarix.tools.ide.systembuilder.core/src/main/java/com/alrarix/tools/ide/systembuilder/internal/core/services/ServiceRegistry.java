package com.alrarix.tools.ide.systembuilder.internal.core.services;

import com.google.common.base.Supplier;
import com.google.common.base.Suppliers;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.systembuilder.internal.core.CorePlugin;
import com.alrarix.tools.utils.RegistryReader;

import java.util.Locale;
import java.util.Map;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.osgi.util.NLS;

/**
 * The local implementation of the service registry, based on the XML registry
 * of Eclipse plug-in extensions.
 */
class ServiceRegistry implements IServiceRegistry {
	
	/**
	 * Describes a provider of a service.
	 */
	interface IServiceDescriptor {
		/**
		 * Returns the next alternative service for the same specification
		 * @return the next descriptor, or null if there is no next one
		 */
		IServiceDescriptor next();
		
		/**
		 * Computes the actual service provider for the specification described
		 * by the descriptor.
		 * 
		 * @return the service, of type T
		 * @throws ClassCastException if the provider does not match the expected type
		 */
		<T> T resolve(Class<T> expectedType);
		
		IServiceDescriptor compose(IServiceDescriptor descriptor);
	}

	/**
	 * Declaration order sets precedence: a larger ordinal is tried first. So LOW ranks above
	 * LOWEST, and DEFAULT ranks lowest.
	 */
	private enum Priority {
		DEFAULT,
		LOWEST,
		LOW,
		NORMAL,
		MEDIUM,
		HIGH,
		HIGHEST;

		static Priority getPriority(String spec) {
			Priority result;
			try {
				result = spec == null ? NORMAL : valueOf(spec.toUpperCase(Locale.ROOT));
			} catch (IllegalArgumentException e) {
				result = null;
			}
			if (result == null) {
				result = NORMAL;
			}
			
			return result;
		}
	}
	
	/**
	 * Local class for reading the plug-in extension registry
	 */
	private class Reader extends RegistryReader {
		Reader() {
			super("com.alrarix.tools.ide.systembuilder.core", "services"); //$NON-NLS-1$ //$NON-NLS-2$
		}
		
		@Override
		protected boolean doAdd(IConfigurationElement config, String extensionID, String extensionName) {
			// Only "service" elements are registered. Any other element is skipped and false is
			// returned.
			boolean result = "service".equals(config.getName()); //$NON-NLS-1$
			if (result) {
				// Read the service descriptor
				String specification = requireAttribute(config, "specification"); //$NON-NLS-1$
				// Several extensions may provide one specification. They are chained under that
				// key, with the highest priority at the head.
				IServiceDescriptor existing = descriptors.get(specification);
				IServiceDescriptor desc = new ServiceDescriptor(config);
				
				// Compose the new descriptor with any existing one and put that into the registry
				descriptors.put(specification, existing == null ? desc : existing.compose(desc));
			}
			
			return result;
		}
		
		private class ServiceDescriptor extends ExtensionDescriptor<Object> implements IServiceDescriptor {

			private final Priority priority;
			private ServiceDescriptor next;
			private Supplier<?> resolved;
			
			protected ServiceDescriptor(IConfigurationElement element) {
				super(element, "implementation", Object.class); //$NON-NLS-1$
				priority = Priority.getPriority(getAttribute(element, "priority", null)); //$NON-NLS-1$
			}
			
			public final Priority priority() {
				return priority;
			}
			
			/**
			 * Keeps the chain in descending ordinal order. A node of equal priority goes ahead of
			 * the existing one, so among equal priorities the extension read later comes first.
			 */
			private void append(ServiceDescriptor next) {
				ServiceDescriptor myNext = this.next;
				if (myNext == null) {
					this.next = next;
				} else if (myNext.priority().ordinal() > next.priority().ordinal()) {
					myNext.append(next);
				} else {
					this.next = next;
					next.append(myNext);
				}
			}

			@Override
			public IServiceDescriptor next() {
				return next;
			}

			@Override
			public <T> T resolve(Class<T> expectedType) {
				// The supplier is fixed on the first resolve. A Supplier implementation is called
				// again on every resolve, while a plain object is returned as the same instance.
				if (resolved == null) {
					Object implementation = get();
					if (implementation instanceof Supplier<?>) {
						resolved = (Supplier<?>) implementation;
					} else {
						resolved = Suppliers.ofInstance(implementation);
					}
				}
				 
				Object result = resolved.get();
				// A mismatch throws, so getService logs it and falls through to the next provider.
				if (!expectedType.isInstance(result)) {
					throw new ClassCastException(NLS.bind("Implementation does not match specification: {0}.", expectedType)); //$NON-NLS-1$
				}
				
				return expectedType.cast(result);
			}

			@Override
			public IServiceDescriptor compose(IServiceDescriptor descriptor) {
				ServiceDescriptor other = (ServiceDescriptor) descriptor;
				IServiceDescriptor result;
				if (this.priority().ordinal() > other.priority().ordinal()) {
					this.append(other);
					result = this;
				} else {
					other.append(this);
					result = other;
				}
				
				return result;
			}
		}
	}
	
	/**
	 * Filled by the Reader in the constructor. The field initializer runs first, so the map exists
	 * while extensions are read.
	 */
	private final Map<String, IServiceDescriptor> descriptors = Maps.newHashMap();

	/**
	 * Initializes the registry by reading the plug-in extensions.
	 */
	ServiceRegistry() {
		// Read the registry contents and initialize the descriptors
		new Reader().readRegistry();
	}
	
	@Override
	public synchronized <T> T getService(Class<T> specification) {
		T result = null;
		
		String key = specification.getName();
		IServiceDescriptor desc = descriptors.get(key);
		for (; desc != null;) {
			try {
				result = desc.resolve(specification);
				// Use the first provider that resolves successfully
				break;
			} catch (Exception e) {
				CorePlugin.error("Exception in service provider resolution.", e); //$NON-NLS-1$
				// The failed descriptor is dropped for good. The key now maps to the next
				// alternative, or to null once all have failed, so later calls throw without
				// retrying.
				desc = desc.next();
				descriptors.put(key, desc);
			}
		}

		if (desc == null) {
			throw new IllegalStateException(new StringBuilder("No providers of the service are available: ").append(specification).toString()); //$NON-NLS-1$
		}

		return result;
	}
}
