/*
 * Watches workspace post-change events for one project and tells registered listeners which files
 * were added or removed. start and stop attach and detach this object from the project's
 * workspace, and dispose does both the detach and the listener cleanup. For each event,
 * resourceChanged walks the part of the delta under the project and sorts each file into an added
 * set or a removed set, using the matcher for additions and changes. It then sends one
 * FilesChangedEvent to every listener, but only when either set is non-empty.
 */
package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.ui.Activator;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.runtime.CoreException;

public final class FileChangeNotifier implements IResourceChangeListener {
    
    /**
     * Decides which files count as wanted; it is consulted for ADDED and CHANGED deltas but not
     * for REMOVED ones, so removals are reported whatever the file.
     */
    public interface IFileMatcher {
        boolean matches(IFile file);
    }
    
    private final IProject project;
    private final IFileMatcher matcher;
    /**
     * A copy-on-write list lets listeners be added or removed while resourceChanged is iterating;
     * each loop works on the snapshot taken when it began.
     */
    private CopyOnWriteArrayList<IFilesChangedListener> listeners = new CopyOnWriteArrayList<IFilesChangedListener>();
    
    public FileChangeNotifier(IProject project, IFileMatcher matcher) {
        this.project = project;
        this.matcher = matcher;
    }
    
    public IProject getProject() {
        return project;
    }
    
    public IFileMatcher getMatcher() {
        return matcher;
    }
    
    public void start() {
        // Only POST_CHANGE events are requested, so the delta describes changes that are already
        // complete.
        project.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
    }

    public void stop() {
        project.getWorkspace().removeResourceChangeListener(this);
    }
    
    public void dispose() {
        // Detaching first stops new events from arriving before the listener list is emptied.
        stop();
        listeners.clear();
    }

    public void addFilesChangedListener(IFilesChangedListener listener) {
        // A listener registered twice is kept once, so it gets one callback per event.
        listeners.addIfAbsent(listener);
    }
    
    public void removeFilesChangedListener(IFilesChangedListener listener) {
        listeners.remove(listener);
    }

    public void resourceChanged(IResourceChangeEvent event) {
        // Only interested in changes related to the project associated
        // with this notifier.
        IProject project = getProject();
        // findMember returns null when the event did not touch this project, and then the whole
        // event is ignored.
        IResourceDelta projectDelta = project == null ? null : event.getDelta().findMember(project.getFullPath());
        if (projectDelta != null) {
            final Set<IFile> added = new HashSet<IFile>();
            final Set<IFile> removed = new HashSet<IFile>();
            try {
                projectDelta.accept(new IResourceDeltaVisitor() {
                    public boolean visit(IResourceDelta delta) throws CoreException {
                        // Only files are of interest
                        IResource res = delta.getResource();
                        if (res.getType() == IResource.FILE) {
                            IFile file = (IFile)res;
                            // The two sets are kept exclusive: an addition cancels a recorded
                            // removal of the same file, and a removal cancels a recorded addition.
                            // A change re-checks the matcher, so a file that no longer matches
                            // after an edit moves from added to removed.
                            switch (delta.getKind()) {
                                case IResourceDelta.ADDED:
                                    if (!removed.remove(file)) {
                                        if (matcher.matches(file))
                                            added.add(file);                                        
                                    }
                                    break;
                                case IResourceDelta.REMOVED:
                                    if (!added.remove(file))
                                        removed.add(file);
                                    break;
                                case IResourceDelta.CHANGED:
                                    if (!matcher.matches(file)) {
                                        added.remove(file);
                                        removed.add(file);
                                    }
                                    else {
                                        removed.remove(file);
                                        added.add(file);
                                    }
                                    break;
                            }
                        }
                        // Returning true makes the visitor descend into folders; files themselves
                        // have no children.
                        return true;
                    }
                });
            }
            catch (CoreException e) {
                // After logging, the method still goes on to notify listeners with whatever was
                // collected before the failure.
                Activator.error("Error in analysis of resource changes for workspace files.", e);
            }
            
            if (!added.isEmpty() || !removed.isEmpty()) {
                // Only notify when files were actually affected
                FilesChangedEvent fcEvent = new FilesChangedEvent(this, added, removed);
                // Every listener gets the same event object, which holds the two sets built above.
                for (IFilesChangedListener next : listeners) {
                    // Each call is guarded on its own, so one failing listener does not stop the
                    // others from being notified.
                    try {
                        next.filesChanged(fcEvent);
                    }
                    catch (Exception e) {
                        Activator.error("Uncaught exception in file-changes listener: " + next, e);
                    }
                }                
            }
        }
    }
}
