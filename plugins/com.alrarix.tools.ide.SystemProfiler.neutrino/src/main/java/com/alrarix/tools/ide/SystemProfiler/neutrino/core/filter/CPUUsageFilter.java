/*
 * Narrows a trace filter's element data to the elements that the Neutrino CPU-usage cache reports
 * as consuming CPU. A Neutrino event accessor is bound to the source accessor's event provider and
 * cycle window. The cache is then fetched through that accessor, with progress shown on the active
 * editor's status line when one exists, and the resulting elements are passed to the filter.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter;

import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.FilterModifierAdapter;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoCPUUsageCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ModifyFilterAction;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

public class CPUUsageFilter extends FilterModifierAdapter {

  public void modifyFilter( ITraceFilterManager.TraceFilterDefinition def, int action, AbstractEventAccessor sourcemap,
                            IStructuredSelection usersel ) {
    AbstractEventAccessor cacheProvidingEventAccessor = null;
    try {
      // If the lookup fails, the error is logged and the method returns with the filter unchanged.
      cacheProvidingEventAccessor = AbstractEventAccessor.getEventAccessor( "Neutrino" );
    } catch( Exception e ) {
      SystemProfilerCorePlugin.log( e );
      return;
    }
    // This must run before setCycles and getEventCache so that the new accessor reads the same
    // event provider as sourcemap.
    cacheProvidingEventAccessor.initialize( sourcemap.getEventProvider() );
    // Set the cycle range.
    cacheProvidingEventAccessor.setCycles( sourcemap.getStartCycle(), sourcemap.getEndCycle() );
    // The window length in cycles is read back from the new accessor after setCycles. A start of
    // 1000 and an end of 5000 gives 4000, which becomes getEventCache's second argument.
    Long cycles = new Long( cacheProvidingEventAccessor.getEndCycle() - cacheProvidingEventAccessor.getStartCycle() );
    IProgressMonitor monitor;
    try {
      // Any null along this chain, such as no active window, page or editor, throws and falls into
      // the catch below.
      monitor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
          .getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor();
    } catch( Exception e2 ) {
      // No active editor with a status line; run without progress reporting.
      monitor = new NullProgressMonitor();
    }
    NeutrinoCPUUsageCacheProvider cpuCache = cacheProvidingEventAccessor.getEventCache( NeutrinoCPUUsageCacheProvider.class,
                                                                                                                        cycles,
                                                                                                                        null,
                                                                                                                        monitor );
    // In exclusive mode the filter first receives every known element with action 1. The
    // CPU-consuming elements are then applied with action 2 instead of the caller's action.
    if( action == ModifyFilterAction.FILTER_ACTION_EXCLUSIVE ) {
      // Build up a list of all knowns.
      def.getFilter().adjustFilterData( getChildrenOnly( sourcemap.getEventProvider()
          .getTraceElementManager().getAllElements() ), "element", 1, 1 ); //$NON-NLS-1$
      // Mutate to a select operation.
      action = 2;
    }
    // Both element lists pass through getChildrenOnly before reaching adjustFilterData under the
    // "element" key.
    def.getFilter().adjustFilterData( getChildrenOnly( cpuCache.getCPUConsumingElements() ), "element", action, 1 ); //$NON-NLS-1$
  }
}
