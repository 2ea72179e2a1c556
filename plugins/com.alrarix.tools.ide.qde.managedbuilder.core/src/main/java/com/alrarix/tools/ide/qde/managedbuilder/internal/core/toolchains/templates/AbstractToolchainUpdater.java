/*
 * Reacts to foreign toolchain change events by handing each event's deltas to a background
 * DispatchQueue for processing. The queued operation first sets ManagedBuildManager's static
 * projectTypesLoading field to TRUE through reflection, runs processDeltas, and resets the field
 * to FALSE in a finally block. processDeltas sorts the deltas by kind and then calls the removal,
 * addition, replacement and default-change hooks in that fixed order, each only when it has work.
 * The hooks are empty here; subclasses override the ones they need. The nested
 * ManagedBuildManagerHack subclass reaches ManagedBuildManager's extension maps and private fields
 * for those subclasses.
 */
package com.alrarix.tools.ide.qde.managedbuilder.internal.core.toolchains.templates;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.alrarix.tools.ide.qde.internal.core.toolchains.ForeignToolchainChangeEvent;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchain;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchainDelta;
import com.alrarix.tools.ide.qde.internal.core.toolchains.IForeignToolchainListener;
import com.alrarix.tools.utils.DispatchQueue;
import com.alrarix.tools.utils.IOperation;

import java.lang.reflect.Field;
import java.util.Collection;
import java.util.Map;

import org.eclipse.cdt.managedbuilder.core.IBuildObject;
import org.eclipse.cdt.managedbuilder.core.IBuilder;
import org.eclipse.cdt.managedbuilder.core.IConfiguration;
import org.eclipse.cdt.managedbuilder.core.IManagedConfigElement;
import org.eclipse.cdt.managedbuilder.core.IOption;
import org.eclipse.cdt.managedbuilder.core.IOptionCategory;
import org.eclipse.cdt.managedbuilder.core.IProjectType;
import org.eclipse.cdt.managedbuilder.core.ITargetPlatform;
import org.eclipse.cdt.managedbuilder.core.ITool;
import org.eclipse.cdt.managedbuilder.core.IToolChain;
import org.eclipse.cdt.managedbuilder.core.ManagedBuildManager;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;

abstract class AbstractToolchainUpdater implements IForeignToolchainListener {

    /**
     * The queue is built once per updater with the workspace build rule as its scheduling rule;
     * all events for this updater go through it.
     */
    private final DispatchQueue queue = new DispatchQueue("Updating toolchain metadata", ResourcesPlugin.getWorkspace().getRuleFactory().buildRule(), true);
    
    @Override
    public final void toolchainsChanged(ForeignToolchainChangeEvent event) {
        // The delta collection is read on the notifying thread and captured by the operation,
        // which may run later on another thread.
        final Collection<IForeignToolchainDelta> deltas = event.getToolchainDeltas();
        queue.dispatch(new IOperation() {
            @Override
            public void execute(IProgressMonitor monitor) throws CoreException {
                try {
                    // The field stays TRUE while any hook runs; the finally block resets it to
                    // FALSE even if processing throws a CoreException or runtime exception.
                    ManagedBuildManagerHack.enableConfigElementMapAccess();

                    processDeltas(deltas, monitor);
                } finally {
                    ManagedBuildManagerHack.disableConfigElementMapAccess();
                }
            }
        });
    }
    
    /**
     * For CHANGED deltas the map is keyed by the old toolchain, so two changes of the same old
     * toolchain in one event keep only the last new toolchain; the three lists keep duplicates in
     * arrival order.
     */
    protected void processDeltas(Collection<IForeignToolchainDelta> deltas, IProgressMonitor monitor) {
        // tally all deltas of the same kind according to the order they
        // appeared in to mantain proper semantics
        Collection<IForeignToolchain> removed = Lists.newArrayList();
        Collection<IForeignToolchain> added = Lists.newArrayList();
        Map<IForeignToolchain, IForeignToolchain> replaced = Maps.newHashMap();
        Collection<IForeignToolchain> defaultChanges = Lists.newArrayList();
        for (IForeignToolchainDelta delta : deltas) {
            switch (delta.getKind()) {
            case ADDED:
                added.add(delta.getNewToolchain());
                break;
            case CHANGED:
                replaced.put(delta.getOldToolchain(), delta.getNewToolchain());
                break;
            case REMOVED:
                removed.add(delta.getOldToolchain());
                break;
            case DEFAULT:
                defaultChanges.add(delta.getNewToolchain());
                break;
            }
        }
        
        // Handlers run as removed, added, replaced, then default, regardless of how the delta
        // kinds were interleaved in the event.
        if (!removed.isEmpty()) {
            handleRemoved(removed);
        }
        
        if (!added.isEmpty()) {
            handleAdded(added);
        }
        
        if (!replaced.isEmpty()) {
            handleReplaced(replaced);
        }
        
        if (!defaultChanges.isEmpty()) {
            handleDefaultState(defaultChanges);
        }
    }

    /**
     * Hook for subclasses; processDeltas calls it only with a non-empty collection.
     */
    protected void handleAdded(Collection<IForeignToolchain> toolchains) {
        
    }
    
    protected void handleRemoved(Collection<IForeignToolchain> toolchains) {
        
    }
    
    protected void handleReplaced(Map<IForeignToolchain, IForeignToolchain> replacements) {
        
    }
    
    protected void handleDefaultState(Collection<IForeignToolchain> defaultChanges) {
        
    }

    /**
     * Falls back to "4.0.0" when the configs hold no managedBuildRevision element; otherwise
     * returns that element's fileVersion attribute, for example "4.0.0" for an element declaring
     * fileVersion="4.0.0".
     */
    protected String getMetadataVersion(IManagedConfigElement[] configs) {
        String result = "4.0.0";
        IManagedConfigElement revision = getElementByNameAndID(configs, "managedBuildRevision", null);
        if (revision != null)
            result = revision.getAttribute("fileVersion");
        
        return result;
    }
    
    /**
     * Linear scan returning the first element whose name equals elementName and, when id is
     * non-null, whose "id" attribute equals id; a null id matches any element of that name, and no
     * match gives null. elementName must not be null.
     */
    protected IManagedConfigElement getElementByNameAndID(IManagedConfigElement[] configs, String elementName, String id) {
        IManagedConfigElement result = null;
        for (IManagedConfigElement element : configs) {
            if (elementName.equals(element.getName())) {
                if (id == null || id.equals(element.getAttribute("id"))) {
                    result = element;
                    break;
                }
            }
        }
        
        return result;
    }
    
    /**
     * Subclassing ManagedBuildManager lets these static wrappers call its inherited
     * getExtension...Map methods and expose the registered extension objects by id to the updater
     * subclasses.
     */
    @SuppressWarnings("restriction")
    protected static class ManagedBuildManagerHack extends ManagedBuildManager {
        
        /**
         * Null when the field lookup failed; enableConfigElementMapAccess and
         * disableConfigElementMapAccess then do nothing.
         */
        private static final Field configElementMapLatch;
        
        static {
            Field f = null;
            try {
                // Any lookup failure is swallowed so class initialization never fails here.
                f = ManagedBuildManager.class.getDeclaredField("projectTypesLoading");
            } catch (Exception e) {
            }
            configElementMapLatch = f;
        }
        
        
        public static Map<String, ? extends IProjectType> getRegisteredProjectTypes() {
            return getExtensionProjectTypeMap();
        }
        
        public static Map<String, ? extends IConfiguration> getRegisteredConfigurations() {
            return getExtensionConfigurationMap();
        }
        
        public static Map<String, ? extends IToolChain> getRegisteredToolchains() {
            return getExtensionToolChainMap();
        }
        
        public static Map<String, ? extends ITool> getRegisteredTools() {
            return getExtensionToolMap();
        }
        
        public static Map<String, ? extends IBuilder> getRegisteredBuilders() {
            return getExtensionBuilderMap();
        }
        
        public static Map<String, ? extends IOptionCategory> getRegisteredOptionCategories() {
            return getExtensionOptionCategoryMap();
        }
        
        public static Map<String, ? extends IOption> getRegisteredOptions() {
            return getExtensionOptionMap();
        }
        
        public static Map<String, ? extends ITargetPlatform> getRegisteredTargetPlatforms() {
            return getExtensionTargetPlatformMap();
        }
                
        public static void enableConfigElementMapAccess() {
            setConfigElementMapAccess(Boolean.TRUE);
        }

        public static void disableConfigElementMapAccess() {
            setConfigElementMapAccess(Boolean.FALSE);
        }
        
        /**
         * The field is static, hence the null receiver; accessibility is turned back off in
         * finally, and a failed set is silently ignored.
         */
        private static void setConfigElementMapAccess(Boolean v) {
            if (configElementMapLatch != null) {
                try {
                    configElementMapLatch.setAccessible(true);
                    configElementMapLatch.set(null, v);
                } catch (Exception e) {
                } finally {
                    configElementMapLatch.setAccessible(false);
                }
            }
        }
        
        // sets the object's private boolean "resolved" field to false so
        // that its data is resolved again when next needed
        public static void setUnresolved(IBuildObject obj) {
            // getDeclaredField searches only the object's runtime class, not its superclasses; if
            // that class does not declare the field, the exception is swallowed and the object is
            // left unchanged.
            try {
                Field resolved = obj.getClass().getDeclaredField("resolved");
                if (resolved != null) {
                    try {
                        resolved.setAccessible(true);
                        resolved.set(obj, Boolean.FALSE);
                    } finally {
                        resolved.setAccessible(false);
                    }
                }
            } catch (Exception e) {
            }

        }
    }
}
