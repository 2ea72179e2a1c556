/*
 * Stand-in for CDT's IMIBackend (CDT is not served): the DSF service that runs gdb.
 */
package org.eclipse.cdt.dsf.mi.service;

public interface IMIBackend {
	Process getProcess();
}
