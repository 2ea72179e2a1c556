/*
 * Describes one connection of a process; identical compares it by value.
 */
package com.alrarix.tools.ide.target.core;

public interface IProcessCOID {
	int getFD();
	int getCOID();
	int getServer();
	int getIOFlag();
	long getSize();
	long getOffset();
	String getName();
	boolean isSideChannel();
	boolean identical(Object o);
}
