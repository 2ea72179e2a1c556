/*
 * Stand-in for CDT's ICDIRuntimeOptions (CDT is not served): arguments, environment and folder of a debugged program.
 */
package org.eclipse.cdt.debug.core.cdi.model;

import java.util.Properties;

import org.eclipse.cdt.debug.core.cdi.CDIException;

public interface ICDIRuntimeOptions {
	void setArguments(String[] args) throws CDIException;

	void setEnvironment(Properties props) throws CDIException;

	void setWorkingDirectory(String wd) throws CDIException;
}
