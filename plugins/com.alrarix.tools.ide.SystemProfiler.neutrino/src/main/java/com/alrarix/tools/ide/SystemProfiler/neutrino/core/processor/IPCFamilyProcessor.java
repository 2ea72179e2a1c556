/*
 * Builds, in one pass over the provider's events, a map from each sending trace element to the
 * distinct elements that received from it; getIPCFamily reads the result. Class 7 ids 0, 1, 4, 5,
 * 6, 7 and 8 push a (sender, rcvid, pid) item onto the shared fIPCHeap list. Ids 2 and 3 look up
 * that pid/rcvid pair and record the owner as a receiver of the item's sender. Class 7 id 3 and
 * class 2 ids 13 and 15 remove the pair again. Class 3 ids 1 and 2 keep a per-CPU ordering of
 * owners, which id 4 uses to pick its sender.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.processor;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceProgress;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceProcessElement;
import com.alrarix.tools.ide.SystemProfiler.core.processor.ITraceEventProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;

/**
 * This processors processes an event stream to determine IPC relationships between threads.
 * When loading, it generates a map from sender to receivers (one-to-many relationship).
 * See the getIPCFamily() method.
 */
public class IPCFamilyProcessor implements ITraceEventProcessor {
    
    private final String PROCESSOR_NAME = "IPC Family Processor";
    
    /**
     * Storage for IPC families. Map element [sender_id] - to - ArrayList[receiver_id, receiver_id, ...]
     * 
     */
    HashMap fIPCMap;
    /**
     * Helper structure used during data extraction to store unique senders/rcvid combinations.
     */
    ArrayList fIPCHeap;

    public IPCFamilyProcessor()
    {
        fIPCHeap = new ArrayList();
        fIPCMap = new HashMap();
    }
    
    /**
     * Loads the event stream in search for IPC relationships, and stores result for later access via getIPCFamily().
     * 
     */
    public void initialize(ITraceEventProvider aProvider, IProgressMonitor monitor) {
        // Both structures are cleared, so a repeated initialize replaces earlier results instead
        // of merging into them.
        if (monitor == null)
            monitor = new NullProgressMonitor();
        
        fIPCMap.clear();
        fIPCHeap.clear();
        
        TraceProgress progress = new TraceProgress(aProvider, monitor);
        
        progress.beginTask("Extracting IPC families from event stream");
        

        // One list per CPU, indexed by te.getCPU(), so every event's CPU must be below
        // getCPUCount().
        ArrayList order[] = new ArrayList[aProvider.getCPUCount()];
        
        for (int i=0; i<order.length; i++)
        {
            order[i] = new ArrayList();
        }
        
        // traverse input iterator and fill helper structures
        for (Iterator iter = aProvider.iterator(); iter.hasNext() ;)
        {
            TraceEvent te = (TraceEvent)iter.next();
            // The scan also ends on the first null event or when progress.update returns true.
            // Whatever was recorded up to that point remains in fIPCMap.
            if (te == null ||progress.update(te))
                break;
                        
            ITraceElement owner = te.getOwner();
            
            if (owner == null)
                continue;
            
            // process trace elements of interest
            switch (te.getClassId())
            {
            case 2:
            {
                switch(te.getEventId())
                {
                case 13:
                case 15:
                    // pop item
                    pop_sender(owner, te.getDataInt(0));
                    break;
                default:
                    break;
                }
                break;
            }
            case 3:
            {
                switch(te.getEventId())
                {
                // Removing before adding keeps each owner at most once per CPU, with the most
                // recently added owner at the end. That last entry is the one id 4 reads.
                case 1:
                {
                    int cpu = te.getCPU();
                    
                    // keep track of thread order
                    order[cpu].remove(owner);
                    order[cpu].add(owner);
                    break;
                }
                case 2:
                {
                    int cpu = te.getCPU();
                    
                    // keep track of thread order
                    order[cpu].remove(owner);
                    break;
                }
                default:
                    break;
                }
                break;
            }
            case 7:
            {
                switch(te.getEventId())
                {
                case 0:
                case 1:
                case 5:
                case 6:
                case 7:
                case 8:
                {
                    // Here data word 0 is the rcvid and word 4 the pid. push_sender takes them in
                    // that order, while add_receive_element takes pid first.
                    push_sender(te.getOwner(), te.getDataInt(0), te.getDataInt(4));
                    break;
                }
                case 2:
                {
                    // With followParents true, the receiver is also linked to senders found
                    // through the sender's parent process (see add_receive_element).
                    add_receive_element(owner, te.getDataInt(4),te.getDataInt(0),true, 0);
                    break;
                }
                case 3:
                {
                    add_receive_element(owner, te.getDataInt(4),te.getDataInt(0),false, 0);
                    // The receiver is recorded before the pair is removed. Swapping these two
                    // calls would find nothing to record.
                    pop_sender(owner, te.getDataInt(0));
                    break;
                }
                case 4:
                {
                    int cpu = te.getCPU();
                    
                    ITraceElement actualSender;
                    
                    // the sender is the most recently tracked thread on this CPU, if any
                    int index = order[cpu].size()-1;
                    
                    if (index >= 0)
                    {
                        actualSender = (ITraceElement)order[cpu].get(index);
                    }
                    else
                    {
                        // With no tracked owner on this CPU, the event's own owner is used as the
                        // sender.
                        actualSender = owner;
                    }
                    
                    push_sender(actualSender, te.getDataInt(0), te.getDataInt(4));
                    break;
                }
                default:
                    break;
                }
                break;
            }
            default:
                break;
            }
        }
        
        progress.done();
    }

    public void dispose()
    {
    }

    public String getName() {
        return PROCESSOR_NAME;
    }

	/**
	 * Returns a new array of the receivers in first-seen order, without duplicates. A sender with
	 * no recorded receivers gets an empty array, never null.
	 */
	public ITraceElement[] getIPCFamily(ITraceElement aSender)
	{
		ArrayList receivers = (ArrayList)fIPCMap.get(aSender);
		
		if (receivers == null)
			return (new ITraceElement[0]);
		
		return (ITraceElement[])receivers.toArray(new ITraceElement[receivers.size()]);
	}
	

    /**
     * An item whose pid/rcvid pair is already present is kept, and the new sender is ignored. For
     * example, after push(A, 3, 7), a later push(B, 3, 7) changes nothing until the pair is
     * popped.
     */
    private void push_sender(ITraceElement aTE, int aRcvID, int aProcID)
    {
        if (aTE == null)
            return;
        
        // make sure there isn't an item with the same sender/rcvid combination
        
        IPCStackItem item;
        
        for (int i = fIPCHeap.size()-1; i >= 0; i--)
        {
            item = (IPCStackItem)fIPCHeap.get(i);
            
            if (item.pid == aProcID && item.rcvid == aRcvID)
                return; // already there, return
        }
        
        fIPCHeap.add(new IPCStackItem(aTE, aRcvID, aProcID));
        
    }
    
    private void pop_sender(ITraceElement aTE, int aRcvID)
    {
        if (aTE == null)
            return;
        // The pid comes from the element's own parent process, not from event data. If the parent
        // is not a TraceProcessElement, or getPid throws, the cast or call fails and nothing is
        // removed.
        int pid;
        // find process element parent
        try
        {
            TraceProcessElement pe = (TraceProcessElement)aTE.getParent();
            pid = pe.getPid();
        }
        catch (Exception e)
        {
            return;
        }
        
        // remove all items with this pid/rcvid combination
        
        IPCStackItem item;
        
        // The loop walks backwards so that remove(i) only shifts entries that were already
        // checked. Every item matching the pair is removed.
        for (int i = fIPCHeap.size()-1; i >= 0; i--)
        {
            item = (IPCStackItem)fIPCHeap.get(i);
            
            if (item.pid == pid && item.rcvid == aRcvID)
            {
                fIPCHeap.remove(i);
            }
        }
    }
    
    /**
     * Links aTE as a receiver of the newest item matching aPID/aRcvID, then optionally repeats
     * this with the pid of that sender's process. Example: item (S, rcvid 3, pid 7) and S's
     * process pid 9. Receiving with pid 7 adds aTE to S's list, then looks for pair (3, 9) and
     * adds aTE to that item's sender too. Recursion stops when the sender's own process pid equals
     * aPID, when no item matches, or past depth 100.
     */
    private void add_receive_element(ITraceElement aTE, int aPID, int aRcvID, boolean followParents, int depth)
    {
        
        if (aTE == null)
            return;
        
        // stop drilling down for parents after 100 iterations
        if (depth > 100) {
            SystemProfilerCorePlugin.log("IPC element tracing recursion depth maxed out");
            return;
        }
        
        IPCStackItem item=null;
        
        // The search runs from the end, so the most recently pushed matching item wins.
        for (int i = fIPCHeap.size()-1; i >= 0; i--)
        {
            item = (IPCStackItem)fIPCHeap.get(i);
            
            if (item.pid == aPID && item.rcvid == aRcvID)
                break;
            
            item = null;
        }
        
        if (item == null)
            return; // not found
        
        ArrayList recvs = (ArrayList)fIPCMap.get(item.sender);
        if ( recvs == null)
        {
            recvs = new ArrayList(5);
            this.fIPCMap.put(item.sender, recvs);
        }
        
        // The contains check keeps each receiver list duplicate-free at the cost of a linear scan.
        if (!recvs.contains(aTE))
            recvs.add(aTE);

        if (followParents && (item.sender.getParent() instanceof TraceProcessElement))
        {
            TraceProcessElement pe = (TraceProcessElement)item.sender.getParent();
            
            if (pe.getPid() != aPID)
            {
                add_receive_element(aTE, pe.getPid(), item.rcvid, followParents, depth + 1);
            }
        }
    }
    
    /**
     * One pending send, removed by pop_sender when a matching pid/rcvid pair arrives.
     */
    class IPCStackItem {
        public ITraceElement sender;
        public int rcvid;
        public int pid;
        
        public IPCStackItem(ITraceElement aSender, int aRcvID, int aPID)
        {
            sender = aSender;
            rcvid = aRcvID;
            pid = aPID;
        }
    }
}
