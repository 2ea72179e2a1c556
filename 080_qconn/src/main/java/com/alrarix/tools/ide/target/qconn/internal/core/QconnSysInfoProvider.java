/*
 * Answers refresh requests for system, process and thread data on a target reached over a qconn
 * connection, writing each value into the element's data info under the request's refresh index.
 * refresh holds a read lock for the whole pass. It sorts every requested key by key class, or by
 * element type for CLASS_ALL keys, and calls the matching helper. Process and thread child lists
 * are reconciled against the target, so existing elements are reused and vanished ones are
 * removed. One TargetServiceSysInfo connection is cached and shared under this object's monitor;
 * an I/O failure discards it so the next call reconnects.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IProcessCOID;
import com.alrarix.tools.ide.target.core.model.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataInfo;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ProcessCOID;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.core.model.ProcessMemoryMap;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.core.model.TargetDataProvider;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.utils.Fmt;
import com.alrarix.tools.utils.LockNotHeld;
import com.alrarix.tools.utils.RWLock;
import com.alrarix.tools.utils.RWLockImpl;
import com.alrarix.tools.utils.UpgradeNotAllowed;
import com.alrarix.tools.utils.nto.QNXMMap;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.utils.target.TargetServiceSysInfo;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * Data provider that fetches every value on demand from the target's sysinfo service; nothing is
 * kept between calls except the cached connection.
 */
public class QconnSysInfoProvider extends TargetDataProvider {
    /**
     * Read lock held by refresh for its whole pass; refresh upgrades it to write only to drop the
     * cached connection after an I/O failure.
     */
    private RWLock rwLock = new RWLockImpl(true, false);
    /**
     * Separator between entries in the environment string returned for a process.
     */
    private static final String ENV_TOKEN = "@";
    /**
     * Cached sysinfo connection, created lazily by getSystemService and cleared by dispose or
     * after an I/O failure; always read and written under this object's monitor.
     */
    private TargetServiceSysInfo ssi;

    /**
     * Every key this provider can serve, as returned by getKeys.
     */
    private static final DataKey dataKeyList[] = { IDataKeyList.procThreads,
            IDataKeyList.procArgs, IDataKeyList.procChildSystemTime,
            IDataKeyList.procChildUserTime, IDataKeyList.procCodeSize,
            IDataKeyList.procCoidCount, IDataKeyList.procCoids,
            IDataKeyList.procDataSize, IDataKeyList.procEgid,
            IDataKeyList.procEnv, IDataKeyList.procEuid,
            IDataKeyList.procGid, IDataKeyList.procGroup,
            IDataKeyList.procHeapSize, IDataKeyList.procMemMap,
            IDataKeyList.procParent, IDataKeyList.procPid,
            IDataKeyList.procSession, IDataKeyList.procSigIgnore,
            IDataKeyList.procSigPending, IDataKeyList.procStartTime,
            IDataKeyList.procThreadCount, IDataKeyList.procUid,
            IDataKeyList.procUserTime, IDataKeyList.procSystemTime,
            IDataKeyList.procCPUTime,
            IDataKeyList.threadTid,
            IDataKeyList.threadState,
            IDataKeyList.threadBlocked,
            IDataKeyList.threadBlockedData,
            IDataKeyList.threadPriority,
            IDataKeyList.threadPolicy,
            IDataKeyList.threadLastChannel,
            IDataKeyList.threadLastCpu,
            IDataKeyList.threadSystemTime,
            IDataKeyList.threadUserTime,
            IDataKeyList.threadCPUTime,
            IDataKeyList.threadStartTime,
            IDataKeyList.threadSigBlocked,
            IDataKeyList.threadSigPending,
            IDataKeyList.threadIp,
            IDataKeyList.threadSp,
            IDataKeyList.threadStackBase,
            IDataKeyList.threadStackSize,
            IDataKeyList.threadStackMapped,
            IDataKeyList.threadPid,
            IDataKeyList.threadRunmask,
            IDataKeyList.threadInheritedRunmask,
            IDataKeyList.threadName,
            IDataKeyList.threadExtSched,
            IDataKeyList.sysProperties,
            IDataKeyList.sysHostName,
            IDataKeyList.sysLittleEndian,
            IDataKeyList.sysTotalMemory,
            IDataKeyList.sysFreeMemory,
            IDataKeyList.sysBootTime,
            IDataKeyList.sysCpuSpeed,
            IDataKeyList.sysNumCpus,
            IDataKeyList.sysCpuArch,
            IDataKeyList.sysProcessCount,
            IDataKeyList.sysProcesses}; 
    
    /**
     * Processes each request in order and each of its keys in order, then notifies that request's
     * listeners and advances the monitor by one. Always returns OK_STATUS; failures reach callers
     * only through notifyListeners messages or null values. A connection failure notifies the
     * current request and all later ones, then drops the cached connection.
     */
    public IStatus refresh(ITargetRefreshRequest targetRequest,
            IRefreshRequest[] refreshRequests, IProgressMonitor monitor) {
        TargetServiceSysInfo systemInfo;
        TargetServiceSysInfo.SystemInfo si;
        ITargetDataElement [] elements;
        TargetServiceSysInfo.SystemInfoPid procs[];

        // One unit of work per request, so worked(1) is called once per request that gets through
        // the key loop.
        monitor.beginTask("",
                refreshRequests.length);
        try {

            // Taken before the service lookup so the finally block below always has a lock to
            // release.
            rwLock.forReading(); 

            // If no connection can be made, every request gets the error message and nothing is
            // fetched.
            try {
                systemInfo = getSystemService();
            } catch (java.io.IOException e) {
                for (int i = 0; i < refreshRequests.length; i++) {
                    notifyListeners(refreshRequests[i], e.getLocalizedMessage());
                }
                return Status.OK_STATUS;
            } catch (org.eclipse.core.runtime.CoreException e) {
                for (int i = 0; i < refreshRequests.length; i++) {
                    notifyListeners(refreshRequests[i], e.getLocalizedMessage());
                }
                return Status.OK_STATUS;
            }
                        
            // procs holds the full process list and is kept across all requests in this call, so
            // at most one full listing is fetched per refresh.
            procs = null;
            for (int requestIndex = 0; requestIndex < refreshRequests.length; requestIndex++) {
                // These caches are reset per request, so keys within one request share one round
                // trip, e.g. procMemMap and procHeapSize both use the same mmap fetch.
                si = null;
                TargetServiceSysInfo.SystemInfoPid proc = null;
                TargetServiceSysInfo.SystemInfoTid threads[] = null;
                TargetServiceSysInfo.SystemInfoTid thread = null;
                elements = null; 
                TargetServiceSysInfo.SystemInfoMmap mmap[] = null;
                TargetServiceSysInfo.SystemInfoFd fds[] = null;
                
                
                // On cancel the loop stops before the next request; the request cut short in the
                // key loop below is still notified and counted.
                if (monitor.isCanceled()) {
                    break;
                }
                
                IRefreshRequest request = refreshRequests[requestIndex];
                ITargetDataElement element = request.getElement();
                
                ITargetDataInfo info;
                Object data = null;
  
                DataKey[] keys = request.getKeys();
                
                
                // data carries a value for the shared setData step at the end of this loop;
                // branches that store their own values leave it null or use continue to skip that
                // step.
                for(int i=0; i < keys.length; i++ ){
                    if (monitor.isCanceled()) {
                        break;
                    }
                    
                    DataKey currentKey = keys[i];
                    monitor.subTask(element.getName() +" - "+currentKey.getName());
    
                    try {
                        
                        // A key goes to the system branch if its class is system, or if it is
                        // CLASS_ALL and the element is the system element; the process and thread
                        // branches below follow the same rule.
                        if ((DataKey.CLASS_SYSTEM == currentKey.getKeyClass())||
                            ((DataKey.CLASS_ALL == currentKey.getKeyClass())&&(element.getType() == ITargetElement.TYPE_SYS))) {
                            
                            // isLittleEndian returns false when the connection cannot be reached,
                            // so a failure here is stored as false rather than reported.
                            if (IDataKeyList.sysLittleEndian.equals(currentKey)) {
                                data = new Boolean(isLittleEndian());
                            }
                            else if (IDataKeyList.sysProcessCount.equals(currentKey) || 
                                    IDataKeyList.children.equals(currentKey)) {
                                // Both keys rebuild the process children through getProcesses,
                                // then store the count; elements is kept so the second of these
                                // keys in one request does not rebuild them again.
                                if (elements == null) {
                                    if (procs == null) {
                                        procs = systemInfo.getProcessesInfo();
                                    }
    
                                    elements = getProcesses(request, systemInfo, procs, element);
                                }
                                info = getElementInfo(element);
                                info.setData(request.getRefreshIndex(),
                                             IDataKeyList.sysProcessCount,
                                             new Integer(elements.length),
                                             true);
                            }
                            else if (IDataKeyList.sysProperties.equals(currentKey) || 
                                    IDataKeyList.sysHostName.equals(currentKey) || 
                                    IDataKeyList.sysCpuArch.equals(currentKey)) {
                                // All three values come from one properties lookup, so any one of
                                // these keys stores all three; HOSTNAME and CPU are read from
                                // those properties.
                                java.util.Properties prop = systemInfo
                                        .getQConnSocket().getProperties();
                                info = getElementInfo(element);
                                info.setData(request.getRefreshIndex(),
                                             IDataKeyList.sysProperties,
                                             prop,
                                             true);
                                info.setData(request.getRefreshIndex(),
                                             IDataKeyList.sysHostName,
                                             prop.get("HOSTNAME"),
                                             true);
                                info.setData(request.getRefreshIndex(),
                                             IDataKeyList.sysCpuArch,
                                             prop.get("CPU"),
                                             true);
                            }
                            else {
                                // Any other system key is read from the SystemInfo snapshot,
                                // fetched once per request; keys getSystemData does not know give
                                // null and nothing is stored.
                                if (si == null) {
                                    si = systemInfo.getSystemInfo();
                                }
                                data = getSystemData(currentKey, si, element);
                            }
                        }
                        else if ((DataKey.CLASS_PROCESS == currentKey.getKeyClass())||
                                ((DataKey.CLASS_ALL == currentKey.getKeyClass())&&(element.getType() == ITargetElement.TYPE_PROC))) {
                
                            // Process keys need the pid already stored on the element; without it
                            // the listeners get a message once for each such key and the key is
                            // skipped.
                            Object temp = element.getData(IDataKeyList.procPid);
                            if ( temp == null || !( temp instanceof Integer)) {
                                notifyListeners(request, "Missing Process ID");
                                continue;
                            }
                            int pid = ((Integer)temp).intValue();

                            // Both keys rebuild the memory map; initMemoryMap also stores
                            // procHeapSize, and procMemMap is stored even when only the heap size
                            // was asked for.
                            if (IDataKeyList.procMemMap.equals(currentKey) || (IDataKeyList.procHeapSize.equals(currentKey))) {
                                if (mmap == null) {
                                    mmap = systemInfo.getProcessMmaps(pid);
                                }
                                
                                // Stack ownership is then marked on the maps using the thread
                                // children already present on this process element.
                                IProcessMemoryMap mmaps[] = initMemoryMap(request,element, mmap);
                                
                                
                                if (mmaps != null) {
                                    updateMemMapThreadInfo(request.getRefreshIndex(),element.getChildren(), mmaps);
                                }

                                info = getElementInfo(element);
                                info.setData(request.getRefreshIndex(),IDataKeyList.procMemMap,mmaps,true);
                            }
                            else if (IDataKeyList.children.equals(currentKey)) {
                                // A null result is turned into an IOException so it takes the
                                // connection-failure path in the catch below.
                                if (getThreads(request, systemInfo, pid, element) == null) {
                                    throw new java.io.IOException("Failed to get thread info"); // Break out and notify
                                }
                            }
                            else if (IDataKeyList.procCoids.equals(currentKey)) {
                                if (fds == null) {
                                    fds = systemInfo.getProcessFileDescriptorsInfo(pid);
                                }
                                // Each file descriptor entry becomes one ProcessCOID, in the same
                                // order and with the same count.
                                IProcessCOID[] coids = new IProcessCOID[fds.length];
                                IProcessCOID coid = null;
                                for (int j = 0; j < fds.length; j++) {
                                        coid = new ProcessCOID(fds[j].fd, fds[j].pid, fds[j].ioflag, fds[j].size,
                                                fds[j].offset, fds[j].name);
                                    coids[j] = coid;
                                }
                                data = coids;
                            }
                            else if (IDataKeyList.procArgs.equals(currentKey)) {
                                data = systemInfo.getProcessArgs(pid);
                            }
                            else if (IDataKeyList.procEnv.equals(currentKey)) {
                                String env = systemInfo.getProcessEnv(pid);
                                // StringTokenizer drops empty tokens, so "A=1@@B=2" gives ["A=1",
                                // "B=2"] and an empty string gives an empty array.
                                StringTokenizer st = new StringTokenizer(env, ENV_TOKEN);
                                ArrayList al = new ArrayList(); 
                                while(st.hasMoreTokens() ){
                                    String token = st.nextToken();
                                    al.add(token);
                                }
                                data = al.toArray(new String[al.size()]);
                            }
                            else {
                                // If the service cannot fetch a single process, the pid is looked
                                // up in the full process list instead; if it is not found there,
                                // proc stays null and updateProcess removes the element.
                                if (proc == null) {
                                    try {
                                        proc = systemInfo.getProcessInfo(pid);
                                    } catch (UnsupportedOperationException e) {
                                        if (procs == null) {
                                            procs = systemInfo.getProcessesInfo();
                                        }
                                        for (int j = 0; j < procs.length; j++) {
                                            if (procs[j].pid == pid) {
                                                proc = procs[j];
                                                break;
                                            }
                                        }
                                    }
                                }
                                // initProcess writes every basic process field at once, and proc
                                // is cached, so later keys in this request do not fetch again.
                                updateProcess(request, systemInfo, proc, element, currentKey);
                            }
                        } else if ((DataKey.CLASS_THREAD == currentKey.getKeyClass())||
                                ((DataKey.CLASS_ALL == currentKey.getKeyClass())&&(element.getType() == ITargetElement.TYPE_THREAD))) {
                            // Thread keys need both the thread id and the owning pid already
                            // stored on the element; if either is missing the listeners get a
                            // message and the key is skipped.
                            Object temp = element.getData(IDataKeyList.threadTid);
                            int tid;
                            int pid;
                            
                            if ( temp == null || !( temp instanceof Integer)) {
                                notifyListeners(request, "Missing Thread ID");
                                continue;
                            }
                            tid = ((Integer)temp).intValue();

                            temp = element.getData(IDataKeyList.threadPid);
                            if ( temp == null || !( temp instanceof Integer)) {
                                notifyListeners(request, "Missing Thread Process ID");
                                continue;
                            }
                            pid = ((Integer)temp).intValue();
                            
                            // Stack-mapped size is derived from the owning process's memory map,
                            // so the map is rebuilt and stored on the parent process;
                            // updateMemMapThreadInfo sets threadStackMapped for each sibling
                            // thread.
                            if (IDataKeyList.threadStackMapped.equals(currentKey)) {
                                if (mmap == null) {
                                    mmap = systemInfo.getProcessMmaps(pid);
                                }
                                
                                IProcessMemoryMap mmaps[] = initMemoryMap(request,element.getParent(), mmap);
                                if (mmaps != null) {
                                    updateMemMapThreadInfo(request.getRefreshIndex(),element.getParent().getChildren(), mmaps);
                                }

                                info = getElementInfo(element.getParent());
                                info.setData(request.getRefreshIndex(),IDataKeyList.procMemMap,mmaps,true);
                                continue;
                            }
                            else if (IDataKeyList.threadRunmask.equals(currentKey)) {
                                Integer[] cpus;
                                try {
                                    // The runmask arrives as space-separated numbers;
                                    // Integer.decode accepts decimal, 0x hex and leading-zero
                                    // octal, so "0x1 3" gives [1, 3]. A token that fails to parse
                                    // throws NumberFormatException, which the catch below
                                    // swallows, leaving the key unset.
                                    String list = systemInfo.getThreadRunmask(pid, tid);
                                    String[] cpulist = list.split(" ");
    
                                    cpus = new Integer[cpulist.length];
                                    for (int j = 0; j < cpulist.length; j++) {
                                        cpus[j] = Integer.decode(cpulist[j]);
                                    }
                                }
                                catch (UnsupportedOperationException e) {
                                    // A service without runmask support yields the single value
                                    // -1.
                                    cpus = new Integer[1];
                                    cpus[0] = new Integer(-1);
                                }
    
                                info = getElementInfo(element);
                                info.setData(request.getRefreshIndex(),IDataKeyList.threadRunmask, cpus, true );
                                continue;
                            }
                            else if (IDataKeyList.threadInheritedRunmask.equals(currentKey)) {
                                Integer[] cpus;
                                try {
                                    String list = systemInfo.getThreadInheritedRunmask(pid, tid);
                                    String[] cpulist = list.split(" ");
    
                                    cpus = new Integer[cpulist.length];
                                    for (int j = 0; j < cpulist.length; j++) {
                                        cpus[j] = Integer.decode(cpulist[j]);
                                    }
                                }
                                catch (UnsupportedOperationException e) {
                                    // Same fallback as the runmask above: [-1] when the service
                                    // does not support this call.
                                    cpus = new Integer[1];
                                    cpus[0] = new Integer(-1);
                                }
    
                                info = getElementInfo(element);
                                info.setData(request.getRefreshIndex(),IDataKeyList.threadInheritedRunmask, cpus, true );
                                continue;
                            }
                            else if (IDataKeyList.threadName.equals(currentKey)) {
                                String name;
                                try {
                                    name = systemInfo.getThreadName(pid, tid);
                                }
                                catch (UnsupportedOperationException e) {
                                    name = "N/A";
                                }
                                info = getElementInfo(element);
                                info.setData(request.getRefreshIndex(),IDataKeyList.threadName, name, true );
                                continue;
                            }
                            else if (thread == null) {
                                try {
                                    thread = systemInfo
                                            .getProcessThreadInfo(pid, tid);
                                } catch (UnsupportedOperationException e) {
                                    // Fallback when a single thread cannot be fetched: scan the
                                    // process's full thread list for a matching pid and tid; if no
                                    // match, thread stays null and updateThread removes the
                                    // element.
                                    if (threads == null) {
                                        threads = systemInfo
                                                .getProcessThreadsInfo(pid);
                                    }
                                    for (int j = 0; j < threads.length; j++) {
                                        if (threads[j].pid == pid
                                                && threads[j].tid == tid) {
                                            thread = threads[j];
                                            break;
                                        }
                                    }
                                }
    
                                updateThread(request, thread, element, currentKey);
                                continue;
                            }
                        }
                    } catch (com.alrarix.tools.utils.target.QConnException e) {
                        // A qconn-level error for one key stores null for that key and moves on to
                        // the next key.
                        info = getElementInfo(element);
                        info.setData(request.getRefreshIndex(), currentKey, null,true);
                        
                    } catch (NumberFormatException e) {
                    } catch (java.io.IOException e) {
                        // An I/O error ends the whole refresh: the current and all remaining
                        // requests get the message, since the connection is taken to be unusable.
                        for (int j = requestIndex; j < refreshRequests.length; j++) {
                            notifyListeners(refreshRequests[j], e.getLocalizedMessage());
                        }
                        
                        // The write lock is needed to clear ssi while other refreshes may hold
                        // read locks; the lock errors are ignored and the finally downgrades back
                        // so the outer release still matches.
                        try {
                            rwLock.upgrade();
                            synchronized (this) {
                                if (ssi != null) {
                                    ssi.dispose();
                                    ssi = null;
                                }
                            }
                        } catch (UpgradeNotAllowed ex) {
                            // Just ignore
                        } catch (LockNotHeld ex) {
                            // Just ignore
                        } finally {
                            try {
                                rwLock.downgrade();
                            } catch (LockNotHeld e1) {
                                // Just ignore
                            }
                        }
                        return Status.OK_STATUS;
                    }
                    // Values produced by the branches above are stored here, then data is cleared
                    // so it does not carry over to the next key.
                    if (data != null) {
                        info = getElementInfo(element);
    
                        info.setData(request.getRefreshIndex(), currentKey, data,
                                true);
                        data = null;
                    }
                }
                // Sent even when the key loop was cut short by cancellation.
                notifyListeners(request);
                monitor.worked(1);
            }
        } finally {
            
            try {
                // Releases the read lock taken at the top, whichever way the method exits.
                rwLock.release();
            } catch (LockNotHeld ex) {
                // Just ignore
            }
            
            monitor.done();
        }
        
        return Status.OK_STATUS;
    }

    /**
     * Byte order reported by the qconn socket; any failure to reach the service gives false, which
     * initBlockedOn then treats as big-endian.
     */
    private boolean isLittleEndian() {
        try {
            TargetServiceSysInfo systemInfo = getSystemService();
            QConnSocket socket = systemInfo.getQConnSocket();
            return socket.isLittleEndian();
            
        } catch (java.io.IOException ex) {
            // fall to returning false
        } catch (org.eclipse.core.runtime.CoreException e) {
        }
        return false;
    }

    /**
     * Returns the cached connection or creates one; synchronized so concurrent callers share a
     * single connection. Only the connection type with the qconn id is accepted, and others throw
     * IOException.
     */
    private synchronized TargetServiceSysInfo getSystemService() throws java.io.IOException, org.eclipse.core.runtime.CoreException {
        if(ssi!=null){
            return ssi; 
        }
        
        ITargetConnectionType type;
        
        type = getTargetConfiguration().getType();
        if( type.getType().equals("com.alrarix.tools.ide.target.qconn")){
            ssi = new TargetServiceSysInfo((IQConnDescriptor)type.getDelegate().createConnectionObject(getTargetConnection()));
            // Sets a timeout of 5000 on the socket, so a stalled target surfaces as an I/O error
            // rather than blocking the refresh.
            ssi.getQConnSocket().setSoTimeout(5000);
        }else{
            throw new java.io.IOException("Target is not support qconn connections");
        }
        
        return ssi;
    }
    
    /**
     * Closes and forgets the cached connection; the next getSystemService call opens a new one.
     */
    public synchronized void dispose() {
        if (ssi != null) {
            ssi.dispose();
            ssi = null;
        }
    }

    /**
     * Converts the raw mappings into memory map objects, tags each with a type, stores the heap
     * size on the given element and returns the maps. The caller must pass the process element,
     * since procHeapSize is stored on it.
     */
    private IProcessMemoryMap[] initMemoryMap(IRefreshRequest request, ITargetDataElement input,
            TargetServiceSysInfo.SystemInfoMmap mmap[]) {

        long pdev = 0;
        long pino = 0;
        ITargetDataInfo info = getElementInfo(input);

        // The result has exactly one entry per raw mapping, in the same order.
        IProcessMemoryMap memmap[] = new IProcessMemoryMap[mmap.length];
        for (int i = 0; i < mmap.length; i++) {
            memmap[i] = new ProcessMemoryMap(mmap[i].name, mmap[i].flags, mmap[i].vaddr, mmap[i].size,
                    mmap[i].offset, mmap[i].device, mmap[i].inode);
        }
        
        // Locking on the element keeps the classification and heap-size store for one process from
        // interleaving with another refresh of that process.
        synchronized (input) {
            long heapsize = 0;

            // Finds the first ELF mapping whose device and inode are not both zero, and stops
            // early once both are nonzero; that pair identifies the process's own image for the
            // next loop.
            for (int i = 0; i < memmap.length; i++) {
                IProcessMemoryMap pmm = (IProcessMemoryMap) memmap[i];
                if (QNXMMap.isELF(pmm.getFlags())) {
                    if (pdev == 0 && pino == 0) {
                        pdev = pmm.getDevice();
                        pino = pmm.getInode();
                    }
                }
                if (pdev != 0 && pino != 0)
                    break;
            }

            // Each mapping's type comes from QNXMMap.getType on its flags; types 2 and 5 are
            // re-split by whether the mapping belongs to the image found above.
            for (int i = 0; i < memmap.length; i++) {
                IProcessMemoryMap pmm = (IProcessMemoryMap) memmap[i];
                switch (QNXMMap.getType(pmm.getFlags())) {

                case 1:
                    pmm.setType(1);
                    break;
                case 2:
                case 5:
                    // Mappings of the process's own ELF image get type 2, others type 5
                    if (pmm.getDevice() == pdev && pmm.getInode() == pino) {
                        pmm.setType(2);
                    } else {
                        pmm.setType(5);
                    }
                    break;
                case 3:
                    pmm.setType(3);
                    // Heap size is the sum of all type-3 mappings, e.g. two of 4096 and 8192 give
                    // 12288.
                    heapsize += pmm.getSize();
                    break;
                case 4:
                    pmm.setType(4);
                    break;
                // Mappings of any other type keep their default type and only print a message.
                default:
                    System.out.println("Unknown mmap type"); //$NON-NLS-1$
                }
            }
            // Stored as a side effect, so refresh's procHeapSize key is answered by this call
            // alone.
            info.setData(request.getRefreshIndex(),
                    IDataKeyList.procHeapSize, new Long(heapsize), true);
            return memmap;
        }
    }

    /**
     * Returns the mappings that make up a thread's stack: null for anything but a thread element,
     * an empty array when the stack base or size is not a Long or is -1, otherwise what
     * ThreadHelper.getThreadStack finds.
     */
    private IProcessMemoryMap[] getStackComponents(ITargetDataElement input,
            IProcessMemoryMap[] memmap) {
        
        if (input == null || input.getType() != ITargetElement.TYPE_THREAD) {
            return null;
        }

        
        Object data;
        data = (Object) input.getData(IDataKeyList.threadStackSize);
        if (!(data instanceof Long)) {
            return new IProcessMemoryMap[0];
        }
        long stackSize = ((Long) data).longValue();
        
        
        data = (Object) input.getData(IDataKeyList.threadStackBase);
        if (!(data instanceof Long)) {
            return new IProcessMemoryMap[0];
        }
        long stackBase = ((Long) data).longValue();

        // A value of -1 means there is no stack
        if ((stackBase == -1) || (stackSize == -1)) {
            return new IProcessMemoryMap[0];
        }

        return ThreadHelper.getThreadStack(stackBase, stackSize, memmap);
    }

    /**
     * For each thread element with a tid, marks its stack mappings as owned by that tid and stores
     * threadStackMapped. Both refresh, after rebuilding a map, and getThreads, after rebuilding
     * threads, call this so ownership stays current whichever changes.
     */
    private void updateMemMapThreadInfo(IRefreshIndex index, ITargetDataElement[] threads,
            IProcessMemoryMap[] memmap) {
        ITargetDataInfo info;
        Number tmp;
        for (int i = 0; i < threads.length; i++) {
            // For threads we update the owner of the stack regions
            tmp = (Number) threads[i]
                    .getData(IDataKeyList.threadTid);
            if (tmp != null) {
                // getStackComponents returns null only for non-thread elements, so such children
                // are skipped here.
                IProcessMemoryMap pmms[] = getStackComponents(threads[i],
                        memmap);
                if (pmms != null) {
                    for (int j = 0; j < pmms.length; j++) {
                        pmms[j].setOwner(tmp.intValue());
                    }
                }

                // The stack is located again from the stored base and size to find the mapped part
                // of it.
                tmp = (Number) threads[i]
                        .getData(IDataKeyList.threadStackBase);
                if (tmp != null) {
                    long stackBase = tmp.longValue();
                    tmp = (Number) threads[i]
                            .getData(IDataKeyList.threadStackSize);
                    if (tmp != null) {
                        long stackSize = tmp.longValue();
                        IProcessMemoryMap[] map = ThreadHelper.getThreadStack(
                                stackBase, stackSize, memmap);
                        if (map != null) {
                            for (int j = 0; j < map.length; j++) {
                                // threadStackMapped is set from each physically backed stack
                                // mapping; if several match, the last one's size is kept.
                                if (QNXMMap.isStackPhysical(map[j].getFlags())) {
                                    info =getElementInfo(threads[i]);
                                    info.setData(index, IDataKeyList.threadStackMapped,
                                            new Long(map[j].getSize()), true);
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Maps a system key to a value from the SystemInfo snapshot, or returns null for keys not
     * handled here.
     */
    private Object getSystemData(DataKey key, TargetServiceSysInfo.SystemInfo si,
            ITargetElement element) throws java.io.IOException {
        if (IDataKeyList.sysBootTime.equals(key)) {
            return (new Long(si.boot_time));
        }
        else if (IDataKeyList.sysCpuSpeed.equals(key)) {
            // Only the first CPU entry is read. The long literal keeps the product from
            // overflowing int: a speed of 3000 gives 3,000,000,000, which is above the int
            // maximum.
            return (new Long(si.cpuinfo_array[0].speed * 1000000l));
        }
        else if (IDataKeyList.sysFreeMemory.equals(key)) {
            return (new Long(si.free_phys_mem));
        }
        else if (IDataKeyList.sysTotalMemory.equals(key)) {
            return (new Long(si.total_phys_mem));
        }
        else if (IDataKeyList.sysNumCpus.equals(key)) {
            return (new Integer(si.num_cpus));
        }
        return null;
    }

    /**
     * Reconciles the system element's process children with the target's process list. Existing
     * elements are reused when pid and name match, new ones are created, and those left over are
     * removed through updateChildren. The returned array has one element per target process, in
     * list order.
     */
    private ITargetDataElement[] getProcesses(IRefreshRequest request, TargetServiceSysInfo sysInfo,
            TargetServiceSysInfo.SystemInfoPid[] procs, ITargetDataElement parent)
            throws java.io.IOException {
        ITargetDataElement process;
        ITargetDataElement[] processElements = new ITargetDataElement[procs.length];

        ITargetDataElement[] existingProcesses = parent.getChildren();
        ArrayList existingProcessList = new ArrayList();

        if (existingProcesses != null) {
            existingProcessList.addAll(Arrays.asList(existingProcesses));
        }
        
        for (int i = 0; i < procs.length; i++) {

            // Reused elements are taken out of the list so that at the end it holds only processes
            // that no longer exist.
            process = getProcess(existingProcessList, procs[i]);

            if (process == null) {
                process = createDataElement(request.getRefreshIndex(), parent,
                                            ITargetElement.TYPE_PROC,
                                            procs[i].name, procs[i].pid);
            } else {
                existingProcessList.remove(process);
            }
            
            initProcess(request, procs[i], getElementInfo(process), 
                        null);
            
            processElements[i] = process;
        }

        ITargetDataInfo info = getElementInfo(parent);

        // Passes the current processes as children and the leftover ones as removed, under the
        // sysProcesses key.
        info.updateChildren(request.getRefreshIndex(),
                processElements,
                (ITargetDataElement[]) existingProcessList.toArray(new ITargetDataElement[existingProcessList.size()]),
                IDataKeyList.sysProcesses,
                true);

        return processElements;
    }
    
    /**
     * Linear search by pid and name, so a reused pid under a different name is treated as a new
     * process.
     */
    private ITargetDataElement getProcess(ArrayList existingProcesses, TargetServiceSysInfo.SystemInfoPid proc) {
        for (int i = 0; i < existingProcesses.size(); i++){
            ITargetDataElement element = (ITargetDataElement) existingProcesses.get(i);
            if (ProcessHelper.getPid(element) == proc.pid && element.getName().equals(proc.name)){
                return (ITargetDataElement) existingProcesses.get(i);
            }
        }
        return null;
    }
    
    /**
     * Applies fresh process info to an element, or removes the element from its parent's children
     * when the target no longer reports the process.
     */
    private void updateProcess(IRefreshRequest request,
            TargetServiceSysInfo sysInfo, 
            TargetServiceSysInfo.SystemInfoPid proc, 
            ITargetDataElement process,
            DataKey key) throws java.io.IOException {
        
        // getElementInfo is called with false here, and may return null, hence the check below.
        if (proc == null) {
            ITargetDataInfo info = getElementInfo(process.getParent(), 
                    false);
            if (info != null) {
                // the parent info may be missing,
                // so do a null check
                info.updateChildren(request.getRefreshIndex(),null, 
                        new ITargetDataElement[]{process}, 
                        IDataKeyList.sysProcesses, true);
            }
            
            return ;
        }

        initProcess(request, proc, getElementInfo(process), key );
        return ;
    }

    /**
     * Writes every basic process field from one process record, so one call answers all of those
     * keys.
     */
    private void initProcess(IRefreshRequest request, 
            TargetServiceSysInfo.SystemInfoPid proc,
            ITargetDataInfo info,
            DataKey key) {
        
        info.setData(request.getRefreshIndex(),IDataKeyList.procPid,new Integer(proc.pid),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procStartTime, new Long(proc.start_time), true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procSystemTime, new Long(proc.stime), true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procUserTime, new Long(proc.utime), true);
        // CPU time is the sum of user and system time, e.g. utime 30 and stime 12 give 42.
        info.setData(request.getRefreshIndex(),IDataKeyList.procCPUTime, new Long(proc.utime + proc.stime), true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procChildSystemTime,new Long(proc.cstime),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procChildUserTime,new Long(proc.cutime),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procSigIgnore,new Long(proc.sig_ignore),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procSigPending,new Long(proc.sig_pending),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procUid,new Integer(proc.uid),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procEuid,new Integer(proc.euid),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procGid,new Integer(proc.gid),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procEgid,new Integer(proc.egid),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procSession,new Integer(proc.sid),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procGroup,new Integer(proc.pgrp),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procParent,new Integer(proc.parent),true);
        // num_fdcons and num_threads are narrowed to int to match the Integer values stored for
        // these keys.
        info.setData(request.getRefreshIndex(),IDataKeyList.procCoidCount,new Integer((int)proc.num_fdcons),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procThreadCount,new Integer((int)proc.num_threads),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procDataSize,new Long(proc.datasize),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.procCodeSize,new Long(proc.codesize),true);
    }

    /**
     * Reconciles a process element's thread children with the target's thread list, matching
     * existing elements by tid, and returns the current thread elements.
     */
    private Object getThreads(IRefreshRequest request, TargetServiceSysInfo systemInfo, int pid,
            ITargetDataElement parent) throws java.io.IOException {

        TargetServiceSysInfo.SystemInfoTid[] tids = systemInfo.getProcessThreadsInfo(pid);
        // With no threads reported, returns before reconciling, so the existing thread children
        // are left as they are.
        if (tids.length == 0) {
            return new ITargetDataElement[0];
        }
        ITargetDataElement[] threads = new ITargetDataElement[tids.length];
        
        ITargetDataElement[] existingThreads = parent.getChildren();
        ArrayList existingThreadsList = new ArrayList();

        if (existingThreads != null) {
            existingThreadsList.addAll(Arrays.asList(existingThreads));
        }
        
        for(int i=0; i < tids.length; i++ ){
            ITargetDataElement thread = getThread(existingThreadsList, tids[i].tid, parent);
            if (thread == null) {
                // New thread elements are named after the process, e.g. a process element named io
                // with tid 3 gets io-3.
                thread = createDataElement(request.getRefreshIndex(),parent, 
                                               ITargetElement.TYPE_THREAD, 
                                               parent.getName() + "-" + tids[i].tid, 
                                               tids[i].tid);
            } else {
                existingThreadsList.remove(thread);
            } 
            
            initThread(request, tids[i], thread, null);
            threads[i] = thread;
        }
        
        ITargetDataInfo info = getElementInfo(parent);
        // Current threads become the children; those not matched are passed as removed under the
        // procThreads key.
        info.updateChildren(request.getRefreshIndex(),threads,
                                (ITargetDataElement[]) existingThreadsList.toArray(new ITargetDataElement[existingThreadsList.size()]),
                                IDataKeyList.procThreads,
                                true);

        // If the process already holds a memory map, stack ownership is refreshed for the new
        // thread set.
        Object obj = parent.getData(IDataKeyList.procMemMap);
        if (obj instanceof IProcessMemoryMap[]) {
            updateMemMapThreadInfo(request.getRefreshIndex(), threads,(IProcessMemoryMap[])obj);
        }
        
        return threads;
    }
    
    /**
     * Finds a thread among the given elements by tid alone; returns null when element is null or
     * no tid matches.
     */
    private ITargetDataElement getThread(ArrayList existingThreads, int tid, ITargetElement element){
        if(element != null){
            for(int i=0; i < existingThreads.size(); i++){     
                if (ThreadHelper.getTid((ITargetDataElement)existingThreads.get(i)) == tid) {
                    return (ITargetDataElement)existingThreads.get(i);
                }
            }
            return null;
        }
        return null;
    }

    /**
     * Applies fresh thread info, or removes the thread from its process's children when the target
     * no longer reports it.
     */
    private void updateThread(IRefreshRequest request,TargetServiceSysInfo.SystemInfoTid tInfo,
            ITargetDataElement thread, DataKey key) throws java.io.IOException{
        
        if (tInfo == null) {
            ITargetDataInfo procInfo = getElementInfo(thread.getParent(),
                    false);

            if (procInfo != null) {
                procInfo.updateChildren(request.getRefreshIndex(),null,
                        new ITargetDataElement[]{thread},IDataKeyList.procThreads, true);
            }
            return;
        }

        initThread(request, tInfo,thread , key);
    }

    /**
     * Writes every basic thread field from one thread record, decodes the blocked-on data and, for
     * newer services, the extended scheduling bytes.
     */
    private void initThread(IRefreshRequest request,
                            TargetServiceSysInfo.SystemInfoTid thread,
                            ITargetDataElement threadElement,
                            DataKey key) {
        
        ITargetDataInfo info = getElementInfo(threadElement);    
        info.setData(request.getRefreshIndex(),IDataKeyList.threadTid,new Integer(thread.tid),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadPid,new Integer(thread.pid),true);
        
        // Done early so the blocked-on data is in place alongside the other fields of this refresh
        // index.
        initBlockedOn(request, threadElement,thread);
        
        info.setData(request.getRefreshIndex(),IDataKeyList.threadState,new Integer(thread.state),true);
        // When bit 0x80 is set the value is shifted up by 256, so -126 becomes 130 and -1 becomes
        // 255; priority and policy are treated the same way.
        int priority = thread.priority;
        if ((priority & 0x80) != 0) {
            priority += 256;
        }
        info.setData(request.getRefreshIndex(),IDataKeyList.threadPriority,new Integer(priority),true);
        int policy = thread.policy;
        if ((policy & 0x80) != 0) {
            policy += 256;
        }
        info.setData(request.getRefreshIndex(),IDataKeyList.threadPolicy,new Integer(policy),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadIp,new Long(thread.ip),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadSp,new Long(thread.sp),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadStackBase,new Long(thread.stkbase),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadStackSize,new Long(thread.stksize),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadSigBlocked,new Long(thread.sig_blocked),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadSigPending,new Long(thread.sig_pending),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadSystemTime,new Long(thread.sutime),true);
        // User time is stored as 0 and CPU time equals sutime, so the combined time appears under
        // both system and CPU time.
        info.setData(request.getRefreshIndex(),IDataKeyList.threadUserTime,new Long(0l),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadCPUTime,new Long(thread.sutime),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadStartTime,new Long(thread.start_time),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadLastChannel,new Integer(thread.last_chid),true);
        info.setData(request.getRefreshIndex(),IDataKeyList.threadLastCpu,new Integer(thread.last_cpu),true);
        // Extended scheduling data is stored only when the service version compares at or above
        // 1.1; failure to reach the service skips it silently.
        try {
            com.alrarix.tools.utils.target.QConnServiceVersion version = getSystemService().getQConnSocket().getServiceVersion();
            if (version.comparesTo(1, 1) >= 0) {
                // A fixed eight-element array receives the extsched bytes in order.
                Byte[] schData = new Byte[8];
                for (int i = 0; i < thread.extsched.length; i++) {
                    schData[i] = new Byte(thread.extsched[i]);
                }
                info.setData(request.getRefreshIndex(),IDataKeyList.threadExtSched, schData, true);
            }
        } catch (java.io.IOException ex) {
            // Ignore
        } catch (org.eclipse.core.runtime.CoreException e) {
            // Ignore
        }

        
    }
    
    /**
     * Decodes the thread's blocked bytes into 32-bit integers, stores them as threadBlockedData,
     * and stores a readable threadBlocked text chosen by the thread state.
     */
    private void initBlockedOn(IRefreshRequest request, ITargetDataElement threadElement,TargetServiceSysInfo.SystemInfoTid thread){
        
        ITargetDataInfo info = getElementInfo(threadElement);    
        
        // Four bytes per integer; trailing bytes that do not fill a group are dropped, so 10 bytes
        // give 2 integers.
        Integer[] blockedData = new Integer[thread.blocked.length / 4];

        // Target byte order decides assembly: bytes 01 00 00 00 give 1 when little-endian and
        // 16777216 otherwise.
        boolean is_le = isLittleEndian();
        int blockedInt;
        for (int i = 0; i < blockedData.length; i++) {
            int base = i * 4;
            if (thread.blocked.length < (base + 4)) {
                break; //Should not happen
            }
            if (is_le) {
                blockedInt = ((thread.blocked[base + 0] & 0xFF) << 0);
                blockedInt |= ((thread.blocked[base + 1] & 0xFF) << 8);
                blockedInt |= ((thread.blocked[base + 2] & 0xFF) << 16);
                blockedInt |= ((thread.blocked[base + 3] & 0xFF) << 24);
                
                
            } else {
                blockedInt = ((thread.blocked[base + 3] & 0xFF) << 0);
                blockedInt |= ((thread.blocked[base + 2] & 0xFF) << 8);
                blockedInt |= ((thread.blocked[base + 1] & 0xFF) << 16);
                blockedInt |= ((thread.blocked[base + 0] & 0xFF) << 24);
            }
            blockedData[i] = new Integer(blockedInt);            
        }
        
        String str = null;
        // The raw integers are stored even when no text is produced.
        info.setData(request.getRefreshIndex(), IDataKeyList.threadBlockedData, blockedData, true);

        // Describe what the thread is blocked on, based on its state
        if (blockedData.length > 0) {
            // With no blocked data, str stays null and threadBlocked is not written.
            switch (thread.state) {
                case 5:
                {
                    int chid = blockedData[0];
                    str = "Channel " + chid;
                    break;
                }
                    
                case 4:
                case 6:
                {
                    // These states read the second integer as a pid and look for that process
                    // element under the thread's grandparent, the system element.
                    int pid = blockedData[1];

                    // Shows the short name and pid when the process element is known, otherwise
                    // just "Process" and the pid.
                    ITargetDataElement te = SystemHelper.getProcess(pid, threadElement.getParent().getParent());
                    if (te == null) {
                        str = "Process " + pid;
                    }
                    else {
                        str = ProcessHelper.getShortName(te) + " (" + pid + ")";
                    }
                    break;
                }

                // Cases 17, 13 and 14 fall through on purpose: the first sets its label and the
                // null checks keep it, then all three append the first integer as an id and the
                // second formatted by Fmt.toHex with width 8.
                case 17:
                    str = "Semaphore";
                case 13:
                    if (str == null) {
                        str = "Mutex";
                    }
                case 14:
                    if (str == null) {
                        str = "Condvar";
                    }
                    int id = blockedData[0];
                    int ptr = blockedData[1];
                    str += " #" + id + " (" + Fmt.toHex(8, ptr) + ")";
                    break;

                case 15:
                    int tid = blockedData[0];
                    str = "Join with thread " + tid;
                    break;
                    
                default:
                    str = "";
            }
        }

        // Any state not listed gives an empty string, so threadBlocked is written for every thread
        // with blocked data.
        if (str != null) {
            info.setData(request.getRefreshIndex(), IDataKeyList.threadBlocked, str, true);
        }

    }

    /**
     * Returns the static key array itself, shared by all instances and callers.
     */
    public DataKey[] getKeys() {
        return dataKeyList;
    }
}
