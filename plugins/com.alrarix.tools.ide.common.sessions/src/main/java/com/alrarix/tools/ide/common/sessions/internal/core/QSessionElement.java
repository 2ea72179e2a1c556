/*
 * Model container tied to a session, which is given at construction and may be null. Adapting to
 * QSession.class returns that session, and other types go to PlatformObject's adapter lookup.
 */
package com.alrarix.tools.ide.common.sessions.internal.core;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.IQSessionElement;

public class QSessionElement extends QModelContainer implements IQSessionElement {
	protected IQSession session;
	
	public QSessionElement(String label, IQSession session) {
		this.name = label;
		this.session = session;
	}

	/**
	 * @return the session
	 */
	public final IQSession getSession() {
		return session;
	}

	/**
	 * @param session the session to set
	 */
	protected final void setSession(IQSession session) {
		this.session = session;
	}
	
	public Object getAdapter(@SuppressWarnings("rawtypes") Class adapter) {
		if (adapter == QSession.class) {
			return getSession();
		}
		return super.getAdapter(adapter);
	}
	
}
