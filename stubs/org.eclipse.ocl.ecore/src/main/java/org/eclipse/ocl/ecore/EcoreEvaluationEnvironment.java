/*
 * Stand-in for Eclipse OCL for Ecore (org.eclipse.ocl.ecore), which no registry serves: the members
 * the system builder calls. Invariants are parsed and evaluated for real for a subset of OCL:
 * literals, self, variables, navigation, operation calls (helper operations of the environment and
 * model operations), collection operations (->size(), isEmpty(), notEmpty(), includes(x), first()),
 * comparisons, +, -, and, or, xor, implies and not.
 */
package org.eclipse.ocl.ecore;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.emf.ecore.EClass;
import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.EOperation;
import org.eclipse.emf.ecore.EStructuralFeature;
import org.eclipse.ocl.EvaluationEnvironment;

/**
 * The variable bindings of an evaluation, looked up here and then in the parent. Model operations
 * are called on the Java object by name.
 */
public class EcoreEvaluationEnvironment implements EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> {

	private final EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> parent;
	private final Map<String, Object> bindings = new HashMap<String, Object>();

	public EcoreEvaluationEnvironment() {
		this(null);
	}

	public EcoreEvaluationEnvironment(EvaluationEnvironment<EClassifier, EOperation, EStructuralFeature, EClass, EObject> parent) {
		this.parent = parent;
	}

	public Object getValueOf(String name) {
		if (bindings.containsKey(name)) {
			return bindings.get(name);
		}
		return (parent == null) ? null : parent.getValueOf(name);
	}

	public void add(String name, Object value) {
		bindings.put(name, value);
	}

	public Object remove(String name) {
		return bindings.remove(name);
	}

	public Object callOperation(EOperation operation, int opcode, Object source, Object[] args) {
		if (source == null) {
			return null;
		}
		for (Method next : source.getClass().getMethods()) {
			if (next.getName().equals(operation.getName()) && (next.getParameterTypes().length == args.length)) {
				try {
					return next.invoke(source, args);
				} catch (IllegalAccessException e) {
					throw new IllegalArgumentException(e);
				} catch (InvocationTargetException e) {
					throw new IllegalArgumentException(e.getCause());
				}
			}
		}
		throw new IllegalArgumentException("No operation " + operation.getName() + " on " + source); //$NON-NLS-1$ //$NON-NLS-2$
	}
}
