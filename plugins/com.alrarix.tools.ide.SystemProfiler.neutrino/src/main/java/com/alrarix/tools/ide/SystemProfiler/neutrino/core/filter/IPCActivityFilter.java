/*
 * Restricts a trace filter to the elements that show IPC activity within the source accessor's
 * cycle window. modifyFilter runs only when the active System Profiler editor has a UI model with
 * an active pane. It picks a progress monitor, asks buildSet for the matching elements and hands
 * them to the filter. buildSet binds a Neutrino event accessor to the same event provider and
 * cycles, fetches the IPC cache, and keeps each known element whose cache entry holds a non-empty
 * list.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.FilterModifierAdapter;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoAbstractCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.CacheProviders.NeutrinoIPCCacheProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ModifyFilterAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.ui.PlatformUI;

/**
 * Trace for any kind of IPC activity that may be taking place
 *
 */
public class IPCActivityFilter extends FilterModifierAdapter {

  /**
   * Handle Ipcmsg mutation
   * 
   */
  public void modifyFilter( ITraceFilterManager.TraceFilterDefinition def, int action, AbstractEventAccessor sourcemap,
                            IStructuredSelection usersel ) {
    // If the active editor has no UI model, the method does nothing.
    SystemProfilerEditorUIModel uimodel = SystemProfilerEditorUIModel.getUIModel( SystemProfilerEditor.getActiveEditor() );
    if( uimodel != null ) {
      PaneInfo activepane = uimodel.getActivePaneInfo();
      // The active pane is only required to exist; when there is none, the filter is left
      // unchanged.
      if( activepane == null ) return;
      IProgressMonitor monitor;
      // Any null along this chain, such as no active window, page or editor, throws, and the catch
      // falls back to a NullProgressMonitor.
      try {
        monitor = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage().getActiveEditor()
            .getEditorSite().getActionBars().getStatusLineManager().getProgressMonitor();
      } catch( Exception e ) {
        monitor = new NullProgressMonitor();
      }
      // Generate/get all the sets of elements.
      buildSet( sourcemap, monitor );
      // This set drives the filter. It is empty when buildSet could not obtain the Neutrino
      // accessor.
      Set change_set = buildSet( sourcemap, monitor );
      // In exclusive mode every known element is applied first with action 1, and the IPC set is
      // then applied with action 2 in place of the caller's action.
      if( action == ModifyFilterAction.FILTER_ACTION_EXCLUSIVE ) {
        // Build up a list of all knowns.
        def.getFilter().adjustFilterData( getChildrenOnly( sourcemap.getEventProvider()
            .getTraceElementManager().getAllElements() ), "element", 1, 1 ); //$NON-NLS-1$
        // Mutate to a select operation.
        action = 2;
      }
      // Adjust the filter.
      ITraceElement[] good_elements = (ITraceElement[]) change_set.toArray( new ITraceElement[change_set.size()] );
      // The set holds only ITraceElement values, so the typed toArray above succeeds. The array's
      // order follows HashSet iteration and is not defined.
      def.getFilter().adjustFilterData( getChildrenOnly( good_elements ), "element", action, 1 ); //$NON-NLS-1$
    }
  }

  /**
   * Build up a set of all elements that may be sources of IPC
   * 
   * @param sourcemap
   * @param monitor
   */
  private Set buildSet( AbstractEventAccessor sourcemap, IProgressMonitor monitor ) {
    // This set is returned empty when the Neutrino accessor cannot be obtained.
    HashSet set = new HashSet();
    AbstractEventAccessor cacheProvidingEventAccessor = null;
    try {
      cacheProvidingEventAccessor = AbstractEventAccessor.getEventAccessor( "Neutrino" );
    } catch( Exception e ) {
      SystemProfilerCorePlugin.log( e );
      return set;
    }
    // The accessor must be initialized with sourcemap's provider before its cycles are set and its
    // cache is read.
    cacheProvidingEventAccessor.initialize( sourcemap.getEventProvider() );
    // Set the cycle range.
    cacheProvidingEventAccessor.setCycles( sourcemap.getStartCycle(), sourcemap.getEndCycle() );
    // The cycle span is end minus start on the bound accessor, so a window from 200 to 1200 gives
    // 1000. It is passed to getEventCache together with a null argument.
    Long cycles = new Long( cacheProvidingEventAccessor.getEndCycle() - cacheProvidingEventAccessor.getStartCycle() );
    // Use the cache.
    NeutrinoIPCCacheProvider ipccache = cacheProvidingEventAccessor.getEventCache( NeutrinoIPCCacheProvider.class,
                                                                                                              cycles,
                                                                                                              null,
                                                                                                              monitor );
    // Every element known to the provider is tested against the cache.
    ITraceElement[] all = sourcemap.getEventProvider().getTraceElementManager().getAllElements();
    for( int i = 0; i < all.length; i++ ) {
      NeutrinoAbstractCacheProvider.element_cache icache = ipccache.getElementCacheItem( all[i] );
      // An element counts only when its cache item exists and its list has at least one entry. A
      // null item, a null list or an empty list leaves the element out.
      if( icache != null && icache.list != null && icache.list.size() > 0 ) {
        set.add( all[i] );
      }
    }
    // Because this is a HashSet, each element appears at most once even though the loop never
    // checks for repeats.
    return set;
  }
}
