/*
 * Action that removes all coverage annotations through the shared annotation manager inside a
 * cancelable progress dialog, then refreshes the coverage view's viewer.
 */
package com.alrarix.tools.ide.coverage.internal.ui.views;

import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.editor.CoverageAnnotationManager;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;

public class RemoveAllMarkers extends Action {
    protected CoverageView view;

    public RemoveAllMarkers(CoverageView view, String label) {
        super(label);
        this.view = view;
    }

    public void run() {
        try {

            // fork=true runs the removal off the UI thread, so the viewer refresh must be posted
            // back with asyncExec; the second true makes the dialog cancelable.
            new ProgressMonitorDialog(view.getSite().getShell()).run(true, true, new IRunnableWithProgress() {
                public void run(IProgressMonitor monitor) throws InvocationTargetException {
                    CoverageAnnotationManager.getDefault().removeAllAnnotations(monitor);
                    view.getSite().getShell().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            view.getViewer().refresh();
                        }
                    });
                }
            });
        } catch (InvocationTargetException e) {
            // Failures thrown inside the runnable arrive wrapped, so the dialog shows the
            // underlying cause; a cancellation ends in the InterruptedException branch with no
            // message.
            CoverageUIPlugin.errorDialog(view.getSite().getShell(), "Error", "Error removing markers", e
                    .getTargetException());
        }
        catch (InterruptedException e) {
        }
    };
}
