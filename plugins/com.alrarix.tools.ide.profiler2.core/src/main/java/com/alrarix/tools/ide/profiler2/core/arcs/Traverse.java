package com.alrarix.tools.ide.profiler2.core.arcs;

import java.util.Collection;
import java.util.Iterator;
import java.util.Stack;

/**
 * This is a depth-first walk over arcs. processNode decides for each node whether its callees are
 * visited.
 */
public abstract class Traverse {

    /**
     * Each element of newRoots is walked against every arc in origRoots.
     */
    protected void traverse(Collection origRoots, Collection newRoots, Stack parents) {
        Iterator iter = newRoots.iterator();
        while (iter.hasNext()) {
            Object data = iter.next();
            traverse(origRoots, data, parents);
        }
    }

    protected void traverse(Collection origRoots, Object cur, Stack parents) {
        Iterator iter = origRoots.iterator();
        while (iter.hasNext()) {
            IArc chi = (IArc) iter.next();
            traverse(chi, cur, parents);
        }
    }

    protected void traverse(Iterator childrenIterator, Object cur, Stack parents) {
        Iterator iter = childrenIterator;
        while (iter.hasNext()) {
            IArc chi = (IArc) iter.next();
            traverse(chi, cur, parents);
        }
    }

    protected void traverse(IArc orig, Object cur, Stack parents) {
        if (processNode(orig, cur, parents)) {
            // Guards against cycles: an arc already on the current path is not descended into
            // again, so recursive call graphs still terminate.
            if (!parents.contains(orig)) {
                // Push and pop keep parents equal to the path from the root. contains scans the
                // stack, so the cost grows with depth.
                parents.push(orig);
                traverse(orig.getCalleesIterator(), cur, parents);
                parents.pop();
            }
            // This runs whenever processNode returned true, including when the children were
            // skipped because of a cycle.
            processNodeAfter(orig, cur, parents);
        }

    }

    protected void traverse(IArc orig, Collection newRoots, Stack parents) {
        Iterator iter = newRoots.iterator();
        while (iter.hasNext()) {
            Object data = iter.next();
            traverse(orig, data, parents);
        }
    }

    /**
     * Goes after process children.
     * @param node current node
     * @param cur current result data
     * @param parents stack of parents arcs
     */
    protected void processNodeAfter(IArc node, Object cur, Stack parents) {
    }

    /**
     * Shoudl return false to stop perform traverse on children nodes. Othwerwise traverse goes down
     * @param node current node
     * @param cur current result data
     * @param parents stack of parents arcs
     * @return true to continue traverse children, false to not perform traverse on children
     */
    protected abstract boolean processNode(IArc node, Object cur, Stack parents);

}
