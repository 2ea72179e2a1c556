/*
 * Stand-in for CDT's CDebugElementState (CDT is not served): the state of a C/C++ debug element.
 */
package org.eclipse.cdt.debug.core.model;

public final class CDebugElementState {
	public static final CDebugElementState UNDEFINED = new CDebugElementState("undefined"); //$NON-NLS-1$
	public static final CDebugElementState RUNNING = new CDebugElementState("running"); //$NON-NLS-1$
	public static final CDebugElementState SUSPENDED = new CDebugElementState("suspended"); //$NON-NLS-1$
	public static final CDebugElementState TERMINATED = new CDebugElementState("terminated"); //$NON-NLS-1$
	public static final CDebugElementState EXITED = new CDebugElementState("exited"); //$NON-NLS-1$
	private final String name;

	private CDebugElementState(String name) {
		this.name = name;
	}

	@Override
	public String toString() {
		return name;
	}
}
