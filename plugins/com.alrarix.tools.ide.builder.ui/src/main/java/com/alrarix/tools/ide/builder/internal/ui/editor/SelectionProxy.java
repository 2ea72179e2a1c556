package com.alrarix.tools.ide.builder.internal.ui.editor;

import java.util.Iterator;
import java.util.Vector;

import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;

/**
 * Provide a selectionprovider that proxies the selections of another selection
 * provider.
 * 
 * 
 */
public class SelectionProxy implements ISelectionChangedListener, ISelectionProvider {
    /**
     * The master whose selection this proxy mirrors; null means no master, so reads return null
     * and writes are dropped.
     */
    private ISelectionProvider realprovider;
    private Vector listeners = new Vector();
    private ISelection selection;

    /**
     * Listeners are notified in the order they were added, all with the same event object.
     */
    private void fireEvent(SelectionChangedEvent event) {
        Iterator iter = listeners.iterator();
        while (iter.hasNext()) {
            ISelectionChangedListener listener = (ISelectionChangedListener) iter.next();
            listener.selectionChanged(event);
        }
    }

    /**
     * The selection changed in the master selection provider.
     * 
     * @see org.eclipse.jface.viewers.ISelectionChangedListener#selectionChanged(org.eclipse.jface.viewers.SelectionChangedEvent)
     */
    public void selectionChanged(SelectionChangedEvent event) {
        // The master's event is forwarded unchanged, so listeners see the master provider as the
        // event source, not this proxy.
        fireEvent(event);
        selection = event.getSelection();
    }

    /**
     * Add a selection listener. If we already have it don't re-add it.
     * 
     * @see org.eclipse.jface.viewers.ISelectionProvider#addSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void addSelectionChangedListener(ISelectionChangedListener listener) {
        // Contains uses equals, so a listener added twice is still notified only once per change.
        if (listeners.contains(listener)) {
            return;
        }
        listeners.add(listener);
    }

    /**
     * Remove this listener (it may no longer exist which is ok).
     * 
     * @see org.eclipse.jface.viewers.ISelectionProvider#removeSelectionChangedListener(org.eclipse.jface.viewers.ISelectionChangedListener)
     */
    public void removeSelectionChangedListener(ISelectionChangedListener listener) {
        listeners.remove(listener);

    }

    /**
     * Get the current selection from the master provider
     * 
     * @see org.eclipse.jface.viewers.ISelectionProvider#getSelection()
     */
    public ISelection getSelection() {
        // With no master set there is nothing to report, so null is returned.
        if (realprovider != null) return realprovider.getSelection();
        return null;
    }

    /**
     * Without a master the request is dropped; the proxy keeps no selection of its own that could
     * be set.
     */
    public void setSelection(ISelection selection) {
        if (realprovider != null) {
            realprovider.setSelection(selection);
        }
    }

    /**
     * Set a new selectionprovider as the master. Removes the selection listener
     * from the old selection provider and adds it to the new provider. When
     * adding it also fires the selection change so listeners see the new
     * selection.
     * 
     * @param provider
     *            the new master selectionprovider.
     */
    public void setRealProvider(ISelectionProvider provider) {
        // Detaching from the old master first stops a replaced provider from still forwarding
        // changes through this proxy. Passing null leaves the proxy with no master and fires
        // nothing.
        if (realprovider != null) realprovider.removeSelectionChangedListener(this);
        realprovider = provider;
        if (provider != null) {
            realprovider.addSelectionChangedListener(this);
            selection = provider.getSelection();
            fireEvent(new SelectionChangedEvent(realprovider, selection));
        }
    }

}
