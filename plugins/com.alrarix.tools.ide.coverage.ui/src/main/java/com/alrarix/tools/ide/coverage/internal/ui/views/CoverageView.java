/*
 * Shows the workspace coverage model as a tree and opens the source file behind a selected element
 * in an editor, selecting its line or character range and adding coverage markers and annotations.
 * Tree selection drives the status line, action enablement and, when linking is on, editor
 * activation; editor activation in turn drives the tree selection through the part listener.
 * Opening an element walks up to its file element, resolves a cached editor input and editor id,
 * opens or reuses an editor, then adds markers in a progress-monitored operation. The last
 * revealed line and range are recorded so clearSourceSelection can later remove only the selection
 * this view made.
 */
package com.alrarix.tools.ide.coverage.internal.ui.views;

import com.alrarix.tools.ide.coverage.core.CoverageCorePlugin;
import com.alrarix.tools.ide.coverage.core.model.ICoverageData;
import com.alrarix.tools.ide.coverage.core.model.ICoverageElement;
import com.alrarix.tools.ide.coverage.core.model.ICoverageExternalFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFile;
import com.alrarix.tools.ide.coverage.core.model.ICoverageFunction;
import com.alrarix.tools.ide.coverage.core.model.ICoverageLineRange;
import com.alrarix.tools.ide.coverage.core.model.ICoverageModel;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageImages;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageMarkerManager;
import com.alrarix.tools.ide.coverage.internal.ui.CoveragePreferencePage;
import com.alrarix.tools.ide.coverage.internal.ui.CoverageUIPlugin;
import com.alrarix.tools.ide.coverage.internal.ui.SourceNotFoundEditorInput;
import com.alrarix.tools.ide.coverage.internal.ui.actions.CombineAction;
import com.alrarix.tools.ide.coverage.internal.ui.actions.DeleteSession;
import com.alrarix.tools.ide.coverage.internal.ui.actions.RenameSession;
import com.alrarix.tools.ide.coverage.internal.ui.decorator.CoverageDecorator;
import com.alrarix.tools.ide.coverage.internal.ui.editor.CoverageAnnotationManager;

import java.lang.reflect.InvocationTargetException;
import java.util.Iterator;

import org.eclipse.core.filesystem.EFS;
import org.eclipse.core.filesystem.IFileStore;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.source.Annotation;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.ISharedImages;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.ide.FileStoreEditorInput;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.AbstractMarkerAnnotationModel;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.texteditor.MarkerAnnotation;
import org.eclipse.ui.texteditor.MarkerUtilities;

public class CoverageView extends ViewPart implements IPartListener {

    /**
     * Re-entrancy guard for openEditorForElement: set while an element is being opened so nested
     * calls return at once, and cleared in a finally block on every exit path.
     */
    private boolean         fShowingEditor = false;
    /**
     * Character range and 1-based line of the element last revealed, with -1 meaning none;
     * clearSourceSelection compares the editor's current selection against these.
     */
    private int             fLastCharStart = -1;
    private int             fLastCharEnd   = -1;
    private int             fLastLine      = -1;
    /**
     * Editor input and editor id resolved for the current coverage file; both must be non-null
     * before openEditor will open anything, and the lookup methods reset both to null first.
     */
    private IEditorInput    fEditorInput   = null;
    private String          fEditorId      = null;
    /**
     * Editor this view last opened, kept for reuse when the reuse preference is on; partClosed
     * clears it so a closed editor is never reused.
     */
    private IEditorPart     fEditor        = null;
    /**
     * When zero or more, openEditor takes the editor reference at this index as fEditor once and
     * then resets the index to -1.
     */
    private int             fEditorIndex   = -1;

    protected CoverageViewer                viewer;
    private SelectionListenerAction         openAction;
    private DeleteSession                   deleteAction;
    private RenameSession                   renameAction;
    private RefreshItemAction               refreshItemAction;
    private CombineAction                   combineAction;
    protected CollapseAllAction             collapseAllAction;
    protected ToggleLinkingAction           toggleLinkingAction;
    protected RemoveAllMarkers              removeAllMarkers;
    private DrillDownAdapter                drillDownAdapter;
    
    /**
     * Memento handed to init, read in createPartControl and copied back by saveState if the part
     * control was never created.
     */
    private IMemento            memento;
    private boolean             linkingEnabled;
    /**
     * Workspace coverage file whose editor input is cached in fEditorInput and fEditorId; set to
     * null after an external file is opened so the next workspace file always gets a fresh lookup.
     */
    private ICoverageFile        coverageFile;
    /**
     * Element most recently opened in an editor, stored only after an editor was obtained for it.
     */
    private ICoverageElement coverageElement;
    
    /**
     * The constructor.
     */
    public CoverageView() {
        // initLinkingEnabled has an empty body, so linkingEnabled keeps its default false until
        // restoreLinkingEnabled reads a saved value.
        initLinkingEnabled();
    }

    public void init(IViewSite site, IMemento memento) throws PartInitException {
        // The memento is only stored here; it is read later in createPartControl once the viewer
        // exists.
        super.init(site, memento);
        this.memento = memento;
        // Registers the view as a part listener so activating an editor can update the tree
        // selection and closing one can clear fEditor; dispose removes the listener.
        site.getPage().addPartListener(this);
    }
    
    public void dispose() {
        getSite().getPage().removePartListener(this);
        super.dispose();
    }

    /**
     * Builds the tree and wires everything to it; makeActions must run before the menu,
     * double-click, selection and toolbar hooks because each of those uses the action fields.
     */
    public void createPartControl(Composite parent) {
        viewer = new CoverageViewer(parent);
        drillDownAdapter = new DrillDownAdapter(viewer);
        
        // The memento is null when the view opens without saved state, and linkingEnabled then
        // stays false.
        if (memento != null) {
            restoreLinkingEnabled();
        }

        viewer.getControl().addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent event) {
                // Only a plain Delete key with no modifier keys held runs the delete action.
                if (event.character == SWT.DEL && event.stateMask == 0) {
                    handleDeleteKeyPressed();
                }
            }
        });
        
        viewer.setContentProvider(new SessionContentProvider());
        viewer.setLabelProvider(new DecoratingLabelProvider(
                new CoverageLabelProvider(), new CoverageDecorator()));
        viewer.setSorter(new CoverageSorter());
        // The input is the coverage model root, which updateTitle uses to decide whether to add a
        // suffix to the part name.
        viewer.setInput(CoverageCorePlugin.getDefault().getCoverageModel());
        // Making the viewer the site's selection provider exposes the selected coverage elements
        // to other workbench parts.
        getSite().setSelectionProvider(viewer);
        makeActions();
        hookContextMenu();
        hookDoubleClickAction();
        hookSelectionActions();
        contributeToActionBars();
        updateTitle();
    }


    /**
     * Sets the part name from the view's declared name, adding the input's label in parentheses
     * when the tree input is not the model root (for example after drilling into an element), e.g.
     * "Coverage (main.c)".
     */
    void updateTitle() {
        ICoverageElement input = (ICoverageElement) getViewer().getInput();
        String viewName = getConfigurationElement().getAttribute("name"); //$NON-NLS-1$
        ICoverageModel root = CoverageCorePlugin.getDefault().getCoverageModel();
        if (input != null && !input.equals(root)) {
            ILabelProvider labelProvider = (ILabelProvider) getViewer().getLabelProvider();
            setPartName(viewName + " (" + labelProvider.getText(input) + ")"); //$NON-NLS-1$ //$NON-NLS-2$
        } else {
            setPartName(viewName);
        }
    }

    public CoverageViewer getViewer() {
        return viewer;
    }
    protected void handleDeleteKeyPressed() {
        deleteAction.run();
    }

    private void hookContextMenu() {
        // setRemoveAllWhenShown empties the menu before each showing, so the listener rebuilds it
        // every time and action enablement is refreshed from the current selection.
        MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
        menuMgr.setRemoveAllWhenShown(true);
        menuMgr.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager manager) {
                CoverageView.this.fillContextMenu(manager);
                updateActions((IStructuredSelection) CoverageView.this.getViewer().getSelection());
            }
        });
        Menu menu = menuMgr.createContextMenu(viewer.getControl());
        viewer.getControl().setMenu(menu);
        // Registering the menu with the site lets other plug-ins contribute to it, at the named
        // separators added by fillContextMenu.
        getSite().registerContextMenu(menuMgr, viewer);
    }

    private void contributeToActionBars() {
        IActionBars bars = getViewSite().getActionBars();
        fillLocalPullDown(bars.getMenuManager());
        fillLocalToolBar(bars.getToolBarManager());
    }

    private void fillLocalPullDown(IMenuManager manager) {
    }

    protected void fillContextMenu(IMenuManager manager) {
        manager.add(openAction);
        manager.add(deleteAction);
        manager.add(renameAction);
        manager.add(combineAction);
        manager.add(new Separator());
        manager.add(refreshItemAction);
        manager.add(new Separator());
        drillDownAdapter.addNavigationActions(manager);
        
        // Other plug-ins can contribute their actions here
        manager.add(new Separator("coverageAdditions")); //$NON-NLS-1$
        manager.add(new Separator("Additions")); //$NON-NLS-1$
    }

    private void fillLocalToolBar(IToolBarManager toolBar) {
        drillDownAdapter.addNavigationActions(toolBar);
        toolBar.add(new Separator());
        toolBar.add(removeAllMarkers);
        toolBar.add(collapseAllAction);
    }

    private void makeActions() {
        // Open is enabled only when the first selected element is a coverage file or a function;
        // running it opens the first selected element in an editor.
        openAction = new SelectionListenerAction("Open") { //$NON-NLS-1$
            public void run() {
                showEditorForCurrentSelection();
            }
            protected boolean updateSelection(IStructuredSelection selection) {
                Iterator iter = selection.iterator();
                if (iter.hasNext()) {
                    ICoverageElement element = (ICoverageElement) iter.next();
                    if ((element instanceof ICoverageFile) ||
                        (element instanceof ICoverageFunction)) {
                        return true;
                    }
                }
                return false;
            }
        };
        refreshItemAction = new RefreshItemAction(this, "Refresh"); //$NON-NLS-1$
        refreshItemAction.setImageDescriptor(CoverageImages.getImageDescriptor("IMG_TOOL_REFRESH")); //$NON-NLS-1$
        
        // Workbench shared images supply the standard delete icons in their enabled, disabled and
        // hover states.
        ISharedImages images = PlatformUI.getWorkbench().getSharedImages();
        
        deleteAction = new DeleteSession(viewer);
        deleteAction.setDisabledImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE_DISABLED));
        deleteAction.setImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
        deleteAction.setHoverImageDescriptor(images.getImageDescriptor(ISharedImages.IMG_TOOL_DELETE));
        combineAction = new CombineAction(viewer);
        renameAction = new RenameSession(viewer);

        collapseAllAction = new CollapseAllAction(this, "Collapse All"); //$NON-NLS-1$
        collapseAllAction.setToolTipText("Collapse All");  //$NON-NLS-1$
        collapseAllAction.setImageDescriptor(CoverageImages.getImageDescriptor("IMG_TOOL_COLLAPSE_ALL")); //$NON-NLS-1$
        collapseAllAction.setDisabledImageDescriptor(CoverageImages.getImageDescriptor("IMG_TOOL_COLLAPSE_ALL_D")); //$NON-NLS-1$
        collapseAllAction.setHoverImageDescriptor(CoverageImages.getImageDescriptor("IMG_TOOL_COLLAPSE_ALL_H")); //$NON-NLS-1$
        
        toggleLinkingAction = new ToggleLinkingAction(this, "Link with Editor"); //$NON-NLS-1$
        toggleLinkingAction.setToolTipText("Link with Editor");  //$NON-NLS-1$
        toggleLinkingAction.setImageDescriptor(CoverageImages.getImageDescriptor("IMG_TOOL_LINK_EDITOR")); //$NON-NLS-1$
        toggleLinkingAction.setDisabledImageDescriptor(CoverageImages.getImageDescriptor("IMG_TOOL_LINK_EDITOR_D")); //$NON-NLS-1$
        toggleLinkingAction.setHoverImageDescriptor(CoverageImages.getImageDescriptor("IMG_TOOL_LINK_EDITOR_H")); //$NON-NLS-1$
        
        removeAllMarkers = new RemoveAllMarkers(this, "Remove All Coverage Markers"); //$NON-NLS-1$
        removeAllMarkers.setToolTipText("Remove All Coverage Markers");  //$NON-NLS-1$
        removeAllMarkers.setImageDescriptor(CoverageImages.getImageDescriptor("IMG_TOOL_REMOVE_MARKERS")); //$NON-NLS-1$
        removeAllMarkers.setDisabledImageDescriptor(CoverageImages.getImageDescriptor("IMG_TOOL_REMOVE_MARKERS_D")); //$NON-NLS-1$
        removeAllMarkers.setHoverImageDescriptor(CoverageImages.getImageDescriptor("IMG_TOOL_REMOVE_MARKERS_H")); //$NON-NLS-1$
        
    }

    private void hookDoubleClickAction() {
        // Double-clicking any element opens it, using the first selected element like the Open
        // action.
        viewer.addDoubleClickListener(new IDoubleClickListener() {
            public void doubleClick(DoubleClickEvent event) {
                showEditorForCurrentSelection();
            }
        });
    }

    /**
     * Passes the selection to each selection-driven action so it recomputes its enablement; called
     * on each selection change and before each context menu showing.
     */
    void updateActions(IStructuredSelection sel) {
        openAction.selectionChanged(sel);
        deleteAction.selectionChanged(sel);
        renameAction.selectionChanged(sel);
        refreshItemAction.selectionChanged(sel);
        combineAction.selectionChanged(sel);
    }
    void updateStatusLine(IStructuredSelection selection) {
        String msg = getStatusLineMessage(selection);
        getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
    }
    /**
     * Selection changes update the status line and actions first, then bring a matching editor
     * forward only while linking is on.
     */
    void handleSelectionChanged(SelectionChangedEvent event) {
        IStructuredSelection sel = (IStructuredSelection) event.getSelection();
        updateStatusLine(sel);
        updateActions(sel);
        if (isLinkingEnabled()) {
            linkToEditor(sel);
        }
    }
    
    /**
     * Acts only on a single selected workspace file, and only brings an already open editor on it
     * to the top; it never opens a new editor.
     */
    protected void linkToEditor(IStructuredSelection selection) {
        Object obj = selection.getFirstElement();
        if (obj instanceof IFile && selection.size() == 1) {
            IFile file = (IFile)obj;
            IWorkbenchPage page = getSite().getPage();
            IEditorPart editor = page.findEditor(new FileEditorInput(file));
            if(editor != null) {
                page.bringToTop(editor);
            }
        }
    }
    
    protected void restoreState(IMemento memento) {
    }

    /**
     * The flag is stored as an integer, so any non-zero value means enabled; a missing key leaves
     * the current value untouched.
     */
    private void restoreLinkingEnabled() {
        Integer val = memento.getInteger("LINK_NAVIGATOR_TO_EDITOR"); //$NON-NLS-1$
        if (val != null) {
            linkingEnabled = (val.intValue() != 0);
        }
    }
    
    /**
     * If the part control was never created there is no live state, so the memento from init is
     * copied back unchanged to keep the earlier saved state for the next session.
     */
    public void saveState(IMemento memento) {
        TreeViewer viewer = getViewer();
        if (viewer == null) {
            if (this.memento != null) {
                memento.putMemento(this.memento);
            }
            return;
        }
        
        saveLinkingEnabled(memento);    
    }
    private void saveLinkingEnabled(IMemento memento) {
        // Stored as 1 or 0 under the same key that restoreLinkingEnabled reads.
        memento.putInteger("LINK_NAVIGATOR_TO_EDITOR", linkingEnabled ? 1 : 0); //$NON-NLS-1$
    }
    
    /**
     * With linking on, selects the file behind an activated workspace file editor in the tree;
     * input not adapted to a workspace file is ignored.
     */
    protected void editorActivated(IEditorPart editor) {
        if (!isLinkingEnabled()) {
            return;
        }
        
        IEditorInput input = editor.getEditorInput();
        if(input instanceof IFileEditorInput) {
            IFileEditorInput fileInput = (IFileEditorInput) input;
            IFile file = fileInput.getFile();
            
            ISelection newSelection = new StructuredSelection(file);
            // Setting the selection only when it differs avoids firing another selection change,
            // and so another linkToEditor call, for a selection already shown.
            if(!getViewer().getSelection().equals(newSelection)) {
                getViewer().setSelection(newSelection);
            }
        }
    }
    /**
     * Builds the status line text: a single file or function gives its name with executed and
     * total source lines, e.g. "main.c (42 lines covered out of 50)"; any other single element
     * gives just its name; multiple or empty selections give an empty string.
     */
    String getStatusLineMessage(IStructuredSelection selection) {
        if (selection.size() == 1) {
            Object o = selection.getFirstElement();
            Object o1 = null;
            if (o instanceof ICoverageFile) {
                o1 = (ICoverageFile) o;
            } else if (o instanceof ICoverageFunction) {
                o1 = (ICoverageFunction) o;
            }
            if (o1 != null) {
                try {
                    return ((ICoverageElement) o).getName() + " (" + //$NON-NLS-1$
                       ((ICoverageData) o1).getCoverageSummary(null).getSourceLinesExecuted() +
                       " lines covered out of " + //$NON-NLS-1$
                       ((ICoverageData) o1).getCoverageSummary(null).getSourceLines() + ")"; //$NON-NLS-1$
                } catch (CoreException e) {
                    CoverageUIPlugin.log(e);
                    return e.getLocalizedMessage();
                }
            } else if (o instanceof ICoverageElement) {
                return (((ICoverageElement) o).getName());
            }
        } 
        return "";  //$NON-NLS-1$
    }
    
    private void hookSelectionActions() {
        viewer.addSelectionChangedListener(new ISelectionChangedListener() {
            public void selectionChanged(SelectionChangedEvent event) {
                handleSelectionChanged(event);
            }
        });
    }
    private void initLinkingEnabled() {
    }
    /**
     * Turning linking on at once syncs the tree to the active editor, so the user does not have to
     * reactivate it.
     */
    public void setLinkingEnabled(boolean enabled) {
        linkingEnabled = enabled;
        
        if (enabled) {
            IEditorPart editor = getSite().getPage().getActiveEditor();
            if (editor != null)
                editorActivated(editor);
        }
    }
    
    public boolean isLinkingEnabled() {
        return linkingEnabled;
    }

    /**
     * Passing the focus request to the viewer's control.
     */
    public void setFocus() {
        viewer.getControl().setFocus();
    }
    
    private ICoverageFile getCoverageFile() {
        return coverageFile;
    }

    private void setCoverageFile(ICoverageFile file) {
        coverageFile = file;
    }

    
    /**
     * Only the first element of a structured selection is opened; an empty selection does nothing.
     */
    protected void showEditorForCurrentSelection() {
        ISelection selection = this.viewer.getSelection();
        Object obj = null;
        if (selection instanceof IStructuredSelection) {
            obj = ((IStructuredSelection) selection).getFirstElement();
        }
        if (obj != null) {
            openEditorForElement((ICoverageElement) obj);
        }
    }

    /**
     * Resolves the editor for the current coverage file: an existing workspace file opens as a
     * file input in the C editor, otherwise a placeholder input opens in the no-source editor;
     * both values are cleared first so a failed lookup leaves them null.
     */
    private void lookupEditorInput() {
        setEditorId(null);
        setEditorInput(null);

        ICoverageFile file = getCoverageFile();

        if (!((IFile)file.getAdapter(IResource.class)).exists()) {
            sourceNotFound();
        } else {
            setEditorInput(new FileEditorInput((IFile)file.getAdapter(IResource.class)));
            setEditorId("org.eclipse.cdt.ui.editor.CEditor");
        }
    }
    
    private void sourceNotFound() {
        setEditorInput(new SourceNotFoundEditorInput(getCoverageFile()));
        setEditorId("com.alrarix.tools.ide.coverage.ui.NoSourceFoundEditor");
    }

    /**
     * Opens the file that contains the element, reveals the element's line or range, adds marker
     * types chosen in preferences, records what was revealed and refreshes the file node in the
     * tree; any step that yields no file, input or editor ends the call early.
     */
    protected void openEditorForElement(ICoverageElement coverageElement) {
        if (fShowingEditor) {
            return;
        }
        try {
            fShowingEditor = true;
            // Functions and line ranges are opened through their enclosing file, found by walking
            // up the parent chain.
            ICoverageElement coverageFileElement = findFileElement(coverageElement);
            if (coverageFileElement == null) {
                return;
            }
            IEditorPart editor = null;
            // File element may be external or internal to the workspace.
            if (coverageFileElement instanceof ICoverageExternalFile) {
                ICoverageExternalFile coverageExternalFile = (ICoverageExternalFile) coverageFileElement;
                editor = openEditorForExternalFile(coverageExternalFile);
                setCoverageFile(null);
            }else{
                ICoverageFile coverageFile = (ICoverageFile)coverageFileElement;
                if (coverageFile == null) {
                    return;
                }
                // The cached input and id are reused when the same workspace file is opened again,
                // and looked up only when missing or when the file changed.
                if (coverageFile.equals(getCoverageFile())) {
                    if ((getEditorInput() == null) || (getEditorId() == null)) {
                        lookupEditorInput();
                    }
                } else {
                    setCoverageFile(coverageFile);
                    lookupEditorInput();
                }
    
                if ((getEditorInput() == null) || (getEditorId() == null)) {
                    return;
                }
    
                editor = openEditor();
                // Only text editors get the annotation manager's coverage annotations; the
                // no-source editor may not be one.
                if (editor instanceof ITextEditor)
                    CoverageAnnotationManager.getDefault().addAnnotation((ITextEditor) editor, coverageFile);
            }            
            if (editor == null)
                return;
            
            setCoverageElement(coverageElement);
    
            int lineNumber = 0;
            int charStart = -1;
            int charEnd = -1;
            if (coverageElement instanceof ICoverageLineRange) {
                lineNumber = ((ICoverageLineRange) coverageElement).getLineNumber();
                charStart = ((ICoverageLineRange) coverageElement).getCharStart();
                charEnd = ((ICoverageLineRange) coverageElement).getCharEnd();
            }
    
            if (editor instanceof ITextEditor) {
                
                selectAndReveal((ITextEditor) editor, lineNumber,
                    charStart, charEnd);
    
                // Shell of the last workbench window in the list, used as parent for the progress
                // dialog and the error dialog when no active window exists.
                final String[] markerTypes = CoveragePreferencePage.getMarkersOnOpen();
                IWorkbenchWindow[] windows = CoverageUIPlugin.getDefault()
                        .getWorkbench().getWorkbenchWindows();
                final Shell shell = windows[windows.length-1].getShell();

                // Only external files get an annotation model here; for workspace files the model
                // stays null and no annotations are added by hand in the loop below.
                final AbstractMarkerAnnotationModel model = (coverageFileElement instanceof ICoverageExternalFile)
                        ?(AbstractMarkerAnnotationModel)((TextEditor)editor).getDocumentProvider().getAnnotationModel(editor.getEditorInput())
                        :null;
                final TextEditor textEditor = (TextEditor)editor;
                               try {
                    IRunnableWithProgress op = new IRunnableWithProgress() {
                        public void run(IProgressMonitor monitor)
                                throws InvocationTargetException,
                                InterruptedException {
                            // Each marker type is one unit of work, either through a sub-monitor
                            // that enables its markers or a single worked(1) when they are already
                            // enabled, so the task always totals markerTypes.length units.
                            monitor.beginTask("Adding Coverage Markup...",
                                    markerTypes.length);
                            try {
                                for (int i = 0; i < markerTypes.length; i++) {
                                    try {
                                        if (!CoverageMarkerManager.getDefault().isMarkerEnable(markerTypes[i], (ICoverageFile) coverageFileElement))
                                        {
                                            CoverageMarkerManager.getDefault().enableMarkers(markerTypes[i], (ICoverageFile) coverageFileElement, new SubProgressMonitor(monitor, 1), false);
                                        }
                                        else
                                        {
                                            monitor.worked(1);
                                        }
                                        if(model!=null){
                                            IMarker[] markers = CoverageMarkerManager.getDefault().getMarkers(markerTypes[i], coverageFileElement);
                                            for (int j = 0; j < markers.length; j++) {
                                                addAnnotation(textEditor,model,markers[j]);
                                            }
                                        }
                                    } catch (CoreException e) {
                                        CoverageUIPlugin.log(e);
                                    }
                                }
                            } finally {
                                monitor.done();
                            }
                        }
                    };
                    IWorkbenchWindow window = CoverageUIPlugin
                            .getActiveWorkbenchWindow();
                    if (window != null) {
                        // Runs forked and cancelable in the active window's progress area; without
                        // an active window a progress dialog over the chosen shell is used
                        // instead.
                        window.run(true, true, op);
                    } else {
                        new ProgressMonitorDialog(shell).run(true, true, op);
                    }
                } catch (InterruptedException e) {
                    // don't log
                } catch (InvocationTargetException e) {
                    CoverageUIPlugin.errorDialog(shell,
                            "Internal Error",
                            "Internal Error",
                            e);
                }
                
            }
    
            // Recorded so clearSourceSelection can tell whether the editor's selection is still
            // the one this method made.
            fLastCharStart = charStart;
            fLastCharEnd = charEnd;
            fLastLine = lineNumber;
            
            viewer.refresh(coverageFileElement);
            
        } finally {
            fShowingEditor = false;
        }
    }
    /**
     * Opens an external file by absolute path: an editor whose input adapts to the same path is
     * brought to top and cleared of all annotations; otherwise a file-store input opens in the C
     * editor if the path is an existing regular file. The finally block stores the id and input
     * used, or nulls if nothing was found.
     */
    private IEditorPart openEditorForExternalFile(ICoverageExternalFile file) {
        IEditorPart editor = null;
        String editorId = null;
        IEditorInput input = null;
        setEditorId(null);
        setEditorInput(null);
        
        IWorkbenchWindow window = CoverageUIPlugin.getActiveWorkbenchWindow();
        IWorkbenchPage page = window.getActivePage();
        IPath filePath = new Path(file.getFile().getAbsolutePath());
        IEditorReference[] editorRefs =  page.getEditorReferences();
        try {
            // Find an editor already open on that file
            for (int i = 0; i < editorRefs.length; i++) {
                input = editorRefs[i].getEditorInput();
                // Inputs that do not adapt to a path are skipped, so only editors on file system
                // paths can match.
                IPath path = input.getAdapter(IPath.class);
                if (path != null && path.equals(filePath)) {
                    editor = editorRefs[i].getEditor(true);
                    page.bringToTop(editor);
                    removeAnnotations((TextEditor)editor);
                    editorId = "org.eclipse.cdt.ui.editor.CEditor";
                    return editor;
                }
            }
            
            // Else create one
            IFileStore fileStore = EFS.getLocalFileSystem().getStore(filePath);
            
            // A missing path or a directory opens nothing, so the method returns null and the
            // caller stops.
            if( !fileStore.fetchInfo().isDirectory() &&
                    fileStore.fetchInfo().exists()){
                    input = new FileStoreEditorInput(fileStore);
    
                    // MATCH_INPUT with MATCH_ID makes the page reuse an editor of the same id
                    // already open on this input instead of opening another.
                    editor = page.openEditor(input, "org.eclipse.cdt.ui.editor.CEditor", true,
                            IWorkbenchPage.MATCH_INPUT | IWorkbenchPage.MATCH_ID);
                    editorId = "org.eclipse.cdt.ui.editor.CEditor";
            }
        } catch (PartInitException e) {
            CoverageUIPlugin.log(e.getStatus());
            MessageDialog.openError(window.getShell(), "Open Coverage File...",
                    "Error open " + filePath.toString() + " file");
            
        } finally {
            setEditorId(editorId);
            setEditorInput(input);
        }
    
        
        return editor;
    }
    /**
     * Adds one marker's annotation to the model at the marker's character range, or at its whole
     * line when the marker has no range; positions that stay negative are not added.
     */
    private void addAnnotation(TextEditor editor, AbstractMarkerAnnotationModel model, IMarker marker) {
        int start = MarkerUtilities.getCharStart(marker);
        int end = MarkerUtilities.getCharEnd(marker);
        
        IDocument document = editor.getDocumentProvider().getDocument(editor.getEditorInput());
        // Swaps start and end without a temporary so start is never after end: start 30, end 10
        // becomes start 40, end 30, start 10.
        if (start > end) {
            start = start + end;
            end = start - end;
            start = start - end;
        }
        if( start==-1 && end==-1){
            int line = MarkerUtilities.getLineNumber(marker);
            if (line > 0 && document != null) {
                try {
                    start =  document.getLineOffset(line-1);
                    end = start + document.getLineLength(line-1);
                } catch (BadLocationException e) {
                }
            }
        }

        if (start>=0 && end>=0) {
            final Position p = new Position(start, end - start);
            model.addAnnotation(new MarkerAnnotation(marker),p);
        }
    }

    /**
     * Removes every annotation in the editor's annotation model, not only coverage ones, before
     * the editor is reused for a coverage file.
     */
    private void removeAnnotations(TextEditor editor){
        IAnnotationModel model = editor.getDocumentProvider().getAnnotationModel(editor.getEditorInput());
        Iterator i = model.getAnnotationIterator();
        while( i.hasNext()){
            model.removeAnnotation((Annotation)i.next());
        }
    }
    
    
    /**
     * Walks up the parent chain until a coverage file or external file is reached; an element that
     * is already a file is returned as is, and reaching a null parent returns null.
     */
    private ICoverageElement findFileElement(ICoverageElement coverageElement) {
        while ((!(coverageElement instanceof ICoverageFile) 
                && !(coverageElement instanceof ICoverageExternalFile)) ) {
            coverageElement = coverageElement.getParent();
            if (coverageElement == null) {
                break;
            }
        }
        return coverageElement;
    }
    
    private void selectAndReveal(ITextEditor editor, int lineNumber, int charStart, int charEnd) {
        lineNumber--;
        if (charStart > 0 && charEnd > charStart) {
            editor.selectAndReveal(charStart, charEnd - charStart);
            return;
        }
    
        int offset = -1;
        int length = -1;
        
        IRegion region = getLineInformation(editor, lineNumber);
        if (region == null) {
            return;
        }
            
        if (charStart > 0) {
            offset = charStart;
        } else {
            offset = region.getOffset();
        }
        length = region.getLength();  // Always select full line.
        editor.selectAndReveal(offset, length);
    }
    
    /**
     * Connecting before the lookup and disconnecting in finally keeps the provider's connection
     * count balanced; a failed connect, missing document or invalid line gives null.
     */
    private IRegion getLineInformation(ITextEditor editor, int lineNumber) {
        IDocumentProvider provider = editor.getDocumentProvider();
        IEditorInput input = editor.getEditorInput();
        try {
            provider.connect(input);
        } catch (CoreException e) {
            return null;
        }
        
        try {
            IDocument document = provider.getDocument(input);
            
            if (document == null) {
                return null;
            }
            return document.getLineInformation(lineNumber);
        } catch (BadLocationException e) {
            return null;
        } finally {
            provider.disconnect(input);
        }
    }
    
    /**
     * Chooses an editor for the cached input and id. With reuse off, a new editor is always
     * requested. With reuse on, it tries the active editor, then any open editor on the same
     * input, then reuses fEditor by setting its input, and only opens a new one when fEditor is
     * absent, dirty, pinned or cannot take the input.
     */
    private IEditorPart openEditor() {
        IWorkbenchWindow window = getSite().getWorkbenchWindow();

        if (window == null) {
            return null;
        }

        IWorkbenchPage page = window.getActivePage();

        if (page == null) {
            return null;
        }
    
        if (fEditorIndex >= 0) {
            IEditorReference[] refs = page.getEditorReferences();
            if (fEditorIndex < refs.length) {
                fEditor = refs[fEditorIndex].getEditor(false);
            }
            fEditorIndex = -1;
        }
    
        IEditorPart editor = null;
        IEditorInput input = getEditorInput();
        String id = getEditorId();

        if ((input == null) || (id == null)) {
            return null;
        }

        if (CoveragePreferencePage.isEditorReused()) {
            
            editor = page.getActiveEditor();

            if ((editor != null) && !editor.getEditorInput().equals(input)) {
                editor = null;
            }

            if (editor == null) {
                IEditorReference[] refs = page.getEditorReferences();

                for (int i = 0; i < refs.length; i++) {
                    // getEditor(true) restores editors not yet created, so every open editor is
                    // checked against the input.
                    IEditorPart refEditor = refs[i].getEditor(true);

                    if ((refEditor != null) &&
                        (input.equals(refEditor.getEditorInput()))) {
                        editor = refEditor;
                        page.bringToTop(editor);
                        
                        break;
                    }
                }
            }
            
            if (editor == null) 
            {
                // A dirty or pinned editor keeps its content, so a new editor is opened and
                // remembered for the next reuse.
                if( (fEditor == null)
                        || (fEditor.isDirty())
                        || (page.isEditorPinned(fEditor)) )
                {
                    editor = openEditor(page, input, id);
                    fEditor = editor;
                }
                else 
                {
                    // An editor of the same id that accepts new input is switched to this input in
                    // place, keeping one editor for successive files.
                    if( (fEditor instanceof IReusableEditor) &&
                            fEditor.getSite().getId().equals(id) )
                    {
                        ((IReusableEditor)fEditor).setInput(input);
                        editor = fEditor;
                        page.bringToTop(editor);
                    }
                    else 
                    {
                        // Any other previously opened editor is closed without saving before a new
                        // one replaces it.
                        page.closeEditor(fEditor, false);
                        editor = openEditor(page, input, id);
                        fEditor = editor;
                    }
                }
            }
        } else
        {
            editor = openEditor(page, input, id);
        }


        return editor;
    }

    /**
     * Opens the editor inside a busy indicator on the display thread; the one-element array
     * carries the result out of the runnable. The editor is not activated, and a failed open shows
     * an error dialog and returns null.
     */
    private IEditorPart openEditor(final IWorkbenchPage page, final IEditorInput input,
            final String id) {
        final IEditorPart[] editor = new IEditorPart[1];
        Runnable r = new Runnable() {
            public void run() {
                try {
                    editor[0] = page.openEditor(input, id, false);
                } catch (PartInitException e) {
                    CoverageUIPlugin.errorDialog(CoverageUIPlugin.getShell(),
                            "Error",
                            "Exception occurred opening editor for coverage session.",
                            e);
                }
            }
        };
        BusyIndicator.showWhile(CoverageUIPlugin.getStandardDisplay(), r);
        return editor[0];

    }

    /**
     * Clears the cached editor input and id, then replaces the active text editor's selection with
     * an empty one only when it still matches what this view last revealed, so a selection the
     * user made is kept.
     */
    public void clearSourceSelection() {
        setEditorId(null);
        setEditorInput(null);

        IEditorPart editor = getSite().getPage().getActiveEditor();
        if (!(editor instanceof ITextEditor)) {
            return; // Not a text editor
        }

        ITextEditor textEditor = (ITextEditor) editor;
        ITextSelection textSelection = (ITextSelection) textEditor
                .getSelectionProvider().getSelection();

        if (textSelection.isEmpty()) {
            return; // Already a null selection.
        }

        int startChar = textSelection.getOffset();
        // endChar is exclusive: offset 100 with length 15 gives 115. It is compared with
        // fLastCharEnd as recorded when the element was revealed.
        int endChar = startChar + textSelection.getLength();

        int startLine = textSelection.getStartLine();
        if (fLastCharStart == -1) {
            if ((fLastLine - 1) != startLine) {
                return;
            }
        } else if ((fLastCharStart != startChar) || (fLastCharEnd != endChar)) {
            return;
        }

        // The empty selection keeps the old start line and offset, so the caret stays where the
        // revealed text began.
        ITextSelection nullSelection = getNullSelection(startLine, startChar);
        textEditor.getSelectionProvider().setSelection(nullSelection);
    }

        /**
         * Builds an empty text selection of length 0 at the given offset, starting and ending on
         * the same line, with empty text.
         */
        protected ITextSelection getNullSelection(final int startLine,
            final int startChar)
    {
        return new ITextSelection() {
            public int getStartLine() {
                return startLine;
            }
            public int getEndLine() {
                return startLine;
            }
            public int getOffset() {
                return startChar;
            }
            public String getText() {
                return ""; //$NON-NLS-1$
            }
            public int getLength() {
                return 0;
            }
            public boolean isEmpty() {
                return true;
            }
        };
    }

    
    /**
     * @param editorInput The fEditorInput to set.
     */
    private void setEditorInput(IEditorInput editorInput) {
        this.fEditorInput = editorInput;
    }

    /**
     * @return Returns the fEditorInput.
     */
    protected IEditorInput getEditorInput() {
        return fEditorInput;
    }

    /**
     * @param editorId The fEditorId to set.
     */
    private void setEditorId(String editorId) {
        this.fEditorId = editorId;
    }

    /**
     * @return Returns the fEditorId.
     */
    protected String getEditorId() {
        return fEditorId;
    }
    
    /**
     * @return Returns the coverageElement.
     */
    protected ICoverageElement getCoverageElement() {
        return coverageElement;
    }
    /**
     * @param element The coverageElement to set.
     */
    protected void setCoverageElement(ICoverageElement element) {
        coverageElement = element;
    }


    /**
     * Editor activation is passed on to editorActivated, which changes the tree only while linking
     * is on.
     */
    public void partActivated(IWorkbenchPart part) {
        if (part instanceof IEditorPart)
            editorActivated((IEditorPart) part);
    }

    public void partBroughtToTop(IWorkbenchPart part) {
    }

    /**
     * Forgetting a closed reusable editor keeps openEditor from reusing or closing a part that no
     * longer exists.
     */
    public void partClosed(IWorkbenchPart part) {
        if (part.equals(fEditor)) {
            fEditor = null;
        }
    }

    public void partDeactivated(IWorkbenchPart part) {
    }

    public void partOpened(IWorkbenchPart part) {
    }
}
