/*
 * Names one traced message by reading its first one or two int words and returning a fixed string:
 * a call name, or a type constant's own name when no call name applies. The public constants are
 * the numeric message types and subtypes. The private strings are the only values the lookup can
 * return besides "" and null. The four-argument get_function_string passes a coidindex of -1 to
 * the five-argument form, which does all of the decoding. It keeps no state between calls. A type
 * switch selects a branch, and grouped types then run a nested subtype switch that ends in a
 * generic fallback.
 */
package com.alrarix.tools.ide.SystemProfiler.core.datainterpreter;

/**
 * A static lookup that turns the header words of a traced message into a readable function name,
 * such as read() or fcntl(F_SETLK). Types and subtypes are compared against 16-bit halves of the
 * int words, chosen according to byte order.
 */
public class NTOMessageInterpreter {
	
	
	// Message Types
	public static final int _NTO_SIDE_CHANNEL 				= 0x40000000;
	/**
	 * _IO_CONNECT is the type. The values 0 to 9 after it are its subtypes, read from the other
	 * half of the first word, so they may reuse numbers that other groups also use.
	 */
	public static final int _IO_CONNECT						= 0x100;
	/**
	 * Only the _IO_CONNECT branch matches these ten values. A subtype of 10 or more, for example,
	 * has no case and gives the plain _IO_CONNECT name.
	 */
	public static final int _IO_CONNECT_COMBINE				= 0;
	public static final int _IO_CONNECT_COMBINE_CLOSE		= 1;
	public static final int _IO_CONNECT_OPEN				= 2;
	public static final int _IO_CONNECT_UNLINK				= 3;
	public static final int _IO_CONNECT_RENAME				= 4;
	public static final int _IO_CONNECT_MKNOD				= 5;
	public static final int _IO_CONNECT_READLINK			= 6;
	public static final int _IO_CONNECT_LINK				= 7;
	public static final int _IO_CONNECT_RSVD_UNBLOCK				= 8;
	public static final int _IO_CONNECT_MOUNT				= 9;
	 
	/**
	 * These types run consecutively from 0x101 to 0x11a, directly after _IO_CONNECT at 0x100. Each
	 * one is matched as a top-level case.
	 */
	public static final int _IO_READ 						= 0x101;  
	public static final int _IO_WRITE 						= 0x102;  
	public static final int _IO_RSVD_CLOSE_OCB 				= 0x103;  
	public static final int _IO_STAT 						= 0x104;  
	public static final int _IO_NOTIFY 						= 0x105;  
	public static final int _IO_DEVCTL 						= 0x106;  
	//unblock blocked read, write etc.
	public static final int _IO_RSVD_UNBLOCK 				= 0x107;  
	public static final int _IO_PATHCONF 					= 0x108;  
	public static final int _IO_LSEEK 						= 0x109;  
	public static final int _IO_CHMOD 						= 0x10a;  
	public static final int _IO_CHOWN 						= 0x10b;  
	public static final int _IO_UTIME 						= 0x10c;  
	public static final int _IO_OPENFD 						= 0x10d;
	public static final int _IO_FDINFO 						= 0x10e;  
	public static final int _IO_LOCK 						= 0x10f;  
	/*
	 * fcntl commands carried in _IO_LOCK and _IO_SPACE messages.
	 */
	public static final int F_GETLK							= 14;
	/**
	 * Only the _IO_LOCK branch compares against these six commands. The 64-bit variants are 100
	 * above their base commands, for example 6 and 106, so both still fit in a 16-bit half-word.
	 */
	public static final int F_SETLK							= 6;
	public static final int F_SETLKW						= 7;
	public static final int F_GETLK64						= 114;
	public static final int F_SETLK64						= 106;
	public static final int F_SETLKW64						= 107;
	/**
	 * Its subtype comes from the second word, from the same half that holds the type in the first
	 * word, just as for _IO_LOCK.
	 */
	public static final int _IO_SPACE 						= 0x110;

	/**
	 * Only these two subtypes of _IO_SPACE get names of their own. Any other value in a message
	 * long enough to carry one is shown as _IO_SPACE.
	 */
	public static final int F_ALLOCSP64						= 110;
	public static final int F_FREESP64						= 111;
	public static final int _IO_SHUTDOWN 					= 0x111;
	public static final int _IO_MMAP 						= 0x112;
	public static final int _IO_MSG 						= 0x113;
	public static final int _IO_RSVD 						= 0x114;
	public static final int _IO_DUP 						= 0x115;
	public static final int _IO_CLOSE 						= 0x116;
	public static final int _IO_RSVD_LOCK_OCB 				= 0x117;
	public static final int _IO_RSVD_UNLOCK_OCB 			= 0x118;
	public static final int _IO_SYNC 						= 0x119;
	/**
	 * This is the last type in the 0x1xx run. It is also the one I/O type whose subtype is not a
	 * half-word but the whole second word.
	 */
	public static final int _IO_POWER 						= 0x11a;
	/**
	 * These _IO_POWER subtypes are compared against the whole second word, not against a
	 * half-word.
	 */
	public static final int _IO_POWER_GET 					= 0;
	public static final int _IO_POWER_SET 					= 1;
	public static final int _IO_POWER_MODES 				= 2;
	public static final int _IO_POWER_MODEATTR 				= 3;

	/**
	 * The small values listed after each _PROC_* type are that type's subtypes and are compared
	 * only inside that type's branch. Any subtype without a case falls back to the type's generic
	 * name.
	 */
	public static final int _PROC_SPAWN 					= 0x010;
	public static final int _PROC_SPAWN_START 				= 0;
	public static final int _PROC_SPAWN_FD 					= 1;
	public static final int _PROC_SPAWN_ARGS 				= 2;
	public static final int _PROC_SPAWN_DONE 				= 3;
	public static final int _PROC_SPAWN_DEBUG 				= 4;
	public static final int _PROC_SPAWN_EXEC 				= 5;
	public static final int _PROC_SPAWN_REMOTE 				= 6;
	/**
	 * _PROC_WAIT, _PROC_FORK, _PROC_SETPGID, _PROC_GUARDIAN, _PROC_SESSION and _PROC_DAEMON have
	 * no subtypes listed after them. Each maps straight to one name and reads no value beyond the
	 * type.
	 */
	public static final int _PROC_WAIT 						= 0x011;
	public static final int _PROC_FORK 						= 0x012;
	public static final int _PROC_GETSETID 					= 0x013;
	public static final int _PROC_ID_GETID 					= 0;
	public static final int _PROC_ID_SETUID 				= 1;
	public static final int _PROC_ID_SETGID 				= 2;
	public static final int _PROC_ID_SETEUID 				= 3;
	public static final int _PROC_ID_SETEGID 				= 4;
	public static final int _PROC_ID_SETREUID 				= 5;
	public static final int _PROC_ID_SETREGID 				= 6;
	public static final int _PROC_ID_SETGROUPS 				= 7;
	public static final int _PROC_SETPGID 					= 0x014;
	public static final int _PROC_UMASK 					= 0x015;
	/**
	 * _PROC_UMASK has two subtypes: 0 selects the set name and 1 selects the get name. Any other
	 * value gives _PROC_UMASK.
	 */
	public static final int _PROC_UMASK_SET 				= 0;
	public static final int _PROC_UMASK_GET 				= 1;
	public static final int _PROC_GUARDIAN 					= 0x016;
	public static final int _PROC_SESSION 					= 0x017;
	public static final int _PROC_DAEMON 					= 0x018;
	public static final int _PROC_EVENT 					= 0x019;
	public static final int _PROC_EVENT_NOTIFY 				= 0;
	public static final int _PROC_EVENT_TRIGGER 			= 1;
	public static final int _PROC_RESOURCE 					= 0x01a;
	public static final int _PROC_RESOURCE_USAGE 			= 0;
	public static final int _PROC_RESOURCE_GETLIMIT 		= 1;
	public static final int _PROC_RESOURCE_SETLIMIT 		= 2;

	/**
	 * The subtypes under _MEM_CTRL, _MEM_OFFSET and _MEM_SWAP each start again at 0 and are read
	 * from the other half of the first word.
	 */
	public static final int _MEM_MAP 						= 0x40;
	public static final int _MEM_CTRL 						= 0x41;
	public static final int _MEM_CTRL_UNMAP 				= 0;
	public static final int _MEM_CTRL_PROTECT 				= 1;
	public static final int _MEM_CTRL_SYNC 					= 2;
	public static final int _MEM_CTRL_LOCKALL 				= 3;
	public static final int _MEM_CTRL_UNLOCKALL 			= 4;
	public static final int _MEM_CTRL_LOCK 					= 5;
	public static final int _MEM_CTRL_UNLOCK 				= 6;
	/**
	 * Like _MEM_MAP, both _MEM_INFO and _MEM_DEBUG_INFO return a fixed name, and no subtype is
	 * read for them.
	 */
	public static final int _MEM_INFO 						= 0x42;
	public static final int _MEM_OFFSET 					= 0x43;
	public static final int _MEM_OFFSET_PHYS 				= 0;
	public static final int _MEM_OFFSET_FD 					= 1;
	public static final int _MEM_DEBUG_INFO 				= 0x44;
	public static final int _MEM_SWAP 						= 0x45;
	public static final int _MEM_SWAP_ON 					= 0;
	public static final int _MEM_SWAP_OFF 					= 1;
	public static final int _MEM_SWAP_CTRL 					= 2;
	public static final int _MEM_SWAP_STAT 					= 3;
	
	/**
	 * These four values are compared only against the second word of an _IO_MSG message, in the
	 * opposite half from the type. A first word whose type half is 0, 1 or 2 selects a _SYS_*
	 * branch, never one of these.
	 */
	public static final int _NETMGR_CTL 					= 0x000;
	public static final int _NETMGR_REMOTE_ND 				= 0x001;
	public static final int _NETMGR_STRTOND 				= 0x002;
	public static final int _NETMGR_NDTOSTR 				= 0x003;

	/**
	 * The three _PATH_* types have no subtypes. Each returns its name as soon as the type matches.
	 */
	public static final int _PATH_RESOLVE 					= 0x70;
	public static final int _PATH_CHDIR 					= 0x71;
	public static final int _PATH_CHROOT 					= 0x72;
	/**
	 * Type 0 is the only _SYS_* type with subtypes. _SYS_SUB_GET and _SYS_SUB_SET are read from
	 * the other half of the first word.
	 */
	public static final int _SYS_CONF 						= 0;
	public static final int _SYS_SUB_GET 					= 0;
	public static final int _SYS_SUB_SET 					= 1;
	public static final int _SYS_CMD 						= 0x001;
	public static final int _SYS_CMD_REBOOT 				= 0;
	public static final int _SYS_LOG 						= 0x002;

	/**
	 * With le true, the first word 0x060800d0 gives type 0x00d0 from the low half and subtype
	 * 0x0608 from the high half. That subtype selects rsrcdbmgr_attach_minor().
	 */
	public static final int _RSRCDBMGR_REQ  				= 0x00d0;
	/**
	 * These subtypes are compared against the whole 16-bit half-word. Each _MINOR variant is its
	 * base request with 0x8 set, for example 0x0600 | 0x0008 = 0x0608.
	 */
	public static final int _RSRCDBMGR_REQ_CREATE			= 0x0200;
	public static final int _RSRCDBMGR_REQ_DESTROY			= 0x0400;
	public static final int _RSRCDBMGR_REQ_ATTACH			= 0x0600;
	public static final int _RSRCDBMGR_REQ_ATTACH_MINOR		= 0x0608;
	public static final int _RSRCDBMGR_REQ_DETACH			= 0x0800;
	public static final int _RSRCDBMGR_REQ_DETACH_MINOR		= 0x0808;
	public static final int _RSRCDBMGR_REQ_QUERY			= 0x0a00;
	public static final int _RSRCDBMGR_REQ_COUNT			= 0x0c00;
	public static final int _RSRCDBMGR_REQ_QUERY_NAME		= 0x0e00;
	
	/**
	 * Every nested switch falls back to a string that repeats its type constant's name, for
	 * example "_PROC_SPAWN". The strings shaped like calls are returned only when a type, or a
	 * type with its subtype, has a case.
	 */
	private static final String SPAWN_START_NAME 			= "spawn() start";
	private static final String SPAWN_FD_NAME 				= "spawn() fd";
	private static final String SPAWN_ARGS_NAME 			= "spawn() args";
	private static final String SPAWN_DONE_NAME 			= "spawn() done";
	private static final String SPAWN_DEBUG_NAME 			= "spawn() debug";
	private static final String SPAWN_EXEC_NAME 			= "spawn() exec";
	private static final String SPAWN_REMOTE_NAME 			= "spawn() remote";
	private static final String PROC_SPAWN_NAME 			= "_PROC_SPAWN";
	private static final String WAITID_NAME 				= "waitid()";
	private static final String FORK_NAME 					= "fork()";
	private static final String SETUID_NAME 				= "setuid()";
	private static final String SETGID_NAME 				= "setgid()";
	private static final String SETEUID_NAME 				= "seteuid()";
	private static final String SETEGID_NAME 				= "setegid()";
	private static final String SETREUID_NAME 				= "setreuid()";
	private static final String SETREGID_NAME 				= "setregid()";
	private static final String SETGROUPS_NAME 				= "setgroups()";	
	private static final String PROC_GETSETID_NAME 			= "_PROC_GETSETID";
	private static final String SETPGID_NAME 				= "setpgid()";
	private static final String UMASK_SET_NAME 				= "unmask() set";
	private static final String UMASK_GET_NAME 				= "unmask() get";
	private static final String PROC_UMASK_NAME 			= "_PROC_UMASK";
	private static final String PROCMGR_GUARDIAN_NAME 		= "procmgr_guardian()";
	private static final String PROCMGR_SESSION_NAME 		= "procmgr_session()";
	private static final String PROCMGR_DAEMON_NAME 		= "procmgr_daemon()";
	private static final String PROCMGR_EVENT_NOTIFY_NAME 	= "procmgr_event_notify()";
	private static final String PROCMGR_EVENT_TRIGGER_NAME 	= "procmgr_event_trigger()";
	private static final String PROC_EVENT_NAME 			= "_PROC_EVENT";
	private static final String GETRUSAGE_NAME 				= "getrusage()";
	private static final String GETRLIMIT_NAME 				= "getrlimit()";
	private static final String SETRLIMIT_NAME 				= "setrlimit()";
	private static final String PROC_RESOURCE_NAME 			= "_PROC_RESOURCE";
	private static final String MMAP_NAME 					= "mmap()";
	private static final String MUNMAP_NAME 				= "munmap()";
	private static final String MPROTECT_NAME 				= "mprotect()";
	private static final String MSYNC_NAME 					= "msync()";
	private static final String MLOCKALL_NAME 				= "mlockall()";
	private static final String MUNLOCKALL_NAME 			= "munlockall()";
	private static final String MLOCK_NAME 					= "mlock()";
	private static final String MUNLOCK_NAME 				= "munlock()";
	private static final String MEM_CTRL_NAME 				= "_MEM_CTRL";
	private static final String MEM_GET_INFO_NAME 			= "mem_get_info()";
	private static final String MEM_OFFSET_PHYS_NAME 		= "mem_offset() phys";
	private static final String MPROTECT_FD_NAME 			= "mprotect() fd";
	private static final String MEM_OFFSET_NAME 			= "_MEM_OFFSET";
	private static final String DEBUG_INFO_NAME 			= "debug_info()";
	private static final String MEM_SWAP_ON_NAME 			= "mem_swap() on";
	private static final String MEM_SWAP_OFF_NAME 			= "mem_swap() off";
	private static final String MEM_SWAP_CTRL_NAME 			= "mem_swap() ctrl";
	private static final String MEM_SWAP_STAT_NAME 			= "mem_swap() stat";
	private static final String MEM_SWAP_NAME 				= "_MEM_SWAP";
	/**
	 * The first three _IO_CONNECT subtypes are shown by their constant names rather than as calls.
	 */
	private static final String IO_CONNECT_COMBINE_NAME 	= "_IO_CONNECT_COMBINE";	
	private static final String IO_CONNECT_COMBINE_CLOSE_NAME =	"_IO_CONNECT_COMBINE_CLOSE";
	private static final String IO_CONNECT_OPEN_NAME 		= "_IO_CONNECT_OPEN";
	private static final String UNLINK_NAME 				= "unlink()";
	private static final String RENAME_NAME 				= "rename()";
	private static final String MKNOD_NAME 					= "mknod()";
	private static final String READLINK_NAME 				= "readlink()";
	private static final String LINK_NAME 					= "link()";
	private static final String MOUNT_NAME 					= "mount()";
	private static final String IO_CONNECT_NAME 			= "_IO_CONNECT";
	private static final String READ_NAME 					= "read()";
	private static final String WRITE_NAME 					= "write()";
	private static final String IO_RSVD_CLOSE_OCB_NAME 		= "_IO_RSVD_CLOSE_OCB()";
	private static final String FSTAT_NAME 					= "fstat()";
	private static final String IONOTIFY_NAME 				= "ionotify()";
	private static final String DEVCTL_NAME 				= "devctl()";
	private static final String FPATHCONF_NAME 				= "fpathconf()";
	private static final String FPATHCONF_ALT_NAME 			= "fpathconf()";
	private static final String FSEEK64_NAME 				= "fseek64()";
	private static final String FCHMOD_NAME 				= "fchmod()";
	private static final String FCHOWN_NAME 				= "fchown()";
	private static final String FUTIME_NAME 				= "futime()";
	private static final String OPENFD_NAME 				= "openfd()";
	private static final String IOFDINFO_NAME 				= "iofdinfo()";
	private static final String FCNTL_GETLK_NAME 			= "fcntl(F_GETLK)";
	private static final String FCNTL_SETLK_NAME 			= "fcntl(F_SETLK)";
	private static final String FCNTL_SETLKW_NAME 			= "fcntl(F_SETLKW)";
	private static final String FCNTL_GETLK64_NAME 			= "fcntl(F_GETLK64)";
	private static final String FCNTL_SETLK64_NAME 			= "fcntl(F_SETLK64)";
	private static final String FCNTL_SETLKW64_NAME 		= "fcntl(F_SETLKW64)";
	private static final String IO_LOCK_NAME 				= "_IO_LOCK";
	private static final String FCNTL_ALLOCSP64_NAME 		= "fcntl(F_ALLOCSP64)";
	private static final String FCNTL_FREESP64_NAME 		= "fcntl(F_FREESP64)";
	private static final String IO_SPACE_NAME 				= "_IO_SPACE";
	/**
	 * This holds the same text as IO_LOCK_NAME. As a result, a one-word _IO_LOCK header and one
	 * whose command has no case are shown the same way.
	 */
	private static final String IO_LOCK_ALT_NAME 			= "_IO_LOCK";
	private static final String SHUTDOWN_NAME 				= "shutdown()";
	private static final String IO_MMAP_NAME 				= "_IO_MMAP";
	private static final String NETMGR_CTL_NAME 			= "netmgr_ctl()";
	private static final String NETMGR_REMOTE_ND_NAME 		= "netmgr_remote_nd()";
	private static final String NETMGR_STRTOND_NAME 		= "netmgr_strtond()";
	private static final String NETMGR_NDTOSTR_NAME 		= "netmgr_ndtostr()";
	private static final String IO_MSG_NAME 				= "_IO_MSG";
	private static final String IO_RSVD_NAME 				= "_IO_RSVD";
	private static final String IO_DUP_NAME 				= "_IO_DUP";
	private static final String IO_CLOSE_NAME 				= "_IO_CLOSE";
	private static final String IO_RSVD_LOCK_OCB_NAME 		= "_IO_RSVD_LOCK_OCB";
	private static final String IO_RSVD_UNLOCK_OCB_NAME 	= "_IO_RSVD_UNLOCK_OCB";
	private static final String FSYNC_NAME 					= "fsync()";
	private static final String IO_CONNECT_RSVD_UNBLOCK_NAME = "_IO_CONNECT_RSVD_UNBLOCK";
	private static final String IO_POWER_GET_NAME 			= "_IO_POWER_GET";
	private static final String IO_POWER_SET_NAME 			= "_IO_POWER_SET";
	private static final String IO_POWER_MODES_NAME 		= "_IO_POWER_MODES";
	private static final String IO_POWER_MODEATTR_NAME 		= "_IO_POWER_MODEATTR";
	private static final String IO_POWER_NAME 				= "_IO_POWER";
	private static final String PATH_RESOLVE_NAME 			= "_PATH_RESOLVE";
	private static final String CHDIR_NAME 					= "chdir()";
	private static final String CHROOT_NAME 				= "chroot()";
	private static final String SYSCONF_NAME 				= "sysconf/confstr()";
	private static final String SYSCONF_SET_NAME 			= "sysmgr_sysconf/confstr_set()";
	private static final String SYS_CONF_NAME 				= "_SYS_CONF";
	private static final String SYSMGR_REBOOT_NAME 			= "sysmgr_reboot()";
	private static final String SLOGF_NAME 					= "slogf/fv/i()";
	
	private static final String RSRCDBMGR_CREATE_NAME          = "rsrcdbmgr_create()";
	private static final String RSRCDBMGR_DESTROY_NAME         = "rsrcdbmgr_destroy()";
	private static final String RSRCDBMGR_ATTACH_NAME          = "rsrcdbmgr_attach()";
	private static final String RSRCDBMGR_ATTACH_MINOR_NAME    = "rsrcdbmgr_attach_minor()";
	private static final String RSRCDBMGR_DETACH_NAME          = "rsrcdbmgr_detach()";
	private static final String RSRCDBMGR_DETACH_MINOR_NAME    = "rsrcdbmgr_detach_minor()";
	private static final String RSRCDBMGR_QUERY_NAME           = "rsrcdbmgr_query()";
	/**
	 * This is returned for any _RSRCDBMGR_REQ subtype outside the listed requests, for example
	 * 0x0201.
	 */
	private static final String RSRCDBMGR_REQ_NAME             = "_RSRCDBMGR_REQ";
	
	/**
	 * This behaves like the five-argument form with coidindex set to -1, so no connection id word
	 * is read.
	 */
	static String get_function_string(	int[] data, boolean le, int start, int end) {
		// -1 is the only coidindex value that the five-argument form treats as "no index", so
		// data[coidindex] is never read on this path.
		return NTOMessageInterpreter.get_function_string(data, le, start, end, -1);
	}
	
	/**
	 * The only elements this method reads are data[start], data[start+1] and data[coidindex]; it
	 * reads no other element. The result is one of the class's string constants, "" or null. start
	 * must point at the first word of the header. le only chooses which half of a word holds which
	 * field.
	 */
	static String get_function_string(	int[] data, boolean le, int start, int end, int coidindex) {
		// -1 is only a starting value. Each branch that switches on a subtype assigns it first.
		int subtype = -1;
		// Null data, or a start at or past the end, gives an empty string, which is distinct from
		// the null returned for an unknown type. start must not be negative: only the upper bound
		// is tested before data[start] is read.
		if (data == null || start >= data.length) {
			return "";
		}
		// If coidindex is not -1, it must be a valid index into data. Otherwise this read throws
		// ArrayIndexOutOfBoundsException before any type is decoded.
		@SuppressWarnings("unused")
		int coid = (coidindex != -1 ? data[coidindex] : -1);
		// The message type is one 16-bit half of the first word: the low half when le is true, the
		// high half otherwise. For example, the word 0x00020100 with le true gives type 0x0100
		// (_IO_CONNECT), and its other half gives subtype 2 (_IO_CONNECT_OPEN). With le false, the
		// word 0x01000002 decodes the same way.
		int type = (le ? data[start] & 0xffff : (data[start] >> 16) & 0xffff);
		// Every case label in this switch must be a distinct compile-time constant. The _NETMGR_*
		// values 0 to 3 have the same numbers as _SYS_CONF, _SYS_CMD and _SYS_LOG. They can
		// therefore only be matched inside the _IO_MSG branch and never as top-level labels.
		switch (type)
		{
			// A type without subtypes returns its name here straight away. In that case the second
			// word is never read, so a one-word header and a longer one give the same result.
			case NTOMessageInterpreter._MEM_MAP:
				return NTOMessageInterpreter.MMAP_NAME;

			// The cases are not in numeric order. Their order has no effect, because switch
			// matches on the value alone and every label is unique.
			case NTOMessageInterpreter._IO_RSVD_CLOSE_OCB:
				return NTOMessageInterpreter.IO_RSVD_CLOSE_OCB_NAME;

			case NTOMessageInterpreter._IO_STAT:
				return NTOMessageInterpreter.FSTAT_NAME;

			case NTOMessageInterpreter._IO_NOTIFY:
				return NTOMessageInterpreter.IONOTIFY_NAME;

			case NTOMessageInterpreter._IO_DEVCTL:
				return NTOMessageInterpreter.DEVCTL_NAME;

			case NTOMessageInterpreter._IO_RSVD_UNBLOCK:
				return NTOMessageInterpreter.FPATHCONF_NAME;

			case NTOMessageInterpreter._IO_PATHCONF:
				return NTOMessageInterpreter.FPATHCONF_ALT_NAME;

			case NTOMessageInterpreter._IO_LSEEK:
				return NTOMessageInterpreter.FSEEK64_NAME;

			case NTOMessageInterpreter._IO_CHMOD:
				return NTOMessageInterpreter.FCHMOD_NAME;

			case NTOMessageInterpreter._IO_CHOWN:
				return NTOMessageInterpreter.FCHOWN_NAME;

			case NTOMessageInterpreter._IO_UTIME:
				return NTOMessageInterpreter.FUTIME_NAME;

			case NTOMessageInterpreter._IO_OPENFD:
				return NTOMessageInterpreter.OPENFD_NAME;

			case NTOMessageInterpreter._IO_FDINFO:
				return NTOMessageInterpreter.IOFDINFO_NAME;

			case NTOMessageInterpreter._IO_LOCK:
				// The subtype is in the word after the type, taken from the same half as the type
				// itself. A message with only one word has no such word, so the length check keeps
				// data[start+1] in bounds and the plain type name is returned instead.
				if (data.length > start+1) {
					// With le false, the word 0x006a0000 gives (0x006a0000 >> 16) & 0xffff = 0x6a
					// = 106, which matches F_SETLK64 and returns fcntl(F_SETLK64).
					subtype = (le ? data[start+1] & 0xffff : (data[start+1] >> 16) & 0xffff);
					switch (subtype)
					{
						case NTOMessageInterpreter.F_GETLK:
							return NTOMessageInterpreter.FCNTL_GETLK_NAME;

						case NTOMessageInterpreter.F_SETLK:
							return NTOMessageInterpreter.FCNTL_SETLK_NAME;

						case NTOMessageInterpreter.F_SETLKW:
							return NTOMessageInterpreter.FCNTL_SETLKW_NAME;

						case NTOMessageInterpreter.F_GETLK64:
							return NTOMessageInterpreter.FCNTL_GETLK64_NAME;

						case NTOMessageInterpreter.F_SETLK64:
							return NTOMessageInterpreter.FCNTL_SETLK64_NAME;

						case NTOMessageInterpreter.F_SETLKW64:
							return NTOMessageInterpreter.FCNTL_SETLKW64_NAME;

						default:
							// Any other command, for example 0 or 8, ends here and returns the
							// generic _IO_LOCK text.
							return NTOMessageInterpreter.IO_LOCK_ALT_NAME;
					}
				} else {
					return NTOMessageInterpreter.IO_LOCK_NAME;
				}

			case NTOMessageInterpreter._IO_SPACE:
				// Uses the same layout and bounds check as _IO_LOCK. For example, with le true a
				// second word of 0x0000006e (110) gives fcntl(F_ALLOCSP64).
				if (data.length > start+1) {
					subtype = (le ? data[start+1] & 0xffff : (data[start+1] >> 16) & 0xffff);
					switch (subtype)
					{
						case NTOMessageInterpreter.F_ALLOCSP64:
							return NTOMessageInterpreter.FCNTL_ALLOCSP64_NAME;

						case NTOMessageInterpreter.F_FREESP64:
							return NTOMessageInterpreter.FCNTL_FREESP64_NAME;

						default:
							// Commands 110 and 111 are the only ones with their own names. Every
							// other value, including the _IO_LOCK commands, is shown as _IO_SPACE.
							return NTOMessageInterpreter.IO_SPACE_NAME;
					}
				} else {
					return NTOMessageInterpreter.IO_SPACE_NAME;
				}

			case NTOMessageInterpreter._IO_SHUTDOWN:
				return NTOMessageInterpreter.SHUTDOWN_NAME;

			case NTOMessageInterpreter._IO_MMAP:
				return NTOMessageInterpreter.IO_MMAP_NAME;

			case NTOMessageInterpreter._IO_MSG:
				if (data.length > start+1) {
					// Unlike _IO_LOCK and _IO_SPACE, this subtype is the upper half of the second
					// word when le is true and the lower half otherwise. For example, 0x00020000
					// with le true gives subtype 2, which is shown as netmgr_strtond().
					subtype = (le ? data[start+1] >> 16 & 0xffff : data[start+1] & 0xffff);
					switch (subtype)
					{
						case NTOMessageInterpreter._NETMGR_CTL:
							return NTOMessageInterpreter.NETMGR_CTL_NAME;

						case NTOMessageInterpreter._NETMGR_REMOTE_ND:
							return NTOMessageInterpreter.NETMGR_REMOTE_ND_NAME;

						case NTOMessageInterpreter._NETMGR_STRTOND:
							return NTOMessageInterpreter.NETMGR_STRTOND_NAME;

						case NTOMessageInterpreter._NETMGR_NDTOSTR:
							return NTOMessageInterpreter.NETMGR_NDTOSTR_NAME;

						default:
							// If the selected half of the second word is above 3, for example 4,
							// the message is shown as _IO_MSG.
							return NTOMessageInterpreter.IO_MSG_NAME;
					}
				} else {
					// A one-word header has no second word from which to read a netmgr subtype.
					return NTOMessageInterpreter.IO_MSG_NAME;
				}

			case NTOMessageInterpreter._IO_RSVD:
				return NTOMessageInterpreter.IO_RSVD_NAME;

			case NTOMessageInterpreter._IO_DUP:
				return NTOMessageInterpreter.IO_DUP_NAME;

			case NTOMessageInterpreter._IO_CLOSE:
				return NTOMessageInterpreter.IO_CLOSE_NAME;

			case NTOMessageInterpreter._IO_RSVD_LOCK_OCB:
				return NTOMessageInterpreter.IO_RSVD_LOCK_OCB_NAME;

			case NTOMessageInterpreter._IO_RSVD_UNLOCK_OCB:
				return NTOMessageInterpreter.IO_RSVD_UNLOCK_OCB_NAME;

			case NTOMessageInterpreter._IO_SYNC:
				return NTOMessageInterpreter.FSYNC_NAME;

			case NTOMessageInterpreter._IO_POWER:
				if (data.length > start+1) {
					// The whole second word is compared here, with no half-word selected, so le
					// has no effect on this subtype.
					subtype = data[start+1];
					// A second word of 0x00030000 is 196608, not 3. It therefore falls through to
					// _IO_POWER whatever le is. Only the plain values 0 to 3 match.
					switch (subtype)
					{
						case NTOMessageInterpreter._IO_POWER_GET:
							return NTOMessageInterpreter.IO_POWER_GET_NAME;

						case NTOMessageInterpreter._IO_POWER_SET:
							return NTOMessageInterpreter.IO_POWER_SET_NAME;

						case NTOMessageInterpreter._IO_POWER_MODES:
							return NTOMessageInterpreter.IO_POWER_MODES_NAME;

						case NTOMessageInterpreter._IO_POWER_MODEATTR :
							return NTOMessageInterpreter.IO_POWER_MODEATTR_NAME;

						default:
							return NTOMessageInterpreter.IO_POWER_NAME;
					}
				} else {
					return NTOMessageInterpreter.IO_POWER_NAME;
				}

			// The three path types return fixed names, and none of them reads a subtype.
			case NTOMessageInterpreter._PATH_RESOLVE:
				return NTOMessageInterpreter.PATH_RESOLVE_NAME;

			case NTOMessageInterpreter._PATH_CHDIR:
				return NTOMessageInterpreter.CHDIR_NAME;

			case NTOMessageInterpreter._PATH_CHROOT:
				return NTOMessageInterpreter.CHROOT_NAME;

			case NTOMessageInterpreter._SYS_CONF:
				// For this type the subtype is the other half of the same first word, so the check
				// at the top already keeps the read in bounds. The mask after the shift is needed
				// because >> sign-extends. For example, 0x80010000 >> 16 is 0xFFFF8001, and
				// masking leaves 0x8001.
				subtype = (le ? data[start] >> 16 & 0xffff : data[start] & 0xffff);
				switch (subtype)
				{
					// With le true, the word 0x00010000 gives type 0 from the low half and subtype
					// 1 from the high half. The result is sysmgr_sysconf/confstr_set().
					case NTOMessageInterpreter._SYS_SUB_GET:
						return NTOMessageInterpreter.SYSCONF_NAME;

					case NTOMessageInterpreter._SYS_SUB_SET:
						return NTOMessageInterpreter.SYSCONF_SET_NAME;

					default:
						return NTOMessageInterpreter.SYS_CONF_NAME;
				}

			// The subtype is not read for this type, so every _SYS_CMD message is shown as
			// sysmgr_reboot().
			case NTOMessageInterpreter._SYS_CMD:
				return NTOMessageInterpreter.SYSMGR_REBOOT_NAME;

			case NTOMessageInterpreter._SYS_LOG:
				// Type 2 returns one fixed name, and no subtype is read.
				return NTOMessageInterpreter.SLOGF_NAME;

			case NTOMessageInterpreter._PROC_FORK:
				return NTOMessageInterpreter.FORK_NAME;

			case NTOMessageInterpreter._PROC_GETSETID:
				// Every grouped _PROC_* and _MEM_* branch below reads its subtype the same way as
				// _SYS_CONF does. Because shift binds tighter than &, data[start] >> 16 & 0xffff
				// is evaluated as (data[start] >> 16) & 0xffff.
				subtype = (le ? data[start] >> 16 & 0xffff : data[start] & 0xffff);
				switch (subtype)
				{
					case NTOMessageInterpreter._PROC_ID_SETUID:
						return NTOMessageInterpreter.SETUID_NAME;

					case NTOMessageInterpreter._PROC_ID_SETGID:
						return NTOMessageInterpreter.SETGID_NAME;

					case NTOMessageInterpreter._PROC_ID_SETEUID:
						return NTOMessageInterpreter.SETEUID_NAME;

					case NTOMessageInterpreter._PROC_ID_SETEGID:
						return NTOMessageInterpreter.SETEGID_NAME;

					case NTOMessageInterpreter._PROC_ID_SETREUID:
						return NTOMessageInterpreter.SETREUID_NAME;

					case NTOMessageInterpreter._PROC_ID_SETREGID:
						return NTOMessageInterpreter.SETREGID_NAME;

					case NTOMessageInterpreter._PROC_ID_SETGROUPS:
						return NTOMessageInterpreter.SETGROUPS_NAME;

					// A subtype with no case, for example 8, returns the group name
					// _PROC_GETSETID.
					default:
						return NTOMessageInterpreter.PROC_GETSETID_NAME;
				}

			case NTOMessageInterpreter._PROC_SETPGID:
				return NTOMessageInterpreter.SETPGID_NAME;

			case NTOMessageInterpreter._PROC_EVENT:
				// With le true, the word 0x00010019 gives type 0x19 and subtype 1, which returns
				// procmgr_event_trigger().
				subtype = (le ? data[start] >> 16 & 0xffff : data[start] & 0xffff);
				switch (subtype)
				{
					case NTOMessageInterpreter._PROC_EVENT_NOTIFY:
						return NTOMessageInterpreter.PROCMGR_EVENT_NOTIFY_NAME;

					case NTOMessageInterpreter._PROC_EVENT_TRIGGER:
						return NTOMessageInterpreter.PROCMGR_EVENT_TRIGGER_NAME;

					default:
						return NTOMessageInterpreter.PROC_EVENT_NAME;
				}

			case NTOMessageInterpreter._PROC_UMASK:
				// With le false, the word 0x00150001 gives type 0x15 from the high half and
				// subtype 1 from the low half, which selects the umask get name.
				subtype = (le ? data[start] >> 16 & 0xffff : data[start] & 0xffff);
				switch (subtype)
				{
					case NTOMessageInterpreter._PROC_UMASK_SET:
						return NTOMessageInterpreter.UMASK_SET_NAME;

					case NTOMessageInterpreter._PROC_UMASK_GET:
						return NTOMessageInterpreter.UMASK_GET_NAME;

					default:
						return NTOMessageInterpreter.PROC_UMASK_NAME;
				}

			case NTOMessageInterpreter._PROC_SPAWN:
				// With le true, the word 0x00050010 gives type 0x10 and subtype 5, which returns
				// spawn() exec. Subtypes 7 and above fall through to _PROC_SPAWN.
				subtype = (le ? data[start] >> 16 & 0xffff : data[start] & 0xffff);
				switch (subtype)
				{
					case NTOMessageInterpreter._PROC_SPAWN_START:
						return NTOMessageInterpreter.SPAWN_START_NAME;

					case NTOMessageInterpreter._PROC_SPAWN_FD:
						return NTOMessageInterpreter.SPAWN_FD_NAME;

					case NTOMessageInterpreter._PROC_SPAWN_ARGS:
						return NTOMessageInterpreter.SPAWN_ARGS_NAME;

					case NTOMessageInterpreter._PROC_SPAWN_DONE:
						return NTOMessageInterpreter.SPAWN_DONE_NAME;

					case NTOMessageInterpreter._PROC_SPAWN_DEBUG:
						return NTOMessageInterpreter.SPAWN_DEBUG_NAME;

					case NTOMessageInterpreter._PROC_SPAWN_EXEC:
						return NTOMessageInterpreter.SPAWN_EXEC_NAME;

					case NTOMessageInterpreter._PROC_SPAWN_REMOTE:
						return NTOMessageInterpreter.SPAWN_REMOTE_NAME;

					default:
						return NTOMessageInterpreter.PROC_SPAWN_NAME;
				}

			case NTOMessageInterpreter._PROC_WAIT:
				return NTOMessageInterpreter.WAITID_NAME;

			case NTOMessageInterpreter._PROC_GUARDIAN:
				return NTOMessageInterpreter.PROCMGR_GUARDIAN_NAME;

			case NTOMessageInterpreter._PROC_SESSION:
				return NTOMessageInterpreter.PROCMGR_SESSION_NAME;

			case NTOMessageInterpreter._PROC_DAEMON:
				return NTOMessageInterpreter.PROCMGR_DAEMON_NAME;

			case NTOMessageInterpreter._PROC_RESOURCE:
				// Subtypes 0 to 2 select getrusage(), getrlimit() and setrlimit() in that order.
				// Any other value returns _PROC_RESOURCE.
				subtype = (le ? data[start] >> 16 & 0xffff : data[start] & 0xffff);
				switch (subtype)
				{
					case NTOMessageInterpreter._PROC_RESOURCE_USAGE:
						return NTOMessageInterpreter.GETRUSAGE_NAME;

					case NTOMessageInterpreter._PROC_RESOURCE_GETLIMIT:
						return NTOMessageInterpreter.GETRLIMIT_NAME;

					case NTOMessageInterpreter._PROC_RESOURCE_SETLIMIT:
						return NTOMessageInterpreter.SETRLIMIT_NAME;

					default:
						return NTOMessageInterpreter.PROC_RESOURCE_NAME;
				}

			case NTOMessageInterpreter._MEM_CTRL:
				// With le false, the word 0x00410006 gives type 0x41 and subtype 6, which returns
				// munlock().
				subtype = (le ? data[start] >> 16 & 0xffff : data[start] & 0xffff);
				switch (subtype)
				{
					case NTOMessageInterpreter._MEM_CTRL_UNMAP:
						return NTOMessageInterpreter.MUNMAP_NAME;

					case NTOMessageInterpreter._MEM_CTRL_PROTECT:
						return NTOMessageInterpreter.MPROTECT_NAME;

					case NTOMessageInterpreter._MEM_CTRL_SYNC:
						return NTOMessageInterpreter.MSYNC_NAME;

					case NTOMessageInterpreter._MEM_CTRL_LOCKALL:
						return NTOMessageInterpreter.MLOCKALL_NAME;

					case NTOMessageInterpreter._MEM_CTRL_UNLOCKALL:
						return NTOMessageInterpreter.MUNLOCKALL_NAME;

					case NTOMessageInterpreter._MEM_CTRL_LOCK:
						return NTOMessageInterpreter.MLOCK_NAME;

					case NTOMessageInterpreter._MEM_CTRL_UNLOCK:
						return NTOMessageInterpreter.MUNLOCK_NAME;

					default:
						return NTOMessageInterpreter.MEM_CTRL_NAME;
				}

			case NTOMessageInterpreter._MEM_INFO:
				return NTOMessageInterpreter.MEM_GET_INFO_NAME;

			case NTOMessageInterpreter._MEM_OFFSET:
				// Only subtypes 0 and 1 have names here. For example, subtype 2 returns
				// _MEM_OFFSET.
				subtype = (le ? data[start] >> 16 & 0xffff : data[start] & 0xffff);
				switch (subtype)
				{
					case NTOMessageInterpreter._MEM_OFFSET_PHYS:
						return NTOMessageInterpreter.MEM_OFFSET_PHYS_NAME;

					case NTOMessageInterpreter._MEM_OFFSET_FD:
						return NTOMessageInterpreter.MPROTECT_FD_NAME;

					default:
						return NTOMessageInterpreter.MEM_OFFSET_NAME;
				}

			case NTOMessageInterpreter._MEM_DEBUG_INFO:
				return NTOMessageInterpreter.DEBUG_INFO_NAME;

			case NTOMessageInterpreter._MEM_SWAP:
				// Subtypes 0 to 3 select on, off, ctrl and stat. Any other value returns
				// _MEM_SWAP.
				subtype = (le ? data[start] >> 16 & 0xffff : data[start] & 0xffff);
				switch (subtype)
				{
					case NTOMessageInterpreter._MEM_SWAP_ON:
						return NTOMessageInterpreter.MEM_SWAP_ON_NAME;

					case NTOMessageInterpreter._MEM_SWAP_OFF:
						return NTOMessageInterpreter.MEM_SWAP_OFF_NAME;

					case NTOMessageInterpreter._MEM_SWAP_CTRL:
						return NTOMessageInterpreter.MEM_SWAP_CTRL_NAME;

					case NTOMessageInterpreter._MEM_SWAP_STAT:
						return NTOMessageInterpreter.MEM_SWAP_STAT_NAME;

					default:
						return NTOMessageInterpreter.MEM_SWAP_NAME;
				}

			case NTOMessageInterpreter._IO_CONNECT:
				// With le true, the word 0x00090100 gives subtype 9, which returns mount(). The
				// word 0x000a0100 gives subtype 10, which returns _IO_CONNECT.
				subtype = (le ? data[start] >> 16 & 0xffff : data[start] & 0xffff);
				switch (subtype)
				{
					case NTOMessageInterpreter._IO_CONNECT_COMBINE:
						return NTOMessageInterpreter.IO_CONNECT_COMBINE_NAME;

					case NTOMessageInterpreter._IO_CONNECT_COMBINE_CLOSE:
						return NTOMessageInterpreter.IO_CONNECT_COMBINE_CLOSE_NAME;

					case NTOMessageInterpreter._IO_CONNECT_OPEN:
						return NTOMessageInterpreter.IO_CONNECT_OPEN_NAME;

					case NTOMessageInterpreter._IO_CONNECT_UNLINK:
						return NTOMessageInterpreter.UNLINK_NAME;

					case NTOMessageInterpreter._IO_CONNECT_RENAME:
						return NTOMessageInterpreter.RENAME_NAME;

					case NTOMessageInterpreter._IO_CONNECT_MKNOD:
						return NTOMessageInterpreter.MKNOD_NAME;

					case NTOMessageInterpreter._IO_CONNECT_READLINK:
						return NTOMessageInterpreter.READLINK_NAME;

					case NTOMessageInterpreter._IO_CONNECT_LINK:
						return NTOMessageInterpreter.LINK_NAME;

					case NTOMessageInterpreter._IO_CONNECT_RSVD_UNBLOCK:
						return NTOMessageInterpreter.IO_CONNECT_RSVD_UNBLOCK_NAME;

					case NTOMessageInterpreter._IO_CONNECT_MOUNT:
						return NTOMessageInterpreter.MOUNT_NAME;

					default:
						return NTOMessageInterpreter.IO_CONNECT_NAME;
				}

			case NTOMessageInterpreter._IO_READ:
				return NTOMessageInterpreter.READ_NAME;

			case NTOMessageInterpreter._IO_WRITE:
				return NTOMessageInterpreter.WRITE_NAME;

			case NTOMessageInterpreter._RSRCDBMGR_REQ:
				// The subtype cases compare against whole 16-bit values such as 0x0600, not
				// against bit flags. So 0x0608 needs a case of its own and is not read as 0x0600
				// with an extra bit.
				subtype = (le ? data[start] >> 16 & 0xffff : data[start] & 0xffff);
				switch (subtype)
				{
					case NTOMessageInterpreter._RSRCDBMGR_REQ_CREATE:
						return NTOMessageInterpreter.RSRCDBMGR_CREATE_NAME;

					case NTOMessageInterpreter._RSRCDBMGR_REQ_DESTROY:
						return NTOMessageInterpreter.RSRCDBMGR_DESTROY_NAME;

					case NTOMessageInterpreter._RSRCDBMGR_REQ_ATTACH:
						return NTOMessageInterpreter.RSRCDBMGR_ATTACH_NAME;

					case NTOMessageInterpreter._RSRCDBMGR_REQ_ATTACH_MINOR:
						return NTOMessageInterpreter.RSRCDBMGR_ATTACH_MINOR_NAME;

					case NTOMessageInterpreter._RSRCDBMGR_REQ_DETACH:
						return NTOMessageInterpreter.RSRCDBMGR_DETACH_NAME;

					case NTOMessageInterpreter._RSRCDBMGR_REQ_DETACH_MINOR:
						return NTOMessageInterpreter.RSRCDBMGR_DETACH_MINOR_NAME;

					case NTOMessageInterpreter._RSRCDBMGR_REQ_QUERY:
						return NTOMessageInterpreter.RSRCDBMGR_QUERY_NAME;

					case NTOMessageInterpreter._RSRCDBMGR_REQ_COUNT:
						return NTOMessageInterpreter.RSRCDBMGR_QUERY_NAME;

					case NTOMessageInterpreter._RSRCDBMGR_REQ_QUERY_NAME:
						return NTOMessageInterpreter.RSRCDBMGR_QUERY_NAME;

					default:
						return NTOMessageInterpreter.RSRCDBMGR_REQ_NAME;
				}

			// Every case above returns on every path, so no case falls through into the next. A
			// new case added without a return would fall through into the case below it. An
			// unmatched type leaves the switch through this empty default.
			default:
		}
		// Any type without a case ends here and gives null. Callers have to handle this separately
		// from the "" returned when there is no data to read.
		return null;
	}	
	
}
