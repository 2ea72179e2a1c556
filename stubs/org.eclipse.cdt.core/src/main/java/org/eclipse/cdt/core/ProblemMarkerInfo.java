/*
 * Stand-in for CDT's ProblemMarkerInfo (CDT is not served): one problem found in build output.
 */
package org.eclipse.cdt.core;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.IPath;

/**
 * Unlike CDT's ProblemMarkerInfo, this stub keeps no marker type or extra attributes, only these
 * six fields.
 */
public class ProblemMarkerInfo {
	public IResource file;
	public int lineNumber;
	public String description;
	public int severity;
	public String variableName;
	public IPath externalPath;

	public ProblemMarkerInfo(IResource file, int lineNumber, String description, int severity, String variableName) {
		this(file, lineNumber, description, severity, variableName, null);
	}

	public ProblemMarkerInfo(IResource file, int lineNumber, String description, int severity, String variableName, IPath externalPath) {
		this.file = file;
		this.lineNumber = lineNumber;
		this.description = description;
		this.severity = severity;
		this.variableName = variableName;
		this.externalPath = externalPath;
	}
}
