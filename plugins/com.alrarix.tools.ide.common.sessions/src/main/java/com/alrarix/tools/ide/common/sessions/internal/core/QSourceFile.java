/*
 * Session-scoped model container for a source file, with no behavior beyond QSessionElement.
 */
package com.alrarix.tools.ide.common.sessions.internal.core;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.IQSourceFile;

public class QSourceFile extends QSessionElement implements IQSourceFile {

	public QSourceFile(String name, IQSession session) {
		super(name, session);
	}
}
