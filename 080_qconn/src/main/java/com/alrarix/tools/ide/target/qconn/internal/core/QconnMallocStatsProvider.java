/*
 * Fetches per-process malloc statistics from a target through a qconn malloc-info service and
 * stores them into target data elements. refresh holds a read lock, gets the cached service from
 * getMallocService (creating it on first use), and then handles each request in turn: it reads the
 * element's process id, queries the stats once, and converts each requested key into a Long or a
 * Long[][] bin table stored through the element info. Failures reach callers only through
 * notifyListeners messages, because the returned status is OK on every path. After an I/O error
 * during a query, or after dispose, the cached service is dropped so the next refresh reconnects.
 */
package com.alrarix.tools.ide.target.qconn.internal.core;

import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetDataInfo;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.TargetDataProvider;
import com.alrarix.tools.utils.LockNotHeld;
import com.alrarix.tools.utils.RWLock;
import com.alrarix.tools.utils.RWLockImpl;
import com.alrarix.tools.utils.UpgradeNotAllowed;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.MallocBinData;
import com.alrarix.tools.utils.target.MallocStats;
import com.alrarix.tools.utils.target.QConnException;
import com.alrarix.tools.utils.target.TargetServiceMallocInfo;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QconnMallocStatsProvider extends TargetDataProvider {
	
	/**
	 * refresh holds this lock for reading while it uses smi, and upgrades it only to discard a
	 * service that failed with an I/O error.
	 */
	private RWLock rwLock = new RWLockImpl(true,false);
	/**
	 * Cached service connection, built lazily by getMallocService and cleared by dispose or after
	 * an I/O error; every read and write of it is synchronized on this.
	 */
	private TargetServiceMallocInfo smi;

	/**
	 * Advertised through getKeys; each key has its own branch in refresh's key loop.
	 */
	private static final DataKey[]  keys = new DataKey[] {
		IDataKeyList.procMallocSmallFree,
		IDataKeyList.procMallocSmallOverhead,
		IDataKeyList.procMallocSmallAlloc,
		IDataKeyList.procMallocBlockFree,
		IDataKeyList.procMallocBlockOverhead,
		IDataKeyList.procMallocBlockAlloc,
		IDataKeyList.procMallocSmallBlocks,
		IDataKeyList.procMallocLargeBlock,
		IDataKeyList.procMallocCoreAlloc,
		IDataKeyList.procMallocCoreFree,
		IDataKeyList.procMallocHeapSize,
		IDataKeyList.procMallocMallocs,
		IDataKeyList.procMallocFrees,
		IDataKeyList.procMallocReallocs,
		IDataKeyList.procMallocHeaderBlocks,
		IDataKeyList.procMallocBinStats,
	};
	

	public IStatus refresh(ITargetRefreshRequest targetRequest, IRefreshRequest[] refreshRequests, IProgressMonitor monitor) {
		// Five units are budgeted per request; the stats query reports two, and each requested key
		// reports three more.
		monitor.beginTask("", refreshRequests.length*5); //$NON-NLS-1$
		TargetServiceMallocInfo mallocService = null;
		try {
			try {
				rwLock.forReading();
				try {
					mallocService = getMallocService();
				} catch (IOException e) {
					// If the service cannot be created, every request gets the same message and no
					// query is attempted.
					for (int i  = 0; i < refreshRequests.length; i++) {
						notifyListeners(refreshRequests[i], e.getLocalizedMessage());
					}
					return Status.OK_STATUS;
				} catch (CoreException e) {
					for (int i  = 0; i < refreshRequests.length; i++) {
						notifyListeners(refreshRequests[i], e.getLocalizedMessage());
					}
					return Status.OK_STATUS;
				}
				for (int i = 0; i < refreshRequests.length; i++) {
					IRefreshRequest request = refreshRequests[i];
					ITargetDataElement element = request.getElement();
					Object temp = element.getData(IDataKeyList.procPid);
					// An element without an Integer process id is skipped with a message, and the
					// remaining requests still run.
					if(temp == null || ! (temp instanceof Integer)) {
						notifyListeners(request, "Missing Process ID"); //$NON-NLS-1$
						continue;
					}
					int pid = ((Integer)temp).intValue();
					MallocStats stats;
					monitor.worked(1);
					try {
						// One query per request supplies every key that request asks for.
						stats = mallocService.getInfo(pid);
					}
					catch (QConnException e) {
						//ignore the request
						monitor.worked(2); 
						// A QConnException fails only this request; the connection is kept and the
						// loop moves on.
						notifyListeners(refreshRequests[i], e.getLocalizedMessage());
						monitor.worked(2); 
						continue;
					}
					catch (IOException e) {
						// An IOException makes the connection suspect, so this request and every
						// later one get the message and no further queries run.
						for (; i < refreshRequests.length; i++) {
							notifyListeners(refreshRequests[i], e.getLocalizedMessage());
						}
						
						try {
							// The upgrade comes before disposal, and disposal is synchronized on
							// this, the same monitor getMallocService and dispose use. If the
							// upgrade is refused, smi is left in place.
							rwLock.upgrade();
							synchronized (this) {
								if (smi != null) {
									smi.dispose();
									smi = null;
								}
							}
						} catch (UpgradeNotAllowed ex) {
							// Ignore
						} catch (LockNotHeld ex) {	
							// Ignore since there is nothing to release
						} finally {
							try {
								// Drops back to a read hold so that the outer finally releases the
								// hold it expects.
								rwLock.downgrade();
							} catch (LockNotHeld ex2) {
								// Ignore since there is nothing to release
							}
						}
						return Status.OK_STATUS;
					}
					monitor.worked(1); 

					DataKey[] key = request.getKeys();
					for (int j=0; j< key.length; j++) {
						monitor.subTask(element.getName() + " - " + key[j].getName());
						Object data = null;
						// Each scalar key maps to one named stat, defaulting to 0 when the target
						// does not report it, and is boxed as a Long.
						if (IDataKeyList.procMallocSmallFree.equals(key[j])) {
							data = new Long(stats.getMallocStat("small.free.mem", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocSmallOverhead.equals(key[j])) {
							data = new Long(stats.getMallocStat("small.overhead", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocSmallAlloc.equals(key[j])) {
							data = new Long(stats.getMallocStat("small.alloc.mem", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocBlockFree.equals(key[j])) {
							data = new Long(stats.getMallocStat("block.free.mem", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocBlockOverhead.equals(key[j])) {
							data = new Long(stats.getMallocStat("block.overhead", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocBlockAlloc.equals(key[j])) {
							data = new Long(stats.getMallocStat("block.alloc.mem", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocSmallBlocks.equals(key[j])) {
							data = new Long(stats.getMallocStat("small.blocks", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocLargeBlock.equals(key[j])) {
							data = new Long(stats.getMallocStat("big.blocks", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocCoreAlloc.equals(key[j])) {
							data = new Long(stats.getMallocStat("core.allocs", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocCoreFree.equals(key[j])) {
							data = new Long(stats.getMallocStat("core.frees", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocHeapSize.equals(key[j])) {
							data = new Long(stats.getMallocStat("heap.size", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocMallocs.equals(key[j])) {
							data = new Long(stats.getMallocStat("allocs", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocFrees.equals(key[j])) {
							data = new Long(stats.getMallocStat("frees", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocReallocs.equals(key[j])) {
							data = new Long(stats.getMallocStat("reallocs", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocHeaderBlocks.equals(key[j])) {
							data = new Long(stats.getMallocStat("header.blocks", 0L)); //$NON-NLS-1$
						} else if (IDataKeyList.procMallocBinStats.equals(key[j])) {
							// Bin stats become one row per bin in the form [start, end, allocs,
							// frees]; for example, two bins give a 2x4 Long array. If the stat is
							// absent, data stays null.
							MallocBinData[] binData = (MallocBinData[]) stats.getMallocStat("bin.stats", null); //$NON-NLS-1$
							if (binData != null) {
								Long[][] rawBinData = new Long[binData.length][4];
								for (int K = 0; K < binData.length; K++ ) {
									rawBinData[K][0] = new Long(binData[K].getStart());
									rawBinData[K][1] = new Long(binData[K].getEnd());
									rawBinData[K][2] = new Long(binData[K].getAllocs());
									rawBinData[K][3] = new Long(binData[K].getFrees());
								}
								data = rawBinData;
							}
						}
						monitor.worked(1); 
						// Data is also null for a key that matches no branch; nothing is stored
						// then, but listeners are still notified.
						if (data != null) {
							ITargetDataInfo info = getElementInfo(element);
							// Stored under the request's refresh index.
							info.setData(request.getRefreshIndex(), key[j], data, true);
						}
						monitor.worked(1); 
						// Listeners are notified once per key, not once per request.
						notifyListeners(request);
						monitor.worked(1); 
					}
				}
			}
			finally {
				try {
					// Runs on every exit from the block, including the early returns for failures.
					rwLock.release();
				} catch (LockNotHeld e) {
					// ignore
				}
			}
		}
		finally {
			monitor.done();
		}
		return Status.OK_STATUS;
	}

	/**
	 * Returns the cached service if there is one. Otherwise it builds a service, but only for the
	 * qconn connection type; any other type gets an IOException, which refresh reports per
	 * request. Because the method is synchronized, concurrent callers build at most one service.
	 */
	private synchronized TargetServiceMallocInfo getMallocService() throws IOException, CoreException{
		if (smi != null) {
			return smi;
		}
		
		ITargetConnectionType type = getTargetConfiguration().getType();
		if (type.getType().equals("com.alrarix.tools.ide.target.qconn")) { //$NON-NLS-1$
			smi = new TargetServiceMallocInfo((IQConnDescriptor)type.getDelegate().createConnectionObject(getTargetConnection()));
			// Qconn needs SO_TIMEOUT on the socket
			smi.getSocket().setSoTimeout(5000);
			return smi;
		}
		throw new IOException("Target does not support qconn connections"); //$NON-NLS-1$
	}

	/**
	 * A second call finds smi null and does nothing.
	 */
	public synchronized void dispose() {
	    if (smi != null) {
		    smi.dispose();
		    smi = null;
	    }
	}


	public DataKey[] getKeys() {
		return keys;
	}
}
