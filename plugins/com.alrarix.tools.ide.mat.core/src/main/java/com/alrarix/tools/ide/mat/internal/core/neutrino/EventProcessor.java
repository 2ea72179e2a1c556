/*
 * Forwards memory events to an INTODataCollector, first giving any event whose ID is 0 a number
 * drawn from the collector's sequence for that event class.
 */
package com.alrarix.tools.ide.mat.internal.core.neutrino;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventListener;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBandsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryBinsEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.MemoryUsageEvent;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollector;

/**
 * Event processor forwards events to the event storage 
 */
public class EventProcessor implements IMemoryEventListener  {
    
    private INTODataCollector collector;

    public EventProcessor(INTODataCollector collector) {
        this.collector = collector;
    }

    /**
     * Collector failures are printed, not passed on, so the caller keeps going.
     */
    public void handleEvent(IMemoryEvent ev) {
        if (ev.getEventID() == 0) {
            adjustId(ev);
        }
        try {
            collector.addMemoryEvents(new IMemoryEvent[]{ev});
        } catch (DataCollectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * IDs are assigned for every unnumbered event first, then the whole array goes to the
     * collector in one call.
     */
    public void handleEvents(IMemoryEvent[] evs) {
        for (int i = 0; i < evs.length; i++) {
            IMemoryEvent ev = evs[i];
            if (ev.getEventID() == 0) {
                adjustId(ev);
            }
        }
        try {
            collector.addMemoryEvents(evs);
        } catch (DataCollectionException e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks the sequence by the event's class, with getNextUniqId for any other type; the cast
     * requires ev to be a MemoryEvent.
     */
    public void adjustId(IMemoryEvent ev) {
        long id = 0;
        if (ev instanceof MemoryErrorEvent)
            id = collector.getNextErrorSequence();
        else if (ev instanceof MemoryTraceEvent)
            id = collector.getNextTraceSequence();
        else if (ev instanceof MemoryUsageEvent)
            id = collector.getNextUsageSequence();
        else if (ev instanceof MemoryBinsEvent)
            id = collector.getNextBinsSequence();
        else if (ev instanceof MemoryBandsEvent)
            id = collector.getNextBandsSequence();
        else
            id = collector.getNextUniqId();
        ((MemoryEvent)ev).setEventID(id);
    }

}
