/*
 * Starts processes by passing each exec overload straight to the JVM Runtime, leaving the command,
 * environment and working directory unchanged.
 */
package com.alrarix.tools.ide.systembuilder.internal.core.services;

import com.alrarix.tools.ide.systembuilder.core.util.IProcessFactory;

import java.io.File;
import java.io.IOException;

/**
 * Default implementation of {@link IProcessFactory} delegating to the actual Java implementation.
 *
 */
public final class DefaultProcessFactory implements IProcessFactory {

	/**
	 * Runtime.getRuntime returns the one JVM runtime, so the field only saves repeated lookups.
	 */
	private final Runtime rt = Runtime.getRuntime();
	
	@Override
	public Process exec(String[] command, String[] environment, File workingDir) throws IOException {
		return rt.exec(command, environment, workingDir);
	}

	@Override
	public Process exec(String[] command, String[] environment) throws IOException {
		return rt.exec(command, environment);
	}

	@Override
	public Process exec(String[] command) throws IOException {
		return rt.exec(command);
	}

	/**
	 * The single-string forms split the command on whitespace with no quote handling, so arguments
	 * containing spaces need the array forms; a null envp inherits this process's environment.
	 */
	@Override
	public Process exec(String command, String[] envp, File dir) throws IOException {
		return rt.exec(command, envp, dir);
	}

	@Override
	public Process exec(String command, String[] envp) throws IOException {
		return rt.exec(command, envp);
	}

	@Override
	public Process exec(String command) throws IOException {
		return rt.exec(command);
	}

}
