package com.alrarix.tools.model;

/**
 * Assigns property values to objects and tells listeners of every change.
 */
public interface AnnotationModel {

	/**
	 * @return the value assigned to the property, or null
	 */
	<V> V get(Property<?, V> property);

	/**
	 * Assigns the value; listeners hear of the addition or change.
	 */
	<V> void set(Property<?, V> property, V value);

	/**
	 * Appends the value to the property's list, made when the property has none.
	 */
	<V> void add(Property<?, java.util.List<V>> property, V value);

	void addListener(IAnnotationModelListener<Object, Object> listener);
}
