/*
 * Deletes the sessions selected in a tree viewer in a background user job. A failure on one
 * session does not stop the rest. Each MException is turned into a new MException with a readable
 * message and added to a list that the job thread and the completion listener share. When the job
 * ends, the listener logs the first collected error and shows it in a dialog on the UI thread. The
 * action is enabled for any non-empty selection of sessions, connected or not.
 */
package com.alrarix.tools.ide.mat.internal.ui.action;

import com.alrarix.tools.ide.mat.core.model.IMSession;
import com.alrarix.tools.ide.mat.core.model.MException;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;

import java.lang.reflect.InvocationTargetException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;

public class DeleteAction extends SelectionListenerAction {

  public static String ID = MATUIPlugin.getUniqueIdentifier() + ".deleteSession"; //$NON-NLS-1$
  
  TreeViewer fViewer;

  public DeleteAction(TreeViewer viewer) {
    super("Delete");
    fViewer = viewer;
    setToolTipText("Delete Session");
    setId(ID);
    ISharedImages sharedImages = PlatformUI.getWorkbench().getSharedImages();
    setImageDescriptor(sharedImages.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
  }

  public void run() {
    
    IStructuredSelection selection = getStructuredSelection();
    
    if (!canDelete(selection))
      return;
    
    // The list is captured here because the job runs later on another thread, after the selection
    // may have changed.
    final List sessionsToDelete = getStructuredSelection().toList();
    
    final List errorList = new ArrayList();

    // Run inside the job with the job's monitor. Each deleted session advances the monitor by one
    // of sessionsToDelete.size() units.
    final IRunnableWithProgress op = new IRunnableWithProgress() {
      public void run(IProgressMonitor monitor) {
          monitor.beginTask("Deleting the sessions", sessionsToDelete.size());

          try {
            Iterator iterator = sessionsToDelete.iterator();
            while (iterator.hasNext())
            {
              IMSession session = (IMSession) iterator.next();
            
              String fullName = getFullName(session);
              monitor.setTaskName("Deleting session '" + fullName + "'");
              
              try {
                // A cancel is checked before each session, so deletion stops between sessions and
                // those not yet reached remain. The finally block still calls done.
                if (monitor.isCanceled())
                  return;
                session.delete(monitor);
                monitor.worked(1);
              }
              catch (MException e) {
                String msg = "Cannot delete session '" + fullName + "'" +
                ": Some application is holding resources associated " + 
                "with this session, you can try to restart the IDE " +
                "or reboot the machine to release it.";
                errorList.add(new MException(msg, e));
              }
            }
          }
          finally {
            monitor.done();
          }
      }
      
    };

    Job deleteSessionJob = new Job("Deleting sessions") {

      protected IStatus run(IProgressMonitor progressMonitor) {
        try {
          op.run(progressMonitor);
          return Status.OK_STATUS;
        }
        catch (InvocationTargetException e) {
          return MATUIPlugin.getDefault().getStatus(e);
        }
        catch (InterruptedException e) {
          return Status.CANCEL_STATUS;
        }
      }
    };
    
    // The shell is taken here, on the UI thread, because the listener runs on the job's thread.
    final Shell shell = fViewer.getControl().getShell();
    
    deleteSessionJob.addJobChangeListener(new JobChangeAdapter() {
      public void done(IJobChangeEvent event) {
        // Only the first error is logged and shown, even when several sessions failed.
        if (errorList.size() > 0) {
          // Dialogs must open on the UI thread. syncExec holds the job thread until the dialog is
          // closed.
          shell.getDisplay().syncExec(new Runnable() {
            public void run() {
              MException e = (MException) errorList.get(0);
              String targetException = e.getMessage();
              MATUIPlugin.getDefault().log(e);
              String msg = targetException;
              MessageDialog.openError(shell, "Deleting Session Error", msg);
            }
          });
        }
      }
    });

    // Marks the job as started by the user, so the platform shows its progress to the user.
    deleteSessionJob.setUser(true);

    deleteSessionJob.schedule();
  }

  protected boolean updateSelection(IStructuredSelection selection) {
    return super.updateSelection(selection)
     && canDelete(selection);
  }

  /**
   * Returns false for an empty selection or for any item that is not an IMSession. Unlike connect
   * and disconnect, it does not check whether a session is connected.
   */
  private boolean canDelete(IStructuredSelection selection) {
    if (selection.isEmpty())
      return false;
    
    Iterator iterator = selection.iterator();
    while (iterator.hasNext()) {
      Object next = iterator.next();
      
      if (!(next instanceof IMSession))
      {
        return false;
      }
    }

    return true;
  }
  
  /**
   * Builds a label such as "run1 (start time)", with the start time shown as a Date in the default
   * locale's short date-time format.
   */
  private String getFullName(IMSession session) {
    long time = session.getStartTime();
    String name = session.getName();
    String messagePattern = "{0} ({1})";
    DateFormat instance = DateFormat.getInstance();
    String format = instance.format(new Date(time));
    return MessageFormat.format(messagePattern, new Object[] { name, format });
  }
  
}
