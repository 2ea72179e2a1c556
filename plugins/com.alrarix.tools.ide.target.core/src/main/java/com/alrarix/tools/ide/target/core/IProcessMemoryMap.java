package com.alrarix.tools.ide.target.core;

public interface IProcessMemoryMap {
	/**
	 * 	Returns the file name this mapping is related to
	 * 
	 *  @return name of file memory mapping is related to. 
	 */
	String getName();
	/**
	 * The mapping's type and owner have setters, so these objects are mutable. Anything that
	 * relies on equals or hashing a map entry sees changes made through setType and setOwner.
	 */
	int getFlags();
	long getVAddr();
	long getSize();
	long getOffset();
	long getDevice();
	long getInode();
	
	int getType();
	void setType( int type );
	
	/**
	 * 	Return the process id of the process that owns this mapping.
	 *  This method is valid even if the mapping is for a shared 
	 *  object and not a process.  Code mappings will always be 
	 *  created for shared objects even if no processes have been
	 *  started that are using it.
	 */
	int getOwner();
	void setOwner( int process );
	
	/**
	 * Redeclared to document that mappings are compared by value. Object already supplies equals.
	 */
	boolean equals( Object o );
}
