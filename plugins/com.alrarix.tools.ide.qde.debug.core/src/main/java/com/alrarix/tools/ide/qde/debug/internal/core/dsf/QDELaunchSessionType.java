/*
 * Kinds of QDE launch session: run, profile, attach, serial and core debug.
 */
package com.alrarix.tools.ide.qde.debug.internal.core.dsf;

public enum QDELaunchSessionType {
	RUN, 
	PROFILE,
	DEBUGRUN,
	DEBUGREMOTE,
	DEBUGATTACH,
	DEBUGSERIAL,
	PROFILEATTACH,
	DEBUGCORE
}
