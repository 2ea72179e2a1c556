/*
 * Creates OCL environments for the system model. Root and child parsing environments are
 * SystemModelEnvironment instances, and evaluation environments are
 * SystemModelEvaluationEnvironment instances. Each parsing environment records this factory, and a
 * child is built only from a parent of the same kind.
 */
package com.alrarix.tools.ide.systembuilder.ocl;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EParameter;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.ocl.Environment;
import org.eclipse.ocl.EvaluationEnvironment;
import org.eclipse.ocl.ecore.CallOperationAction;
import org.eclipse.ocl.ecore.Constraint;
import org.eclipse.ocl.ecore.EcoreEnvironmentFactory;
import org.eclipse.ocl.ecore.SendSignalAction;

/**
 * Creates the system model environments, so that conditions can call the custom helper
 * operations and have them evaluated.
 */
public class SystemModelEnvironmentFactory extends EcoreEnvironmentFactory {

	public SystemModelEnvironmentFactory() {
		super();
	}

	@Override
	public Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> createEnvironment() {
		// The root environment resolves packages through this factory's EPackage registry.
		SystemModelEnvironment result = new SystemModelEnvironment(getEPackageRegistry());
		// Links the environment back to this factory, as is also done for child environments
		// below.
		result.setFactory(this);
		return result;
	}

	@Override
	public Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> createEnvironment(
			Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> parent) {
		// A null parent also fails this instanceof test, so it is rejected with the same
		// exception.
		if (!(parent instanceof SystemModelEnvironment)) {
			throw new IllegalArgumentException("Parent environment must be a system model environment: " + parent); //$NON-NLS-1$
		}
		SystemModelEnvironment result = new SystemModelEnvironment((SystemModelEnvironment) parent);
		result.setFactory(this);
		return result;
	}

	@Override
	public EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> createEvaluationEnvironment() {
		return new SystemModelEvaluationEnvironment();
	}

	@Override
	public EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> createEvaluationEnvironment(
			EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> parent) {
		// Unlike createEnvironment(parent), any evaluation environment is accepted as the parent,
		// with no type check.
		return new SystemModelEvaluationEnvironment(parent);
	}
}
