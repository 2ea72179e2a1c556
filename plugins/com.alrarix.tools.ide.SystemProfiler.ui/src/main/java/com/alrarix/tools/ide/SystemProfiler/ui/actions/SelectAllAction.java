/*
 * Selects every row of whichever given table or tree viewer has keyboard focus. run checks the
 * viewers in array order, acts on the first focused one and stops; viewers that are neither
 * TableViewer nor TreeViewer are skipped because getControl gives null for them, and with no
 * focused viewer nothing happens.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.actions;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Tree;

public class SelectAllAction extends Action {

  StructuredViewer[] fTablesToCheck;
  
  public SelectAllAction(StructuredViewer[] sview) {
    super("Select All");
    fTablesToCheck = sview;
  }

  protected Control getControl(StructuredViewer sview) {
    if (sview instanceof TableViewer)
      return ((TableViewer)sview).getTable();
    else if (sview instanceof TreeViewer)
      return ((TreeViewer)sview).getTree();
    return null;
  }
  
	@Override
	public void run() {
		
    for (int i=0; i<fTablesToCheck.length; i++) {
      Control c = getControl(fTablesToCheck[i]);
      if (c != null && c.isFocusControl()) {
      	if (c instanceof Table)
      		((Table)c).selectAll();
      	else if (c instanceof Tree)
      		((Tree)c).selectAll();
      	return;
      }
    }
	}
}
