package com.alrarix.tools.utils.ui.jface;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Driven by DownloadableItemControlProvider. install, update and uninstall run inside a background
 * Job and receive that job and a progress monitor. getJob is what the cancel label cancels, and
 * null makes cancelling do nothing. jobFinished receives the transient state and the job's result,
 * including after a cancellation. isInUse blocks uninstalling only.
 */
public interface IDownloadAdapter {

    /**
     * Indicates whether the item is already installed
     * @return <code>true</code> if installed, <code>false</code> otherwise.
     */
    boolean isInstalled();

    /**
     * Indicates whether the item is being used.
     * @return <code>true</code> if being used, <code>false</code> otherwise.
     */
    boolean isInUse();

    /**
     * Indicates whether the item has an update available.
     * @return <code>true</code> if an update is available, <code>false</code> otherwise.
     */
    boolean hasUpdateAvailable();

    /**
     * Starts item installation.
     * @param job, the job that will execute the installation process.
     * @param monitor, the monitor to keep user informed.
     * @return {@link IStatus} of the installation process.
     */
    IStatus install(Job job, IProgressMonitor monitor);

    /**
     * Starts item update.
     * @param job, the job that will execute the update process.
     * @param monitor, the monitor to keep user informed.
     * @return {@link IStatus} of the update process.
     */
    IStatus update(Job job, IProgressMonitor monitor);

    /**
     * Starts item uninstallation.
     * @param job, the job that will execute the uninstallation process.
     * @param monitor, the monitor to keep user informed.
     * @return {@link IStatus} of the uninstallation process.
     */
    IStatus uninstall(Job job, IProgressMonitor monitor);

    /**
     * Returns the label visible to users to inform them what job is about to be performed.
     * @return task name
     */
    String getTaskName();

    /**
     * Returns the title of message box to inform users about the item being used.
     * @return item in use title.
     */
    String getInstallInUseTitle();

    /**
     * Returns the message to inform why an item can not be uninstalled.
     * @return message describing why the item can not be uninstalled.
     */
    String getInsallInUseMessage();

    /**
     * Returns job associated with the item.
     * @return job
     */
    Job getJob();

    /**
     * This is called each time internal job finishes execution.
     */
    void jobFinished(DownloadableItemControlProvider.State state, IStatus status);

}
