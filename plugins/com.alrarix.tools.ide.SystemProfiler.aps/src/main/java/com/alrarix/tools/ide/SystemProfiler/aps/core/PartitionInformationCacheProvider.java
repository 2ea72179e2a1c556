/*
 * Records, for each trace element, which partition its events ran in, and collects the adaptive
 * partitions that the trace announces. startCaching must run first because it creates the element
 * map that cacheEvent fills. cacheEvent then passes each in-range event to the
 * PartitionInformation of its owner and of every ancestor. Each PartitionInformation keeps only
 * the event indices where the partition changes, in a PartitionRangeTreeMap. getEventPartition
 * then returns the value of the last change at or before the event's index.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.core;

import com.alrarix.tools.ide.SystemProfiler.aps.AdaptivePartition;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.datainterpreter.core.IDataResult;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

public class PartitionInformationCacheProvider extends
		NeutrinoAbstractCacheProvider {

	private Map elementToPartitionInformationMap = null;
	private Set adaptivePartitionList = null;

	/**
	 * Returns null when nothing is cached yet, when the event has no owner, or when the owner
	 * never saw an event with partition data.
	 */
	public Long getEventPartition(TraceEvent e) {
		ITraceElement module = e.getOwner();
		if (elementToPartitionInformationMap == null || module == null)
			return null;
		PartitionInformation pinfo = (PartitionInformation) this.elementToPartitionInformationMap
				.get(module);
		if (pinfo != null)
			return pinfo.getEventPartition(e);
		return null;
	}

	/**
	 * Gives every partition seen in events of the element or its descendants, or an empty set when
	 * none are known.
	 */
	public Collection getElementPartitions(ITraceElement element) {
		if (elementToPartitionInformationMap == null)
			return Collections.EMPTY_SET;
		PartitionInformation pinfo = (PartitionInformation) this.elementToPartitionInformationMap
				.get(element);
		if (pinfo != null)
			return pinfo.getPartitions();
		return Collections.EMPTY_SET;
	}

	public void cacheEvent(TraceEvent event) {
		// Events outside the cycle window given to startCaching add neither partition
		// announcements nor ranges.
		if (event.getCycle() < this.fCachedStartCycle
				|| event.getCycle() > this.fCachedEndCycle)
			return;
		// Class 5, event 3 announces a new adaptive partition
		if (event.getClassId() == 5) {
			if (event.getEventId() == 3) {
				int pid = event.getDataInt(0);
				String name = event.getDataString(4);
				if (adaptivePartitionList == null)
					adaptivePartitionList = new HashSet();
				this.adaptivePartitionList.add(new AdaptivePartition(name, pid));
			}
		}
		ITraceElement module = event.getOwner();
		if (module == null)
			return;
		// The map exists only after startCaching, so that call has to come before any cacheEvent.
		PartitionInformation pinformation = (PartitionInformation) this.elementToPartitionInformationMap
				.get(module);
		if (pinformation == null) {
			pinformation = new PartitionInformation();
			this.elementToPartitionInformationMap.put(module, pinformation);
		}
		pinformation.addEvent(event, true);

		// Every ancestor receives the same event, so a parent's ranges follow partition changes
		// across the merged events of all its descendants, not those of a single child.
		ITraceElement parent = module.getParent();
		while (parent != null) {
			pinformation = (PartitionInformation) this.elementToPartitionInformationMap
					.get(parent);
			if (pinformation == null) {
				pinformation = new PartitionInformation();
				this.elementToPartitionInformationMap.put(parent,
						pinformation);
			}
			pinformation.addEvent(event, true);
			parent = parent.getParent();
		}
	}

	@Override
	public void startCaching(long startCycle, long endCycle) {
		super.startCaching(startCycle, endCycle);
		// A new map sized to the element count replaces any earlier one, so restarting discards
		// previously cached ranges.
		this.elementToPartitionInformationMap = new HashMap(fEventAccessor
				.getEventProvider().getTraceElementManager()
				.getAllElements().length);
	}

	public boolean autoReloadSupported() {
		return false;
	}

	public Collection getPartitions() {
		if( this.adaptivePartitionList == null)
			return Collections.EMPTY_SET;
		return this.adaptivePartitionList;
	}

	private final class PartitionInformation {

		PartitionRangeTreeMap partitionRanges = null;
		Set partitions = null;
		Long previousPartition = null;
		long firstEventIndex = -1;

		public PartitionInformation() {
			super();
			this.partitionRanges = new PartitionRangeTreeMap();
			this.partitions = new HashSet();
		}

		public void addEvent(TraceEvent e, boolean changeOnly) {
			IDataResult result = e.getEventProvider()
					.getDataExtractionManager().getDataExtractor(e)
					.getDataResult("partition", e.getDataArray(), 0,
							e.isLittleEndian());
			// Result type 2 carries the partition id as a Long
			if (result != null
					&& result.getType() == 2) {
				Long pid = (Long) result.getData();
				// A repeated partition returns early, so only changes are stored: for events 12→7,
				// 15→7 and 20→9 the map holds just 12→7 and 20→9.
				if (pid.equals(this.previousPartition))
					return;
				this.previousPartition = pid;
				if (changeOnly) {
					Long index;
					// If events 10 and 11 lack partition data, firstEventIndex becomes 10, and
					// event 12 with partition 7 is stored under key 10, so lookups for 10 and 11
					// also give 7.
					if (this.partitionRanges.isEmpty()
							&& this.firstEventIndex != -1)
						index = new Long(firstEventIndex);
					else
						index = new Long(e.getIndex());
					this.partitionRanges.put(index, pid);
				}
				this.partitions.add(pid);
			} else {
				if (this.partitionRanges.isEmpty()
						&& this.firstEventIndex == -1)
					this.firstEventIndex = e.getIndex();
			}
		}

		public Long getEventPartition(TraceEvent e) {
			Long eventIndex = new Long(e.getIndex());
			return this.partitionRanges
					.getMatchingOrLowerValue(eventIndex);
		}

		public Collection getPartitions() {
			return Collections.unmodifiableSet(this.partitions);
		}

	}

	private final class PartitionRangeTreeMap extends TreeMap {

		private static final long serialVersionUID = 7503315913464999048L;

		/**
		 * Returns the value stored under the greatest key that is less than or
		 * equal to the given key, or null if there is none.
		 */
		public Long getMatchingOrLowerValue(Long value) {
			// headMap excludes its bound, so adding one makes the lookup inclusive: key 20 uses
			// headMap(21), which keeps 20, while key 19 falls back to the entry at 10.
			Long queryValue = new Long(value.longValue() + 1);
			SortedMap head = this.headMap(queryValue);
			if (head == null || head.isEmpty())
				return null;
			return (Long) head.get(head.lastKey());
		}
	}

}
