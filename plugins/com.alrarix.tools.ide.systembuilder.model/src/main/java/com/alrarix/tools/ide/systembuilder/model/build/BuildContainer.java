package com.alrarix.tools.ide.systembuilder.model.build;

import org.eclipse.emf.common.util.EList;
import org.eclipse.emf.ecore.EObject;

/**
 * Build entries can be contained within BuildContainers.
 */
public interface BuildContainer extends EObject {

	/**
	 * Feature 0 here, and kept at 0 in BuildModel and BootScript.
	 */
	EList<BuildEntry> getEntry();
} // BuildContainer
