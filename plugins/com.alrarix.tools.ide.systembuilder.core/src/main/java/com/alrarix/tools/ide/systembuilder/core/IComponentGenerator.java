package com.alrarix.tools.ide.systembuilder.core;

import org.eclipse.emf.ecore.EObject;

/**
 * An interface for generators of system-components.  The interface is extremely
 * open-ended and allows generators to generate as many files, in whatever paths
 * they want.
 */
public interface IComponentGenerator {
	
	/**
	 * Generates the given component in the context, which supplies templates, patterns and
	 * variable bindings.
	 */
	void generate(IComponentGenerationContext context, EObject component);
}
