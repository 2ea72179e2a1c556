/*
 * Answers refresh requests for system, process and thread data on a Linux target by querying a
 * qconn system-information service and writing the results into target data elements. One service
 * object is created lazily by getSystemService, shared under this object's monitor, and disposed
 * either by dispose or after any I/O failure during a refresh. refresh holds a read lock for the
 * whole pass and upgrades it only to drop that service. Process and thread lists are reconciled
 * against the element's existing children, so elements are reused or removed rather than
 * recreated. Memory maps are classified by type, heap size is summed from them, and stack regions
 * are attributed to their threads.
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
import com.alrarix.tools.ide.target.core.model.TargetDataProvider;
import com.alrarix.tools.ide.target.core.model.ThreadHelper;
import com.alrarix.tools.utils.LockNotHeld;
import com.alrarix.tools.utils.RWLock;
import com.alrarix.tools.utils.RWLockImpl;
import com.alrarix.tools.utils.UpgradeNotAllowed;
import com.alrarix.tools.utils.nto.QNXMMap;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.QConnServiceVersion;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.utils.target.TargetServiceSysInfoLinux;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QconnSysInfoProviderLinux extends TargetDataProvider {
	/**
	 * Held for reading for the whole of refresh; after an I/O failure it is upgraded just long
	 * enough to dispose the shared service, then downgraded so the final release still matches.
	 */
	private RWLock rwLock = new RWLockImpl(true, false);
	static private final String ENV_TOKEN = "@";
	/**
	 * Shared service connection, created on first use and cleared by dispose or after an
	 * IOException in refresh; every read or write of it is done while holding this object's
	 * monitor.
	 */
	private TargetServiceSysInfoLinux ssi;
	/**
	 * Keys this provider offers, returned as-is by getKeys.
	 */
	private static final DataKey[] dataKeyList = new DataKey[] {
       IDataKeyList.procThreads,
       IDataKeyList.procArgs,
       IDataKeyList.procChildSystemTime,
       IDataKeyList.procChildUserTime,
       IDataKeyList.procCodeSize,
       IDataKeyList.procCoidCount,
       IDataKeyList.procCoids,
       IDataKeyList.procDataSize,
       IDataKeyList.procEgid,
       IDataKeyList.procEnv,
       IDataKeyList.procEuid,
       IDataKeyList.procGid,
       IDataKeyList.procGroup,
       IDataKeyList.procHeapSize,
       IDataKeyList.procMemMap,
       IDataKeyList.procParent,
       IDataKeyList.procPid,
       IDataKeyList.procSession,
       IDataKeyList.procSigIgnore,
       IDataKeyList.procSigPending,
       IDataKeyList.procStartTime,
       IDataKeyList.procThreadCount,
       IDataKeyList.procUid,
       IDataKeyList.procUserTime,
       IDataKeyList.procSystemTime,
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
       IDataKeyList.sysProcesses,
       IDataKeyList.sysCpuTotalTime,
       IDataKeyList.sysCpuTotalIdleTime,
    };
	/**
	 * Processes each request's keys in order, caching raw query results per request so several
	 * keys on one element cost one query; the full process list is cached for the whole call.
	 * Failures are reported through notifyListeners with a message while the method itself still
	 * returns OK_STATUS.
	 */
	public IStatus refresh(ITargetRefreshRequest targetRequest,
			IRefreshRequest[] refreshRequests, IProgressMonitor monitor) {
		
		// One unit of work per request, matched by monitor.worked(1) after each request's keys are
		// done.
		monitor.beginTask("", refreshRequests.length);
		
		try {
			// Acquired before any early return so the finally block always has a lock to release.
			rwLock.forReading();
			
			TargetServiceSysInfoLinux systemInfo  = null;
		
			try {
				// If the service cannot be obtained, every request is notified with the error and
				// no element is touched.
				systemInfo = getSystemService();
			} catch (IOException e) {
				for(int i = 0; i < refreshRequests.length; i++) {
					notifyListeners(refreshRequests[i], e.getLocalizedMessage());
				}
				return Status.OK_STATUS;
			} catch (CoreException e) {
				for(int i = 0; i < refreshRequests.length; i++) {
					notifyListeners(refreshRequests[i], e.getLocalizedMessage());
				}					
				return Status.OK_STATUS;
			}
			
			// Kept outside the request loop, so once the process list is fetched, later requests
			// in the same call reuse it instead of querying again.
			TargetServiceSysInfoLinux.SystemInfoPid[] procs = null;
			
			// Cancellation is checked before each request and each key; a request cancelled part
			// way is still notified and counted, then the remaining requests are skipped.
			for(int i = 0; i < refreshRequests.length && !monitor.isCanceled(); i++) {
				// These caches are reset for every request because each request targets a
				// different element.
				TargetServiceSysInfoLinux.SystemInfo   si = null;		
				TargetServiceSysInfoLinux.SystemInfoPid proc = null;
				TargetServiceSysInfoLinux.SystemInfoTid[] threads = null;
				TargetServiceSysInfoLinux.SystemInfoTid thread = null;
				ITargetDataElement[] elements = null;
				TargetServiceSysInfoLinux.SystemInfoMmap[] mmap = null;
				TargetServiceSysInfoLinux.SystemInfoFd[] fds = null;
				
				IRefreshRequest request = refreshRequests[i];

				ITargetDataElement element = request.getElement();
				// Holds a result that is stored generically under currentKey after the branch;
				// branches that call setData themselves leave it null.
				Object data = null;
				
				DataKey[] keys = request.getKeys();
				for(int j = 0; j < keys.length && !monitor.isCanceled(); j++) {
					DataKey currentKey = keys[j];
					monitor.subTask(element.getName() + " - " + currentKey.getName());
					try {
						// The key's own class picks the branch; a CLASS_ALL key is routed by the
						// element's type instead.
						if (DataKey.CLASS_SYSTEM == currentKey.getKeyClass() || 
								(DataKey.CLASS_ALL == currentKey.getKeyClass() &&
								element.getType() == ITargetElement.TYPE_SYS)) {
							if (IDataKeyList.sysLittleEndian.equals(currentKey)) {
								data = new Boolean(isLittleEndian());
							} else if (IDataKeyList.sysProcessCount.equals(currentKey) || 
									IDataKeyList.children.equals(currentKey)) {
								// Both sysProcessCount and children reconcile the process list, so
								// it is built at most once per request.
								if (elements == null) {
									if (procs == null) {
										procs = systemInfo.getProcessesInfo();
									}
									elements = getProcesses(request, systemInfo, procs, element);
								}
			
								ITargetDataInfo info = getElementInfo(element);
								// The count is always stored under sysProcessCount, even when the
								// key being refreshed was children.
								info.setData(request.getRefreshIndex(), IDataKeyList.sysProcessCount, new Integer(elements.length), true);
							} else if (IDataKeyList.sysProperties.equals(currentKey) || 
									IDataKeyList.sysHostName.equals(currentKey) ||
									IDataKeyList.sysCpuArch.equals(currentKey)) {
								// All three values come from one properties lookup on the socket,
								// so asking for any one of these keys refreshes all three.
								Properties prop = systemInfo.getQConnSocket().getProperties();
								ITargetDataInfo info = getElementInfo(element);
								info.setData(request.getRefreshIndex(), IDataKeyList.sysProperties, prop, true);
								info.setData(request.getRefreshIndex(), IDataKeyList.sysHostName, prop.get("HOSTNAME"), true);
								info.setData(request.getRefreshIndex(), IDataKeyList.sysCpuArch, prop.get("CPU"), true);
							} else {
								// Fetched once per request and shared by the remaining system
								// keys; getSystemData returns null for keys it does not handle, so
								// nothing is stored for them.
								if (si == null) {
									si = systemInfo.getSystemInfo();
								}				
								data = getSystemData(currentKey, si, element);
							}
						} else if (DataKey.CLASS_PROCESS == currentKey.getKeyClass() || 
								(DataKey.CLASS_ALL == currentKey.getKeyClass() &&
								 element.getType() == ITargetElement.TYPE_PROC)) {

							// The pid comes from data already on the element, normally written by
							// initProcess; without it the request gets an error and only this key
							// is skipped.
							Object temp = element.getData(IDataKeyList.procPid);
							int pid;

							if (temp == null || !(temp instanceof Integer)) {
								notifyListeners(request, "Missing Process ID");
								continue;
							}

							pid = ((Integer)temp).intValue();

							// Heap size is produced as a side effect of building the memory map,
							// so both keys take the same path.
							if (IDataKeyList.procMemMap.equals(currentKey) ||
									IDataKeyList.procHeapSize.equals(currentKey)) {
								if (mmap == null) {
									mmap = systemInfo.getProcessMmaps(pid);
								}
																
								// Stack entries in the new map are then attributed to the
								// process's thread children, which also refreshes their
								// threadStackMapped values.
								IProcessMemoryMap[] mmaps = initMemoryMap(request, element, mmap);
								if (mmaps != null) {
									updateMemMapThreadInfo(request.getRefreshIndex(), element.getChildren(), mmaps);
								}
								
								ITargetDataInfo info = getElementInfo(element);
								info.setData(request.getRefreshIndex(), IDataKeyList.procMemMap, mmaps, true);								
							} else if (IDataKeyList.children.equals(currentKey)) {
								// A process reporting no threads is treated as an I/O failure,
								// which notifies all remaining requests, drops the connection and
								// ends the refresh.
								if (getThreads(request, systemInfo, pid, element) == null) {
									throw new IOException("Failed to get thread info");
								}
							} else if (IDataKeyList.procCoids.equals(currentKey)) {

								if (fds == null) {
									fds = systemInfo.getProcessFileDescriptorsInfo(pid);
								}

								// One ProcessCOID per file descriptor, carrying the same fields;
								// an empty descriptor list still stores an empty array.
								IProcessCOID[] coids = new IProcessCOID[fds.length];
								ProcessCOID coid = null;
								for (int c = 0; c < fds.length; ++c) {
									coid = new ProcessCOID(fds[c].fd, 
											fds[c].pid,
											fds[c].ioflag,
											fds[c].size,
											fds[c].offset,
											fds[c].name);
									coids[c] = coid;
								}
								
								data = coids;
							} else if (IDataKeyList.procArgs.equals(currentKey)) {
								data = systemInfo.getProcessArgs(pid);
							} else if (IDataKeyList.procEnv.equals(currentKey)) {
								String env = systemInfo.getProcessEnv(pid);
								StringTokenizer st = new StringTokenizer(env, ENV_TOKEN);
								ArrayList al = new ArrayList();
								while (st.hasMoreTokens()) {
									String token = st.nextToken();
									al.add(token);
								}
								data = al.toArray(new String[al.size()]);
							} else {
								// Looked up once per request; if the single-process query is
								// unsupported, the full list is searched by pid. If no match is
								// found, proc stays null and updateProcess removes the element
								// from its parent.
								if (proc == null) {
									try {
										proc = systemInfo.getProcessInfo(pid);
									} catch (UnsupportedOperationException e) {
										if (procs == null) {
											procs = systemInfo.getProcessesInfo();
										}
										for(int k = 0; k < procs.length; k++) {
											if (procs[k].pid == pid) {
												proc = procs[k];
												break;
											}
										}
									}
								}
								
								updateProcess(request, systemInfo, proc, element, currentKey);									
							}
						} else if (DataKey.CLASS_THREAD == currentKey.getKeyClass() || 
								(DataKey.CLASS_ALL == currentKey.getKeyClass() &&
								 element.getType() == ITargetElement.TYPE_THREAD)) {
							// Both the thread id and its owning pid must already be on the thread
							// element, as written by initThread.
							Object temp = element.getData(IDataKeyList.threadTid);
							int tid;
							int pid;

							if (temp == null || 
									!(temp instanceof Integer)) {
								notifyListeners(request, "Missing Thread ID");
								continue;
							}

							tid = ((Integer)temp).intValue();

							temp = element.getData(IDataKeyList.threadPid);

							if (temp == null || 
									!(temp instanceof Integer)) {
								notifyListeners(request, "Missing Thread Process ID");
								continue;
							}

							pid = ((Integer)temp).intValue();
							
							// The memory map belongs to the parent process, so it is rebuilt and
							// stored there; updateMemMapThreadInfo then writes threadStackMapped
							// onto every sibling thread.
							if (IDataKeyList.threadStackMapped.equals(currentKey)) {
								if (mmap == null) {
									mmap = systemInfo.getProcessMmaps(pid);
								}
								
								IProcessMemoryMap[] mmaps = initMemoryMap(request, element.getParent(), mmap);
								if (mmaps != null) {
									updateMemMapThreadInfo(request.getRefreshIndex(), element.getParent().getChildren(), mmaps);
								}
								
								ITargetDataInfo info = getElementInfo(element.getParent());
								info.setData(request.getRefreshIndex(), IDataKeyList.procMemMap, mmaps, true);
							} else if (IDataKeyList.threadRunmask.equals(currentKey)) {
								Integer[] cpus ;
								try {
									// The runmask arrives as space-separated numbers, each read
									// with Integer.decode, so "0 1" gives [0, 1] and hex such as
									// "0x3" is also accepted. An unsupported query stores [-1],
									// and a token that does not parse leaves the key unchanged
									// through the NumberFormatException handler below.
									String list = systemInfo.getThreadRunmask(pid, tid);
									String[] cpulist = list.split(" ");
									cpus = new Integer[cpulist.length];
									for (int k = 0; k < cpulist.length; k++) {
										cpus[k] = Integer.decode(cpulist[k]);
									}
								} catch (UnsupportedOperationException ex) {
									cpus = new Integer[1];
									cpus[0] = new Integer(-1);
								}									
								ITargetDataInfo info = getElementInfo(element);
								info.setData(request.getRefreshIndex(), IDataKeyList.threadRunmask, cpus, true);
							} else if (IDataKeyList.threadInheritedRunmask.equals(currentKey)) {
								Integer[] cpus;
								try {
									// Parsed the same way as the runmask above, with [-1] stored
									// when the query is unsupported.
									String list = systemInfo.getThreadInheritedRunmask(pid, tid);
									String[] cpulist = list.split(" ");
									cpus = new Integer[cpulist.length];
									for (int k = 0; k < cpulist.length; k++) {
										cpus[k] = Integer.decode(cpulist[k]);
									}
								} catch (UnsupportedOperationException ex) {
									cpus = new Integer[1];
									cpus[0] = new Integer(-1);
								}									
								ITargetDataInfo info = getElementInfo(element);
								info.setData(request.getRefreshIndex(), IDataKeyList.threadInheritedRunmask, cpus, true);
							} else if (IDataKeyList.threadName.equals(currentKey)) {
								String name;
								try {
									// "N/A" is stored when the service cannot report thread names.
									name = systemInfo.getThreadName(pid, tid);
								} catch (UnsupportedOperationException e) {
									name = "N/A";
								}
								
								ITargetDataInfo info = getElementInfo(element);
								info.setData(request.getRefreshIndex(), IDataKeyList.threadName, name, true);
							} else {
								// The lookup and the write happen only while thread is null.
								// initThread writes every thread field at once, so later keys in
								// the same request skip both.
								if (thread == null) {
									try {
										thread = systemInfo.getProcessThreadInfo(pid, tid);
									} catch (UnsupportedOperationException e) {
										if (threads == null) {
											threads = systemInfo.getProcessThreadsInfo(pid);
										}

										for(int k = 0; k < threads.length; k++) {
											if (threads[k].pid == pid && threads[k].tid == tid) {
												thread = threads[k];
												break;
											}
										}
									}
									
									updateThread(request, thread, element, currentKey);
								}
							}
						}
						
						// Reset after storing so the next key cannot store this value under its
						// own key.
						if (data != null) {
							ITargetDataInfo info = getElementInfo(element);
							info.setData(request.getRefreshIndex(), currentKey, data, true);
							data = null;
						}
					} catch(QConnException e) {
						ITargetDataInfo info = getElementInfo(element);
						info.setData(request.getRefreshIndex(), currentKey, (Object)null, true);
					} catch(NumberFormatException e) {
					} catch(ArrayIndexOutOfBoundsException ae) {
					} catch(IOException e) {
						System.out.print(e.toString());						
						for(int k = i; k < refreshRequests.length; k++) {
							notifyListeners(refreshRequests[k], e.getLocalizedMessage());
						}
						
						try {
							rwLock.upgrade();
							// Synchronized because getSystemService and dispose guard ssi with the
							// same monitor.
							synchronized (this) {
								if (ssi != null) {
									ssi.dispose();
									ssi = null;
								}
							}
						} catch (UpgradeNotAllowed e1) {
						} catch (LockNotHeld e1) {
						} finally {
							try {
								rwLock.downgrade();
							} catch (LockNotHeld e1) {
							}
						}						
						// The outer finally still releases the downgraded read lock and closes the
						// monitor.
						return Status.OK_STATUS;
					}
				}
				// Sent once per request after all of its keys, including when some keys failed.
				notifyListeners(request);
				monitor.worked(1);
			}
		} finally {
			try {
				rwLock.release();
			} catch (LockNotHeld e) {
			}
			monitor.done();
		}
		return Status.OK_STATUS;
	}


	/**
	 * Returns false when the service cannot be obtained, which makes initBlockedOn assemble bytes
	 * most significant first.
	 */
	private boolean isLittleEndian() {

		try {
			TargetServiceSysInfoLinux systemInfo = getSystemService();			
			QConnSocket socket = systemInfo.getQConnSocket();
			return socket.isLittleEndian();
		} catch (IOException e) {			
		} catch (CoreException e) {
		}

		return false;
	}
	
	/**
	 * Synchronized, so concurrent callers share one service instance. Only connection types
	 * matching the qconn type id are supported; any other type raises IOException.
	 */
	private synchronized TargetServiceSysInfoLinux getSystemService() throws IOException, CoreException {

		if (ssi != null) {
			return ssi;
		}
		
		ITargetConnectionType type = getTargetConfiguration().getType();
		
		if (type.matchesType("com.alrarix.tools.ide.target.qconn")) {
			ssi = new TargetServiceSysInfoLinux((IQConnDescriptor) 
					type.getDelegate().createConnectionObject(getTargetConnection()));
			// A timeout of 5000 is set on the socket.
			ssi.getQConnSocket().setSoTimeout(5000);
			return ssi;
		}
		
		throw new IOException("Target is not support qconn connections");
		
	}

	/**
	 * Clears the shared service so the next getSystemService call creates a new one.
	 */
	public synchronized void dispose() {
		if (ssi != null) {
			ssi.dispose();
			ssi = null;
		}		
	}
	
	/**
	 * Builds memory map objects from the raw entries, classifies each entry by type against the
	 * executable's device and inode, and stores the summed size of heap entries under procHeapSize
	 * on input. For example, two type-3 entries of 4096 and 8192 bytes store 12288.
	 */
	private IProcessMemoryMap[] initMemoryMap(IRefreshRequest request, ITargetDataElement input, TargetServiceSysInfoLinux.SystemInfoMmap[] mmap) {

		long pdev = 0;
		long pino = 0;
		
		ITargetDataInfo info = getElementInfo(input);
		
		IProcessMemoryMap[] memmap = new IProcessMemoryMap[mmap.length];
	
		for(int i = 0; i < mmap.length; i++) {
			memmap[i] = new ProcessMemoryMap(mmap[i].name,
					mmap[i].flags,
					mmap[i].vaddr,
					mmap[i].size,
					mmap[i].offset,
					mmap[i].device,
					mmap[i].inode);
			
			// An owner of 0 is treated as unset and left at the map object's default.
			if (mmap[i].owner != 0) {
				memmap[i].setOwner(mmap[i].owner);
			}
		}
		// Classification and the heap-size write happen while holding the element's monitor.
		synchronized(input) {

			long heapsize = 0;

			for(int i = 0; i < memmap.length; i++) {
				IProcessMemoryMap pmm = memmap[i];
				// The executable's identity is taken from the first ELF entry, and the scan stops
				// once both device and inode are non-zero.
				if (QNXMMap.isELF(pmm.getFlags())) {
					if ((pdev == 0) && (pino == 0)) {
						pdev = pmm.getDevice();
						pino = pmm.getInode();
					}
				}
				if ((pdev != 0) && (pino != 0)) {
					break;
				}
			}

			for(int i = 0; i < memmap.length; i++) {
				IProcessMemoryMap pmm = memmap[i];
				// Types 2 and 5 are reassigned by comparing device and inode with the executable's:
				// a match gives type 2, and anything else gives type 5. Entries of unknown type keep their
				// default and are logged.
				switch (QNXMMap.getType(pmm.getFlags())) {
				case 1:
					pmm.setType(1);
					break;
				case 2:
					// let it fall through
				case 5:
					// When no ELF entry was found, pdev and pino stay 0, so only entries whose
					// device and inode are both 0 become type 2.
					if (pmm.getDevice() == pdev && pmm.getInode() == pino) {
						pmm.setType(2);
					} else {
						pmm.setType(5);
					}
					break;
				case 3:
					pmm.setType(3);
					heapsize += pmm.getSize();
					break;
				case 4:
					pmm.setType(4);
					break;
				default:
					System.out.println("Unknown mmap type");
					break;
				}
			}
			// Stored even when no heap entries exist, giving 0.
			info.setData(request.getRefreshIndex(), IDataKeyList.procHeapSize, new Long(heapsize), true);
		}
		return memmap;
	}

	/**
	 * For a thread element with Long stack base and size, returns the map entries covering its
	 * stack. It returns an empty array when either value is missing or -1, and null for a null or
	 * non-thread element.
	 */
	private IProcessMemoryMap[] getStackComponents(ITargetDataElement input, IProcessMemoryMap[] memmap) {
		if (input == null) {
			return null;
		}

		if (input.getType() == ITargetElement.TYPE_THREAD) {
			Object data = input.getData(IDataKeyList.threadStackSize);
			long stackSize;
			
			if (!(data instanceof Long)) {
				return new IProcessMemoryMap[0];
			}

			stackSize = ((Long)data).longValue();
			
			data = input.getData(IDataKeyList.threadStackBase);
			long stackBase;
			
			if (!(data instanceof Long)) {
				return new IProcessMemoryMap[0];
			}	                       

			stackBase = ((Long)data).longValue();
			
			if (stackBase == -1 || stackSize == -1) {
				return new IProcessMemoryMap[0];
			}
			
			return ThreadHelper.getThreadStack(stackBase, stackSize, memmap);
		}
		
		return null;
	}
	
	/**
	 * Makes two passes per thread. First, the entries covering its stack get the thread id as
	 * owner. Then each covering entry flagged as physical stack writes its size to
	 * threadStackMapped in turn.
	 */
	private void updateMemMapThreadInfo(IRefreshIndex index, ITargetDataElement[] threads, IProcessMemoryMap[] memmap) {
		for(int t = 0; t < threads.length; t++) {
			// Threads without an id are skipped entirely, including the stack-size pass.
			Number tid = (Number)threads[t].getData(IDataKeyList.threadTid);
			if (tid == null) continue;

			IProcessMemoryMap[] maps = getStackComponents(threads[t], memmap); 
			
			if (maps != null) {
				for(int j = 0; j < maps.length; j++) {
					maps[j].setOwner(tid.intValue());
				}
			}
			// Unlike getStackComponents, this pass accepts any Number and does not filter out -1
			// values.
			Number stack = (Number)threads[t].getData(IDataKeyList.threadStackBase);
			if (stack == null) continue;
			long stackBase = stack.longValue();
			
			stack = (Number)threads[t].getData(IDataKeyList.threadStackSize);
    		if (stack == null) continue;
    		long stackSize = stack.longValue();	   		    		
    		
			IProcessMemoryMap[] map = ThreadHelper.getThreadStack(stackBase, stackSize, memmap);
			
			if (map != null) {
				for(int j = 0; j < map.length; j++) {
					if (QNXMMap.isStackPhysical(map[j].getFlags())) {
						ITargetDataInfo info = getElementInfo(threads[t]);
						info.setData(index, 
								IDataKeyList.threadStackMapped, 
								new Long(map[j].getSize()),
								true);
					}
				}
			}
		}		
	}
	
	/**
	 * Converts fields of one system snapshot into boxed values for the key. CPU speed uses only
	 * the first CPU entry, multiplied by 1,000,000, so 800 becomes 800000000; an empty CPU array
	 * throws ArrayIndexOutOfBoundsException, which refresh absorbs.
	 */
	private Object getSystemData(DataKey key, TargetServiceSysInfoLinux.SystemInfo si, ITargetElement element) throws IOException {

		if (IDataKeyList.sysBootTime.equals(key)) {
			return new Long(((long)si.boot_time));
		} else if (IDataKeyList.sysCpuSpeed.equals(key)) {
			return new Long(((long)si.cpuinfo_array[0].speed) * 1000000);
		} else if (IDataKeyList.sysFreeMemory.equals(key)) {
			return new Long(si.free_phys_mem);
		} else if (IDataKeyList.sysTotalMemory.equals(key)) {
			return new Long(si.total_phys_mem);
		} else if (IDataKeyList.sysNumCpus.equals(key)) {
			return new Integer(si.num_cpus);
		} else if (IDataKeyList.sysCpuTotalTime.equals(key)) {
			return new Long(si.total_cpu_time);
		} else if (IDataKeyList.sysCpuTotalIdleTime.equals(key)) {
			return new Long(si.total_cpu_idle_time);
		}

		return null;
	}

	/**
	 * Reconciles the target's process list with parent's existing children. Matches are reused and
	 * refreshed, unknown processes get new elements, and leftover existing elements are passed to
	 * updateChildren as removed. The result follows the order of procs.
	 */
	private ITargetDataElement[] getProcesses(IRefreshRequest request, TargetServiceSysInfoLinux sysInfo, 
			TargetServiceSysInfoLinux.SystemInfoPid[] procs, ITargetDataElement parent) throws IOException {			

		ITargetDataElement[] processElements = new ITargetDataElement[procs.length];

		ITargetDataElement[] existingProcesses = parent.getChildren();
		ArrayList existingProcessList = new ArrayList();
		
		if (existingProcesses != null) {
			existingProcessList.addAll(Arrays.asList(existingProcesses));
		}
		
		for(int i = 0; i < procs.length; i++) {
			ITargetDataElement process = getProcess(existingProcessList, procs[i]);
			
			if (process == null) {
				// A new element takes the process name as its name and carries its pid.
				process = createDataElement(request.getRefreshIndex(), parent, ITargetElement.TYPE_PROC, procs[i].name, procs[i].pid);
			} else {
				existingProcessList.remove(process);
			}
			
			// A null key makes initProcess write every process field.
			initProcess(request, procs[i], getElementInfo(process), null);
			processElements[i] = process;
		}

		ITargetDataInfo info = getElementInfo(parent);
		info.updateChildren(request.getRefreshIndex(), processElements, 
				(ITargetDataElement[])existingProcessList.toArray(new ITargetDataElement[existingProcessList.size()]),
				IDataKeyList.sysProcesses, 
				true);

		return processElements;
		
	}
	
	
	/**
	 * Both pid and name must match, so a pid reused by a differently named process yields a new
	 * element.
	 */
	private ITargetDataElement getProcess(ArrayList existingProcesses, TargetServiceSysInfoLinux.SystemInfoPid proc) {
		for (int i = 0; i < existingProcesses.size(); i++) {
			ITargetDataElement element = (ITargetDataElement)existingProcesses.get(i);
			if (ProcessHelper.getPid(element) == proc.pid && element.getName().equals(proc.name)) {			
				return (ITargetDataElement)existingProcesses.get(i);
			}
		}
		return null;
	}
	

	/**
	 * A null proc means the process was not found on the target, so the element is removed from
	 * its parent's children when the parent has data info.
	 */
	private void updateProcess(IRefreshRequest request, TargetServiceSysInfoLinux sysInfo, TargetServiceSysInfoLinux.SystemInfoPid proc,
			ITargetDataElement process, DataKey key) throws IOException {

		if (proc == null) {
			ITargetDataInfo info = getElementInfo(process.getParent(), false);
			if (info != null) {
				info.updateChildren(request.getRefreshIndex(), null, new ITargetDataElement[] {process}, 
						IDataKeyList.sysProcesses, true);
			}
			return;
		}
		
		initProcess(request, proc, getElementInfo(process), key);
		
	}

	/**
	 * Writes every process field regardless of key. CPU time is user plus system time, so utime
	 * 120 and stime 30 store 150.
	 */
	private void initProcess(IRefreshRequest request, TargetServiceSysInfoLinux.SystemInfoPid proc, ITargetDataInfo info, DataKey key) {

		info.setData(request.getRefreshIndex(), IDataKeyList.procPid, new Integer(proc.pid), true);			
		info.setData(request.getRefreshIndex(), IDataKeyList.procStartTime, new Long(proc.start_time), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procSystemTime, new Long(proc.stime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procUserTime, new Long(proc.utime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procCPUTime, new Long(proc.utime + proc.stime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procChildSystemTime, new Long(proc.cstime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procChildUserTime, new Long(proc.cutime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procSigIgnore, new Long(proc.sig_ignore), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procSigPending, new Long(proc.sig_pending), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procUid, new Integer(proc.uid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procEuid, new Integer(proc.euid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procGid, new Integer(proc.gid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procEgid, new Integer(proc.egid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procSession, new Integer(proc.sid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procGroup, new Integer(proc.pgrp), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procParent, new Integer(proc.parent), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procCoidCount, new Integer((int)proc.num_fdcons), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procThreadCount, new Integer((int)proc.num_threads), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procDataSize, new Long(proc.datasize), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procCodeSize, new Long(proc.codesize), true);
		
	}	
	
	/**
	 * Reconciles parent's thread children with the target's threads by tid, and returns null when
	 * the target reports none. New elements are named after the parent plus the tid, so thread 7
	 * of "init" becomes "init-7".
	 */
	private Object getThreads(IRefreshRequest request, TargetServiceSysInfoLinux systemInfo, int pid, ITargetDataElement parent) throws IOException {

		TargetServiceSysInfoLinux.SystemInfoTid[] tids = systemInfo.getProcessThreadsInfo(pid);
		
		if (tids.length == 0) {
			return null;
		}

		ITargetDataElement[] threads = new ITargetDataElement[tids.length];
		
		ITargetDataElement[] existingThreads = parent.getChildren();

		ArrayList existingThreadsList = new ArrayList();
		
		if (existingThreads != null) {
			existingThreadsList.addAll(Arrays.asList(existingThreads));
		}
		
		for(int i = 0; i < tids.length; i++) {

			ITargetDataElement thread = getThread(existingThreadsList, tids[i].tid, parent);
			
			if (thread == null) {
				thread = createDataElement(request.getRefreshIndex(), parent, ITargetElement.TYPE_THREAD, parent.getName() + "-" + tids[i].tid, tids[i].tid);
			} else {
				existingThreadsList.remove(thread);
			}
			
			initThread(request, tids[i], thread, null);
			threads[i] = thread;
		}
		
		ITargetDataInfo info = getElementInfo(parent);
		info.updateChildren(request.getRefreshIndex(), threads, 
				(ITargetDataElement[])existingThreadsList.toArray(new ITargetDataElement[existingThreadsList.size()]),
				IDataKeyList.procThreads, 
				true);

		// Reuses a memory map already stored on the process, without a new query, to attribute
		// stacks to the refreshed threads.
		Object obj = parent.getData(IDataKeyList.procMemMap);
		
		if (obj instanceof IProcessMemoryMap[]) {
			updateMemMapThreadInfo(request.getRefreshIndex(), threads, (IProcessMemoryMap[])obj);
		}
		
		return threads;		
	}
	
	/**
	 * Matches on tid alone; a null element always yields null.
	 */
	private ITargetDataElement getThread(ArrayList existingThreads, int tid, ITargetElement element) {

		if (element != null) {			
			for(int i = 0; i < existingThreads.size(); i++) {
				if (ThreadHelper.getTid((ITargetDataElement)existingThreads.get(i)) == tid) {
					return (ITargetDataElement)existingThreads.get(i);
				}
			}
			return null;
		}
		return null;
	}
	

	/**
	 * A null tInfo means the thread was not found, so it is removed from the parent process's
	 * children when the parent has data info.
	 */
	private void updateThread(IRefreshRequest request, TargetServiceSysInfoLinux.SystemInfoTid tInfo,
			ITargetDataElement thread, DataKey key) throws IOException {

		
		if (tInfo == null) {
			ITargetDataInfo info = getElementInfo(thread.getParent(), false);
			if (info != null) {
				info.updateChildren(request.getRefreshIndex(), null, new ITargetDataElement[] {thread}, 
						IDataKeyList.procThreads, true);
			}
			return;
		}
		
		initThread(request, tInfo, thread, key);
	}

	/**
	 * Writes every thread field regardless of key. User time is stored as 0 and CPU time equals
	 * sutime. Scheduling data is added only when the service version is at least 1.1, and is
	 * skipped silently if the version cannot be read.
	 */
	private void initThread(IRefreshRequest request, TargetServiceSysInfoLinux.SystemInfoTid thread, ITargetDataElement threadElement, DataKey key) {

		ITargetDataInfo info = getElementInfo(threadElement);
		
		info.setData(request.getRefreshIndex(), IDataKeyList.threadTid, new Integer(thread.tid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadPid, new Integer(thread.pid), true);
		
		initBlockedOn(request, threadElement, thread);

		info.setData(request.getRefreshIndex(), IDataKeyList.threadState, thread.state, true);
		
		int priority = thread.priority;
		if ((priority & 0x80) != 0) {
			// With bit 0x80 set, 256 is added, so a value of -56 becomes 200.
			priority += (Byte.MAX_VALUE + 1) << 1;
		}

		info.setData(request.getRefreshIndex(), IDataKeyList.threadPriority, new Integer(priority), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadPolicy, thread.policy, true);
		
		info.setData(request.getRefreshIndex(), IDataKeyList.threadIp, new Long(thread.ip), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadSp, new Long(thread.sp), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadStackBase, new Long(thread.stkbase), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadStackSize, new Long(thread.stksize), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadSigBlocked, new Long(thread.sig_blocked), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadSigPending, new Long(thread.sig_pending), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadSystemTime, new Long(thread.sutime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadUserTime, new Long(0), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadCPUTime, new Long(thread.sutime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadStartTime, new Long(thread.start_time), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadLastChannel, new Integer(thread.last_chid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadLastCpu, new Integer(thread.last_cpu), true);

		QConnServiceVersion version;
		try {
			version = getSystemService().getQConnSocket().getServiceVersion();
			if (version.comparesTo(1, 1) >= 0) {                          
				// Each byte of extsched is boxed into a Byte array of 8 slots.
				Byte[] schData = new Byte[8];
				for (int i = 0; i < thread.extsched.length; i++) {
					schData[i] = new Byte(thread.extsched[i]);
				}
				info.setData(request.getRefreshIndex(), IDataKeyList.threadExtSched, schData, true);
			}
		} catch (IOException e) {
		} catch (CoreException e) {
		}
	}

	/**
	 * Packs the raw blocked bytes into ints using the target's byte order. Integer division drops
	 * trailing bytes, so 10 bytes give 2 ints. The bytes 01 00 00 00 read as 1 on a little-endian
	 * target and as 16777216 otherwise.
	 */
	private void initBlockedOn(IRefreshRequest request,
			ITargetDataElement threadElement,
			TargetServiceSysInfoLinux.SystemInfoTid thread) {

		ITargetDataInfo info = getElementInfo(threadElement);
		
		Integer[] blockedData = new Integer[thread.blocked.length / 4];
		boolean is_le = isLittleEndian();
		
		for (int i = 0; i < blockedData.length; i++) {
			int base = i * 4;
			int blockedInt = 0;
			
			if (thread.blocked.length < base + 4) {
				break;
			}

			if (is_le) {
				blockedInt = (thread.blocked[base + 0] & 0xff) << 0;
				blockedInt |= (thread.blocked[base + 1] & 0xff) << 8;
				blockedInt |= (thread.blocked[base + 2] & 0xff) << 16;
				blockedInt |= (thread.blocked[base + 3] & 0xff) << 24;				
			} else {
				blockedInt = (thread.blocked[base + 3] & 0xff) << 0;
				blockedInt |= (thread.blocked[base + 2] & 0xff) << 8;
				blockedInt |= (thread.blocked[base + 1] & 0xff) << 16;
				blockedInt |= (thread.blocked[base + 0] & 0xff) << 24;				
			}
			
			blockedData[i] = new Integer(blockedInt); 
		}
		
		String blockedName = null;
									
		info.setData(request.getRefreshIndex(), IDataKeyList.threadBlockedData, blockedData, true);
		
		for (int i = 0, length = blockedData.length; i < length; i ++) {
		}

		if (blockedName != null) {
			info.setData(request.getRefreshIndex(), IDataKeyList.threadBlocked, blockedName, true);
		}		
	}

	public DataKey[] getKeys() {
		return dataKeyList;		
	}
}
