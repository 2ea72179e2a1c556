/*
 * Base for debug views that show profiler data in a sortable table. setupTableViewer builds the
 * columns from the subclass's ColumnInfo array, makes header clicks sort, installs the providers
 * and listens to selections in the profiler view; dispose removes that listener. Each selection
 * there is turned into a profiler or profiler component and becomes the viewer input, and
 * createActions does the same once for whatever is already selected. Double-clicking rows that are
 * source elements opens their source, attaches a profiler ruler column with a fresh annotation
 * model and scrolls to the line.
 */
package com.alrarix.tools.ide.profiler.internal.ui.views;

import com.alrarix.tools.ide.profiler.core.IProfiler;
import com.alrarix.tools.ide.profiler.core.IProfilerComponent;
import com.alrarix.tools.ide.profiler.core.IProfilerModule;
import com.alrarix.tools.ide.profiler.core.IProfilerSourceElement;
import com.alrarix.tools.ide.profiler.core.IProfilerTarget;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerSorter;
import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;
import com.alrarix.tools.ide.profiler.internal.ui.editor.ProfilerAnnotationHover;
import com.alrarix.tools.ide.profiler.internal.ui.editor.ProfilerAnnotationModel;
import com.alrarix.tools.ide.profiler.internal.ui.editor.ProfilerVerticalRulerColumn;
import com.alrarix.tools.ide.profiler.internal.ui.views.profiler.ProfilerView;

import java.util.Iterator;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IStorage;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IDebugTarget;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.debug.ui.AbstractDebugView;
import org.eclipse.debug.ui.DebugUITools;
import org.eclipse.debug.ui.sourcelookup.ISourceLookupResult;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.IToolBarManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.jface.text.BadLocationException;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.source.CompositeRuler;
import org.eclipse.jface.text.source.IAnnotationModel;
import org.eclipse.jface.text.source.IAnnotationModelExtension;
import org.eclipse.jface.text.source.IVerticalRulerColumn;
import org.eclipse.jface.text.source.IVerticalRulerInfo;
import org.eclipse.jface.viewers.ColumnWeightData;
import org.eclipse.jface.viewers.IContentProvider;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITableLabelProvider;
import org.eclipse.jface.viewers.LabelProvider;
import org.eclipse.jface.viewers.TableLayout;
import org.eclipse.jface.viewers.TableViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.custom.BusyIndicator;
import org.eclipse.swt.events.MouseEvent;
import org.eclipse.swt.events.MouseListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableColumn;
import org.eclipse.ui.IEditorDescriptor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorRegistry;
import org.eclipse.ui.IPersistableElement;
import org.eclipse.ui.ISelectionListener;
import org.eclipse.ui.IStorageEditorInput;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.IWorkbenchPart;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.editors.text.EditorsUI;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.ViewPart;
import org.eclipse.ui.texteditor.AbstractTextEditor;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;

/**
 * This is the base class for all the profiler tables. It simplifies the
 * the process for adding "samples" to tables in this package.
 * 
 */
public abstract class AProfilerTableView extends org.eclipse.debug.ui.AbstractDebugView implements ISelectionListener
{
    /**
     * Set in setupTableViewer and null before it; the header listener reads it to turn a clicked
     * column into an index.
     */
    protected Table fTable;

    /**
     * Created lazily in getTViewerMouseListener, so every control passed to addMouseSampleListener
     * shares this one listener.
     */
    private MouseListener fTViewerListener;

    /**
     * Describes one column: an SWT alignment style for the TableColumn, its header label, whether
     * the user may resize it, and the weight handed to the TableLayout.
     */
    public class ColumnInfo
    {
        int alignment;
        String label;
        boolean resizeable;
        ColumnWeightData weight;
        
        public ColumnInfo(int align, String lab, boolean resize, ColumnWeightData w)
        {
            alignment = align;
            label = lab;
            resizeable = resize;
            weight = w;
        }
    };
    
    /**
     * Called once by setupTableViewer; array position i becomes table column i, which is also the
     * index the sorter receives.
     */
    public abstract ColumnInfo[] getColumnInfo();
    
    public void setFocus() {
        getViewer().getControl().setFocus();
    }
    public void dispose()
    {
        // Must use the same view ID as the registration in setupTableViewer, or this view stays
        // registered after disposal.
        getSite().getPage().removeSelectionListener("com.alrarix.tools.ide.profiler.ui.ProfilerView",this);
        super.dispose();
    }
    /**
     * Subclasses call this from createViewer with their new viewer; getColumnInfo,
     * getLabelProvider and getContentProvider must already be able to answer.
     */
    protected void setupTableViewer (TableViewer tableviewer)
    {
        fTable = tableviewer.getTable();
        fTable.setLinesVisible(true);
        TableLayout layout = new TableLayout();
        fTable.setLayout(layout);
        // header
        fTable.setHeaderVisible(true);
        // add a listener to the header
        SelectionListener headerListener = new SelectionAdapter() {
            public void widgetSelected(SelectionEvent e) 
            {
                // Columns are inserted at position i below, so this index equals the ColumnInfo
                // array index.
                int column = fTable.indexOf( (TableColumn) e.widget);
                setSortedColumn (column);
            }
        };       	
        ColumnInfo[] info = getColumnInfo();	   
        for (int i = 0; i < info.length; i++) {
            // Layout data is added in the same order as the columns, so the i-th weight sizes the
            // i-th column.
            layout.addColumnData(info[i].weight);
            TableColumn tc = new TableColumn (fTable, info[i].alignment, i);
            tc.setText(info[i].label);
            tc.setResizable(info[i].resizeable);
		        tc.addSelectionListener(headerListener);
        }
        // Hash lookup maps elements to rows quickly, and relies on the elements' equals and
        // hashCode agreeing.
        tableviewer.setUseHashlookup(true);
        tableviewer.setLabelProvider(getLabelProvider());
        tableviewer.setContentProvider(getContentProvider());
		// Registered only after the providers are set, so the first selection event reaches a
		// ready viewer.
		getSite().getPage().addSelectionListener("com.alrarix.tools.ide.profiler.ui.ProfilerView", this);
    }
    /**
     * Clicking the column that is already sorted flips its order and refreshes by hand, since
     * changing the flag does not re-sort. Any other column gets a new sorter, which setSorter
     * applies with its own refresh. Clicking column 2 twice first sorts by it, then reverses it.
     */
    protected void setSortedColumn (int column)
    {
        // Any sorter on this viewer has to be a ProfilerSorter, or this cast fails.
        ProfilerSorter oldSorter = (ProfilerSorter) getStructuredViewer().getSorter();
        if (oldSorter != null && column == oldSorter.getColumnNumber()) {
            oldSorter.setReversed( !oldSorter.isReversed()); 
            getViewer().refresh();
        } else {
            getStructuredViewer().setSorter ( new ProfilerSorter(this,column));
        }
    }
    protected void addMouseSampleListener (Control control)
    {
        control.addMouseListener(getTViewerMouseListener());
    }
    public void selectionChanged(IWorkbenchPart part, ISelection selection)
    {
        // The listener is already registered for the profiler view's ID; this check also assumes
        // its selections are structured.
        if (!(part instanceof ProfilerView)) return;
        setViewerInput((IStructuredSelection)selection);
    }
    /**
     * Returns the profiler of the launch's first debug target that is a profiler target, or null
     * when there is none, which clears the viewer.
     */
    private IProfiler getProfilerFromLaunch (ILaunch launch)
    {
        IDebugTarget[] launchTarget = launch.getDebugTargets();
        for (int i = 0; i < launchTarget.length; i++) {
            if (launchTarget[i] instanceof IProfilerTarget)
                return ((IProfilerTarget)launchTarget[i]).getProfiler();
        }
        return null;
    }
    /**
     * A single selected element is resolved to a profiler: profiler targets directly, and
     * launches, processes and debug targets through their launch. Profiler components are used as
     * they are. Selecting a process whose launch has a profiler target therefore shows that
     * target's profiler.
     */
    protected void setViewerInput (IStructuredSelection ssel)
    {
        Object input = null;
        // Empty or multiple selections leave input null, which clears the viewer unless it is
        // already empty.
        if (ssel.size() == 1) {
            input = ssel.getFirstElement();
            if (input instanceof IProfilerTarget) {
                input = ((IProfilerTarget)input).getProfiler();
            } else if (input instanceof ILaunch) {
                input = getProfilerFromLaunch((ILaunch) input);
            } else if (input instanceof IProcess) {
                input = getProfilerFromLaunch(((IProcess)input).getLaunch());
            } else if (input instanceof IDebugTarget) {
                input = getProfilerFromLaunch(((IDebugTarget)input).getLaunch());
            } else if (!(input instanceof IProfilerComponent)) {
                // Any other single element returns early and keeps the current input.
                return;
            }               
        }    
        // Unchanged input is skipped, so reselecting the same profiler does not rebuild the whole
        // table.
        Object current = getViewer().getInput();
        if (current == null && input == null)
            return;
        if (current != null && current.equals(input)) 
            return;
        final Object viewerInput = input; 
        // Shows a busy cursor while setInput makes the content provider fill the table.
        BusyIndicator.showWhile(getViewer().getControl().getDisplay(),new Runnable() {
            public void run ()
            {
                getViewer().setInput(viewerInput);
            }            
        });
    }
    /**
     * The selection listener fires only on later changes, so this takes the profiler view's
     * current selection once; nothing happens if there is no window, page, view or provider.
     */
    private void setInitialContent()
    {
        IWorkbenchWindow window = ProfilerUIPlugin.getActiveWorkbenchWindow();
        if (window == null) return;
        IWorkbenchPage p = window.getActivePage();
        if (p == null) return;
        ViewPart view = (ViewPart) p.findView("com.alrarix.tools.ide.profiler.ui.ProfilerView");
        if (view != null) {
            ISelectionProvider provider = view.getSite().getSelectionProvider();
            if (provider != null) {
                provider.getSelection();
                ISelection selection = provider.getSelection();
                // An empty selection is skipped, leaving the view empty rather than calling
                // setViewerInput.
                if (!selection.isEmpty() && selection instanceof IStructuredSelection) {
                    setViewerInput((IStructuredSelection)selection);                        
                }
            }
        }        
    }
    /**
     * Class of IVerticalRulerInfo, loaded by name on first use and shared by all instances because
     * it is static.
     */
    static Class verticalRulerInfoClass;

    
    /**
     * Looks the element up through its profiler's source lookup, builds an editor input, opens it
     * with the default editor for its name, attaches profiler annotations to the ruler, then moves
     * the caret to the element's line. Failures are reported in dialogs.
     */
    protected void openProfileModule (IProfilerSourceElement element)
    {
        IProfiler profiler = element.getProfiler();
        int lineNum = 0;
        lineNum = element.getSourceLine();
        if (lineNum > 0) lineNum--;
        ISourceLookupDirector lookup = profiler.getSourceLookup();
        ISourceLookupResult result = DebugUITools.lookupSource(element,lookup);
        // Both results null means the lookup found nothing for this element.
        if (result.getEditorInput() == null && result.getSourceElement() == null) {
            MessageDialog.openInformation(getSite().getShell(),"Unable to open source file","The profiler was unable to determine the source file this symbol is in.");
            return;
        }
        IEditorInput editorInput;
        if (result.getEditorInput() == null)
            {
            // create an editor input from the source element of the lookup
            editorInput = getEditorInput(result.getSourceElement());
            } else {
            editorInput = result.getEditorInput();
            }
        if (editorInput == null) {
            MessageDialog.openInformation(getSite().getShell(),"Unable to open source file","The profiler was unable to determine the source file this symbol is in.");
            return;
        }
        // Uses the default editor registered for the file name, or the default text editor if none
        // is registered.
        String editorID  = getEditorId(editorInput.getName());

        IWorkbenchWindow window = ProfilerUIPlugin.getActiveWorkbenchWindow();
        if (window != null) {
            IWorkbenchPage p = window.getActivePage();
            if (p != null) {
                try {
					IEditorPart ed = IDE.openEditor(p, editorInput,editorID);
					if (ed != null) {
					    Class rulerInfoClass = verticalRulerInfoClass;
					    if ( rulerInfoClass == null ) {
					        try {
					            rulerInfoClass = Class.forName("org.eclipse.jface.text.source.IVerticalRulerInfo");    
					        } catch ( ClassNotFoundException e ) {
					            throw new NoClassDefFoundError( e.getMessage());
					        }
					        verticalRulerInfoClass = rulerInfoClass;
					    }
					    
						// Only a CompositeRuler can take extra columns; other editors skip
						// straight to positioning.
						IVerticalRulerInfo vruler = (IVerticalRulerInfo) ed.getAdapter(rulerInfoClass);						
						if (vruler instanceof CompositeRuler) {
						    ProfilerVerticalRulerColumn profColumn = null;
						    CompositeRuler cruler = (CompositeRuler) vruler;
						    Iterator decorators = cruler.getDecoratorIterator();
						    // Keeps the last profiler column found, so opening the same editor
						    // again reuses it instead of adding a second one.
						    while (decorators.hasNext()) {
						        IVerticalRulerColumn column = (IVerticalRulerColumn)decorators.next();
						        if (column instanceof ProfilerVerticalRulerColumn)
						            profColumn = (ProfilerVerticalRulerColumn)column;
						    }
						    if ( profColumn == null ) {
						        profColumn = new ProfilerVerticalRulerColumn();
						        profColumn.setHover(new ProfilerAnnotationHover());
						        cruler.addDecorator(Integer.MAX_VALUE,profColumn);
						    } else {
						        // Detaches the old model from a reused column before a fresh model
						        // is built and set below.
						        profColumn.setModel(null);
						    }
						    // Casts assume the editor is an ITextEditor and the element's parent
						    // an IProfilerModule; createModel may return null, leaving the column
						    // without a model.
						    ProfilerAnnotationModel model = createModel((ITextEditor)ed,(IProfilerModule)element.getParent());
						    profColumn.setModel(model);						
						}           		
						if (ed instanceof AbstractTextEditor ) {
							IDocument document = ((AbstractTextEditor)ed).getDocumentProvider().getDocument(ed.getEditorInput());
							if (lineNum >= 2) {
								((AbstractTextEditor)ed).selectAndReveal (document.getLineOffset(lineNum-1),0);
							}
							((AbstractTextEditor)ed).selectAndReveal (document.getLineOffset(lineNum),0);						
						}
					}					
				} catch (PartInitException e) {					
					MessageDialog.openError(getSite().getShell(),"Internal Error",e.getLocalizedMessage());
					ProfilerUIPlugin.log(e);
					return;						
				} catch (BadLocationException e) {
					// getLineOffset throws when the index exceeds the document; the message shows
					// the 0-based index.
					MessageDialog.openError(getSite().getShell(),"Profile Error","Line# " + lineNum + " out of range for file");						
				}				
            }
        }
    }
    /**
     * Workspace files get a FileEditorInput and other storage a StorageEditorInput; anything else
     * gives null, which the caller reports as an unknown source file.
     */
    private IEditorInput getEditorInput(Object sourceElement) {
        if (sourceElement instanceof IFile) {
            return new org.eclipse.ui.part.FileEditorInput((IFile)sourceElement);
        } else if (sourceElement instanceof IStorage) {
            return new StorageEditorInput((IStorage)sourceElement);
        }
        return null;
    }

    /**
     * Editor input for storage outside the workspace; equals and hashCode follow the wrapped
     * storage, so opening the same storage twice matches the editor already open.
     */
    class StorageEditorInput extends PlatformObject implements IStorageEditorInput 
	{
		
		private IStorage fStorage;
	
		public StorageEditorInput(IStorage storage) 
		{
			fStorage= storage;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IStorageEditorInput#getStorage()
		 */
		public IStorage getStorage() 
		{
			return fStorage;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IEditorInput#getImageDescriptor()
		 */
		public ImageDescriptor getImageDescriptor() 
		{
			return null;
		}
			
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IEditorInput#getName()
		 */
		public String getName() 
		{
			return getStorage().getName();
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IEditorInput#getPersistable()
		 */
		public IPersistableElement getPersistable() 
		{
			// With no persistable element, an editor on this input is not restored in the next
			// session.
			return null;
		}
		
		/* (non-Javadoc)
		 * @see org.eclipse.ui.IEditorInput#getToolTipText()
		 */
		public String getToolTipText() 
		{
			return getStorage().getFullPath().toOSString();
		}
		
		/* (non-Javadoc)
		 * @see java.lang.Object#equals(java.lang.Object)
		 */
		public boolean equals(Object object) 
		{
			if (object instanceof StorageEditorInput) {
				if (getStorage().equals(((StorageEditorInput)object).getStorage()))
					return true;
			}			
			return false;
		} 
		
		/* (non-Javadoc)
		 * @see java.lang.Object#hashCode()
		 */
		public int hashCode()
		{
			return getStorage().hashCode();
		}

        public boolean exists()
        {
            // Always reports existing, whatever the storage's state.
            return true;
        }
    }
    
    private String getEditorId(String fileName) {
        IWorkbench workbench= getSite().getWorkbenchWindow().getWorkbench();
        IEditorRegistry editorRegistry= workbench.getEditorRegistry();
        IEditorDescriptor descriptor= editorRegistry.getDefaultEditor(fileName);
        if (descriptor != null)
            return descriptor.getId();
        else
            return EditorsUI.DEFAULT_TEXT_EDITOR_ID;
    }
    /**
     * Shows workspace files by their full path, an empty string if that path is null, and other
     * elements by the default label text.
     */
    static class FileLabelProvider extends LabelProvider {
        public String getText(Object element) {		
            if (element instanceof IFile) {
                IPath path = ((IFile)element).getFullPath();
                return path != null ? path.toString() : ""; //$NON-NLS-1$
            }
            return super.getText(element);
        }
    }
    /**
     * Swaps the profiler sub-model stored under a fixed key in the editor's annotation model, so
     * each open replaces the previous profiler annotations instead of stacking them. Returns null
     * if the editor, provider or input is missing or the model cannot hold sub-models.
     */
    private ProfilerAnnotationModel createModel(ITextEditor editor, IProfilerModule module)
    {
        if ( editor == null) return null;
        IDocumentProvider provider= editor.getDocumentProvider();
        IEditorInput editorInput= editor.getEditorInput();
        if (provider == null || editorInput == null) 
            return null;
        IAnnotationModel m = provider.getAnnotationModel(editorInput);
        IAnnotationModelExtension model = null;
        if (m instanceof IAnnotationModelExtension) {
            model = (IAnnotationModelExtension) m;
            model.removeAnnotationModel("QNXProfiler");
            ProfilerAnnotationModel profilerModel = new ProfilerAnnotationModel (module);
            model.addAnnotationModel("QNXProfiler", profilerModel);
            return profilerModel;
        }
        return null;
    }
    /**
     * Double-click opens source for each selected source element in selection order and skips
     * other elements; mouse down and up do nothing.
     */
    protected final MouseListener getTViewerMouseListener()
    {
        if (fTViewerListener == null) {
            fTViewerListener = new MouseListener()
            {
                public void mouseDoubleClick(MouseEvent e)
                {
                ISelection sel = getViewer().getSelection();
                if (sel instanceof IStructuredSelection) {
                    IStructuredSelection ssel = (IStructuredSelection)sel;
                    Object ele[] = ssel.toArray();
                    if (ele.length > 0) {
                        for ( int i = 0; i < ele.length; i++ )
                            if ( ele[i] instanceof IProfilerSourceElement ) {
                                openProfileModule ((IProfilerSourceElement)ele[i]);
                            }
                    }
                }
                }
                public void mouseDown(MouseEvent e)
                {
                }
                public void mouseUp(MouseEvent e)
                {
            }};
        }
        return fTViewerListener;
    }
    protected void fillContextMenu(IMenuManager manager)
    {
        // The standard "additions" group gives contributed actions a place in this context menu.
        manager.add(new Separator("additions"));
    }
    protected void configureToolBar(IToolBarManager tbm)
    {
    }
    public abstract IContentProvider getContentProvider();

    public abstract ITableLabelProvider getLabelProvider();
    
    protected abstract Viewer createViewer(Composite parent);
    
    protected abstract String getHelpContextId();

    /**
     * AbstractDebugView runs createActions after createViewer, so the viewer exists when the
     * initial input is set here.
     */
    protected void createActions()
    {
        setInitialContent();
    }
}
