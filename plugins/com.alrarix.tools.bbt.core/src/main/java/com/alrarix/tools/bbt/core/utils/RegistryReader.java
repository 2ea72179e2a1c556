/*
 * Reads every extension of one extension point and hands each configuration element, depth first,
 * to the subclass through doAdd. An ExtensionTracker keeps watching, so extensions added later
 * take the same path and removed ones deliver their tracked objects to doRemove. Objects built by
 * createExtension are registered with that tracker, so readRegistry must run first. Problems are
 * logged as warnings to the bundle log instead of being thrown, and ExtensionDescriptor defers
 * object creation until its first get.
 */
package com.alrarix.tools.bbt.core.utils;

import com.alrarix.tools.bbt.internal.core.utils.DeferredValue;
import com.alrarix.tools.bbt.internal.core.utils.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IContributor;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.dynamichelpers.ExtensionTracker;
import org.eclipse.core.runtime.dynamichelpers.IExtensionChangeHandler;
import org.eclipse.core.runtime.dynamichelpers.IExtensionTracker;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;

public abstract class RegistryReader {

	private String bundleID;

	private String extensionPoint;

	private IExtensionTracker tracker;

	private Bundle bundle;

	public RegistryReader(String pluginId, String extId) {
		bundleID = pluginId;
		// An id already beginning with the plugin id is kept; otherwise it is qualified, e.g.
		// plugin "a.b" and id "targets" give "a.b.targets".
		extensionPoint = extId.startsWith(pluginId) ? extId : pluginId + '.'
				+ extId;
		this.bundle = Platform.getBundle(pluginId);
	}

	public void readRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(extensionPoint);
		IExtension[] extensions = point.getExtensions();

		// The tracker must exist before existing extensions are handled, because createExtension
		// registers created objects with it; until then the field is null.
		initTracker(registry, point);

		for (IExtension ext : extensions) {
			handleAdd(ext);
		}

	}

	private void initTracker(final IExtensionRegistry registry,
			final IExtensionPoint point) {
		tracker = new ExtensionTracker(registry);
		// Extensions installed or removed later are routed through the same handleAdd and
		// handleRemove used for the initial read.
		IExtensionChangeHandler handler = new IExtensionChangeHandler() {
			public void addExtension(IExtensionTracker tracker,
					IExtension extension) {
				handleAdd(extension);
			}

			public void removeExtension(IExtension extension, Object[] objects) {
				handleRemove(extension, objects);
			}
		};
		// The filter limits callbacks to extensions of this one point.
		tracker.registerHandler(handler, ExtensionTracker
				.createExtensionPointFilter(point));
	}

	void handleAdd(IExtension extension) {
		String id = extension.getUniqueIdentifier();
		String name = extension.getLabel();

		for (IConfigurationElement config : extension.getConfigurationElements()) {
			add(config, id, name);
		}
	}

	protected void add(IConfigurationElement config, String extensionID,
			String extensionName) {
		// Children are visited only when the parent is accepted, and finishedAdd runs after all of
		// them; a rejected element skips its whole subtree and logs a warning.
		if (doAdd(config, extensionID, extensionName)) {
			for (IConfigurationElement child : config.getChildren()) {
				add(child, extensionID, extensionName);
			}
			finishedAdd(config, extensionID, extensionName);
		} else {
			unknownElement(config.getName(), extensionID,
					config.getContributor());
		}
	}

	protected abstract boolean doAdd(IConfigurationElement config,
			String extensionID, String extensionName);

	protected void finishedAdd(IConfigurationElement config,
			String extensionID, String extensionName) {
	}

	void handleRemove(IExtension extension, Object[] objects) {
		String id = extension.getUniqueIdentifier();
		String name = extension.getLabel();

		// Extensions that produced no tracked objects need no cleanup.
		if (objects == null || objects.length <= 0) {
			return;
		}
		remove(extension, objects, id, name);
	}

	protected void remove(IExtension extension, Object[] objects,
			String extensionID, String extensionName) {
		for (Object next : objects) {
			doRemove(extension, next, extensionID, extensionName);
		}
	}

	protected void doRemove(IExtension extension, Object extensionObject,
			String extensionID, String extensionName) {
	}

	protected String requireAttribute(IConfigurationElement config,
			String attributeName) {
		String result = config.getAttribute(attributeName);
		// The warning is logged but null is still returned, so callers must check it.
		if (result == null) {
			missingAttribute(config.getName(), attributeName, config
					.getDeclaringExtension().getUniqueIdentifier(), config
					.getContributor());
		}
		return result;
	}

	protected String getAttribute(IConfigurationElement config,
			String attributeName, String defaultValue) {
		String result = config.getAttribute(attributeName);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Returns null on every failure: missing attribute, wrong type or a creation exception.
	 */
	protected <T> T createExtension(IConfigurationElement config,
			String attributeName, Class<T> expectedType) {
		T result = null;
		String className = requireAttribute(config, attributeName);
		if (className != null) {
			try {
				Object extension = config
						.createExecutableExtension(attributeName);
				if (expectedType.isInstance(extension)) {
					@SuppressWarnings("unchecked")
					T extensionAsT = (T) extension;
					result = extensionAsT;
					// Only an object of the expected type is tracked; a wrong-typed one is dropped
					// unregistered.
					registerObject(config, result);
				} else {
					wrongExtensionType(config.getName(), expectedType, config
							.getDeclaringExtension().getUniqueIdentifier(),
							config.getContributor());
				}
			} catch (CoreException e) {
				String extensionID = config.getDeclaringExtension()
						.getUniqueIdentifier();
				// Wraps the creation failure's status; the message names the extension id, or the
				// contributor when the extension has none.
				IStatus symptom = new MultiStatus(bundleID, 0, new IStatus[] { e.getStatus() },
						NLS.bind(Messages
								.getString("RegistryReader.createExt"), config.getName(), extensionID == null ? config.getContributor().getName() : extensionID), //$NON-NLS-1$
						null);
				Platform.getLog(bundle).log(symptom);
			}
		}
		return result;
	}

	protected <T> ExtensionDescriptor<T> createLazyExtension(
			IConfigurationElement config, String attributeName,
			Class<T> expectedType) {
		return new ExtensionDescriptor<T>(config, attributeName, expectedType);
	}

	protected void registerObject(IConfigurationElement config, Object object) {
		// A strong reference keeps the object reachable until its extension is removed.
		tracker.registerObject(config.getDeclaringExtension(), object,
				IExtensionTracker.REF_STRONG);
	}

	protected void unknownElement(String elementName, String extensionID,
			IContributor contributor) {
		Platform.getLog(bundle).log(
				new Status(IStatus.WARNING, bundleID, NLS.bind(Messages
						.getString("RegistryReader.badElem"), //$NON-NLS-1$
						elementName, extensionID == null ? contributor.getName() : extensionID)));
	}

	protected void missingAttribute(String elementName, String attributeName,
			String extensionID, IContributor contributor) {
		Platform.getLog(bundle).log(
				new Status(IStatus.WARNING, bundleID, NLS.bind(Messages
						.getString("RegistryReader.noAttr"), //$NON-NLS-1$
						new Object[] { attributeName, elementName,
								extensionID == null ? contributor.getName()
										: extensionID })));
	}

	protected void wrongExtensionType(String elementName,
			Class<?> expectedType, String extensionID, IContributor contributor) {

		Platform.getLog(bundle).log(
				new Status(IStatus.WARNING, bundleID, NLS.bind(Messages
						.getString("RegistryReader.badExt"), //$NON-NLS-1$
						new Object[] { expectedType.getName(), elementName,
								extensionID == null ? contributor.getName()
										: extensionID })));
	}

	/**
	 * Holds one configuration element and attribute, creating the extension object on first get
	 * and caching it afterwards.
	 */
	public class ExtensionDescriptor<T> implements DeferredValue<T> {
		private final IConfigurationElement element;

		private final String attribute;

		private final Class<? extends T> expectedType;

		private T extensionObject;

		private boolean failed;

		protected ExtensionDescriptor(IConfigurationElement element,
				String attribute,
				Class<? extends T> expectedType) {
			this.element = element;
			this.attribute = attribute;
			this.expectedType = expectedType;
		}

		/**
		 * Synchronized so concurrent first calls create at most one object.
		 */
		@Override
		public synchronized T get() {
			T result = extensionObject;
			// The failed flag stops retries: after one failed attempt every later call returns
			// null without logging again.
			if (extensionObject == null && !failed) {
				String attributeValue = this.element.getAttribute(attribute);
				// A null, empty or blank attribute such as "  " tries the subclass default first;
				// a default object is not registered with the tracker.
				if (attributeValue == null || attributeValue.length() == 0 || attributeValue.trim().length() == 0) {
					result = getDefaultExtensionObject();
				}
				if (result == null) {
					// With no default, creation is still tried, which logs a missing attribute
					// when the value is null.
					result = createExtension(element, attribute, expectedType);
				}
				if (result == null) {
					failed = true;
				} else {
					// If extensionCreated returns null, this call still returns the created object
					// but nothing is cached, so the next get creates it again.
					this.extensionObject = extensionCreated(result, element);
					if (this.extensionObject != null) {
						result = extensionObject;
					}
				}
			}
			return result;
		}

		protected T extensionCreated(T extensionObject, IConfigurationElement e) {
			return extensionObject;
		}

		protected T getDefaultExtensionObject() {
			return null;
		}
	}
}
