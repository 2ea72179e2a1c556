package com.alrarix.tools.ide.systembuilder.model.build;

import org.eclipse.emf.ecore.EObject;

/**
 * A BuildEntry models the things that can appear in a build. Every entry has a
 * BuildContainer which is how entries get to be part of the build.
 */
public interface BuildEntry extends EObject {
	/**
	 * Feature 0 here, but 2 in File and Command, which list Attributed first.
	 */
	BuildContainer getContainer();

	void setContainer(BuildContainer newContainer);
} // BuildEntry
