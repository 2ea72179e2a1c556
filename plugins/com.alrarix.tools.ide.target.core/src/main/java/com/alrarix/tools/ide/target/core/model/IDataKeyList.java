/*
 * Declares, as shared constants, the DataKey instances used to read values from target data
 * elements at system, process and thread level. Each key is built once when the interface is
 * initialised, from DataKey's interned class constants, so the reference comparisons on class in
 * DataKey.equals work. Keys built with the four-argument constructor are not dynamic, and the rest
 * pass true to mark values likely to change between reads. The general children key, of class all,
 * equals sysProcesses and procThreads because they share its id and type. Keys of two other
 * classes never equal each other, even when id and type match.
 */
package com.alrarix.tools.ide.target.core.model;

/**
 * This class contains a list of data keys used to access the models TargetData elements.
 * A data key can reference information at the system, process or thread level, or
 * at any level for the general keys.
 */
public interface IDataKeyList
{


	/*----------------------------------------------------------------------
	 * General keys
	 *
	 * Theses key can be used at any level. All other keys only apply to
	 * the level whose name matches the prefix of the key.
	 * ---------------------------------------------------------------------
	 */
	public static final DataKey children = new DataKey(DataKey.CLASS_ALL,"children", "ITargetDataElement[]","Children", true);
	


	/*----------------------------------------------------------------------
	 * Target System keys
	 * ---------------------------------------------------------------------
	 */

	/*
	 * System properties
	 */
	public static final DataKey sysProperties = new DataKey(DataKey.CLASS_SYSTEM, "properties", "Map", "System Properties");

	/*
	 * Misc
	 */
	public static final DataKey sysHostName = new DataKey(DataKey.CLASS_SYSTEM, "hostname", "String", "Hostname", true);
	/**
	 * No dynamic flag is passed, so the four-argument constructor sets it to false and the byte
	 * order is treated as a fixed system value.
	 */
	public static final DataKey sysLittleEndian = new DataKey(DataKey.CLASS_SYSTEM,"islittleendian", "boolean", "Endian");

	/*
	 * Memory
	 */
	public static final DataKey sysTotalMemory = new DataKey(DataKey.CLASS_SYSTEM,"total.memory", "long","Total System Memory");
	/**
	 * Dynamic, unlike sysTotalMemory above; its unique identifier is built as class, dot, id,
	 * giving system.free.memory.
	 */
	public static final DataKey sysFreeMemory  = new DataKey(DataKey.CLASS_SYSTEM,"free.memory", "long","Free System Memory", true);

	/*
	 * CPU
	 */
	public static final DataKey sysBootTime = new DataKey(DataKey.CLASS_SYSTEM,"boot.time", "long", "Boot Time");
	/**
	 * CPU speed, CPU count and architecture are built without the dynamic flag, so a value read
	 * once is not marked as likely to change.
	 */
	public static final DataKey sysCpuSpeed = new DataKey(DataKey.CLASS_SYSTEM,"cpu.speed", "long", "CPU Speed");
	public static final DataKey sysNumCpus = new DataKey(DataKey.CLASS_SYSTEM,"num.cpus", "int", "Number of CPUs");
	public static final DataKey sysCpuArch = new DataKey(DataKey.CLASS_SYSTEM,"cpu.arch", "String", "Processor Type");
	/**
	 * Total and idle CPU time are dynamic; equals compares whole id strings, so cpu.total.time and
	 * cpu.total.idle.time never match each other.
	 */
	public static final DataKey sysCpuTotalTime = new DataKey(DataKey.CLASS_SYSTEM,"cpu.total.time", "long", "Total CPU Time", true);
	public static final DataKey sysCpuTotalIdleTime = new DataKey(DataKey.CLASS_SYSTEM,"cpu.total.idle.time", "long", "Total CPU Idle Time", true);

	/*
	 * Process count.
	 */
	public static final DataKey sysProcessCount = new DataKey(DataKey.CLASS_SYSTEM,"process.count", "int", "Process Count", true);

	/*
	 * Processes of the system
	 */
	public static final DataKey sysProcesses = new DataKey(DataKey.CLASS_SYSTEM,"children", "ITargetDataElement[]", "Processes", true);
	
	
	


	/*----------------------------------------------------------------------
	 * Process Keys
	 * ---------------------------------------------------------------------
	 */

	/*
	 * Pid
	 */
	public static final DataKey procPid    = new DataKey(DataKey.CLASS_PROCESS, "id", "int", "Process ID");
	/**
	 * Same int type and process class as procPid but a different id, so the two keys are not
	 * equal.
	 */
	public static final DataKey procParent = new DataKey(DataKey.CLASS_PROCESS, "parent", "int", "Process Parent");
	/**
	 * The type string String[] is kept as plain text; DataKey only compares it with String.equals
	 * and never checks it against a Java type.
	 */
	public static final DataKey procEnv    = new DataKey(DataKey.CLASS_PROCESS, "environment", "String[]", "Process Environment", true);

	/*
	 * User groups
	 */
	public static final DataKey procSession = new DataKey(DataKey.CLASS_PROCESS, "session.id", "int", "Process Session", true);
	/**
	 * The id procGroup has no dotted form like its neighbours; lookups must use this exact string
	 * because ids are compared with String.equals.
	 */
	public static final DataKey procGroup   = new DataKey(DataKey.CLASS_PROCESS, "procGroup", "int", "Process Group", true);
	/**
	 * The real and effective user and group id keys are all int and all dynamic.
	 */
	public static final DataKey procUid     = new DataKey(DataKey.CLASS_PROCESS, "user.id", "int" , "Process User ID", true);
	public static final DataKey procEuid    = new DataKey(DataKey.CLASS_PROCESS, "euser.id", "int", "Process Effective User ID", true);
	public static final DataKey procGid     = new DataKey(DataKey.CLASS_PROCESS, "group.id", "int", "Process Group ID", true);
	public static final DataKey procEgid    = new DataKey(DataKey.CLASS_PROCESS, "egroup.id", "int", "Process Effective Group ID", true);

	/*
	 * Process Memory
	 */
	public static final DataKey procCodeSize = new DataKey(DataKey.CLASS_PROCESS, "code.size", "long", "Process Code Size", true);
	public static final DataKey procDataSize = new DataKey(DataKey.CLASS_PROCESS, "data.size", "long", "Process Data Size", true);
	public static final DataKey procHeapSize = new DataKey(DataKey.CLASS_PROCESS, "heap.size", "long", "Process Heap Size", true);
	/**
	 * signal.pending is also a thread key id; the two keys hash alike because hashCode ignores
	 * class, but are not equal since their classes differ and neither is the all class.
	 */
	public static final DataKey procSigPending = new DataKey(DataKey.CLASS_PROCESS, "signal.pending", "long", "Pending Signals", true);
	public static final DataKey procSigIgnore  = new DataKey(DataKey.CLASS_PROCESS, "signal.ignore", "long", "Ignored Signals", true);
	/**
	 * Process system, user and start time reuse the ids of the thread keys below, so a hash map
	 * holding both kinds tells them apart only through the class check in equals.
	 */
	public static final DataKey procSystemTime = new DataKey(DataKey.CLASS_PROCESS, "system.time", "long", "System Time", true);
	public static final DataKey procUserTime   = new DataKey(DataKey.CLASS_PROCESS, "user.time", "long", "User Time", true);
	/**
	 * Start time is built without the dynamic flag, unlike the other process time keys around it.
	 */
	public static final DataKey procStartTime  = new DataKey(DataKey.CLASS_PROCESS, "start.time", "long", "Start Time");
	public static final DataKey procCPUTime    = new DataKey(DataKey.CLASS_PROCESS, "cpu.time", "long", "CPU Time", true);
	/**
	 * Child system and user time are separate dynamic keys from the process's own system.time and
	 * user.time.
	 */
	public static final DataKey procChildSystemTime = new DataKey(DataKey.CLASS_PROCESS, "child.system.time", "long", "Child System Time", true);
	public static final DataKey procChildUserTime   = new DataKey(DataKey.CLASS_PROCESS, "child.user.time", "long", "Child User Time", true);
//  	Dynamic
	public static final DataKey procMemMap = new DataKey(DataKey.CLASS_PROCESS,"memory.map", "IProcessMemoryMap[]", "Process Memeory Map", true);
//  Dynamic
	public static final DataKey procCoidCount = new DataKey(DataKey.CLASS_PROCESS, "connection.count", "int", "Connection Count", true);
	/**
	 * Pairs with procCoidCount above; the IProcessCOID[] type is only compared as text when keys
	 * are matched.
	 */
	public static final DataKey procCoids     = new DataKey(DataKey.CLASS_PROCESS, "connection.ids", "IProcessCOID[]", "Connection Info", true);

	/*
	 * Misc
	 */
	public static final DataKey procArgs = new DataKey(DataKey.CLASS_PROCESS, "arguments", "String", "Arguments");

	/*
	 * Threads
	 */
	public static final DataKey procThreadCount = new DataKey(DataKey.CLASS_PROCESS, "thread.count", "int", "Thread Count", true);
//  Dynamic 
	public static final DataKey procThreads = new DataKey(DataKey.CLASS_PROCESS, "children", "ITargetDataElement[]", "Threads", true);
	

	/*
	 * Malloc information
	 */
	public static final DataKey procMallocSmallFree = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.small.free", "long",
			"Memory in free small blocks", true);
	/**
	 * Every malloc statistic key uses the malloc.stat. id prefix and the process class, so its
	 * unique identifier reads process.malloc.stat. followed by the rest of the id.
	 */
	public static final DataKey procMallocSmallOverhead = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.small.overhead",
			"long", "Memory in small block headers", true);
	public static final DataKey procMallocSmallAlloc = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.small.alloc", "long",
			"Memory in small blocks in use", true);
	public static final DataKey procMallocBlockFree = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.block.free", "long",
			"Memory in free large blocks", true);
	public static final DataKey procMallocBlockOverhead = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.block.overhead",
			"long", "Memory used by large block headers", true);
	public static final DataKey procMallocBlockAlloc = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.block.alloc", "long",
			"Memory in large blocks in use", true);
	public static final DataKey procMallocSmallBlocks = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.small.blocks", "long",
			"Number of small blocks", true);
	/**
	 * The field is named procMallocLargeBlock but the id is malloc.stat.large.blocks; lookups
	 * match on the id, never on the field name.
	 */
	public static final DataKey procMallocLargeBlock = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.large.blocks", "long",
			"Number of large blocks", true);
	public static final DataKey procMallocCoreAlloc = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.core.alloc", "long",
			"Number of core allocations performed", true);
	public static final DataKey procMallocCoreFree = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.core.free", "long",
			"Number of core de-allocations performed", true);
	public static final DataKey procMallocHeapSize = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.heap.size", "long",
			"Malloc arena size", true);
	public static final DataKey procMallocMallocs = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.mallocs", "long",
			"Number of allocations performed", true);
	public static final DataKey procMallocFrees = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.frees", "long",
			"Number of de-allocations performed", true);
	public static final DataKey procMallocReallocs = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.reallocs", "long",
			"Number of reallocations performed", true);
	public static final DataKey procMallocHeaderBlocks = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.headers", "long",
			"Number of header blocks", true);
	/**
	 * The only malloc key with a two-dimensional long[][] type; every other malloc statistic above
	 * is a single long.
	 */
	public static final DataKey procMallocBinStats = new DataKey(DataKey.CLASS_PROCESS, "malloc.stat.bin.stats", "long[][]",
			"Malloc Bin Statistics", true);

	/*----------------------------------------------------------------------
	 * Thread Keys
	 * ---------------------------------------------------------------------
	 */

	/*
	 * Tid
	 */
	public static final DataKey threadTid = new DataKey(DataKey.CLASS_THREAD, "id", "int", "Thread ID" );

	/*
	 * State/block information
	 */
	public static final DataKey threadState   = new DataKey(DataKey.CLASS_THREAD, "state", "int", "Thread State", true);
	/**
	 * blocked.on carries a String while blocked.data below carries int[]; both are dynamic.
	 */
	public static final DataKey threadBlocked = new DataKey(DataKey.CLASS_THREAD, "blocked.on", "String", "Thread Blocked on", true);
	public static final DataKey threadBlockedData = new DataKey(DataKey.CLASS_THREAD, "blocked.data", "int[]", "Thread Blocked Data", true);

	/*
	 * Scheduling Info
	 */
	public static final DataKey threadPriority = new DataKey(DataKey.CLASS_THREAD, "priority", "int", "Scheduling Priority", true);
	/**
	 * Scheduling policy, last channel and last CPU are int keys marked dynamic, like the priority
	 * above.
	 */
	public static final DataKey threadPolicy   = new DataKey(DataKey.CLASS_THREAD, "schedule.policy", "int", "Schduling Policy", true);
	public static final DataKey threadLastChannel = new DataKey(DataKey.CLASS_THREAD, "last.channel", "int", "Last Channel", true);
	public static final DataKey threadLastCpu     = new DataKey(DataKey.CLASS_THREAD, "last.cpu", "int", "Last CPU", true);

	/*
	 * Run time
	 */
	public static final DataKey threadSystemTime = new DataKey(DataKey.CLASS_THREAD, "system.time", "long", "Thread System Time", true);
	/**
	 * Thread and process user and system times share ids, so their unique identifiers differ only
	 * by class, as in thread.user.time and process.user.time.
	 */
	public static final DataKey threadUserTime   = new DataKey(DataKey.CLASS_THREAD, "user.time", "long", "Thread User Time", true);
	/**
	 * The id CPU.Time is upper case, unlike the process key cpu.time; String.equals is
	 * case-sensitive, so callers must use this exact string.
	 */
	public static final DataKey threadCPUTime    = new DataKey(DataKey.CLASS_THREAD, "CPU.Time", "long", "Thread Total CPU Time", true);
	/**
	 * Thread start time is not dynamic, matching procStartTime.
	 */
	public static final DataKey threadStartTime  = new DataKey(DataKey.CLASS_THREAD, "start.time", "long", "Thread Start Time");

	/*
	 * Signals
	 */
	public static final DataKey threadSigBlocked = new DataKey(DataKey.CLASS_THREAD, "signal.blocked", "long", "Blocked Signals", true);
	/**
	 * Shares its id with procSigPending; the two keys are kept apart only by their differing
	 * classes.
	 */
	public static final DataKey threadSigPending = new DataKey(DataKey.CLASS_THREAD, "signal.pending", "long", "Pending Signals", true);

	/*
	 * Misc
	 */
	public static final DataKey threadIp       = new DataKey(DataKey.CLASS_THREAD, "intruction.pointer", "long", "Instruction Pointer", true);
	/**
	 * Instruction and stack pointer are dynamic, while stack base and stack size below are built
	 * without the flag.
	 */
	public static final DataKey threadSp       = new DataKey(DataKey.CLASS_THREAD, "stack.pointer", "long", "Stack Pointer", true);
	public static final DataKey threadStackBase = new DataKey(DataKey.CLASS_THREAD, "stack.base", "long", "Stack Base Address");
	public static final DataKey threadStackSize = new DataKey(DataKey.CLASS_THREAD, "stack.size", "long", "Stack Size");
	/**
	 * The mapped stack size is dynamic, unlike the fixed stack base and size keys above.
	 */
	public static final DataKey threadStackMapped = new DataKey(DataKey.CLASS_THREAD, "stack.mmapped", "long", "Stack Size Mapped", true);
	/**
	 * Thread-level process.id; it is a separate key from procPid, whose id is just id in the
	 * process class.
	 */
	public static final DataKey threadPid        = new DataKey(DataKey.CLASS_THREAD, "process.id", "int", "Thread Process ID");
	/**
	 * Scheduling data is kept as a raw byte[] type string.
	 */
	public static final DataKey threadExtSched   = new DataKey(DataKey.CLASS_THREAD, "extsched", "byte[]", "Thread Ext Sched Data", true);

	/**
	 * These ids repeat the thread prefix already given by the class, so the unique identifier of
	 * this key reads thread.thread.runmask.
	 */
	public static final DataKey threadRunmask = new DataKey(DataKey.CLASS_THREAD, "thread.runmask", "int[]", "Thread Runmask", true);
	public static final DataKey threadInheritedRunmask = new DataKey(DataKey.CLASS_THREAD, "thread.inherited.runmask", "int[]", "Thread Inherited Runmask", true);
	/**
	 * Thread name is a dynamic String, and its unique identifier reads thread.thread.name.
	 */
	public static final DataKey threadName = new DataKey(DataKey.CLASS_THREAD, "thread.name", "String", "Thread Name", true);

}
