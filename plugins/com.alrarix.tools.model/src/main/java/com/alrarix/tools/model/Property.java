package com.alrarix.tools.model;

/**
 * A typed property that an annotation model assigns to objects of type A, with values of type V.
 */
public interface Property<A, V> {

	Namespace getNamespace();

	String getName();
}
