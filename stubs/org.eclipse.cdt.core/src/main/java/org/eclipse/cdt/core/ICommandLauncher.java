/*
 * Stand-in for CDT's ICommandLauncher (CDT is not served): runs a command and collects its output.
 */
package org.eclipse.cdt.core;

import java.io.OutputStream;
import java.util.Properties;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;

public interface ICommandLauncher {
	int OK = 0;
	int COMMAND_CANCELED = 1;
	int ILLEGAL_COMMAND = -1;

	Process execute(IPath commandPath, String[] args, String[] env, IPath workingDirectory, IProgressMonitor monitor) throws CoreException;

	int waitAndRead(OutputStream out, OutputStream err);

	int waitAndRead(OutputStream output, OutputStream err, IProgressMonitor monitor);

	String getErrorMessage();

	void showCommand(boolean show);

	Properties getEnvironment();
}
