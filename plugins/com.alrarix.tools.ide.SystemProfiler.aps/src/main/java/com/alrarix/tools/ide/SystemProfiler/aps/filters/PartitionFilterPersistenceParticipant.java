/*
 * Saves and restores a DynamicPartitionFilter as a memento holding one child per rejected
 * partition name, and supplies a fresh filter as the default. serialize writes the union of the
 * filter's persisted names and its current partitions. parse restores names only, so partitions
 * become rejected again once the filter receives a provider whose partitions match those names.
 * PartitionFilterPersistData is the name record both sides use.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.filters;

import com.alrarix.tools.ide.SystemProfiler.aps.IAdaptivePartition;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterPersistenceParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.ui.IMemento;

public class PartitionFilterPersistenceParticipant implements ITraceFilterPersistenceParticipant {

	private static final String	FILTERED_PARTITION_ELEMENT = "filteredPartition"; //$NON-NLS-1$
	private static final String FILTERED_PARTITION_ELEMENT_ATTRIBUTE_NAME = "name"; //$NON-NLS-1$
	
	public PartitionFilterPersistenceParticipant() {
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterPersistenceParticipant#getDefaultFilter()
	 */
	public ITraceFilter getDefaultFilter() {
		return new DynamicPartitionFilter();
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterPersistenceParticipant#getFilteringScope()
	 */
	public int getFilteringScope() {
		return 3;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterPersistenceParticipant#parse(org.eclipse.ui.IMemento)
	 */
	public ITraceFilter parse(IMemento data) {
		// The filter starts empty; only the persisted name set is filled, so the current rejected
		// set and id array stay empty.
		DynamicPartitionFilter filter = new DynamicPartitionFilter();
		IMemento[] children = data.getChildren(FILTERED_PARTITION_ELEMENT);
		Set filterData = new HashSet(children.length);
		
		for (int i = 0; i < children.length; i++) {
			// Records compare by name, so repeated children with the same name collapse to one
			// entry.
			filterData.add(new PartitionFilterPersistData(children[i].getString(FILTERED_PARTITION_ELEMENT_ATTRIBUTE_NAME)));
		}
		
		filter.setFilterData(DynamicPartitionFilter.PARTITION_PERSIST_DATA_KEY, filterData.toArray());
	
		return filter;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterPersistenceParticipant#serialize(com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData, org.eclipse.ui.IMemento)
	 */
	public void serialize(ITraceFilterWithData filter, IMemento root) {
		Object[] persistDataArray = filter.getFilterData(DynamicPartitionFilter.PARTITION_PERSIST_DATA_KEY);
		// A null array is treated as empty; because the set compares by name, a name present both
		// as a persisted record and as a current partition is written once.
		Set persistData = (persistDataArray == null) ? new HashSet() : new HashSet(Arrays.asList(persistDataArray));
		Object[] currentDataArray = filter.getFilterData(DynamicPartitionFilter.PARTITION_DATA_KEY);
		if (currentDataArray != null) {
			for (int i = 0; i < currentDataArray.length; i++) {
				// The cast holds for DynamicPartitionFilter, which keeps only IAdaptivePartition
				// objects under this key.
				persistData.add(new PartitionFilterPersistData((IAdaptivePartition)currentDataArray[i]));
			}
		}
		
		for (Iterator i = persistData.iterator(); i.hasNext();) {
			PartitionFilterPersistData data = (PartitionFilterPersistData)i.next();
			IMemento child = root.createChild(FILTERED_PARTITION_ELEMENT);
			child.putString(FILTERED_PARTITION_ELEMENT_ATTRIBUTE_NAME, data.getName());
		}
	}
	
	/**
	 * A rejected partition reduced to its name, so it can be stored and matched against partitions
	 * of a later trace.
	 */
	public static class PartitionFilterPersistData {
		
		private String name;
		
		public PartitionFilterPersistData(String name) {
			this.name = name;
		}
		
		public PartitionFilterPersistData(IAdaptivePartition partition) {
			this.name = partition.getName();
		}
		
		public String getName() {
			return this.name;
		}
		
		/**
		 * A null partition never matches.
		 */
		public boolean matches(IAdaptivePartition partition) {
			if (partition != null) {
				return partition.getName().equals(this.name);
			}
			return false;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode() {
			final int prime = 31;
			int result = 1;
			result = prime * result + ((name == null) ? 0 : name.hashCode());
			return result;
		}

		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object obj) {
			if (this == obj)
				return true;
			if (obj == null)
				return false;
			if (getClass() != obj.getClass())
				return false;
			final PartitionFilterPersistData other = (PartitionFilterPersistData) obj;
			if (name == null) {
				if (other.name != null)
					return false;
			} else if (!name.equals(other.name))
				return false;
			return true;
		}
		
	}
}
