/*
 * A change notification with a type flag, its source and the affected violation; the flags are
 * distinct bits.
 */
package com.alrarix.tools.ide.mudflap.core.model;

public interface IMudflapEvent {
	static final int VIOLATION_UPDATED = 1;
	static final int VIOLATION_ADDED = 2;
	static final int VIOLATION_DELETED = 4;

	int getType();

	Object getSource();

	IMudflapViolation getViolation();
}
