package com.alrarix.tools.ide.emf.util;

import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.Lists;
import com.google.common.collect.Sets;

import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.NoSuchElementException;
import java.util.Set;

import org.eclipse.emf.common.notify.Adapter;
import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.NotificationWrapper;
import org.eclipse.emf.common.notify.Notifier;
import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.impl.ENotificationImpl;
import org.eclipse.emf.ecore.util.AbstractSequentialInternalEList;
import org.eclipse.emf.ecore.util.InternalEList;

/**
 * This list view implementation for a delegate list is constructed
 * based on a containing object, feature ID, the data type of the
 * referenced data and a delegate EList.
 */
public class DerivedSubsetEObjectEList<S extends EObject, E extends S> extends AbstractSequentialInternalEList<E> implements EStructuralFeature.Setting, InternalEList.Unsettable<E> {

    /**
     * A delegate element appears in this view only if it is an instance of this class and passes
     * filter; see isIncluded.
     */
    private final Class<?> dataClass;
    
    /**
     * Notifications for featureID are fired on this object, and its eClass must define that
     * feature ID.
     */
    private final InternalEObject owner;
    
    private final int featureID;
    
    /**
     * All reads and writes go through this list. The view keeps no copy, and its order is the
     * delegate's order.
     */
    private final EList<S> delegate;
    
    /**
     * Notifications for this feature on the delegate's owner are translated into notifications for
     * this view.
     */
    private final EStructuralFeature delegateFeature;
    
    private final Predicate<? super E> filter;
    
    /**
     * Features of the elements whose change can change the filter's answer. When empty, no adapter
     * is installed and nothing is forwarded.
     */
    private final Set<EStructuralFeature> derivedFrom;
    
    /**
     * Implementation of a list iterator that uses the predicate
     * to determine if the list contains the data or not.
     */
    private class Itr implements ListIterator<E> {
        private final ListIterator<S> delegate;
        /**
         * Index in the view, counting included elements only. It differs from the delegate index
         * whenever elements are excluded.
         */
        private int cursor;
        /**
         * Lookahead filled by hasNext and hasPrevious. The delegate is already past the prepared
         * element, and at most one of the two is set.
         */
        private E preparedNext;
        private E preparedPrev;
        /**
         * Whether the element last returned came from next rather than previous, so that remove
         * and set find it again behind a lookahead.
         */
        private boolean forward;
        
        /**
         * Consumes delegate elements until index+1 included ones have been passed, then steps back
         * one. With included elements at delegate positions 0, 2 and 3, index 2 stops before
         * position 3, so next() returns that element.
         */
        private Itr(int index) {
            this.delegate = DerivedSubsetEObjectEList.this.delegate.listIterator();
            
            this.cursor = 0;
            while (this.cursor <= index && this.delegate.hasNext()) {
                if (DerivedSubsetEObjectEList.this.isIncluded(this.delegate.next())) {
                    this.cursor++;
                }
            }
            
            // Fewer included elements than index means no such position. An index equal to the
            // count is allowed and leaves the iterator at the end.
            if (this.cursor < index) {
                throw new NoSuchElementException();
            }
            
            // Step back over the element at the requested index, if one was consumed
            if (this.cursor > index) {
                this.delegate.previous();
                this.cursor--;
            }
        }
        
        public boolean hasNext() {
            // Repeated calls reuse the prepared element instead of advancing the delegate again.
            boolean result = this.preparedNext != null;
            
            if (!result) {
                if (this.preparedPrev != null) {
                    // The delegate is before the lookahead of hasPrevious; step back over it
                    delegate.next();
                    this.preparedPrev = null;
                }
                while (delegate.hasNext()) {
                    S next = delegate.next();
                    if (DerivedSubsetEObjectEList.this.isIncluded(next)) {
                        this.preparedNext = (E) next;  // The predicate has told us that this typed OK
                        this.preparedPrev = null;
                        result = true;
                        break;
                    }
                }
            }
            
            return result;
        }
        
        public boolean hasPrevious() {
            boolean result = this.preparedPrev != null;
            
            if (!result) {
                if (this.preparedNext != null) {
                    // The delegate is past the lookahead of hasNext; step back over it
                    delegate.previous();
                    this.preparedNext = null;
                }
                while (delegate.hasPrevious()) {
                    S next = delegate.previous();
                    if (DerivedSubsetEObjectEList.this.isIncluded(next)) {
                        this.preparedPrev = (E) next;   // The predicate has told us that this typed OK
                        this.preparedNext = null;
                        result = true;
                        break;
                    }
                }
            }
            
            return result;
        }
        
        public E next() {
            // hasNext skips excluded elements and leaves the delegate just past the element
            // returned here.
            if (!hasNext()) {
                throw new NoSuchElementException();
            }
            
            E result = this.preparedNext;
            this.preparedNext = null;
            this.preparedPrev = null;
            this.cursor++;
            this.forward = true;
            
            return result; 
        }
        
        public int nextIndex() {
            return this.cursor;
        }
        
        public E previous() {
            if (!hasPrevious()) {
                throw new NoSuchElementException();
            }
            
            E result = this.preparedPrev;
            this.preparedPrev = null;
            this.preparedNext = null;
            this.cursor--;
            this.forward = false;
            
            return result;
        }
        
        public int previousIndex() {
            return this.cursor - 1;
        }
        
        public void add(E o) {
            // Rejects objects the view would not show, so the cursor stays in step with the view.
            DerivedSubsetEObjectEList.this.validate((S) o);   // Validated
            // Insert where the view's cursor is, not past a lookahead
            if (this.preparedNext != null) {
                this.delegate.previous();
            } else if (this.preparedPrev != null) {
                this.delegate.next();
            }
            this.delegate.add(o);
            // The inserted element is included, so the view index moves past it, as
            // ListIterator.add requires.
            this.cursor++;
            this.preparedNext = null;
            this.preparedPrev = null;
        }
        
        /**
         * Takes back a lookahead: the delegate returns to where the last next or previous left it,
         * having last returned that element.
         */
        private void takeBackLookahead() {
            if (this.preparedNext != null || this.preparedPrev != null) {
                if (this.forward) {
                    hasPrevious();
                    this.delegate.next();
                } else {
                    hasNext();
                    this.delegate.previous();
                }
            }
        }
        
        public void remove() {
            takeBackLookahead();
            // The lookahead is dropped because the delegate changed under it.
            this.delegate.remove();
            if (this.forward) {
                this.cursor--;
            }
            this.preparedNext = null;
            this.preparedPrev = null;
        }
        
        public void set(E o) {
            DerivedSubsetEObjectEList.this.validate((S) o);  // Validated
            takeBackLookahead();
            this.delegate.set(o);
            this.preparedNext = null;
            this.preparedPrev = null;
        }
    }
    
    /**
     * This adapter is a pseudo-adapter, it serves not to adapt any object,
     * but rather to notify the DerivedSubsetEObjectEList of any changes to objects
     * of interest.  It adds itself to the adapter list of objects belonging
     * to the {@code delegate} list, and to the adapter list of the object
     * owning the {@code delegate} list; it fires its notifications on the owner.
     */
    private class ValueAdapter implements Adapter {
        /**
         * Matches only when this very list is passed as the type, so several views on one owner
         * can each find their own adapter.
         */
        public boolean isAdapterForType(Object type) {
            if (type == DerivedSubsetEObjectEList.this) {
                return true;
            }
            
            return false;
        }

        /**
         * The delegate's owner fires delegateFeature when the backing list changes. Elements fire
         * derivedFrom features when their own values change.
         */
        public void notifyChanged(Notification notification) {
            Object feature = notification.getFeature();
            if (feature == delegateFeature) {
                handleDelegateChange(notification);
            } else if (derivedFrom.contains(feature)) {
                handleValueChange(notification);
            }
        }
        
        /**
         * Rebuilds the delegate owner's notification for this view: only included values remain,
         * and the adapter follows elements into and out of the delegate. Event type and position
         * come from the original notification.
         */
        private void handleDelegateChange(final Notification notification) {
            Object newNewValue = null;
            Object newOldValue = null;
            
            switch (notification.getEventType()) {
            case Notification.ADD:
            {
                S newEObject = (S) notification.getNewValue();
                newEObject.eAdapters().add(this);
                if (DerivedSubsetEObjectEList.this.isIncluded(newEObject)) {
                    newNewValue = newEObject;
                }
                break;
            }
            
            case Notification.ADD_MANY:
            {
                List<S> newEObjects = (List<S>) notification.getNewValue();
                List<S> newNewEObjects = Lists.newArrayListWithExpectedSize(newEObjects.size());
                for (S newEObject : newEObjects) {
                    newEObject.eAdapters().add(this);
                    if (DerivedSubsetEObjectEList.this.isIncluded(newEObject)) {
                        newNewEObjects.add(newEObject);
                        // Set only once an included element is found, so a batch with none
                        // included leaves it null and nothing is sent.
                        newNewValue = newNewEObjects;
                    }
                }
                break;
            }
            
            case Notification.REMOVE:
            {
                S oldEObject = (S) notification.getOldValue();
                oldEObject.eAdapters().remove(this);
                if (DerivedSubsetEObjectEList.this.isIncluded(oldEObject)) {
                    newOldValue = oldEObject;
                }
                break;
            }
            
            case Notification.REMOVE_MANY:
            {
                List<S> oldEObjects = (List<S>) notification.getOldValue();
                List<S> newOldEObjects = Lists.newArrayListWithExpectedSize(oldEObjects.size());
                for (S oldEObject : oldEObjects) {
                    oldEObject.eAdapters().remove(this);
                    if (DerivedSubsetEObjectEList.this.isIncluded(oldEObject)) {
                        newOldEObjects.add(oldEObject);
                        newOldValue = newOldEObjects;
                    }
                }
                break;
            }
            
            case Notification.SET:
            {
                // Old and new values are filtered separately. If only one of them is included, the
                // other side is sent as null.
                S unsetEObject = (S) notification.getOldValue();
                S setEObject = (S) notification.getNewValue();
                unsetEObject.eAdapters().remove(this);
                setEObject.eAdapters().add(this);
                if (DerivedSubsetEObjectEList.this.isIncluded(unsetEObject)) {
                    newOldValue = unsetEObject;
                }
                if (DerivedSubsetEObjectEList.this.isIncluded(setEObject)) {
                    newNewValue = setEObject;
                }
                break;
            }
            }
            
            if (newNewValue == null && newOldValue == null) {
                // No notification to send
                
            } else {
                // Rethrow an appropriate notification
                
                final Object finalNewValue = newNewValue;
                final Object finalOldValue = newOldValue;
                
                owner.eNotify(
                        new NotificationWrapper(notification) {
                            public Object getFeature() {
                                return DerivedSubsetEObjectEList.this.getEStructuralFeature();
                            }
                            
                            // Maps the view's feature ID to the class the listener asks about.
                            public int getFeatureID(Class<?> expectedClass) {
                                return DerivedSubsetEObjectEList.this.owner.eBaseStructuralFeatureID(DerivedSubsetEObjectEList.this.featureID, expectedClass);
                            }
                            
                            public Object getNewValue() {
                                return finalNewValue;
                            }
                            
                            public Object getOldValue() {
                                return finalOldValue;
                            }
                    });
            }
        }
        
        /**
         * Reports membership after the change: ADD with the element when it now passes isIncluded,
         * REMOVE otherwise, with no position.
         */
        private void handleValueChange(Notification notification) {
            S notifier = (S) notification.getNotifier();
            
            if (DerivedSubsetEObjectEList.this.isIncluded(notifier)) {
                owner.eNotify(new ENotificationImpl(owner,
                        Notification.ADD,
                        DerivedSubsetEObjectEList.this.getEStructuralFeature(),
                        null, notifier));
            } else {
                owner.eNotify(new ENotificationImpl(owner, 
                        Notification.REMOVE,
                        DerivedSubsetEObjectEList.this.getEStructuralFeature(),
                        notifier, null));
            }
        }
        
        /**
         * One adapter instance is shared by the delegate's owner and all elements, so it keeps no
         * single target.
         */
        public Notifier getTarget() {
            return null;
        }
        
        public void setTarget(Notifier newTarget) {
            // Don't care
        }
    }
    
    public DerivedSubsetEObjectEList(Class<? extends E> dataClass,
            InternalEObject owner,
            int featureID,
            EList<S> delegate,
            EStructuralFeature... derivedFrom) {
        // With no filter, every dataClass instance in the delegate is included.
        this(dataClass, owner, featureID, delegate, null, derivedFrom);
    }
    
    public DerivedSubsetEObjectEList(Class<? extends E> dataClass,
            InternalEObject owner,
            int featureID,
            EList<S> delegate,
            Predicate<? super E> filter,
            EStructuralFeature... derivedFrom) {
        this.dataClass = dataClass;
        this.owner = owner;
        this.featureID = featureID;
        this.delegate = delegate;
        // The delegate must implement EStructuralFeature.Setting, or this cast throws
        // ClassCastException.
        this.delegateFeature = ((EStructuralFeature.Setting) delegate).getEStructuralFeature();
        
        if (filter == null) {
            this.filter = Predicates.alwaysTrue();
        } else {
            this.filter = filter;
        }
        
        // Duplicate features collapse into one entry.
        this.derivedFrom = Sets.newHashSet(derivedFrom);
        
        
        if (!this.derivedFrom.isEmpty()) {
            ValueAdapter adapter = new ValueAdapter();
            
            // On the delegate's owner it hears delegateFeature changes. On each element it hears
            // derivedFrom changes.
            ((EStructuralFeature.Setting) delegate).getEObject().eAdapters().add(adapter);
            
            // Iterate the basic list where available, so that
            // elements are not resolved through the list interface.
            Iterable<S> toIterate;
            if (delegate instanceof InternalEList<?>) {
                // basicList avoids resolving proxies while walking the elements.
                toIterate = ((InternalEList<S>) delegate).basicList();
            } else {                
                toIterate = delegate;
            }
            for (S next : toIterate) {
                // Every current element is watched, included or not, so a value change can bring
                // it into the view.
                next.eAdapters().add(adapter);
            }
        }
    }
    
    /**
     * This method determines whether this object belongs in the derived list,
     * based on the data class and the filter.
     * 
     * @param o the object to check
     * @return true if the object can be added to this list
     */
    protected boolean isIncluded(S o) {
        // isInstance is false for null, so null is never included and the filter never sees it.
        // The cast to E rests on the isInstance test.
        if (this.dataClass.isInstance(o) && filter.apply((E)o)) {
            return true;
        }
        
        return false;
    }
    
    private void validate(S o) {
        if (!isIncluded(o)) {
            // Also thrown for null.
            throw new IllegalArgumentException("object is not a valid " + this.dataClass.getSimpleName());
        }
    }
    
    public ListIterator<E> listIterator(int index) {
        // Each call walks the delegate from the start up to index.
        return new Itr(index);
    }

    public int size() {
        // Takes time linear in the delegate size and reapplies the filter on every call. No count
        // is cached.
        int result = 0;
        Iterator<?> iter = iterator();
        while (iter.hasNext()) {
            iter.next();
            result++;
        }
        return result;
    }
 
    public boolean add(E object) {
        // Appends at the end of the delegate, possibly after excluded elements.
        validate((S) object); // Validated
        return this.delegate.add(object);
    }
    
    public Object get(boolean resolve) {
        // The list itself is the value
        return this;
    }
    
    public EObject getEObject() {
        return this.owner;
    }

    public EStructuralFeature getEStructuralFeature() {
        // featureID is resolved against the owner's eClass.
        return this.owner.eClass().getEStructuralFeature(this.featureID);
    }
    
    public boolean isSet() {
        // True when at least one included element exists, whatever the excluded delegate elements
        // are.
        return ! this.isEmpty();
    }
    
    public void set(Object newValue) {
        // newValue must be a List, or the cast throws ClassCastException.
        clear();
        addAll((List<? extends E>) newValue);
    }
    
    public void unset() {
        clear();
    }
}
