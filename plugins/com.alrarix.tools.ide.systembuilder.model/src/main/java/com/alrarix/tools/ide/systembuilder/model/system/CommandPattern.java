/*
 * Pattern typed to SimpleCommand, made of a command path and an EList of ArgumentPattern, so one
 * command pattern nests several argument patterns.
 */
package com.alrarix.tools.ide.systembuilder.model.system;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.util.EList;

public interface CommandPattern extends Pattern<SimpleCommand> {
	Path getCommand();

	void setCommand(Path value);

	EList<ArgumentPattern> getArgument();
}
