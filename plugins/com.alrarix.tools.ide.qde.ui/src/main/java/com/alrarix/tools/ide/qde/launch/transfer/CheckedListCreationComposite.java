/*
 * Provides a list editor whose viewer is a multi-select checkbox tree, where each row's check mark
 * mirrors an enabled flag kept on the element itself. Toggling a check box writes the new state
 * through setListElementEnabled and then calls updateParentControl, while the check state provider
 * reads the flag back through isListElementEnabled, so the element is the only store of that
 * state. A default selection (double-click or Enter) runs the edit button action. Subclasses
 * supply the two flag accessors.
 */
package com.alrarix.tools.ide.qde.launch.transfer;

import java.util.List;

import org.eclipse.jface.viewers.CheckStateChangedEvent;
import org.eclipse.jface.viewers.CheckboxTreeViewer;
import org.eclipse.jface.viewers.ColumnViewer;
import org.eclipse.jface.viewers.ICheckStateListener;
import org.eclipse.jface.viewers.ICheckStateProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Composite;

public abstract class CheckedListCreationComposite<ListObject> extends ListCreationComposite<ListObject> {
   
   public CheckedListCreationComposite(Composite parent, int style) {
      super(parent, style);
   }

   @Override
   public ColumnViewer createViewer() {
      CheckboxTreeViewer viewer = new CheckboxTreeViewer(this, SWT.MULTI | SWT.H_SCROLL | SWT.V_SCROLL | SWT.BORDER);
      
      viewer.getTree().addSelectionListener(new SelectionAdapter() {

         public void widgetDefaultSelected(SelectionEvent e) {
            getButtons().editPressed();
         }
      
      });
      
      viewer.addCheckStateListener(new ICheckStateListener() {
         
         @SuppressWarnings("unchecked")
         public void checkStateChanged(CheckStateChangedEvent event) {
            // The element is cast to the list type, so the viewer's input must hold only
            // ListObject instances, as setInput takes them.
            setListElementEnabled((ListObject) event.getElement(), event.getChecked());
            // Called after the element is changed so the enclosing control sees the new enabled
            // state.
            updateParentControl();
         }
         
      });
      
      viewer.setCheckStateProvider(new ICheckStateProvider() {
         
         public boolean isGrayed(Object element) {
            // Rows are never grayed, so each check box has exactly two states.
            return false;
         }
         
         @SuppressWarnings("unchecked")
         public boolean isChecked(Object element) {
            // Check marks come from the element rather than from the viewer, so they stay correct
            // after a refresh or new input.
            return isListElementEnabled((ListObject) element);
         }
         
      });
      
      return viewer;
   }

   protected abstract void setListElementEnabled(ListObject element, boolean enabled);

   protected abstract boolean isListElementEnabled(ListObject element);
   
   @Override
   public void setInput(List<ListObject> input) {
      super.setInput(input);
   }

}
