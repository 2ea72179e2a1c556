package com.alrarix.tools.ide.coverage.internal.ui.servlet;

import javax.servlet.ServletConfig;
import javax.servlet.http.HttpServletRequest;

/**
 * The report servlet's settings, from its init parameters: xslURL (the stylesheet, a servlet
 * context resource), debug and noConflictWarnings.
 */
public class XSLTProperties {
	private final String xslPath;
	private final boolean debug;
	private final boolean noConflictWarnings;

	public XSLTProperties(ServletConfig config) {
		xslPath = config.getInitParameter("xslURL"); //$NON-NLS-1$
		debug = Boolean.parseBoolean(config.getInitParameter("debug")); //$NON-NLS-1$
		noConflictWarnings = Boolean.parseBoolean(config.getInitParameter("noConflictWarnings")); //$NON-NLS-1$
	}

	public String getXSLPath(HttpServletRequest request) {
		return xslPath;
	}

	public boolean isDebug(HttpServletRequest request) {
		return debug;
	}

	public boolean isNoCW(HttpServletRequest request) {
		return noConflictWarnings;
	}
}
