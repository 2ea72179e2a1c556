/*
 * Loads, or "opens", the sessions selected in a tree viewer, then shows them through
 * ViewSessionAction. The action is enabled only when the selection holds nothing but sessions that
 * are not connected. run connects them one after another inside a single workspace operation,
 * under a cancelable progress dialog on a worker thread. An MException from a session is wrapped
 * in a CoreException, then in an InvocationTargetException, and is finally logged and shown in an
 * error dialog. A cancel, reported as InterruptedException, is ignored.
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

public class ConnectAction extends SelectionListenerAction {

  /**
   * The action ID is built from the plugin's unique identifier plus a fixed suffix.
   */
  public static String ID = MATUIPlugin.getUniqueIdentifier() + ".connectSession"; //$NON-NLS-1$
  
  /**
   * Supplies the shell for the progress and error dialogs and the viewer for ViewSessionAction.
   */
  TreeViewer fViewer;

  public ConnectAction(TreeViewer viewer) {
    super("Open");
    fViewer = viewer;
    setToolTipText("Open the Session");
    setId(ID);
    setImageDescriptor(MATUIPlugin.getDefault().getImageDescriptor("icons/connect_action.gif"));
  }

  public void run() {
    
    IStructuredSelection selection = getStructuredSelection();
    
    // The check is repeated here because the selection can change after the enabled state was last
    // computed.
    if (!canConnect(selection))
      return;
    
    final List sessionsToConnect = getStructuredSelection().toList();

    try {
      IRunnableWithProgress op = new IRunnableWithProgress() {
        public void run(IProgressMonitor monitor) throws InvocationTargetException {

          try {
            monitor.beginTask("Opening sessions", sessionsToConnect.size());

            // All connects run as one workspace operation, so resource changes are batched into
            // one notification.
            MATUIPlugin.getWorkspace().run(new IWorkspaceRunnable() {
              public void run(IProgressMonitor monitor) throws CoreException {
                try {
                  Iterator iterator = sessionsToConnect.iterator();
                  while (iterator.hasNext())
                  {
                    IMSession session = (IMSession) iterator.next();
                    monitor.setTaskName(session.getName());
                    // The first MException stops the loop, so the sessions after it stay
                    // unconnected.
                    session.connect();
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

      // Runs forked and cancelable. The dialog blocks until the operation ends.
      dialog.run(true, true, op);
      
      try
      {
        // Runs only after every connect succeeds. The same selection is passed to
        // ViewSessionAction so it shows the sessions just opened. A failure here is only logged.
        ViewSessionAction viewSessionAction = new ViewSessionAction(fViewer);
        viewSessionAction.selectionChanged(selection);
        viewSessionAction.run();
      }
      catch (Exception e)
      {
        MATUIPlugin.getDefault().log(e);
      }
      
    }
    catch (InvocationTargetException e) {
      Throwable targetException = e.getTargetException();
      MATUIPlugin.getDefault().log(targetException);
      String msg = "Internal Error: {0}";
      Object[] args = { targetException.toString() };
      MessageDialog.openError(fViewer.getControl().getShell(), "Opening Session Error", MessageFormat.format(msg, args));
      return;
    }
    catch (InterruptedException e) {
    }

  }

  protected boolean updateSelection(IStructuredSelection selection) {
    return super.updateSelection(selection)
     && canConnect(selection);
  }

  /**
   * Returns false for an empty selection, for any item that is not an IMSession, or for any
   * session that is already connected. A single connected session in the selection disables the
   * action.
   */
  private boolean canConnect(IStructuredSelection selection) {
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
      if (session.isConnected())
      {
        return false;
      }
    }

    return true;
  }
}
