/*
 * Write-side counterpart of the system data view. Through it the owner of the cache sets identity,
 * properties, CPU, processor, memory and boot-time details, and looks up or drops process caches
 * by pid or by process object.
 */
package com.alrarix.tools.ide.target.internal.core;

import com.alrarix.tools.ide.target.core.IProcessData;
import com.alrarix.tools.ide.target.core.ISystemData;

import java.util.Properties;

public interface ISystemDataCache extends ISystemData{
	
	/**
	 * DO NOT MODIFY THIS INTERFACE!
	 * This is only to be used internally inside the CorePlugin
	 * 
	 */
	
	public  abstract void setSource(Object source, String type);
	
	public abstract void setKey(Object key);
	
	/**
	 * Hands back the writable process cache type, so thread and process details can be filled in
	 * through it.
	 */
	public abstract IProcessDataCache getProcess(int pid, boolean create);
	
	public abstract void removeProcess(int pid);
	
	public abstract void removeProcess(IProcessData process);
	
	public abstract void setProperties(Properties props);
	
	public abstract void setName(String name);
	
	public abstract void setCPUSpeed(long cpuspeed);
	
	public abstract void setCPUInfo(boolean byteorder, String family);
	
	public abstract void setProcessorInfo(int processorcount, String[] version);
	
	public abstract void setMemoryInfo(long total, long availablt);
	
	public abstract void setBootTime(long boottime);

}
