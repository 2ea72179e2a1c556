/*
 * Value record of one memory mapping of a process: name, flags, virtual address, size, offset,
 * device and inode, all fixed at construction, plus type and owner tags set later through setters.
 * It is Serializable. It compares by value against any IProcessMemoryMap, with hashCode built only
 * from the fields that cannot change.
 */
package com.alrarix.tools.ide.target.core.model;

import java.io.Serializable;

public class ProcessMemoryMap implements IProcessMemoryMap, Serializable {

	private static final long serialVersionUID = 8128951834260034521L;
	private final String fName;
	private final int fFlags;
	private final long fVaddr, fSize, fOffset, fDevice, fInode;
	/**
	 * Stays 0 until setType is called; ProcessHelper.getAllocatedStackSize counts only entries of
	 * type 1.
	 */
	private int fType;
	/**
	 * Stays 0 until setOwner is called, and takes part in equals.
	 */
	private int fOwner;

	public ProcessMemoryMap(String name, int flags, long vaddr, long size, long offset, long device, long inode) {
		fName = name;
		fFlags = flags;
		fVaddr = vaddr;
		fSize = size;
		fOffset = offset;
		fDevice = device;
		fInode = inode;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IProcessMemoryMap#getName()
	 */
	public String getName() {
		return fName;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IProcessMemoryMap#getVAddr()
	 */
	public long getVAddr() {
		return fVaddr;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IProcessMemoryMap#getSize()
	 */
	public long getSize() {
		return fSize;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IProcessMemoryMap#getOffset()
	 */
	public long getOffset() {
		return fOffset;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IProcessMemoryMap#getDevice()
	 */
	public long getDevice() {
		return fDevice;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IProcessMemoryMap#getInode()
	 */
	public long getInode() {
		return fInode;
	}	

	/**
	 * Sets the type of this map entry.
	 */
	public void setType(int type) {
		fType = type;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IProcessMemoryMap#getFlags()
	 */
	public int getFlags() {
		return fFlags;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IProcessMemoryMap#getType()
	 */
	public int getType() {
		return fType;
	}
	
	public void setOwner(int owner) {
		fOwner = owner;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.target.core.model.IProcessMemoryMap#getOwner()
	 */
	public int getOwner() {
		return fOwner;
	}

	/**
	 * Compares all nine attributes against any IProcessMemoryMap implementation, not just this
	 * class. The name is compared only when the other side's name is non-null, so a null name
	 * there matches any name. Anything that is not an IProcessMemoryMap falls back to Object
	 * identity.
	 */
	public boolean equals(Object object) { 
		if( object instanceof IProcessMemoryMap ) {
			IProcessMemoryMap other = (IProcessMemoryMap)object;
			if( other.getDevice() != getDevice() )
				return false;
			if( other.getFlags() != getFlags() )
				return false;
			if( other.getInode() != getInode() )
				return false;
			if( other.getName() != null && !other.getName().equals(getName()) )
				return false;
			if( other.getOffset() != getOffset() )
				return false;
			if( other.getOwner() != getOwner() )
				return false;
			if( other.getSize() != getSize() )
				return false;
			if( other.getType() != getType() )
				return false;
			if( other.getVAddr() != getVAddr() )
				return false;
			return true;
		}
		return super.equals(object);
	}

	public int hashCode() {
		// Only the final fields, so re-tagging type or owner keeps the hash; the name is left out
		// because equals may ignore it.
		long h = fDevice;
		h = 31 * h + fFlags;
		h = 31 * h + fInode;
		h = 31 * h + fOffset;
		h = 31 * h + fSize;
		h = 31 * h + fVaddr;
		// Folds the 64-bit accumulator into an int by XOR-ing its high and low halves.
		return (int)( h ^ ( h >>> 32 ) );
	}
}
