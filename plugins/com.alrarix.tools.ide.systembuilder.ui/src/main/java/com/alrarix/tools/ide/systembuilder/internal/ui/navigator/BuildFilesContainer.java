/*
 * Groups a project's build files under one navigator node and searches for them through a dispatch
 * queue. The first getChildren call queues a FindFilesOperation and shows a "Pending..."
 * placeholder. The operation runs the finder, sets prepared and asks the content provider to
 * refresh this node, after which the cached map supplies the children. A RelatedResourcesNotifier
 * started in the constructor applies added and removed files to that map and also triggers
 * refreshes. dispose stops the notifier and drops the cache, so the next expansion searches again.
 */
package com.alrarix.tools.ide.systembuilder.internal.ui.navigator;

import com.google.common.base.Predicate;
import com.google.common.collect.MapMaker;
import com.alrarix.tools.ide.systembuilder.internal.ui.editor.SystemBuilderProjectResourcesFinder;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.IRelatedResourcesListener;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.Images;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.RelatedResourcesEvent;
import com.alrarix.tools.ide.systembuilder.internal.ui.util.RelatedResourcesNotifier;
import com.alrarix.tools.utils.DispatchQueue;
import com.alrarix.tools.utils.IOperation;
import com.alrarix.tools.utils.collect.Iterables2;

import java.util.Map;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.osgi.util.NLS;

class BuildFilesContainer implements IBuildFileElement
{
	/**
	 * Static, so searches for every container go through one shared queue.
	 */
	private static final DispatchQueue queue = new DispatchQueue("Searching for System Builder Files");

	private Object parent;
	private IProject project;
	private Object icon;
	private BuildFilesContentProvider provider;

	/**
	 * Marked volatile because the queued operation sets the flag and viewer calls read it,
	 * possibly on another thread.
	 */
	private volatile boolean prepared;
	private SystemBuilderProjectResourcesFinder finder;
	private RelatedResourcesNotifier notifier;
	private Map<IFile, IBuildFileElement> elements;

	BuildFilesContainer(Object parent, IProject project, BuildFilesContentProvider provider)
	{
		this.parent = parent;
		this.project = project;
		this.provider = provider;

		this.finder = new SystemBuilderProjectResourcesFinder();
		this.notifier = new RelatedResourcesNotifier(project, finder);
		this.notifier.addRelatedResourcesListener(new IRelatedResourcesListener()
		{

			public void relatedResourcesChanged(RelatedResourcesEvent event)
			{
				// Before the first search the map is still null and is left alone, because the
				// later search finds the current files anyway. Removing before adding means a file
				// listed in both sets ends up present.
				if (elements != null)
				{
					elements.keySet().removeAll(event.getRemovedFiles());
					for (IFile next : event.getAddedFiles())
					{
						elements.put(next, new BuildFileElement(BuildFilesContainer.this, next));
					}
				}
				BuildFilesContainer.this.provider.resourcesChanged(BuildFilesContainer.this);
			}
		});
		this.notifier.start();
	}

	public String getLabel()
	{
		return "System Builder Files";
	}

	public String getQualifier()
	{
		return null;
	}

	public String getDetail()
	{
		return "QNX mkxfs build files and image combination makefiles";
	}

	public Object getIcon()
	{
		if (icon == null)
		{
			icon = Images.getProject();
		}
		return icon;
	}

	public Object getParent()
	{
		return parent;
	}

	public Object[] getChildren()
	{
		if (!prepared)
		{
			queue.dispatch(new FindFilesOperation());
			return new Object[] { "Pending..." };
		}
		return internalGetChildren().values().toArray();
	}

	public boolean hasChildren()
	{
		// A container that is not yet prepared reports children, so the viewer offers an expand
		// arrow that leads to the placeholder.
		return !prepared || !internalGetChildren().isEmpty();
	}

	private Map<IFile, IBuildFileElement> internalGetChildren()
	{
		if (elements == null)
		{
			// Whichever caller comes first builds the map. MapMaker gives a concurrent map, which
			// tolerates notifier updates while the viewer reads its values.
			elements = new MapMaker().makeMap();
			for (IFile next : finder.findSystemBuilderFiles(project))
			{
				elements.put(next, new BuildFileElement(this, next));
			}
		}
		return elements;
	}

	public void dispose()
	{
		notifier.dispose();
		if (elements != null)
		{
			elements.clear();
			elements = null;
		}
		prepared = false;
	}

	private class FindFilesOperation implements IOperation.Labelled, IOperation.Mergeable
	{
		IProject getProject()
		{
			return project;
		}

		public String getLabel()
		{
			return NLS.bind("Finding System Builder Files in project \"{0}\"", getProject().getName());
		}

		public IOperation merge(Iterable<? extends IOperation> queue)
		{
			// an already queued search for the same project makes this one redundant
			return Iterables2.exists(queue, new Predicate<IOperation>()
			{
				public boolean apply(IOperation input)
				{
					if (input instanceof FindFilesOperation)
					{
						if (getProject().equals(((FindFilesOperation) input).getProject()))
						{
							return true;
						}
					}
					return false;
				}

			}) ? null : this;
		}

		public void execute(IProgressMonitor monitor) throws CoreException
		{
			internalGetChildren();
			prepared = true;
			provider.resourcesChanged(BuildFilesContainer.this);
		}
	}
}
