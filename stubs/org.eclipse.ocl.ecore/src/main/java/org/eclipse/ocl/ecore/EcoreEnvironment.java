/*
 * Stand-in for Eclipse OCL for Ecore (org.eclipse.ocl.ecore), which no registry serves: the members
 * the system builder calls. Invariants are parsed and evaluated for real for a subset of OCL:
 * literals, self, variables, navigation, operation calls (helper operations of the environment and
 * model operations), collection operations (->size(), isEmpty(), notEmpty(), includes(x), first()),
 * comparisons, +, -, and, or, xor, implies and not.
 */
package org.eclipse.ocl.ecore;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EEnumLiteral;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EPackage;
import org.eclipse.emf.ecore.EParameter;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.emf.ecore.EcorePackage;
import org.eclipse.ocl.Environment;
import org.eclipse.ocl.EnvironmentFactory;
import org.eclipse.ocl.utilities.OCLStandardLibrary;

/**
 * The names known when parsing an invariant: the context class, variables and helper operations,
 * looked up here and then in the parent environment.
 */
public class EcoreEnvironment implements Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> {

	private static final OCLStandardLibrary<EClassifier> LIBRARY = new OCLStandardLibrary<EClassifier>() {
		private final EClass oclAny = org.eclipse.emf.ecore.EcoreFactory.eINSTANCE.createEClass();
		{
			oclAny.setName("OclAny"); //$NON-NLS-1$
		}

		public EClassifier getOclAny() {
			return oclAny;
		}

		public EClassifier getBoolean() {
			return EcorePackage.Literals.EBOOLEAN;
		}

		public EClassifier getString() {
			return EcorePackage.Literals.ESTRING;
		}

		public EClassifier getInteger() {
			return EcorePackage.Literals.EINT;
		}
	};

	private final Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> parent;
	private final EPackage.Registry registry;
	private EnvironmentFactory<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> factory;
	private EClassifier contextClassifier;
	private final Map<String, Variable> variables = new HashMap<String, Variable>();
	private final Map<String, EOperation> helperOperations = new HashMap<String, EOperation>();

	protected EcoreEnvironment(EPackage.Registry registry) {
		this.parent = null;
		this.registry = registry;
	}

	protected EcoreEnvironment(Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> parent) {
		this.parent = parent;
		this.registry = (parent instanceof EcoreEnvironment) ? ((EcoreEnvironment) parent).registry : EPackage.Registry.INSTANCE;
		this.factory = (parent == null) ? null : parent.getFactory();
	}

	public Environment<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> getParent() {
		return parent;
	}

	public EnvironmentFactory<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> getFactory() {
		return factory;
	}

	protected void setFactory(EnvironmentFactory<EPackage, EClassifier, EOperation, EStructuralFeature, EEnumLiteral, EParameter, EObject, CallOperationAction, SendSignalAction, Constraint, EClass, EObject> factory) {
		this.factory = factory;
	}

	public OCLStandardLibrary<EClassifier> getOCLStandardLibrary() {
		return LIBRARY;
	}

	public EClassifier getContextClassifier() {
		return contextClassifier;
	}

	public void setContextClassifier(EClassifier context) {
		this.contextClassifier = context;
	}

	/**
	 * Declares a variable; false when the name is already declared here.
	 */
	public boolean addElement(String name, Variable variable, boolean explicit) {
		if (variables.containsKey(name)) {
			return false;
		}
		variables.put(name, variable);
		return true;
	}

	public Variable lookup(String name) {
		Variable result = variables.get(name);
		return ((result == null) && (parent instanceof EcoreEnvironment)) ? ((EcoreEnvironment) parent).lookup(name) : result;
	}

	/**
	 * Defines an operation that invariants can call on values of the owner type; it is evaluated
	 * by the evaluation environment.
	 */
	public void addHelperOperation(EClassifier owner, EOperation operation) {
		helperOperations.put(operation.getName(), operation);
	}

	public EOperation lookupHelperOperation(String name) {
		EOperation result = helperOperations.get(name);
		return ((result == null) && (parent instanceof EcoreEnvironment)) ? ((EcoreEnvironment) parent).lookupHelperOperation(name) : result;
	}
}
