/*
 * Fans out every progress call to each monitor in the given array, in array order, so one task can
 * drive several monitors at once. The array is kept as passed and read on each call.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import org.eclipse.core.runtime.IProgressMonitor;

public class ForwardingProgressMonitor implements IProgressMonitor
{
    IProgressMonitor[]  fDestinationMonitors;

    public ForwardingProgressMonitor(IProgressMonitor[] destinationMonitors)
    {
        fDestinationMonitors = destinationMonitors;
    }

    public void beginTask(String name, int totalWork)
    {
        for (int i = 0; i < fDestinationMonitors.length; i++)
            fDestinationMonitors[i].beginTask(name, totalWork);
    }

    public void done()
    {
        for (int i = 0; i < fDestinationMonitors.length; i++)
        {
            fDestinationMonitors[i].done();
        }
    }

    public void internalWorked(double work)
    {
        for (int i = 0; i < fDestinationMonitors.length; i++)
            fDestinationMonitors[i].internalWorked(work);
    }

    /**
     * Returns true as soon as any destination reports cancellation, without asking the rest; an
     * empty array is never canceled.
     */
    public boolean isCanceled()
    {
        for (int i = 0; i < fDestinationMonitors.length; i++)
        {
            if (fDestinationMonitors[i].isCanceled()) return true;
        }
        return false;
    }

    /**
     * Unlike isCanceled, this always reaches every destination.
     */
    public void setCanceled(boolean value)
    {
        for (int i = 0; i < fDestinationMonitors.length; i++)
            fDestinationMonitors[i].setCanceled(value);
    }

    public void setTaskName(String name)
    {
        for (int i = 0; i < fDestinationMonitors.length; i++)
            fDestinationMonitors[i].setTaskName(name);
    }

    public void subTask(String name)
    {
        for (int i = 0; i < fDestinationMonitors.length; i++)
            fDestinationMonitors[i].subTask(name);
    }

    public void worked(int work)
    {
        for (int i = 0; i < fDestinationMonitors.length; i++)
            fDestinationMonitors[i].worked(work);
    }
}
