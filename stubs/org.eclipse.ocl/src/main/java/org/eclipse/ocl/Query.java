/*
 * Stand-in for the Eclipse OCL API (org.eclipse.ocl), which no registry serves: the members the
 * system builder calls. The evaluation of the OCL subset it needs is in org.eclipse.ocl.ecore.
 */
package org.eclipse.ocl;

/**
 * A parsed constraint, evaluated on objects.
 */
public interface Query<C, CLS, E> {

	/**
	 * Whether the constraint holds for the object: it evaluates to true.
	 */
	boolean check(Object obj);

	Object evaluate(Object obj);

	EvaluationEnvironment<C, ?, ?, CLS, E> getEvaluationEnvironment();
}
