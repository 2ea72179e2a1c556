/*
 * Stand-in for the Eclipse OCL API (org.eclipse.ocl), which no registry serves: the members the
 * system builder calls. The evaluation of the OCL subset it needs is in org.eclipse.ocl.ecore.
 */
package org.eclipse.ocl.utilities;

/**
 * The types of the OCL standard library.
 */
public interface OCLStandardLibrary<C> {

	C getOclAny();

	C getBoolean();

	C getString();

	C getInteger();
}
