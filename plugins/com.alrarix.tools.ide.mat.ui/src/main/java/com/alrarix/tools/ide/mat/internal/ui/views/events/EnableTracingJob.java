/*
 * Background job that applies the view's tracingEnabled flag to the selected session's data
 * collection in two places: first the live controls, then a working copy of the collection
 * options, which is stored back on the collection. It needs a selected element whose session is
 * active; those cases and DataCollectionException come back as error statuses, and OK is returned
 * otherwise.
 */
package com.alrarix.tools.ide.mat.internal.ui.views.events;

import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollection;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionControls;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptionsWorkingCopy;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

class EnableTracingJob extends Job {
 EnableTracingJob( MemoryTracesView view, String name ) {
  super( name );
  this.view = view;
 }

 final MemoryTracesView view;

 protected IStatus run( IProgressMonitor monitor ) {
  try {
   if( view.getMElement() == null ) {
    return new Status( IStatus.ERROR, "com.alrarix.tools.ide.mat.ui", "No selected session" );
   }
   if( !view.getMElement().getSession().isActive() ) {
    return new Status( IStatus.ERROR, "com.alrarix.tools.ide.mat.ui", "Session is not running" );
   }

   IDataCollection collection = view.getMElement().getSession().getDataCollection();
   IDataCollectionControls controls = collection.getDataCollectionControls();
   // Live controls are switched first, so if this throws, the stored options are left unchanged.
   controls.enableTracing( view.tracingEnabled );

   // The working copy is edited and then handed back, so the stored options match the live state;
   // the cast means the collection must be the core DataCollection implementation, otherwise a
   // ClassCastException is thrown and is not caught here.
   IDataCollectionOptionsWorkingCopy options = collection.getDataCollectionOptions().getWorkingCopy();
   options.enableTracing( view.tracingEnabled );
   ( (com.alrarix.tools.ide.mat.core.collection.impl.DataCollection)collection ).setDataCollectionOptions( options );

  } catch( DataCollectionException e ) {
   return new Status( IStatus.ERROR, "com.alrarix.tools.ide.mat.ui", e.getMessage(), e );
  }

  return Status.OK_STATUS;
 }
}
