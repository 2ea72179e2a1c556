/*
 * Stand-in for Eclipse OCL for Ecore (org.eclipse.ocl.ecore), which no registry serves: the members
 * the system builder calls. Invariants are parsed and evaluated for real for a subset of OCL:
 * literals, self, variables, navigation, operation calls (helper operations of the environment and
 * model operations), collection operations (->size(), isEmpty(), notEmpty(), includes(x), first()),
 * comparisons, +, -, and, or, xor, implies and not.
 */
package org.eclipse.ocl.ecore;

import org.eclipse.emf.ecore.EClassifier;

/**
 * Creates the objects of the OCL model.
 */
public class EcoreFactory {

	public static final EcoreFactory eINSTANCE = new EcoreFactory();

	public Variable createVariable() {
		return new Variable() {
			private String name;
			private EClassifier type;

			public String getName() {
				return name;
			}

			public void setName(String name) {
				this.name = name;
			}

			public EClassifier getType() {
				return type;
			}

			public void setType(EClassifier type) {
				this.type = type;
			}
		};
	}
}
