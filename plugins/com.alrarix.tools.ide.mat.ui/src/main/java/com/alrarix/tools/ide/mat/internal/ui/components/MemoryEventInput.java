/*
 * Holds memory events pulled on demand from an iterator, alongside the count the caller expects.
 * Callers ask loadUpTo to fill the list up to an index, then read it with getCurrentSize and
 * getElement. Once the iterator runs dry it is closed and dropped, isClosed turns true, and the
 * expected size shrinks to what was actually read.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.collection.impl.sql.ISqlMemoryGroupEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

public class MemoryEventInput {

    /**
     * Synchronized because the background loaders add to it while the UI thread reads it.
     */
    protected List fList = Collections.synchronizedList(new ArrayList());
    protected IMemoryEventIterator fIterator;
    protected int size;
    /**
     * ID of the most recently loaded event, cast to int; it stays 0 until an event loads.
     */
    protected int lastId;

    public MemoryEventInput(IMemoryEventIterator iter, int size) {
        fIterator = iter;
        this.size = size;
    }

    public void loadUpTo(int max,IProgressMonitor monitor) throws DataCollectionException {
        IMemoryEventIterator iterator = fIterator;
        if (iterator != null && max > fList.size()) {
                        
            IMemoryEvent memEvent = null;
            
            // Stops when the list holds max events or the iterator returns null; group events are
            // populated as they are added.
            while(max > fList.size() 
                    && (memEvent = iterator.next()) != null) {
                
                synchronized(fList) {
                    fList.add(memEvent);
                    if (memEvent instanceof ISqlMemoryGroupEvent) {
                        ISqlMemoryGroupEvent g = (ISqlMemoryGroupEvent) memEvent;
                        g.populateSelf();
                    }
                    lastId = (int) memEvent.getEventID();
                }
                
                // Cancelling returns early with the iterator still open, so a later call continues
                // where this one stopped.
                if (monitor != null)
                    if (monitor.isCanceled())
                        return;
            }
            
            // the iterator ran out of events
            if (memEvent == null) {
                // Reached only when next returned null, not when max was hit; e.g. with 500
                // expected but only 320 events, size becomes 320.
                iterator.close();
                fIterator = null;
                // shrink the expected size to what was actually loaded
                if (size > fList.size()) size = fList.size();
            }
        }               
    }
    
    public int getCurrentSize() {
        return fList.size();
    }
    
    public int getExpectedSize() {
        return size;
    }

    public Object getElement(int i) {
        return fList.get(i);
    }
    
    public boolean isClosed() {
        if (fIterator == null)
            return true;
        return false;
    }
    
    public void close() throws DataCollectionException {
        if (fIterator != null) {
            fIterator.close();
            fIterator = null;
        }
    }

    /**
     * Reads the whole remaining iterator to find the last ID; a load failure is ignored and the ID
     * loaded so far is returned.
     */
    public int getLastId() {       
       if (!isClosed()) {
           try {
            loadUpTo(Integer.MAX_VALUE,null);
        } catch (DataCollectionException e) {
        }
       }       
       return lastId;
        
    }
    
}
