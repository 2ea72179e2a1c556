package com.alrarix.tools.ide.common.sessions.core;

import com.alrarix.tools.ide.common.sessions.internal.core.QThread;

/**
 * A thread of a session; its thread id is kept as a property.
 */
public interface IQThread extends IQSessionElement {

	public static final IQModelPropertyKey TID_PROPERTY = new QThread.ThreadProperty();

	public int getTid();
}
