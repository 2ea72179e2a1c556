/*
 * Constraint holding a forbidden EClass and a Condition stored as its forbidden filter.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.ecore.EClass;

public interface Precludes extends Constraint {
	EClass getForbidden();

	void setForbidden(EClass value);

	Condition getForbiddenFilter();

	void setForbiddenFilter(Condition value);
}
