/*
 * Holds a session's id and its process group data.
 */
package com.alrarix.tools.ide.target.core;

public interface ISessionData {
	int getId();
	IProcessGroupData getGroups();
}
