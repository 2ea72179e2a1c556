package com.alrarix.tools.ide.profiler2.core.db;

/**
 * Row of the source files table, by name.
 */
public class SourceFile extends PTableItem {
    String name;

    public SourceFile() {
    }

    public SourceFile(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public String toString() {
        return name;
    }
}
