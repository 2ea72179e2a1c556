/*
 * Stand-in for Eclipse OCL for Ecore (org.eclipse.ocl.ecore), which no registry serves: the members
 * the system builder calls. Invariants are parsed and evaluated for real for a subset of OCL:
 * literals, self, variables, navigation, operation calls (helper operations of the environment and
 * model operations), collection operations (->size(), isEmpty(), notEmpty(), includes(x), first()),
 * comparisons, +, -, and, or, xor, implies and not.
 */
package org.eclipse.ocl.ecore;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EParameter;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.ocl.Environment;
import org.eclipse.ocl.EnvironmentFactory;
import org.eclipse.ocl.EvaluationEnvironment;

/**
 * Creates Ecore parsing and evaluation environments.
 */
public class EcoreEnvironmentFactory implements EnvironmentFactory<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> {

	public static final EcoreEnvironmentFactory INSTANCE = new EcoreEnvironmentFactory();

	private final EPackage.Registry registry;

	public EcoreEnvironmentFactory() {
		this(EPackage.Registry.INSTANCE);
	}

	public EcoreEnvironmentFactory(EPackage.Registry registry) {
		this.registry = registry;
	}

	public EPackage.Registry getEPackageRegistry() {
		return registry;
	}

	public Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> createEnvironment() {
		EcoreEnvironment result = new EcoreEnvironment(registry);
		result.setFactory(this);
		return result;
	}

	public Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> createEnvironment(Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> parent) {
		EcoreEnvironment result = new EcoreEnvironment(parent);
		result.setFactory(this);
		return result;
	}

	public EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> createEvaluationEnvironment() {
		return new EcoreEvaluationEnvironment();
	}

	public EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> createEvaluationEnvironment(
			EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> parent) {
		return new EcoreEvaluationEnvironment(parent);
	}
}
