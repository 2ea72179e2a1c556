package com.alrarix.tools.ide.qde.core;

import com.alrarix.tools.ide.qde.core.internal.AsynchronousResourceChangeProcessor;
import com.alrarix.tools.ide.qde.core.internal.MakeInfoAdapterFactory;
import com.alrarix.tools.ide.qde.core.internal.Messages;
import com.alrarix.tools.ide.qde.core.internal.QDEBinUtilResolver;
import com.alrarix.tools.ide.qde.core.internal.QDEBuildInfoProvider;
import com.alrarix.tools.ide.qde.core.internal.VariantManager;
import com.alrarix.tools.ide.qde.core.internal.builder.QDEDependencyChecking;
import com.alrarix.tools.ide.qde.internal.core.containerproject.ContainerProjectManager;
import com.alrarix.tools.utils.IMessageDisplayService;
import com.alrarix.tools.utils.IMessageDisplayServiceProvider;

import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IMarkerDelta;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IResourceChangeEvent;
import org.eclipse.core.resources.IResourceChangeListener;
import org.eclipse.core.resources.IResourceDelta;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.resources.WorkspaceJob;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdaptable;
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
import org.eclipse.ui.IWorkingSet;
import org.eclipse.ui.IWorkingSetManager;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

/**
 * The core plugin class for QDE
 */
public class QdeCorePlugin extends Plugin implements IResourceChangeListener {
    private static QdeCorePlugin   plugin;				//The singleton for the core plugin

	private QDEBuildInfoProvider buildInfoProvider; 		//Build information provider

    public static final String PLUGIN_ID = "com.alrarix.tools.ide.qde.core"; //the plugin id
    public static final String STORAGE_ID = PLUGIN_ID + ".settings"; //The storage id

    private MakeInfoAdapterFactory 	factory; 			//The adapter factory for getting make info from qnx projects

    /**
     * Static, so the last registration replaces any earlier one.
     */
    private static IMessageDisplayServiceProvider fMessageServiceProvider;   // extension point contribution

    private static ICBuildConsoleManipulator fConsoleManipulator;

    /**
     * When set, newly added container projects are not queued for updates.
     */
    private static boolean ignoreAddContainerProject = false;
    

  /**
   * The specific C/C++ Problem Marker for our QNX Project nature.
   */
    public static final String qnxSpecificErrorMarkerId = "com.alrarix.tools.ide.qde.core.qnxSpecificProblem";

    /**
     * Job ID for processing change in resource delta
     */
    private final static String RESOURCE_CHANGE_PROCESSING_JOB_ID = "resource_changed_processing";

    /**
     * Indicates whether to show debugging info for dependency checking
     */
    public static final boolean DEBUG_DEP_CHECK = "true".equalsIgnoreCase( Platform.getDebugOption(PLUGIN_ID + "/debug/dependencies")); //$NON-NLS-1$ //$NON-NLS-2$

	/**
	 * show / hide report infomation
	 */
	public static final boolean DEBUG_WS_OP = "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/debug/ws_operation"));
	/**
	 * Debug options are read once, when the class loads.
	 */
	public static final boolean DEBUG_MAKE_BUILDER = "true".equalsIgnoreCase(Platform.getDebugOption(PLUGIN_ID + "/debug/ws_make_build"));

	/**
	 * Asynchronous processor of wsContainersProcessor. This processor relies on container projects being added.
	 */
	private static final AsynchronousResourceChangeProcessor<IProject> wsContainersProcessor = new AsynchronousResourceChangeProcessor<IProject>("Updating container projects", "container_resource_changed_processing") {
		@Override
		public IStatus execute(IProject element) throws CoreException {
			if (DEBUG_WS_OP)
				System.out.println("Process " + element.getName());
			
			try {
				// No progress monitor is passed.
				ContainerProjectManager.updateContainerProject(element, null);
			} catch (Exception e) {
				// The exception is attached to the returned error status.
				return new Status(IStatus.ERROR, PLUGIN_ID, "Update container projects", e);
			}
			
			return Status.OK_STATUS;
		};
	};

	/**
	 * Asynchronous processor of wsMarkersProcessor. This processor relies on IMarkers changes in resource delta.
	 */
	private static final AsynchronousResourceChangeProcessor<IProject> wsMarkersProcessor = new AsynchronousResourceChangeProcessor<IProject>("Updating QNX C/C++ Project problem markers", "markers_resource_changed_processing") {
		@Override
		public IStatus execute(IProject element) throws CoreException {
			if (DEBUG_WS_OP)
				System.out.println("Process " + element.getName());
			
			// Only schedules marker work, and returns before the markers change.
			updateErrorMarkers(element);
			
			return Status.OK_STATUS;
		};
	};
	
	/**
	 * Asynchronous processor of wsQCCMakeProjectsProcessor. This processor relies on .cproject changes in QCC Makefile projects  in resource delta.
	 */
	private static final AsynchronousResourceChangeProcessor<IProject> wsQCCMakeProjectsProcessor = new AsynchronousResourceChangeProcessor<IProject>("Processing QCC makefile project changes", "qccMake_resource_changed_processing") {
		@Override
		public IStatus execute(IProject element) throws CoreException {
			if (DEBUG_WS_OP)
				System.out.println("Process " + element.getName());
			
			QDEDependencyChecking.recache(element);
			
			return Status.OK_STATUS;
		};
	};
	
	/**
	 * Constructor - creates a new QDE plugin
	 */
	public QdeCorePlugin() {
		// Registered at construction, before start, so events can arrive before the adapters are
		// registered.
		plugin = this;
		buildInfoProvider = new QDEBuildInfoProvider();
		getWorkspace().addResourceChangeListener(this);
	}


	/**
	 * Returns the QDE Core Plugin
	 * @return QDE core plugin
	 */
	public static QdeCorePlugin getDefault(){
		return plugin;
	}


	/**
	 * Returns the workspace
	 * @return the active workspace
	 */
	public static IWorkspace getWorkspace() {
		return ResourcesPlugin.getWorkspace();
	}

	/**
	 * Logs an error to the QDE core plugin's error log
	 *	@param status status to log
	 */
	public static void log( IStatus status ) {
		// Requires the plugin instance, since getDefault() is null before construction.
		getDefault().getLog().log( status );
	}


	/**
	 * Logs an error to the QDE core plugin's error log.
 	 *  @param t A throwable which is logged with this status
 	 *  @param extraMsg An additional message to be logged with this status
	 */
	public static void log(Throwable t, String extraMsg) {
    	log( status(IStatus.ERROR, extraMsg, t));
	}


	/**
	 * Returns a status object configured for this plugin.
	 * @param severity the severity for the status
	 * @param message the status message
	 * @param e exception that caused the status, possibly null
	 * @return newly created status for this plugin
	 */
	public static IStatus status(int severity, String message, Throwable e) {
		// Every status from this plugin carries code -1.
		return new Status(severity, PLUGIN_ID, -1, message, e);
	}

	/**
	 * Logs an error to the QDE core plugin's error log
	 *  @param t A throwable which is logged with this status
	 *  @see Status
	 */
	public static void log(Throwable t) {
		log(t, "Error");
	}

	/**
	 * This read the adapters declared in the plug-in, and is called when an
	 * instance of the plug-in is created.
	 */
	public void  start(BundleContext context) throws Exception {

		// The super call runs first, so the bundle is started before adapters are registered.
		super.start(context);
		IAdapterManager mgr = Platform.getAdapterManager();
	    factory = new MakeInfoAdapterFactory();
		mgr.registerAdapters(factory, IProject.class);
		// The same factory serves both IProject and the plugin itself as adaptables.
		mgr.registerAdapters(factory, QdeCorePlugin.class);

		// check projects on workspace startup
		ContainerProjectManager.updateWorkspace();
		
	}

	/**
	 * Unregisters the adapters and disposes the build information provider
	 * when the plug-in is stopped.
	 */
	public void  stop(BundleContext context) throws Exception {

		getWorkspace().removeResourceChangeListener(this);
		IAdapterManager mgr = Platform.getAdapterManager();
	  // Adapters are unregistered before the provider is disposed, and super.stop runs last.
	  mgr.unregisterAdapters(factory);

		//Cache nothing
		buildInfoProvider.dispose();

		super.stop(context);
	}

	public static String getUniqueIdentifier() {
		// Falls back to the constant id before the plugin instance exists.
		if (getDefault() == null) {
			return PLUGIN_ID; //$NON-NLS-1$
		}
		return getDefault().getBundle().getSymbolicName();
	}

	/**
	 * Creates required objects and natures for a QNX multi-platform project.
	 * Must be executed inside a call to IWorkspace.run()
	 * @param newProject the new project handle to add the QNX C project nature to
	 * @param monitor progress monitor
	 * @param fMakeInfo the information about the project including operating system targets
	 */
	public IProject createMPProject( IProject newProject,
									 IProgressMonitor monitor,
									 IMakeInfo fMakeInfo,
									 IAddVariant variant,
									 boolean isConversion)
									 throws CoreException {

		if (monitor == null) {
			monitor = new NullProgressMonitor();
		}
		monitor.beginTask("QNX Project Epilogue", 1);
        // The nature is only added when missing, so repeated calls do not add it twice. The single
        // work unit is only consumed on that path.
        if ( !newProject.hasNature(QNXProjectNature.getMPNatureId())) {
            QNXProjectNature.addMPNature(newProject, new SubProgressMonitor(monitor, 1)) ;
        }

        if (variant != null) {
        	// The variant works on fMakeInfo before it is saved.
        	variant.create(fMakeInfo, isConversion);
        }
        fMakeInfo.save(newProject);

        //Make sure build info is created
		IMakeBuilderInfo makeBuilderInfo =				//Just use the default builder info
			MakeCorePlugin.createBuildInfo(newProject,
										   QNXProjectNature.getBuilderID());
		// Every existing target is removed here and kept, so user targets can be restored after
		// the three standard ones are written.
		IMakeTarget[] removedTargets =  removeTargets(newProject);


        addTargetToProject(newProject, "build", makeBuilderInfo.getIncrementalBuildTarget());
        addTargetToProject(newProject, "clean", makeBuilderInfo.getCleanBuildTarget());
        // Example: with an incremental target "all" and a clean target "clean", rebuild runs
        // "clean all", cleaning first.
        addTargetToProject(newProject, "rebuild", makeBuilderInfo.getCleanBuildTarget() + ' ' + makeBuilderInfo.getIncrementalBuildTarget());

        // Only targets whose names are now missing are re-added, so the new build, clean and
        // rebuild definitions win over older ones with the same name.
        recreateTargets(newProject, removedTargets );

        return newProject;
	}


	/**
	 * Get the build information about a project.
	 * @param project Project to look up the build information for.
	 */
	public IQdeBuildInfo getBuildInfo(IContainer project) {
		return buildInfoProvider.getBuildInfo(project) ;
	}

	/**
	 * Get the build information about a project.
	 * @param project Container (folder) to look up the build information for.
	 * @param defaultConfig The default build config.
	 */
	public IQdeBuildInfo getBuildInfo(IContainer project, BuildConfig defaultConfig ) {
		return buildInfoProvider.getBuildInfo(project, defaultConfig );
	}


    /**
     * Returns the binary utility resolver for the plugin.
     * @return Binary resolver used to launch program binaries.
     */
    public IBinUtilResolver getBinUtilResolver(){
        return QDEBinUtilResolver.getInstance();
    }


    public static IAddVariant getAddVariant(IProject newProject, IPath targetPathParam, IProgressMonitor monitor){
        return VariantManager.getDefault().getVariantGenerator(newProject, targetPathParam, monitor);
    }

	/**
	 * Returns the default build info for QNX projects
	 * @return default build info
	 */
     public IMakeBuilderInfo getDefaultBuildInfo() {
		final boolean USE_BUILD_PROPS = true;
		IMakeBuilderInfo info  =
			MakeCorePlugin.createBuildInfo(
				getPluginPreferences(),
				"com.alrarix.tools.ide.qde.core.cbuilder",
				USE_BUILD_PROPS);
		return info;
	}

    /**
     * Adds a target to a give project.If a targetNmae was existing in the specified project
     * it will be oversaved.
     *
     * @param container the build container to get the project from
     * @param targetName the target name
     * @param targetBuild the program name to call
     */
    public static void addTargetToProject(IContainer container, String targetName, String targetBuild) throws CoreException {
        IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();
        IProject project = container.getProject();
        int index;
        // Only the first target with this name is removed. Any later duplicate stays beside the
        // new one.
        IMakeTarget[] targets =targetManager.getTargets(project);
        if(targets !=null){
            for(index=0; index<targets.length;index++){
                if(targets[index].getName().equals(targetName)){
                    targetManager.removeTarget(targets[index]);
                    break;
                }
            }
        }
        // The target is always created with the QNX builder id, including targets recreated from
        // another builder.
        IMakeTarget buildTarget = targetManager.createTarget(project,targetName,QNXProjectNature.getBuilderID());
        buildTarget.setBuildAttribute(IMakeTarget.BUILD_TARGET, targetBuild);
        // Added to the given container, so a folder gets its own target rather than a
        // project-level one.
        targetManager.addTarget(container,buildTarget);
    }

    // Removes the first target with the given name from the project
    public static void removeTargetFromProject(IProject project, String targetName) throws CoreException {
        IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();
        if(targetManager != null) {
            IMakeTarget[] targets = targetManager.getTargets(project);
            if(targets !=null){
                for(int i=0; i<targets.length;i++){
                    if(targets[i].getName().equals(targetName)){
                        targetManager.removeTarget(targets[i]);
                        return;
                    }
                }
            }
        }
    }

    private static IMakeTarget[] removeTargets(IProject project ) throws CoreException {
        IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();

        if(targetManager != null) {
            IMakeTarget[] targets = targetManager.getTargets(project);
            if(targets !=null){
                for(int i=0; i<targets.length;i++){
                    targetManager.removeTarget(targets[i]);
                }
                // The removed targets are returned for recreateTargets. The result is null when
                // there is no target manager.
                return targets;
            }
            return targets;

        }
        return null;
    }

    private static void recreateTargets(IProject project, IMakeTarget[] targets ) throws CoreException {
        IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();
        if(targetManager == null) {
            return;
        }
        int i,goodTargetIndx;

        for(i=0; i< targets.length; i++){

            String name = targets[i].getName();
            IContainer container = targets[i].getContainer();

            // Looks for the name in the target's own container, not the project root.
            IMakeTarget[] allTargets = targetManager.getTargets(container);

            // check whether the target is already created
            for(goodTargetIndx = 0; goodTargetIndx<allTargets.length;goodTargetIndx++){
              if(allTargets[goodTargetIndx].getName().equals(name)){
                  break;
              }
            }
            if(goodTargetIndx >= allTargets.length){
                // A target without a build attribute is recreated as "all".
                String attr = targets[i].getBuildAttribute(IMakeTarget.BUILD_TARGET, "all");

                        addTargetToProject(container,name,attr);
            }
        }

    }

    public static void debugLog(String message) {
    	
    	// Prints nothing until the plugin instance exists.
    	if (QdeCorePlugin.getDefault() == null)
    		return;
    	
    	// The timestamp uses a 12-hour clock without an AM/PM marker.
    	String message2debug = MessageFormat.format("[{0}] {1}", new Object[] {
    		new SimpleDateFormat("hh:mm:ss SSSS").format(new Date(System.currentTimeMillis())),
    		message});
    	
    	// Splits output into 100-character lines, each continued line ending in a backslash. A
    	// 250-character message prints as 100, 100 and 50 characters.
    	while(message2debug.length() > 100) {
    		String m_m2d = message2debug.substring(0, 100);
    		message2debug = message2debug.substring(100);
    		
    		System.out.println(m_m2d + "\\");
    	}
    	System.out.println(message2debug);
    }
    
    public void resourceChanged(IResourceChangeEvent event) {
    	
		if (event.getType() == IResourceChangeEvent.PRE_DELETE) {
			IResource r = event.getResource();
			if (r instanceof IProject) {
				IProject p = (IProject)r;
				try {
					// Working sets are cleaned up only for projects with the system builder
					// nature. A failed nature query skips the cleanup.
					if (p.hasNature("com.alrarix.tools.ide.builder.ui.QNXSystemBuilderNature"))
						;
					else
						return;
				} catch (CoreException e) {
					return;
				}
				
				IWorkingSetManager manager = PlatformUI.getWorkbench().getWorkingSetManager();
				
				IWorkingSet[] wSets = manager.getWorkingSets();
				for(IWorkingSet ws : wSets) {
					IAdaptable[] elements = ws.getElements();
					for(IAdaptable element : elements) {
						IProject prj = element.getAdapter(IProject.class);
						// Compares by identity. Only the first working set holding the project is
						// removed, and any other working sets keep it.
						if (prj == r) {
							manager.removeWorkingSet(ws);
							return;
						}
					}
				}
			}
		} else if (event.getType() == IResourceChangeEvent.POST_CHANGE) {
	    	IResource r = event.getDelta().getResource();
	    	
	    	// Projects are found only among the direct children of a workspace-root delta.
	    	if (r == null || r.getType() != IResource.ROOT)
	    		return;

	    	for(IResourceDelta childDelta : event.getDelta().getAffectedChildren()) {
	    		IResource child = childDelta.getResource();
	    		if (child.getType() == IResource.PROJECT) {
	    			IProject project = (IProject) child;
	    			
					// Marker changes count only for projects that have an accessible .cproject.
					if ((IResourceDelta.CHANGED & childDelta.getKind()) != 0 &&
							(IResourceDelta.MARKERS & childDelta.getFlags()) != 0 &&
							project.getFile(".cproject").isAccessible()) {
						
						// Skip the update when the marker changes already include our own markers
						boolean bFoundMyMarkers = false;
						// Skipping deltas that include our own marker type avoids a loop, because
						// updateErrorMarkers changes those markers and so raises another
						// POST_CHANGE for the same project.
						for(IMarkerDelta mDelta : childDelta.getMarkerDeltas()) {
							if(mDelta.isSubtypeOf(qnxSpecificErrorMarkerId)) {
								bFoundMyMarkers = true;
								break;
							}
						}
						
						if (!bFoundMyMarkers) {
							wsMarkersProcessor.enqueue(project);
						}
						
						// A project whose markers changed is not also checked for addition or
						// .cproject changes in this event.
						continue;
					} 
					
					if ((IResourceDelta.ADDED & childDelta.getKind()) != 0) {
						// update the container project only on its creation
						try {
							// Container projects are updated only when first added, and not while
							// the ignore flag is set.
							if (!isIgnoreWhileAddingContainerProject() && project.hasNature("com.alrarix.tools.ide.qde.core.containerProjectNature")) {
								wsContainersProcessor.enqueue(project);
							}
						} catch (CoreException e) {
						}
					} else if (QdeProjectTypeDetector.isRegularMBSQNXProject(project)) {
					
						// Enqueue only on .cproject changes
						if (childDelta.findMember(new Path(".cproject")) != null) {
							
							// Recaching happens only when .cproject is part of the delta.
							wsQCCMakeProjectsProcessor.enqueue(project);
						}
					}
				} 
	    		
	    	} // for(project's delta) 
	
		} // if POST_CHANGE 
	}

	public static void updateErrorMarkers(IProject p) throws CoreException{

    	// Container projects and projects without the QNX nature never get these markers.
    	if (p.hasNature("com.alrarix.tools.ide.qde.core.containerProjectNature"))
    		return;
    	else if (!p.hasNature("com.alrarix.tools.ide.qde.core.qnxnature"))
    		return; 
    	
        // Looks only for this exact marker type, and only on the project itself, not its members.
        final IMarker[] markers = p.findMarkers(qnxSpecificErrorMarkerId, false,0);
        
        IMakeInfo mkInfo = p.getAdapter(IMakeInfo.class);
        if (mkInfo == null)
        	return;
        
		final boolean bNoActivePlatforms = mkInfo.getActivePlatforms().length == 0;

		// A job is scheduled only when there are markers to delete or a warning to add.
		if ( (markers.length > 0) || bNoActivePlatforms) {
            final IProject project = p;
            // Markers are changed in a workspace job rather than here, because the workspace
            // cannot be modified while resource change listeners are being notified.
            WorkspaceJob createMarkerJob = new WorkspaceJob("Create marker") {
                public IStatus runInWorkspace(IProgressMonitor monitor) throws CoreException {
                    // remove existing markers
                    for (int i=0; i < markers.length; i++){
                        // Old markers go first, so the project never holds more than one
                        // no-active-platforms warning.
                        markers[i].delete();
                    }
                    if (bNoActivePlatforms) {
                        final IMarker marker = project.createMarker(qnxSpecificErrorMarkerId);
                        marker.setAttribute(IMarker.SEVERITY, IMarker.SEVERITY_WARNING);
                        marker.setAttribute(IMarker.MESSAGE, Messages.getString("MakeInfo.NoActiveConfigsWarning"));
                    }
                    return Status.OK_STATUS;
                }
            };
            // Holds the marker rule for this project while the markers are rewritten.
            createMarkerJob.setRule(getWorkspace().getRuleFactory().markerRule(project));
            createMarkerJob.schedule();
        }
	}
	
	/**
	 * A static flag shared by all callers with no synchronisation.
	 */
	public static boolean isIgnoreWhileAddingContainerProject() {
		return ignoreAddContainerProject;
	}
	
	public static void setIgnoreAddContainerProject(boolean ignoreAddContainerProject) {
		QdeCorePlugin.ignoreAddContainerProject = ignoreAddContainerProject;
	}
    
    public static void registerMessageDisplayServiceFactory(IMessageDisplayServiceProvider serviceProvider) {
        fMessageServiceProvider = serviceProvider;
    }
    
    public IMessageDisplayService getMessageService() {
        if (fMessageServiceProvider != null) {
            return fMessageServiceProvider.getMessageService();
        }
        // Null when no provider has been registered.
        return null;
    }
    
    public static void registerBuildConsoleManipulator(ICBuildConsoleManipulator buildConsoleManipulator) {
        fConsoleManipulator = buildConsoleManipulator;
    }
    
    public static void unregisterBuildConsoleManipulator() {
        fConsoleManipulator = null;
    }
    
    public ICBuildConsoleManipulator getBuildConsoleManipulator() {
        return fConsoleManipulator;
    }

}
