/*
 * Stand-in for CDT's WriteAccessException (CDT is not served): thrown by a change to a read-only
 * (cached) description.
 */
package org.eclipse.cdt.core.settings.model;

public class WriteAccessException extends RuntimeException {
	private static final long serialVersionUID = 1L;
}
