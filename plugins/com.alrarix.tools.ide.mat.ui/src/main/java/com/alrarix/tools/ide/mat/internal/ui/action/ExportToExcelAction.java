/*
 * Exports the traces of the selected session through ExportToExcel, under a cancelable progress
 * dialog. The action is enabled only when the viewer's selection is exactly one connected session.
 * The export runs inside a workspace operation. A DataCollectionException is wrapped in a
 * CoreException, then in an InvocationTargetException, and is finally logged and shown in an error
 * dialog. A cancel is ignored.
 */
package com.alrarix.tools.ide.mat.internal.ui.action;

import com.alrarix.tools.ide.mat.core.ExportToExcel;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.text.MessageFormat;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.ui.actions.SelectionListenerAction;

public class ExportToExcelAction extends SelectionListenerAction {

  public static String ID = MATUIPlugin.getUniqueIdentifier() + ".exportToExcel";

  TreeViewer fViewer;

  public ExportToExcelAction(TreeViewer viewer) {
    super("Export To Excel");
    fViewer = viewer;
    setToolTipText("Export to Excel");
    setId(ID);
  }

  public void run() {

    // canExport reads the action's stored selection, so it allows exactly one connected session.
    if (!canExport())
      return;

    final List sessionsToConnect = getStructuredSelection().toList();
    // The earlier check already means one item, so this guard does not change the result.
    if (sessionsToConnect.size() == 0)
      return;
    
    try {
      IRunnableWithProgress op = new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException {

          try {
            MATUIPlugin.getWorkspace().run(new IWorkspaceRunnable() {
              public void run(IProgressMonitor monitor) throws CoreException {
                monitor.beginTask("Export To Excel", sessionsToConnect.size());
                try {
                  Iterator iterator = sessionsToConnect.iterator();
                  while (iterator.hasNext()) {
                    IMSession session = (IMSession) iterator.next();
                    // A new exporter is created for each session, with this fixed name string
                    // passed unchanged.
                    ExportToExcel exportExcel = new ExportToExcel(session, "ExcelJDBCMAT");
                    exportExcel.exportTraces();
                  }
                }
                catch (DataCollectionException e) {
                  throw new CoreException(new Status(IStatus.ERROR,
                    "com.alrarix.tools.ide.mat.ui", IStatus.ERROR, "", e));
                }
                finally {
                  monitor.done();
                }
              }
            }, monitor);
          }
          catch (CoreException e) {
            throw new InvocationTargetException(e);
          }
        }
      };
      ProgressMonitorDialog dialog = new ProgressMonitorDialog(fViewer.getControl().getShell());

      // Forked and cancelable. The dialog blocks until the export ends.
      dialog.run(true, true, op);
    }
    catch (InvocationTargetException e) {
      Throwable t = e.getTargetException();
      MATUIPlugin.getDefault().log(t);
      String msg = "Internal Error: {0}";
      Object[] args = {t.toString()};
      MessageDialog.openError(fViewer.getControl().getShell(), "Connecting To Session Error", MessageFormat.format(msg,
        args));
    }
    catch (InterruptedException e) {
    }

  }

  /**
   * The argument is not passed to canExport. It checks the selection already stored by the base
   * class.
   */
  protected boolean updateSelection(IStructuredSelection selection) {
    return super.updateSelection(selection) && canExport();
  }

  /**
   * Returns true only for a single IMSession that is connected. An empty selection, two or more
   * items, or any other object type returns false.
   */
  private boolean canExport() {
    List list = getStructuredSelection().toList();
    if (list.size() == 1) {
      Object o = list.get(0);
      if (o instanceof IMSession) {
        IMSession session = (IMSession) o;
        return session.isConnected();
      }
    }
    return false;
  }
}
