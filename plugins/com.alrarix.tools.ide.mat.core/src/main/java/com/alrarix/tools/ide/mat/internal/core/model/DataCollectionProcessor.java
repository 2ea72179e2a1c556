/*
 * Turns data collection events into updates of the in-memory model and broadcasts them.
 * handleCollectionEvent finds every session whose data collection equals the event's source and
 * gives each one a fresh delta. handleSession fills that delta according to the event type and
 * fires it as an MElementChangedEvent through the model manager. Memory trace and error events
 * grow the tree under the session: one process per pid, one thread per tid within that process,
 * and, for each backtrace, a resource keyed by file name and a shared lib keyed by DLL name. Each
 * child is added only when no child of that kind already has the key, and each addition is
 * recorded in the delta. The process must exist before threads, resources or libs are looked up,
 * because those lookups throw AssertionError when it is missing.
 */
package com.alrarix.tools.ide.mat.internal.core.model;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionEvent;
import com.alrarix.tools.ide.mat.core.collection.IBacktrace;
import com.alrarix.tools.ide.mat.core.collection.IBacktraceLocator;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionListener;
import com.alrarix.tools.ide.mat.core.collection.IMemoryErrorEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryLocatable;
import com.alrarix.tools.ide.mat.core.collection.IMemoryTraceEvent;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMProcess;
import com.alrarix.tools.ide.mat.core.model.IMResource;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.IMSharedLib;
import com.alrarix.tools.ide.mat.core.model.IMThread;
import com.alrarix.tools.ide.mat.core.model.MElementChangedEvent;

public class DataCollectionProcessor implements IDataCollectionListener {

    
    /**
     * Handle the event!
     */
    public synchronized void handleCollectionEvent(DataCollectionEvent event) {
        // Synchronized on this processor, so calls through this instance run one at a time. This
        // means the find-then-add checks of one event cannot interleave with those of another.
        IDataCollection source = event.getDataCollection();
        int type = event.getType();
        // type 0 means no event
        if(type != 0) {
            MModelManager mgr = MModelManager.getModelManager();
            MModel model = mgr.getModel();
            IMSession found[] = model.getSessions();
            // Several sessions may share one collection. Each match gets its own delta and its own
            // fired event.
            for(int i = 0; i < found.length; i++){
                if(found[i].getDataCollection().equals(source)) {
                    MElementDelta delta = new MElementDelta(model);
                    handleSession(event, mgr, delta, found[i]);
                }
            }
        }
    }
    
        /**
         * Type 0 returns without firing anything. Any type not listed in the switch skips the
         * switch body and still fires an event carrying an otherwise empty delta.
         */
        private void handleSession(DataCollectionEvent event, MModelManager mgr, MElementDelta delta, IMSession session) {
            switch(event.getType()) {
                case 0:
                    // no op
                    return;
                case 1:
                    // connected
                    delta.connected(session);
                    // Both connect and disconnect discard the manager's stored info for the
                    // session, in addition to recording the state change.
                    mgr.removeInfo(session);
                    break;
                case 2:
                    // disconnected
                    delta.disconnected(session);
                    mgr.removeInfo(session);
                    break;
                // Types 4, 8, 64 and 128 share one branch. Each marks the session changed with
                // flag 4096 and adds nothing to the tree.
                case 4:
                case 8:
                case 64:
                case 128:
                    delta.changed(session, 4096);
                    break;
                case 16:
                    // memory events
                    delta.changed(session, 2048);
                    // The session is first flagged with 2048. Every memory event in the batch then
                    // adds its processes, threads, resources and libs to this same delta, so one
                    // fired event carries them all.
                    IMemoryEvent mems[] = event.getMemoryEvents();
                    for(int i = 0; i < mems.length; i++){
                        processMemoryEvent(mems[i], delta, session);
                    }                   
                    break;
                case 32:
                    // collection destroyed: remove our copy of the session
                    delta.removed(session);
                    // The session is removed from the manager after it is recorded in the delta,
                    // and the event still fires below.
                    mgr.removeSession(session);
                    break;
            }
            // Fired after every branch except type 0, so listeners get one event per matching
            // session per collection event.
            MElementChangedEvent mevent = new MElementChangedEvent(delta);
            mgr.fireMElementChangedEvent(mevent);
            
        }
        
    /**
     * Skipped when the session has no element info, because processPid attaches new processes to
     * that info. Only trace and error events change the tree here; other event kinds add nothing.
     */
    private void processMemoryEvent(IMemoryEvent event, MElementDelta delta, IMSession session) {
        if(((MSession)session).getElementInfo() == null)
            return;
        if(event instanceof IMemoryTraceEvent)
            processMemoryTraceEvent((IMemoryTraceEvent)event, delta, session);
        else if(event instanceof IMemoryErrorEvent)
            processMemoryErrorEvent((IMemoryErrorEvent)event, delta, session);
        else{
            long pid = event.getPID();
            
        }
    }
    
    /**
     * Same sequence as for trace events. The order is required because processTid and the
     * backtrace steps assert that a process for the pid already exists.
     */
    private void processMemoryErrorEvent(IMemoryErrorEvent event, MElementDelta delta, IMSession session) {
        // The int cast keeps only the low 32 bits of the long pid, and that truncated value is the
        // key used for lookup and creation.
        int pid = (int)event.getPID();
        processPid(pid, delta, session); // generates MProcess object that changed
        int tid = event.getTID();
        processTid(pid, tid, delta, session); // generates MThread object that changed
        // Now go and find out the backtraces and side effects
        processBackTraces(event, delta, session);
    }
    
    /**
     * The pid first guarantees a process, then the tid guarantees a thread under it, then each
     * backtrace may add a resource and a shared lib under that process.
     */
    private void processMemoryTraceEvent(IMemoryTraceEvent event, MElementDelta delta, IMSession session) {
        int pid = (int)event.getPID();
        processPid(pid, delta, session); // generates MProcess object that changed
        int tid = event.getTID();
        processTid(pid, tid, delta, session); // generates MThread object that changed
        // Now go and find out the backtraces and side effects
        processBackTraces(event, delta, session);
    }

    /**
     * Each backtrace may add at most one resource and one shared lib. For example, three traces
     * with file names "a.c", "a.c" and "b.c" in one DLL add at most two resources and one lib,
     * depending on what already exists.
     */
    void processBackTraces(IMemoryLocatable event, MElementDelta delta, IMSession session){
        // Now go and find out the backtraces and side effects
        int pid = (int)event.getPID();
        IBacktraceLocator locator = event.getEventLocator();
        IBacktrace traces[] = locator.getBacktraces();
        for(int i = 0; i < traces.length; i++){
            IBacktrace trace = traces[i];
            processResource(pid, trace, delta, session);
            processDLL(pid, trace, delta, session);
        }
        
    }

    /**
     * found stays false when the session has no info, so the add branch runs in that case too. In
     * the normal path, a process is created with an empty name only when no existing child has
     * this pid.
     */
    void processPid(int pid, MElementDelta delta, IMSession session){
        boolean found = false; 
        MElementInfo session_info = ((MSession)session).getElementInfo();
        if(session_info != null){
            found = findProcess(pid, session) != null;
        }
        if(!found){
            // need to create an MProcess object
            IMProcess process = new MProcess("", pid, session);
            session_info.addChild(process);
            delta.added(process);
        }       
            
    }
    
    /**
     * Linear scan of the session's direct children, ignoring anything that is not an IMProcess.
     * Returns the first pid match, or null when the session has no info or nothing matches.
     */
    IMProcess findProcess(int pid, IMSession session){
        MElementInfo session_info = ((MSession)session).getElementInfo();
        if(session_info != null){
            IMElement processes[] = session_info.getChildren();
            for(int j = 0; j < processes.length; j++){
                if(processes[j] instanceof IMProcess){
                    IMProcess process = (IMProcess)processes[j];
                    if(pid == process.getPID()) // this is the one
                        return process;
                }
            }   
        }
        return null;
    }
    
    
    /**
     * Threads are deduplicated by tid only within this process. The same tid seen under pids 5 and
     * 6 yields two separate threads.
     */
    void processTid(int pid, int tid, MElementDelta delta, IMSession session){
        IMProcess process = findProcess(pid, session);
        if(process == null)
            throw new AssertionError("no mprocess for pid");
        boolean found = false;
        // use MProcess to get MThreads. 
        MElementInfo process_info = ((MProcess)process).getElementInfo();
        IMElement threads[] = process_info.getChildren();
        for( int k = 0; k < threads.length; k++ ){
            if(threads[k] instanceof IMThread){
                IMThread thread = (IMThread)threads[k];
                if(tid == thread.getTID()){
                    found = true;
                    break;
                }
            }               
        }
        if(!found){
            // need to create an MThread object
            IMThread thread = new MThread("", tid, process);
            process_info.addChild(thread);
            delta.added(thread);
        }       
        
    }

    /**
     * A null or empty file name sets found and leaves process_info null, so nothing is added.
     * Otherwise the name is matched with case-sensitive equals against existing IMResource
     * children of the process.
     */
    void processResource(int pid, IBacktrace trace, MElementDelta delta, IMSession session){
        IMProcess process = findProcess(pid, session);
        if(process == null)
            throw new AssertionError("no mprocess for pid");
        boolean found = false;
        String filename = trace.getFilename();
        // use MProcess to get MResources. 
        MElementInfo process_info = null;
        if(filename != null && filename.length() > 0){           
            process_info = ((MProcess)process).getElementInfo();
            IMElement resources[] = process_info.getChildren();
            for( int k = 0; k < resources.length; k++ ){
                if(resources[k] instanceof IMResource){
                    IMResource res = (IMResource)resources[k];
                    String name = res.getName();
                    if(filename.equals(name)){
                        found = true;
                        break;
                    }
                }               
            }
        } 
        else found = true;
        // process_info is non-null only when the file name was non-empty, so this check alone
        // confines creation to real file names.
        if(!found && process_info != null){
            // need to create an MResource object
            IMResource res = new MResource(filename, process);
            process_info.addChild(res);
            delta.added(res);
        }
    }
    
    /**
     * Mirrors processResource, but uses the backtrace's DLL name and IMSharedLib children. A null
     * or empty DLL name adds nothing.
     */
    void processDLL(int pid, IBacktrace trace, MElementDelta delta, IMSession session){
        IMProcess process = findProcess(pid, session);
        if(process == null)
            throw new AssertionError("no mprocess for pid");
        boolean found = false;
        String dllname = trace.getDLLName();
        // use MProcess to get MSharedLibs.
        MElementInfo process_info = null;
        if(dllname != null && dllname.length() > 0){
            process_info = ((MProcess)process).getElementInfo();
            IMElement libs[] = process_info.getChildren();
            for( int k = 0; k < libs.length; k++ ){
                if(libs[k] instanceof IMSharedLib){
                    IMSharedLib lib = (IMSharedLib)libs[k];
                    String name = lib.getName();
                    if(dllname.equals(name)){
                        found = true;
                        break;
                    }
                }
            }
        }
        else found = true;
        if(!found && process_info != null){
            // need to create an MSharedLib object
            IMSharedLib lib = new MSharedLib(dllname, process);
            process_info.addChild(lib);
            delta.added(lib);
        }
    }
    
}
