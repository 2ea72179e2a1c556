package com.alrarix.tools.ide.SystemProfiler.aps.core;

import com.alrarix.tools.ide.SystemProfiler.aps.AdaptivePartition;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipant;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataExtractor;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PartitionInformationLoadParticipant implements
		ITraceLoadParticipant {
	
	/**
	 * TreeMap with a special feature of returning the data related to the
	 * closest matching or lower key.
	 */
	private final class PartitionRangeTreeMap extends TreeMap {

		private static final long serialVersionUID = 7503315913464999048L;
		/**
		 * Returns the mapped partition id for the input key. If a direct match
		 * is found, that value is returned. If no match is found, but smaller
		 * keys exist in the tree map, the value of the highest smaller key
		 * will be returned. If no keys are lower or equal to the key,
		 * null is returned.
		 * 
		 * @param key
		 *            The key to find the partition for.
		 * @return The partition id, or null if no matches were found.
		 */
		public Long getMatchingOrLowerValue(Long key) {
			// headMap returns a group of values less than the input key (NOT
			// less than or equal). Add 1 to the key to compensate.
			SortedMap rangeMap = headMap(new Long(key.longValue() + 1));
			// Example: with keys {10, 50}, key 30 gives the value stored at 10 and key 50 gives
			// the value at 50. Key 5 gives an empty head map, so the result is null.
			if (rangeMap != null && !rangeMap.isEmpty()) {
				Object rangeKey = rangeMap.lastKey();
				return (Long) rangeMap.get(rangeKey);
			}
			return null;
		}
	}
	
	/**
	 * Stores the partition ranges for a trace element.
	 */
	private final class PartitionInformation {
		/**
		 * Maintains a list of partition ranges for a specific element.
		 * The entry key is the starting index of the range (inclusive). The
		 * value is the partition ID. The end index of the range is inferred
		 * by the presence of the next entry.
		 */
		PartitionRangeTreeMap partitionRanges = null;
		
		/**
		 * Set of partition IDs whose ranges are related to this partition
		 * information instance.
		 */
		Set partitions = null;
		
		/**
		 * Hold on to the last found partition ID to cut down on the number
		 * within the partition ranges. If the partition ID hasn't changed
		 * from the previous id, a new range won't be created.
		 */
		Long previousPartition = null;
		
		/**
		 * The index of the first event seen before any partition data. It
		 * is used as the start of the first partition range.
		 */
		long firstEventIndex = -1;
		
		public PartitionInformation() {
			partitionRanges = new PartitionRangeTreeMap();
			partitions = new HashSet();
		}
		
		/**
		 * Notifies this information instance of a new event.  
		 * @param event The trace event.
		 * @param partitionData The extracted partition ID data.
		 * @param trackRanges Whether to track the ranges of the changes for
		 * the event. Setting this to false will cause only a list of
		 * partitions related to this object is to be generated.
		 */
		public void addEvent(TraceEvent event, IDataResult partitionData,
				boolean trackRanges) {
		    
		    // If we have a valid partitionData result type, track the range
		    if (partitionData != null && 
		            partitionData.getType() == 2){
				// A range is only added when the ID differs from the previous one. IDs A, A, B
				// give two entries, while A, B, A give three, because only the immediate
				// predecessor is compared.
				Long partitionId = (Long) partitionData.getData();
				if (!partitionId.equals(previousPartition)) {
					previousPartition = partitionId;
					if (trackRanges) {
						Long eventIndex;
						// Replace the start of the range with the first event.
						if (partitionRanges.isEmpty() && firstEventIndex != -1) {
							// Events seen before any partition data are folded into the first
							// range. If index 3 has no data and index 7 has partition 2, the entry
							// is 3 -> 2, so indexes 3 to 6 resolve to partition 2 instead of null.
							eventIndex = new Long(firstEventIndex);
						} else {
							eventIndex = new Long(event.getIndex());
						}
						partitionRanges.put(eventIndex,
								partitionId);
					}
					partitions.add(partitionId);
				}
			}else{
			    // The event has no partition data or it cannot be extracted.
			    // Note the event index as the first event to be considered
			    // for this owner.
			    if (partitionRanges.isEmpty() && firstEventIndex == -1){
			        // Note the current event as the very beginning for
			        // partitioned events for this owner. 
			        firstEventIndex = event.getIndex();
			    }
			}
		}
		
		/**
		 * Finds the partition which an event is associated with.
		 * 
		 * @param event
		 *            The event to find the partition for.
		 * @return The partition ID corresponding the input event, or null if no
		 *         partition information can be retrieved.
		 */
		public Long getEventPartition(TraceEvent event) {
			// Indexes below the first range key give null.
			return (Long) partitionRanges.getMatchingOrLowerValue(new Long(event
					.getIndex()));
		}
		
		/**
		 * Returns all partitions tracked by this instance.
		 * 
		 * @return An unmodifiable <code>Collection</code> of partition IDs.
		 */
		public Collection getPartitions() {
			return Collections.unmodifiableSet(partitions);
		}
	}
	
	/**
	 * Map of an ITraceElement instance to a PartitionInformation instance,
	 * which maintains a list of partition ranges related to the element.
	 */
	private Map elementToPartitionInformationMap = null;
	
	/**
	 * Collection of partitions discovered. 
	 */
	private Set adaptivePartitionList = null;
	
	/**
	 * Finds the partition which an event is associated with.
	 * 
	 * @param event
	 *            The event to find the partition for.
	 * @return The partition ID corresponding the input event, or null if no
	 *         partition information can be retrieved.
	 */
	public Long getEventPartition(TraceEvent event) {
		// Null when loading has not begun, when the owner has no entry, or when the index precedes
		// every range of the owner.
		ITraceElement owner = event.getOwner();
		if(elementToPartitionInformationMap != null && owner != null) {
			PartitionInformation partitionInfo = (PartitionInformation) elementToPartitionInformationMap
			.get(owner);
			if(partitionInfo != null) {
				return partitionInfo.getEventPartition(event);
			}
		}
		return null;
	}

	/**
	 * Returns all the partition IDs related to an element. At the leaf nodes,
	 * one or no partition is related to an element. A node can be related to
	 * no partitions if no partition-able events are related to the node, or
	 * to multiple partitions if the events related to the node move between
	 * them.
	 * 
	 * @param element
	 *            The element to find the partition ID's for.
	 * @return A Collection of partition IDs. The Collection will be empty if
	 *         no partition ID's are related to the element.
	 */
	public Collection getElementPartitions(ITraceElement element) {
		if(elementToPartitionInformationMap != null) {
			PartitionInformation partitionInfo = (PartitionInformation) elementToPartitionInformationMap
					.get(element);
			if (partitionInfo != null) {
				return partitionInfo.getPartitions();
			}
		}
		return Collections.EMPTY_SET;
	}
	
	
	/**
	 * Builds the map of trace element to partition ranges.
	 * 
	 * @param event
	 *            The current event being processed.
	 */
	public void nextEvent(TraceEvent event) {
		int eventClass = event.getClassId();
		int eventId = event.getEventId();
		// If we have come across an adaptive partition definition event create
		// a new instance and add it to the collection of partitions.
		if (eventClass == 0x05 && eventId == 0x03) {
			// The definition payload holds the int ID at offset 0 and the name string from offset
			// 4.
			int id = event.getDataInt(0);
			String name = event.getDataString(4);
			if (adaptivePartitionList == null) {
				adaptivePartitionList = new HashSet();
			}
			// Add the partition to the discovered partition list.
			adaptivePartitionList.add(new AdaptivePartition(name, id));
		} else {
			ITraceElement owner = event.getOwner();
			if (owner == null) {
				// an event without an owner can not be processed.
				return;
			}
			// Only thread state events and the first event of each owner are examined. Other
			// events of a known owner change no ranges.
			PartitionInformation partitionInformation = (PartitionInformation) elementToPartitionInformationMap
					.get(owner);
			// Restrict what events we account for when noting the partition
			// owner: thread state events, or the first event of an owner.
			if (0x04 == eventClass && QNXProcessThread.validState(eventId)
					|| partitionInformation == null) {
				// Retrieve the event partition data for the event.
				IDataExtractor extractor = event.getEventProvider().getDataExtractionManager()
						.getDataExtractor(event);
				// The result may be null or not of type 2. In that case addEvent only records the
				// first event index.
				IDataResult result = extractor.getDataResult(
						"partition", event
								.getDataArray(), 0, event.isLittleEndian());
				if (partitionInformation == null) {
					partitionInformation = new PartitionInformation();
					elementToPartitionInformationMap.put(owner,
							partitionInformation);
				}
				partitionInformation.addEvent(event, result, true);
				// Update the parent element's partition information to match
				// the leaf node's.
				ITraceElement parent = owner.getParent();
				if (parent != null) {
					PartitionInformation parentPartitionInformation = (PartitionInformation) elementToPartitionInformationMap
							.get(parent);
					if (parentPartitionInformation == null) {
						parentPartitionInformation = new PartitionInformation();
						elementToPartitionInformationMap.put(parent,
								parentPartitionInformation);
					}
					// The parent receives the same event. Its ranges therefore interleave all its
					// children's changes in event order, and its ID set is the union of theirs.
					parentPartitionInformation.addEvent(event, result, true);
				}
			}
		}
	}

	public boolean autoReloadSupported() {
		return false;
	}
	
	/**
	 * Empty until a partition definition event has been seen.
	 */
	public Collection getPartitions() {
		if (adaptivePartitionList == null) {
			return Collections.EMPTY_SET;
		}
		return adaptivePartitionList;
	}

	public void beginLoad(ITraceEventProvider provider) {
		// nextEvent depends on this map existing, so beginLoad must run before any event. The map
		// is sized to the element count because every element may get an entry.
		elementToPartitionInformationMap = new HashMap(provider
				.getTraceElementManager().getAllElements().length);
	}

	public void finishLoad(ITraceEventProvider provider) {
	}

}
