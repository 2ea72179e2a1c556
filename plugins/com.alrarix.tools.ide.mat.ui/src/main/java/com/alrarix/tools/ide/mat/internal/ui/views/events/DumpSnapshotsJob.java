/*
 * Background job that asks the data collection of the view's selected session to dump snapshots,
 * reaching the view through the action that scheduled it. It reports a missing element or session,
 * and any DataCollectionException, as an error status instead of throwing. It returns OK once
 * dumpSnapshots returns.
 */
package com.alrarix.tools.ide.mat.internal.ui.views.events;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class DumpSnapshotsJob extends Job {
 DumpSnapshotsJob( DumpSnapshotsAction action, String name ) {
  super( name );
  this.action = action;
 }

 final DumpSnapshotsAction action;

 /**
  * Returns an error status when no session is selected; there is no check for a running session.
  * Only DataCollectionException is turned into an error status.
  */
 protected IStatus run( IProgressMonitor monitor ) {
  try {
   // Both checks must come before the getDataCollection chain below, which dereferences the
   // element and its session; getMElement() is called again at each step, so the view is read
   // several times.
   if( action.view.getMElement() == null || action.view.getMElement().getSession() == null ) {
    return new Status( IStatus.ERROR, "com.alrarix.tools.ide.mat.ui", "No session selected" );
   }
   IDataCollection collection = action.view.getMElement().getSession().getDataCollection();
   IDataCollectionControls controls = collection.getDataCollectionControls();
   controls.dumpSnapshots();

  } catch( DataCollectionException e ) {
   return new Status( IStatus.ERROR, "com.alrarix.tools.ide.mat.ui", e.getMessage(), e );
  }

  return Status.OK_STATUS;
 }
}
