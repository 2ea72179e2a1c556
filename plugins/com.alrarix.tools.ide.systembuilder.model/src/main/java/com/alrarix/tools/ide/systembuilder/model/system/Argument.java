/*
 * Model object for a named argument whose value is a list of strings, so one name can carry
 * several values.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Argument extends EObject {
	String getName();

	void setName(String value);

	EList<String> getValue();
}
