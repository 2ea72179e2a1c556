/*
 * Stores items in an ArrayList addressed by a long index, with unset slots holding null. Lookup by
 * item uses ArrayList.indexOf, so it follows the item's equals.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.ArrayList;

public abstract class PTableArray extends PTableSequential {
    private ArrayList table = new ArrayList();

    synchronized PTableItem setItem(long index, PTableItem element) {
        // Pads with nulls until the index exists; for example, size 2 and index 4 appends three
        // nulls. A slot already filled throws IllegalStateException, so each position is written
        // only once.
        while (index >= size()) {
            table.add(null);
        }
        PTableItem item = getItem(index);
        if (item != null) {
            throw new IllegalStateException("Reference modification");
        }
        table.set((int) index, element);
        return element;
    }

    PTableItem getItem(long index) {
        if (index >= size())
            return null;
        return (PTableItem) table.get((int) index);
    }

    public PTableItem getItem(PTableItem item) {
        int index = table.indexOf(item);
        if (index < 0) {
            return null;
        }
        return (PTableItem) table.get(index);
    }

    public int size() {
        return table.size();
    }

    public synchronized void copy(PTable source) {
        // Clones the source list shallowly, then calls rebuildIndex so subclasses can rebuild
        // derived lookups.
        super.copy(source);
        this.table = (ArrayList) ((PTableArray) source).table.clone();
        rebuildIndex();        
    }

}
