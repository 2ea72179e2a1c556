/*
 * Fixed set of arc roles, each a single shared instance compared with ==, whose anonymous subclass
 * decides how an arc's children are listed and counted. Roles that do not override fall back to
 * the defaults at the end, which report no children.
 */
package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.Collections;
import java.util.Iterator;

public class ArcRole {


	/**
	 * Lists every reference of the arc.
	 */
	public final static ArcRole FOCUS_NODE = new ArcRole() {
        Iterator getChildrenIterator(IArc arc) { return arc.getReferences().iterator(); }
        int getChildrenCount(IArc arc) { return (arc.getReferences().size()); }
        public String toString() { return "FOCUS_NODE"; }
	};
	
	/**
	 * Children are the arc's callers.
	 */
	public final static ArcRole STACK_NODE = new ArcRole() {
        Iterator getChildrenIterator(IArc arc) { return arc.getCallersIterator(); }
        int getChildrenCount(IArc arc) { return arc.getCallersCount(); }
        public String toString() { return "STACK_NODE"; }
	};

	public final static ArcRole CHIELD_NODE = new ArcRole() {
        // Children come from ArcIterator.getCalleesAndSelfIterator; the count walks that iterator
        // to the end, and skips the walk when the arc has no references at all.
        Iterator getChildrenIterator(IArc arc) { return ArcIterator.getCalleesAndSelfIterator(arc); }
        int getChildrenCount(IArc arc) {
        	if(arc.getReferences().size() == 0) {
        		return 0;
        	}
        	int i = 0;
			Iterator iter = getChildrenIterator(arc);
			while(iter.hasNext()) {
				iter.next();
				i++;
			}
			
			return i;
        }
        // The printed name is CHILD_NODE.
        public String toString() {return "CHILD_NODE";}
	};

	public final static ArcRole FAKE_NODE = new ArcRole() {
        Iterator getChildrenIterator(IArc arc) { return arc.getReferences().iterator(); }
        int getChildrenCount(IArc arc) { return (arc.getReferences().size()); }
        public String toString() { return "FAKE_NODE"; }
	};

	/**
	 * SELF_NODE and OVERHEAD keep the defaults below, so they report no children; OVERHEAD also
	 * keeps Object's toString.
	 */
	public final static ArcRole SELF_NODE = new ArcRole() {
		public String toString() { return "SELF_NODE"; }
	};
	
	public final static ArcRole OVERHEAD = new ArcRole();
	
    /*package*/ int getChildrenCount(IArc arc) {
    	return 0;
    }
	
    /*package*/ Iterator getChildrenIterator(IArc arc) {
		return Collections.EMPTY_LIST.iterator();
    }

}
