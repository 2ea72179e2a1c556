package com.alrarix.tools.ide.common.sessions.core;

import com.alrarix.tools.ide.common.sessions.internal.core.QProcess;

/**
 * A process of a session; its pid is kept as a property.
 */
public interface IQProcess extends IQSessionElement {

	public static final IQModelPropertyKey PID_PROPERTY = new QProcess.PidProperty();

	public int getPid();
}
