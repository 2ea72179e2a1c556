/*
 * Keeps an in-memory cache of container-project build configurations keyed by project name,
 * loading it lazily from the project-scope preferences under the "container" node and writing it
 * back by replacing that node. Each configuration holds referenced projects, restored in their
 * stored build-position order. The singleton listens for workspace POST_CHANGE events; when
 * projects are removed, it schedules a job that drops cached entries and strips the deleted
 * project from every open container, asking the user before the first change. Static helpers
 * convert projects still carrying extra natures to the preference layout and clear read-only
 * flags.
 */
package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.Messages;
import com.alrarix.tools.utils.IMessageDisplayService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.ProjectScope;
import org.eclipse.core.resources.ResourceAttributes;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.osgi.service.prefs.BackingStoreException;
import org.osgi.service.prefs.Preferences;

public class ContainerProjectManager implements IResourceChangeListener {

	public static String CONTAINER_PROJECT_CONFIGURATIONS = QdeCorePlugin.getUniqueIdentifier() + ".ContainerConfigurations"; //$NON-NLS-1$
	public static final String	CONFIGURATION				= "configuration"; //$NON-NLS-1$

	/**
	 * Keys inside each referenced-project node, written by saveRefProject and read by
	 * loadReferencedProject; the node's own name is the referenced project's name.
	 */
	public static final String	REFERENCED_PROJECT	        = "referenced_project"; //$NON-NLS-1$
	public static final String	REF_PROJ_NAME		        = "name"; //$NON-NLS-1$
	static final String	REF_PROJ_STATUS		= "status"; //$NON-NLS-1$
	static final String	REF_PROJ_TARGET		= "target"; //$NON-NLS-1$
	static final String	REF_PROJ_VARIANT	= "variant"; //$NON-NLS-1$
	static final String	REF_PROJ_STOP_ON_ERROR	        = "stop_on_error"; //$NON-NLS-1$
	public static final String	REF_PROJ_LOCATION	        = "location"; //$NON-NLS-1$
	public static final String	REF_PROJ_PATH	            = "path"; //$NON-NLS-1$
	static final String	REF_PROJ_BUILD_POSITION	        = "build_position"; //$NON-NLS-1$

	/**
	 * Values for the default-build preference; initializeDefaults makes the rebuild value the
	 * default.
	 */
	public static final String	PREF_DEF_TARGET_BUILD		= "do_build"; //$NON-NLS-1$
	public static final String	PREF_DEF_TARGET_REBUILD	= "do_rebuild"; //$NON-NLS-1$

	/**
	 * Child node under the plugin's project-scope node; each of its children is one configuration,
	 * named after that configuration.
	 */
	public static final String	PREF_PROJECT_SECTION		= "container"; //$NON-NLS-1$
	static final String	CONFIG_NAME					= "name"; //$NON-NLS-1$

	/**
	 * Created lazily by getInstance and also used as the lock shared by the static save and
	 * conversion code.
	 */
	static ContainerProjectManager sContainerProjectManager;

	/**
	 * The list's first element is the default configuration. The synchronized map guards single
	 * map calls only, not the lists it holds. A present key, even with an empty list, stops
	 * further lazy loading for that project.
	 */
	private Map<String, List<ContainerProjectBuildConfiguration>> fContainerConfigurations = Collections.synchronizedMap(new HashMap<String, List<ContainerProjectBuildConfiguration>>());

	/**
	 * Synchronized so that concurrent first calls build one instance and register one listener.
	 */
	public static synchronized ContainerProjectManager getInstance() {
		if (sContainerProjectManager == null) {
			sContainerProjectManager = new ContainerProjectManager();
		}
		return sContainerProjectManager;
	}

	/**
	 * POST_CHANGE delivers the delta after a change has been applied, which is when
	 * resourceChanged looks for removed projects.
	 */
	private ContainerProjectManager() {
		QdeCorePlugin.getWorkspace().addResourceChangeListener(
			this,
			IResourceChangeEvent.POST_CHANGE);
	}

	/**
	 * Returns a new array, so callers can't reorder the cached list through it. If the preferences
	 * hold no configuration nodes, no key is stored and each call reads the preferences again.
	 */
	public ContainerProjectBuildConfiguration[] getContainerConfigurations(IProject project) throws Exception {

		if (!fContainerConfigurations.containsKey(project.getName())) {
			loadProjectConfigurations(project);
		}
		List<ContainerProjectBuildConfiguration> configs = fContainerConfigurations.get(project.getName());
		if (configs == null) {
			return new ContainerProjectBuildConfiguration[0];
		} else {
			return configs.toArray(new ContainerProjectBuildConfiguration[configs.size()]);
		}
	}

	/**
	 * Keeps only open, non-phantom projects carrying the container nature; hasNature can throw
	 * CoreException, which propagates.
	 */
	public static IProject[] getContainerProjects() throws CoreException {

		IProject[] projects = QdeCorePlugin.getWorkspace().getRoot().getProjects();
		List<IProject> containerProjects = new ArrayList<IProject>();

		for (int i = 0; i < projects.length; i++) {
			if (projects[i].isOpen() && !projects[i].isPhantom() && projects[i].hasNature("com.alrarix.tools.ide.qde.core.containerProjectNature")) { //$NON-NLS-1$
				containerProjects.add(projects[i]);
			}
		}

		return containerProjects.toArray(new IProject[containerProjects.size()]);
	}

	/**
	 * The default is the first cached configuration, or null when the project has none.
	 */
	public ContainerProjectBuildConfiguration getDefaultContainerConfiguration(IProject project) throws Exception {

		if (!fContainerConfigurations.containsKey(project.getName())) {
			loadProjectConfigurations(project);
		}
		List<ContainerProjectBuildConfiguration> configs = fContainerConfigurations.get(project.getName());
		if (configs == null || configs.isEmpty()) {
			return null;
		} else {
			return configs.get(0);
		}
	}

	/**
	 * Name matching ignores case, so "release" finds a configuration named "Release".
	 */
	public ContainerProjectBuildConfiguration getConfiguration(IProject project, String configurationName) throws Exception {

		ContainerProjectBuildConfiguration[] configs = getContainerConfigurations(project);
		if (configs == null || configs.length == 0) {
			return null;
		}
		// An empty name stands for the default configuration.
		if (configurationName.length() == 0) {
			return configs[0];
		}
		for (int i = 0; i < configs.length; i++) {
			if (configs[i].getConfigurationName().equalsIgnoreCase(configurationName)) {
				return configs[i];
			}
		}
		return null;
	}

	/**
	 * Reads the cache directly without loading preferences, so for a project not yet loaded it
	 * creates a fresh default configuration. The key is then present, so later calls never load
	 * the stored ones.
	 */
	public ContainerProjectBuildConfiguration addProject(IProject project) throws Exception {

		List<ContainerProjectBuildConfiguration> configs = fContainerConfigurations.get(project.getName());
		if (configs == null || configs.size() == 0) {
			configs = configs == null ? new ArrayList<ContainerProjectBuildConfiguration>(1) : configs;
			configs.add(new ContainerProjectBuildConfiguration(project, ContainerProjectBuildConfiguration.DEFAULT_CONFIGURATION_NAME));
			fContainerConfigurations.put(project.getName(), configs);
		}
		return getDefaultContainerConfiguration(project);
	}

	/**
	 * Inserts at index 0, making the given configuration the new default: a list [A, B] becomes
	 * [D, A, B]. It does not check for duplicates.
	 */
	public ContainerProjectBuildConfiguration addProject(IProject project, ContainerProjectBuildConfiguration defaultConfig) throws Exception {

		List<ContainerProjectBuildConfiguration> configs = fContainerConfigurations.get(project.getName());
		if (configs == null || configs.size() == 0) {
			configs = configs == null ? new ArrayList<ContainerProjectBuildConfiguration>(1) : configs;
			fContainerConfigurations.put(project.getName(), configs);
		}
		configs.add(0, defaultConfig);
		return defaultConfig;
	}

	/**
	 * Removal uses the configuration's equals and touches only the cache; storage changes only
	 * when saveProjectConfigurations runs.
	 */
	public void removeConfiguration(ContainerProjectBuildConfiguration config) {

		List<ContainerProjectBuildConfiguration> configs = fContainerConfigurations.get(config.getProject().getName());
		if (configs == null || configs.size() == 0) {
			return;
		}
		configs.remove(config);
		return;
	}

	/**
	 * Appends, so the first configuration added for a project becomes its default. The duplicate
	 * check runs only when the list already has entries.
	 */
	public void addConfiguration(ContainerProjectBuildConfiguration config) throws Exception {

		List<ContainerProjectBuildConfiguration> configs = fContainerConfigurations.get(config.getProject().getName());
		if (configs == null || configs.size() == 0) {
			configs = configs == null ? new ArrayList<ContainerProjectBuildConfiguration>(1) : configs;
			fContainerConfigurations.put(config.getProject().getName(), configs);
		} else {
			if (configs.contains(config)) {
				throw new Exception(com.alrarix.tools.ide.qde.core.internal.Messages.getString("ContainerProjectManager.msgErrDescr_1")); //$NON-NLS-1$
			}
		}
		configs.add(config);
		return;
	}

	/**
	 * The uniqueness check goes through getConfiguration, so it ignores case. An empty new name
	 * matches the default and is rejected whenever any configuration exists.
	 */
	public ContainerProjectBuildConfiguration copyConfiguration(ContainerProjectBuildConfiguration oldConfiguration, String newConfigurationName)
	throws Exception {

		if (getConfiguration(oldConfiguration.getProject(), newConfigurationName) != null) {
			throw new Exception(com.alrarix.tools.ide.qde.core.internal.Messages.getString("ContainerProjectManager.msgErrDescr_2")); //$NON-NLS-1$
		}
		ContainerProjectBuildConfiguration newConfiguration = new ContainerProjectBuildConfiguration(oldConfiguration, newConfigurationName);
		addConfiguration(newConfiguration);
		return newConfiguration;
	}

	/**
	 * Each child name of the "container" node becomes one configuration, appended in the order
	 * childrenNames reports, so the first name becomes the default. The first failure becomes the
	 * MultiStatus's own message, and later failures are added as its children. A configuration
	 * that failed to load is still cached, without its stored referenced projects being set.
	 */
	private IStatus loadProjectConfigurations(IProject project) throws Exception {

		MultiStatus combinedStatus = null;
		ProjectScope projectScope = new ProjectScope(project);
		Preferences projPref = projectScope.getNode("com.alrarix.tools.ide.qde.core").node(PREF_PROJECT_SECTION); //$NON-NLS-1$

		String buildConfigs[] = projPref.childrenNames();
		for (int i = 0; i < buildConfigs.length; i++) {
			ContainerProjectBuildConfiguration config = new ContainerProjectBuildConfiguration(project, buildConfigs[i]);
			IStatus status = loadProjectConfiguration(config, projPref);
			if (!status.isOK()) {
				if (combinedStatus == null) {
					combinedStatus = new MultiStatus(
						status.getPlugin(),
						status.getCode(),
						status.getMessage(),
						status.getException());
				} else {
					combinedStatus.add(status);
				}
			}
			addConfiguration(config);
		}
		return combinedStatus != null ? combinedStatus : Status.OK_STATUS;
	}

	/**
	 * The cache entry is dropped first; otherwise addConfiguration would meet the old entries and
	 * append to them or throw on equal ones.
	 */
	public void reloadProjectConfigurations(IProject project) throws Exception {
		removeProjectConfigurations(project.getName());
		loadProjectConfigurations(project);
	}

	/**
	 * A TreeMap keyed by stored build position restores the saved order, falling back to the node
	 * index when no position is stored. For example, libA at position 1 and libB at position 0
	 * come out as [libB, libA]. Two nodes with the same position keep only the one read later.
	 */
	private IStatus loadProjectConfiguration(ContainerProjectBuildConfiguration config, Preferences preferences) {

		IStatus result = Status.OK_STATUS;
		SortedMap<Integer, ReferencedProject> referencedProjects = new TreeMap<Integer, ReferencedProject>();
		try {
			IProject container = config.getProject();
			preferences = preferences.node(config.getConfigurationName());
			String[] refProjects = preferences.childrenNames();
			for (int i = 0; i < refProjects.length; i++) {
				Preferences refProjPref = preferences.node(refProjects[i]);
				int index = refProjPref.getInt(REF_PROJ_BUILD_POSITION,	i);
				ReferencedProject refProject = loadReferencedProject(container, refProjPref);
				// Returns before setReferencedProjects, so nothing read so far is applied to the
				// configuration.
				if (refProject == null) {
					return new Status(
						IStatus.ERROR, "com.alrarix.tools.ide.qde.core", "Project " + refProjects[i] + ": local storage is corrupted, cannot restore configuration"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				referencedProjects.put(index, refProject);
			}
			config.setReferencedProjects(referencedProjects.values().toArray(new ReferencedProject[referencedProjects.size()]));
			return result;
		} catch (BackingStoreException e) {
			e.printStackTrace();
			result = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", //$NON-NLS-1$
					-1, com.alrarix.tools.ide.qde.core.internal.Messages.getString("ContainerProjectManager.msgErr_3"), e); //$NON-NLS-1$
		}
		return result;
	}

	/**
	 * Missing keys default to an empty target and variant, with stop-on-error and enabled both
	 * true. A project absent from the workspace becomes a BadReferencedProject carrying its stored
	 * location. An existing one is built through createReferencedProject and then given its
	 * variant.
	 */
	ReferencedProject loadReferencedProject(IProject container, Preferences refProjPref) {

		String sRefProjName = refProjPref.name();
		String sProjBuildTarget = refProjPref.get(REF_PROJ_TARGET, ""); //$NON-NLS-1$
		String sProjBuildVariant = refProjPref.get(REF_PROJ_VARIANT, ""); //$NON-NLS-1$
		boolean bStopOnError = refProjPref.getBoolean(REF_PROJ_STOP_ON_ERROR, true);
		boolean bIsEnabled = refProjPref.getBoolean(REF_PROJ_STATUS, true);

		ReferencedProject refProjectObject = null;
		IProject refProject = QdeCorePlugin.getWorkspace().getRoot().getProject(sRefProjName);
		if (refProject != null) {
			if (!refProject.exists()) {
				String relativeLocation = refProjPref.get(REF_PROJ_LOCATION, ""); //$NON-NLS-1$
				// An empty stored location is passed as null, which is also what a location never
				// saved (saveLocation off) yields.
				if ("".equals(relativeLocation)) { //$NON-NLS-1$
					relativeLocation = null;
				}
				refProjectObject = new BadReferencedProject(refProject, relativeLocation, convertFromOldNotation(sProjBuildTarget), convertFromOldNotation(sProjBuildVariant));
			} else {
				refProjectObject = ReferencedProject.createReferencedProject(refProject, container, convertFromOldNotation(sProjBuildTarget), false);
				refProjectObject.setSelectedVariant(convertFromOldNotation(sProjBuildVariant));
			}

			refProjectObject.setStopOnError(bStopOnError);
			refProjectObject.setEnabled(bIsEnabled);
		}
		return refProjectObject;
	}

	/**
	 * Matching ignores case: "default" becomes "@", "_all enabled" becomes "+", and any other
	 * value, including empty, is returned unchanged.
	 */
	private static String convertFromOldNotation(String value) {
		if ("Default".equalsIgnoreCase(value)) { //$NON-NLS-1$
			value = "@"; //$NON-NLS-1$
		} else if ("_All Enabled".equalsIgnoreCase(value)) { //$NON-NLS-1$
			value = "+"; //$NON-NLS-1$
		}
		return value;
	}




	/**
	 * Loads the configurations first if they aren't cached, so a save for an unloaded project
	 * writes what storage already held.
	 */
	public void saveProjectConfigurations(IProject project, Object context) throws Exception {

		ContainerProjectBuildConfiguration[] configs = getContainerConfigurations(project);
		internalSaveProjectConfigurations(project, configs);
	}

	/**
	 * Locks on the singleton, so a save can't interleave with internalUpdateContainerProject. The
	 * saveLocation preference decides whether locations are written. Null configs write nothing
	 * and leave storage as it is.
	 */
	private static void internalSaveProjectConfigurations(IProject project, ContainerProjectBuildConfiguration[] configs) throws Exception {
		synchronized (getInstance()) {
			boolean bSaveLocation = QdeCorePlugin.getDefault().getPluginPreferences().getBoolean("com.alrarix.tools.ide.qde.core.container.saveLocation"); //$NON-NLS-1$
			if (configs != null) {
				ProjectScope projectScope = new ProjectScope(project);
				Preferences projPref = projectScope.getNode("com.alrarix.tools.ide.qde.core").node(PREF_PROJECT_SECTION); //$NON-NLS-1$
				// Make project descriptor writable before saving to it.
				IFile projectDescriptor = project.getFile(new Path(".project")); //$NON-NLS-1$
				// A CoreException here is swallowed, so the save continues even when the
				// attributes can't be changed.
				if (projectDescriptor.isAccessible()) {
					ResourceAttributes attributes = new ResourceAttributes();
					attributes.setReadOnly(false);
					try {
						projectDescriptor.setResourceAttributes(attributes);
					} catch (CoreException e) {
					}
				}
				// Remove old configuration.
				projPref.removeNode();
				// A removed node can't be written to, so a fresh node is fetched. Clearing the
				// whole section first means configurations and references deleted from the cache
				// don't linger in storage.
				projPref = projectScope.getNode("com.alrarix.tools.ide.qde.core").node(PREF_PROJECT_SECTION); //$NON-NLS-1$
				for (int i = 0; i < configs.length; i++) {
					saveProjectConfiguration(projPref, configs[i], bSaveLocation);
				}
				// Until flush, the rewritten tree exists only in memory.
				projPref.flush();
			}
		}
	}

	/**
	 * Writes one node per configuration; each referenced project's array index becomes its build
	 * position, which the loader uses to rebuild the order.
	 */
	private static void saveProjectConfiguration(Preferences projPref, ContainerProjectBuildConfiguration config, boolean bSaveLocation) {

		Preferences preferences = projPref.node(config.getConfigurationName());
		ReferencedProject[] refProjects = config.getReferencedProjects();
		for (int i = 0; i < refProjects.length; i++) {
			saveRefProject(preferences, refProjects[i], config.getProject(), i, bSaveLocation);
		}
	}

	/**
	 * The node is named after the referenced project. Without bSaveLocation no location key is
	 * written, and the loader then treats the location as null.
	 */
	private static void saveRefProject(Preferences preferences,	ReferencedProject refProject, IProject containerProject, int index, boolean bSaveLocation) {

		preferences = preferences.node(refProject.getProjectName());
		preferences.putInt(REF_PROJ_BUILD_POSITION, index);
		preferences.put(REF_PROJ_TARGET, refProject.getSelectedTargetName());
		preferences.put(REF_PROJ_VARIANT, refProject.getSelectedVariant());
		preferences.putBoolean(REF_PROJ_STOP_ON_ERROR, refProject.isStopOnError());
		preferences.putBoolean(REF_PROJ_STATUS, refProject.isEnabled());
		if (bSaveLocation) {
			preferences.put(REF_PROJ_LOCATION, refProject.getContainerRelativeLocation(containerProject));
		}
	}

	/**
	 * Changing resources is not allowed while POST_CHANGE listeners run, so the cleanup, which
	 * saves preferences, is moved into a job.
	 */
	public void resourceChanged(IResourceChangeEvent event) {

		final List<IProject> deletedProjects = checkForDeletedProjects(event.getDelta());
		if (deletedProjects.size() == 0) {
			return;
		}
		Job removeConfigurations = new Job("Remove build configurations") { //$NON-NLS-1$

			// Null until the first prompt; it also marks that the user has already been asked
			// during this run.
			IMessageDisplayService service;
			// For each removed project, a cached container entry is dropped, and then the project
			// is removed from every container. A refusal returns CANCEL and an exception returns
			// ERROR; either stops the loop, so later projects are skipped.
			protected IStatus run(IProgressMonitor monitor) {
				IStatus status = Status.OK_STATUS;
				for (IProject project : deletedProjects) {
					if (isContainer(project)) {
						removeProjectConfigurations(project.getName());
					}
					try {
						if (!removeProjectFromAllContainers(project.getName())) {
							status = Status.CANCEL_STATUS;
							break;
						}
					} catch (Exception e) {
						status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", //$NON-NLS-1$
								"Unhandled exception in container project updates for deleted project", e); //$NON-NLS-1$
						break;
					}
				}
				return status;
			}

			// Builds and shows the prompt only on the first call and reuses the stored answer
			// afterwards.
			private boolean shouldWeUpdate() {
				if (service == null) {
					service = QdeCorePlugin.getDefault().getMessageService();
					service.setType(2);
					service.setQuestion(Messages.getString("ContainerProjectManager.msgQuestion")); //$NON-NLS-1$
					service.run(Messages.getString("ContainerProjectManager.msgTitle"), Messages.getString("ContainerProjectManager.msgText")); //$NON-NLS-1$ //$NON-NLS-2$
				}
				return !service.isCancelOperation();
			}

			// Checks the cache first and then compares handles by identity against the current
			// container list; a CoreException counts as not a container.
			private boolean isContainer(IProject project) {
				if (fContainerConfigurations.containsKey(project.getName())) {
					return true;
				}
				IProject[] containers;
				try {
					containers = getContainerProjects();
				} catch (CoreException e) {
					return false;
				}
				for (IProject container : containers) {
					if (container == project) {
						return true;
					}
				}
				return false;
			}

			// Skips closed projects and those without the container nature. It loads each
			// container's configurations, prompting the first time one references the project, and
			// saves only containers whose references changed. A refusal returns false, and
			// containers already saved stay changed.
			private boolean removeProjectFromAllContainers(String projectName) throws Exception {

				IProject[] projects = QdeCorePlugin.getWorkspace().getRoot().getProjects();
				for (int i = 0; i < projects.length; i++) {
					IProject project = projects[i];
					if (!project.isOpen() || !project.hasNature("com.alrarix.tools.ide.qde.core.containerProjectNature")) { //$NON-NLS-1$
						continue;
					}
					boolean bSaveProject = false;
					ContainerProjectBuildConfiguration[] configurations = getContainerConfigurations(project);
					for (int j = 0; j < configurations.length; j++) {
						// Because service is set by the first prompt, the user is asked at most
						// once per job run.
						if ((service == null) && configurations[j].hasReferencedProject(projectName)) {
							if (!shouldWeUpdate()) {
								return false;
							}
						}
						if (configurations[j].removeReferencedProject(projectName)) {
							bSaveProject = true;
						}
					}
					if (bSaveProject) {
						saveProjectConfigurations(project, null);
					}
				}
				return true;
			}
		};
		// The workspace root rule keeps this job from overlapping other jobs holding that rule,
		// such as the ones updateWorkspace schedules.
		removeConfigurations.setRule(QdeCorePlugin.getWorkspace().getRoot());
		removeConfigurations.schedule();
	}

	/**
	 * Clears only the cache; stored preferences stay, and the next access loads them again.
	 */
	public void removeProjectConfigurations(String projectName) {
		fContainerConfigurations.remove(projectName);
	}

	/**
	 * Defaults: container locations are saved, and the default build preference is the rebuild
	 * value.
	 */
	public static void initializeDefaults() {
		org.eclipse.core.runtime.Preferences pref = QdeCorePlugin.getDefault().getPluginPreferences();
		pref.setDefault("com.alrarix.tools.ide.qde.core.container.saveLocation", true); //$NON-NLS-1$
		pref.setDefault("com.alrarix.tools.ide.qde.core.container.defaultBuild", PREF_DEF_TARGET_REBUILD); //$NON-NLS-1$
	}

	/**
	 * Converts every accessible project in a background job, one monitor tick per project. A
	 * CoreException returns its own status, and other exceptions are wrapped. The job is returned
	 * so callers can wait on it.
	 */
	public static Job updateWorkspace() {

		Job job = new Job("Update workspace...") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				try {
					IProject[] projects = QdeCorePlugin.getWorkspace().getRoot().getProjects();
					monitor.beginTask("Contauner poject conversion", projects.length); //$NON-NLS-1$
					for (int i = 0; i < projects.length; i++) {
						if (projects[i].isAccessible()) {
							updateContainerProject(projects[i], monitor);
						}
						monitor.worked(1);
					}
				} catch (CoreException e) {
					return e.getStatus();
				} catch (Exception e) {
					return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, com.alrarix.tools.ide.qde.core.internal.Messages.getString("ContainerProjectManager.msgErr_4"), e); //$NON-NLS-1$ //$NON-NLS-2$
				} finally {
					monitor.done();
				}
				return Status.OK_STATUS;
			}
		};
		job.setRule(QdeCorePlugin.getWorkspace().getRoot());
		job.schedule();

		return job;
	}


	/**
	 * Names ending in ".tmp" are skipped. A null monitor means the conversion runs in its own
	 * scheduled job; otherwise it runs in the caller's thread with the given monitor.
	 */
	public static void updateContainerProject(final IProject project, IProgressMonitor monitor) throws CoreException, Exception {

		if (project.getName().endsWith(".tmp")) { //$NON-NLS-1$
			return;		 // We are dealing with temporary (invalid) project.
		}
		if (monitor == null) {
			Job job = new Job("Update project...") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					try {
						internalUpdateContainerProject(project, monitor);
					} catch (CoreException e) {
						return e.getStatus();
					} catch (Exception e) {
						return new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", //$NON-NLS-1$
							-1, Messages.getString("ContainerProjectManager.msgErr_5") + project.getName(), e); //$NON-NLS-1$
					} finally {
						monitor.done();
					}
					return Status.OK_STATUS;
				}
			};
			job.setRule(QdeCorePlugin.getWorkspace().getRoot());
			job.schedule();
		} else {
			internalUpdateContainerProject(project, monitor);
		}
	}

	/**
	 * A container project with more than one nature is treated as old format. Its configurations
	 * are read the old way and saved as preferences before the description is cut to the container
	 * nature alone, so they are stored before the old natures go. A project left with one nature
	 * doesn't match again, so repeat runs change nothing.
	 */
	private static void internalUpdateContainerProject(IProject project, IProgressMonitor monitor) throws CoreException, Exception {

		synchronized (getInstance()) {
			if (project.hasNature("com.alrarix.tools.ide.qde.core.containerProjectNature")) { //$NON-NLS-1$
				IProjectDescription description = project.getDescription();
				String[] ids = description.getNatureIds();
				if (ids.length > 1) {
					ContainerProjectBuildConfiguration[] buildConfigs = AccessToBuildConfigsInOldFormat.loadProjectConfigurationsOld(project);
					internalSaveProjectConfigurations(project, buildConfigs);
					description.setNatureIds(new String[] {"com.alrarix.tools.ide.qde.core.containerProjectNature"}); //$NON-NLS-1$
					project.setDescription(description, monitor);
					// Make .cproject and .cdtproject writable one last time
					stripReadOnlyStatusFromFile(project, ".cproject"); //$NON-NLS-1$
					stripReadOnlyStatusFromFile(project, ".cdtproject"); //$NON-NLS-1$
					// Each delete reports through a one-tick sub-monitor of the caller's monitor.
					project.getFile(".cproject").delete(true, new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
					project.getFile(".cdtproject").delete(true, new SubProgressMonitor(monitor, 1)); //$NON-NLS-1$
				}
			}
		}
	}

	/**
	 * fileName is relative to the project. Attributes change only when the file exists and is
	 * read-only.
	 */
	public static void stripReadOnlyStatusFromFile(IProject project, String fileName) throws CoreException {
		IFile file = project.getFile(fileName);
		if (file != null && file.isAccessible()) {
			ResourceAttributes attributes = file.getResourceAttributes();
			if (attributes.isReadOnly()) {
				attributes.setReadOnly(false);
				file.setResourceAttributes(attributes);
			}
		}
	}

	/**
	 * Paths handed back are project-relative: removeFirstSegments(1) drops the project name, so
	 * /Proj/src/a.c becomes src/a.c. Files directly in the folder are always processed, and
	 * subfolders only when bRecoursive is set.
	 */
	public static void stripReadOnlyStatusFromFolder(IProject project, String folderName, boolean bRecoursive) throws CoreException {
		IFolder folder = project.getFolder(folderName);
		if (folder != null && folder.isAccessible()) {
			ResourceAttributes attributes = folder.getResourceAttributes();
			if (attributes.isReadOnly()) {
				attributes.setReadOnly(false);
				folder.setResourceAttributes(attributes);
			}
			IResource[] members = folder.members();
			for (int i = 0; i < members.length; i++) {
				switch (members[i].getType()) {
				case IResource.FOLDER:
					if (bRecoursive) {
						stripReadOnlyStatusFromFolder(project, members[i].getFullPath().removeFirstSegments(1).toString(), true);
					}
					break;
				case IResource.FILE:
					stripReadOnlyStatusFromFile(project, members[i].getFullPath().removeFirstSegments(1).toString());
					break;
				}
			}
		}
	}

	/**
	 * A project with more than one nature is read in the old format without being converted;
	 * otherwise the cached configurations are used.
	 */
	public static ContainerProjectBuildConfiguration[] getBuildConfigsFromContainer(IProject project) throws Exception {
		IProjectDescription description = project.getDescription();
		String[] ids = description.getNatureIds();
		if (ids.length > 1) {
			return AccessToBuildConfigsInOldFormat.loadProjectConfigurationsOld(project);
		}
		return getInstance().getContainerConfigurations(project);
	}

	/**
	 * Looks only at direct children of the given delta marked REMOVED and keeps those that are
	 * projects, so for the workspace delta it yields the deleted projects.
	 */
	private List<IProject> checkForDeletedProjects(IResourceDelta delta) {
		List<IProject> deletedProjects = new ArrayList<IProject>();
		for (IResourceDelta element : delta.getAffectedChildren(IResourceDelta.REMOVED)) {
			delta = element;
			IResource res = delta.getResource();
            
			if (res.getType() == IResource.PROJECT) {
				deletedProjects.add((IProject)res);
			}
		}
		return deletedProjects;
	}

}
