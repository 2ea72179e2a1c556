/*
 * Static factories that build session elements from the internal implementation classes, so
 * callers see only the public interface types.
 */
package com.alrarix.tools.ide.common.sessions.core;

import com.alrarix.tools.ide.common.sessions.internal.core.QBinary;
import com.alrarix.tools.ide.common.sessions.internal.core.QSharedLibrary;
import com.alrarix.tools.ide.common.sessions.internal.core.QSourceFile;

/**
 * Creates the session elements.
 */
public class QModelFactory {

	/**
	 * Each call builds a new element, passing the name and session straight to the constructor.
	 */
	public static IQBinary createQBinary(String name, IQSession session) {
		return new QBinary(name, session);
	}

	public static IQSharedLibrary createQSharedLib(String name, IQSession session) {
		return new QSharedLibrary(name, session);
	}

	public static IQSourceFile createQSourceFile(String name, IQSession session) {
		return new QSourceFile(name, session);
	}
}
