/*
 * Gathers timing for instrumented methods. Callers bracket a method body with recordEntry and
 * recordExit, using an id from getMethodId. The records list holds flat statistics per class and
 * method pair. The lines list holds call trees, each rooted at a method entered while no tree was
 * open. Up to 25 shared instances are handed out by slot, and nothing is recorded until start or
 * toggle turns profiling on.
 */
package com.alrarix.tools.ide.SystemProfiler.core.profiling;

import java.lang.reflect.Method;
import java.util.ArrayList;

public class ProfilingManager {
    private boolean profiling = false;
    private ArrayList records;
    private ArrayList lines;
    private ProfilingLine currentLine = null;

    static private final int MAX_MANAGER = 25;

    /**
     * Slots are filled lazily, one instance per id, the first time that id is requested.
     */
    static ProfilingManager manager[] = new ProfilingManager[MAX_MANAGER];

    static public ProfilingManager getProfilingManager() {
        return getProfilingManager(0);
    }

    static public ProfilingManager getProfilingManager(int id) {
        // Ids outside 0 to 24 fall back to slot 0, so for example 30 and -1 both get the manager
        // in slot 0.
        if (id >= MAX_MANAGER || id < 0) {
            id = 0;
        }
        if (manager[id] == null) {
            manager[id] = new ProfilingManager();
        }
        return manager[id];
    }

    public ProfilingManager() {
        records = new ArrayList();
        lines = new ArrayList();
    }

    public void start() {
        profiling = true;
    }

    public void stop() {
        profiling = false;
    }

    public void toggle() {
        if (profiling)
            profiling = false;
        else
            profiling = true;
    }

    public void clear() {
        records.clear();
        lines.clear();
        currentLine = null;
    }

    public void recordEntry(Object object, int methodId) {
        if (profiling) {
            // A millisecond timestamp. The same value goes to both the flat record and the call
            // tree, so their durations agree.
            long time = System.currentTimeMillis();
            // Passing true creates the record on the first entry of a pair.
            ProfilingObject entry = getProfilingObject(object, methodId, true);
            if (entry != null)
                entry.setEntryTime(time);
            // While a tree is open, this entry is nested inside it. Otherwise a root line is found
            // or created, and getProfilingLine also makes it currentLine.
            if (currentLine != null) {
                currentLine.setEntryTime(object, methodId, time);
            } else {
                ProfilingLine line = getProfilingLine(object, methodId, true);
                if (line != null)
                    line.setEntryTime(time);
            }
        }
    }

    public void recordExit(Object object, int methodId) {
        if (profiling) {
            long time = System.currentTimeMillis();
            // Passing false means an exit for a pair that was never entered does not add a record.
            ProfilingObject entry = getProfilingObject(object, methodId, false);
            if (entry != null)
                entry.setExitTime(time);
            if (currentLine != null) {

                currentLine.setExitTime(object, methodId, time);
                // The root's count of open entries is back to zero, so the outermost call has
                // returned. The next entry starts or reuses a root line.
                if (currentLine.totalEntries == 0) {
                    currentLine = null;
                }
            }
        }
    }

    /**
     * Counts only the flat records, not the call-tree lines.
     */
    public int size() {
        return records.size();
    }

    public ProfilingObject getEntry(int index) {
        return (ProfilingObject) records.get(index);
    }

    public boolean isProfiling() {
        return profiling;
    }

    /**
     * A linear scan over the records, so its cost grows with the number of distinct pairs.
     */
    private ProfilingObject getProfilingObject(Object object, int methodId, boolean create) {
        ProfilingObject entry = null;
        int i;
        for (i = 0; i < records.size(); i++) {
            entry = (ProfilingObject) records.get(i);
            if (entry.equals(object, methodId))
                return entry;
        }
        // record was not found
        entry = null;
        if (create) {
            entry = new ProfilingObject(object, methodId);
            records.add(entry);
        }
        return entry;
    }

    /**
     * Assigns currentLine while it scans, so a matched or newly created line is also left as the
     * open tree root.
     */
    private ProfilingLine getProfilingLine(Object object, int methodId, boolean create) {
        int i;
        for (i = 0; i < lines.size(); i++) {
            currentLine = (ProfilingLine) lines.get(i);
            if (currentLine.equals(object, methodId))
                return currentLine;
        }
        // record was not found
        if (create) {
            currentLine = new ProfilingLine(object, methodId);
            lines.add(currentLine);
        }
        return currentLine;
    }

    public void print() {
        printRecords();
        printLines();
    }

    public void printRecords() {
        System.out.println("---------- Profiled Methods ----------");
        for (int i = 0; i < records.size(); i++) {
            ProfilingObject entry = (ProfilingObject) records.get(i);
            if (entry != null)
                entry.print(i + 1);
        }
    }

    public void printLines() {
        System.out.println("---------- Profiled methods sequences ----------");
        for (int i = 0; i < lines.size(); i++) {
            ProfilingLine entry = (ProfilingLine) lines.get(i);
            if (entry != null)
                entry.print(i, 1);
        }
    }

    /**
     * The id is the index of the first method with this name in the class's getDeclaredMethods. If
     * there is none, it is the first matching index in the direct superclass's methods plus 5000,
     * for example 5002 for the third one. If neither has the name, the result is -1. Overloads
     * therefore share the id of whichever matches first.
     */
    static public int getMethodId(Object object, String name) {
        Method[] methods = object.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name))
                return i;
        }
        methods = object.getClass().getSuperclass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(name))
                return i + 5000;
        }
        return -1;
    }

    /**
     * Uses the same id encoding as the name-only version, but picks an overload by its exact
     * parameter types. The types are compared with equals, so a subtype does not match.
     */
    static public int getMethodId(Object object, String nameToMatch, Class[] paramToMatch) {
        Method[] methods = object.getClass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(nameToMatch)) {
                Class[] param = methods[i].getParameterTypes();
                if (param.length == paramToMatch.length) {
                    // all parameter types must match
                    int j = 0;
                    // j counts the leading parameter types that match. It reaches param.length
                    // only when all of them match, and a method with no parameters matches an
                    // empty array.
                    while (j < param.length && param[j].equals(paramToMatch[j]))
                        j++;
                    if (j == param.length) {
                        return i;
                    }
                }
            }
        }
        methods = object.getClass().getSuperclass().getDeclaredMethods();
        for (int i = 0; i < methods.length; i++) {
            if (methods[i].getName().equals(nameToMatch)) {
                Class[] param = methods[i].getParameterTypes();
                if (param.length == paramToMatch.length) {
                    int j = 0;
                    while (j < param.length && param[j].equals(paramToMatch[j]))
                        j++;
                    if (j == param.length) {
                        return i + 5000;
                    }
                }
            }
        }
        return -1;
    }
}
