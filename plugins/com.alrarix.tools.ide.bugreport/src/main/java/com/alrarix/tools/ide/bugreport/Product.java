package com.alrarix.tools.ide.bugreport;

import org.eclipse.emf.ecore.EObject;

/**
 * Product information.  
 */
public interface Product extends EObject {
	/**
	 * @return The full name of the product used by the reporter
	 */
	String getName();

	/**
	 * @param value The full name of the product used by the reporter
	 */
	void setName(String value);

	/**
	 * @return The version number of the product
	 */
	String getVersion();

	/**
	 * @param value The version number of the product
	 */
	void setVersion(String value);

	/**
	 * @return The build identifier of the version used by the reporter
	 */
	String getBuildId();

	/**
	 * @param value The build identifier of the version used by the reporter
	 */
	void setBuildId(String value);
}
