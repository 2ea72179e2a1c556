package com.alrarix.tools.bbt.internal.ui.navigator;

import com.alrarix.tools.bbt.internal.ui.Activator;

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

/**
 * Notifies registered {@link IFilesChangedListener}s of changes to the list of
 * files matching certain criteria within a project or other container of files,
 * such as by their file type or extension.
 */
public final class FileChangeNotifier implements IResourceChangeListener {

	/**
	 * Decides which files may be reported as added or changed. Removals are reported without
	 * asking the matcher.
	 */
	public interface IFileMatcher {
		boolean matches(IFile file);
	}

	private final IProject project;
	/**
	 * Copy-on-write lets listeners add or remove themselves while an event is being delivered.
	 */
	private CopyOnWriteArrayList<IFilesChangedListener> listeners = new CopyOnWriteArrayList<IFilesChangedListener>();
	private final IFileMatcher matcher;

	/**
	 * Create a new instance of FileChangeNotifier.
	 * 
	 * @param project
	 *            the project whose files should be monitored
	 * @param matcher
	 *            logic for determining which files to report changes to
	 */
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

	/**
	 * Start listening for resource changes in the workspace.
	 */
	public void start() {
		project.getWorkspace().addResourceChangeListener(this, IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * Stop listening for resource changes in the workspace.
	 */
	public void stop() {
		project.getWorkspace().removeResourceChangeListener(this);
	}

	public void dispose() {
		stop();
		listeners.clear();
	}

	public void addFilesChangedListener(IFilesChangedListener listener) {
		listeners.addIfAbsent(listener);
	}

	public void removeFilesChangedListener(IFilesChangedListener listener) {
		listeners.remove(listener);
	}

	@Override
	public void resourceChanged(IResourceChangeEvent event) {
		IProject project = getProject();
		// findMember gives null when this project is not in the delta, so changes elsewhere in the
		// workspace produce no event.
		IResourceDelta projectDelta = (project == null) ? null : event.getDelta().findMember(project.getFullPath());
		if (projectDelta != null) {

			final Set<IFile> added = new HashSet<IFile>();
			final Set<IFile> removed = new HashSet<IFile>();

			try {
				projectDelta.accept(new IResourceDeltaVisitor() {
					@Override
					public boolean visit(IResourceDelta delta) throws CoreException {
						IResource res = delta.getResource();
						if (res.getType() == IResource.FILE) {
							IFile file = (IFile) res;
							switch (delta.getKind()) {
								case IResourceDelta.ADDED: {
									// An add for a file already pending removal cancels the
									// removal, and the file is reported in neither set.
									if (!removed.remove(file)) {
										// Only report files the matcher accepts.
										if (matcher.matches(file)) {
											added.add(file);
										}
									}
									break;
								}
								case IResourceDelta.REMOVED: {
									// Likewise, a removal cancels a pending add.
									if (!added.remove(file)) {
										removed.add(file);
									}
									break;
								}
								case IResourceDelta.CHANGED: {
									// A changed file that no longer matches is reported as
									// removed. A matching changed file is reported as added so
									// listeners recompute it.
									if (!matcher.matches(file)) {
										added.remove(file);
										removed.add(file);
									} else {
										// Force recalculation.
										removed.remove(file);
										added.add(file);
									}
									break;
								}
							}
						}
						// Returning true visits the children, so nested folders are scanned.
						return true;
					}
				});
			} catch (CoreException e) {
				Activator.error("Error in analysis of resource changes for workspace files.", e);
			}

			// Files collected before a CoreException are still reported. No event is sent when
			// nothing changed.
			if (!added.isEmpty() || !removed.isEmpty()) {
				FilesChangedEvent fcEvent = new FilesChangedEvent(this, added, removed);
				for (IFilesChangedListener next : listeners) {
					// A failing listener is logged and the remaining listeners still get the
					// event.
					try {
						next.filesChanged(fcEvent);
					} catch (Exception e) {
						Activator.error("Uncaught exception in file-changes listener: " + next, e);
					}
				}
			}
		}
	}
}
