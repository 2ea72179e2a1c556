package com.alrarix.tools.ide.systembuilder.model.build;

import org.eclipse.emf.common.util.EList;

/**
 * A build entry that holds a set of attributes, which can be looked up by name.
 */
public interface AttributeSet extends BuildEntry {
	/**
	 * This list is feature 1, after the inherited container at 0.
	 */
	EList<Attribute> getAttribute();

	Attribute getAttribute(String name);
} // AttributeSet
