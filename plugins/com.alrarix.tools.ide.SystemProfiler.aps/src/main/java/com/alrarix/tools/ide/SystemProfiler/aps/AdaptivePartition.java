/*
 * Holds a partition's name and numeric id, and collects the trace events added as changes to that
 * partition, in the order they were added. Equality and hashing use only the id and name, so event
 * lists are ignored. Because equals compares exact classes, a subclass instance is never equal to
 * a plain AdaptivePartition with the same pair.
 */
package com.alrarix.tools.ide.SystemProfiler.aps;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;

import java.util.ArrayList;
import java.util.Iterator;

public class AdaptivePartition implements IAdaptivePartition {
	String fPartitionName;
	int fPartitionId;
	ArrayList fPartitionChangeEvents;
	
	public AdaptivePartition(String name, int id) {
		fPartitionName = name;
		fPartitionId = id;		
		fPartitionChangeEvents = new ArrayList(1);
	}

	public String getName() {
		return fPartitionName;
	}

	public int getId() {
		return fPartitionId;
	}
	
	public void addPartitionChangeEvent(TraceEvent ev) {
		fPartitionChangeEvents.add(ev);
	}
	
	public Iterator getPartitionChangeEventIterator() {
		return fPartitionChangeEvents.iterator();
	}
	
	public String toString() {
		return fPartitionName + " ID: " + fPartitionId;
	}

	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Combines the id, then the name, with the factor 31. A null name adds 0, which matches
		// equals, where two null names count as equal.
		result = prime * result + fPartitionId;
		result = prime * result
				+ ((fPartitionName == null) ? 0 : fPartitionName.hashCode());
		return result;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		AdaptivePartition other = (AdaptivePartition)obj;
		if (fPartitionId != other.fPartitionId)
			return false;
		if (fPartitionName == null) {
			if (other.fPartitionName != null)
				return false;
		} else if (!fPartitionName.equals(other.fPartitionName))
			return false;
		return true;
	}
}
