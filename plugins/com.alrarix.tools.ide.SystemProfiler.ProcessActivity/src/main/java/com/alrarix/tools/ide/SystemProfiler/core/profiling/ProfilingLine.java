/*
 * Builds a call tree of timing nodes, one node per class and method id pair. An entry walks down
 * the chain of open children to the deepest open call, then reuses or adds a child there. An exit
 * walks the same chain and closes a child once its count of open entries drops back to zero.
 */
package com.alrarix.tools.ide.SystemProfiler.core.profiling;

import java.util.ArrayList;

public class ProfilingLine extends ProfilingObject {
    /**
     * Child lines in first-entry order. getChildLine reuses a matching child, so each class and
     * method pair appears at most once under one parent.
     */
    public ArrayList children = new ArrayList(0);
    /**
     * The nested call that is open right now. While it is null, the next entry goes to a direct
     * child of this line.
     */
    private ProfilingLine currentChild = null;

    public ProfilingLine(Object object, int methodId) {
        super(object, methodId);
    }

    public void setEntryTime(Object object, int methodId, long systemTime) {
        if (currentChild != null) {
            currentChild.setEntryTime(object, methodId, systemTime);
        } else {
            // getChildLine also sets currentChild, so later entries and exits are routed to this
            // child.
            ProfilingLine child = getChildLine(object, methodId);
            if (child != null)
                child.setEntryTime(systemTime);
        }
    }

    public void setExitTime(Object object, int methodId, long systemTime) {
        if (currentChild != null) {
            currentChild.setExitTime(object, methodId, systemTime);
            // The child's count of open entries is back to zero, which means its call returned.
            // Later calls at this depth start from this line again.
            if (currentChild.totalEntries == 0) {
                currentChild = null;
            }
        } else {
            // An exit is counted only when it matches this line's own pair. Any other exit that
            // reaches this point is ignored.
            if (equals(object, methodId)) {
                super.setExitTime(systemTime);
            }
        }
    }

    private ProfilingLine getChildLine(Object object, int methodId) {
        for (int i = 0; i < children.size(); i++) {
            ProfilingLine child = (ProfilingLine) children.get(i);
            if (child.equals(object, methodId)) {
                currentChild = child;
                return currentChild;
            }
        }
        currentChild = new ProfilingLine(object, methodId);
        children.add(currentChild);
        return currentChild;
    }

    public void print(int index, int level) {
        String margin = "";
        // Indents five spaces for each level beyond 1, so root lines printed at level 1 have no
        // margin.
        for (int i = 1; i < level; i++) {
            margin += "     ";
        }
        // Method ids from 0 to 4999 index the class's declared methods. Ids of 5000 or more index
        // the superclass's declared methods, offset by 5000. Negative ids are unknown. This is the
        // encoding produced by ProfilingManager.getMethodId.
        if (methodId >= 0 && methodId < 5000) {
            System.out.println(margin + index + ")" + classType.getName());
            System.out.println(margin + classType.getDeclaredMethods()[methodId].toString());
        } else if (methodId >= 5000) {
            System.out.println(margin + index + ")" + classType.getName());
            System.out.println(margin
                    + classType.getSuperclass().getDeclaredMethods()[methodId - 5000].toString());
        } else {
            System.out.println(margin + index + ")" + classType + " unkown method");
        }
        System.out.println(margin + "     TotalHit [" + totalHit + "] TotalTime [" + totalTime
                + "]");
        System.out.println(margin + "     Min [" + minTime + "] Max [" + maxTime + "] average ["
                + averageTime + "]");
        for (int i = 0; i < children.size(); i++) {
            ProfilingLine child = (ProfilingLine) children.get(i);
            // Children print one level deeper and are numbered from 0.
            child.print(i, level + 1);
        }
    }
}
