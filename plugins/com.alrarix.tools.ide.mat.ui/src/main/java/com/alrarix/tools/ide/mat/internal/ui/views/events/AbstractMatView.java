/*
 * Shows the memory events of one model element in a viewer built by subclasses, with a status link
 * and a progress bar above it. A selection in the MAT editor or the session view sets which
 * element is shown and which filters apply. reload then schedules a background job that merges the
 * feed filters with the sort filter, asks the subclass for a count and an iterator, and hands both
 * to setInput on the UI thread. A self-rescheduling auto-refresh job and model change
 * notifications trigger further reloads. init registers the workbench, preference and model
 * listeners, and dispose removes the same ones.
 */
package com.alrarix.tools.ide.mat.internal.ui.views.events;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEvent;
import com.alrarix.tools.ide.mat.core.collection.IMemoryEventIterator;
import com.alrarix.tools.ide.mat.core.model.IMElement;
import com.alrarix.tools.ide.mat.core.model.IMElementChangedListener;
import com.alrarix.tools.ide.mat.core.model.IMElementDelta;
import com.alrarix.tools.ide.mat.core.model.IMElementDeltaVisitor;
import com.alrarix.tools.ide.mat.core.model.MElementChangedEvent;
import com.alrarix.tools.ide.mat.core.model.MException;
import com.alrarix.tools.ide.mat.internal.ui.action.OpenPreferencesAction;
import com.alrarix.tools.ide.mat.internal.ui.components.FakeToolTip;
import com.alrarix.tools.ide.mat.internal.ui.editor.GlobalActionHandler;
import com.alrarix.tools.ide.mat.internal.ui.editor.MATEditor;
import com.alrarix.tools.ide.mat.internal.ui.editor.MATEditorInput;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;
import com.alrarix.tools.utils.ui.views.PartListenerAdapter;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.ActionContributionItem;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Link;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.part.ViewPart;

/**
 * Subclasses supply the viewer, its control and selection provider, and the count and iterator
 * queries; this base class owns loading, filtering, status text and the shared actions.
 */
public abstract class AbstractMatView
    extends ViewPart
    implements IMElementChangedListener
{

    /**
     * The actions are created in makeActions. updateActionEnablement reads scrollLockAction, so it
     * must not run before makeActions.
     */
    protected OpenPreferencesAction showPreferencesAction;
    protected Action showBacktraceAction;
    protected Action showSourceAction;
    protected Action refreshAction;
    protected Action scrollLockAction;
    protected Action filterAction;
    protected ISelectionListener selectionListener;
    /**
     * When true, editor selections go through updateEditorFilters, and the Quick Filter menu items
     * are disabled when that menu opens.
     */
    protected boolean syncedWithEditor = true;
    /**
     * While true, autoRefreshJob ends without rescheduling itself; scrollLockAction toggles it.
     */
    protected boolean scrollLock = false;
    /**
     * The lasting feed used by refresh, auto-refresh and session changes; updateFromFilter with
     * temp set builds a throwaway feed instead.
     */
    protected DataFeed localFeed = new DataFeed();
    /**
     * The most recent load job to start running; each new load cancels the one stored here before
     * replacing it.
     */
    protected Job loadingJob;
    /**
     * Insertion-ordered so updateSortFilter can evict the oldest sort key first. It is merged last
     * in loadTracesJob, so its keys override feed keys of the same name.
     */
    protected Map fSortFilter = new LinkedHashMap();
    protected Link statusLabel;
    public IMElement melement;
    protected IPartListener partListener;
    private ActionFactory.IWorkbenchAction copyAction;
    private MenuManager showOnlyMenu;
    private MenuManager groupByMenu;

    /**
     * Null means no grouping; when set, the status line counts "groups" instead of "events".
     */
    protected String groupByColumn;

    FakeToolTip fakeToolTipFactory = new FakeToolTip(); 

    /**
     * Made visible when a load starts and hidden again when its result or error reaches the UI
     * thread.
     */
    protected ProgressBar progressBar;

    /**
     * Reloads the shown feed, then reschedules itself, while an element is set, the session is
     * active, scroll lock is off and the job is not cancelled.
     */
    protected Job autoRefreshJob = new Job("Refreshing...") {

        protected IStatus run(final IProgressMonitor monitor)
        {
            // Ten seconds between refreshes.
            int refreshRate = 1000 * 10;
            if (getMElement() == null) {
                return Status.OK_STATUS;
            }
            // Returning here skips the reschedule, so the loop stops until scheduleAutoRefresh or
            // the scroll lock action starts it again; both check for Job.NONE.
            if (monitor.isCanceled() || scrollLock == true) {
                return Status.CANCEL_STATUS;
            }
            // The reload is posted to the UI thread. A view that is not visible skips the reload,
            // but the loop still reschedules.
            getShell().getDisplay().asyncExec(new Runnable() {

                public void run()
                {
                    if (getViewSite().getPage().isPartVisible(getViewSite().getPart())) {
                        reload(getDataFeed());
                    }
                }

            });
            // An inactive session ends the loop after this last reload.
            if (!getMElement().getSession().isActive()) {
                return Status.OK_STATUS;
            }
            if (monitor.isCanceled()) {
                return Status.CANCEL_STATUS;
            }
            // schedule a bit later
            schedule(refreshRate);
            return Status.OK_STATUS;
        }

    };

    /**
     * Conflicts only with itself, so every load job that carries it runs one at a time. The same
     * object serves as the load jobs' family key in belongsTo.
     */
    protected ISchedulingRule updateRule = new ISchedulingRule() {

        public boolean contains(ISchedulingRule rule)
        {
            if (rule == this) {
                return true;
            }
            return false;
        }

        public boolean isConflicting(ISchedulingRule rule)
        {
            if (rule == this) {
                return true;
            }
            return false;
        }

    };

    /**
     * Two filter maps per feed. loadTracesJob merges global first and zoom second, so a zoom key
     * replaces a global key of the same name.
     */
    class DataFeed
    {
        public Map fGlobalFilter = new HashMap();
        public Map fZoomFilter = new HashMap();
    }

    /**
     * Radio-style menu action that sets groupByColumn. It starts checked only when its column is
     * the same object as the current groupByColumn.
     */
    class GroupAction
        extends Action
    {

        private String column;

        GroupAction(String name, String column)
        {
            super(name, IAction.AS_RADIO_BUTTON);
            this.column = column;
            if (groupByColumn == column) {
                setChecked(true);
            }
        }

        public String getColumn()
        {
            return column;
        }

        public void run()
        {
            // Radio actions run both when deselected and when selected; only the newly checked
            // action updates the column and regroups.
            if (isChecked()) {
                groupByColumn = column;
                applyGroupBy();
            }
        }
    }

    /**
     * This is a callback that will allow us to create the viewer and initialize it.
     */
    public void createPartControl(Composite parent)
    {
        // Order matters. The control must exist before the context menu attaches to it, actions
        // must exist before menus and toolbars add them, and the selection provider is set before
        // the initial selection is read. updateActionEnablement needs scrollLockAction from
        // makeActions.
        createMainComposite(parent);
        makeActions();
        GlobalActionHandler.setHandlers(getViewSite().getActionBars());
        hookContextMenu();
        hookDoubleClickAction();
        contributeToActionBars();
        getSite().setSelectionProvider(getSelectionProvider());
        initialSelectionUpdate();
        updateActionEnablement();
    }

    /**
     * By default regrouping is just a reload of the current feed, since loading reads
     * groupByColumn through the subclass.
     */
    protected void applyGroupBy()
    {
        reload(getDataFeed());
    }

    public abstract ISelectionProvider getSelectionProvider();

    public abstract Control getControl();

    /**
     * Reads the selection of whichever part is already active, since selectionListener only
     * reports later changes.
     */
    protected void initialSelectionUpdate()
    {
        ISelection selection = null;
        IWorkbenchPart view = null;

        // The catch returns silently when the window, the part service or the active part's site
        // has no selection provider along this chain.
        try {
            view =
                getSite().getWorkbenchWindow().getPartService().getActivePart();
            if (view == null) {
                return;
            }
            selection =
                view.getSite().getSelectionProvider().getSelection();

        } catch (NullPointerException e1) {
            return;
        }
        if (selection == null) {
            selection = new StructuredSelection();
        }
        // An empty selection first tries the active MAT editor. updateViewData still runs
        // afterwards, so an empty selection in the editor reaches updateFromEditor twice.
        if (selection.isEmpty()) {
            updateFromEditor(selection);
        }
        updateViewData(view, selection);

    }

    /**
     * Registered on the plugin preference store in init; forwards every change to the
     * propertyChanged hook, which does nothing by default.
     */
    IPropertyChangeListener preferenceListener = new IPropertyChangeListener() {

        public void propertyChange(PropertyChangeEvent event)
        {
            propertyChanged(event);
        }
    };

    protected void propertyChanged(PropertyChangeEvent event)
    {
    }

    /**
     * Two rows in a one-column grid: the status bar stretches horizontally and the subclass viewer
     * takes the remaining space.
     */
    protected void createMainComposite(Composite parent)
    {
        Composite viewComp = new Composite(parent, SWT.NONE);
        GridLayout layout = new GridLayout();
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        viewComp.setLayout(layout);

        Control s = createStatusBar(viewComp);
        s.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        Composite v = createViewerComposite(viewComp);
        v.setLayoutData(new GridData(GridData.FILL_BOTH));

    }

    /**
     * A two-column row: the status link fills the width and the progress bar sits at its right
     * end.
     */
    private Control createStatusBar(Composite parent)
    {
        Composite sComp = new Composite(parent, SWT.NULL);
        GridLayout layout = new GridLayout(2, false);
        layout.marginHeight = 0;
        layout.marginWidth = 0;
        sComp.setLayout(layout);
        statusLabel = new Link(sComp, SWT.BORDER);
        statusLabel.addSelectionListener(new SelectionAdapter() {

            public void widgetSelected(SelectionEvent e)
            {
                // e.text carries the href of the clicked anchor as written by getStatusLine.
                // "filter" opens the filter action, and any other href asks getStatusToolip for
                // popup text at the cursor.
                if ("filter".equals(e.text)) {
                    filterAction.run();
                } else {
                    String text = getStatusToolip(e.text);
                    if (text != null) {
                        fakeToolTipFactory.createToolTip(
                            getShell(),
                            text,
                            statusLabel.getDisplay().getCursorLocation());
                    }
                }
            }

        });

        statusLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        progressBar = new ProgressBar(sComp, SWT.HORIZONTAL | SWT.INDETERMINATE | SWT.SMOOTH);
        GridData gd = new GridData();
        gd.horizontalAlignment = SWT.END;
        gd.verticalAlignment = SWT.BEGINNING;
        progressBar.setLayoutData(gd);
        progressBar.setVisible(false);
        return sComp;
    }

    /**
     * Every listener added here is removed in dispose.
     */
    public void init(IViewSite site, IMemento memento)
        throws PartInitException
    {
        super.init(site, memento);
        selectionListener = new ISelectionListener() {

            public void selectionChanged(IWorkbenchPart part,
                ISelection selection)
            {
                updateViewData(part, selection);
            }

        };
        partListener = new PartListenerAdapter() {

            public void partClosed(IWorkbenchPart part)
            {
                // The part listener hears about every part in the window; only this view's own
                // close saves its preferences.
                if (part != AbstractMatView.this) {
                    return;
                }
                saveViewPreferences();

            }

        };
        getSite().getWorkbenchWindow().getSelectionService().addSelectionListener(
            selectionListener);
        getSite().getWorkbenchWindow().getPartService().addPartListener(partListener);
        getPreferenceStore().addPropertyChangeListener(preferenceListener);
        MATCorePlugin.getDefault().getModel().addMElementChangedListener(this);
    }

    /**
     * Cancelling autoRefreshJob stops its loop from rescheduling after the view is gone.
     */
    public void dispose()
    {
        MATCorePlugin.getDefault().getModel().removeMElementChangedListener(this);
        autoRefreshJob.cancel();
        getPreferenceStore().removePropertyChangeListener(
            preferenceListener);
        getSite().getWorkbenchWindow().getSelectionService().removeSelectionListener(
            selectionListener);
        getSite().getWorkbenchWindow().getPartService().removePartListener(
            partListener);
        super.dispose();
    }

    protected void saveViewPreferences()
    {
    }

    protected IPreferenceStore getPreferenceStore()
    {
        return MATUIPlugin.getDefault().getPreferenceStore();
    }

    /**
     * Dispatches on the source part's id: the MAT editor goes to updateFromEditor, and the session
     * view's first element, if it is an IMElement, becomes the shown element. Selections from any
     * other part are ignored.
     */
    protected void updateViewData(IWorkbenchPart part,
        ISelection selection)
    {
        if (part.getSite().getId().equals("com.alrarix.tools.ide.mat.ui.editor")) {
            updateFromEditor(selection);
        } else if (part.getSite().getId().equals("com.alrarix.tools.ide.mat.ui.SessionView")) {
            if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
                Object session =
                    ((IStructuredSelection) selection).getFirstElement();
                if (session instanceof IMElement) {
                    // Runs before setMelement because it compares the old element with the new
                    // one.
                    filterContextChanged(localFeed, getMElement(), (IMElement) session);
                    setMelement((IMElement) session);
                    reload(localFeed);
                    scheduleAutoRefresh();
                }

            }

        }
    }

    /**
     * Switching to a different element drops the event-specific keys, and switching to another
     * session also drops the session-scoped keys. If either element is null, every key is kept.
     * Example: moving between two elements of one session keeps an "event_tid" filter but drops
     * "event_pointer".
     */
    protected void filterContextChanged(AbstractMatView.DataFeed feed,
        IMElement oldEl, IMElement newEl)
    {
        if (oldEl == null || newEl == null) {
            return;
        }
        if (oldEl != newEl) {
            feed.fGlobalFilter.remove("in.event_id");
            feed.fGlobalFilter.remove("event_pointer");
            feed.fGlobalFilter.remove("from.event_pointer");
            feed.fGlobalFilter.remove("to.event_pointer");
            feed.fGlobalFilter.remove("event_backtrace_set_id");
        }
        if (oldEl.getSession() != newEl.getSession()) {
            feed.fGlobalFilter.remove("event_resource");
            feed.fGlobalFilter.remove("event_source_name");
            feed.fGlobalFilter.remove("event_tid");
            feed.fGlobalFilter.remove("event_pid");
            feed.fGlobalFilter.remove("event_id");
            feed.fGlobalFilter.remove("from.event_id");
            feed.fGlobalFilter.remove("to.event_id");
            feed.fGlobalFilter.remove("event_timestamp");
            feed.fGlobalFilter.remove("from.event_timestamp");
            feed.fGlobalFilter.remove("to.event_timestamp");
        }
    }

    /**
     * Starts the loop only when the job is idle, so repeated selections never run two refresh
     * loops.
     */
    private void scheduleAutoRefresh()
    {
        if (autoRefreshJob.getState() == Job.NONE) {
            autoRefreshJob.schedule();
        }
    }

    /**
     * Nothing is loaded without an element; otherwise a new load job starts after 100 ms.
     */
    protected void reload(DataFeed feed)
    {
        if (getMElement() == null) {
            return;
        }
        Job job = loadTracesJob(feed);
        job.schedule(100);
    }

    /**
     * Builds a system job that carries updateRule. It counts and fetches events off the UI thread
     * and posts the status and progress updates back through asyncExec.
     */
    protected Job loadTracesJob(final DataFeed feed)
    {
        final Job job = new Job("Loading events") {

            protected IStatus run(final IProgressMonitor monitor)
            {
                try {
                    // The cancelled predecessor notices at its next isCanceled check and returns
                    // before calling setInput.
                    if (loadingJob != null) {
                        loadingJob.cancel();
                    }
                    loadingJob = this;
                    getShell().getDisplay().asyncExec(
                        new Runnable() {

                            public void run()
                            {
                                // Status text that already starts with "name:" stays shown during
                                // the load; otherwise it is replaced by just the element name.
                                String name = getMElement().getName();
                                if (!statusLabel.getText().startsWith(name
                                    + ":")) {
                                    statusLabel.setText(name);
                                }
                                progressBar.setVisible(true);
                                updateActionEnablement();
                            }

                        });
                    // The merge order is global, then zoom, then sort; each later putAll
                    // overwrites keys of the same name.
                    final Map filter = new LinkedHashMap();
                    filter.putAll(feed.fGlobalFilter);
                    filter.putAll(feed.fZoomFilter);
                    filter.putAll(fSortFilter);

                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    // Without a connection the count is 0 and the iterator is null, which the UI
                    // step turns into an empty input.
                    boolean connected =
                        getMElement().getSession().isConnected();
                    final long actualEventCount =
                        connected ? getCount(getMElement(), filter) : 0;
                    // Caps the shown rows. Example: 5000 matches with max_rows 1000 gives
                    // eventCount 1000, and the status reads "1000 events out of 5000".
                    final long eventCount =
                        Math.min(actualEventCount, getMaxRows());
                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    // The cap travels to getIterator inside the filter map, as a boxed Long under
                    // "maxRows".
                    filter.put("maxRows", eventCount);

                    final IMemoryEventIterator eventIterator =
                        connected ? getIterator(getMElement(), filter) : null;

                    if (monitor.isCanceled()) {
                        return Status.CANCEL_STATUS;
                    }
                    getShell().getDisplay().asyncExec(
                        new Runnable() {

                            public void run()
                            {
                                // The int cast cannot overflow, since eventCount is at most
                                // getMaxRows, which is an int.
                                setInput(eventIterator, (int) eventCount);
                                statusLabel.setText(getStatusLine(
                                    getMElement(),
                                    eventCount,
                                    actualEventCount));
                                progressBar.setVisible(false);
                                updateActionEnablement();
                            }
                        });

                } catch (final Throwable e) {
                    MATUIPlugin.getDefault().log(e);
                    getShell().getDisplay().asyncExec(
                        new Runnable() {

                            public void run()
                            {
                                setInput(null, 0);
                                statusLabel.setText("Error: " + e.getMessage());
                                progressBar.setVisible(false);
                                updateActionEnablement();
                            }

                        });
                }
                // OK is returned even after an error, because the error is already logged and
                // shown.
                return Status.OK_STATUS;
            }

            // Makes find(updateRule) return every load job in this family.
            public boolean belongsTo(Object family)
            {
                return family.equals(updateRule);
            }

            // Declines to run whenever the job manager knows more than one job in the family, so
            // the job about to start is dropped while other loads are pending or running.
            public boolean shouldRun()
            {
                Job jobs[] =
                    getJobManager().find(updateRule);
                if (jobs.length > 1) {
                    return false;
                }
                return true;
            }

        };
        // System jobs stay out of the progress UI; the rule serializes loads with each other.
        job.setSystem(true);
        job.setRule(updateRule);
        return job;
    }

    protected abstract void setInput(IMemoryEventIterator iterator,
        int eventCount);

    protected abstract Composite createViewerComposite(Composite parent);

    /**
     * Moves sortProperty to the end of the map, keeping at most three keys. Example: keys a,b,c,
     * sort by d: size 3 drops a, leaving b,c,d. Sort by b: b is removed, giving a,c, then b is
     * appended, giving a,c,b. A dir of 1 means ascending; any other value means descending.
     */
    protected void updateSortFilter(String sortProperty, int dir,
        Map sortFilter)
    {
        if (sortProperty == null) {
            throw new NullPointerException();
        }
        sortFilter.remove(sortProperty);
        while (sortFilter.size() > 2) {
            sortFilter.remove(sortFilter.keySet().iterator().next());
        }
        if (dir == 1) {
            sortFilter.put(sortProperty, IDataCollector.SORTING_ASC);
        } else {
            sortFilter.put(sortProperty, IDataCollector.SORTING_DESC);
        }
    }

    private void hookContextMenu()
    {
        // removeAllWhenShown empties the menu before each show, so fillContextMenu rebuilds it
        // from scratch every time.
        MenuManager menuMgr = new MenuManager("#PopupMenu");
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager)
            {
                fillContextMenu(manager);
            }
        });
        createContextMenu(menuMgr);
        getSite().registerContextMenu(menuMgr, getSelectionProvider());
    }

    /**
     * Overridable hook that attaches the popup menu to the subclass control.
     */
    protected void createContextMenu(MenuManager menuMgr)
    {
        Menu menu = menuMgr.createContextMenu(getControl());
        getControl().setMenu(menu);
    }

    private void contributeToActionBars()
    {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    /**
     * A fresh Group By manager is built on each call before it is added.
     */
    protected void fillLocalPullDown(IMenuManager manager)
    {
        createGroupByMenu();
        manager.add(groupByMenu);
        manager.add(showPreferencesAction);
    }

    /**
     * The "additions" separator is where items contributed through registerContextMenu are
     * inserted.
     */
    protected void fillContextMenu(IMenuManager manager)
    {
        createShowOnlyMenu();
        manager.add(showOnlyMenu);
        manager.add(copyAction);
        createGroupByMenu();
        manager.add(groupByMenu);
        manager.add(showBacktraceAction);
        manager.add(showSourceAction);
        manager.add(showPreferencesAction);
        manager.add(new Separator("additions"));
    }

    protected void fillLocalToolBar(IToolBarManager manager)
    {
        manager.add(scrollLockAction);
        manager.add(refreshAction);
    }

    /**
     * A stored value of zero or less, which includes an unset int preference, falls back to 1000
     * rows.
     */
    protected int getMaxRows()
    {
        int i = getPreferenceStore().getInt("max_rows");
        if (i <= 0) {
            return 1000;
        }
        return i;
    }

    protected void makeActions()
    {
        // Opens the backtrace view by its id; a failure to open it is only logged.
        showBacktraceAction = new Action("Show Backtrace") {

            public void run()
            {
                try {
                    getSite().getWorkbenchWindow().getActivePage().showView("com.alrarix.tools.ide.mat.internal.ui.views.events.MemoryBacktraceView");
                } catch (PartInitException e) {
                    MATUIPlugin.getDefault().log(e);
                }
            }
        };

        showSourceAction = new Action("Show Source") {

            public void run()
            {
                showSource();
            }

        };

        refreshAction = new Action("Refresh") {

            public void run()
            {
                reload(getDataFeed());

            }

        };
        refreshAction.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/refresh_tab.gif"));

        // Toggles scrollLock. Turning it off restarts the refresh loop if that loop is idle.
        scrollLockAction = new Action("Prevent Auto-refresh") {

            public void run()
            {
                scrollLock = !scrollLock;
                if (!scrollLock && autoRefreshJob.getState() == Job.NONE) {
                    autoRefreshJob.schedule();
                }
                updateActionEnablement();
            }
        };
        scrollLockAction.setImageDescriptor(MATUIPlugin.getDefault().getImageDescriptor("icons/clcl16/lock_co.gif"));

        // View preferences are stored before the preference page named by getPreferencePage opens.
        showPreferencesAction = new OpenPreferencesAction(getViewSite().getShell(),
            getPreferencePage()) {

            public void run()
            {
                saveViewPreferences();
                super.run();
            }

        };

        copyAction =
            ActionFactory.COPY.create(getSite().getWorkbenchWindow());

    }

    /**
     * With temp set, the values load through a one-off feed and localFeed stays unchanged, so the
     * next refresh or auto-refresh shows the lasting filters again. Without temp, they replace
     * localFeed's global filter.
     */
    protected void updateFromFilter(Map values, boolean temp)
    {
        if (!temp) {
            localFeed.fGlobalFilter.clear();
            localFeed.fGlobalFilter.putAll(values);
            reload(localFeed);
        } else {
            DataFeed feed = new DataFeed();
            feed.fGlobalFilter.putAll(values);
            reload(feed);
        }
    }

    /**
     * Clears both maps of the current feed and returns the global map so the caller can fill it
     * again.
     */
    protected Map resetFilter()
    {
        getDataFeed().fGlobalFilter.clear();
        getDataFeed().fZoomFilter.clear();
        return getDataFeed().fGlobalFilter;
    }

    protected String getPreferencePage()
    {
        return null;
    }

    protected abstract void showSource();

    /**
     * Scroll lock can only be toggled while the shown element's session is active.
     */
    protected void updateActionEnablement()
    {
        scrollLockAction.setChecked(scrollLock);
        scrollLockAction.setEnabled(isRunning());
    }

    protected boolean isRunning()
    {
        boolean isRunning = false;
        if (getMElement() != null && getMElement().getSession().isActive()) {
            isRunning = true;
        }
        return isRunning;
    }

    /**
     * Acts only when the active editor is a MATEditor with a MATEditorInput. A disconnected
     * session only updates the status text. When synced, a reload happens if updateEditorFilters
     * reports a change; when not synced, only an element change triggers a reload.
     */
    protected void updateFromEditor(ISelection selection)
    {
        IEditorPart activeEditor =
            getSite().getWorkbenchWindow().getActivePage().getActiveEditor();
        if (activeEditor instanceof MATEditor) {
            MATEditor matEditor = (MATEditor) activeEditor;
            IEditorInput input = matEditor.getEditorInput();
            if (input instanceof MATEditorInput) {
                MATEditorInput matInput = (MATEditorInput) input;
                IMElement old = getMElement();
                setMelement(matInput.getMElement());
                if (!getMElement().getSession().isConnected()) {
                    statusLabel.setText(getStatusLine(getMElement(), 0, 0));
                    return;
                }
                if (syncedWithEditor) {
                    if (updateEditorFilters(matEditor, selection)) {
                        reload(localFeed);
                    }
                    scheduleAutoRefresh();
                } else if (old != getMElement()) {
                    reload(localFeed);
                    scheduleAutoRefresh();
                }
            }
        }
    }

    protected void setMelement(IMElement melement)
    {
        this.melement = melement;
    }

    /**
     * The default reports a change for every editor selection, so synced views reload each time.
     */
    protected boolean updateEditorFilters(MATEditor matEditor,
        ISelection selection)
    {
        return true;
    }

    protected IMElement getMElement()
    {
        return melement;
    }

    protected Shell getShell()
    {
        return getViewSite().getShell();
    }

    protected void hookDoubleClickAction()
    {
    }

    protected DataFeed getDataFeed()
    {
        return localFeed;
    }

    /**
     * Passing the focus request to the control.
     */
    public void setFocus()
    {
        getControl().setFocus();
    }

    protected abstract long getCount(IMElement element, Map filter);

    protected abstract IMemoryEventIterator getIterator(IMElement element,
        Map filter);

    /**
     * Example: element "heap" with 1 event and no grouping gives "heap: 1 event. ", because the
     * trailing "s" is removed for a count of one. A capped result turns the count into a "limit"
     * link, and a non-empty global filter appends a "filter" link.
     */
    protected String getStatusLine(IMElement melement, long eventCount,
        long actualEventCount)
    {
        if (melement == null) {
            return "Nothing is selected";
        }
        String name = melement.getName();
        if (!melement.getSession().isConnected()) {
            return name + ": session is closed";
        }
        String filter = "";
        if (getDataFeed().fGlobalFilter.size() > 0) {
            filter = "<a href=\"filter\">Filtered</a>. ";
        }
        String enoun = "events";
        if (groupByColumn != null) {
            enoun = "groups";
        }
        if (eventCount == 1) {
            enoun = enoun.replaceAll("s$", "");
        }
        if (eventCount < actualEventCount) {
            return name + ": " + "<a href=\"limit\">" + eventCount + "</a> "
                + enoun + " out of " + actualEventCount + ". " + filter;
        }
        return name + ": " + eventCount + " " + enoun + ". " + filter;
    }

    /**
     * Maps the status link hrefs to popup text; any other href returns null, and no tooltip is
     * shown.
     */
    protected String getStatusToolip(String text)
    {
        if ("filter".equals(text)) {
            return getFilterText(getDataFeed().fGlobalFilter);
        }
        if ("limit".equals(text)) {
            return "Maximum number of table elements is limited by " + getMaxRows() + ".\n"
                + "Use sorting and filtering to narrow down the scope.\n"
                + "You can also change the maximum number of rows in Preferences\n"
                + "but it will greatly affect performance.";
        }
        return null;
    }

    /**
     * Writes one "key=value" line per filter entry; Object, long and int arrays are printed
     * element by element through Arrays.toString.
     */
    private String getFilterText(Map map)
    {
        StringBuffer buf = new StringBuffer();
        for (Iterator iterator = map.keySet().iterator(); iterator.hasNext();) {
            String key = (String) iterator.next();
            buf.append(key);
            buf.append("=");
            Object o = map.get(key);
            String value = o.toString();
            if (o instanceof Object[]) {
                value = Arrays.toString((Object[]) o);
            } else if (o instanceof long[]) {
                value = Arrays.toString((long[]) o);
            } else if (o instanceof int[]) {
                value = Arrays.toString((int[]) o);
            }
            buf.append(value);
            buf.append("\n");
        }
        return buf.toString();
    }

    /**
     * A fresh manager is built on each call. When it opens, each item's action is enabled only
     * when the view is not synced with the editor, and a runtime exception while doing so is
     * printed and ends the loop.
     */
    public void createShowOnlyMenu()
    {
        showOnlyMenu = new MenuManager("Quick Filter");
        showOnlyMenu.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager)
            {
                try {
                    boolean enabled = !syncedWithEditor;
                    IContributionItem[] items = manager.getItems();
                    for (int i = 0; i < items.length; i++) {
                        IContributionItem contributionItem = items[i];
                        ((ActionContributionItem) contributionItem).getAction().setEnabled(
                            enabled);
                    }
                } catch (RuntimeException e) {
                    e.printStackTrace();
                }
            }

        });
        createShowOnlyMenuActions(showOnlyMenu);
    }

    /**
     * The menu listener does nothing; subclasses add their GroupAction items through
     * fillGroupByMenu.
     */
    public void createGroupByMenu()
    {
        groupByMenu = new MenuManager("Group By");
        groupByMenu.addMenuListener(new IMenuListener() {

            public void menuAboutToShow(IMenuManager manager)
            {
            }

        });
        fillGroupByMenu(groupByMenu);
    }

    protected void fillGroupByMenu(MenuManager sortMenu)
    {
    }

    protected void createShowOnlyMenuActions(MenuManager showOnlyMenu)
    {
    }

    protected void updateColumnsFromPreferences(String string)
    {
    }

    protected String extractPreferenceColumnsValue()
    {
        return null;
    }

    /**
     * Returns the first or the last selected element. It returns null for an empty or
     * non-structured selection, or when that element is not an IMemoryEvent.
     */
    protected IMemoryEvent getSelected(boolean first)
    {
        ISelection selection = getSelectionProvider().getSelection();
        if (selection.isEmpty() || !(selection instanceof IStructuredSelection)) {
            return null;
        }
        IStructuredSelection ss = (IStructuredSelection) selection;
        Object o;
        if (first) {
            o = ss.getFirstElement();
        } else {
            o = ss.toList().get(ss.size() - 1);
        }
        if (!(o instanceof IMemoryEvent)) {
            return null;
        }

        return (IMemoryEvent) o;
    }

    /**
     * Visits every delta, since visit always returns true. A matching change starts a reload and
     * the refresh loop on a separate thread, so the notifier does not wait for them. Any
     * MException from the visit is logged.
     */
    public void elementChanged(MElementChangedEvent event)
    {
        try {
            event.getDelta().accept(new IMElementDeltaVisitor() {

                public boolean visit(IMElementDelta delta)
                    throws MException
                {
                    // reload when the shown element reports one of the session state changes
                    if (delta.getKind() == 4
                        && delta.getElement().equals(getMElement())
                        && (delta.getFlags() == 16 || delta.getFlags() == 8)) {
                        new Thread("Processing mat model notification") {

                            public void run()
                            {
                                reload(localFeed);
                                scheduleAutoRefresh();
                            }

                        }.start();
                    }
                    return true;
                }
            });
        } catch (MException e) {
            MATUIPlugin.getDefault().log(e);
        }
    }

}
