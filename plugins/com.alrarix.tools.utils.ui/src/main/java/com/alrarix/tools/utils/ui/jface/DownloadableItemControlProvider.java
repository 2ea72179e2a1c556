/*
 * Builds and drives a list-item control that installs, updates or uninstalls an IDownloadAdapter
 * item. createControl adds an action button and a cancel label, then calls updateControl, which
 * derives a State from the item's flags and applies it through setState. Clicking the action
 * button moves to a progress state; in that state setState shows the progress indicator and cancel
 * label and schedules a Job that calls the adapter's install, update or uninstall. When the job
 * ends, the adapter's jobFinished is called, and the cancel label cancels the adapter's job and
 * then recomputes the control.
 */
package com.alrarix.tools.utils.ui.jface;

import com.alrarix.tools.utils.ui.controls.LargeListItem;
import com.alrarix.tools.utils.ui.controls.MonitorWrapper;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.PaintEvent;
import org.eclipse.swt.events.PaintListener;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.ui.PlatformUI;

public class DownloadableItemControlProvider<ItemType extends IDownloadAdapter> implements IControlProvider<ItemType, LargeListItem> {
    /**
     * Keys under which the button and label are registered in LargeListItem and retrieved again in
     * setState.
     */
    private static final String ACTION_BUTTON = "action";
    private static final String CANCEL_BUTTON = "cancel";

    /**
     * The first three states are derived from the item; the last three exist only as arguments to
     * setState and are never returned by getState.
     */
    public static enum State {
        NOT_INSTALLED, INSTALLED, UPDATE_AVAILABLE, INSTALLING, UPDATING, UNINSTALLING
    }

    /**
     * Read only in createControl, so a change affects controls created afterwards.
     */
    private boolean drawSeparator = true;


    public void setDrawSeparator(boolean drawSeparator) {
        this.drawSeparator = drawSeparator;
    }


    @Override
    public LargeListItem createControl(Composite parent, final ItemType downloadableItem) {
        final LargeListItem control = new LargeListItem(parent, SWT.NONE);

        control.addButton(ACTION_BUTTON, "", new Runnable() {
            @Override
            public void run() {
               State state = getState(downloadableItem);
               // Each resting state maps to its matching progress state; getState never returns a
               // progress state, so no other case is needed.
               switch(state) {
               case NOT_INSTALLED:
                   DownloadableItemControlProvider.this.setState(control, downloadableItem, State.INSTALLING);
                   break;
               case INSTALLED:
                   DownloadableItemControlProvider.this.setState(control, downloadableItem, State.UNINSTALLING);
                   break;
               case UPDATE_AVAILABLE:
                   DownloadableItemControlProvider.this.setState(control, downloadableItem, State.UPDATING);
                   break;
               }
            }
        });
        control.addLabel(CANCEL_BUTTON, UtilsUIPlugin.getDefault().getImage("icons/grey_x.png"), new Runnable() {

            @Override
            public void run() {
                State state = getState(downloadableItem);
                // For an item that is installed with an update pending, getState gives
                // UPDATE_AVAILABLE, so the dialog reads "Cancel update".
                String operation = state == State.NOT_INSTALLED ? "install" : state == State.UPDATE_AVAILABLE ? "update" : "uninstall";
                boolean cancel = MessageDialog.openQuestion(control.getDisplay().getActiveShell(), "Cancel " + operation, "Do you want to cancel the " + operation + "?");
                Job job = downloadableItem.getJob();
                // The question is asked even when the adapter has no job. Cancelling and
                // recomputing the control happen only when a job exists and the user answers yes.
                if (job != null && cancel) {
                    job.cancel();
                    DownloadableItemControlProvider.this.updateControl(control, downloadableItem);
                }
            }});
        // Draws a one-pixel line along the bottom edge of the client area on each paint,
        // separating stacked items.
        if (drawSeparator) {
            control.addPaintListener(new PaintListener() {
                @Override
                public void paintControl(PaintEvent e) {
                    Rectangle clientArea = control.getClientArea();
                    e.gc.setForeground(e.display.getSystemColor(18));
                    e.gc.drawLine(0, clientArea.height - 1, clientArea.width, clientArea.height - 1);
                }});
        }
        control.setBackground(control.getDisplay().getSystemColor(SWT.COLOR_WHITE));
        updateControl(control, downloadableItem);
        return control;
    }

    @Override
    public void updateControl(LargeListItem control, ItemType downloadableItem) {
        setState(control, downloadableItem, getState(downloadableItem));
    }

    /**
     * An item that is not installed counts as NOT_INSTALLED whatever its update flag says. The
     * update check applies only to installed items.
     */
    private State getState(ItemType downloadableItem) {
        if (!downloadableItem.isInstalled()) return State.NOT_INSTALLED;
        if (downloadableItem.hasUpdateAvailable()) return State.UPDATE_AVAILABLE;
        return State.INSTALLED;
    }

    private void setState(final LargeListItem control, final ItemType downloadableItem, final State state) {
        control.getProgressIndicator().setVisible(state == State.INSTALLING || state == State.UPDATING || state == State.UNINSTALLING);
        Button actionButton = control.getButton(ACTION_BUTTON);
        actionButton.setVisible(state == State.NOT_INSTALLED || state == State.UPDATE_AVAILABLE || state == State.INSTALLED);
        // Progress states also get "Update", but the button is hidden for them by the line above.
        actionButton.setText(state == State.NOT_INSTALLED ? "Install" : state == State.INSTALLED ? "Uninstall" : "Update");
        Label cancelButton = control.getLabel(CANCEL_BUTTON);
        cancelButton.setVisible(state == State.INSTALLING || state == State.UPDATING || state == State.UNINSTALLING);
        cancelButton.setToolTipText("Cancel");

        // Only the progress states start work, and each call with one of them schedules a new Job.
        if (state == State.INSTALLING || state == State.UPDATING || state == State.UNINSTALLING) {
            if (state == State.UNINSTALLING) {
                if (downloadableItem.isInUse()) {
                    MessageDialog.openInformation(
                            PlatformUI.getWorkbench().getDisplay().getActiveShell(),
                            downloadableItem.getInstallInUseTitle(),
                            downloadableItem.getInsallInUseMessage());
                    // Recomputing from the item brings it back to INSTALLED or UPDATE_AVAILABLE,
                    // so no uninstall job is scheduled.
                    updateControl(control, downloadableItem);
                    return;
                }
            }
            // The job reports progress into the control's indicator and description label through
            // a MonitorWrapper, and the state captured here selects which adapter operation runs.
            Job job = new Job(downloadableItem.getTaskName()) {
                private MonitorWrapper monitorWrapper;
                @Override
                protected IStatus run(IProgressMonitor monitor) {
                    // strip the "from ..." part of subtask text before it reaches the progress indicator
                    monitorWrapper = new MonitorWrapper(control.getProgressIndicator(), monitor) {
                        @Override
                        public void subTask(String name) {
                            // Example: "Downloading plugin from server" becomes "Downloading
                            // plugin " before it is shown.
                            int fromPosition = name.indexOf("from");
                            if (fromPosition != -1) {
                                name = name.substring(0, fromPosition);
                            }
                            super.subTask(name);
                        }};
                    monitorWrapper.setLabel(control.getDescriptionLabel());
                    // Declares 100 work units for the adapter to report progress against.
                    monitorWrapper.beginTask(downloadableItem.getTaskName(), 100);
                    switch (state) {
                    case INSTALLING:
                        // The running Job itself is handed to the adapter together with the
                        // wrapped monitor.
                        return downloadableItem.install(this, monitorWrapper);
                    case UPDATING:
                        return downloadableItem.update(this, monitorWrapper);
                    case UNINSTALLING:
                        return downloadableItem.uninstall(this, monitorWrapper);
                    default:
                        return Status.OK_STATUS;
                    }
                }

                // Clears the description label and, if the widget still exists, resets the control
                // from the item's current flags before the standard cancel handling.
                @Override
                protected void canceling() {
                    monitorWrapper.setLabel(null);
                    if (!control.isDisposed()) {
                        updateControl(control, downloadableItem);
                    }
                    super.canceling();
                }
            };
            // done fires however the job ends, so jobFinished receives the starting state together
            // with an OK, cancel or error result.
            job.addJobChangeListener(new JobChangeAdapter() {
                @Override
                public void done(IJobChangeEvent event) {
                    downloadableItem.jobFinished(state, event.getResult());
                }});
            job.schedule();

        }

    }


}
