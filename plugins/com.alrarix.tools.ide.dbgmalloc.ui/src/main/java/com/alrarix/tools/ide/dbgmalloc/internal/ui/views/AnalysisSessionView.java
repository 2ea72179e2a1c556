/*
 * Shows the memory-analysis model as a tree view and ties it to text editors and workspace
 * markers. createPartControl builds the viewer, actions, menus and listeners. Selection changes
 * update the status line, the action enablement and, when linking is on, the editor order. Opening
 * an element climbs to its enclosing analysis file, opens or reuses an editor for that file's
 * resource and enables the preferred event-marker types under a progress monitor. Marker-change
 * events are mirrored into workspace IMarkers that are tracked in a shared map keyed by event
 * marker. Part and page listener callbacks keep the reusable editor reference and the active flag
 * current.
 */
package com.alrarix.tools.ide.dbgmalloc.internal.ui.views;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisFile;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisModel;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisParent;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBacktraceElement;
import com.alrarix.tools.ide.dbgmalloc.core.model.ISourceElement;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.AnalysisPreferencePage;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.EventMarkerManager;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.IEventMarkerChangeEvent;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.IEventMarkerChangeListener;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.IEventMarkerDelta;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.MemoryAnalysisUIPlugin;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.actions.ActionChangeSessionOptions;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.actions.ActionDeleteSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.actions.ActionOpenElement;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.actions.ActionRenameSession;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.actions.CollapseAllAction;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.actions.RefreshItemAction;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.actions.ToggleLinkingAction;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.decorator.AnalysisDecorator;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.events.IEventMarker;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;

import java.lang.reflect.InvocationTargetException;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IRegion;
import org.eclipse.jface.text.ITextSelection;
import org.eclipse.jface.viewers.DecoratingLabelProvider;
import org.eclipse.jface.viewers.DoubleClickEvent;
import org.eclipse.jface.viewers.IDoubleClickListener;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.IOpenListener;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.OpenEvent;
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
import org.eclipse.ui.IPageListener;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IReusableEditor;
import org.eclipse.ui.IViewSite;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.actions.SelectionListenerAction;
import org.eclipse.ui.part.DrillDownAdapter;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * Acts as its own part and page listener, which init registers, and also as the event-marker
 * change listener that createPartControl registers; dispose removes all of these again.
 */
public class AnalysisSessionView extends ViewPart implements IPageListener, IPartListener, IEventMarkerChangeListener {

	// restored state
	private IMemento fMemento;

	/**
	 * Persisted under the memento key LINK_NAVIGATOR_TO_EDITOR; stays false unless restored or set
	 * through setLinkingEnabled.
	 */
	private boolean fLinkingEnabled;

	/**
	 * The analysis file whose editor input and editor id are currently cached;
	 * openEditorForElement compares against it to decide whether a new lookup is needed.
	 */
	private IAnalysisFile fAnalysisFile;

	/**
	 * True only while openEditorForElement runs; the finally block resets it even on an early
	 * return.
	 */
	private boolean fShowingEditor = false;

	/**
	 * Position last revealed by openEditorForElement; clearSourceSelection only clears the editor
	 * selection when the editor still shows this position.
	 */
	private int fLastCharStart = -1;
	private int fLastCharEnd = -1;
	private int fLastLine = -1;
	/**
	 * Maps each event marker to the workspace IMarker created for it; add, remove and update each
	 * access it while holding its monitor.
	 */
	private Map fMarkerMap = new HashMap();
	private IEditorInput fEditorInput = null;
	private String fEditorId = null;
	/**
	 * Editor that openEditor opened or reused, and may reuse again; partClosed drops it once that
	 * editor closes.
	 */
	private IEditorPart fEditor = null;
	/**
	 * One-shot index into the page's editor references; openEditor reads it once and then resets
	 * it to -1.
	 */
	private int fEditorIndex = -1;

	private boolean fIsActive = true;

	public AnalysisSessionView() {
		this.initLinkingEnabled();
	}

	/**
	 * The memento is kept so that createPartControl can restore the linking flag and saveState can
	 * write it back unchanged if the control was never built.
	 */
	public void init(IViewSite site, IMemento memento) throws PartInitException {
		super.init(site, memento);
		fMemento = memento;
	}

	/**
	 * @see IWorkbenchPart#createPartControl(Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		fViewer = new AnalysisViewer(parent);
		drillDownAdapter = new DrillDownAdapter(fViewer);

		// A fresh view has no memento, so linking keeps its default false.
		if (fMemento != null)
			this.restoreLinkingEnabled();

		fViewer.getControl().addKeyListener(new KeyAdapter() {
			@Override
			public void keyPressed(KeyEvent event) {
				// Only a plain Delete key with no modifier runs the delete action.
				if (event.character == SWT.DEL && event.stateMask == 0) {
					handleDeleteKeyPressed();
				}
			}
		});

		fViewer.setContentProvider(new SessionContentProvider());
		fViewer.setLabelProvider(new DecoratingLabelProvider(new SessionViewLabelProvider(), new AnalysisDecorator()));
		fViewer.setSorter(new AnalysisSorter());
		// The input is the root of the whole analysis model, which updateTitle treats as the
		// unfiltered case.
		fViewer.setInput(MemoryAnalysisCorePlugin.getModelManager().getAnalysisModel());

		getSite().setSelectionProvider(fViewer);
		// This listener only forwards editor activations to editorActivated; the view's own part
		// listener is added in init.
		getSite().getPage().addPartListener(partListener);
		EventMarkerManager.getDefault().addMarkerChangeListener(this);
		// Actions must exist before the menu and toolbar are filled, because those methods add the
		// action fields.
		this.makeActions();
		this.hookContextMenu();
		this.hookDoubleClickAction();
		this.hookSelectionActions();
		this.contributeToActionBars();

		// findView returns this view once it belongs to the page, so here the flag normally
		// becomes true.
		this.setActive(this.getSite().getPage().findView(this.getSite().getId()) != null);
		this.updateTitle();
	}

	/**
	 * Uses the plain view name for the root input and otherwise appends the input's label, so name
	 * X with drilled-down input labelled Y gives "X (Y)".
	 */
	void updateTitle() {
		IAnalysisElement input = (IAnalysisElement) this.getViewer().getInput();
		String viewName = this.getConfigurationElement().getAttribute("name");
		IAnalysisModel root = MemoryAnalysisCorePlugin.getModelManager().getAnalysisModel();
		if (input == null || input.equals(root)) {
			this.setPartName(viewName);
		} else {
			ILabelProvider labelProvider = (ILabelProvider) this.getViewer().getLabelProvider();
			this.setPartName(viewName + " (" + labelProvider.getText(input) + ")");
		}
	}

	public AnalysisViewer getViewer() {
		return fViewer;
	}

	/**
	 * The delete action works on the selection it last received through updateActions.
	 */
	protected void handleDeleteKeyPressed() {
		this.deleteAction.run();
	}

	@Override
	public Object getAdapter(Class key) {
		// The ISelectionProvider class object is loaded by name once and cached in the static
		// field; a failed load becomes NoClassDefFoundError.
		Class c = selectionProviderClass;
		if (c == null) {
			try {
				c = Class.forName("org.eclipse.jface.viewers.ISelectionProvider"); //$NON-NLS-1$ 
			} catch (ClassNotFoundException e) {
				throw new NoClassDefFoundError(e.getMessage());
			}
			selectionProviderClass = c;
		}
		// Callers asking for a selection provider get the tree viewer; every other key goes to
		// ViewPart.
		if (key.equals(c))
			return fViewer;
		return super.getAdapter(key);
	}

	static Class selectionProviderClass;

	/**
	 * Because the menu is emptied before each show, fillContextMenu rebuilds it each time and the
	 * five selection actions are re-enabled against the current selection.
	 */
	private void hookContextMenu() {
		MenuManager menuMgr = new MenuManager("#PopupMenu"); //$NON-NLS-1$
		menuMgr.setRemoveAllWhenShown(true);
		menuMgr.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				AnalysisSessionView.this.fillContextMenu(manager);
				AnalysisSessionView.this.updateActions((IStructuredSelection) AnalysisSessionView.this.getViewer().getSelection());
			}
		});
		Menu menu = menuMgr.createContextMenu(fViewer.getControl());
		fViewer.getControl().setMenu(menu);
		// Registering with the site lets other plug-ins contribute into the named separator groups
		// added by fillContextMenu.
		getSite().registerContextMenu(menuMgr, fViewer);
	}

	protected void fillContextMenu(IMenuManager manager) {
		manager.add(openAction);
		manager.add(deleteAction);
		manager.add(renameAction);
		manager.add(sessionOptionsAction);
		manager.add(new Separator());
		manager.add(refreshItemAction);
		manager.add(new Separator());
		drillDownAdapter.addNavigationActions(manager);
		manager.add(new Separator("AnalysisAdditions")); //$NON-NLS-1$
		manager.add(new Separator("Additions")); //$NON-NLS-1$
	}

	private void fillLocalToolBar(IToolBarManager toolBar) {
		drillDownAdapter.addNavigationActions(toolBar);
		toolBar.add(new Separator());
		toolBar.add(sessionOptionsAction);
		toolBar.add(collapseAllAction);
	}

	private void fillLocalPullDown(IMenuManager manager) {
	}

	private void contributeToActionBars() {
		IActionBars bars = getViewSite().getActionBars();
		this.fillLocalPullDown(bars.getMenuManager());
		this.fillLocalToolBar(bars.getToolBarManager());
	}

	/**
	 * The delete, rename, refresh and session-options actions act on the viewer, while open,
	 * collapse-all and linking call back into this view.
	 */
	private void makeActions() {
		this.openAction = new ActionOpenElement(this);
		this.refreshItemAction = new RefreshItemAction(this.getViewer());
		this.deleteAction = new ActionDeleteSession(this.getViewer());
		this.renameAction = new ActionRenameSession(this.getViewer());
		this.collapseAllAction = new CollapseAllAction(this);
		this.toggleLinkingAction = new ToggleLinkingAction(this);
		this.sessionOptionsAction = new ActionChangeSessionOptions(this, this.getViewer());
	}

	private void hookDoubleClickAction() {
		fViewer.addDoubleClickListener(new IDoubleClickListener() {
			public void doubleClick(DoubleClickEvent event) {
				IStructuredSelection s = (IStructuredSelection) event.getSelection();
				Object o = s.getFirstElement();
				// Expandable nodes toggle on double-click, except analysis elements that are not
				// IAnalysisParent, which keep their state.
				if (AnalysisSessionView.this.fViewer.isExpandable(o)) {
					if (o instanceof IAnalysisElement && !(o instanceof IAnalysisParent))
						return;
					AnalysisSessionView.this.fViewer.setExpandedState(o, !AnalysisSessionView.this.fViewer.getExpandedState(o));
				}
			}
		});
		fViewer.addOpenListener(new IOpenListener() {
			public void open(OpenEvent event) {
				// Open events run the open action, which uses the selection set by updateActions.
				AnalysisSessionView.this.openAction.run();
			}
		});
	}

	/**
	 * Only the five selection-dependent actions are told about the new selection; collapse-all and
	 * linking do not depend on it.
	 */
	void updateActions(IStructuredSelection sel) {
		this.openAction.selectionChanged(sel);
		this.deleteAction.selectionChanged(sel);
		this.renameAction.selectionChanged(sel);
		this.sessionOptionsAction.selectionChanged(sel);
		this.refreshItemAction.selectionChanged(sel);
	}

	void updateStatusLine(IStructuredSelection selection) {
		String msg = this.getStatusLineMessage(selection);
		getViewSite().getActionBars().getStatusLineManager().setMessage(msg);
	}

	/**
	 * Status line and action enablement are updated first; editor linking runs only when the
	 * linking flag is set.
	 */
	void handleSelectionChanged(SelectionChangedEvent event) {
		IStructuredSelection sel = (IStructuredSelection) event.getSelection();
		this.updateStatusLine(sel);
		this.updateActions(sel);
		if (this.isLinkingEnabled())
			this.linkToEditor(sel);
	}

	protected void linkToEditor(IStructuredSelection selection) {
		Object obj = selection.getFirstElement();
		// Only a single selected workspace file is linked; an editor already open on that file is
		// brought to the front, and none is opened.
		if (obj instanceof IFile && selection.size() == 1) {
			IFile file = (IFile) obj;
			IWorkbenchPage page = this.getSite().getPage();
			IEditorPart editor = page.findEditor(new FileEditorInput(file));
			if (editor != null)
				page.bringToTop(editor);
		}
	}

	protected void restoreState(IMemento memento) {

	}

	private void restoreLinkingEnabled() {
		// A stored nonzero value means linking on; a missing key leaves the current value
		// unchanged.
		Integer val = fMemento.getInteger("LINK_NAVIGATOR_TO_EDITOR"); //$NON-NLS-1$
		if (val != null) {
			fLinkingEnabled = (val.intValue() != 0);
		}
	}

	/**
	 * @see org.eclipse.ui.IViewPart#saveState(IMemento)
	 */
	public void saveState(IMemento memento) {
		// A null viewer means createPartControl never ran, so the restored memento is copied
		// through so the saved state is not lost.
		TreeViewer viewer = getViewer();
		if (viewer == null) {
			// part has not been created
			if (fMemento != null) //Keep the old state;
				memento.putMemento(fMemento);
			return;
		}
		this.saveLinkingEnabled(memento);
	}

	private void saveLinkingEnabled(IMemento memento) {
		memento.putInteger("LINK_NAVIGATOR_TO_EDITOR", fLinkingEnabled ? 1 : 0); //$NON-NLS-1$
	}

	protected void editorActivated(IEditorPart editor) {
		// Reverse linking: an activated file editor selects its file in the tree.
		if (!isLinkingEnabled())
			return;

		IEditorInput input = editor.getEditorInput();
		if (input instanceof IFileEditorInput) {
			IFileEditorInput fileInput = (IFileEditorInput) input;
			IFile file = fileInput.getFile();
			ISelection newSelection = new StructuredSelection(file);
			// Setting an equal selection would fire another selection event into
			// handleSelectionChanged and linkToEditor, so it is skipped.
			if (!getViewer().getSelection().equals(newSelection)) {
				getViewer().setSelection(newSelection);
			}
		}
	}

	String getStatusLineMessage(IStructuredSelection selection) {
		// Multi-selections and non-analysis items give an empty message, which clears the status
		// line.
		if (selection.size() == 1) {
			Object o = selection.getFirstElement();
			if (o instanceof IAnalysisElement)
				return ((IAnalysisElement) o).getName();
		}
		return ""; //$NON-NLS-1$
	}

	private void hookSelectionActions() {
		fViewer.addSelectionChangedListener(new ISelectionChangedListener() {
			public void selectionChanged(SelectionChangedEvent event) {
				AnalysisSessionView.this.handleSelectionChanged(event);
			}
		});
	}

	private void initLinkingEnabled() {
	}

	/**
	 * Turning linking on syncs the tree with the current active editor at once instead of waiting
	 * for the next activation.
	 */
	public void setLinkingEnabled(boolean enabled) {
		fLinkingEnabled = enabled;
		if (enabled) {
			IEditorPart editor = getSite().getPage().getActiveEditor();
			if (editor != null)
				editorActivated(editor);
		}
	}

	public boolean isLinkingEnabled() {
		return fLinkingEnabled;
	}

	/**
	 * Removes the marker listener, both part listeners and the page listener added in
	 * createPartControl and init before the part itself is disposed.
	 */
	public void dispose() {
		EventMarkerManager.getDefault().removeMarkerChangeListener(this);
		this.getSite().getPage().removePartListener(this.partListener);
		this.getSite().getPage().removePartListener(this);
		this.getSite().getWorkbenchWindow().removePageListener(this);
        super.dispose();
	}

	public void setFocus() {
		fViewer.getControl().setFocus();
	}

	protected SelectionListenerAction openAction;

	protected ActionDeleteSession deleteAction;

	protected ActionRenameSession renameAction;

	protected RefreshItemAction refreshItemAction;

	protected CollapseAllAction collapseAllAction;

	protected ToggleLinkingAction toggleLinkingAction;

	protected ActionChangeSessionOptions sessionOptionsAction;

	protected AnalysisViewer fViewer;

	private DrillDownAdapter drillDownAdapter;
	/**
	 * @return Returns the analysisFile.
	 */
	private IAnalysisFile getAnalysisFile() {
		return fAnalysisFile;
	}

	// Set the current file
	private void setAnalysisFile(IAnalysisFile file) {
		fAnalysisFile = file;
	}

	protected void setActive(boolean active) {
		fIsActive = active;
	}

	/**
	 * @return Returns the isActive.
	 */
	protected boolean isActive() {
		// The view counts as inactive until createPartControl has built the viewer, so
		// openEditorForElement does nothing before then.
		if (!fIsActive || fViewer == null)
			return false;
		return true;
	}

	/**
	 * Lookup the IEditorInput and ID for the opened file and cache them. The
	 * analysis file provides us with resource information.
	 * 
	 */
	private void lookupEditorInput() {

		/*
		 * We assume that our caller has checked the validity of
		 * getAnalysisFile() (not null).
		 */

		/*
		 * Initialize the editor input and id.
		 */
		this.setEditorId(null);
		// Both cached values are reset first, so a missing resource leaves them null and
		// openEditorForElement stops before opening anything.
		this.setEditorInput(null);

		/*
		 * Get the current file and check it exists.
		 */
		IAnalysisFile file = this.getAnalysisFile();
		if (!file.getResource().exists())
			this.sourceNotFound();
		else {
			// The resource is cast to IFile, so the editor input always wraps a workspace file;
			// the editor id is fixed rather than looked up from the file type.
			this.setEditorInput(new FileEditorInput((IFile) file.getResource()));

			/* Get the editor ID */
			this.setEditorId("org.eclipse.cdt.ui.editor.CEditor");
		}
	}

	private void sourceNotFound() {

	}

	/**
	 * Does nothing for inactive views or objects that are not analysis elements, and stops
	 * silently when no enclosing file, editor input or editor is found.
	 */
	public void openEditorForElement(Object obj) {
		if (!this.isActive())
			return;
		if (obj instanceof IAnalysisElement) {
			IAnalysisElement element = (IAnalysisElement) obj;
			try {
				this.fShowingEditor = true;

				/*
				 * Get the file of interest using the selected element
				 */
				IAnalysisFile analysisFile = this.findFile(element);

				/*
				 * Return if no file associated with the current selection
				 */
				if (analysisFile == null)
					return;

				/*
				 * If the file has not changed, the cached editor input and id
				 * are reused and only looked up when missing.
				 */
				if (analysisFile.equals(this.getAnalysisFile())) {
					// With the same file, the cached input and id are reused and only looked up
					// again after clearSourceSelection or a failed lookup cleared them.
					if (this.getEditorInput() == null || this.getEditorId() == null)
						this.lookupEditorInput();
				} else {
					this.setAnalysisFile(analysisFile);
					this.lookupEditorInput();
				}

				/* Return if no editor specified for the file */
				if (this.getEditorInput() == null || this.getEditorId() == null)
					return;

				/* Open the appropriate editor */
				IEditorPart editor = this.openEditor();
				if (editor == null)
					return;

				// These values reach selectAndReveal and are then stored as the last position that
				// clearSourceSelection compares against.
				int lineNumber = 0;
				int charStart = -1;
				int charEnd = -1;

				/* Select the intended document line */
				if (editor instanceof ITextEditor) {
					selectAndReveal((ITextEditor) editor, lineNumber, charStart, charEnd);
					// Each preferred marker type counts as one unit of work, so three types with
					// two already enabled give three units, two of them reported at once through
					// worked.
					final String[] markers = AnalysisPreferencePage.getMarkersOnOpen();
					IWorkbenchWindow[] windows = MemoryAnalysisUIPlugin.getDefault().getWorkbench().getWorkbenchWindows();
					// The shell of the last workbench window is used as parent for the fallback
					// progress dialog and the error dialog.
					Shell shell = windows[windows.length - 1].getShell();
					try {
						IRunnableWithProgress op = new IRunnableWithProgress() {
							public void run(IProgressMonitor monitor) throws InvocationTargetException, InterruptedException {
								monitor.beginTask(Messages.getString("AnalysisSessionView.openEditor.addingMarkup"), markers.length); //$NON-NLS-1$
								try {
									for (int i = 0; i < markers.length; i++) {
										// A CoreException while enabling one marker type is logged
										// and the loop continues with the next type; the finally
										// block always ends the task.
										if (!EventMarkerManager.getDefault().isMarkerEnable(markers[i], analysisFile)) {
											try {
												EventMarkerManager.getDefault().enableMarkers(markers[i], AnalysisSessionView.this.fAnalysisFile, new SubProgressMonitor(monitor, 1), false);
											} catch (CoreException e) {
												Util.log(e);
											}
										} else
											monitor.worked(1);
									}
								} finally {
									monitor.done();
								}
							}
						};

						IWorkbenchWindow window = MemoryAnalysisUIPlugin.getActiveWorkbenchWindow();
						if (window != null) {
							// Runs forked and cancelable in the active window, or in a standalone
							// progress dialog when there is no active window.
							window.run(true, true, op);
						} else {
							new ProgressMonitorDialog(shell).run(true, true, op);
						}
					} catch (InterruptedException e1) {
						// Cancelled by user
					} catch (InvocationTargetException exception) {
						// A failure inside the runnable is shown in an error dialog, while a
						// cancel ends the work quietly.
						Util.errorDialog(shell, Messages.getString("AnalysisSessionView.openEditor.errorTitle"), Messages.getString("AnalysisSessionView.openEditor.errorDescription"), exception);
					}
				}

				/* Remember where we are */
				fLastCharStart = charStart;
				fLastCharEnd = charEnd;
				fLastLine = lineNumber;

				// Refreshing the file node lets the tree update its labels after the marker types
				// were enabled.
				fViewer.refresh(analysisFile);
			} finally {
				fShowingEditor = false;
			}
		}
	}

	/**
	 * Climbs parent links until an IAnalysisFile is reached; an element that is itself a file is
	 * returned directly, and running out of parents returns null.
	 */
	private IAnalysisFile findFile(IAnalysisElement element) {
		while (!(element instanceof IAnalysisFile)) {
			element = element.getParent();
			if (element == null)
				break;
		}
		return (IAnalysisFile) element;
	}

	/**
	 * Select and reveal in this editor. If charStart and charEnd are valid,
	 * reveal those points in the editor. Otherwise, set the editor to the
	 * appropriate line.
	 */
	private void selectAndReveal(final ITextEditor editor, int lineNumber, int charStart, int charEnd) {
		/* Line number starts at zero for the editor */
		lineNumber--;

		/* Check to see if the char start and char end are valid */
		if (charStart > 0 && charEnd > charStart) {
			// A valid range needs charStart above zero and charEnd past it, so start 10 and end 25
			// select 15 characters at offset 10.
			editor.selectAndReveal(charStart, charEnd - charStart);
			return;
		}

		/* Determine the begin and end offsets of the desired line. */
		int offset = -1;
		int length = -1;
		// Without a valid range the whole line is selected, starting at charStart when that is
		// positive and otherwise at the line's first character.
		IRegion region = this.getLineInformation(editor, lineNumber);
		if (region == null)
			return;
		if (charStart > 0)
			offset = charStart;
		else
			offset = region.getOffset();
		length = region.getLength();

		/* Set and reveal the selection */
		editor.selectAndReveal(offset, length);
	}

	/**
	 * IRegion information about the line at lineNb is determined and returned.
	 * Based on the document provider and input of the text editor, the document
	 * can be recreated and the line offset and length calculations are done.
	 */
	private IRegion getLineInformation(ITextEditor editor, int lineNb) {
		IDocumentProvider provider = editor.getDocumentProvider();
		IEditorInput input = editor.getEditorInput();
		try {
			// A failed connect returns before the try block, so disconnect is only called after a
			// successful connect.
			provider.connect(input);
		} catch (CoreException e) {
			return null;
		}
		try {

			IDocument doc = provider.getDocument(input);
			if (doc == null)
				return null;
			// An out-of-range line number raises BadLocationException, which falls through to the
			// null result.
			return doc.getLineInformation(lineNb);

		} catch (BadLocationException e) {
		} finally {
			provider.disconnect(input);
		}

		return null;
	}

	/**
	 * Open any appropriate editors
	 */
	private IEditorPart openEditor() {

		/* Get the active workbench window and page */
		IWorkbenchWindow window = this.getSite().getWorkbenchWindow();
		if (window == null)
			return null;
		IWorkbenchPage page = window.getActivePage();
		if (page == null)
			return null;

		/*
		 * If we know a specific editor then use it.
		 */
		if (fEditorIndex >= 0) {
			// getEditor(false) does not restore an editor, so an unrestored reference leaves
			// fEditor unchanged; the index is cleared whether or not it was in range.
			IEditorReference[] refs = page.getEditorReferences();
			if (fEditorIndex < refs.length)
				fEditor = refs[fEditorIndex].getEditor(false);
			fEditorIndex = -1;
		}

		/*
		 * See if this editor is suitable for use. We check editor input and
		 * identifier.
		 */
		IEditorPart editor = null;
		IEditorInput input = this.getEditorInput();
		String id = this.getEditorId();
		if (input == null || id == null)
			return null;

		/*
		 * Check in all known editors for a match. If no match is found we will
		 * open a new editor. Otherwise, we will re-use an appropriate editor.
		 * Re-use is controlled by preferences.
		 */
		if (AnalysisPreferencePage.isEditorReused()) {
			/* Check the active editor first */
			editor = page.getActiveEditor();
			// Editor reuse first tries the active editor, which counts only when its input equals
			// the wanted input.
			if (editor != null && !editor.getEditorInput().equals(input))
				editor = null;

			/* See if we can find a match */
			if (editor == null) {
				IEditorReference[] refs = page.getEditorReferences();
				for (int i = 0; i < refs.length; i++) {
					// getEditor(true) may restore an editor in order to compare its input; the
					// first match is brought to the front.
					IEditorPart refEditor = refs[i].getEditor(true);
					if (refEditor != null && input.equals(refEditor.getEditorInput())) {
						editor = refEditor;
						page.bringToTop(editor);
						break;
					}
				}
			}

			/*
			 * Re-use the current active editor or the current dynamic one.
			 */
			if (editor == null) {
				// The remembered editor is not reused while it has unsaved changes or is pinned,
				// so a new editor is opened and remembered instead.
				if (fEditor == null || fEditor.isDirty() || page.isEditorPinned(fEditor)) {
					editor = this.openEditor(page, input, id);
					fEditor = editor;
				} else {
					// A reusable editor of the same id gets the new input in place; otherwise it
					// is closed without saving and replaced.
					if (fEditor instanceof IReusableEditor && fEditor.getSite().getId().equals(id)) {
						((IReusableEditor) fEditor).setInput(input);
						editor = fEditor;
						page.bringToTop(editor);
					} else {
						page.closeEditor(fEditor, false);
						editor = this.openEditor(page, input, id);
						fEditor = editor;
					}
				}
			}
		} else {
			// Without reuse a new editor is always opened and fEditor is left untouched.
			editor = this.openEditor(page, input, id);
		}
		return editor;
	}

	private IEditorPart openEditor(final IWorkbenchPage page, final IEditorInput input, final String id) {
		// The one-element array carries the opened editor out of the runnable; it stays null when
		// opening fails and the error dialog is shown.
		final IEditorPart[] editor = new IEditorPart[1];
		Runnable r = new Runnable() {
			public void run() {
				try {
					editor[0] = page.openEditor(input, id, false);
				} catch (PartInitException e) {
					Util.errorDialog(MemoryAnalysisUIPlugin.getShell(), Messages.getString("AnalysisSessionView.openEditor.errorTitle"), Messages.getString("AnalysisSessionView.openEditor.errorDescription"), e);
				}
			}
		};
		// showWhile runs the runnable on the calling thread with a busy cursor, so the result is
		// ready when it returns.
		BusyIndicator.showWhile(MemoryAnalysisUIPlugin.getStandardDisplay(), r);
		return editor[0];
	}

	/**
	 * Clears the cached input and id so the next open looks them up again, then clears the editor
	 * selection only if it still matches what openEditorForElement last revealed.
	 */
	public void clearSourceSelection() {
		/* Clear the editor input */
		this.setEditorId(null);
		this.setEditorInput(null);

		IEditorPart editor = this.getSite().getPage().getActiveEditor();
		if (!(editor instanceof ITextEditor))
			return;

		ITextEditor textEditor = (ITextEditor) editor;

		ITextSelection textSelection = (ITextSelection) textEditor.getSelectionProvider().getSelection();
		if (textSelection.isEmpty())
			return;

		int startChar = textSelection.getOffset();
		// The end is computed inclusively as offset plus length minus one.
		int endChar = startChar + textSelection.getLength() - 1;
		int startLine = textSelection.getStartLine();

		if (fLastCharStart == -1) {
			if (fLastLine - 1 != startLine)
				return;
		} else if (fLastCharStart != startChar || fLastCharEnd != endChar)
			return;

		// The selection is replaced by an empty one at the same start offset.
		ITextSelection nullSelection = this.getNullSelection(startLine, startChar);
		textEditor.getSelectionProvider().setSelection(nullSelection);
	}

	/**
	 * Returns a ITextSelection that has zero length
	 */
	protected ITextSelection getNullSelection(final int startLine, final int startChar) {
		// Returns a selection that reports zero length, empty text and the given line as both
		// start and end line.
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
	 * @param editorInput
	 *            The editorInput to set.
	 */
	private void setEditorInput(IEditorInput editorInput) {
		fEditorInput = editorInput;
	}

	/**
	 * @return Returns the editorInput.
	 */
	protected IEditorInput getEditorInput() {
		return fEditorInput;
	}

	/**
	 * @param editorId
	 *            The editorId to set.
	 */
	private void setEditorId(String editorId) {
		fEditorId = editorId;
	}

	/**
	 * @return Returns the editorId.
	 */
	protected String getEditorId() {
		return fEditorId;
	}

	/**
	 * Registers this view as part listener on its page and as page listener on its window; dispose
	 * removes both registrations.
	 */
	public void init(IViewSite site) throws PartInitException {
		super.init(site);
		site.getPage().addPartListener(this);
		site.getWorkbenchWindow().addPageListener(this);
	}

	/**
	 * Only activation of the page that holds this view sets the active flag.
	 */
	public void pageActivated(IWorkbenchPage page) {
		if (this.getSite().getPage().equals(page))
			this.setActive(true);
	}

	public void pageClosed(IWorkbenchPage page) {
	}

	public void pageOpened(IWorkbenchPage page) {
	}

	public void partActivated(IWorkbenchPart part) {
	}

	public void partBroughtToTop(IWorkbenchPart part) {
	}

	/**
	 * Forgetting a closed editor keeps openEditor from reusing or closing a part that no longer
	 * exists.
	 */
	public void partClosed(IWorkbenchPart part) {
		if (part.equals(fEditor))
			fEditor = null;
	}

	public void partDeactivated(IWorkbenchPart part) {
	}

	public void partOpened(IWorkbenchPart part) {
	}

	/**
	 * Listens for editor activation only, for reverse linking; the other callbacks do nothing.
	 */
	private IPartListener partListener = new IPartListener() {
		public void partActivated(IWorkbenchPart part) {
			if (part instanceof IEditorPart)
				AnalysisSessionView.this.editorActivated((IEditorPart) part);
		}

		public void partBroughtToTop(IWorkbenchPart part) {
		}

		public void partClosed(IWorkbenchPart part) {
		}

		public void partDeactivated(IWorkbenchPart part) {
		}

		public void partOpened(IWorkbenchPart part) {
		}
	};

	public void markerChanged(IEventMarkerChangeEvent event) {
		IEventMarkerDelta[] deltas = event.getMarkerDeltas();
		for (int i = 0; i < deltas.length; i++) {
			IEventMarkerDelta delta = deltas[i];
			try {
				IEventMarker eventMarker = delta.getMarker();
				// delta kinds: 1 added, 2 removed, 4 changed
				switch (delta.getKind()) {
					case IEventMarkerDelta.ADDED:
						this.addMarker(eventMarker);
						break;
					case IEventMarkerDelta.REMOVED:
						this.removeMarker(eventMarker);
						break;
					case IEventMarkerDelta.CHANGED:
						this.updateMarker(eventMarker);
						break;
				}
			} catch (CoreException e) {
				// A CoreException affects only its own delta; the remaining deltas are still
				// handled.
				continue;
			}
		}
	}

	private void addMarker(IEventMarker eventMarker) throws CoreException {
		// The event location is preferred and the allocation location is the fallback; without
		// either, or without an existing source resource, no marker is created.
		IBacktraceElement elem = eventMarker.getEventLocation();
		if (elem == null)
			elem = eventMarker.getAllocationLocation();
		if (elem != null) {
			ISourceElement source = elem.getSession().getSourceLocator().getSourceElement(elem, false);
			if (source != null && source.isSourceAvailable()) {
				IResource res = source.getResource();
				if (res != null && res.exists()) {
					// The workspace marker takes the event marker's type; putting it into the map
					// lets later REMOVED and CHANGED deltas find it, and a second ADDED for the
					// same event marker replaces the entry.
					IMarker marker = res.createMarker(eventMarker.getType());
					synchronized (fMarkerMap) {
						fMarkerMap.put(eventMarker, marker);
					}
					// The line number and the description are set together in one call on the new
					// marker.
					Map attributes = new HashMap(3);
					attributes.put(IMarker.LINE_NUMBER, new Integer(source.getSourceLine()));
					attributes.put(IMarker.MESSAGE, eventMarker.getDescription());
					marker.setAttributes(attributes);
				}
			}
		}
	}

	/**
	 * The entry is removed while holding the map's monitor, but the marker is deleted after the
	 * lock is released; an unknown event marker is ignored.
	 */
	private void removeMarker(IEventMarker eventMarker) throws CoreException {
		IMarker marker = null;
		synchronized (fMarkerMap) {
			marker = (IMarker) fMarkerMap.get(eventMarker);
			if (marker != null) {
				fMarkerMap.remove(eventMarker);
			}
		}
		if (marker != null)
			marker.delete();
	}

	/**
	 * Resolves the location again as addMarker does and rewrites line and description on the
	 * existing marker, then returns.
	 */
	private void updateMarker(IEventMarker eventMarker) throws CoreException {
		IMarker marker = null;
		synchronized (fMarkerMap) {
			marker = (IMarker) fMarkerMap.get(eventMarker);
		}
		if (marker != null) {
			IBacktraceElement elem = eventMarker.getEventLocation();
			if (elem == null)
				elem = eventMarker.getAllocationLocation();
			if (elem != null) {
				ISourceElement source = elem.getSession().getSourceLocator().getSourceElement(elem, false);
				if (source != null && source.isSourceAvailable()) {
					IResource res = source.getResource();
					if (res != null && res.exists()) {
						Map attributes = new HashMap(3);
						attributes.put(IMarker.LINE_NUMBER, new Integer(source.getSourceLine()));
						attributes.put(IMarker.MESSAGE, eventMarker.getDescription());
						marker.setAttributes(attributes);
						return;
					}
				}
			}
			// When the location or its resource can no longer be resolved, the workspace marker is
			// deleted.
			marker.delete();
		}
	}

}
