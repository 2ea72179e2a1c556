/*
 * Holds a process group's id and its process data.
 */
package com.alrarix.tools.ide.target.core;

public interface IProcessGroupData {
	int getId();
	IProcessData getProcesses();
}
