package com.alrarix.tools.ide.bugreport;

import org.eclipse.emf.ecore.EObject;

/**
 * The target operating system
 */
public interface OS extends EObject {
	/**
	 * @return The name of the operating system
	 */
	String getName();

	/**
	 * @param value The name of the operating system
	 */
	void setName(String value);

	/**
	 * @return The architecture on which the operating system runs
	 */
	String getArchitecture();

	/**
	 * @param value The architecture on which the operating system runs
	 */
	void setArchitecture(String value);

	/**
	 * @return The version number of the operating system
	 */
	String getVersion();

	/**
	 * @param value The version number of the operating system
	 */
	void setVersion(String value);

}
