package com.alrarix.tools.ide.common.sessions.core;

/**
 * A shared library of a session.
 */
public interface IQSharedLibrary extends IQSessionElement {
}
