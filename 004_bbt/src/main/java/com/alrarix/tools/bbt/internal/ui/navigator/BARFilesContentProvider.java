/*
 * Supplies the BAR-file node that the Common Navigator shows beneath each project. For a parent
 * that adapts to a project, getChildren lazily builds one BARFilesContainer, caches it under that
 * parent object and shows it only once the container holds elements. Elements of the navigator's
 * own type answer for their own children and parents. When a container's file set changes it calls
 * resourcesChanged, which queues a viewer refresh on the UI thread and then calls updated() on the
 * container to settle its update hint. dispose stops every cached container and empties the cache.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.core.utils.Adaptables;

import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonContentProvider;

@SuppressWarnings ( "rawtypes" )
public class BARFilesContentProvider implements ICommonContentProvider {

	static final Object[] NOTHING = new Object[0];

	private StructuredViewer viewer;

	private ConcurrentMap<Object, BARFilesContainer> containers = new ConcurrentHashMap<Object, BARFilesContainer>();

	public Object[] getChildren(Object aParent) {
		Object[] result = NOTHING;

		if (aParent instanceof IBBTNavigatorElement) {
			result = ((IBBTNavigatorElement) aParent).getChildren();
		}
		else {
			// Containers are keyed by the parent object as given, so each parent gets one
			// container and one file watcher. Building a container schedules a background scan, so
			// the first call can return nothing; the scan's later updates refresh the parent, and
			// the viewer then asks again.
			BARFilesContainer nav = containers.get(aParent);
			if (nav == null) {
				IProject resource = (IProject) Adaptables.adapt(aParent, IProject.class);
				if (resource != null) {
					nav = new BARFilesContainer(aParent, resource, this);
					containers.put(aParent, nav);
				}
			}

			// An empty container is hidden, so projects without BAR files show no extra node.
			if (nav != null && nav.hasChildren()) {
				result = new Object[] { nav };
			}
		}
		return result;
	}

	public Object getParent(Object anElement) {
		Object result = null;
		if (anElement instanceof IBBTNavigatorElement) {
			result = ((IBBTNavigatorElement) anElement).getParent();
		}
		return result;
	}

	public boolean hasChildren(Object anElement) {
		boolean result = false;
		if (anElement instanceof IBBTNavigatorElement) {
			result = ((IBBTNavigatorElement) anElement).hasChildren();
		}
		else {
			IProject resource = (IProject) Adaptables.adapt(anElement, IProject.class);
			// Any project-adaptable element reports children even before a scan, so the viewer
			// offers to expand it and calls getChildren, which is what creates the container.
			result = resource != null;
		}
		return result;
	}

	public Object[] getElements(Object anInputElement) {
		return NOTHING;
	}

	public void init(ICommonContentExtensionSite aConfig) {
		// no-op
	}

	public void dispose() {
		for (BARFilesContainer eachContainer : containers.values()) {
			eachContainer.dispose();
		}
		containers.clear();
	}

	public void inputChanged(Viewer aViewer, Object anOldInput, Object aNewInput) {
		// The cast requires a StructuredViewer; any other viewer type throws ClassCastException
		// here.
		viewer = (StructuredViewer) aViewer;
	}

	public void resourcesChanged(final BARFilesContainer aContainer) {
		// The control is checked again inside the runnable because it can be disposed between
		// queuing and running.
		if (viewer != null && !viewer.getControl().isDisposed()) {
			viewer.getControl().getDisplay().asyncExec(new Runnable() {

				public void run() {
					if (viewer != null && !viewer.getControl().isDisposed()) {
						// shouldRefreshParent is true when the container has just gone from empty
						// to non-empty or back, so the parent must be refreshed to add or drop the
						// container node. updated() then turns, for example, WAS_NOT_CONTRIBUTED
						// into IS_CONTRIBUTED, so later refreshes touch only the container.
						viewer.refresh(aContainer.shouldRefreshParent() ? aContainer.getParent()
								: aContainer);
						aContainer.updated();
					}
				}
			});
		}
	}

	public void restoreState(IMemento aMemento) {
		// no-op
	}

	public void saveState(IMemento aMemento) {
		// no-op
	}
}
