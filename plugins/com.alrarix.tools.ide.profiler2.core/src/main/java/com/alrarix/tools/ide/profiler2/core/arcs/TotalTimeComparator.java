/*
 * Orders IArc objects in four tiers: names beginning with "0x" come first, then ascending deep
 * time, then values with a line of zero or less before positive lines, then identity hash. For
 * example, "0x4010" with deep time 900 sorts before "main" with deep time 5.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.Comparator;

public class TotalTimeComparator implements Comparator {
    public int compare(Object o1, Object o2) {
        IArc arc1 = (IArc) o1;
        IArc arc2 = (IArc) o2;
        int arc1nm = arc1.getValue().getName().startsWith("0x") ? 0 : 1;
        int arc2nm = arc2.getValue().getName().startsWith("0x") ? 0 : 1;
        if (arc1nm != arc2nm) {
            return arc1nm - arc2nm;
        }
        long t1 = arc1.getDeepTime();
        long t2 = arc2.getDeepTime();
        if (t1 > t2) {
            return 1;
        } else if (t1 < t2) {
            return -1;
        }
        int arc1db = arc1.getValue().getLine() > 0 ? 1 : 0;
        int arc2db = arc2.getValue().getLine() > 0 ? 1 : 0;
        if (arc1db != arc2db) {
            return arc1db - arc2db;
        }
        return System.identityHashCode(arc1) - System.identityHashCode(arc2);
    }
}
