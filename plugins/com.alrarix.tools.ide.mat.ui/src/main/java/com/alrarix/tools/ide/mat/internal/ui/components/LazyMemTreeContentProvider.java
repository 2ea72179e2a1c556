/*
 * Feeds a virtual JFace tree whose top level is a MemoryEventInput and whose second level is the
 * children of grouped SQL events. Top-level rows that are not loaded get a placeholder and their
 * index is queued. One Eclipse Job then gathers all queued indexes into a single range, loads
 * enough events to cover it, and posts row replacements to the UI thread. Group nodes load their
 * children directly on the UI thread in updateElement, and child counts at both levels come from
 * updateChildCount, capped by the max_rows preference. The queue list is the lock for both the
 * queue and the updateJob field, and it is also the monitor the job waits on between rounds.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IMemoryGroupEvent;
import com.alrarix.tools.ide.mat.core.collection.impl.sql.ISqlMemoryGroupEvent;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import java.util.LinkedList;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.viewers.ILazyTreeContentProvider;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.PlatformUI;

public class LazyMemTreeContentProvider implements ILazyTreeContentProvider {

    protected TreeViewer viewer;
    protected MemoryEventInput input;
    protected LinkedList queue = new LinkedList();
    
    protected Job updateJob;
        
    /**
     * Runs rounds until one finds the queue empty; the wait at the end of each round lets closely
     * spaced requests pile up so the next round serves them together.
     */
    class UpdateJob extends Job {

        public UpdateJob(String name) {
            super(name);
        }

        public IStatus run(IProgressMonitor monitor) {
            try {
                while (true) {
                    
                    Integer minIndex = null;
                    Integer maxIndex = null;
                    synchronized(queue) {
                        if (queue.size() == 0) { // break out of the loop when queue is empty
                            // Cleared here, under the same lock schedulePopulate takes, so any
                            // request added after this point schedules a new job.
                            updateJob = null;
                            break;
                        }
                        // coalesce requests
                        while (queue.size() > 0) {
                            Integer x = (Integer) queue.removeFirst();
                            if (minIndex == null || minIndex.intValue() > x.intValue()) {
                                minIndex = x;
                            }
                            if (maxIndex == null || maxIndex.intValue() < x.intValue()) {
                                maxIndex = x;
                            }
                        }
                    }
                    if (minIndex == null || maxIndex == null) {
                        break;
                    }
                    final int index = minIndex.intValue();
                    // origMax is an exclusive end, and max extends the load to at least 21 rows
                    // past the start; with min 5 and max 9, origMax is 10 and max is 26.
                    final int origMax = maxIndex+1;
                    final int max = origMax < index+20+1 ? index+20+1 : origMax;
                    
                    try {
                        if (!input.isClosed()) {
                            // Passing the monitor lets cancelling the job stop the loading loop
                            // between events.
                            input.loadUpTo(max, monitor); 
                        }
                        if (input.isClosed()) {
                            final int size = input.getCurrentSize();
                            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    if (!viewer.getControl().isDisposed()) {
                                        // The input has run out, so the top-level child count
                                        // drops from the expected size to the real one.
                                        viewer.setChildCount(input,size);
                                    }
                                }
                            });
                        }                        
                    } catch (DataCollectionException e) {
                        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                            public void run() {
                                if (!viewer.getControl().isDisposed()) {
                                    viewer.replace(input,index, "Failed to load: "+e.getMessage());
                                }
                            }
                        });
                    }
                    
                    // A cancelled job exits without filling rows; the finally block still clears
                    // updateJob, so the next request schedules a new job.
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    
                    // only the requested range is replaced, the rest stays preloaded
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            if (!viewer.getControl().isDisposed()) {
                                // Only rows in the requested range that actually loaded are
                                // filled; with min 5, origMax 10 and 7 loaded events, rows 5 and 6
                                // are filled.
                                for(int i=index;i<origMax && i < input.getCurrentSize();i++) {                                    
                                    replaceElement(input,i);
                                    
                                    synchronized(queue) {
                                        // Removing filled indexes keeps requests that arrived
                                        // during this round from being loaded again in the next
                                        // one.
                                        queue.remove(new Integer(i));
                                    }
                                }
                            }
                        }
                    });
                    
                    // wait for new requests before the next round
                    synchronized(queue) {
                        try {
                            // Waits up to one second, or less if schedulePopulate notifies; if no
                            // request came in, the next round finds the queue empty and ends the
                            // job.
                            queue.wait(1000);
                        } catch (InterruptedException e) {
                            
                        }
                    }
                }
            } finally {
                synchronized (queue) {
                    // Clears the field only if it still refers to this job, so a job scheduled
                    // after this one gave up its slot is not lost.
                    if (updateJob == this) {
                        updateJob = null;
                    }
                }
            }
            return Status.OK_STATUS;
        }
        
    }
    
    /**
     * Reads the max_rows preference and falls back to 1000 when it is zero or negative.
     */
    protected int getMaxRows() {
        int i = MATUIPlugin.getDefault().getPreferenceStore().getInt("max_rows");
        if (i <= 0) i = 1000; 
        return i;
    }

    /**
     * A group shows at most getMaxRows children, e.g. 5000 events with the fallback limit give
     * 1000; the root uses the expected size, and any other element is a leaf. For groups and the
     * root, setChildCount is called only when the count changed.
     */
    public void updateChildCount(Object element, int currentChildCount) {
        if (element instanceof IMemoryGroupEvent) {
            IMemoryGroupEvent g = (IMemoryGroupEvent) element;
            int count = Math.min(g.size(),getMaxRows());
            if (count != currentChildCount) {
                viewer.setChildCount(element, count);
            }
        } else if (element instanceof MemoryEventInput) {
            int newCount = input.getExpectedSize();
            if (newCount != currentChildCount) {
                viewer.setChildCount(element, newCount);
            }
        } else {
            viewer.setChildCount(element,0);
        }        
    }

    private void schedulePopulate(int index) {
        synchronized (queue) {
            queue.add(new Integer(index));
            // Wakes a running job that is waiting at the end of its round so it picks up this
            // index early.
            queue.notify();
            if (updateJob == null) {
                updateJob = new UpdateJob("Updating Table Items");
                updateJob.schedule();
            }
        }       
    }

    public void updateElement(Object parent, int index) {
        if (parent instanceof MemoryEventInput) {
            if (index >= input.getCurrentSize()) {
                // put it on the job queue
                viewer.replace(parent,index, "Loading "+index+"...");
                // The placeholder comes first, so the row shows progress until the job replaces
                // it.
                schedulePopulate(index);
            } else {
                replaceElement(parent,index);
            }
        } else if (parent instanceof ISqlMemoryGroupEvent) {
            // populate the children of the group
            ISqlMemoryGroupEvent g = (ISqlMemoryGroupEvent) parent;
            // Group children are loaded synchronously on the UI thread, and indexes at or beyond
            // the capped size are ignored.
            g.populateChildren();
            
            int size = Math.min(g.size(),getMaxRows());
            if (index < size) {
                viewer.replace(parent,index, g.getChildren()[index]);
            }
        }
    }

    /**
     * Fills one top-level row and, for a group of more than one event, gives it a capped child
     * count so it can be expanded; a group of one stays a leaf.
     */
    protected void replaceElement(Object parent, int index) {
        Object obj = input.getElement(index);
        viewer.replace(parent,index, obj);
        if (obj instanceof ISqlMemoryGroupEvent) {
            ISqlMemoryGroupEvent g = (ISqlMemoryGroupEvent) obj;
            int count = Math.min(g.size(),getMaxRows());
            if (count > 1)
                viewer.setChildCount(g,count);
        }
    }

    public void dispose() {
        try {
            if (input != null)
                input.close();
        } catch (DataCollectionException e) {
            // don't care to know if we failed to close anymore
        }
    }

    public void inputChanged(Viewer v, Object oldInput, Object newInput) {
        if (newInput instanceof MemoryEventInput) {
            // Unlike the table provider, no count is set here; the tree asks for it through
            // updateChildCount.
            viewer = (TreeViewer) v;
            this.input = (MemoryEventInput)newInput;
        } else if (newInput == null) {
            // do nothing
        } else {
            throw new IllegalArgumentException();
        }
    }

    /**
     * No parent is reported for any element.
     */
    public Object getParent(Object element) {
        return null;
    }

}
