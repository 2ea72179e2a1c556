/*
 * Filters a trace on the user's selected elements together with every element in their IPC
 * families. modifyFilter needs a non-empty selection, an active pane and an IPCFamilyProcessor
 * from that pane's event provider. buildOwnerSet expands the selection through collapsed subtrees.
 * The family of each resulting element is then merged into one set, and that set is applied to the
 * filter. Both helpers are final and share one HashSet, which drops duplicates.
 */
package com.alrarix.tools.ide.SystemProfiler.neutrino.core.filter;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceElement;
import com.alrarix.tools.ide.SystemProfiler.core.accessor.AbstractEventAccessor;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.modifiers.FilterModifierAdapter;
import com.alrarix.tools.ide.SystemProfiler.neutrino.core.processor.IPCFamilyProcessor;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ModifyFilterAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Iterator;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.IStructuredSelection;

/**
 * Filters on the selected elements together with their IPC families.
 */
public class MsgSendFamilyFilter extends FilterModifierAdapter {

  /**
   * Handle Ipcmsg mutation
   * 
   */
  public void modifyFilter( ITraceFilterManager.TraceFilterDefinition def, int action, AbstractEventAccessor sourcemap,
                            IStructuredSelection usersel ) {
    // With no selection there is nothing to expand, so the filter is left unchanged.
    if( usersel == null || usersel.isEmpty() ) return;
    SystemProfilerEditorUIModel uimodel = SystemProfilerEditorUIModel.getUIModel( SystemProfilerEditor.getActiveEditor() );
    if( uimodel != null ) {
      PaneInfo activepane = uimodel.getActivePaneInfo();
      if( activepane == null ) return;
      // The processor comes from the active pane's event provider, not from sourcemap, and no
      // progress is shown while it is obtained.
      IPCFamilyProcessor fam = activepane.getEventProvider().getTraceEventProcessorManager().getDataProcessorByClass( IPCFamilyProcessor.class,
                                                                                                                                           new NullProgressMonitor() );
      // If no IPC family processor is available, the filter is left unchanged.
      if( fam == null ) return;
      // Build up a list of all the message senders.
      ITraceElement[] elements = buildOwnerSet( activepane, usersel );
      // Get all families for those elements.
      HashSet set = new HashSet( Arrays.asList( elements ) );
      // The set starts with the owner elements and grows by each element's family, so an element
      // that belongs to several families is kept only once.
      for( int i = 0; i < elements.length; i++ ) {
        set.addAll( Arrays.asList( fam.getIPCFamily( elements[i] ) ) );
      }
      // In exclusive mode all known elements from sourcemap are applied first with action 1, and
      // the family set is then applied with action 2 instead of the caller's action.
      if( action == ModifyFilterAction.FILTER_ACTION_EXCLUSIVE ) {
        // Build up a list of all knowns.
        def.getFilter().adjustFilterData( getChildrenOnly( sourcemap.getEventProvider()
            .getTraceElementManager().getAllElements() ), "element", 1, 1 ); //$NON-NLS-1$
        // Mutate to a select operation.
        action = 2;
      }
      // Adjust the filter.
      ITraceElement[] good_elements = (ITraceElement[]) set.toArray( new ITraceElement[set.size()] );
      // The element order passed here follows HashSet iteration and is not defined.
      def.getFilter().adjustFilterData( getChildrenOnly( good_elements ), "element", action, 1 ); //$NON-NLS-1$
    }
  }

  /**
   * Adds e, and when e has children and is not expanded in the pane, recurses into every child.
   * For a collapsed element P with children T1 and T2 the set gains P, T1 and T2; if P is expanded
   * it gains only P. An expanded descendant reached this way is added without its own children.
   */
  protected final void buildOwnerSetFromElement( PaneInfo activepane, HashSet set, ITraceElement e ) {
    set.add( e );
    ITraceElement[] all = e.getChildren();
    // Children of collapsed elements are included as well.
    if( all == null || all.length == 0 || activepane.getElementsStates().getExpanded( e ) ) {
      return;
    }
    for( int i = 0; i < all.length; i++ ) {
      buildOwnerSetFromElement( activepane, set, all[i] );
    }
  }

  /**
   * Walks the selection, skips any item that is not an ITraceElement, and returns the union of
   * each element's expansion as an array in HashSet order. An empty or all-foreign selection
   * yields an empty array.
   */
  protected final ITraceElement[] buildOwnerSet( PaneInfo activepane, IStructuredSelection selection ) {
    // Build up elements to return.
    HashSet set = new HashSet();
    Iterator iter = selection.iterator();
    while( iter.hasNext() ) {
      Object o = iter.next();
      if( !( o instanceof ITraceElement ) ) {
        continue;
      }
      buildOwnerSetFromElement( activepane, set, (ITraceElement) o );
    }
    return (ITraceElement[]) set.toArray( new ITraceElement[set.size()] );
  }
}
