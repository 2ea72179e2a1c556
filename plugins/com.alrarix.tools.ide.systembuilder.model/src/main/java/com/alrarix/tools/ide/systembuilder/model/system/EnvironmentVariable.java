/*
 * Name and value pair of strings for one environment variable of a Command.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.ecore.EObject;

public interface EnvironmentVariable extends EObject {
	String getName();

	void setName(String value);

	String getValue();

	void setValue(String value);
}
