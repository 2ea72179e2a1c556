/*
 * Named model element that also holds a settable reference to its SystemModel.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.ecore.EObject;

public interface Element extends EObject {
	String getName();

	void setName(String value);

	SystemModel getModel();

	void setModel(SystemModel value);
}
