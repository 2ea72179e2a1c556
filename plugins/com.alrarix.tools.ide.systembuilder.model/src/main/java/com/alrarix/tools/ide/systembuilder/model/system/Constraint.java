/*
 * Named constraint holding a Condition, which points back through its own getConstraint; the
 * context is a read-only EClass.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public interface Constraint extends EObject {
	Condition getCondition();

	void setCondition(Condition value);

	String getName();

	void setName(String value);

	EClass getContext();
}
