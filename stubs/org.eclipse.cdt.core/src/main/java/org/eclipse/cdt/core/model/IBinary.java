/*
 * Stand-in for CDT's IBinary (CDT is not served): an ELF binary of a C/C++ project.
 */
package org.eclipse.cdt.core.model;

public interface IBinary extends ICElement, IParent {
	boolean isExecutable();

	boolean isSharedLib();

	boolean isObject();

	boolean isCore();

	boolean hasDebug();

	String getCPU();

	boolean isLittleEndian();

	String[] getNeededSharedLibs();

	String getSoname();
}
