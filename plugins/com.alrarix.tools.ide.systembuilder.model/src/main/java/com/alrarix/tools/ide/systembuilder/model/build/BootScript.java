package com.alrarix.tools.ide.systembuilder.model.build;

import org.eclipse.emf.common.util.EList;

/**
 * A build container holding the commands of a boot script.
 */
public interface BootScript extends BuildContainer {
	/**
	 * A list separate from the inherited entry list; it is feature 1.
	 */
	EList<Command> getCommand();

} // BootScript
