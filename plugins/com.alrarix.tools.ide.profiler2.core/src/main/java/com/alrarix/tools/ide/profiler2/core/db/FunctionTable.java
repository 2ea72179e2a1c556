/*
 * Stores Function rows and indexes them by location, so getFunction can map a Location back to its
 * function. add links the stored function back into its location, and addOrGet reuses an existing
 * function for the same location instead of storing another. Lookup by name is a linear scan,
 * while setItem and rebuildIndex keep the location index in step with the rows.
 */
package com.alrarix.tools.ide.profiler2.core.db;

import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class FunctionTable extends PTableArray {
    private HashMap locationIndex = new LinkedHashMap();

    public Function getFunction(Location loc) {
        return (Function) locationIndex.get(loc);
    }

    Function add(Function base) {
        Function func = (Function) addItem(base);
        // Makes Location.getFunction return the stored function; ArcValueCallPair.getFrom and
        // AggrRecord.getToFunc both read it this way.
        func.getLocation().setFunction(func);
        return func;
    }

    Function addOrGet(Function function) {
        Function old = getFunction(function.getLocation());
        if (old != null)
            return old;
        return add(function);
    }

    PTableItem setItem(long index, PTableItem element) {
        PTableItem item = super.setItem(index, element);
        updateIndex(item);
        return item;
    }

    protected void updateIndex(PTableItem item) {
        // The key is whatever getIndex returns, while getFunction looks up with a Location, so a
        // lookup hits only when that key equals the location passed in.
        Object index = ((Function) item).getIndex();
        locationIndex.put(index, item);
    }

    public Function searchLinear(String name) {
        Function element;
        for (Iterator iter = iterator(); iter.hasNext();) {
            element = (Function) iter.next();
            // Returns the first function with that name in iteration order, or null if none
            // matches.
            if (element.getName().equals(name))
                return element;
        }
        return null;
    }

    public Class getItemType() {
        return Function.class;
    }

    /**
     * rebuild index table. this operation should be done every time, when any
     * table row is replace
     */
    @Override
    public void rebuildIndex() {
        locationIndex = new HashMap();
        // Unlike the binary, source file and sample tables, this one also runs the superclass
        // rebuild before reindexing.
        super.rebuildIndex();
        for (Iterator iterator = iterator(); iterator.hasNext();) {
            Function f = (Function) iterator.next();
            updateIndex(f);
        }
    }

}
