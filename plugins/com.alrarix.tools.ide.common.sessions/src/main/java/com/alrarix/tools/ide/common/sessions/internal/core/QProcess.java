/*
 * Session element for a process whose pid is stored as an Integer property; it is created with a
 * null session.
 */
package com.alrarix.tools.ide.common.sessions.internal.core;

import com.alrarix.tools.ide.common.sessions.core.IQProcess;
import com.alrarix.tools.ide.common.sessions.core.QModelPropertyKey;

public class QProcess extends QSessionElement implements IQProcess {

	public static class PidProperty extends QModelPropertyKey {
		public PidProperty() {
			super("pid"); //$NON-NLS-1$
		}
	}

	public QProcess(String name, int pid) {
		super(name, null);
		setProperty(IQProcess.PID_PROPERTY, new Integer(pid));
	}

	public int getPid() {
		// Throws NullPointerException if the pid property has been set to null and so removed.
		return ((Integer) getProperty(IQProcess.PID_PROPERTY)).intValue();
	}
	
}
