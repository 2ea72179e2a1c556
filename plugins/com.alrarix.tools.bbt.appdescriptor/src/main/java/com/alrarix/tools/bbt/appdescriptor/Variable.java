package com.alrarix.tools.bbt.appdescriptor;

import org.eclipse.emf.ecore.EObject;

/**
 * An environment variable set for the application.
 */
public interface Variable extends EObject {

	String getName();

	void setName(String name);

	String getValue();

	void setValue(String value);
}
