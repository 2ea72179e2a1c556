/*
 * Turns an integer word of memory-mapping flags into text and sorts mappings into kinds. The word
 * holds a mapping type in the low four bits, protection bits in PROT_MASK, page state in PG_MASK
 * and further MAP bits. Each method masks out the bits it needs and tests them, and getType passes
 * its result to getTypeString to get a display name.
 */
package com.alrarix.tools.utils.linux;

import com.alrarix.tools.utils.Fmt;

public class LinuxMMap {
	// Flags - MAP
	public static final int MAP_SHARED = 0x0001;
	public static final int MAP_PRIVATE = 0x0002;
	public static final int MAP_PRIVATEANON = 0x0003;
	public static final int MAP_TYPE = 0x000F;
	public static final int MAP_FIXED = 0x0010;
	public static final int MAP_ELF = 0x0020;  /*  0x20 map elf image */
	public static final int MAP_NOSYNCFILE = 	0x0040;
	public static final int MAP_LAZY = 		0x0080;
	public static final int MAP_STACK = 		0x1000;  /* subject to stack rules */
	public static final int MAP_BELOW =		0x2000;
	public static final int MAP_PHYS =		0x10000;
	public static final int MAP_NOX64K =		0x20000;
	public static final int MAP_BELOW16M =	0x40000;
	public static final int MAP_ANON = 		0x80000;
	public static final int MAP_SYSRAM =		0x1000000;
	
	// Flags - PG
	public static final int PG_MODIFIED =		0x100000;
	public static final int PG_REFERENCED =	0x200000;
	public static final int PG_HWMAPPED =		0x400000;
	public static final int PG_MASK =			0x0F00000;
	
	// Flags - PROT
	public static final int PROT_NONE = 0x0000;
	public static final int PROT_READ = 0x0100;
	public static final int PROT_WRITE = 0x0200;
	public static final int PROT_EXEC = 0x0400;
	public static final int PROT_NOCACHE = 0x0800;
	public static final int PROT_MASK = 0x0F00;
	
	/**
	 * Returns a string version of a mapping's flags.
	 * 
	 * @param flags
	 * @return
	 */
	public static String toString(int flags) {
		StringBuffer sb = new StringBuffer();
		// The low four bits select one type. For example 0x0302 masks to 2, and with both read and
		// write set it prints "Private Read/Write".
		switch(flags & MAP_TYPE) {
		case MAP_SHARED:
			sb.append("Shared ");
			break;
		case MAP_PRIVATE:
			sb.append("Private ");
			break;
		case MAP_PRIVATEANON:
			sb.append("Private/Anon ");
			break;
		default:
			sb.append(Fmt.toHex(8,flags & MAP_TYPE) + " ");
			break;
		}
		// Set once a permission word has been written, so that the next one gets a "/" separator.
		boolean in = false;
		if((flags & PROT_READ) != 0){
			sb.append("Read");
			in = true;
		}
		if((flags & PROT_WRITE) != 0){
			if(in) sb.append("/");
			sb.append("Write");
			in = true;
		}
		if((flags & PROT_EXEC) != 0){
			if(in) sb.append("/");
			sb.append("Execute");
		}
		if((flags & PROT_NOCACHE) != 0){
			sb.append(" Non-Cached");
		}
		return sb.toString();
	}
	
	
	/**
	 * Uses a compact rwx form. For 0x0102 it gives "P r-- ", and with no permission bits at all it
	 * writes "None " in their place.
	 */
	public static String toShortString(int flags) {
		StringBuffer sb = new StringBuffer();
		switch(flags & MAP_TYPE) {
		case MAP_SHARED:
			sb.append("S ");
			break;
		case MAP_PRIVATE:
			sb.append("P ");
			break;
		case MAP_PRIVATEANON:
			sb.append("A ");
			break;
		default:
			sb.append(Fmt.toHex(8,flags & MAP_TYPE) + " ");
			break;
		}
		if((flags & (PROT_READ | PROT_WRITE | PROT_EXEC)) == 0)
			sb.append("None ");
		else{
			if((flags & PROT_READ) != 0)
				sb.append("r");
			else
				sb.append("-");
			if((flags & PROT_WRITE) != 0)
				sb.append("w");
			else
				sb.append("-");
			if((flags & PROT_EXEC) != 0)
				sb.append("x");
			else
				sb.append("-");
			sb.append(" ");
		}
		if((flags & PROT_NOCACHE) != 0){
			sb.append("NC");
		}
		return sb.toString();
	}
	
	public static boolean isStack(int flags) {
	    if((flags&MAP_STACK) != 0)
            return true;
	    return false;
	}

	public static boolean isStackPhysical(int flags) {
		// Needs both MAP_STACK and PG_HWMAPPED, plus at least one PROT_MASK bit. A stack word with
		// no protection bits counts as a guard instead.
		if((flags&(PG_HWMAPPED | MAP_STACK)) == (PG_HWMAPPED | MAP_STACK)){
			if((flags&PROT_MASK)!=0)
				return true;
			return false;
		}
		return false;
	}

	public static boolean isStackVirtual(int flags) {
		// Needs MAP_STACK with PG_HWMAPPED clear, plus at least one protection bit.
		if((flags&(PG_HWMAPPED | MAP_STACK)) == MAP_STACK){
			if((flags&PROT_MASK)!=0)
				return true;
			return false;
		}
		return false;
	}

	public static boolean isStackGuard(int flags) {
		// True when MAP_STACK is set and every PROT_MASK bit is clear.
		if((flags&(PROT_MASK | MAP_STACK)) == MAP_STACK){
			return true;
		}
		return false;
	}

	public static boolean isELF(int flags) {
        if((flags&MAP_ELF)!=0)
            return true;
		return false;
	}
    public static boolean isELFCode(int flags) {
        // ELF code has the read bit set and the write bit clear. isELFData needs both bits, and
        // neither test looks at PROT_EXEC.
        if((flags&( PROT_READ | PROT_WRITE | MAP_ELF))==(PROT_READ | MAP_ELF))
            return true;
		return false;
	}
    public static boolean isELFData(int flags) {
        if((flags&( PROT_READ | PROT_WRITE | MAP_ELF))==(PROT_READ | PROT_WRITE | MAP_ELF))
            return true;
		return false;
	}

	// Types
	public static final int
				QNX_MAP_TYPE_UNKNOWN = 0,
				QNX_MAP_TYPE_STACK   = 1,
				QNX_MAP_TYPE_PROGRAM = 2,
				QNX_MAP_TYPE_HEAP    = 3,
				QNX_MAP_TYPE_OBJECT  = 4,
				QNX_MAP_TYPE_LIB     = 5,
				QNX_MAP_TYPE_MAX     = 6; 
	/**
	 * Indexed by the QNX_MAP_TYPE values 0 to 5, so the two lists must stay in the same order.
	 */
	private final static String[] type_names = {
		"Unknown",
		"Stack",
		"Program",
		"Heap",
		"Memory Object",
		"Shared Library"
	};
	/**
	 * The tests run in order of priority. A word with both MAP_STACK and MAP_ELF set, such as
	 * 0x1020, counts as a stack and not as a library. Anonymous private memory and MAP_PRIVATEANON
	 * both map to Heap.
	 */
	public static int getType(int flags){
        if((flags&MAP_STACK)!=0)
            return QNX_MAP_TYPE_STACK;
        if((flags&MAP_ELF)!=0)
            return QNX_MAP_TYPE_LIB;
		// Anonymous private memory is shown as Heap.
		if((flags&(MAP_ANON|MAP_TYPE))==(MAP_ANON|MAP_PRIVATE))
			return QNX_MAP_TYPE_HEAP;
        if((flags&MAP_TYPE)==MAP_PRIVATEANON)
            return QNX_MAP_TYPE_HEAP;
        if((flags&MAP_TYPE)==MAP_SHARED)
            return QNX_MAP_TYPE_OBJECT;
        return QNX_MAP_TYPE_UNKNOWN;
	}
	/**
	 * Any value at or past the end of the table, such as QNX_MAP_TYPE_MAX, falls back to
	 * "Unknown".
	 */
	public static String getTypeString(int type){
		if(type < type_names.length)
			return type_names[type];
		return type_names[0];
	}
}
