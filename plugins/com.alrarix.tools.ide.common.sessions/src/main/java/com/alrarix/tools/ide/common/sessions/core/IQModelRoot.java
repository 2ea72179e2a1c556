package com.alrarix.tools.ide.common.sessions.core;

/**
 * The root of the sessions model; its children are the sessions.
 */
public interface IQModelRoot extends IQModelContainer {

	public IQSession findSession(int id);

	public IQSession findSession(String name);
}
