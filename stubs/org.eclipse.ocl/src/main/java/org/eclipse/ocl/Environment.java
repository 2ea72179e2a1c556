/*
 * Stand-in for the Eclipse OCL API (org.eclipse.ocl), which no registry serves: the members the
 * system builder calls. The evaluation of the OCL subset it needs is in org.eclipse.ocl.ecore.
 */
package org.eclipse.ocl;

import org.eclipse.ocl.utilities.OCLStandardLibrary;

/**
 * The names known when parsing: variables, helper operations and the standard library.
 */
public interface Environment<PK, C, O, P, EL, PM, S, COA, SSA, CT, CLS, E> {

	Environment<PK, C, O, P, EL, PM, S, COA, SSA, CT, CLS, E> getParent();

	EnvironmentFactory<PK, C, O, P, EL, PM, S, COA, SSA, CT, CLS, E> getFactory();

	OCLStandardLibrary<C> getOCLStandardLibrary();
}
