/*
 * Serves as the text "Source" page inside a multi-page form editor, over a document that keeps
 * text and model in step. When the page is active, the document synchronizes in CST_TO_AST mode,
 * and when it is inactive, in AST_TO_CST mode. Switching pages also flushes the model command
 * stack or the text undo history. The source viewer is a projection viewer, and subclasses can
 * supply a folding updater that is attached as a partitioning listener and removed on dispose. An
 * outline configurator, made on first request through getAdapter, keeps outline selection and
 * caret position in step, with a flag to stop the two from feeding each other.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.google.common.base.Supplier;
import com.alrarix.tools.ide.emf.parser.ILocationInfo;
import com.alrarix.tools.ide.emf.parser.LocationInfo;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.text.ColorManager;
import com.alrarix.tools.ide.systembuilder.internal.ui.outline.IOutlineConfigurator;

import org.eclipse.core.commands.operations.IOperationHistory;
import org.eclipse.core.commands.operations.IUndoContext;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryLabelProvider;
import org.eclipse.jface.text.IDocument;
import org.eclipse.jface.text.IDocumentPartitioningListener;
import org.eclipse.jface.text.ITextViewerExtension5;
import org.eclipse.jface.text.ITextViewerExtension6;
import org.eclipse.jface.text.IUndoManager;
import org.eclipse.jface.text.IUndoManagerExtension;
import org.eclipse.jface.text.Position;
import org.eclipse.jface.text.Region;
import org.eclipse.jface.text.source.ISourceViewer;
import org.eclipse.jface.text.source.IVerticalRuler;
import org.eclipse.jface.text.source.SourceViewerConfiguration;
import org.eclipse.jface.text.source.projection.ProjectionSupport;
import org.eclipse.jface.text.source.projection.ProjectionViewer;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.editors.text.TextEditor;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.texteditor.IDocumentProvider;

public abstract class AbstractSourceEditor 
	extends TextEditor
	implements IFormPage {
    
    public static final String PAGE_ID = "sourcePage";

	/**
	 * The form editor hosting this page; null until initialize is called.
	 */
	private FormEditor parentEditor;

	private int index;

    /**
     * Owned by this editor and disposed with it.
     */
    private ColorManager colorManager = new ColorManager();

    private OutlineConfigurator outliner;
    
    /** Projection support, for code folding
     */
    private ProjectionSupport projectionSupport;

    /** Folding listener and the document it was added to, if any
     */
    private IDocumentPartitioningListener foldingListener;

    /**
     * Kept so dispose removes the listener from the same document it was added to, whatever the
     * viewer holds by then.
     */
    private IDocument foldingDocument;

	public AbstractSourceEditor(IDocumentProvider docProvider) {
        super();

		// This runs while the constructor is still executing, so a subclass's
		// createSourceViewerConfiguration must not rely on fields the subclass sets in its own
		// constructor.
		setSourceViewerConfiguration(createSourceViewerConfiguration(colorManager));
		
		setDocumentProvider(docProvider);
	    setPartName("Source");
    }

    @Override
	public void dispose() {
        colorManager.dispose();

        if (foldingListener != null) {
            foldingDocument.removeDocumentPartitioningListener(foldingListener);
            foldingListener = null;
            foldingDocument = null;
        }

        super.dispose();
    }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#close(boolean)
	 */
	@Override
	public void close(final boolean save) {
		// Closing closes the whole parent form editor, not just this page, and does it later on
		// the UI thread; super.close is not called.
		enableSanityChecking(false);

		Display display = getSite().getShell().getDisplay();
		
		display.asyncExec(new Runnable() {
			public void run() {
					// By the time the runnable runs, the page may be detached or its viewer gone,
					// in which case nothing is closed.
					if (getEditor() != null && getSourceViewer() != null)
						getSite().getPage().closeEditor(getEditor(), save);
			}
		});
	}

	protected abstract SourceViewerConfiguration createSourceViewerConfiguration(ColorManager colorManager);
	
	ISourceViewer getMySourceViewer() {
        return getSourceViewer();
    }

	protected ITwoWayDocument getDocument() {
		// The document provider must supply ITwoWayDocument instances, or this cast fails.
		return (ITwoWayDocument) getSourceViewer().getDocument();
	}

    /**
     * Synchronizes the document before saving.
     */
    @Override
	public void doSave(IProgressMonitor progressMonitor) {
        getDocument().synchronize();

        super.doSave(progressMonitor);
    }

	/* (non-Javadoc)
	 * @see org.eclipse.ui.editors.text.TextEditor#initializeKeyBindingScopes()
	 */
	@Override
	protected void initializeKeyBindingScopes() {
		// Replaces the default scopes with the single scope the subclass names.
		setKeyBindingScopes(new String[] { getKeyBindingScopeID() });
    }

    protected abstract String getKeyBindingScopeID();
    
	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#init(org.eclipse.ui.IEditorSite,
	 * org.eclipse.ui.IEditorInput)
	 */
	@Override
	public void init(IEditorSite site, IEditorInput input) throws PartInitException {
		super.init(site, input);
		
		// Set again after super.init, which has just applied the input.
		setPartName("Source");
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#canLeaveThePage()
	 */
	public boolean canLeaveThePage() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#getEditor()
	 */
	public FormEditor getEditor() {
		return parentEditor;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#getId()
	 */
	public String getId() {
		return PAGE_ID;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#getIndex()
	 */
	public int getIndex() {
		return index;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#getManagedForm()
	 */
	public IManagedForm getManagedForm() {
		// not hosted in a managed form
		return null;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.texteditor.AbstractTextEditor#createPartControl(org.eclipse.swt.widgets.Composite)
	 */
	@Override
	public void createPartControl(Composite parent) {
		super.createPartControl(parent);

		// Must follow super.createPartControl, which creates the viewer this needs.
		initializeSourceViewer(getSourceViewer());
		
		// The start mode depends on whether this page is already the active one.
		updateSynchronizationMode(isActive());
	}

	/**
	 * Installs projection support on the source viewer and, if a folding updater
	 * is provided, turns projection mode on.
	 */
	protected void initializeSourceViewer(ISourceViewer sourceViewer) {
		// Holds because createSourceViewer always builds a ProjectionViewer.
		ProjectionViewer viewer = (ProjectionViewer) sourceViewer;

		projectionSupport = new ProjectionSupport(viewer, getAnnotationAccess(), getSharedColors());
		projectionSupport.install();

		// need to set this as a document listener
		Supplier<IDocumentPartitioningListener> foldingUpdater = createFoldingUpdater(viewer);

		// Projection support is always installed, but projection mode is only turned on and the
		// listener only obtained when an updater is given.
		if (foldingUpdater != null) {
		    // turn projection mode on
		    viewer.doOperation(ProjectionViewer.TOGGLE);
		    foldingDocument = getSourceViewer().getDocument();
		    foldingListener = foldingUpdater.get();
		    foldingDocument.addDocumentPartitioningListener(foldingListener);
		}
	}
	
	/** Creates the folding updater for this editor type.  The default
	 * implementation returns <code>null</code>, so no folding is done.
	 * 
	 * @param viewer The projection viewer on which to perform folding
	 * @return A supplier of the new document partitioning listener, or <code>null</code>
	 */
	protected Supplier<IDocumentPartitioningListener> createFoldingUpdater(ProjectionViewer viewer) {
		return null;
	}
	
	/* 
	 * Method declared on AbstractTextEditor
	 */
	protected ISourceViewer createSourceViewer(Composite parent, IVerticalRuler ruler, int styles) {
		// Every viewer is a ProjectionViewer so folding can be turned on later.
		ISourceViewer viewer = new ProjectionViewer(parent, ruler, getOverviewRuler(), isOverviewRulerVisible(), styles);
		
		// need to do this as well because it caches fields that were not initialized on
		// the first access above
		fAnnotationAccess = createAnnotationAccess();
		fOverviewRuler = createOverviewRuler(getSharedColors());

		getSourceViewerDecorationSupport(viewer);
		
		return viewer;
	}

	public Control getPartControl() {
		// The form editor shows the styled text widget itself as this page's control.
		return getSourceViewer().getTextWidget();
	}
	
	@Override
	protected void adjustHighlightRange(int offset, int length) {
        ISourceViewer viewer = getSourceViewer();

        // Rather than narrowing the visible range, the model range is exposed, so folded regions
        // hiding it are expanded.
        if (viewer instanceof ITextViewerExtension5) {
            ITextViewerExtension5 extension = (ITextViewerExtension5) viewer;
            extension.exposeModelRange(new Region(offset, length));
        }
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#initialize(org.eclipse.ui.forms.editor.FormEditor)
	 */
	public void initialize(FormEditor editor) {
		this.parentEditor = editor;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#isActive()
	 */
	public boolean isActive() {
		// Active only when the parent editor's current page is this very instance; with no parent
		// it is never active.
		if (parentEditor != null && parentEditor.getActivePageInstance() == this) {
			return true;
		}
		else {
			return false;
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#isEditor()
	 */
	public boolean isEditor() {
		return true;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#selectReveal(java.lang.Object)
	 */
	public boolean selectReveal(Object object) {
		return false;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#setActive(boolean)
	 */
	public void setActive(boolean active) {
		// The mode is switched before the histories are cleared.
		updateSynchronizationMode(active);
		
		if (active) {
			/*
			 * when we become active, our document's command stack is flushed.
			 */
			getDocument().getEditingDomain().getCommandStack().flush();
		} else {
			/*
			 * when we're not active, the text undo history is discarded.
			 */
			ISourceViewer viewer = getMySourceViewer();

			if (viewer instanceof ITextViewerExtension6) {
			    IUndoManager undoManager = ((ITextViewerExtension6) viewer).getUndoManager();
			    
			    if (undoManager instanceof IUndoManagerExtension) {
			        IUndoContext ctx = ((IUndoManagerExtension) undoManager).getUndoContext();
			        IOperationHistory history = getSite().getWorkbenchWindow().getWorkbench().getOperationSupport().getOperationHistory();
			        // Flushes both undo and redo for the text's context, but keeps the context
			        // itself.
			        history.dispose(ctx, true, true, false);
			    }
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.ui.forms.editor.IFormPage#setIndex(int)
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	private void updateSynchronizationMode(boolean active) {
		// Active means text edits drive the model (CST_TO_AST); inactive means model changes drive
		// the text (AST_TO_CST).
		getDocument().setSynchronizationMode((active)
				? SynchronizationMode.CST_TO_AST
				: SynchronizationMode.AST_TO_CST);
	}

	@Override
    @SuppressWarnings("rawtypes")
    public Object getAdapter(Class adapter) {
		if (adapter == IOutlineConfigurator.class) {
			return getOutliner();
		} else {
			return super.getAdapter(adapter);
		}
	}

	@Override
	protected void handleCursorPositionChanged() {
	    super.handleCursorPositionChanged();
	    
	    // Widget offsets skip collapsed folds, so they are converted first; with a 50-character
	    // fold collapsed before the caret, widget offset 10 becomes model offset 60.
	    int caret = widgetOffset2ModelOffset(getSourceViewer(), getSourceViewer().getTextWidget().getCaretOffset());
	    
	    // Nothing is forwarded until some caller has asked for the outline adapter.
	    if (outliner != null) {
	        outliner.cursorPositionChanged(caret);
	    }
	}

	protected IOutlineConfigurator getOutliner() {
		// Created lazily because the constructor reads the document's editing domain, which needs
		// the source viewer to exist.
		if (outliner == null) {
			outliner = new OutlineConfigurator();
		}
		
		return outliner;
	}

	protected abstract ITreeContentProvider createOutlineContentProvider(AdapterFactory adapterFactory);

	protected abstract ViewerComparator createOutlineViewerComparator(AdapterFactory adapterFactory);

	protected ILabelProvider createOutlineLabelProvider(AdapterFactory adapterFactory) {
		return new AdapterFactoryLabelProvider(adapterFactory);
	}

    /** Determines the element that should be selected in the outline (or other
     * view that displays the model) from the offset of the current cursor
     * position in the source (or other textual representation of the model).
     * 
     * @param offset The current cursor position
     * 
     * @return The model element to select, or {@code null} if none
     */
	protected EObject getElementToSelect(int offset) {
	    EObject result = null;
	    
	    // The location info maps text ranges to model elements; an offset that falls in no range
	    // gives null.
	    ILocationInfo info = getDocument().getLocationInfo();
	    ILocationInfo.Range range = info.rangeAt(offset);
	    
	    if (range != null) {
	        result = LocationInfo.getTarget(range);
	    }
	    
	    return result;
	}

	private class OutlineConfigurator
		implements IOutlineConfigurator {

		/**
		 * Taken from the document's editing domain, which must be an AdapterFactoryEditingDomain.
		 */
		private AdapterFactory adapterFactory;

		private ISelectionChangedListener outlineSelectionListener;

		private ISelectionProvider outlineSelection;

		/**
		 * True while this page is pushing a selection in either direction, so the listener ignores
		 * selections it caused itself.
		 */
		private boolean selectionChanging;

		OutlineConfigurator() {
			adapterFactory = ((AdapterFactoryEditingDomain) getDocument().getEditingDomain()).getAdapterFactory();
			
			outlineSelectionListener = new ISelectionChangedListener() {

				public void selectionChanged(SelectionChangedEvent event) {
                    // Empty selections and selections made while one is already being pushed are
                    // ignored, which breaks the loop from outline to text and back to outline.
                    if (!selectionChanging && !event.getSelection().isEmpty()) {
                        selectionChanging = true;
                        
                        try {
                            Object first = ((IStructuredSelection) event.getSelection()).getFirstElement();
                            
                            if (first instanceof EObject) {
                                highlight((EObject) first);
                            }
                        } finally {
                            selectionChanging = false;
                        }
                    }
				}
			};
		}

		public ILabelProvider createLabelProvider() {
			return createOutlineLabelProvider(adapterFactory);
		}

		public ITreeContentProvider createContentProvider() {
			return createOutlineContentProvider(adapterFactory);
		}

		public ViewerComparator createViewerComparator() {
			return createOutlineViewerComparator(adapterFactory);
		}

		public Object getInput() {
			return getDocument().getModel();
		}

		public void disconnect(ISelectionProvider selection) {
			// Removes the listener from the provider passed in, not from the stored one.
			selection.removeSelectionChangedListener(outlineSelectionListener);

			outlineSelection = null;
		}

		public void connect(ISelectionProvider selection) {
			outlineSelection = selection;

			outlineSelection.addSelectionChangedListener(outlineSelectionListener);
		}

		void cursorPositionChanged(int offset) {
			// Does nothing until an outline has connected.
			if (outlineSelection != null) {
				selectionChanging = true ;

				try {
					selectInOutline(offset);
				} finally {
					selectionChanging = false;
				}
			}
		}

		private void highlight(EObject object) {
			ILocationInfo.Range range = LocationInfo.getRange(object);
			
			if (range != null) {
				Position pos = (Position) range.getData();
				
				// A deleted position no longer matches the text, so it is not revealed.
				if ((pos != null) && !pos.isDeleted()) {
					selectAndReveal(pos.getOffset(), pos.getLength());
				}
			}
		}

		private void selectInOutline(int offset) {
			EObject element = getElementToSelect(offset);
			
			// With no element at the offset, the outline keeps its current selection.
			if (element != null) {
				outlineSelection.setSelection(new StructuredSelection(element));
			}
		}
	}
}
