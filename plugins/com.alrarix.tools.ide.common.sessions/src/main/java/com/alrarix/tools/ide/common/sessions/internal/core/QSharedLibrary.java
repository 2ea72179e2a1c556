/*
 * Session-scoped model container for a shared library, with no behavior beyond QSessionElement.
 */
package com.alrarix.tools.ide.common.sessions.internal.core;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.IQSharedLibrary;

public class QSharedLibrary extends QSessionElement implements IQSharedLibrary {

	public QSharedLibrary(String element, IQSession session) {
		super(element, session);
	}
}
