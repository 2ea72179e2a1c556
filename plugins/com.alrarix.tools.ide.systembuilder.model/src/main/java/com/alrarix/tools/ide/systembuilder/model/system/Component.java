/*
 * Element grouping a list of atoms and a list of start commands, plus an instance reference typed
 * only as EObject, so it can point at any model object.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

public interface Component extends Element {
	EObject getInstance();

	void setInstance(EObject value);

	EList<Atom> getAtom();

	EList<Command> getStart();
}
