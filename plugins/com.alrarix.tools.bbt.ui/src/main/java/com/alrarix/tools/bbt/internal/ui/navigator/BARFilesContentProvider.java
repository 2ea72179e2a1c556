package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.internal.core.utils.Adaptables;
import com.alrarix.tools.bbt.internal.ui.nls.Messages;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonContentProvider;

/**
 * Just provides the BBT Packaging Archive file navigator elements
 */
public class BARFilesContentProvider implements ICommonContentProvider {
	/** The common viewer that we work for. */
	private StructuredViewer viewer;

	/** Storage for BBT Archive containers per project. */
	private ConcurrentMap<Object, BARFilesContainer> containers = new ConcurrentHashMap<Object, BARFilesContainer>();

	/**
	 * Shared empty result.
	 */
	static final Object[] NOTHING = {};

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.viewers.IContentProvider#getElements(java.lang.Object)
	 */
	public Object[] getElements(Object inputElement) {
		// this provider does not provide top-level elements
		return NOTHING;
	}

	/**
	 * Containers are keyed by the parent element and created lazily, the first time a
	 * project-adaptable element's children are requested.
	 */
	public Object[] getChildren(Object parentElement) {
		Object[] result = NOTHING;

		if (parentElement instanceof IBBTNavigatorElement) {
			result = ((IBBTNavigatorElement) parentElement).getChildren();
		}

		else {
			// ask for my container
			BARFilesContainer container = containers.get(parentElement);
			if (container == null) {
				IProject project = Adaptables.adapt(parentElement, IProject.class);
				if (project != null) {
					container = new BARFilesContainer(parentElement, project, this);
					containers.put(parentElement, container);
				}
			}

			// The container node is shown only while it holds BAR files. Otherwise the element
			// gets no children from this provider.
			if ((container != null) && container.hasChildren()) {
				result = new Object[] { container };
			}
		}

		return result;
	}

	public Object getParent(Object element) {
		Object result = null;

		if (element instanceof IBBTNavigatorElement) {
			result = ((IBBTNavigatorElement) element).getParent();
		}

		return result;
	}

	public boolean hasChildren(Object element) {
		boolean result = false;

		if (element instanceof IBBTNavigatorElement) {
			result = ((IBBTNavigatorElement) element).hasChildren();
		}

		else {
			// Any project-adaptable element claims children without creating a container. Its
			// children may turn out to be empty.
			IProject project = Adaptables.adapt(element, IProject.class);
			result = (project != null);
		}

		return result;
	}

	/*
	 * (non-Javadoc)
	 * @see org.eclipse.jface.viewers.IContentProvider#dispose()
	 */
	public void dispose() {
		for (BARFilesContainer next : containers.values()) {
			next.dispose();
		}

		containers.clear();
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.jface.viewers.IContentProvider#inputChanged(org.eclipse.jface
	 * .viewers.Viewer, java.lang.Object, java.lang.Object)
	 */
	public void inputChanged(Viewer viewer, Object oldInput, Object newInput) {
		this.viewer = (StructuredViewer) viewer;
	}

	/**
	 * Notification that resources have changed.
	 * 
	 * @param container
	 *            the project with the changed resources
	 */
	public void resourcesChanged(final BARFilesContainer container) {
		if ((viewer != null) && !viewer.getControl().isDisposed()) {
			// The check is repeated inside the runnable because the viewer may be disposed between
			// posting and running.
			viewer.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if ((viewer != null) && !viewer.getControl().isDisposed()) {
						// When the container starts or stops holding files, the project itself is
						// refreshed so the container node is added or removed. updated() then
						// clears that transition.
						viewer.refresh(
								container.shouldRefreshParent()
										? container.getParent()
										: container);
						container.updated();
					}
				}
			});
		}
	}

	/**
	 * Notification that some element's contents has changed.
	 * 
	 * @param element
	 *            the element whose contents has changed
	 */
	public void contentsChanged(final IBBTNavigatorElement element) {
		if ((viewer != null) && !viewer.getControl().isDisposed()) {
			viewer.getControl().getDisplay().asyncExec(new Runnable() {
				public void run() {
					if ((viewer != null) && !viewer.getControl().isDisposed()) {
						viewer.refresh(element);
					}
				}
			});
		}
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.navigator.IMementoAware#restoreState(org.eclipse.ui.IMemento
	 * )
	 */
	public void restoreState(IMemento aMemento) {
		// this provider preserves no state
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.navigator.IMementoAware#saveState(org.eclipse.ui.IMemento
	 * )
	 */
	public void saveState(IMemento aMemento) {
		// this provider preserves no state
	}

	/*
	 * (non-Javadoc)
	 * @see
	 * org.eclipse.ui.navigator.ICommonContentProvider#init(org.eclipse.ui.navigator
	 * .ICommonContentExtensionSite)
	 */
	public void init(ICommonContentExtensionSite aConfig) {
		// this provider needs no initialization
	}

	/**
	 * Prepend the pending item to an array of items.
	 */
	static Object[] addPendingItem(Object[] items) {
		// The pending item is a plain String at index 0. For example, two items become three, with
		// the placeholder first.
		Object[] result = new Object[items.length + 1];
		result[0] = Messages.BARFilesContainer_pending;

		System.arraycopy(items, 0, result, 1, items.length);

		return result;
	}

}
