/*
 * Names the kernel message carried in a trace event's payload by a two-level lookup. A 16-bit code
 * is read from the payload and binary-searched in a table of top-level message kinds. When that
 * kind has its own subtype table, a second 16-bit code a few bytes further on selects a more
 * specific name; otherwise the top-level name is used. The static initializer sorts both levels of
 * tables with one shared comparator before any lookup can happen. getDataResult drives the whole
 * path for the single "function" key this extractor exposes.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * Holds no instance state: every instance reads the same static tables, so creating a new one per
 * event costs only the object itself.
 */
public class MsgSendDataExtractor implements IDataExtractor {
	
	/**
	 * Pairs a numeric message code with its display name. The code is narrowed to a short, and
	 * every constant used here (the largest is 0xE00) fits without changing its value.
	 */
	private static class TypeContainer {
		final short fType;
		final String fName;
		public TypeContainer(int type, String name) {
			this.fType = (short)type;
			this.fName = name;
		}
		public String getName() {
			return fName;
		}
	}
	
	/**
	 * A top-level message kind that may own a sorted table of subtypes. fSubTypeOffset is the
	 * distance in bytes from the top-level code to the subtype code inside the payload.
	 */
	private static class SuperTypeContainer extends TypeContainer {
		/**
		 * Stays null for kinds that have no subtypes. In that case getType returns null and the
		 * caller falls back to this container's own name.
		 */
		TypeContainer[] fSubTypes;
		int fSubTypeOffset;
		public SuperTypeContainer(int type, String name) {
			// The default offset of 2 places the subtype code directly after the 2-byte top-level
			// code. A few entries in typeContainers pass 4 instead.
			this(type, name, 2);
		}
		public SuperTypeContainer(int type, String name, int subTypeOffset) {
			super(type, name);
			this.fSubTypeOffset = subTypeOffset;
			this.fSubTypes = null;		
		}
		/**
		 * Copies the list into a fresh array and sorts it with the comparator that getType later
		 * searches with; binary search needs both to agree. Because the elements now live in their
		 * own array, the caller may clear and refill the list afterwards.
		 */
		public void setTypes(List types, Comparator comparator) {
			fSubTypes = new TypeContainer[types.size()];
			fSubTypes = (TypeContainer[])types.toArray(fSubTypes);
			// Sorting here lets callers add subtypes in any order. For example, the lock codes 14,
			// 6, 7, 114, 106, 107 end up as 6, 7, 14, 106, 107, 114.
			Arrays.sort(fSubTypes, comparator);
		}
		/**
		 * offset points at the top-level code, and the subtype code is read at offset +
		 * fSubTypeOffset. Returns null when there is no subtype table, when the two bytes would
		 * run past the end of msg, or when the code is not in the table.
		 */
		public TypeContainer getType(byte[] msg, int offset, boolean be, Comparator comparator) {
			// Worked example: offset 12, subtype offset 4 and msg length 18 give 12+4+2 = 18,
			// which is not greater, so bytes 16 and 17 are read. With length 17 the check fails
			// and null comes back.
			if(fSubTypes == null || offset+fSubTypeOffset+2 > msg.length) {
				return null;
			} else {
				int type = TraceEvent.makeShort(msg, offset + fSubTypeOffset, be);
				// The search key is an Integer, not a TypeContainer. TypeComparator accepts either
				// type on both sides, which lets a bare code be searched against containers.
				int index = Arrays.binarySearch(fSubTypes, Integer.valueOf(type), comparator);
				// A negative index is binarySearch's not-found result, so an unknown subtype code
				// yields null rather than a nearby entry.
				if(index < 0) {
					return null;
				}
				return fSubTypes[index];
			}
		}
	}
	
	/**
	 * Orders containers by their code, and also compares a container with a Number so that raw
	 * codes can serve as search keys. If either argument is neither of these types, the result is
	 * -1.
	 */
	private static class TypeComparator implements Comparator {
		public int compare(Object obj1, Object obj2) {
			int type1;
			int type2;
			if(obj1 instanceof TypeContainer) {
				type1 = ((TypeContainer)obj1).fType;
			} else if(obj1 instanceof Number) {
				type1 = ((Number)obj1).intValue();
			} else {
				return -1;
			}
			if(obj2 instanceof TypeContainer) {
				type2 = ((TypeContainer)obj2).fType;
			} else if(obj2 instanceof Number) {
				type2 = ((Number)obj2).intValue();
			} else {
				return -1;
			}
			// For two codes in short range the difference stays well inside int range, so its sign
			// alone gives the order.
			return type1 - type2;
		}
		
	}
	
	
/**
 * Message codes kept as plain ints. Top-level codes must be unique among themselves because they
 * share one search table. Subtype codes such as _IO_CONNECT_COMBINE and _SYS_CONF may both be 0,
 * because a subtype is searched only in its own parent's table.
 */
public static final int _NTO_SIDE_CHANNEL=(1<<30);
public static final int _IO_CONNECT=(0x100);
public static final int _IO_CONNECT_COMBINE=0;
public static final int _IO_CONNECT_COMBINE_CLOSE=1;
public static final int _IO_CONNECT_OPEN=2;
public static final int _IO_CONNECT_UNLINK=3;
public static final int _IO_CONNECT_RENAME=4;
public static final int _IO_CONNECT_MKNOD=5;
public static final int _IO_CONNECT_READLINK=6;
public static final int _IO_CONNECT_LINK=7;

public static final int  _IO_CONNECT_RSVD_UNBLOCK=8;
public static final int _IO_CONNECT_MOUNT=9;
public static final int _IO_READ=(0x100 + 1);
public static final int _IO_WRITE=((0x100) + 2);
public static final int _IO_RSVD_CLOSE_OCB=((0x100) + 3);
public static final int _IO_STAT=((0x100) + 4);
public static final int _IO_NOTIFY=((0x100) + 5);
public static final int _IO_DEVCTL=((0x100) + 6);
public static final int _IO_RSVD_UNBLOCK=((0x100) + 7);
public static final int _IO_PATHCONF=((0x100) + 8);
public static final int _IO_LSEEK=((0x100) + 9);
public static final int _IO_CHMOD=((0x100) + 10);
public static final int _IO_CHOWN=((0x100) + 11);
public static final int _IO_UTIME=((0x100) + 12);
public static final int _IO_OPENFD=((0x100) + 13);
public static final int _IO_FDINFO=((0x100) + 14);
public static final int _IO_LOCK=((0x100) + 15);

/**
 * These are subtype codes of _IO_LOCK. That entry is built with subtype offset 4, so they are read
 * 4 bytes after its code.
 */
public static final int F_GETLK    =  14  ;
public static final int F_SETLK    =  6   ;
public static final int F_SETLKW   =  7   ;
public static final int F_GETLK64  =  114 ;
public static final int F_SETLK64  =  106 ;
public static final int F_SETLKW64 =  107 ;

public static final int _IO_SPACE=((0x100) + 16);

/**
 * Subtype codes of _IO_SPACE, which is also built with subtype offset 4.
 */
public static final int F_ALLOCSP64 = 110 ;
public static final int F_FREESP64  = 111 ;

public static final int _IO_SHUTDOWN=((0x100) + 17);
public static final int _IO_MMAP=((0x100) + 18);
public static final int _IO_MSG=((0x100) + 19);
public static final int _IO_RSVD=((0x100) + 20);
public static final int _IO_DUP=((0x100) + 21);
public static final int _IO_CLOSE=((0x100) + 22);
public static final int _IO_RSVD_LOCK_OCB=((0x100) + 23);
public static final int _IO_RSVD_UNLOCK_OCB=((0x100) + 24);
public static final int _IO_SYNC=((0x100) + 25);
public static final int _IO_POWER=((0x100) + 26);
public static final int _IO_POWER_GET=0;
public static final int _IO_POWER_SET=1;
public static final int _IO_POWER_MODES=2;
public static final int _IO_POWER_MODEATTR=3;
	
public static final int _PROC_SPAWN=0x10;
public static final int _PROC_SPAWN_START=0x00;
public static final int _PROC_SPAWN_FD=0x01;
public static final int _PROC_SPAWN_ARGS=0x02;
public static final int _PROC_SPAWN_DONE=0x03;
public static final int _PROC_SPAWN_DEBUG=0x04;
public static final int _PROC_SPAWN_EXEC=0x05;
public static final int _PROC_SPAWN_REMOTE=0x06;
public static final int _PROC_WAIT=0x11;
public static final int _PROC_FORK=0x12;
public static final int _PROC_GETSETID=0x13;
public static final int _PROC_ID_GETID=0x00;
public static final int _PROC_ID_SETUID=0x01;
public static final int _PROC_ID_SETGID=0x02;
public static final int _PROC_ID_SETEUID=0x03;
public static final int _PROC_ID_SETEGID=0x04;
public static final int _PROC_ID_SETREUID=0x05;
public static final int _PROC_ID_SETREGID=0x06;
public static final int _PROC_ID_SETGROUPS=0x07;
public static final int _PROC_SETPGID=0x14;
public static final int _PROC_UMASK=0x15;
public static final int _PROC_UMASK_SET=0x00;
public static final int _PROC_UMASK_GET=0x01;
public static final int _PROC_GUARDIAN=0x16;
public static final int _PROC_SESSION=0x17;
public static final int _PROC_DAEMON=0x18;
public static final int _PROC_EVENT=0x19;
public static final int _PROC_EVENT_NOTIFY=0x00;
public static final int _PROC_EVENT_TRIGGER=0x01;
public static final int _PROC_RESOURCE=0x1A;
public static final int _PROC_RESOURCE_USAGE=0x00;
public static final int _PROC_RESOURCE_GETLIMIT=0x01;
public static final int _PROC_RESOURCE_SETLIMIT=0x02;
public static final int _MEM_MAP=0x40;
public static final int _MEM_CTRL=0x41;
public static final int _MEM_CTRL_UNMAP=0x00;
public static final int _MEM_CTRL_PROTECT=0x01;
public static final int _MEM_CTRL_SYNC=0x02;
public static final int _MEM_CTRL_LOCKALL=0x03;
public static final int _MEM_CTRL_UNLOCKALL=0x04;
public static final int _MEM_CTRL_LOCK=0x05;
public static final int _MEM_CTRL_UNLOCK=0x06;
public static final int _MEM_INFO=0x42;
public static final int _MEM_OFFSET=0x43;
public static final int _MEM_OFFSET_PHYS=0x00;
public static final int _MEM_OFFSET_FD=0x01;
public static final int _MEM_DEBUG_INFO=0x44;
public static final int _MEM_SWAP=0x45;
public static final int _MEM_SWAP_ON=0x00;
public static final int _MEM_SWAP_OFF=0x01;
public static final int _MEM_SWAP_CTRL=0x02;
public static final int _MEM_SWAP_STAT=0x03;
/**
 * The _NETMGR_ codes are registered as subtypes of _IO_MSG, not as top-level codes. Their 0 to 3
 * range therefore does not clash with _SYS_CONF, _SYS_CMD and _SYS_LOG.
 */
public static final int _NETMGR_CTL=0x00;
public static final int _NETMGR_REMOTE_ND=0x01;
public static final int _NETMGR_STRTOND=0x02;
public static final int _NETMGR_NDTOSTR=0x03;
public static final int _PATH_RESOLVE=0x70;
public static final int _PATH_CHDIR=0x71;
public static final int _PATH_CHROOT=0x72;
public static final int _SYS_CONF=0x00;
public static final int _SYS_SUB_GET=0x00;
public static final int _SYS_SUB_SET=0x01;
public static final int _SYS_CMD=0x01;
public static final int _SYS_CMD_REBOOT=0x00;
public static final int _SYS_LOG=0x02;
/**
 * The _RSRCDBMGR_REQ_ subcodes reach 0xE00, which still fits the short stored in TypeContainer.
 */
public static final int _RSRCDBMGR_REQ=0xD0;
public static final int _RSRCDBMGR_REQ_CREATE=0x200;
public static final int _RSRCDBMGR_REQ_DESTROY=0x400;
public static final int _RSRCDBMGR_REQ_ATTACH=0x600;
public static final int _RSRCDBMGR_REQ_ATTACH_MINOR=0x608;
public static final int _RSRCDBMGR_REQ_DETACH=0x800;
public static final int _RSRCDBMGR_REQ_DETACH_MINOR=0x808;
public static final int _RSRCDBMGR_REQ_QUERY=0xA00;
public static final int _RSRCDBMGR_REQ_COUNT=0xC00;
public static final int _RSRCDBMGR_REQ_QUERY_NAME=0xE00;

/**
 * The only key this extractor answers to. getAllKeys hands out this array, and getDataResult
 * matches names against its first element.
 */
static final String[] staticString = { "function" };
/**
 * One definition for that key, returned by both definition getters.
 */
static final IDataDefinition[] staticDefinition = new IDataDefinition[] {
	new DataResult(staticString[0], 1, null),
}; 
/**
 * The top-level kinds that getSuperTypeContainer searches. They may be listed in any order because
 * the static block sorts the array before any lookup. Each name is what a result shows when no
 * subtype matches. Entries given a third argument of 4 read their subtype code 4 bytes after the
 * top-level code instead of 2.
 */
static SuperTypeContainer[] typeContainers = {
    new SuperTypeContainer(_PROC_SPAWN, "_PROC_SPAWN"),
    new SuperTypeContainer(_PROC_WAIT, "waitid()"),
    new SuperTypeContainer(_PROC_FORK, "fork()"),
    new SuperTypeContainer(_PROC_GETSETID, "_PROC_GETSETID"),
    new SuperTypeContainer(_PROC_SETPGID, "setpgid()"),
    new SuperTypeContainer(_PROC_UMASK, "_PROC_UMASK"),
    new SuperTypeContainer(_PROC_GUARDIAN, "procmgr_guardian()"),
    new SuperTypeContainer(_PROC_SESSION, "procmgr_session()"),
    new SuperTypeContainer(_PROC_DAEMON, "procmgr_daemon()"),
    new SuperTypeContainer(_PROC_EVENT, "_PROC_EVENT"),
    new SuperTypeContainer(_PROC_RESOURCE, "_PROC_RESOURCE"),
    new SuperTypeContainer(_MEM_MAP, "mmap()"),
    new SuperTypeContainer(_MEM_CTRL, "_MEM_CTRL"),
    new SuperTypeContainer(_MEM_INFO, "mem_get_info()"),
    new SuperTypeContainer(_MEM_OFFSET, "_MEM_OFFSET"),
    new SuperTypeContainer(_MEM_DEBUG_INFO, "debug_info()"),
    new SuperTypeContainer(_MEM_SWAP, "_MEM_SWAP"),
    new SuperTypeContainer(_IO_CONNECT, "_IO_CONNECT"),
    new SuperTypeContainer(_IO_READ, "read()"),
    new SuperTypeContainer(_IO_WRITE, "write()"),
    new SuperTypeContainer(_IO_RSVD_CLOSE_OCB, "_IO_RSVD_CLOSE_OCB()"),
    new SuperTypeContainer(_IO_STAT, "fstat()"),
    new SuperTypeContainer(_IO_NOTIFY, "ionotify()"),
    new SuperTypeContainer(_IO_DEVCTL, "devctl()"),
    new SuperTypeContainer(_IO_RSVD_UNBLOCK, "RSVD_INBLOCK"),
    new SuperTypeContainer(_IO_PATHCONF, "fpathconf()"),
    new SuperTypeContainer(_IO_LSEEK, "fseek64()"),
    new SuperTypeContainer(_IO_CHMOD, "fchmod()"),
    new SuperTypeContainer(_IO_CHOWN, "fchown()"),
    new SuperTypeContainer(_IO_UTIME, "futime()"),
    new SuperTypeContainer(_IO_OPENFD, "openfd()"),
    new SuperTypeContainer(_IO_FDINFO, "iofdinfo()"),
    new SuperTypeContainer(_IO_LOCK, "_IO_LOCK", 4),
    new SuperTypeContainer(_IO_SPACE, "_IO_SPACE", 4),
    new SuperTypeContainer(_IO_SHUTDOWN, "shutdown()"),
    new SuperTypeContainer(_IO_MMAP, "_IO_MMAP"),
    new SuperTypeContainer(_IO_MSG, "_IO_MSG", 4),
    new SuperTypeContainer(_IO_RSVD, "_IO_RSVD"),
    new SuperTypeContainer(_IO_DUP, "_IO_DUP"),
    new SuperTypeContainer(_IO_CLOSE, "_IO_CLOSE"),
    new SuperTypeContainer(_IO_RSVD_LOCK_OCB, "_IO_RSVD_LOCK_OCB"),
    new SuperTypeContainer(_IO_RSVD_UNLOCK_OCB, "_IO_RSVD_UNLOCK_OCB"),
    new SuperTypeContainer(_IO_SYNC, "fsync()"),
    new SuperTypeContainer(_IO_POWER, "_IO_POWER", 4),
    new SuperTypeContainer(_PATH_RESOLVE, "_PATH_RESOLVE"),
    new SuperTypeContainer(_PATH_CHDIR, "chdir()"),
    new SuperTypeContainer(_PATH_CHROOT, "chroot()"),
    new SuperTypeContainer(_SYS_CONF, "_SYS_CONF"),
    new SuperTypeContainer(_SYS_CMD, "sysmgr_reboot()"),
    new SuperTypeContainer(_SYS_LOG, "slogf/fv/i()"),
    new SuperTypeContainer(_RSRCDBMGR_REQ, "_RSRCDBMGR_REQ"),
};

/**
 * Shared by every sort and search in this class, since a table must be searched with the same
 * comparator it was sorted with.
 */
static TypeComparator typeComparator = new TypeComparator();
static {
	// Must run first, because every binarySearch below relies on the table already being sorted.
	Arrays.sort(typeContainers, typeComparator);
	int index;
	// One scratch list is reused for every group. It is cleared before each group because setTypes
	// has already copied the previous group into its own array.
	ArrayList types = new ArrayList(10);
	// index must be non-negative here. If a parent constant were missing from typeContainers,
	// typeContainers[index] would throw and class initialization would fail. A new subtype group
	// therefore needs its parent listed in the table first.
	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_PROC_SPAWN), typeComparator);
	SuperTypeContainer procSpawn = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_PROC_SPAWN_START, "spawn() start"));
	types.add(new TypeContainer(_PROC_SPAWN_FD, "spawn() fd"));
	types.add(new TypeContainer(_PROC_SPAWN_ARGS, "spawn() args"));
	types.add(new TypeContainer(_PROC_SPAWN_DONE, "spawn() done"));
	types.add(new TypeContainer(_PROC_SPAWN_DEBUG, "spawn() debug"));
	types.add(new TypeContainer(_PROC_SPAWN_EXEC, "spawn() exec"));
	types.add(new TypeContainer(_PROC_SPAWN_REMOTE, "spawn() remote"));
	procSpawn.setTypes(types, typeComparator);

	// _PROC_ID_GETID (0) is not added. Subtype 0 under _PROC_GETSETID therefore finds no match and
	// the result falls back to the name "_PROC_GETSETID".
	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_PROC_GETSETID), typeComparator);
	SuperTypeContainer procIDs = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_PROC_ID_SETUID, "setuid()"));
	types.add(new TypeContainer(_PROC_ID_SETGID, "setgid()"));
	types.add(new TypeContainer(_PROC_ID_SETEUID, "seteuid()"));
	types.add(new TypeContainer(_PROC_ID_SETEGID, "setegid()"));
	types.add(new TypeContainer(_PROC_ID_SETREUID, "setreuid()"));
	types.add(new TypeContainer(_PROC_ID_SETREGID, "setregid()"));
	types.add(new TypeContainer(_PROC_ID_SETGROUPS, "setgroups()"));
	procIDs.setTypes(types, typeComparator);

	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_PROC_UMASK), typeComparator);
	SuperTypeContainer procUMask = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_PROC_UMASK_SET, "umask() set"));
	types.add(new TypeContainer(_PROC_UMASK_GET, "umask() get"));
	procUMask.setTypes(types, typeComparator);

	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_PROC_EVENT), typeComparator);
	SuperTypeContainer procEvent = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_PROC_EVENT_NOTIFY, "procmgr_event_notify()"));
	types.add(new TypeContainer(_PROC_EVENT_TRIGGER, "procmgr_event_trigger()"));
	procEvent.setTypes(types, typeComparator);

	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_PROC_RESOURCE), typeComparator);
	SuperTypeContainer procResource = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_PROC_RESOURCE_USAGE, "getrusage()"));
	types.add(new TypeContainer(_PROC_RESOURCE_GETLIMIT, "getrlimit()"));
	types.add(new TypeContainer(_PROC_RESOURCE_SETLIMIT, "setrlimit()"));
	procResource.setTypes(types, typeComparator);

	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_MEM_CTRL), typeComparator);
	SuperTypeContainer memCtrl = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_MEM_CTRL_UNMAP, "munmap()"));
	types.add(new TypeContainer(_MEM_CTRL_PROTECT, "mprotect()"));
	types.add(new TypeContainer(_MEM_CTRL_SYNC, "msync()"));
	types.add(new TypeContainer(_MEM_CTRL_LOCKALL, "mlockall()"));
	types.add(new TypeContainer(_MEM_CTRL_UNLOCKALL, "munlockall()"));
	types.add(new TypeContainer(_MEM_CTRL_LOCK, "mlock()"));
	types.add(new TypeContainer(_MEM_CTRL_UNLOCK, "munlock()"));
	memCtrl.setTypes(types, typeComparator);

	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_MEM_OFFSET), typeComparator);
	SuperTypeContainer memOffset = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_MEM_OFFSET_PHYS, "mem_offset() phys"));
	types.add(new TypeContainer(_MEM_OFFSET_FD, "mem_offset() fd"));
	memOffset.setTypes(types, typeComparator);

	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_MEM_SWAP), typeComparator);
	SuperTypeContainer memSwap = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_MEM_SWAP_ON, "mem_swap() on"));
	types.add(new TypeContainer(_MEM_SWAP_OFF, "mem_swap() off"));
	types.add(new TypeContainer(_MEM_SWAP_CTRL, "mem_swap() ctrl"));
	types.add(new TypeContainer(_MEM_SWAP_STAT, "mem_swap() stat"));
	memSwap.setTypes(types, typeComparator);

	// Ten subtypes, 0 to 9, read 2 bytes after the _IO_CONNECT code.
	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_IO_CONNECT), typeComparator);
	SuperTypeContainer ioConnect = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_IO_CONNECT_COMBINE, "_IO_CONNECT_COMBINE"));
	types.add(new TypeContainer(_IO_CONNECT_COMBINE_CLOSE, "_IO_CONNECT_COMBINE_CLOSE"));
	types.add(new TypeContainer(_IO_CONNECT_OPEN, "_IO_CONNECT_OPEN"));
	types.add(new TypeContainer(_IO_CONNECT_UNLINK, "unlink()"));
	types.add(new TypeContainer(_IO_CONNECT_RENAME, "rename()"));
	types.add(new TypeContainer(_IO_CONNECT_MKNOD, "mknod()"));
	types.add(new TypeContainer(_IO_CONNECT_READLINK, "readlink()"));
	types.add(new TypeContainer(_IO_CONNECT_LINK, "link()"));
	types.add(new TypeContainer(_IO_CONNECT_RSVD_UNBLOCK, "unlock()"));
	types.add(new TypeContainer(_IO_CONNECT_MOUNT, "mount()"));
	ioConnect.setTypes(types, typeComparator);

	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_SYS_CONF), typeComparator);
	SuperTypeContainer sysConf = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_SYS_SUB_GET, "sysconf/confstr()"));
	types.add(new TypeContainer(_SYS_SUB_SET, "sysmgr_sysconf/confstr_set()"));
	sysConf.setTypes(types, typeComparator);

	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_RSRCDBMGR_REQ), typeComparator);
	SuperTypeContainer rsrcDBMGR = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_RSRCDBMGR_REQ_CREATE, "rsrcdbmgr_create()"));
	types.add(new TypeContainer(_RSRCDBMGR_REQ_DESTROY, "rsrcdbmgr_destroy()"));
	types.add(new TypeContainer(_RSRCDBMGR_REQ_ATTACH, "rsrcdbmgr_attach()"));
	types.add(new TypeContainer(_RSRCDBMGR_REQ_ATTACH_MINOR, "rsrcdbmgr_attach_minor()"));
	types.add(new TypeContainer(_RSRCDBMGR_REQ_DETACH, "rsrcdbmgr_detach()"));
	types.add(new TypeContainer(_RSRCDBMGR_REQ_DETACH_MINOR, "rsrcdbmgr_detach_minor()"));
	types.add(new TypeContainer(_RSRCDBMGR_REQ_QUERY, "rsrcdbmgr_query()"));
	types.add(new TypeContainer(_RSRCDBMGR_REQ_COUNT, "rsrcdbmgr_query() count"));
	types.add(new TypeContainer(_RSRCDBMGR_REQ_QUERY_NAME, "rsrcdbmgr_query() name"));
	rsrcDBMGR.setTypes(types, typeComparator);

	// _IO_LOCK was built with subtype offset 4, so these fcntl codes are read 4 bytes after its
	// code rather than 2.
	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_IO_LOCK), typeComparator);
	SuperTypeContainer ioLock = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(F_GETLK, "fcntl(F_GETLK)"));
	types.add(new TypeContainer(F_SETLK, "fcntl(F_SETLK)"));
	types.add(new TypeContainer(F_SETLKW, "fcntl(F_SETLKW)"));
	types.add(new TypeContainer(F_GETLK64, "fcntl(F_GETLK64)"));
	types.add(new TypeContainer(F_SETLK64, "fcntl(F_SETLK64)"));
	types.add(new TypeContainer(F_SETLKW64, "fcntl(F_SETLKW64)"));
	ioLock.setTypes(types, typeComparator);

	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_IO_SPACE), typeComparator);
	SuperTypeContainer ioSpace = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(F_ALLOCSP64, "fcntl(F_ALLOCSP64)"));
	types.add(new TypeContainer(F_FREESP64, "fcntl(F_FREESP64)"));
	ioSpace.setTypes(types, typeComparator);

	// The netmgr codes are attached under _IO_MSG, which also reads its subtype 4 bytes after the
	// top-level code.
	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_IO_MSG), typeComparator);
	SuperTypeContainer ioMSG = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_NETMGR_CTL, "netmgr_ctl()"));
	types.add(new TypeContainer(_NETMGR_REMOTE_ND, "netmgr_remote_nd()"));
	types.add(new TypeContainer(_NETMGR_STRTOND, "netmgr_strtond()"));
	types.add(new TypeContainer(_NETMGR_NDTOSTR, "netmgr_ndtostr()"));
	ioMSG.setTypes(types, typeComparator);

	index = Arrays.binarySearch(typeContainers, Integer.valueOf(_IO_POWER), typeComparator);
	SuperTypeContainer ioPower = typeContainers[index];
	types.clear();
	types.add(new TypeContainer(_IO_POWER_GET, "_IO_POWER_GET"));
	types.add(new TypeContainer(_IO_POWER_SET, "_IO_POWER_SET"));
	types.add(new TypeContainer(_IO_POWER_MODES, "_IO_POWER_MODES"));
	types.add(new TypeContainer(_IO_POWER_MODEATTR, "_IO_POWER_MODEATTR"));
	ioPower.setTypes(types, typeComparator);
}

/**
 * Reads the top-level code at offset, with byte order chosen by be, and finds its container.
 * Returns null when fewer than two bytes remain or when the code is not in the table.
 */
private static SuperTypeContainer getSuperTypeContainer(byte[] buffer, int offset, boolean be) {
	if(offset + 2 > buffer.length) {
		return null;
	}
	int type = TraceEvent.makeShort(buffer, offset, be);
	int index = Arrays.binarySearch(typeContainers, Integer.valueOf(type), typeComparator);
	if(index < 0) {
		return null;
	}
	return typeContainers[index];
}

/**
 * Only the name "function" yields a result; any other name returns null. The result is the subtype
 * name when one is found, otherwise the top-level name. It is null when the top-level code cannot
 * be read or is unknown.
 */
public IDataResult getDataResult(String name, byte[] data, int offset, boolean be) {
	if(name.equals(staticString[0])) {
		// The message type is read at offset 4, or at 12 for data longer than 12 bytes
		int containerOffset;
		// The choice depends on the whole array's length, not on the bytes left after offset.
		// Worked example with offset 0: length 8 puts the code at bytes 4 and 5 and a default
		// subtype at bytes 6 and 7. Length 20 puts the code at bytes 12 and 13, with the subtype
		// at 14 and 15, or at 16 and 17 for kinds with offset 4.
		if(data.length <= 12) {
			containerOffset = 4;
		} else {
			containerOffset = 12;
		}
		// Both lookups receive the same absolute position, because getType adds fSubTypeOffset
		// itself.
		SuperTypeContainer supertypeContainer = getSuperTypeContainer(data, offset + containerOffset, be);
		if(supertypeContainer == null) {
			return null;
		}
		TypeContainer container = supertypeContainer.getType(data, offset + containerOffset, be, typeComparator);
		// The top-level kind is known, but it has no subtype table, there is no room for a
		// subtype, or the subtype is unknown. The top-level name is reported instead, for example
		// "read()".
		if(container == null) {
			return new DataResult(staticString[0], supertypeContainer.getName());
		}
		return new DataResult(staticString[0], container.getName());
	}
	return null;
}

/**
 * Returns the same one-element array for every event; the event argument is not consulted.
 */
public IDataDefinition[] getAllDataDefinitions(TraceEvent event) {
	return staticDefinition;
}

/**
 * Compares against the definition's own key with equals, so any other key, including one that
 * differs only in case, gives null.
 */
public IDataDefinition getDataDefinition(String key) {
	if(key.equals(staticDefinition[0].getKey())) {
		return staticDefinition[0];
	}
	return null;
}


/**
 * Returns the same shared array whatever the event.
 */
public String[] getAllKeys(TraceEvent event) {
	return staticString;
}


}
