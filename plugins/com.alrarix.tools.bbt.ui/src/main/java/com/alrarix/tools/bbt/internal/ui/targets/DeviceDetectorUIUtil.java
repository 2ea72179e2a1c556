/*
 * Runs target detection under a modal progress dialog and returns what was found. The shell comes
 * from the argument or, failing that, the active workbench window. If neither gives a shell,
 * detection is skipped and an empty list is returned. The runnable stores the registry's result in
 * a field, which detectDevices reads after the dialog's run has returned.
 */
package com.alrarix.tools.bbt.internal.ui.targets;

import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.ITargetDetectorRegistry;
import com.alrarix.tools.bbt.internal.ui.Activator;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;

public class DeviceDetectorUIUtil {

    public static List<DetectedTarget> detectDevices(Shell shell) throws InvocationTargetException, InterruptedException {
        if (shell == null) {
            IWorkbenchWindow window = Activator.getDefault().getWorkbench().getActiveWorkbenchWindow();
            shell = window != null ? window.getShell() : null;
        }
        if (shell == null) {
            return new ArrayList<DetectedTarget>();
        }
        ProgressMonitorDialog dialog = new ProgressMonitorDialog(shell);
        GetDeviceRunnable runnable = new GetDeviceRunnable();
        // fork is true, so detection runs off the UI thread and its job may report to the monitor.
        // cancelable is true, so the monitor can report a cancel request.
        dialog.run(true, true, runnable);

        // Read only after run returns normally; failures from the runnable surface as the declared
        // InvocationTargetException or InterruptedException instead.
        return runnable.getDevices();
    }

    static class GetDeviceRunnable implements IRunnableWithProgress {
        /**
         * Starts empty and is replaced by whatever the registry returns for the monitor.
         */
        List<DetectedTarget> deviceList = new ArrayList<DetectedTarget>();

        @Override
        public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
            deviceList = ITargetDetectorRegistry.INSTANCE.detectTargets(monitor);
        }

        public List<DetectedTarget> getDevices() {
            return deviceList;
        }
    }
}
