/*
 * Helpers for JFace structured viewers: typed reads of the selection, lazy walks over a
 * TreeViewer's content provider, and automatic grey, or partial, check states for a
 * CheckboxTreeViewer. topDown walks a subtree in pre-order and bottomUp climbs through parents;
 * both cast the viewer's content provider to ITreeContentProvider. enableAutoGreyStates stores a
 * GreyStateListener on the tree under a data key. On each check change, that listener pushes the
 * new state down the subtree, then recomputes every ancestor with updateGreyState and reports each
 * change to the client listener. updateGreyStates recomputes the whole tree children-first.
 */
package com.alrarix.tools.utils.ui.jface;

import com.google.common.collect.AbstractIterator;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.collect.Iterators2;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TreeViewer;

public class ViewerUtil {

    /**
     * Each call to iterator() starts a fresh pre-order walk from the current input, so the result
     * follows later content changes; elements not of the given type are skipped.
     */
    public static <T> Iterable<? extends T> getContents(final TreeViewer tree, Class<T> type) {
        return Iterables.filter(new Iterable<Object>() {
            @Override
            public Iterator<Object> iterator() {
                return topDown(tree, tree.getInput());
            }
        },
        type);
    }

    // Pre-order walk of the tree starting at the given element (or at the roots if it is the input).
    private static Iterator<Object> topDown(final TreeViewer tree, Object from) {
        return new Iterator<Object>() {

            private final ITreeContentProvider contents;
            // Stack of sibling iterators, with the top at index 0; only iterators that still have
            // an element are pushed.
            private final List<Iterator<?>> stack = Lists.newArrayListWithExpectedSize(3);
            
            {
                this.contents = (ITreeContentProvider) tree.getContentProvider();
                // An identity comparison with the input decides the start: the input expands to
                // its root elements, while any other element is itself the only starting point.
                push(from == tree.getInput() ? contents.getElements(from) : new Object[] { from });
            }


            private void push(Object[] elements) {
                push(Arrays.asList(elements).iterator());
            }

            private void push(Iterator<?> iterator) {
                if (iterator.hasNext()) {
                    stack.add(0, iterator);
                }
            }

            private Iterator<?> top() {
                return stack.get(0);
            }

            private void pop() {
                stack.remove(0);
            }

            @Override
            public boolean hasNext() {
                boolean result = false;
                // Drops exhausted iterators until one still has an element or the stack is empty;
                // this is what moves the walk back up to the next sibling.
                while (!stack.isEmpty()) {
                    result = top().hasNext();
                    if (result) break;
                    
                    pop();
                }
                return result;
            }

            @Override
            public Object next() {
                if (!hasNext()) throw new NoSuchElementException();
                Object result = top().next();
                // Children are pushed after the element is taken, which gives pre-order: for root
                // A with children B and C, where B has child D, the walk yields A, B, D, C.
                if (contents.hasChildren(result)) {
                    push(contents.getChildren(result));
                }
                return result;
            }

            @Override
            public void remove() {
                throw new UnsupportedOperationException("remove"); //$NON-NLS-1$
            }
        };
    }

    // Walks from the given element up through its ancestors, the element itself included.
    private static Iterator<Object> bottomUp(final TreeViewer tree, Object from) {
        return new AbstractIterator<Object>() {

            @Override
            protected Object computeNext() {
                Object result;
                if (current != null) {
                    result = current;
                    current = contents.getParent(result);
                } else {
                    result = endOfData();
                }
                return result;
            }

            {
                this.contents = (ITreeContentProvider) tree.getContentProvider();
                this.current = from;
            }

            private Object current;
            private final ITreeContentProvider contents;
        };
    }

    
    private ViewerUtil() {
        // cannot instantiate Utility class.
    }


    private static final String GREY_STATE_LISTENER_KEY = "com.alrarix.tools.utils.ui:greyStateListener"; //$NON-NLS-1$
    
    
    /**
     * The listener is kept on the tree through setData. Enabling twice therefore adds no second
     * listener and keeps the first client listener, ignoring the new one. Disabling removes the
     * listener and clears the key, and does nothing if none was set.
     */
    public static <T> void enableAutoGreyStates(CheckboxTreeViewer tree, boolean enable, ICheckStateListener checkListener) {        
        ICheckStateListener listener = (ICheckStateListener) tree.getData(GREY_STATE_LISTENER_KEY);
        if (!enable) {
            if (listener != null) {
                tree.removeCheckStateListener(listener);                
                tree.setData(GREY_STATE_LISTENER_KEY, null);
            }
        } else if (listener == null) {
            listener = new GreyStateListener(checkListener);
            tree.setData(GREY_STATE_LISTENER_KEY, listener);
            tree.addCheckStateListener(listener);
        }
    }

    /**
     * Fires the client listener only when the check or grey flag actually changed. The event
     * reports checked for both CHECKED and PARTIAL_CHECKED.
     */
    static void updateGreyState(CheckboxTreeViewer tree, Object element, ICheckStateListener checkListener) {
        CheckState state = computeGreyState(tree, element);
        if (setCheckState(tree, element, state)) {
            if (checkListener != null) {
                checkListener.checkStateChanged(new CheckStateChangedEvent(tree, element, state != CheckState.UNCHECKED));
            }
        }
    }

    /**
     * Returns true if either the checked flag or the grayed flag had to change, and false when the
     * tree already matched the state.
     */
    public static boolean setCheckState(CheckboxTreeViewer tree, Object element, CheckState state) {
        boolean result = false;
        if (tree.getChecked(element) != state.isChecked()) {
            result = true;
            tree.setChecked(element, state.isChecked());
        }
        if (tree.getGrayed(element) != state.isGreyed()) {
            result = true;
            tree.setGrayed(element, state.isGreyed());
        }
        return result;
    }

    /**
     * A leaf with no children keeps its own checked flag as CHECKED or UNCHECKED. For a parent,
     * the first child sets the start state, and the loop stops once the result is PARTIAL_CHECKED.
     * Any greyed child, or a mix of checked and unchecked children, makes it partial. Example:
     * children checked, checked, unchecked give CHECKED, then CHECKED, then PARTIAL_CHECKED.
     */
    private static CheckState computeGreyState(CheckboxTreeViewer tree, Object element) {
        CheckState result;
        ITreeContentProvider contents = (ITreeContentProvider) tree.getContentProvider();
        Object[] children = contents.getChildren(element);
        if (children.length == 0) {
            result = tree.getChecked(element) ? CheckState.CHECKED : CheckState.UNCHECKED;
        } else {
            result =
                tree.getGrayed(children[0]) ? CheckState.PARTIAL_CHECKED : (tree.getChecked(children[0]) ? CheckState.CHECKED
                    : CheckState.UNCHECKED);
            for (int i = 1; result != CheckState.PARTIAL_CHECKED && i < children.length; i++) {
                
                if (tree.getGrayed(children[i])) {
                    result = CheckState.PARTIAL_CHECKED;
                } else if (tree.getChecked(children[i])) {
                    if (result == CheckState.UNCHECKED) result = CheckState.PARTIAL_CHECKED;
                } else {
                    if (result == CheckState.CHECKED) result = CheckState.PARTIAL_CHECKED;
                }
            }
        }
        return result;
    }

    /**
     * Only the client listener registered through enableAutoGreyStates is notified, and no
     * listener is notified if auto grey states are not enabled.
     */
    public static void updateGreyStates(CheckboxTreeViewer tree) {
        ITreeContentProvider contents = (ITreeContentProvider) tree.getContentProvider();
        ICheckStateListener listener = getClientListener(tree);
        for (Object next : contents.getElements(tree.getInput())) {
            updateGreyStateDepthFirst(tree, next, contents, listener);
        }
    }

    /**
     * Post-order, so children are settled before their parent, because computeGreyState reads the
     * children's current flags.
     */
    private static void updateGreyStateDepthFirst(CheckboxTreeViewer tree, Object element, ITreeContentProvider contents, ICheckStateListener listener) {
        for (Object next : contents.getChildren(element)) {
            updateGreyStateDepthFirst(tree, next, contents, listener);
        }
        updateGreyState(tree, element, listener);
    }

    private static ICheckStateListener getClientListener(CheckboxTreeViewer tree) {
        GreyStateListener greyState = (GreyStateListener) tree.getData(GREY_STATE_LISTENER_KEY);
        return greyState == null ? null : greyState.getClientListener();
    }

    public static <T> T getFirstSelection(StructuredViewer viewer, Class<T> type) {
        return getFirstSelection(viewer.getSelection(), type);
    }

    @SuppressWarnings("unchecked")
    public static <T> T getFirstSelection(ISelection selection, Class<T> type) {
        T result = null;
        IStructuredSelection sel = Reflector.tryCast(selection, IStructuredSelection.class);
        if (sel != null) {
            result = Iterators2.anyAdapter(sel.iterator(), type);
        }
        return result;
    }

    public static <T> Collection<? extends T> getSelection(StructuredViewer viewer, Class<T> type) {
        return getSelection(viewer.getSelection(), type);
    }

    /**
     * A non-structured selection gives an empty list. Otherwise the matching elements are copied
     * into an immutable list, so later selection changes do not affect the result.
     */
    public static <T> Collection<? extends T> getSelection(ISelection selection, Class<T> type) {
        Collection<T> result;
        IStructuredSelection sel = Reflector.tryCast(selection, IStructuredSelection.class);
        if (sel == null) {
            result = Collections.emptyList();
        } else {
            result = ImmutableList.copyOf(Iterators2.filterAdapters(sel.iterator(), type));
        }
        return result;
    }
    
    
    /**
     * The client listener it holds receives an event for each element whose flags this listener or
     * updateGreyState changes.
     */
    private static class GreyStateListener implements ICheckStateListener {

        
        GreyStateListener(ICheckStateListener clientListener) {
            this.clientListener = clientListener;
        }

        
        ICheckStateListener getClientListener() {
            return clientListener;
        }
        
        
        @Override
        public void checkStateChanged(CheckStateChangedEvent event) {
            
            CheckboxTreeViewer tree = (CheckboxTreeViewer) event.getCheckable();
            Object element = event.getElement();
            boolean checked = event.getChecked();
            
            // propagate the new state down to the whole subtree
            for (Iterator<?> iter = topDown(tree, element); iter.hasNext();) {
                Object next = iter.next();
                boolean fire = false;
                if (tree.getChecked(next) != checked) {                
                    tree.setChecked(next, checked);
                    fire = true;
                }
                if (tree.getGrayed(next)) {
                    tree.setGrayed(next, false);
                    fire = true;
                }
                if (fire && getClientListener() != null) {
                    getClientListener().checkStateChanged(new CheckStateChangedEvent(tree, next, checked));
                }
            }
            
            // recompute the grey state of the ancestors
            for (Iterator<?> iter = bottomUp(tree, element); iter.hasNext();) {
                Object next = iter.next();
                if (next != element) {
                    updateGreyState(tree, next, getClientListener());
                }
            }
        }
        
        
        private final ICheckStateListener clientListener;
    }
}
