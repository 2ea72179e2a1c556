/*
 * Stand-in for CDT's IMakeCommonBuildInfo (CDT is not served): the settings shared by make builders
 * and make targets, kept as string attributes.
 */
package org.eclipse.cdt.make.core;

import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;

public interface IMakeCommonBuildInfo {
	String ARGS_PREFIX = "org.eclipse.cdt.make.core"; //$NON-NLS-1$
	String BUILD_LOCATION = ARGS_PREFIX + ".buildLocation"; //$NON-NLS-1$
	String BUILD_COMMAND = ARGS_PREFIX + ".buildCommand"; //$NON-NLS-1$
	String BUILD_ARGUMENTS = ARGS_PREFIX + ".buildArguments"; //$NON-NLS-1$

	void setBuildAttribute(String name, String value) throws CoreException;

	String getBuildAttribute(String name, String defaultValue);

	IPath getBuildLocation();

	IPath getBuildCommand();

	String getBuildArguments();

	boolean isStopOnError();

	void setStopOnError(boolean on) throws CoreException;

	boolean isDefaultBuildCmd();

	void setUseDefaultBuildCmd(boolean on) throws CoreException;

	String[] getErrorParsers();

	void setErrorParsers(String[] parsers) throws CoreException;

	Map<String, String> getExpandedEnvironment() throws CoreException;

	void setEnvironment(Map<String, String> env) throws CoreException;

	boolean appendEnvironment();

	void setAppendEnvironment(boolean append) throws CoreException;
}
