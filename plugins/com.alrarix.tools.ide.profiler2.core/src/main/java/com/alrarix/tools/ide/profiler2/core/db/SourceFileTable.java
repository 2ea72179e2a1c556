/*
 * Holds SourceFile rows and a name-to-row map used by findFile. add throws
 * IllegalArgumentException on a name already in the map, while addOrGet returns the existing row
 * instead. setItem and rebuildIndex keep the map in step with the rows, and additions fire no
 * change events.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

/** 
 * Table of source files, indexed by name.
 */
public class SourceFileTable extends PTableArray {
    /**
     * A later row with the same name overwrites the earlier map entry.
     */
    private HashMap map = new LinkedHashMap();

    public SourceFile add(SourceFile base) {
        SourceFile old = findFile(base.getName());
        if (old != null)
            throw new IllegalArgumentException("Uniq name violation");
        return (SourceFile) addItem(base);
    }

    public SourceFile addOrGet(SourceFile base) {
        SourceFile old = findFile(base.getName());
        if (old != null)
            return old;
        return (SourceFile) addItem(base);
        
    }

    PTableItem setItem(long index, PTableItem element) {
        PTableItem item = super.setItem(index, element);
        updateIndex(item);        
        return item;
    }

    private void updateIndex(PTableItem item) {
        map.put(((SourceFile)item).getName(), item);
    }

    public SourceFile findFile(String name) {
        return (SourceFile) map.get(name);
    }

    public Class getItemType() {
        return SourceFile.class;
    }

    /**
     * rebuild index table.
     * this operation should be done every time, when any table row is replace
     */
    public void rebuildIndex() {
        // Replaced by a plain HashMap, so after a rebuild the map loses insertion order; the rows
        // themselves are unaffected.
        map = new HashMap();
        for (Iterator iterator = iterator(); iterator.hasNext();) {
            SourceFile bin = (SourceFile) iterator.next();
            updateIndex(bin);
        }
    }

}
