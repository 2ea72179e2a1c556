/*
 * Holds one mapped memory region's name, virtual address, size, offset, device, inode and flags,
 * plus a type tag and owner tid that can be changed later. equals compares every attribute through
 * the IProcessMemoryMap getters.
 */
package com.alrarix.tools.ide.target.core;

public class ProcessMemoryMap implements IProcessMemoryMap {
	public ProcessMemoryMap() {
	}

	/**
	 * Copies every attribute except type and owner, which stay 0; the name is copied only when it
	 * is non-null, so fname otherwise stays null.
	 */
	public ProcessMemoryMap(IProcessMemoryMap m) {
		if (m.getName() != null)
			fname = new String(m.getName());
		fvaddr = m.getVAddr();
		fsize = m.getSize();
		foffset = m.getOffset();
		fdevice = m.getDevice();
		finode = m.getInode();
		fflags = m.getFlags();
	}

	public String getName() {
		return fname;
	}

	public long getVAddr() {
		return fvaddr;
	}

	public long getSize() {
		return fsize;
	}

	public long getOffset() {
		return foffset;
	}

	public long getDevice() {
		return fdevice;
	}

	public long getInode() {
		return finode;
	}

	public int getFlags() {
		return fflags;
	}

	public void setType(int type) {
		ftype = type;
	}

	public int getType() {
		return ftype;
	}

	public void setOwner(int owner) {
		fowner = owner;
	}

	public int getOwner() {
		return fowner;
	}

	/**
	 * A null name on the other map matches any name here. Objects that are not an
	 * IProcessMemoryMap fall back to Object identity.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj instanceof IProcessMemoryMap) {
			IProcessMemoryMap pmm = (IProcessMemoryMap) obj;
			if (pmm.getDevice() != getDevice())
				return false;
			if (pmm.getFlags() != getFlags())
				return false;
			if (pmm.getInode() != getInode())
				return false;
			if (pmm.getName() != null && !pmm.getName().equals(getName()))
				return false;
			if (pmm.getOffset() != getOffset())
				return false;
			if (pmm.getOwner() != getOwner())
				return false;
			if (pmm.getSize() != getSize())
				return false;
			if (pmm.getType() != getType())
				return false;
			if (pmm.getVAddr() != getVAddr())
				return false;
			return true;
		}
		return super.equals(obj);
	}

	@Override
	public int hashCode() {
		// The name is left out because equals compares it only when the other map's name is non-null.
		// Type and owner are left out because calculate_memory_types re-tags stored maps in place.
		long h = getDevice();
		h = 31 * h + getFlags();
		h = 31 * h + getInode();
		h = 31 * h + getOffset();
		h = 31 * h + getSize();
		h = 31 * h + getVAddr();
		return (int) (h ^ (h >>> 32));
	}

	/**
	 * The fields are public, so they can also be set directly when no copy constructor is used.
	 */
	public String fname;
	public int fflags;
	public long fvaddr, fsize;
	public long foffset, fdevice, finode;
	public int ftype;
	public int fowner;
}
