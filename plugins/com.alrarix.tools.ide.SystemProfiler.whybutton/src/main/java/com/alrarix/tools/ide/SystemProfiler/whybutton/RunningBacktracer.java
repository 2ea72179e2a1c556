/*
 * Walks a trace backwards to explain why a thread started running, and chains those explanations
 * into a backtrace. extractRunningReasonBacktrace repeatedly calls extractRunningAndReason. That
 * method scans back from a cycle on one CPU to the nearest class 4 id 1 event, the running event.
 * lookupRunningReason then uses findPreviousState to find the owner's earlier state event and
 * dispatches on its id to a lookup that searches between that state and the running event. Each
 * reason found becomes the starting point of the next step, until no reason is found, the monitor
 * is cancelled or the reason's owner is an interrupt element.
 */
package com.alrarix.tools.ide.SystemProfiler.whybutton;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptElement;
import com.alrarix.tools.ide.SystemProfiler.core.parser.TraceInterruptHandlerElement;

import java.util.ArrayList;
import java.util.Arrays;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class RunningBacktracer {

    /**
     * Receives each running/reason pair as soon as it is found, before the whole backtrace
     * finishes; the array is indexed by RUNNING_INDEX and REASON_INDEX.
     */
    public interface IBacktraceListener {
        void runningReasonLocated(TraceEvent[] events);
    }
    
    /**
     * Slots of the two-element arrays returned by extractRunningAndReason and handed to
     * IBacktraceListener.
     */
    public static final int RUNNING_INDEX = 0;
    public static final int REASON_INDEX = 1;
    
    /**
     * Every search reads events through this provider, by cycle or by index.
     */
    ITraceEventProvider fEventProvider;
    
    public RunningBacktracer(ITraceEventProvider prov) {
        fEventProvider = prov;
    }
    
    /**
     * Returns a flat array of pairs: entries 2k and 2k+1 are the running event and its reason for
     * step k. The first step starts from cycleFrom on cpu; each later step starts from the cycle
     * and CPU of the previous reason. Returns an empty array, never null, when nothing is found.
     */
    public TraceEvent[] extractRunningReasonBacktrace(long cycleFrom, int cpu, IProgressMonitor monitor, IBacktraceListener listener) {
        TraceEvent[] ret;
        ArrayList<TraceEvent> accumulate = new ArrayList<TraceEvent>();
        ret = null;
        TraceEvent lastEvent = null;
        // A null monitor is replaced so the rest of the method needs no null checks.
        if (monitor == null)
            monitor = new NullProgressMonitor();
        // Total work is unknown (-1) because the chain length isn't known in advance.
        monitor.beginTask("Extracting out running reasons", -1);
        while (!monitor.isCanceled()) {
            // Each step gets one unit of the parent monitor; cancelling the parent ends the loop
            // at the next check.
            IProgressMonitor sm = new SubProgressMonitor(monitor, 1);
            if (lastEvent == null)
                ret = extractRunningAndReason(cycleFrom, cpu, sm);
            else {
                ret = extractRunningAndReason(lastEvent.getCycle(), lastEvent.getCPU(), sm);
            }
            // Null means no running event exists at or before the start point, so the chain ends
            // there.
            if (ret == null || ret.length == 0) {
                break;
            }
            // A pair whose reason is null can't be chained further, so it is dropped, not added or
            // reported.
            lastEvent = ret[REASON_INDEX];
            if (lastEvent == null)
                break;
            // Both the running event and its reason are appended, which keeps the pairs aligned in
            // the result.
            accumulate.addAll(Arrays.asList(ret));
            
            if (listener != null)
                listener.runningReasonLocated(ret);
            
            // Stop once the chain reaches an interrupt
            ITraceElement owner = lastEvent.getOwner();
            // The pair has already been stored and reported, so an interrupt reason is the last
            // entry of the result.
            if (owner != null && (owner instanceof TraceInterruptElement || owner instanceof TraceInterruptHandlerElement))
                break;
        }
        monitor.done();
        return accumulate.toArray( new TraceEvent[accumulate.size()]);
    }
    
    /**
     * Scans back from the event at cycleFrom, that event included, for the nearest event on cpu
     * with class 4 and id 1, then resolves its reason. Returns null if no such event exists. Half
     * of the monitor goes to the scan and half to the reason lookup.
     */
    public TraceEvent[] extractRunningAndReason (long cycleFrom, int cpu, IProgressMonitor monitor) {
        if (monitor == null)
            monitor = new NullProgressMonitor();
        monitor.beginTask("Searching for running event", 100);
        SubProgressMonitor rm = new SubProgressMonitor(monitor, 50);
        SubProgressMonitor srm = new SubProgressMonitor(monitor, 50);
        rm.beginTask("Searching for running event", -1);
        rm.setTaskName("Searching for running event");
        TraceEvent runningEvent = null;
        TraceEvent ev =  fEventProvider.getEventByCycle(cycleFrom);
        for (long i = ev.getIndex(); i >= 0; --i) {
            ev = fEventProvider.getEventByIndex(i);
            // Progress is reported once per 500 indices, since the length of the scan is unknown.
            if (ev.getIndex() % 500 == 0)
                rm.worked(1);
            // Events of other CPUs are skipped, so the result is the latest running event on the
            // requested CPU.
            if (ev.getCPU() != cpu)
                continue;
            if (ev.getClassId() == 4 && ev.getEventId() == 1) {
                runningEvent = ev;
                break;
            }                
        }
        rm.done();
        TraceEvent ret[] = null;
        // srm is only used when a running event was found; otherwise its share is never begun.
        if (runningEvent != null)
            ret = extractRunningAndReason(runningEvent, srm);
        monitor.done();
        return ret;
    }
    
    /**
     * Returns null unless the candidate is class 4 id 1; otherwise it returns a two-element array
     * whose reason slot is null when no reason is found.
     */
    public TraceEvent[] extractRunningAndReason( TraceEvent runningCandidate, IProgressMonitor monitor ) {
        TraceEvent results[] = new TraceEvent[2];
        if (runningCandidate.getClassId() != 4 || 
            runningCandidate.getEventId() != 1) {
                return null;
        }
        if (monitor == null)
            monitor = new NullProgressMonitor();
        monitor.beginTask("Looking up running reason for ev " + runningCandidate.getIndex(), -1);
        results[RUNNING_INDEX] = runningCandidate; 
        results[REASON_INDEX] = lookupRunningReason(fEventProvider, runningCandidate, monitor);
        monitor.done();
        return results;
    }

    /**
     * Returns the nearest earlier event of class 4 with id under 64 whose owner equals here's
     * owner, or null if there is none or the monitor is cancelled. Cancellation is polled only at
     * indices divisible by 5000, so a cancel takes effect within 5000 events.
     */
    protected TraceEvent findPreviousState(ITraceEventProvider provider, TraceEvent here, IProgressMonitor monitor) {
        ITraceElement owner = here.getOwner();
        monitor.setTaskName("Locating prior blocking state");
        for (long i = here.getIndex() - 1; i >= 0; --i) {
            if ((i % 5000) == 0) {
                monitor.subTask("Backtracking to event " + i);
                monitor.worked(10);
                if (monitor.isCanceled())
                    return null;
            }
            TraceEvent ev = provider.getEventByIndex(i);
            // Owner-less events can't match, and skipping them keeps equals from being called on
            // null.
            if (ev.getOwner() == null)
                continue;
            if (ev.getClassId() == 4 && ev.getOwner().equals(owner)) {
                // Thread state events have ids below 64
                if (ev.getEventId() < 64) { 
                    return ev;
                }
            }
        }
        return null;
    }
    
    /**
     * Steps back through the owner's state events, starting at runningEvent, until a state id it
     * can explain is found, then delegates to that lookup. Each lookup gets the original running
     * event plus the blocking state and searches between them. Returns null on cancel, when no
     * earlier state exists, or for an unhandled id.
     */
    protected TraceEvent lookupRunningReason (ITraceEventProvider provider, TraceEvent runningEvent, IProgressMonitor monitor) {
        TraceEvent blockedEvent = runningEvent;
            while (!monitor.isCanceled()) {
                monitor.worked(1);
                blockedEvent = findPreviousState(provider, blockedEvent, monitor);
                if (blockedEvent == null)
                    break;
                monitor.worked(1);
                // Ids in the first group are not explained themselves: the loop resumes
                // findPreviousState from that event, stepping back to the state before it.
                switch (blockedEvent.getEventId()) {
                    case 1 :
                    case 2 :
                    case 7 :
                    case 9 :
                    case 18 :
                    case 24 :
                    case 25 :
                    case 64 :
                    case 128 :
                    case 192 :
                    case 256 :
                        continue;
                        // Why blocking on:
                    case 5 :
                        monitor.setTaskName("Hunting for a reason for RECEIVE->RUNNING");
                        // Each lookup below gets the original runningEvent, not the intermediate
                        // states skipped above.
                        return lookupSender(provider, runningEvent, blockedEvent );
                    case 6 :
                        monitor.setTaskName("Hunting for a reason for REPLY->RUNNING");
                        return lookupReply(provider, runningEvent, blockedEvent );
                    case 17 :
                        monitor.setTaskName("Hunting for a reason for SEMAPHORE->RUNNING");
                        return lookupSemWait(provider, runningEvent, blockedEvent );
                    case 14 :
                        monitor.setTaskName("Hunting for a reason for CONDVAR->RUNNING");
                        return lookupCondvarSignal(provider, runningEvent, blockedEvent);
                        
                    case 12 :
                        monitor.setTaskName("Hunting for a reason for NANOSLEEP->RUNNING");
                        return lookupSleep(provider, runningEvent, blockedEvent );
                    case 11 :
                        monitor.setTaskName("Hunting for a reason for SIG_WAIT_INFO->RUNNING");
                        return lookupSigWaitInfo(provider, runningEvent, blockedEvent );
                    case 16 :
                        monitor.setTaskName("Hunting for a reason for INTERRUPT->RUNNING");
                        return lookupInterrupt(provider, runningEvent, blockedEvent );
                    case 13 :
                        monitor.setTaskName("Hunting for a reason for MUTEX->RUNNING");
                        return lookupMutex(provider, runningEvent, blockedEvent);
                    case 8 :
                        monitor.setTaskName("Hunting for a reason for WAIT_THREAD->RUNNING");
                        return lookupWaitThread(provider, runningEvent, blockedEvent);
                    // An unhandled id yields null and is logged, so the backtrace stops at this
                    // step.
                    default :
                        monitor.subTask("Hit unknown state: " + blockedEvent.getEventId());
                        SystemProfilerCorePlugin.log("Why running non-covered state " + blockedEvent.getEventId());
                        return null;
                }
            }
            return null;
    }
    
    /**
     * Scans from just before the running event down to, but not including, the blocking event. It
     * looks for a class 7 event with id 0, 1 or 4 whose getDataInt(4) equals the running event's
     * getDataInt(0) and whose owner differs from the running event's. The latest match is
     * returned, else null.
     */
    protected TraceEvent lookupSender (ITraceEventProvider provider, TraceEvent runningEvent, TraceEvent blockingEvent) {
        long start = runningEvent.getIndex();
        // With no blocking event, stop is 0, and index 0 itself is never examined because the loop
        // requires si > stop.
        long stop = (blockingEvent == null) ? 0 : blockingEvent.getIndex();
        TraceEvent ev = null;
        for (long si = start - 1; si > stop; si--) {
            ev = provider.getEventByIndex(si);
            if (ev.getClassId() != 7)
                continue;
            switch (ev.getEventId()) {
                case 0 :
                case 1 :
                case 4 :
                    if (ev.getDataInt(4) == runningEvent.getDataInt(0)) {
                        // A matching event owned by the running thread itself is not taken as its
                        // sender.
                        if (ev.getOwner() != null && !ev.getOwner().equals(runningEvent.getOwner())) {
                            return ev;
                        }
                    }
                    break;
            }
        }
        return null;
    }
    /**
     * Searches forward from the blocking state to the running event for a class 7 id 10 event
     * whose data matches the running event's. Along the way it records the running owner's first
     * class 4 id 2 event. Without a match, it falls back to the nearest earlier class 2 event on
     * that event's CPU.
     */
    protected TraceEvent lookupReply (ITraceEventProvider provider, TraceEvent runningEvent, TraceEvent blockingEvent) {
        int blockedPID, blockedTID;
        TraceEvent readyEvent = null;
        // Only a class 4 id 6 state is accepted, which is the case lookupRunningReason sends here.
        if (blockingEvent.getClassId() != 4 || blockingEvent.getEventId() != 6)
            return null;
        blockedPID = runningEvent.getDataInt(0);
        blockedTID = runningEvent.getDataInt(4);
        for (long i = blockingEvent.getIndex(); i < runningEvent.getIndex(); i++) {
            TraceEvent ev = provider.getEventByIndex(i);
            // readyEvent is set only while still null, so it keeps the earliest matching event in
            // the range.
            if (readyEvent == null)
                if (ev.getClassId() == 4 && 
                        ev.getEventId() == 2 ) {
                    if (ev.getOwner() != null && ev.getOwner().equals(runningEvent.getOwner())) {
                        readyEvent = ev;                        
                    }
                }
            if (ev.getClassId() != 7)
                continue;
            switch (ev.getEventId()) {
                case 10:
                    // The comparison is crossed: the event's getDataInt(4) is matched with the
                    // running event's getDataInt(0), and its getDataInt(0) with getDataInt(4).
                    if (ev.getDataInt(4) == blockedPID && ev.getDataInt(0) == blockedTID) {
                        return ev;
                    }
            }
        }
        /* We have a zombie Reply with no thread waiting for it. Nothing to do about that.
         *  The important question is what reason preempted current thread
         */
        if (readyEvent == null)
            readyEvent = runningEvent;
        if (readyEvent != null) {
            for (long i = readyEvent.getIndex() - 1; i >= 0; i--) {
                TraceEvent ev = provider.getEventByIndex(i);
                if (ev.getCPU() !=  readyEvent.getCPU())
                    continue;
                if (ev.getClassId() != 2)
                    continue;
                // Only the nearest kernel call on the same CPU is considered
                switch (ev.getEventId()) {
                    case 13 :
                    case 15 : {
                        return ev;
                    }
                    // Any other class 2 id returns null at once, so an older id 13 or 15 event
                    // further back is never reached.
                    default: return null;
                }
            }
        }
        return null;    
    }
    
    /**
     * Two phases. First it takes sync_p from getDataInt(0) of a class 2 id 85 event of the blocked
     * owner close before the blocking state. Then it searches back toward the blocking state for a
     * class 2 id 84 event with the same value. That search starts at the running owner's class 4
     * id 2 event, or just before the running event.
     */
    protected TraceEvent lookupSemWait (ITraceEventProvider provider, TraceEvent runningEvent, TraceEvent blockingEvent) {
        int sync_p = 0;
        // Only 9 events are checked: for a blocking index of 100 the loop visits 99 down to 91.
        for (long i = blockingEvent.getIndex() -1 ; i > blockingEvent.getIndex() - 10; i--) { 
            TraceEvent ev = provider.getEventByIndex(i);
            ITraceElement o = ev.getOwner();
            if (o != null && o.equals(blockingEvent.getOwner()))
                if (ev.getClassId() == 2  && ev.getEventId() == 85) {
                    sync_p = ev.getDataInt(0);
                    break;
                }
        }
        // A zero sync_p means no matching event lay in that window, or its value was 0, and the
        // lookup gives up.
        if (sync_p == 0)
            return null;
        TraceEvent suspectedSyncReleaseEvent = null, syncReleaseEvent = null, potentialErrorEvent = null;
        long searchStartPoint = runningEvent.getIndex() - 1;
        // Finds the latest class 4 id 2 event of the running owner after the blocking state; when
        // there is none, searchStartPoint stays just before the running event.
        for (long i = runningEvent.getIndex() - 1; i > blockingEvent.getIndex(); i--) {
            TraceEvent ev = provider.getEventByIndex(i);
            if (ev.getClassId() == 4 && 
                    ev.getEventId() == 2 ) {
                if (ev.getOwner() != null && ev.getOwner().equals(runningEvent.getOwner())) {
                    searchStartPoint = ev.getIndex();
                    break;
                }
            }
        }
        for (long i = searchStartPoint; i > blockingEvent.getIndex(); i--) {
            TraceEvent ev = provider.getEventByIndex(i);
            // An exact sync_p match wins; otherwise the first, that is the latest, id 84 event
            // owned by another element is kept as a fallback.
            if (ev.getClassId() == 2 && ev.getEventId() == 84) {
                long new_sync_p = ev.getDataInt(0);
                if (new_sync_p == sync_p) {
                    syncReleaseEvent = ev;
                    break;  // Found the *exact* event that released synchronization
                } else
                    if (suspectedSyncReleaseEvent == null) {
                        if (ev.getOwner() != null && !ev.getOwner().equals(runningEvent.getOwner()))
                            suspectedSyncReleaseEvent = ev; 
                    }
            }
        }
        if (syncReleaseEvent == null)
            syncReleaseEvent = suspectedSyncReleaseEvent;

        return (syncReleaseEvent != null) ? syncReleaseEvent : potentialErrorEvent;
    }
    
      
    /**
     * Same two-phase search as lookupSemWait, but sync_p comes from a class 2 id 82 event and
     * releases are class 2 id 83 events.
     */
    protected TraceEvent lookupCondvarSignal(ITraceEventProvider provider, TraceEvent runningEvent, TraceEvent blockingEvent) {
        int sync_p = 0;
        // Same 9-event window before the blocking state as in lookupSemWait.
        for (long i = blockingEvent.getIndex() -1 ; i > blockingEvent.getIndex() - 10; i--) { 
            TraceEvent ev = provider.getEventByIndex(i);
            ITraceElement o = ev.getOwner();
            if (o != null && o.equals(blockingEvent.getOwner()))
                if (ev.getClassId() == 2  && ev.getEventId() == 82) {
                    sync_p = ev.getDataInt(0);
                    break;
                }
        }
        if (sync_p == 0)
            return null;
        TraceEvent suspectedSyncReleaseEvent = null, syncReleaseEvent = null, potentialErrorEvent = null;
        long searchStartPoint = runningEvent.getIndex() - 1;
        for (long i = runningEvent.getIndex() - 1; i > blockingEvent.getIndex(); i--) {
            TraceEvent ev = provider.getEventByIndex(i);
            if (ev.getClassId() == 4 && 
                    ev.getEventId() == 2 ) {
                if (ev.getOwner() != null && ev.getOwner().equals(runningEvent.getOwner())) {
                    searchStartPoint = ev.getIndex();
                    break;
                }
            }
        }
        for (long i = searchStartPoint; i > blockingEvent.getIndex(); i--) {
            TraceEvent ev = provider.getEventByIndex(i);
            if (ev.getClassId() == 2 && ev.getEventId() == 83) {
                long new_sync_p = ev.getDataInt(0);
                if (new_sync_p == sync_p) {
                    syncReleaseEvent = ev;
                    break;  // Found the *exact* event that released synchronization
                } else
                    if (suspectedSyncReleaseEvent == null) {
                        if (ev.getOwner() != null && !ev.getOwner().equals(runningEvent.getOwner()))
                            suspectedSyncReleaseEvent = ev; 
                    }
            }
        }
        if (syncReleaseEvent == null)
            syncReleaseEvent = suspectedSyncReleaseEvent;

        return (syncReleaseEvent != null) ? syncReleaseEvent : potentialErrorEvent;
    }
    
    /**
     * Finds the nearest class 2 id 80 event of the blocked owner before the blocking state and
     * uses its getDataInt(0) as the mutex address. It then scans back from the running event to
     * the blocking state for the latest class 2 id 81 event with that address from another owner.
     */
    protected TraceEvent lookupMutex (ITraceEventProvider provider, TraceEvent runningEvent, TraceEvent blockedEvent ) {
        TraceEvent mutexLockEvent = null;
        TraceEvent mutexUnlockEvent = null;
        ITraceElement blockedOwner = blockedEvent.getOwner();
        
        if (blockedOwner == null)
            return null;
                
        // Unlike the semaphore and condvar lookups, this scan has no window and may run down to
        // index 0.
        for (long i = blockedEvent.getIndex() - 1; i >=  0; i--) { 
            TraceEvent ev = provider.getEventByIndex(i);
            if (ev == null)
                continue;
            if (ev.getClassId() == 2) {
                if (ev.getEventId() == 80) {
                    ITraceElement owner = ev.getOwner();
                    if (blockedOwner != null && owner != null)
                        if (owner.equals(blockedOwner)) {
                            mutexLockEvent = ev;
                            break;
                        }
                }
            }
        }
        if (mutexLockEvent == null)
            return null;
        int mutexAddress = mutexLockEvent.getDataInt(0); 
        for (long i = runningEvent.getIndex() -1 ; i > blockedEvent.getIndex(); i--) {
            mutexUnlockEvent = provider.getEventByIndex(i);
            if (mutexUnlockEvent == null)
                continue;
            if (mutexUnlockEvent.getClassId() == 2) {
                if ( mutexUnlockEvent.getEventId() == 81) {
                    ITraceElement owner = mutexUnlockEvent.getOwner();
                    // Id 81 events of the blocked owner itself are ignored, so only another
                    // owner's event is returned.
                    if (owner != null && !owner.equals(blockedOwner)) {
                        if (mutexUnlockEvent.getDataInt(0)== mutexAddress) {
                            return mutexUnlockEvent;
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sleeps are resolved exactly like interrupts: by the latest class 3 id 1 event before the
     * thread's class 4 id 2 event.
     */
    protected TraceEvent lookupSleep(ITraceEventProvider provider, TraceEvent runningEvent, TraceEvent blockedEvent) {
        return lookupInterrupt(provider, runningEvent, blockedEvent);
    }

    /**
     * Scans forward from the blocking state up to and including the running event and keeps the
     * latest class 3 id 1 event. It stops early at the running owner's first class 4 id 2 event.
     * Returns null if no class 3 id 1 event lies in that range.
     */
    protected TraceEvent lookupInterrupt(ITraceEventProvider provider, TraceEvent runningEvent, TraceEvent blockedEvent) {
            long end = runningEvent.getIndex();
            TraceEvent lastHWEvent = null;
            for (long i = blockedEvent.getIndex(); i <= end; i++) {
                TraceEvent readyEvent = provider.getEventByIndex(i);
                if (readyEvent.getClassId() == 4 && 
                        readyEvent.getEventId() == 2) {
                    if (readyEvent.getOwner() != null && readyEvent.getOwner().equals(runningEvent.getOwner()))
                        break;
                }
                if (readyEvent.getClassId() == 3 && 
                        readyEvent.getEventId() == 1) {
                    lastHWEvent = readyEvent;
                }
            }
            return lastHWEvent;
    }

    /**
     * Three scans. The first goes back from the blocking state for the running owner's class 2 id
     * 46 event. The second goes forward from it on the same CPU for the first class 4 id 24 event,
     * whose data gives pid and tid. The third goes forward from the blocking state for the last
     * class 4 id 1 event with that pid and tid.
     */
    protected TraceEvent lookupWaitThread(ITraceEventProvider provider, TraceEvent runningEvent, TraceEvent blockedEvent) {
        TraceEvent threadCreateKerCall = null;
        TraceEvent threadCreateState = null;
        
        for (long i = blockedEvent.getIndex(); i >= 0; i--) {
            TraceEvent ev = provider.getEventByIndex(i);
            if (ev.getClassId() == 2 && 
                    ev.getEventId() == 46 &&
                    ev.getOwner() != null && ev.getOwner().equals(runningEvent.getOwner())) {
                threadCreateKerCall = ev;
                break;
            }
        }
        if (threadCreateKerCall == null)
            return null;

        // Only events between the id 46 call and the blocking state are searched; if none of them
        // qualifies, the lookup fails.
        for (long i = threadCreateKerCall.getIndex() + 1; i < blockedEvent.getIndex(); i++) {
            TraceEvent ev = provider.getEventByIndex(i);
            if (ev.getCPU() == threadCreateKerCall.getCPU() &&
                    ev.getClassId() == 4 &&
                    ev.getEventId() == 24) {
                threadCreateState = ev;
                break;
            }
        }
        if (threadCreateState == null)
            return null;
        
        int pid = threadCreateState.getDataInt(0);
        int tid = threadCreateState.getDataInt(4);
        TraceEvent lastRunning = null;
        
        for (long i = blockedEvent.getIndex(); i < runningEvent.getIndex(); i++) {
            TraceEvent ev = provider.getEventByIndex(i);
            if (ev.getOwner() == null)
                continue;
            if (ev.getClassId() == 4 && 
                    ev.getEventId() == 2 ) {
                if (ev.getOwner().equals(blockedEvent.getOwner())) {
                    // The result is itself a class 4 id 1 event, so the next step of
                    // extractRunningReasonBacktrace can start from its cycle and CPU and find it
                    // as the next running event.
                    return lastRunning;
                }
            }
            if (ev.getClassId() == 4 &&
                    ev.getEventId() == 1) {
                if (pid == ev.getDataInt(0) && tid == ev.getDataInt(4))
                    lastRunning = ev;
            }
        }
        return lastRunning;
    }
    
    /**
     * Finds the running owner's first class 4 id 2 event after the blocking state, or uses the
     * running event itself. From there it scans back on that event's CPU, down to the blocking
     * state, for the nearest class 2 event of any id or class 7 id 4 event. Returns null if none.
     */
    protected TraceEvent lookupSigWaitInfo(ITraceEventProvider provider, TraceEvent runningEvent, TraceEvent blockedEvent) {
        TraceEvent threadWakeupCandidate = null;

        TraceEvent threadReady = null;
        for (long i = blockedEvent.getIndex(); i < runningEvent.getIndex(); i++) {
            TraceEvent ev = provider.getEventByIndex(i);
            if (ev.getClassId() == 4 && 
                    ev.getEventId() == 2 ) {
                if (ev.getOwner() != null && ev.getOwner().equals(runningEvent.getOwner())) {
                    threadReady = ev;
                    break;
                }
            }
        }
        // Without a ready event, search back from the running event itself
        if (threadReady == null)
            threadReady = runningEvent;
        
        // The first qualifying event found going back wins; events on other CPUs are skipped
        // entirely.
        for (long i = threadReady.getIndex() - 1; i >= blockedEvent.getIndex() ; i --) {
            TraceEvent ev = provider.getEventByIndex(i);
            if (ev.getCPU() != threadReady.getCPU()) {
                continue;
            }
            if (ev.getClassId() == 2) {
                threadWakeupCandidate =  ev;
                break;
            }
            if (ev.getClassId() == 7 && 
                    ev.getEventId() == 4) {
                threadWakeupCandidate =  ev;
                break;
            }
        }
     
        return threadWakeupCandidate;
    }
 }
