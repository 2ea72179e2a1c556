/*
 * Wraps a workspace make project so that a container project can build it. Target names come from
 * the CDT make target manager, with a default entry placed first. Variant names and the default
 * variant come from the project's IMakeInfo adapter, and only when the project is detected as a
 * QNX project. buildProject uses the selected make target, or else the default one; when neither
 * resolves, it runs each builder in the project's build spec instead. Both routes add an extra
 * error parser and end in the private buildProject overload, which passes a MultiStatus to the
 * builder through the "build_return_code" argument.
 */
package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.core.QdeProjectTypeDetector;
import com.alrarix.tools.ide.qde.core.internal.Messages;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.cdt.make.core.IMakeBuilderInfo;
import org.eclipse.cdt.make.core.IMakeCommonBuildInfo;
import org.eclipse.cdt.make.core.IMakeTarget;
import org.eclipse.cdt.make.core.IMakeTargetManager;
import org.eclipse.cdt.make.core.MakeCorePlugin;
import org.eclipse.core.resources.ICommand;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IncrementalProjectBuilder;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

/** Default ReferencedProject implementation
 * @see ReferencedProject
 * @see ReferencedContainerProject
 * @see ReferencedProjectsPage
 */
public class ReferencedMakeProject extends ReferencedProject {
    
	/**
	 * Filled on first call to getProjectBuildTargetNames: index 0 is CONFIG_DEFAULT and the rest
	 * are make target names in manager order.
	 */
	private String  fTargets[];
	/**
	 * Index 0 and 1 hold the "*" and "+" wildcards, followed by the build configs; it is an empty
	 * array for non-QNX projects or when no IMakeInfo adapter exists.
	 */
	protected String fVariants[];
	
	ReferencedMakeProject(ReferencedProject copyFrom) {
		super(copyFrom);
	}

	protected ReferencedMakeProject(IProject project) {
		super(project);
	}
	protected ReferencedMakeProject(IProject project, String buildTarget,
			boolean validateBuildTarget) {
		super(project, buildTarget, validateBuildTarget);
	}
	public String[] getProjectBuildTargetNames() {
		if (fTargets == null) {
			try {
				IMakeTargetManager manager = MakeCorePlugin.getDefault().getTargetManager();
				IMakeTarget targets[] = manager.getTargets(fProjectReference);
				
				// The extra slot keeps the default entry first, so make targets "all" and "clean"
				// give [CONFIG_DEFAULT, "all", "clean"].
				fTargets = new String[targets.length + 1];
				fTargets[0] = CONFIG_DEFAULT;
				for (int i = 1; i < fTargets.length; i++) {
					fTargets[i] = targets[i - 1].getName();

				}
			} catch (Exception e) {
			}
		}
		return fTargets;

	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject#getProjectVariantNames()
	 */
	public String[] getProjectVariantNames() {
		if (fVariants == null) {
			try {
				if (QdeProjectTypeDetector.isQnxProject(fProjectReference)) {
					IMakeInfo mkInfo = fProjectReference.getAdapter(IMakeInfo.class);
					if (mkInfo != null) {
						BuildConfig [] configs = mkInfo.getBuildConfigs();
						fVariants = new String[configs.length + 2];
						// These equal INTERNAL_ALL and INTERNAL_ALL_ENABLED, which
						// getNiceVariantName maps to FINE_ALL and FINE_ALL_ENABLED; configs start
						// at index 2, so three configs give an array of length 5.
						fVariants[0]="*";   // these internal values are safe to hard code because they are
						fVariants[1]="+";   // used only when the target is a QNX project 
						for(int i=0; i<configs.length; i++){
							fVariants[i+2] = configs[i].toString();
						}
					}
				}
			} catch (CoreException e) {
				e.printStackTrace();
			}
		}  
		if (fVariants == null){  //if no QNX build configs were found, return an empty array
			fVariants = new String[0];
		}
		return fVariants; 
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject#getNiceVariantName(java.lang.String)
	 */
	public String getNiceVariantName(String internalVariantName) {
		String rv;
		// The base class's convertVariantNameFromNiceToInternal matches user text against these
		// results. For QNX projects the two wildcards map to fixed display strings, and any other
		// name is parsed as a BuildConfig and rendered with toFineString.
		if (QdeProjectTypeDetector.isQnxProject(fProjectReference)) {
    		if (ReferencedProject.INTERNAL_ALL.equals(internalVariantName))	
    			rv = FINE_ALL;
    		else if (ReferencedProject.INTERNAL_ALL_ENABLED.equals(internalVariantName))
        		rv = FINE_ALL_ENABLED;
        	else {
        		BuildConfig bc = new BuildConfig(internalVariantName);
            	rv = BuildConfig.toFineString(bc);
        	}
		} else {
			rv = internalVariantName;  //no way to translate if this is not a QNX project		
		}
		return rv;
	}   
	
	/**
	 * Returns null for a null name or when the lookup throws, which buildProject reads as no
	 * target found.
	 */
	private IMakeTarget findMakeTarget(String name) {
		if (name == null)
			return null;
		IMakeTargetManager manager = MakeCorePlugin.getDefault().getTargetManager();
		try {
			return manager.findTarget(getProject(), name);
		} catch (CoreException e) {
			e.printStackTrace();
		}
		return null;
		
	}
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject#getDefaultBuildTarget()
	 */
	protected String getDefaultBuildTarget() {
		// Computed once. It prefers the first make target flagged as using the default build
		// command, else the first target. If the result is still null, the base class supplies
		// element 0 of getProjectBuildTargetNames, which is CONFIG_DEFAULT.
		if (fDefaultBuildTarget == null) {
			IMakeTargetManager manager = MakeCorePlugin.getDefault().getTargetManager();
			try {
				IMakeTarget[] makeTargets = manager.getTargets(fProjectReference);
				for (int i = 0; i < makeTargets.length; i++) {
					if (makeTargets[i].isDefaultBuildCmd()){
						fDefaultBuildTarget = makeTargets[i].getName();
						break;
					}
				}
				if (fDefaultBuildTarget == null && makeTargets.length > 0) 
					fDefaultBuildTarget = makeTargets[0].getName();
			} catch (Exception e) {
			}
			if (fDefaultBuildTarget == null || fDefaultBuildTarget.length() == 0) {
				fDefaultBuildTarget = super.getDefaultBuildTarget();
			}
		}
		return fDefaultBuildTarget;
	}


	
	/** 
	 * @see ReferencedProject.setSelectedVariant(String)
	 */
	public void setSelectedVariant(String newVariant) {
		//unlike the parent version, the variant is not validated
		// against the known variant names
		fVariantToBuild = newVariant;
		
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject#buildProject(org.eclipse.core.runtime.IProgressMonitor)
	 */
	public IStatus buildProject(IProgressMonitor monitor) {
		IMakeTarget target = null;
		IStatus rv = null;
		// The selected target is tried first, then the default; when neither names a make target,
		// the builders of the project's build spec run directly.
		target = findMakeTarget(fProjectBuildTarget);
		if (target == null)
			target = findMakeTarget(getDefaultBuildTarget());

		if (target == null) {
			try {
				// A preference value of "do_build" selects an incremental build; any other value,
				// including an unset one, gives a full build.
				String sBuildType = QdeCorePlugin.getDefault().getPluginPreferences().getString("com.alrarix.tools.ide.qde.core.container.defaultBuild");
				int nBuildType = IncrementalProjectBuilder.FULL_BUILD;
				if ("do_build".equals(sBuildType))
					nBuildType =  IncrementalProjectBuilder.INCREMENTAL_BUILD;
				ICommand[] buildCommands = fProjectReference.getDescription()
						.getBuildSpec();

				// Each builder gets 100 units of work, so three builders give 300, with each
				// SubProgressMonitor consuming its own 100.
				monitor.beginTask("Build project " + fProjectReference.getName(),buildCommands.length * 100);
				if (buildCommands != null) {
					for (int i = 0; i < buildCommands.length; i++) {
						// A copy, so adding the error parser and variant leaves the build
						// command's own argument map untouched.
						HashMap infoMap = new HashMap(buildCommands[i].getArguments());
						addGenericMakeErrorProcessing(infoMap);						

						String selectedVariant = getSelectedVariant();
						if(selectedVariant != null && selectedVariant.length() > 0){
							infoMap.put("build_variant", selectedVariant);
						}
						IStatus buildStatus = buildProject(nBuildType, buildCommands[i].getBuilderName(),
										infoMap, new SubProgressMonitor(monitor,100));
						// A plain status, or a MultiStatus with children, counts as a reported
						// result. An ERROR result stops the remaining builders, while other
						// results are kept and the last one wins. An empty MultiStatus means
						// nothing was reported, so CDT error markers decide whether to go on.
						if (buildStatus != null && (!buildStatus.isMultiStatus() || buildStatus.getChildren().length > 0))
						{
						    rv = buildStatus;
						    if (rv.getSeverity() == IStatus.ERROR)
						    	break;
						    
						}
						else if (!isBuildOK())
						    break;
						if (monitor.isCanceled())
						    break;
					}
				}
			} catch (Exception e) {
				// Cancellation is not rethrown; it becomes an ERROR status with the cancelled
				// message.
				if (!(e instanceof OperationCanceledException)) {
					rv = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1,
							e.getMessage() == null ?
									Messages.getString("ReferencedProject.msgUndefined")
									: e.getMessage(), e);
				} else {
					rv = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1,
							Messages.getString("ReferencedProject.msgCancelled"), e);
				}
			}

		} else {
			try {
				rv = build(monitor, target);
			} catch (Exception ex) {
				rv = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core", -1,
						ex.getMessage() == null ? "Undefined Error" : ex.getMessage(), ex);
			}
		}
		// When nothing was reported, the absence of error-severity CDT problem markers gives OK.
		// Otherwise, or if the marker query throws, the result is a generic ERROR status whose
		// code is IStatus.OK.
		if (rv == null
				|| (rv.isMultiStatus() && (rv.getChildren().length == 0))) {
			try {
				if (isBuildOK())
					rv = new Status(IStatus.OK,"com.alrarix.tools.ide.qde.core","OK");
				
			} catch (CoreException e) {
			}
			if (rv == null || rv.isMultiStatus())
				rv = new Status(IStatus.ERROR, "com.alrarix.tools.ide.qde.core",
						IStatus.OK,
						Messages.getString("ReferencedProject.msgerrDescr_3"), null);
		}
		monitor.done();
		return rv;
	}
	
	private IStatus build(IProgressMonitor monitor, IMakeTarget target)
			throws CoreException {
		// Maps the target's builder ID to the ID of the builder to invoke.
		String builderID = MakeCorePlugin.getDefault().getTargetManager()
				.getBuilderID(target.getTargetBuilderID());

		HashMap infoMap = new HashMap();
		addGenericMakeErrorProcessing(infoMap);
		
		// Only infoMap reaches the builder below, so the attributes set on info take effect only
		// as far as info stores them in that map.
		IMakeBuilderInfo info = MakeCorePlugin.createBuildInfo(infoMap,
				builderID);
		if (target.getBuildArguments() != null)
			info.setBuildAttribute(
				IMakeCommonBuildInfo.BUILD_ARGUMENTS, target
						.getBuildAttribute(IMakeCommonBuildInfo.BUILD_ARGUMENTS,
								""));
		if (target.getBuildCommand() != null)
			info.setBuildAttribute(
				IMakeCommonBuildInfo.BUILD_COMMAND, target.getBuildAttribute(
						IMakeCommonBuildInfo.BUILD_COMMAND, "make"));

		info.setUseDefaultBuildCmd(target.isDefaultBuildCmd());

		info.setStopOnError(target.isStopOnError());

		info.setFullBuildEnable(true);
		info.setBuildAttribute(IMakeBuilderInfo.BUILD_TARGET_INCREMENTAL,
				target.getBuildAttribute(IMakeTarget.BUILD_TARGET, ""));

		if (target.getContainer() != null)
			info.setBuildAttribute(
				IMakeCommonBuildInfo.BUILD_LOCATION, target.getBuildAttribute(
						IMakeCommonBuildInfo.BUILD_LOCATION, ""));

		IMakeBuilderInfo projectInfo = MakeCorePlugin.createBuildInfo(fProjectReference,builderID);
		// Error parsers are taken from the project's own builder configuration, so a target build
		// reports problems the same way as a normal project build.
		info.setErrorParsers(projectInfo.getErrorParsers());

		info.setEnvironment(target.getExpandedEnvironment());
		info.setAppendEnvironment(target.appendEnvironment());

		// Overwrites the BUILD_LOCATION set above with the container's workspace full path.
		if (target.getContainer() != null) {
			info.setBuildAttribute(
					IMakeCommonBuildInfo.BUILD_LOCATION, target.getContainer()
							.getFullPath().toString());
		}
		// May be null for a non-QNX project with no variant selected, since that project's variant
		// list is empty; the build-spec route instead skips empty values.
		String variant = getSelectedVariant();
		infoMap.put("build_variant", variant);
		// Always a full build here, unlike the preference-driven kind used on the build-spec
		// route.
		return buildProject(IncrementalProjectBuilder.FULL_BUILD, builderID, infoMap, monitor);
	}
	
	private void addGenericMakeErrorProcessing(Map infoMap){
		String [] errorParsers = new String[1];
		// A one-element String[] stored under "extra_error_parsers" for the builder to read, so
		// the raw Map is needed.
		errorParsers[0] = "com.alrarix.tools.ide.qde.core.QdeExtraMakeErrorParser,after";
		infoMap.put("extra_error_parsers", errorParsers);
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.internal.core.containerproject.ReferencedProject#getDefaultVariant()
	 */
	public String getDefaultVariant() {
		// The QNX default config is read only while no non-empty default is cached. Otherwise the
		// base class takes element 0 of getProjectVariantNames: "*" for QNX projects, and null for
		// others, whose list is empty.
		if(fDefaultVariant == null || fDefaultVariant.length() == 0){
			if(QdeProjectTypeDetector.isQnxProject(fProjectReference)){
				IMakeInfo mkInfo = fProjectReference.getAdapter(IMakeInfo.class);
				if(mkInfo != null){
					BuildConfig config = mkInfo.getDefaultConfig();
					fDefaultVariant = config.toString();
				}
			}
		}
		if(fDefaultVariant == null || fDefaultVariant.length() == 0){
			fDefaultVariant = super.getDefaultVariant();
		}
		return fDefaultVariant;
	}

    /** Builds the referenced project with the given builder; the builder reports
     * its result into the returned status through the "build_return_code" argument */
	private IStatus buildProject(int kind, String builderID, Map<String, String> args, IProgressMonitor monitor) 
            throws CoreException{
        // Starts with no children; the builder adds to it through the argument, and callers treat
        // an empty one as nothing reported.
        IStatus result = new MultiStatus("com.alrarix.tools.ide.qde.core", IStatus.OK, "", null);

        // The raw view lets a non-String value go into the Map<String, String>.
        @SuppressWarnings("rawtypes")
        Map xxArgs = args;
        xxArgs.put("build_return_code", result);

        try {
        	fProjectReference.build(kind, builderID, args, monitor);
        }
        finally {
        	// Runs even when build throws, so the map never keeps the status object after this
        	// call.
        	args.remove("build_return_code");
        }
        return result;
    }


}
