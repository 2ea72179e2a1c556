/*
 * Computes coverage decorations, as image flag bits and percentage text, answering from a result
 * cache, directly from a ready summary, or by queuing the element for background threads.
 * queueForDecoration adds elements to awaitingDecoration and starts up to five low-priority daemon
 * workers. Each worker pulls elements through next(), which moves them into workingSet, then
 * computes a DecorationResult, caches it and adds the element to pendingUpdate. decorated() then
 * hops to the UI thread, notifies every registered decorator with the pending elements and clears
 * the cache once the queue is empty. The singleton shuts down and joins its workers when the last
 * decorator deregisters.
 */
package com.alrarix.tools.ide.coverage.internal.ui.decorator;

import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageSummary;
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
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.jface.util.SafeRunnable;
import org.eclipse.jface.viewers.LabelProviderChangedEvent;
import org.eclipse.swt.widgets.Display;

public class CoverageDecoratorManager {
    /**
     * Cached decoration for one element: the label text and the image flag bits.
     */
    class DecorationResult {
        String label;
        int image;
        public DecorationResult(String label, int image) {
            this.label = label;
            this.image = image;
        }
    }

    /**
     * Specifies the maximum number of threads that may be spawned to calculate 
     * decoration information
     */
    private static final int MAX_DECORATOR_THREADS =5;
    
    /**
     * Block count calculation flag; currently disabled.
     */
    private static final boolean CALCULATE_BLOCKS = false;
        
    /**
     * A map of coverage elements to DecorationResult. Cleared after decoration of 
     * each element (redecoration) when no more elements are waiting to be decorated.
     */
    Map resultCache = new HashMap();
    
    /**
     * A lock for the result cache and pending update list.
     */
    Object resultLock = new Object();
    
    /**
     * Inputs which are to be decorated.
     */
    List awaitingDecoration = new ArrayList();

    
    /**
     * Inputs currently being decorated.
     */
    Set workingSet = new HashSet();
    
    /**
     * Inputs on which updates need to be posted
     */
    Set pendingUpdate = new HashSet();
    
    /**
     * Currently executing decoration threads.
     */
    Vector decoratorUpdateThreadList = new Vector(MAX_DECORATOR_THREADS);
    
    /**
     * True when manager is shutdown
     */
    boolean shutdown = false;

    /**
     * Singleton instance
     */
    static CoverageDecoratorManager fManager;
    
    /**
     * Registered decorators that receive label-change events; static, and shared through the
     * singleton.
     */
    private static List fDecorators = new ArrayList(1);
    
    CoverageDecoratorManager() {
    }
    
    /**
     * Returns decoration image flags.
     * Non zero values indicate an image should be decorated
     * 
     * @param element coverage element
     * @return image flags, non-zero indicates an image is needed for this element
     */
    public int findDecorationImageForElement(ICoverageElement element) {
        if (element == null ) return 0;
        int image = 0;
        
        // out of sync flag (0x10) for files not of type 16
        if (element instanceof ICoverageFile && ((ICoverageFile)element).getType() != 16) {
            try {
                if (!((ICoverageFile)element).isInSync()) {
                    // Bit 0x10 is set independently of the coverage bits, so it combines with any
                    // of them; if the check throws, the error is logged and the bit stays unset.
                    image |= 0x10;
                }
            }
            catch (CoreException e) {
                CoverageUIPlugin.log(e);
            }            
        }
        
        DecorationResult decoration;
        synchronized (resultLock) {
            decoration = (DecorationResult)resultCache.get(element);
        }
        
        // On a cache miss the result is computed on the calling thread when a summary is ready,
        // and nothing is stored in the cache here.
        if (decoration == null) {
            ICoverageData cData = null;
            if (element instanceof ICoverageData)
                cData = (ICoverageData)element;
            
            if (cData == null)
                return image;
            
            try {                
                // Without a summary the element is queued for background calculation, and flag 4
                // marks it as pending.
                if (!cData.summaryAvailable()) {
                    queueForDecoration(element);
                    return image | 4;
                }  
                
                ICoverageSummary summary = cData.getCoverageSummary(null);
                float percent = calculateCoverage(summary);
                
                // Float.equals is used because NaN == NaN is false, while Float.equals treats two
                // NaNs as equal. A non-NaN value sets 1 for exactly full, 3 for exactly zero and 2
                // for anything between, so 0.75 gives 2.
                if (!new Float(percent).equals(new Float(Float.NaN))) {
                    if (percent == 1f) {
                        image |= 1;
                    }
                    else if (percent == 0f) {
                        image |= 3;
                    }
                    else {
                        image |= 2;
                    }
                }
            }
            catch (CoreException e) {
                CoverageUIPlugin.log(e);
                // Failure to read the summary sets flag 8 instead of a coverage bit.
                image |= 8;                
            }
            return image;
        }
        else {
            // A cached result's flags are combined with the out-of-sync bit computed above.
            return image | decoration.image;            
        }
    }
    
    /**
     * Returns coverage text decorator 
     * 
     * @param element coverage element
     * @return text to decorate for this element
     */
    public String findDecorationTextForElement(Object element) {
        if (element == null)
            return ""; //$NON-NLS-1$
        
        DecorationResult decoration;
        synchronized (resultLock) {
            decoration = (DecorationResult)resultCache.get(element);
        }
        
        if (decoration == null) {
            String label = ""; //$NON-NLS-1$
            
            ICoverageData cData = null;
            if (element instanceof ICoverageData)
                cData = (ICoverageData)element;
            
            if (cData == null)
                return label;
            
            try {
                if (!cData.summaryAvailable()) {
                    // While the summary is unavailable the element is queued and the placeholder
                    // text is returned, matching flag 4 on the image path.
                    return queueForDecoration(element);
                }
                
                ICoverageSummary summary = cData.getCoverageSummary(null);
                float percent = calculateCoverage(summary);
                
                if (new Float(percent).equals(new Float(Float.NaN))) {
                    label = "No Data";
                }
                else {
                    // The pattern renders a fraction as a percentage with up to two decimals, so
                    // 0.75 becomes "75%" and one third becomes "33.33%".
                    label = MessageFormat.format("{0,number,#.##%}", new Float[]{new Float(percent)}); //$NON-NLS-1$
                }
            }
            catch (Exception e) {
                CoverageUIPlugin.log(e);
                // Any exception becomes the label text, falling back to toString when there is no
                // localized message.
                label = e.getLocalizedMessage();
                if (label == null)
                    label = e.toString();
            }
            return label;
        }
        else {
            return decoration.label;
        }
    }
    
    /**
     * Lazily creates the shared instance on first call.
     */
    public static CoverageDecoratorManager getDefault() {
        if (fManager == null)
            fManager = new CoverageDecoratorManager();
        return fManager;
    }
    
    public void register(CoverageDecorator decorator) {
        fDecorators.add(decorator);
        // Registering clears the shutdown flag, so queueing can start workers again after an
        // earlier shutdown.
        shutdown = false;
    }
    
    public void deregister(CoverageDecorator decorator) {
        fDecorators.remove(decorator);
        // When the last decorator leaves, the manager stops and joins its workers.
        if (fDecorators.size() == 0)
            shutdown();
    }
    
    synchronized String queueForDecoration(Object element) {
        // An element already queued or being calculated is not queued twice, though the
        // placeholder text is still returned.
        if (!awaitingDecoration.contains(element) && !workingSet.contains(element)) {            
            // A new thread starts only while fewer than five are listed; otherwise the element
            // waits for an existing worker.
            if (decoratorUpdateThreadList.size() < MAX_DECORATOR_THREADS) {
                Thread decoratorUpdateThread = createDecoratorThread();
                decoratorUpdateThreadList.add(decoratorUpdateThread);
                decoratorUpdateThread.start();
            }
            
            awaitingDecoration.add(element);
            // Wakes one worker waiting in next() so it picks up the new element without waiting
            // out its timeout.
            notify();
        }        
        return "Calculating coverage...";
    }
    
    /**
     * Hands a worker the next queued element and moves it into workingSet. It returns null on
     * shutdown, on interruption, or when the queue is still empty after waiting.
     */
    synchronized ICoverageElement next() {
        try {
            if (shutdown)
                return null;
            if (!shutdown && awaitingDecoration.isEmpty()) {
                // Waits up to two seconds for a notify from queueForDecoration or shutdown, so an
                // idle worker eventually gets null and can exit.
                wait(2000L);
            }
            if (shutdown)
                return null;
            if (awaitingDecoration.isEmpty()) {        
                return null;
            }
            // Elements are taken in the order they were queued.
            ICoverageElement element = (ICoverageElement)awaitingDecoration.remove(0);
            workingSet.add(element);
            return element;
        }
        catch (InterruptedException e) {
            return null;
        }
    }   
    
    /**
     * Skipped after shutdown so no UI work is scheduled once the decorators are gone.
     */
    public void decorated() {
        if (shutdown)
            return;
        Display.getDefault().asyncExec(new Runnable() {
            public void run() {                
                // Runs on the UI thread and returns early when an earlier run has already posted
                // and cleared these elements.
                if (pendingUpdate.isEmpty())
                    return;
                
                synchronized(resultLock) {
                    // Elements are copied and cleared under the lock, so each one a worker adds
                    // lands in either this batch or the next.
                    Object[] elements = pendingUpdate.toArray(new Object[pendingUpdate.size()]);
                    pendingUpdate.clear();
                    fireListeners(elements);
                    // The cache lives only until the queue drains; clearing it then makes later
                    // lookups recompute from the current summary.
                    if (awaitingDecoration.isEmpty()) {
                        resultCache.clear();
                    }
                }
            }
        });
    }
    
    void fireListeners(Object[] elements) {
        // Each decorator gets its own event naming itself as the source, carrying the same element
        // array.
        for (int i=0; i<fDecorators.size(); ++i) {
            final CoverageDecorator l = (CoverageDecorator)fDecorators.get(i);
            final LabelProviderChangedEvent event = new LabelProviderChangedEvent(l, elements);
            SafeRunner.run(new SafeRunnable() {
                public void run() {                    
                    l.postLabelEvent(event);
                }                

                // Exceptions from one decorator are dropped so the rest are still notified.
                public void handleException(Throwable e) {
                }
            });
        }
    }
    
    private Thread createDecoratorThread() {
        Runnable decorationRunnable = new Runnable() {
            public void run() {
                do {
                    ICoverageElement element;
                    if ((element = next()) == null) {
                        synchronized (CoverageDecoratorManager.this) {
                            // If work arrived between next() returning null and this check, the
                            // worker loops again instead of exiting.
                            if (!shutdown && !awaitingDecoration.isEmpty())
                                continue;
                            if (!shutdown) {
                                // The exiting thread leaves the list so a later queueForDecoration
                                // can start a replacement; during shutdown the list is left for
                                // shutdown() to join and empty.
                                decoratorUpdateThreadList.remove(Thread.currentThread());
                            }
                        }
                        return;
                    }

                    // An element whose result is already cached is only re-posted, not
                    // recalculated.
                    boolean elementIsCached = true;
                    synchronized (resultLock) {
                        elementIsCached = resultCache.containsKey(element);
                        if (elementIsCached) {
                            pendingUpdate.add(element);
                            workingSet.remove(element);
                        }
                    }

                    if (!elementIsCached) {
                        String label = ""; //$NON-NLS-1$
                        int image = 0;
                        try {
                            ICoverageData cData = null;
                            if (element instanceof ICoverageData)
                                cData = (ICoverageData)element;

                            if (cData != null) {
                                ICoverageSummary summary = cData.getCoverageSummary(null);
                                float percent = calculateCoverage(summary);

                                // Unlike the synchronous text path, a NaN result here caches an
                                // empty label and image 0 rather than "No Data".
                                if (new Float(percent).equals(new Float(Float.NaN))) {
                                    label =  ""; //$NON-NLS-1$
                                }
                                else {
                                    label = MessageFormat.format("{0,number,#.##%}", new Float[]{new Float(percent)}); //$NON-NLS-1$

                                    if (percent == 1f) {
                                        image = 1;
                                    }
                                    else if (percent == 0f) {
                                        image = 3;
                                    }
                                    else {
                                        image = 2;
                                    }
                                }
                            }
                        }
                        catch (CoreException e) {
                            CoverageUIPlugin.log(e);
                            label = e.getLocalizedMessage();
                            if (label == null)
                                label = e.toString();
                            image = 8;
                        }

                        // The result is cached and the element moved from workingSet to
                        // pendingUpdate in one locked step, so the UI refresh finds the result
                        // when it asks for labels.
                        DecorationResult result = new DecorationResult(label, image);

                        synchronized (resultLock) {
                            resultCache.put(element, result);
                            pendingUpdate.add(element);
                            workingSet.remove(element);
                        }
                    }

                    // Updates are batched: results go to the UI when the queue is drained or when
                    // more than five elements are waiting to be posted.
                    if (awaitingDecoration.isEmpty()
                            || pendingUpdate.size() > MAX_DECORATOR_THREADS) {
                        decorated();
                    }
                }
                while (true);
            }
        };
        // Daemon status keeps these threads from blocking JVM exit, and minimum priority keeps
        // calculation behind UI work.
        Thread decoratorUpdateThread = new Thread(decorationRunnable, "Coverage Decoration"); //$NON-NLS-1$
        decoratorUpdateThread.setDaemon(true);
        decoratorUpdateThread.setPriority(Thread.MIN_PRIORITY);
        return decoratorUpdateThread;
    }
    
    void shutdown() {
        // Setting the flag and calling notifyAll under the monitor wakes every worker waiting in
        // next(), which then returns null and exits.
        synchronized(this) {
            shutdown = true;
            notifyAll();      
        }
        
        try {
            // Each worker is joined in turn and then removed; workers don't remove themselves once
            // shutdown is set, so this loop is what empties the list.
            for (Iterator iter = decoratorUpdateThreadList.iterator(); iter.hasNext();) {
                Thread decoratorUpdateThread = (Thread) iter.next();
                decoratorUpdateThread.join();
                iter.remove();
            }
        }
        catch (InterruptedException e) {
            // If interrupted while joining, the interrupt status is restored and the remaining
            // threads are dropped without waiting.
            Thread.currentThread().interrupt();
            decoratorUpdateThreadList.clear();
        }
    }
    
    /**
     * Returns the fraction of source lines executed or partially executed,
     * or 0 when there are no source lines.
     */
    private static float calculateCoverage(ICoverageSummary summary) {
        // For example 200 source lines with 120 executed and 30 partial give 150 / 200 = 0.75,
        // shown as "75%" with image flag 2.
        float totalLines = summary.getSourceLines();
        float totalTouchdLines = summary.getSourceLinesExecuted() + summary.getSourceLinesPartial();
        return (totalLines != 0f) ? (totalTouchdLines) / totalLines : 0f;
    }
}
