/*
 * Rejects events and trace elements that belong to chosen adaptive partitions, and carries that
 * choice from one trace provider to the next. Rejections live in two sets: partition objects of
 * the current provider, and name-only records that survive provider changes. updateProvider turns
 * the first set into the second and then rematches names against the new provider's partitions.
 * After each change the current set is flattened into a sorted id array, which both select methods
 * search, and listeners are notified.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.filters;

import com.alrarix.tools.ide.SystemProfiler.aps.IAdaptivePartition;
import com.alrarix.tools.ide.SystemProfiler.aps.core.PartitionInformationLoadParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipantRegistry;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.IProviderDependentTraceFilter;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter;

import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * A partition filter which is updated whenever the provider that contains partition data
 * changes. 
 *
 */
public class DynamicPartitionFilter extends TraceFilter implements IProviderDependentTraceFilter, ITraceFilterWithData {
    
	/**
	 * Both flags are false, so events and elements with no known partition are kept.
	 */
	private final static boolean FILTER_EVENTS_WITH_NO_PARTITION = false;
	private final static boolean FILTER_OWNERS_WITH_NO_PARTITION = false;
    
    public static final String PARTITION_DATA_KEY = "partition";
    public static final String PARTITION_PERSIST_DATA_KEY = "partitionPersist";
    
    /**
     * Partition objects rejected in the current provider; persistRejects holds name records that
     * outlive it, and rejectedPartitionIds is the sorted id copy that select searches.
     */
    private Set currentRejects = new HashSet(0);
    private Set persistRejects = new HashSet(0);
    private long[] rejectedPartitionIds;
    
    /**
     * Set by updateProvider and shared with clones; select reads it only once some partition is
     * rejected.
     */
    private PartitionInformationLoadParticipant partitionInformation;
    
    public DynamicPartitionFilter() {
    	setFilterData(PARTITION_DATA_KEY, currentRejects.toArray());
    	setFilterData(PARTITION_PERSIST_DATA_KEY, persistRejects.toArray());
    	rejectedPartitionIds = new long[0]; // empty array for no data
    }

    /**
     * Must run after any change to currentRejects, since select reads only this array and
     * binarySearch needs it sorted; rejects with ids 7 and 3 become [3, 7].
     */
    private void rebuildRejectedPartitionIDs() {
    	int i = 0;
    	rejectedPartitionIds = new long[currentRejects.size()];
    	for (Iterator it = currentRejects.iterator(); it.hasNext(); ) {
    		IAdaptivePartition partition = (IAdaptivePartition)it.next();
    		rejectedPartitionIds[i++] = partition.getId();
    	}
    	Arrays.sort(rejectedPartitionIds);
    	
    	// notify listeners that the model has changed
    	notifyListeners(null, 3);
    }
    
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter#select(com.alrarix.tools.ide.SystemProfiler.core.TraceEvent)
	 */
	public boolean select(TraceEvent event) {
		
		// With nothing rejected, every event passes without any partition lookup.
		if (rejectedPartitionIds.length == 0) {
			return true;
		}
		
		// get the partition that the event occurred within (may be null)
		Long eventPartition = partitionInformation.getEventPartition(event);
		
		if (eventPartition != null) {
			// With rejected ids [3, 7], an event in partition 7 is found and hidden, while one in
			// partition 5 gives a negative result and passes.
			if (Arrays.binarySearch(rejectedPartitionIds, eventPartition.longValue()) >= 0) {
				return false;
			}
		} 
		
		return FILTER_EVENTS_WITH_NO_PARTITION ? false : true; 			
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilter#select(com.alrarix.tools.ide.SystemProfiler.core.ITraceElement)
	 */
	public boolean select(ITraceElement element) {
		if (rejectedPartitionIds.length == 0) {
			return true;
		}
		
		Collection elementPartitions = partitionInformation.getElementPartitions(element);
		
		if (elementPartitions.isEmpty()) {
			return FILTER_OWNERS_WITH_NO_PARTITION ? false : true;
		}
		
		// An element passes if any of its partitions is not rejected: with rejects [3, 7],
		// partitions {3, 9} pass because of 9, while {3, 7} fall through to false.
		for (Iterator it = elementPartitions.iterator(); it.hasNext(); ) {
			long partitionId = ((Long)it.next()).longValue();
			if (Arrays.binarySearch(rejectedPartitionIds, partitionId) < 0) {
				return true;
			}
		}
		
		return false;		
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.IProviderDependentTraceFilter#updateProvider(com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider)
	 */
	public void updateProvider(ITraceEventProvider provider) {
		// Rejections are first moved into name records, so they survive even when the new provider
		// lacks partition information; the persisted set is only added to here, never pruned.
		partitionInformation = ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(PartitionInformationLoadParticipant.class, provider);
		
		for (Iterator it = currentRejects.iterator(); it.hasNext(); ) {
			IAdaptivePartition partition = (IAdaptivePartition)it.next();
			persistRejects.add(new PartitionFilterPersistenceParticipant.PartitionFilterPersistData(partition));
		}
		currentRejects.clear();
		
		// A partition of the new provider is rejected when any persisted name matches it, so a
		// remembered name present in the new trace is rejected again under its new id.
		if (partitionInformation != null) {
			for (Iterator it = partitionInformation.getPartitions().iterator(); it.hasNext(); ) {
				IAdaptivePartition partition = (IAdaptivePartition)it.next();
				for (Iterator itp = persistRejects.iterator(); itp.hasNext(); ) {
					PartitionFilterPersistenceParticipant.PartitionFilterPersistData data = (PartitionFilterPersistenceParticipant.PartitionFilterPersistData)itp.next();
					if (data.matches(partition)) {
						currentRejects.add(partition);
						break;
					}
				}
			}
		}
		
		rebuildRejectedPartitionIDs();
	}

	/**
	 * @return An array of arbitrary data pertaining to the filter.
	 */
	public Object[] getFilterData(String key) {
		if (PARTITION_DATA_KEY.equals(key)) {
			return currentRejects.toArray();
		} else if (PARTITION_PERSIST_DATA_KEY.equals(key)) {
			return persistRejects.toArray();
		}
		return super.getFilterData(key);
	}

	/**
	 * Replaces the whole set for the given key, dropping entries of the wrong type; other keys
	 * change nothing but still rebuild the id array.
	 */
	protected void setFilterData(String key, Object[] data) {
		if (PARTITION_DATA_KEY.equals(key)) {
			currentRejects = new HashSet(data.length);
			for (int i = 0; i < data.length; i++) {
				if (data[i] instanceof IAdaptivePartition) {
					currentRejects.add(data[i]);
				}
			}
			rebuildRejectedPartitionIDs();
		} else if (PARTITION_PERSIST_DATA_KEY.equals(key)) {
			persistRejects = new HashSet(data.length);
			for (int i = 0; i < data.length; i++) {
				if (data[i] instanceof PartitionFilterPersistenceParticipant.PartitionFilterPersistData) {
					persistRejects.add(data[i]);
				}
			}
		}
		rebuildRejectedPartitionIDs();
	}
	

	/**
	 * Adjusts the rejected partitions of this filter.
	 * 
	 * The following types of adjustment are recognized:
	 * 
	 * 1 -- add partitions to the rejected set 
	 * 2 -- remove partitions from the rejected set
	 * 4 -- replace the rejected set with the specified partitions
	 * 
	 * @param newData the partitions to add/remove/set. if no data is supplied and the
	 * adjustment type is 4, the rejected set is cleared.
	 */
	public void adjustFilterData(Object[] newData, String key, int adjustmentType, int adjustmentScope) {
		// Cases 1 and 2 cast every entry to IAdaptivePartition and update both sets. Case 4 goes
		// through setFilterData and replaces only the current set, leaving persisted names as they
		// were. Other keys and types are ignored.
		if (PARTITION_DATA_KEY.equals(key)) {
			switch (adjustmentType) {
			case 1:
				for (int i = 0; i < newData.length; i++) {
					IAdaptivePartition adaptivePartition = (IAdaptivePartition)newData[i];
					currentRejects.add(adaptivePartition);
					persistRejects.add(new PartitionFilterPersistenceParticipant.PartitionFilterPersistData(adaptivePartition));
				}
				rebuildRejectedPartitionIDs();
				break;
			case 2:
				for (int i = 0; i < newData.length; i++) {
					IAdaptivePartition adaptivePartition = (IAdaptivePartition)newData[i];
					currentRejects.remove(adaptivePartition);
					// Removal from the persisted set works because records compare by name, so a
					// new record equals the stored one.
					persistRejects.remove(new PartitionFilterPersistenceParticipant.PartitionFilterPersistData(adaptivePartition));
				}
				rebuildRejectedPartitionIDs();
				break;
			case 4:
		    	setFilterData(key, newData);
		    	rebuildRejectedPartitionIDs();
				break;			
			}
		}
	}

	/**
	 * The copy gets its own sets, so later adjustments do not reach the original, but it shares
	 * the partition information object.
	 */
	public Object clone() {
		DynamicPartitionFilter result = new DynamicPartitionFilter();
		result.currentRejects = new HashSet(this.currentRejects);
		result.persistRejects = new HashSet(this.persistRejects);
		result.partitionInformation = this.partitionInformation;
		result.rebuildRejectedPartitionIDs();
		return result;
	}

	/**
	 * Merges another partition filter's rejections as a union; filters of other types are ignored.
	 */
	public void combine(ITraceFilterWithData filter) {
		if (filter instanceof DynamicPartitionFilter) {
			DynamicPartitionFilter toCombine = (DynamicPartitionFilter)filter;
			currentRejects.addAll(toCombine.currentRejects);
			persistRejects.addAll(toCombine.persistRejects);
			rebuildRejectedPartitionIDs();
		}
	}
}
