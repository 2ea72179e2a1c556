/*
 * During trace loading, builds a history of partition ids for each trace element, so that later
 * lookups can say which partition an event ran in. beginLoad creates the element map, and
 * nextEvent must only be called after it, since non-announcement events write into that map.
 * Class-5/id-3 events register an AdaptivePartition. For other owned events, the "partition" field
 * is extracted from the owner's first event and from class-4 events with a valid thread state,
 * then recorded for both the owner and its parent. Each PartitionInformation maps event index to
 * partition id, adding an entry only when the id changes; a lookup takes the entry at or below the
 * event's index.
 */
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

public class PartitionInformationLoadParticipant implements ITraceLoadParticipant {
    /**
     * Null until beginLoad; nextEvent dereferences it for every event that has an owner and is not
     * a partition announcement.
     */
    private Map elementToPartitionInformationMap = null;
    /**
     * Created at the first announcement. Because it is a HashSet, whether repeated announcements
     * of one id collapse depends on AdaptivePartition's equals.
     */
    private Set adaptivePartitionList = null;

    /**
     * Partition history of one element: sorted index-to-id ranges plus the set of all ids seen.
     */
    private final class PartitionInformation {
        PartitionRangeTreeMap partitionRanges = null;
        Set partitions = null;
        /**
         * Last id recorded; consecutive events with the same id collapse into one range.
         */
        Long previousPartition = null;
        /**
         * Index of the first event that had no partition data while no range existed yet; -1 means
         * none was seen.
         */
        long firstEventIndex = -1;

        public PartitionInformation() {
            this.partitionRanges = new PartitionRangeTreeMap();
            this.partitions = new HashSet();
        }

        public void addEvent(TraceEvent event, IDataResult partitionData,
                boolean includeRange) {
            // Only results whose getType() is 2 are read, and their data is cast to Long.
            if (partitionData != null && partitionData.getType() == 2) {
                Long partitionId = (Long) partitionData.getData();
                if (!partitionId.equals(this.previousPartition)) {
                    this.previousPartition = partitionId;
                    if (includeRange) {
                        // Example: an event at index 10 has no partition data, then index 15
                        // carries partition 3. The first range is keyed at 10, so lookups for
                        // indices 10 to 14 return 3 instead of null. Later changes are keyed at
                        // their own index.
                        Long eventIndex = (this.partitionRanges.isEmpty() && this.firstEventIndex != -1) ? new Long(
                                this.firstEventIndex)
                                : new Long(event.getIndex());
                        this.partitionRanges.put(eventIndex, partitionId);
                    }
                    // Every distinct id goes into the set, including ones recorded with
                    // includeRange false.
                    this.partitions.add(partitionId);
                }
            } else {
                // Only the earliest such event before any range exists is remembered.
                if (this.partitionRanges.isEmpty() && this.firstEventIndex == -1) {
                    this.firstEventIndex = event.getIndex();
                }
            }
        }

        public Long getEventPartition(TraceEvent event) {
            return this.partitionRanges.getMatchingOrLowerValue(new Long(event.getIndex()));
        }

        public Collection getPartitions() {
            return Collections.unmodifiableSet(this.partitions);
        }
    }

    private final class PartitionRangeTreeMap extends TreeMap {
        private static final long serialVersionUID = 7503315913464999048L;

        /*
         * Return the corresponding value for 'key' if it exists. Otherwise
         * return the value associated with the nearest lower key.
         */
        public Long getMatchingOrLowerValue(Long key) {
            // headMap(key+1) holds the keys that are no greater than key. Example: with ranges
            // {10:3, 40:5}, a lookup of 39 returns 3, a lookup of 40 returns 5, and a lookup of 5
            // finds an empty head map and returns null.
            SortedMap rangeMap = this.headMap(new Long(key.longValue() + 1));
            if (rangeMap != null && !rangeMap.isEmpty()) {
                return (Long) rangeMap.get(rangeMap.lastKey());
            }
            return null;
        }
    }

    public PartitionInformationLoadParticipant() {
    }

    /**
     * Retrieves the partition associated the specified event. If no partition
     * could be found then return null.
     * 
     * @param event
     * @return the partition id, or null
     */
    public Long getEventPartition(TraceEvent event) {
        ITraceElement owner = event.getOwner();
        Long retVal = null;
        // Returns null when loading has not begun, the event has no owner, or the owner has no
        // recorded history.
        if (this.elementToPartitionInformationMap != null && owner != null) {
            PartitionInformation partitionInfo = (PartitionInformation) this.elementToPartitionInformationMap
                    .get(owner);
            if (partitionInfo != null) {
                retVal = partitionInfo.getEventPartition(event);
            }
        }
        return retVal;
    }

    /**
     * Returns all the partitions for the specified execution resource.
     * 
     * @param element
     * @return A possibly empty collection of Long objects representing
     *         partition ids.
     */
    public Collection getElementPartitions(ITraceElement element) {
        Collection retVal = null;
        if (this.elementToPartitionInformationMap != null) {
            PartitionInformation partitionInfo = (PartitionInformation) this.elementToPartitionInformationMap.get(element);
            // Returns an unmodifiable view of the element's ids, or the shared empty set when
            // nothing is recorded.
            retVal = partitionInfo != null ? partitionInfo.getPartitions() : Collections.EMPTY_SET;
        } else {
            retVal = Collections.EMPTY_SET;
        }
        return retVal;
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipant#nextEvent(
     * com.alrarix.tools.ide.SystemProfiler.core.TraceEvent)
     */
    public void nextEvent(TraceEvent event) {
        int eventClass = event.getClassId();
        int eventId = event.getEventId();
        // Reads the partition id at offset 0 and the name at offset 4; these events add nothing to
        // any element's history.
        if (5 == eventClass && 3 == eventId) {
            // Create the partition information now since we have it here.
            int id = event.getDataInt(0);
            String name = event.getDataString(4);

            if (this.adaptivePartitionList == null) {
                this.adaptivePartitionList = new HashSet();
            }

            this.adaptivePartitionList.add(new AdaptivePartition(name, id));
        } else {
            ITraceElement owner = event.getOwner();
            if (owner == null) {
                return;
            }
            /*
             * The partition is read from thread state change events, and from
             * the first event seen for each element.
             */
            PartitionInformation partitionInformation = (PartitionInformation) this.elementToPartitionInformationMap.get(owner);
            // An owner's first event is read whatever its class, which creates its history; after
            // that only class-4 events with a valid thread state are read.
            if ((4 == eventClass && QNXProcessThread.validState(eventId))
                    || partitionInformation == null) {
                IDataExtractor extractor = event.getEventProvider().getDataExtractionManager().getDataExtractor(event);
                IDataResult result = extractor.getDataResult("partition",
                        event.getDataArray(), 0, event.isLittleEndian());
                if (partitionInformation == null) {
                    partitionInformation = new PartitionInformation();
                    this.elementToPartitionInformationMap.put(owner, partitionInformation);
                }
                partitionInformation.addEvent(event, result, true);

                // The parent receives each child's events. Because previousPartition is shared at
                // the parent level, children alternating between partitions 3 and 5 add a parent
                // range at every alternation.
                ITraceElement parent = owner.getParent();
                if (parent != null) {
                    // Just add to the parent of the thread so the thread and
                    // parent contain the same info
                    PartitionInformation parentPartitionInformation = (PartitionInformation) this.elementToPartitionInformationMap.get(parent);
                    if (parentPartitionInformation == null) {
                        parentPartitionInformation = new PartitionInformation();
                        this.elementToPartitionInformationMap.put(parent,
                                parentPartitionInformation);
                    }
                    parentPartitionInformation.addEvent(event, result, true);
                }
            }
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see
     * com.alrarix.tools.ide.SystemProfiler.core.ITraceLoadParticipant#autoReloadSupported
     * ()
     */
    public boolean autoReloadSupported() {
        return false;
    }

    /**
     * Returns the adaptive partitions seen while loading.
     * 
     * @return A possibly empty collection of AdaptivePartition objects.
     */
    public Collection getPartitions() {
        // Returns the live set, not a copy, once any partition has been announced.
        if (this.adaptivePartitionList == null) {
            return Collections.EMPTY_SET;
        }
        return this.adaptivePartitionList;
    }

    public void beginLoad(ITraceEventProvider provider) {
        // Sized to the element count; replaces any earlier map, so each load starts with empty
        // element histories.
        this.elementToPartitionInformationMap = new HashMap(
                provider.getTraceElementManager().getAllElements().length);
    }

    public void finishLoad(ITraceEventProvider provider) {
    }

}
