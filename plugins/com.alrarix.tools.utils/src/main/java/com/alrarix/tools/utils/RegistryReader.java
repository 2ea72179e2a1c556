package com.alrarix.tools.utils;

import com.google.common.base.Supplier;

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

/**
 * Base for reading one extension point. Subclasses accept elements in doAdd and may release
 * objects in doRemove. After readRegistry, extensions added or removed at runtime go through the
 * same add and remove paths.
 */
public abstract class RegistryReader {

	public RegistryReader(String bundleID, String extensionPoint) {
		this.bundleID = bundleID;
		// An unqualified point name is prefixed with the bundle ID: bundle "a.b" and point "views"
		// give "a.b.views", while "a.b.views" is used as given.
		this.extensionPoint = extensionPoint.startsWith(bundleID) ? extensionPoint
				: bundleID + "." + extensionPoint;
		this.bundle = Platform.getBundle(bundleID);
	}

	public void readRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// The point must be declared, because the registry returns null for an unknown ID.
		IExtensionPoint point = registry.getExtensionPoint(extensionPoint);
		IExtension[] extensions = point.getExtensions();
		// The tracker must exist before any handleAdd runs, because createExtension registers its
		// objects with it.
		initTracker(registry, point);
		for (IExtension ext : extensions)
			handleAdd(ext);
	}

	private void initTracker(final IExtensionRegistry registry,
			final IExtensionPoint point) {
		tracker = new ExtensionTracker(registry);
		// Routes tracker callbacks for this point to the same add and remove logic used at
		// startup.
		IExtensionChangeHandler handler = new IExtensionChangeHandler() {
			@Override
			public void addExtension(IExtensionTracker tracker,
					IExtension extension) {
				RegistryReader.this.handleAdd(extension);
			}

			@Override
			public void removeExtension(IExtension extension, Object[] objects) {
				// objects holds what registerObject recorded for this extension, which may be
				// nothing.
				RegistryReader.this.handleRemove(extension, objects);
			}
		};
		tracker.registerHandler(handler,
				ExtensionTracker.createExtensionPointFilter(point));
	}

	/**
	 * The unique ID may be null. The log messages then name the contributor instead.
	 */
	void handleAdd(IExtension extension) {
		String id = extension.getUniqueIdentifier();
		String name = extension.getLabel();
		for (IConfigurationElement config : extension
				.getConfigurationElements())
			add(config, id, name);
	}

	/**
	 * Recursively adds a configuration element to the extension being
	 * processed. Method finishedAdd(config) is called for each complete node.
	 * When doAdd(config) returns false, the element is considered unknown, and
	 * logged; its children are then not processed.
	 * 
	 * @param config
	 * @see doAdd
	 */
	protected void add(IConfigurationElement config, String extensionID,
			String extensionName) {
		if (doAdd(config, extensionID, extensionName)) {
			for (IConfigurationElement child : config.getChildren())
				add(child, extensionID, extensionName);
			// Runs only after every descendant has been added, so a subclass can complete a parent
			// from its children's results.
			finishedAdd(config, extensionID, extensionName);
		} else
			unknownElement(config.getName(), extensionID,
					config.getContributor());

	}

	protected abstract boolean doAdd(IConfigurationElement config,
			String extensionID, String extensionName);

	protected void finishedAdd(IConfigurationElement config,
			String extensionID, String extensionName) {
		// default does nothing
	}

	/**
	 * An extension that never registered an object produces no doRemove calls.
	 */
	void handleRemove(IExtension extension, Object[] objects) {
		String id = extension.getUniqueIdentifier();
		String name = extension.getLabel();
		if (objects != null && objects.length > 0)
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
		// default implementation does nothing
	}

	/**
	 * When the attribute is absent, this logs a warning and returns null, so callers must handle
	 * null.
	 */
	protected String requireAttribute(IConfigurationElement config,
			String attributeName) {
		String result = config.getAttribute(attributeName);
		if (result == null)
			missingAttribute(config.getName(), attributeName, config
					.getDeclaringExtension().getUniqueIdentifier(), config
					.getContributor());
		return result;
	}

	protected String getAttribute(IConfigurationElement config, String name,
			String defaultValue) {
		// Only an absent attribute takes the default. An empty value is returned as is.
		String result = config.getAttribute(name);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Returns null when the attribute is missing, when the object is not an expectedType, or when
	 * creation throws, and each case is logged. Only a correctly typed object is registered, so
	 * only such an object reaches doRemove when its extension goes away.
	 */
	protected <T> T createExtension(IConfigurationElement config, String name,
			Class<T> expectedType) {
		T result = null;
		String className = requireAttribute(config, name);
		if (className != null) {
			try {
				Object extension = config.createExecutableExtension(name);
				if (expectedType.isInstance(extension)) {
					result = expectedType.cast(extension);
					registerObject(config, result);
				} else {
					wrongExtensionType(config.getName(), expectedType,
							config.getDeclaringExtension()
							      .getUniqueIdentifier(),
							config.getContributor());
				}
			} catch (CoreException e) {
				String extensionID = config.getDeclaringExtension().getUniqueIdentifier();
				// The cause's status is nested so that the log entry names both the element and
				// the extension, or the contributor when the extension has no ID.
				IStatus symptom = new MultiStatus(bundleID, 0, 
						new IStatus[]{e.getStatus()}, 
						NLS.bind(Messages.getString("RegistryReader.createExt"), //$NON-NLS-1$
						         config.getName(), extensionID == null? config.getContributor().getName(): extensionID), 
						         null);
				Platform.getLog(bundle).log(symptom);
			}
		}
		return result;
	}

	protected <T> Supplier<T> createLazyExtension(IConfigurationElement config,
			String name, 
			Class<T> expectedType) {
		// Nothing is created here. The class is instantiated on the first get().
		return new ExtensionDescriptor<T>(
				config, 
				name, 
				expectedType);
	}

	protected void registerObject(IConfigurationElement config, Object object) {
		// The tracker exists only after readRegistry, so this must not run before it.
		tracker.registerObject(config.getDeclaringExtension(), object, 0);
	}

	/**
	 * Called if an unknown element is encountered.
	 */
	protected void unknownElement(String name, String extensionID,
			IContributor contributor) {
		Platform.getLog(bundle).log(
				new Status(IStatus.WARNING, bundleID, NLS.bind(Messages
						.getString("RegistryReader.badElem"), name,
						extensionID == null ? contributor.getName()
								: extensionID)));
	}

	protected void missingAttribute(String className, String attributeName,
			String extensionID, IContributor contributor) {
		Platform.getLog(bundle).log(
				new Status(IStatus.WARNING, bundleID, NLS.bind(Messages
						.getString("RegistryReader.noAttr"), new Object[] { attributeName,
						className,
						extensionID == null ? contributor.getName()
								: extensionID })));
	}

	protected void wrongExtensionType(String className, Class<?> expectedType,
			String extensionID, IContributor contributor) {
		Platform.getLog(bundle).log(
				new Status(IStatus.WARNING, bundleID, NLS.bind(Messages
						.getString("RegistryReader.badExt"), new Object[] {
						expectedType.getName(), 
						className,
						extensionID == null ? contributor.getName()
								: extensionID })));
	}

	private IExtensionTracker tracker;
	private String bundleID;
	private String extensionPoint;
	private Bundle bundle;

	/**
	 * Caches the created object. A failed creation is remembered and never retried.
	 */
	protected class ExtensionDescriptor<T> implements Supplier<T> {
		/**
		 * Creates a descriptor for an extension. The descriptor is a Supplier
		 * for the extension's object, which is created lazily. Once created,
		 * hooks provided by RegistryReader are called.
		 * 
		 * @param element
		 *            the element that declares the extension object
		 * @param attribute
		 *            the attribute on the element that specifies the extension
		 *            implementation
		 * @param expectedType
		 *            the type expected for the extension
		 */
		protected ExtensionDescriptor(IConfigurationElement element,
				String attribute, Class<? extends T> expectedType) {
			super();
			this.element = element;
			this.attribute = attribute;
			this.expectedType = expectedType;
		}

		@Override
		public synchronized T get() {
			T result = extensionObject;
			if (extensionObject == null && !failed) {
				// A blank attribute lets getDefaultExtensionObject supply the object. If that
				// yields null, normal creation runs and logs the failure.
				if (StringUtil.isBlank(element.getAttribute(attribute)))
					result = getDefaultExtensionObject();
				if (result == null)
					result = createExtension(element, attribute, expectedType);
				// Once this is set, every later get() returns null without another attempt.
				if (result == null)
					failed = true;
				else {
					// If extensionCreated returns null, this call still returns the undecorated
					// object. Nothing is cached, so the next get() creates the object again.
					extensionObject = extensionCreated(result, element);
					if (extensionObject != null)
						result = extensionObject;
				}
			}
			return result;
		}

		/**
		 * Allows a "decorated" extension object to be used in place of that
		 * created for the implementation specified in the registry - facade
		 * pattern.
		 * 
		 * @param object
		 * @return An object of the specified type or assignment-compatible with
		 *         it.
		 */
		protected T extensionCreated(T object, IConfigurationElement element) {
			return object;
		}

		/**
		 * Get the default extension object. This object is shared among all
		 * consumers of the extension interface, but may be created in any way
		 * that returns an object.
		 * 
		 * @return The default extension implementation, or null if direct
		 *         creation from the registry is to be used. 
		 */
		protected T getDefaultExtensionObject() {
			return null;
		}

		private final IConfigurationElement element;
		private final String attribute;
		private final Class<? extends T> expectedType;
		private T extensionObject;
		private boolean failed;

	}

}
