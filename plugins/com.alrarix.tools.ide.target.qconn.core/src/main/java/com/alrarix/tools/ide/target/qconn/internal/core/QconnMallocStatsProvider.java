/*
 * Supplies the malloc statistics of target processes to the data model. For each refresh request
 * it reads the process ID from the element, asks the qconn malloc service for that process's
 * stats, and stores each requested key's value on the element's data info. One service object is
 * created lazily and shared by all refreshes. Refreshes hold the read-write lock for reading while
 * they use it, and a refresh that hits an I/O error upgrades to writing so it can dispose the
 * service and let the next refresh open a new one. Requests whose data could not be read get an
 * error message through notifyListeners.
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
import com.alrarix.tools.ide.utils.target.TargetServiceMallocInfo;

import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

public class QconnMallocStatsProvider extends TargetDataProvider {
  private RWLock rwLock = new RWLockImpl(true, false); 
  private TargetServiceMallocInfo smi;

  /**
   * These are the keys this provider can fill; every one except the bin statistics maps to a
   * single named counter in the refresh loop.
   */
  private static final DataKey[] keys = new DataKey[] {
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
    IDataKeyList.procMallocBinStats
  };

  
  public IStatus refresh(ITargetRefreshRequest refreshRequest, IRefreshRequest[] requestsToSend, IProgressMonitor monitor) {
    // Five work units are budgeted per request; a request whose stats lookup throws a
    // QConnException spends exactly 1 + 2 + 2 of them.
    monitor.beginTask("", requestsToSend.length*5);
    try {
      rwLock.forReading();
      TargetServiceMallocInfo s;
      try {
        // If the service cannot be obtained, every request fails with the same message, yet the
        // refresh still returns OK because errors reach the listeners rather than the returned
        // status.
        s = getMallocService();
      } catch (IOException e) {
        for(int i=0; i<requestsToSend.length; i++) {
          notifyListeners(requestsToSend[i], e.getLocalizedMessage());
        }
        return Status.OK_STATUS;
      } catch (CoreException e) {
        for(int i=0; i<requestsToSend.length; i++) {
          notifyListeners(requestsToSend[i], e.getLocalizedMessage());
        }
        return Status.OK_STATUS;
      }
      for(int i=0; i<requestsToSend.length; i++) {
        IRefreshRequest request = requestsToSend[i]; 
        ITargetDataElement element = requestsToSend[i].getElement();
        Object temp = element.getData(IDataKeyList.procPid); 
        if(temp!=null && temp instanceof Integer) {
          int pid = ((Integer)temp).intValue();
          monitor.worked(1);
          MallocStats stats;
          try {
            stats = s.getInfo(pid);
          } catch (QConnException e) {
            monitor.worked(2);
            notifyListeners(requestsToSend[i], e.getLocalizedMessage()); 
            monitor.worked(2);
            continue;
          } catch (IOException e) {
            for(; i<requestsToSend.length; i++) {
              notifyListeners(requestsToSend[i], e.getLocalizedMessage());
            }
            // drop the broken service so the next refresh reconnects
            try {
              // Disposing the shared service needs the lock for writing, so the read lock is
              // upgraded first; if the upgrade is refused, the service stays in place.
              rwLock.upgrade();
              // Synchronizing on this matches getMallocService and dispose, which also read and
              // write smi.
              synchronized(this) {
                if(smi!=null) {
                  smi.dispose();
                  smi = null;
                }
              }
            } catch (UpgradeNotAllowed e1) {
              // another holder of the lock takes care of the service
            } catch (LockNotHeld e1) {
              // lock not held, nothing to dispose here
            } finally {
              try {
                // Downgrading puts the lock back to reading, which is the state the outer finally
                // releases.
                rwLock.downgrade();
              } catch (LockNotHeld e1) {
              }
            }
            return Status.OK_STATUS;
          }
          monitor.worked(1);
          DataKey[] key = request.getKeys();
          for(int j=0; j<key.length; j++) {
            monitor.subTask(element.getName()+" - "+key[j].getName());
            Object data = null;
            // Each scalar key reads one named counter and falls back to 0 when the target did not
            // report it, so these keys always produce a Long.
            if(IDataKeyList.procMallocSmallFree.equals(key[j])) {
              data = new Long(stats.getMallocStat("small.free.mem", 0L));
            } else if(IDataKeyList.procMallocSmallOverhead.equals(key[j])) {
              data = new Long(stats.getMallocStat("small.overhead", 0L));
            } else if(IDataKeyList.procMallocSmallAlloc.equals(key[j])) {
              data = new Long(stats.getMallocStat("small.alloc.mem", 0L));
            } else if(IDataKeyList.procMallocBlockFree.equals(key[j])) {
              data = new Long(stats.getMallocStat("block.free.mem", 0L));
            } else if(IDataKeyList.procMallocBlockOverhead.equals(key[j])) {
              data = new Long(stats.getMallocStat("block.overhead", 0L));
            } else if(IDataKeyList.procMallocBlockAlloc.equals(key[j])) {
              data = new Long(stats.getMallocStat("block.alloc.mem", 0L));
            } else if(IDataKeyList.procMallocSmallBlocks.equals(key[j])) {
              data = new Long(stats.getMallocStat("small.blocks", 0L));
            } else if(IDataKeyList.procMallocLargeBlock.equals(key[j])) {
              data = new Long(stats.getMallocStat("big.blocks", 0L));
            } else if(IDataKeyList.procMallocCoreAlloc.equals(key[j])) {
              data = new Long(stats.getMallocStat("core.allocs", 0L));
            } else if(IDataKeyList.procMallocCoreFree.equals(key[j])) {
              data = new Long(stats.getMallocStat("core.frees", 0L));
            } else if(IDataKeyList.procMallocHeapSize.equals(key[j])) {
              data = new Long(stats.getMallocStat("heap.size", 0L));
            } else if(IDataKeyList.procMallocMallocs.equals(key[j])) {
              data = new Long(stats.getMallocStat("allocs", 0L));
            } else if(IDataKeyList.procMallocFrees.equals(key[j])) {
              data = new Long(stats.getMallocStat("frees", 0L));
            } else if(IDataKeyList.procMallocReallocs.equals(key[j])) {
              data = new Long(stats.getMallocStat("reallocs", 0L));
            } else if(IDataKeyList.procMallocHeaderBlocks.equals(key[j])) {
              data = new Long(stats.getMallocStat("header.blocks", 0L));
            } else if(IDataKeyList.procMallocBinStats.equals(key[j])) {
              // Bin stats become a table with one row per bin holding start, end, allocs and
              // frees, so three bins give a Long[3][4] array.
              MallocBinData[] binData = (MallocBinData[])stats.getMallocStat("bin.stats", null);
              if(binData!=null) {
                Long[][] d = new Long[binData.length][4];
                for(int k=0; k<binData.length; k++) {
                  d[k][0] = new Long(binData[k].getStart()); 
                  d[k][1] = new Long(binData[k].getEnd());
                  d[k][2] = new Long(binData[k].getAllocs()); 
                  d[k][3] = new Long(binData[k].getFrees());
                }
                data = d;
              }                
            }
            monitor.worked(1);
            // Only keys that produced a value are stored; when the target sent no bin stats, data
            // stays null here but the listeners are still notified.
            if(data!=null) {
              ITargetDataInfo info = getElementInfo(element);
              info.setData(request.getRefreshIndex(), key[j], data, true);
            }
            monitor.worked(1);
            // Listeners are notified once for each key, not once per request.
            notifyListeners(request);
            monitor.worked(1);
          }
        } else {
          // no pid for this element, so report the request as failed
          notifyListeners(request, "Missing Process ID"); 
        }
      }
    } finally {
      try {
        rwLock.release();
      } catch (LockNotHeld e) {}
      monitor.done();
    }
    
    return Status.OK_STATUS;
  }
  
  /**
   * Creates the service on first use and reuses it until an I/O error or dispose clears smi. Only
   * connections whose type matches the qconn type get a service; any other target raises an
   * IOException, which refresh reports to every request. The 5-second socket timeout bounds how
   * long a silent target can hold up a refresh.
   */
  private synchronized TargetServiceMallocInfo getMallocService() throws IOException, CoreException {
    if(smi!=null) {
      return smi;
    } else {
      ITargetConnectionType type = getTargetConfiguration().getType();
      if(type.matchesType("com.alrarix.tools.ide.target.qconn")) {
        smi = new TargetServiceMallocInfo(((IQConnDescriptor)type.getDelegate().createConnectionObject(getTargetConnection())));
        smi.getSocket().setSoTimeout(5000);
        return smi;
      } else {
        throw new IOException("Target does not support qconn connections");
      }
    }
  }
  
  /**
   * This is synchronized like getMallocService, so smi is never created and cleared at the same
   * time.
   */
  public synchronized void dispose() {
    if(smi!=null) {
      smi.dispose();
      smi = null;
    }
  }
  
  public DataKey[] getKeys() {
    return keys;
  }
}
