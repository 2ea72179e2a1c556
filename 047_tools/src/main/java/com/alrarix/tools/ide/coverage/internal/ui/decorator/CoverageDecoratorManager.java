/*
 * Computes coverage decoration images (bit flags) and percentage labels for coverage elements,
 * serving cached results when present and otherwise computing them directly or queueing elements
 * whose data is not yet available. Up to five low-priority daemon workers take queued elements
 * through next(), compute a label and image, store them in resultCache and pendingUpdate, then
 * call decorated(). decorated() posts to the SWT display thread, which fires label-changed events
 * to each registered decorator and clears the cache once the queue is empty. This instance's
 * monitor guards the queue, while resultLock is taken around most cache and pending-set access.
 * Registering a decorator clears the shutdown flag; removing the last one shuts down and joins the
 * workers.
 */
package com.alrarix.tools.ide.coverage.internal.ui.decorator;

import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageMarkerManager;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;

public class CoverageDecoratorManager {
    /**
     * Cap on worker threads; queueForDecoration starts a new worker only while the thread list is
     * below this size.
     */
    private final int MAX_DECORATOR_THREADS = 5;

    //This represents the result of running a decoration calculation against an element
    //The label is used to decorate an element and the image is one of the decoration image states.
    class DecorationResult {
        String label;
        int image;

        public DecorationResult(String label, int image) {
            this.label = label;
            this.image = image;
        }
    }

    /**
     * Entries are short-lived: decorated() clears the whole map once awaitingDecoration is empty,
     * after which the find methods compute again.
     */
    Map resultCache = new HashMap();//maps elements to decoration results
    Object resultLock = new Object();
    /**
     * Used as a FIFO queue; next() removes from index 0.
     */
    List awaitingDecoration = new ArrayList();//Elements that are awaiting decoration
    /**
     * Checked together with awaitingDecoration so an element is never queued while it is waiting
     * or being computed.
     */
    Set workingSet = new HashSet();//Elemnts currently decorating
    Set pendingUpdate = new HashSet();//Elements that have been decorated and are awaiting ui update
    /**
     * Workers remove themselves when idle (outside shutdown), letting queueForDecoration start
     * replacements.
     */
    Vector decoratorUpdateThreadList = new Vector(MAX_DECORATOR_THREADS);
    boolean shutdown = false;

    /**
     * Created lazily by getDefault.
     */
    static CoverageDecoratorManager fManager;
    /**
     * Static list of registered decorators; removing the last one triggers shutdown().
     */
    private static List fDecorators = new ArrayList(1);

    CoverageDecoratorManager() {
    }

    /**
     * Returns a decorator image for an element
     * Element Status:
     *  Completely Covered
     *  Partially Covered
     *  Not Covered
     *  Unknown
     *  
     * Element Flags:
     *  Marks
     *  Out Of Sync
     **/
    public int findDecorationImageForElement(ICoverageElement element) {
        if (element == null)
            return 0;
        // Starts with the file-only flags; the coverage state (low three bits, COVERAGE_MASK) is
        // OR-ed in below, e.g. an out-of-sync, fully covered file gives 16 | 1 = 17.
        int image = 0;
        if (element instanceof ICoverageFile) {
            try {
                if (!((ICoverageFile) element).isInSync()) {
                    image |= CoverageImageDescriptor.OUT_OF_SYNC_FLAG;
                }
            } catch (CoreException e) {
                // A failed sync check is logged and the out-of-sync flag is left off.
                CoverageUIPlugin.log(e);
            }
            if (CoverageMarkerManager.getDefault().hasMarkers(element)) {
                image |= CoverageImageDescriptor.HAS_MARKERS_FLAG;
            }

        }

        DecorationResult decoration;
        // A cached worker result wins; its state is combined with the flags computed fresh above.
        synchronized (resultLock) {
            decoration = (DecorationResult) resultCache.get(element);
        }
        if (decoration == null) {
            float precent;
            ICoverageData cData = null;
            if (element instanceof ICoverageData)
                cData = (ICoverageData) element;
            // Elements without coverage data get only the flags, so no coverage overlay is drawn.
            if (cData == null)
                return image;
            try {
                // Data not ready: queue for background calculation and show UNKNOWN meanwhile; the
                // worker's later label event makes the viewer ask again and hit the cache.
                if (!cData.dataAvailable()) {
                    queueForDecoration(element);
                    return image | CoverageImageDescriptor.UNKNOWN;
                }
                try {
                    precent = cData.getCoverageTotal(null);
                    // NaN is detected with Float.equals because NaN == NaN is false; a NaN total
                    // leaves the state bits at 0, so drawBottomRight draws nothing.
                    if (new Float(precent).equals(new Float(Float.NaN))) {
                    } else if (precent == 1.0) {
                        image |= CoverageImageDescriptor.COMPLETELY_COVERED;
                    } else if (precent == 0.0) {
                        image |= CoverageImageDescriptor.NOT_COVERED;
                    } else {
                        image |= CoverageImageDescriptor.PARIALY_COVERED;
                    }
                } catch (Exception e) {
                    CoverageUIPlugin.log(e);
                    image |= CoverageImageDescriptor.UNKNOWN;
                }
            } catch (CoreException e) {
                CoverageUIPlugin.log(e);
                image |= CoverageImageDescriptor.UNKNOWN;
            }
            return image;

        }
        return image | decoration.image;

    }

    /**
     * Returns calculated decroator text for an element
     **/
    public String findDecorationTextForElement(Object element) {
        if (element == null)
            return "";
       
        DecorationResult decoration;
        synchronized (resultLock) {
            decoration = (DecorationResult) resultCache.get(element);
        }
        // No cached result: compute synchronously when data is available, otherwise queue it and
        // return the placeholder text from queueForDecoration.
        if (decoration == null) {
        	
        	
            float precent;
            String label = "";
            ICoverageData cData = null;
            if (element instanceof ICoverageData)
                cData = (ICoverageData) element;
            if (cData == null)
                return label;
            try {
                if (!cData.dataAvailable())
                    return queueForDecoration(element);
                precent = cData.getCoverageTotal(null);
                if (new Float(precent).equals(new Float(Float.NaN))) {
                    label = "No Data";
                } else {
                    // Formats the fraction as a percentage with up to two decimals, e.g. 0.4567
                    // becomes "45.67%".
                    label = MessageFormat.format("{0,number,#.##%}", new Float[] { new Float(precent) });
            }
            } catch (Exception e) {
                CoverageUIPlugin.log(e);
                // On failure the exception's message becomes the label, falling back to toString
                // when no localized message exists.
                label = e.getLocalizedMessage();
                if (label == null) {
                    label = e.toString();
                }
            }
            return label;
        }
        return decoration.label;

    }

    public static CoverageDecoratorManager getDefault() {
        // Lazy creation with no synchronization.
        if (fManager == null) {
            fManager = new CoverageDecoratorManager();
        }
        return fManager;
    }

    public void register(CoverageDecorator decorator) {
        fDecorators.add(decorator);
        shutdown = false;
    }

    public void deregister(CoverageDecorator decorator) {
        fDecorators.remove(decorator);
        if (fDecorators.size() == 0) {
            shutdown();
        }
    }

    /**
     * Synchronized on this instance so the membership checks and the add are atomic with respect
     * to next(); notify wakes one worker waiting there.
     */
    synchronized String queueForDecoration(Object element) {
        if (!awaitingDecoration.contains(element) && !workingSet.contains(element)) {
            if (decoratorUpdateThreadList.size() < MAX_DECORATOR_THREADS) {
                Thread decoratorUpdateThread = createDecoratorThread ();
                decoratorUpdateThreadList.add(decoratorUpdateThread);
                decoratorUpdateThread.start();
            }
            awaitingDecoration.add(element);
            notify();
        }
        return "Calculating coverage...";
    }

    /**
     * Waits at most two seconds for work; returns null on shutdown, on an empty queue after the
     * wait, or on interrupt, and otherwise moves the head element into workingSet.
     */
    synchronized ICoverageElement next() {
        try {
            if (shutdown)
                return null;
            if (!shutdown && awaitingDecoration.isEmpty()) {
                wait(2000);
            }
            if (shutdown)
                return null;
            if (awaitingDecoration.isEmpty()) {
                return null;
            }
            ICoverageElement element = (ICoverageElement) awaitingDecoration.remove(0);
            workingSet.add(element);
            return element;
        } catch (InterruptedException e) {
            return null;
        }
    }

    public void decorated() {
        if (!shutdown) {
            // Runs on the display thread; pendingUpdate is copied and cleared under resultLock so
            // elements added afterwards go into the next batch.
            Display.getDefault().asyncExec(new Runnable() {
                public void run() {
                    if (pendingUpdate.isEmpty())
                        return;
                    synchronized (resultLock) {
                        Object[] elements = pendingUpdate.toArray(new Object[pendingUpdate.size()]);
                        pendingUpdate.clear();
                        fireListeners(elements);
                        // Once nothing is queued the cache is dropped, so later find calls read
                        // fresh coverage totals.
                        if (awaitingDecoration.isEmpty())
                            resultCache.clear();
                    }
                }
            });
        }
    }

    /**
     * Each decorator gets its own event carrying the same elements; the empty handleException
     * swallows a failing listener so the others still run.
     */
    void fireListeners(Object[] elements) {

        for (int i = 0; i < fDecorators.size(); i++) {
            final CoverageDecorator l = (CoverageDecorator) fDecorators.get(i);
            final LabelProviderChangedEvent event = new LabelProviderChangedEvent(l, elements);
            Platform.run(new SafeRunnable() {
                public void run() {
                    l.postLabelEvent(event);
                }

                public void handleException(Throwable e) {
                }
            });
        }
    }

    private Thread createDecoratorThread () {
        Runnable decorationRunnable = new Runnable() {
            public void run() {
                while (true) {
                    ICoverageElement element = next();
                    // null means idle or shutdown; if work arrived meanwhile the loop continues,
                    // else the thread ends, leaving itself in the list during shutdown so
                    // shutdown() can join and remove it.
                    if (element == null) {
                        synchronized (CoverageDecoratorManager.this) {
                            if (!shutdown && !awaitingDecoration.isEmpty())
                                continue;
                            if (!shutdown) {
                                decoratorUpdateThreadList.remove(Thread.currentThread());
                            }
                        }
                        return;
                    }

                    DecorationResult result;
                    boolean elementIsCached = true;
                    //This block will check to see if the element's image has already been resolved
                    //in order to prevent double work
                    synchronized (resultLock) {
                        // Already cached by another worker: just mark it for a UI update and skip
                        // recomputation.
                        elementIsCached = resultCache.containsKey(element);
                        if (elementIsCached) {
                            pendingUpdate.add(element);
                            workingSet.remove(element);
                        }
                    }

                    if (!elementIsCached) {
                        float precent;
                        String label = "";
                        int image = 0;
                        try {
                            ICoverageData cData = null;
                            if (element instanceof ICoverageData)
                                cData = (ICoverageData) element;
                            if (cData != null) {
                                // Same rules as the find methods, except a NaN total yields "No
                                // Data" with image 0.
                                precent = cData.getCoverageTotal(null);
                                if (new Float(precent).equals(new Float(Float.NaN))) {
                                    label = "No Data";
                                } else {
                                    label = MessageFormat.format("{0,number,#.##%}", new Float[] { new Float(precent) });
                                    if (precent == 1.0) {
                                        image = CoverageImageDescriptor.COMPLETELY_COVERED;
                                    } else if (precent == 0.0) {
                                        image = CoverageImageDescriptor.NOT_COVERED;
                                    } else {
                                        image = CoverageImageDescriptor.PARIALY_COVERED;
                                    }

                                }
                            }
                        } catch (Exception e) {
                            CoverageUIPlugin.log(e);
                            label = e.getLocalizedMessage();
                            if (label == null) {
                                label = e.toString();
                            }
                            // Any failure stores UNKNOWN so the element still gets a state
                            // overlay.
                            image = CoverageImageDescriptor.UNKNOWN;
                        }

                        result = new DecorationResult(label, image);
                        if (result != null) {
                            synchronized (resultLock) {
                                resultCache.put(element, result);
                                //Once added for an update result should be added to the pending update
                                //mapping so we know which elements we need to force update.
                                pendingUpdate.add(element);
                                workingSet.remove(element);
                            }
                        }
                    }
                    // Batches UI refreshes: flush when the queue is drained or more than five
                    // elements are pending; the queue is read here without the monitor.
                    if (awaitingDecoration.isEmpty() || pendingUpdate.size() > MAX_DECORATOR_THREADS)
                        decorated();
                }
            }
        };
        Thread decoratorUpdateThread = new Thread(decorationRunnable, "Coverage Decoration");
        // Daemon so idle workers do not keep the JVM alive; minimum priority keeps them behind UI
        // work.
        decoratorUpdateThread.setDaemon(true);
        decoratorUpdateThread.setPriority(Thread.MIN_PRIORITY);
        return decoratorUpdateThread;
    }

    void shutdown() {
        synchronized (this) {
            // Setting the flag and calling notifyAll under the monitor makes workers waiting in
            // next() return null and exit.
            shutdown = true;
            notifyAll();
        }
        try {
            Iterator iter = decoratorUpdateThreadList.iterator();
            Thread decoratorUpdateThread;
            while (iter.hasNext()) {
                decoratorUpdateThread = (Thread) iter.next();
                decoratorUpdateThread.join();
                iter.remove();
            }
        } catch (InterruptedException e) {
            // Restores the interrupt status and drops the remaining threads without joining them.
            Thread.currentThread().interrupt();
            decoratorUpdateThreadList.clear();
        }
    }

}
