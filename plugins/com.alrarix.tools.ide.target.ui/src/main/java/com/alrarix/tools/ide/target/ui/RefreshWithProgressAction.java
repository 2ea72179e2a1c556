/*
 * Runs a blocking refresh of the chosen data keys on a target's system inside a cancelable
 * progress dialog. The dialog runs a runnable off the UI thread. That runnable creates the refresh
 * request, adds a listener, starts it, and then waits on a shared lock until the listener reports
 * that this request is complete. The listener also marks the monitor canceled on abort or failure,
 * and run() copies that state into the flag that isCanceled() returns.
 */
package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IRefreshListener;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.target.internal.ui.TargetUIPlugin;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

/**
 * Running this action will instruct the specified target to refresh the
 * specified data keys.  The function blocks until all data is retrieved or
 * an exception occurs.  Since these operations are blocking, a progress monitor 
 * is used to show activity and allow the user to cancel the operation.
 */

public class RefreshWithProgressAction extends Action {
    private ITargetDataElement target;
    private DataKey[] keys;
    private String message;
    private Shell shell;
    private boolean canceled;

    public RefreshWithProgressAction(ITargetDataElement target, 
                                     DataKey[] keys, 
                                     String message, 
                                     Shell shell) {
        // The element passed in is replaced by the system it belongs to, so the refresh request is
        // created on that system element.
        this.target = SystemHelper.getSystem(target);
        this.keys = keys;
        this.message = message;
        this.shell = shell;
        // Stays false until run() finishes a dialog; after that it holds that run's cancel state.
        canceled = false;
    }
    
    public void run() {
        ProgressMonitorDialog dlg = new ProgressMonitorDialog(shell);
        IRunnableWithProgress runnable = new IRunnableWithProgress() {
            public void run(final IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
                    try {
                        final ITargetRefreshRequest request = 
                            target.createRefreshRequest(keys);
                        // UNKNOWN work gives an indeterminate bar, and a null message falls back
                        // to the default label.
                        monitor.beginTask(message==null?"Refreshing Target Data":message, IProgressMonitor.UNKNOWN);
                        final Object syncro = new Object();
                        // A one-element array is used because the anonymous listener can only
                        // capture final locals yet must change the flag; it is read and written
                        // only while holding syncro.
                        final boolean[] completed = new boolean[1];
                        
                        request.addRefreshListener(new IRefreshListener() {
                            public void refreshAborted(IRefreshRequest targetRequest) {
                                // Abort and failure both mark the monitor canceled, so
                                // isCanceled() reports true for them as well as for a user cancel.
                                monitor.setCanceled(true);
                            }
                            public void refreshFailed(IRefreshRequest targetRequest,
                                    String message) {
                                monitor.setCanceled(true);
                            }
                            public void refreshed(IRefreshRequest targetRequest) {
                            }
                            public void targetRefreshComplete(ITargetRefreshRequest targetRequest) {
                                // Only completion of the request created here releases the waiting
                                // thread.
                                if (targetRequest == request) {
                                    synchronized(syncro) {
                                        completed[0] = true;
                                        syncro.notify();
                                        request.dispose();
                                    }
                                }
                            }
                        });
                        
                        // The listener is added before start, so a completion that fires at once
                        // is not lost.
                        request.start();
                        
                        synchronized(syncro) {
                            // The loop rechecks the flag, so a completion that comes before wait()
                            // or a spurious wakeup is handled correctly.
                            while (!completed[0]) {
                                syncro.wait();
                            }
                        }
                        
                    } catch (CoreException e) {
                        // If the request cannot be created, the error is logged and no wait
                        // happens; the finally block still ends the task.
                        TargetUIPlugin.log(e);
                        return;
                    } finally {
                        monitor.done();
                    }
            }
        };
        try {
            // fork=true runs the runnable outside the UI thread and cancelable=true shows a cancel
            // button; this call returns once the runnable ends.
            dlg.run(true, true, runnable);
            canceled = dlg.getProgressMonitor().isCanceled();
        } catch (InvocationTargetException e) {
            TargetUIPlugin.log(e);
        } catch (InterruptedException e) {
            TargetUIPlugin.log(e);
        }
    }

    public boolean isCanceled() {
        return canceled;
    }
}
