package com.alrarix.tools.ide.profiler2.core.db;

/**
 * Row of the binary objects table: an executable or a shared library, by name.
 */
public class BinaryObject extends PTableItem {
    String name;

    public BinaryObject() {
    }

    public BinaryObject(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
