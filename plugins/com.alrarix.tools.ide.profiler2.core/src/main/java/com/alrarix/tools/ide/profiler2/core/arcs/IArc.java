/*
 * Declares a profiler call arc: a node in a call graph that reports timing and count statistics,
 * its source and binary position, an ArcValue, and iterators over callee and caller arcs. It also
 * supplies four shared comparators. Three of them compare arcs through their ArcValue, each under
 * a different equality rule, and SameComparator compares arcs by object identity. Whenever two
 * arguments are not equal, every comparator orders them by identity hash code rather than by any
 * natural order.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.Function;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * IArc is a call node which lives in a graph.
 */
public interface IArc extends Cloneable, IProfilerSourceElement {
    /**
     * Shared, stateless comparator instances. They take raw Object arguments, so a wrong argument
     * type shows up as ClassCastException at compare time rather than at compile time.
     */
    public static final Comparator LOCATION_COMPARE = new CallSiteComparator();
    public static final Comparator ENDS_COMPARE = new EndsComparator();
    public static final Comparator TO_COMPARE = new ToComparator();
    public static final Comparator SAME_COMPARE = new SameComparator();

    public abstract long getDeepTime();

    public abstract long getOwnTime();

    public abstract long getAverage();

    public abstract long getMax();

    public abstract long getMin();

    public abstract long getCount();

    public abstract Object clone();

    /**
     * The name of the arc. The name can show location in sources
     */
    public abstract String getName();

    public abstract int getSourceLine();

    public abstract String getSourceFileName();

    public abstract String getBinaryName();

    public abstract ArcValue getValue();

    /**
     * Iterator on ChildNode node
     */
    public Iterator getCalleesIterator();

    public int getCalleesCount();

    public Iterator getCallersIterator();

    public int getCallersCount();

    public abstract ArcRole getRole();

    public abstract List getReferences();

    public long getStartTimestamp();

    /**
     * Arcs with an equal call site compare as equal.
     */
    public static class CallSiteComparator implements Comparator {
        /**
         * Two IArc arguments recurse once with their ArcValues. Two ArcValues are equal when
         * equalCall reports a match, and are otherwise ordered by identity hash. A mix of IArc and
         * ArcValue, or any other type, throws ClassCastException.
         */
        public int compare(Object o1, Object o2) {
            if (o1 == o2) {
                return 0;
            }
            if (o1 instanceof IArc && o2 instanceof IArc) {
                IArc a1 = (IArc) o1;
                IArc a2 = (IArc) o2;
                return compare(a1.getValue(), a2.getValue());
            } else if (o1 instanceof ArcValue && o2 instanceof ArcValue) {
                ArcValue a1 = (ArcValue) o1;
                ArcValue a2 = (ArcValue) o2;
                if (a1.equalCall(a2)) {
                    return 0;
                }
                // Non-matching values get an order that depends only on the two objects, so it
                // stays fixed for as long as they live.
                return System.identityHashCode(a1) - System.identityHashCode(a2);
            } else {
                throw new ClassCastException();
            }
        }
    }

    /**
     * Equal when both ArcValues have the same target Function under Function.equals, which
     * compares Location references. A null target is never equal to anything but the identical
     * ArcValue, because o1 == o2 is the only earlier exit.
     */
    public static class ToComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 == o2) {
                return 0;
            }
            if (o1 instanceof IArc && o2 instanceof IArc) {
                IArc a1 = (IArc) o1;
                IArc a2 = (IArc) o2;
                return compare(a1.getValue(), a2.getValue());
            } else if (o1 instanceof ArcValue && o2 instanceof ArcValue) {
                ArcValue a1 = (ArcValue) o1;
                ArcValue a2 = (ArcValue) o2;
                Function to1 = a1.getTo();
                Function to2 = a2.getTo();
                if (to1 != null && to1.equals(to2)) {
                    return 0;
                }
                return System.identityHashCode(a1) - System.identityHashCode(a2);
            } else {
                throw new ClassCastException();
            }
        }
    }

    /**
     * Same shape as CallSiteComparator, but the equality test is ArcValue.equalEnds.
     */
    public static class EndsComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 == o2) {
                return 0;
            }
            if (o1 instanceof IArc && o2 instanceof IArc) {
                IArc a1 = (IArc) o1;
                IArc a2 = (IArc) o2;
                return compare(a1.getValue(), a2.getValue());
            } else if (o1 instanceof ArcValue && o2 instanceof ArcValue) {
                ArcValue a1 = (ArcValue) o1;
                ArcValue a2 = (ArcValue) o2;
                if (a1.equalEnds(a2)) {
                    return 0;
                }
                return System.identityHashCode(a1) - System.identityHashCode(a2);
            } else {
                throw new ClassCastException();
            }
        }
    }

    /**
     * Accepts only IArc pairs. Arcs are equal only when they are the same object, and an ArcValue
     * argument throws ClassCastException here, unlike in the other three comparators.
     */
    public static class SameComparator implements Comparator {
        public int compare(Object o1, Object o2) {
            if (o1 instanceof IArc && o2 instanceof IArc) {
                IArc a1 = (IArc) o1;
                IArc a2 = (IArc) o2;
                if (a2 == a1) {
                    return 0;
                }
                return System.identityHashCode(a1) - System.identityHashCode(a2);
            } else {
                throw new ClassCastException(IArc.class.toString());
            }
        }
    }
}
