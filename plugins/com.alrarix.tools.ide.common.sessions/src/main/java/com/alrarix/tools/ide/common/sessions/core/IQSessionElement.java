package com.alrarix.tools.ide.common.sessions.core;

/**
 * A model element owned by a session.
 */
public interface IQSessionElement extends IQModelContainer {

	public IQSession getSession();
}
