/*
 * Stand-in for CDT's ACBuilder (CDT is not served): a project builder that turns reported build
 * problems into problem markers (type org.eclipse.cdt.core.problem).
 */
package org.eclipse.cdt.core.resources;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.IMarkerGenerator;
import org.eclipse.cdt.core.ProblemMarkerInfo;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;

public abstract class ACBuilder extends IncrementalProjectBuilder implements IMarkerGenerator {
	public static final String PROBLEM_MARKER = CCorePlugin.PLUGIN_ID + ".problem"; //$NON-NLS-1$

	@Override
	public void addMarker(IResource file, int lineNumber, String errorDesc, int severity, String errorVar) {
		addMarker(new ProblemMarkerInfo(file, lineNumber, errorDesc, severity, errorVar));
	}

	@Override
	public void addMarker(ProblemMarkerInfo info) {
		try {
			IResource res = info.file != null ? info.file : getProject();
			// Unlike CDT's ACBuilder, this stub adds a new marker on every call and does not first
			// look for an identical marker already on the resource.
			IMarker marker = res.createMarker(PROBLEM_MARKER);
			String desc = info.description;
			if (info.externalPath != null)
				desc = desc + " [" + info.externalPath.toOSString() + "]"; //$NON-NLS-1$ //$NON-NLS-2$
			marker.setAttribute(IMarker.MESSAGE, desc);
			marker.setAttribute(IMarker.SEVERITY, severity(info.severity));
			if (info.lineNumber > 0)
				marker.setAttribute(IMarker.LINE_NUMBER, info.lineNumber);
			if (info.variableName != null)
				marker.setAttribute("variable", info.variableName); //$NON-NLS-1$
		} catch (CoreException e) {
			CCorePlugin.log(e);
		}
	}

	private static int severity(int s) {
		switch (s) {
		case SEVERITY_INFO:
			return IMarker.SEVERITY_INFO;
		case SEVERITY_WARNING:
			return IMarker.SEVERITY_WARNING;
		default:
			return IMarker.SEVERITY_ERROR;
		}
	}
}
