/*
 * Adapts the CDT spawner ProcessFactory to IProcessFactory. The constructor looks the factory up
 * once, and each of the six exec overloads passes its arguments unchanged to the matching overload
 * on that factory and returns its Process.
 */
package com.alrarix.tools.ide.systembuilder.cdt.internal.services;

import com.alrarix.tools.ide.systembuilder.core.util.IProcessFactory;

import java.io.File;
import java.io.IOException;

import org.eclipse.cdt.utils.spawner.ProcessFactory;

/**
 * SpawnerProcessFactory
 * 
 * Simple holder for the CDT ProcessFactory.
 *
 */
public class SpawnerProcessFactory implements IProcessFactory {


	/**
	 * Fetched once at construction and used by every exec call for the life of this object.
	 */
	private final ProcessFactory factory;
	
	public SpawnerProcessFactory() {
		factory = ProcessFactory.getFactory();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.alrarix.tools.ide.systembuilder.core.util.IProcessFactory#exec(java.lang.String[]
	 * , java.lang.String[], java.io.File)
	 */
	@Override
	public Process exec(String[] cmdarray, String[] envp, File dir) throws IOException {
		// Array form, where each element is one argument; any IOException from the spawner reaches
		// the caller as is.
		return factory.exec(cmdarray, envp, dir);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.alrarix.tools.ide.systembuilder.core.util.IProcessFactory#exec(java.lang.String[]
	 * , java.lang.String[])
	 */
	@Override
	public Process exec(String[] cmdarray, String[] envp) throws IOException {
		// No working directory is passed, so that choice is left to the CDT factory.
		return factory.exec(cmdarray, envp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.alrarix.tools.ide.systembuilder.core.util.IProcessFactory#exec(java.lang.String[])
	 */
	@Override
	public Process exec(String[] cmdarray) throws IOException {
		return factory.exec(cmdarray);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.core.util.IProcessFactory#exec(java.lang.String
	 * , java.lang.String[], java.io.File)
	 */
	@Override
	public Process exec(String command, String[] envp, File dir) throws IOException {
		// String forms pass the whole command line as one string, and the CDT factory decides how
		// to split it into arguments.
		return factory.exec(command, envp, dir);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.systembuilder.core.util.IProcessFactory#exec(java.lang.String
	 * , java.lang.String[])
	 */
	@Override
	public Process exec(String command, String[] envp) throws IOException {
		return factory.exec(command, envp);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see
	 * com.alrarix.tools.ide.systembuilder.core.util.IProcessFactory#exec(java.lang.String)
	 */
	@Override
	public Process exec(String command) throws IOException {
		return factory.exec(command);
	}

	
}
