/*
 * Shows a resource's components in a tree inside a form section and edits them through an EMF
 * editing domain. The content provider treats the viewer's input resource as the tree root, so
 * that resource's top-level contents form the first visible level. An adapter on that resource
 * refreshes the viewer whenever the resource notifies. The right-click menu is rebuilt from the
 * current selection each time it opens, offering child creation and deletion as commands on the
 * shared editing domain. Both explicit and notification-driven refreshes re-expand the tree to two
 * levels in a later UI event.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.wizards;

import com.alrarix.tools.ide.systembuilder.internal.ui.editor.form.AbstractComponentModelFormPart;

import org.eclipse.emf.common.notify.Notification;
import org.eclipse.emf.common.notify.impl.AdapterImpl;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.InternalEObject;
import org.eclipse.emf.ecore.resource.Resource;
import org.eclipse.emf.edit.domain.EditingDomain;
import org.eclipse.emf.edit.ui.action.CreateChildAction;
import org.eclipse.emf.edit.ui.action.DeleteAction;
import org.eclipse.emf.edit.ui.provider.AdapterFactoryContentProvider;
import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.action.Separator;
import org.eclipse.jface.viewers.IStructuredSelection;
import org.eclipse.jface.viewers.ITreeContentProvider;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.ui.forms.widgets.FormToolkit;
import org.eclipse.ui.forms.widgets.Section;

class ComponentsFormPart extends AbstractComponentModelFormPart {

	/**
	 * Supplies the child descriptors for the context menu and runs its create and delete commands;
	 * it is set once in the constructor.
	 */
	private EditingDomain domain;

	public ComponentsFormPart(Composite parent, FormToolkit toolkit, EditingDomain domain) {
		super(parent, toolkit, Section.TITLE_BAR);

		this.domain = domain;
	}

	public EditingDomain getEditingDomain() {
		return domain;
	}

	@Override
	public void refresh() {
		super.refresh();
		// Expand the tree to the second level once the refresh has been processed.
		getViewer().getControl().getDisplay().asyncExec(new Runnable() {
			public void run() {
				// The runnable runs later on the UI thread, and the control may have been disposed
				// by then, so the expansion is skipped in that case.
				if ((getViewer() != null) && (!getViewer().getControl().isDisposed())) {
					getViewer().expandToLevel(2);
				}
			}
		});
	}

	@Override
	public void hookContextMenu() {
		MenuManager menuManager = new MenuManager("#PopUp"); //$NON-NLS-1$
		menuManager.add(new Separator("additions")); //$NON-NLS-1$
		// Removing all items before each showing lets fillContextMenu rebuild the menu from
		// scratch for the current selection.
		menuManager.setRemoveAllWhenShown(true);
		
		Menu menu = menuManager.createContextMenu(getViewer().getControl());
		
		getViewer().getControl().setMenu(menu);
		
		menuManager.addMenuListener(new IMenuListener() {
			public void menuAboutToShow(IMenuManager manager) {
				fillContextMenu(manager);
			}
		});
	}

	@Override
	protected ITreeContentProvider createContentProvider() {
		// Treat the input resource as the root, with its contents as the top-level children
		return new AdapterFactoryContentProvider(getAdapterFactory()) {
			
			// The current input resource, or null before any resource input. Each override below
			// compares against it by identity to recognise the root.
			private Resource components;
			
			// The listener registered on components, kept so it can be removed again when the
			// input changes.
			private AdapterImpl adapter;
			
			@Override
			public Object[] getChildren(Object object) {
				if (object == components) {
					return components.getContents().toArray();
				}
				return super.getChildren(object);
			}
			
			@Override
			public Object[] getElements(Object object) {
				if (object == components) {
					return components.getContents().toArray();
				}
				return super.getElements(object);
			}
		
			@Override
			public boolean hasChildren(Object object) {
				return object == components ? !components.getContents().isEmpty() : super.hasChildren(object);
			}
		
			@Override
			public Object getParent(Object element) {
				// Objects held directly in the root resource report that resource as their parent,
				// so walking up from a top-level object ends at the root.
				return element instanceof EObject && ((InternalEObject) element).eDirectResource() == components ? 
						components : super.getParent(element);
			}
			
			@Override
			public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
				// Detaches from the previous resource first, so a replaced input no longer
				// triggers refreshes of this viewer.
				if (oldInput == components && components != null) {
					components.eAdapters().remove(adapter);
					adapter = null;
					components = null;
				}
				if (newInput instanceof Resource) {
					components = (Resource) newInput;
					components.eAdapters().add(adapter = new AdapterImpl() {
						@Override
						public void notifyChanged(final Notification msg) {
							// The refresh is posted asynchronously to the display's UI thread.
							// Every notification on the resource causes a full refresh, whatever
							// its feature.
							getSection().getDisplay().asyncExec(
									new Runnable() {
										public void run() {
											if (!getViewer().getControl().isDisposed()) {
												getViewer().refresh();
												// An initial selection is made only when nothing is
												// selected and the change added objects to the
												// resource's top-level contents, for example when
												// the first component appears. Other changes leave
												// an empty selection as it is.
												if (getViewer().getSelection().isEmpty()) {
													if (msg.getEventType() == Notification.ADD 
													&& msg.getFeatureID(Resource.class) == Resource.RESOURCE__CONTENTS) {
														initialSelection();
													}
												}
												getViewer().expandToLevel(2);
											}
										}
									}
								);
						}
					});
				}
				super.inputChanged(viewer, oldInput, newInput);
			}
		};
	}

	private void fillContextMenu(IMenuManager menu) {
		MenuManager submenuManager = new MenuManager("Add Child");
		// This cast assumes the selection provider yields a structured selection.
		IStructuredSelection sel = (IStructuredSelection) getSelectionProvider().getSelection();
		if (!sel.isEmpty()) {
			Object object = sel.getFirstElement();
			// Child descriptors come from the first selected element only, but each
			// CreateChildAction is given the whole selection.
			for (Object descriptor : getEditingDomain().getNewChildDescriptors(object, null)) {
				CreateChildAction action = new CreateChildAction(getEditingDomain(), sel, descriptor);
				submenuManager.add(action);
			}
		}
		
		// The submenu is added even when it is empty, for example when nothing is selected.
		menu.add(submenuManager);
		DeleteAction deleteAction = new DeleteAction(getEditingDomain(), true);
		// Passing the selection lets the action enable itself according to the selected objects.
		deleteAction.selectionChanged(sel);
		menu.add(deleteAction);
	}
}
