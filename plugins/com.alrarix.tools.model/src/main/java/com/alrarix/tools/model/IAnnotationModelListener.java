package com.alrarix.tools.model;

/**
 * Hears of property assignments made in an annotation model.
 */
public interface IAnnotationModelListener<A, V> {

	void onAssignmentAdded(AnnotationModel model, A object, Property<A, V> property, V value);

	void onAssignmentChanged(AnnotationModel model, A object, Property<A, V> property, V previousValue, V newValue);

	void onAssignmentRemoved(AnnotationModel model, A object, Property<A, V> property, V previousValue);
}
