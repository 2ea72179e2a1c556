package com.alrarix.tools.ide.SystemProfiler.ui;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceElementFilter;

import java.util.WeakHashMap;

import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;

/** 
 * This class is an ViewerFilter  that the viewers can use to filter out
 * trace elements, such as processes, threads, irqs and handlers. 
 */ 
public class ElementViewerFilter extends ViewerFilter implements
        ITraceElementFilter {
    /**
     * Keys are excluded leaf elements and the values are only a marker. Weak keys let an entry
     * vanish once the element is no longer referenced elsewhere.
     */
    WeakHashMap exclude_list = new WeakHashMap();
    /**
     * Marker value stored for each excluded element.
     */
    public final String yes = "yes";

    /**
     * Wrapper routine
     * 
     * @param element
     *            The trace element we are going to ask whether it is filtered.
     * @return The test if this element should be in the viewer.
     */
    public synchronized boolean select(ITraceElement element) {
        // With nothing excluded, everything is kept without walking any children.
        if (exclude_list.isEmpty()) {
            return true;
        }

        if (exclude_element(element)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * This gets queried by the viewer to decide whether this specific item
     * should be shown. Events are judged by their owner element.
     */
    public synchronized boolean select(Viewer viewer, Object parent,
            Object element) {
        if (element instanceof ITraceElement) {
            return select((ITraceElement) element);
        } else if (element instanceof TraceEvent) {
            element = ((TraceEvent) element).getOwner();
            return select((ITraceElement) element);
        } else {
            return true;
        }
    }

    /**
     * * This routine traverse all the children of the element until it finds a
     * leaf. If the leaf is appended in the exclude list, we return true.
     * 
     * @param el
     *            The element to check for exclude.
     * @return TRUE if the element should be excluded, all its children are
     *         excluded.
     */
    private boolean exclude_element(ITraceElement el) {
        // An element counts as excluded only if every leaf beneath it is excluded. A parent with
        // one visible leaf stays visible.
        ITraceElement[] kids = el.getChildren();
        if ((kids == null) || (kids.length == 0)) {
            // Ok we have a leaf, is this leaf in the exclude list?
            if (exclude_list.get(el) != null) {
                return true;
            } else {
                return false;
            }
        } else {
            for (int i = 0; i < kids.length; i++) {
                if (!exclude_element(kids[i])) {
                    return false;
                }
            }

            return true;
        }
    }

    /**
     * Excludes the given element, or all of its leaf descendants if it has
     * children.
     */
    public synchronized void addFilteredOutElement(ITraceElement el) {
        addFilteredElement(exclude_list, el);
    }

    public synchronized void removeFilteredOutElement(ITraceElement el) {
        removeFilteredElement(exclude_list, el);
    }

    public synchronized void clearFilteredOutElements() {
        exclude_list.clear();
    }

    /**
     * This allows other filter classes to figure out what currently is being
     * excluded.
     * 
     * @return The array of the elements that are currently being filtered out.
     */
    public synchronized ITraceElement[] getFilteredOutElements() {
        // Only leaves appear in the result, because parents are never stored themselves.
        ITraceElement[] ret = (ITraceElement[]) exclude_list.keySet().toArray(
                new ITraceElement[0]);
        return ret;
    }

    /*
     * Puts the leaf elements below el (or el itself if it is a leaf) into
     * the given exclude list.
     */

    private synchronized void addFilteredElement(WeakHashMap list,
            ITraceElement el) {
        // Recursion goes through the public method, which re-enters the same monitor. Java allows
        // this, so it does not deadlock.
        ITraceElement[] kids = el.getChildren();

        if ((kids != null) && (kids.length != 0)) {
            for (int i = 0; i < kids.length; i++) {
                addFilteredOutElement(kids[i]);
            }
            return;
        } else {
            // add this exclude.
            list.put(el, yes);
        }

    }

    /**
     * Removing a parent removes all of its leaves. Removing an element that is not in the list
     * does nothing.
     */
    private synchronized void removeFilteredElement(WeakHashMap list,
            ITraceElement el) {
        ITraceElement[] kids = el.getChildren();
        if ((kids != null) && (kids.length != 0)) {
            for (int i = 0; i < kids.length; i++) {
                removeFilteredElement(list, kids[i]);
            }
            return;
        } else {
            // remove this exclude.
            list.remove(el);
        }
    }

}
