/*
 * Decodes the owner of a mutex from a kernel-call event payload into two integer fields, pid and
 * tid. The static definition table supplies the key array and the key lookups, and only the
 * event-aware getDataResult produces values. That method reads the 32-bit word that follows the
 * first pointer-sized value and splits it into a 12-bit partial pid and a 16-bit tid. It widens
 * the partial pid by matching it against the event's owning process, or else against the process
 * list held by the Neutrino element assigner.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.datainterpreter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.DataResult;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IContextDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataDefinition;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.parser.NTOTraceEventElementAssigner;

public class MutexOwnerDataExtractor implements IContextDataExtractor {

	// type 2: integer data
	static IDataDefinition fDefinitions[] = {
		new DataDefinition("pid", 2), //$NON-NLS-1$
		new DataDefinition("tid", 2) //$NON-NLS-1$
	};
	
	/**
	 * Keys are kept in the same order as fDefinitions, so index 0 is pid and index 1 is tid, and
	 * getDataResult branches on that index.
	 */
	static String fDefinitionStrings[] = new String[fDefinitions.length];
	
	static{
		for (int i = 0; i < fDefinitions.length; i++) {
			fDefinitionStrings[i] = fDefinitions[i].getKey();
		}
	}
	
	public IDataDefinition[] getAllDataDefinitions(TraceEvent event) {
		return fDefinitions;
	}

	public String[] getAllKeys(TraceEvent event) {
		return fDefinitionStrings;
	}

	public IDataDefinition getDataDefinition(String key) {
		for (int i = 0; i < fDefinitions.length; i++) {
			if(key.equals(fDefinitions[i].getKey())){
				return fDefinitions[i];
			}
		}
		return null;
	}

	public IDataResult getDataResult(String key, byte[] data, int offset,
			boolean isLittleEndian) {
		// Without the event there is no owner to match the partial pid against, so this variant
		// yields nothing.
		return null;
	}

	/**
	 * Returns the first full pid in the assigner's process list whose low 12 bits equal
	 * partialpid, for example 0x45123 for partialpid 0x123. It returns 0 when there is no assigner
	 * or no match, so 0 also means not found.
	 */
	private int findMatchingPidIndex(int partialpid, ITraceEventProvider eventProvider) {
		NTOTraceEventElementAssigner assigner = (NTOTraceEventElementAssigner)eventProvider.getTraceEventElementAssigner(NTOTraceEventElementAssigner.class);
		if(assigner == null)
			return 0;
		TraceProcessElement[] elements = assigner.getProcessElements();
		for(int i = 0; i<elements.length;i++){
			int fullPid = elements[i].getPid();
			if( (fullPid&0xFFF) == partialpid ){
				return fullPid;
			}
		}
		return 0;
	}
	
	public IDataResult getDataResult(String key, byte[] data, int offset,
			boolean isLittleEndian, TraceEvent event) {
		ITraceElement owner = event==null?null:event.getOwner();
		
		int i=0;
		for(; i< fDefinitionStrings.length; i++){
			if(fDefinitionStrings[i].equals(key))
				break;
		}
		if(i>= fDefinitionStrings.length)
			return null;
		
		boolean is64Bit;
		// The remaining payload size chooses the pointer width. With data length 16 and offset 0,
		// 16 is more than 8, so the first value is 8 bytes and the owner word is read at offset 8.
		if(data.length - offset <= 8){
			is64Bit = false;
		} else{
			is64Bit = true;
		}
		
		// The 4-byte owner word after the pointer must fit inside data, otherwise there is no
		// result.
		if(offset+(is64Bit?8:4)+4 > data.length)
			return null;
		
		// Walks up the parents to the enclosing process element. If there is none, both keys
		// return null, tid included.
		while(owner != null){
			if(owner instanceof TraceProcessElement)
				break;
			owner = owner.getParent();
		}
		if(owner == null)
			return null;
		
		int recordedPid = owner.getID();
		
		int pidtid = TraceEvent.makeInt(data, offset+(is64Bit?8:4), isLittleEndian);
		
		// A word whose low 28 bits are all zero carries no owner, so no result is returned.
		if( (pidtid&0x0FFFFFFF) == 0)
			return null;
		int tid = pidtid & 0x00FFFF;
		if(i==1){
			return new DataResult(fDefinitionStrings[i], tid);
		}else{
			// only the low 12 bits of the pid are recorded with the owner
			int pid = (pidtid & 0x0FFF0000)>>16;
			// With recordedPid 0x45123 and a pid field of 0x123, the low 12 bits match and the
			// full 0x45123 is returned.
			if( (recordedPid & 0xFFF) == pid ){
				pid = recordedPid;
			}else{
				// Here event is non-null, because owner could only be found through it.
				pid = findMatchingPidIndex(pid, event.getEventProvider()); 
				if(pid == 0)
					return null;
			}
			return new DataResult(fDefinitionStrings[i], pid);
		}	
	}



}
