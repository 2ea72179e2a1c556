package com.alrarix.tools.ide.bugreport;

import org.eclipse.emf.ecore.EObject;

/**
 * The person who filed the report
 */
public interface Reporter extends EObject {
	/**
	 * @return The reporter name
	 */
	String getName();

	/**
	 * @param value The reporter name
	 */
	void setName( String value );

	/**
	 * @return The reporter's email address
	 */
	String getEmail();

	/**
	 * @param value The reporter's email address
	 */
	void setEmail( String value );
}
