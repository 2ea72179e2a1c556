/*
 * Builds a checkbox table listing every target the registered provider reports, sorted by name,
 * and keeps a list of the checked ones. fillComposite must run before setChecked or updateTargets,
 * because it creates the viewer they read. When the viewer's selection changes, the checked list
 * is rebuilt and then each registered SWT listener is called.
 */
package com.alrarix.tools.bbt.ui.targets;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.jface.viewers.ArrayContentProvider;
import org.eclipse.jface.viewers.CheckboxTableViewer;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Listener;

public class TargetCheckboxSelectionBlock {
  
  private CheckboxTableViewer viewer;
  private Link preferenceLink;

  /**
   * Holds the checked targets as of the last updateTargets call. It is the same list object for
   * the life of the block, cleared and refilled in place.
   */
  private List<ITarget> targets;
  /**
   * A HashSet ignores a listener added twice, and calls run in no fixed order.
   */
  private Set<Listener> listeners = new HashSet<Listener>();

  public TargetCheckboxSelectionBlock() {
    targets = new ArrayList<ITarget>();
  }

  public void addListener(Listener listener) {
    listeners.add(listener);
  }

  public void removeListener(Listener listener) {
    listeners.remove(listener);
  }

  private void notifyListeners() {
    // Refreshing first means a listener that calls getTargets sees the current checks, since it
    // receives only a null event.
    updateTargets();
    for (Listener listener : listeners) {
      listener.handleEvent(null);
    }
  }

  /**
   * Only the viewer's checkboxes change here, so getTargets stays stale until updateTargets runs.
   */
  public void setChecked(List<ITarget> targets) {
    viewer.setCheckedElements(targets.toArray());
  }

  /**
   * Callers get the live list, not a copy, so later updates change what they hold.
   */
  public List<ITarget> getTargets() {
    return targets;
  }

  public void updateTargets() {
    targets.clear();
    for (Object obj : viewer.getCheckedElements()) {
      if (obj instanceof ITarget) {
        targets.add((ITarget) obj);
      }
    }
  }

  public void fillComposite(Composite parent) {
    // Table settings
    Composite contents = new Composite(parent, SWT.NONE);
    GridData gridData = new GridData(SWT.FILL, SWT.FILL, true, true);
    contents.setLayoutData(gridData);
    contents.setLayout(new GridLayout(1, false));

    // Targets Table.
    viewer = CheckboxTableViewer.newCheckList(contents, SWT.NONE);
    viewer.setContentProvider(new ArrayContentProvider());
    List<ITarget> input = new ArrayList<ITarget>();
    // The provider appends its targets into input, and the NullProgressMonitor means no progress
    // is shown and the load cannot be cancelled.
    ITargetProviderRegistry.INSTANCE.getProvider().getTargets(input, new NullProgressMonitor());
    viewer.setInput(input);
    viewer.setLabelProvider(new LabelProvider() {
      public String getText(Object element) {
        if (element instanceof ITarget) {
          return ((ITarget)element).getName();
        }
        return super.getText(element);
      }
    });
    viewer.addSelectionChangedListener(new ISelectionChangedListener() {

      @Override
      public void selectionChanged(SelectionChangedEvent event) {
        notifyListeners();
      }
    });
    viewer.setComparator(new ViewerComparator() {
      public int compare(Viewer viewer, Object e1, Object e2) {
        ITarget t1 = (ITarget) e1;
        ITarget t2 = (ITarget) e2;
        // String.compareTo is case-sensitive, so "Zeta" sorts before "alpha".
        return t1.getName().compareTo(t2.getName());
      }
    });
    gridData = new GridData(GridData.VERTICAL_ALIGN_FILL | 
                            GridData.HORIZONTAL_ALIGN_FILL | 
                            GridData.GRAB_HORIZONTAL | 
                            GridData.GRAB_VERTICAL);
    // Sets a preferred table height of 100 pixels, which the grab flags can still stretch.
    gridData.heightHint = 100;
    viewer.getTable().setLayoutData(gridData);

    String preferenceId = null;
  }
}
