/*
 * EObject with a classifier type and a many flag, which Expression and Variable inherit at feature
 * ids 1 and 0.
 */
package com.alrarix.tools.ide.systembuilder.expressions;

import org.eclipse.emf.ecore.EClassifier;
import org.eclipse.emf.ecore.EObject;

public interface TypedElement extends EObject {

	
	boolean isMany();
	
	void setMany(boolean value);
	
	EClassifier getType();
	
	void setType(EClassifier value);
	
	
}
