package com.alrarix.tools.ide.systembuilder.internal.ui.util;

import com.google.common.collect.Sets;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;

/**
 * Resource notifier for changes in workspace resources that are related to a single project.
 * It listens to the workspace for resource changes, filtered by the related project, and broadcasts
 * {@link RelatedResourcesEvent}s arrayed according to added and removed resources that appear also to be
 * in the project.
 */
public final class RelatedResourcesNotifier implements IResourceChangeListener {

	private final IProject project;
	private final IRelatedResourcesFinder finder;
	/**
	 * Copy-on-write, so listeners may add or remove themselves during dispatch without disturbing
	 * the loop.
	 */
	private CopyOnWriteArrayList<IRelatedResourcesListener> listeners = new CopyOnWriteArrayList<IRelatedResourcesListener>();

	/**
	 * Constructs a notifier for changes in makefiles and build files contained in the given
	 * {@code project}.
	 *
	 * @param project a project whose directory structure contains files to monitor
     * @param finder an object that knows the extension of files related to the supported language(s)
	 */
	public RelatedResourcesNotifier(IProject project, IRelatedResourcesFinder finder) {
		super();

		this.project = project;
		this.finder = finder;
	}

	public IProject getProject() {
		return project;
	}

	public IRelatedResourcesFinder getFinder() {
		return finder;
	}

	/**
	 * Starts me so I'm listening for resource changes.
	 */
	public void start() {
		ResourcesPlugin.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * Stops me so I'm not listening for resource changes.
	 */
	public void stop() {
		ResourcesPlugin.getWorkspace().removeResourceChangeListener(this);
	}

	/**
	 * Stops me and cleans up my listeners.
	 */
	public void dispose() {
		stop();
		listeners.clear();
	}

	public void addRelatedResourcesListener(IRelatedResourcesListener listener) {
		// A listener registered twice is still notified once.
		listeners.addIfAbsent(listener);
	}

	public void removeRelatedResourcesListener(IRelatedResourcesListener listener) {
		listeners.remove(listener);
	}

    public void resourceChanged(IResourceChangeEvent event) {
        IProject project = getProject();
        // findMember returns null when this change did not touch the project, and then nothing is
        // dispatched.
        IResourceDelta projectDelta = (project == null)
            ? null
            : event.getDelta().findMember(project.getFullPath());

        if (projectDelta != null) {
            final Set<IFile> added = Sets.newHashSet();
            final Set<IFile> removed = Sets.newHashSet();

            try {
                projectDelta.accept(new IResourceDeltaVisitor() {
                    public boolean visit(IResourceDelta delta) throws CoreException {
                        IResource res = delta.getResource();

                        if (res.getType() == IResource.FILE) {
                            IFile file = (IFile) res;

                            switch (delta.getKind()) {
                            case IResourceDelta.ADDED:
                                // An earlier removal of the same file in this pass cancels against
                                // the addition, so neither set reports it.
                                if (removed.remove(file)) {
                                    // a no-op
                                } else if (finder.isRelatedResource(file)) {
                                    added.add(file);
                                }
                                break;

                            case IResourceDelta.REMOVED:
                                // Removals are recorded without consulting the finder, unless they
                                // cancel a pending addition.
                                if (added.remove(file)) {
                                    // a no-op
                                } else {
                                    removed.add(file);
                                }
                                break;

                            case IResourceDelta.CHANGED:
                                // A changed file is re-classified: it moves to added if it is now
                                // related, and to removed otherwise.
                                if (finder.isRelatedResource(file)) {
                                    removed.remove(file);
                                    added.add(file);
                                } else {
                                    added.remove(file);
                                    removed.add(file);
                                }
                                break;
                            }
                        }

                        // Returning true keeps the visitor descending into folders below the
                        // project.
                        return true;
                    }
                });
            } catch (CoreException e) {
                UIPlugin.error("Error in analysis of resource changes for image makefiles and build files.", e);
            }

            // make and dispatch the event
            if (!added.isEmpty() || !removed.isEmpty()) {
                RelatedResourcesEvent rrEvent = new RelatedResourcesEvent(this, added, removed);

                for (IRelatedResourcesListener next : listeners) {
                    try {
                        next.relatedResourcesChanged(rrEvent);
                    } catch (Exception e) {
                        // One failing listener is logged and the remaining listeners are still
                        // notified.
                        UIPlugin.log(UIPlugin.error("Uncaught exception in related-resources listener: " + next, e));
                    }
                }
            }
        }
    }
}
