/*
 * Plugin singleton that keeps the target registry in step with workspace projects that carry the
 * target nature. A resource listener is installed only when registerResourceListener is called. On
 * a project's pre-delete it notifies listeners and drops the connection registered under that
 * name. On pre-build it walks the delta with a visitor that creates, registers and connects a
 * connection when a target project opens or gains the nature, removes it when the project closes
 * or loses the nature, and rebuilds it when .trgtproject points at a new qconn host or port.
 * Connections are looked up by project name throughout, so the project name and the target name
 * must match.
 */
package com.alrarix.tools.ide.target.qconn.core;

import com.alrarix.tools.ide.target.core.ITargetConfiguration;
import com.alrarix.tools.ide.target.core.ITargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetDescriptor;
import com.alrarix.tools.ide.target.qconn.internal.core.TargetConfiguration;
import com.alrarix.tools.ide.target.qconn.internal.core.TargetConfigurationWorkingCopy;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.ITargetPath;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;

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
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.osgi.framework.BundleContext;

public class QConnCorePlugin extends Plugin {
	public static final String PLUGIN_ID = "com.alrarix.tools.ide.target.qconn.core"; //$NON-NLS-1$
	private static final String TARGET_CORE_PLUGIN_ID = "com.alrarix.tools.ide.target.core"; //$NON-NLS-1$
	private static final String NATURE_ID = TARGET_CORE_PLUGIN_ID
			+ ".nature.target"; //$NON-NLS-1$
	/**
	 * Code used for every status this plugin logs.
	 */
	private static final int INTERNAL_ERROR = -1;
	
	/**
	 * Set by the constructor; getDefault returns null until the framework has created the plugin.
	 */
	private static QConnCorePlugin plugin;
	/**
	 * Set only by registerResourceListener; stop removes it when it is present.
	 */
	private IResourceChangeListener fResourceListener;
	public static final String QCONN_URI_PREFIX = "qconn";

	/**
	 * Handles only PRE_DELETE and PRE_BUILD, the two event types that registerResourceListener
	 * subscribes to.
	 */
	class TargetResourceListener implements IResourceChangeListener {
		public void resourceChanged(IResourceChangeEvent event) {
			switch (event.getType()) {
			case IResourceChangeEvent.PRE_DELETE:
				IResource res;
				res = event.getResource();
				// A PRE_DELETE event carries the resource being deleted, and only projects are of
				// interest here.
				if (res == null || !(res instanceof IProject)) {
					return;
				}
				try {
					// Projects without the target nature, or whose nature can't be read, are
					// ignored.
					if (!((IProject) res).hasNature(getTargetNature()))
						return;
				} catch (Exception e) {
					return;
				}

				// Listeners are told first, with a null descriptor as on every removal path. Then
				// the connection registered under the project name is removed.
				TargetCorePlugin.notifyTargetListeners(res, null, res.getName());
				ITargetConnection connection = TargetCorePlugin.getDefault()
				.getTargetRegistry().getConnectionByName(res.getName());
				if (connection != null) {
					TargetCorePlugin.getDefault().getTargetRegistry().removeTarget(connection);
				}
				break;

			// Exceptions from the delta walk are logged, not thrown back into the workspace
			// notification.
			case IResourceChangeEvent.PRE_BUILD: // reacting on Nature changes
				try {
					event.getDelta().accept(new TargetDeltaVisitor());
				} catch (Exception e) {
					log(e);
				}
				break;
			}
		}
	}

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
	 * Returns a descriptor for an accessible project that has the target nature, and for any
	 * inaccessible project, whose nature is not checked. Returns null for an accessible project
	 * without the nature, or when the nature check throws.
	 */
	private QconnTargetDescriptor getQconnTargetDescriptor(IProject target) {
		try {
			if (target.isAccessible()) {
				if (target.hasNature(getTargetNature())) {
					return new QconnTargetDescriptor(target);
				}
				return null;
			}
			return new QconnTargetDescriptor(target);
		} catch (CoreException e) {
			return null;
		}
	}

	/**
	 * Projects whose nature check throws, such as closed projects, are skipped silently. The
	 * literal here equals NATURE_ID.
	 */
	public IProject[] getTargetProjects() {
		ArrayList al = new ArrayList();
		IWorkspaceRoot root = ResourcesPlugin.getWorkspace().getRoot();
		IProject[] projects = root.getProjects();

		for (int i = 0; i < projects.length; ++i) {
			try {
				if (projects[i]
						.hasNature("com.alrarix.tools.ide.target.core.nature.target")) { //$NON-NLS-1$
					al.add(projects[i]);
				}
			} catch (Exception e) {
			}
		}
		al.trimToSize();
		return (IProject[]) al.toArray(new IProject[al.size()]);
	}

	/**
	 * Returns true to descend into a resource's children and false to stop there.
	 */
	class TargetDeltaVisitor implements IResourceDeltaVisitor {

		public boolean visit(IResourceDelta delta) {
			boolean ret = false;
			IResource res = delta.getResource();
			// Always descend from the root so that project deltas are reached.
			if (res instanceof IWorkspaceRoot) {
				return true;
			}
			if (res instanceof IProject) {
				IProject project = (IProject) res;
				// Flags are compared with ==, so a CHANGED delta counts only when its flags are
				// exactly OPEN or exactly DESCRIPTION. Combined flags fall to the else branch, and
				// the visitor then descends into the project.
				if (delta.getKind() == IResourceDelta.ADDED
						|| delta.getKind() == IResourceDelta.REMOVED
						|| (delta.getKind() == IResourceDelta.CHANGED && (delta
								.getFlags() == IResourceDelta.OPEN || delta
								.getFlags() == IResourceDelta.DESCRIPTION))) {
					if (project.isOpen()) {
						try {
							// Opening a target project or adding the nature goes through these
							// steps in order: build a configuration from the descriptor, create
							// the connection through the type's delegate, register it, connect,
							// then announce the qconn descriptor. Because registration comes
							// first, the connection stays findable by name even if connect throws.
							if (project.hasNature(getTargetNature())) {
								QconnTargetDescriptor desc = getQconnTargetDescriptor(project);
								TargetConfiguration config = new TargetConfiguration(
										desc, project.getName());

								ITargetConnection connection = config
										.getType()
										.getDelegate()
										.createConnection(
												config,
												null);
								TargetCorePlugin.getDefault()
										.getTargetRegistry().addTarget(
												connection);
								connection.connect(
										null, 0);
								IQConnDescriptor qcd = config
										.createQconnDescriptor(connection);

								TargetCorePlugin.notifyTargetListeners(project,
										qcd, project.getName());
							} else {
								TargetCorePlugin.notifyTargetListeners(project,
										null, project.getName());
								ITargetConnection connection = TargetCorePlugin
										.getDefault().getTargetRegistry()
										.getConnectionByName(project.getName());
								if (connection != null) {
									TargetCorePlugin.getDefault()
											.getTargetRegistry().removeTarget(
													connection);
								}
							}
							ret = false;
						} catch (CoreException e) {
							log(e);
						}
					} else {
						TargetCorePlugin.notifyTargetListeners(project, null,
								project.getName());

						ITargetConnection connection = TargetCorePlugin
								.getDefault().getTargetRegistry()
								.getConnectionByName(project.getName());
						if (connection != null) {
							TargetCorePlugin.getDefault().getTargetRegistry()
									.removeTarget(connection);
						}
						ret = false;
					}
				} else {
					// Any other project change: descend so that a .trgtproject file below the
					// project is visited.
					ret = true;
				}
			} else {
				if (res instanceof IFile) {
					// A change to the project's .trgtproject file rebuilds the connection unless
					// its qconn host and port are unchanged.
					if (res.getName().equals(".trgtproject")) { //$NON-NLS-1$
						IProject project = res.getProject();

						ITargetConnection connection = TargetCorePlugin
								.getDefault().getTargetRegistry()
								.getConnectionByName(project.getName());

						try {

							QconnTargetDescriptor desc = getQconnTargetDescriptor(project);

							if (connection != null) {
								// same qconn host and port: only reload the stored settings
								ITargetConfiguration currentConfig = connection
										.getTargetConfiguration();
								// Only a TargetConfiguration carries a descriptor to compare; a
								// connection with any other configuration kind is replaced
								// outright.
								if (currentConfig instanceof TargetConfiguration) {
									QconnTargetDescriptor currDesc = ((TargetConfiguration) currentConfig)
											.getDescriptor();

									if (currDesc.getQconnHostName().equals(
											desc.getQconnHostName())
											&& currDesc.getQconnPort() == desc
													.getQconnPort()) {

										currDesc.getStore().reload();
										return false;
									}
								}
								// Host or port differ: announce the removal and unregister the old
								// connection before the new one is built.
								TargetCorePlugin.notifyTargetListeners(project,
										null, project.getName());
								TargetCorePlugin.getDefault()
										.getTargetRegistry().removeTarget(
												connection);
							}

							// Same create, register, connect and announce order as for a newly
							// opened target project.
							TargetConfiguration projectConfig = new TargetConfiguration(
									desc, project.getName());

							connection = projectConfig.getType().getDelegate()
									.createConnection(projectConfig,
											null);
							TargetCorePlugin.getDefault().getTargetRegistry()
									.addTarget(connection);
							connection.connect(null,
									0);
							IQConnDescriptor qcd = projectConfig
									.createQconnDescriptor(connection);

							TargetCorePlugin.notifyTargetListeners(project,
									qcd, project.getName());

							return false;
						} catch (CoreException e) {
							// On failure the visitor falls through and returns ret, which is still
							// false on this path.
							QConnCorePlugin.log(e);
						}
					}
					
				}
			}
			return ret;
		}
	}

	
	/**
	 * Every log overload ends here and writes to this plugin's log.
	 */
	public static void log( IStatus status) {
		getDefault().getLog().log( status );
	}
	
	/**
	 * Adds the exception's status as a child of one MultiStatus so its detail is kept in the log.
	 */
	public static void log( CoreException e ) {
		MultiStatus multi_status = new MultiStatus( 
				getUniqueIdentifier(), 
				INTERNAL_ERROR, 
				"Error logged from Target Core: ", //$NON-NLS-1$
				e );
		multi_status.add( e.getStatus() );
		log( multi_status );
	}
	
	/**
	 * Wraps any other throwable in a single ERROR status with the same message and code.
	 */
	public static void log( Throwable t ) {
		IStatus status = new Status( IStatus.ERROR, getUniqueIdentifier(), INTERNAL_ERROR, "Error logged from Target Core: ", t); //$NON-NLS-1$
		log( status );
	}
	
	private static String getUniqueIdentifier() {
		return PLUGIN_ID;
	}	

	
	public void start(BundleContext context) throws Exception {
		super.start(context);
	}

	/**
	 * Unsubscribes the listener only if registerResourceListener ran, since start never installs
	 * it.
	 */
	public void stop(BundleContext context) throws Exception {
		if (fResourceListener != null)
			ResourcesPlugin.getWorkspace().removeResourceChangeListener(
					fResourceListener);
		super.stop(context);
	}

	/**
	 * A client must call this to get registry updates. The field keeps the listener so that stop
	 * can remove it.
	 */
	public void registerResourceListener() {
		fResourceListener = new TargetResourceListener();
		ResourcesPlugin
				.getWorkspace()
				.addResourceChangeListener(
						fResourceListener,
						IResourceChangeEvent.PRE_DELETE
								| IResourceChangeEvent.PRE_BUILD);
	}

	public IQconnConnection findTargetConnection(IProject project) {
		return findTargetConnectionByName(project.getName());
	}         
	
	/**
	 * Returns null both when no connection has this name and when the named connection is not a
	 * qconn connection.
	 */
	public IQconnConnection findTargetConnectionByName(String targetName) {
		ITargetConnection connection = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName);
		return (connection instanceof IQconnConnection) ? (IQconnConnection) connection : null;
	}         
	
    /**
     * One TargetConfiguration per target project, named after that project.
     */
    public ITargetConfiguration[] getQconnTargetConfiurations() {
		IProject[] o = getDefault().getTargetProjects();
		ArrayList result = new ArrayList();
		for (int i=0; i < o.length; i++) {
		    QconnTargetDescriptor desc = getDefault().getQconnTargetDescriptor(o[i]);
		    TargetConfiguration config = new TargetConfiguration(desc, o[i].getName());
		    result.add(config);
		}
		return (ITargetConfiguration[]) result.toArray(new ITargetConfiguration[result.size()]);
    }     
    
    /**
     * Appends the target nature to the project's nature list and saves the description. It then
     * returns an editable configuration over a fresh descriptor for the project. Example: natures
     * [a, b] become [a, b, target].
     */
    public ITargetConfigurationWorkingCopy createQconnTarget(IProject project) throws CoreException {
		IProjectDescription desc = project.getDescription();
		String[] natures = desc.getNatureIds();
		String[] newNatures = new String[natures.length + 1];
		System.arraycopy(natures, 0, newNatures, 0, natures.length);
		newNatures[natures.length] = getTargetNature();
		desc.setNatureIds(newNatures);
		project.setDescription(desc, null);

		return new TargetConfigurationWorkingCopy(new QconnTargetDescriptor(project), project.getName());
	}     
    
    /**
     * Linear search by exact, case-sensitive name; returns null if no project matches.
     */
    public IProject findTargetProject(ITargetConnection src) {
	String name = src.getName();
	IProject projects [] = ResourcesPlugin.getWorkspace().getRoot().getProjects();
	for (int i=0; i < projects.length; i++)
	    if (projects[i].getName().equals(name))
		return projects[i];
	return null;
    }                                                                                                        
    
	/**
	 * Resolves the name to a workspace project handle, which need not exist, and delegates.
	 */
	public static URI getQfsURI(String targetName, ITargetPath tPath) {
		return getQfsURI(ResourcesPlugin.getWorkspace().getRoot().getProject(targetName),tPath);
	}

	/**
	 * Uses the five-argument URI constructor: scheme qconn, the project name as authority, the
	 * target path as path, and empty query and fragment. If a relative path is combined with the
	 * scheme, the constructor throws; the stack trace is printed and null is returned.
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
}
