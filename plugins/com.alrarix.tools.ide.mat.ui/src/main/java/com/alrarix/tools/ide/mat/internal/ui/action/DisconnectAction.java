/*
 * Closes, or unloads from memory, the sessions selected in a tree viewer. It works like the open
 * action but calls disconnect and shows nothing afterwards. The action is enabled only when every
 * selected item is a connected session. The disconnects run in one workspace operation under a
 * cancelable progress dialog. The first MException ends the loop and is shown, wrapped as
 * CoreException inside InvocationTargetException, in an error dialog. A cancel is ignored.
 */
package com.alrarix.tools.ide.mat.internal.ui.action;

import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MException;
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

public class DisconnectAction extends SelectionListenerAction {

  public static String ID = MATUIPlugin.getUniqueIdentifier() + ".connectSession";
  
  TreeViewer fViewer;

  public DisconnectAction(TreeViewer viewer) {
    super("Close");
    fViewer = viewer;
    setToolTipText("Close the Session (Unload from Memory)");
    setId(ID);
    setImageDescriptor(MATUIPlugin.getDefault().getImageDescriptor("icons/connect_action.gif"));
  }

  public void run() {
    
    IStructuredSelection selection = getStructuredSelection();
    
    // The check is repeated in case the selection changed since the enabled state was computed.
    if (!canDisconnect(selection))
      return;
    
    final List sessionsToConnect = getStructuredSelection().toList();

    try {
      IRunnableWithProgress op = new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException {

          try {
            MATUIPlugin.getWorkspace().run(new IWorkspaceRunnable() {
              public void run(IProgressMonitor monitor) throws CoreException {
                // Here the task is begun on the workspace's monitor, inside the operation, and
                // ended by the finally block below.
                monitor.beginTask("Closing sessions", sessionsToConnect.size());
                try {
                  Iterator iterator = sessionsToConnect.iterator();
                  while (iterator.hasNext())
                  {
                    IMSession session = (IMSession) iterator.next();
                    monitor.setTaskName(session.getName());
                    // A failing disconnect stops the loop, so the sessions after it stay
                    // connected.
                    session.disconnect();
                    monitor.worked(1);
                  }
                }
                catch (MException e) {
                  throw new CoreException(new Status(IStatus.ERROR, "com.alrarix.tools.ide.mat.ui", IStatus.ERROR, "", e));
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

      // Forked and cancelable. The call returns once the operation ends or is canceled.
      dialog.run(true, true, op);
    }
    catch (InvocationTargetException e) {
      Throwable targetException = e.getTargetException();
      MATUIPlugin.getDefault().log(targetException);
      String msg = "Internal Error: {0}";
      Object[] args = { targetException.toString() };
      MessageDialog.openError(fViewer.getControl().getShell(), "Closing Session Error", MessageFormat.format(msg, args));
      return;
    }
    catch (InterruptedException e) {
    }

  }

  protected boolean updateSelection(IStructuredSelection selection) {
    return super.updateSelection(selection)
     && canDisconnect(selection);
  }

  /**
   * Returns false for an empty selection, for any item that is not an IMSession, or for any
   * session that is not connected.
   */
  private boolean canDisconnect(IStructuredSelection selection) {
    if (selection.isEmpty())
      return false;
    
    Iterator iterator = selection.iterator();
    while (iterator.hasNext()) {
      Object next = iterator.next();
      
      if (!(next instanceof IMSession))
      {
        return false;
      }
      
      IMSession session = (IMSession) next;
      if (!session.isConnected())
      {
        return false;
      }
    }

    return true;
  }

}
