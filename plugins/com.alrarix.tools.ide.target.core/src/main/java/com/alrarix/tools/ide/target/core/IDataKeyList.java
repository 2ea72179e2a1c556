/*
 * A shared set of data keys, each pairing a text id with the type name of the value an
 * ITargetElement stores and returns for that key. Fields in an interface are implicitly public,
 * static and final, so each key is built once and shared by every caller.
 */
package com.alrarix.tools.ide.target.core;

import com.alrarix.tools.ide.target.internal.core.DataKey;

public interface IDataKeyList {

	// common global (system) or static (system model) shared targetelement data keys
	static IDataKey sysProcesses = new DataKey("sysProcesses", "ITargetElement[]"); 
	/**
	 * The type strings are plain text that the compiler does not check, so a caller must cast the
	 * value from getData to the type named here.
	 */
	static IDataKey sysProperties = new DataKey("sysProperties","Map"); 
	static IDataKey sysHostName = new DataKey("sysHostName", "String"); 
	static IDataKey sysLittleEndian = new DataKey("sysLittleEndian", "boolean"); 
	static IDataKey sysTotalMemory = new DataKey("sysTotalMemory", "long"); 
	static IDataKey sysFreeMemory = new DataKey("sysFreeMemory", "long");
	static IDataKey sysBootTime = new DataKey("sysBootTime", "long");   
	static IDataKey sysCpuSpeed = new DataKey("sysCpuSpeed", "long");
	static IDataKey sysNumCpus = new DataKey("sysNumCpus", "int");
	static IDataKey sysCpuArch = new DataKey("sysCpuArch", "String");
	static IDataKey sysCpuInfo = new DataKey("sysCpuInfo", "String[]");
	static IDataKey sysIsAlive = new DataKey("sysIsAlive", "boolean");
	
	// common shared process keys
	static IDataKey procPid = new DataKey("procPid", "int"); 
	/**
	 * The parent is stored as an int id, not as an element, so it must be looked up before its
	 * data can be read.
	 */
	static IDataKey procParent = new DataKey("procParent", "int"); 
	static IDataKey procName = new DataKey("procName", "String"); 
	static IDataKey procEnv = new DataKey("procEnv", "String[]"); 
	static IDataKey procSession = new DataKey("procSession", "int"); 
	static IDataKey procGroup = new DataKey("procGroup", "int"); 
	static IDataKey procUid = new DataKey("procUid", "int"); 
	static IDataKey procEuid = new DataKey("procEuid", "int"); 
	static IDataKey procGid = new DataKey("procGid", "int"); 
	static IDataKey procEgid = new DataKey("procEgid", "int"); 
	static IDataKey procCodeSize = new DataKey("procCodeSize", "long"); 
	static IDataKey procDataSize = new DataKey("procDataSize", "long"); 
	static IDataKey procHeapSize = new DataKey("procHeapSize", "long"); 
	static IDataKey procSigPending = new DataKey("procSigPending", "long"); 
	static IDataKey procSigIgnore = new DataKey("procSigIgnore", "long"); 
	static IDataKey procSystemTime = new DataKey("procSystemTime", "long"); 
	static IDataKey procUserTime = new DataKey("procUserTime", "long"); 
	static IDataKey procChildSystemTime = new DataKey("procChildSystemTime", "long"); 
	static IDataKey procChildUserTime = new DataKey("procChildUserTime", "long"); 
	static IDataKey procThreadCount = new DataKey("procThreadCount", "int"); 
	/**
	 * Holds thread elements, while procThreadCount holds a separate int that is refreshed under
	 * its own key.
	 */
	static IDataKey procThreads = new DataKey("procThreads", "ITargetElement[]"); 
	static IDataKey procNeedMemCalc = new DataKey("procNeedMemCalc", "boolean"); 
	static IDataKey procMemMap = new DataKey("procMemMap", "IProcessMemoryMap[]"); 
	static IDataKey procCoidCount = new DataKey("procCoidCount", "int"); 
	static IDataKey procCoids = new DataKey("procCoids", "IProcessCOID"); 	
	static IDataKey procStartTime = new DataKey("procStartTime", "long");
	static IDataKey procArgs = new DataKey("procArgs", "String");
	/**
	 * The text id differs from the field name, so a search by id must use the quoted string.
	 */
	static IDataKey procSystem = new DataKey("procSystemData", "ITargetElement");
	
	/**
	 * Keys for the data source that feeds a system.
	 */
	static IDataKey sysSourceObject = new DataKey("sysSourceObject", "Object");
	static IDataKey sysSourceName = new DataKey("sysSourceName", "String");
	
	static IDataKey threadTid = new DataKey("threadTid", "int");
	/**
	 * The text id differs from the field name; the value is the owning process element.
	 */
	static IDataKey threadProcess = new DataKey("threadProcessData", "ITargetElement"); 
	static IDataKey threadState = new DataKey("threadState", "int"); 
	static IDataKey threadBlocked = new DataKey("threadBlocked", "String"); 
	/**
	 * Blocked-state data is kept in three forms under separate keys: text, raw bytes and ints.
	 */
	static IDataKey threadBlockedBytes = new DataKey("threadBlockedBytes", "byte[]"); 
	static IDataKey threadBlockedInts = new DataKey("threadBlockedInts", "int[]"); 
	static IDataKey threadPriority = new DataKey("threadPriority", "int"); 
	static IDataKey threadPolicy = new DataKey("threadPolicy", "int"); 
	static IDataKey threadLastChannel = new DataKey("threadLastChannel", "int"); 
	static IDataKey threadLastCpu = new DataKey("threadLastCpu", "int"); 
	static IDataKey threadSystemTime = new DataKey("threadSystemTime", "long"); 
	static IDataKey threadUserTime = new DataKey("threadUserTime", "long"); 
	static IDataKey threadStartTime = new DataKey("threadStartTime", "long"); 
	static IDataKey threadSigBlocked = new DataKey("threadSigBlocked", "long"); 
	static IDataKey threadSigPending = new DataKey("threadSigPending", "long");
	static IDataKey threadIp = new DataKey("threadIp", "long"); 
	static IDataKey threadSp = new DataKey("threadSp", "long"); 
	static IDataKey threadStackBase = new DataKey("threadStackBase", "long"); 
	static IDataKey threadStackSize = new DataKey("threadStackSize", "long");
	static IDataKey threadPid =  new DataKey("threadPid", "int"); 
	
	// tcm agent specific
	static IDataKey procMalloc = new DataKey("procMalloc", "MallocInfo");
	
	/**
	 * Holds an ISystemData, while procSystem holds an ITargetElement.
	 */
	static IDataKey procSystemDataOld = new DataKey("procSystemDataOld", "ISystemData");
	
}
