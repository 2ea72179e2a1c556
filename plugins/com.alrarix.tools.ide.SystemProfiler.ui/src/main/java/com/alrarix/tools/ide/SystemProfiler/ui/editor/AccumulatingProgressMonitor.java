/*
 * Batches progress updates from any thread and replays them on an SWT display's thread. worked and
 * subTask calls merge into one pending Collector. That Collector is posted once with asyncExec and
 * forwards its totals when it runs; until then, further calls only add to it. beginTask,
 * setTaskName and done drop the pending Collector and run synchronously on the display thread,
 * while blocking notices are posted asynchronously. Each hand-off is skipped when the display, or
 * the wrapped monitor if it is a Control, has been disposed.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IProgressMonitorWithBlocking;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ProgressMonitorWrapper;
import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.core.runtime.Assert;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;

/*
 * Progress monitor that accumulates worked and subtask updates and forwards
 * them to the wrapped monitor on the display thread. Also forwards
 * clearBlocked() and setBlocked(IStatus reason) to the wrapped monitor.
 */
public class AccumulatingProgressMonitor extends ProgressMonitorWrapper
{
    private Display display;

    /**
     * Non-null only when the wrapped monitor is itself an SWT Control, whose disposal then also
     * stops forwarding.
     */
    private Control control;

    /**
     * The pending batch that has not run yet; guarded by this object's lock.
     */
    private Collector collector;

    /**
     * Last task name, written on the display thread and passed to the blocked handler by
     * setBlocked.
     */
    protected String currentTask = "";

    /**
     * Holds merged updates until the display thread runs it. For example, three worked(5) calls
     * before it runs leave worked at 15, which is forwarded as one internalWorked(15). A later
     * subTask replaces the earlier name, so only the last name is shown.
     */
    private class Collector implements Runnable
    {

        private String subTask;

        private double worked;

        private IProgressMonitor monitor;

        public Collector(String subTaskName, double workedArg,
                IProgressMonitor mon)
        {
            subTask = subTaskName;
            worked = workedArg;
            monitor = mon;
        }

        public void worked(double workedIncrement)
        {
            worked += workedIncrement;
        }

        public void subTask(String subTaskName)
        {
            subTask = subTaskName;
        }

        public void run()
        {
            // Cleared before forwarding so that updates arriving from now on start a new Collector
            // instead of adding to one that has already been read.
            clearCollector(this);
            if (subTask != null)
            {
                monitor.subTask(subTask);
            }
            if (worked > 0)
            {
                monitor.internalWorked(worked);
            }
        }

    }

    /**
     * Fails through Assert when the display is null; the wrapped monitor is not checked.
     */
    public AccumulatingProgressMonitor(IProgressMonitor mon, Display displ)
    {
        super(mon);
        Assert.isNotNull(displ);
        display = displ;
        if (mon instanceof Control)
        {
            control = (Control) mon;
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.ProgressMonitorWrapper#beginTask(java.lang.String,
     *      int)
     */
    public void beginTask(final String name, final int totalWork)
    {
        // Dropping the reference sends later updates to a new Collector rather than to one queued
        // before the task started; a Collector already posted still runs.
        synchronized (this)
        {
            collector = null;
        }
        syncExecCheckedRun(new Runnable()
        {
            public void run()
            {
                currentTask = name;
                getWrappedProgressMonitor().beginTask(name, totalWork);
            }
        });
    }

    protected void syncExecCheckedRun(final Runnable runnable)
    {
        // syncExec on a disposed display would throw, so the call is skipped here. It is checked
        // again on the display thread because disposal can happen while the runnable waits in the
        // queue.
        if ((display.isDisposed())
                || ((control != null) && (control.isDisposed())))
        {
            return;
        }
        display.syncExec(new Runnable()
        {
            public void run()
            {
                if ((display.isDisposed())
                        || ((control != null) && (control.isDisposed())))
                {
                    return;
                }
                runnable.run();
            }
        });
    }

    protected void asyncExecCheckedRun(final Runnable runnable)
    {
        if ((display.isDisposed())
                || ((control != null) && (control.isDisposed())))
        {
            return;
        }
        display.asyncExec(new Runnable()
        {
            public void run()
            {
                if ((display.isDisposed())
                        || ((control != null) && (control.isDisposed())))
                {
                    return;
                }
                runnable.run();
            }
        });
    }

    /**
     * Clears only when the given Collector is still the current one, so a stale Collector running
     * late cannot discard a newer batch.
     */
    protected synchronized void clearCollector(Collector collectorToClear)
    {
        if (collector == collectorToClear)
        {
            collector = null;
        }
    }

    /**
     * The caller must hold this object's lock because this replaces the shared field; subTask and
     * internalWorked are synchronized.
     */
    private void createCollector(String subTask, double work)
    {
        collector = new Collector(subTask, work, getWrappedProgressMonitor());
        asyncExecCheckedRun(collector);
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.ProgressMonitorWrapper#done()
     */
    public void done()
    {
        synchronized (this)
        {
            collector = null;
        }
        syncExecCheckedRun(new Runnable()
        {
            public void run()
            {
                getWrappedProgressMonitor().done();
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.ProgressMonitorWrapper#internalWorked(double)
     */
    public synchronized void internalWorked(double work)
    {
        // Returns before creating a Collector when the display or control is gone, so no work is
        // queued that could never be shown.
        if ((display.isDisposed())
                || ((control != null) && (control.isDisposed())))
        {
            return;
        }
        if (collector == null)
        {
            createCollector(null, work);
        }
        else
        {
            collector.worked(work);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.ProgressMonitorWrapper#setTaskName(java.lang.String)
     */
    public void setTaskName(final String name)
    {
        synchronized (this)
        {
            collector = null;
        }
        syncExecCheckedRun(new Runnable()
        {
            public void run()
            {
                currentTask = name;
                getWrappedProgressMonitor().setTaskName(name);
            }
        });
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.ProgressMonitorWrapper#subTask(java.lang.String)
     */
    public synchronized void subTask(String name)
    {
        if (collector == null)
        {
            createCollector(name, 0);
        }
        else
        {
            collector.subTask(name);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see org.eclipse.core.runtime.ProgressMonitorWrapper#worked(int)
     */
    public synchronized void worked(int work)
    {
        // Integer work joins the same batch, so worked(2) then internalWorked(0.5) before the
        // batch runs forward 2.5 in one call.
        internalWorked(work);
    }

    /*
     * @see IProgressMonitorWithBlocking#clearBlocked();
     */
    public void clearBlocked()
    {
        final IProgressMonitor pm = getWrappedProgressMonitor();
        if (!(pm instanceof IProgressMonitorWithBlocking))
        {
            return;
        }
        asyncExecCheckedRun(new Runnable()
        {
            public void run()
            {
                ((IProgressMonitorWithBlocking) pm).clearBlocked();
                Dialog.getBlockedHandler().clearBlocked();
            }
        });
    }

    /*
     * @see IProgressMonitorWithBlocking#setBlocked(IStatus)
     */
    public void setBlocked(final IStatus reason)
    {
        final IProgressMonitor pm = getWrappedProgressMonitor();
        if (!(pm instanceof IProgressMonitorWithBlocking))
        {
            return;
        }
        asyncExecCheckedRun(new Runnable()
        {
            public void run()
            {
                ((IProgressMonitorWithBlocking) pm).setBlocked(reason);
                // Shows the blocked state through the JFace blocked handler, labelled with the
                // last task name recorded by beginTask or setTaskName.
                Dialog.getBlockedHandler().showBlocked(pm, reason, currentTask);
            }
        });
    }
}
