/*
 * Stand-in for the Eclipse OCL API (org.eclipse.ocl), which no registry serves: the members the
 * system builder calls. The evaluation of the OCL subset it needs is in org.eclipse.ocl.ecore.
 */
package org.eclipse.ocl;

/**
 * Creates the parsing and evaluation environments.
 */
public interface EnvironmentFactory<PK, C, O, P, EL, PM, S, COA, SSA, CT, CLS, E> {

	Environment<PK, C, O, P, EL, PM, S, COA, SSA, CT, CLS, E> createEnvironment();

	Environment<PK, C, O, P, EL, PM, S, COA, SSA, CT, CLS, E> createEnvironment(
			Environment<PK, C, O, P, EL, PM, S, COA, SSA, CT, CLS, E> parent);

	EvaluationEnvironment<C, O, P, CLS, E> createEvaluationEnvironment();

	EvaluationEnvironment<C, O, P, CLS, E> createEvaluationEnvironment(EvaluationEnvironment<C, O, P, CLS, E> parent);
}
