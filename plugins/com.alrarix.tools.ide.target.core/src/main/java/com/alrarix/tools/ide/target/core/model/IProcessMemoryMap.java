package com.alrarix.tools.ide.target.core.model;

/**
 * Process runtime memory map information
 * 
 * 
 */
public interface IProcessMemoryMap {
	int getType();
	String getName();
	int getOwner();
	/**
	 * Owner and type are the only values this interface lets callers change.
	 */
	void setOwner(int owner);
	int getFlags();
	long getVAddr();
	long getSize();
	long getOffset();
	long getDevice();
	long getInode();
	/**
	 * Changes the type of this memory object.
	 * @param type
	 */
	void setType(int type);
	
}
