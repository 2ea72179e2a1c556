/*
 * Mutable call-tree node holding an ArcValue, a role and a lazily created list of out-arcs that
 * mixes children, callers and other roles. Factory methods build instrumented or sampling
 * subclasses; merge and mergeOutArc fold another tree into this one, while adjustUnclosed and
 * removeOverhead walk callees recursively and rewrite deep times.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import com.alrarix.tools.ide.profiler2.core.db.Function;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

public abstract class Arc extends AbstractArc {

	/**
	 * Created on the first getReferences call; reset and copy set it back to null.
	 */
	protected ArrayList outArcs;

	protected ArcValue value;

	protected ArcRole role;

	protected Arc(ArcValue value, ArcRole role) {
		this.value = value;
		this.role = role;
		outArcs = null;
	}

	public static ArcInstrument createArc(ArcValue value, ArcRole role) {
		return new ArcInstrument(value, role);
	}

	public static ArcInstrument createArc(ArcValue value) {
		return createArc(value, ArcRole.CHIELD_NODE);
	}
	public static ArcSampling createArcSampling(ArcValue value, ArcRole role) {
		return new ArcSampling(value, role);
	}

	public static ArcSampling createArcSampling(ArcValue value) {
		return createArcSampling(value, ArcRole.CHIELD_NODE);
	}

	public static Arc createFakeArc() {
		return new ArcSampling(new ArcValueEntry("fake"), ArcRole.FAKE_NODE); //$NON-NLS-N$
	}

	public abstract void setCount(long l);

	public abstract void setMax(long max);

	public abstract void setMin(long min);

	public abstract void setDeepTime(long l);

	public static Arc copy(IArc o) {
		// The clone copies the reference list, which is then dropped, so the copy keeps value and
		// counters but has no children.
		Arc res = (Arc) o.clone();
		res.outArcs = null;
		return res;
	}

	public void addOutArc(IArc arc) {
		checkFreeze();
		getReferences().add(arc);
	}

	public abstract void appendCount(long count);

	public abstract void appendTime(long duration);

	public abstract void appendOwn(long ownTime);

	public void appendValues(IArc arc) {
		appendTime(arc.getDeepTime());
		appendCount(arc.getCount());
		appendOwn(arc.getOwnTime());
	}

	public Object clone() {
		final Arc na = (Arc) super.clone();
		if (outArcs != null) {
			na.outArcs = (ArrayList) outArcs.clone();
		}
		return na;
	}

	public boolean equalCall(AbstractArc other) {
		if (getValue().equalCall(other.getValue()))
			return true;
		return false;
	}

	public boolean equalEnds(AbstractArc other) {
		if (getValue().equalEnds(other.getValue()))
			return true;
		else
			return false;
	}

	public IArc getOutArc(int index) {
		return (IArc) getReferences().get(index);
	}

	public List getReferences() {
		if (outArcs == null)
			outArcs = new ArrayList();
		return outArcs;
	}

	/**
	 * Adds arc2's totals here; unless shallow, each callee of arc2 is merged in through
	 * mergeOutArc with shallow false, so the whole subtree is folded in.
	 */
	public void merge(IArc arc2, Comparator comp, boolean shallow) {
		appendValues(arc2);
		if (!shallow) {
			final Iterator iterator = arc2.getCalleesIterator();
			while (iterator.hasNext()) {
				IArc arc = (IArc) iterator.next();
				mergeOutArc(arc, comp, false);
			}
		}
	}

	public IArc mergeOutArc(IArc arc, Comparator comp, boolean shallow) {
		for (int i = 0, ii = getReferences().size(); i < ii; i++) {
			IArc x = getOutArc(i);
			// A reference matches only when the comparator returns 0 and the roles are the same
			// object; only the first match is used, and with none the incoming arc itself is
			// appended.
			if (comp.compare(x, arc) == 0
					&& x.getRole() == arc.getRole()) {
				if (x instanceof Arc) {
					// The match is cloned before merging so the existing node keeps its counters,
					// and the clone takes its slot; a match that is not an Arc is replaced by the
					// incoming arc.
					Arc xx = (Arc) x.clone();
					xx.merge(arc, comp, shallow);
					getReferences().set(i, xx);
					return xx;
				} else {
					getReferences().set(i, arc);
					return arc;
				}
			}
		}
		addOutArc(arc);
		return arc;
	}

	public void removeOutArc(IArc arc) {
		getReferences().remove(arc);
	}

	public long adjustUnclosed() {
		// A deep time of 0 is filled with the sum of the callees' adjusted deep times; callees
		// must be Arc instances. Example: callees 5 and 0, the 0 node having callees 3 and 4,
		// become 5 and 7, and this node gets 12.
		if (getDeepTime() == 0 && getCalleesCount() > 0) {
			long n = 0;
			for (Iterator iterator = getCalleesIterator(); iterator.hasNext();) {
				Arc element = (Arc) iterator.next();
				long res = element.adjustUnclosed();
				n += res;
			}
			setDeepTime(n);
			return n;
		} else {
			return getDeepTime();
		}
	}

	/**
	 * An arc whose target is root, compared by identity, returns its whole deep time; otherwise
	 * callee overhead is summed, subtracted from this deep time floored at 0, and returned.
	 * Example: deep 100 with callees returning 30 and 80 gives deep 0 and returns 110. Callees set
	 * to OVERHEAD drop out of later callee iteration.
	 */
	public long removeOverhead(Function root) {
		if (value.getTo() == root) {
			role = ArcRole.OVERHEAD;
			return getDeepTime();
		}
		if (getCalleesCount() > 0) {
			long sumOverhead = 0;
			for (Iterator iterator = getCalleesIterator(); iterator.hasNext();) {
				Arc element = (Arc) iterator.next();
				long total = element.getDeepTime();
				long over = element.removeOverhead(root);
				if (total == over && over != 0) {
					element.role = ArcRole.OVERHEAD;
				}
				sumOverhead += over;
			}
			long dt = getDeepTime();
			dt = dt - sumOverhead;
			if (dt < 0) {
				dt = 0;
			}
			setDeepTime(dt);
			return sumOverhead;
		} else {
			return 0;
		}
	}

	public void reset() {
		outArcs = null;
	}

	public abstract void setMaxStartTime(long startTime);

	public String toString() {
		String res = value.toString() + " " + getDeepTime() + "(" + getCount()
				+ ")";
		return res;
	}

	public ArcValue getValue() {
		return value;
	}

	public final ArcRole getRole() {
		return role;
	}

	public final void setRole(ArcRole role) {
		this.role = role;
	}

	/**
	 * Builds a fresh node of the same concrete kind carrying only the value, unwrapping ArcLazy
	 * and ArcWrapper recursively; any other type throws IllegalArgumentException.
	 */
	public static IArc copyValue(IArc o) {
		if (o instanceof ArcInstrument) {
			return new ArcInstrument(o.getValue());
		} else if (o instanceof ArcSampling) {
			return new ArcSampling(o.getValue());
		} else if (o instanceof ArcLazy) {
			ArcLazy oo = (ArcLazy) o;
			return copyValue(oo.getWrappedNode());
		} else if (o instanceof ArcWrapper) {
			ArcWrapper oo = (ArcWrapper) o;
			return copyValue(oo.getWrappedNode());
		}
		throw new IllegalArgumentException("finish this..." + o.getClass()); //$NON-NLS-N$
	}

	public void setValue(ArcValue value) {
		this.value = value;
	}

	public void setOwnTime(int selftime) {
	}
}
