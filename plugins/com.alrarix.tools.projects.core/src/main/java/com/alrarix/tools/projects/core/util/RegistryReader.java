package com.alrarix.tools.projects.core.util;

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
 * Abstract class to read a registry and construct contribution elements based
 * upon what extensions are found.
 */
public abstract class RegistryReader {

        /**
         * Set by readRegistry. registerObject, and so createExtension, need it, so they work only
         * once readRegistry has started.
         */
        private IExtensionTracker tracker;

        /**
         * The contributing bundle. Only the log lookups use it.
         */
        private Bundle bundle;
        private String bundleID;
        private String extensionPoint;
        
        /**
         * Create an instance of the receiver
         * 
         * @param pluginID
         *            the plugin defining the extension
         * @param extensionPoint
         *            the platform extension point to read
         */
        public RegistryReader(String pluginID, String extensionPoint) {
                bundleID = pluginID;
                // A name that already begins with the plugin id is kept as given. Otherwise it is
                // qualified: plugin "a.b" and point "templates" give "a.b.templates". The test is
                // a plain prefix match, with no check for a following dot.
                this.extensionPoint = extensionPoint.startsWith(pluginID) ? extensionPoint : pluginID + '.' + extensionPoint;
                bundle = Platform.getBundle(pluginID);
        }

        /**
         * Common implementation for reading the registry.
         */
        public void readRegistry() {
                IExtensionRegistry registry = Platform.getExtensionRegistry();
                // The extension point must be declared in the registry, because its result is used
                // without a null check.
                IExtensionPoint extensionPoint = registry.getExtensionPoint(this.extensionPoint);
                IExtension[] extensions = extensionPoint.getExtensions();
                // The tracker must exist before the first handleAdd. createExtension registers
                // objects with it during the loop below.
                initTracker(registry, extensionPoint);
                for (IExtension ext : extensions) {
                        handleAdd(ext);
                }
        }

        /**
         * 
         * initialize tracker for an extension
         * 
         * @param registry
         *            registry being used
         * @param pt
         *            extension point for which tracker will operate
         */
        private void initTracker(IExtensionRegistry registry, IExtensionPoint pt) {

                tracker = new ExtensionTracker(registry);
                // Extensions added later go through the same handleAdd path. A removal passes back
                // the objects that registerObject stored for that extension.
                IExtensionChangeHandler handler = new IExtensionChangeHandler() {
                        public void addExtension(IExtensionTracker tracker, IExtension extension) {
                                handleAdd(extension);
                        }

                        public void removeExtension(IExtension extension, Object[] objects) {
                                handleRemove(extension, objects);
                        }
                };
                // The filter limits events to this extension point only.
                tracker.registerHandler(handler, ExtensionTracker.createExtensionPointFilter(pt));
        }

        /**
         * Add the config elements for an extension
         * 
         * @param extension
         *            extension
         */
        void handleAdd(IExtension extension) {
                // Each top-level element of the extension is passed to add with the extension's id
                // and label.
                String extensionID = extension.getUniqueIdentifier();
                String extensionName = extension.getLabel();
                for (IConfigurationElement config : extension.getConfigurationElements()) {
                        add(config, extensionID, extensionName);
                }
        }

        /**
         * Add the config element and do same for children if needed.
         * 
         * @param config
         *            config element
         * @param extensionID
         *            id of extension
         * @param extensionName
         *            name of extension
         */
        protected void add(IConfigurationElement config, String extensionID, String extensionName) {
                // Children are visited only when doAdd accepts the parent, and finishedAdd runs
                // after all of them. A rejected element is logged as a warning and its whole
                // subtree is skipped.
                if (doAdd(config, extensionID, extensionName)) {
                        for (IConfigurationElement subElement : config.getChildren()) {
                                add(subElement, extensionID, extensionName);
                        }
                        finishedAdd(config, extensionID, extensionName);
                } else {
                        unknownElement(config.getName(), extensionID, config.getContributor());
                }
        }

        /**
         * Return true if this was actually handled by subclass. Called for each
         * configuration element in the extension.
         * 
         * @param config
         *            the config element
         * @param extensionID
         *            id for this extension
         * @param extensionName
         *            name for this extension
         * @return true if successfully handled
         */
        protected abstract boolean doAdd(IConfigurationElement config, String extensionID, String extensionName);

        /**
         * Called after add and any children have been processed
         * 
         * @param config
         *            config element
         * @param extensionID
         *            id for this extension
         * @param extensionName
         *            name for this extension
         */
        protected void finishedAdd(IConfigurationElement config, String extensionID, String extensionName) {
        }

        /**
         * Remove the extension
         * 
         * @param extension
         *            removed extension
         * @param objects
         *            array of extension objects that have been registered
         */
        void handleRemove(IExtension extension, Object[] objects) {
                String extensionID = extension.getUniqueIdentifier();
                String extensionName = extension.getLabel();
                // An extension with no registered objects needs nothing undone, so nothing further
                // is called.
                if (objects != null && objects.length > 0) {
                        remove(extension, objects, extensionID, extensionName);
                }
        }

        /**
         * Remove the objects from the extension.
         * 
         * @param extension
         *            removed extension
         * @param objects
         *            array of extension objects that have been registered
         * @param extensionID
         *            id of extension
         * @param extensionName
         *            name of extension
         */
        protected void remove(IExtension extension, Object[] objects, String extensionID, String extensionName) {
                for (Object object : objects) {
                        doRemove(extension, object, extensionID, extensionName);
                }
        }

        /**
         * Remove the object from the extension. Subclasses can do whatever they
         * want here.
         * 
         * @param extension
         *            removed extension
         * @param object
         *            extension object to remove
         * @param extensionID
         *            id of extension
         * @param extensionName
         *            name of extension
         */
        protected void doRemove(IExtension extension, Object object, String extensionID, String extensionName) {
        }

        /**
         * A missing attribute is logged as a warning and null is returned, so callers must check
         * the result.
         */
        protected String requireAttribute(IConfigurationElement config, String attrName) {
                String attr = config.getAttribute(attrName);

                if (attr == null) {
                        missingAttribute(config.getName(), attrName, config.getDeclaringExtension().getUniqueIdentifier(), config.getContributor());
                }
                return attr;
        }

        /**
         * The default replaces only an absent attribute. An empty value is returned as it is.
         */
        protected String getAttribute(IConfigurationElement config, String attrName, String defaultValue) {
                String attr = config.getAttribute(attrName);

                if (attr == null) {
                        attr = defaultValue;
                }
                return attr;
        }

        @SuppressWarnings("unchecked")
        protected <T> T createExtension(IConfigurationElement config, String attName, Class<T> clazz) {
                // Returns null when the attribute is missing, when the object has the wrong type,
                // or when creation throws. Each case is logged first.
                T rv = null;
                String prop = requireAttribute(config, attName);
                if (prop != null) {
                        try {
                                Object tmp = config.createExecutableExtension(attName);

                                // Because of this check, the unchecked cast below cannot fail.
                                if (clazz.isInstance(tmp)) {
                                        rv = (T) tmp;
                                        // Registering ties the object to its extension, so a later
                                        // removal hands it to doRemove.
                                        registerObject(config, rv);
                                } else {
                                        wrongExtensionType(config.getName(), clazz, config.getDeclaringExtension().getUniqueIdentifier(), config.getContributor());
                                }
                        } catch (CoreException e) {
                                String extensionID = config.getDeclaringExtension().getUniqueIdentifier();

                                IStatus status = new MultiStatus(bundleID, 0, new IStatus[] { e.getStatus() }, NLS.bind(Messages.getString("RegistryReader.createExt"), //$NON-NLS-1$
                                                config.getName(), extensionID == null ? config.getContributor().getName() : extensionID), null);
                                Platform.getLog(bundle).log(status);
                        }
                }
                return rv;
        }

        /**
         * No class is loaded or instantiated until the first call to get.
         */
        protected <T> Supplier<T> createLazyExtension(IConfigurationElement config, String attName, Class<T> clazz) {
                return new ExtensionDescriptor<T>(config, attName, clazz);
        }

        /**
         * Creates its object on demand from one attribute of one configuration element. A failed
         * attempt is never retried.
         */
        protected class ExtensionDescriptor<T> implements Supplier<T> {
                private final IConfigurationElement element;
                private final String attribute;
                private final Class<T> expectedType;
                private T extensionObject;
                private boolean failed;

                protected ExtensionDescriptor(IConfigurationElement element, String attribute, Class<T> expectedType) {
                        this.element = element;
                        this.attribute = attribute;
                        this.expectedType = expectedType;
                }

                @Override
                public synchronized T get() {
                        T result = extensionObject;
                        // Creation is tried only while no object is stored and no earlier attempt
                        // has failed.
                        if (extensionObject == null && !failed) {
                                // The default is consulted only for a blank attribute. If the
                                // default is null, createExtension runs anyway and logs the
                                // failure.
                                if (StringUtil.isBlank(element.getAttribute(attribute))) {
                                        result = getDefaultExtensionObject();
                                }
                                if (result == null) {
                                        result = createExtension(element, attribute, expectedType);
                                }
                                if (result == null) {
                                        // This flag is never cleared, so all later calls skip
                                        // creation.
                                        failed = true;
                                } else {
                                        // If extensionCreated returns null, nothing is stored and
                                        // a later call tries creation again. This call still
                                        // returns the created object.
                                        extensionObject = extensionCreated(result, element);
                                        if (extensionObject != null) {
                                                result = extensionObject;
                                        }
                                }
                        }
                        return result;
                }

                /**
                 * A hook that may wrap or replace the new object. The value it returns is what
                 * gets stored.
                 */
                protected T extensionCreated(T extensionObject, IConfigurationElement element) {
                        return extensionObject;
                }

                /**
                 * A hook used only when the attribute is blank.
                 */
                protected T getDefaultExtensionObject() {
                        return null;
                }

        }

        protected void registerObject(IConfigurationElement config, Object object) {
                tracker.registerObject(config.getDeclaringExtension(), object, 0);
        }

        /*
         * Log a warning about an element that was not handled.
         */
        protected void unknownElement(String name, String extensionID, IContributor contributor) {
                // These warnings name the extension id, or the contributor's name when the id is
                // null.
                Platform.getLog(bundle).log(new Status(IStatus.WARNING, bundleID, NLS.bind(Messages.getString("RegistryReader.badElem"), name, //$NON-NLS-1$
                                extensionID == null ? contributor.getName() : extensionID)));
        }

        protected void missingAttribute(String name, String attrName, String extensionID, IContributor contributor) {
                Platform.getLog(bundle).log(new Status(IStatus.WARNING, bundleID, NLS.bind(Messages.getString("RegistryReader.noAttr"), new Object[] { //$NON-NLS-1$
                                        attrName, name, extensionID == null ? contributor.getName() : extensionID })));
        }

        protected void wrongExtensionType(String name, Class<?> clazz, String extensionID, IContributor contributor) {
                Platform.getLog(bundle).log(new Status(IStatus.WARNING, bundleID, NLS.bind(Messages.getString("RegistryReader.badExt"), //$NON-NLS-1$
                                new Object[] { clazz.getName(), name, extensionID == null ? contributor.getName() : extensionID })));
        }

}
