/*
 * Scope passed to Expression.evaluate, with a parent environment, an EObject context and lookup of
 * variables by name.
 */
package com.alrarix.tools.ide.systembuilder.expressions;

import org.eclipse.emf.ecore.EObject;

public interface EvaluationEnvironment {

	EvaluationEnvironment getParent();
	
	EObject getContext();
	
	Object getVariableBinding(String name);
	
}
