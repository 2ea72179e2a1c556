/*
 * Declares the scope the parser resolves names against: a parent scope, a context object,
 * variables by name, and structural features by name for an implicit source, a classifier or an
 * object.
 */
package com.alrarix.tools.ide.systembuilder.core.expressions;

import com.alrarix.tools.ide.systembuilder.expressions.Variable;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EStructuralFeature;

public interface IEnvironment {

	IEnvironment getParent();

	EObject getContext();

	Variable lookup(String name);
	EStructuralFeature lookupFeatureForImplicitSource(String name);
	EStructuralFeature lookupFeature(EClassifier classifier, String source);
	EStructuralFeature lookup(EObject object, String source);
}
