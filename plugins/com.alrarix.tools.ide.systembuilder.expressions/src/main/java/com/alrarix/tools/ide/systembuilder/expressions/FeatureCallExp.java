/*
 * Call expression that pairs its inherited source expression with a referenced EStructuralFeature.
 */
package com.alrarix.tools.ide.systembuilder.expressions;

import org.eclipse.emf.ecore.EStructuralFeature;

public interface FeatureCallExp extends CallExp {

	EStructuralFeature getFeature();
	
	void setFeature(EStructuralFeature feature);

	
}
