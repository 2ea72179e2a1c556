/*
 * Feeds a JFace tree viewer from the memory analysis model and keeps it current as the model
 * changes. The viewer calls getElements, getChildren, hasChildren and getParent to walk the
 * model's parents and elements. inputChanged stores the viewer and subscribes to the model's
 * change events once input appears. processDelta walks each event's delta tree and queues
 * refreshes onto the display thread through postRunnable. dispose unsubscribes and clears fViewer,
 * so pending and later work does nothing.
 */
package com.alrarix.tools.ide.mat.internal.ui.views;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMElementChangedListener;
import com.alrarix.tools.ide.mat.core.model.IMElementDelta;
import com.alrarix.tools.ide.mat.core.model.IMParent;
import com.alrarix.tools.ide.mat.core.model.MElementChangedEvent;

import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Control;

public class MElementContentProvider implements ITreeContentProvider,
        IMElementChangedListener {

    private static final Object[] NO_CHILDREN = new Object[0];

    /**
     * Set by inputChanged and cleared by dispose. The display-thread runnables read it, so they
     * check it for null before use.
     */
    protected StructuredViewer fViewer;

    public MElementContentProvider() {
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getChildren(java.lang.Object)
     */
    public Object[] getChildren(Object parentElement) {
        if (parentElement instanceof IMParent) {
            IMParent parent= (IMParent) parentElement;
            return parent.getChildren();
        }
        // An array input is treated as the list of top-level items, so the viewer can be given a
        // plain array instead of a model parent.
        if (parentElement instanceof Object[]) {
            return (Object[]) parentElement;
        }
        return NO_CHILDREN;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#getParent(java.lang.Object)
     */
    public Object getParent(Object element) {
        if (element instanceof IMElement) {
            IMElement mElememnt= (IMElement) element;
            return mElememnt.getParent();
        }

        return null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.ITreeContentProvider#hasChildren(java.lang.Object)
     */
    public boolean hasChildren(Object element) {
        if (element instanceof IMParent) {
            IMParent parent= (IMParent) element;
            return parent.hasChildren();
        }

        return false;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IStructuredContentProvider#getElements(java.lang.Object)
     */
    public Object[] getElements(Object inputElement) {
        return getChildren(inputElement);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#dispose()
     */
    public void dispose() {
        MATCorePlugin.getDefault().getModel().removeMElementChangedListener(this);
        fViewer= null;
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface.viewers.Viewer,
     *      java.lang.Object, java.lang.Object)
     */
    public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
        fViewer= (StructuredViewer) viewer;
        // Subscribing only on a null-to-non-null change, and unsubscribing only on the reverse,
        // keeps a single registration while the input swaps between non-null values.
        if (oldInput == null && newInput != null) {
        	MATCorePlugin.getDefault().getModel().addMElementChangedListener(this);
        } else if (oldInput != null && newInput == null) {
        	MATCorePlugin.getDefault().getModel().removeMElementChangedListener(this);
        }
    }

    //
    // IMElementChangedListener
    //
    public void elementChanged(final MElementChangedEvent event) {
        processDelta(event.getDelta());
    }

    /**
     * Processes a delta recursively.
     */
    protected void processDelta(IMElementDelta delta) {
        // Kind and flags are checked independently, so one delta can refresh its element and also
        // be handled as an add or a remove.
        int kind= delta.getKind();
        int flags= delta.getFlags();

        IMElement element= delta.getElement();

        // refresh the element when any of the flags 0x10, 0x8 or 0x1000 is set
        if (((flags & 0x10) != 0) || ((flags & 8) != 0))
        {
            postRefresh(element);

        } else {

            // Reached only when neither 0x10 nor 8 is set, so a delta triggers at most one refresh
            // from its flags. Flags 0x18 give one refresh, and so does 0x1000 alone.
            if ((flags & 0x1000) != 0) {
                postRefresh(element);
            }
        }

        // Kind 2 goes through postRemove and kind 1 through postAdd; both refresh the element's
        // parent. Other kinds do nothing here.
        if (kind == 2) {
            postRemove(element);

        }
        if (kind == 1) {
            // The parent is looked up now, while the delta is handled, whereas postRemove looks it
            // up later when its runnable runs.
            Object parent= getParent(element);
            postAdd(parent, element);
            
        }

        // Children are handled after their parent, so one event can queue several refreshes in the
        // order the deltas are visited.
        IMElementDelta[] affectedChildren= delta.getAffectedChildren();
        for (int i=0; i < affectedChildren.length; i++) {
            processDelta(affectedChildren[i]);
        }
    }

    private void postRefresh(final Object element) {
        postRunnable(new Runnable() {
            // The runnable runs later on the display thread, so the viewer and control are checked
            // again, because dispose may have run in between.
            public void run() {
                if (fViewer != null) {
                    Control ctrl= fViewer.getControl();
                    if (ctrl != null && !ctrl.isDisposed())
                        fViewer.refresh(element);
                }
            }
        });
    }

    private void postAdd(final Object parent, final Object element) {
        postRunnable(new Runnable() {
            public void run() {
                if (fViewer == null) {
                    return;
                }
                Control ctrl= fViewer.getControl();
                if (ctrl != null && !ctrl.isDisposed()) {
                    fViewer.refresh(parent);
                }
            }
        });
    }

    private void postRemove(final Object element) {
        postRunnable(new Runnable() {
            public void run() {
                if (fViewer == null) {
                    return;
                }
                Control ctrl= fViewer.getControl();
                if (ctrl != null && !ctrl.isDisposed()) {
                    Object parent= getParent(element);
                    fViewer.refresh(parent);
                    
                }
            }
        });
    }

    private void postRunnable(final Runnable r) {
        // asyncExec queues the work without blocking the notifier. Nothing is queued once the
        // provider or the control is disposed.
        StructuredViewer viewer= fViewer;
        if (viewer == null)
            return;
        Control ctrl= viewer.getControl();
        if (ctrl != null && !ctrl.isDisposed())
            ctrl.getDisplay().asyncExec(r);
    }

}
