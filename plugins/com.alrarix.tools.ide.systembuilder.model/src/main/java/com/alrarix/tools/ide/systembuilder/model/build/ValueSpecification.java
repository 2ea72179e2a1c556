/*
 * Base value type, readable as string, int or long, or tested for wildcard.
 */
package com.alrarix.tools.ide.systembuilder.model.build;

import org.eclipse.emf.ecore.EObject;

public interface ValueSpecification extends EObject {

	String stringValue();

	int integerValue();

	long longValue();

	boolean isWildcard();
	
}
