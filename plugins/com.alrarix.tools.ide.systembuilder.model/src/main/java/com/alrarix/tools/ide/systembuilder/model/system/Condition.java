/*
 * Condition with a settable Constraint back reference and a read-only EClass context.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EObject;

public interface Condition extends EObject {
	Constraint getConstraint();

	void setConstraint(Constraint value);

	EClass getContext();
}
