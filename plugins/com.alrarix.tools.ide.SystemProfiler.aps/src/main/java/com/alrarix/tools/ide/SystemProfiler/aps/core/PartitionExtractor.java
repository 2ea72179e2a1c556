/*
 * Makes one pass over the whole trace in initialize and collects two results. The first is the set
 * of owners whose class-4/id-1 events ever carry bit 1 in the int at offset 20. The second is the
 * adaptive partitions announced by class-5/id-3 events, to which later class-5/id-4 events with a
 * matching id are attached. getPartitions, isCriticalElement and getCriticalElements only read the
 * fields that initialize fills, so initialize must run first. A true from TraceProgress.update
 * stops the pass early, leaving partial results.
 */
package com.alrarix.tools.ide.SystemProfiler.aps.core;

import com.alrarix.tools.ide.SystemProfiler.aps.AdaptivePartition;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceProgress;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessor;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

public class PartitionExtractor implements ITraceEventProcessor {

    /**
     * Owners seen with bit 1 set; once added, an owner stays in the set for the rest of the pass.
     */
    HashSet fCriticalThreads;
    static final String PROCESSOR_NAME = "Partition Extractor";
    /**
     * Null until initialize finishes the pass.
     */
    AdaptivePartition[] fPartitions;

    public String getName() {
        return PROCESSOR_NAME;
    }

    public void initialize(ITraceEventProvider provider,
            IProgressMonitor monitor) {
        // A null monitor is replaced so that TraceProgress always receives one.
        if (monitor == null) {
            monitor = new NullProgressMonitor();
        }
        // Keyed by Integer partition id and local to one pass; only its values are kept, in
        // fPartitions.
        HashMap fAdaptivePartitionList = new HashMap();
        fCriticalThreads = new HashSet();
        TraceProgress progress = new TraceProgress(provider, monitor);
        progress.beginTask("Extracting partition information");

        Iterator it = provider.iterator();
        while (it.hasNext()) {
            TraceEvent ev = (TraceEvent) it.next();
            // Leaving the loop here still reaches the copy into fPartitions and progress.done
            // below it.
            if (progress.update(ev)) {
                break;
            }
            switch (ev.getClassId()) {
            case 4: {
                switch (ev.getEventId()) {
                case 1:
                    ITraceElement owner = ev.getOwner();
                    if (fCriticalThreads.contains(owner)) {
                        // no need to do any more checks.  The thread has been
                        // seen as having
                        // the critical flag set.
                        continue;
                    }
                    // The length check guards the 4-byte read at offset 20.
                    if (ev.getDataLength() >= 24) {
                        int flags = ev.getDataInt(20);
                        if ((flags & 1) != 0) {
                            // the thread has the critical flag set
                            fCriticalThreads.add(owner);
                        }
                    }
                }
                ;
                break;
            }

            case 5: {
                // see what type of object is changing.
                switch (ev.getEventId()) {
                case 3: {
                    int id = ev.getDataInt(0);
                    String name = ev.getDataString(4);
                    // create an object for this partition the first time
                    // it is seen
                    Integer key = new Integer(id);
                    AdaptivePartition partition = (AdaptivePartition) fAdaptivePartitionList
                            .get(key);
                    // The first announcement of an id wins: a later class-5/id-3 event with the
                    // same id but another name keeps the first name.
                    if (partition == null) {
                        partition = new AdaptivePartition(name, id);
                        fAdaptivePartitionList.put(key, partition);
                    }
                    break;
                }
                case 4: {
                    int id = ev.getDataInt(0);
                    Integer key = new Integer(id);
                    AdaptivePartition partition = (AdaptivePartition) fAdaptivePartitionList
                            .get(key);
                    // Change events for an id not yet announced are dropped, so a change counts
                    // only if its announcement appears earlier in the trace.
                    if (partition != null) {
                        partition.addPartitionChangeEvent(ev);
                    }
                    break;
                }
                }
                break;
            }
            }

        }
        // Array order follows HashMap iteration, not partition id.
        fPartitions = (AdaptivePartition[]) fAdaptivePartitionList.values()
                .toArray(new AdaptivePartition[0]);
        progress.done();
    }

    public void dispose() {

    }

    public AdaptivePartition[] getPartitions() {
        return fPartitions;
    }

    public boolean isCriticalElement(ITraceElement element) {
        return fCriticalThreads.contains(element);
    }

    public ITraceElement[] getCriticalElements() {
        // Builds a new array on every call.
        return (ITraceElement[]) fCriticalThreads
                .toArray(new ITraceElement[fCriticalThreads.size()]);
    }

}
