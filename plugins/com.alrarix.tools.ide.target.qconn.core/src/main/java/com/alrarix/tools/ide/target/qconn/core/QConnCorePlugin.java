/*
 * Keeps the target registry in step with workspace projects that carry the target nature, and
 * offers lookup, logging and URI helpers for qconn targets. Starting the plugin adds a
 * QconnConnectionHelper as a registry listener. Once registerResourceListener has been called,
 * pre-delete events remove the connection of a target project about to be deleted, and pre-build
 * deltas are walked by TargetDeltaVisitor. The visitor creates, connects and registers connections
 * for target projects, and notifies listeners about them. Connections and projects are matched by
 * name, so a target's connection name must equal its project name.
 */
package com.alrarix.tools.ide.target.qconn.core;

import com.google.common.collect.Sets;
import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistry;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.core.IQconnTargetExtensionRegistry;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfiguration;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;
import com.alrarix.tools.ide.fsys.core.ITargetPath;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class QConnCorePlugin extends Plugin {

	public static final String PLUGIN_ID = "com.alrarix.tools.ide.target.qconn.core"; //$NON-NLS-1$
	private static final String TARGET_CORE_PLUGIN_ID = "com.alrarix.tools.ide.target.core"; //$NON-NLS-1$
	/**
	 * Built from the target core plugin ID; getTargetProjects, the delta visitor and pre-delete
	 * handling all select projects by this nature.
	 */
	private static final String NATURE_ID = TARGET_CORE_PLUGIN_ID + ".nature.target"; //$NON-NLS-1$
	private static final int INTERNAL_ERROR = -1;

	/**
	 * Set by the constructor and read by getDefault; the static log methods go through it, so they
	 * need the plugin instance to exist.
	 */
	private static QConnCorePlugin plugin;
	/**
	 * Stays null until registerResourceListener runs, which is why stop checks it before removing.
	 */
	private IResourceChangeListener fResourceListener;

	public static final String QCONN_URI_PREFIX = "qconn";
	public static final String QCONN_TARGET_TMPDIR = "/tmp"; 

	public QConnCorePlugin() {
		plugin = this;
	}

	public static QConnCorePlugin getDefault() {
		return plugin;
	}

	public static String getTargetNature() {
		return NATURE_ID;
	}

	/**
	 * An accessible project gets its descriptor from the extension registry, chosen by the
	 * project's nature IDs; an inaccessible one gets a plain descriptor. The result is null if the
	 * project description cannot be read.
	 */
	public QconnTargetDescriptor getQconnTargetDescriptor(IProject target) {
		try {
			if (target.isAccessible()) {
				return IQconnTargetExtensionRegistry.INSTANCE.createTargetDescriptor(
						Arrays.asList(target.getDescription().getNatureIds()), target);
			}
			return new QconnTargetDescriptor().init(target);
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * Follows the same split as getQconnTargetDescriptor: the registry for accessible projects, a
	 * plain configuration named after the project otherwise, and null on a CoreException.
	 */
	public QconnTargetConfiguration getQconnTargetConfiguration(QconnTargetDescriptor descriptor, IProject project) {
		try {
			if (project.isAccessible()) {
				return IQconnTargetExtensionRegistry.INSTANCE.createTargetConfiguration(
						Arrays.asList(project.getDescription().getNatureIds()), descriptor, project);
			}
			return new QconnTargetConfiguration().init(descriptor, project.getName());
		} catch (CoreException e) {
			return null;
		}
	}

	public IProject[] getTargetProjects() {
		List<IProject> results = new ArrayList<IProject>();
		// A project whose nature cannot be read, such as a closed one, throws from hasNature and
		// is skipped.
		for (IProject project : ResourcesPlugin.getWorkspace().getRoot().getProjects()) {
			try {
				if (project.hasNature(NATURE_ID)) {
					results.add(project);
				}
			} catch (Exception ex) {

			}
		}

		return results.toArray(new IProject[results.size()]);

	}

	class TargetDeltaVisitor implements IResourceDeltaVisitor {
		public TargetDeltaVisitor() {
		}

		/**
		 * Returns true only for the workspace root and for project deltas outside the handled
		 * kinds, so only those have their children visited.
		 */
		public boolean visit(IResourceDelta delta) {
			boolean ret = false;
			IResource res = delta.getResource();
			ITargetRegistry targetRegistry = TargetCorePlugin.getDefault().getTargetRegistry();
			if (res instanceof IWorkspaceRoot) {
				return true;
			} else if (res instanceof IProject) {
				IProject project = (IProject) res;
				// Flags are compared with ==, so a CHANGED delta is handled only when OPEN or
				// DESCRIPTION is its single flag; a delta carrying both flags at once falls to the
				// else branch instead.
				if (delta.getKind() == IResourceDelta.ADDED
						|| delta.getKind() == IResourceDelta.REMOVED
						|| (delta.getKind() == IResourceDelta.CHANGED
								&& (delta.getFlags() == IResourceDelta.OPEN || delta
										.getFlags() == IResourceDelta.DESCRIPTION))) {
					if (project.isOpen()) {
						try {
							if (project.hasNature(QConnCorePlugin.getTargetNature())) {
								QconnTargetDescriptor desc = getQconnTargetDescriptor(project);
								QconnTargetConfiguration config = getQconnTargetConfiguration(desc, project);
								// The connection is added to the registry before it connects,
								// listeners hear of it once connected, and only then does it
								// become the active target.
								ITargetConnection connection = config.getType().getDelegate().createConnection(config, null);
								targetRegistry.addTarget(connection);
								connection.connect(null, 0);
								TargetCorePlugin.notifyTargetListeners(connection, config.createQconnDescriptor(connection), project.getName());
								targetRegistry.setActiveTarget(connection.getTargetModel());
							} else {
								// The project is open but no longer has the target nature, so its
								// old connection is announced with a null descriptor and dropped.
								ITargetConnection connection = targetRegistry.getConnectionByName(project.getName());
								if (connection != null) {
									TargetCorePlugin.notifyTargetListeners(connection, null, project.getName());
									targetRegistry.removeTarget(connection);
								}
							}
							ret = false;
						} catch (CoreException e) {
							log(e);
						}
					} else {
						// A closed or removed project loses its connection the same way as one
						// that lost the nature.
						ITargetConnection connection = targetRegistry.getConnectionByName(project.getName());
						if (connection != null) {
							TargetCorePlugin.notifyTargetListeners(connection, null, project.getName());
							targetRegistry.removeTarget(connection);
						}
						ret = false;
					}
				} else {
					ret = true;
				}
			} else if (res instanceof IFile) {
				// An edit to this file either refreshes the existing connection's settings or
				// replaces the connection.
				if (res.getName().equals(".trgtproject")) { //TODO: make this not hard coded 
					IProject project = res.getProject();
					ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry()
							.getConnectionByName(project.getName());
					try {
						QconnTargetDescriptor desc = getQconnTargetDescriptor(project);
						if (connection != null) {
							ITargetConfiguration currentConfig = connection.getTargetConfiguration();
							if (currentConfig instanceof QconnTargetConfiguration) {
								QconnTargetDescriptor currDesc = ((QconnTargetConfiguration) currentConfig).getDescriptor();
								// Host and port decide the case. If both are unchanged, only the
								// stored settings are reloaded. If the port goes from 8000 to
								// 8001, for example, the old connection is removed and a new one
								// is built, connected and announced.
								if (currDesc.getQconnHostName().equals(desc.getQconnHostName()) &&
										currDesc.getQconnPort() == desc.getQconnPort()) {
									currDesc.getStore().reload();
									return false;
								}
							}
							TargetCorePlugin.notifyTargetListeners(connection, null, project.getName());
							TargetCorePlugin.getDefault().getTargetRegistry().removeTarget(connection);
						}

						QconnTargetConfiguration projectConfig = getQconnTargetConfiguration(desc, project);
						connection = projectConfig.getType().getDelegate().createConnection(projectConfig, null);
						TargetCorePlugin.getDefault().getTargetRegistry().addTarget(connection);
						connection.connect(null, 0);
						TargetCorePlugin.notifyTargetListeners(connection, projectConfig.createQconnDescriptor(connection), project.getName());
					} catch (CoreException e) {
						log(e);
						return false;
					}
				}
				// Files have no children, so the walk stops here for every file.
				return false;
			}

			return ret;
		}
	}

	public static void log(IStatus status) {
		getDefault().getLog().log(status);
	}

	/**
	 * Wraps the exception's status in a MultiStatus under this plugin's ID, so that the log keeps
	 * the original status as a child.
	 */
	public static void log(CoreException e) {
		MultiStatus multi_status = new MultiStatus(
				getUniqueIdentifier(),
				INTERNAL_ERROR,
				"Error logged from Target Core: ", e); //$NON-NLS-1$
		multi_status.add(e.getStatus());
		log(multi_status);
	}

	public static void log(Throwable t) {
		IStatus status = new Status(
				Status.ERROR,
				getUniqueIdentifier(),
				INTERNAL_ERROR,
				"Error logged from Target Core: ", t); //$NON-NLS-1$
		log(status);
	}

	private static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}

	@Override
	public void start(BundleContext context) throws Exception {
		super.start(context);
		// The helper stays registered for the plugin's lifetime; nothing in stop removes it.
		TargetCorePlugin.getDefault().getTargetRegistry().addRegistryListener(new QconnConnectionHelper());
	}

	@Override
	public void stop(BundleContext context) throws Exception {
		if (fResourceListener != null) {
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(fResourceListener);
		}
		super.stop(context);
	}

	/**
	 * Must be called explicitly. Until then, no workspace events reach TargetDeltaVisitor or the
	 * pre-delete handling.
	 */
	public void registerResourceListener() {
		fResourceListener = new TargetResourceListener();
		ResourcesPlugin.getWorkspace().addResourceChangeListener(fResourceListener,
				IResourceChangeEvent.PRE_DELETE | IResourceChangeEvent.PRE_BUILD);
	}

	public IQconnConnection findTargetConnection(IProject project) {
		return findTargetConnectionByName(project.getName());
	}

	public IQconnConnection findTargetConnectionByName(String targetName) {
		ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName);
		if (connection instanceof IQconnConnection) {
			return (IQconnConnection) connection;
		}
		return null;
	}

	/**
	 * The OS is resolved in order: a closed project throws and is logged as "nto"; a connected
	 * connection reports its own OS; a project without the target nature gives "nto"; otherwise
	 * the configured OSTYPE is used, or "nto" when it is missing.
	 */
	public String getTargetOS(IProject targetProject) {
		IQconnConnection connection = getDefault().findTargetConnection(targetProject);
		try {
			if (!targetProject.isOpen()) {
				throw new CoreException(new Status(IStatus.ERROR, PLUGIN_ID, INTERNAL_ERROR, targetProject + 
						" is not opened.", null));
			}
			if (connection != null && connection.isConnected()) {
				return QconnConnectionHelper.getOS(connection);
			}
			if (!targetProject.hasNature(NATURE_ID)) {
				//TODO: better error handling. Currently it depends on default (nto) to open an non-target project.
				return "nto"; //$NON-NLS-1$
			}
			// This case is reached with a connection that exists but is not connected, or with no
			// connection at all.
			return connection == null ? "nto" : connection.getTargetConfiguration().getAttribute( //$NON-NLS-1$
					IQconnTargetConfigurationConstants.OSTYPE, "nto");
		} catch (CoreException e) {
			log(e);
			return "nto"; //$NON-NLS-1$
		}
	}

	public ITargetConfiguration[] getQconnTargetConfiurations() {
		List<ITargetConfiguration> result = new ArrayList<ITargetConfiguration>();
		for (IProject project : getDefault().getTargetProjects()) {
			QconnTargetDescriptor desc = getQconnTargetDescriptor(project);
			QconnTargetConfiguration config = getQconnTargetConfiguration(desc, project);
			result.add(config);
		}
		return result.toArray(new ITargetConfiguration[result.size()]);
	}

	public QconnTargetConfigurationWorkingCopy createQconnTarget(IProject project, String nature) throws CoreException {
		IProjectDescription desc = project.getDescription();
		// Natures are merged through a set, so natures the project already has are not added
		// twice.
		Set<String> natures = Sets.newHashSet(desc.getNatureIds());
		natures.addAll(IQconnTargetExtensionRegistry.INSTANCE.getNatures(nature));
		desc.setNatureIds(natures.toArray(new String[natures.size()]));
		// Saving the description changes the project description, which the delta visitor can see
		// on the next pre-build pass.
		project.setDescription(desc, new NullProgressMonitor());
		return new QconnTargetConfigurationWorkingCopy(IQconnTargetExtensionRegistry.INSTANCE.createTargetDescriptor(
				Collections.singleton(nature), project), project.getName());
	}

	/**
	 * Compares the connection's name with each project name and returns the first match, or null
	 * when no project has that name.
	 */
	public IProject findTargetProject(ITargetConnection src) {
		String name = src.getName();
		IProject projects[] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
		for (int i = 0; i < projects.length; i++)
		{
			if (projects[i].getName().equals(name))
			{
				return projects[i];
			}
		}
		return null;
	}

	public static URI getQfsURI(String targetName, ITargetPath tPath) {
		return getQfsURI(ResourcesPlugin.getWorkspace().getRoot().getProject(targetName), tPath);
	}
	
	/**
	 * For example, target board1 and path /tmp/a give scheme qconn, authority board1 and path
	 * /tmp/a. If the URI cannot be built, the stack trace is printed and null is returned.
	 */
	public static URI getQfsURI(IProject target, ITargetPath tPath) {
		URI uri = null;
		try {
			uri = new URI(QCONN_URI_PREFIX, target.getName(), tPath.toString(), "", "");
		} catch (URISyntaxException e) {
			e.printStackTrace();
		}
		return uri;
	}

	class TargetResourceListener implements IResourceChangeListener {
		public void resourceChanged(IResourceChangeEvent event) {
			switch (event.getType()) {
			case IResourceChangeEvent.PRE_DELETE: {
				IResource res = event.getResource();
				// Only project deletions matter; events for other resources, or with no resource,
				// are ignored.
				if (res == null || !(res instanceof IProject)) {
					return;
				}
				try {
					// A project whose nature cannot be read is treated as a non-target project and
					// left alone.
					if (!((IProject) res).hasNature(getTargetNature())) {
						return;
					}
				} catch (Exception ex) {
					return;
				}
				// The connection is removed before the project is gone, and listeners are told
				// first with a null descriptor.
				ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(res.getName());
				if (connection != null) {
					TargetCorePlugin.notifyTargetListeners(connection, null, res.getName());
					TargetCorePlugin.getDefault().getTargetRegistry().removeTarget(connection);
				}

			}
				break;
			// Each pre-build delta is walked with TargetDeltaVisitor. Failures are logged, so
			// the build still proceeds.
			case IResourceChangeEvent.PRE_BUILD:
				try {
					event.getDelta().accept(new TargetDeltaVisitor());
				} catch (Exception e) {
					log(e);
				}
				break;
			default:
				break;
			}

		}
	}
}
