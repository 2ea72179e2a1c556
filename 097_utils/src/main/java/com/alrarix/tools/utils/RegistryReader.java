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

@SuppressWarnings("restriction")
public abstract class RegistryReader {

	/**
	 * Constructs a new registry reader.
	 * 
	 * @param pluginID
	 *            The ID of the plug-in. Must not be <code>null</code>.
	 * @param xpointID
	 *            The simple ID of the extension point. Must not be
	 *            <code>null</code>.
	 */
	public RegistryReader(String pluginID, String xpointID) {
		super();
		this.bundleID = pluginID;
		// The prefix test is plain text. With plugin "a.b", both "a.b.c" and "a.bc" are kept as
		// given, while "c" becomes "a.b.c".
		this.extensionPoint = xpointID.startsWith(pluginID) ? xpointID
				: pluginID + '.' + xpointID;
		this.bundle = Platform.getBundle(pluginID);
	}

	/**
	 * Reads the registry.
	 */
	public void readRegistry() {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint point = registry.getExtensionPoint(extensionPoint);
		// The extension point must be declared in the registry, as point is used without a null
		// test.
		IExtension[] extensions = point.getExtensions();
		// The tracker must exist before the existing extensions are added, because createExtension
		// registers each object it creates with it.
		initTracker(registry, point);
		for (IExtension ext : extensions) {
			handleAdd(ext);
		}
	}

	private void initTracker(IExtensionRegistry registry, IExtensionPoint point) {
		tracker = new ExtensionTracker(registry);
		IExtensionChangeHandler handler = new IExtensionChangeHandler() {
			@Override
			public void addExtension(IExtensionTracker tracker,
					IExtension extension) {
				// Extensions contributed after readRegistry has run go through the same path as
				// the initial ones.
				handleAdd(extension);
			}

			@Override
			public void removeExtension(IExtension extension, Object[] objects) {
				// objects holds what registerObject recorded for this extension.
				handleRemove(extension, objects);
			}
		};
		tracker.registerHandler(handler,
				ExtensionTracker.createExtensionPointFilter(point));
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
		// Depth-first: children are visited only for recognized elements, and finishedAdd runs
		// after all descendants. A rejected element's whole subtree is skipped with a single
		// warning.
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

	/**
	 * Handle a configuration element during the reading of an extension
	 * point.
	 * 
	 * @param config
	 *            The configuration element.
	 * @param extensionID
	 *            The unique identifier of the extension being processed.
	 * @param extensionName
	 *            The extension name.
	 * @return Returns <code>true</code> if the element was recognized, in
	 *         which case its children are processed too, or
	 *         <code>false</code> if the configuration element was
	 *         unrecognized.
	 */
	protected abstract boolean doAdd(IConfigurationElement config,
			String extensionID, String extensionName);

	/**
	 * Notification that an element and all of its children have been added.
	 * 
	 * @param config
	 *            The configuration element.
	 * @param extensionID
	 *            The unique identifier of the extension being processed.
	 * @param extensionName
	 *            The extension name.
	 */
	protected void finishedAdd(IConfigurationElement config,
			String extensionID, String extensionName) {
		// Do nothing. For clients to override.
	}

	void handleRemove(IExtension extension, Object[] objects) {
		String id = extension.getUniqueIdentifier();
		String name = extension.getLabel();
		// When nothing was registered for the extension, doRemove is never called.
		if (objects != null && objects.length > 0) {
			remove(extension, objects, id, name);
		}
	}

	protected void remove(IExtension extension, Object[] objects,
			String extensionID, String extensionName) {
		for (Object extensionObject : objects) {
			doRemove(extension, extensionObject, extensionID, extensionName);
		}
	}

	protected void doRemove(IExtension extension, Object extensionObject,
			String extensionID, String extensionName) {
		// Do nothing, to be overridden by specialized reader.
	}

	/**
	 * Look up an attribute with specific name from a configuration element, and
	 * report an error if it's missing.
	 * 
	 * @param config
	 *            The configuration element.
	 * @param attributeName
	 *            The name of the attribute to look up.
	 * @return The attribute, or <code>null</code> if not found. In the latter
	 *         case, an error message will be logged before returning.
	 */
	protected String requireAttribute(IConfigurationElement config,
			String attributeName) {
		String result = config.getAttribute(attributeName);
		if (result == null) {
			missingAttribute(config.getName(), attributeName, config
					.getDeclaringExtension().getUniqueIdentifier(), config
					.getContributor());
		}
		return result;
	}

	/**
	 * Look up an attribute with specific name from a configuration element.
	 * 
	 * @param config
	 *            The configuration element.
	 * @param attributeName
	 *            The name of the attribute to look up.
	 * @param defaultValue
	 *            The default value to use if the attribute value is not found.
	 * @return The attribute, or <code>defaultValue</code> if not found.
	 */
	protected String getAttribute(IConfigurationElement config,
			String attributeName, String defaultValue) {
		String result = config.getAttribute(attributeName);
		if (result == null) {
			result = defaultValue;
		}
		return result;
	}

	/**
	 * Instantiate an executable extension from a config element, using the
	 * given attribute name. Report relevant error messages to the
	 * <code>Platform</code> log.
	 * 
	 * @param config
	 *            The configuration element.
	 * @param attributeName
	 *            The attribute name for the element to lookup.
	 * @param expectedType
	 *            The Class object describing the type to which the returned
	 *            class must be assignable.
	 * @return The extension, or <code>null</code> if it could not be
	 *         created or doesn't implement the expected type.
	 */
	protected <T> T createExtension(IConfigurationElement config,
			String attributeName, Class<T> expectedType) {
		T result = null;
		// Here the attribute is only checked for presence; the platform resolves and instantiates
		// the class it names. A missing attribute logs a warning and yields null.
		String className = requireAttribute(config, attributeName);
		if (className != null) {
			try {
				Object extension = config.createExecutableExtension(attributeName);
				if (expectedType.isInstance(extension)) {
					@SuppressWarnings("unchecked")
					T extensionAsT = (T) extension;
					result = extensionAsT;
					// Registered strongly so the object is handed back to handleRemove when its
					// extension is removed.
					registerObject(config, result);
				} else {
					wrongExtensionType(config.getName(), expectedType, config
							.getDeclaringExtension().getUniqueIdentifier(),
							config.getContributor());
				}
			} catch (CoreException e) {
				String extensionID = config.getDeclaringExtension()
						.getUniqueIdentifier();
				// The CoreException's status becomes the single child, so its message and severity
				// stay in the log entry. The contributor name stands in when the extension has no
				// unique identifier.
				IStatus symptom = new MultiStatus(bundleID, 0,
						new IStatus[] { e.getStatus() },
						NLS.bind(Messages.getString("RegistryReader.createExt"), 
								config.getName(),
								extensionID == null ? config.getContributor().getName()
										: extensionID), null);
				Platform.getLog(bundle).log(symptom);
			}
		}
		return result;
	}

	/**
	 * Instantiate an executable extension using the given attribute name, when
	 * it is first needed. Log any relevant errors to the <code>Platform</code>
	 * log.
	 * 
	 * @param config
	 *            The configuration element.
	 * @param attributeName
	 *            The attribute name for the element to lookup.
	 * @param expectedType
	 *            The Class object describing the type to which the returned
	 *            class must be assignable.
	 * @return The extension.
	 */
	protected <T> Supplier<T> createLazyExtension(
			IConfigurationElement config, String attributeName,
			Class<T> expectedType) {
		return new ExtensionDescriptor<T>(config, attributeName, expectedType);
	}

	private IExtensionTracker tracker;

	protected void registerObject(IConfigurationElement config, Object object) {
		// Valid only after readRegistry has created the tracker.
		tracker.registerObject(config.getDeclaringExtension(), object,
				IExtensionTracker.REF_STRONG);
	}

	private String bundleID;

	private String extensionPoint;

	/**
	 * Log a warning tracking an invalid element name for a specific extension
	 * point.
	 * 
	 * @param elementName
	 *            The name of the element in error.
	 * @param extensionID
	 *            The unique identifier of the extension being processed.
	 */
	protected void unknownElement(String elementName, String extensionID,
			IContributor contributor) {
		Platform.getLog(bundle).log(
				new Status(IStatus.WARNING, bundleID, NLS.bind(
						Messages.getString("RegistryReader.badElem"), elementName,
						extensionID == null ? contributor.getName()
								: extensionID)));
	}

	/**
	 * Log a warning for a missing required attribute on an extension point
	 * element.
	 * 
	 * @param elementName
	 *            The name of the element missing the attribute.
	 * @param attributeName
	 *            The name of the missing attribute.
	 * @param extensionID
	 *            The unique identifier of the extension being processed.
	 */
	protected void missingAttribute(String elementName, String attributeName,
			String extensionID, IContributor contributor) {
		Platform.getLog(bundle).log(
				new Status(IStatus.WARNING, bundleID, NLS.bind(
						Messages.getString("RegistryReader.noAttr"), 
						new Object[] {
								attributeName,
								elementName,
								extensionID == null ? contributor.getName() : extensionID })));
	}

	/**
	 * Log a warning for a wrong extension type.
	 * 
	 * @param elementName
	 *            The name of the element found.
	 * @param expectedType
	 *            The Class object describing the expected type.
	 * @param extensionID
	 *            The unique identifier of the extension being processed.
	 */
	protected void wrongExtensionType(String elementName,
			Class<?> expectedType, String extensionID,
			IContributor contributor) {
		Platform.getLog(bundle).log(
				new Status(IStatus.WARNING, bundleID, NLS.bind(
						Messages.getString("RegistryReader.badExt"), 
						new Object[] {
								expectedType.getName(),
								elementName,
								extensionID == null ? contributor.getName() : extensionID })));
	}

	private Bundle bundle;

	protected class ExtensionDescriptor<T> implements Supplier<T> {

		private final IConfigurationElement element;
		private final String attribute;
		private final Class<? extends T> expectedType;
		private T extensionObject;
		/** Once an error is found, never attempt creation again. */
		private boolean failed;

		protected ExtensionDescriptor(IConfigurationElement element,
				String attribute, Class<? extends T> expectedType) {
			this.element = element;
			this.attribute = attribute;
			this.expectedType = expectedType;
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see com.google.common.base.Supplier#get()
		 */
		@Override
		public synchronized T get() {
			T result = extensionObject;
			// Synchronized so that concurrent callers create the extension at most once. After a
			// failure, every later call returns null without trying or logging again.
			if (extensionObject == null && !failed) {
				// For a blank or absent attribute the default object is tried first. If that is
				// null too, createExtension runs and logs the problem.
				if (StringUtil.isBlank(element.getAttribute(attribute))) {
					result = getDefaultExtensionObject();
				}
				if (result == null) {
					result = createExtension(element, attribute, expectedType);
				}
				if (result == null) {
					failed = true;
				} else {
					// If extensionCreated returns null, the created object is still returned but
					// nothing is cached. The next call then creates it again.
					extensionObject = extensionCreated(result,
							element);
					if (extensionObject != null) {
						result = extensionObject;
					}
				}
			}
			return result;
		}

		protected T getDefaultExtensionObject() {
			return null;
		}

		/**
		 * Hook that may substitute another object for the created one.
		 */
		protected T extensionCreated(T extension,
				IConfigurationElement element) {
			return extension;
		}

	}
}
