/*
 * Holds the timing statistics for one class and method id pair. Each entry pushes a start time
 * onto a fixed stack of 50 slots. Each exit pops the latest start time and adds the elapsed time
 * to the hit count, total, minimum, maximum and average.
 */
package com.alrarix.tools.ide.SystemProfiler.core.profiling;

public class ProfilingObject {
    public Class classType;
    public int methodId;
    /**
     * The deepest nesting that is stored. Entries beyond 50 open ones are not recorded, while
     * exits still pop the stored times.
     */
    private static final int MAX_ENTRY = 50;
    public int totalEntries = 0;
    public long entryTimes[] = new long[MAX_ENTRY];
    public long totalHit = 0;
    public long totalTime = 0;
    /**
     * Starting at the extremes lets the first exit set both minimum and maximum. They print as
     * these extreme values until an exit happens.
     */
    public long minTime = Long.MAX_VALUE;
    public long maxTime = Long.MIN_VALUE;
    public long averageTime = 0;

    public ProfilingObject(Object object, int methodId) {
        // Only the runtime class is kept, so all instances of one class share a single set of
        // statistics for each method id.
        this.classType = object.getClass();
        this.methodId = methodId;
    }

    public boolean equals(Object other) {
        if (other instanceof ProfilingObject) {
            ProfilingObject cmp = (ProfilingObject) other;
            if (cmp.methodId == methodId && cmp.classType.equals(this.classType))
                return true;
            else
                return false;
        }
        return super.equals(other);
    }

    public boolean equals(Object object, int methodId) {
        if (methodId == this.methodId && object.getClass().equals(classType))
            return true;
        else
            return false;
    }

    public void setEntryTime(long time) {
        if (totalEntries < MAX_ENTRY) {
            entryTimes[totalEntries] = time;
            totalEntries++;
        }
    }

    public void setExitTime(long systemTime) {
        if (totalEntries > 0) {
            totalEntries--;
            // The latest entry is paired with this exit. With entries at 100 and 120, an exit at
            // 150 gives a time of 30 and leaves the entry at 100 open.
            long time = systemTime - entryTimes[totalEntries];
            totalHit++;
            totalTime += time;
            // Integer division, so a total of 25 over 2 hits gives an average of 12.
            averageTime = totalTime / totalHit;
            if (minTime > time)
                minTime = time;
            if (maxTime < time)
                maxTime = time;
        }
    }

    public void print(int index) {
        if (methodId >= 0 && methodId < 5000) {
            System.out.println(index + ")" + classType.getDeclaredMethods()[methodId].toString());
        } else if (methodId >= 5000) {
            System.out.println(index + ")"
                    + classType.getSuperclass().getDeclaredMethods()[methodId - 5000].toString());
        } else {
            System.out.println(index + ")" + classType + " unkown method");
        }
        System.out.println("      TotalHit [" + totalHit + "] TotalTime [" + totalTime + "]");
        System.out.println("      Min [" + minTime + "] Max [" + maxTime + "] average ["
                + averageTime + "]");
    }
}
