/*
 * Shows trace event search findings in a virtual, multi-select tree table and lets the user remove
 * findings, jump to a finding's event in its editor, copy or select all rows, and drag the
 * selection out. The workbench drives it in order: init registers a part listener and builds the
 * result listener, createControl builds the viewer, providers, actions, context menu and global
 * handlers, setActionBars places actions in the toolbar and drop-down, and setInput then attaches
 * a result. fSearchResult and fSearchResultViewer are shared by every handler. Whenever findings
 * change, the input changes or a part closes, updateEditor pushes the current result into open
 * SystemProfilerEditor instances. Column ids read by restoreState only take effect if it runs
 * before createControl.
 */
package com.alrarix.tools.ide.SystemProfiler.ui.search;

import com.alrarix.tools.ide.SystemProfiler.core.TraceEvent;
import com.alrarix.tools.ide.SystemProfiler.ui.SystemProfilerUIPlugin;
import com.alrarix.tools.ide.SystemProfiler.ui.TraceEventLabelProvider;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.ConfigureTraceEventTableAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.CopySelectionToClipboardAction;
import com.alrarix.tools.ide.SystemProfiler.ui.actions.SelectAllAction;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.ITimelineEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.editor.SystemProfilerEditor;
import com.alrarix.tools.ide.SystemProfiler.ui.panes.TimeRangeSelection;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.StringTokenizer;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.jface.action.Action;
import org.eclipse.jface.action.GroupMarker;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.resource.ImageRegistry;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TreeViewer;
import org.eclipse.search.ui.ISearchResult;
import org.eclipse.search.ui.ISearchResultListener;
import org.eclipse.search.ui.ISearchResultPage;
import org.eclipse.search.ui.ISearchResultViewPart;
import org.eclipse.search.ui.NewSearchUI;
import org.eclipse.search.ui.SearchResultEvent;
import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeColumn;
import org.eclipse.ui.IActionBars;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorReference;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.IPartListener;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.actions.ActionFactory;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.IPageSite;
import org.eclipse.jface.util.LocalSelectionTransfer;

public class TraceEventSearchResultPage implements ISearchResultPage {
    IActionBars fActionBars;
    IPageSite fSite;
    ISearchResultViewPart fViewPart;
    String fId;

    // input to this page
    TraceEventSearchResult fSearchResult = null;

    // the table header ids, initialized if from memento
    int[] fHeaderIds = null;

    // viewer onto the result 
    TreeViewer fSearchResultViewer;

    // providers
    TraceEventSearchFindingContentProvider fContentProvider;
    TraceEventSearchFindingLabelProvider fLabelProvider;

    // actions
    Action removeAllResults;
    Action removeSelectedResults;

    Action gotoSelectedEvent;
    Action selectAllAction;
    Action copySelectionAction;
    
    /**
     * Placed in the view's drop-down menu by configureDropDownActions and given the viewer so it
     * can change the shown columns.
     */
    Action configureTableAction;
    
    /**
     * Both listeners are kept in fields so dispose can detach them from the result and the
     * workbench page.
     */
    ISearchResultListener fResultListener;
    IPartListener fPartListener;
    
    /**
     * Returns the viewer selection, or null if createControl has not run yet.
     */
    public Object getUIState() {
        if(fSearchResultViewer != null){
            return fSearchResultViewer.getSelection();
        }
        return null;
    }

    public void setID(String id) {
        fId = id;
    }

    public String getID() {
        return fId;
    }

    /**
     * Falls back to a fixed label until setInput has attached a TraceEventSearchResult.
     */
    public String getLabel() {
        return fSearchResult == null ? "Trace Search" : fSearchResult.getLabel();
    }

    public IPageSite getSite() {
        return fSite;
    }

    /**
     * The part listener is assigned inline to fPartListener so dispose can remove it. The result
     * listener is only built here; setInput attaches it to each new result.
     */
    public void init(IPageSite site) throws PartInitException {
        fSite = site;
        
        // determine when editors are closed 
        // and remove search results

        fSite.getPage().addPartListener(fPartListener = new IPartListener(){
            public void partOpened(IWorkbenchPart part) {
			}
			public void partDeactivated(IWorkbenchPart part) {
			}        	  
			// This fires for any closed part, not only editors, and refreshes every open
			// SystemProfilerEditor from the current search result.
			public void partClosed(IWorkbenchPart part) {
				updateEditor(fSearchResult);
			}
			public void partBroughtToTop(IWorkbenchPart part) {
			}
			public void partActivated(IWorkbenchPart part) {
			}
        });
        
        // Returns early when the viewer is missing or disposed, because getDisplay on a disposed
        // control cannot be used. Work is posted with asyncExec so it runs on the UI thread
        // whichever thread fired the event.
        fResultListener = new ISearchResultListener(){
			public void searchResultChanged(SearchResultEvent e) {
			    if(fSearchResultViewer == null || fSearchResultViewer.getControl().isDisposed()){
			        return;
			    }
			    if(e instanceof TraceEventSearchResultEvent && 
			       ((TraceEventSearchResultEvent)e).fSearchFinding == null){
			        // all results are gone, remove annotations
			        fSearchResultViewer.getControl().getDisplay().asyncExec(new Runnable(){
			            public void run(){
					        updateEditor(fSearchResult);	
			            }
			        });
			    }
			    // The view label (which includes the result label and count) is refreshed for
			    // every change event, not only when all findings are cleared.
			    fSearchResultViewer.getControl().getDisplay().asyncExec(new Runnable(){
		            public void run(){
		            	NewSearchUI.getSearchResultView().updateLabel();
		            }
		        });
			}
        };
    }

    public void setViewPart(ISearchResultViewPart part) {
        fViewPart = part;
    }

    /**
     * Input that is not a TraceEventSearchResult, including null, is ignored and the previous
     * result stays shown. The viewer must already exist, so createControl has to run first.
     */
    public void setInput(ISearchResult search, Object uiState) {
    	if(search instanceof TraceEventSearchResult){
    		// The listener moves from the old result to the new one so the old result can no
    		// longer trigger refreshes on this page.
    		if(fSearchResult != null){
                fSearchResult.removeListener(fResultListener);
    		}
    		fSearchResult = (TraceEventSearchResult)search;
    		fSearchResultViewer.setInput(search);

    		// listen for changes to the new input
    		fSearchResult.addListener(fResultListener);
            updateEditor(fSearchResult);
    	}
    }

    /**
     * Only pages of the active workbench window are visited, and getEditor(false) returns editors
     * that are already instantiated, so editors not yet restored are skipped rather than created.
     * With no active window this does nothing.
     */
    private void updateEditor(TraceEventSearchResult results) {
    	IWorkbenchWindow win = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
		if(win == null){
			return;
		}
		IWorkbenchPage [] pages = win.getPages();
		if(pages == null){
			return;
		}
		for(IWorkbenchPage page : pages){
			IEditorReference [] refs = page.getEditorReferences();
			if(refs == null){
				continue;
			}
			for(IEditorReference ref : refs){
				IEditorPart editor = ref.getEditor(false);
				if(editor instanceof SystemProfilerEditor){
					((SystemProfilerEditor)editor).updateSearchResults(results);
				}
			}
		}
    }
    
    public void createControl(Composite parent) {
        // VIRTUAL lets the tree create items only as they become visible; hash lookup speeds up
        // the element-to-item mapping that remove(finding) relies on.
        fSearchResultViewer = new TreeViewer(parent, SWT.VIRTUAL | SWT.FULL_SELECTION | SWT.MULTI);
        fSearchResultViewer.setUseHashlookup(true);
        Tree control = fSearchResultViewer.getTree();
        GridData gridData = new GridData(GridData.FILL_BOTH);
        control.setLayoutData(gridData);
        // Without restored ids the default columns 1, 2, 3, 5 and 6 are used.
        if(fHeaderIds == null) {
            // default column ids
            fLabelProvider = new TraceEventSearchFindingLabelProvider(new int[]{1, 2, 3, 5, 6});
        } else {
            fLabelProvider = new TraceEventSearchFindingLabelProvider(fHeaderIds);
        }
        
        fContentProvider = new TraceEventSearchFindingContentProvider();
        TableLayout tlayout = new TableLayout();
        // The header, sample and width arrays are indexed together, so they must have the same
        // length as the header array.
        String table_headers[] = fLabelProvider.getColumnHeaders();
        String table_samples[] = fLabelProvider.getColumnSamples();
        int table_width[] = fLabelProvider.getColumnWidth();
        for(int i=0; i<table_headers.length; i++){
            TreeColumn tc = new TreeColumn(control, SWT.NONE);
            tc.setText(table_headers[i]);
            // Each column's weight is the length of its sample string and its minimum width comes
            // from the provider, with no resizing. For example, a 10-character sample gets twice
            // the share of a 5-character sample.
            tlayout.addColumnData(new ColumnWeightData(table_samples[i].length(), table_width[i], false));
        }
        control.setLayout(tlayout);
        control.setHeaderVisible(true);
        control.setLinesVisible(true);
        
        // Remove and GoTo are enabled only with a non-empty selection; double-click or Enter
        // (default selection) scrolls the editor to the event.
        control.addSelectionListener(new SelectionListener(){
			public void widgetSelected(SelectionEvent e) {
			    ISelection sel = fSearchResultViewer.getSelection();
			    removeSelectedResults.setEnabled(!sel.isEmpty());
			    gotoSelectedEvent.setEnabled(!sel.isEmpty());
			}
			public void widgetDefaultSelected(SelectionEvent e) {
			    eventHighlight(true);
			}        
        });

        fSearchResultViewer.setLabelProvider(fLabelProvider);
        fSearchResultViewer.setContentProvider(fContentProvider);
        
        // Actions must exist before the next calls, which add these action objects to the context
        // menu and global handlers.
        createActions();
        configureContextMenu();
        setGlobalActionHandlers();
        configureDragAndDrop(fSearchResultViewer.getTree());
    }

    /**
     * Only copy drags are offered, and the data is the viewer selection passed through
     * LocalSelectionTransfer within the same workbench.
     */
    protected void configureDragAndDrop(Control control) {
        Transfer[] types = new Transfer[] {LocalSelectionTransfer.getTransfer()};
        DragSource source = new DragSource(control, DND.DROP_COPY);
        source.setTransfer(types);
        source.addDragListener(new DragSourceListener() {
            public void dragStart(DragSourceEvent e) {
                // An empty selection cancels the drag before it starts.
                if (fSearchResultViewer.getSelection().isEmpty()) {
                    e.doit = false;
                }
            }

            public void dragSetData(DragSourceEvent e) {
                if (LocalSelectionTransfer.getTransfer().isSupportedType(e.dataType)) {
                	LocalSelectionTransfer.getTransfer().setSelection(fSearchResultViewer.getSelection());
                }
            }

            public void dragFinished(DragSourceEvent event) {
            }
        });
    }    
    
    /**
     * The menu is cleared and rebuilt every time it is shown. The group markers give contributions
     * registered under this page's id places to insert, so setID must have been called before.
     */
    protected void configureContextMenu() {
        MenuManager manager = new MenuManager();
        manager.setRemoveAllWhenShown(true);
        manager.addMenuListener(new IMenuListener() {
            public void menuAboutToShow(IMenuManager mgr) {
                mgr.add(new GroupMarker("group.removeMatches")); //$NON-NLS-1$
                mgr.add(removeSelectedResults);
                mgr.add(removeAllResults);
                mgr.add(new GroupMarker("group.removeMatches-end")); //$NON-NLS-1$
                mgr.add(new GroupMarker("additions")); //$NON-NLS-1$
                mgr.add(new GroupMarker("additions-end")); //$NON-NLS-1$
            }
        });
        Menu menu= manager.createContextMenu(fSearchResultViewer.getControl());
        fSearchResultViewer.getControl().setMenu(menu);
        
        getSite().registerContextMenu(getID(), manager, fSearchResultViewer);
        // Makes the viewer selection the site's selection, so other workbench parts see the
        // selected findings.
        getSite().setSelectionProvider(fSearchResultViewer);
    }

    /**
     * Routes the workbench Copy and Select All commands to this page's actions while the page is
     * active.
     */
    protected void setGlobalActionHandlers() {
        getSite().getActionBars().setGlobalActionHandler(ActionFactory.COPY.getId(), 
                copySelectionAction);
        getSite().getActionBars().setGlobalActionHandler(ActionFactory.SELECT_ALL.getId(), 
                selectAllAction);
    }
    /**
     * Uses only the first selected element, directly or through its adapter; returns null for an
     * empty selection or an element that yields no event.
     */
    protected TraceEvent getSelectedEvent(){
        IStructuredSelection selection = (IStructuredSelection) fSearchResultViewer.getSelection();
        Object first = selection.getFirstElement();
        if(first instanceof TraceEvent){
            return (TraceEvent)first;
        }
        if(first instanceof IAdaptable){
            return ((IAdaptable)first).getAdapter(TraceEvent.class);
        }
        return null;
    }
    /**
     * Same lookup as getSelectedEvent, but for the resource the first element belongs to.
     */
    protected IResource getSelectedResource(){
        IStructuredSelection selection = (IStructuredSelection) fSearchResultViewer.getSelection();
        Object first = selection.getFirstElement();
        if(first instanceof IResource){
            return (IResource)first;
        }
        if(first instanceof IAdaptable){
            return ((IAdaptable)first).getAdapter(IResource.class);
        }
        return null;
    }
    /**
     * Both the event and its resource must come from the first selected element. The resource is
     * opened as a file in an activated editor. Any failure while opening, including a resource
     * that is not a file, ends the call quietly. With vscrollToEvent false a zero-length range at
     * the event's cycle is selected instead; both callers in this page pass true.
     */
    protected void eventHighlight(boolean vscrollToEvent){
        TraceEvent ev = getSelectedEvent();
        if(ev == null)
            return;
        IResource resource = getSelectedResource();
        if(resource == null)
            return;
        
        IEditorPart editorPart = null;
        try {
            IWorkbenchPage page = SystemProfilerUIPlugin.getDefault().getWorkbench().getActiveWorkbenchWindow().getActivePage();
            editorPart = IDE.openEditor(page, (IFile)resource, true);
        } catch (Exception e) {
            editorPart = null;
        }
        if(editorPart == null){
            return;
        }
        ITimelineEditor tleditor = editorPart.getAdapter(ITimelineEditor.class);
        if(tleditor != null){
            if(vscrollToEvent){
                tleditor.makeEventVisible(ev);
            } else {
                tleditor.setSelectedRange(new TimeRangeSelection(ev.getEventProvider(), ev.getCycle(), ev.getCycle()));
            }
        }
    }
    /**
     * Removes findings from the result only; the viewer is not touched. Every element must be a
     * TraceEventSearchFinding or the cast throws.
     */
    protected void removeMarkers(Iterator it) {
        while (it.hasNext()) {
            TraceEventSearchFinding finding = (TraceEventSearchFinding) it.next();
            fSearchResult.removeFinding(finding);
        }
    }
	/**
	 * For a selection, the findings are collected before the runnable, so rows that neither are
	 * nor adapt to a finding are dropped. For example, three selected rows with one unadaptable
	 * row remove two findings.
	 */
	protected void removeResults(final boolean selected) {
	    Iterator it;
	    if(selected){
	        IStructuredSelection selection = (IStructuredSelection) fSearchResultViewer.getSelection();
	        it = selection.iterator();
	    } else {
	        it = fSearchResult.getSearchFindingList().iterator();
	    }
	    final ArrayList removeList = new ArrayList();
	    if(selected){
			while (it.hasNext()) {
			    Object o = it.next();
			    TraceEventSearchFinding finding = null;
			    if(o instanceof TraceEventSearchFinding){
			        finding = (TraceEventSearchFinding)o;
			    } else if(o instanceof IAdaptable){
			        finding = ((IAdaptable)o).getAdapter(TraceEventSearchFinding.class);
			    }
			    if (finding != null) {
			        removeList.add(finding);
			    }
			}
	    }
	    // make all these changes atomically
		IWorkspaceRunnable wsRunnable = new IWorkspaceRunnable() {
			public void run(IProgressMonitor wsmonitor) throws CoreException {
				fSearchResultViewer.getControl().setRedraw(false);
				if(selected){
					Iterator removeIt = removeList.iterator();
					while(removeIt.hasNext()){
						TraceEventSearchFinding finding = (TraceEventSearchFinding)removeIt.next();
						fSearchResult.removeFinding(finding);
						fSearchResultViewer.remove(finding);
					}
				} else {
					fSearchResult.removeAllFindings();
					// Clearing the input empties the tree in one step instead of removing each
					// item.
					fSearchResultViewer.setInput(null);
				}
				fSearchResultViewer.getControl().setRedraw(true);
			}
		};
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// Failures from the workspace run are swallowed, so the label and editors are still
		// refreshed afterwards.
		try {
			workspace.run(wsRunnable, null);
		} catch (Exception e1) {
		}
		NewSearchUI.getSearchResultView().updateLabel();
		updateEditor(fSearchResult);
	}

    /**
     * fSite is used only when fPartListener is set, which happens in init.
     */
    public void dispose() {
        if(fSearchResult != null){
            fSearchResult.removeListener(fResultListener);
        }
        if(fPartListener != null){
            fSite.getPage().removePartListener(fPartListener);
        }
    }

    public Control getControl() {
        return fSearchResultViewer.getControl();
    }

    /**
     * Depends on createControl having created the actions, since both configure calls add those
     * action fields.
     */
    public void setActionBars(IActionBars actionBars) {
        fActionBars = actionBars;
        
        configureToolbarActions();
        configureDropDownActions();
    }

    protected void createActions() {
    	ImageRegistry registry = SystemProfilerUIPlugin.getDefault().getImageRegistry();
        removeSelectedResults = new Action("Remove selected items") {
			public void run() {
			    removeResults(true);
			}
		};
		removeSelectedResults.setToolTipText(removeSelectedResults.getText());
		removeSelectedResults.setImageDescriptor(registry.getDescriptor("REMOVE"));

		removeAllResults = new Action("Remove all items") {
			public void run() {
			    removeResults(false);
			}
		};
		removeAllResults.setToolTipText(removeAllResults.getText());
		removeAllResults.setImageDescriptor(registry.getDescriptor("REMOVE_ALL"));

		gotoSelectedEvent = new Action("GoTo event") {
			public void run() {
			    eventHighlight(true);
			}
		};
		gotoSelectedEvent.setToolTipText(gotoSelectedEvent.getText());
		
		StructuredViewer viewers[] = new StructuredViewer[] {fSearchResultViewer};
		selectAllAction = new SelectAllAction(viewers);
	    copySelectionAction = new CopySelectionToClipboardAction(viewers, false);

	    configureTableAction = new ConfigureTraceEventTableAction(getSite().getShell(), fSearchResultViewer);
    }
    
    protected void configureDropDownActions() {
        IMenuManager manager = fActionBars.getMenuManager();
        manager.add(configureTableAction);
    }    

	/**
	 * Both remove actions go into the "group.removeMatches" group of the view's toolbar, the same
	 * group name used in the context menu.
	 */
	protected void configureToolbarActions() {
        IToolBarManager manager = fActionBars.getToolBarManager();
        manager.appendToGroup("group.removeMatches", removeSelectedResults);
        manager.appendToGroup("group.removeMatches", removeAllResults);
    }

    public void setFocus() {
        fSearchResultViewer.getControl().setFocus();
    }

    /**
     * Memento key and separator for the column id list, stored as text such as "1,2,3,5,6".
     */
    String COLUMN_IDS = "HEADER_IDS";
    String COLUMN_ID_SEPARATOR = ",";
    
    /**
     * Each token is parsed with Integer.decode, so "1,2,3" becomes {1, 2, 3}. fHeaderIds is
     * assigned only after every token parses, so any bad token leaves the previous ids in place.
     * An empty string yields an empty array.
     */
    public void restoreState(IMemento memento) {
        if(memento == null){
            return;
        }
        try {
            // restore the header ids if we have them
            String idString = memento.getString(COLUMN_IDS);
            if(idString != null){
                StringTokenizer tokenizer = new StringTokenizer(idString, COLUMN_ID_SEPARATOR);
                int ids[] = new int[tokenizer.countTokens()];
                int i = 0;
                while(tokenizer.hasMoreTokens()){
                    ids[i] = Integer.decode(tokenizer.nextToken()).intValue();
                    i++;
                }
                fHeaderIds = ids;
            }
        } catch (Exception e) {
        }
    }

    /**
     * The label provider is cast to TraceEventLabelProvider to read its column indices, which are
     * written as plain decimals joined by the separator. Columns {1, 2, 3, 5, 6} give "1,2,3,5,6",
     * which restoreState reads back to the same array.
     */
    public void saveState(IMemento memento) {

        StringBuffer buffer = new StringBuffer();

        // save all of the header ids
        TraceEventLabelProvider labelProvider = (TraceEventLabelProvider)fSearchResultViewer.getLabelProvider();
        int indicies[] = labelProvider.getColumnIndices();
        for(int i=0; i<indicies.length; i++){
            if(i!=0) buffer.append(COLUMN_ID_SEPARATOR);
            buffer.append(indicies[i]);
        }
        memento.putString(COLUMN_IDS, buffer.toString());
    }
    
    /**
     * Returns the current input, or null before setInput has accepted a TraceEventSearchResult.
     */
    public TraceEventSearchResult getSearchResults(){
    	return fSearchResult;
    }
}
