/*
 * Stand-in for CDT's SessionType (CDT is not served): whether a gdb session debugs locally, remotely or a core file.
 */
package org.eclipse.cdt.dsf.gdb.service;

public enum SessionType {
	LOCAL, REMOTE, CORE
}
