/*
 * Stand-in for CDT's IGDBBackend (CDT is not served): the DSF gdb back end.
 */
package org.eclipse.cdt.dsf.gdb.service;

import org.eclipse.cdt.dsf.mi.service.IMIBackend;

public interface IGDBBackend extends IMIBackend {
	boolean getIsAttachSession();

	SessionType getSessionType();
}
