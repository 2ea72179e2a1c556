/*
 * Lets a resource record and report whether it is in the cut state.
 */
package com.alrarix.tools.ide.fsys.ui;

public interface IFsysWResource {

	boolean getCutState();

	void setCutState(boolean inCutState);

}
