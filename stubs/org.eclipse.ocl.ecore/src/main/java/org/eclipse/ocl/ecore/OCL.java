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
import org.eclipse.ocl.ParserException;
import org.eclipse.ocl.Query;
import org.eclipse.ocl.ecore.internal.Invariant;

/**
 * Parses invariants in the environments of a factory and makes queries that check them.
 */
public class OCL {

	/**
	 * Parses invariants on a context classifier.
	 */
	public interface Helper {
		void setContext(EClassifier context);

		EClassifier getContextClassifier();

		Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> getEnvironment();

		OCL getOCL();

		Constraint createInvariant(String expression) throws ParserException;
	}

	private final EnvironmentFactory<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> factory;
	private final Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> rootEnvironment;

	protected OCL(EnvironmentFactory<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> factory) {
		this.factory = factory;
		this.rootEnvironment = factory.createEnvironment();
	}

	public static OCL newInstance() {
		return new OCL(EcoreEnvironmentFactory.INSTANCE);
	}

	public static OCL newInstance(EnvironmentFactory<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> factory) {
		return new OCL(factory);
	}

	public Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> getEnvironment() {
		return rootEnvironment;
	}

	public Helper createOCLHelper() {
		return new Helper() {
			private EcoreEnvironment environment = (EcoreEnvironment) rootEnvironment;

			public void setContext(EClassifier context) {
				environment = (EcoreEnvironment) factory.createEnvironment(rootEnvironment);
				environment.setContextClassifier(context);
			}

			public EClassifier getContextClassifier() {
				return environment.getContextClassifier();
			}

			public Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> getEnvironment() {
				return environment;
			}

			public OCL getOCL() {
				return OCL.this;
			}

			public Constraint createInvariant(String expression) throws ParserException {
				return new Invariant(expression, environment);
			}
		};
	}

	/**
	 * A query that checks the invariant, with its own variable bindings.
	 */
	public Query<EClassifier, EClass, EObject> createQuery(final Constraint constraint) {
		final EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> env = factory.createEvaluationEnvironment();
		return new Query<EClassifier, EClass, EObject>() {
			public boolean check(Object obj) {
				return Boolean.TRUE.equals(evaluate(obj));
			}

			public Object evaluate(Object obj) {
				env.add("self", obj); //$NON-NLS-1$
				try {
					return ((Invariant) constraint).evaluate(env);
				} finally {
					env.remove("self"); //$NON-NLS-1$
				}
			}

			public EvaluationEnvironment<EClassifier, ?, ?, EClass, EObject> getEvaluationEnvironment() {
				return env;
			}
		};
	}
}
