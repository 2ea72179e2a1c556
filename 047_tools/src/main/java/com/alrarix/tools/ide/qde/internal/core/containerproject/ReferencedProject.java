package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QNXProjectNature;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.internal.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IAdapterManager;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/**
 * Reference to DataModel project to be used by MultiProjectBuildConfiguration
 */
public class ReferencedProject {
	private IProject fProjectReference;
	private String fProjectBuildTarget;
	private String fVariantToBuild;
	private boolean fStopOnError;
	private boolean fEnabled;

	
	/**
	 * These display strings also serve as variant values, which convertToMeaningfulString returns
	 * unchanged.
	 */
	public static final String ALL = Messages.getString("ReferencedProject.msgAll"); //$NON-NLS-1$
	public static final String ALL_ENABLED = Messages.getString("ReferencedProject.msgAllEnabled"); //$NON-NLS-1$

	/**
	 * Copies field by field. The copy shares the same IProject reference.
	 */
	public ReferencedProject(ReferencedProject ref) {
		fProjectReference = ref.fProjectReference;
		fProjectBuildTarget = ref.fProjectBuildTarget;
		fVariantToBuild = ref.fVariantToBuild;
		fStopOnError = ref.fStopOnError;
		fEnabled = ref.fEnabled;
	}
	
	/**
	 * Constructor
	 * @param p IProject object reference to the dataModel project
	 */
	public ReferencedProject(IProject p) {
		fProjectReference = p;
		setDefaultBuildTarget();
		setDefaultVariant();
		setDefaultStopOnError();

		// Newly created references start enabled.
		fEnabled = true;
	}
	
	/**
	 * @return IProject object reference to the data model project
	 */
	public IProject getProject() {
		return fProjectReference;
	}
		
	/**
	 * Constructor
	 * @param p IProject object reference to the data model project
	 * @param buildTargetName build target name 
	 */
	public ReferencedProject(IProject p, String buildTargetName) {
		// Unlike the single-argument constructor, this leaves fVariantToBuild null and fEnabled
		// false.
		fProjectReference = p;
		setProjectBuildTargetName(buildTargetName);
	}
	
	/**
	 * @return the underlying ProjectPart element name 
	 */
	public String getProjectName() {
		return (fProjectReference.exists() ? fProjectReference.getName() : "n/a");  //$NON-NLS-1$
	}
	
	/**
	 * @return name of the build target associated with the underlying ProjectPart element
	 */
	public String getProjectBuildTargetName() {
		return fProjectBuildTarget;
	}
	
	/**
	 * Sets build target associated with the ProjectPart element
	 * associated with this DataModelProjectDescription instance
	 * @param newBuildTargetName name of the build target in the 
	 * ProjectPart element
	 */
	public void setProjectBuildTargetName(String newBuildTargetName) {
		// A non-empty name that matches no make target is stored as "", which later selects the
		// default build path. Container projects keep any name, because their names are
		// configuration names, not make targets.
		if (!isContainerProject() && newBuildTargetName.length() != 0 && findMakeTarget(newBuildTargetName) == null) 
			fProjectBuildTarget = ""; //$NON-NLS-1$
		else 
			fProjectBuildTarget = newBuildTargetName;
	}
	
	/**
	 * @return array of the build targets names associated with the underlying ProjectPart element
	 */
	public String[] getProjectBuildTargetNames() {
		String[] targetNames=new String[0];
		
		try {
			// For container projects the choices are the container's configuration names instead
			// of make targets.
			if (isContainerProject()) {
				ContainerProjectBuildConfiguration[] configs = 
					ContainerProjectManager.getContainerProjectManager().getContainerConfigurations(fProjectReference);
				targetNames = new String[configs.length];
				for (int i = 0; i < configs.length; i++) 
				 targetNames[i] = configs[i].getConfigurationName();
				return targetNames;
			}

			IMakeTargetManager targetMgr = null;

			targetMgr = MakeCorePlugin.getDefault().getTargetManager();
			IMakeTarget[] makeTargets = targetMgr.getTargets(fProjectReference);
			targetNames = new String[makeTargets.length];
			for (int x = 0; x < targetNames.length; x++) {
				targetNames[x] = makeTargets[x].getName();
			}
			return targetNames;
		} catch (Exception e) {}
		return targetNames;
	}
	
		
	// Cached IMakeInfo class, resolved on first use.
	private static Class iMakeInfoClass = null;
	
	/**
	 * @return array of variant build names available for the underlying ProjectPart element
	 */
	public String[] getProjectVariantNames() {

		try {
			// Projects without this nature, or without an IMakeInfo adapter, report no variants.
			if(fProjectReference.hasNature("com.alrarix.tools.ide.qde.core.qnxnature")) { //$NON-NLS-1$
				IAdapterManager bMgr = Platform.getAdapterManager();
				// The class is looked up once and cached. A missing class surfaces as
				// NoClassDefFoundError, which the CoreException handler below does not catch.
				IMakeInfo mkInfo = (IMakeInfo)bMgr.getAdapter(fProjectReference, iMakeInfoClass != null ? iMakeInfoClass : (iMakeInfoClass = getClassForName( "com.alrarix.tools.ide.qde.core.IMakeInfo"))); //$NON-NLS-1$
				if (mkInfo != null) {
					BuildConfig bConfigs[] = mkInfo.getBuildConfigs();
					String[] variants = new String[bConfigs.length];
					for (int x = 0; x < bConfigs.length; x++) {
						variants[x] = bConfigs[x].getMacroKey();
					}
					return variants;
				}
			 }
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return new String[0];
	}
	

	/**
	 * Utility method to return IMakeTarget object associated with the underlying ProjectPart element
	 * @param targetName target name to use for search
	 * @return IMakeTarget instance, or null if target with the given name can not be found
	 */
	private IMakeTarget findMakeTarget(String targetName) {
		IMakeTarget ret = null;
		
		if (targetName == null) return ret;
		
		IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();
		String[] targetNames = new String[0];
		
		try {
			IMakeTarget[] makeTargets = targetManager.getTargets(fProjectReference);
			for (int i = 0; i < makeTargets.length; i++) {
				// Names match ignoring case, and the first match wins. A null name, no match or an
				// exception all give null.
				if (targetName.equalsIgnoreCase(makeTargets[i].getName())) {
					ret = makeTargets[i];
					break;
				}
			}
		} catch (Exception e2) {}
		return ret;
	}
	

	public boolean isFStopOnError() {
		return fStopOnError;
	}
	public String getFVariantToBuild() {
		return fVariantToBuild;
	}
	public void setFStopOnError(boolean stopOnError) {
		fStopOnError = stopOnError;
	}
	public void setFVariantToBuild(String variantToBuild) {
		fVariantToBuild = variantToBuild;
	}
		
	public boolean isFEnabled() {
		return fEnabled;
	}
	
	public void setFEnabled(boolean enabled) {
		fEnabled = enabled;
	}
	
	/**
	 * Sets default build target
	 */
	private void setDefaultBuildTarget()
	{
		// The first target using the default build command is preferred, then the first target of
		// any kind. With no targets or on an exception, "" is kept.
		IMakeTargetManager targetManager = MakeCorePlugin.getDefault().getTargetManager();
		
		fProjectBuildTarget ="";  //$NON-NLS-1$
		String[] targetNames = new String[0];
		try {
			IMakeTarget[] makeTargets = targetManager.getTargets(fProjectReference);
			for (int i = 0; i < makeTargets.length; i++) {
				if (makeTargets[i].isDefaultBuildCmd()) {
					fProjectBuildTarget = makeTargets[i].getName();
					return;
				}
			}
			if (makeTargets.length > 0)
					fProjectBuildTarget = makeTargets[0].getName();			
		} catch (Exception e2) {}

	}
	
	
	/**
	 * Sets default build variant name
	 */
	private void setDefaultVariant() {
		fVariantToBuild = ""; //$NON-NLS-1$
	}
	
	/**
	 * Sets default value for stopOnError parameter
	 */
	private void setDefaultStopOnError() {
		fStopOnError = false;
	}

	
	/**
	 * Builds a DataModel project. The project is built using the information set in this instance
	 * of ContainerBuildProjectData. The build options, specified in this instance override the options
	 * specified in the dataModel project
	 *  
	 * @param monitor progress monitor 
	 * @return Status of the project build
	 */
	public IStatus buildProject(IProgressMonitor monitor) {
		IStatus status = new Status(IStatus.OK, "com.alrarix.tools.ide.qde.core", IStatus.OK, "OK", null); //$NON-NLS-1$ //$NON-NLS-2$
		// Routing depends on the stored target name. If it names a make target of the project,
		// only that target is built. Otherwise, including when the name is empty, a container
		// project delegates to a container configuration and any other project runs every builder
		// in its build spec.
		IMakeTarget projectMakeTarget = findMakeTarget(fProjectBuildTarget);
		// This sub-monitor takes one tick of the caller's monitor for the whole project build.
		SubProgressMonitor subMonitor = new SubProgressMonitor(monitor,1);

		if (projectMakeTarget == null) {    
			try {
				if (isContainerProject())
				{ 	// DataModel project is a Multiproject build simply invoke its build()		
					ContainerProjectBuildConfiguration multiProjectBuildConfiguration;
					String containerBuildConfigurationName = getProjectBuildTargetName();
					
					ContainerProjectManager configManager = ContainerProjectManager.getContainerProjectManager();
					// An empty name means no particular configuration was chosen, so the
					// container's default configuration is built.
					if (containerBuildConfigurationName.length() > 0) { // specific target name requested, try to find a matching target name
						multiProjectBuildConfiguration = configManager.getConfiguration(fProjectReference,containerBuildConfigurationName);
					} else { // it seems a default build target request, so get the default multi config 
						multiProjectBuildConfiguration = configManager.getDefaultContainerConfiguration(fProjectReference);
					}
					
					if (multiProjectBuildConfiguration != null)
					{
						status = multiProjectBuildConfiguration.buildProjects(subMonitor);
						subMonitor.done();
					} else 
						status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ReferencedProject.msgErrDescr_2"), null); //$NON-NLS-1$ //$NON-NLS-2$
				} else {
					// Only the value do_build selects an incremental build. An unset or any other
					// value gives a full build.
					String prefOption = QdeCorePlugin.getDefault().getPluginPreferences().getString("com.alrarix.tools.ide.qde.core.container.defaultBuild"); //$NON-NLS-1$
					int buildType = IProject.FULL_BUILD;
					
					if ("do_build".equals(prefOption)) { //$NON-NLS-1$
						buildType = IProject.INCREMENTAL_BUILD;
					} 
					
					ICommand commands[] = fProjectReference.getDescription().getBuildSpec();
					if (commands != null) {	
						for (int x = 0; x < commands.length; x++) {
							// The command arguments are copied into a new map so build_variant can
							// be added and build_return_code read back from it.
							Map infoMap = new HashMap(commands[x].getArguments());
							if (getFVariantToBuild() != null && getFVariantToBuild().length() > 0) {
								infoMap.put("build_variant",getFVariantToBuild()); //$NON-NLS-1$
							}	
							
							fProjectReference.build(buildType,commands[x].getBuilderName(), infoMap, subMonitor);
							
							IStatus builderStatus = (IStatus)infoMap.get("build_return_code");  //$NON-NLS-1$
							
							if (builderStatus != null) 
								status = builderStatus;
							else 
								if (!isBuildOK()) 
									status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", IStatus.OK, Messages.getString("ReferencedProject.msgerrDescr_3"), null); //$NON-NLS-1$ //$NON-NLS-2$
								
							// The first builder that does not return OK stops the remaining
							// builders.
							if (!status.isOK())
								break;
						}
					}
				}
			} catch (Exception e) {
				// Cancellation is not rethrown. It is returned as an error status with its own
				// message, and other exceptions with no message get a placeholder text.
				if (!(e instanceof OperationCanceledException)) 
					status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, e.getMessage()==null ? Messages.getString("ReferencedProject.msgUndefined") : e.getMessage(), e); //$NON-NLS-1$ //$NON-NLS-2$
				else 
					status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, Messages.getString("ReferencedProject.msgCancelled"), e); //$NON-NLS-1$ //$NON-NLS-2$
			}
		} else // associated build config is truly a make type of project
		try {
			if (!build(subMonitor,projectMakeTarget))
				status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", //$NON-NLS-1$
						-1, Messages.getString("ReferencedProject.msgerrDescr_3"), null); //$NON-NLS-1$
		} catch (Exception e) {
			// The message may be null here, since no placeholder is substituted on this path.
			status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1, e.getMessage(), e); //$NON-NLS-1$
		}
		subMonitor.done();
		return status;				
	}

	/**
	 * @return string representation of the underlying data model project
	 */
	public String toString() {
		return getProjectName() + Messages.getString("ReferencedProject.toString") + getProjectBuildTargetName(); //$NON-NLS-1$
	}

	/**
	 * @return returns true if the given IProject object corresponds to the container project, false otherwise
	 */
	public static boolean isContainerProject(IProject p) {
		return isProjectHasNature(p, ContainerProjectNature.NATURE_ID);
	}
	
	/**
	 * @return returns true if the given IProject object corresponds to a QNX project, false otherwise
	 */
	public static boolean isQNXProject(IProject p) {
		return isProjectHasNature(p, QNXProjectNature.getMPNatureId());
	}
	
	/**
	 * A project that does not exist, or whose nature check throws, is reported as not having the
	 * nature.
	 */
	private static boolean isProjectHasNature(IProject p, String natureId) {
		try { 
			return (p.exists() ? p.hasNature(natureId) : false); 
		} 
		catch (CoreException e) { 
			e.printStackTrace();	
			return false;
		}
	}
	
	/**
	 * @return returns true if the underlying data model project is a container project, false otherwise
	 */
	public boolean isContainerProject() {
		return isContainerProject(fProjectReference);
	}
	
	/**
	 * @return returns true if the underlying data model project is a QNX project, false otherwise
	 */
	public boolean isQNXProject() {
		return isQNXProject(fProjectReference);
	}
	
	/**
	 * Invoke a build for multiprojects.
	 * @param monitor progress monitor
	 * @param mkTarget make target to build
	 * @return true if the build was successful. false otherwise
	 */
	private boolean build(IProgressMonitor monitor, IMakeTarget mkTarget) throws CoreException {
		boolean result = false;
		
		String builderId = MakeCorePlugin.getDefault().getTargetManager().
						getBuilderID(mkTarget.getTargetBuilderID());		
		Map infoMap = new HashMap();		
		// The builder info is created over infoMap, so the setters below fill the same argument
		// map that is passed to build.
		IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(infoMap,builderId);
	
		if (mkTarget.getBuildArguments() != null) {
			info.setBuildArguments(mkTarget.getBuildArguments());
		}
		if (mkTarget.getBuildCommand() != null) {
			info.setBuildCommand(mkTarget.getBuildCommand());
		}
		info.setUseDefaultBuildCmd(mkTarget.isDefaultBuildCmd());
		info.setStopOnError(mkTarget.isStopOnError());
		info.setFullBuildEnable(true);
		info.setFullBuildTarget(mkTarget.getBuildTarget());
		if (mkTarget.getContainer() != null) {
			info.setBuildLocation(mkTarget.getContainer().getFullPath());
		}
        
		// The make target carries no error parsers, so they are taken from the project's own
		// builder settings.
		IMakeBuilderInfo projectInfo = MakeCorePlugin.createBuildInfo(fProjectReference,builderId);
		info.setErrorParsers(projectInfo.getErrorParsers());

		if (getFVariantToBuild().length() > 0) {
			infoMap.put("build_variant",getFVariantToBuild()); //$NON-NLS-1$
		}	
			
		// Always a full build, because the settings above enable only the full build target.
		fProjectReference.build(IProject.FULL_BUILD,builderId,infoMap,monitor);
	    
		// fall back to the problem markers when the builder reports no status
		IStatus builderStatus = (IStatus)infoMap.get("build_return_code");  //$NON-NLS-1$
		if (builderStatus != null) 
			result = builderStatus.isOK();
		else {
			result = isBuildOK();
		}
		return result;
	}
	
	
	private boolean isBuildOK() throws CoreException {
		boolean result = true;
		// DEPTH_ZERO checks only markers on the project resource itself, not on its files. Any
		// marker of error severity fails the build.
		IMarker[] markers = fProjectReference.findMarkers(IMarker.PROBLEM, true,
				IResource.DEPTH_ZERO);
		if (markers != null) {
			for (int imark = 0; imark < markers.length; imark++) {
				Object attr = markers[imark].getAttribute(IMarker.SEVERITY);
				if (attr instanceof Integer
						&& ((Integer) attr).intValue() == IMarker.SEVERITY_ERROR) {
					result = false;
					break;
				}
			}
		}
		return result;
	}
	
	/**
	 * Utility method to convert build variant specification to a more user-friendly description
	 * @param buildVariant build variant name, or a special wild-card combination
	 * @return a user-friendly description of the build variant string
	 */
	static public String convertToMeaningfulString(String buildVariant) {
		// Null or empty means all enabled variants, and "*" means all variants. Values that are
		// already display strings pass through unchanged.
		if (buildVariant == null || buildVariant.length() == 0) return ALL_ENABLED;
		
		if (ALL.equals(buildVariant) || ALL_ENABLED.equals(buildVariant)) {
			return buildVariant;
		} else
		if ("*".equals(buildVariant)) { //$NON-NLS-1$
			return ALL;
		}
		
		String result = ""; //$NON-NLS-1$
		final String WILDCARD ="*"; //$NON-NLS-1$ 
		BuildConfig bf = new BuildConfig(buildVariant);
		String specComponent = bf.getOs();
		
		if (WILDCARD != specComponent) result = specComponent+'/';
				
		specComponent = bf.getPlatform();
		if (WILDCARD != specComponent) result += specComponent +'/';

		specComponent = bf.getVariant();
		if (WILDCARD != specComponent) {
			String fullVariantName = specComponent;
			
			// The variant codes "g" and "r" are shown as the debug and release texts. Other codes
			// are shown as they are.
			if ("g".equals(specComponent)) { //$NON-NLS-1$
				fullVariantName = Messages.getString("ReferencedProject.debugText"); //$NON-NLS-1$
			} else if ("r".equals(specComponent)) { //$NON-NLS-1$
				fullVariantName = Messages.getString("ReferencedProject.releaseText"); //$NON-NLS-1$
			} 
			result += fullVariantName;
		}
		return result;
	}

	/**
	 * Compute the relative location of the data model project with the provided container project.
	 * 
	 * @param containerProject using this multi project
	 * @return the relative project location using the eclipse notation (e.g. "../../mydir/myproject")
	 * or the absolute location string if they are not located on a same device.
	 */
	public String getContainerRelativeLocation(IProject containerProject) {
		// A project on another device cannot be reached relatively, so its absolute OS path is
		// returned.
		IPath containerLocation = containerProject.getLocation();
		IPath mpLocation = getProject().getLocation();
		if (containerLocation.getDevice() != null && !containerLocation.getDevice().equals(mpLocation.getDevice()) ) {
			// project located on different device. Use absolute path
			return mpLocation.toOSString();
		}
		IPath relativePath = null;
		String devicelessPath = null;

		// At the first container segment that differs, one "../" is started, and another is added
		// for each container segment after it. For example, container /ws/a/c and project /ws/b/p
		// first differ at segment 1, which gives "../../b/p".
		for (int i=0; i<containerLocation.segmentCount(); i++) {
			if (relativePath != null) {
				relativePath = relativePath.append("../"); //$NON-NLS-1$
			} else {
				String containerProjectSegment = containerLocation.segment(i);
				String mpSegment = mpLocation.segment(i);
				if (!containerProjectSegment.equals(mpSegment)) {
					relativePath = new Path ("../"); //$NON-NLS-1$
					devicelessPath = mpLocation.removeFirstSegments(i).toString();
					// The remainder keeps the device, so a leading drive prefix such as "C:" is
					// stripped.
					if (devicelessPath.length() > 1 && ':' == devicelessPath.charAt(1)) devicelessPath = devicelessPath.substring(2);
				}
			}
		}
		
		// If no container segment differs, for example when the project lies inside the container,
		// the absolute project location is returned.
		if (relativePath == null) return mpLocation.toString();		
		return relativePath.append(devicelessPath).toString();
	}
	
	/**
	 * Turns a missing class into an Error, so callers need no checked exception handling.
	 */
	private static Class getClassForName(String className) {
		try {
			return Class.forName(className);
		} catch (ClassNotFoundException e) {
			throw new NoClassDefFoundError(e.getMessage());
		}
	}

}
