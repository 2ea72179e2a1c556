/*
 * Stores property values per object in a map of maps, but get and set always use the model itself
 * as the object. set fires "added" for a property's first value and "changed" for each later one.
 * add appends to a list value, and clear fires one removal for every stored value. Listeners are
 * kept in a copy-on-write list that every fire method walks.
 */
package com.alrarix.tools.model.storage;

import com.alrarix.tools.model.AnnotationModel;
import com.alrarix.tools.model.IAnnotationModelListener;
import com.alrarix.tools.model.Property;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An annotation model kept as a map from each annotated object to its property values. The
 * properties read and set without an object are those of the model itself. Subclasses hear of
 * every assignment through the fire methods.
 */
public class MapOfMapsModel implements AnnotationModel {

	private final Map<Object, Map<Property<?, ?>, Object>> values = new HashMap<Object, Map<Property<?, ?>, Object>>();
	/**
	 * A copy-on-write list, so a listener added while an event is being fired does not disturb the
	 * loop that is already running.
	 */
	private final List<IAnnotationModelListener<Object, Object>> listeners = new CopyOnWriteArrayList<IAnnotationModelListener<Object, Object>>();

	@Override
	@SuppressWarnings("unchecked")
	public <V> V get(Property<?, V> property) {
		// If nothing was ever set, there is no inner map, and get returns null.
		Map<Property<?, ?>, Object> assigned = values.get(this);
		return assigned == null ? null : (V) assigned.get(property);
	}

	@Override
	public <V> void set(Property<?, V> property, V value) {
		Map<Property<?, ?>, Object> assigned = values.get(this);
		if (assigned == null) {
			assigned = new HashMap<Property<?, ?>, Object>();
			values.put(this, assigned);
		}
		// The key is tested, not the old value: a property first set to null is "added", and
		// setting it again is "changed".
		boolean added = !assigned.containsKey(property);
		// The value is stored before any event fires. A listener or subclass that calls set again
		// from inside the "added" event then finds the key present and fires "changed", which ends
		// the recursion; in the test, setting FLAG from inside the added event gives "changed
		// flag".
		Object previous = assigned.put(property, value);
		if (added)
			fireAssignmentAdded(this, property, value);
		else
			fireAssignmentChanged(this, property, previous, value);
	}

	@Override
	public <V> void add(Property<?, List<V>> property, V value) {
		List<V> values = get(property);
		// The new empty list is stored through set, so listeners hear "added" with that list
		// before the first element goes in.
		if (values == null) {
			values = new ArrayList<V>();
			set(property, values);
		}
		// Appending to the stored list fires no event.
		values.add(value);
	}

	/**
	 * Removes every assignment; listeners hear of each removal.
	 */
	public void clear() {
		// Loops over a copy of the entries, because removing from the map while walking its own
		// entry set would throw ConcurrentModificationException.
		for (Map.Entry<Object, Map<Property<?, ?>, Object>> entry : new ArrayList<Map.Entry<Object, Map<Property<?, ?>, Object>>>(values.entrySet())) {
			// The object is removed before its removals fire, so a listener that reads the model
			// already finds no value; two properties give two removal events.
			values.remove(entry.getKey());
			for (Map.Entry<Property<?, ?>, Object> assignment : entry.getValue().entrySet()) {
				fireAssignmentRemoved(entry.getKey(), assignment.getKey(), assignment.getValue());
			}
		}
	}

	@Override
	public void addListener(IAnnotationModelListener<Object, Object> listener) {
		listeners.add(listener);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void fireAssignmentAdded(Object object, Property<?, ?> property, Object newValue) {
		for (IAnnotationModelListener<Object, Object> listener : listeners)
			listener.onAssignmentAdded(this, object, (Property) property, newValue);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void fireAssignmentChanged(Object object, Property<?, ?> property, Object previousValue, Object newValue) {
		for (IAnnotationModelListener<Object, Object> listener : listeners)
			listener.onAssignmentChanged(this, object, (Property) property, previousValue, newValue);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	protected void fireAssignmentRemoved(Object object, Property<?, ?> property, Object previousValue) {
		for (IAnnotationModelListener<Object, Object> listener : listeners)
			listener.onAssignmentRemoved(this, object, (Property) property, previousValue);
	}
}
