package com.alrarix.tools.ide.qde.internal.core.containerproject;

import com.alrarix.tools.ide.qde.core.QdeProjectTypeDetector;
import com.alrarix.tools.ide.qde.core.internal.Messages;

import org.eclipse.core.resources.IMarker;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;

/** This abstract class defines a project that may be referenced by a
 * container project.  It is a wrapper for the IProject class that
 * gives the caller more info/control over how to build the referenced project.
 * In some cases, this class is a wrapper for a MMB (Meta Make Builder)
 * project.
 * In other cases, it is a vanilla Make project.  
 * 
 * Another thing this class does is translate between internal variant
 * names and fine names shown to users, and back. 
 * 
 * Subclasses must implement methods to provide the following services: 
 * 1) getProjectBuildTargetNames - Build list of build target names 
 * 2) getProjectVariantNames - Build list of build variant names
 * 3) getNiceVariantName
 * 4) buildProject
 * 
 * @see ReferencedContainerProject - Represents a container project
 * @see ReferencedMakeProject - Represents a make project
 * @see ReferencedMMBProject - Represents a MMB (Meta Make Builder) project
 * @see QdeProjectTypeDetector - Used to determine the type of a referenced project
 * 
 * @see ReferencedProjectsPage
 */
abstract public class ReferencedProject {

    /**
     * fProjectBuildTarget and fVariantToBuild hold the user's choice, where null or empty means
     * "use the default". fDefaultBuildTarget and fDefaultVariant are caches filled on first use.
     */
    protected IProject fProjectReference;
    protected String fProjectBuildTarget;
    protected String fVariantToBuild;
    protected String fDefaultBuildTarget;
    protected String fDefaultVariant;
    protected boolean fStopOnError;
    protected boolean fEnabled;

    /** Text that is displayed to users in the ProjectReferences page, which
     * means "Build all configurations".  This term is used only when 
     * the target is well integrated into qde, and understands the concept
     * of "configurations".  
     */
    public static final String FINE_ALL = Messages.getString("ReferencedProject.msgAll"); //$NON-NLS-1$
    /** The "internal" string that identifies the build variant of 
     * "build all configurations".  
     */
    public static final String INTERNAL_ALL = "*";
    /** Text that is displayed to users in the ProjectReferences page, which
     * means "Build all enabled configurations".  This term is used only when 
     * the target is well integrated into qde, and understands the concept
     * of "enabled configurations".  
     */
    public static final String FINE_ALL_ENABLED = Messages.getString("ReferencedProject.msgAllEnabled"); //$NON-NLS-1$
    /** Text that may be entered by users as a short form of
     * {@link #FINE_ALL_ENABLED}.  
     */
    public static final String FINE_ENABLED = Messages.getString("ReferencedProject.msgEnabled"); //$NON-NLS-1$
    /** The "internal" string that identifies the build variant of 
     * "build all enabled configurations".  
     */
    public static final String INTERNAL_ALL_ENABLED = "+";
    /** Text that is displayed to users in the ProjectReferences page, which
     * indicates the project has no build configuration associated with it,
     * or when an environment does not understand the concepts of configurations and variants.
     */
    public static final String CONFIG_DEFAULT = Messages.getString("ReferencedProject.msgDefault"); //$NON-NLS-1$
    /** The "internal" string that identifies the build target of 
     * "build the default configurations".  
     */
    public static final String INTERNAL_DEFAULT = "@";
    /** Text that is displayed to users in the ProjectReferences page, which
     * indicates the project is not applicable to build target or variants
     * names.  
     */
    static public final String NOT_APPLICABLE = "n/a";

    /** Create ReferencedProject from source ReferencedProject.  This 
     * constructor uses the copy semantics, which is to clone variable settings
     * from a previous template.
     * 
     * @param copyFrom - ReferencedProject (template) to use to copy variables from.
     */
	protected ReferencedProject(ReferencedProject copyFrom) {
		// Only the selections and flags are copied. The cached defaults are left null, so the new
		// object computes them with its own subclass rules.
		fProjectReference = copyFrom.fProjectReference;
		fProjectBuildTarget = copyFrom.fProjectBuildTarget;
		fVariantToBuild = copyFrom.fVariantToBuild;
		fStopOnError = copyFrom.fStopOnError;
		fEnabled = copyFrom.fEnabled;
	}
	

    /** Create an enabled ReferencedProject from an IProject, selecting the
     * default build target.
     * @param project - The project to wrap 
     */
    protected ReferencedProject(IProject project) {
        // getDefaultBuildTarget may be overridden and runs here before the subclass constructor
        // body. An override can only rely on inherited state and on fields without initializers.
        this.fProjectReference = project;
        fProjectBuildTarget = getDefaultBuildTarget();
        fEnabled = true;
        
    }
    /** Create ReferencedProject from an IProject.
     * For a project reference of the matching subclass, use createReferencedProject
     * @param project - The project to wrap
     * @param buildTarget - Build target name to use, if set
     * @param validateBuildTarget - if true, the buildTarget parm must match a 
     *                              target in the referenced project, otherwise
     *                              the default target is used. 
     */
    protected ReferencedProject(IProject project, String buildTarget, boolean validateBuildTarget) {
        // This constructor leaves fEnabled false. Without validation the target name is stored as
        // given, even if it is null or unknown.
        this.fProjectReference = project;
        if (validateBuildTarget){
        	setSelectedTargetName(buildTarget);
        }
        else{
        	this.fProjectBuildTarget = buildTarget;
        }
    }
    /** Factory method to create a ReferencedProject.  This method takes an
     * existing ReferencedProject as a template and returns a brand new object.
     * @param copyFrom reference model
     * @return  ReferencedProject instance, of the appropriate subclass for 
     * the given project.
     */
	public static ReferencedProject createReferencedProject(
			ReferencedProject copyFrom) {
		// The first matching check wins, so this order decides the type of a project that several
		// detectors accept.
		IProject project = copyFrom.getProject();
		if (QdeProjectTypeDetector.isContainerProject(project))
			return new ReferencedContainerProject(copyFrom);			
		if (QdeProjectTypeDetector.isMMBProject(project))
			return new ReferencedMMBProject(copyFrom);
		if (QdeProjectTypeDetector.isMakeProject(project))
			return new ReferencedMakeProject(copyFrom);
		else
			return new BadReferencedProject(copyFrom);			

	}

	/** Factory method to create a ReferencedProject of the subclass matching
	 *  the type of the project. 
	 * @param project - The project to wrap
	 * @param container - The "owning" container project, to use for determining
	 *                    containerRelative paths.
	 * @param buildTarget - Build target name to use, if set
	 * @param validateBuildTarget - if true, the buildTarget parm must match a 
	 *                              target in the referenced project, otherwise
	 *                              the default target is used. 
	 * @return A ReferencedProject object, the correct subclass.  The method always
	 * returns a new object, never null
	 */
	public static ReferencedProject createReferencedProject(IProject project,
			IProject container, String buildTarget, boolean validateBuildTarget) {
		if (QdeProjectTypeDetector.isContainerProject(project))
			return new ReferencedContainerProject(project, buildTarget, validateBuildTarget);			
		else if (QdeProjectTypeDetector.isMMBProject(project))
			return new ReferencedMMBProject(project, buildTarget, validateBuildTarget);
		else if (QdeProjectTypeDetector.isMakeProject(project))
			return new ReferencedMakeProject(project, buildTarget, validateBuildTarget);
		else {
			// Unknown types get a BadReferencedProject. A project with no location is assumed to
			// be a sibling of the container, as "../name". The variant is INTERNAL_ALL.
			String containerRelativeLocation;
			if (project.getLocation() == null)
				containerRelativeLocation = "../" + project.getName();
			else					
				containerRelativeLocation = project.getLocation().makeRelativeTo(container.getLocation()).toString();
				return new BadReferencedProject(project, containerRelativeLocation,
						buildTarget, INTERNAL_ALL);
		}
	}

    /** Create ReferencedProject from an IProject, of the subclass matching
     * the type of the project.
     * @param project - The Workspace project to wrap
     * @throws IllegalArgumentException if the project type is unknown
     */
    public static ReferencedProject createReferencedProject(IProject project) {
    	// Unlike the other factories, this one throws for unknown types instead of returning a
    	// BadReferencedProject.
    	if (QdeProjectTypeDetector.isContainerProject(project))
			return new ReferencedContainerProject(project);		
		else if (QdeProjectTypeDetector.isMMBProject(project))
			return new ReferencedMMBProject(project);
		else if (QdeProjectTypeDetector.isMakeProject(project))
			return new ReferencedMakeProject(project);
		else
			throw new IllegalArgumentException("Project of unknown type; cannot be included into container"); //$NON-NLS-1$
    }
    
    /** Return the IProject associated with this object.
     */
    public IProject getProject() {
        return fProjectReference;
    }

    /** Returns the project name, or NOT_APPLICABLE if the project does not exist */
	public String getProjectName() {
		if (fProjectReference.exists())
			return fProjectReference.getName();
		else
			return NOT_APPLICABLE;
	}


    /** Get the build target from this referenced project that is currently
     * selected to be built.  If no target is selected, the default build
     * target is returned.
     * @return Target name 
     */
    public String getSelectedTargetName() {
        return fProjectBuildTarget != null && fProjectBuildTarget.length() > 0 ? 
        		fProjectBuildTarget : getDefaultBuildTarget();
    }

    protected String getDefaultBuildTarget() {
        if (fDefaultBuildTarget == null) {
            // The first listed target becomes the default. With no targets the cache stays null,
            // and the next call tries again.
            String targets[] = getProjectBuildTargetNames();
            if(targets.length > 0) {
                fDefaultBuildTarget = targets[0];
            }
        }
        return fDefaultBuildTarget;
    }
    
    /** Return an array with all of the target names contained in this project. 
     * @return Array of Strings. 
     */
    public abstract String [] getProjectBuildTargetNames();
    
    /** Return an array with all of the build configuration names contained
     *  for this project. 
     * @return Array of Strings.
     */
    public abstract String [] getProjectVariantNames();
    
    /** Return indication if this project should stop if a compilation error
     * occurs in this project   */
    public boolean isStopOnError(){
        return fStopOnError;
    }
        
    /** Return selected variant.  If the variant is not selected, then a
     * default variant is returned. 
     */
    public String getSelectedVariant(){
        return fVariantToBuild != null && fVariantToBuild.length() > 0 ? fVariantToBuild : getDefaultVariant(); 
    }
    
    /** Convert an internal format config name into
     * a fine format config name that is meaningful to
     * the user.
     * @param internalName
     * @return a nice name for displaying to users
     */
	abstract public String getNiceVariantName(String internalName);
	
    /** Convert an nice format config name into
     * an internal format config name that is meaningful to all 
     * parts of QDE and CDT.  
     * The variant names of the project are searched for one whose nice
     * name matches; if none matches, the given name is returned
     * @param niceName
     * @return an internal name
     */
	public String convertVariantNameFromNiceToInternal(String niceName){
		// The short form "enabled" is first turned into FINE_ALL_ENABLED. It is then compared
		// case-insensitively with each variant's nice name, so "enabled" ends up as "+" on a QNX
		// project. If nothing matches, the rewritten name is returned, not the original.
		String rv = niceName;
		if (rv.equalsIgnoreCase(FINE_ENABLED))
			rv = FINE_ALL_ENABLED;
		String possibleVariantNames[] = getProjectVariantNames();
		for (int i = 0; i < possibleVariantNames.length; i++){
			String internalName = possibleVariantNames[i];
			if (getNiceVariantName(internalName).equalsIgnoreCase(rv))
				return internalName;
		}
		return rv;
	}

    /** Set the "fail" indicator for this project  
     * @param b - true indicates this project must build successfully
     * before moving on to build the next projects in the config.
     */
	public void setStopOnError(boolean b) {
		fStopOnError = b;
	}
    /** Set selected build target for this referenced project.  If the
     * target name does not exist within the referenced project, the
     * default build target will be set as the target. 
     * This mechanism also explains why no exceptions can be thrown for this method. 
     * @param newBuildTargetName - name of the target to build
     * 
     */
	public void setSelectedTargetName(String newBuildTargetName) {
		// Matching ignores case, but the name is kept as the caller spelled it. If no target
		// matches, the default target replaces it.
		fProjectBuildTarget = newBuildTargetName;
		String possibleTargetNames[] = getProjectBuildTargetNames();
		for (int i = 0; i < possibleTargetNames.length; i++){
			if(possibleTargetNames[i].equalsIgnoreCase(newBuildTargetName)){
				fProjectBuildTarget = newBuildTargetName;
				return;
			}
		}
		fProjectBuildTarget = getDefaultBuildTarget();
	}

    /** Set selected build variant for this referenced project.  If the
     * variant name does not exist within the referenced project, the
     * default variant is set.   
     * @param newVariant - internal name of the variant to build
     * WARNING: this value may not be meaningful for the referenced project, 
     * use set*NiceName() method which this gets invoked by that method. 
     * 
     */
	public void setSelectedVariant(String newVariant) {
		// Matching here is case-sensitive, unlike target names. An unknown variant is replaced by
		// the default variant.
		String possibleVariantNames[] = getProjectVariantNames();
		for (int i = 0; i < possibleVariantNames.length; i++){
			if(possibleVariantNames[i].equals(newVariant)){
				fVariantToBuild = newVariant;
				return;
			}
		}
		fVariantToBuild = getDefaultVariant();
	}
    /** Set selected build variant for this referenced project.
     * Before invoking the setSelectedVariant(String) method, the nice name is translated
     * to the internal format   
     * @param fineVariantName - nice name of the variant to build
     * 
     */
	public void setSelectedVariantNameUsingNiceName(String fineVariantName) {
		String internalName = convertVariantNameFromNiceToInternal(fineVariantName);
		setSelectedVariant(internalName);
		return;
	}
    /**@see getDefaultBuildTarget()*/
	public String getDefaultVariant() {
		// An empty cached value counts as unset. If the project lists no variants, the result
		// stays null.
		if(fDefaultVariant == null || fDefaultVariant.length() == 0){
			String possibleVariantNames[] = getProjectVariantNames();
			if(possibleVariantNames.length > 0){
				fDefaultVariant = possibleVariantNames[0];
			}
			
		}
		return fDefaultVariant;
	}

	/** utility method for converting a string with escape sequences back
	 *  to plain characters; currently the input is passed through unchanged
	 * @param origString
	 * @return the given string
	 */
	static public String convertFromMeaningfulString(String origString){
		String rv = origString;
		
		
		return rv;
	}
	/** Determine if this build target should be included during
	 * the build of another, enclosing, project
	 * @return true if this target is enabled
	 */
	public boolean isEnabled() {
		return fEnabled;
	}
	/** Set indication whether this target should be included during
	 * the build of another, enclosing, project.  Use this method to 
	 * enable/disable building of this target by the enclosing project.
	 * @param enabled
	 */
	public void setEnabled(boolean enabled) {
		this.fEnabled = enabled;
	}
	abstract public IStatus buildProject(IProgressMonitor monitor);

	public String toString(){
		return getProjectName() + Messages.getString("ReferencedProject.toString") + this.getSelectedTargetName(); //$NON-NLS-1$
	}
	protected boolean isBuildOK() throws CoreException{
	    // Only problem markers with error severity, anywhere under the project, count as a
	    // failure. Warnings, and markers whose severity is not an Integer, are ignored.
	    IMarker [] buildProblems = fProjectReference.findMarkers("org.eclipse.cdt.core.problem",true,IResource.DEPTH_INFINITE);
	    if (buildProblems != null){
	        for(int i=0; i < buildProblems.length; i++){
	            Object sev = buildProblems[i].getAttribute(IMarker.SEVERITY);
	            if(sev instanceof Integer && ((Integer)sev).intValue() == IMarker.SEVERITY_ERROR)
	                return false;
	        }
	        return true;
	    }
	    return true;
	}
	/** utility method for escaping non-printable and/or problematic characters
	 *  in a string; currently the input is passed through unchanged
	 * @param rawString
	 * @return the given string
	 */
	static public String convertToMeaningfulString(String rawString){
		return rawString;
	}
    /** Return a location string that is relative to a given project.  This 
     * location is not a simple relative api from IPath.  When the project exists 
     * on a different device from the current host then an absolute path is 
     * returned.  For example, in Windows, C:\\ and D:\\ are different devices. 
     * @param containerProject - the container project to get the path relative to
     * @return - a String, useful for display in a GUI  
     */
	public String getContainerRelativeLocation(IProject containerProject) {
		// The device check only applies when the container path has a device.
		IPath containerProjectLoc = containerProject.getLocation();
		IPath referencedProjectLoc = getProject().getLocation();
		
		//different devices cannot be relative, so just return absolute path 		
		if (containerProjectLoc.getDevice() != null && 
		    !containerProjectLoc.getDevice().equals(referencedProjectLoc.getDevice()))
				return referencedProjectLoc.toOSString();
		
		IPath relativePath = null;
		String theRef = null;
		// From the first segment that differs, each remaining container segment adds one "../".
		// For example, container /ws/a/cont and project /ws/b/proj differ at segment 1. That gives
		// "../../" plus "b/proj", so "../../b/proj".
		for (int i = 0; i < containerProjectLoc.segmentCount(); i++) {
			if (relativePath != null){
				relativePath = relativePath.append("../");
			} else {
				String baseName = containerProjectLoc.segment(i);
				if (!baseName.equals(referencedProjectLoc.segment(i))) {
					relativePath = new Path("../");
					theRef = referencedProjectLoc.removeFirstSegments(i)
							.toString();
					// A leading drive prefix such as "C:" is removed so it is not appended after
					// the "../" parts.
					if(theRef.length() > 1 && ':' == theRef.charAt(1)){
						theRef = theRef.substring(2);
					}
				}
			}
		}
		// The project lies at or below the container path, so its full path is returned, not a
		// relative one.
		if (relativePath == null)  //all container segments match the referenced project location
			return referencedProjectLoc.toString();
		return relativePath.append(theRef).toString();
	}

	public boolean isInvalid() {
		return false;
	}




}
