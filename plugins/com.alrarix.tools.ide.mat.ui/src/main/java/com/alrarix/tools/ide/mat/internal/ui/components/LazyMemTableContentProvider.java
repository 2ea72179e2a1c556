/*
 * Feeds a virtual JFace table from a MemoryEventInput that loads events on demand. When the table
 * asks for a row that is not loaded yet, updateElement shows a placeholder and queues the index. A
 * single background thread drains the queue, loads events ahead of each request, and posts the
 * loaded rows back to the UI thread with asyncExec. The queue list also serves as the lock
 * guarding updateThread, so starting and clearing the worker cannot interleave. inputChanged must
 * run first, because it sets the viewer and input that every other method uses.
 */
package com.alrarix.tools.ide.mat.internal.ui.components;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;

import java.util.LinkedList;

import org.eclipse.jface.viewers.ILazyContentProvider;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerFilter;
import org.eclipse.ui.PlatformUI;

public class LazyMemTableContentProvider implements ILazyContentProvider {

    protected TableViewer viewer;
    protected MemoryEventInput input;
    /**
     * Raw list of Integer row indexes waiting to be loaded; all access is synchronized on it.
     */
    protected LinkedList queue = new LinkedList();
    
    protected Thread updateThread;
    
    /**
     * Processes queued indexes one at a time, oldest first, and ends as soon as it finds the queue
     * empty; schedulePopulate starts a fresh one when needed.
     */
    class UpdateRunnable implements Runnable {
        public void run() {
            try {
                while (true) {
                    
                    Integer rindex = null;
                    synchronized(queue) {
                        if (queue.size() == 0) // break out of the loop when queue is empty
                            break;
                        rindex = (Integer) queue.removeFirst();                
                    }
                    if (rindex == null)
                        break;
                    
                    final int index = rindex.intValue();
                    
                    try {
                        if (!input.isClosed()) {
                            // Reads 20 rows past the request so that neighbouring rows are already
                            // loaded when they are asked for; e.g. index 100 loads until the input
                            // holds 120 events, indexes 0 to 119.
                            input.loadUpTo(index+20, null);
                        }
                        // Once the iterator is exhausted the real count is known, so the table
                        // shrinks from the expected size to the loaded size.
                        if (input.isClosed()) {
                            final int size = input.getCurrentSize();
                            PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                                public void run() {
                                    // Each posted runnable checks for disposal because the table
                                    // may close between posting and running.
                                    if (!viewer.getControl().isDisposed()) {
                                        viewer.setItemCount(size);
                                    }
                                }
                            });
                        }
                    } catch (DataCollectionException e) {
                        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                            public void run() {
                                if (!viewer.getControl().isDisposed()) {
                                    viewer.replace("Failed to load: "+e.getMessage(), index);
                                }
                            }
                        });
                    }
                    
                    // The row is filled only if loading reached it; an index past the end of a
                    // short input keeps its placeholder until the item count shrinks.
                    if (index < input.getCurrentSize()) {
                        final Object obj = input.getElement(index);
                        PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                            public void run() {
                                if (!viewer.getControl().isDisposed()) {
                                    viewer.replace(obj, index);
                                }
                            }
                        });
                    }
                }
            } finally {
                // Cleared under the queue lock so schedulePopulate sees either a live thread or
                // null.
                synchronized (queue) {
                    updateThread = null;
                }
            }
        }
    }
    
    /**
     * Called by the virtual table for each row it needs to show; loaded rows are filled at once on
     * the UI thread, and other rows get a loading placeholder and go to the worker.
     */
    public void updateElement(int index) {
        if (index >= input.getCurrentSize()) {
            // put it on the job queue
            viewer.replace("Loading item "+index+"...", index);
            schedulePopulate(index);                 
        } else if (index < input.getCurrentSize()) {
            Object obj = input.getElement(index);
            viewer.replace(obj,index);
        }
    }

    private void schedulePopulate(int index) {
        synchronized (queue) {
            queue.add(new Integer(index));
            // A thread that is still set but no longer alive is replaced, which covers the gap
            // before its finally block clears the field.
            if (updateThread == null || !updateThread.isAlive()) {
                updateThread = new Thread(new UpdateRunnable(),"Updating Table Items");  
                updateThread.start();
            }
        }       
    }

    /**
     * Returns false as soon as any of the viewer's filters rejects the element, and true if all
     * accept or there are none.
     */
    public boolean select(Viewer v, Object parentElement, Object element) {
        // apply the viewer's filters by hand
        ViewerFilter[] filters = viewer.getFilters();
        for (int i=0;i<filters.length;i++) {
            ViewerFilter viewerFilter = filters[i];
            if (!viewerFilter.select(viewer,parentElement,element))
                return false;
        }
        
        return true;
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
            input = (MemoryEventInput) newInput;
            viewer = (TableViewer) v;
            
            // Starts with the expected count so the scrollbar reflects the full result before
            // anything is loaded.
            viewer.setItemCount(input.getExpectedSize());
                        
        } else if (newInput == null) {
            // do nothing
        } else {
            // Any input other than a MemoryEventInput or null is rejected.
            throw new IllegalArgumentException();
        }
    }

}
