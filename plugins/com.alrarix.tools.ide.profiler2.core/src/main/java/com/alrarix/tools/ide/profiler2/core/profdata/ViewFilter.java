/*
 * Decides which call-graph arcs a profiler view shows, and trims each child list to a size limit.
 * A filter holds a list of model elements (binaries, shared libraries, source files), a focus
 * mode, row and tree-node limits, a percent threshold, and flags for unresolved and self nodes.
 * The entry point is filter, or getFilteredChildren for a root arc; it checks the parent's role,
 * keeps at most the tree-node limit of children, then tests each child with select. Rejected
 * children of an allowed role are summed into one "<filtered>" arc at the end. Setters for
 * elements, focus mode and counts call checkFreeze, and the three shared EMPTY_* presets are
 * frozen after setup.
 */
package com.alrarix.tools.ide.profiler2.core.profdata;

import com.alrarix.tools.ide.common.sessions.core.IQBinary;
import com.alrarix.tools.ide.common.sessions.core.IQModelNode;
import com.alrarix.tools.ide.common.sessions.core.IQSharedLibrary;
import com.alrarix.tools.ide.common.sessions.core.IQSourceFile;
import com.alrarix.tools.ide.profiler2.core.arcs.Arc;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcRole;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcValueCallPair;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcValueEntry;
import com.alrarix.tools.ide.profiler2.core.arcs.Freezable;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.core.arcs.TotalTimeComparator;
import com.alrarix.tools.ide.profiler2.core.db.Location;
import com.alrarix.tools.ide.profiler2.core.db.SourceFile;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.TreeSet;

public class ViewFilter extends Freezable {

	// available elements
	private final Collection EMPTY_ELS = Collections.EMPTY_LIST;

	/**
	 * An empty list means no binary or source-file restriction: isSelfVisible and isFiltered
	 * return early on size zero.
	 */
	private Collection/* <IQModelNode> */qelements;

	/**
	 * number of elements to be shown in the top table
	 */
	private int topN;

	/**
	 * Child limit used by filter; a value of zero or less disables trimming, because the eviction
	 * step requires n > 0.
	 */
	private int maxTreeNodesN;

	/**
	 * The focus modes are bit flags tested with & in isShowFocus, so NONE (0) never matches and a
	 * value of 3 would enable both callees and callers.
	 */
	public static final int SHOW_FOCUS_NONE = 0;

	public static final int SHOW_FOCUS_CALEES = 1;

	public static final int SHOW_FOCUS_CALERS = 2;
	private int showFocusMode;

	private boolean showUnresolved;
	/**
	 * Compared against the provider's local percent value after it is multiplied by 100, so it is
	 * on a 0–100 scale.
	 */
	private double percentThreshold = 0;

	private boolean showSelfNode = true;

	/**
	 * Each preset's instance initializer sets the mode before calling freeze, because
	 * setShowFocusMode itself calls checkFreeze.
	 */
	public static ViewFilter EMPTY_TABLE_FILTER = new ViewFilter() {
	    {
	        setShowFocusMode(ViewFilter.SHOW_FOCUS_NONE);
	        freeze();
        }
	};

	public static ViewFilter EMPTY_DIRECT_FILTER = new ViewFilter() {
        {
            setShowFocusMode(ViewFilter.SHOW_FOCUS_CALEES);
            freeze();
        }
	};

	public static ViewFilter EMPTY_REVERSE_FILTER = new ViewFilter() {
        {
            setShowFocusMode(ViewFilter.SHOW_FOCUS_CALERS);
            freeze();
        }
	};
	
	/**
	 * Defaults: no elements, table mode, 5000 top rows, 100 tree nodes per parent, unresolved
	 * names hidden, no threshold.
	 */
	public ViewFilter() {
		qelements = EMPTY_ELS;
		showFocusMode = SHOW_FOCUS_NONE;
		topN = 5000;
		maxTreeNodesN = 100;
		showUnresolved = false;
		this.percentThreshold = 0;
		showSelfNode = true;
	}

	/**
	 * The shared empty marker is kept as is; a non-empty list is copied so that later adds to the
	 * copy leave the source filter unchanged.
	 */
	public ViewFilter(ViewFilter fi) {
		if (fi.qelements == this.EMPTY_ELS) {
		    qelements = EMPTY_ELS;
		} else {
		    qelements = new ArrayList(fi.qelements);
		}
		this.showFocusMode = fi.showFocusMode;
		this.topN = fi.topN;
		this.maxTreeNodesN = fi.maxTreeNodesN;
		this.showUnresolved = fi.showUnresolved;
		this.percentThreshold = fi.percentThreshold;
		this.showSelfNode = fi.showSelfNode;
	}

	/**
	 * Arcs with a STACK or FOCUS role, or with an entry value, are visible outright; any other arc
	 * is visible if it or any callee reachable from it passes isSelfVisible. The map memoizes
	 * results and holds false while an arc is in progress, so cycles end: for A→B→A with neither
	 * matching, B sees A's in-progress false, and both end false.
	 */
	public boolean isElementVisible(IArc element,HashMap<IArc, Boolean> map) {	    
		if (element.getRole() == ArcRole.STACK_NODE) {
			return true;
		}
		
		if (element.getValue() instanceof ArcValueEntry) {
			return true;
		}

		if (element.getRole() == ArcRole.FOCUS_NODE) {
			return true;
		}

		if(map.get(element) != null) {
		    return map.get(element).booleanValue();
		}
		// mark as not visible while in progress so that cycles terminate
		map.put(element, false);
		if (isSelfVisible(element)) {
			map.put(element, true);
			return true;
		}

		// otherwise check if any the callees are visible
		Iterator iter = element.getCalleesIterator();
		while (iter.hasNext()) {
			IArc chi = (IArc) iter.next();
			if (isElementVisible(chi,map)) {
				map.put(element, true);
				return true;
			}
		}
		// False stays recorded only after every callee has failed. Early true returns replace the
		// in-progress entry with true.
		map.put(element, false);
		return false;
	}
	
	/**
	 * Starts a fresh memo map on every call, so results are not shared between calls.
	 */
	public boolean isElementVisible(IArc element) {
	    return this.isElementVisible(element, new HashMap());	
	}

	/**
	 * Only the binary test applies here; source-file elements in the list do not hide arcs on this
	 * path.
	 */
	private boolean isSelfVisible(IArc element) {
		boolean vis = true;

		if (qelements.size() == 0) {
			return true;
		}

		if (!isBinaryVisible(element.getBinaryName())) {
			return false;
		}

		return vis;
	}

	/**
	 * Matches by name against IQBinary and IQSharedLibrary elements. If the list holds none of
	 * those kinds, every binary passes. Example: with only a library named "x.so" in the list,
	 * binary "app" sets any to true, finds no match and returns false.
	 */
	private boolean isBinaryVisible(String binaryName) {
		boolean any = false;
		for (Iterator iter = qelements.iterator(); (iter.hasNext());) {
			IQModelNode element = (IQModelNode) iter.next();
			if (element instanceof IQBinary) {
				any = true;
				IQBinary bin = (IQBinary) element;
				if (bin.getName().equals(binaryName)) {
					return true;
				}
			}
			if (element instanceof IQSharedLibrary) {
				any = true;
				IQSharedLibrary bin = (IQSharedLibrary) element;
				if (bin.getName().equals(binaryName)) {
					return true;
				}
			}
		}
		if (any) {
			return false;
		}
		return true;
	}

	/**
	 * Same rule for IQSourceFile names; a null file counts as visible.
	 */
	private boolean isFileVisible(SourceFile file) {
		if(file == null) {
		    return true;
		}
	    boolean any = false;
		for (Iterator iter = qelements.iterator(); (iter.hasNext());) {
			IQModelNode element = (IQModelNode) iter.next();
			if (element instanceof IQSourceFile) {
				any = true;
				IQSourceFile src = (IQSourceFile) element;
				if (src.getName().equals(file.getName())) {
					return true;
				}
			}
		}
		if (any) {
			return false;
		}
		return true;
	}

	public final Collection getQelements() {
		return qelements;
	}

	/**
	 * The element lists are compared with equals, so order matters for ArrayLists, and the empty
	 * marker equals an empty ArrayList.
	 */
	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (!(obj instanceof ViewFilter)) {
			return false;
		}
		ViewFilter other = (ViewFilter) obj;
		if (this.topN != other.topN) {
			return false;
		}
		if (this.maxTreeNodesN != other.maxTreeNodesN) {
			return false;
		}
		if (showFocusMode != other.showFocusMode) {
			return false;
		}

		if (showUnresolved != other.showUnresolved) {
			return false;
		}

		if (percentThreshold != other.percentThreshold) {
			return false;
		}

		if (!other.qelements.equals(qelements)) {
			return false;
		}

		return true;
	}

	/**
	 * The threshold is scaled by 1000 and truncated, so 1.5 contributes 1500; equal thresholds
	 * always give equal contributions.
	 */
	@Override
	public int hashCode() {
		int h = 17;

		h = h * 37 + topN;
		h = h * 37 + maxTreeNodesN;
		h = h * 37 + showFocusMode;
		h = h * 37 + (int) (percentThreshold * 1000.0);
		h = h * 37 + (showUnresolved ? 1 : 0);

		h = h * 37 + qelements.hashCode();

		return h;
	}

	public int getTopCount() {
		return topN;
	}

	public int getMaxTreeNodes() {
		return maxTreeNodesN;
	}

	public final int getShowFocusMode() {
		return showFocusMode;
	}

	public void setShowFocusMode(int showFocusMode) {
		checkFreeze();
		this.showFocusMode = showFocusMode;
	}

	public boolean isShowFocus(int mode) {
		if ((this.showFocusMode & mode) != 0) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the shared frozen presets, not copies; any unknown id falls back to the table
	 * filter. To change settings, copy one with the copy constructor first.
	 */
	public static ViewFilter getByMode(String modeId) {
		ViewFilter filter;
		if ("reverseTree".equals(modeId)) {
			filter = ViewFilter.EMPTY_REVERSE_FILTER;
		} else 	if ("directTree".equals(modeId)) {
			filter = ViewFilter.EMPTY_DIRECT_FILTER;
		} else {
			filter = ViewFilter.EMPTY_TABLE_FILTER;
		}
		return filter;
	}

	/* ==================== start of delegation methods ================= */

	/**
	 * Adds the specified element to the filter elements.
	 * 
	 * @param o
	 *        element to add
	 * @return {@code true} if the elements changed as a result of the call
	 */
	public boolean addInElems(Object o) {
		// The first add replaces the immutable empty marker so that add can succeed.
		checkFreeze();
		if (qelements == this.EMPTY_ELS) {
			qelements = new ArrayList();
		}
		return qelements.add(o);
	}

	/**
	 * Adds all of the elements in the specified collection to the filter
	 * elements.
	 * 
	 * @param c
	 *        collection containing elements to be added
	 * @return {@code true} if the elements changed as a result of the call
	 */
	public boolean addAllInElems(Collection c) {
		checkFreeze();
		if (qelements == this.EMPTY_ELS) {
			qelements = new ArrayList();
		}
		return qelements.addAll(c);
	}

	/**
	 * Removes all of the filter elements.
	 */
	public void clearElems() {
		checkFreeze();
		qelements.clear();
	}

	/**
	 * Returns {@code true} if the filter elements contain the specified element.
	 * 
	 * @param o
	 *        element whose presence is to be tested
	 * @return {@code true} if the filter elements contain the specified element
	 */
	public boolean containsInElems(Object o) {
		return qelements.contains(o);
	}

	/**
	 * Returns an iterator over the filter elements.
	 * 
	 * @return an {@code Iterator} over the filter elements
	 */
	public Iterator iteratorElems() {
		return qelements.iterator();
	}

	/**
	 * Removes a single instance of the specified element from the filter
	 * elements, if it is present.
	 * 
	 * @param o
	 *        element to be removed, if present
	 * @return {@code true} if an element was removed as a result of this call
	 */
	public boolean removeFromElems(Object o) {
		checkFreeze();
		return qelements.remove(o);
	}

	/**
	 * Returns the number of filter elements.
	 * 
	 * @return the number of filter elements
	 */
	public int sizeElems() {
		return qelements.size();
	}

	/* ==================== end of delegation methods ================= */

	public final void setTopCount(int topN) {
		checkFreeze();
		this.topN = topN;
	}

	public final void setMaxTreeNodes(int n) {
		checkFreeze();
		this.maxTreeNodesN = n;
	}

	/**
	 * All four tests must pass. The unresolved-name test is relaxed under a thread entry. The
	 * recursive visibility walk runs last because it may traverse the whole callee graph.
	 */
	public boolean select(ValueProvider provider,Object parentElement, Object element) {
		IArc arc = (IArc)element;
		if(isVisibleForType((IArc) parentElement,arc) 
		        && ( isVisibleUnresolved(arc) || unresolvedRequired(parentElement,arc))
				&& isVisibleByThreshold(provider,arc) && isElementVisible(arc)) {
			return true;
		} 
		return false;
	}

	/**
	 * Keeps an unresolved arc that has at least one callee when its parent is an entry arc whose
	 * name starts with "Thread ", so a thread's subtree stays reachable when unresolved names are
	 * hidden.
	 */
	private boolean unresolvedRequired(Object parentElement, IArc arc) {
		if(arc.getCalleesCount() >= 1 && parentElement instanceof IArc) {
			IArc t = (IArc)parentElement;
			if(t.getValue() instanceof ArcValueEntry && t.getName().startsWith("Thread ")) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Entry arcs pass. Arcs with zero deep time pass when they are call pairs or have callees.
	 * Otherwise the provider value times 100 is compared by absolute size: with a threshold of
	 * 0.5, a value of 0.004 becomes 0.4 and the arc is hidden.
	 */
	public boolean isVisibleByThreshold(ValueProvider provider, IArc arc) {
	    if(arc.getValue() instanceof ArcValueEntry) 
	        return true;
	    if(arc.getDeepTime() == 0 && (arc.getValue() instanceof ArcValueCallPair || arc.getCalleesCount() >0)) 
	        return true;
		double localPercentValue = provider.getLocalPercentValue(arc)*100;
		if(Math.abs(localPercentValue) >= percentThreshold) {
			return true;
		}
		return false;
	}

	/**
	 * Names starting with "0x" count as unresolved and are hidden unless showUnresolved is set.
	 */
	public boolean isVisibleUnresolved(IArc arc) {
		if (showUnresolved) {
			return true;
		}
		if (arc.getValue().getToName().startsWith("0x")) {
			return false;
		}
		return true;
	}

	/**
	 * A FAKE parent allows any child. Table mode (NONE) hides everything else. A null child, which
	 * filter uses to test the parent alone, is allowed. Under a FOCUS parent, callees mode allows
	 * CHIELD and, when showSelfNode is set, SELF; callers mode allows STACK. Under a CHIELD
	 * parent, CHIELD, SELF (with the flag) and FOCUS are allowed. Under a STACK parent, only STACK
	 * is allowed.
	 */
	protected boolean isVisibleForType(IArc parent, IArc cur) {
		if (parent.getRole() == ArcRole.FAKE_NODE) {
			return true;
		}

		if (showFocusMode == ViewFilter.SHOW_FOCUS_NONE) {
			return false;
		}

		if (cur == null) {
			return true;
		}

		if (parent.getRole() == ArcRole.FOCUS_NODE) {
			if (isShowFocus(ViewFilter.SHOW_FOCUS_CALEES)) {
				if (cur.getRole() == ArcRole.CHIELD_NODE) {
					return true;
				}
				if (isShowFocus(ViewFilter.SHOW_FOCUS_CALEES)) {
					if (cur.getRole() == ArcRole.SELF_NODE && showSelfNode) {
						return true;
					}
				}
			}
			if (isShowFocus(ViewFilter.SHOW_FOCUS_CALERS)) {
				if (cur.getRole() == ArcRole.STACK_NODE) {
					return true;
				}
			}
			return false;
		}

		if (parent.getRole() == ArcRole.CHIELD_NODE) {
			if (cur.getRole() == ArcRole.CHIELD_NODE) {
				return true;
			}
			if (cur.getRole() == ArcRole.SELF_NODE && showSelfNode) {
				return true;
			}
			if (cur.getRole() == ArcRole.FOCUS_NODE) {
				return true;
			}
		}
		if (parent.getRole() == ArcRole.STACK_NODE) {
			if (cur.getRole() == ArcRole.STACK_NODE) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Keeps at most {@link #getMaxTreeNodes()} elements with the largest total
	 * time; the rest are accumulated into a "&lt;filtered&gt;" node.
	 */
	public Object[] filter(ValueProvider provider, Object parent, Object[] elements) {
		int size;

		// A null parent, or a non-FAKE parent in table mode, yields no children.
		if(parent == null || !isVisibleForType((IArc)parent, null)) {
		    return new Object[0];
		}
		
		size = elements.length;
		int n = getMaxTreeNodes();
		// The summary arc has the FOCUS role and an entry value. filterDirect adds it only when at
		// least one arc was counted into it.
		Arc filtered = Arc.createArc(new ArcValueEntry("<filtered>"),ArcRole.FOCUS_NODE);

		if (size >= 0 && size <= n) {
			return filterDirect(provider, parent, elements, filtered);
		}

		// Each time the set grows past n, its first element in comparator order is evicted and
		// counted. Example: with n = 100 and 150 children, 50 are evicted, and their count and
		// deep times go into the summary arc.
		TreeSet res1 = new TreeSet(new TotalTimeComparator());
		for (int i = 0; i < size; i++) {
		    IArc el;
			Object element = elements[i];
			res1.add(element);
			if (n > 0 && res1.size() > n) {
			    el = (IArc)res1.first();
			    res1.remove(el);
			    filtered.appendCount(1);
			    filtered.appendTime(el.getDeepTime());	
			}
		}

		return filterDirect(provider, parent, res1.toArray(), filtered);
	}
		
	/**
	 * Arcs rejected by select but allowed by role are counted into the summary. Arcs rejected by
	 * role are dropped without counting. A zero deep time still adds to the count but not to the
	 * time.
	 */
	private Object[] filterDirect(ValueProvider provider, Object parent,Object[] elements, Arc filtered) {
        int size = elements.length;
        ArrayList res = new ArrayList(size);
		for (int i = 0; i < size; i++) {
			IArc el;
			long total;
			Object element = elements[i];
			if (select(provider,parent, element)) {
				res.add(element);
			} else if(isVisibleForType((IArc)parent, (IArc)element)){
				el = (IArc)element;
				total = el.getDeepTime();
				filtered.appendCount(1);
				if(total != 0) {
				    filtered.appendTime(total);
				}
			}
		}
		if(filtered.getCount() > 0) {		    
			res.add(filtered);
		}
		return res.toArray();
	}

    /**
     * The root's references serve as its children.
     */
    public Object[] getFilteredChildren(ValueProvider provider, Arc rootArc) {
		return filter(provider, rootArc, rootArc.getReferences().toArray());
	}

	/**
	 * @return the showUnresolved
	 */
	public final boolean isShowUnresolved() {
		return showUnresolved;
	}

	/**
	 * @param showUnresolved the showUnresolved to set
	 */
	public final void setShowUnresolved(boolean showUnresolved) {
		this.showUnresolved = showUnresolved;
	}

	public final double getPercentThreshold() {
		return percentThreshold;
	}

	
	public final void setPercentThreshold(double percentThreshold) {
		this.percentThreshold = percentThreshold;
	}

	/**
	 * Returns true when the location is hidden. Unlike isSelfVisible, a location must pass both
	 * the binary test and the source-file test.
	 */
	public boolean isFiltered(Location loc) {
		if (qelements.size() == 0) {
			return false;
		}

		if (!isBinaryVisible(loc.getBinaryName())) {
			return true;
		}

		if(!isFileVisible(loc.getSourceFile()))
			return true;

		return false;
	}

	public boolean isShowSelfNode() {
		return showSelfNode;
	}

	public void setShowSelfNode(boolean showSelfNode) {
		this.showSelfNode = showSelfNode;
	}
	
}
