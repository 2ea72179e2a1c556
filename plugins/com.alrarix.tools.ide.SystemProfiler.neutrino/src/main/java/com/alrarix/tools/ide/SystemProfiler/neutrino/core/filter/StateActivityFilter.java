/*
 * Restricts a trace filter to the elements that own state-related events within the source
 * accessor's cycle window. modifyFilter needs the active editor's UI model and an active pane. It
 * picks a progress monitor, gets the owner set from buildChangeSet and applies it to the filter.
 * buildChangeSet makes one pass over sourcemap's events, reporting progress for each event. It
 * collects the owners of class 3 events and of class 4 events whose event id passes
 * QNXProcessThread.validState.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.core.TraceProgress;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.FilterModifierAdapter;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ModifyFilterAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.utils.nto.QNXProcessThread;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class StateActivityFilter extends FilterModifierAdapter {

  /**
   * Filter on elements that show state activity.
   * 
   */
  public void modifyFilter( ITraceFilterManager.TraceFilterDefinition def, int action, AbstractEventAccessor sourcemap,
                            IStructuredSelection usersel ) {
    // If the active editor has no UI model, the method does nothing.
    SystemProfilerEditorUIModel uimodel = SystemProfilerEditorUIModel.getUIModel( SystemProfilerEditor.getActiveEditor() );
    if( uimodel != null ) {
      PaneInfo activepane = uimodel.getActivePaneInfo();
      // The active pane is only required to exist; without one, the filter is left unchanged.
      if( activepane == null ) return;
      IProgressMonitor monitor;
      try {
        // Any null along this chain throws, and the catch falls back to a NullProgressMonitor so
        // that buildChangeSet always receives a monitor.
        monitor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
            .getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor();
      } catch( Exception e2 ) {
        monitor = new NullProgressMonitor();
      }
      // Generate/get all the sets of elements.
      Set change_set = buildChangeSet( sourcemap, monitor );
      // In exclusive mode every known element is applied first with action 1, and the owner set is
      // then applied with action 2 instead of the caller's action.
      if( action == ModifyFilterAction.FILTER_ACTION_EXCLUSIVE ) {
        // Build up a list of all knowns.
        def.getFilter().adjustFilterData( getChildrenOnly( sourcemap.getEventProvider()
            .getTraceElementManager().getAllElements() ), "element", 1, 1 ); //$NON-NLS-1$
        // Mutate to a select operation.
        action = 2;
      }
      // Adjust the filter.
      ITraceElement[] good_elements = (ITraceElement[]) change_set.toArray( new ITraceElement[change_set.size()] );
      // Elements pass through getChildrenOnly and are applied under the "element" key, in
      // undefined HashSet order.
      def.getFilter().adjustFilterData( getChildrenOnly( good_elements ), "element", action, 1 ); //$NON-NLS-1$
    }
  }

  /**
   * Collects the owners of events of class 3, and of class 4 events that denote a valid thread state.
   */
  protected Set buildChangeSet( AbstractEventAccessor sourcemap, IProgressMonitor monitor ) {
    // Each owner is added at most once, however many qualifying events it has.
    HashSet set = new HashSet();
    // Progress is measured over sourcemap's start and end cycles and reported to the given
    // monitor.
    TraceProgress progress = new TraceProgress( sourcemap.getEventProvider(), sourcemap.getStartCycle(),
                                                sourcemap.getEndCycle(), monitor );
    progress.beginTask( "Identifying event states" );
    ITraceElement owner;
    TraceEvent e;
    // Each item from this iterator is cast to TraceEvent.
    Iterator task_iterator = sourcemap.iterator();
    while( task_iterator.hasNext() ) {
      e = (TraceEvent) task_iterator.next();
      // switch details
      owner = e.getOwner();
      // Progress is updated before the skip test, so every event advances the monitor, including
      // events whose owner is already collected.
      progress.update( e );
      // Events with no owner are ignored. An owner that is already in the set needs no further
      // checks, so its later events cost only the lookup.
      if( owner == null || set.contains( owner ) ) continue;
      // Event classes other than 3 and 4 match no case and add nothing.
      switch( e.getClassId() ) {
        case 3:
          set.add( owner );
          break;
        case 4:
          // For class 4 events the decision rests on the event id, so an owner is added only when
          // validState accepts that id.
          if( QNXProcessThread.validState( e.getEventId() ) ) {
            // Only for proper state activity.
            set.add( owner );
          }
          break;
        // No other event class is acceptable.
      }
    }
    // Closes the task begun before the loop once every event has been visited.
    progress.done();
    return set;
  }
}
