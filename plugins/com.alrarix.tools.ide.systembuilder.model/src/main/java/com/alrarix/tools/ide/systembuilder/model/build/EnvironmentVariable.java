package com.alrarix.tools.ide.systembuilder.model.build;

import org.eclipse.emf.ecore.EObject;

/**
 * An environment variable has a name and a value.
 */
public interface EnvironmentVariable extends EObject {

	/**
	 * Not Attributed, so name is feature 0 and value feature 1.
	 */
	String getName();

	void setName(String value);

	String getValue();

	void setValue(String value);
} // EnvironmentVariable
