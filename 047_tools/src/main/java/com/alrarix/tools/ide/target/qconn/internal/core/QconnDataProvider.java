/*
 * Answers refresh requests for a target system by querying a target system-information service and
 * storing the results on target elements. refresh opens a fresh TargetServiceSysInfo through
 * initSsi, then routes each request by its key id: ids starting with "sys" go to getSystemData,
 * and ids starting with "proc" read the element's pid and fetch memory maps, threads, connection
 * ids, arguments, environment or malloc info. The per-kind get helpers reuse a value already
 * fetched in the same refresh when the pid matches, and otherwise query the service. Each
 * request's listeners then hear success or failure through notifyListeners, and service errors
 * mark the system as not alive.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.IDataKey;
import com.alrarix.tools.ide.target.core.IDataKeyList;
import com.alrarix.tools.ide.target.core.IDataProvider;
import com.alrarix.tools.ide.target.core.IProcessCOID;
import com.alrarix.tools.ide.target.core.IProcessMemoryMap;
import com.alrarix.tools.ide.target.core.IRefreshListener;
import com.alrarix.tools.ide.target.core.IRefreshRequest;
import com.alrarix.tools.ide.target.core.ITargetDefinition;
import com.alrarix.tools.ide.target.core.ITargetElement;
import com.alrarix.tools.ide.target.core.ProcessCOID;
import com.alrarix.tools.ide.target.core.ProcessHelper;
import com.alrarix.tools.ide.target.core.ProcessMemoryMap;
import com.alrarix.tools.ide.target.core.SystemHelper;
import com.alrarix.tools.ide.target.core.ThreadHelper;
import com.alrarix.tools.ide.target.internal.core.TargetElement;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.MallocInfo;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.utils.target.TargetServiceMallocInfo;
import com.alrarix.tools.utils.target.TargetServiceSysInfo;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfo;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoFd;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoMmap;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoPid;
import com.alrarix.tools.utils.target.TargetServiceSysInfo.SystemInfoTid;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * setTargetDefinition must be called before refresh, because refresh and most helpers dereference
 * definition without a null check.
 */
public class QconnDataProvider implements IDataProvider {

	ITargetDefinition definition;
	/**
	 * Replaced on every refresh and cleared by setTargetDefinition; it stays null when the service
	 * could not be opened, which refresh treats as failure of the whole batch.
	 */
	TargetServiceSysInfo ssi = null;

	/**
	 * Each of these pids records which process the matching local in refresh was fetched for. They
	 * are set before the fetch and outlive the call, but reuse also needs a non-null local, and
	 * those locals start as null on every refresh.
	 */
	private int fdPid;
	private int argsPid;
	private int envPid;
	private int tidsPid;
	private int mmapPid;
	private int miPid;

	// separator between the entries of a process environment
	static final String env_token = "@";


	public boolean refresh(IRefreshRequest[] refreshRequests) {

		// A new service is opened on each refresh and the previous one is disposed first, so no
		// connection is carried over between batches.
		initSsi();

		// Without a service nothing can be fetched, so each request in the batch is reported as
		// failed and the method returns false; this is the only path that returns false.
		if (ssi == null) {
			for (int i = 0; i < refreshRequests.length; i++) {
				notifyListeners(refreshRequests[i], false);
			}
			return false;
		}

		// These locals hold what earlier requests in this batch fetched, so two requests for the
		// same pid and kind query the target once.
		SystemInfo si = null;
		QConnSocket socket = null;
		Properties properties = null;
		SystemInfoPid[] procs = null;
		SystemInfoMmap[] mmap = null;
		SystemInfoTid[] tids = null;
		SystemInfoFd[] fds = null;
		MallocInfo mi = null;
		String args = null;
		String env = null;

		for (int z = 0; z < refreshRequests.length; z++) {
			IRefreshRequest request = refreshRequests[z];
			Object data = null;
			IDataKey key = request.getKey();

			String id = key.getId();
			// Keys are routed by id prefix; a key matching neither prefix leaves data null and is
			// reported as failed below.
			if (id.startsWith("sys")) {
				data = getSystemData(key, si, socket, properties, procs,
						request.getElement());
			}

			else if (id.startsWith("proc")) {
				Object temp = request.getElement().getData(
						IDataKeyList.procPid);
				// An element without an Integer pid ends the whole batch with true, and requests
				// after this one receive no notification.
				if (temp == null || !(temp instanceof Integer)) {
					return true;
				}
				int pid = ((Integer) temp).intValue();

				if (key.equals(IDataKeyList.procMemMap)) {
					mmap = getMmap(mmap, pid);
					if (mmap != null) {
						IProcessMemoryMap[] memMaps = new IProcessMemoryMap[mmap.length];
						ProcessMemoryMap mem = null;

						for (int i = 0; i < mmap.length; i++) {
							mem = new ProcessMemoryMap();
							mem.fname = mmap[i].name;
							mem.fflags = mmap[i].flags;
							mem.fvaddr = mmap[i].vaddr;
							mem.fsize = mmap[i].size;
							mem.foffset = mmap[i].offset;
							mem.fdevice = mmap[i].device;
							mem.finode = mmap[i].inode;

							memMaps[i] = mem;
						}
						// The maps are freshly replaced, so the element is flagged for a memory
						// recalculation by whatever reads that key.
						request.getElement().setData( IDataKeyList.procNeedMemCalc,
								new Boolean( true ),
								true );
						data = memMaps;
					}
				}

				else if (key.equals(IDataKeyList.procThreads)) {
					tids = getTids(tids, pid);

					ITargetElement[] threads;
					if (tids != null) {
						threads = new ITargetElement[tids.length];
						ITargetElement[] existingThreads = ProcessHelper
								.getThreads(request.getElement());						
						// Every known thread is first marked as gone; getThread marks each one
						// found again in the new list, so threads no longer on the target remain
						// marked false.
						for (int i = 0; i < existingThreads.length; i++)
						{
							if (existingThreads[i] != null)
							{
								synchronized (existingThreads[i]) {
									existingThreads[i].setExists(false);
								}
							}
						}

						ITargetElement thread = null;
						for (int i = 0; i < tids.length; i++) {
							thread = getThread(existingThreads, tids[i].tid,
									request.getElement());
							// A tid not already known for this process gets a new element linked
							// back to its process before its fields are filled.
							if (thread == null) {
								thread = new TargetElement(definition,
										2);
								thread.setData(IDataKeyList.threadProcess,
										request.getElement(),
										true);
							}
							initThread(tids[i], thread);
							threads[i] = thread;
						}
					}

					else {
						threads = new ITargetElement[0];
					}

					data = threads;
				}

				else if (key.equals(IDataKeyList.procCoids)) {
					fds = getFds(fds, pid);
					if (fds != null) {
						IProcessCOID[] coids = new IProcessCOID[fds.length];
						ProcessCOID coid = null;

						for (int i = 0; i < fds.length; i++) {
							coid = new ProcessCOID();
							coid.setData(fds[i].fd, fds[i].pid, fds[i].ioflag,
									fds[i].size, fds[i].offset, fds[i].name);

							coids[i] = coid;
						}
						data = coids;
					}
				}


				else if (key.equals(IDataKeyList.procArgs)) {
					args = getArgs(args, pid);
					if (args != null) {
						data = args;
					}
				}

				else if (key.equals(IDataKeyList.procEnv)) {
					env = getEnv(env, pid);
					if (env != null) {

						StringTokenizer st = null;
						try {
							// StringTokenizer treats each character of env_token as a delimiter
							// and drops empty tokens, so "A=1@@B=2" yields the two entries "A=1"
							// and "B=2", and an empty string yields an empty array.
							st = new StringTokenizer(env, env_token);
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (st != null) {
							ArrayList al = new ArrayList();
							while (st.hasMoreTokens()) {
								String token = st.nextToken();
								al.add(token);
							}
							data = (al.toArray(new String[al.size()]));
						}
					}
				}
				else if (IDataKeyList.procMalloc.equals( key )) {
				    // Malloc info is never fetched for pid 1; the method returns true here, which
				    // also skips notification of this and any later request.
				    if (pid == 1) return true;
					mi = getMi( mi, pid );
					if ( mi != null)
						data = mi;
				}
			}

			if (data != null) {
				// Success reported to listeners is whatever setData returns, and any stored value
				// also marks the system as alive.
				notifyListeners(request, request.getElement().setData(key,
						data, false));
				definition.getSystem().setData(IDataKeyList.sysIsAlive, new
						Boolean( true ), 
						false);
			}
			// A null result covers both an unknown key and a failed fetch, and both are reported
			// the same way.
			if (data == null) {
				notifyListeners(request, false);
			}
		}
		return true;
	}

	/**
	 * Maps a sys key to a value, or null when it is unknown or cannot be fetched. Assignments to
	 * the parameters stay local to this call, so each key fetches its own data instead of sharing
	 * with other requests.
	 */
	private Object getSystemData(IDataKey key, SystemInfo si, QConnSocket socket,
			Properties properties, SystemInfoPid[] procs, ITargetElement element)
	{
		if (key.equals(IDataKeyList.sysIsAlive)) {
			return Boolean.TRUE;
		}

		else if (key.equals(IDataKeyList.sysBootTime)) {
			si = getSi(si);
			if (si != null) {
				return new Long(si.boot_time);
			}
			return null;
		}

		else if (key.equals(IDataKeyList.sysCpuSpeed)) {
			si = getSi(si);
			if (si != null) {
				// Only the first CPU entry is read, and its speed is scaled by one million; a
				// speed of 500 gives 500000000.
				return new Long( 1000000L * (long) si.cpuinfo_array[0].speed );
			}
			return null;
		}

		else if (key.equals(IDataKeyList.sysFreeMemory))
		{
			si = getSi(si);
			if (si != null)
			{
				return new Long(si.free_phys_mem);
			}
			return null;
		}

		else if (key.equals(IDataKeyList.sysLittleEndian))
		{
			socket = getSocket(socket);
			if (socket != null)
			{
				// The socket reports endianness as a number, and only 0 is taken as little endian.
				return new Boolean( socket.getEndian() == 0);
			}
			return null;
		}

		else if (key.equals(IDataKeyList.sysNumCpus))
		{
			si = getSi(si);
			if (si != null)
			{
				return new Integer(si.num_cpus);
			}
			return null;
		}
		else if (key.equals(IDataKeyList.sysProcesses))
		{
			procs = getProcs(procs);
			if (procs != null)
			{
				ITargetElement[] processElements = new ITargetElement[procs.length];
				ITargetElement[] existingProcesses = SystemHelper.getProcesses(element);
				// When the system element has no process list yet, the method falls through and
				// returns null, so the request is reported as failed.
				if (existingProcesses != null)
				{
					//mark all so we can figure out which ones were lost
					for (int i = 0; i < existingProcesses.length; i++)
					{
						if (existingProcesses[i] != null)
						{
							synchronized (existingProcesses[i]) {
								existingProcesses[i].setExists(false);
							}
						}
					}

					ITargetElement process = null;
					for (int i = 0; i < procs.length; i++)
					{
						// Process elements are matched by pid alone and reused so their identity
						// survives across refreshes; unmatched existing ones keep the false exists
						// flag set above.
						process = getProcess(existingProcesses, procs[i].pid);
						if (process == null)
						{
							process = new TargetElement(definition,
									1);
							process.setData(IDataKeyList.procSystem,
									element,
									true);
						}
						initProcess(procs[i], process);
						processElements[i] = process;
					}

					return processElements;
				}
			}
			return null;
		}
		else if (key.equals(IDataKeyList.sysProperties))
		{
			properties = getProperties(properties);
			if (properties != null)
			{
				return properties;
			}
		}
		else if (key.equals(IDataKeyList.sysTotalMemory))
		{
			si = getSi(si);
			if (si != null)
			{
				return new Long(si.total_phys_mem);
			}
		}
		return null;
	}

	/**
	 * Opens a separate malloc-info service for the single query and disposes it in the finally
	 * block whether or not the query succeeds. An IOException, or a connection descriptor that is
	 * not an IQConnDescriptor, gives null.
	 */
	private MallocInfo getMi(MallocInfo mi, int pid) {
		if(mi != null && miPid == pid) return mi;
		miPid = pid;
		Object connector = definition
				.getConnectionDescriptor();
				if (connector instanceof IQConnDescriptor) {
					IQConnDescriptor qcd = (IQConnDescriptor) connector;
					try {
						TargetServiceMallocInfo si = new TargetServiceMallocInfo(qcd);
						try {
							return si.getInfo(pid);
						} finally {
							si.dispose();
						}
					} catch (IOException e) {
					}
				}		    
				return null;
	}

	/**
	 * A thread counts as a match only if both its tid and its owning process equal the requested
	 * ones; a match is marked as still existing before it is returned.
	 */
	private ITargetElement getThread(ITargetElement[] existingThreads, int tid,
			ITargetElement element)
	{
		if (existingThreads == null || element == null)
		{
			return null;
		}
		for (int i = 0; i < existingThreads.length; i++)
		{
			if (existingThreads[i] != null
					&& ThreadHelper.getTid(existingThreads[i]) == tid
					&& element.equals(ThreadHelper.getProcess(existingThreads[i])))
			{
				existingThreads[i].setExists(true);
				return existingThreads[i];
			}
		}
		return null;
	}

	/**
	 * Expects a non-null array, which the caller checks before calling.
	 */
	private ITargetElement getProcess(ITargetElement[] existingProcesses, int pid)
	{
		for (int i = 0; i < existingProcesses.length; i++)
		{
			if (existingProcesses[i] != null
					&& ProcessHelper.getPid(existingProcesses[i]) == pid)
			{
				existingProcesses[i].setExists(true);
				return existingProcesses[i];
			}
		}
		return null;
	}

	/**
	 * Returns the cached array only when it was fetched for this same pid; otherwise it records
	 * the pid and queries the target, turning an IOException into null. getEnv, getArgs and
	 * getMmap follow the same pattern.
	 */
	private SystemInfoTid[] getTids(SystemInfoTid[] tids, int pid)
	{
		if (tids != null && tidsPid == pid)
			return tids;
		else
			try
			{
			tidsPid = pid;
			return ssi.getProcessThreadsInfo(pid);
			}
			catch (IOException e)
			{
				return null;
			}
	}

	private String getEnv(String env, int pid)
	{
		if (env != null && envPid == pid)
			return env;
		else
			try
			{
			envPid = pid;
			return ssi.getProcessEnv(pid);
			}
			catch (IOException e)
			{
				return null;
			}
	}

	private String getArgs(String args, int pid)
	{
		if (args != null && argsPid == pid)
			return args;
		else
			try
			{
			argsPid = pid;
			return ssi.getProcessArgs(pid);
			}
			catch (IOException e)
			{
				return null;
			}
	}


	/**
	 * Same reuse rule as getTids, except that an IOException's stack trace is also printed before
	 * null is returned.
	 */
	private SystemInfoFd[] getFds(SystemInfoFd[] fds, int pid)
	{
		if (fds != null && fdPid == pid)
		{
			return fds;
		}
		else
			try
		{
				fdPid = pid;
				return ssi.getProcessFileDescriptorsInfo(pid);
		}
			catch (IOException e)
		{
				e.printStackTrace();
				return null;
		}
	}

	private void initThread(SystemInfoTid thread, ITargetElement element)
	{
		element.setData(IDataKeyList.threadState, new Integer( thread.state ), true);

		// The raw blocked bytes are boxed one by one, because the element stores objects.
		Byte[] bytes = new Byte[thread.blocked.length]; 
		for (int i=0; i<bytes.length; i++) {
			bytes[i] = new Byte(thread.blocked[i]); 
		}
		element.setData(IDataKeyList.threadBlockedBytes, bytes, true);

		
		int priority = thread.priority;
		// The top bit of the low byte is treated as a sign, so a value read as a signed byte is
		// moved into 0..255: -1 gives -1 + 256 = 255, and -128 gives 128.
		if ((priority & 0x80) != 0)
		{
			priority += 256;
		}
		element.setData(IDataKeyList.threadPriority, new Integer( priority ), true);

		int policy = thread.policy;
		if ((policy & 0x80) != 0)
		{
			policy += 256;
		}
		element.setData(IDataKeyList.threadPolicy, new Integer( policy ), true);
		element.setData(IDataKeyList.threadIp, new Long( thread.ip ), true);
		element.setData(IDataKeyList.threadSp, new Long( thread.sp ), true);
		element.setData(IDataKeyList.threadStackBase, new Long( thread.stkbase ), true);
		element.setData(IDataKeyList.threadStackSize, new Long( thread.stksize ), true);
		element.setData(IDataKeyList.threadSigBlocked, new Long( thread.sig_blocked ), true);
		element.setData(IDataKeyList.threadSigPending, new Long( thread.sig_pending ), true);
		element.setData(IDataKeyList.threadSystemTime, new Long( thread.sutime ), true);
		// User time is stored as a constant 0, while sutime is stored under system time above.
		element.setData(IDataKeyList.threadUserTime, new Long( 0 ), true);
		element.setData(IDataKeyList.threadStartTime, new Long( thread.start_time ), true);
		element.setData(IDataKeyList.threadLastChannel, new Integer( thread.last_chid ), true);
		element.setData(IDataKeyList.threadLastCpu, new Integer( thread.last_cpu ), true);
		element.setData(IDataKeyList.threadTid, new Integer( thread.tid ), true);
		element.setData(IDataKeyList.threadPid, new Integer( thread.pid ), true);
	}

	private SystemInfoMmap[] getMmap(SystemInfoMmap[] mmap, int pid)
	{
		if (mmap != null && mmapPid == pid)
		{
			return mmap;
		}
		else
			try
			{
			mmapPid = pid;
			return ssi.getProcessMmaps(pid);
			}
			catch (IOException e)
			{
				return null;
			}
	}


	/**
	 * Copies one process record onto its element field by field; every call passes true as the
	 * third argument.
	 */
	private void initProcess(SystemInfoPid proc, ITargetElement element)
	{
		element.setData(IDataKeyList.procName, proc.name, true);
		element.setData(IDataKeyList.procStartTime, new Long( proc.start_time ), true);
		element.setData(IDataKeyList.procSystemTime, new Long( proc.stime ), true);
		element.setData(IDataKeyList.procChildSystemTime, new Long( proc.cstime ), true);
		element.setData(IDataKeyList.procUserTime, new Long( proc.utime ), true);
		element.setData(IDataKeyList.procChildUserTime, new Long( proc.cutime ), true);
		element.setData(IDataKeyList.procSigIgnore, new Long( proc.sig_ignore ), true);
		element.setData(IDataKeyList.procSigPending, new Long( proc.sig_pending ), true);
		element.setData(IDataKeyList.procUid, new Integer( proc.uid ), true);
		element.setData(IDataKeyList.procEuid, new Integer( proc.euid ), true);
		element.setData(IDataKeyList.procGid, new Integer( proc.gid ), true);
		element.setData(IDataKeyList.procEgid, new Integer( proc.egid ), true);
		element.setData(IDataKeyList.procSession, new Integer( proc.sid ), true);
		element.setData(IDataKeyList.procGroup, new Integer( proc.pgrp ), true);
		element.setData(IDataKeyList.procParent, new Integer( proc.parent ), true);
		element.setData(IDataKeyList.procCoidCount, new Integer( (int) proc.num_fdcons ), true);
		element.setData(IDataKeyList.procThreadCount,
				new Integer( (int) proc.num_threads ),
				true);
		element.setData(IDataKeyList.procPid, new Integer( proc.pid  ), true);
	}

	/**
	 * Unlike the per-pid helpers there is no pid to compare, so any non-null list is reused. A
	 * failed fetch marks the system as not alive.
	 */
	private SystemInfoPid[] getProcs(SystemInfoPid[] procs)
	{
		if (procs != null)
			return procs;

		try
		{
			return ssi.getProcessesInfo();
		}
		catch (IOException e)
		{
			definition.getSystem().setData(IDataKeyList.sysIsAlive, new Boolean( false ), false);
			return null;
		}
	}

	private QConnSocket getSocket(QConnSocket socket)
	{
		if (socket != null)
			return socket;
		else
			return ssi.getSocket();
	}

	/**
	 * Assigning the parameter does not reach the caller, so only the returned value carries the
	 * properties.
	 */
	private Properties getProperties(Properties properties)
	{
		if (properties != null)
			return properties;
		else
		{
			properties = ssi.getSocket().getProperties();
			return properties;
		}
	}

	/**
	 * A failed system-info query marks the system as not alive and returns null, so each sys key
	 * that needs it fails.
	 */
	private SystemInfo getSi(SystemInfo si)
	{
		if (si != null)
			return si;
		else
			try
			{
			return ssi.getSystemInfo();
			}
			catch (IOException e)
			{
				definition.getSystem().setData(IDataKeyList.sysIsAlive,
						new Boolean( false ),
						false);
				return null;
			}
	}

	/**
	 * Dispose, then null, then create: if the constructor throws, ssi stays null and refresh fails
	 * the batch instead of using a disposed service.
	 */
	private void initSsi()
	{
		if (ssi != null)
			ssi.dispose();
		ssi = null;
		try
		{
			ssi = new TargetServiceSysInfo((IQConnDescriptor) definition
					.getConnectionDescriptor());
		}
		catch (IOException e)
		{
			definition.getSystem().setData(IDataKeyList.sysIsAlive,
					new Boolean( false ),
					false);
		}
	}

	/**
	 * With no listener array the method returns at once, so the element's failed-key set is left
	 * unchanged. Otherwise the key is added to or removed from that set once per non-null
	 * listener, before that listener is called.
	 */
	private void notifyListeners(IRefreshRequest rr, boolean success)
	{
		if (rr.getListeners() == null)
			return;

		IRefreshListener listeners[] = rr.getListeners();
		for (int i = 0; i < listeners.length; i++)
		{
			if (listeners[i] != null)
			{
				if (success)
				{
					rr.getElement().removeFailRefreshKeys(new IDataKey[]
					                        				   { rr.getKey() });
					listeners[i].refreshed(rr.getKey(), rr.getElement());
				}
				else
				{
					rr.getElement().addFailedRefreshKeys(new IDataKey[]
					                        				  { rr.getKey() });
					listeners[i].refreshFailed(rr.getKey(), rr.getElement());
				}
			}
		}
	}

	public void setTargetDefinition(ITargetDefinition definition)
	{
		// The old ssi is disposed and dropped here because refresh builds a new one from the new definition.
		if (ssi != null)
			ssi.dispose();
		ssi = null;
		this.definition = definition;
	}

	public ITargetDefinition getTargetDefinition()
	{
		return definition;
	}
}
