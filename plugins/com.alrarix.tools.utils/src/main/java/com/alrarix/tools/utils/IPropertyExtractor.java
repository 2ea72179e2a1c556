/*
 * Reads one property value out of an object of a given type.
 */
package com.alrarix.tools.utils;

public interface IPropertyExtractor<ObjectType, PropertyType> {
	public PropertyType getValueFrom(ObjectType object);
}
