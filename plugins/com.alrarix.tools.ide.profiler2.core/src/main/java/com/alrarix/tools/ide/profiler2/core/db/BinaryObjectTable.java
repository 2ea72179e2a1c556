/*
 * Holds BinaryObject rows in the array-backed table and keeps a name-to-row map, so lookups by
 * name avoid a scan. add rejects an object whose name is already in the map, while addOrGet
 * returns the existing row instead. Rows written through setItem update the map, and rebuildIndex
 * recreates it from all rows. Additions notify attached listeners with an "add" property change.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

import org.eclipse.jface.util.PropertyChangeEvent;

/**
 * Table of binary objects, indexed by name.
 */
public class BinaryObjectTable extends PTableArray {
    /**
     * Maps names to rows; a later row with the same name replaces the earlier entry.
     */
    private HashMap map = new LinkedHashMap();

    public synchronized PTableItem addItem(PTableItem element) {
        PTableItem addItem = super.addItem(element);
        // The event carries the stored item as its new value and has no old value.
        if (isListenerAttached())
            fireNodeChangedEvent(new PropertyChangeEvent(this, "add", null, addItem));
        return addItem;
    }

    public BinaryObject add(BinaryObject base) {
        BinaryObject old = findBinary(base.getName());
        // Throws IllegalArgumentException when the name is already present in the map.
        if (old != null)
            throw new IllegalArgumentException("Uniq name violation");
        return (BinaryObject) addItem(base);
    }

    BinaryObject addOrGet(BinaryObject base) {
        BinaryObject old = findBinary(base.getName());
        if (old != null)
            return old;
        return (BinaryObject) addItem(base);

    }

    PTableItem setItem(long index, PTableItem element) {
        PTableItem item = super.setItem(index, element);
        updateIndex(item);
        return item;
    }

    private void updateIndex(PTableItem item) {
        map.put(((BinaryObject) item).getName(), item);
    }

    public BinaryObject findBinary(String name) {
        return (BinaryObject) map.get(name);
    }

    public Class getItemType() {
        return BinaryObject.class;
    }

    /**
     * rebuild index table.
     * this operation should be done every time, when any table row is replace
     */
    @Override
    public void rebuildIndex() {
        // After a rebuild the map is a plain HashMap, so it no longer keeps insertion order.
        map = new HashMap();
        for (Iterator iterator = iterator(); iterator.hasNext();) {
            BinaryObject bin = (BinaryObject) iterator.next();
            updateIndex(bin);
        }
    }

}
