/*
 * Stand-in for CDT's SessionObject (CDT is not served): something that belongs to a debugger session.
 */
package org.eclipse.cdt.debug.mi.core.cdi;

public class SessionObject {
	private final Session session;

	public SessionObject(Session session) {
		this.session = session;
	}

	public Session getSession() {
		return session;
	}
}
