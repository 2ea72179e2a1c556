/*
 * Declares the queries a call-graph arc answers (timings, counts, source position, callers and
 * callees) and supplies four shared comparators that decide when two arcs or arc values count as
 * the same. Each comparator returns 0 only for a match and otherwise orders by identity hash code.
 * In a sorted collection built on one of them, matching entries therefore collapse into one, and
 * the rest keep an arbitrary per-run order.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.Function;

import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public interface IArc extends Cloneable, IProfilerSourceElement {
	/**
	 * The comparators hold no state, so one shared instance of each kind serves all callers.
	 */
	public static Comparator LOCATION_COMPARE = new IArc.CallSiteComparator();
	public static Comparator ENDS_COMPARE = new IArc.EndsComparator();
	public static Comparator TO_COMPARE = new IArc.ToComparator();
	public static Comparator SAME_COMPARE = new IArc.SameComparator();

	static class CallSiteComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			if (o1 == o2)
				return 0;
			if (o1 instanceof IArc && o2 instanceof IArc) {
				IArc a1 = (IArc) o1;
				IArc a2 = (IArc) o2;
				// Two arcs are compared through their values. An arc paired with a bare ArcValue,
				// or any other type, falls through to ClassCastException.
				return compare(a1.getValue(), a2.getValue());
			} else if (o1 instanceof ArcValue && o2 instanceof ArcValue) {
				ArcValue a1 = (ArcValue) o1;
				ArcValue a2 = (ArcValue) o2;

				if (a1.equalCall(a2))
					return 0;
				return System.identityHashCode(a1) - System.identityHashCode(a2);

			}
			throw new ClassCastException();
		}
	}

	static class EndsComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			if (o1 == o2)
				return 0;
			if (o1 instanceof IArc && o2 instanceof IArc) {
				IArc a1 = (IArc) o1;
				IArc a2 = (IArc) o2;
				return compare(a1.getValue(), a2.getValue());
			} else if (o1 instanceof ArcValue && o2 instanceof ArcValue) {
				ArcValue a1 = (ArcValue) o1;
				ArcValue a2 = (ArcValue) o2;

				// Delegates the match to the value's own end test, which for ArcValueFunction
				// means the same Function object.
				if (a1.equalEnds(a2))
					return 0;
				return System.identityHashCode(a1) - System.identityHashCode(a2);

			}
			throw new ClassCastException();
		}
	}

	/**
	 * Compares arcs only, by reference identity, ignoring their values; unlike the others it has
	 * no ArcValue branch, and it names IArc in its exception message.
	 */
	static class SameComparator implements Comparator {

		public int compare(Object o1, Object o2) {

			if (o1 instanceof IArc && o2 instanceof IArc) {
				IArc a1 = (IArc) o1;
				IArc a2 = (IArc) o2;
				if (a2 == a1)
					return 0;
				return System.identityHashCode(a1) - System.identityHashCode(a2);
			}
			throw new ClassCastException(IArc.class + "");
		}
	}

	static class ToComparator implements Comparator {

		public int compare(Object o1, Object o2) {
			if (o1 == o2)
				return 0;
			if (o1 instanceof IArc && o2 instanceof IArc) {
				IArc a1 = (IArc) o1;
				IArc a2 = (IArc) o2;
				return compare(a1.getValue(), a2.getValue());
			} else if (o1 instanceof ArcValue && o2 instanceof ArcValue) {
				ArcValue a1 = (ArcValue) o1;
				ArcValue a2 = (ArcValue) o2;
				Function to1 = a1.getTo();
				Function to2 = a2.getTo();
				// Only a non-null target function can match, so values with no function, such as
				// ArcValueEntry, never compare equal here unless they are the same object.
				if (to1 != null && to1.equals(to2))
					return 0;
				return System.identityHashCode(a1) - System.identityHashCode(a2);
			}
			throw new ClassCastException();
		}
	}

	long getDeepTime();

	long getOwnTime();

	long getAverage();

	long getMax();

	long getMin();

	long getCount();

	Object clone();

	String getName();

	int getSourceLine();

	String getSourceFileName();

	String getBinaryName();

	ArcValue getValue();

	Iterator getCalleesIterator();

	int getCalleesCount();

	Iterator getCallersIterator();

	int getCallersCount();

	ArcRole getRole();

	List getReferences();

	long getStartTimestamp();

}
