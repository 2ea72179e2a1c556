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
 * Filters events and TraceElements based on partition data.
 */
public class DynamicPartitionFilter extends TraceFilter implements
		IProviderDependentTraceFilter, ITraceFilterWithData
{
	/**
	 * Determines whether events with no associated partition are filtered out.
	 */
	private static final boolean FILTER_EVENTS_WITH_NO_PARTITION = false;
	
	/**
	 * Determines whether elements with no associated partition are filtered out.
	 */
	private static final boolean FILTER_OWNERS_WITH_NO_PARTITION = false;
	
	public final static String PARTITION_DATA_KEY = "partition";
	public final static String PARTITION_PERSIST_DATA_KEY = "partitionPersist";

	/**
	 * Collection of <code>IAdaptivePartition</code> instances which will be
	 * used as a filter.
	 */
	private Set currentRejects = new HashSet(0);

	/**
	 * Collection of <code>PartitionFilterPersistenceParticipant.PartitionFilterPersistData</code>
	 * instances which will be used as a filter.
	 */
	private Set persistRejects = new HashSet(0);
	
	/**
	 * List of the currently rejected partition IDs. This list will
	 * be rebuilt when filter data is modified.
	 */
	private long[] rejectedPartitionIds;
	
	/**
	 * Null until updateProvider runs, and also when the provider has no such participant.
	 */
	private PartitionInformationLoadParticipant partitionInformation;
	
	public DynamicPartitionFilter() {
		super();
		setFilterData(PARTITION_DATA_KEY, currentRejects.toArray());
		setFilterData(PARTITION_PERSIST_DATA_KEY, persistRejects.toArray());
		// Initially, no ranges are rejected.
		rejectedPartitionIds = new long[0];
	}

	/**
	 * Rebuilds the list of rejected partition ids, and notifies the
	 * listeners.
	 */
	private void rebuildRejectedPartitionIDs() {
		int i = 0;
		// Two partitions sharing an ID give duplicate entries. binarySearch still finds the ID.
		rejectedPartitionIds = new long[currentRejects.size()];
		for (Iterator it = currentRejects.iterator(); it.hasNext();) {
			IAdaptivePartition partition = (IAdaptivePartition) it.next();
			rejectedPartitionIds[i++] = partition.getId();
		}
		
		// Allows searching of the list accurately.
		Arrays.sort(rejectedPartitionIds);
		
		// Listeners are notified on every rebuild, including the ones from the constructor and
		// clone.
		notifyListeners(null, 3);
	}

	/**
	 * If no partitions are rejected the event is selected.
	 * Otherwise the current event is checked to see if it's partition
	 * ID matches any currently rejected partition. Events with no
	 * partition are selected.
	 * @param event The current event.
	 * @return Whether the event is selected.
	 */
	public boolean select(TraceEvent event) {
		// This check also keeps partitionInformation unused while it may be null. updateProvider
		// with no participant leaves currentRejects empty, so this returns first.
		if (rejectedPartitionIds.length == 0) {
			return true;
		}

		// Find the event - the last matching partition will be returned. 
		Long eventPartition = (Long) partitionInformation.getEventPartition(event);
		if(eventPartition != null) {
			// binarySearch returns a negative value when the ID is absent, so only events in a
			// rejected partition fail.
			if(Arrays.binarySearch(rejectedPartitionIds, eventPartition.longValue()) < 0) {
				return true;
			}
			return false;
		} else {
			return true;
		}
	}

	/**
	 * If no partitions are rejected, the selection returns true. 
	 * Otherwise, all the partition ID's related to the element are retrieved.
	 * If any of those Ids are not in the list of rejected ID's,the element 
	 * is selected. If all are in the reject ID list, the element is rejected.
	 * If no partition ID's are related to the trace element, the element
	 * is selected.
	 * @param element The current Trace Element.
	 * @return Whether the element is selected.
	 */
	public boolean select(ITraceElement element) {
		// An element seen in partitions 1 and 2 is still selected when only 1 is rejected. It is
		// rejected only when both are.
		if (rejectedPartitionIds.length == 0) {
			return true;
		}

		// Find all the partition ID's for the current element, and see if any
		// are not currently rejected by the filter. Return true if that's the
		// case.
		Collection elementPartitions = partitionInformation.getElementPartitions(element);
		// If no partitions are related to the current trace element, select it.
		if(elementPartitions.isEmpty()) {
			return true; 
		}
		for (Iterator it = elementPartitions.iterator();it.hasNext();) {
			long partitionId = ((Long) it.next()).longValue();
			if(Arrays.binarySearch(rejectedPartitionIds, partitionId) < 0) {
				return true;
			}
		}
		return false;
	}

	public void updateProvider(ITraceEventProvider provider) {
		// The form of the partition rejects change with different providers.
		// Save off the 'current' partitions that were removed
		partitionInformation = (PartitionInformationLoadParticipant) ITraceLoadParticipantRegistry.INSTANCE.getTraceLoadParticipant(PartitionInformationLoadParticipant.class, provider);
		// Reset the partition IDs.
		// Take the existing partitions and store them off into the persist
		// filter data map. This will allow the partitions to be used in
		// filters that are reloaded later.
		for (Iterator it = currentRejects.iterator();it.hasNext();) {
			IAdaptivePartition partition = (IAdaptivePartition) it.next();
			persistRejects.add(new PartitionFilterPersistenceParticipant.PartitionFilterPersistData(partition));
		}
		// Live rejects belong to one provider. They are carried over as persist data and
		// re-resolved against the new provider's partitions. A reject absent from the new trace
		// stays in persistRejects but rejects nothing.
		currentRejects.clear();

		// If we have a partition load participant, attempt to re-add the partitions.
		if (partitionInformation != null) {
			Collection loadParticipantPartitions = partitionInformation.getPartitions();
			for (Iterator it = loadParticipantPartitions.iterator();it.hasNext();) {
				IAdaptivePartition partition = (IAdaptivePartition) it.next();
				for (Iterator it2 = persistRejects.iterator();it2.hasNext();) {
					PartitionFilterPersistenceParticipant.PartitionFilterPersistData data = (PartitionFilterPersistenceParticipant.PartitionFilterPersistData) it2
							.next();
					// Several persist entries may match one partition, and the set keeps it once.
					if (data.matches(partition)) {
						currentRejects.add(partition);
					}
				}
			}
		}

		rebuildRejectedPartitionIDs();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData#getFilterData(java.lang.String)
	 */
	@Override
	public Object[] getFilterData(String key) {
		if (PARTITION_DATA_KEY.equals(key)) {
			return currentRejects.toArray();
		} else if (PARTITION_PERSIST_DATA_KEY.equals(key)) {
			return persistRejects.toArray();
		}
		return super.getFilterData(key);
	}

	/**
	 * Sets filter data. Data that is not part of the partition filter data
	 * will be ignored.
	 * 
	 * @param key The key to the filter data to set.
	 * @param data The new value of the filter data.
	 */
	protected void setFilterData(String key, Object[] data) {
		// Entries that are not partitions are dropped silently here, whereas adjustFilterData
		// casts every entry.
		if (PARTITION_DATA_KEY.equals(key)) {
			currentRejects = new HashSet(data.length);
			for (int i = 0; i < data.length; i++) {
				// We're only interested in adaptive partitions
				if (data[i] instanceof IAdaptivePartition) {
					currentRejects.add(data[i]);
				}
			}
			rebuildRejectedPartitionIDs();
		} else if (PARTITION_PERSIST_DATA_KEY.equals(key)) {
			persistRejects = new HashSet(data.length);
			for (int i = 0; i < data.length; i++) {
				// We're only interested in PartitionFilterPersistData
				if (data[i] instanceof PartitionFilterPersistenceParticipant.PartitionFilterPersistData) {
					persistRejects.add(data[i]);
				}
			}
		}
		rebuildRejectedPartitionIDs();
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterWithData#adjustFilterData(java.lang.Object[],
	 *      java.lang.String, int, int)
	 */
	public void adjustFilterData(Object[] newData, String key,
			int adjustmentType, int adjustmentScope) {
		if (PARTITION_DATA_KEY.equals(key)) {
			// Type 1 adds to both sets and type 2 removes from both. Type 4 replaces
			// currentRejects only, and other types are ignored. Types 1 and 2 cast every entry, so
			// an entry that is not an IAdaptivePartition throws ClassCastException.
			switch (adjustmentType) {
			case 1:
				for (int i = 0; i < newData.length; i++) {
					IAdaptivePartition adaptivePartition = (IAdaptivePartition) newData[i];
					currentRejects.add(adaptivePartition);
					persistRejects.add(new PartitionFilterPersistenceParticipant.PartitionFilterPersistData(
							adaptivePartition));
				}
				rebuildRejectedPartitionIDs();
				break;
			case 2:
				for (int i = 0; i < newData.length; i++) {
					IAdaptivePartition adaptivePartition = (IAdaptivePartition) newData[i];
					currentRejects.remove(adaptivePartition);
					persistRejects
							.remove(new PartitionFilterPersistenceParticipant.PartitionFilterPersistData(
									adaptivePartition));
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

	@Override
	public Object clone() {
		DynamicPartitionFilter result = new DynamicPartitionFilter();
		// The sets are copied so the clone can change independently, while the load participant is
		// shared.
		result.currentRejects = new HashSet(this.currentRejects);
		result.persistRejects = new HashSet(this.persistRejects);
		result.partitionInformation = this.partitionInformation;
		result.rebuildRejectedPartitionIDs();
		return result;
	}

	public void combine(ITraceFilterWithData filter) {
		if (filter instanceof DynamicPartitionFilter) {
			DynamicPartitionFilter toCombine = (DynamicPartitionFilter) filter;
			// Combining unions the rejects, so the result rejects whatever either filter rejected.
			this.currentRejects.addAll(toCombine.currentRejects);
			this.persistRejects.addAll(toCombine.persistRejects);
			rebuildRejectedPartitionIDs();
		}
	}
}
