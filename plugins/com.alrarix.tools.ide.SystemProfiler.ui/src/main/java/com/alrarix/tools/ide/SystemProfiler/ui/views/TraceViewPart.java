package com.alrarix.tools.ide.SystemProfiler.ui.views;

import com.alrarix.tools.ide.SystemProfiler.core.ITraceEventProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.ITraceEventUIManagerRegistry;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.ISplitedPanesListener;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesContainer;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditorUIModel;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfo;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent;

import java.lang.reflect.InvocationTargetException;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StackLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.part.IContributedContentsView;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.progress.IWorkbenchSiteProgressService;

/**
 * Base for trace views. It tracks the "current" editor, the most recently activated
 * SystemProfilerEditor with a UI model, and the "target" editor whose data the view shows. In
 * synchronized mode both are the same. Contents sit in a stack that swaps to a warning when the
 * trace is unsupported.
 */
public abstract class TraceViewPart extends ViewPart implements IPaneInfoListener, ISplitedPanesListener, IContributedContentsView {

    public static final int TRACE_VIEW_SYNCHORNIZED = 0;
    public static final int TRACE_VIEW_SNAPSHOT     = 1;

    private int             fTraceViewType          = TRACE_VIEW_SYNCHORNIZED;

    private IPartListener   fPartListener;

    private SystemProfilerEditor
                            fCurrentEditor;
    private SystemProfilerEditor
                            fTargetEditor;

    /**
     * Stays false through init, so editor changes found while the part is being created do not
     * call the subclass hooks.
     */
    private boolean         fAllowNotification      = false;

    PaneInfo                fCurrentPaneInfo;
    SplitedPanesContainer   fSplitedPanesContainer;
    StackLayout             stack;
    Composite               warningComposite;
    Composite               viewComposite;
    Composite               stackedComposite;

    class EditorPartListener implements IPartListener {

        protected boolean isSystemProfilerEditor( IWorkbenchPart part ) {

            if( !( part instanceof SystemProfilerEditor ) ) {
                return false;
            }
            return true;
        }

        public void partActivated( IWorkbenchPart part ) {

            SystemProfilerEditor inputEditor;
            SystemProfilerEditor currentEditor;

            if( !isSystemProfilerEditor( part ) ) {
                return;
            }

            currentEditor = getCurrentEditor();
            // Reactivating the editor that is already current is ignored.
            if( currentEditor != null && part.equals( currentEditor ) ) {
                //Current editor already set do nothing
                return;
            }

            {
                // By default if function returns a model then setCurrentEditor is called
                SystemProfilerEditorUIModel.ISystemProfilerEditorUIModelListener listener;

                // Used when the model is not ready yet. Once it arrives, the editor becomes
                // current only if it is still the active editor, so a late model cannot override a
                // newer activation.
                listener = new SystemProfilerEditorUIModel.ISystemProfilerEditorUIModelListener() {

                    public void modelAvailable( IWorkbenchPart sppart, SystemProfilerEditorUIModel model ) {

                        IWorkbenchPart activePart;

                        activePart = getSite().getPage().getActiveEditor();
                        if( activePart == null ) {
                            return;
                        }
                        if( activePart.equals( sppart ) ) {
                            setCurrentEditor( (SystemProfilerEditor) sppart );
                        }
                    }
                };
                if( SystemProfilerEditorUIModel.getUIModel( part, listener ) != null ) {
                    inputEditor = (SystemProfilerEditor) part;
                    setCurrentEditor( inputEditor );
                }
            }
        }

        public void partOpened( IWorkbenchPart part ) {

            //Nothing to process here
        }

        public void partBroughtToTop( IWorkbenchPart part ) {

            //Nothing to process here
        }

        public void partDeactivated( IWorkbenchPart part ) {

            //Nothing to process here either
        }

        public void partClosed( IWorkbenchPart part ) {

            SystemProfilerEditor currentEditor;
            SystemProfilerEditor targetEditor;

            if( !isSystemProfilerEditor( part ) ) {
                return;
            }

            currentEditor = getCurrentEditor();
            // Both references are cleared separately, because in snapshot mode the target can be a
            // different closed editor.
            if( currentEditor != null && part.equals( currentEditor ) ) {
                //Make sure we don't try to set current back
                setCurrentEditor( null );
            }
            targetEditor = getTargetEditor();
            if( targetEditor != null && part.equals( targetEditor ) ) {
                //Make sure we don't leave target editor set to the closed editor
                setTargetEditor( null );
            }
        }
    }

    protected void currentEditorChanged( SystemProfilerEditor newCurrentEditor ) {

        //Override as desired
    }

    protected void targetEditorChanged( SystemProfilerEditor newTargetEditor ) {

        //Override as desired
    }

    /**
     * @param newCurrentEditor
     *            The active editor which holds trace data
     */
    protected void setCurrentEditor( SystemProfilerEditor newCurrentEditor ) {

        // Order: store, notify, then push to the target in synchronized mode only. In snapshot
        // mode the target stays unchanged. The stack is then re-evaluated.
        fCurrentEditor = newCurrentEditor;
        if( fAllowNotification ) {
            currentEditorChanged( fCurrentEditor );
        }
        if( getTraceViewType() == TRACE_VIEW_SYNCHORNIZED ) {
            setTargetEditor( fCurrentEditor );
        }
        // The warning or content choice follows the current editor's provider, not the target's.
        resetStack();
    }

    /**
     * @param newTargetEditor
     *            The trace data editor which this view is currently using to present its
     *            information. Note that if setTraceViewType is set to synchronized then this
     *            should be the same as the current editor
     */
    protected void setTargetEditor( SystemProfilerEditor newTargetEditor ) {

        // Every target change also rewrites the description line and re-evaluates the stack.
        fTargetEditor = newTargetEditor;
        if( fAllowNotification ) {
            targetEditorChanged( fTargetEditor );
        }
        updateContentDescription();
        resetStack();
    }

    /**
     * @return Most important editor to this view since most views will reside in a series of
     *         editor pages this has to be the topmost. This value can conflict with that of
     *         getTargetEditor() if the view is locked to a trace editor
     */
    protected SystemProfilerEditor getCurrentEditor() {

        return fCurrentEditor;
    }

    /**
     * @return The editor we are focusing on. In synchronized mode this is the same as the
     *         current editor
     */
    protected SystemProfilerEditor getTargetEditor() {

        return fTargetEditor;
    }

    /**
     * @return The timeline editor instance associated to a target trace editor
     */
    protected ITimelineEditor getTargetTimelineEditor() {

        ITimelineEditor tlEditor;
        SystemProfilerEditor editor;

        editor = getTargetEditor();
        if( editor == null ) {
            return null;
        }
        tlEditor = (ITimelineEditor) editor.getAdapter( ITimelineEditor.class );
        return tlEditor;
    }

    /**
     * @return The trace event provider instance associated to the target trace editor
     */
    protected ITraceEventProvider getTargetTraceEventProvider() {

        ITraceEventProvider provider;
        SystemProfilerEditor editor;

        editor = getTargetEditor();
        if( editor == null ) {
            return null;
        }

        provider = (ITraceEventProvider) editor.getAdapter( ITraceEventProvider.class );
        return provider;
    }

    /**
     * @return The trace event provider instance associated to the current trace editor
     */
    protected ITraceEventProvider getCurrentTraceEventProvider() {

        ITraceEventProvider provider;
        SystemProfilerEditor editor;

        editor = getCurrentEditor();
        if( editor == null ) {
            return null;
        }

        provider = (ITraceEventProvider) editor.getAdapter( ITraceEventProvider.class );
        return provider;
    }

    /**
     * @return The trace editor UI model
     */
    protected SystemProfilerEditorUIModel getTargetUIModel() {

        SystemProfilerEditorUIModel model;

        model = SystemProfilerEditorUIModel.getUIModel( getTargetEditor() );
        return model;
    }

    /**
     * Produces for example "Data of trace.kev : extra". With no target the description is empty.
     * The ": extra" part appears only when getExtraContentDetails is not null.
     */
    protected void updateContentDescription() {

        StringBuffer buffer;
        SystemProfilerEditor editor;

        buffer = new StringBuffer();
        editor = getTargetEditor();
        if( editor != null ) {
            String extra;

            buffer.append( getContentDetailsPrefix() );
            buffer.append( " " );
            buffer.append( editor.getPartName() );
            extra = getExtraContentDetails();
            if( extra != null ) {
                buffer.append( " : " );
                buffer.append( extra );
            }
        }
        setContentDescription( buffer.toString() );
    }

    protected String getContentDetailsPrefix() {

        return "Data of";
    }

    protected String getExtraContentDetails() {

        return null;
    }

    /**
     * @param type
     *            Default is TRACE_VIEW_SYNCHORNIZED, which means that whenever the current
     *            trace editor is switched the view will be as well. The other option is
     *            TRACE_VIEW_SNAPSHOT which keeps the view data consistent with the active
     *            editor at the time of selection regardless of changes to that editor
     */
    protected void setTraceViewType( int type ) {

        // Unknown values are ignored and leave the mode unchanged. Reassigning the editors to
        // themselves re-runs notification, description and stack updates under the new mode.
        switch( type ) {
            case TRACE_VIEW_SYNCHORNIZED :
                fTraceViewType = type;
                //Rediscover current data & condition
                setCurrentEditor( getCurrentEditor() );
                break;
            case TRACE_VIEW_SNAPSHOT :
                fTraceViewType = type;
                setCurrentEditor( getCurrentEditor() );
                setTargetEditor( getTargetEditor() );
                break;
            default :
                break;
        }
    }

    /**
     * @return type of view indicating if the view is synchronized with the current trace event
     *         provider
     */
    protected int getTraceViewType() {

        return fTraceViewType;
    }

    public void init( IViewSite site ) throws PartInitException {

        // super.init must run first so getViewSite is available. The part listener is registered
        // before the active editor is scanned, so no activation is missed.
        super.init( site );
        fPartListener = new EditorPartListener();
        getViewSite().getPage().addPartListener( fPartListener );
        // Goes through partActivated, so the editor already open is handled by the same rules as a
        // later activation.
        findActiveEditor();
        //Set after processing the active editor so it sends no notifications
        fAllowNotification = true;
    }

    private void findActiveEditor() {

        IEditorPart part;

        part = getSite().getPage().getActiveEditor();
        if( part == null ) {
            return;
        }
        if( part instanceof SystemProfilerEditor == false ) {
            return;
        }
        fPartListener.partActivated( part );
    }

    /**
     * Runs the worker in a background job. A worker failure is reported through the job's error
     * status and an interruption cancels the job. The updater then runs asynchronously on the UI
     * thread.
     */
    protected Job runRefreshJob( IRunnableWithProgress worker, final Runnable updater ) {

        Job j;

        j = new Job( getTitle() ) {

            protected IStatus run( IProgressMonitor monitor ) {

                try {
                    worker.run( monitor );
                }
                catch( InterruptedException e ) {
                    return Status.CANCEL_STATUS;
                }
                catch( Exception e ) {
                    // Failures are reported in the job status; the updater still runs when the job is done
                    Throwable cause = e instanceof InvocationTargetException && e.getCause() != null ? e.getCause() : e;
                    return new Status( IStatus.ERROR, SystemProfilerUIPlugin.getDefault().getBundle().getSymbolicName(), IStatus.ERROR, "Refresh failed", cause );
                }
                return new Status( Status.OK, SystemProfilerUIPlugin.getDefault().getBundle().getSymbolicName(), Status.OK, "Finished", null );
            }
        };

        j.addJobChangeListener( new JobChangeAdapter() {

            public void done( IJobChangeEvent event ) {

                Shell shell;

                shell = getSite().getShell();
                // Skips the UI update if the window closed while the job ran.
                if( shell.isDisposed() ) {
                    return;
                }
                shell.getDisplay().asyncExec( new Runnable() {

                    public void run() {

                        updater.run();
                    }
                } );
            }
        } );
        IWorkbenchSiteProgressService siteService = getSite().getAdapter( IWorkbenchSiteProgressService.class );

        // Scheduled with no delay and a half-busy cursor through the view site's progress service.
        siteService.schedule( j, 0, true /* use the half-busy cursor */);
        return j;
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.WorkbenchPart#dispose()
     */
    public void dispose() {

        // Passing null detaches this view from any pane info or split-pane container it still
        // listens to.
        getViewSite().getPage().removePartListener( fPartListener );
        updatePaneInfoListener( null );
        updateSplitPaneListener( null );
        super.dispose();
    }

    public Object getAdapter( Class adapter ) {

        ITraceEventProvider provider;

        // isAssignableFrom is true for SystemProfilerEditor and any of its supertypes, such as
        // Object, so those requests return the target editor. With no target, the request falls
        // through to super.
        if( adapter.isAssignableFrom( SystemProfilerEditor.class ) ) {
            SystemProfilerEditor targetEditor;

            targetEditor = getTargetEditor();
            if( targetEditor != null ) {
                return targetEditor;
            }
        }
        else if( adapter.isAssignableFrom( ITraceEventProvider.class ) ) {

            provider = getTargetTraceEventProvider();
            if( provider != null ) {
                return provider;
            }
        }
        return super.getAdapter( adapter );
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.ui.panes.IPaneInfoListener#infoChanged(com.alrarix.tools.ide.SystemProfiler.ui.panes.PaneInfoEvent)
     */
    public void infoChanged( PaneInfoEvent e ) {

        //Do nothing by default
    }

    /* (non-Javadoc)
     * @see com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.ISplitedPanesListener#splitedPanesChanged(com.alrarix.tools.ide.SystemProfiler.ui.editor.SplitedPanesContainer.SplitedPanesEvent)
     */
    public void splitedPanesChanged( SplitedPanesEvent e ) {

        //Do nothing by default
    }

    /**
     * Detaches from the old source before attaching to the new one, so the view listens to at most
     * one PaneInfo.
     */
    protected void updatePaneInfoListener( PaneInfo info ) {

        if( fCurrentPaneInfo != null ) {
            fCurrentPaneInfo.removeListener( this );
        }
        fCurrentPaneInfo = info;
        if( fCurrentPaneInfo != null ) {
            fCurrentPaneInfo.addListener( this );
        }
    }

    protected void updateSplitPaneListener( SplitedPanesContainer container ) {

        if( fSplitedPanesContainer != null ) {
            fSplitedPanesContainer.removeListener( this );
            fSplitedPanesContainer = null;
        }
        fSplitedPanesContainer = container;
        if( fSplitedPanesContainer != null ) {
            fSplitedPanesContainer.addListener( this );
        }
    }

    /**
     * Builds a stack holding a warning label and the content composite. Subclasses fill the
     * returned content composite.
     */
    protected Composite createViewContents( Composite parent ) {

        GridData gd;
        Label warning;

        stackedComposite = new Composite( parent, SWT.NONE );
        gd = new GridData( GridData.FILL_BOTH );
        stackedComposite.setLayoutData( gd );

        stack = new StackLayout();
        stackedComposite.setLayout( stack );

        warningComposite = new Composite( stackedComposite, SWT.NONE );
        warningComposite.setLayout( new GridLayout() );
        warning = new Label( warningComposite, SWT.NONE );
        warning.setText( "This view does not support the trace you are analysing" );

        viewComposite = new Composite( stackedComposite, SWT.NONE );
        viewComposite.setLayout( new GridLayout() );

        resetStack();

        return viewComposite;
    }

    private void resetStack() {

        // Editor changes can happen during init, before any controls exist, so this does nothing
        // until createViewContents has run.
        if( stackedComposite == null || stackedComposite.isDisposed() ) {
            return;
        }
        ITraceEventProvider provider = getCurrentTraceEventProvider();
        // The warning shows when there is no current provider or when its UI manager does not
        // support this view's id.
        stack.topControl = provider != null && ITraceEventUIManagerRegistry.INSTANCE.getManager( provider ).isViewSupported( getViewSite().getId() ) ? viewComposite : warningComposite;
        // Needed so the StackLayout actually shows the new topControl.
        stackedComposite.layout();
    }

    /* (non-Javadoc)
     * @see org.eclipse.ui.part.IContributedContentsView#getContributingPart()
     */
    public IWorkbenchPart getContributingPart() {

        //Always contributes to the active editor
        return SystemProfilerEditor.getActiveEditor();
    }
}
