/*
 * Keeps the list of system data for the connected targets and passes their changes on to
 * registered info listeners. Targets arrive through targetChange or initializeTargets. addTarget
 * maps a key to a connection object in sourceHash and finds or creates the matching system data,
 * and removeTarget undoes both. The manager registers itself on each system data, so change and
 * update events from a target are forwarded. The map and list are changed under the instance lock,
 * while listener dispatch works on array copies.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.ISystemDataSource;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.ITargetInfoListener;
import com.alrarix.tools.ide.target.core.ITargetManager;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.ITargetStateListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.util.ArrayList;
import java.util.Hashtable;

import org.eclipse.core.runtime.CoreException;

public class TargetManager implements ITargetManager, ITargetManagerCache,
        ITargetInfoListener, ITargetStateListener {
    /**
     * Maps the caller's key (for example an ITargetConnection from initializeTargets) to the
     * connection object given for it; getTarget(Object) goes through this map before it searches
     * the list.
     */
    private Hashtable sourceHash = new Hashtable();

    protected ArrayList supplierList = new java.util.ArrayList();

    // exposed "active" information
    private ArrayList targetSystemList = new java.util.ArrayList();

    private ArrayList listenerList = new ArrayList();

    public TargetManager() {
        TargetCorePlugin.addTargetStateListener(this);
    }

    public void dispose() {
        TargetCorePlugin.removedTargetStateListener(this);
    }

    /**
     * registers the target under the given key and listens to its refreshes
     */
    public void addTarget(Object key, Object source, String name) {
        ISystemDataCache target;
        synchronized (this) {
            sourceHash.put(key, source);
            // The lookup matches on connection object and name only, so an existing entry is
            // reused without changing its key and without a change notification.
            target = getTarget("", source, name, false); //$NON-NLS-1$
            if (target == null) {
                // The key string passed here is empty and the real key object is set afterwards.
                // Creation returns null if building the system data fails, and the check below
                // handles that case.
                target = getTarget("", source, name, true); //$NON-NLS-1$
                if (target != null) {
                    notifyChange(target, false);
                    target.setKey(key);
                }
            }
            // Removes the map entry so that a failed creation leaves no key pointing at a source
            // that has no system data.
            if (target == null) {
                sourceHash.remove(key);
                return;
            }
        }// sync
        // Registered outside the lock; from then on this manager's change and update methods
        // forward the target's events to its listeners.
        target.addRefreshListener(this);
    }

    public void changeTargetSourceName(Object key, String name) {
    }

    public void removeTarget(Object key) {
        ISystemData[] systemArray;
        synchronized (this) {
            // The map entry is removed whichever way the type check below goes; only descriptor
            // sources go on to the list clean-up.
            Object source = sourceHash.remove(key);
            if (!(source instanceof IQConnDescriptor))
                return;
            for (int i = 0; i < supplierList.size(); i++) {
                Object target = supplierList.get(i);
                if (target.equals(source)) {
                    supplierList.remove(i);
                    break;
                }
            }
            systemArray =
                    (ISystemData[]) targetSystemList.toArray(new ISystemData[0]);
            // Walks backwards so that removing index i from targetSystemList keeps the lower
            // indices aligned with the array copy. Matching entries are disposed and removed, and
            // every other slot is set to null.
            for (int i = systemArray.length - 1; i >= 0; i--) {
                if (systemArray[i].getKey().equals(key)) {
                    systemArray[i].dispose();
                    targetSystemList.remove(i);
                } else
                    systemArray[i] = null;
            }
        }
        // Listeners hear about each removed entry only after the lock is released.
        for (int i = 0; i < systemArray.length; i++) {
            if (systemArray[i] != null) // list updated
                notifyChange(systemArray[i], true);
        } // for loop
        systemArray = null;
    }

    public synchronized ISystemData[] getTargets() {
        return (ISystemData[]) targetSystemList.toArray(new ISystemData[0]);
    }

    /**
     * Works in two steps: the key gives the connection object through sourceHash, then the first
     * system data whose source object equals it is returned. A null or unknown key returns null.
     */
    public synchronized ISystemData getTarget(Object key) {
        if (key == null)
            return null;
        Object source = sourceHash.get(key);
        if (source == null) {
            return null;
        }
        ISystemDataCache[] array =
                (ISystemDataCache[]) targetSystemList
                        .toArray(new ISystemDataCache[0]);
        for (int i = 0; i < array.length; i++) {
            if (array[i].getSource().getSourceObject().equals(source)) {
                return array[i];
            }
        }
        return null;
    }

    public void addTargetListener(ITargetInfoListener listener) {
        listenerList.add(listener);
    }

    public void removeTargetListener(ITargetInfoListener listener) {
        listenerList.remove(listener);
    }

    /**
     * Both the source object and the source name must match, and entries without a source are
     * skipped. With isCreate false, an unmatched lookup returns null. With isCreate true, a new
     * TargetSystemData is appended; if its constructor throws, the error is logged and null is
     * returned.
     */
    public ISystemDataCache getTarget(String key, Object sourceObject,
            String sourceName, boolean isCreate) {
        ISystemDataCache[] array;
        synchronized (this) {
            array =
                    (ISystemDataCache[]) targetSystemList
                            .toArray(new ISystemDataCache[0]);
            for (int i = 0; i < array.length; i++) {
                ISystemDataSource source = array[i].getSource();
                if (source != null
                        && source.getSourceObject().equals(sourceObject)
                        && source.getSourceName().equals(sourceName)) {
                    return array[i];
                }
            }
            TargetSystemData targetData;
            if (isCreate) {
                try {
                    targetData =
                            new TargetSystemData(key, sourceObject, sourceName);
                    targetSystemList.add(targetData);
                    return (targetData);
                } catch (CoreException e) {
                    TargetCorePlugin.log(e);
                    return null;
                }
            } else
                return null;
        }// sync
    }

    // ================================================================
    // notification of listener about change in registered targets
    public void notifyChange(Object object, boolean expectedNodeOrder) {
        // Dispatches over a copy of the listener list, so a listener that adds or removes
        // listeners during its callback does not disturb this loop.
        Object[] list = listenerList.toArray();
        for (int i = 0; i < list.length; i++) {
            ITargetInfoListener listener = (ITargetInfoListener) list[i];
            listener.change(object, expectedNodeOrder);
        }
    }

    public void notifyUpdate(Object object, String item) {
        Object[] list = listenerList.toArray();
        for (int i = 0; i < list.length; i++) {
            ITargetInfoListener listener = (ITargetInfoListener) list[i];
            listener.update(object, item);
        }
    }

    public void notifyProgress(String action) {
        Object[] list = listenerList.toArray();
        for (int i = 0; i < list.length; i++) {
            ITargetInfoListener listener = (ITargetInfoListener) list[i];
            listener.progress(action);
        }
    }

    // --------------------------------------------------------------------
    // a target connection was added, removed or changed
    // ITargetStateListener.targetChange
    public void targetChange(Object key, IQConnDescriptor info, String localName) {
        // A null descriptor means the connection is gone. A key that is already known is replaced
        // by removing it and then adding it again.
        if (info == null) {
            removeTarget(key);
        } else if (!sourceHash.containsKey(key)) {
            addTarget(key, info, localName);
        } else {
            removeTarget(key);
            addTarget(key, info, localName);
        }
    }

    // --------------------------------------------------------------------

    // ITargetInfoListener.change
    public void change(Object source, boolean expectedNodeOrder) {
        // Passes events from a target's system data straight on to this manager's own listeners.
        notifyChange(source, expectedNodeOrder);
    }

    public void loaded(
            Object source, boolean globalProcessChanges
            ) {
    // does nothing at this level
    }

    public void update(
            Object source, String item 
            ) {
        notifyUpdate(source, item);
    }

    public void progress(
            String action 
            ) {
    // does nothing at this level
    }

    public void initializeTargets() {
        ITargetRegistry registry =
                TargetCorePlugin.getDefault().getTargetRegistry();
        ITargetConnection[] connections = registry.getTargets();
        // Only connection types marked real get a connection object. The connection itself becomes
        // the key and its name becomes the source name. A CoreException is logged and the loop
        // continues with the next connection.
        for (int i = 0; i < connections.length; i++) {
            ITargetConnectionType type = connections[i].getTargetConfiguration().getType();
            if (type.isReal()) {
                try {
                    Object qconn =
                            type.getDelegate().createConnectionObject(
                                    connections[i]);
                    addTarget(connections[i], qconn, connections[i].getName());
                } catch (CoreException e) {
                    TargetCorePlugin.log(e);
                }
            }
        } // for loop
    }

    public ISystemData getSystemDataByName(String name) {
        if (name == null)
            return null;
        ISystemData[] array = getTargets();
        for (int i = 0; i < array.length; i++) {
            if (name.equals(array[i].getSource().getSourceName())) {
                return array[i];
            }
        }
        return null;
    }

}
