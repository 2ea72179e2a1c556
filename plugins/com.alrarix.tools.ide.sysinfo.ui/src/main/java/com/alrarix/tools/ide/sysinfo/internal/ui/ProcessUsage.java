/*
 * Holds a sliding window of usage samples for one target element that is always exactly
 * MAX_PROCESS_USAGE_DATA_HISTORY entries long. The constructor pre-fills it with
 * EMPTY_PROCESS_USAGE_DATA, and addData drops one entry for each one it appends. The oldest sample
 * sits at the head and the newest at the tail, so getLatestData and getPreviousData read the last
 * two slots. Equality and hashing use only the process, so two histories for the same process
 * compare equal.
 */
package com.alrarix.tools.ide.sysinfo.internal.ui;

import com.alrarix.tools.ide.target.core.model.ITargetElement;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class ProcessUsage {
	public static final int MAX_PROCESS_USAGE_DATA_HISTORY = 20; 
	private ITargetElement process; 
	private LinkedList<ProcessUsageData> processUsageData;
	
	public ProcessUsage(ITargetElement process){
		this.processUsageData = new LinkedList<ProcessUsageData>();
		this.process = process; 
		// Pre-filling lets getPreviousData and getLatestData work before any real sample arrives.
		// With 20 slots, the previous sample is at index 18.
		for(int i = 0; i < MAX_PROCESS_USAGE_DATA_HISTORY; i++){
			processUsageData.add(ProcessUsageData.EMPTY_PROCESS_USAGE_DATA); 
		}
	}
	public ITargetElement getProcess(){
		return process; 
	}
	public void setProcess(ITargetElement process){
		this.process = process; 
	}
	public void addData(ProcessUsageData data){
		// keep a fixed-size history: drop the oldest entry before appending
		processUsageData.removeFirst();
		processUsageData.add(data);
	}
	public List<ProcessUsageData> getData(){
		return Collections.unmodifiableList(processUsageData); 
	}
	public ProcessUsageData getLatestData(){
		return processUsageData.getLast(); 
	}
	public ProcessUsageData getPreviousData(){
		return processUsageData.get(processUsageData.size()-2); 
	}
	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((process == null) ? 0 : process.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		ProcessUsage other = (ProcessUsage) obj;
		if (process == null) {
			if (other.process != null)
				return false;
		} else if (!process.equals(other.process))
			return false;
		return true;
	}
}
