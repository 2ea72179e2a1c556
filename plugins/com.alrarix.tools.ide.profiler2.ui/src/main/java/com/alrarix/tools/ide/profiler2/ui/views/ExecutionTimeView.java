/*
 * Shows profiler timing data for one session in an Eclipse view that stacks three viewer pages
 * (call tree, call graph and message) and shows one page at a time. A selection from the session
 * view, a model change event or a toolbar action produces an IProfilerURI and passes it to open().
 * If that URI equals the current one, open() forces a refresh; otherwise it hands the URI to the
 * NavigationAdapter. refreshAction() schedules openJob(), which loads data in the background and
 * then, on the UI thread, calls doSetData() to pick the page that accepts the URI, bring it to the
 * top and fill it. The current URI is always read from the page at pageModeIndex, so switchMode()
 * also decides what getCurrentUri() returns. The primary instance (no secondary id) listens to
 * selections and owns the DataUpdater; duplicates opened with numbered secondary ids do neither.
 */
package com.alrarix.tools.ide.profiler2.ui.views;

import com.alrarix.tools.ide.common.sessions.core.IQSession;
import com.alrarix.tools.ide.common.sessions.core.IQSessionElement;
import com.alrarix.tools.ide.common.sessions.core.QSessionsManager;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeEvent;
import com.alrarix.tools.ide.common.sessions.core.events.IQModelChangeListener;
import com.alrarix.tools.ide.common.sessions.core.events.QModelSessionDeltaVisitor;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcBuilder;
import com.alrarix.tools.ide.profiler2.core.arcs.ArcRole;
import com.alrarix.tools.ide.profiler2.core.arcs.IArc;
import com.alrarix.tools.ide.profiler2.core.profdata.DataHolder;
import com.alrarix.tools.ide.profiler2.core.profdata.DataManager;
import com.alrarix.tools.ide.profiler2.core.profdata.DiffProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.IProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.ProfilerURI;
import com.alrarix.tools.ide.profiler2.core.profdata.ViewFilter;
import com.alrarix.tools.ide.profiler2.ui.Activator;
import com.alrarix.tools.ide.profiler2.ui.ProfilerTracing;
import com.alrarix.tools.ide.profiler2.ui.actions.GlobalActionHandler;
import com.alrarix.tools.ide.profiler2.ui.actions.OpenFiltersAction;
import com.alrarix.tools.ide.profiler2.ui.actions.OpenPreferencesAction;
import com.alrarix.tools.ide.profiler2.ui.actions.SnapshotSessionAction;
import com.alrarix.tools.ide.profiler2.ui.editor.OpenEditor;
import com.alrarix.tools.ide.profiler2.ui.preferences.TimeViewPreferencePage;
import com.alrarix.tools.ide.profiler2.ui.views.callgraph.CallGraphView;
import com.alrarix.tools.ide.profiler2.ui.views.callgraph.CallGraphViewer;
import com.alrarix.tools.ide.profiler2.ui.views.ct.CallTreeViewer;
import com.alrarix.tools.ide.profiler2.ui.views.ct.columns.MessageField;
import com.alrarix.tools.ide.profiler2.ui.views.message.MessageViewer;
import com.alrarix.tools.ide.profiler2.ui.views.nav.ContextFrame;
import com.alrarix.tools.ide.profiler2.ui.views.nav.NavigationAdapter;
import com.alrarix.tools.ide.profiler2.ui.views.nav.PageState;
import com.alrarix.tools.ide.profiler2.ui.views.sessions.AppProfilerSessionView;
import com.alrarix.tools.utils.ui.core.UtilsUIPlugin;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import org.eclipse.core.commands.common.EventManager;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.ISafeRunnable;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.SafeRunner;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.ISchedulingRule;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.commands.ActionHandler;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.viewers.IPostSelectionProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.jface.window.SameShellProvider;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.ProgressBar;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener2;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IViewPart;
import org.eclipse.ui.IViewReference;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchPartReference;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.handlers.IHandlerService;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.ITextEditor;

public class ExecutionTimeView extends ViewPart implements IPartListener2, ISelectionListener, IQModelChangeListener {
    /**
     * Exposes the visible mode page's selection as the site selection. It keeps separate lists for
     * normal and post selection listeners, and ModeSelectionListener fires both lists with the
     * same event.
     */
    protected class SelectionProvider implements IPostSelectionProvider {
        private SelectionManager fPostSelectionListeners = new SelectionManager();

        private SelectionManager fSelectionListener = new SelectionManager();

        public SelectionProvider() {
            super();
        }

        public void addPostSelectionChangedListener(ISelectionChangedListener listener) {
            fPostSelectionListeners.addSelectionChangedListener(listener);
        }

        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            fSelectionListener.addSelectionChangedListener(listener);
        }

        /**
         * Delegates to the viewer of the page at pageModeIndex, so the result changes whenever
         * switchMode changes the page.
         */
        public ISelection getSelection() {
            IProfViewer currentPage = getCurrentModeViewer();
            if (currentPage == null) {
                return StructuredSelection.EMPTY;
            }
            return currentPage.getViewer().getSelection();
        }

        public void postSelectionChanged(SelectionChangedEvent event) {
            fPostSelectionListeners.selectionChanged(event);
        }

        public void removePostSelectionChangedListener(ISelectionChangedListener listener) {
            fPostSelectionListeners.removeSelectionChangedListener(listener);
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            fSelectionListener.removeSelectionChangedListener(listener);
        }

        public void selectionChanged(SelectionChangedEvent event) {
            fSelectionListener.selectionChanged(event);
        }

        /**
         * Only the page that is showing receives the selection; hidden pages keep their own.
         */
        public void setSelection(ISelection selection) {
            IProfViewer currentPage = getCurrentModeViewer();
            if (currentPage == null) {
                return;
            }
            currentPage.getViewer().setSelection(selection);
        }
    }

    /**
     * Registered on every page's viewer in createPartControl and removed in dispose. Each event is
     * forwarded at once to both normal and post listeners, so post listeners get no delayed
     * notification.
     */
    class ModeSelectionListener implements ISelectionChangedListener {
        public void selectionChanged(SelectionChangedEvent event) {
            selProvider.selectionChanged(event);
            selProvider.postSelectionChanged(event);
        }
    }

    static class SelectionManager extends EventManager {
        public void addSelectionChangedListener(ISelectionChangedListener listener) {
            addListenerObject(listener);
        }

        public void removeSelectionChangedListener(ISelectionChangedListener listener) {
            removeListenerObject(listener);
        }

        /**
         * getListeners returns an array, so listeners added or removed by a callback do not
         * disturb this loop. Each call runs through SafeRunner, so one listener that throws does
         * not keep the event from the rest.
         */
        public void selectionChanged(final SelectionChangedEvent event) {
            Object[] listeners = getListeners();
            for (int i = 0; i < listeners.length; i++) {
                final ISelectionChangedListener l = (ISelectionChangedListener) listeners[i];
                SafeRunner.run(new ISafeRunnable() {
                    public void handleException(Throwable e) {
                    }

                    public void run() {
                        l.selectionChanged(event);
                    }
                });
            }
        }
    }

    /**
     * Equals the fully qualified class name.
     */
    public static final String ID = ExecutionTimeView.class.getName();

    /**
     * Index into modePages as built by createPages (0 call tree, 1 call graph, 2 message), so the
     * default is the message page. openJob also switches to it when loading fails.
     */
    private static final int DEFAULT_MODE_PAGE = 2;

    /**
     * Static, so all instances share it. It is incremented before each duplicate is opened, so the
     * first duplicate gets secondary id "2". It goes back to 1 when the primary view closes.
     */
    private static int viewCounter = 1;

    protected Action actionShowCallTreeInContext;

    protected Action actionShowCallTreeThreads;

    protected Action actionShowReverseCallTreeInContext;

    protected Action actionShowReverseCallTreeTop;

    protected Action actionShowTable;

    protected Action actionOpenEditor;

    protected Action actionShowCallGraphInContext;

    /**
     * Created with this view and wrapped by navigationAdapter. It supplies the PageState that
     * doSetData restores, and the ContextFrame that is copied into duplicates.
     */
    private NavigationContextAdapter callTreeAdapter;

    private Composite parent;

    private Action actionDuplicateView;
 
    private Action actionFilters;
    
    private Action actionFindText;

    private Action actionRefresh;
    
    private Action actionScrollLock;

    private Action actionShowPreferences;

    private Action actionSnapAndDiff;

    /**
     * Set by the part listeners. refreshAction schedules loading only while it is true. It starts
     * as true so the first open from createPartControl loads before any partVisible event arrives.
     */
    private boolean active = true;

    /**
     * Created only for the primary instance and stays null for duplicates, which is why every use
     * first checks for null or for a missing secondary id.
     */
    private DataUpdater dataUpdater;

    private Label infoImage;
    
    private Label infoLabel;

    /**
     * Set only from the memento in init. initializeFromSelection uses it to reopen a session in
     * duplicate instances.
     */
    private IQSession lastSession;

    /**
     * The list order defines the mode indices that switchMode, getModeNumber and DEFAULT_MODE_PAGE
     * use.
     */
    private ArrayList modePages;

    private ModeSelectionListener modeSelectionListener;

    private NavigationAdapter navigationAdapter;

    /**
     * Read by getCurrentModeViewer before any data is set, so the first current URI comes from the
     * default page.
     */
    private int pageModeIndex = DEFAULT_MODE_PAGE;

    private ProgressBar progressBar;

    private SearchControl searchControl;

    protected SelectionProvider selProvider;

    private StackLayout stackLayout;

    /**
     * True means the DataUpdater runs. The scroll-lock checkbox always shows its negation.
     * Duplicates start with false.
     */
    private boolean autoUpdated = true;

    /**
     * Order matters here. The adapters and pages must exist before createActions, which reads
     * searchControl and the navigator's actions. createActions must run before
     * initializeFromSelection and updateActionsEnablement, which enable and disable those actions.
     */
    public void createPartControl(Composite partParent) {
        // Makes duplicates distinguishable by their secondary id, for example the part name
        // followed by " (2)".
        if (getViewSite().getSecondaryId() != null) {
            setPartName(getPartName() + " (" + getViewSite().getSecondaryId() + ")");
        }
        callTreeAdapter = new NavigationContextAdapter(this);
        navigationAdapter = new NavigationAdapter(callTreeAdapter);
        // A single column with no margins stacks the info bar, separator, page stack and find bar
        // vertically.
        GridLayout partLayout = new GridLayout(1, true);
        partLayout.marginHeight = 0;
        partLayout.marginWidth = 0;
        partLayout.verticalSpacing = 0;
        partParent.setLayout(partLayout);
        parent = partParent;

        createInfoBar(partParent);
        Label label = new Label(partParent, SWT.SEPARATOR | SWT.HORIZONTAL);
        label.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        Composite pagesParent = new Composite(partParent, SWT.NONE);
        // A StackLayout shows only topControl; switchMode sets it to the chosen page's control.
        stackLayout = new StackLayout();
        stackLayout.marginHeight=0;
        pagesParent.setLayout(stackLayout);
        pagesParent.setLayoutData(new GridData(GridData.FILL_BOTH));

        createPages();
        searchControl = new SearchControl(this);
        searchControl.createFindBar(partParent);
        searchControl.setVisible(false);
        // Each page builds its control inside the shared stack composite, and its viewer feeds
        // selection changes into selProvider.
        Iterator iter = modePages.iterator();
        while (iter.hasNext()) {
            IProfViewer element = (IProfViewer) iter.next();
            element.createControl(pagesParent);
            element.getViewer().addSelectionChangedListener(modeSelectionListener);
        }
        
        createActions();
        GlobalActionHandler.setHandlers(getViewSite().getActionBars());
        getSite().setSelectionProvider(selProvider);
        
        initializeFromSelection();
        updateActionsEnablement();
    }

    /**
     * Returns null when there is no active page or no matching reference. getView(true) restores
     * the view if it has not been created yet.
     */
    public IViewPart findView(String viewID, String secondaryID) {
        IWorkbenchPage activePage = getActivePage();
        if (activePage == null) {
            return null;
        }
        IViewReference ref = activePage.findViewReference(viewID, secondaryID);
        IViewPart view = null;
        if (ref != null) {
            view = ref.getView(true);
        }
        return view;
    }

    /**
     * Opens the empty URI first, so the view has a defined state even if nothing else is found.
     * The primary view then copies the session view's current selection; a duplicate instead
     * reopens the session restored from its memento.
     */
    private void initializeFromSelection() {
        updateFromSelection(new StructuredSelection());
        if (getViewSite().getSecondaryId() == null) {
            IViewPart view = findView(AppProfilerSessionView.ID, null);
            if (view != null) {
                ISelection selection = view.getSite().getSelectionProvider().getSelection();
                if (selection instanceof IStructuredSelection) {
                    updateFromSelection((IStructuredSelection) selection);
                }
            }
        } else if (lastSession != null) {
            updateFromSelection(new StructuredSelection(lastSession));
        }
    }

    /**
     * Undoes the registrations made in init and createPartControl. Only the primary instance
     * removes the selection listeners, clears the DataManager cache and disposes the updater,
     * because only it created them.
     */
    public void dispose() {
        IWorkbenchPage page = getSite().getPage();
        page.removePartListener(this);
        Iterator iter = modePages.iterator();
        while (iter.hasNext()) {
            IProfViewer element = (IProfViewer) iter.next();
            element.getViewer().removeSelectionChangedListener(modeSelectionListener);
            element.dispose();
        }
        QSessionsManager.getInstance().getRoot().removeNodeChangedListener(this);
        if (getViewSite().getSecondaryId() == null) {
            page.removeSelectionListener(AppProfilerSessionView.ID, this);
            page.removeSelectionListener(CallGraphView.ID, this);
            DataManager.getInstance().clearCash();
            dataUpdater.dispose();
        }
        super.dispose();
    }

    /**
     * Reopens only when the filter really differs. The new URI is a copy of the current one with
     * the new filter, so mode, session and roots are kept.
     */
    public void filterChanged(ViewFilter filterData) {
        if (!getFilterData().equals(filterData)) {
            IProfilerURI uri = ProfilerURI.createProfilerURI(getCurrentUri());
            uri.setFilter(filterData);
            open(uri);
        }
    }

    /**
     * pageModeIndex changes only in switchMode, so this returns the page that is on top of the
     * stack.
     */
    public IProfViewer getCurrentModeViewer() {
        return (IProfViewer) modePages.get(pageModeIndex);
    }

    public IProfilerURI getCurrentUri() {
        return getCurrentModeViewer().getProfilerURI();
    }

    public ViewFilter getFilterData() {
        return getCurrentUri().getFilter();
    }

    /**
     * Matches the exact runtime class, so a subclass of pageType does not count. Returns -1 when
     * no page matches.
     */
    public int getModeNumber(Class pageType) {
        int i = 0;
        Iterator iter = modePages.iterator();
        while (iter.hasNext()) {
            IProfViewer element = (IProfViewer) iter.next();
            if (pageType == element.getClass()) {
                return i;
            }
            i++;
        }
        return -1;
    }

    public NavigationAdapter getNavigator() {
        return navigationAdapter;
    }

    public SearchControl getSearchControl() {
        return searchControl;
    }

    /**
     * Runs before createPartControl. The selection provider and mode listener are created here
     * because createPartControl hooks them into the pages. Only the primary view subscribes to the
     * session and call graph views and reads the "refresh.auto" preference. A stored "session" id
     * is kept only if that session still exists.
     */
    public void init(IViewSite site, IMemento memento) throws PartInitException {
        super.init(site, memento);
        selProvider = new SelectionProvider();
        modeSelectionListener = new ModeSelectionListener();
        if (site.getSecondaryId() == null) {
            getSite().getPage().addSelectionListener(AppProfilerSessionView.ID, this);
            getSite().getPage().addSelectionListener(CallGraphView.ID, this);
            dataUpdater = new DataUpdater(this);
            autoUpdated = getAutoRefershFromPreferences();
        } else {
            autoUpdated = false;
        }
        QSessionsManager.getInstance().getRoot().addNodeChangedListener(this);
        site.getPage().addPartListener(this);
        if (memento != null) {
            Integer sid = memento.getInteger("session");
            if (sid != null) {
                IQSession session = QSessionsManager.getInstance().getRoot().findSession(sid);
                if (session != null) {
                    lastSession = session;
                }
            }
        }
    }

    /**
     * A request for the URI already shown becomes a forced reload rather than a navigation step,
     * so repeating a selection refreshes the data instead of adding a history entry.
     */
    public void open(IProfilerURI uri) {
        if (uri == null) {
            throw new NullPointerException();
        }
        ProfilerTracing.trace("EVENT:  selection " + uri);
        if (getCurrentUri() != null && uri.equals(getCurrentUri())) {
            refreshAction(true);
            return;
        }
        getNavigator().goInto(uri);
    }

    /**
     * With force set, the cached data for the current URI is dropped first, so the job reloads it
     * rather than reusing the cache. While the view is hidden nothing is scheduled; partVisible
     * later calls this again for the primary view.
     */
    public void refreshAction(boolean force) {
        IProfilerURI currentUri = getCurrentUri();
        if (force) {
            ProfilerTracing.trace("EVENT:  forget " + currentUri);
            DataManager.getInstance().forget(currentUri);
        }
        if (isVisible()) {
            ProfilerTracing.trace("EVENT:  open " + currentUri);
            Job job = openJob(currentUri, null);
            job.schedule();
        } else {
            ProfilerTracing.trace("EVENT:  skipping open " + currentUri);
            return;
        }
    }

    public void runSearch(SearchContext context) {
        getCurrentModeViewer().runSearch(context);
    }

    /**
     * The session id is stored only when data is loaded; init reads it back under the key
     * "session". Page preferences are saved in every case.
     */
    public void saveState(IMemento memento) {
        if (isDataLoaded()) {
            memento.putInteger("session", getCurrentUri().getSession().getId());
        }
        saveViewPreferences();
    }

    /**
     * Uses only the first selected element, and only an IArc opens an editor with profiling
     * annotations for the current session.
     */
    public void showSource() {
        ISelection selection = getViewer().getSelection();
        Object obj = ((IStructuredSelection) selection).getFirstElement();
        if (obj instanceof IArc) {
            IArc arc = (IArc) obj;
            new OpenEditor().openEditorWithProfilingAnnotations(getCurrentUri().getSession(), arc);
        }
    }

    public void scrollLock() {
        boolean newState = !autoUpdated;
        setAutoUpdate(newState);
    }

    /**
     * The checkbox is checked when automatic updates are off. Duplicates have no updater, so for
     * them only the flag and the checkbox change.
     */
    protected void setAutoUpdate(boolean newState) {
        autoUpdated = newState;
        actionScrollLock.setChecked(!newState);
        if (dataUpdater == null) {
            return;
        }
        if (autoUpdated) {
            dataUpdater.start();
        } else {
            dataUpdater.stop();
        }
    }

    /**
     * Registered only for the session view and the call graph view. A session view selection opens
     * a new URI. A call graph selection is mirrored into the current page, with reveal set to
     * true.
     */
    public void selectionChanged(IWorkbenchPart part, ISelection selection) {
        String partId = part.getSite().getId();
        if (partId.equals(AppProfilerSessionView.ID) && selection instanceof IStructuredSelection) {
            updateFromSelection((IStructuredSelection) selection);
        }
        if (part instanceof CallGraphView) {
            getCurrentModeViewer().getViewer().setSelection(selection, true);
        }
    }

    public void setFocus() {
        getCurrentModeViewer().getControl().setFocus();
    }
    
    public void setMessage(String message) {
        infoLabel.setText(message);
    }
    
    /**
     * The key is looked up in the UtilsUIPlugin image registry; null clears the image.
     */
    public void setMessageImage(String imageKey) {
        if (imageKey == null) {
            infoImage.setImage(null);
        } else {
            infoImage.setImage(UtilsUIPlugin.getDefault().getImage(imageKey));
        }
    }
    
    public void setMessageImage(Image image) {
        if (image == null) {
            infoImage.setImage(null);
        } else {
            infoImage.setImage(image);
        }
    }
    
    /**
     * Copies the current URI and switches it to mode "directTree", rooted at the selected
     * elements, or at the viewer input when nothing is selected, each marked as FOCUS_NODE.
     * doSetData later picks the page whose isApplicable accepts this mode.
     */
    public void showCalleesInContext() {
        Collection list = getSelectionAsList();
        IProfilerURI cur = getCurrentUri();
        IProfilerURI profilerURI = ProfilerURI.createProfilerURI(cur);
        profilerURI.setModeId("directTree");
        profilerURI.setRoots(ArcBuilder.buildEntries(list, ArcRole.FOCUS_NODE));
        open(profilerURI);
    }

    /**
     * Same as showCalleesInContext except for the mode "reverseTree".
     */
    public void showCallersInContext() {
        Collection list = getSelectionAsList();
        IProfilerURI cur = getCurrentUri();
        IProfilerURI profilerURI = ProfilerURI.createProfilerURI(cur);
        profilerURI.setModeId("reverseTree");
        profilerURI.setRoots(ArcBuilder.buildEntries(list, ArcRole.FOCUS_NODE));
        open(profilerURI);
    }

    /**
     * Same as showCalleesInContext except for the mode "callGraph".
     */
    public void showCallGraph() {
        Collection list = getSelectionAsList();
        IProfilerURI cur = getCurrentUri();
        IProfilerURI profilerURI = ProfilerURI.createProfilerURI(cur);
        profilerURI.setModeId("callGraph");
        profilerURI.setRoots(ArcBuilder.buildEntries(list, ArcRole.FOCUS_NODE));
        open(profilerURI);
    }

    /**
     * Null roots mean no focus elements; only the mode changes to "table".
     */
    public void showTable() {
        IProfilerURI cur = getCurrentUri();
        IProfilerURI profilerURI = ProfilerURI.createProfilerURI(cur);
        profilerURI.setModeId("table");
        profilerURI.setRoots(null);
        open(profilerURI);
    }

    /**
     * Like showCalleesInContext, but with null roots, so the tree starts from the top instead of
     * from the selection.
     */
    public void showTopCallees() {
        IProfilerURI cur = getCurrentUri();
        IProfilerURI profilerURI = ProfilerURI.createProfilerURI(cur);
        profilerURI.setModeId("directTree");
        profilerURI.setRoots(null);
        open(profilerURI);
    }

    /**
     * Like showCallersInContext, but with null roots, so the reverse tree starts from the top.
     */
    public void showTopCallers() {
        IProfilerURI cur = getCurrentUri();
        IProfilerURI profilerURI = ProfilerURI.createProfilerURI(cur);
        profilerURI.setModeId("reverseTree");
        profilerURI.setRoots(null);
        open(profilerURI);
    }

    /**
     * Acts only when data is loaded and the session is still active. The snapshot action runs
     * synchronously because join waits for it, so getSnapSession returns the finished snapshot.
     * The diff URI pairs the current URI with that snapshot and is swapped before it is opened.
     */
    public void snapAndDiff() {
        if (isDataLoaded()) {
            IProfilerURI currentUri = getCurrentUri();
            IQSession session = currentUri.getSession();
            if (session.isActive()) {
                SnapshotSessionAction ac = new SnapshotSessionAction();
                ac.selectionChanged(new StructuredSelection(session));
                if (ac.isEnabled()) {
                    ac.run();
                    ac.join();
                    IQSession res = ac.getSnapSession();
                    DiffProfilerURI diffSession = new DiffProfilerURI(currentUri, res);
                    diffSession.swap();
                    open(diffSession);
                }
            }
        }
    }

    /**
     * Action bars are rebuilt from scratch: cleared, the page's own contributions added, then this
     * view's menu and toolbar. pageModeIndex is assigned last, so while contributions run,
     * getCurrentModeViewer still returns the previous page. layout(true, true) forces the stack
     * and all its descendants to lay out again.
     */
    public IProfViewer switchMode(int i) {
        IProfViewer page = getPageMode(i);
        clearActionBars();
        page.contributeToActionBars();
        contributeToActionBars();
        getViewSite().getActionBars().getToolBarManager().update(true);
        Control control = page.getControl();
        stackLayout.topControl = control;
        parent.layout(true, true);
        pageModeIndex = i;
        return page;
    }

    public void updateFromSelection(IStructuredSelection selection) {
        IProfilerURI profilerURI;
        profilerURI = createURIFromSelection(selection);
        open(profilerURI);
    }

    /**
     * The order in which pages are added fixes their mode indices; DEFAULT_MODE_PAGE and
     * viewerForURI's search order both depend on it.
     */
    protected void createPages() {
        modePages = new ArrayList();
        modePages.add(new CallTreeViewer(this));
        modePages.add(new CallGraphViewer(this));
        modePages.add(new MessageViewer(this));
    }

    /**
     * A diff URI is replaced by its older session URI as the base. The filter is copied, its
     * elements cleared, and it takes only IQSessionElements from the first session met. For
     * example, a selection [A(s1), B(s2), C(s1)] gives session s1 with A and C included. If no
     * element is an IQSessionElement, the session stays null. An empty selection gives
     * ProfilerURI.EMPTY.
     */
    protected IProfilerURI createURIFromSelection(IStructuredSelection selection) {
        if (!selection.isEmpty()) {
            IQSession ses = null;
            IProfilerURI curUri = getCurrentUri();
            if (curUri instanceof DiffProfilerURI) {
                curUri = ((DiffProfilerURI)curUri).getOlderSessionUri();
            }
            ViewFilter df = new ViewFilter(curUri.getFilter());
            df.clearElems();
            Iterator iter = selection.iterator();
            while (iter.hasNext()) {
                Object element = iter.next();
                if (!(element instanceof IQSessionElement)) {
                    continue;
                }
                IQSessionElement se = (IQSessionElement) element;
                if (ses == null) {
                    ses = se.getSession();
                }
                if (se.getSession() != ses) {
                    continue;
                }
                df.addInElems(se);
            }
            // The filter is frozen only after all elements have been added.
            df.freeze();
            IProfilerURI profilerURI = ProfilerURI.createProfilerURI(curUri);
            profilerURI.setSession(ses);
            profilerURI.setFilter(df);
            profilerURI.setRoots(null);
            return profilerURI;
        } 
        return ProfilerURI.EMPTY;
    }

    /**
     * The counter is bumped first, so each duplicate gets a new secondary id and showView creates
     * a new instance rather than activating an existing one. The new instance then copies this
     * view's navigation frame.
     */
    protected void createViewDuplicate() {
        try {
            String id = getViewSite().getId();
            viewCounter++;
            IViewPart v = getSite().getPage().showView(id, Integer.toString(viewCounter), IWorkbenchPage.VIEW_ACTIVATE);
            if (v instanceof ExecutionTimeView) {
                ExecutionTimeView part = (ExecutionTimeView) v;
                part.restoreState(this);
            }
        } catch (PartInitException e) {
            Activator.getDefault().log(e);
        }

    }

    /**
     * Runs on the UI thread from openJob. A null state means the current page state from
     * callTreeAdapter is restored after the update.
     */
    protected void doSetData(IProfilerURI uri, DataHolder data, PageState state) {
        if(uri==null) {
            throw new NullPointerException();
        }
        if(data==null) {
            throw new NullPointerException();
        }
        // The job may finish after the view is closed, so a disposed parent ends the call quietly.
        if (parent.isDisposed()) {
            return;
        }
        PageState rs;
        if (state == null) {
            rs = callTreeAdapter.getPageState();
        } else {
            rs = state;
        }
        IProfViewer page = getCurrentModeViewer();
        Class pageType = viewerForURI(uri).getClass();
        // The page is switched when a different viewer class accepts the URI, or when the current
        // control is not visible. The find bar is hidden on each switch.
        if (page.getClass() != pageType || !page.getControl().isVisible()) {
            page = switchMode(getModeNumber(pageType));
            searchControl.setVisible(false);
        }
        // Redraw is off during the update, and the finally block turns it back on even if
        // updateData or restoreViewState throws.
        page.getControl().setRedraw(false);
        try {
            page.updateData(data);
            callTreeAdapter.restoreViewState(rs);
        } finally {
            page.getControl().setRedraw(true);
        }
        startDataUpdater();
        navigationAdapter.setEnabled(true);
        updateActionsEnablement();
    }

    /**
     * Reapplied on each data set, so a changed preference takes effect at the next load. The
     * "refresh.int" value is multiplied by 1000, for example 5 gives 5000.
     */
    private void startDataUpdater() {
        if(dataUpdater!=null) {
            dataUpdater.setRefreshRate(getRefreshRateFromPreferences() * 1000);
            if (autoUpdated) {
                dataUpdater.start();
            } else {
                dataUpdater.stop();
            }
        }
    }

    /**
     * When the selection, or the viewer input if nothing is selected, is non-empty, a disabled
     * item showing the first element's MessageField text acts as a header above the "default"
     * separator. The three in-context actions always follow.
     */
    protected void fillContextMenu(IMenuManager manager) {
        Collection list = getSelectionAsList();
        if (list.size() != 0) {
            Object next = list.iterator().next();
            IProfViewer mode = getCurrentModeViewer();
            MessageField mf = new MessageField(mode);
            mf.setShowFromLabel(false);
            String value = mf.getText(next);
            manager.add(new Action(value, Action.AS_PUSH_BUTTON) {
                public boolean isEnabled() {
                    return false;
                }
            });
            manager.add(new Separator("default"));
        }
        manager.add(actionShowCallTreeInContext);
        manager.add(actionShowReverseCallTreeInContext);
        manager.add(actionShowCallGraphInContext);
    }

    /**
     * The width hint is set to 0 as well as hiding the bar, so the grid column collapses and the
     * message label can take the space.
     */
    protected void hideProgressBar() {
        if(progressBar!=null && !progressBar.isDisposed()){
            progressBar.setVisible(false);
            GridData gd = (GridData) progressBar.getLayoutData();
            gd.widthHint=0;
            progressBar.getParent().layout();
            progressBar.getParent().redraw();
        }
    }

    /**
     * Every page must be an AbstractProfilerViewer, or the cast fails.
     */
    protected void saveViewPreferences() {
        Iterator iterator = modePages.iterator();
        while (iterator.hasNext()) {
            AbstractProfilerViewer viewer = (AbstractProfilerViewer) iterator.next();
            viewer.saveViewPreferences();
        }
    }

    /**
     * Restores a 100-pixel width hint before showing the bar, undoing hideProgressBar.
     */
    protected void showProgressBar() {
        if(progressBar!=null && !progressBar.isDisposed()){
            GridData gd = (GridData) progressBar.getLayoutData();
            gd.widthHint=100;
            progressBar.setVisible(true);
            progressBar.getParent().layout();
            progressBar.getParent().redraw();
        }
    }

    public Viewer getViewer() {
        return getCurrentModeViewer().getViewer();
    }

    /**
     * Depends on the current page's data object, which is expected to be non-null even before
     * anything is loaded.
     */
    boolean isDataLoaded() {
        IProfViewer page = getCurrentModeViewer();
        return !page.getData().isEmpty();
    }

    /**
     * Conflicts and contains only itself. Each view instance has its own rule, so open jobs of one
     * view run one at a time without blocking other views. The same object also serves as the job
     * family.
     */
    ISchedulingRule EV_UPDATE = new ISchedulingRule() {
        public boolean contains(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            }
            return false;
        }

        public boolean isConflicting(ISchedulingRule rule) {
            if (rule == this) {
                return true;
            }
            return false;
        }
    };

    /**
     * Progress is split into 1 unit for acquiring the rule and 80 for loading. The progress bar is
     * shown and the result applied through syncExec, because SWT widgets may only be touched on
     * the UI thread.
     */
    Job openJob(final IProfilerURI uri, final PageState state) {
        if(uri==null) {
            throw new NullPointerException();
        }
        Job job = new Job("Profiler UI Update") {
            // Written by the background run and read by the UI runnable, so the runnable sees the
            // loading result.
            IStatus status;

            public IStatus run(final IProgressMonitor monitor) {
                ProfilerTracing.trace("start open job " + getViewSite().getSecondaryId());
                monitor.beginTask("Refresh app profiler page", 100);
                getJobManager().beginRule(EV_UPDATE, new SubProgressMonitor(monitor, 1));
                try {
                    PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                        public void run() {
                            showProgressBar();
                        }
                    });                    
                    status = new DataLoadingJob(uri).run(new SubProgressMonitor(monitor, 80));
                    // Both a cancelled loading job and a cancelled monitor stop before any UI
                    // update.
                    if (status == Status.CANCEL_STATUS || monitor.isCanceled()) {
                        ProfilerTracing.trace("canceled open job");
                        return Status.CANCEL_STATUS;
                    }
                    PlatformUI.getWorkbench().getDisplay().syncExec(new Runnable() {
                        public void run() {
                            try {
                                if (monitor.isCanceled()) {
                                    return;
                                }
                                // Status is compared by identity, so only the shared
                                // Status.OK_STATUS instance counts as success; any other status
                                // switches to the default page and shows its message. If the cache
                                // is empty after loading, the view is left as it is.
                                if (status == Status.OK_STATUS) {
                                    DataHolder data = DataManager.getInstance().getCashed(uri);
                                    if (data == null) {
                                        return;
                                    }
                                    doSetData(uri, data, state);
                                } else {
                                    switchMode(DEFAULT_MODE_PAGE);
                                    setErrorMessage(status.getMessage());
                                }
                            } finally {
                                hideProgressBar();
                            }
                        }
                    });
                } catch (OutOfMemoryError e) {
                    ProfilerTracing.trace("run out of memory - bummer");
                    return Status.CANCEL_STATUS;
                } finally {
                    getJobManager().endRule(EV_UPDATE);
                    monitor.done();
                }
                ProfilerTracing.trace("end open job " + getViewSite().getSecondaryId());
                return status;
            }

            public boolean belongsTo(Object family) {
                if (family == EV_UPDATE) {
                    return true;
                }
                return false;
            }

            // Cancels every job of this view's family before a new one is scheduled, so only the
            // latest request applies its data. It always returns true.
            public boolean shouldSchedule() {
                Job[] jobs = getJobManager().find(EV_UPDATE);
                for (int i = 0; i < jobs.length; i++) {
                    Job job = jobs[i];
                    job.cancel();
                }
                return true;
            }
        };
        job.setRule(EV_UPDATE);
        return job;
    }

    /**
     * All actions are first enabled or disabled together, then refined when data is loaded.
     * Snapshot and scroll lock need an active session, find works only on the call tree page, and
     * the three call graph actions stay off when the database has no call graph data.
     */
    void updateActionsEnablement() {
        boolean en = isDataLoaded();
        setActionsEnabled(en);
        if (en) {
            IQSession ses = getCurrentUri().getSession();
            actionSnapAndDiff.setEnabled(ses.isActive());
            actionScrollLock.setEnabled(ses.isActive());
            actionRefresh.setEnabled(true);
            actionFindText.setEnabled(getCurrentModeViewer() instanceof CallTreeViewer);
            boolean hasCallGraphData = getCurrentModeViewer().getData().getDb().hasCallGraphData();
            if (!hasCallGraphData) {
                actionShowReverseCallTreeInContext.setEnabled(false);
                actionShowCallGraphInContext.setEnabled(false);
                actionShowReverseCallTreeTop.setEnabled(false);
            }
        }
    }

	private void clearActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		bars.getMenuManager().removeAll();
		bars.getToolBarManager().removeAll();
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars(); 		
		fillLocalPullDown(bars.getMenuManager());
		fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * Needs searchControl and navigationAdapter to exist. The find action is bound both to the
	 * findReplace command and to the FIND global action. Find next comes from the search control,
	 * and the navigator's forward and backward actions are bound to the next and previous
	 * commands.
	 */
	private void createActions() {
		createNewTabAction();
		
        actionFilters = new OpenFiltersAction(new SameShellProvider(getViewSite().getShell()), this);
        actionShowPreferences = new OpenPreferencesAction(getViewSite().getShell(), TimeViewPreferencePage.class.getName());
        
		actionShowReverseCallTreeInContext = new Action("Show Reverse Calls") {
		    public void run() {
		        showCallersInContext();
		    }
		};
		actionShowReverseCallTreeInContext.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/super_co.gif"));

		actionShowReverseCallTreeTop = new Action("Show Top Callers") {
		    public void run() {
		        showTopCallers();
		    }
		};
		actionShowReverseCallTreeTop.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/super_co.gif"));

		actionShowCallTreeInContext = new Action("Show Calls") {
		    public void run() {
		        showCalleesInContext();
		    }
		};
		actionShowCallTreeInContext.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/sub_co.gif"));

		actionShowCallTreeThreads = new Action("Show Threads Tree") {
		    public void run() {
		        showTopCallees();
		    }
		};
		actionShowCallTreeThreads.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/sub_co.gif"));

		actionShowTable = new Action("Show Table") {
		    public void run() {
		        showTable();
		    }
		};
		actionShowTable.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/all_instances.gif"));

		actionShowCallGraphInContext = new Action("Show Call Graph") {
		    public void run() {
		        showCallGraph();
		    }
		};
		actionShowCallGraphInContext.setImageDescriptor(Activator.getImageDescriptor("icons/clcl16/call_graph.gif"));

		actionOpenEditor = new Action("Show Source") {
		    public void run() {
		        showSource();
		    }
		};

		
		actionSnapAndDiff = new Action("Take Snapshot and Watch Difference") {
		    public void run() {
		        snapAndDiff();
		    }
		};
		actionSnapAndDiff.setImageDescriptor(Activator.getImageDescriptor("icons/clcl16/take_snapshot.gif"));

		actionScrollLock = new Action("Disable Automatic Refresh", Action.AS_CHECK_BOX) {
		    public void run() {
		        scrollLock();
		    }
		};
		actionScrollLock.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/lock_co.gif"));
		// The checkbox starts as the negation of autoUpdated, which init has already set.
		actionScrollLock.setChecked(!autoUpdated);
		
        actionRefresh = new Action("Refresh") {
            public void run() {
                refreshAction(true);
            }
        };
        actionRefresh.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/refresh_tab.gif"));
        
        actionFindText = new Action("Find...") {
            public void run() {
                // Opens the find bar only on the call tree page, matching updateActionsEnablement.
                if (getCurrentModeViewer() instanceof CallTreeViewer) {
                    searchControl.setVisible(true);
                }
            }
        };
        actionFindText.setActionDefinitionId("org.eclipse.ui.edit.findReplace");
        actionFindText.setImageDescriptor(UtilsUIPlugin.getImageDescriptor("icons/clcl16/search.gif"));


        IHandlerService handlerService =getSite().getService(IHandlerService.class);
        handlerService.activateHandler("org.eclipse.ui.edit.findReplace", new ActionHandler(actionFindText));
        
        IActionBars actionBars = getViewSite().getActionBars();
        actionBars.setGlobalActionHandler(ActionFactory.FIND.getId(), actionFindText);
                
        IAction findNextAction = searchControl.findNextAction();
        handlerService.activateHandler("org.eclipse.ui.edit.findNext", new ActionHandler( findNextAction ));
        
        handlerService.activateHandler("org.eclipse.ui.navigate.next", new ActionHandler( getNavigator().getForwardAction()));
        actionBars.setGlobalActionHandler(ActionFactory.NEXT.getId(), getNavigator().getForwardAction());

        handlerService.activateHandler("org.eclipse.ui.navigate.previous", new ActionHandler( getNavigator().getBackwardAction()));
        actionBars.setGlobalActionHandler(ActionFactory.PREVIOUS.getId(), getNavigator().getBackwardAction());
	}

    /**
     * Three columns: image, a message label that fills the width, and a progress bar. The bar has
     * a fixed range of 0 to 100 with selection 50 and is hidden at once.
     */
    private void createInfoBar(Composite partParent) {
        Composite comp = new Composite(partParent, SWT.NONE);
        GridLayout gridLayout = new GridLayout(3, false);
        gridLayout.marginHeight=0;
        gridLayout.marginWidth=5;
        gridLayout.marginTop=0;
        gridLayout.verticalSpacing=0;
        comp.setLayout(gridLayout);
        comp.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        infoImage = new Label(comp, SWT.NONE);
        infoLabel = new Label(comp, SWT.NONE);
        infoLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        progressBar = new ProgressBar(comp, SWT.NONE);
        progressBar.setMinimum(0);
        progressBar.setMaximum(100);
        progressBar.setSelection(50);
        GridData gridData = new GridData();
        progressBar.setLayoutData(gridData);
        hideProgressBar();
    }

    /**
     * The three helpers differ only in the image registry key shown beside the message.
     */
    public void setInfoMessage(String message) {
        setMessageImage("IMG_OBJS_INFO_TSK");
        setMessage(message);
    }
    
    public void setErrorMessage(String message) {
        setMessageImage("IMG_OBJS_ERROR_TSK");
        setMessage(message);
    }
    
    public void setWarningMessage(String message) {
        setMessageImage("IMG_OBJS_WARN_TSK");
        setMessage(message);
    }

    /**
     * Starts disabled; setActionsEnabled turns it on once data is loaded.
     */
    private void createNewTabAction() {
		actionDuplicateView = new Action() {
		    public void run() {
		        createViewDuplicate();
		    }
		};
		actionDuplicateView.setText("Duplicate View"); 
		actionDuplicateView.setToolTipText("Create a copy of current view and activate it"); 
		actionDuplicateView.setImageDescriptor(Activator.getImageDescriptor("icons/add_obj.gif")); 
		actionDuplicateView.setEnabled(false);
	}

	private void fillLocalPullDown(IMenuManager manager) {
		manager.add(actionDuplicateView);
	    manager.add(new Separator());		
        manager.add(actionShowPreferences);
		manager.add(actionFilters);
		manager.add(new Separator());
		manager.add(actionFindText);
	}
	
	private void fillLocalToolBar(IToolBarManager manager) {
		manager.add(actionScrollLock);
		manager.add(actionRefresh);
		manager.add(actionSnapAndDiff);
	    manager.add(new Separator());
	    navigationAdapter.addNavigationActions(manager);
		manager.add(actionShowCallTreeThreads);
		manager.add(actionShowTable);
	    manager.add(new Separator());
	}

	private boolean getAutoRefershFromPreferences() {
        return Activator.getDefault().getPreferenceStore().getBoolean("refresh.auto");
    }

    private IProfViewer getPageMode(int i) {
        return (IProfViewer) modePages.get(i);
    }

    private int getRefreshRateFromPreferences() {
        return Activator.getDefault().getPreferenceStore().getInt("refresh.int");
    }

    /**
     * Copies the selection into a new list. If it is empty, it falls back to the viewer input: a
     * Collection input is returned itself, not copied, any other non-null input becomes a
     * single-element list, and a null input gives an empty list.
     */
    private Collection getSelectionAsList() {
        IStructuredSelection sel = (IStructuredSelection) getViewer().getSelection();
        Collection list = new ArrayList();
        Iterator iter = sel.iterator();
        while (iter.hasNext()) {
            Object element = iter.next();
            list.add(element);
        }
        if (list.size() == 0) {
            Object input = getViewer().getInput();
            if (input instanceof Collection) {
                list = (Collection) input;
            } else {
                if (input == null) {
                    return list;
                }
                list.add(input);
            }
        }
        return list;
    }

    /**
     * Reflects the part listeners rather than widget visibility.
     */
    boolean isVisible() {
        return active;
    }

    /**
     * Reads the navigation frame of the source view and loads it into this view's adapter.
     */
    private void restoreState(ExecutionTimeView view) {
        ContextFrame frame = view.callTreeAdapter.saveState();
        ProfilerTracing.trace("restore state: " + frame);
        callTreeAdapter.restoreState(frame);
    }
    
    /**
     * actionDuplicateView is created first in createActions, so checking it guards against calls
     * before the actions exist. The menu is updated in every case.
     */
    private void setActionsEnabled(boolean en) {
        if (actionDuplicateView != null) {
            actionShowCallTreeInContext.setEnabled(en);
            actionDuplicateView.setEnabled(en);    
            actionShowReverseCallTreeInContext.setEnabled(en);
            actionShowCallGraphInContext.setEnabled(en);
            actionShowTable.setEnabled(en);
            actionShowCallTreeThreads.setEnabled(en);
            actionShowReverseCallTreeTop.setEnabled(en);
            actionSnapAndDiff.setEnabled(en);
            actionRefresh.setEnabled(en);
            actionScrollLock.setEnabled(en);
            actionFindText.setEnabled(en);
            actionFilters.setEnabled(en);
        }
        getViewSite().getActionBars().getMenuManager().update(true);
    }
    
    private void setVisible(boolean b) {
        ProfilerTracing.trace("EVENT:  visible: " + b);
        active = b;
    }

	/**
	 * Returns the first page, in modePages order, whose isApplicable accepts the URI, or null when
	 * none does.
	 */
	private IProfViewer viewerForURI(IProfilerURI dh) {
        Iterator iter = modePages.iterator();
        while (iter.hasNext()) {
            IProfViewer element = (IProfViewer) iter.next();
            if (element.isApplicable(dh)) {
                return element;
            }
        }
        return null;
    }
    
    
	/**
	 * An absolute path under the workspace location has its device and matching leading segments
	 * removed, for example /ws/proj/src/A.java becomes proj/src/A.java. A relative path is looked
	 * up as given, and any other absolute path gives null.
	 */
	public static IResource getWorkspaceFile(IPath fullPath) {
	    IWorkspaceRoot root = getWorkspaceRoot();
	    IPath wsPath = root.getLocation();
	    if (wsPath != null && wsPath.isPrefixOf(fullPath)) {
	        int segments = fullPath.matchingFirstSegments(wsPath);
	        IPath relPath = fullPath.setDevice(null).removeFirstSegments(segments);
	        return root.findMember(relPath);
	    }
	    if (!fullPath.isAbsolute()) {
	        return root.findMember(fullPath);
	    }
	    return null;
	}
	
	/**
	 * Returns null without opening anything when the file is null or there is no active page.
	 */
	public static IEditorPart openInEditor(IFile file, int line, boolean activate) throws PartInitException {
	    if (file != null) {
	        IWorkbenchPage p = getActivePage();
	        if (p != null) {
	            IEditorPart editorPart = IDE.openEditor(p, file, activate);
	            selectAndReveal(editorPart, line);
	            return editorPart;
	        }
	    }
	    return null;
	}
	
	public static void selectAndReveal(IEditorPart part, int line) {
	    if (part instanceof ITextEditor) {
	        try {
	            ITextEditor editor = (ITextEditor) part;
	            IDocument doc = editor.getDocumentProvider().getDocument(editor.getEditorInput());
	            if (doc != null) {
	                line--;
	                editor.selectAndReveal(doc.getLineOffset(line), doc.getLineLength(line));
	            }
	        } catch (BadLocationException e) { /*ignore */ }
	    }
	}
	
	/**
	 * Assumes an active workbench window exists.
	 */
	private static IWorkbenchPage getActivePage() {
	    IWorkbench workbench = PlatformUI.getWorkbench();
	    return workbench.getActiveWorkbenchWindow().getActivePage();
	}
	
	private static IWorkspaceRoot getWorkspaceRoot() {
	    IWorkspace workspace = ResourcesPlugin.getWorkspace();
	    if (workspace != null) {
	        return workspace.getRoot();
	    }
	    return null;
	}

    
    /**
     * The view's session is captured when the event arrives, and the visitor posts its work with
     * asyncExec so the view is only changed on the UI thread. Removing the view's own session
     * forces a reload.
     */
    public void qmodelChange(final IQModelChangeEvent event) {
        final IQSession viewSession = getCurrentUri().getSession();
        try {
            event.getDelta().accept(new QModelSessionDeltaVisitor() {
                public boolean visitRemoved(final IQSession ses, int flags) throws CoreException {
                    ProfilerTracing.trace("EVENT:  " + event);
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            if (ses == viewSession) {
                                refreshAction(true);
                            }
                        }
                    });
                    return false;
                }

                public boolean visitChanged(final IQSession ses, final int flags) throws CoreException {
                    ProfilerTracing.trace("EVENT:  " + event);
                    PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
                        public void run() {
                            // Two flag values reload the view's own session or open the changed
                            // session; the third reloads only the view's own session.
                            if (flags == 16384
                                    || flags == 512) {
                                if (ses == viewSession) {
                                    refreshAction(true);
                                } else {
                                    updateFromSelection(new StructuredSelection(ses));
                                }
                            }
                            if (flags == 65536) {
                                if (ses == viewSession) {
                                    refreshAction(true);
                                }
                            }
                        }
                    });
                    return false;
                }
            }, -1);
        } catch (CoreException e) {
            Activator.getDefault().log(e);
        }
    }
    
    /**
     * Ignores other parts. Closing the primary view resets the duplicate counter, and in every
     * case the view is marked hidden so later refreshes are skipped.
     */
    public void partClosed(final IWorkbenchPart part) {
        if (part != this) {
            return;
        }
        String id = getViewSite().getSecondaryId();
        saveViewPreferences();
        if (id == null) {
            viewCounter = 1;
        }
        setVisible(false);
    }

    public void partActivated(IWorkbenchPartReference partRef) {
    }

    public void partBroughtToTop(IWorkbenchPartReference partRef) {
    }

    /**
     * getPart(false) returns the existing part without restoring it.
     */
    public void partClosed(IWorkbenchPartReference partRef) {
        partClosed(partRef.getPart(false));
    }

    public void partDeactivated(IWorkbenchPartReference partRef) {
    }

    public void partInputChanged(IWorkbenchPartReference partRef) {
    }

    public void partOpened(IWorkbenchPartReference partRef) {
    }

    /**
     * Marks the view as hidden so refreshAction stops scheduling loads.
     */
    public void partHidden(IWorkbenchPartReference partRef) {
        IWorkbenchPart part = partRef.getPart(false);
        if (part == this) {
            setVisible(false);
        }
    }

    /**
     * Showing the primary view reloads without forgetting the cache, so cached data can be reused;
     * duplicates are not reloaded here.
     */
    public void partVisible(IWorkbenchPartReference partRef) {
        IWorkbenchPart part = partRef.getPart(false);
        if (part == this) {
            setVisible(true);
            if (getViewSite().getSecondaryId() == null) {
                refreshAction(false);
            }
        }
    }

}
