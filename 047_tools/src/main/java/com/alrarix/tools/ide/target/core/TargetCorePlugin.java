package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.ide.target.internal.core.TargetDescriptor;
import com.alrarix.tools.ide.target.internal.core.TargetManager;
import com.alrarix.tools.ide.target.internal.core.TargetRegistry;
import com.alrarix.tools.ide.target.internal.core.UpdateControl;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnDescriptor;

import java.util.ArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.QualifiedName;
import org.osgi.framework.BundleContext;

/**
 * The main plugin class to be used in the desktop.
 */
public class TargetCorePlugin extends Plugin implements
        IResourceChangeListener {
    private static final String PLUGIN_ID = "com.alrarix.tools.ide.target.core"; //$NON-NLS-1$

    private static final String NATURE_ID = PLUGIN_ID + ".nature.target"; //$NON-NLS-1$
    private static final String PROPERTY_QUALIFIER = "com.alrarix.tools.ide.target"; //$NON-NLS-1$

    // The shared instance.
    private static TargetCorePlugin plugin;

    // the Update controller that will be used by all
    private IUpdateControl controller;

    // The target registry that will monitor all available target definitions
    private ITargetRegistry target_registry;
    // The target manager that will be used to define the available targets
    private ITargetManager target_manager;

    /**
     * The constructor.
     */
    public TargetCorePlugin() {
        super();
        // getDefault returns the most recently constructed instance, or null before construction.
        plugin = this;

    }

    /**
     * Returns the shared instance.
     */
    public static TargetCorePlugin getDefault() {
        return plugin;
    }

    public void start(BundleContext context) throws Exception {
        super.start(context);
        // Registry targets are initialised before the manager's targets.
        target_registry = new TargetRegistry();
        target_registry.intializeTargets();

        // Now the manager
        target_manager = new TargetManager();
        target_manager.initializeTargets();

        // Make sure we get notified of resource changes
        ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
                IResourceChangeEvent.POST_CHANGE | IResourceChangeEvent.PRE_DELETE);
    }

    /**
     * This method is called when the plug-in is stopped
     */
    public void stop(BundleContext context) throws Exception {
        super.stop(context);
        // Stop listening for resource changes
        ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
        // The controller exists only if getController was called.
        if (controller != null)
            controller.dispose();
    }

    /**
     * Notifies the target state listeners when a target project is opened or closed.
     */
    class TargetDeltaVisitor implements IResourceDeltaVisitor {
        /**
         * Returning true descends into children, false stops here. The root returns true so its
         * projects are visited, and nothing below a project is visited.
         */
        public boolean visit(IResourceDelta delta) {
            IResource res = delta.getResource();
            // Only added or changed resources whose open state changed are of interest
            if ((delta.getKind() != IResourceDelta.ADDED &&
                    delta.getKind() != IResourceDelta.CHANGED) ||
                    (delta.getFlags() & IResourceDelta.OPEN) == 0)
                return true;

            if (res instanceof IWorkspaceRoot != true) {
                // This wasn't the workspace
                if (res instanceof IProject) {
                    // This was a project
                    IProject project = (IProject) res;

                    // With the early return above, a CHANGED delta passes only when OPEN is its
                    // sole flag. A change carrying extra flags is ignored.
                    if (delta.getKind() == IResourceDelta.ADDED
                            || delta.getKind() == IResourceDelta.REMOVED
                            || (delta.getKind() == IResourceDelta.CHANGED &&
                            (delta.getFlags() == IResourceDelta.OPEN ||
                                    delta.getFlags() ==
                                            IResourceDelta.DESCRIPTION))) {
                        // The open state after the delta tells an open apart from a close.
                        if (project.isOpen()) {
                            // This is due to a project opening
                            try {
                                if (project.hasNature(
                                        NATURE_ID)) {
                                    // This is a qconn project
                                    IQConnDescriptor qcd = null;

                                    // Obtain target info for project
                                    qcd = TargetCorePlugin.
                                            getDescriptorFromObject(project);
                                    // A target project without a descriptor produces no
                                    // notification.
                                    if (qcd == null) {
                                        System.out.println("No target descriptor for this project");
                                    } else {
                                        notifyTargetListeners(project, qcd);
                                    }
                                }
                            }
                            catch (CoreException e) {}
                        } else {
                            // This event was project close
                            notifyTargetListeners(project, null);
                        }
                    }
                }
                return false;
            }
            return true;
        }
    }

    public void resourceChanged(IResourceChangeEvent event) {

        switch (event.getType()) {
            case IResourceChangeEvent.POST_CHANGE: {
                try {
                    // Exceptions from the visit are swallowed and end this event's processing
                    // silently.
                    event.getDelta().accept(new TargetDeltaVisitor());
                }
                catch (Exception e) {}
            }
            break;
            // PRE_DELETE carries the resource rather than a delta, so listeners get a null
            // descriptor here.
            case IResourceChangeEvent.PRE_DELETE: {
                // A resource is being deleted
                IResource res = event.getResource();
                // Do some checking to only notify listeners of resources which are
                // QNX targets
                if (res != null && res instanceof IProject) {
                    try {
                        IProject project = (IProject) res;

                        // A project whose nature cannot be read is treated as a non-target.
                        if (!project.hasNature(getTargetNature())) {
                            return;
                        }
                    }
                    catch (Exception ex) {
                        return;
                    }
                    notifyTargetListeners(res, null);
                } else {
                    // Properly deleted resources will ONLY be projects. Ignore anything else
                    return;
                }
            }
            break;
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////
    //
    // Target State Listener Mechanism
    //
    // Target State listeners are notified when a target project is opened
    // (with a target descriptor) and when it is closed or deleted (with a null
    // descriptor).
    //
    ///////////////////////////////////////////////////////////////////////////////////////
    private static ArrayList listenerList = new ArrayList();

    public static void addTargetStateListener(ITargetStateListener listener) {
        synchronized (listenerList) {
            // Duplicates are ignored. trimToSize keeps capacity equal to size.
            if (listenerList.contains(listener) == false) {
                listenerList.add(listener);
            }
            listenerList.trimToSize();
        }
    }

    public static void removedTargetStateListener(ITargetStateListener listener) {
        synchronized (listenerList) {
            // Removing a listener that is not registered does nothing.
            listenerList.remove(listener);
        }
    }

    public static void notifyTargetListeners(Object source, IQConnDescriptor desc) {
        IResource resource;
        // Only resources are reported, because each listener receives the resource's name.
        if (source instanceof IResource) {
            resource = (IResource) source;
        } else {
            // Only resources are reported
            return;
        }

        Object[] list = null;

        synchronized (listenerList) {
            // Make a copy of the list to notify and notify AFTER sync release
            list = listenerList.toArray();
        }
        // Listeners run outside the lock on a snapshot. They may add or remove listeners, and
        // those changes apply from the next notification.
        for (int indx = 0; indx < list.length; indx++) {
            ITargetStateListener lid = (ITargetStateListener) list[indx];
            // Notify this listener of the change in state
            try {
                lid.targetChange(source, desc, resource.getName());
            }
            catch (RuntimeException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * All property keys share PROPERTY_QUALIFIER and differ only in local name.
     */
    private static QualifiedName qconn_hostname = new QualifiedName(
            PROPERTY_QUALIFIER, "qconnhostname"); //$NON-NLS-1$

    public static QualifiedName getQConnHostname() {
        return qconn_hostname;
    }

    private static QualifiedName qconn_port = new QualifiedName(PROPERTY_QUALIFIER,
            "qconnport"); //$NON-NLS-1$

    public static QualifiedName getQConnPort() {
        return qconn_port;
    }

    private static QualifiedName target_hostname = new QualifiedName(
            PROPERTY_QUALIFIER, "targethostname"); //$NON-NLS-1$

    public static QualifiedName getTargetHostname() {
        return target_hostname;
    }

    private static QualifiedName target_sourcename = new QualifiedName(
            PROPERTY_QUALIFIER, "targetsourcename"); //$NON-NLS-1$

    public static QualifiedName getTargetSourcename() {
        return target_sourcename;
    }

    public static String getTargetNature() {
        return NATURE_ID;
    }

    public static String getPluginID() {
        return PLUGIN_ID;
    }

    public static String getPropertyQualifier() {
        return PROPERTY_QUALIFIER;
    }

    /**
     * Returns all workspace projects that have the target nature.
     *
     * @return Object[]
     */
    public static Object[] getTargetObjects() {
        ArrayList targets = new ArrayList();

        IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();

        IProject[] projects = root.getProjects();

        for (int p = 0; p < projects.length; p++) {
            try {
                // hasNature throws for closed projects, so those are skipped rather than listed.
                if (projects[p].hasNature(getTargetNature())) {
                    targets.add(projects[p]);
                }
            }
            catch (Exception e) {}
        }
        targets.trimToSize();
        return targets.toArray();
    }

    public static IQConnDescriptor getDescriptorFromObject(Object object) {
        IQConnDescriptor qcd = null;
        // Null comes back for non-projects, for projects without the target nature, and when
        // building the descriptor throws.
        if (!(object instanceof IProject)) {
            return qcd;
        }
        IProject project = (IProject) object;
        try {
            ITargetDescriptor target = getTargetDescriptor(project);
            if (target != null) {
                String qhost;
                String qport;
                String target_name;
                target_name = target.getTargetHostName();
                // Get the port and name for the qconn daemon
                qhost = target.getQconnHostName();
                // The port is passed on as a decimal string, e.g. 8000 becomes "8000".
                qport = Integer.toString(target.getQconnPort());

                qcd = new QConnDescriptor(target_name, qhost, qport);
            }
        }
        catch (Exception ex) {}
        return qcd;
    }

    ////////////////////////////////////////////////////////////////////////////////
    //
    // End of target state listener section
    //
    ////////////////////////////////////////////////////////////////////////////////

    public static ITargetManager getTargetManager() {
        // Null until start has created the manager.
        return getDefault().target_manager;
    }

    public ITargetRegistry getTargetRegistry() {
        return target_registry;
    }

    public static IResource findTargetResource(ISystemDataSource src) {
        return findTargetResource(src.getSourceName());
    }

    public static IResource findTargetResource(ITargetDefinition src) {
        return findTargetResource(src.getName());
    }

    private static IResource findTargetResource(String src) {
        if (src != null) {
            String name = src;
            if (src != null) {
                IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().
                        getProjects();
                // Matches on exact, case-sensitive project name. A null name or no match gives
                // null.
                for (int i = 0; i < projects.length; i++) {
                    // Check the source names against the
                    // project's name
                    if (projects[i].getName().equals(name)) {
                        return projects[i];
                    }
                }
                return null;
            }
        }
        return null;
    }

    public static ISystemData findSystemDataBySourceName(String sourceName) {
        getDefault();
        ITargetManager manager = getTargetManager();
        ISystemData[] allSystems = manager.getTargets();
        // Returns the first target whose source name equals sourceName, or null.
        for (int i = 0; i < allSystems.length; i++) {
            String src = allSystems[i].getSource().getSourceName();
            if (src.equals(sourceName))
                return allSystems[i];
        }
        return null;
    }

    public static ITargetDescriptor getTargetDescriptor(IProject target) {
        try {
            if (target == null) {
                // A null project yields a default descriptor. A project without the nature, or any
                // exception, yields null.
                return new TargetDescriptor();
            } else if (target.hasNature(getTargetNature())) {
                // get info from project
                return new TargetDescriptor(target);
            }

        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    public IUpdateControl getController() {
        // Created lazily on first call. stop disposes it only if it was created.
        if (controller == null) {
            controller = new UpdateControl();
        }
        return controller;
    }
}
