/*
 * Stores Sample rows and indexes them per thread: each thread id has its own map from location to
 * sample. addOrGet returns an existing sample for the same thread and location. addOrUpdate
 * instead adds the new sample's count to that existing row and fires an "update" event. Additions
 * update the index and fire an "add" event when listeners are attached, and rebuildIndex
 * reconstructs the per-thread maps from all rows.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

import org.eclipse.jface.util.PropertyChangeEvent;

public class SampleTable extends PTableArray{

    /**
     * Indexed by thread id; the slot for an id stays null until a sample for that id is indexed.
     */
    List<HashMap<Location, Sample>> locMap = new ArrayList<HashMap<Location,Sample>>();
    public SampleTable() {
    }
    
    public synchronized PTableItem addItem(PTableItem element) {
        PTableItem add = super.addItem(element);
        Sample sample = (Sample)add;
        updateIndex(sample);
        if(isListenerAttached())
            fireNodeChangedEvent(new PropertyChangeEvent(this, "add", null, add));
        return add;
    }
    
    public synchronized Sample addOrGet(Sample sample){
        Sample old = getSample(sample);
        if(old != null){
            return old;
        }
        return (Sample)addItem(sample);
    }
    
    public synchronized Sample addOrUpdate(Sample sample){
        Sample old = getSample(sample);
        if(old != null){
            // The incoming sample is not stored; its count goes into the existing row, and the
            // event passes that row as both old and new value.
            old.addCount(sample.getCount());
            if(isListenerAttached())
                fireNodeChangedEvent(new PropertyChangeEvent(this, "update", old, old));
            return old;
        }
        return (Sample)addItem(sample);
    }
    
    public Sample getSample(Sample x){
        HashMap<Location, Sample> locHash = getLocHash(x);
        return locHash.get(x.getLoc());
    }
    
    public HashMap<Location, Sample> getLocHash(Sample x) {
        // Pads the list with nulls up to the thread id. For example, tid 3 on an empty list adds
        // slots 0 to 3. A negative tid makes the get below throw IndexOutOfBoundsException.
        while (locMap.size() <= x.getTid()) {
            locMap.add(null);
        }
        HashMap<Location, Sample> hashMap = locMap.get(x.getTid());
        if(hashMap == null){
            hashMap = new LinkedHashMap<Location, Sample>(); 
            locMap.set(x.getTid(), hashMap);
        }
        return hashMap;
    }

    private void updateIndex(Sample sample) {
        HashMap<Location, Sample> locHash = getLocHash(sample);
        locHash.put(sample.getLoc(), sample);
    }

    public Class getItemType() {
        return Sample.class;
    }

    
    /**
     * rebuild index table.
     * this operation should be done every time, when any table row is replace
     */
    public void rebuildIndex() {
        // Clearing drops every thread slot; updateIndex recreates them through getLocHash as each
        // row is indexed again.
        locMap.clear();
        for (Iterator iterator = iterator(); iterator.hasNext();) {
            Sample bin = (Sample) iterator.next();
            updateIndex(bin);
        }
    }

    
}
