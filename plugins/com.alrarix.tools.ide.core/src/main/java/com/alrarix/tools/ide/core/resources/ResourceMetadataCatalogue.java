package com.alrarix.tools.ide.core.resources;

import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.utils.DispatchQueue;
import com.alrarix.tools.utils.IOperation;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;
import org.osgi.framework.Bundle;
import org.osgi.framework.FrameworkUtil;

/**
 * Maintains metadata for a particular object purposes associated with resources (files, folders, projects).
 * The metadata is deleted from persistent storage when the associated resources are removed from
 * the workspace.
 * @param <T> The specific type of metadata entry for the catalogue.
 */
public abstract class ResourceMetadataCatalogue<T extends ResourceMetadataCatalogue.ResourceMetadata> {
	/**
	 * Instances of this class are stored in the catalogue and represent any information a client might
	 * wish to store for an arbitrary {@link IResource} object.
	 */
	public static abstract class ResourceMetadata {
		private IResource resource;
		private String key;
		private File store;
		
		/**
		 * Subclasses can use this in doLoad and doSave to tell which resource the data belongs to.
		 */
		protected final IResource getResource() {
			return resource;
		}
		
		protected final File getStore() {
			return store;
		}
		
		void init(IResource resource, String key, File store) {
			this.resource = resource;
			this.key = key;
			this.store = store;
			
			// The store is null when no identifier could be obtained, and then nothing is loaded.
			// A load failure is only logged, so the entry keeps whatever state the subclass gives
			// it.
			if (store != null && store.exists()) {
				try {
					doLoad(store);
				} catch (IOException e) {
					QNXIdePlugin.error(NLS.bind("Could not load {0} metadata for {1}.", key, resource.getFullPath()), e);
				}
			}
		}
		
		/**
		 * The metadata subclass should do whatever it needs to load from persistent storage
		 * @param location the location to load.
		 * @throws IOException if there is any issue loading the data.
		 */
		protected abstract void doLoad(File location) throws IOException;
		
		/**
		 * If the client has made changes to the metadata that need to be persisted, it may invoke
		 * this method to write them to persistent storage.
		 */
		public final void save() {
			if (store != null) {
				try {
					File parent = store.getParentFile();
					
					// Entries for files and folders live under their project's directory, which
					// may not exist yet when the first entry is saved.
					if (!parent.exists()) {
						parent.mkdirs();
					}
					
					doSave(store);
				} catch (IOException e) {
					QNXIdePlugin.error(NLS.bind("Could not store {0} metadata for {1}.", key, resource.getFullPath()),e);
				}
			}
		}
		
		/**
		 * The metadata subclass should do what it needs to save the current information to persistent storage.
		 * @param location the location to save to.
		 * @throws IOException if there is any issue storing the data.
		 */
		protected abstract void doSave(File location) throws IOException;
	};
	
	/**
	 * One listener is shared by all catalogues. It is added when the first instance registers and
	 * removed when the last one deregisters.
	 */
	private static final IResourceChangeListener RESOURCE_LISTENER = createResourceListener();
	
	private static final CopyOnWriteArrayList<ResourceMetadataCatalogue<?>> INSTANCES = new CopyOnWriteArrayList<ResourceMetadataCatalogue<?>>();
	
	/* Queue used for deferring metadata reconciliation tasks. */
	private static final DispatchQueue RECONCILE_QUEUE = new DispatchQueue("Resource metadata", ResourcesPlugin.getWorkspace().getRoot(), true); 
	
	private final Map<IProject, ProjectCatalogue> projects;
	private final Bundle bundle;
	private final String key;
	private final QualifiedName propertyQName;
	
	protected ResourceMetadataCatalogue(String key) {
		this.projects = Maps.newHashMap();
		this.bundle = FrameworkUtil.getBundle(getClass());
		this.key = key;
		// The property name is the bundle's symbolic name plus "metadata." and the key, e.g. key
		// "build" gives "metadata.build". Catalogues with different keys therefore keep separate
		// identifiers on the same resource.
		this.propertyQName = new QualifiedName(bundle.getSymbolicName(), new StringBuilder("metadata.").append(key).toString());
		
		// Registering also queues a reconcile of this catalogue's stored data on the background
		// queue.
		register(this);
	}
	
	/**
	 * Get a new instance of the metadata entry for a particular resource and prepares to initialize
	 * it with whatever information might have been persisted in the past.  If the associated resource
	 * was previously persisted it will be reused.
	 * @param resource the resource for which to seek metadata
	 * @return the metadata - may be empty
	 */
	public final T getMetadata(IResource resource) {
		T result = null;
		
		// Returns null for a resource that is not accessible.
		if (resource.isAccessible()) {
			String uuid = getUUID(resource, true);
			result = createMetadata(resource);
			result.init(resource, key, getStore(resource, uuid));
			
			// The index records this resource's current path under its identifier, so a later
			// removal or reconcile can find its store.
			ProjectCatalogue cat = getCatalogue(resource.getProject(), true);
			
			if (cat != null) {
				cat.update(resource, uuid);
			}
		}
		
		return result;
	}
	
	/**
	 * Create a new metadata entry.  The catalogue will then immediately invoke its
	 * {@link ResourceMetadata#init(IResource, String, File)} method.
	 * @param resource the resource that needs a metadata entry.
	 * @return a new instance.
	 */
	protected abstract T createMetadata(IResource resource);
	
	public void dispose() {
		deregister(this);
		projects.clear();
	}
	
	/**
	 * @return the root of metadata storage for all resources managed by this catalogue.
	 */
	private IPath getStoreDirectory() {
		return Platform.getStateLocation(bundle).append(key);
	}
	
	/**
	 * Get the storage location for the metadata of a resource with the given identifier.  Resources other
	 * than projects are stored beneath their project's directory, so a project identifier is associated
	 * with the project if it has none yet.  Returns null if the project has no identifier.
	 */
	private File getStore(IResource resource, String uuid) {
		IPath base = getStoreDirectory();
		File result;
		
		switch (resource.getType()) {
		case IResource.PROJECT :
			// Layout is <state>/<key>/<project UUID>/self for a project and <state>/<key>/<project
			// UUID>/<resource UUID> for anything else. The parent of "self" is therefore the
			// project catalogue directory.
			result = base.append(uuid).append("self").toFile();	// The 'self' element of the directory contains metadata for the project itself
			break;
			
		default:
			// This may assign the project its identifier as a side effect. For a project, getStore
			// does not call getUUID, so this does not recurse further.
			String projectUUID = getUUID(resource.getProject(), true);
			result = (projectUUID == null) ? null : base.append(projectUUID).append(uuid).toFile();
		}
		
		return result;
	}
	
	/**
	 * Get or create a UUID for a resource.  Once an identifier is associated with a resource it is
	 * never changed (unless the persistent properties associated with the resource in the workspace
	 * are deleted).
	 */
	private String getUUID(IResource resource, boolean createIfNecessary) {
		String result = null;
		
		try {
			result = resource.getPersistentProperty(propertyQName);
	
			if (result == null && createIfNecessary) {
				File store;
				
				// A new identifier is drawn until no existing store uses it, so old data is never
				// picked up by a new resource. When the store is null, the loop runs only once.
				do {
					result = UUID.randomUUID().toString();
					store = getStore(resource, result);
				} while (store != null && store.exists());
				
				// The identifier is kept as a workspace persistent property, so it survives
				// restarts and stays with the resource.
				resource.setPersistentProperty(propertyQName, result);
			}
		} catch (CoreException e) {
			// A null result means metadata for this resource is neither loaded nor saved.
			result = null;
			QNXIdePlugin.error(NLS.bind("Cannot associate resource with its persistent {0} metadata.  Metadata will not be stored for {1}.", key, resource.getFullPath()), e);
		}
		
		return result;
	}
	
	/**
	 * Remove metadata for a single resource (typically a file or folder but may be used with a project as well).
	 */
	void purge(IResource resource) {
		ProjectCatalogue cat = getCatalogue(resource.getProject(), false);
		
		if (cat != null) {
			cat.delete(resource);
		}
	}
	
	/**
	 * Remove metadata for a whole project.
	 */
	synchronized void purgeCatalogue(IProject project) {
		ProjectCatalogue cat = getCatalogue(project, false);
		
		if (cat != null) {
			// The catalogue is removed from the map before its directory is deleted, so later
			// lookups for this project start afresh.
			projects.remove(project);
			deleteCatalogueStore(cat.getStore());
		}
	}
	
	/**
	 * Delete a previously established catalogue store.
	 */
	private void deleteCatalogueStore(File store) {
		if (store != null && store.exists()) {
			// Only direct children are deleted before the directory itself.
			for (File next :  store.listFiles()) {
				next.delete();
			}
			
			store.delete();
		}		
	}
	
	/**
	 * Get a handler for metadata storage for a particular project.  Depending on the parameters, the
	 * catalogue may be created and initialized with any persisted information available.
	 */
	// Synchronized: the background reconcile fills the same map as the callers.
	private synchronized ProjectCatalogue getCatalogue(IProject project, boolean createIfNecessary) {
		ProjectCatalogue result = null;
		
		// A closed or missing project yields no catalogue.
		if (project.isAccessible()) {
			result = projects.get(project);
	
			if (result == null) {
				// When createIfNecessary is false, a project that never had metadata gets no
				// catalogue.
				String uuid = getUUID(project, createIfNecessary);
				
				if (uuid != null) {
					result = new ProjectCatalogue(project, uuid);
					projects.put(project, result);
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Check all known metadata information against the resources visible in the workspace.  Purge
	 * any obsolete information.
	 */
	private void reconcile(IProgressMonitor monitor) {
		IProject[] projects = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		int projectCount = projects.length;
		// Progress covers one unit per project plus about half as many for the sweep of obsolete
		// directories. For example, 10 projects give 10 + 6 = 16 units.
		int extra = (projectCount / 2) + 1;
		SubMonitor sub = SubMonitor.convert(monitor, (projectCount + extra));
		Set<String> uuids = Sets.newHashSet();
		boolean sweep = true;
		
		try {
			for (IProject next : projects) {
				sub.subTask(next.getName());
				ProjectCatalogue cat = getCatalogue(next, false);
				// A closed project's identifier cannot be read, so its directory cannot be told apart.
				sweep &= next.isAccessible();
				
				if (cat != null) {
					// The store's name is the project's identifier. Directories named here are
					// kept by the sweep below.
					uuids.add(cat.getStore().getName());
					cat.reconcile();
				}
				
				sub.worked(1);
			}
			
			// Store directories that belong to none of the catalogues found above are obsolete
			// and can be removed.
			File directory = getStoreDirectory().toFile();
			
			if (sweep && directory.exists()) {
				File[] contents = directory.listFiles();
				SubMonitor subSub = SubMonitor.convert(sub);
				subSub.beginTask("Removing obsolete metadata", contents.length);
				
				for (File next : contents) {
					if (next.isDirectory() && !uuids.contains(next.getName())) {
						deleteCatalogueStore(next);
					}
					
					subSub.worked(1);
				}
			}
		}
		finally {
			sub.done();
		}
	}
	
	/**
	 * Once registration is complete a check is queued to determine if any stored resource
	 * metadata should be discarded.
	 */
	private static void register(ResourceMetadataCatalogue<?> instance) {
		// Locking keeps the add and the listener setup together. addIfAbsent ensures one reconcile
		// per instance.
		synchronized (INSTANCES) {
			if (INSTANCES.addIfAbsent(instance)) {
				RECONCILE_QUEUE.dispatch(new ReconcileOperation(instance));
				
				if (INSTANCES.size() == 1) {
					// First instance registered - start listening for resource changes.
					ResourcesPlugin.getWorkspace().addResourceChangeListener(RESOURCE_LISTENER);
				}
			}
		}
	}
	
	/**
	 * Stops listening for resource changes once the last instance is deregistered.
	 */
	private static void deregister(ResourceMetadataCatalogue<?> instance) {
		synchronized (INSTANCES) {
			if (INSTANCES.remove(instance) && INSTANCES.isEmpty()) {
				// Last instance removed.
				ResourcesPlugin.getWorkspace().removeResourceChangeListener(RESOURCE_LISTENER);
			}
		}
	}
	
	/**
	 * Caused by resource removal
	 */
	static void purgeMetadata(IResource resource) {
		// CopyOnWriteArrayList iterates over a snapshot, so concurrent register or deregister
		// calls do not disturb this loop.
		for (ResourceMetadataCatalogue<?> next : INSTANCES) {
			next.purge(resource);
		}
	}
	
	/**
	 * Caused by project deletion
	 */
	static void purgeCatalogues(IProject project) {
		for (ResourceMetadataCatalogue<?> next : INSTANCES) {
			next.purgeCatalogue(project);
		}
	}
	
	private static IResourceChangeListener createResourceListener() {
		return new ResourceChangeHandler();
	}
	
	/**
	 * Catalogue of UUIDs and resource (project-relative) paths mapped within a particular project.
	 */
	private class ProjectCatalogue {
		private final IProject project;
		private final Properties resources;
		private File store;
		private File filesStore;
		
		ProjectCatalogue(IProject project, String uuid) {
			this.project = project;
			this.resources = new Properties();
			// The store is the project's identifier directory, i.e. the parent of its "self"
			// entry.
			this.store = (uuid == null) ? null : ResourceMetadataCatalogue.this.getStore(project, uuid).getParentFile();
			
			if (this.store != null) {
				// The index is a Properties file that maps each resource identifier to its
				// project-relative path.
				filesStore = new File(this.store, "index");
				
				if (filesStore.exists()) {
					InputStream input = null;
					
					try {
						input = new FileInputStream(filesStore);
						resources.load(input);
					} catch (IOException e) {
						QNXIdePlugin.error("Cannot load metadata catalogue for resource in: " + project.getFullPath(), e);
					} finally {
						if (input != null) {
							try {
								input.close();
							} catch (IOException e) {
							}
						}
					}
				}
			}
		}

		IProject getProject() {
			return project;
		}
		
		File getStore() {
			return store;
		}
		
		/**
		 * Save information for a particular resource.  Updates are only saved if the old data is different than the
		 * replacement.
		 */
		synchronized void update(IResource resource, String uuid) {
			String path = resource.getProjectRelativePath().toString();
			
			// setProperty returns the previous path. The index is written only for a new
			// identifier or a changed path, e.g. after a rename.
			if (uuid != null && !path.equals(resources.setProperty(uuid, path))) {
				save();
			}
		}
		
		/**
		 * Delete all information for a particular resource
		 */
		synchronized void delete(IResource resource) {
			String path = resource.getProjectRelativePath().toString();
			
			// Only the first entry with this path is removed. The loop stops right after changing
			// the map.
			for (Map.Entry<Object, Object> next : resources.entrySet()) {
				if (path.equals(next.getValue())) {
					String uuid = (String) next.getKey();
					File store = (getStore() == null) ? null : new File(getStore(), uuid);
					
					if (store != null && store.exists()) {
						store.delete();
					}
					
					resources.remove(uuid);
					save();
					break;
				}
			}
		}
		
		/**
		 * Purge any stored information if its associated resource is not visible in the project.
		 */
		synchronized void reconcile() {
			boolean needSave = false;
			
			for (Iterator<Map.Entry<Object, Object>> iter = resources.entrySet().iterator(); iter.hasNext();) {
				Map.Entry<Object, Object> next = iter.next();
				String uuid = (String) next.getKey();
				IPath path = new Path((String) next.getValue());
				IResource resource = getProject().findMember(path);
				
				// Entries whose recorded path no longer resolves to an existing member of the
				// project are dropped along with their stores.
				if (resource == null || !resource.exists()) {
					File store = (getStore() == null) ? null : new File(getStore(), uuid);
					
					if (store != null && store.exists()) {
						store.delete();
					}
					
					iter.remove();
					needSave = true;
				}
			}
			
			if (needSave) {
				save();
			}
		}
		
		private synchronized void save() {
			if (filesStore != null) {
				if (!filesStore.exists()) {
					// The first save may create the project's identifier directory.
					filesStore.getParentFile().mkdirs();
				}
				
				OutputStream output = null;
				
				try {
					output = new FileOutputStream(filesStore);
					// The whole index is rewritten on each save.
					resources.store(output, null);
				} catch (IOException e) {
					QNXIdePlugin.error("Error saving metadata catalogue for resource in: " + getProject().getFullPath(), e);
				} finally {
					if (output != null) {
						try {
							output.close();
						} catch (IOException e) {}
					}
				}
			}
		}
	};
	
	/**
	 * Reconciles the stored metadata of a catalogue against the resources in the workspace.
	 */
	private static class ReconcileOperation implements IOperation.Labelled {
		private final ResourceMetadataCatalogue<?> catalogue;
		
		ReconcileOperation(ResourceMetadataCatalogue<?> catalogue) {
			this.catalogue = catalogue;
		}

		@Override
		public String getLabel() {
			return NLS.bind("Reconciling {0} metadata", catalogue.key);
		}

		@Override
		public void execute(IProgressMonitor monitor) throws CoreException {
			catalogue.reconcile(monitor);
		}
	}
};
