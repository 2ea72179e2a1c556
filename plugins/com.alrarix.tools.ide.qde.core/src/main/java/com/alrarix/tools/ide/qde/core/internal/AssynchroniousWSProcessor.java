/*
 * Queues workspace resources and handles them one at a time in a background job of decorate
 * priority. Callers enqueue through addObjectToBeProcessed, which skips duplicates under a shared
 * lock. The run loop takes the head entry, releases the lock, holds the workspace scheduling rule
 * for that resource while the subclass's execute handles it, then removes the entry. The loop
 * stops when the queue is empty, on cancellation, or when execute throws.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;

import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceRuleFactory;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobManager;
import org.eclipse.core.runtime.jobs.ILock;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;

// The job checks if there are requested projects that have to be updated
// The job provides support to synchronize all access to what is/must be updated
public abstract class AssynchroniousWSProcessor extends Job {
  private Object fFamilyID;
  /**
   * Pending resources in insertion order. The ILock also guards the check-then-add and the head
   * removal, which the synchronized wrapper alone would not make atomic.
   */
  private final Collection fRequestedProjectUpdates = Collections.synchronizedCollection(new ArrayList());
    private ILock lock = Job.getJobManager().newLock();
  public AssynchroniousWSProcessor(String jName,Object familyID) {
    super(jName);
    this.fFamilyID=familyID;
    setPriority(Job.DECORATE);
  }
  public AssynchroniousWSProcessor(Object familyID) {
    this("Changed resources processing",familyID);
  }

  public boolean isRunning() {
    // Check how many jobs in this family are running
    if (Job.getJobManager().find(fFamilyID).length != 0) {
      return true;
    }
    return false;
  }
  public void addObjectToBeProcessed(IResource resource) {
        try {
          lock.acquire();
          if(!fRequestedProjectUpdates.contains(resource)) {
            fRequestedProjectUpdates.add(resource);
            if(QdeCorePlugin.DEBUG_WS_OP)
              System.out.println("Add to queue: "+ resource.toString());
          }
        } finally{ lock.release();}
  }
  public boolean ready() {
    if(fRequestedProjectUpdates.size()>0) {
      return true;
    }
    return false;
  }
  protected IStatus run(IProgressMonitor monitor) {
    IJobManager jobManager = Job.getJobManager();
    IResourceRuleFactory ruleFactory = ResourcesPlugin.getWorkspace().getRuleFactory();
    Object next=null;
    while (true) {
      if (monitor.isCanceled())
        return new Status(IStatus.CANCEL,"com.alrarix.tools.ide.qde.core","Interrupted");
      Thread.yield();
      ISchedulingRule buildRule=null;
      boolean locked=false;
      try {
        lock.acquire();
        locked=true;
        Iterator it=fRequestedProjectUpdates.iterator();
        if(it.hasNext()) {
          next=it.next();
          // The lock is dropped before taking the rule and running execute, so other threads can
          // enqueue without waiting on a long update.
          lock.release();
          locked=false;
          buildRule = ruleFactory.createRule((IResource)next);
          jobManager.beginRule(buildRule,monitor);
          execute(next);
          lock.acquire();
          locked=true;
          // the processed entry is still at the head of the queue
          it=fRequestedProjectUpdates.iterator();
          next=it.next();
          // Removal happens only after execute returns normally; on an exception the method
          // returns first and the entry stays queued for a later run.
          it.remove();
        } else {
          break;
        }
      } catch(CoreException e) {
        return e.getStatus();
      } catch(OperationCanceledException e) {
        return Status.CANCEL_STATUS;
      } finally {
        if (locked)
          lock.release();
        // buildRule is assigned before beginRule, so endRule is still reached when beginRule
        // throws on cancellation.
        if (buildRule != null) {
          jobManager.endRule(buildRule);
        }
      }
    }
    return Status.OK_STATUS;
  }
  public boolean belongsTo(Object family) {
      // Identity comparison: only the exact family object given to the constructor matches.
      if(family==fFamilyID)
          return true;
        return false;
  }
  /**
   * Handles one queued resource while its scheduling rule is held; a thrown CoreException's status
   * ends the job with the entry left in the queue.
   */
  public abstract IStatus execute(Object obj) throws CoreException;
}
