package com.alrarix.tools.ide.target.core.model;

/**
 * A connection to a process or external server. (e.g. attrs, reuse etc.)
 * 
 * 
 */
public interface IProcessCOID {
	/**
	 * A read-only view; no member here changes the connection.
	 */
	int getFD();
	int getCOID();
	int getServer();
	int getIOFlag();
	long getSize();
	long getOffset();
	String getName();
	boolean isSideChannel();
}
