package com.alrarix.tools.model.storage;

import com.alrarix.tools.model.AnnotationModel;
import com.alrarix.tools.model.IAnnotationModelListener;
import com.alrarix.tools.model.Property;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * An annotation model kept as a map from each annotated object to its property values. The
 * properties read and set without an object are those of the model itself.
 */
public class MapOfMapsModel implements AnnotationModel {

	private final Map<Object, Map<Property<?, ?>, Object>> values = new HashMap<Object, Map<Property<?, ?>, Object>>();
	private final List<IAnnotationModelListener<Object, Object>> listeners = new CopyOnWriteArrayList<IAnnotationModelListener<Object, Object>>();

	@Override
	@SuppressWarnings("unchecked")
	public <V> V get(Property<?, V> property) {
		Map<Property<?, ?>, Object> assigned = values.get(this);
		return assigned == null ? null : (V) assigned.get(property);
	}

	@Override
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public <V> void set(Property<?, V> property, V value) {
		Map<Property<?, ?>, Object> assigned = values.get(this);
		if (assigned == null) {
			assigned = new HashMap<Property<?, ?>, Object>();
			values.put(this, assigned);
		}
		boolean added = !assigned.containsKey(property);
		Object previous = assigned.put(property, value);
		for (IAnnotationModelListener<Object, Object> listener : listeners) {
			if (added)
				listener.onAssignmentAdded(this, this, (Property) property, value);
			else
				listener.onAssignmentChanged(this, this, (Property) property, previous, value);
		}
	}

	@Override
	public void addListener(IAnnotationModelListener<Object, Object> listener) {
		listeners.add(listener);
	}
}
