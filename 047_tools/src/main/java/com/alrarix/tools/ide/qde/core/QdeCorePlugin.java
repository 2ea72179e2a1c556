/*
 * Eclipse plugin singleton for QNX make projects, tying CDT make targets, adapter lookup and a
 * per-container build-info cache together. On start it registers a make-info adapter factory for
 * projects and for the plugin class, then listens for workspace changes. getBuildInfo fills a
 * shared cache lazily, and the change listener evicts entries when a common.mk file changes at or
 * above a cached container. createMPProject adds the nature, applies an optional variant, saves
 * the make info and then rebuilds the project's make targets. Static helpers cover logging and
 * adding or removing targets.
 */
package com.alrarix.tools.ide.qde.core;

import com.alrarix.tools.ide.qde.core.internal.MakeInfoAdapterFactory;
import com.alrarix.tools.ide.qde.core.internal.QDEBinUtilResolver;
import com.alrarix.tools.ide.qde.core.internal.QdeBuildInfo;
import com.alrarix.tools.ide.qde.core.internal.VariantManager;
import com.alrarix.tools.ide.qde.internal.core.QDEProjectPathContainer;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IResourceDeltaVisitor;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Plugin;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.osgi.framework.BundleContext;

public class QdeCorePlugin extends Plugin implements IResourceChangeListener {
	private static QdeCorePlugin plugin;
	/**
	 * Keyed by IContainer with IQdeBuildInfo values. The synchronized wrapper makes single get,
	 * put and remove calls atomic, but iterating its key set requires holding the map's lock.
	 */
	private Map qdeBuildInfo = Collections.synchronizedMap(new HashMap(10));

	/**
	 * This plugin's id.
	 */
	public static final String PLUGIN_ID= "com.alrarix.tools.ide.qde.core"; //$NON-NLS-1$

	private MakeInfoAdapterFactory factory;

	/**
	 * Set once at class load and read as a static flag.
	 */
	public static boolean DEBUG_DEP_CHECK = false;
	
	static {
		// Only the text true, in any case, turns the flag on; a missing option gives null and
		// leaves it false.
		String value = Platform.getDebugOption("com.alrarix.tools.ide.qde.core/debug/dependencies");
	    DEBUG_DEP_CHECK = "true".equalsIgnoreCase(value);	    
	}

	public QdeCorePlugin() {
		// The platform creates the instance, so getDefault returns null until that has happened.
		plugin = this;
	}

	public static QdeCorePlugin getDefault() {
		return plugin;
	}

	/**
	 * Returns the workspace instance.
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	public static void log(IStatus status) {
		// Calls getLog on the singleton, so calling it before the instance exists throws
		// NullPointerException.
		getDefault().getLog().log(status);
	}
	
	public static void log(Throwable e) {
		// Wraps any throwable in an ERROR status with the fixed message Error.
		log(new Status(IStatus.ERROR, PLUGIN_ID, IStatus.ERROR, "Error", e));  
	}

	public void start(BundleContext context) throws Exception {
		super.start(context);
		IAdapterManager manager = Platform.getAdapterManager();
		factory = new MakeInfoAdapterFactory();
		// The Class fields are filled on first use; registering for both IProject and this class
		// lets the adapter manager produce make info from either.
		manager.registerAdapters(factory, projectClass == null ? (projectClass = loadClass("org.eclipse.core.resources.IProject")) : projectClass); //$NON-NLS-1$
		manager.registerAdapters(factory, pluginClass == null ? (pluginClass = loadClass("com.alrarix.tools.ide.qde.core.QdeCorePlugin")) : pluginClass); //$NON-NLS-1$

		// Registered last, so the cache-evicting listener runs only once the adapters exist.
		getWorkspace().addResourceChangeListener(this);
	}

	/**
	 * Undoes start in the same pairing before super.stop.
	 */
	public void stop(BundleContext context) throws Exception {
		IAdapterManager manager = Platform.getAdapterManager();
		manager.unregisterAdapters(factory);
		getWorkspace().removeResourceChangeListener(this);
		super.stop(context);
	}


	public static String getUniqueIdentifier() {
		// Falls back to the constant id when no instance exists yet.
		if (getDefault() == null) {
			return "com.alrarix.tools.ide.qde.core"; //$NON-NLS-1$
		}
		return getDefault().getBundle().getSymbolicName();
	}


	/**
	 * fMakeInfo must be non-null because save is always called on it; a null monitor is replaced
	 * with a no-op one.
	 */
	public IProject createMPProject(IProject newProject, IProgressMonitor monitor, IMakeInfo fMakeInfo, IAddVariant variant, boolean isConversion) throws CoreException {
		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		
		monitor.beginTask("QNX Project Epilogue", 1); //$NON-NLS-1$

		if (!newProject.hasNature(QNXProjectNature.getMPNatureId())) {
			// Adds the nature only when missing, so calling this on an already converted project
			// does not add it twice.
			QNXProjectNature.addMPNature(newProject, new SubProgressMonitor(monitor, 1));
		}


		if (variant != null) {
			// Runs before save, so whatever the variant changes in fMakeInfo is part of what gets
			// saved.
			variant.create(fMakeInfo, isConversion);
		}

		fMakeInfo.save(newProject);

		// Setup build targets
		IMakeBuilderInfo makeBuilderInfo = MakeCorePlugin.createBuildInfo(newProject, QNXProjectNature.getBuilderID());
		// Clears all targets, adds build, clean and rebuild from the builder info, then restores
		// the removed targets whose names are not taken in their container. A removed target named
		// build therefore gives way to the new one.
		IMakeTarget[] removedTargets = removeTargets(newProject);
		addTargetToProject(newProject, "build", makeBuilderInfo.getIncrementalBuildTarget());
		addTargetToProject(newProject, "clean", "clean");
		addTargetToProject(newProject, "rebuild", makeBuilderInfo.getFullBuildTarget());
		recreateTargets(newProject, removedTargets);
		
		return newProject;
	}

	// IQdeBuildInfo cache
	public IQdeBuildInfo getBuildInfo(IContainer container) {
		// On a miss, a project gets its default config through the IMakeInfo adapter, and any
		// other container gets a null config.
		IQdeBuildInfo buildInfo = (IQdeBuildInfo) qdeBuildInfo.get(container);
		if (buildInfo == null) {
			BuildConfig cfg = null;
			if (container instanceof IProject) {
				IAdapterManager manager = Platform.getAdapterManager();
				IMakeInfo mkInfo = (IMakeInfo) manager.getAdapter(container, makeInfoClass == null ? (makeInfoClass = loadClass("com.alrarix.tools.ide.qde.core.IMakeInfo")) : makeInfoClass); //$NON-NLS-1$
				cfg = mkInfo.getDefaultConfig();
			}
			// If construction fails, null is returned and nothing is cached, so the next call
			// tries again; two threads missing together may each build one, and the later put
			// wins.
			try {
				buildInfo = new QdeBuildInfo(container, cfg);
				qdeBuildInfo.put(container, buildInfo);
			} catch (CoreException e) {
				buildInfo = null;
			}
		}
		return buildInfo;
	}
	
	public IBinUtilResolver getBinUtilResolver() {
		return QDEBinUtilResolver.getInstance();
	}
	
	
	public static IAddVariant getAddVariant (IProject project, IPath location, IProgressMonitor monitor) {
		return VariantManager.getDefault().getVariantGenerator (project, location, monitor);
	}


	public void resourceChanged(IResourceChangeEvent event) {
		// Only post-change deltas are handled; a null delta means nothing to walk.
		if (event.getType() != IResourceChangeEvent.POST_CHANGE) {
			return;
		}
		final IResourceDelta delta= event.getDelta();
		if (delta == null) {
			return;
		}
		IResourceDeltaVisitor visitor= new IResourceDeltaVisitor() {
			public boolean visit(IResourceDelta d) throws CoreException {
				// Project nodes are descended only when the project is open and has the QNX
				// nature, so other projects' files are never visited.
				if (d.getResource().getType() == IResource.PROJECT) {
					if (((IProject) d.getResource()).isAccessible() && ((IProject) d.getResource()).hasNature("com.alrarix.tools.ide.qde.core.qnxnature")) { //$NON-NLS-1$
						return true;
					}
					return false;
				} else {
					IResource deltaResource= d.getResource();
					if (deltaResource.getName().equals("common.mk")) { //$NON-NLS-1$
						Set containers;
						synchronized (qdeBuildInfo) {
							// Copies the keys under the map's lock so removals below neither break
							// the iteration nor need to hold the lock.
							containers = new HashSet(qdeBuildInfo.keySet());
						}
						IContainer parent = deltaResource.getParent();
						Iterator i = containers.iterator();
						while (i.hasNext()) {
							IContainer container = (IContainer)i.next();
							IContainer cc = container;
							// Walks each cached container up through its parents. With common.mk
							// in /p/src, the entries /p/src and /p/src/x are evicted but /p is
							// kept.
							while (cc != null) {
								if (cc.equals(parent)) {
									qdeBuildInfo.remove(container);
									break;
								}
								cc = cc.getParent();
							}
						}
						// Resets the project's path container and installs a fresh one, so include
						// paths are reloaded from the changed makefile.
						QDEProjectPathContainer.reset(d.getResource().getProject());						
						ICProject cProject = CoreModel.getDefault().create(deltaResource.getProject());
						CoreModel.getDefault().setPathEntryContainer(
							new ICProject[] {cProject},
							new QDEProjectPathContainer(deltaResource.getProject()), null);						
						return false;
					}
				}
				return true;
			}
		};
		try {
			// Any CoreException from the walk is dropped, so a failed visit leaves the cache as it
			// was.
			delta.accept(visitor);
		} catch (CoreException e) {
		}
	}
	
	public IMakeBuilderInfo getDefaultBuildInfo() {
		// The defaults are applied only when the stored preferences have no build command;
		// otherwise the saved settings are returned unchanged.
		IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(getPluginPreferences(), "com.alrarix.tools.ide.qde.core.cbuilder", true);
		try {
			IPath buildCommand = info.getBuildCommand();
			if (buildCommand == null || buildCommand.isEmpty()) {
				info.setBuildCommand(new Path("make"));
				info.setBuildLocation(new Path(""));
				info.setStopOnError(false);
				info.setUseDefaultBuildCmd(true);
				info.setAutoBuildEnable(false);
				info.setAutoBuildTarget("all");
				info.setIncrementalBuildEnable(true);
				info.setIncrementalBuildTarget("all");
				info.setFullBuildEnable(true);
				info.setFullBuildTarget("clean all");
				info.setCleanBuildEnable(true);
				info.setCleanBuildTarget("clean");
				info.setErrorParsers(CCorePlugin.getDefault().getAllErrorParsersIDs());
			}
		} catch (CoreException e) {
		}
		return info;				
	}

	/**
	 * Searches the whole project by name, removes only the first match, then creates the new
	 * target and adds it to the given container.
	 */
	public static void addTargetToProject(IContainer container, String targetName, String targets) throws CoreException {
		IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();
		IProject project = container.getProject();
		IMakeTarget[] existingTargets = targetManager.getTargets(project);
		if (existingTargets != null) {
			for (int i = 0; i < existingTargets.length; i++) {
				if (existingTargets[i].getName().equals(targetName)) {
					targetManager.removeTarget(existingTargets[i]);
					break;
				}
			}
		}
		IMakeTarget target = targetManager.createTarget(project, targetName, QNXProjectNature.getBuilderID());
		target.setBuildTarget(targets);
		targetManager.addTarget(container, target);
	}

	/**
	 * Does nothing when there is no target manager or no target of that name; only the first match
	 * is removed.
	 */
	public static void removeTargetFromProject(IProject project, String target) throws CoreException {
		IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();
		if (targetManager != null) {
			IMakeTarget[] targets = targetManager.getTargets(project);
			if (targets != null) {
				for (int i = 0; i < targets.length; i++) {
					if (targets[i].getName().equals(target)) {
						targetManager.removeTarget(targets[i]);
						break;
					}
				}
			}
		}
	}

	/**
	 * Returns the targets it removed so they can be recreated, or null when there is no manager or
	 * getTargets gives null.
	 */
	private static IMakeTarget[] removeTargets(IProject project) throws CoreException {
		IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();
		if (targetManager != null) {
			IMakeTarget[] targets = targetManager.getTargets(project);

			if (targets != null) {
				for (int i = 0; i < targets.length; i++) {
					targetManager.removeTarget(targets[i]);
				}
				return targets;
			}
		}
		return null;
	}

	/**
	 * Each removed target is checked against what is now in its own container.
	 */
	private static void recreateTargets(IProject project, IMakeTarget[] removedTargets) throws CoreException {
		IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();
		if (targetManager != null) {
			for (int i = 0; i < removedTargets.length ; i++ ) {
				String targetName = removedTargets[i].getName();
				IContainer container = removedTargets[i].getContainer();
				IMakeTarget[] existingTargets = targetManager.getTargets(container);
				// Breaking out of the labeled block skips the add. If clean already exists in the
				// root, the old clean is dropped and a removed custom target is re-added.
				searchExisting: {
					for (int j = 0; j < existingTargets.length; j++)
						if (existingTargets[j].getName().equals(targetName)) 
							break searchExisting;
						
					addTargetToProject(container, targetName, removedTargets[i].getBuildTarget());					
				}
			}
		}
	}

	/**
	 * Silently does nothing when no plugin instance exists.
	 */
	public static void debugLog (String message) {
		if (getDefault() == null)
			return;
		
		// hh gives a 12-hour clock without am or pm, so morning and evening times look the same.
		String outMessage = MessageFormat.format("[{0}] {1}",
			new Object[] {
				new SimpleDateFormat("hh:mm:ss SSSS").format(new Date(System.currentTimeMillis())),
				message
			});
		
		// Break up messages at width of 100 characters.
		while (outMessage.length() > 100) {
			// A 230-character line prints as two 100-character chunks, each ending in a backslash,
			// then the last 30 characters.
			String partial = outMessage.substring(0, 100);
			outMessage = outMessage.substring(100);
			System.out.println( new StringBuffer(partial).append("\\").toString());
		}
		System.out.println(outMessage);
	}
	
	/**
	 * Loads a class by name, turning a missing class into a NoClassDefFoundError.
	 */
	private static Class loadClass(String className) {
	    try {
	        // Class.forName uses this class's loader; the rethrow turns a missing class into an
	        // Error that callers do not have to declare.
	        return Class.forName(className);
	    } catch (ClassNotFoundException e) {
	        throw new NoClassDefFoundError(e.getMessage());
	    }
	}

	/**
	 * Filled lazily by the conditional expressions in start and getBuildInfo and then reused for
	 * every later lookup.
	 */
	static Class projectClass, pluginClass, makeInfoClass;
}
