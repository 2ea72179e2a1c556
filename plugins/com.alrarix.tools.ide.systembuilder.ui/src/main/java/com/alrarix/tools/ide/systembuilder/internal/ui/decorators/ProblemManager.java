package com.alrarix.tools.ide.systembuilder.internal.ui.decorators;

import com.google.common.collect.ArrayListMultimap;
import com.google.common.collect.BiMap;
import com.google.common.collect.HashBiMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Multimap;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.systembuilder.internal.ui.UIPlugin;
import com.alrarix.tools.utils.ui.core.DisplayUtil;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.emf.ecore.EObject;
import org.eclipse.emf.ecore.resource.Resource;

/**
 * Central class that maps resources to problem markers and caches their severities,
 * and detects changes in severities via a resource change listener.
 */
public class ProblemManager {
	/**
	 * Boxed values returned by getSeverityInstance. Only warning and error are ever cached.
	 */
	private static final Integer WARNING = IMarker.SEVERITY_WARNING;
	private static final Integer ERROR = IMarker.SEVERITY_ERROR;
	
	public static final ProblemManager INSTANCE = new ProblemManager();
	
	// Collaborators
	
	/**
	 * Maps an IFile to a multimap from elements contained in the file
	 * to the severities of the problem attached to them. 
	 */
	private final Map<IFile, Multimap<EObject, Integer>> severityCache = Maps.newHashMap();
	/**
	 * Forward lookup serves getProblemSeverity. The inverse maps a changed IFile back to its model
	 * resource. A HashBiMap rejects a second resource mapped to a file that is already bound.
	 */
	private final BiMap<Resource, IFile> resources = HashBiMap.create();
	private final ListenerList listeners = new ListenerList();
	/**
	 * Registered with the workspace only while at least one file is attached (see attach and
	 * detach).
	 */
	private final IResourceChangeListener listener = new IResourceChangeListener() {
		public void resourceChanged(IResourceChangeEvent event) {
			processChanges(event);
		}
	};
	
	/**
	 * Initializes me with no attached model resources and the standard
	 * workspace resource change listener.
	 */
	private ProblemManager() {
		super();
	}
	
	/**
	 * Determine worst (highest severity) problem attached to a
	 * referenceable element of the configuration.
	 * 
	 * @param object The element, maybe contained in the configuration.
	 * 
	 * @return The greatest problem severity (as in {@link IMarker#SEVERITY_ERROR},
	 *     etc.) attached to the {@code object}, or -1 if no problem markers are
	 *     presently associated with the object.
	 */
	public int getProblemSeverity(EObject object) {
		// -1 also when the object's resource was never attached or has no cached problems.
		int result = -1;
		
		Resource res = object.eResource();
		// severityCache is the lock for both maps, because processChanges runs from workspace
		// notifications.
		synchronized(severityCache) {
			IFile file = resources.get(res);
			if (file != null) {
				Multimap<EObject, Integer> severities = severityCache.get(file);
				if (severities != null) {
					result = max(severities.get(object));
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Returns -1 for an empty collection. Example: [1, 2, 1] stops at the 2, since nothing ranks
	 * above error.
	 */
	static int max(Collection<Integer> severities) {
		int result = -1;
		
		for (int next : severities) {
			if (result < next) {
				result = next;
				if (result >= IMarker.SEVERITY_ERROR) {
					// That was the worst we can get
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Initializes a model resource in my mapping and cache.
	 * Markers in the resource will be recorded in my severity cache.
	 * 
	 * @param resource The resource to attach.
	 * @param file Its file in the workspace.
	 * @throws CoreException On failure to retrieve the markers therein.
	 */
	public void attach(Resource resource, IFile file) throws CoreException {
		synchronized(severityCache) {
			resources.put(resource, file);
			// Replaces any earlier cache for the file, so re-attaching reloads its markers from
			// scratch.
			Object displaced = severityCache.put(file, ArrayListMultimap.<EObject, Integer>create());
			
			// The workspace listener is added only on the change from no files to one.
			// Re-attaching a known file does not add it twice.
			if ((displaced == null) && (severityCache.size() == 1)) {
				file.getWorkspace().addResourceChangeListener(listener, IResourceChangeEvent.POST_CHANGE);
			}
			
			addNew(resource, file);
		}
	}
	
	/**
	 * Detaches a model resource from my mapping and cache.
	 * 
	 * @param resource The resource to detach.
	 */
	public void detach(Resource resource) {
		synchronized(severityCache) {
			IFile file = resources.remove(resource);
			if (file != null) {
				Object removed = severityCache.remove(file);
				
				// Mirrors attach: the listener is removed once the last file is detached.
				if ((removed != null) && severityCache.isEmpty()) {
					file.getWorkspace().removeResourceChangeListener(listener);
				}
			}
		}
	}
	
	private void addNew(Resource res, IFile file) throws CoreException {
		// Markers of this type and its subtypes, on the file itself only (depth zero).
		IMarker[] markers = file.findMarkers("com.alrarix.tools.ide.systembuilder.core.problem", true, IResource.DEPTH_ZERO);
		Multimap<EObject, Integer> severities = severityCache.get(file);
		
		for (IMarker next : markers) {
			// If the marker doesn't have an element link, we can't match it to the model
			String uriFragment = next.getAttribute("element", null);
			if (uriFragment != null) {
				// A missing severity reads as 0 (info) and is skipped, like info itself.
				int severity = next.getAttribute(IMarker.SEVERITY, 0);
				if (severity > 0) {
					EObject object = res.getEObject(uriFragment);
					if (object != null) {
						// A multimap, so each marker on the same element adds its own entry.
						severities.put(object, severity);
					}
				}
			}
		}
	}
	
	void processChanges(IResourceChangeEvent event) {
		// Deltas for this marker type and its subtypes, anywhere in the change.
		IMarkerDelta[] deltas = event.findMarkerDeltas("com.alrarix.tools.ide.systembuilder.core.problem", true);
		final Set<EObject> affectedObjects = Sets.newHashSet();
		
		synchronized(severityCache) {
			for (IMarkerDelta next : deltas) {
				IResource ires = next.getResource();
				if (ires.getType() == IResource.FILE) {
					// Deltas on files that were never attached find no resource and are ignored.
					Resource res = resources.inverse().get(ires);
					if (res != null) {
						String uriFragment = next.getAttribute("element", null);
						// Ignore "foreign" markers that don't link to model elements
						if (uriFragment != null) {
							// For a removed marker the delta still carries its last severity, so
							// the matching entry can be found.
							Integer severity = getSeverityInstance(next.getAttribute(IMarker.SEVERITY, 0));
							if (severity != null) {
								EObject object = res.getEObject(uriFragment);
								if (object != null) {
									affectedObjects.add(object);
									// CHANGED deltas replace the old severity with the marker's
									// current one.
									switch(next.getKind()) {
									case IResourceDelta.CHANGED:
										severityCache.get(ires).remove(object, severity);
										Integer newSeverity = getSeverityInstance(next.getMarker().getAttribute(IMarker.SEVERITY, 0));
										if (newSeverity != null) {
											severityCache.get(ires).put(object, newSeverity);
										}
										break;
									case IResourceDelta.ADDED:
										severityCache.get(ires).put(object, severity);
										break;
									case IResourceDelta.REMOVED:
										// Removes one matching entry only, so another marker of
										// the same severity keeps the object decorated.
										severityCache.get(ires).remove(object, severity);
										break;
									}
								}
							}
						}
					}
				}
			}
		}

		// Listeners are notified after the lock is released, through DisplayUtil.run.
		if (!affectedObjects.isEmpty()) {
			// Fire a problem change event to all listeners, for all models affected
			DisplayUtil.run(new Runnable() {
				@Override
				public void run() {
					fireProblemChange(affectedObjects);
				}
			});
		}
	}
	
	static Integer getSeverityInstance(int value) {
		switch(value) {
		case IMarker.SEVERITY_WARNING: return WARNING;
		case IMarker.SEVERITY_ERROR: return ERROR;
		default: return null;  // Ignore anything else
		}
	}
	
	/**
	 * Adds a problem change listener.
	 * 
	 * @param listener The listener to add.
	 */
	public void addProblemListener(IProblemListener listener) {
		listeners.add(listener);
	}
	
	/**
	 * Removes a problem listener.
	 * 
	 * @param listener The listener to remove.
	 */
	public void removeProblemListener(IProblemListener listener) {
		listeners.remove(listener);
	}
	
	/**
	 * Fires a problem change event for {@code affectedObjects} to all listeners.
	 * 
	 * @param affectedObjects The objects whose problem state changed.
	 */
	protected void fireProblemChange(Iterable<? extends EObject> affectedObjects) {
		// The event copies the iterable, so every listener sees the same fixed set.
		ProblemChangeEvent event = new ProblemChangeEvent(this, affectedObjects);
		
		for (Object next : listeners.getListeners()) {
			try {
				((IProblemListener)next).problemStateChanged(event);
			} catch (Exception e) {
				// Don't let the exception propagate.
				UIPlugin.error("Uncaught exception in problem state listener.", e);
			}
		}
	}
}
