/*
 * Provides the form page of a multi-page editor that shows a component model as a master tree
 * beside a details area, with optional related-resources and actions sections. init connects the
 * document provider and caches the document. createFormContent builds the widgets and routes tree
 * selection into the managed form. dispose unhooks the command-stack listener and disconnects the
 * provider, so init must run before createFormContent. Subclasses supply the tree part and
 * actions, and may add a related-resources finder, toolbar actions and a key-binding context.
 * Through getAdapter the page also serves a property sheet, an outline configurator that mirrors
 * selection both ways with the tree, and marker navigation.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.editor;

import com.alrarix.tools.ide.systembuilder.core.build.BuildProblemMarker;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.AbstractComponentModelFormPart;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.ActionsPart;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.ComponentDetailsProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.MasterDetailsBlock;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.RelatedResourcesPart;
import com.alrarix.tools.ide.systembuilder.internal.ui.outline.ComponentComparator;
import com.alrarix.tools.ide.systembuilder.internal.ui.outline.ComponentElementsListContentProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.outline.ComponentOutlineLabelProvider;
import com.alrarix.tools.ide.systembuilder.internal.ui.outline.IOutlineConfigurator;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.IRelatedResourcesFinder;

import java.util.Collections;
import java.util.EventObject;
import java.util.List;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.emf.common.command.CommandStackListener;
import org.eclipse.emf.common.notify.AdapterFactory;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.edit.domain.AdapterFactoryEditingDomain;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.domain.IEditingDomainProvider;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.emf.edit.ui.view.ExtendedPropertySheetPage;
import org.eclipse.jface.viewers.ILabelProvider;
import org.eclipse.jface.viewers.ISelectionChangedListener;
import org.eclipse.jface.viewers.ISelectionProvider;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.SelectionChangedEvent;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.jface.viewers.ViewerComparator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.SashForm;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.ui.IEditorInput;
import org.eclipse.ui.IEditorSite;
import org.eclipse.ui.contexts.IContextActivation;
import org.eclipse.ui.contexts.IContextService;
import org.eclipse.ui.forms.IDetailsPageProvider;
import org.eclipse.ui.forms.IManagedForm;
import org.eclipse.ui.forms.editor.FormEditor;
import org.eclipse.ui.forms.editor.FormPage;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.ScrolledForm;
import org.eclipse.ui.ide.IGotoMarker;
import org.eclipse.ui.texteditor.IDocumentProvider;
import org.eclipse.ui.views.properties.IPropertySheetPage;

public abstract class ComponentTreeFormPage extends FormPage implements IEditingDomainProvider, IGotoMarker {
	/**
	 * Used as the page id by the public constructor.
	 */
	static public final String PAGE_ID = "contentsPage";

	private IDocumentProvider docProvider;
	private IComponentModelDocument document;
	private AbstractComponentModelFormPart componentsPart;
	private IContextService contextService;
	private IContextActivation contextActivation;

	private ExtendedPropertySheetPage propertySheetPage;
	private IOutlineConfigurator outliner;

	private String formTitle;

	private CommandStackListener commandStackListener;


	/**
	 * Uses the fixed page id and the tab label "Contents"; the given title is kept only for the
	 * form heading set in createFormContent.
	 */
	public ComponentTreeFormPage(FormEditor parent, String title, IDocumentProvider docProvider) {
		this(parent, docProvider, PAGE_ID, "Contents");
		formTitle = title;
	}

	/**
	 * With this constructor formTitle stays null, so the form heading text is set to null.
	 */
	protected ComponentTreeFormPage(FormEditor parent, IDocumentProvider docProvider, String id, String title) {
		super(parent, id, title);
		this.docProvider = docProvider;
	}

	public IComponentModelDocument getDocument() {
		return document;
	}

	@Override
	public void init(IEditorSite site, IEditorInput input) {
		super.init(site, input);

		// A failed connect is only logged, and the document is still requested below;
		// getEditingDomain copes with a null document.
		try {
			docProvider.connect(input);
		} catch (CoreException ex) {
			UIPlugin.log(ex.getStatus());
		}
		// The provider's document must implement IComponentModelDocument, or this cast throws
		// ClassCastException.
		document = (IComponentModelDocument) docProvider.getDocument(input);
		// Kept for setActive, which activates and deactivates the page's key-binding context.
		contextService = site.getService(IContextService.class);
	}

	@Override
	public boolean isEditor() {
		return true;
	}

	@Override
	public void dispose() {
		// The listener only exists once createFormContent has run, so disposing earlier skips
		// removal; clearing it also makes a repeated dispose skip removal.
		if (commandStackListener != null && getEditingDomain() != null) {
			getEditingDomain().getCommandStack().removeCommandStackListener(commandStackListener);
			commandStackListener = null;
		}
		// Balances the connect made in init.
		docProvider.disconnect(getEditorInput());
		super.dispose();
	}

	@Override
	protected void createFormContent(final IManagedForm managedForm) {
		FormToolkit toolkit = managedForm.getToolkit();
		ScrolledForm form = managedForm.getForm();
		form.setText(formTitle);

		managedForm.getToolkit().decorateFormHeading(form.getForm());
		
		// Zero margins let the sash form fill the whole form body.
		zeroMarginLayout(form.getBody());

		// Create a sash form to divide the master side and the details side
		SashForm sashForm = new SashForm(form.getBody(), SWT.HORIZONTAL);
		sashForm.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));
		toolkit.adapt(sashForm);

		// Create separate composites for the two sides of the sash form
		// to which we will add our different parts
		
		Composite left = new Composite(sashForm, SWT.NONE);
		toolkit.adapt(left);
		left.setLayout(new GridLayout(1, false));
		Composite right = new Composite(sashForm, SWT.NONE);
		toolkit.adapt(right);
		right.setLayout(new GridLayout(1, false));

		// This block builds only the master side itself; the details side comes from the provider
		// set below.
		MasterDetailsBlock mdb = new MasterDetailsBlock() {
			@Override
			public void createMasterPart(final IManagedForm managedForm, Composite parent) {
				FormToolkit toolkit = managedForm.getToolkit();

				Composite master = toolkit.createComposite(parent);
				zeroMarginLayout(master);
				master.setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, true));

				// componentsPart is assigned here, so getSelectionProvider, the property sheet,
				// the outline and gotoMarker all depend on createFormContent having run.
				componentsPart = createComponentModelFormPart(master, toolkit);
				componentsPart.createContents(toolkit);
				componentsPart.getSection().setLayoutData(new GridData(GridData.FILL_BOTH));
				managedForm.addPart(componentsPart);
				
				// route the selection from the components part to the properties
				// part
				getSelectionProvider().addSelectionChangedListener(
						new ISelectionChangedListener() {
							@Override
							public void selectionChanged(SelectionChangedEvent event) {
								IStructuredSelection selection = (IStructuredSelection) event.getSelection();
								// An empty selection is replaced by one holding
								// ComponentDetailsProvider.BLANK_CLASS, so the details part always
								// receives a non-empty selection.
								if (selection.isEmpty()) {
									
									selection = new StructuredSelection(ComponentDetailsProvider.BLANK_CLASS);
								}
								managedForm.fireSelectionChanged(componentsPart, selection);
							}
						});
				
			}
		};
		// Each side uses a one-column GridLayout, so creation order sets vertical order: the tree
		// above related resources on the left, and details above actions on the right.
		mdb.createMasterPart(managedForm, left);
		createRelatedResourcesPart(managedForm, left);
		// The provider must be set before createDetailsPart, which builds pages from it.
		mdb.setDetailsProvider(createPropertiesProvider());
		mdb.createDetailsPart(managedForm, right);
		createActionsPart(managedForm, right);
		// Set after every part has been added, so each registered part receives the document as
		// its input.
		managedForm.setInput(document);
		
		createFormToolBarActions(managedForm);
		form.updateToolBar();
		
		// Needs a non-null editing domain, meaning init must have obtained a document.
		getEditingDomain().getCommandStack().addCommandStackListener(
				commandStackListener = new CommandStackListener() {
					@Override
					public void commandStackChanged(EventObject event) {
						// The dirty-state event is posted with asyncExec, so it runs on the
						// display thread after the current command-stack change has finished.
						managedForm.getForm().getDisplay().asyncExec(new Runnable() {
							@Override
							public void run() {
								ComponentTreeFormPage.this.firePropertyChange(PROP_DIRTY);
							}
						});
					}
				});

	}

	/**
	 * Installs a one-column GridLayout with no margins on the given composite.
	 */
	private void zeroMarginLayout(Composite composite) {
		GridLayout layout = new GridLayout(1, false);
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		composite.setLayout(layout);
	}

	/**
	 * Called once while the master part is built; createContents and getSection are called on the
	 * result right after, and it must supply the page's selection provider.
	 */
	abstract protected AbstractComponentModelFormPart createComponentModelFormPart(Composite composite, FormToolkit toolkit);

	protected void createRelatedResourcesPart(IManagedForm mform, Composite parent) {		
		IRelatedResourcesFinder finder = getRelatedResourcesFinder();
		// Both null and the NULL sentinel mean no section. The default getRelatedResourcesFinder
		// returns NULL, so only subclasses that override it get this part.
		if (finder != null && finder != IRelatedResourcesFinder.NULL) {
			RelatedResourcesPart relatedResources = new RelatedResourcesPart(parent, getEditor(), finder);
			relatedResources.getSection().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
			relatedResources.createContents(mform.getToolkit());
			mform.addPart(relatedResources);
		}
	}

	/**
	 * addActions runs after the section contents exist and before the part is registered with the
	 * form.
	 */
	protected void createActionsPart(IManagedForm mform, Composite parent) {		
		ActionsPart actionsPart = new ActionsPart(parent, getEditor());
		actionsPart.getSection().setLayoutData(new GridData(GridData.FILL, GridData.FILL, true, false));
		actionsPart.createContents(mform.getToolkit());
		addActions(actionsPart);
		mform.addPart(actionsPart);
	}

	/**
	 * Empty hook, called before the form toolbar is refreshed with updateToolBar.
	 */
	protected void createFormToolBarActions(IManagedForm managedForm) {
	}
	
	abstract protected void addActions(ActionsPart actionPart);

	protected IRelatedResourcesFinder getRelatedResourcesFinder() {
		return IRelatedResourcesFinder.NULL;
	}

	protected IDetailsPageProvider createPropertiesProvider() {
		// Reads the editing domain from the document, so the document must not be null here.
		return new ComponentDetailsProvider(document.getEditingDomain());
	}

	public ISelectionProvider getSelectionProvider() {
		// Valid only after createFormContent has set componentsPart.
		return componentsPart.getSelectionProvider();
	}

	@Override
	public EditingDomain getEditingDomain() {
		return (getDocument() == null) ? null : getDocument().getEditingDomain();
	}

	@Override
	public void setActive(boolean active) {
		super.setActive(active);

		// A null id, the default, turns off context handling. The activation is kept so the next
		// inactive call can release that exact activation; if no context service was found,
		// nothing is activated and nothing is released.
		if (getContextServiceID() != null) {
			if (active) {
				if (contextService != null) {
					contextActivation = contextService.activateContext(getContextServiceID());
				}
			} else if (contextActivation != null) {
				contextService.deactivateContext(contextActivation);
				contextActivation = null;
			}
		}
	}

	protected String getContextServiceID() {
		return null;
	}

	@Override
	public Object getAdapter(Class adapter) {
		if (adapter == IPropertySheetPage.class) {

			return getPropertySheetPage();

		} else if (adapter == IOutlineConfigurator.class) {

			return getOutliner();

		} else if (adapter == IGotoMarker.class) {

			return this;
		    
		} else {
			return super.getAdapter(adapter);
		}
	}

	protected IPropertySheetPage getPropertySheetPage() {
		// Built lazily on the first request and reused afterwards.
		if (propertySheetPage == null) {
			// This cast requires the document's domain to be an AdapterFactoryEditingDomain.
			AdapterFactoryEditingDomain afDomain = (AdapterFactoryEditingDomain) getEditingDomain();
			propertySheetPage = new ExtendedPropertySheetPage(afDomain) {

				@Override
				public void setSelectionToViewer(List<?> selection) {
					// A selection made from the property sheet is pushed into the component tree,
					// which then takes focus.
					componentsPart.setSelectionToViewer(selection);
					componentsPart.setFocus();
				}
			};

			// Property sources come from the domain's adapter factory.
			propertySheetPage.setPropertySourceProvider(new AdapterFactoryContentProvider(afDomain.getAdapterFactory()));
		}

		return propertySheetPage;
	}

	protected IOutlineConfigurator getOutliner() {
		if (outliner == null) {
			// Built once. It takes the adapter factory when it is created, so the editing domain
			// must exist by then.
			outliner = new IOutlineConfigurator() {
				private AdapterFactory adapterFactory = ((AdapterFactoryEditingDomain) getEditingDomain()).getAdapterFactory();
				private ISelectionProvider outlineSelection;
				private ISelectionChangedListener outlineSelectionListener;
				private ISelectionChangedListener modelSelectionListener;
				// Re-entrancy guard: while one listener copies a selection across, the change that
				// this causes on the other side does not echo back.
				private boolean selectionChanging;

				{
					outlineSelectionListener = new ISelectionChangedListener() {
						public void selectionChanged(SelectionChangedEvent event) {
							if (!selectionChanging) {
								selectionChanging = true;
								try {
									componentsPart.setSelectionToViewer(((IStructuredSelection) event.getSelection()).toList());
								} finally {
									selectionChanging = false;
								}
							}
						}
					};
					modelSelectionListener = new ISelectionChangedListener() {
						public void selectionChanged(SelectionChangedEvent event) {
							if (!selectionChanging) {
								selectionChanging = true;
								try {
									// outlineSelection is set by connect; the model listener is
									// only added there, after this field has a value.
									outlineSelection.setSelection(new StructuredSelection(((IStructuredSelection) event.getSelection()).toList()));
								} finally {
									selectionChanging = false;
								}
							}
						}
					};
				}

				public ILabelProvider createLabelProvider() {
					return new ComponentOutlineLabelProvider(adapterFactory);
				}

				public ITreeContentProvider createContentProvider() {
					return new ComponentElementsListContentProvider(adapterFactory);
				}

				public ViewerComparator createViewerComparator() {
					return new ComponentComparator();
				}

				public Object getInput() {
					return getDocument().getComponentModel();
				}

				// Must be given the same provider that was passed to connect, or its listener
				// stays registered.
				public void disconnect(ISelectionProvider selectionProvider) {
					componentsPart.getSelectionProvider().removeSelectionChangedListener(modelSelectionListener);
					selectionProvider.removeSelectionChangedListener(outlineSelectionListener);
					outlineSelection = null;
				}

				public void connect(ISelectionProvider selectionProvider) {
					outlineSelection = selectionProvider;
					outlineSelection.addSelectionChangedListener(outlineSelectionListener);
					componentsPart.getSelectionProvider().addSelectionChangedListener(modelSelectionListener);
				}
			};
		}

		return outliner;
	}

	/*
	 * @see IGotoMarker#gotoMarker
	 */
	public void gotoMarker(IMarker marker) {
		try {
			// Ignores markers that no longer exist or are not of the build-problem marker type.
			if (marker.exists() && marker.isSubtypeOf("com.alrarix.tools.ide.systembuilder.core.problem")) {
				// Resolves the marker's element in the editing domain's resource set; a null
				// result leaves the tree selection unchanged.
				EObject element = BuildProblemMarker.getProblemElement(marker, getEditingDomain().getResourceSet());
				if (element != null) {
					componentsPart.setSelectionToViewer(Collections.singleton(element));
				}
			}
		} catch (CoreException e) {
			UIPlugin.log(e.getStatus());
		}
	}
}
