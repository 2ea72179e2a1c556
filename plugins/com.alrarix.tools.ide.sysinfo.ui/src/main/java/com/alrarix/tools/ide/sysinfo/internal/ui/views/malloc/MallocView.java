package com.alrarix.tools.ide.sysinfo.internal.ui.views.malloc;

import com.alrarix.tools.ide.sysinfo.ui.SysInfoView;
import com.alrarix.tools.ide.target.core.model.DataKey;
import com.alrarix.tools.ide.target.core.model.IDataKeyList;
import com.alrarix.tools.ide.target.core.model.IRefreshIndex;
import com.alrarix.tools.ide.target.core.model.IRefreshRequest;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ITargetRefreshRequest;
import com.alrarix.tools.ide.target.core.model.SystemHelper;

import java.util.Arrays;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.TabFolder;
import org.eclipse.swt.widgets.TabItem;

/**
 * MallocView presents the heap information
 * of a process.
 * 
 *  It displays summary information of the 
 *  heap, the size of occupied memory for
 *  each bucket, and graphical charts of the 
 *  block allocation information.
 *  
 */
public class MallocView extends SysInfoView
{

    /**
     * Timer task that refreshes the blocks from whatever process is current when it fires, not
     * when it was scheduled. It runs on the Timer thread, so it passes the work to the UI thread
     * through safe_run.
     */
    class DelayedRunnableTask extends TimerTask
    {
        public void run()
        {
            safe_run(new Runnable()
            {
                public void run()
                {
                    update_views(process);
                }
            });
        }
    }

    ITargetDataElement process;

    // should we display buckets and charts
    boolean show_buckets = true;

    boolean show_graph = true;

    boolean show_overview = true;

    private Composite parent;

    // remember what tab was selected so that it
    // can be set on rebuild
    int currentTab;

    private Timer updateTimer = new Timer();

    private DelayedRunnableTask delayTask;

    /**
     * Coalesces refreshes. Each call cancels the pending task and starts a new 250 ms delay, so a
     * burst of calls inside 250 ms yields one update_views. A cancelled TimerTask cannot be
     * scheduled again, so a new instance is created each time. Synchronized with stopPendingUpdate
     * so cancelling and replacing delayTask never interleave.
     */
    protected synchronized void scheduleUpdate()
    {
        // cancel pending update if necessary
        if (delayTask != null)
            delayTask.cancel();

        // create new delay task
        delayTask = new DelayedRunnableTask();
        updateTimer.schedule(delayTask, 250);
    }

    /**
     * Can be called repeatedly. A task that is already running is not interrupted; safe_run's
     * disposal checks cover that case.
     */
    protected synchronized void stopPendingUpdate()
    {
        if (delayTask != null)
        {
            delayTask.cancel();
            delayTask = null;
        }
    }

    // Blocks that compose the view
    private final OverviewBlock allocOverviewBlock = new OverviewBlock();

    private final BandDistributionBlock allocDistributionBlock = new BandDistributionBlock();

    /**
     * Tabs appear in this array's order, and currentTab indexes into it.
     */
    private final AbstractMallocViewBlock chartTabs[] =
    { new OverviewHistory(), new BandHistoryChart(0), new BandHistoryChart(1), new BandHistoryChart(2), new BandHistoryChart(3) };

    /**
     * Runs the runnable synchronously on the UI thread, unless the widgets have been disposed.
     * 
     * @param r
     */
    void safe_run(final Runnable r)
    {
        // parent is null until build_interface has run, so an update arriving earlier is dropped.
        if (parent == null)
            return;
        // Capture the composite now. If build_interface replaces parent before the UI runs this,
        // the captured control is disposed and the update is dropped. The rebuild refreshes the
        // blocks itself.
        final Control control_ref = parent;
        if (control_ref.isDisposed())
            return;
        Display display = control_ref.getDisplay();
        if (display == null || display.isDisposed())
            return;
        // syncExec blocks the Timer thread until the UI thread has run the update. Disposal is
        // checked again inside because the view may close between queueing and running.
        display.syncExec(new Runnable()
        {
            public void run()
            {
                if (control_ref.isDisposed())
                    return;
                r.run();
            }
        });
    }

    /**
     * The current selection has changed, update the view
     */
    protected void sysViewTargetElementSelectionChanged(ITargetElement[] selectedElements)
    {
        // An empty selection leaves the current process displayed.
        if (selectedElements.length <= 0)
            return;

        // Only the first selected element counts. The comparison is by reference, so reselecting
        // the same process does nothing.
        if (process != selectedElements[0])
        {
            // A selection that is not a process clears the view: the blocks are updated with null.
            process = null;
            if (selectedElements[0].getType() == ITargetElement.TYPE_PROC)
            {
                process = (ITargetDataElement) selectedElements[0];
            }

            update_views(process);
            // Tells the update sites that getElements has changed, so they poll the new process.
            participantChanged();
        }
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize
     * it.
     */
    public void createPartControl(Composite container)
    {
        // The superclass runs first. It sets the container's GridLayout and adds the message label
        // as its first child. showViewMessage later toggles every child of the container,
        // including the composite built here.
        super.createPartControl(container);
        build_interface(container);
        createActions();
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus()
    {
        if (parent != null)
            parent.setFocus();
    }

    /**
     * Method to change the view configuration.
     * 
     * @param container
     *            parent composite.
     */
    void build_interface(final Composite container)
    {
        boolean layoutParent = false;

        // Rebuild path. Disposing the old composite also disposes every block control created in
        // it. A container that has already been laid out needs an explicit layout for its new
        // child.
        if (parent != null)
        {
            parent.dispose();
            layoutParent = true;
        }
        parent = new Composite(container, SWT.NONE);

        // main parent has one column
        final GridLayout layout = new GridLayout();
        layout.numColumns = 1;
        parent.setLayout(layout);
        parent.setLayoutData(new GridData(GridData.FILL_BOTH));

        // Overview
        if (show_overview)
        {
            allocOverviewBlock.createControl(parent);
        }

        // The distribution table and the chart tabs share a vertical sash, so the user can split
        // the height between them.
        final SashForm grpform = new SashForm(parent, SWT.VERTICAL);
        final GridData gd = new GridData(GridData.FILL_BOTH);
        grpform.setLayoutData(gd);

        // buckets info if enabled
        if (show_buckets)
        {
            allocDistributionBlock.createControl(grpform);
        }

        // The Selection listener is attached before the items are created. If creating tabs fires
        // Selection, currentTab is overwritten, so the value is stashed and restored after.
        if (show_graph)
        {
            // stash the active tab
            int selTab = currentTab;

            final TabFolder folder = new TabFolder(grpform, SWT.NONE);

            folder.addListener(SWT.Selection, new Listener()
            {
                public void handleEvent(Event event)
                {
                    currentTab = folder.getSelectionIndex();
                }
            });

            for (int i = 0; i < chartTabs.length; i++)
            {
                final TabItem tabItem = new TabItem(folder, SWT.NONE);
                final String title = chartTabs[i].getTitle();
                tabItem.setText(title != null ? title : "no title");
                tabItem.setToolTipText(chartTabs[i].getToolTipText());
                chartTabs[i].createControl(folder);
                tabItem.setControl(chartTabs[i].getControl());
            }
            // reset selection after tab creation
            folder.setSelection(selTab);
            // A programmatic setSelection sends no Selection event, so currentTab is set directly.
            currentTab = selTab;
        }

        if (layoutParent)
            container.layout(new Control[]
            { parent });

        // New controls start empty, so they are filled for the current process right away.
        if (process != null)
            update_views(process);
    }

    /**
     * Method called to create the view menu.
     */
    private void createActions()
    {

        // The view menu is cleared and refilled on every opening, so the checked states always
        // match the current flags. The placeholder submenu keeps the menu non-empty so the
        // drop-down exists before the listener first fills it.
        final IMenuManager mmgr = getViewSite().getActionBars().getMenuManager();
        MenuManager showmenu = new MenuManager("needed so dynamic menu works");
        mmgr.add(showmenu);
        mmgr.setRemoveAllWhenShown(true);
        mmgr.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager manager)
            {
                Action menu_action = new Action("Overview")
                {
                    public void run()
                    {
                        // At least one section always stays visible. A toggle is ignored when it
                        // would hide the last one. For example, with only the overview shown,
                        // unchecking Overview does nothing.
                        if (show_buckets || show_graph)
                        {
                            show_overview = !show_overview;
                            // parent.getParent() is the container originally passed to
                            // createPartControl.
                            build_interface(parent.getParent());
                        }
                    }
                };
                menu_action.setToolTipText("Show overview");
                menu_action.setChecked(show_overview);
                manager.add(menu_action);

                menu_action = new Action("Distribution")
                {
                    public void run()
                    {
                        if (show_overview || show_graph)
                        {
                            show_buckets = !show_buckets;
                            build_interface(parent.getParent());
                        }
                    }
                };
                menu_action.setToolTipText("Show distribution table");
                menu_action.setChecked(show_buckets);
                manager.add(menu_action);

                menu_action = new Action("Charts")
                {
                    public void run()
                    {
                        if (show_overview || show_buckets)
                        {
                            show_graph = !show_graph;
                            build_interface(parent.getParent());
                        }
                    }
                };
                menu_action.setToolTipText("Show charts");
                menu_action.setChecked(show_graph);
                manager.add(menu_action);

            }

        });

    }

    /**
     * Only the sections that are shown are refreshed. Hidden blocks keep stale data until
     * build_interface recreates them and refreshes them. process may be null and is passed to the
     * blocks unchanged.
     */
    protected void update_views(ITargetDataElement process)
    {

        if (show_overview)
        {
            allocOverviewBlock.update(process);
        }

        if (show_buckets)
        {
            allocDistributionBlock.update(process);
        }

        if (show_graph)
        {
            for (int i = 0; i < chartTabs.length; i++)
            {
                chartTabs[i].update(process);
            }
        }
    }

    /**
     * This method is called to notify of a change in the target state.
     */
    public void updateDisplay(ITargetDataElement element, DataKey key, IRefreshIndex index, boolean removed, boolean newElement)
    {

        // if the current process or its system was removed, clear the view
        if (removed && element != null && (process != null) && (element.equals(process) || element.equals(SystemHelper.getSystem(process))))
        {
            // The current process or its system was removed. Clearing process goes through the
            // delayed update, so the blocks are emptied once the current burst of events settles.
            process = null;
            scheduleUpdate();
            // Tells the update sites that getElements has changed, so they stop polling it.
            participantChanged();
        }
    }

    /**
     * This method is called every time the target updates itself.
     */
    public void updateCycleComplete(ITargetRefreshRequest request)
    {
        // An update is scheduled only when a refresh request covers the current process and
        // carries at least one of this view's keys. One match is enough. When process is null, no
        // element equals it and nothing is scheduled.
        IRefreshRequest rr[] = request.getRefreshRequests();

        // search for matching data element of our target element
        for (int i = 0; i < rr.length; i++)
        {
            if (!rr[i].getElement().equals(process))
                continue;
            DataKey keys[] = getKeys();
            // search for matching data key
            for (int j = 0; j < keys.length; j++)
            {
                if (Arrays.asList(rr[i].getKeys()).contains(keys[j]))
                {
                    scheduleUpdate();
                    return;
                }
            }
        }
    }

    /**
     * This method is called when the view is closed and allows for cleanup.
     */
    public void dispose()
    {
        // The pending task is cancelled before the blocks are disposed, so a queued refresh does
        // not reach disposed blocks.
        stopPendingUpdate();
        allocDistributionBlock.dispose();
        allocOverviewBlock.dispose();
        for (int i = 0; i < chartTabs.length; i++)
            chartTabs[i].dispose();
        super.dispose();
        updateTimer.cancel();
    }

    /**
     * This method is used to poll the target for currently loaded elements. If
     * an empty array is returned no elements need be queried.
     */
    public ITargetDataElement[] getElements()
    {
        // Read by the update sites through the participants. An empty array means the target is
        // not polled for this view.
        if (process != null)
            return new ITargetDataElement[]
            { process };
        return new ITargetDataElement[0];
    }

    /**
     * This method is called to determine what data keys should be queried for.
     */
    public DataKey[] getKeys()
    {

        // Keys polled for the selected process. A refresh carrying any one of them triggers a
        // redraw in updateCycleComplete.
        return new DataKey[]
        { IDataKeyList.procMallocSmallFree, IDataKeyList.procMallocSmallOverhead, IDataKeyList.procMallocSmallAlloc, IDataKeyList.procMallocBlockFree, IDataKeyList.procMallocBlockOverhead, IDataKeyList.procMallocBlockAlloc, IDataKeyList.procMallocSmallBlocks, IDataKeyList.procMallocLargeBlock, IDataKeyList.procMallocCoreAlloc, IDataKeyList.procMallocCoreFree, IDataKeyList.procMallocHeapSize, IDataKeyList.procMallocMallocs, IDataKeyList.procMallocFrees, IDataKeyList.procMallocReallocs, IDataKeyList.procMallocHeaderBlocks, IDataKeyList.procMallocBinStats };
    }
}
