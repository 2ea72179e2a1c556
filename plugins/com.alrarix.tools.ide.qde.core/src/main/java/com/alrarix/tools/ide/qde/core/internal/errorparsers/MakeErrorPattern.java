package com.alrarix.tools.ide.qde.core.internal.errorparsers;

import com.alrarix.tools.ide.qde.core.internal.Messages;

import java.util.regex.Matcher;

import org.eclipse.cdt.core.ErrorParserManager;
import org.eclipse.cdt.internal.errorparsers.ErrorPattern;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;

/**
 * Make error pattern that reports a fixed message and is suppressed when the project already has
 * an error.
 */
public class MakeErrorPattern extends ErrorPattern {

	public MakeErrorPattern(String pattern, int groupDesc, int severity) {
		super(pattern, groupDesc, severity);
	}
	
	/**
	 * Records an error pattern.
	 * 
	 * @param matcher  the regular expression matcher to identify the error pattern
	 * @param eoParser the error parser manager receiving the markers
	 */
	protected boolean recordError(Matcher matcher, ErrorParserManager eoParser) {
		IProject project = eoParser.getProject();
		
		// If there is already an error marker on the project,do not trigger a second error marker
		try {
			// The search includes descendant resources. A marker with no severity attribute counts
			// as an error. If the search fails, the error is recorded anyway.
			IMarker[] markers = project.findMarkers("org.eclipse.core.resources.problemmarker", true, IResource.DEPTH_INFINITE); //$NON-NLS-1$
			for (int i = 0; i < markers.length; i++) {
				if (markers[i].getAttribute(IMarker.SEVERITY, IMarker.SEVERITY_ERROR) == IMarker.SEVERITY_ERROR)
					return true;
			}
		} catch (CoreException e) {
		}
		
		return super.recordError(matcher, eoParser);
	}

	/**
	 * Get the description.
	 * 
	 * @param matcher  regular expression matcher
	 * @return String
	 */
	public String getDesc(Matcher matcher) {
		// The matched text is ignored, and every match gets the same message.
		return Messages.getString("MakeErrorPattern.errorMsg"); //$NON-NLS-1$
	}
}
