package com.alrarix.tools.ide.systembuilder.model.build;

import com.alrarix.tools.ide.systembuilder.model.systembuilderprimitivetypes.Path;

import org.eclipse.emf.common.util.EList;

/**
 * A command with a path, arguments and environment variables. Commands can be
 * builtin and can run in the background.
 */
public interface Command extends Attributed, BuildEntry {

	Path getPath();

	void setPath(Path newPath);

	/**
	 * Arguments are kept as an ordered list of strings.
	 */
	EList<String> getArgument();

	boolean isBuiltin();

	void setBuiltin(boolean newBuiltin);

	boolean isBackground();

	void setBackground(boolean newBackground);

	/**
	 * Environment is a reference to EnvironmentVariable objects, feature 7, while path, argument,
	 * builtin and background are attributes.
	 */
	EList<EnvironmentVariable> getEnvironment();

} // Command
