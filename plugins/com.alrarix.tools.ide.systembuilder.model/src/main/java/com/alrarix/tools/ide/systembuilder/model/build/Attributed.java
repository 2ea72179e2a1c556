package com.alrarix.tools.ide.systembuilder.model.build;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * This is an interface for things that have attributes associated with them.
 * <p>
 * You can query the model for an attribute by name.
 * </p>
 */
public interface Attributed extends EObject {

	AttributeSet getOwnedAttributeSet();

	void setOwnedAttributeSet(AttributeSet newOwnedAttributeSet);

	/**
	 * Feature 1, beside the owned attribute set at 0; File and Command keep both IDs.
	 */
	EList<Attribute> getAttribute();

	Attribute getAttribute(String name);
} // Attributed
