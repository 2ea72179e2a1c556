/*
 * Builds an in-memory model of a project's make settings from three sources: build configurations
 * found by walking CPU and variant folders in the project tree, macros read from common.mk, and
 * private settings held in a separate store. Each constructor picks a store and loads private
 * state before the makefile macros. Getters and setters then read and edit the configuration array
 * and the macro list, and set two dirty flags; save() checks them to write the private store and
 * the makefile separately. Static helpers parse variant folder names and classify binary types.
 * Path and flag readers merge per-configuration macros with more general ones and substitute
 * placeholders.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.ILinkLib;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.model.MakeDocumentModel;
import com.alrarix.tools.ide.qde.internal.model.MakeMacro;
import com.alrarix.tools.ide.qde.internal.model.MakeMacroVariable;
import com.alrarix.tools.ide.qde.internal.model.MakeQNXCommonFile;
import com.alrarix.tools.ide.qde.internal.model.MakeStringTokenizer;
import com.alrarix.tools.utils.compilers.CompInfoException;
import com.alrarix.tools.utils.compilers.CompilerInfoProvider;
import com.alrarix.tools.utils.compilers.ICompilerInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

import org.eclipse.cdt.utils.spawner.EnvironmentReader;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.util.Assert;

/**
 * One instance models one project. The no-argument constructor instead gives a project-less
 * default backed by a preference store, with no makefile loaded.
 */
public class MakeInfo implements IMakeInfo {

	private IProject project;
	/**
	 * Private settings store. It is a MakeInfoPropertyStore for a project and a
	 * MakeInfoPreferenceStore for the default instance. It answers which configurations are
	 * active, and save() writes it when isPrivateDirty is set.
	 */
	private IMakeInfoStore localStorage;
	/**
	 * Model of common.mk. loadGlobal copies its macros into macroVariables, and save() writes them
	 * back. It stays null for the default instance.
	 */
	private MakeQNXCommonFile makeFile;
	/**
	 * Null until refreshBuildConfigs runs. add and delete replace the whole array rather than
	 * editing it in place, but activation changes mutate the shared BuildConfig objects directly.
	 */
	private BuildConfig[] buildConfigs;
	/**
	 * Live list of MakeMacro entries. deleteMacroAssignments only marks an entry deleted, so most
	 * readers skip entries whose isDeleted returns true.
	 */
	private List macroVariables = new ArrayList();
	/**
	 * Maps a feature name to a Boolean; a missing key reads as false.
	 */
	private Map features = new HashMap();
	/**
	 * Set by macro edits and cleared once common.mk is saved.
	 */
	private boolean isCommonDirty;
	/**
	 * Set by configuration, makefile-name, command, type and feature changes, and cleared once the
	 * private store is saved.
	 */
	private boolean isPrivateDirty;
	private String makeFileName = "Makefile";
	private String makeCommand = "make";
	/**
	 * Bitmask built by findBinaryType from the flags of getVariantFolderType (0x1, 0x2, 0x4, 0x8,
	 * 0x10).
	 */
	private int binaryType;
	private BuildConfig defaultConfig;
	/**
	 * makeArgs and buildDir are plain values; changing them does not mark the instance dirty.
	 */
	String[] makeArgs = new String[] {};
	String buildDir = "./";
	/**
	 * Directory that holds the CPU folders, set by refreshBuildConfigs for a project. An empty
	 * Path means it has not been found yet.
	 */
	IPath baseVariantDir;
	
	/**
	 * Filled by the static block below. If the provider throws, the list stays empty, and isOS and
	 * isCPU then return false for every name.
	 */
	private static String[] OSs = new String[] {};
	private static final String REFERENCE_MACRO_PREFIX = "$(PROJECT_ROOT_";
	private static final String QCC_SUFFIX = "_qcc";
	private static String[] CPUs = new String[] {};
	private static String[] platforms = new String[] {};
	static {
		// Each list is fetched in its own try block, so one failing lookup does not leave the
		// other lists empty.
		try {
			OSs = com.alrarix.tools.utils.compilers.CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null)).getOSs();
		} catch(CompInfoException e) {
		}
		try {
			CPUs = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null)).getCPUs();
		} catch(CompInfoException e) {
		}		
		try {
			platforms = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(null)).getPlatforms();
		} catch(CompInfoException e) {
		}		

	}
	/**
	 * Key prefixes whose values may hold $(PROJECT_ROOT_name) references. They are matched with
	 * startsWith, so keys carrying a configuration suffix also match.
	 */
	private static final String macrosReferencedToOtherProjects[] = new String[]{
	  "EXTRA_INCVPATH", "EXTRA_LIBVPATH",	"EXTRA_SRCVPATH", "EXTRA_OBJS",	"POST_BUILD" };

	/**
	 * Stored by setActivePlatforms. getActivePlatforms returns it only when the active
	 * configurations cannot be read.
	 */
	private String[] activePlatforms;
	
	/**
	 * Default instance: uses the preference store and loads only private settings, so no makefile
	 * is opened.
	 */
	public MakeInfo() throws CoreException {
		initDefault();
	}

	/**
	 * A null project is rejected with a CoreException of code 4. Otherwise init() reads common.mk
	 * from the project root.
	 */
	public MakeInfo( IProject project ) throws CoreException {
		this.project = project;
		if ( project != null ) {
			init();
		} else {
			throw new CoreException( new Status( IStatus.ERROR, "com.alrarix.tools.ide.qde.core", 4, "Wrong argument for MakeInfo constructor", null ));
		}
	}

	/**
	 * Same as the project constructor, but the makefile content comes from the given document
	 * model instead of the common.mk file.
	 */
	public MakeInfo( MakeDocumentModel model ) throws CoreException {
		this.project = model.getProject();
		if ( project != null ) {
			init( model );
		} else {
			throw new CoreException( new Status( IStatus.ERROR, "com.alrarix.tools.ide.qde.core", 4, "Wrong argument for MakeInfo constructor", null ));
		}
	}

	/* (non-Javadoc)
	 * @see org.eclipse.core.runtime.IAdaptable#getAdapter(java.lang.Class)
	 */
	public Object getAdapter(Class adapter) {
		return null;
	}
	
	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.core.IMakeInfo#getProject()
	 */
	public IProject getProject() {
		return project;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.core.IMakeInfo#configExists(java.lang.String, java.lang.String, java.lang.String)
	 */
	public BuildConfig configExists( String OS, String platform, String variant ) throws CoreException {
		return configExists( new BuildConfig( OS, platform, variant, "*" ));
	}
	
	/**
	 * Linear scan that returns the first configuration equivalent to the argument, or null. Unlike
	 * getBuildConfigs it does not refresh, so buildConfigs must already be loaded, which the
	 * constructors do through load.
	 */
	public BuildConfig configExists( BuildConfig config ) throws CoreException {
		for ( int i = 0; i < buildConfigs.length; i++ ) {
			if ( buildConfigs[i].isEquivalent( config )) {
				return buildConfigs[i];
			}
		}
		return null;
	}

	public boolean isConfigActive( String OS, String platform, String variant ) throws CoreException {
		BuildConfig config = configExists( OS, platform, variant );
		// A configuration that is not found counts as inactive.
		return config == null ? false : config.isActive();
	}

	public boolean isConfigActive( BuildConfig cfg ) throws CoreException {
		// The lookup uses only the OS, platform and variant of cfg, with "*" in the fourth
		// position.
		return isConfigActive( cfg.getOs(), cfg.getPlatform(), cfg.getVariant() );
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.core.IMakeInfo#getBuildConfigs()
	 */
	public BuildConfig[] getBuildConfigs() throws CoreException {
		if ( buildConfigs == null ) {
			refreshBuildConfigs();
		}
		return buildConfigs;
	}

	/**
	 * Returns every equivalent configuration in array order, or an empty array when none match.
	 */
	public BuildConfig[] getBuildConfigs( BuildConfig config ) throws CoreException {
		if ( buildConfigs == null ) {
			refreshBuildConfigs();
		}
		List listConfigs = new ArrayList();
		for ( int i = 0; i < buildConfigs.length; i++ ) {
			if ( buildConfigs[i].isEquivalent( config )) {
				listConfigs.add( buildConfigs[i] );
			}
		}
		return (BuildConfig[])listConfigs.toArray( new BuildConfig[listConfigs.size()] );
	}

	public BuildConfig[] getBuildConfigs( String OS, String platform, String debugMode ) throws CoreException {
		BuildConfig compareWith = new BuildConfig( OS, platform, debugMode, "*" );
		return getBuildConfigs( compareWith );
	}

	/**
	 * Filters on the active flag only; the result is a new array, but its elements are the shared
	 * configuration objects.
	 */
	public BuildConfig[] getActiveBuildConfigs() throws CoreException {
		if ( buildConfigs == null ) {
			refreshBuildConfigs();
		}
		List listConfigs = new ArrayList();
		for ( int i = 0; i < buildConfigs.length; i++ ) {
			if ( buildConfigs[i].isActive() ) {
				listConfigs.add( buildConfigs[i] );
			}
		}
		return (BuildConfig[])listConfigs.toArray( new BuildConfig[listConfigs.size()] );
	}

	/**
	 * A platform of "*" expands to every known platform, and a variant of "*" expands to g and r.
	 * Each combination not already present is appended with cfg's active flag and custom variant.
	 * For example, with two known platforms and both fields "*", up to four configurations are
	 * added.
	 */
	public void addBuildConfig(BuildConfig cfg) {
		String[] platforms = null, variants;
		String OS = cfg.getOs();
		if (cfg.getPlatform().equals("*")) {
			platforms = MakeInfo.platforms;
			if (platforms == null) {
				throw new IllegalArgumentException("Conflicting platform argument");
			}
		} else {
			platforms = new String[] {
					cfg.getPlatform()
			};
		}

		if (cfg.getVariant().equals("*")) {
			variants = new String[] { "g", "r" };
		} else {
			variants = new String[] { cfg.getVariant() };
		}

		List tmp = new ArrayList(Arrays.asList(buildConfigs));
		for (int i = 0; i < platforms.length; i++) {
			for (int j = 0; j < variants.length; j++) {
				BuildConfig newCfg = null;
				try {
					// A lookup failure is treated as "not present", so the combination gets added.
					newCfg = configExists(OS, platforms[i], variants[j]);
				} catch (CoreException e) {
					// Do nothing
				}
				if (newCfg == null) {
					newCfg = new BuildConfig(OS, platforms[i], variants[j],
							"*");
					newCfg.setActive(cfg.isActive());
					newCfg.setCustomVariant(cfg.getCustomVariant());
					tmp.add(newCfg);
				}
			}
		}

		// Replaces the array and marks only the private settings as changed.
		buildConfigs = (BuildConfig[]) tmp.toArray(new BuildConfig[tmp.size()]);
		isPrivateDirty = true;
	}

	public void addBuildConfig(String OS, String platform, String variant) {
		BuildConfig config = new BuildConfig(OS, platform, variant, "*");
		// Convenience form: the new configurations are always added as active.
		config.setActive( true );
		addBuildConfig(config);
	}

	/**
	 * Removes every configuration equivalent to cfg, so a wildcard argument can remove several at
	 * once.
	 */
	public void deleteBuildConfig(BuildConfig cfg) {
		List tmpConfigs = new ArrayList( Arrays.asList( buildConfigs ));
		Iterator i = tmpConfigs.iterator();
		while ( i.hasNext() ) {
			BuildConfig otherCfg = (BuildConfig)i.next();
			if ( otherCfg.isEquivalent( cfg )) {
				i.remove();
			}
		}
		buildConfigs = (BuildConfig[])tmpConfigs.toArray( new BuildConfig[tmpConfigs.size()] );
		isPrivateDirty = true;
	}

	public void deleteBuildConfig(String OS, String platform, String variant) {
		deleteBuildConfig(new BuildConfig(OS, platform, variant, "*"));
	}

	/**
	 * Collects distinct platforms in configuration order. If reading the configurations fails, the
	 * result is empty.
	 */
	public String[] getAllPlatforms() {
		List platforms = new ArrayList();
		try {
			BuildConfig[] configs = getBuildConfigs();
			for ( int i = 0; i < configs.length; i++ ) {
				String platform = configs[i].getPlatform();
				if ( !platforms.contains( platform )) {
					platforms.add( platform );
				}
			}
		} catch ( CoreException e ) {
			// ignore
		}
		return (String[])platforms.toArray( new String[platforms.size()] );
	}

	public BuildConfig getDefaultConfig() {
		return defaultConfig;
	}

	public void setDefaultConfig( BuildConfig config ) {
		// Stores a clone, so later changes to the caller's object do not reach the stored default.
		// The instance becomes dirty only when the default really changes.
		if ( defaultConfig == null || !config.isEquivalent( defaultConfig )) {
			defaultConfig = (BuildConfig)config.clone();
			isPrivateDirty = true;
		}
	}
	
	/**
	 * With no project, configurations are built from the known OS and platform lists, in g and r
	 * variants. With a project, they are found by walking its folders.
	 */
	public void refreshBuildConfigs() throws CoreException {
		List lstConfigs = new ArrayList();
		if ( project == null ) { // default configuration
			for ( int i = 0; i < OSs.length; i++ ) {
				// When only one OS is known the OS field becomes "*". For example, an OS list
				// holding one entry gives configurations with OS "*", in a single pass of the
				// outer loop.
				String OS = ( OSs.length == 1 ) ? "*" : OSs[i];
				for ( int j = 0; j < platforms.length;j++ ) {
					BuildConfig config = new BuildConfig( OS, platforms[j], "g", "*" );
					config.setActive( localStorage.isConfigActive( OS, platforms[j], "g" ));
					// Duplicates are skipped, so listing the same platform twice adds it once.
					if ( ! lstConfigs.contains( config )) {
						lstConfigs.add( config );
					}
					config = new BuildConfig( OS, platforms[j], "r", "*" );
					config.setActive( localStorage.isConfigActive( OS, platforms[j], "r" ));
					if ( ! lstConfigs.contains( config )) {
						lstConfigs.add( config );
					}
				}
			}
		} else {// specific project
			// Reset to empty so collectBuildConfig can tell that no base directory has been found
			// yet. If the walk finds none, the project location is used.
			baseVariantDir = new Path( "" );
			collectBuildConfig( project, lstConfigs );
			if ( baseVariantDir.isEmpty() ) {
				baseVariantDir = project.getLocation();
			}
		}
		buildConfigs = (BuildConfig[])lstConfigs.toArray( new BuildConfig[lstConfigs.size()] );
	}
	
	/**
	 * Depth-first search. An OS folder yields configurations from its CPU subfolders. A CPU folder
	 * yields configurations from all of this container's members and ends the search. Other
	 * non-linked folders are searched recursively. The first base directory seen is recorded in
	 * baseVariantDir.
	 */
	private void collectBuildConfig( IContainer container, List lstConfigs ) throws CoreException {
		IResource members[] = container.members();

		String OS = "*";
		for ( int i = 0; i < members.length; i++ ) {
			IResource resource = members[i];
			if ( resource.getType() == IResource.FOLDER ) {
				if (MakeInfo.isOS( resource.getName() )) {
					OS = resource.getName();
					// bCheckIfActive is false, so every variant folder becomes a configuration
					// whether or not the store marks it active.
					addPlatformConfigurations( OS, ((IContainer)resource).members(), lstConfigs, false );
					if ( baseVariantDir.isEmpty() )
						baseVariantDir = resource.getParent().getLocation();
				} else {
					if ( MakeInfo.isCPU( resource.getName() )) {
						if ( baseVariantDir.isEmpty() )
							baseVariantDir = container.getLocation();
						// Passes the whole member array of the container, so sibling CPU folders
						// at this level are included as well.
						addPlatformConfigurations( "*", members, lstConfigs, false );
						return;
					} else {
						if ( ! resource.isLinked() ) // don't go to linked folders
							collectBuildConfig( (IContainer)members[i], lstConfigs );
					}
				}
			}
			// Once any configuration has been found, the remaining siblings are not visited, so
			// the first subtree that yields configurations wins.
			if ( lstConfigs.size() > 0 ) {
				return;
			}
		}
	}
	
	public IPath getVariantBaseDir() {
		return baseVariantDir;
	}
	
	/**
	 * Returns the project-relative path of the variant folder under the CPU folder whose parsed
	 * endian, variant and custom variant all equal cfg's. It returns null for CPU "*", for a
	 * missing CPU folder, when the members cannot be read, or when nothing matches. Example: for
	 * CPU x86, the folder "o-g" parses to endian "", variant g and custom "*", so it matches a cfg
	 * with variant g and custom variant "*".
	 */
	public IPath getVariantDir( BuildConfig cfg ) {
		IPath variantDir = getVariantBaseDir();
		IPath projectDir = project.getLocation();
		// findMember expects a project-relative path, so the project location is stripped off an
		// absolute base directory.
		if ( projectDir.isPrefixOf( variantDir )) {
			variantDir = variantDir.removeFirstSegments( projectDir.segmentCount() );
		}
		String CPU = cfg.getCPU();
		if ( CPU.equals( "*" )) {
			return null;
		}
		variantDir = variantDir.append( CPU ); 
		
		String endian, variant, customVariant, name, tendian, tvariant, tcustomVariant;
		// For x86 the expected endian is empty, so only folder names without be or le can match.
		// Other CPUs use cfg's endian.
		endian = "x86".equals( CPU ) ? "" : cfg.getEndian();
		variant = cfg.getVariant();
		customVariant = cfg.getCustomVariant();
	
		IContainer variantContainer = (IContainer)project.findMember( variantDir );
		if ( variantContainer == null ) {
			return null;
		}
		
		IResource members[];
		try {
			members = variantContainer.members();
		} catch (CoreException e) {
			e.printStackTrace();
			return null;
		}
	
		for ( int i = 0; i < members.length; i++ ) {
			if ( IResource.FOLDER == members[i].getType()) {
				name = members[i].getName();
				tendian = MakeInfo.getEndian( CPU, name );
				tvariant = MakeInfo.getVariant( name );
				tcustomVariant = MakeInfo.getCustomVariant( name );
				if ( tendian.equals( endian ) && tvariant.equals( variant ) && tcustomVariant.equals( customVariant )) {
					return members[i].getProjectRelativePath();
				}
			}
		}
		return null;
	}

	/**
	 * Key is "LIBS" followed by the configuration's macro key. The library list is passed to
	 * setMacro as one string.
	 */
	public void setLinkLibs( BuildConfig config, ILinkLib[] libs) {
		setMacro( new StringBuffer( "LIBS").append( config.getMacroKey()).toString(), LinkLib.arrayToString(libs) );
		isCommonDirty = true;
	}

	public ILinkLib[] getLinkLibs(BuildConfig config){
		// Exact key match only; there is no fallback to a more general configuration. The entry is
		// cast to MakeMacroVariable.
		MakeMacroVariable macroVariable = (MakeMacroVariable)findMacro( config, "LIBS" );
		if (macroVariable != null) {
			return LinkLib.stringToArray( macroVariable.getAsLine(true) );
		}
		return new ILinkLib[0];	
	}
	
	/**
	 * The plain getters return tokens as written. The Subst forms expand placeholders and
	 * references, and the App forms also append entries from more general configurations.
	 */
	public String[] getIncPaths(BuildConfig config) {
		return getPaths(config, "EXTRA_INCVPATH", false);
	}

	public String[] getIncPathsSubst(BuildConfig config) {
		return getPaths(config, "EXTRA_INCVPATH", true);
	}

	public String[] getLibPaths(BuildConfig config) {
		return getPaths(config, "EXTRA_LIBVPATH", false);
	}

	public String[] getLibPathsSubst(BuildConfig config) {
		return getPaths(config, "EXTRA_LIBVPATH", true);
	}

	public String[] getSrcPaths(BuildConfig config) {
		return getPaths(config, "EXTRA_SRCVPATH", false);
	}
	
	public String[] getSrcPathsSubst(BuildConfig config) {
		return getPaths(config, "EXTRA_SRCVPATH", true);
	}

	public String[] getIncPathsApp(BuildConfig config) {
		return getPathsApp(config, "EXTRA_INCVPATH", false);
	}
	
	public String[] getIncPathsAppSubst(BuildConfig config) {
		return getPathsApp(config, "EXTRA_INCVPATH", true);
	}
	
	public String[] getLibPathsApp(BuildConfig config) {
		return getPathsApp(config, "EXTRA_LIBVPATH", false);
	}
	
	public String[] getLibPathsAppSubst(BuildConfig config) {
		return getPathsApp(config, "EXTRA_LIBVPATH", true);
	}
	
	public String[] getSrcPathsApp(BuildConfig config) {
		return getPathsApp(config, "EXTRA_SRCVPATH", false);
	}
	
	public String[] getSrcPathsAppSubst(BuildConfig config) {
		return getPathsApp(config, "EXTRA_SRCVPATH", true);
	}

	/**
	 * Flags come back as arguments built by getCommandLineArgs, each option joined with its
	 * following values.
	 */
	public String[] getCCFlags(BuildConfig config) {
		return getCommandLineArgs(config, "CCFLAGS");
	}

	public void setCCFlags( BuildConfig config, String cmdLine ) {
		setCommandLineArgs( config, "CCFLAGS", cmdLine );
	}

	public String[] getLDFlags(BuildConfig config) {
		return getCommandLineArgs(config, "LDFLAGS");
	}

	public void setLDFlags( BuildConfig config, String cmdLine ) {
		setCommandLineArgs( config, "LDFLAGS", cmdLine );
	}

	public String[] getCCFlagsApp(BuildConfig config) {
		return getCommandLineArgsApp(config, "CCFLAGS");
	}

	public String[] getLDFlagsApp(BuildConfig config) {
		return getCommandLineArgsApp(config, "LDFLAGS");
	}

	public String getMakefile() {
		return makeFileName;
	}

	public String getMakeCommand() {
		return makeCommand;
	}

	public int getType() {
		return binaryType;
	}

	/**
	 * Uses the NAME macro, falling back to the project name when that macro is missing or empty.
	 */
	public String getBaseName() {
		String name = getValueFromMacroVariable("NAME");
		if ( name.length() == 0 ) {
			name = project.getName();
		}
		return name;
	}

	public String getUseFileName() {
		return getValueFromMacroVariable("USEFILE");
	}

	public void setMakefile( String makeFileName ) {
		this.makeFileName = makeFileName;
		isPrivateDirty = true;
	}

	public void setMakeCommand( String makeCommand ) {
		this.makeCommand = makeCommand;
		isPrivateDirty = true;
	}

	public void setType( int binaryType ) {
		this.binaryType = binaryType;
		isPrivateDirty = true;
	}

	/**
	 * Goes through setMacroVariableValue, which adds the value as an old string and marks
	 * common.mk dirty.
	 */
	public void setBaseName( String name ) {
		setMacroVariableValue("NAME", name );
	}

	public void setUseFileName( String usefile ) {
		setMacroVariableValue("USEFILE", usefile );
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.core.IMakeInfo#isDirty()
	 */
	public boolean isDirty() {
		// Dirty if either the private settings or the makefile macros have changed.
		return isCommonDirty | isPrivateDirty;
	}

	protected boolean isPrivateDirty() {
		return isPrivateDirty;
	}

	protected void setPrivateDirty( boolean newState ) {
		isPrivateDirty = newState;
	}

	protected boolean isCommonDirty() {
		return isCommonDirty;
	}

	protected void setCommonDirty( boolean newState ) {
		isCommonDirty = newState;
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.core.IMakeInfo#getActivePlatforms()
	 */
	public String[] getActivePlatforms() {
		// configs stays null only when reading the active configurations failed. In that case the
		// last array given to setActivePlatforms is returned, which may be null.
		BuildConfig[] configs = null;
		List lstActivePlatforms = new ArrayList();
		try {
			configs = getActiveBuildConfigs(); 
		} catch ( CoreException e ) {
			e.printStackTrace();
		}
		if ( configs == null ) { // default config
			return activePlatforms;
		}
		for ( int i = 0; i < configs.length; i++ ) {
			String platform = configs[i].getPlatform();
			if ( !lstActivePlatforms.contains( platform )) {
				lstActivePlatforms.add( platform );
			}
		}
		return (String[])lstActivePlatforms.toArray( new String[lstActivePlatforms.size()] );
	}

	/* (non-Javadoc)
	 * @see com.alrarix.tools.ide.qde.core.IMakeInfo#setActivePlatforms(java.lang.String[])
	 */
	public void setActivePlatforms( String activePlatforms[] ) {
		BuildConfig[] configs = null;
		try {
			configs =  getBuildConfigs();
		} catch ( CoreException e ) {
			e.printStackTrace();
		}
		
		this.activePlatforms = activePlatforms;

		if ( configs == null ) { // default config
			return;
		}
		
		for ( int i = 0; i < configs.length; i++ ) {
			// getBuildConfigs returns the field itself, so indexing buildConfigs here walks the
			// same array as configs.
			BuildConfig config = buildConfigs[i];
			String platform = config.getPlatform();
			config.setActive( false );
			for ( int j = 0; j < activePlatforms.length; j++ ) {
				if ( platform.equals( activePlatforms[j] )) {
					config.setActive( true );
					break;
				}
			}
		}
		isPrivateDirty = true;
	}

	/**
	 * Uses a prefix match, unlike the exact match in setActivePlatforms; for example, an active
	 * entry "arm" matches platform "armle". activePlatforms must be non-null.
	 */
	private boolean isPlatformActive( String platform ) {
		for ( int i = 0; i < activePlatforms.length; i++ ) {
			if ( platform.startsWith( activePlatforms[i] )) {
				return true;
			}
		}
		return false;
	}
	
	public String[] getMakeArgs() {
		return makeArgs;
	}

	public void setMakeArgs(String[] makeArgs) {
		// Cloned so later changes to the caller's array do not alter the stored arguments.
		this.makeArgs = (String[])makeArgs.clone();
	}

	public String getBuildDir() {
		return buildDir;
	}

	public void setBuildDir(String buildDir) {
		this.buildDir = buildDir;
	}

	/**
	 * The two halves are saved independently. The makefile is written only when it has changed and
	 * both the macro list and the makefile model exist, so a default instance saves only its
	 * private store.
	 */
	public void save() throws CoreException {
		if (isPrivateDirty) {
			localStorage.save();
			isPrivateDirty = false;
		}
		if (isCommonDirty && macroVariables != null && makeFile != null) {
			// Every entry in the list is passed, including ones marked deleted.
			makeFile.setMacros((MakeMacro[]) macroVariables
					.toArray(new MakeMacro[macroVariables.size()]));
			makeFile.save();
			isCommonDirty = false;
		}
	}

	/**
	 * Perform linked first save
	 * 
	 * @param project
	 * @throws CoreException
	 */
	public void save(IProject project) throws CoreException {
		this.project = project;
		isPrivateDirty = true;
		localStorage = new MakeInfoPropertyStore(project, this);
		makeFile = new MakeQNXCommonFile();

		// If common.mk is created on the disk already, then simply add this file.
		// Else create it.
		IFile commonMkFile = project.getFile(new Path(
				"common.mk"));
		if (!commonMkFile.exists()) {
			makeFile.create(project, true);
		} else {
			makeFile = new MakeQNXCommonFile();
			makeFile.open(commonMkFile);
		}
		// Finally, mark common.mk contents as changed and save
		isCommonDirty = true;
		save();
	}

	/**
	 * Returns "PROJECT_ROOT_<name>=<location>" entries, without duplicates, for each existing
	 * workspace project named through $(PROJECT_ROOT_name) in non-deleted macros whose key starts
	 * with a listed prefix. Example: the value "$(PROJECT_ROOT_lib)/public" with project lib at
	 * /ws/lib gives "PROJECT_ROOT_lib=/ws/lib". mkInfo must be a MakeInfo.
	 */
	public static String[] expandProjectsDependencies( IMakeInfo mkInfo ) throws CoreException {
		// An empty prefix with bExact false matches every key.
		MakeMacro macroVariables[] = ((MakeInfo)mkInfo).getMacros( "", false );
		IWorkspaceRoot workspaceRoot = QdeCorePlugin.getWorkspace().getRoot();
		List expandedMacros = new ArrayList();
		for ( int i = 0; i < macroVariables.length; i++ ) {
			MakeMacro macro = macroVariables[i];
			String sMacroName = macro.getKey();
			if ( macro.isDeleted() ) {
				continue;
			}
			for ( int j = 0; j < macrosReferencedToOtherProjects.length; j++ ) {
				if ( sMacroName.startsWith( macrosReferencedToOtherProjects[j] )) {
					String asMacroValues[] = macro.getValues();
					for ( int k = 0; k < asMacroValues.length; k++ ) {
						String sMacroValue = asMacroValues[k];
						int nStart = sMacroValue.indexOf(REFERENCE_MACRO_PREFIX);
						int nEnd = 0;
						while ( nStart >= 0 ) {
							nStart += REFERENCE_MACRO_PREFIX.length();
							nEnd = sMacroValue.indexOf( ')', nStart );
							String projectName = sMacroValue.substring( nStart, nEnd );
							IProject otherProject = workspaceRoot.getProject( projectName );
							if ( otherProject != null && otherProject.exists() ) {
								StringBuffer expandedMacro = new StringBuffer( "PROJECT_ROOT_" );
								expandedMacro.append( otherProject.getName());
								expandedMacro.append( '=' );
								expandedMacro.append( otherProject.getLocation().toString() );
								String s = expandedMacro.toString();
								if ( !expandedMacros.contains( s )) {
									expandedMacros.add( s );
								}
							}
							// The search resumes after the closing parenthesis, so several
							// references in one value are all handled.
							nStart = sMacroValue.indexOf(REFERENCE_MACRO_PREFIX, nEnd );
						} 
					}
				}
			}
		}
		return (String[])expandedMacros.toArray( new String[expandedMacros.size()] );
	}
	
	/**
	 * Default instance: there is no makefile, so only private settings are loaded.
	 */
	private void load() throws CoreException {
		loadPrivate();
	}
	
	/**
	 * Private state is loaded first, so the configurations exist before the makefile macros are
	 * copied in.
	 */
	private void load( IFile commonMkFile ) throws CoreException {
		loadPrivate();
		makeFile.open( commonMkFile );
		loadGlobal();
	}
	
	/**
	 * Same sequence as the file-based load, but the makefile content comes from the document
	 * model.
	 */
	private void load( MakeDocumentModel model ) throws CoreException {
		localStorage.load();
		refreshBuildConfigs();
		isPrivateDirty = false;
		makeFile.open( model );
		loadGlobal();
	}
 
	private void loadPrivate() throws CoreException {
		localStorage.load();
		refreshBuildConfigs();
		// Cleared after loading so that freshly loaded state is not reported as changed.
		isPrivateDirty = false;
	}
	
	private void loadGlobal() {
		// Copied into an ArrayList because Arrays.asList gives a fixed-size list, and setMacro and
		// createMacroVariable append to this one.
		macroVariables = new ArrayList( Arrays.asList( makeFile.getMacros()));
		isCommonDirty = false;
	}
	
	public boolean getFeatureState( String feature ) {
		Boolean b = (Boolean)features.get( feature );
		if ( b == null ) {
			return false;
		} else {
			return b.booleanValue();
		}
	}
	
	/**
	 * Reads the feature straight from the project's property store without building a MakeInfo.
	 */
	public static boolean getFeatureState( IProject project, String feature ) {
		MakeInfoPropertyStore mips = new MakeInfoPropertyStore( project );
		return mips.getFeature( feature );
	}
	
	/**
	 * Returns the previous state. The map and the private dirty flag change only when the state
	 * actually changes.
	 */
	public boolean setFeatureState( String feature, boolean on ) {
		boolean bOldState = getFeatureState( feature );
		if ( on != bOldState ) {
			features.put( feature, new Boolean( on ));
			setPrivateDirty( true );
		}
		return bOldState;
	}
	
	/**
	 * Prefix match on the key; each non-deleted match maps its key to its value array.
	 */
	public Map getMacroAssignments( String which ) {
		Map macroAssignments = new HashMap();
		Iterator i = macroVariables.iterator();
		while ( i.hasNext()) {
			MakeMacro macro = (MakeMacro)i.next();
			if ( macro.isDeleted() ) {
				continue;
			}
			if ( macro.getKey().startsWith( which )) {
				String values[] = macro.getValues();
				macroAssignments.put( macro.getKey(), values );
			}
		}
		return macroAssignments;
	}
	
	/**
	 * Exact key match. Returns the values of the first non-deleted entry, or an empty array.
	 */
	public String[] getMacroAssignment( String which ) {
		List macros = new ArrayList();
		Iterator i = macroVariables.iterator();
		while ( i.hasNext() ) {
			MakeMacro macro = (MakeMacro)i.next();
			if ( macro.isDeleted() ) {
				continue;
			}
			if ( macro.getKey().equals( which ) ) {
				macros.addAll( Arrays.asList( macro.getValues() ));
				break;
			}
		}
		return (String[])macros.toArray( new String[macros.size()] );
	}
	
	/**
	 * bExact selects an exact key match over a prefix match. Deleted entries are skipped either
	 * way.
	 */
	public MakeMacro[] getMacros( String which, boolean bExact ) {
		List macros = new ArrayList();
		Iterator i = macroVariables.iterator();
		while ( i.hasNext() ) {
			MakeMacro macro = (MakeMacro)i.next();
			if ( macro.isDeleted() ) {
				continue;
			}
			if ( !bExact && macro.getKey().startsWith( which ) ||
				  bExact && macro.getKey().equals( which )) {
				macros.add( macro );
			}
		}
		return (MakeMacro[])macros.toArray( new MakeMacro[macros.size()] );
	}
	
	/**
	 * The match is on the exact key, and the value is added to the first entry found. With no
	 * match, a new macro is created and appended.
	 */
	public void setMacro( String which, String value ) {
		isCommonDirty = true;
		Iterator j = macroVariables.iterator();
		while ( j.hasNext() ) {
			MakeMacro macro = (MakeMacro)j.next();
			if (macro.getKey().equals(which)) {
				macro.addNewString( value );
	            return;
			}
		}
		MakeMacro macro = MakeMacro.create(which);
		macro.addNewString( value );
		macroVariables.add( macro );
	}
	
	/**
	 * Prefix match on the key. Every list entry is cast to MakeMacroVariable, so the list must
	 * hold only variables.
	 */
	public void resetMacroAssignments(String which ) {
		Iterator j = macroVariables.iterator();
		while (j.hasNext()) {
			MakeMacroVariable macroVariable = (MakeMacroVariable) j.next();
			if ( macroVariable.getKey().startsWith( which )) {
				macroVariable.reset();
			}
		}
	}
	
	/**
	 * Skips entries that are not MakeMacroVariable. An empty prefix resets every variable.
	 */
	public void resetMacroAssignmentsNewData( String which ) {
		Iterator j = macroVariables.iterator();
		while ( j.hasNext() ) {
			MakeMacro macro = (MakeMacro)j.next();
			if ( !( macro instanceof MakeMacroVariable )) {
				continue;
			}
			MakeMacroVariable macroVariable = (MakeMacroVariable)macro;
			if ( which.length() == 0 || macroVariable.getKey().startsWith( which ) ) {
				macroVariable.resetNewValues();
			}
		}
	}
	
	/**
	 * Marks only the first exact match. The entry stays in the list, and readers such as getMacros
	 * skip it.
	 */
	public void deleteMacroAssignments( String which ) {
		Iterator i = macroVariables.iterator();
		while ( i.hasNext() ) {
			MakeMacro macroVariable = (MakeMacro)i.next();
			if ( macroVariable.getKey().equals( which )) {
				macroVariable.markAsDeleted();
				return;
			}
		}
	}
	
	/**
	 * The store must exist before load, because loadPrivate asks it for active states. The binary
	 * type is computed last from the project folders.
	 */
	private void init() throws CoreException {
		localStorage = new MakeInfoPropertyStore( project, this );
		makeFile = new MakeQNXCommonFile();
		IFile commonMkFile = project.getFile(new Path("common.mk"));
		load( commonMkFile );
		findBinaryType();
	}
	
	private void init( MakeDocumentModel model ) throws CoreException {
		localStorage = new MakeInfoPropertyStore( project, this );
		makeFile = new MakeQNXCommonFile();
		load( model );
		findBinaryType();
	}
	
	/**
	 * Leaves makeFile null and macroVariables empty; only the preference store is loaded.
	 */
	private void initDefault() throws CoreException {
		localStorage = new MakeInfoPreferenceStore( this );
		load();
	}
	
	public void findBinaryType() throws CoreException {
		binaryType = findBinaryType(project);
	}
	
	/**
	 * Scans members for an OS folder, which restarts the scan inside that folder, or for a CPU
	 * folder, whose variant folder types are OR-ed together. The first CPU folder with a non-zero
	 * type ends the scan. Other folders are searched recursively, but only if nothing was found. A
	 * project with no recognized type counts as 0x1.
	 */
	public static int findBinaryType( IContainer container ) throws CoreException {
		if ( container == null ) {
			return 0x0;
		}
		
		int type = 0x0;
		IResource members[] = container.members();
		List otherFolders = new ArrayList();
		
		for ( int i = 0; i < members.length; i++ ) {
			IResource resource = members[i];
			if ( resource.getType() == IResource.FOLDER ) {
				String folderName = resource.getName();
				if ( isOS( folderName )) {
					members = ((IContainer)resource).members();
					// Set to -1 because the loop's i++ brings it back to 0, so the scan starts at
					// the first member of the OS folder. The rest of the current level is dropped.
					i = -1;
					continue;
				} else {
					if ( isCPU( folderName )) {
						IResource cpuMembers[] = ((IContainer)resource).members();
						for ( int j = 0; j < cpuMembers.length; j++ ) {
							IResource cpuResource = cpuMembers[j];
							if ( cpuResource.getType() == IResource.FOLDER ) {
								String variantFolderName = cpuResource.getName();
								type |= getVariantFolderType( variantFolderName );
							}
						}
						if ( type != 0x0 ) {
							break;
						} else {
							// A CPU folder with no typed variants is skipped here, so it is never
							// queued for recursion.
							continue;
						}
					}
				}
				otherFolders.add( resource );
			}
		}
	
		if ( type == 0x0 ) {
			Iterator i = otherFolders.iterator();
			while ( i.hasNext() ) {
				type = findBinaryType((IContainer)i.next());
				if ( type != 0x0 ) {
					break;
				}
			}
		}
		
		if ( container.getType() == IResource.PROJECT ) {
			// projects without recognized variant folders count as executables
			return type == 0x0 ? 0x1 : type;
		} else {
			return type;
		}
	}
		
	/**
	 * Splits the name on '.' and '-' (no '_'). Tokens so, dll and a set 0x4, 0x10 and 0x2. The
	 * token shared clears 0x2 and sets 0x8. The token o gives 0x1 only if nothing else matched.
	 * Examples: "a.shared" gives 0x8, "so-g" gives 0x4, "o-g" gives 0x1.
	 */
	public static int getVariantFolderType( String folderName ) {
		int type = 0x0;
		List variants = new ArrayList();
		StringTokenizer st = new StringTokenizer( folderName, ".-" );
		while (st.hasMoreTokens()) {
			variants.add(st.nextToken());
		}
	
		if ( variants.contains("so")) {
			type |= 0x4;
		}
	
		if ( variants.contains("dll")) {
			type |= 0x10;
		}
		
		if ( variants.contains("a")) {
			type |= 0x2;
		}
		
		if ( variants.contains("shared")) {
			if ( (type & 0x2) != 0 ) {
				type &= ~0x2;
			}
			type |= 0x8;
		}
		
		if ( type == 0x0 ) {
			if ( variants.contains("o")) {
				type = 0x1;
			}
		}
		
		return type;
	}
	
	/**
	 * For each CPU folder among members, each subfolder holding a Makefile is parsed into a
	 * configuration. Its active state comes from the private store. With bCheckIfActive true,
	 * inactive ones would be left out. The platform name comes from BuildConfig.getPlatform.
	 */
	private void addPlatformConfigurations( String OS, IResource[] members, List lstConfigs, boolean bCheckIfActive ) throws CoreException {
		for ( int i = 0; i < members.length; i++ ) {
			if ( members[i].getType() == IResource.FOLDER && isCPU( members[i].getName())) {
				IContainer cpu = (IContainer)members[i];
				String CPU = cpu.getName();
				IResource variants[] = cpu.members();
				for ( int j = 0; j < variants.length; j++ ) {
					if ( isItVariantFolder( variants[j] )) {
						String name = variants[j].getName();
						String endian = getEndian( CPU, name );
						String variant = getVariant( name );
						if ( endian.length() > 0 || variant.length() > 0 ) {
							String platform = BuildConfig.getPlatform( CPU, endian );
							boolean variantActive = localStorage.isConfigActive( OS, platform, variant );
							if ( !bCheckIfActive || variantActive ) {
								BuildConfig config = new BuildConfig( OS, platform, variant, "*" );
								config.setCustomVariant( getCustomVariant( name ));
								config.setActive( variantActive );
								if ( !lstConfigs.contains( config )) {
									lstConfigs.add( config );
								}
							}
						}
					}
				}
			}
		}
	}
	
	/**
	 * A variant folder is any folder with a member named Makefile.
	 */
	private boolean isItVariantFolder( IResource resource ) {
		boolean rc = false; 
		if ( resource.getType() == IResource.FOLDER && ((IFolder)resource).exists( new Path( "Makefile" ))) {
			rc = true;
		}
		return rc;
	}
	
	/**
	 * Expects exactly two segments, CPU then variant folder; anything else gives null. Example:
	 * "x86/o-g" yields OS "*", variant g, custom variant "*", and a platform built from x86 and an
	 * empty endian.
	 */
	public static BuildConfig buildConfigFromDir( IPath variantDir ) {
		// expects <cpu>/<variant folder>
		if ( variantDir.segmentCount() != 2 ) {
			return null;
		}
		String CPU = variantDir.segment(0);
		String name = variantDir.segment(1);
		String endian = getEndian( CPU, name );
		String variant = getVariant( name );
		String platform = BuildConfig.getPlatform(CPU, endian);
		BuildConfig cfg = new BuildConfig( "*", platform, variant, "*");
		cfg.setCustomVariant( getCustomVariant( name ));
		return cfg;		
	}

	/* OS dependent methods */
	/* To change all places where OS is dependent on Neutrino, one should modify
		 such methods as isOS, isCPU, isEndian, isBinaryType, getEndian, getVariant,
		 getPlatform - these are the methods which recognize the objects, encoded in
		 folder names.
	*/

	public static boolean isOS( String s ) {
		// Exact match against the known OS list.
		for ( int i = 0; i < OSs.length; i++ ) {
			if ( OSs[i].equals( s )) {
				return true;
			}
		}
		return false;
	}

	/**
	 * True when a known CPU name starts with s, so a folder named as a prefix also matches. For
	 * example, with known CPU "armle" both "arm" and "armle" return true.
	 */
	public static boolean isCPU( final String s ) {
		for ( int i = 0; i < CPUs.length; i++ ) {
			if ( CPUs[i].startsWith( s )) {
				return true;
			}
		}
		return false;
	}

	public static boolean isEndian( final String s ) {
		if ( !s.equals("be") && !s.equals("le")) {
			return false;
		} else {
			return true;
		}
	}

	public static boolean isBinaryType( final String s ) {
		if ( !s.equals("o")  && !s.equals("a") && !s.equals("so") && !s.equals("dll") && !s.equals("shared")) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Returns the first be or le token of the folder name, or "" if there is none.
	 */
	public static String getEndian( String cpu, String s ) {
		StringTokenizer st = new StringTokenizer( s, SEPARATORS );
		String element;
		while ( st.hasMoreTokens()) {
			element = st.nextToken();
			if ( "le".equals(element) || "be".equals(element)) {
				return element;
			}
		}
		return "";
	}

	/**
	 * Returns "g" if that token appears before the end. Otherwise it returns the last token when
	 * that token is neither an endian nor a binary type, and otherwise "r". Examples: "o-g" gives
	 * g, "o-le" gives r, "o-le-v7" gives v7, "o" gives r.
	 */
	public static String getVariant( String s ) {
		StringTokenizer st = new StringTokenizer( s, SEPARATORS );
		String element;
		while ( st.hasMoreTokens()) {
			element = st.nextToken();
			if ( "g".equals( element )) {
				return  "g";
			}
			if ( !isEndian( element ) && !isBinaryType( element ) && !st.hasMoreTokens()) {
				return element;
			}
		}
		return "r";
	}

	/**
	 * Folder names are split on '-', '_' and '.'.
	 */
	public static final String SEPARATORS = "-_."; 
	/**
	 * Returns the first token that is not an endian, a binary type or g and is not the last token,
	 * otherwise "*". Examples: "o-foo-le" gives foo, "o-le-foo" gives "*" (foo is last, so
	 * getVariant takes it instead), "so.g" gives "*".
	 */
	public static String getCustomVariant( String s ) {
		StringTokenizer st = new StringTokenizer( s, SEPARATORS );
		String element;
		while ( st.hasMoreTokens()) {
			element = st.nextToken();
			if ( !isEndian( element ) && !isBinaryType( element )) {
				if ( "g".equals( element )) {
					continue;
				}
				if ( st.hasMoreTokens()) {
					return element;
				}
			}
		}
		return "*";
	}
	/* end OS specific code */
	
	private MakeMacro findMacro( String baseMacroName ) {
		// Looks the name up with the macro key of a default BuildConfig appended.
		return findMacro( new BuildConfig(), baseMacroName );
	}
	
	/**
	 * Exact match on base name plus configuration key. Deleted entries are not filtered out here.
	 */
	private MakeMacro findMacro( BuildConfig config, String baseMacroName ) {
		String key = new StringBuffer( baseMacroName ).append( config.getMacroKey() ).toString();
		Iterator i = macroVariables.iterator();
		while ( i.hasNext()) {
			MakeMacro macroVariable = (MakeMacro)i.next();
			if ( macroVariable.getKey().equals( key )) {
				return macroVariable;
			}
		}
		return null;
	}
	
	/**
	 * Appends a new, empty variable keyed by base name plus configuration key.
	 */
	private MakeMacroVariable createMacroVariable( BuildConfig config, String baseMacroName ) {
		String key = new StringBuffer( baseMacroName ).append( config.getMacroKey()).toString();
		MakeMacroVariable macroVariable = new MakeMacroVariable( key );
		macroVariables.add( macroVariable );
		return macroVariable;
	}

	/**
	 * Returns the variable's merged tokens, expanded when doSubstitution is set. It gives an empty
	 * array when no macro exists for this exact configuration.
	 */
	private String[] getPaths(BuildConfig config, String baseMacroName, boolean doSubstitution) {
		MakeMacro macro = findMacro(config, baseMacroName);
		if (macro == null)
			return new String[0];
		Assert.isTrue(macro instanceof MakeMacroVariable);
		MakeMacroVariable macroVariable = (MakeMacroVariable) macro;
		if (macroVariable != null) {
			List paths = macroVariable.getMergedTokens();
			String[] substPaths = new String[paths.size()];
			int index = 0;
			Iterator i = paths.iterator();
			while (i.hasNext()) {
				String s = (String) i.next();
				if ( doSubstitution ) {
					// The endian value fills the Variant slot, so $(VARIANT) becomes "-le" for
					// endian le, or is removed for an empty endian.
					s = substMacros(config.getOs(), config.getCPU(), config
							.getEndian(), s);
				}
				substPaths[index] = s;
				index++;
			}
			return substPaths;
		} else {
			return new String[0];
		}
	}

	/**
	 * Concatenates, without removing duplicates: exact config, then any platform with the same
	 * variant, then the same platform with any variant, then fully generic. A path defined at two
	 * levels therefore appears twice.
	 */
	private String[] getPathsApp(BuildConfig config, String baseMacroName, boolean doSubstitution ) {
		List tmpList = new ArrayList();
		/* First the exact configuration, then the ones for all platforms and all variants, then the generic one */
		tmpList.addAll(Arrays.asList(getPaths(config, baseMacroName, doSubstitution)));
		tmpList.addAll(Arrays.asList(getPaths(
				new BuildConfig(config.getOs(), "*", config.getVariant(), "*"), baseMacroName, doSubstitution)));
		tmpList.addAll(Arrays.asList(getPaths(new BuildConfig(config.getOs(),
				config.getPlatform(), "*", "*"), baseMacroName, doSubstitution)));
		tmpList.addAll(Arrays.asList(getPaths(new BuildConfig("*", "*", "*", "*"), baseMacroName, doSubstitution)));
		return (String[]) tmpList.toArray(new String[tmpList.size()]);
	}

	/**
	 * A "*" value leaves its placeholder in place. After the placeholders, references and
	 * environment variables are resolved, separators become '/', and a trailing '/' is ensured.
	 */
	private String substMacros(String OS, String CPU, String Variant, String s) {
		if (!OS.equals("*")) {
			s = substMacroInString(s, "$(OS)", OS);
		}
		if (!CPU.equals("*")) {
			s = substMacroInString(s, "$(CPU)", CPU);
		}
		if (!Variant.equals("*")) {
			if ( Variant.length() > 0 ) {
				Variant = new StringBuffer( "-" ).append( Variant ).toString();
			}
			s = substMacroInString(s, "$(VARIANT)", Variant);
		}
		s = substReferencesToOtherProjects( s, project );
		return s;
	}

	/**
	 * Replaces only the first occurrence of macro in s.
	 */
	private static String substMacroInString(String s, String macro, String value) {
		int nIndex = s.indexOf(macro);
		if (nIndex >= 0) {
			s = new StringBuffer( s.substring(0, nIndex)).append( value).append(s.substring(nIndex + macro.length())).toString();
		}
		return s;
	}

	/**
	 * Scans $(...) references left to right. PROJECT_ROOT becomes this project's location,
	 * PROJECT_ROOT_x becomes project x's location, and any other name is looked up as an
	 * environment variable. An unresolved reference is left as written. Example:
	 * "$(PROJECT_ROOT)/inc" with the project at /ws/p gives "/ws/p/inc/".
	 */
	public static String substReferencesToOtherProjects( String s, IProject project ) {
		String prefix = "$(";
		int nStartPos = 0, nEndPos = 0;
		while ( (nStartPos = s.indexOf( prefix, nEndPos )) >= 0 ) {
			nEndPos = s.indexOf( ')', nStartPos );
			// indexOf returns -1 when there is no ')', which ends the scan; any found ')' lies
			// after "$(", so it is positive.
			if ( nEndPos > 0 ) {
				String replacement = null;
				String macroName = s.substring( nStartPos + prefix.length(), nEndPos );
				if ( "PROJECT_ROOT".equals( macroName )) {
					replacement = project.getLocation().toString();
				} else if ( macroName.startsWith( "PROJECT_ROOT" )) {
					// The +1 skips the separator after PROJECT_ROOT, so PROJECT_ROOT_lib yields
					// the project name lib.
					String prjName = macroName.substring( "PROJECT_ROOT".length() + 1 );
					IProject otherProject = QdeCorePlugin.getWorkspace().getRoot().getProject( prjName );
					if ( otherProject != null && otherProject.exists() ) {
						replacement = otherProject.getLocation().toOSString();
					}
				} else {
					replacement = EnvironmentReader.getEnvVar( macroName );
				}
				if ( replacement != null ) {
					if ( replacement.endsWith( File.separator )) {
						replacement = replacement.substring(0, replacement.length() - 1);
					}
					s = new StringBuffer( s.substring(0, nStartPos)).append( replacement).append(s.substring(nEndPos + 1)).toString();
				}
			} else {
				// unterminated reference
				break;
			}
		} 
		s = s.replace( File.separatorChar, '/');
		if ( !s.endsWith("/")) {
			s = new StringBuffer(s).append("/").toString();
		}
		return s;
	}
	
	/**
	 * Splits s with the makefile-aware tokenizer and returns the tokens in order.
	 */
	private String[] tokenizePaths(String s) {
		MakeStringTokenizer mst = new MakeStringTokenizer(s);
		List paths = new ArrayList();
		while (mst.hasMoreTokens()) {
			paths.add(mst.nextToken());
		}
		return (String[]) paths.toArray(new String[paths.size()]);
	}

	/**
	 * A token starting with '-' begins a new argument. Other tokens are appended to the current
	 * one with no space. Example: tokens "-I", "inc", "-O2" give "-Iinc" and "-O2".
	 */
	private String[] getCommandLineArgs(BuildConfig config, String baseMacroName) {
		MakeMacro macro = findMacro(config, baseMacroName);
		if (macro == null) 
			return new String[0];
		Assert.isTrue(macro instanceof MakeMacroVariable);
		MakeMacroVariable macroVariable = (MakeMacroVariable) macro;
		List tokens = macroVariable.getMergedTokens();
		List args = new ArrayList();

		// tokens not starting with '-' are appended to the preceding option
		StringBuffer arg = new StringBuffer( "" );
		Iterator i = tokens.iterator();
		while ( i.hasNext()) {
			String token = (String)i.next();
			if ( token.charAt( 0 ) == '-' && arg.length() > 0 ) {
				args.add( arg.toString() );
				arg.delete( 0, arg.length() );
			}
			arg.append( token );
		}
		if ( arg.length() > 0 ) {
			args.add( arg.toString() );
		}
		return (String[]) args.toArray(new String[args.size()]);
	}

	/**
	 * Same four-level merge order as getPathsApp, with no duplicate removal.
	 */
	private String[] getCommandLineArgsApp(BuildConfig config, String baseMacroName) {
		List tmpList = new ArrayList();
		/* First the exact configuration, then the ones for all platforms and all variants, then the generic one */
		tmpList.addAll(Arrays.asList(getCommandLineArgs(config, baseMacroName)));
		tmpList.addAll(Arrays.asList(getCommandLineArgs(
				new BuildConfig(config.getOs(), "*", config.getVariant(), "*"), baseMacroName)));
		tmpList.addAll(Arrays.asList(getCommandLineArgs(new BuildConfig(config.getOs(),
				config.getPlatform(), "*", "*"), baseMacroName)));
		tmpList.addAll(Arrays.asList(getCommandLineArgs(new BuildConfig("*", "*", "*", "*"), baseMacroName)));
		return (String[]) tmpList.toArray(new String[tmpList.size()]);
	}

	/**
	 * Looks the name up with the default configuration key. When nothing is found it creates a
	 * variable named exactly macroName. In both cases the value is added as an old string.
	 */
	private void setMacroVariableValue( String macroName, String value ) {
		MakeMacro macro = findMacro(macroName); 
		if (macro == null) {
			MakeMacroVariable macroVariable = new MakeMacroVariable( macroName );
			macroVariable.addOldString( value );
			macroVariables.add( macroVariable );
		} else {		
			Assert.isTrue(macro instanceof MakeMacroVariable);
			MakeMacroVariable macroVariable = (MakeMacroVariable) macro;
			macroVariable.addOldString( value );
		}
		isCommonDirty = true;
	}
	
	/**
	 * Returns the value as one line, or "" when the macro is absent.
	 */
	private String getValueFromMacroVariable( String macroName ) {
		MakeMacro macro = findMacro( macroName );
		if ( macro != null ) {
			Assert.isTrue( macro instanceof MakeMacroVariable );
			MakeMacroVariable macroVariable = (MakeMacroVariable)macro;
			return macroVariable.getAsLine( true );
		}
		return "";
	}
	
	/**
	 * Creates the variable when it is missing. The new-value part is reset before the whole
	 * command line is added as a single string.
	 */
	private void setCommandLineArgs( BuildConfig config, String baseMacroName, String args ) {
		MakeMacro macro = findMacro( config, baseMacroName );
		MakeMacroVariable macroVariable;
		if ( macro == null ) {
			String macroName = new StringBuffer( baseMacroName ).append( config.getMacroKey()).toString();
			macroVariable = new MakeMacroVariable( macroName );
			macroVariables.add( macroVariable );
		} else {
			Assert.isTrue( macro instanceof MakeMacroVariable );
			macroVariable = (MakeMacroVariable) macro;
		}
		macroVariable.resetNew();
		macroVariable.addNewString( args );
		isCommonDirty = true;
	}
	
	/**
	 * Prefers DEFCOMPILER_TYPE from the most specific configuration. Otherwise it uses the host's
	 * default compiler id with a trailing _qcc removed. It returns null when neither is available
	 * or the provider throws.
	 */
	public String getCompilerID( BuildConfig config ) {
		String defCompilerId = getMacroValue( config, "DEFCOMPILER_TYPE" );
		
		if ( defCompilerId == null ) {
			try {
				ICompilerInfo compilerInfo = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project)).getDefaultCompilerInfo();
				if ( compilerInfo != null ) {
					// get rid of the _qcc suffix
					defCompilerId = compilerInfo.getId();
					if (defCompilerId.endsWith( QCC_SUFFIX ))
						defCompilerId = defCompilerId.substring(0, defCompilerId.length() - QCC_SUFFIX.length() );
				}
			} catch(CompInfoException e) {
			}
			
		}
		return defCompilerId;
	}
	
	/**
	 * Same lookup order as getCompilerID, using GCC_VERSION and the default compiler's version.
	 */
	public String getCompilerVersion( BuildConfig config ) {
		String defCompilerVersion = getMacroValue( config, "GCC_VERSION" );
		
		if ( defCompilerVersion == null ) {
			try {
				ICompilerInfo compilerInfo = CompilerInfoProvider.getCompInfoProvider(QNXIdePlugin.getQnxHost(project)).getDefaultCompilerInfo();
				if ( compilerInfo != null ) {
					defCompilerVersion = compilerInfo.getVersion();
				}
			} catch(CompInfoException e) {
			}
		}
		return defCompilerVersion;
	}

	/**
	 * Tries which with the full configuration key, then drops the last '_' segment each round. If
	 * the key were "_x_y", it would try WHICH_x_y and then WHICH_x and stop, because no '_' is
	 * left after position 0. The bare name is tried only when the key is empty. Returns the first
	 * value found, or null.
	 */
	private String getMacroValue( BuildConfig config, String which ) {
		String sConfig = config.getMacroKey();
		do {
			
			String sMacroName = which;
			if ( sConfig.length() > 0 ) {
				sMacroName = new StringBuffer( sMacroName ).append( sConfig ).toString();
				int nPos = sConfig.lastIndexOf( '_');
				if ( nPos > 0 ) {
					sConfig = sConfig.substring(0, nPos );
				} else {
					sConfig = "";
				}
			}
			String macroAssignment[] = getMacroAssignment( sMacroName );
			if ( macroAssignment.length > 0 ) {
				return macroAssignment[0];
			}
		} while ( sConfig.length() > 0 );
		return null;
	}
	
	/**
	 * Looks at configurations equivalent to filter that have this variant. With bAll it returns
	 * true only if at least one exists and all are active; without bAll it returns true if any is
	 * active. It returns false on errors.
	 */
	public boolean isVariantActive( String variant, BuildConfig filter, boolean bAll ) {
		try {
			BuildConfig[] configs = getBuildConfigs( filter );
			boolean found = false;
			for ( int i = 0; i < configs.length; i++ ) {
				if ( configs[i].getVariant().equals( variant )) {
					found = true;
					if ( bAll && !configs[i].isActive() ) {
						return false;
					}
					if ( !bAll && configs[i].isActive() ) {
						return true;
					}
				}
			}
			return bAll && found;
		} catch ( CoreException e ) {
			e.printStackTrace();
		}
		return false;
	}
	
	/**
	 * A variant of "*" matches every filtered configuration. The objects in the shared array are
	 * changed, and the private settings are marked dirty only if at least one matched.
	 */
	public void setVariantActiveState( String variant, BuildConfig filter, boolean bActivate ) throws CoreException {
		BuildConfig[] configs = getBuildConfigs( filter );
		for ( int i = 0; i < configs.length; i++ ) {
			if ( variant.equals( "*" ) || configs[i].getVariant().equals( variant )) {
				configs[i].setActive( bActivate );
				setPrivateDirty( true );
			}
		}
	}
}
