/*
 * Walks an in-memory list of memory events with a cursor; next and previous return the event at
 * the cursor and then move it one step, and close does nothing.
 */
package com.alrarix.tools.ide.mat.core.collection.impl;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;

import java.util.List;

public class ListMemoryEventIterator implements IMemoryEventIterator {

    List list;
    int index;
    
    public ListMemoryEventIterator(List list) {
        this.list = list;
    }
    
    /**
     * Rows are 1-based: absolute(3) on a list of five events sets the cursor to index 2 and
     * returns true, while absolute(6) returns false and leaves the cursor where it was.
     */
    public boolean absolute(int row) throws DataCollectionException {
        row -= 1;
        if (row < list.size()) {
            index = row;
            return true;
        }
        return false;
    }

    public boolean first() throws DataCollectionException {
        index = 0;
        return true;
    }
        
    public boolean last() throws DataCollectionException {
        index = list.size()-1;
        return true;
    }

    /**
     * Past either end the list throws IndexOutOfBoundsException, which becomes a null return with
     * the cursor unmoved; on an empty list last sets the cursor to -1, so next then returns null.
     */
    public IMemoryEvent next() throws DataCollectionException {
        try { 
            IMemoryEvent event = (IMemoryEvent)list.get(index);
            index++;
            return event;
        } catch (IndexOutOfBoundsException e) {}
        return null;
    }

    public IMemoryEvent previous() throws DataCollectionException {
        try { 
            IMemoryEvent event = (IMemoryEvent)list.get(index);
            index--;
            return event;
        } catch (IndexOutOfBoundsException e) {}
        return null;
    }

    public void close() throws DataCollectionException {
    }

}
