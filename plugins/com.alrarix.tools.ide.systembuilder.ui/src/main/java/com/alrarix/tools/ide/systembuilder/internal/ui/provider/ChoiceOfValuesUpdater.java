/*
 * Keeps a viewer's input in step with a property's choice of values. Once attach registers the
 * updater with a change notifier, each notification whose value matches the feature's type
 * schedules a refresh. Refreshes are batched through one shared pending UpdateOp posted with
 * asyncExec, so many notifications produce a single UI pass. Disposing the viewer's control
 * detaches the listener.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.provider;

import com.google.common.base.Function;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Collection;
import java.util.List;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.edit.provider.IChangeNotifier;
import org.eclipse.emf.edit.provider.IItemPropertyDescriptor;
import org.eclipse.emf.edit.provider.INotifyChangedListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;

/**
 * Refreshes a viewer whenever it's input collection is modified.
 *
 */
public class ChoiceOfValuesUpdater implements INotifyChangedListener, DisposeListener {
    
    private final Viewer viewer;
    private final Object owner;
    private final EClassifier type;
    private IChangeNotifier notifier;
    private final IItemPropertyDescriptor property;

    public ChoiceOfValuesUpdater(Viewer aViewer, Object aOwner, EStructuralFeature featureType, IItemPropertyDescriptor aProperty) {
        viewer = aViewer;
        owner = aOwner; 
        type = featureType.getEType();
        property = aProperty; 
        // Registering here ties detach to the control's lifetime, so a disposed viewer stops
        // receiving notifications.
        viewer.getControl().addDisposeListener(this);
    }
    
    /**
     * Attaches listener to a changenotifier 
     * @param aNotifier
     */
    public void attach(IChangeNotifier aNotifier) {
        // Replaces any previously stored notifier without removing this listener from it.
        notifier = aNotifier;
        notifier.addListener(this);
    }
    
    public void detach() {
        if (notifier != null) {
            notifier.removeListener(this);
        }
        // Clearing the field makes a second detach, for example from widgetDisposed after an
        // explicit call, a no-op.
        notifier = null;
    }
    
    /**
     * Should be invoked on UI thread
     */
    public void update() {
        // A refresh can still be queued after the control is disposed, so this check skips it.
        if (viewer.getControl().isDisposed()) {
            return;
        }
        
        // The selection is saved before the input is replaced and restored afterwards, so it
        // survives the new input.
        final ISelection sel = viewer.getSelection();
        Collection<?> newInput = property.getChoiceOfValues(owner);
        viewer.setInput(createInput(newInput));
        viewer.setSelection(sel);
    }
    
    // just replaces null values with empty string
    protected List<Object> createInput(Collection<?> choiceOfValues) {
        return Lists.newArrayList(Iterables.transform(choiceOfValues, new Function<Object,Object>() {
            public Object apply(Object from) {
                // Turns null choices into empty strings, so a list such as [a, null] becomes [a,
                // ""].
                return from == null ? "" : from;
            }
        }));
    }

    public void notifyChanged(Notification notification) {
        // Touch notifications change no value, so they never trigger a refresh.
        if (notification.isTouch()) {
            return;
        }

        boolean needsUpdate = false;
        switch (notification.getEventType()) {
        case Notification.SET:
            // For SET, either the incoming or the outgoing value matching the feature's type is
            // enough to refresh.
            needsUpdate = type.isInstance(notification.getNewValue()) || type.isInstance(notification.getOldValue());
            break;
        case Notification.ADD:
            needsUpdate = type.isInstance(notification.getNewValue());
            break;
        case Notification.REMOVE:
            needsUpdate = type.isInstance(notification.getOldValue());
            break;
        case Notification.ADD_MANY:
            // The loop stops at the first element of the feature's type. The cast assumes the
            // notification carries a collection for ADD_MANY.
            for (Object next : ((Collection<?>)notification.getNewValue())) {
                if (type.isInstance(next)) {
                    needsUpdate = true;
                    break;
                }
            }
            break;
        case Notification.REMOVE_MANY:
            for (Object next : ((Collection<?>)notification.getOldValue())) {
                if (type.isInstance(next)) {
                    needsUpdate = true;
                    break;
                }
            }
            break;
        default:
        }
        if (needsUpdate) {
            // This only queues the updater, and the refresh itself runs later on the UI thread.
            UpdateOp.post(this);
        }
    }

    public void widgetDisposed(DisposeEvent e) {
        detach();
    }
    
    /**
     * Forces any pending update. Should be invoked on UI thread.
     */
    public static void processPendingUpdates() {
        // Runs the pending batch immediately. The asyncExec it already posted then finds itself no
        // longer pending and does nothing.
        UpdateOp.flush();
    }
    
    private static class UpdateOp implements Runnable {
        /**
         * Holds the batch not yet run, guarded by the lock. At most one UpdateOp is pending at a
         * time.
         */
        private static UpdateOp pending;
        
        private static final Lock lock = new ReentrantLock();
        
        private final Set<ChoiceOfValuesUpdater> updaters = Sets.newHashSet();
        
        static void post(ChoiceOfValuesUpdater updater) {
            lock.lock();
            try {
                if (pending == null) {
                    pending = new UpdateOp();
                    // Only the first post of a batch schedules asyncExec, and later posts just add
                    // to the set. This uses the display of whichever updater arrives first.
                    updater.viewer.getControl().getDisplay().asyncExec(pending);
                }
                pending.updaters.add(updater);
            } finally {
                lock.unlock();
            }
        }
        
        static void flush() {
            UpdateOp op = null;
            lock.lock();
            try {
                if (pending != null) {
                    // pending is not cleared here, because run clears it when it claims the batch.
                    op = pending;
                }
            } finally {
                lock.unlock();
            }
            
            if (op != null) {
                op.run();
            }
        }
        
        public void run() {
            lock.lock();
            
            boolean doUpdate = false;
            try {
                // Claiming the batch under the lock ensures it runs once, whether flush or
                // asyncExec reaches it first. Once pending is null, new posts go to a fresh
                // UpdateOp, so this set is not added to during iteration.
                if (pending == this) {
                    doUpdate = true;
                    pending = null;
                }
            } finally {
                lock.unlock();
            }
            
            if (doUpdate) {
                for (ChoiceOfValuesUpdater next : updaters) {
                    next.update();
                }
                // The set is emptied after each updater has refreshed.
                updaters.clear();
            }
        }
    }
    
};
