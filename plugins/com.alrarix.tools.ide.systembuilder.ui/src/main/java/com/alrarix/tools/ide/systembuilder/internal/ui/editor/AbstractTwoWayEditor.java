/*
 * Implements a multi-page form editor that shows one file both as a component tree form and as a
 * source text editor, with both pages backed by the same document from a single document provider.
 * The document provider is created and connected in init, so init must complete before the pages
 * are built. addPages then creates the tree page (index 0) and the source page (index 1), and
 * dispose disconnects the provider and releases the document. The editor is its own selection
 * provider: it forwards the active page's selections to its own listeners and switches its page
 * listener on every page change. A workspace listener closes the editor when its project closes
 * and reports non-clean builds that touch the project.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.systembuilder.core.transforms.IllegalTransformException;
import com.alrarix.tools.ide.systembuilder.core.util.BinaryKindProviderFactory;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.decorators.ProblemManager;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.AbstractComponentModelFormPart;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.ActionsPart;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.EditorComponentModelFormPart;
import com.alrarix.tools.ide.systembuilder.internal.ui.outline.FormOutlinePage;
import com.alrarix.tools.ide.systembuilder.internal.ui.outline.IOutlineConfigurator;
import com.alrarix.tools.ide.systembuilder.internal.ui.preferences.UIPreferences;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.IRelatedResourcesFinder;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.ProjectUtil;
import com.alrarix.tools.ide.utils.ui.licensing.QNXLicenseCheck;
import com.alrarix.tools.utils.Reflector;
import com.alrarix.tools.utils.ui.core.DisplayUtil;
import com.alrarix.tools.utils.ui.core.StatusUtil;

import java.util.List;
import java.util.concurrent.Executor;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.emf.common.util.BasicDiagnostic;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.provider.ComposedAdapterFactory;
import org.eclipse.emf.edit.provider.IDisposable;
import org.eclipse.jface.action.IAction;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.operation.IRunnableContext;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IEditorActionBarContributor;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorPart;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.IFileEditorInput;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.IFormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;
import org.eclipse.ui.ide.IDE;
import org.eclipse.ui.part.FileEditorInput;
import org.eclipse.ui.part.MultiPageEditorPart;
import org.eclipse.ui.part.MultiPageEditorSite;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.texteditor.ITextEditor;
import org.eclipse.ui.views.contentoutline.ContentOutlinePage;
import org.eclipse.ui.views.contentoutline.IContentOutlinePage;

/**
 * A two-way source/model editor.
 */
public abstract class AbstractTwoWayEditor extends FormEditor
implements IResourceChangeListener, ISelectionProvider {
	
	/**
	 * Configuration data for the multi-page editor.
	 */
	protected static final class Configuration {
		/**
		 * Title of the tree page; it is read once, when the tree page is created.
		 */
		private final String componentPageTitle;
		private final String contextServiceID;
		private final String outlineSortingPreferenceKey;
		
		/**
		 * These three classes are instantiated reflectively by Reflector, so each must have a
		 * constructor that accepts the arguments passed in the matching create method below.
		 */
		private final Class<? extends EditorComponentModelFormPart> componentModelFormPartType;
		private final Class<? extends AbstractSourceEditor> sourceEditorType;
		private final Class<? extends IDocumentProvider> documentProviderType;
		
		/**
		 * Action classes in the order they were registered; action() never adds the same class
		 * twice.
		 */
		private final List<Class<? extends IAction>> actionTypes = Lists.newArrayList();
		/**
		 * Action instances built lazily by getActions. It stays null until the toolbar or the
		 * actions part first asks for actions.
		 */
		private List<IAction> actions;
		
		/**
		 * Initializes me.
		 * 
		 * @param componentPageTitle the component editor page's title
		 * @param contextServiceID the context service ID to be associated with
		 *    the editor page
		 * @param outlineSortingPreferenceKey the key to the Boolean preference
		 *    that controls the sorting of the components outline view
		 * @param componentModelFormPartType the class of the editor part
		 *    responsible for editing the component model that is
		 *    most-specific for the editor
		 * @param sourceEditorType the class of the source editor part
		 *    specific to the editor
		 * @param documentProviderType the class of the two-way document
		 *    provider specific to the editor
		 */
		public Configuration(
				String componentPageTitle, String contextServiceID,
				String outlineSortingPreferenceKey,
				Class<? extends EditorComponentModelFormPart>
					componentModelFormPartType,
				Class<? extends AbstractSourceEditor> sourceEditorType,
				Class<? extends IDocumentProvider> documentProviderType) {
			
			super();
			
			this.componentPageTitle = componentPageTitle;
			this.contextServiceID = contextServiceID;
			this.outlineSortingPreferenceKey = outlineSortingPreferenceKey;
			this.componentModelFormPartType = componentModelFormPartType;
			this.sourceEditorType = sourceEditorType;
			this.documentProviderType = documentProviderType;
		}
		
		/**
		 * Adds a contribution of an action to the multi-page editor tool bar.
		 * 
		 * @param actionType the type of action to add
		 * 
		 * @return myself, for convenience
		 */
		public Configuration action(Class<? extends IAction> actionType) {
			// A duplicate registration is ignored, so each action class yields at most one
			// instance.
			if (!actionTypes.contains(actionType)) {
				actionTypes.add(actionType);
			}
			return this;
		}
		
		String getComponentPageTitle() {
			return componentPageTitle;
		}
		
		String getContextServiceID() {
			return contextServiceID;
		}
		
		/**
		 * File inputs use the page preference stored for that file; any other input uses the
		 * global default page preference.
		 */
		String getDefaultEditorPage(AbstractTwoWayEditor editor) {
			IEditorInput input = editor.getEditorInput();
			return input instanceof IFileEditorInput
					? UIPreferences.getDefaultEditorPage(
							((IFileEditorInput) input).getFile())
					: UIPreferences.getDefaultEditorPage();
		}
		
		/**
		 * Only file inputs have a place to store the page, so a change of page is not remembered
		 * for other inputs.
		 */
		void setDefaultEditorPage(AbstractTwoWayEditor editor, String pageID) {
			IEditorInput input = editor.getEditorInput();
			if (input instanceof IFileEditorInput) {
				UIPreferences.setDefaultEditorPage(
						((IFileEditorInput) input).getFile(),
						pageID);
			}
		}
		
		/**
		 * The sorting state is kept in the preference under the key given at construction, so it
		 * persists across editor sessions.
		 */
		boolean isOutlineSorted() {
			return UIPreferences.getBoolean(outlineSortingPreferenceKey);
		}
		
		void setOutlineSorted(boolean sorted) {
			UIPreferences.setBoolean(outlineSortingPreferenceKey, sorted);
		}
		
		/**
		 * The form part class is built by reflection with (parent, toolkit, style) arguments; the
		 * cast fails if Reflector returns an object of another type.
		 */
		EditorComponentModelFormPart createComponentModelFormPart(
				Composite parent, FormToolkit toolkit, int style) {
			
			return (EditorComponentModelFormPart)
				Reflector.INSTANCE.create(componentModelFormPartType,
						parent, toolkit, style);
		}
		
		/**
		 * The source editor gets the same document provider as the tree page, which is what keeps
		 * the two views on a shared document.
		 */
		AbstractSourceEditor createSourceEditor(IDocumentProvider docProvider) {
			return (AbstractSourceEditor)
				Reflector.INSTANCE.create(sourceEditorType, docProvider);
		}
		
		/**
		 * Built with no arguments; init calls this once per editor before connecting the input.
		 */
		IDocumentProvider createDocumentProvider() {
			return (IDocumentProvider)
				Reflector.INSTANCE.create(documentProviderType);
		}
		
		/**
		 * Each cached action is added to the form's toolbar manager in registration order.
		 */
		void createFormToolBarActions(IEditorPart editor,
				IComponentModelDocument doc, IManagedForm managedForm) {
			
			for (IAction next : getActions(editor, doc)) {
				managedForm.getForm().getToolBarManager().add(next);
			}
		}
		
		/**
		 * Adds the same cached action instances as the toolbar, so one action object serves both
		 * places.
		 */
		void addActionsToActionsPart(IEditorPart editor,
				IComponentModelDocument doc, ActionsPart actionsPart) {
			
			for (IAction next : getActions(editor, doc)) {
				actionsPart.addAction(next);
			}
		}
		
		/**
		 * The editor, its site, its input and the document are used only on the first call; later
		 * calls return the cached list no matter which arguments they pass.
		 */
		private Iterable<? extends IAction> getActions(
				IEditorPart editor, IComponentModelDocument doc) {
			// The list is built only once, which lets the toolbar and the actions part share the
			// same instances.
			if (actions == null) {
				actions = Lists.newArrayListWithCapacity(actionTypes.size());
				
				IEditorSite site = editor.getEditorSite();
				IEditorInput input = editor.getEditorInput();
				
				// Each action class is created with (site, input, document) constructor arguments.
				for (Class<? extends IAction> next : actionTypes) {
					IAction action = (IAction)
						Reflector.INSTANCE.create(next, site, input, doc);
					// A null result from Reflector is skipped, so the list can hold fewer actions
					// than there are registered types.
					if (action != null) {
						actions.add(action);
					}
				}
			}
			
			return actions;
		}
	}
	
	/**
	 * Supplies page titles, part factories, actions and preference keys; it is fixed at
	 * construction.
	 */
	private final Configuration config;
	private ComponentTreeFormPage componentEditor;
	private AbstractSourceEditor sourceEditor;
	private IDocumentProvider docProvider;
	private ContentOutlinePage contentOutlinePage;
	/**
	 * Last selection forwarded from the active page; it stays null until a page reports a
	 * selection or pageChange pushes one.
	 */
	private ISelection selection;
	/**
	 * Listeners registered on this editor as a selection provider; addSelectionChangedListener
	 * skips duplicates.
	 */
	private List<ISelectionChangedListener> selectionListeners =
		Lists.newArrayList();
	
	/**
	 * An {@link ISelectionChangedListener} on the selection providers of
	 * the component editor pages.
	 */
	private ISelectionChangedListener pageSelectionListener =
		new ISelectionChangedListener() {
			// Passes each page selection to setSelection, which stores it and notifies this
			// editor's own listeners.
			public void selectionChanged(SelectionChangedEvent event) {
				setSelection(event.getSelection());
			}};
	
	/**
	 * Initializes me.
	 */
	public AbstractTwoWayEditor(Configuration config) {
		super();
		
		this.config = config;
		
		// Registered here and removed in dispose. Only project pre-close and post-build events are
		// delivered; resourceChanged handles those two types.
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this,
				IResourceChangeEvent.PRE_CLOSE
					| IResourceChangeEvent.POST_BUILD);
	}
	
	/**
	 * Creates the page containing the system component editor.
	 */
	void createComponentEditor() {
		// Assigning componentEditor before addPage matters: addPage calls createSite, which
		// compares the part with this field to decide whether to give it the component editor
		// site.
		try {
			componentEditor = new ComponentTreeFormPage(this,
					config.getComponentPageTitle(),
					docProvider) {
				// The ID is copied when the anonymous page is created and then returned by the
				// override.
				private final String contextServiceID =
					config.getContextServiceID();
				
				@Override
				protected String getContextServiceID() {
					return contextServiceID;
				}

				@Override
				protected AbstractComponentModelFormPart createComponentModelFormPart(
						Composite parent,
						FormToolkit toolkit) {
					
					EditorComponentModelFormPart result =
						config.createComponentModelFormPart(
								parent, toolkit, Section.TITLE_BAR);
					// The cast depends on createSite having given this page a ComponentEditorSite.
					result.init((IComponentEditorSite) getEditorSite(),
							getEditorInput());
					
					return result;
				}
				
				@Override
				protected IRelatedResourcesFinder getRelatedResourcesFinder() {
					return new SystemBuilderProjectResourcesFinder();
				}
				
				@Override
				protected void createFormToolBarActions(
						IManagedForm managedForm) {
					config.createFormToolBarActions(
							AbstractTwoWayEditor.this,
							getDocument(),
							managedForm);
				}
				
				@Override
				protected void addActions(ActionsPart actionsPart) {
					config.addActionsToActionsPart(
							AbstractTwoWayEditor.this,
							getDocument(),
							actionsPart);
				}
			};
			
			// Now add the page
			addPage(componentEditor, getEditorInput());
		} catch (PartInitException e) {
			// A failed page creation shows an error dialog instead of throwing, so the editor
			// opens without the tree page.
			StatusUtil.errorDialog("Error creating nested tree editor",
					e.getStatus());
		}
	}
	
	/**
	 * Creates the page with the source editor.
	 */
	void createSourceEditor() {
		try {
			// The source editor shares docProvider, which init created and connected before
			// addPages runs.
			sourceEditor = config.createSourceEditor(docProvider);
			// Links the source editor to this multi-page editor before its own site and input are
			// set.
			sourceEditor.initialize(this);
			sourceEditor.init(getEditorSite(), getEditorInput());
			// Added after the tree page, so the source editor is page index 1, which gotoMarker
			// depends on.
			addPage(sourceEditor, getEditorInput());
		} catch (PartInitException e) {
			StatusUtil.errorDialog("Error creating nested text editor",
				e.getStatus());
		}
	}
	
	@Override
	protected void createPages() {
		// After the pages exist, a tab height of zero hides the tab strip when the container is a
		// CTabFolder.
		super.createPages();
		
		// Hide the tabs because we use our own mechanism of switching pages
		if (getContainer() instanceof CTabFolder) {
			((CTabFolder)getContainer()).setTabHeight(0);
		}
	}
	
	@Override
	protected void addPages() {
		// The tree page must be created first so that it becomes index 0.
		createComponentEditor();
		// Then the page last shown for this file, as read from the preferences, is activated.
		createSourceEditor();
		
		// Start on the page last shown for this file
		setActivePage(config.getDefaultEditorPage(this));
	}

	@Override
	public void dispose() {
		// The provider is still connected here, so the shared document can be fetched and
		// released.
		IComponentModelDocument doc = (IComponentModelDocument)
			docProvider.getDocument(getEditorInput());
		
		// Stops problem tracking for the model resource that init attached.
		ProblemManager.INSTANCE.detach(
				doc.getComponentModel().eResource());
		
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
		
		// The document is disposed only when it implements IDisposable.
		if (doc instanceof IDisposable) {
			((IDisposable) doc).dispose();
		}
		
		// Matches the connect in init; it comes after the document cleanup, which still needs the
		// document.
		docProvider.disconnect(getEditorInput());
		
		// The superclass runs last, after the document and the listener have been cleaned up.
		super.dispose();
	}

	/**
	 * Here, override to supply a
	 * {@link IComponentEditorSite component editor site}
	 * for the component editor form page.
	 * 
	 * {@inheritDoc}
	 */
	@Override
	protected IEditorSite createSite(IEditorPart editor) {
		// Site given to the tree page, which gets its action bar contributor and menu listener
		// from the outer editor's contributor.
		@SuppressWarnings("rawtypes")
		class ComponentEditorSite extends MultiPageEditorSite
			implements IComponentEditorSite {
			
			ComponentEditorSite(MultiPageEditorPart multiPageEditor,
					IEditorPart editor) {
				super(multiPageEditor, editor);
			}
			
			/**
			 * Both lookups below cast this contributor; each returns null when the contributor
			 * does not implement the needed interface.
			 */
			private IEditorActionBarContributor getParentActionBarContributor() {
				return getMultiPageEditor().getEditorSite().
						getActionBarContributor();
			}
			
			public IComponentTreeActionBarContributor
					getComponentTreeActionBarContributor() {
				IComponentTreeActionBarContributor result = null;
				
				IEditorActionBarContributor parent =
					getParentActionBarContributor();
				if (parent instanceof IComponentTreeActionBarContributor) {
					result = (IComponentTreeActionBarContributor) parent;
				}
				
				return result;
			}
			
			public IMenuListener getComponentTreeMenuListener() {
				IMenuListener result = null;
				
				IEditorActionBarContributor parent =
					getParentActionBarContributor();
				if (parent instanceof IMenuListener) {
					result = (IMenuListener) parent;
				}
				
				return result;
			}
			
			@Override
			public ISelectionProvider getSelectionProvider() {
				// When the nested page has set no selection provider, the outer site's provider is
				// used; after init that provider is this editor.
				ISelectionProvider result = super.getSelectionProvider();
				
				if (result == null) {
					result =
						getMultiPageEditor().getEditorSite()
							.getSelectionProvider();
				}
				
				return result;
			}
		}
		
		// Only the tree page gets the component site; the source editor and any other page get the
		// default multi-page site.
		return (editor != componentEditor)
				? super.createSite(editor)
				: new ComponentEditorSite(this, editor);
	}
	
	@Override
	public void doSave(IProgressMonitor monitor) {
		// Ten units of work: 8 for saving the source, 1 for refreshing the tree page, and 1 that
		// is never claimed.
		SubMonitor sub = SubMonitor.convert(monitor, "Saving file", 10);
		
		// Save the document model first
		sourceEditor.doSave(sub.newChild(8));
		
		// Then update our component editor GUI
		componentEditor.doSave(sub.newChild(1));
		
		// The caller's monitor is also marked done when there is one.
		sub.done();
		
		if (monitor != null) {
			monitor.done();
		}
		
		// The dirty state changes after both pages save, so listeners are told to read it again.
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	/**
	 * The source editor runs the Save As dialog; its new input then becomes this editor's input,
	 * so both pages follow the new file.
	 */
	public void doSaveAs() {
		// Save the document model first
		sourceEditor.doSaveAs();
		
		// Then update our component editor GUI
		setInput(sourceEditor.getEditorInput());
		
		firePropertyChange(IEditorPart.PROP_DIRTY);
	}
	
	public void gotoMarker(IMarker marker) {
		// Index 1 is the source page because addPages adds it second.
		setActivePage(1);
		// The marker is shown in the text editor, not in the tree.
		IDE.gotoMarker(sourceEditor, marker);
	}
	
	@Override
	public void init(IEditorSite site, IEditorInput editorInput)
			throws PartInitException {
		
		// Only file inputs are accepted, since the preferences, problem tracking and workspace
		// listening all need an IFile.
		if (! (editorInput instanceof IFileEditorInput))
			throw new PartInitException(
					"Invalid input:  must be IFileEditorInput");
		
		// Opening fails with the standard diagnostic message when the license check fails for this
		// bundle.
		if (!QNXLicenseCheck.isValid(site.getShell(),
				UIPlugin.getDefault().getBundle())) {
			throw new PartInitException(
					QNXLicenseCheck.getStandardDiagnosticMessage());
		}
		
		super.init(site, editorInput);
		setPartName(editorInput.getName());
		setTitleToolTip(editorInput.getToolTipText());
		
		// Bind a document provider
		docProvider = config.createDocumentProvider();
		// A CoreException from connecting or from problem attachment is rethrown below as a
		// PartInitException, so the editor does not open.
		try {
			docProvider.connect(editorInput);
			
			// The document must implement both ITwoWayDocument and IComponentModelDocument; its
			// editing domain must be an AdapterFactoryEditingDomain with a ComposedAdapterFactory.
			ITwoWayDocument doc = (ITwoWayDocument)
				docProvider.getDocument(editorInput);
			
			// Provide GUI feedback for binary file types
			final Shell shell = site.getShell();
			ComposedAdapterFactory adapterFactory = (ComposedAdapterFactory)
					((AdapterFactoryEditingDomain) doc.getEditingDomain())
						.getAdapterFactory();
			
			// The binary-kind factory passes work to this executor, which runs it through
			// DisplayUtil for the editor's shell.
			Executor executor = new Executor() {
				public void execute(Runnable command) {
					DisplayUtil.run(shell, command);
				}};
			// Added to the document's composed adapter factory, so binary file kinds can be shown
			// for model items.
			adapterFactory.addAdapterFactory(
					new BinaryKindProviderFactory(executor));
			
			// Ties problem reporting for the model resource to the input file; dispose detaches
			// it.
			try {
				ProblemManager.INSTANCE.attach(
						((IComponentModelDocument) doc).getComponentModel()
							.eResource(),
						((IFileEditorInput) getEditorInput()).getFile());
			} catch (IllegalTransformException e) {
				// The transform diagnostics become the CoreException status, which reaches the
				// user in the PartInitException.
				throw new CoreException(
						BasicDiagnostic.toIStatus(e.getDiagnostics()));
			}
		} catch (CoreException e) {
			throw new PartInitException(e.getStatus());
		}
		
		// Workbench selection listeners watch this editor; pageChange then moves the site to the
		// active page's provider.
		site.setSelectionProvider(this);
		
		final Shell shell = site.getShell();
		IRunnableContext context = site.getWorkbenchWindow();
		
		// Deferred until init has returned, so any prompt about the project nature appears after
		// the editor has opened.
		shell.getDisplay().asyncExec(new Runnable() {
			public void run() {
				ProjectUtil.maybeAddProjectNature(
						shell, context, editorInput);
			}});
	}
	
	/**
	 * Obtains the document provider.
	 * 
	 * @return the document provider that reflects the editor input
	 */
	public IDocumentProvider getDocumentProvider() {
		return docProvider;
	}
	
	public boolean isSaveAsAllowed() {
		return true;
	}
	
	@Override
	protected void pageChange(int newPageIndex) {
		// getCurrentPage still gives the old index here, since super.pageChange has not run yet.
		ISelectionProvider oldSelectionProvider =
			getSelectionProviderForPage(getCurrentPage());
		
		// The relay listener is removed from the old page so that only the active page feeds the
		// editor's selection.
		if (oldSelectionProvider != null) {
			oldSelectionProvider.
				removeSelectionChangedListener(pageSelectionListener);
		}
		
		ISelectionProvider activeSelectionProvider =
			getSelectionProviderForPage(newPageIndex);
		
		if (activeSelectionProvider != null) {
			activeSelectionProvider.
				addSelectionChangedListener(pageSelectionListener);
			
			// The new page's current selection is pushed to listeners right away, so they match
			// the page now shown.
			setSelection(activeSelectionProvider.getSelection());
			
			// Associate the new selection provider with the site
			getEditorSite().setSelectionProvider(activeSelectionProvider);
		}
		
		// Runs after the selection switch and before the page ID is stored.
		super.pageChange(newPageIndex);
		
		// Remember which page we are changing to, so we can restore
		// it later
		config.setDefaultEditorPage(this,
				((IFormPage) getEditor(newPageIndex)).getId());
		
	    // Get the embedded editor.
	    IEditorPart activeEditor = getActiveEditor();
	    // Both pages are cast to IFormPage to get the remembered page ID, so each page type must
	    // implement it.
	    if (activeEditor != null) {
	        // Get the editor's outline configurator.
			IOutlineConfigurator config =
				activeEditor.getAdapter(IOutlineConfigurator.class);
	        if (config != null) {
	            // Set up the outline page.
	            ((FormOutlinePage) getContentOutlinePage()).configure(config);
	        }
	    }
	}
	
	/**
	 * An index below zero means there is no current page, as on the first page change, and gives
	 * null.
	 */
	private ISelectionProvider getSelectionProviderForPage(int index) {
		ISelectionProvider result = null;
		
		if (index >= 0) {
			IEditorPart part = getEditor(index);
			
			// The page's own provider interface is checked first, then the tree page's provider,
			// then the text editor's provider.
			if (part instanceof ISelectionProvider) {
				result = (ISelectionProvider) part;
			} else if (part instanceof ComponentTreeFormPage) {
				result = ((ComponentTreeFormPage) part).getSelectionProvider();
			} else if (part instanceof ITextEditor) {
				result = ((ITextEditor) part).getSelectionProvider();
			}
		}
		
		return result;
	}
	
	/**
	 * Resource changes
	 */
	public void resourceChanged(final IResourceChangeEvent event) {
		
		// Only the two event types given at registration reach this switch.
		switch (event.getType()) {
		case IResourceChangeEvent.PRE_CLOSE:
			// Closing runs later on the UI thread, since the event may arrive on another thread
			// while workbench pages are busy.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchPage[] pages = getSite().getWorkbenchWindow().getPages();
					
					for (int i = 0; i < pages.length; i++) {
						// For PRE_CLOSE the event resource is the closing project. The editor is
						// closed, with a save, in every page where it is found if its file belongs
						// to that project.
						if (((FileEditorInput) sourceEditor.getEditorInput()).getFile().getProject()
							.equals(event.getResource())) {
							IEditorPart editorPart = pages[i].findEditor(sourceEditor.getEditorInput());
							pages[i].closeEditor(editorPart, true);
						}
					}
				}
			});
			break;
			
		case IResourceChangeEvent.POST_BUILD:
			// Ignore clean builds
			if (event.getBuildKind() != IncrementalProjectBuilder.CLEAN_BUILD) {
				// tryCast gives null for inputs that are not file inputs, and then the build is
				// ignored.
				IFileEditorInput editorInput =
						Reflector.tryCast(getEditorInput(),
								IFileEditorInput.class);
				
				if (editorInput != null) {
					IProject project = editorInput.getFile().getProject();
					
					// projectBuilt is called only when the build delta includes this editor's
					// project.
					if (event.getDelta().findMember(project.getFullPath()) != null) {
						projectBuilt(project);
					}
				}
			}
			break;
		}
	}
	
	protected ComponentTreeFormPage getComponentEditor() {
		return componentEditor;
	}
	
	protected AbstractSourceEditor getSourceEditor() {
		return sourceEditor;
	}
	
	/**
	 * Optionally do stuff when project built.
	 * 
	 * @param project the built project
	 */
	protected void projectBuilt(IProject project) {
		// Subclasses may override
	}
	
	/**
	 * Gets the editor adapter, if any.
	 */
	@SuppressWarnings("unchecked")
	@Override
	public Object getAdapter(Class adapter) {
		// Outline requests get the form outline page; every other adapter goes to the superclass.
		if (adapter == IContentOutlinePage.class) {
			return getContentOutlinePage();
		}
		
		return super.getAdapter(adapter);
	}
	
	/**
	 * Obtains the content outline page, which assures that I have one.
	 * 
	 * @return the outline page (never <code>null</code>)
	 */
	@SuppressWarnings("rawtypes")
	protected IContentOutlinePage getContentOutlinePage() {
		// The outline page is created on the first request and reused afterwards; its sort toggle
		// reads and writes the configured preference.
		if (contentOutlinePage == null) {
			contentOutlinePage = new FormOutlinePage() {
				@Override
				public boolean isChecked() {
					return config.isOutlineSorted();
				}
				
				@Override
				public void setChecked(boolean checked) {
					config.setOutlineSorted(checked);
				}
			};
		}
		
		return contentOutlinePage;
	}
	
	/**
	 * <p>
	 * Adds support for selection notification.
	 * </p>
	 * 
	 * @param listener an {@link ISelectionChangedListener}
	 */
	@Override
	public void addSelectionChangedListener(ISelectionChangedListener listener) {
		// Duplicate listeners are ignored, so each one is notified once per change.
		if (!selectionListeners.contains(listener)) {
			selectionListeners.add(listener);
		}
	}
	
	/**
	 * <p>
	 * Removes the specified {@link ISelectionChangedListener}.
	 * </p>
	 * 
	 * @param listener an {@link ISelectionChangedListener}
	 */
	@Override
	public void removeSelectionChangedListener(
			ISelectionChangedListener listener) {
		selectionListeners.remove(listener);
	}
	
	/**
	 * <p>
	 * Gets the current selection.
	 * </p>
	 * 
	 * @return an {@link ISelection}
	 */
	@Override
	public ISelection getSelection() {
		return selection;
	}
	
	/**
	 * <p>
	 * Sets the specified selection.
	 * </p>
	 * 
	 * @param selection an {@link ISelection}
	 */
	@Override
	public void setSelection(ISelection selection) {
		// The selection is stored and every listener is notified even when it equals the previous
		// one.
		this.selection = selection;
		
		SelectionChangedEvent event =
				new SelectionChangedEvent(this, selection);
		// The event source is this editor, not the page that made the selection.
		for (ISelectionChangedListener next : selectionListeners) {
			next.selectionChanged(event);
		}
	}
}
