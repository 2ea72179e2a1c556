/*
 * Buffers memory events from producer threads in a list guarded by the object's monitor, for a
 * consumer to drain in batches. A producer that finds more than MAX events waits up to five
 * seconds for a drain, then adds anyway; every add and drain calls notifyAll so waiting threads
 * wake.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Event processor implementation which is just a synchronized queue;
 * use isAvailable() and deQueueEvents() to consume it.
 */
public class EventProcessorQueue implements IMemoryEventListener {
    
    private ArrayList queue = new ArrayList();
    
    /**
     * Soft limit: producers wait once above it, so the queue can grow past it.
     */
    private static final int MAX = 50000; 
    
    public void handleEvent(IMemoryEvent ev) {
        add(ev);
    }

    public void add(IMemoryEvent ev) {
        synchronized(this) {
            // A single timed wait rather than a loop: after a drain, a timeout or an interrupt the
            // event is added regardless.
            if (queue.size() > MAX) {
                try {
                    wait(5000);
                } catch (InterruptedException e) {
                }
            }
            queue.add(ev);
            notifyAll();
        }
    }

    /**
     * Hands out everything queued and replaces the list, waking blocked producers.
     */
    public synchronized IMemoryEvent[] deQueueEvents() {
        IMemoryEvent[] res = (IMemoryEvent[])queue.toArray(new IMemoryEvent[queue.size()]);
        resetQueue();
        return res;
    }

    private void resetQueue() {
        queue = new ArrayList(1000);
        notifyAll();
    }

    public synchronized boolean isAvailable() {
        if (queue.size()>0)
            return true;
        return false;
    }

	public synchronized int size() {
		return queue.size();
	}

   /**
    * extracts at most maxNumber events from the head of the queue
    * @param maxNumber max events to be extracted
    */
    public synchronized IMemoryEvent[] deQueueEvents(int maxNumber) {
        // E.g. 7 queued with maxNumber 5 returns the first 5 and keeps the last 2.
        int l = queue.size();
        if (maxNumber < l) {
            l = maxNumber;
        }
        IMemoryEvent[] res = (IMemoryEvent[]) queue.subList(0, l).toArray(new IMemoryEvent[l]);
        if (res.length == queue.size()) {
            resetQueue();
            return res;
        }
        List rem = queue.subList(l, queue.size());
        // The remainder is copied into a new list because subList is only a view of the old one.
        queue = new ArrayList(rem);
        notifyAll();
        return res;
    }

}
