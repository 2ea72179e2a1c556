/*
 * Stand-in for the Eclipse OCL API (org.eclipse.ocl), which no registry serves: the members the
 * system builder calls. The evaluation of the OCL subset it needs is in org.eclipse.ocl.ecore.
 */
package org.eclipse.ocl;

/**
 * The variable bindings of an evaluation, and the evaluation of operations.
 */
public interface EvaluationEnvironment<C, O, P, CLS, E> {

	Object getValueOf(String name);

	void add(String name, Object value);

	Object remove(String name);

	Object callOperation(O operation, int opcode, Object source, Object[] args);
}
