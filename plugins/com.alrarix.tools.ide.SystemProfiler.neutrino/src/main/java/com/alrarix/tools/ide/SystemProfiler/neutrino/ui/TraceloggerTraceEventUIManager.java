/*
 * Implements the trace event UI manager by reporting every view and action id as supported.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.ui;

import com.alrarix.tools.ide.SystemProfiler.ui.ITraceEventUIManager;

public class TraceloggerTraceEventUIManager implements ITraceEventUIManager {

	@Override
	public boolean isViewSupported(String viewId) {
		// The id is never read, so null or unknown ids also return true.
		return true;
	}

	@Override
	public boolean isActionSupported(String actionId) {
		return true;
	}

}
