/*
 * Session-scoped model container for a binary; adds nothing to QSessionElement beyond its type.
 */
package com.alrarix.tools.ide.common.sessions.internal.core;

import com.alrarix.tools.ide.common.sessions.core.IQBinary;
import com.alrarix.tools.ide.common.sessions.core.IQSession;

public class QBinary extends QSessionElement implements IQBinary {

	public QBinary(String name, IQSession session) {
		super(name, session);
	}
}
