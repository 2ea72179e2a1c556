package com.alrarix.tools.ide.bugreport;

import org.eclipse.emf.ecore.EObject;

/**
 * A generic name value pair that carries additional information.
 * Use properties when specific elements in the model are not sufficient.
 */
public interface Property extends EObject {
	/**
	 * @return The name of the property
	 */
	String getName();

	/**
	 * @param value The name of the property
	 */
	void setName(String value);

	/**
	 * @return The value of the property, encoded as character data
	 */
	String getValue();

	/**
	 * @param value The value of the property, encoded as character data
	 */
	void setValue(String value);
	
	/**
	 * @return The data type of the property value
	 */
	PropertyType getType();
	
	/**
	 * @param value The data type of the property value
	 */
	void setType(PropertyType value);

}
