package com.alrarix.tools.utils.nto;

import com.alrarix.tools.utils.Fmt;

public class QNXMMap {

    /**
     * The low four bits (MAP_TYPE) hold one mapping type, not independent flags. The other MAP_,
     * PG_ and PROT_ constants are single bits in the same int.
     */
    public static final int    MAP_SHARED      =    1;
    public static final int    MAP_PRIVATE     =    2;
    public static final int    MAP_PRIVATEANON =    3;
    public static final int    MAP_TYPE        = (0xf);
    
    public static final int    MAP_FIXED       =   (0x10);
    public static final int    MAP_ELF         =   (0x20);
    public static final int    MAP_NOSYNCFILE  =   (0x40);
    public static final int    MAP_LAZY        =   (0x80);
    public static final int    MAP_STACK       = (0x1000);
    public static final int    MAP_BELOW       = (0x2000);
    public static final int    MAP_PHYS        = (0x10000);
    public static final int    MAP_NOX64K      = (0x20000);
    public static final int    MAP_BELOW16M    = (0x40000);
    public static final int    MAP_ANON        = (0x80000);
    public static final int    MAP_SYSRAM      = (0x1000000);	
    public static final int      PG_MODIFIED   = (0x100000);
    public static final int      PG_REFERENCED = (0x200000);
    public static final int      PG_HWMAPPED   = (0x400000);	
    public static final int      PG_MASK       =  (0xf00000); 
    
    public static final int    PROT_NONE       = (0);
    public static final int    PROT_READ       = (256);
    public static final int    PROT_WRITE      = (512);
    public static final int    PROT_EXEC       = (1024);
    public static final int    PROT_NOCACHE    = (2048);	
    /**
     * PROT_MASK is 0xF00, so the protection bits sit between MAP_LAZY (0x80) and MAP_STACK
     * (0x1000) without overlapping either.
     */
    public static final int    PROT_MASK       = (PROT_READ|PROT_WRITE|PROT_EXEC|PROT_NOCACHE);

public static final int QNX_MAP_TYPE_UNKNOWN = 0;
public static final int QNX_MAP_TYPE_STACK = 1;
public static final int QNX_MAP_TYPE_PROGRAM = 2;
public static final int QNX_MAP_TYPE_HEAP = 3;
public static final int QNX_MAP_TYPE_OBJECT = 4;
public static final int QNX_MAP_TYPE_LIB = 5;	
public static final int QNX_MAP_TYPE_MAX = 6;

 /**
  * Indexed by the QNX_MAP_TYPE_* value, so the order here must follow those constants.
  */
 private static final String[]   type_names= {"Unknown","Stack","Program","Heap","Memory Object","Shared Library"};    
  
	public static String toString(int f)
	{
		StringBuffer sb = new StringBuffer();
		// Types other than 1 to 3 print as hex followed by a space. For example, a type field of 0
		// prints as the hex of 0.
		switch(f&MAP_TYPE) {
		case MAP_SHARED: sb.append("Shared "); break;
		case MAP_PRIVATE: sb.append("Private "); break; 
		case MAP_PRIVATEANON: sb.append("Private/Anon "); break;
		default:
			sb.append(Fmt.toHex(8, f&MAP_TYPE) +" ");
			break;
		}
		// Set once a permission word is written, so the next word is preceded by "/". Read plus
		// execute (0x500) gives "Read/Execute".
		boolean in=false;
		if ((f&PROT_READ)!=0){ sb.append("Read");in=true;}
		if ((f&PROT_WRITE)!=0){ 
			if (in)sb.append("/");
			in=true; 
			sb.append("Write");
		}
		if ((f&PROT_EXEC)!=0) {
			if (in)sb.append("/");
			sb.append("Execute");
		}
		if ((f&PROT_NOCACHE)!=0){
			// Appended with its own leading space even when no permission was printed.
			sb.append(" Non-Cached");
		}

		return sb.toString();
	}
	
	/**
	 * Returns a short string representing the map flags.  First 
	 * part is the mapping type (Shared, Private, Private/Anon or the
	 * hex value of unknown types).  The second part shows the permissions 
	 * of the mapping, followed by "NC" if the mapping is not cached.
	 * @param f flags to operate on
	 * @return a short summary of the flags.
	 */
	public static String toShortString(int f)
	{
		StringBuffer sb = new StringBuffer();
		switch(f&MAP_TYPE) {
		case MAP_SHARED: sb.append("S "); break;
		case MAP_PRIVATE: sb.append("P "); break; 
		case MAP_PRIVATEANON: sb.append("A "); break;
		default:
			sb.append(Fmt.toHex(8, f&MAP_TYPE) +" ");
			break;
		}
		// PROT_NOCACHE is left out of this test, so flags holding only that bit print as "None
		// NC".
		if ((f&(PROT_READ|PROT_WRITE|PROT_EXEC))==0) sb.append("None ");
		else {
            if ((f&PROT_READ)!=0) 
            	sb.append("r");
            else sb.append("-");
            if ((f&PROT_WRITE)!=0) 
           	  sb.append("w");
            else 
           	  sb.append("-");
            if ((f&PROT_EXEC)!=0)
           	  sb.append("x");
            else sb.append("-");
            sb.append(" ");
		}
		if ((f&PROT_NOCACHE)!=0) 
		  sb.append("NC");
		return sb.toString();
	}

	public static boolean isStack(int flags)
	{
		if ((flags&MAP_STACK)!=0) return true;
		return false;
	}
	
	/**
	 * Tells if the flags are a stack 'type' with the 
	 * hardware-mapped bit set and some protection bits set.
	 * @param flags - xmap flags to inspect
	 * @return true if flags is a mapped stack
	 */
	public static boolean isStackPhysical(int flags)
	{
		// Both MAP_STACK and PG_HWMAPPED must be set. Any PROT_MASK bit, including PROT_NOCACHE,
		// then counts as protection.
		if ( (flags & (MAP_STACK|PG_HWMAPPED)) == (MAP_STACK|PG_HWMAPPED)) {
			if ((flags & PROT_MASK)!=0) return true;
			return false;
		}
		return false;
	}
	
	/**
	 * Tells if the flags are a stack 'type' with the
	 * hardware-mapped bit <b>not</b> set and some protection bits set.
	 * @param flags - xmap flags to inspect
	 * @return true if flags is an unmapped stack
	 */
	public static boolean isStackVirtual(int flags)
	{
		// MAP_STACK must be set with PG_HWMAPPED clear. Any PROT_MASK bit then counts.
		if ((flags & (MAP_STACK | PG_HWMAPPED)) == MAP_STACK) {
			if ((flags & PROT_MASK)!=0) return true;
			return false;
		}
		return false;
	}
	
	public static boolean isStackGuard(int flags)
	{
		// True only when MAP_STACK is set and every PROT_MASK bit is clear. PG_HWMAPPED is
		// ignored.
		if ((flags & (PROT_MASK|MAP_STACK))==MAP_STACK) return true;
		return false;
	}
	
	public static boolean isELF(int flags)
	{
		if ((flags&MAP_ELF)!=0) return true;
		return false;
	}
	
	public static boolean isELFCode(int flags) 
	{
		// Readable but not writable. PROT_EXEC is not tested, so a read-only ELF mapping matches
		// whether or not it is executable.
		if ((flags & (PROT_WRITE | PROT_READ | MAP_ELF)) == (PROT_READ | MAP_ELF)) return true;
		return false;
	}

	public static boolean isELFData(int flags) 
	{
		// Readable and writable. PROT_EXEC is not tested.
		if ((flags & (PROT_WRITE | PROT_READ | MAP_ELF)) == (PROT_READ | PROT_WRITE | MAP_ELF)) return true;
		return false;
	}
	
	/**
	 * Returns the flags type classification. Type is one of:<ul>
	 * <li>Unknown
	 * <li>Stack
	 * <li>Heap
	 * <li>Memory Object
	 * <li>Shared Library
	 * </ul>
	 * @param flags mmap flags to classify. 
	 * @return int value of classification.
	 */
	public static int getType(int flags)
	{
		// The order decides overlapping flags, so a stack that is also ELF counts as a stack.
		// Private anonymous mappings are heap whether marked by MAP_ANON with MAP_PRIVATE or by
		// MAP_PRIVATEANON. MAP_PRIVATE without MAP_ANON falls through to unknown.
		// QNX_MAP_TYPE_PROGRAM is never returned here.
		if ((flags&MAP_STACK)!=0) {
			return QNX_MAP_TYPE_STACK;
		} else  if ((flags&MAP_ELF)!=0) {
			return QNX_MAP_TYPE_LIB;
		} else if ((flags&(MAP_ANON|MAP_TYPE))==(MAP_ANON|MAP_PRIVATE)) {
			return QNX_MAP_TYPE_HEAP;
		} else if ((flags&(MAP_TYPE))==(MAP_PRIVATEANON)) {
			return QNX_MAP_TYPE_HEAP;
		} else if ((flags&(MAP_TYPE))==(MAP_SHARED)) {
			return QNX_MAP_TYPE_OBJECT;
		}
		return QNX_MAP_TYPE_UNKNOWN;
	}
	
	/**
	 * Returns the type string given the type mapping. Will
	 * return "Unknown" for values above the range of known types.
	 * @param type short classification of mapping
	 * @return string representing the mapping type.
	 * @see #getType
	 */
	public static String getTypeString(int type)
	{
		if ( type < QNX_MAP_TYPE_MAX) {
			return type_names[type];
		} else 
			return type_names[QNX_MAP_TYPE_UNKNOWN];

	}

}
