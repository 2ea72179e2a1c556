/*
 * Lets callers ask for refreshes of a target's data by key and request type, and add or remove
 * refresh listeners. The string constants name the request types: two for the whole system and
 * five for a single process.
 */
package com.alrarix.tools.ide.target.core;

public interface ITargetRefresh {

	public static final String REQUEST_SYSTEM_SYSPAGE = "syspage";
	public static final String REQUEST_SYSTEM_PROCESSES = "processes";
	
	public static final String REQUEST_PROCESS_ARGS = "args";
	public static final String REQUEST_PROCESS_ENV = "env";
	public static final String REQUEST_PROCESS_FDS = "fd";
	public static final String REQUEST_PROCESS_THREADS = "threads";
	public static final String REQUEST_PROCESS_MAPS = "mmap";
	
	public void addRefreshListener(ITargetInfoListener listener);
	public void removeRefreshListener(ITargetInfoListener listener);
	
	public void addRefreshRequest(Object key, String requestType);
	public void addRefreshRequest(Object key, String requestType, ITargetInfoListener listener);

	public void removeRefreshRequest(Object key, String requestType);
}
