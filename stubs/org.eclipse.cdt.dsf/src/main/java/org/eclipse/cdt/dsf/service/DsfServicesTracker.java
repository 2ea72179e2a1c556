/*
 * Stand-in for CDT's DsfServicesTracker (CDT is not served): finds the services of a DSF session.
 */
package org.eclipse.cdt.dsf.service;

import org.osgi.framework.BundleContext;

public class DsfServicesTracker {
	private final String sessionId;

	public DsfServicesTracker(BundleContext context, String sessionId) {
		this.sessionId = sessionId;
	}

	public <V> V getService(Class<V> type) {
		DsfSession s = DsfSession.getSession(sessionId);
		return s == null ? null : s.getService(type);
	}

	public void dispose() {
	}
}
