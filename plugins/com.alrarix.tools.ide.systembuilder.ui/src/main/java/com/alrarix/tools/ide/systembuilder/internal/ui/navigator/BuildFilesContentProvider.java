/*
 * Adds a build files node beneath each element that adapts to an IProject. One BuildFilesContainer
 * is created per parent element and cached, so repeat expansions reuse the same node and its
 * notifier. Calls on container or file elements are forwarded to their IBuildFileElement methods,
 * resourcesChanged lets containers request refreshes from their searches, and dispose tears down
 * every cached container.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.navigator;

import com.google.common.collect.MapMaker;
import com.alrarix.tools.utils.Adaptables;

import java.util.concurrent.ConcurrentMap;

import org.eclipse.core.resources.IProject;
import org.eclipse.jface.viewers.StructuredViewer;
import org.eclipse.jface.viewers.Viewer;
import org.eclipse.ui.IMemento;
import org.eclipse.ui.navigator.ICommonContentExtensionSite;
import org.eclipse.ui.navigator.ICommonContentProvider;

public class BuildFilesContentProvider implements ICommonContentProvider
{
	static final Object[] NOTHING = new Object[0];

	private StructuredViewer viewer;
	private ConcurrentMap<Object, BuildFilesContainer> containers = new MapMaker().makeMap();

	public Object[] getChildren(Object parentElement)
	{
		Object[] result = NOTHING;
		if (parentElement instanceof IBuildFileElement)
		{
			result = ((IBuildFileElement) parentElement).getChildren();
		}
		else
		{
			// The cache is keyed by the parent element itself rather than by its project, so two
			// elements that adapt to the same project get separate containers.
			BuildFilesContainer container = containers.get(parentElement);
			if (container == null)
			{
				IProject project = Adaptables.adapt(parentElement, IProject.class);
				if (project != null)
				{
					container = new BuildFilesContainer(parentElement, project, this);
					containers.put(parentElement, container);
					result = new Object[] { container };
				}
			}
			else
			{
				result = new Object[] { container };
			}
		}
		return result;
	}

	public Object getParent(Object element)
	{
		Object result = null;
		if (element instanceof IBuildFileElement)
		{
			result = ((IBuildFileElement) element).getParent();
		}
		return result;
	}

	public boolean hasChildren(Object element)
	{
		boolean result = false;
		if (element instanceof IBuildFileElement)
		{
			result = ((IBuildFileElement) element).hasChildren();
		}
		else
		{
			IProject project = Adaptables.adapt(element, IProject.class);
			result = project != null;
		}
		return result;
	}

	public Object[] getElements(Object inputElement)
	{
		// No root elements are added; this content appears only as children of project elements.
		return NOTHING;
	}

	public void dispose()
	{
		for (BuildFilesContainer next : containers.values())
		{
			next.dispose();
		}
		containers.clear();
	}

	public void inputChanged(Viewer viewer, Object oldInput, Object newInput)
	{
		this.viewer = (StructuredViewer) viewer;
	}

	void resourcesChanged(final BuildFilesContainer container)
	{
		// asyncExec runs the refresh on the display thread. The disposal check is repeated inside
		// the runnable because the control may be disposed before that runnable executes.
		if (viewer != null && !viewer.getControl().isDisposed())
		{
			viewer.getControl().getDisplay().asyncExec(new Runnable()
			{

				public void run()
				{
					if (viewer != null && !viewer.getControl().isDisposed())
					{
						viewer.refresh(container);
					}
				}
			});
		}
	}

	public void restoreState(IMemento aMemento)
	{
	}

	public void saveState(IMemento aMemento)
	{
	}

	public void init(ICommonContentExtensionSite aConfig)
	{
	}
}
