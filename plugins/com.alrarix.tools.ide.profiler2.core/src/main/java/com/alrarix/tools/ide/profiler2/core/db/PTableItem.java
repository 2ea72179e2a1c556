package com.alrarix.tools.ide.profiler2.core.db;

/**
 * Base of the profiler table rows. The id is the row's slot in its table, set when the row is
 * added.
 */
public abstract class PTableItem {
    long id = -1;

    public long getId() {
        return id;
    }

    void setId(long id) {
        this.id = id;
    }
}
