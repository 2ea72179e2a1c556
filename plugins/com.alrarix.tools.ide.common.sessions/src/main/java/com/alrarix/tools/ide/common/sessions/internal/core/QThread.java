/*
 * Session element for a thread, storing its thread id as an Integer property; getTid unboxes it
 * and throws NullPointerException if that property was set to null.
 */
package com.alrarix.tools.ide.common.sessions.internal.core;

import com.alrarix.tools.ide.common.sessions.core.IQThread;
import com.alrarix.tools.ide.common.sessions.core.QModelPropertyKey;

public class QThread extends QSessionElement implements IQThread {

	public static class ThreadProperty extends QModelPropertyKey {
		public ThreadProperty() {
			super("threadId"); //$NON-NLS-1$
		}
	}

	public QThread(String name, int tid, QSession session) {
		super(name, session);
		setProperty(IQThread.TID_PROPERTY, new Integer(tid));
	}

	public int getTid() {
		return ((Integer) getProperty(IQThread.TID_PROPERTY)).intValue();
	}
}
