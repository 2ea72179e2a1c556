/*
 * Pattern typed to the class it matches, for example FilePattern is Pattern<File>; it is also a
 * Repeatable Constraint that holds an EReference.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.ecore.EReference;

public interface Pattern<T> extends Repeatable, Constraint {
	EReference getReference();

	void setReference(EReference value);
}
