/*
 * Eclipse editor that opens a workspace trace log, loads it into an event provider on a background
 * job, and then replaces a load-status form with a split-pane view of the events. init checks the
 * input, registers filter and workspace listeners and may switch perspective. createPartControl
 * builds a stacked UI and starts the load job. Unless the editor is being disposed, the job's
 * completion handler runs finishEventProviderLoad on the display thread, which handles warnings
 * and repair prompts, installs the provider and builds the panes. Fields such as fEventProvider,
 * splitPaneContainer and fSPUIModel stay null until that succeeds, so most methods check them
 * first. dispose waits for a running load, saves the view state and releases panes, provider and
 * listeners.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.editor;

import com.alrarix.tools.ide.SystemProfiler.addressxlator.SPAddressTranslatorPlugin;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.UnmatchedBinariesDialog;
import com.alrarix.tools.ide.SystemProfiler.addressxlator.properties.AddressTranslationUtil;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.core.ITraceNotifyListener;
import com.alrarix.tools.ide.SystemProfiler.core.SystemProfilerCorePlugin;
import com.alrarix.tools.ide.SystemProfiler.core.TraceEventProviderManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.ITraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.filters.TraceFilterManager;
import com.alrarix.tools.ide.SystemProfiler.core.properties.provider.PropertiesProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SaveAsAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManager;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.ITraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.filters.TraceFilterUIManagerListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.search.TraceEventSearchResult;
import com.alrarix.tools.ide.SystemProfiler.ui.search.TraceEventSearchResultPage;
import com.alrarix.tools.ide.addresstranslator.core.ExecutionSignature;
import com.alrarix.tools.utils.ui.licensing.QNXLicenseCheck;

import java.io.File;
import java.util.Map;

import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.jface.dialogs.ProgressIndicator;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.wizard.ProgressMonitorPart;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Layout;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.INavigationHistory;
import org.eclipse.ui.INavigationLocation;
import org.eclipse.ui.INavigationLocationProvider;
import org.eclipse.ui.IPerspectiveDescriptor;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchActionConstants;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.WorkbenchException;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.dialogs.ContainerGenerator;
import org.eclipse.ui.dialogs.SaveAsDialog;
import org.eclipse.ui.forms.widgets.Form;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.part.EditorPart;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;
import org.eclipse.ui.views.properties.IPropertySheetPage;
import org.eclipse.ui.views.properties.tabbed.ITabbedPropertySheetPageContributor;
import org.eclipse.ui.views.properties.tabbed.TabbedPropertySheetPage;

/**
 * Besides being an editor, it supplies navigation history locations, jumps to markers, names the
 * tabbed property contributor, and receives provider notifications through update and
 * dispose(ITraceEventProvider) once finishEventProviderLoad registers it with the provider.
 */
public class SystemProfilerEditor extends EditorPart implements INavigationLocationProvider, IGotoMarker, ITabbedPropertySheetPageContributor, ITraceNotifyListener
{
    /**
     * This property indicates if the editor has finished with it's data load job and is presenting it's data.
     * 
     */
    public static final int PROP_UI_MODEL = 0x2;

    public static final String EDITOR_ID = "com.alrarix.tools.ide.SystemProfiler.ui.editor";
    
    /**
     * Part property holding the string "false" from init and again from dispose, and "true" once
     * finishEventProviderLoad installs a provider.
     */
    public static final String PROVIDER_LOADED_PROPERTY_KEY = "providerLoaded";

    /**
     * fEventFile is assigned in createPartControl and fEventProvider only in
     * finishEventProviderLoad; the provider is disposed and cleared in dispose.
     */
    IFile fEventFile = null;
    ITraceEventProvider fEventProvider = null;

    /**
     * Widgets of the load page built by createStackedUI; dataInformationContainer is the data page
     * that is later added to the same stack and raised over it.
     */
    FormToolkit fFormToolkit = null;
    Form rootForm;
    Composite stackContainer;
    Composite loadInformationContainer;
    ProgressMonitorPart loadProgressMonitor;
    Label diagnosticLabel;
    Composite dataInformationContainer;

    SplitedPanesContainer splitPaneContainer = null;
    SystemProfilerEditorUIModel fSPUIModel = null;
    /**
     * Non-null while a load job is scheduled; the job's done handler clears it on the display
     * thread, and dispose keeps dispatching events until that happens.
     */
    Job fLoaderJob = null;
    /**
     * Set at the start of dispose so that a load finishing afterwards disposes its new provider
     * instead of building UI on a closing editor.
     */
    boolean fIsDisposing = false;

    /**
     * Set by setFocus when focus arrives before a provider exists, so finishEventProviderLoad
     * pushes the provider to the filter manager as soon as it is installed.
     */
    boolean filterManagerNeedsUpdate = false;
    /**
     * The filter this editor treats as its own; setFocus makes it active again in the window, and
     * the filter listener replaces it when filters change.
     */
    ITraceFilterManager.TraceFilterDefinition traceFilter = null;
    ITraceFilterUIManagerListener filterListener = null;
    private IResourceChangeListener resourceChangeListener;
    private IResourceChangeListener markerChangeListener;
    /**
     * Site selection provider from init; createEditorPaneUI later hands the site the split pane
     * container instead.
     */
    ISelectionProvider selectionProvider;

    /**
     * Set when a range marker on the event file changes, cleared by a successful doSave; it feeds
     * isDirty.
     */
    protected boolean markersModified = false;

    /**
     * Rejects inputs that are not workspace files, and files that are not accessible, with
     * PartInitException before any listener is registered, so a failed open leaves nothing
     * registered. setSite must run before the getSite calls further down.
     */
    public void init(IEditorSite site, IEditorInput input) throws PartInitException
    {
        // Starts as "false" so observers never see a loaded state before the load job has
        // completed.
        setPartProperty(PROVIDER_LOADED_PROPERTY_KEY, Boolean.FALSE.toString());

        if (!(input instanceof FileEditorInput)) throw new PartInitException("Editor input must be a workspace file");

        FileEditorInput fileInput = (FileEditorInput) input;
        IFile file = fileInput.getFile();
        if (file == null || !file.isAccessible()) throw new PartInitException("File is not accessible (closed project, deleted file)");

        filterListener = new TraceFilterUIManagerListener()
        {
            public void filterActivated(ITraceFilterManager.TraceFilterDefinition newFilter, ITraceFilterManager.TraceFilterDefinition oldFilter, IWorkbenchWindow window)
            {
                // Adopts the new filter only for events from this editor's window while this
                // editor is the active one; getActiveEditor also returns null until the UI model
                // exists.
                if (getSite().getWorkbenchWindow().equals(window) && getActiveEditor() == SystemProfilerEditor.this)
                {
                    traceFilter = newFilter;
                }
            }

            public void activeFilterLockModified(boolean locked, IWorkbenchWindow window)
            {
                // A change to the lock re-reads the window's active filter, whether or not this
                // editor is the active one.
                if (getSite().getWorkbenchWindow().equals(window))
                {
                    traceFilter = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window);
                }
            }
        };
        ITraceFilterUIManager.INSTANCE.addListener(filterListener);

        resourceChangeListener = new IResourceChangeListener()
        {
            public void resourceChanged(IResourceChangeEvent event)
            {
                try
                {
                    // Walks the post-change delta looking for removal of this editor's file;
                    // returning true lets the visitor descend into child deltas.
                    event.getDelta().accept(new IResourceDeltaVisitor()
                    {
                        public boolean visit(IResourceDelta delta) throws CoreException
                        {
                            IPath fullPath = delta.getFullPath();
                            if (delta.getKind() == IResourceDelta.REMOVED && fullPath != null && fullPath.equals(file.getFullPath()))
                            {
                                // Closing is posted to the display thread because resource
                                // listeners are not called on it; the false argument closes
                                // without asking to save.
                                Display.getDefault().asyncExec(new Runnable()
                                {
                                    public void run()
                                    {
                                        getSite().getPage().closeEditor(SystemProfilerEditor.this, false);
                                    }
                                });
                                // Returning false stops descending below the removed file's delta.
                                return false;
                            }
                            return true;
                        }
                    });
                }
                catch (CoreException e)
                {
                    SystemProfilerCorePlugin.log(e);
                }
            }
        };
        // Registered only for POST_CHANGE events; dispose removes it.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(resourceChangeListener, IResourceChangeEvent.POST_CHANGE);

        // These are EditorPart's own setters; the site has to be in place before getSite is used
        // for the selection provider and the perspective prompt.
        super.setInput(input);
        super.setSite(site);
        setPartName(input.getName());
           
        //TODO: Implement a selection provider interface that does something useful with the selection.
        selectionProvider = new ISelectionProvider()
        {

            public void setSelection(ISelection selection)
            {
            }
            
            public void removeSelectionChangedListener(ISelectionChangedListener listener)
            {
            }
            
            // Always returns a one-element selection holding this editor; listener registrations
            // are ignored, so no selection change is ever reported.
            public ISelection getSelection()
            {
                return new StructuredSelection(SystemProfilerEditor.this);
            }
            
            public void addSelectionChangedListener(ISelectionChangedListener listener)
            {
            }
            
        };
        getSite().setSelectionProvider(selectionProvider);
        
        // Runs last, after the site is set, because the prompt dialog is parented on
        // getSite().getShell().
        performPerspectiveSwitch(site);
    }

    /**
     * Returns quietly when there is no workbench, active window, page or perspective, or when the
     * trace perspective is already showing. A preference value of "prompt" asks, "always"
     * switches, and any other value leaves the perspective as it is.
     */
    private void performPerspectiveSwitch(IEditorSite site)
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null) return;
        IWorkbenchWindow activeWorkbenchWindow = workbench.getActiveWorkbenchWindow();
        if (activeWorkbenchWindow == null) return;

        // check the current perspective
        IWorkbenchPage activePage = activeWorkbenchWindow.getActivePage();
        if (activePage == null) return;

        IPerspectiveDescriptor perspective = activePage.getPerspective();
        if (perspective == null || "com.alrarix.tools.ide.SystemProfiler.ui.perspective.traceperspective".equals(perspective.getId()))
        {
            // already in the default perspective.
            return;
        }

        // see if the default perspective needs to be reset / switched on.
        IPreferenceStore preferenceStore = SystemProfilerUIPlugin.getDefault().getPreferenceStore();
        String preferenceValue = preferenceStore.getString("com.alrarix.tools.ide.SystemProflier.ui.PERSPECTIVESWITCH");
        boolean prompt = "prompt".equals(preferenceValue);
        boolean switchPerspective = "always".equals(preferenceValue);

        if (prompt)
        {
            // Passing the preference store and the same key lets the dialog write the choice back
            // when "Remember my decision" is ticked, so later opens read a fixed answer from the
            // getString call above.
            MessageDialogWithToggle dlg = MessageDialogWithToggle.openYesNoQuestion(getSite().getShell(), "Confirm Perspective Switch",
                    "This type of file is configured to switch to the System Profiler perspective when it opens.\r\n\r\n"
                            + "The System Profiler perspective is designed to support analyzing kernel trace logs."
                            + " It incorporates views for displaying trace events, trace statistics and filters.\r\n\r\n"
                            + "Do you want to switch to this perspective now?", "Remember my decision", false, preferenceStore,
                    "com.alrarix.tools.ide.SystemProflier.ui.PERSPECTIVESWITCH");
            if (dlg.getReturnCode() == IDialogConstants.YES_ID)
            {
                switchPerspective = true;
            }
        }

        if (switchPerspective)
        {
            // change to the default perspective
            try
            {
                // Switches in the window of the site's page; a failure is only logged and the
                // editor still opens.
                workbench.showPerspective("com.alrarix.tools.ide.SystemProfiler.ui.perspective.traceperspective", site.getPage().getWorkbenchWindow());
            }
            catch (WorkbenchException e)
            {
                SystemProfilerUIPlugin.getDefault().log(e);
            }
        }
    }

    /**
     * fEventFile is set even when the licence check fails; in that case only a notice block is
     * created, stackContainer stays null and no load job is started.
     */
    public void createPartControl(Composite parent)
    {

        fEventFile = ((IFileEditorInput) getEditorInput()).getFile();

        if (!QNXLicenseCheck.isValid(parent.getShell(), SystemProfilerCorePlugin.getDefault().getBundle()))
        {
            QNXLicenseCheck.createNoLicensingBlock(parent);
            return;
        }

        // Create and insert an editor pane stack container
        createStackedUI(parent);

        // schedule the event load job and set things in motion
        startEventProviderLoad(loadProgressMonitor, false);
    }

    /**
     * Exposes the protected label and progress indicator of ProgressMonitorPart so createStackedUI
     * can adapt them to the form toolkit's colours.
     */
    class FlatProgressMonitorPart extends ProgressMonitorPart
    {

        public FlatProgressMonitorPart(Composite comp, Layout layout)
        {
            super(comp, layout);
        }

        public Label getLabel()
        {
            return fLabel;
        }

        public ProgressIndicator getProgressIndicator()
        {
            return fProgressIndicator;
        }
    }

    /**
     * Use this to display a message on the placeholder UI to indicate why loading the event file failed
     * 
     * @param text
     */
    protected void setLoadStatusMessage(String text, boolean error)
    {
        // Error text is red and other text black. The label lives on the load page, so it requires
        // createStackedUI to have run and is only seen while that page is the stack's top control.
        if (error)
        {
            diagnosticLabel.setForeground(diagnosticLabel.getDisplay().getSystemColor(SWT.COLOR_RED));
        }
        else
        {
            diagnosticLabel.setForeground(diagnosticLabel.getDisplay().getSystemColor(SWT.COLOR_BLACK));
        }
        diagnosticLabel.setText(text);
    }

    /**
     * Creates a stacked layout with a form on top and the panes container hidden underneath until it's time to show the data
     * 
     * @param parent
     */
    protected void createStackedUI(Composite parent)
    {
        // stackContainer ends up with two children: the load page built here and, after a
        // successful load, dataInformationContainer, which finishEventProviderLoad makes the top
        // control.
        StackLayout stackLayout = new StackLayout();
        stackContainer = new Composite(parent, SWT.NONE);
        stackContainer.setLayout(stackLayout);
        stackContainer.setLayoutData(new GridData(GridData.FILL_BOTH));

        loadInformationContainer = new Composite(stackContainer, SWT.NONE);
        loadInformationContainer.setLayout(new FillLayout());
        fFormToolkit = new FormToolkit(loadInformationContainer.getDisplay());
        // Adapting the containers gives them the toolkit's form background so the load page looks
        // uniform.
        fFormToolkit.adapt(stackContainer);
        fFormToolkit.adapt(loadInformationContainer);
        rootForm = fFormToolkit.createForm(loadInformationContainer);
        rootForm.setText("System Profiler Load Status");
        rootForm.getBody().setLayout(new GridLayout(1, true));

        String labelString = new StringBuilder().append("Loading events from file: ").append(getEditorInput().getName()).toString();
        diagnosticLabel = fFormToolkit.createLabel(rootForm.getBody(), labelString, SWT.NONE);
        diagnosticLabel.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        // Kept in loadProgressMonitor as a ProgressMonitorPart; startEventProviderLoad wraps it so
        // the load job can report progress on this page.
        FlatProgressMonitorPart floadProgressMonitor = new FlatProgressMonitorPart(rootForm.getBody(), new GridLayout(1, true));
        fFormToolkit.adapt(floadProgressMonitor);
        fFormToolkit.adapt(floadProgressMonitor.getLabel(), true, true);
        fFormToolkit.adapt(floadProgressMonitor.getProgressIndicator());
        floadProgressMonitor.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));
        loadProgressMonitor = floadProgressMonitor;

        String buttonString = "Cancel Data Loading";
        Button cancelButton = fFormToolkit.createButton(rootForm.getBody(), buttonString, SWT.NONE);
        cancelButton.setLayoutData(new GridData(GridData.FILL_HORIZONTAL));

        // Binds the button to this monitor so pressing it cancels the monitor.
        loadProgressMonitor.attachToCancelComponent(cancelButton);

        // The load page is shown first; the data page does not exist until finishEventProviderLoad
        // calls createEditorPaneUI.
        stackLayout.topControl = loadInformationContainer;
    }

    /**
     * Called from finishEventProviderLoad with stackContainer as parent, after fEventProvider is
     * set, because the pane container takes the provider in its constructor. If that constructor
     * throws, the error is shown on the load page and splitPaneContainer stays null, so the caller
     * leaves the load page on top.
     */
    protected void createEditorPaneUI(Composite parent)
    {
        // create an information pane in the stack layout just on top of the form
        dataInformationContainer = new Composite(parent, SWT.NONE);
        dataInformationContainer.setLayout(new FillLayout(SWT.HORIZONTAL));

        // Create the splitted panes ui and provide a source of events.
        try
        {
            splitPaneContainer = new SplitedPanesContainer(dataInformationContainer, fEventProvider, fEventFile, getSite().getWorkbenchWindow());
        }
        catch (Exception e)
        {
            setLoadStatusMessage("Problem initializing the editor containers: " + e.getMessage(), true);
            return;
        }
        // The context menu and the site selection provider both need splitPaneContainer, so they
        // come only after the constructor has succeeded.
        createContextMenu();
        getSite().setSelectionProvider(splitPaneContainer);

        // Besides moving focus, setFocus here syncs the trace filter with the provider that is now
        // loaded.
        setFocus();

        registerActions();

        // The UI model must exist before registerNavigationNotifier, which reads its active pane
        // info, and before the snapshot is restored.
        fSPUIModel = new SystemProfilerEditorUIModel(splitPaneContainer);
        registerNavigationNotifier();
        
        SystemProfilerEditorSnapshot snapshot = null;
        try
        {
            // Reads last-state.xml from the file's property folder, as written by dispose; any
            // exception from reading or restoring counts as having no snapshot.
            snapshot = SystemProfilerEditorSnapshot.getSnapshots(getStorageFile(), fEventProvider);
            snapshot.restoreSnapshot(this);
        }
        catch (Exception ex)
        {
            // a missing or unreadable snapshot is routine; start with the default view
            snapshot = null;
        }
        try
        {
            // Sets up a default view and filter only when no snapshot was restored or the restored
            // active pane has no name.
            if (!(snapshot != null && splitPaneContainer.getActiveStack().getPaneInfo().getPaneName() != null))
            {
                // for lkev files, load the threaded timeline
                if("lkev".equals(fEventFile.getFileExtension()))
                {
                    // Files with the lkev extension always start in the LTTTimeline view; other
                    // files use the default pane named in the preferences.
                    splitPaneContainer.getActiveStack().createView("LTTTimeline");
                }else{
                    splitPaneContainer.getActiveStack().createView(
                            SystemProfilerUIPlugin.getDefault().getPreferenceStore()
                                    .getString("com.alrarix.tools.ide.SystemProflier.ui.DEFAULTPANE"));
                }

                IWorkbenchWindow window = getSite().getWorkbenchWindow();
                // A locked active filter is left alone; otherwise a filter named after the file is
                // added, made active, stored in traceFilter and given this provider.
                if (!ITraceFilterUIManager.INSTANCE.isActiveLocked(window))
                {
                    TraceFilterManager.getInstance().addFilter(fEventFile.getName());
                    ITraceFilterUIManager.INSTANCE.setActive(fEventFile.getName(), window);
                    traceFilter = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window);
                    ITraceFilterUIManager.INSTANCE.updateProvider(fEventProvider, getSite().getWorkbenchWindow());
                }
            }

        }
        catch (Exception ex)
        {
            // Any failure while choosing the view or filter is only printed, and the property
            // change below still fires.
            ex.printStackTrace();
        }
        firePropertyChange(PROP_UI_MODEL);
    }

    /**
     * Spawns a job to create an event provider.
     * 
     * @param editorMonitor
     * @param autoRepair
     */
    protected void startEventProviderLoad(final IProgressMonitor editorMonitor, final boolean autoRepair)
    {
        // Requires createStackedUI to have run; stackContainer supplies the display for the
        // on-page monitor and for the done handler.
        final Display display = stackContainer.getDisplay();
        final AccumulatingProgressMonitor accumulatingMonitor = new AccumulatingProgressMonitor(editorMonitor, display);

        final ITraceEventProvider tempEventProvider[] = new ITraceEventProvider[1];
        // Uses the editor itself as the lock, which getAdapter also holds.
        synchronized (this)
        {
            fLoaderJob = new Job("Loading Log File " + fEventFile.getName())
            {
                protected IStatus run(IProgressMonitor monitor)
                {
                    TraceEventProviderManager providerManager = TraceEventProviderManager.getInstance();
                    IProgressMonitor masterMonitor = new ForwardingProgressMonitor(new IProgressMonitor[] { monitor, accumulatingMonitor });
                    try
                    {
                        if (autoRepair)
                        {
                            tempEventProvider[0] = providerManager.getTraceEventProviderAutoRepair(fEventFile, masterMonitor);
                        }
                        else
                        {
                            tempEventProvider[0] = providerManager.getTraceEventProvider(fEventFile, masterMonitor);
                        }
                    }
                    catch (Exception ex)
                    {
                        // An exception is logged and the job ends cancelled; the provider slot
                        // stays null, so finishEventProviderLoad shows the "Unable to extract"
                        // message.
                        SystemProfilerUIPlugin.getDefault().log(ex);
                        return Status.CANCEL_STATUS;
                    }
                    // Otherwise the manager's load status for the provider becomes the job result,
                    // which finishEventProviderLoad checks for errors and warnings.
                    return providerManager.getLoadStatus(tempEventProvider[0]);
                }
            };

            fLoaderJob.addJobChangeListener(new JobChangeAdapter()
            {
                public void done(final IJobChangeEvent event)
                {
                    // Job listeners are called off the UI thread, so the result is handed to the
                    // display thread before any widget is touched.
                    display.asyncExec(new Runnable()
                    {
                        public void run()
                        {
                            // When dispose has started, the new provider is disposed here because
                            // it was never installed; clearing fLoaderJob lets dispose's wait loop
                            // end.
                            if (fIsDisposing)
                            {
                                if (tempEventProvider[0] != null)
                                {
                                    tempEventProvider[0].dispose();
                                }
                                fLoaderJob = null;
                            }
                            else
                            {
                                fLoaderJob = null;
                                finishEventProviderLoad(tempEventProvider[0], event.getResult());
                            }
                        }
                    });
                }
            });
            // A system (non-user) job at interactive priority, so no progress dialog is opened;
            // progress shows on the load page instead.
            fLoaderJob.setPriority(Job.INTERACTIVE);
            fLoaderJob.setUser(false);

            // Scheduling through the site's progress service marks the editor as busy while the
            // job runs; delay 0 starts it at once, and false asks for no half-busy cursor.
            IWorkbenchSiteProgressService siteService = getSite().getAdapter(IWorkbenchSiteProgressService.class);
            siteService.schedule(fLoaderJob, 0, false);
        }
    }

    /**
     * Runs on the display thread. A null provider, or an error status, leaves the load page up
     * with a red message. Warnings are checked child by child and may open dialogs, add notes to
     * the content description or call promptForRepair, which can restart the load. Only while
     * showUI stays true is the provider installed, the panes built and the data page raised.
     */
    protected void finishEventProviderLoad(final ITraceEventProvider newProvider, IStatus jobStatus)
    {
        boolean showUI = true;

        // Nothing to dispose here; the load page simply keeps the message.
        if (newProvider == null)
        {
            setLoadStatusMessage("Unable to extract any data from this log file.", true);
            return;
        }

        // An error status keeps the load page showing with the message, and the provider is
        // disposed without being installed.
        if (jobStatus.getSeverity() == IStatus.ERROR)
        {
            showUI = false;
            newProvider.dispose();
            setLoadStatusMessage("Load Error: " + jobStatus.getMessage(), true);
        }
        else if (jobStatus.getSeverity() == IStatus.WARNING)
        {
            // A single warning is wrapped in a one-element array so both shapes go through the
            // same loop.
            IStatus[] statuses = (jobStatus.isMultiStatus()) ? jobStatus.getChildren() : new IStatus[] { jobStatus };
            StringBuffer additionalContentDescription = new StringBuffer();
            for (IStatus status : statuses)
            {
                // Each child's code selects a handler: 3 shows the auto-discover warning, 4 the
                // unmatched binaries dialog, 1 notes a cancelled load, 2 asks about repair, and
                // any other code appends its message; for example, children with codes 1 and 7 and
                // message "x" yield " (cancelled load) (x)".
                switch (status.getCode())
                {
                    case 3:
                        showAutoDiscoverWarningDialog();
                        break;
                    case 4:
                        showUnmatchedBinariesWarningDialog(newProvider, status);
                        break;
                    case 1:
                        additionalContentDescription.append(" (cancelled load)");
                        break;
                    case 2:
                        // promptForRepair returns false once it has started a reload, which stops
                        // this provider from being installed; the reload's own completion comes
                        // back through this method.
                        showUI = promptForRepair(newProvider, status);
                        if (showUI)
                        {
                            additionalContentDescription.append(" (repair required)");
                        }
                        break;
                    default:
                        additionalContentDescription.append(" (").append(status.getMessage()).append(")");
                }
            }
            if (additionalContentDescription.length() != 0)
            {
                // The notes are appended to the title, for example "run1" becomes "run1 (repair
                // required)".
                setContentDescription(getTitle() + additionalContentDescription.toString());
            }
        }

        if (!showUI)
        {
            return;
        }

        fEventProvider = newProvider;

        setPartProperty(PROVIDER_LOADED_PROPERTY_KEY, Boolean.TRUE.toString());
        
        // With this listener in place, provider updates reach update() and provider disposal
        // reaches dispose(ITraceEventProvider).
        fEventProvider.addTraceNotifyListener(this);
        if (filterManagerNeedsUpdate && fEventProvider != null)
        {
            ITraceFilterUIManager.INSTANCE.updateProvider(fEventProvider, getSite().getWorkbenchWindow());
            filterManagerNeedsUpdate = false;
        }

        createEditorPaneUI(stackContainer);
        // If the Search view already shows trace search results, they go into the new active pane
        // at once; createEditorPaneUI has to run first so fSPUIModel exists.
        ISearchResultViewPart searchResultView = NewSearchUI.getSearchResultView();
        if (searchResultView != null)
        {
            ISearchResultPage page = searchResultView.getActivePage();
            if (page instanceof TraceEventSearchResultPage)
            {
                updateSearchResults(((TraceEventSearchResultPage) page).getSearchResults());
            }
        }

        // The data page is raised only when pane construction succeeded; otherwise the load page
        // stays up with the error that createEditorPaneUI set.
        StackLayout layout = (StackLayout) stackContainer.getLayout();
        if (splitPaneContainer != null)
        {
            layout.topControl = dataInformationContainer;
        }
        stackContainer.layout();
        stackContainer.redraw();

        markerChangeListener = new IResourceChangeListener()
        {
            public void resourceChanged(IResourceChangeEvent event)
            {
                // With includeSubtypes false, only deltas of exactly the range marker type are
                // considered.
                IMarkerDelta[] markerDeltas = event.findMarkerDeltas("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers", false);
                for (IMarkerDelta markerDelta : markerDeltas)
                {
                    if (markerDelta.getResource().equals(fEventFile))
                    {
                        // Marks the editor dirty on the display thread; the break means one
                        // notification per event even when several markers on the file changed.
                        Display.getDefault().asyncExec(new Runnable()
                        {
                            public void run()
                            {
                                markersModified = true;
                                firePropertyChange(IEditorPart.PROP_DIRTY);
                            }
                        });
                        break;
                    }
                }
            }
        };
        // Registered without an event mask, so the default set of workspace change events is
        // delivered; dispose removes it.
        ResourcesPlugin.getWorkspace().addResourceChangeListener(markerChangeListener);
    }

    /**
     * When the dialog returns 0 (Window.OK), each stored execution signature whose process name is
     * a key in the dialog's map gets the mapped value, and all signatures are written back. With
     * the map {a: b}, a signature for process a becomes b, while one for c stays c.
     */
    private void showUnmatchedBinariesWarningDialog(final ITraceEventProvider eventProvider, IStatus status)
    {
        UnmatchedBinariesDialog dlg = new UnmatchedBinariesDialog(getSite().getShell(), status, eventProvider);
        if (dlg.open() == 0)
        {
            Map<String, String> binaryToProcessMap = dlg.getBinaryToProcessMap();
            ExecutionSignature[] executionSignatures = AddressTranslationUtil.getExecutionSignatures(eventProvider.getTraceFile());
            for (ExecutionSignature sig : executionSignatures)
            {
                String name = sig.getExecutable().getProcess();
                String process = binaryToProcessMap.get(name);
                if (process != null)
                {
                    sig.getExecutable().setProcess(process);
                }
            }
            AddressTranslationUtil.storeExecutionSignatures(eventProvider.getTraceFile(), executionSignatures);
        }
    }

    /**
     * Shown only while the boolean preference is true; the toggle state is written back, so
     * clearing the checkbox stops this warning on later opens.
     */
    private void showAutoDiscoverWarningDialog()
    {
        // auto-discover
        IPreferenceStore preferenceStore = SPAddressTranslatorPlugin.getDefault().getPreferenceStore();
        boolean warnCheck = preferenceStore.getBoolean("libraryAutoDiscoverWarning");
        if (warnCheck)
        {
            MessageDialogWithToggle dlg = MessageDialogWithToggle.openWarning(getSite().getShell(), "Address Translation Warning",
                    "Address translation information for libraries set to auto-discover was not discovered by inspecting the log file. "
                    + "You will have to manually set this information.", "Warn me of this issue when opening trace logs", true,
                    preferenceStore, "libraryAutoDiscoverWarning");
            preferenceStore.setValue("libraryAutoDiscoverWarning", dlg.getToggleState());
        }
    }

    /**
     * Yes/No question whose toggle means "remember", plus a checkbox for repairing in place. No
     * preference store is given, so the dialog stores nothing; promptForRepair saves the choices
     * itself. MessageDialogWithToggle maps the standard Yes and No labels to their button ids,
     * which is what promptForRepair compares with YES_ID.
     */
    static class RepairDialog extends MessageDialogWithToggle
    {
        boolean inPlace;

        public RepairDialog(Shell shell, String title, String message, boolean inPlace)
        {
            super(shell, title, null, message, MessageDialog.QUESTION, new String[] { IDialogConstants.YES_LABEL, IDialogConstants.NO_LABEL },
                    0, null, false);
            this.inPlace = inPlace;
        }

        protected Control createCustomArea(Composite parent)
        {
            Composite composite = new Composite(parent, SWT.NONE);
            composite.setLayout(new FillLayout());
            Button inPlaceButton = new Button(composite, SWT.CHECK);
            inPlaceButton.setText("Repair log file in place");
            inPlaceButton.setSelection(inPlace);
            inPlaceButton.addSelectionListener(new SelectionListener(){
                public void widgetDefaultSelected(SelectionEvent e)
                {
                    widgetSelected(e);
                }
                public void widgetSelected(SelectionEvent e)
                {
                    // Keeps inPlace equal to the checkbox, so isRepairInPlace can be read after
                    // the dialog has closed.
                    inPlace = inPlaceButton.getSelection();
                }
            });
            return composite;
        }

        public boolean isRepairInPlace()
        {
            return inPlace;
        }
    };

    /**
     * Prompt the user to fix the issue indicated by the given status object.
     * 
     * @param newProvider
     * @param jobStatus
     * @return false if the log is being reloaded in place and the UI should not be shown yet
     */
    protected boolean promptForRepair(final ITraceEventProvider newProvider, IStatus jobStatus)
    {
        IPreferenceStore store = SystemProfilerUIPlugin.getDefault().getPreferenceStore();
        boolean repair = true;
        // Treated as in place unless the location preference is exactly "notinplace"; "prompt" and
        // unset values start the dialog's checkbox as ticked.
        boolean inPlace = !"notinplace".equals(store
                .getString("com.alrarix.tools.ide.SystemProflier.ui.REPAIRLOCATION"));

        // In headless mode no dialog is shown and the defaults stand: repair is true and the
        // location preference decides whether it is in place.
        if (!SystemProfilerUIPlugin.isEditorHeadless())
        {
            // prompt the user to see where they want it done
            String repairMsg = new StringBuilder().append("Some of the events in this kernel event log are out of order (").append(
                    jobStatus.getMessage()).append("). This is normal.  ").append(
                    "To view the full contents of the log, the events must be sorted.").append("\n\nDo you want to sort the events now?")
                    .toString();

            boolean promptLocation = "prompt".equals(store
                    .getString("com.alrarix.tools.ide.SystemProflier.ui.REPAIRLOCATION"));
            String value = store.getString("com.alrarix.tools.ide.SystemProflier.ui.REPAIRBEHAVIOUR");
            // A fixed "never" or "always" applies only when the location is not "prompt"; for
            // example "always" with location "prompt" still shows the dialog.
            if ("never".equals(value) && !promptLocation)
            {
                repair = false;
            }
            else if ("always".equals(value) && !promptLocation)
            {
                repair = true;
            }
            else
            {
                // ask
                RepairDialog dialog = new RepairDialog(getSite().getShell(), new StringBuilder().append("Repair ").append(fEventFile.getName())
                        .toString(), repairMsg, inPlace);
                dialog.open();
                repair = (dialog.getReturnCode() == IDialogConstants.YES_ID);
                inPlace = dialog.isRepairInPlace();

                // The remember toggle saves both answers; for example Yes with the checkbox
                // cleared stores "always" and "notinplace", so later opens skip the dialog and go
                // straight to the save-as path.
                if (dialog.getToggleState())
                {
                    store.setValue("com.alrarix.tools.ide.SystemProflier.ui.REPAIRBEHAVIOUR",
                            repair ? "always"
                                    : "never");
                    store.setValue("com.alrarix.tools.ide.SystemProflier.ui.REPAIRLOCATION",
                            inPlace ? "inplace"
                                    : "notinplace");
                }
            }
        }

        if (!repair) return true;

        // In-place repair discards the provider just loaded and reruns the load with auto-repair
        // on the same on-page monitor, calling done() on it first. Returning false tells
        // finishEventProviderLoad not to show the discarded provider.
        if (inPlace)
        {
            // run the same load again with auto-repair
            newProvider.dispose();
            loadProgressMonitor.done();
            startEventProviderLoad(loadProgressMonitor, true);
            return false;
        }

        // use a save-as dialog to prompt the user
        SaveAsDialog sadialog = new SaveAsDialog(getSite().getShell());
        sadialog.open();
        // getResult is null when the save-as dialog is cancelled; the unsorted log is then shown.
        final IPath workspacePath = sadialog.getResult();
        if (workspacePath == null) return true;

        // attempt to set up the repaired folder
        ContainerGenerator generator = new ContainerGenerator(workspacePath.removeLastSegments(1));
        IContainer container;
        try
        {
            container = generator.generateContainer(new NullProgressMonitor());
        }
        catch (Exception ex)
        {
            return true;
        }

        // Compared as file-system locations, so choosing the log's own path is handled like an
        // in-place repair.
        final IPath repairFullPath = container.getLocation().append(workspacePath.lastSegment());
        final IPath brokenFullPath = fEventFile.getLocation();

        if (repairFullPath.equals(brokenFullPath))
        {
            newProvider.dispose();
            loadProgressMonitor.done();
            startEventProviderLoad(loadProgressMonitor, true);
            return false;
        }

        final ITraceEventProvider baseProvider = newProvider;
        // A background job writes the sorted copy from the log's location to the chosen one; the
        // editor keeps the provider it has and does not open the copy.
        Job normalizeJob = new Job("Repair Job for " + brokenFullPath.toOSString())
        {
            protected IStatus run(IProgressMonitor monitor)
            {
                return baseProvider.repairFile(brokenFullPath.toOSString(), // from
                        repairFullPath.toOSString(), // to
                        monitor); // progress
            }
        };
        normalizeJob.setPriority(Job.LONG);
        normalizeJob.setUser(false);
        normalizeJob.schedule();
        return true;
    }

    /**
     * Does nothing when there is no UI model or active pane. Only the pane info active at this
     * moment is observed: each of its events whose type has bit 2 or bit 4 set records the current
     * place in the page's navigation history, which asks this editor for a location through
     * createNavigationLocation. A type of 2 or 6 is recorded, while 1 or 8 is not.
     */
    protected void registerNavigationNotifier()
    {
        PaneInfo info = (fSPUIModel != null) ? fSPUIModel.getActivePaneInfo() : null;
        if (info == null) return;
        info.addListener(new IPaneInfoListener()
        {
            public void infoChanged(PaneInfoEvent e)
            {
                int mask = 0;
                mask |= 4;
                mask |= 2;
                if ((e.type & mask) != 0)
                {
                    INavigationHistory navhistory = getEditorSite().getPage().getNavigationHistory();
                    navhistory.markLocation(SystemProfilerEditor.this);
                }
            }
        });
    }

    /**
     * Focus goes to the active pane stack when panes exist, otherwise to the data container. Then
     * the filter is synced: the first time, the window's active filter is adopted; after that,
     * this editor's own filter is made active again, so moving between editors brings back each
     * one's filter. Without a provider the provider update is deferred through
     * filterManagerNeedsUpdate.
     */
    public void setFocus()
    {
        if (splitPaneContainer != null)
        {
            splitPaneContainer.setSelection(new StructuredSelection(this));
            splitPaneContainer.getActiveStack().setFocus(true);
        }
        else if (dataInformationContainer != null)
        {
            dataInformationContainer.setFocus();
        }

        IWorkbenchWindow window = getSite().getWorkbenchWindow();

        if (traceFilter == null)
        {
            traceFilter = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window);
        }
        else
        {
            ITraceFilterUIManager.INSTANCE.setActive(traceFilter.getName(), window);
            traceFilter = ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(window);
        }

        if (fEventProvider != null)
        {
            ITraceFilterUIManager.INSTANCE.updateProvider(fEventProvider, getSite().getWorkbenchWindow());
        }
        else
        {
            filterManagerNeedsUpdate = true;
        }
    }

    public ITraceFilterManager.TraceFilterDefinition getTraceFilter()
    {
        return traceFilter;
    }

    public boolean isSaveAsAllowed()
    {
        return true;
    }

    /**
     * Uses the timeline adapter from getAdapter, which this class always creates, and the filter
     * object of the window's active trace filter.
     */
    public void doSaveAs()
    {
        ITimelineEditor timelineEditor = (ITimelineEditor) getAdapter(ITimelineEditor.class);
        if (timelineEditor != null)
        {
            SaveAsAction action = new SaveAsAction(timelineEditor, ITraceFilterUIManager.INSTANCE.getActiveTraceFilter(
                    getSite().getWorkbenchWindow()).getFilter());
            action.run();
        }
    }

    /**
     * Dirty when a range marker on the file changed since the last successful save or the provider
     * has unwritten changes; it is never dirty before a provider is loaded.
     */
    public boolean isDirty()
    {

        if (fEventProvider != null)
        {
            return markersModified || fEventProvider.hasUnwrittenChanges();
        }
        return false;
    }

    /**
     * On failure an error dialog is shown and markersModified is kept, so the editor stays dirty;
     * without a provider nothing happens.
     */
    public void doSave(IProgressMonitor monitor)
    {

        if (fEventProvider != null)
        {
            IStatus saveStatus = fEventProvider.saveChanges(monitor);
            if (!saveStatus.isOK())
            {
                MessageDialog.openError(getSite().getShell(), "Unable to save", "Unable to save trace file: " + saveStatus.getMessage());
            }
            else
            {
                markersModified = false;
                firePropertyChange(IEditorPart.PROP_DIRTY);
            }
        }

    }

    /**
     * The marker is applied with the model returned now, if any, and also from modelAvailable
     * whenever getUIModel calls that listener.
     */
    public void gotoMarker(final IMarker marker)
    {
        SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(this,
                new SystemProfilerEditorUIModel.ISystemProfilerEditorUIModelListener()
                {
                    public void modelAvailable(IWorkbenchPart part, SystemProfilerEditorUIModel lmodel)
                    {
                        gotoMarker(marker, lmodel);
                    }
                });
        if (model != null)
        {
            gotoMarker(marker, model);
        }
    }

    /**
     * Moves to the cycles represented by the given marker's attributes.
     * Range markers use their start and end cycle attributes, trace search
     * markers use their event cycle attribute.
     * 
     * @param marker
     */
    protected void gotoMarker(final IMarker marker, final SystemProfilerEditorUIModel model)
    {
        PaneInfo info = (model != null) ? model.getActivePaneInfo() : null;
        if (info == null) return;
        long startCycle, endCycle;
        try
        {
            if (marker.isSubtypeOf("com.alrarix.tools.ide.SystemProfiler.ui.rangeMarkers"))
            {
                startCycle = Long.parseLong((String) marker.getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.startcycle"), 16);
                endCycle = Long.parseLong((String) marker.getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.endcycle"), 16);
            }
            else if (marker.isSubtypeOf("com.alrarix.tools.ide.SystemProfiler.ui.tracesearch"))
            {
                startCycle = Long.parseLong((String) marker.getAttribute("com.alrarix.tools.ide.SystemProfiler.ui.marker.eventcycle"), 16);
                endCycle = startCycle;
            }
            else
            {
                return;
            }
        }
        catch (Exception ex)
        {
            return;
        }
        if (startCycle != endCycle)
        {
            info.setCycles(startCycle, endCycle);
        }
        else
        {
            // The event accessor is moved only when the cycle lies outside the pane's window
            // (start, end]: with a pane showing 100 to 200, cycle 150 is just selected, while 100
            // or 250 is first moved to.
            if (startCycle <= info.getStartCycle() || startCycle > info.getEndCycle())
            {
                info.getEventAccessor().gotoCycle(startCycle);
            }
            info.getTimeRangeSelection().setSelection(startCycle, startCycle);
        }
    }

    /**
     * QNX specific implementation of MenuManager that only inserts items known to be in the com.alrarix namespace.
     * Prevents other plugins that may extend the org.eclipse.ui.menus extension point for existing menus from adding
     * items to this menu.
     */
    public class QNXContributionMenuManager extends MenuManager
    {
        /**
         * Detached manager returned by findMenuUsingPath for paths outside the plugin's namespace;
         * the three insert overrides drop it by identity so it never becomes a child of this menu.
         */
        private final MenuManager BOGUS_MENU_MANAGER = new MenuManager();

        public void insert(int index, IContributionItem item)
        {
            if (BOGUS_MENU_MANAGER == item) return;
            super.insert(index, item);
        }

        public void insertAfter(String ID, IContributionItem item)
        {
            if (BOGUS_MENU_MANAGER == item) return;
            super.insertAfter(ID, item);
        }

        public void insertBefore(String ID, IContributionItem item)
        {
            if (BOGUS_MENU_MANAGER == item) return;
            super.insertBefore(ID, item);
        }

        public void prependToGroup(String groupName, IContributionItem item)
        {
            if (BOGUS_MENU_MANAGER == null) return;
            super.prependToGroup(groupName, item);
        }

        /**
         * Only items whose id starts with com.alrarix.tools, or the additions group, get in. Items
         * with a null id are always refused.
         */
        protected boolean allowItem(IContributionItem itemToAdd)
        {
            if ((itemToAdd.getId() != null && itemToAdd.getId().startsWith("com.alrarix.tools"))
                    || (itemToAdd.getId() != null && itemToAdd.getId().equals(IWorkbenchActionConstants.MB_ADDITIONS))) return true;
            return false;
        }

        /**
         * Any path not containing com.alrarix.tools resolves to a detached manager, so contributions
         * aimed at it collect there and are never shown. The insert overrides keep that detached
         * manager out of the real menu.
         */
        public IMenuManager findMenuUsingPath(String path)
        {
            if (path != null && path.lastIndexOf("com.alrarix.tools") != -1)
            {
                return super.findMenuUsingPath(path);
            }
            else
            {
                return BOGUS_MENU_MANAGER;
            }
        }
    }

    /**
     * Called only from createEditorPaneUI after splitPaneContainer exists, since the menu is
     * attached to dataInformationContainer and to the panes. With remove-all-when-shown the menu
     * is rebuilt on every show: start marker, pane items, end separator, end marker, then the
     * additions group that allowItem admits. Registering it with the site lets other menu
     * contributions target it, while the filtering manager limits which ones get in.
     */
    protected void createContextMenu()
    {

        MenuManager menuMgr = new QNXContributionMenuManager();
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener()
        {
            public void menuAboutToShow(IMenuManager mgr)
            {
                mgr.add(new GroupMarker("com.alrarix.tools.ide.SystemProfiler.ui.speditor-start"));

                if (splitPaneContainer != null)
                {
                    splitPaneContainer.fillMenu(mgr);
                }
                
                // Add an end separator at the end of the menu
                Separator item = new Separator()
                {
                    // A no-argument Separator has a null id, which allowItem refuses; this id lets
                    // the separator pass the namespace check.
                    public String getId()
                    {

                        return "com.alrarix.tools.ide.SystemProfiler.ui.editorEndSeparator";
                    }

                };
                mgr.add(item);
                mgr.add(new GroupMarker("com.alrarix.tools.ide.SystemProfiler.ui.speditor-end"));
                mgr.add(new GroupMarker(IWorkbenchActionConstants.MB_ADDITIONS));

            }
        });
        Menu menu = menuMgr.createContextMenu(dataInformationContainer);
        dataInformationContainer.setMenu(menu);
        splitPaneContainer.setMenu(menu);
        getSite().registerContextMenu(menuMgr, splitPaneContainer);
    }

    /**
     * Returns the active editor only when it is of this type and its UI model exists, that is
     * after loading has finished; a missing workbench, window or page gives null.
     */
    public static SystemProfilerEditor getActiveEditor()
    {
        IWorkbench workbench = PlatformUI.getWorkbench();
        if (workbench == null) return null;
        IWorkbenchWindow window = workbench.getActiveWorkbenchWindow();
        if (window == null) return null;
        IWorkbenchPage page = window.getActivePage();
        if (page == null) return null;
        IEditorPart part = page.getActiveEditor();
        if (part != null && part instanceof SystemProfilerEditor)
        {
            SystemProfilerEditor editor = (SystemProfilerEditor) part;
            SystemProfilerEditorUIModel model = SystemProfilerEditorUIModel.getUIModel(editor);
            return (model == null) ? null : editor;
        }
        return null;
    }

    ITimelineEditor fCachedTimelineEditor = null;

    /**
     * Because isAssignableFrom is used, a request for a supertype such as Object also matches the
     * first branch and receives the timeline adapter. The UI model and provider are null until
     * loading finishes, and a new property page is built for each request; all other types go to
     * EditorPart.
     */
    public synchronized Object getAdapter(Class adapter)
    {
        if (adapter.isAssignableFrom(ITimelineEditor.class))
        {
            if (fCachedTimelineEditor == null)
            {
                // Created once and reused until dispose clears it.
                fCachedTimelineEditor = new SystemProfilerITimelineEditorAdapter(this);
            }
            return fCachedTimelineEditor;
        }
        else if (adapter.isAssignableFrom(SystemProfilerEditorUIModel.class))
        {
            return fSPUIModel;
        }
        else if (adapter.isAssignableFrom(ITraceEventProvider.class))
        {
            return fEventProvider;
        }
        else if (adapter.equals(IPropertySheetPage.class))
        {
            return new TabbedPropertySheetPage(this);
        }
        return super.getAdapter(adapter);
    }

    public ITraceEventProvider getTraceEventProvider()
    {
        return fEventProvider;
    }

    /**
     * Order matters: mark disposing so a finishing load discards its provider, wait for the load
     * job, save the snapshot while the panes still exist, then dispose panes, form, toolkit and
     * provider, and unregister listeners. Most steps sit in their own try block so one failure
     * does not skip the rest.
     */
    public void dispose()
    {
        setPartProperty(PROVIDER_LOADED_PROPERTY_KEY, Boolean.FALSE.toString());
        fIsDisposing = true;
        getSite().setSelectionProvider(null);

        // cancel any editor load
        if (fLoaderJob != null)
        {
            fLoaderJob.cancel();
            // fLoaderJob is cleared only by the done runnable posted to the display thread, so the
            // loop keeps dispatching display events until that runnable has run.
            while (fLoaderJob != null)
            {
                while (Display.getDefault().readAndDispatch());
                try
                {
                    Display.getDefault().wait(100);
                }
                catch (Exception ex)
                {
                    // ignore
                }
            }
        }

        PaneInfo info = null;
        if (splitPaneContainer != null)
        {
            if (splitPaneContainer.getActiveStack() != null)
            {
                info = splitPaneContainer.getActiveStack().getPaneInfo();
            }
        }
        if (info != null)
        {
            try
            {
                // Saved under the name "last-state" to the same file that createEditorPaneUI reads
                // on the next open.
                SystemProfilerEditorSnapshot snapshot = new SystemProfilerEditorSnapshot(this, "last-state");
                snapshot.serializeSnapshot(getStorageFile());
            }
            catch (Exception e)
            {
                SystemProfilerCorePlugin.log("Can't store editor snapshot");
            }

        }
        try
        {
            // Saves the active pane's element states to its resource; any failure, including
            // having no panes at all, is ignored.
            splitPaneContainer.getActiveStack().getPaneInfo().getElementsStates().save(info.getResource(), true);
        }
        catch (Exception e)
        {
        }

        try
        {
            splitPaneContainer.dispose();
        }
        catch (Exception ex)
        {
            // ignore
        }
        splitPaneContainer = null;

        try
        {
            rootForm.dispose();
        }
        catch (Exception ex)
        {
            // ignore
        }
        rootForm = null;

        try
        {
            fFormToolkit.dispose();
        }
        catch (Exception ex)
        {
            // ignore
        }
        fFormToolkit = null;

        if (fEventProvider != null)
        {
            // Stops provider notifications before the provider is disposed.
            fEventProvider.removeTraceNotifyListener(this);
        }
        try
        {
            fEventProvider.dispose();
        }
        catch (Exception ex)
        {
            // do nothing
        }
        fEventProvider = null;

        if (filterListener != null)
        {
            ITraceFilterUIManager.INSTANCE.removeListener(filterListener);
        }

        IWorkspace workspace = ResourcesPlugin.getWorkspace();
        if (workspace != null)
        {
            if (resourceChangeListener != null)
            {
                workspace.removeResourceChangeListener(resourceChangeListener);
            }
            if (markerChangeListener != null)
            {
                workspace.removeResourceChangeListener(markerChangeListener);
            }
        }

        fSPUIModel = null;
        fCachedTimelineEditor = null;
        super.dispose();
    }
    
    /**
     * Resolves last-state.xml inside the property storage folder of the event file; used by both
     * the snapshot save in dispose and the restore in createEditorPaneUI.
     */
    protected File getStorageFile()
    {
        IPath path = PropertiesProvider.getPropertyStorageFolder(fEventFile);
        path = path.append("last-state.xml");
        return new File(path.toOSString());
    }
    
    /**
     * Returns the {@link SystemProfilerEditorNavigationLocation} type.
     */
    public INavigationLocation createEmptyNavigationLocation()
    {
        return new SystemProfilerEditorNavigationLocation(this);
    }

    /**
     * Returns null until the panes exist; otherwise the new location captures the current view
     * state so the history can return to it.
     */
    public INavigationLocation createNavigationLocation()
    {
        if (splitPaneContainer == null) return null;

        SystemProfilerEditorNavigationLocation location = new SystemProfilerEditorNavigationLocation(this);
        location.takeSnapshot();
        return location;
    }

    /**
     * Activates the editor's key binding context; without a context service nothing is activated.
     */
    protected void registerActions()
    {
        IContextService service = getSite().getService(IContextService.class);
        if (service == null) return;

        service.activateContext("com.alrarix.tools.ide.SystemProfiler.ui.context.editor");
    }

    /**
     * This id ties the TabbedPropertySheetPage built in getAdapter to the tabs and sections
     * contributed under it.
     */
    public String getContributorId()
    {
        return "com.alrarix.tools.ide.SystemProfiler.ui.tabbedProperties";
    }

    public void change(ITraceEventProvider provider, boolean stopped)
    {
    }

    /**
     * The provider announcing its own disposal runs this editor's full dispose sequence.
     */
    public void dispose(ITraceEventProvider provider)
    {
        dispose();
    }

    /**
     * Only a mask of exactly 1 or 2 refires the dirty state so isDirty is read again; a combined
     * mask such as 3, or any other value, is ignored.
     */
    public void update(ITraceEventProvider provider, Object what, int mask)
    {
        switch (mask)
        {
            case 1:
            case 2:
                firePropertyChange(IEditorPart.PROP_DIRTY);
                break;
        }
    }

    /**
     * Ignored until the UI model and an active pane exist; finishEventProviderLoad calls it right
     * after building the panes.
     */
    public void updateSearchResults(TraceEventSearchResult results)
    {
        if (fSPUIModel != null && fSPUIModel.getActivePaneInfo() != null)
        {
            fSPUIModel.getActivePaneInfo().updateSearchResults(results);
        }
    }

}
