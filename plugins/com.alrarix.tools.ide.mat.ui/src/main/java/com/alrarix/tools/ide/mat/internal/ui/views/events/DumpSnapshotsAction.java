/*
 * JFace action whose run schedules a DumpSnapshotsJob, which reaches the session through the view
 * stored here.
 */
package com.alrarix.tools.ide.mat.internal.ui.views.events;

import org.eclipse.jface.action.Action;

class DumpSnapshotsAction extends Action {
 DumpSnapshotsAction( MemoryTracesView view, String name ) {
  super( name );
  this.view = view;
 }

 final MemoryTracesView view;

 @Override
 public void run() {
  new DumpSnapshotsJob( this, "Dump snapshots" ).schedule();
 }

}
