package com.alrarix.tools.ide.common.sessions.core;

/**
 * A source file of a session.
 */
public interface IQSourceFile extends IQSessionElement {
}
