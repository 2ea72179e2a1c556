package com.alrarix.tools.ide.common.sessions.core;

/**
 * A binary (executable) of a session.
 */
public interface IQBinary extends IQSessionElement {
}
