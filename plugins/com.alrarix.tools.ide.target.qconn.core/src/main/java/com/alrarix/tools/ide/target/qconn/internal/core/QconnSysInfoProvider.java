/*
 * Answers refresh requests for a target's system, process and thread elements by querying a qconn
 * system-information service and writing the results into each element's data info under the
 * request's refresh index. refresh walks every request and key, dispatches on the key's class (or
 * on the element type for CLASS_ALL keys), caches raw replies per request so several keys share
 * one round trip, and notifies listeners once per request. Process and thread child lists are
 * reconciled against existing elements, memory maps are classified and linked to thread stacks,
 * and one service connection is created lazily, shared under a lock and dropped after I/O
 * failures.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.Multimap;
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
import com.alrarix.tools.ide.target.qconn.core.QConnCorePlugin;
import com.alrarix.tools.utils.LockNotHeld;
import com.alrarix.tools.utils.RWLock;
import com.alrarix.tools.utils.RWLockImpl;
import com.alrarix.tools.utils.UpgradeNotAllowed;
import com.alrarix.tools.utils.nto.QNXMMap;
import com.alrarix.tools.utils.nto.QNXProcessThread;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.QConnServiceVersion;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.utils.target.TargetServiceSysInfo;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfo;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoFd;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoMmap;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoPid;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoTid;
import com.alrarix.tools.utils.Fmt;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Properties;
import java.util.StringTokenizer;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

/**
 * A data provider for retrieving basic system information.
 */
public class QconnSysInfoProvider extends TargetDataProvider {

	// Track unknown memory mapping types that the user encounters.
	private static Multimap<String, Integer> unknownMMapTypes = HashMultimap.create();

	/**
	 * refresh holds this lock for reading for its whole run and upgrades it only to drop the
	 * shared connection after an I/O failure, downgrading again before the finally block releases
	 * it.
	 */
	private RWLock rwLock = new RWLockImpl(true, false);

	/**
	 * Returns OK_STATUS on every path; failures reach callers only through notifyListeners
	 * messages or through keys set to null. The monitor gets one unit of work per request handled,
	 * and cancellation is checked between requests and between keys.
	 */
	public IStatus refresh(ITargetRefreshRequest targetRequest,
			IRefreshRequest[] refreshRequests, IProgressMonitor monitor) {
		monitor.beginTask("", refreshRequests.length);
		try {
			// Taken inside the outer try, so the finally release runs even when getting the
			// service fails; a LockNotHeld from release is ignored.
			rwLock.forReading();
			TargetServiceSysInfo systemInfo;
			SystemInfo si;
			SystemInfoPid proc;
			// procs is the one cache not reset per request, so the full process list is fetched at
			// most once per refresh call and shared by the process-count and process-lookup paths.
			SystemInfoPid[] procs = null;
			SystemInfoTid thread;
			SystemInfoTid[] threads;
			ITargetDataElement[] elements;
			SystemInfoMmap[] mmap;
			SystemInfoFd[] fds;
			// If the service cannot be obtained, every request gets the error message and nothing
			// is fetched.
			try {
				systemInfo = getSystemService();
			} catch (IOException e) {
				for (int i = 0; i < refreshRequests.length; i++) {
					notifyListeners(refreshRequests[i], e.getLocalizedMessage());
				}
				return Status.OK_STATUS;
			} catch (CoreException e) {
				for (int i = 0; i < refreshRequests.length; i++) {
					notifyListeners(refreshRequests[i], e.getLocalizedMessage());
				}
				return Status.OK_STATUS;
			}

			for (int z = 0; z < refreshRequests.length; z++) {
				// Per-request caches: each raw reply is fetched on first need, reused by later
				// keys of the same request, and discarded before the next request.
				si = null;
				proc = null;
				threads = null;
				thread = null;
				elements = null;
				mmap = null;
				fds = null;
				if (monitor.isCanceled()) {
					break;
				}
				IRefreshRequest request = refreshRequests[z];
				ITargetDataElement element = request.getElement();
				// data carries a value from a branch to the common store step after the dispatch;
				// branches that store their own results leave it null.
				Object data = null;
				DataKey[] keys = request.getKeys();
				for (int j = 0; j < keys.length; j++) {
					if (monitor.isCanceled()) {
						break;
					}
					DataKey currentKey = keys[j];
					monitor.subTask(element.getName() + " - "
							+ currentKey.getName());
					try {
						// A key is routed by its own class, or, for CLASS_ALL keys, by the
						// element's type; a key that fits no branch leaves data null and stores
						// nothing.
						if (DataKey.CLASS_SYSTEM == currentKey.getKeyClass()
								|| (DataKey.CLASS_ALL == currentKey
										.getKeyClass() && element.getType() == ITargetElement.TYPE_SYS)) {
							// do system-level processing
							if (IDataKeyList.sysLittleEndian
									.equals(currentKey)) {
								// isLittleEndian asks the socket again and reports false when the
								// service cannot be reached.
								data = new Boolean(isLittleEndian());
							} else if (IDataKeyList.sysProcessCount.equals(currentKey)
									|| IDataKeyList.children.equals(currentKey)) {
								// Process count and children share one reconciliation;
								// getProcesses also updates the system element's child list, so
								// the first of the two keys satisfies both.
								if (elements == null) {
									if (procs == null) {
										procs = systemInfo.getProcessesInfo();
									}
									elements = getProcesses(
											request, systemInfo, procs, element);
								}
								ITargetDataInfo info = getElementInfo(element);
								info.setData(request.getRefreshIndex(),
										IDataKeyList.sysProcessCount,
										new Integer(elements.length), true);
							} else if (IDataKeyList.sysProperties
									.equals(currentKey)
									|| IDataKeyList.sysHostName
											.equals(currentKey)
									|| IDataKeyList.sysCpuArch.equals(currentKey)) {
								// Any of the three property keys stores all three values from one
								// properties fetch.
								Properties prop = systemInfo.getQConnSocket()
										.getProperties();
								ITargetDataInfo info = getElementInfo(element);
								info.setData(request.getRefreshIndex(),
										IDataKeyList.sysProperties, prop, true);
								info.setData(request.getRefreshIndex(),
										IDataKeyList.sysHostName,
										prop.get("HOSTNAME"), true);
								info.setData(request.getRefreshIndex(),
										IDataKeyList.sysCpuArch,
										prop.get("CPU"), true);
							} else {
								if (si == null) {
									si = systemInfo.getSystemInfo();
								}
								// Keys getSystemData does not recognise yield null and so store
								// nothing.
								data = getSystemData(currentKey, si, element);
							}
						} else if (DataKey.CLASS_PROCESS == currentKey
								.getKeyClass()
								|| (DataKey.CLASS_ALL == currentKey
										.getKeyClass() && element.getType() == ITargetElement.TYPE_PROC)) {
							// do process-level related processing
							Object temp;
							int pid;
							// Process keys need the element's pid; without an Integer pid the
							// listeners are told and the loop moves to the next key.
							temp = element.getData(IDataKeyList.procPid);
							if (temp == null || !(temp instanceof Integer)) {
								notifyListeners(request,
										"Missing Process ID");
								continue;
							}
							pid = ((Integer) temp).intValue();
							if (IDataKeyList.procMemMap.equals(currentKey)
									|| IDataKeyList.procHeapSize
											.equals(currentKey)) {
								if (mmap == null) {
									mmap = systemInfo.getProcessMmaps(pid);
								}
								// initMemoryMap also stores the heap size, so procMemMap and
								// procHeapSize are filled together; the thread pass then tags
								// stack regions with their owning threads' tids.
								IProcessMemoryMap[] mmaps = initMemoryMap(
										request, element, mmap);
								if (mmaps != null) {
									updateMemMapThreadInfo(
											request.getRefreshIndex(),
											element.getChildren(), mmaps);
								}
								ITargetDataInfo info = getElementInfo(element);
								info.setData(request.getRefreshIndex(),
										IDataKeyList.procMemMap, mmaps, true);
							} else if (IDataKeyList.children
									.equals(currentKey)) {
								// getThreads reconciles the thread children itself; a null result
								// becomes an IOException, which ends the whole refresh.
								if (getThreads(request, systemInfo, pid, element) == null) {
									throw new IOException(
											"Failed to get thread info");
								}
							} else if (IDataKeyList.procCoids
									.equals(currentKey)) {
								if (fds == null) {
									fds = systemInfo
											.getProcessFileDescriptorsInfo(pid);
								}
								// Each file-descriptor record becomes one coid entry in the same
								// order; an empty reply stores an empty array.
								IProcessCOID[] coids = new IProcessCOID[fds.length];
								ProcessCOID coid = null;
								for (int i = 0; i < fds.length; i++) {
									coid = new ProcessCOID(fds[i].fd,
											fds[i].pid, fds[i].ioflag,
											fds[i].size, fds[i].offset,
											fds[i].name);
									coids[i] = coid;
								}
								data = coids;						
							} else if (IDataKeyList.procArgs.equals(currentKey)) {
								data = systemInfo.getProcessArgs(pid);
							} else if (IDataKeyList.procEnv.equals(currentKey)) {
								// The environment arrives as one string with '@' between entries,
								// so "A=1@B=2" becomes {"A=1", "B=2"}; StringTokenizer skips empty
								// tokens, so "A=1@@B=2" gives the same two entries.
								String env = systemInfo.getProcessEnv(pid);
								StringTokenizer st = new StringTokenizer(env,
										"@");
								ArrayList al = new ArrayList();
								while (st.hasMoreTokens()) {
									String token = st.nextToken();
									al.add(token);
								}
								data = al.toArray(new String[al.size()]);
							} else {
								// The single-process query may be unsupported by the service; the
								// fallback scans the whole process list for the pid. If neither
								// finds it, proc stays null and updateProcess drops the element
								// from its parent.
								if (proc == null) {
									try {
										proc = systemInfo.getProcessInfo(pid);
									} catch (UnsupportedOperationException e) {
										if (procs == null) {
											procs = systemInfo
													.getProcessesInfo();
										}
										for (int i = 0; i < procs.length; i++) {
											if (procs[i].pid == pid) {
												proc = procs[i];
												break;
											}
										}
									}
								}
								// initProcess writes every process field at once, so whichever
								// process key arrives here refreshes them all.
								updateProcess(request, systemInfo, proc,
										element, currentKey);
							}
						} else if (DataKey.CLASS_THREAD == currentKey
								.getKeyClass()
								|| (DataKey.CLASS_ALL == currentKey
										.getKeyClass() && element.getType() == ITargetElement.TYPE_THREAD)) {

							// do thread-level processing
							Object temp2;
							int tid, pid;
							// Thread keys need both tid and pid stored on the element; a missing
							// one skips only the current key.
							temp2 = element.getData(IDataKeyList.threadTid);
							if (temp2 == null || !(temp2 instanceof Integer)) {
								notifyListeners(request,
										"Missing Thread ID");
								continue;
							}
							tid = ((Integer) temp2).intValue();
							temp2 = element.getData(IDataKeyList.threadPid);
							if (temp2 == null || !(temp2 instanceof Integer)) {
								notifyListeners(request,
										"Missing Thread Process ID");
								continue;
							}
							pid = ((Integer) temp2).intValue();
							if (IDataKeyList.threadStackMapped
									.equals(currentKey)) {
								// The mapped stack size comes from the owning process's memory
								// map, so the map is built and stored on the parent element and
								// all of its threads are updated, not only this one.
								if (mmap == null) {
									mmap = systemInfo.getProcessMmaps(pid);
								}
								IProcessMemoryMap[] mmaps = initMemoryMap(
										request, element.getParent(), mmap);
								if (mmaps != null) {
									updateMemMapThreadInfo(
											request.getRefreshIndex(),
											element.getParent().getChildren(),
											mmaps);
								}
								ITargetDataInfo info = getElementInfo(element.getParent());
								info.setData(request.getRefreshIndex(),
										IDataKeyList.procMemMap, mmaps, true);
							} else if (IDataKeyList.threadRunmask
									.equals(currentKey)) {
								Integer[] cpus;
								try {
									String list = systemInfo
											.getThreadRunmask(pid, tid);
									// The text is split on single spaces and each part parsed with
									// Integer.decode, so "0x1 0x2" becomes {1, 2}; a part that
									// does not parse throws NumberFormatException, which leaves
									// the key unchanged. An unsupported query stores the single
									// value -1.
									String[] cpulist = list.split(" ");
									cpus = new Integer[cpulist.length];
									for (int i = 0; i < cpulist.length; i++) {
										cpus[i] = Integer.decode(cpulist[i]);
									}
								} catch (UnsupportedOperationException e) {
									cpus = new Integer[1];
									cpus[0] = new Integer(-1);
								}
								ITargetDataInfo info = getElementInfo(element);
								info.setData(request.getRefreshIndex(),
										IDataKeyList.threadRunmask, cpus, true);
							} else if (IDataKeyList.threadInheritedRunmask
									.equals(currentKey)) {
								Integer[] cpus;
								try {
									String list = systemInfo
											.getThreadInheritedRunmask(pid, tid);
									// Parsed the same way as the runmask above, with the same {-1}
									// result when the query is unsupported.
									String[] cpulist = list.split(" ");
									cpus = new Integer[cpulist.length];
									for (int i = 0; i < cpulist.length; i++) {
										cpus[i] = Integer.decode(cpulist[i]);
									}
								} catch (UnsupportedOperationException e) {
									cpus = new Integer[1];
									cpus[0] = new Integer(-1);
								}
								ITargetDataInfo info = getElementInfo(element);
								info.setData(request.getRefreshIndex(),
										IDataKeyList.threadInheritedRunmask,
										cpus, true);
							} else if (IDataKeyList.threadName
									.equals(currentKey)) {
								String name;
								try {
									name = systemInfo.getThreadName(pid, tid);
								} catch (UnsupportedOperationException e) {
									// "N/A" is stored when the service cannot report thread names.
									name = "N/A";
								}
								ITargetDataInfo info = getElementInfo(element);
								info.setData(request.getRefreshIndex(),
										IDataKeyList.threadName, name, true);
							} else {
								// Once thread is found it stays set for the rest of the request,
								// so updateThread, which writes every thread field through
								// initThread, is not called again for later keys; a thread found
								// nowhere leaves thread null and updateThread removes the element
								// from its parent.
								if (thread == null) {
									try {
										thread = systemInfo
												.getProcessThreadInfo(pid, tid);
									} catch (UnsupportedOperationException e) {
										if (threads == null) {
											threads = systemInfo
													.getProcessThreadsInfo(pid);
										}
										for (int i = 0; i < threads.length; i++) {
											if (threads[i].pid == pid
													&& threads[i].tid == tid) {
												thread = threads[i];
												break;
											}
										}
									}
									updateThread(request, thread, element,
											currentKey);
								}
							}
						}
						// Only non-null results are stored, and data is cleared so a later key in
						// this request that produces nothing does not store this value under its
						// own key.
						if (data != null) {
							ITargetDataInfo info = getElementInfo(element);
							info.setData(request.getRefreshIndex(), currentKey,
									data, true);
							data = null;
						}
					} catch (QConnException e) {
						// QConn failures clear the value for this key.
						ITargetDataInfo info = getElementInfo(element);
						info.setData(request.getRefreshIndex(), currentKey,
								null, true);
					} catch (NumberFormatException e) {
					} catch (IOException e) {
						// An I/O error ends the refresh: the current request and all later ones
						// are told, and none of them is counted as worked.
						for (int z1 = z; z1 < refreshRequests.length; z1++) {
							notifyListeners(refreshRequests[z1],
									e.getLocalizedMessage());
						}
						try {
							// Disposing the shared service needs the write lock; once ssi is null,
							// the next getSystemService call builds a new connection. If the
							// upgrade fails the exception is ignored and the connection is kept.
							rwLock.upgrade();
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
								// Returns to read mode so the outer finally's release matches the
								// read acquisition.
								rwLock.downgrade();
							} catch (LockNotHeld e2) {
							}
						}
						return Status.OK_STATUS;
					}
				}
				// Listeners hear about a request only after its keys are handled; a cancel inside
				// the key loop still reaches this call for the current request before the outer
				// loop stops.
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
	 * Reports the target's byte order from the qconn socket, and false when the service cannot be
	 * obtained, so initBlockedOn then decodes words as big-endian.
	 */
	private boolean isLittleEndian() {
		try {
			TargetServiceSysInfo systemInfo = getSystemService();
			QConnSocket socket = systemInfo.getQConnSocket();
			return socket.isLittleEndian();
		} catch (IOException e) {
		} catch (CoreException e) {
		}
		return false;
	}

	/**
	 * The one service connection for this provider, created on demand by getSystemService and
	 * cleared by dispose and by refresh after an I/O failure; its reads and writes happen under
	 * this object's monitor.
	 */
	private TargetServiceSysInfo ssi;

	/**
	 * Returns the cached service or, when none exists and the connection type matches the qconn
	 * type id, builds one from the connection's descriptor and passes 5000 to its socket's
	 * setSoTimeout. Being synchronized, two callers cannot create two services. Other connection
	 * types get an IOException, which refresh reports to every request.
	 */
	private synchronized TargetServiceSysInfo getSystemService()
			throws IOException, CoreException {
		if (ssi != null)
			return ssi;
		ITargetConnectionType type = getTargetConfiguration().getType();
		if (type.matchesType("com.alrarix.tools.ide.target.qconn")) {
			ssi = new TargetServiceSysInfo((IQConnDescriptor) type
					.getDelegate().createConnectionObject(
							getTargetConnection()));
			ssi.getQConnSocket().setSoTimeout(5000);
			return ssi;
		} else {
			throw new IOException("Target is not support qconn connections");
		}
	}

	/**
	 * Closes and forgets the cached service; a later refresh reconnects through getSystemService.
	 * A second call finds ssi null and does nothing.
	 */
	public synchronized void dispose() {
		if (ssi != null) {
			ssi.dispose();
			ssi = null;
		}
	}

	/**
	 * Converts the raw mapping records to memory-map objects, sets each one's type from its flags
	 * and stores the summed heap size on input as procHeapSize before returning the array, all
	 * classification done while holding input's monitor. An empty mmap yields an empty array and a
	 * heap size of 0.
	 */
	private IProcessMemoryMap[] initMemoryMap(IRefreshRequest request,
			ITargetDataElement input, SystemInfoMmap[] mmap) {
		ITargetDataInfo info = getElementInfo(input);
		IProcessMemoryMap[] memmap = new IProcessMemoryMap[mmap.length];
		for (int i = 0; i < mmap.length; i++) {
			memmap[i] = new ProcessMemoryMap(mmap[i].name, mmap[i].flags,
					mmap[i].vaddr, mmap[i].size, mmap[i].offset,
					mmap[i].device, mmap[i].inode);
		}
		synchronized (input) {
			IProcessMemoryMap pmm;
			long heapsize = 0;
			for (int i = 0; i < memmap.length; i++) {
				pmm = memmap[i];
				int t = QNXMMap.getType(pmm.getFlags());
				// Flag types 1, 3 and 4 carry over unchanged; types 2 and 5 are reassigned by
				// name, 2 when the mapping's name matches the element's name and 5 otherwise; any
				// other value sets no type and is reported.
				switch (t)
				{
				case 1:
					pmm.setType(1);
					break;
				case 2:
				case 5:
					// Example: a mapping "/usr/bin/app" for element "/opt/app" compares "/app"
					// with "/app" and gets type 2; if only one of the names contains a '/', the
					// mapping gets type 5 unless the full names are equal.
					if (pmm.getName().equals(input.getName())) {
						pmm.setType(2);
					} else {
						// compare only the file names when both are paths
						if ((pmm.getName().lastIndexOf('/') != -1)
								&& (input.getName().lastIndexOf('/') != -1)
								&& (pmm.getName().substring(
										pmm.getName().lastIndexOf('/')).equals(
										input.getName().substring(
												input.getName().lastIndexOf(
														'/'))))) {
							pmm.setType(2);
						} else {
							pmm.setType(5);
						}
					}
					break;
				case 3:
					// heap
					pmm.setType(3);
					// Two type-3 regions of sizes 4096 and 8192 give a procHeapSize of 12288.
					heapsize += pmm.getSize();
					break;
				case 4:
					pmm.setType(4);
					break;
				default:
					handleUnknownMMapType(input, t);
				}
			}
			info.setData(request.getRefreshIndex(), IDataKeyList.procHeapSize,
				new Long(heapsize), true);
			return memmap;
		}
	}

	/**
	 * Logs a warning the first time a given connection type and flag type pair is seen;
	 * HashMultimap.put returns false for a pair already present. The map is static, so the
	 * once-only rule spans all provider instances, and access to it is synchronized on the map
	 * itself.
	 */
	private static void handleUnknownMMapType(ITargetDataElement element, int t) {
		String connectionType = element.getTargetModel().getConnection()
				.getTargetConfiguration().getType().getType();
		boolean isNew;
		synchronized (unknownMMapTypes) {
			isNew = unknownMMapTypes.put(connectionType, t);
			if (isNew) {
				// The %x format prints the type in hex, so 26 appears as 1a.
				QConnCorePlugin
						.log(new Status(
								IStatus.WARNING,
								"com.alrarix.tools.ide.target.qconn.core",
								String.format(
										"Unknown MMap type for %s: %x",
										connectionType, t)));
			}
		}
	}

	// for updating component mmap rows
	private IProcessMemoryMap[] getStackComponents(ITargetDataElement input,
			IProcessMemoryMap[] memmap) {
		Object data;
		long stackBase;
		long stackSize;
		// A null or non-thread input returns null, which the caller treats as nothing to tag; a
		// thread whose stack size or base is not yet a Long, or is -1, yields an empty array;
		// otherwise the result of ThreadHelper.getThreadStack for that base, size and map.
		if (input != null && input.getType() == ITargetElement.TYPE_THREAD) {
			data = input.getData(IDataKeyList.threadStackSize);
			if (!(data instanceof Long)) {
				// stack size not known yet
				return new IProcessMemoryMap[0];
			}
			stackSize = ((Long) data).longValue();
			data = input.getData(IDataKeyList.threadStackBase);
			if (!(data instanceof Long)) {
				// stack base not known yet
				return new IProcessMemoryMap[0];
			}
			stackBase = ((Long) data).longValue();
			if (stackBase != -1 && stackSize != -1) {
				return ThreadHelper
						.getThreadStack(stackBase, stackSize, memmap);
			}
			return new IProcessMemoryMap[0];
		}
		return null;
	}

	/**
	 * For each thread element with a tid, marks its stack regions in memmap as owned by that tid
	 * and stores the size of a physically backed stack region as threadStackMapped. The map
	 * objects are changed in place, so when getThreads passes the array already stored as
	 * procMemMap, that stored data gains the owners.
	 */
	private void updateMemMapThreadInfo(IRefreshIndex index,
			ITargetDataElement[] threads, IProcessMemoryMap[] memmap) {
		for (int i = 0; i < threads.length; i++) {
			// The tid is read as a Number, so any numeric type stored under threadTid works;
			// threads with no tid yet are skipped.
			Number tid = (Number) (threads[i].getData(IDataKeyList.threadTid));
			if (tid != null) {
				IProcessMemoryMap[] maps = getStackComponents(threads[i],
						memmap);
				if (maps != null) {
					for (int m = 0; m < maps.length; m++) {
						maps[m].setOwner(tid.intValue());
					}
				}
				long stackBase;
				long stackSize;
				Number stack = (Number) threads[i]
						.getData(IDataKeyList.threadStackBase);
				if (stack != null) {
					stackBase = stack.longValue();
					stack = (Number) threads[i]
							.getData(IDataKeyList.threadStackSize);
					if (stack != null) {
						stackSize = stack.longValue();
						// If several physical stack regions match, the last one's size is stored.
						IProcessMemoryMap[] map = ThreadHelper
								.getThreadStack(stackBase, stackSize, memmap);
						if (map != null) {
							for (int j = 0; j < map.length; j++) {
								if (QNXMMap.isStackPhysical(map[j].getFlags())) {
									ITargetDataInfo info = getElementInfo(threads[i]);
									info.setData(
											index,
											IDataKeyList.threadStackMapped,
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
	 * Maps one system key to a value from the SystemInfo reply; only the first cpuinfo entry is
	 * used for speed, multiplied by 1000000, so 600 becomes 600000000. Unrecognised keys return
	 * null.
	 */
	private Object getSystemData(DataKey key, SystemInfo si,
			ITargetElement element) throws IOException {
		if (IDataKeyList.sysBootTime.equals(key)) {
			return new Long(si.boot_time);
		} else if (IDataKeyList.sysCpuSpeed.equals(key)) {
			return new Long(si.cpuinfo_array[0].speed * 1000000L);
		} else if (IDataKeyList.sysFreeMemory.equals(key)) {
			return new Long(si.free_phys_mem);
		} else if (IDataKeyList.sysTotalMemory.equals(key)) {
			return new Long(si.total_phys_mem);
		} else if (IDataKeyList.sysNumCpus.equals(key)) {
			return new Integer(si.num_cpus);
		} else {
			return null;
		}
	}

	/**
	 * Reconciles the target's process list with the system element's children: a child whose pid
	 * and name both match is reused, other reported processes get new elements, and unmatched
	 * children are passed to updateChildren as removed. Example: children A(1) and B(2) with
	 * reported A(1) and C(3) keeps A, creates C and removes B. Each returned element is refreshed
	 * by initProcess.
	 */
	private ITargetDataElement[] getProcesses(IRefreshRequest request,
			TargetServiceSysInfo sysInfo, SystemInfoPid[] procs,
			ITargetDataElement parent) throws IOException {
		ITargetDataElement[] processElements = new ITargetDataElement[procs.length];
		ITargetDataElement[] existingProcesses = parent.getChildren();
		ArrayList existingProcessList = new ArrayList();
		if (existingProcesses != null)
			existingProcessList.addAll(Arrays.asList(existingProcesses));
		for (int i = 0; i < procs.length; i++) {
			// Matched elements leave the list, so each existing element is reused at most once,
			// even if the target reports the same pid and name twice.
			ITargetDataElement process = getProcess(existingProcessList,
					procs[i]);
			if (process == null)
				process = createDataElement(request.getRefreshIndex(), parent,
						ITargetElement.TYPE_PROC, procs[i].name, procs[i].pid);
			else
				existingProcessList.remove(process);
			initProcess(request, procs[i], getElementInfo(process), null);
			processElements[i] = process;

		}
		ITargetDataInfo info = getElementInfo(parent);
		info.updateChildren(request.getRefreshIndex(), processElements,
				(ITargetDataElement[]) (existingProcessList
						.toArray(new ITargetDataElement[existingProcessList
						.size()])), IDataKeyList.sysProcesses, true);
		return processElements;
	}

	/**
	 * Linear search; a pid reused by a process with a different name does not match, so the old
	 * element is dropped and a new one created.
	 */
	private ITargetDataElement getProcess(ArrayList existingProcesses,
			SystemInfoPid proc) {
		for (int i = 0; i < existingProcesses.size(); i++) {
			ITargetDataElement element = (ITargetDataElement) existingProcesses
					.get(i);
			if (ProcessHelper.getPid(element) == proc.pid
					&& element.getName().equals(proc.name)) {
				return (ITargetDataElement) existingProcesses.get(i);
			}
		}
		return null;
	}

	/**
	 * A null proc means the pid was not found on the target, so the element is removed from its
	 * parent's process children; the null check covers a parent that has no info any more.
	 */
	private void updateProcess(IRefreshRequest request,
			TargetServiceSysInfo sysInfo, SystemInfoPid proc,
			ITargetDataElement process, DataKey key) throws IOException {
		if (proc == null) {
			ITargetDataInfo info = getElementInfo(process.getParent(), false);
			if (info != null) // parent may have been deleted, ignore it.
				info.updateChildren(request.getRefreshIndex(), null,
						new ITargetDataElement[] { process },
						IDataKeyList.sysProcesses, true);
			return;
		} else {
			initProcess(request, proc, getElementInfo(process), key);
		}
	}

	/**
	 * Writes every process field from one reply under the request's refresh index; CPU time is
	 * stored as utime plus stime, so 30 and 12 give 42, and the descriptor and thread counts are
	 * narrowed to int.
	 */
	private void initProcess(IRefreshRequest request, SystemInfoPid proc, ITargetDataInfo info,
			DataKey key) {
		info.setData(request.getRefreshIndex(), IDataKeyList.procPid,
				new Integer(proc.pid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procStartTime,
				new Long(proc.start_time), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procSystemTime,
				new Long(proc.stime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procUserTime,
				new Long(proc.utime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procCPUTime,
				new Long(proc.utime + proc.stime), true);
		info.setData(request.getRefreshIndex(),
				IDataKeyList.procChildSystemTime,
				new Long(proc.cstime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procChildUserTime,
				new Long(proc.cutime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procSigIgnore,
				new Long(proc.sig_ignore), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procSigPending,
				new Long(proc.sig_pending), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procUid,
				new Integer(proc.uid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procEuid,
				new Integer(proc.euid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procGid,
				new Integer(proc.gid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procEgid,
				new Integer(proc.egid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procSession,
				new Integer(proc.sid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procGroup,
				new Integer(proc.pgrp), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procParent,
				new Integer(proc.parent), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procCoidCount,
				new Integer((int) proc.num_fdcons), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procThreadCount,
				new Integer((int) proc.num_threads), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procDataSize,
				new Long(proc.datasize), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.procCodeSize,
				new Long(proc.codesize), true);
	}

	/**
	 * Reconciles the process element's thread children with the target's thread list, matching by
	 * tid alone, and names new threads as the process name, '-' and the tid, e.g. "app-3". An
	 * empty reply returns an empty array before any child update, so existing thread children stay
	 * as they were. When the process already holds a memory map, stack ownership and mapped sizes
	 * are recomputed for the new thread set.
	 */
	private Object getThreads(IRefreshRequest request, TargetServiceSysInfo systemInfo,
			int pid, ITargetDataElement parent) throws IOException {
		SystemInfoTid[] tids = systemInfo.getProcessThreadsInfo(pid);
		if (tids.length == 0)
			return new ITargetDataElement[0];
		ITargetDataElement[] threads = new ITargetDataElement[tids.length];
		ITargetDataElement[] existingThreads = parent.getChildren();
		ArrayList existingThreadsList = new ArrayList();
		if (existingThreads != null)
			existingThreadsList.addAll(Arrays.asList(existingThreads));
		for (int i = 0; i < tids.length; i++) {
			ITargetDataElement thread = getThread(existingThreadsList,
					tids[i].tid, parent);
			if (thread == null) {
				thread = createDataElement(request.getRefreshIndex(), parent,
						ITargetElement.TYPE_THREAD, parent.getName() + "-"
								+ tids[i].tid, tids[i].tid);
			} else
				existingThreadsList.remove(thread);
			initThread(request, tids[i], thread, null);
			threads[i] = thread;
		}
		ITargetDataInfo info = getElementInfo(parent);
		info.updateChildren(request.getRefreshIndex(), threads,
				(ITargetDataElement[]) (existingThreadsList
						.toArray(new ITargetDataElement[existingThreadsList
						.size()])), IDataKeyList.procThreads, true);
		Object obj = parent.getData(IDataKeyList.procMemMap);
		if (obj instanceof IProcessMemoryMap[]) {
			updateMemMapThreadInfo(request.getRefreshIndex(), threads,
					(IProcessMemoryMap[]) obj);
		}
		return threads;
	}

	/**
	 * Returns the first existing element with the given tid, or null when none matches or element
	 * is null.
	 */
	private ITargetDataElement getThread(ArrayList existingThreads, int tid,
			ITargetElement element) {
		if (element != null) {
			for (int i = 0; i < existingThreads.size(); i++) {
				if (ThreadHelper.getTid((ITargetDataElement) existingThreads
						.get(i)) == tid) {
					return (ITargetDataElement) existingThreads.get(i);
				}
			}
		} else
			return null;
		return null;
	}

	/**
	 * Counterpart of updateProcess for threads: a null tInfo removes the thread from its process's
	 * thread children, otherwise all thread fields are rewritten.
	 */
	private void updateThread(IRefreshRequest request, SystemInfoTid tInfo, ITargetDataElement thread, DataKey key)
			throws IOException {
		if (tInfo == null) {
			ITargetDataInfo info = getElementInfo(thread.getParent(), false);
			if (info != null) // parent may have been deleted, ignore it.
				info.updateChildren(request.getRefreshIndex(), null, new ITargetDataElement[] { thread },
						IDataKeyList.procThreads, true);
			return;
		} else {
			initThread(request, tInfo, thread, key);
		}
	}

	/**
	 * Writes every thread field from one reply. User time is always stored as 0 and CPU time as
	 * sutime, so system and CPU time hold the same value.
	 */
	private void initThread(IRefreshRequest request, SystemInfoTid thread,
			ITargetDataElement threadElement, DataKey key) {
		ITargetDataInfo info = getElementInfo(threadElement);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadTid,
				new Integer(thread.tid), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadPid,
				new Integer(thread.pid), true);
		initBlockedOn(request, threadElement, thread);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadState,
				thread.state, true);
		int priority = thread.priority;
		// When bit 0x80 is set, 0x100 is added: a value of -123, which has that bit set, becomes
		// 133, while 5 is stored as is.
		if ((priority & 0x80) != 0) {
			priority += 0x100;
		}
		info.setData(request.getRefreshIndex(), IDataKeyList.threadPriority,
				new Integer(priority), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadPolicy,
				thread.policy, true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadIp,
				new Long(thread.ip), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadSp,
				new Long(thread.sp), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadStackBase,
				new Long(thread.stkbase), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadStackSize,
				new Long(thread.stksize), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadSigBlocked,
				new Long(thread.sig_blocked), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadSigPending,
				new Long(thread.sig_pending), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadSystemTime,
				new Long(thread.sutime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadUserTime,
				new Long(0), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadCPUTime,
				new Long(thread.sutime), true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadStartTime,
				new Long(thread.start_time), true);
		info.setData(request.getRefreshIndex(),
				IDataKeyList.threadLastChannel, new Integer(thread.last_chid),
				true);
		info.setData(request.getRefreshIndex(), IDataKeyList.threadLastCpu,
				new Integer(thread.last_cpu), true);
		// This field is supported in QConn 1.1 we call the QConn service
		// to get the details of the service
		try {
			// The extended scheduling data is stored only when the service reports version 1.1 or
			// later; failing to reach the service skips it without affecting the other fields.
			QConnServiceVersion version = getSystemService()
					.getQConnSocket().getServiceVersion();
			if (version.comparesTo(1, 1) >= 0) {
				// Bytes are boxed into a fixed array of 8; when extsched is shorter, the remaining
				// slots stay null.
				Byte[] schData = new Byte[8];
				for (int i = 0; i < thread.extsched.length; i++) {
					schData[i] = new Byte(thread.extsched[i]);
				}
				info.setData(request.getRefreshIndex(),
						IDataKeyList.threadExtSched, schData, true);
			}
		} catch (IOException e) {
			// Ignore this failure, not serious
		} catch (CoreException e) {
			// Ignore this failure, not serious
		}
	}

	/**
	 * Decodes the raw blocked bytes into 4-byte words in the target's byte order, stores them, and
	 * for some thread states builds a readable description from them. Example: bytes 01 00 00 00
	 * give 1 on a little-endian target and 16777216 on a big-endian one. Trailing bytes past the
	 * last full word are ignored.
	 */
	private void initBlockedOn(IRefreshRequest request, ITargetDataElement threadElement,
			SystemInfoTid thread) {
		ITargetDataInfo info = getElementInfo(threadElement);
		Integer[] blockedData = new Integer[thread.blocked.length / 4];
		boolean is_le = isLittleEndian();
		for (int i = 0; i < blockedData.length; i++) {
			int base = i * 4;
			int blockedInt;
			if (thread.blocked.length < base + 4)
				break;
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
		// str stays null when there are no words, and then no threadBlocked value is written,
		// leaving any earlier one.
		String str = null;
		info.setData(request.getRefreshIndex(), IDataKeyList.threadBlockedData,
				blockedData, true);
		// States are compared by their string form from QNXProcessThread; the first case reads the
		// second word as a pid and looks it up among the system's processes, two levels above the
		// thread.
		if (blockedData.length > 0) {
			if (thread.state.equals(QNXProcessThread.toString(4))
					|| thread.state.equals(QNXProcessThread.toString(6))) {
				int pid = blockedData[1];
				// Without a matching process element the text is "Process 42" for pid 42;
				// otherwise the short name and pid, as "app (42)".
				ITargetDataElement te = SystemHelper.getProcess(pid,
						threadElement.getParent().getParent());
				if (te == null) {
					str = "Process " + pid;
				} else {
					str = ProcessHelper.getShortName(te) + " (" + pid + ")";
				}
			} else if (thread.state.equals(QNXProcessThread.toString(5))) {
				int chid = blockedData[0];
				str = "Channel " + chid;
			} else if (thread.state.equals(QNXProcessThread.toString(17))) {
				str = "Semaphore";
			} else if (thread.state.equals(QNXProcessThread.toString(13))) {
				str = (str == null) ? "Mutex" : str;
			} else if (thread.state.equals(QNXProcessThread.toString(14))) {
				str = (str == null) ? "Condvar" : str;
				int id = blockedData[0];
				int ptr = blockedData[1];
				// Builds "Condvar #" with the first word, then the second word through Fmt.toHex
				// with width 8 in parentheses.
				str += " #" + id + " (" + Fmt.toHex(8, ptr) + ")";
			} else if (thread.state.equals(QNXProcessThread.toString(15))) {
				int tid = blockedData[0];
				str = "Join with thread " + tid;
			} else {
				// Any other state stores an empty description, replacing an earlier one.
				str = "";
			}
		}
		if (str != null) {
			info.setData(request.getRefreshIndex(), IDataKeyList.threadBlocked, str,
					true);
		}
	}

	/**
	 * Keys this provider advertises through getKeys; refresh dispatches on the keys each request
	 * carries, not on the order here.
	 */
	private static final DataKey[] dataKeyList = {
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
			IDataKeyList.sysProperties, IDataKeyList.sysHostName,
			IDataKeyList.sysLittleEndian, IDataKeyList.sysTotalMemory,
			IDataKeyList.sysFreeMemory, IDataKeyList.sysBootTime,
			IDataKeyList.sysCpuSpeed, IDataKeyList.sysNumCpus,
			IDataKeyList.sysCpuArch, IDataKeyList.sysProcessCount,
			IDataKeyList.sysProcesses, IDataKeyList.sysCpuTotalTime,
			IDataKeyList.sysCpuTotalIdleTime };

	/**
	 * Returns the shared static array itself, not a copy.
	 */
	@Override
	public DataKey[] getKeys() {
		return dataKeyList;
	}
}
