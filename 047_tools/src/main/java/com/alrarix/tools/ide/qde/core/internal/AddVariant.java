/*
 * Lays out a QNX-style recursive make tree inside an Eclipse project for every build configuration
 * it is given, creating OS, CPU and variant folders, each with a generated makefile, plus a
 * top-level common.mk and Makefile. A caller sets options through the setters, calls init
 * (directly or through the three-argument constructor) so the project, location and monitor fields
 * are filled, and then calls create. create resolves the base folder and variant separator, then
 * runs one workspace operation that turns each configuration into variant folder names with
 * createCompoundVariant and builds the folders with createTriplets. In update mode it then prunes
 * variant folders that no longer match a configuration. The shared fields project, monitor,
 * variantSep and variantBaseDir carry state between these steps, and the file and folder helpers
 * only ever create what is missing.
 */
package com.alrarix.tools.ide.qde.core.internal;

import com.alrarix.tools.ide.qde.core.BuildConfig;
import com.alrarix.tools.ide.qde.core.IAddVariant;
import com.alrarix.tools.ide.qde.core.IMakeInfo;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.internal.model.MakeQNXCommonFile;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;

import org.eclipse.core.internal.runtime.Assert;
import org.eclipse.core.resources.IContainer;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IFolder;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.IProjectDescription;
import org.eclipse.core.resources.IResource;
import org.eclipse.core.resources.IWorkspace;
import org.eclipse.core.resources.IWorkspaceRoot;
import org.eclipse.core.resources.IWorkspaceRunnable;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;

public class AddVariant implements IAddVariant
{
	/**
	 * Set by init and then replaced in create by the project that createProject returns, after
	 * making sure it exists and is open.
	 */
	IProject         project        = null;
	IPath            projectLocation= null;
	/**
	 * Parent of every sub-monitor handed out by getSubProgressMonitor; it stays null when only the
	 * no-argument constructor is used.
	 */
	IProgressMonitor monitor        = null;

	// Options for working with IAddVariant
	// Used to hold value so they can be passed to the create(mkinfo)
	String desc = new String();
	String library = new String();
	String useFile = new String();
	String installDir = new String();
	String CFLAGS = new String();
	String CPPFLAGS = new String();
	String LDFLAGS = new String();
	/**
	 * Holds "-" or "."; while it is empty, create calls guessVariantSeparator to fill it from
	 * existing folders before any variant name is built.
	 */
	String variantSep="";
	/**
	 * Folder under which the OS, CPU and variant tree is built; when null, create falls back first
	 * to the make info's base folder and then to the project location.
	 */
	IPath variantBaseDir;
	
	// Constant defining the end of a line.
	private static final String LS = System.getProperty("line.separator");//$NON-NLS-1$

	public static final String  DEFAULT_FILE_NAME = "common.mk"; 									//$NON-NLS-1$
	public static final String  DEFAULT_MAKE_FILE_NAME = "Makefile"; //$NON-NLS-1$

	/**
	 * Default qtargets include line, passed into common.mk when a caller gives no block of its
	 * own.
	 */
	private static final String qtargetMakeBlock = "include $(MKFILES_ROOT)/qtargets.mk";
	
	// Helper methods to create the necesarry files and folders
	IProgressMonitor getSubProgressMonitor(int workAmount)
	{
		// Returns null when no monitor was set, and the Eclipse create and open calls accept a
		// null monitor, so every helper works with or without progress reporting.
		IProgressMonitor monitor1 = null;
		if( monitor != null )
		{
			monitor1 = new SubProgressMonitor( monitor, workAmount, SubProgressMonitor.PREPEND_MAIN_LABEL_TO_SUBTASK );
		}
		return monitor1;
	}
	boolean isGNUConfig( IContainer dir )
	{
		// A project counts as GNU-configured only when both Makefile.in and configure exist at its
		// top level; that choice decides whether GNUmakefile or Makefile files are written at
		// every level.
		if( (isFileExists( dir,"Makefile.in"))&&(isFileExists( dir, "configure")) )
		{
			return true;
		}
		return false;
		
	}
	void createGNURecurseMakefile( IContainer folder, String list, String filename ) throws CoreException
	{
		// Same recursive makefile as createRecurseMakefile, with an extra MAKEFILE=GNUmakefile
		// line so the recursion uses the GNU makefiles written below it.
		StringBuffer sb = new StringBuffer();
		if (list!= null) {
			sb.append("LIST="); //$NON-NLS-1$
		}
		sb.append(list);
		sb.append(LS);
		sb.append("MAKEFILE=GNUmakefile"); //$NON-NLS-1$
		sb.append(LS);
		sb.append("ifndef QRECURSE"); //$NON-NLS-1$
		sb.append(LS);
		sb.append("QRECURSE=recurse.mk"); //$NON-NLS-1$
		sb.append(LS);
		sb.append("ifdef QCONFIG"); //$NON-NLS-1$
		sb.append(LS);
		sb.append("QRDIR=$(dir $(QCONFIG))"); //$NON-NLS-1$
		sb.append(LS);
		sb.append("endif");           //$NON-NLS-1$
		sb.append(LS);
		sb.append("endif");           //$NON-NLS-1$
		sb.append(LS);
		sb.append("include $(QRDIR)$(QRECURSE)"); //$NON-NLS-1$
		sb.append(LS);
		InputStream stream = new ByteArrayInputStream(sb.toString().getBytes()); 
		createFile(folder, filename, stream);
	}
	void createRecurseMakefile( IContainer folder, String list, String filename ) throws CoreException
	{
		// Builds a top-level or intermediate makefile whose LIST names the level the recurse.mk
		// include walks next, for example "CPU" for an OS folder; the recurse.mk path is taken
		// from the folder of QCONFIG when QCONFIG is defined.
		StringBuffer sb = new StringBuffer();
		if( list  != null)
		{
			sb.append("LIST="); //$NON-NLS-1$
		}
		sb.append (list);
		sb.append(LS);
		sb.append("ifndef QRECURSE"); //$NON-NLS-1$
		sb.append(LS);
		sb.append("QRECURSE=recurse.mk"); //$NON-NLS-1$
		sb.append(LS);
		sb.append("ifdef QCONFIG"); //$NON-NLS-1$
		sb.append(LS);
		sb.append("QRDIR=$(dir $(QCONFIG))"); //$NON-NLS-1$
		sb.append(LS);
		sb.append("endif");           //$NON-NLS-1$
		sb.append(LS);
		sb.append("endif");           //$NON-NLS-1$
		sb.append(LS);
		sb.append("include $(QRDIR)$(QRECURSE)"); //$NON-NLS-1$
		sb.append(LS);
		InputStream stream = new ByteArrayInputStream(sb.toString().getBytes()); 
		createFile(folder, filename, stream);
	}
	public IFile createCommonMK() throws CoreException
	{
	    // Builds the project's top-level common.mk from the description, use file and install
	    // folder set through the setters, together with the qtargets line and the internal make
	    // block.
	    return MakeQNXCommonFile.createCommonMK(project, project.getFile( new Path( DEFAULT_FILE_NAME ) ), desc, useFile, installDir, getIncludeQTarget(), getInternalBlock());
	}
    public static IFile createCommonMK( IProject project, String filename, String desc, String useFile, 
            String installDir, String qtargetMakeBlock, String[] internalBlock ) throws CoreException
    {
           // Null arguments fall back to this class's own qtargets line and internal block, so
           // callers can pass null to get the defaults.
           if (qtargetMakeBlock == null)
                qtargetMakeBlock = AddVariant.qtargetMakeBlock;
           if (internalBlock == null)
                internalBlock = AddVariant.internalMakeBlock;
           return MakeQNXCommonFile.createCommonMK( project, project.getFile( new Path( filename ) ), desc, useFile, installDir, qtargetMakeBlock, internalBlock );
    }
	void createGNUVariantMakefile( IContainer folder, String filename ) throws CoreException
	{
		// Every GNU-style folder gets this same fixed content, which includes qconfig.mk (unless
		// QCONFIG is already set) and then qmake-cfg.mk.
		StringBuffer sb = new StringBuffer();
		sb.append("# This file should not be edited, look at common.mk instead");//$NON-NLS-1$
		sb.append(LS);
		sb.append("ifndef QCONFIG"); //$NON-NLS-1$
		sb.append(LS);
		sb.append("QCONFIG=qconfig.mk"); //$NON-NLS-1$
		sb.append(LS);
		sb.append("endif");           //$NON-NLS-1$
		sb.append(LS);
		sb.append("include $(QCONFIG)"); //$NON-NLS-1$
		sb.append(LS);
		sb.append(LS);
		sb.append("include $(MKFILES_ROOT)/qmake-cfg.mk"); //$NON-NLS-1$
		sb.append(LS);
		
		InputStream stream = new ByteArrayInputStream(sb.toString().getBytes()); 
		createFile(folder, filename, stream);
	}
	
	void createVariantMakefile( IContainer folder, String filename ) throws CoreException
	{
		// go and try to find the common.mk
		// we traverse up until the workspace root is reached
		boolean foundCommon = false;
		// The search keeps a relative path and adds one "../" per step up, so for a variant folder
		// two levels below common.mk the loop ends with "../../common.mk", which is exactly the
		// text written into the include line.
		StringBuffer common = new StringBuffer(DEFAULT_FILE_NAME);
		IResource res;
		for( res = folder; !( res instanceof IWorkspaceRoot ); res = res.getParent() )
		{
			if( isFileExists( folder, common.toString() ))
			{
				foundCommon = true;
				break;			
			}
			common.insert( 0, "../" ); //$NON-NLS-1$
		}
		// A variant makefile cannot be written without a common.mk somewhere above it, so the call
		// fails with a CoreException whose message ends with the makefile name.
		if( !foundCommon )
		{
			throw new CoreException( new Status( IStatus.OK, "cdt.make", 1, new StringBuffer(String.valueOf(Messages.getString("AddVariant.Error_Message"))).append(filename).toString(),new InternalError( "No common.mk"))); //$NON-NLS-3$ //$NON-NLS-1$ //$NON-NLS-2$
		}
		boolean foundExtra = false;
		// extra.mk is optional: it is searched for the same way as common.mk, but when it is
		// missing only its include line is left out.
		StringBuffer extra = new StringBuffer( "extra.mk" ); //$NON-NLS-1$
		for( res = folder; !( res instanceof IWorkspaceRoot ); res = res.getParent() )
		{
			if( isFileExists( folder, extra.toString() ))
			{
				foundExtra = true;
				break;			
			}
			extra.insert( 0, "../" );
		}
		
		StringBuffer sb = new StringBuffer();
		// The result is one include of common.mk, followed by an include of extra.mk when one was
		// found, each given as the relative path built above.
		sb.append( "include " ).append( new StringBuffer( common ).append( LS ).toString());//$NON-NLS-1$
		if( foundExtra )
		{
			sb.append( "include " ).append( new StringBuffer( extra ).append( LS ).toString()); //$NON-NLS-1$
		}
		InputStream stream = new ByteArrayInputStream( sb.toString().getBytes());
		createFile( folder, filename, stream);
	}
    IProject createProject() throws CoreException
    {
    	// init must have run before this, since project is dereferenced without a null check.
    	return createProject( project, projectLocation);
    }
	IProject createProject( IProject prj, IPath locationPath ) throws CoreException
	{
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		if( !prj.exists() )
		{
			IProjectDescription desc = workspace.newProjectDescription( prj.getName());
			// A location inside the workspace root is replaced by null so the project takes the
			// default location; only outside locations are stored in the description.
			if( Platform.getLocation().isPrefixOf( locationPath ) )
			{
		            locationPath = null;
			}
		    desc.setLocation( locationPath );
			prj.create( desc, getSubProgressMonitor(1));
		}
		// Opening is a separate step so a project that already exists but is closed is opened too;
		// each of the two steps reports one unit of work.
		if( !prj.isOpen() )
		{
            prj.open( getSubProgressMonitor(1));
		}
		return prj;		
	}
	protected IContainer createFolder( IContainer parent, String name) throws CoreException
	{
	    return createFolder( parent, new Path( name));	
	}
	protected IContainer createFolder( IContainer parent, IPath folderPath) throws CoreException
	{
		IFolder folder = parent.getFolder( folderPath);
		// An existing folder is returned as it is, which is what lets createTriplets run again
		// over a tree that has already been built.
		if( !folder.exists() )	
        	folder.create( true, true, getSubProgressMonitor(1));
	    return folder;	
	}
	
	IFile createFile( IContainer parent, String name, InputStream contents ) throws CoreException
	{
	    return createFile( parent, new Path( name ), contents );
	}
	IFile createFile( IContainer parent, IPath filePath, InputStream contents) throws CoreException
	{
		IFile file = parent.getFile( filePath );
		// An existing file is never overwritten: the new contents are dropped, so makefiles the
		// user has edited survive repeated runs.
		if( !file.exists() )
		{	
		    file.create( contents, true, getSubProgressMonitor( 1 ) );
		}
		return file;
	}
	boolean isFileExists( IContainer dir, String filename )
	{
		IFile file = dir.getFile( new Path( filename ));
		// Checks both the workspace resource and the file on disk, so a file that exists on disk
		// but was never refreshed into the workspace still counts as present and is not created
		// again.
		if( file.exists() || file.getLocation().toFile().exists() )
			return true;
		return false;
	}
	//******************************************************************
	//
	// Option setting methods
	//
	// After user has set these then IAddVariant.create(mkinfo) can be called.
	// Not all options will be used depending on the type of project.
	//
	//******************************************************************
	public void setDescription( String desc )
	{
		this.desc = desc;		
	}
	public void setLibrary( String library )
	{
		this.library = library;
	}
	public void setCFLAGS( String CFLAGS )
	{
		this.CFLAGS = CFLAGS;	
	}
	public void setCPPFLAGS( String CPPFLAGS )
	{
		this.CPPFLAGS = CPPFLAGS;		
	}
	public void setLDFLAGS( String LDFLAGS )
	{
		this.LDFLAGS = LDFLAGS;		
	}
	public void setInstallDir( String installDir )
	{
		this.installDir = installDir;
	}
	public void setUseFile ( String useFile )
	{
		this.useFile = useFile;
	}
	public void setVariantSep( String sep )
	{
		// Any value other than "-" or "." is ignored and the previous separator stays in place.
		if (sep.equals( "-" ) || sep.equals( "." ) )
		{
			variantSep = sep;
		}
	}
	public void setVariantBaseDir( IPath dir )
	{
		variantBaseDir = dir;		
	}	
	boolean areEquivalentVariants( String CPU, String v1, String v2 )
	{
		// Both names are read as paths below the same CPU folder so that BuildConfig parses them
		// the same way; the names must agree on configuration, custom variant and folder type to
		// count as equivalent.
		BuildConfig cfg1 = MakeInfo.buildConfigFromDir( new Path( CPU ).append( v1 ));
		BuildConfig cfg2 = MakeInfo.buildConfigFromDir( new Path( CPU ).append( v2 ));
		if( !cfg1.isEquivalent( cfg2 ) )
			return false;
		if( !cfg1.getCustomVariant().equals( cfg2.getCustomVariant()) )
			return false;
		
		// an unknown folder type counts as the plain object type
		int type1 = MakeInfo.getVariantFolderType( v1 );
		int type2 = MakeInfo.getVariantFolderType( v2 );
		if( type1 == 0 )
			type1 = 1;
		if( type2 == 0 )
			type2 = 1;
			
		if( type1 != type2 )
			return false;
		
		return true;
	}
	//******************************************************************
	//
	// Triplet creation methods
	//
	//******************************************************************
	void createTriplets( String OSName, String CPUName, String[] variants ) throws CoreException
	{
		// LIST in the top-level Makefile names the first level below the project: OS when an OS
		// name is given, CPU when only a CPU name is given, and VARIANT otherwise; a GNU project
		// always lists all three levels.
		String list = null;
		// generate variants
		// We need to mark VARIANT differently depending on them being a GNU or QNX project

		boolean isGNU =  isGNUConfig( project );
		if( isGNU )
		{
			list = "OS CPU VARIANT";
		}
		else
		{   
			if(( OSName != null ) &&( OSName.length() > 0))
				list = "OS";            //$NON-NLS-1$
			else if(( CPUName != null ) &&( CPUName.length() > 0))
			{
				list = "CPU"; //$NON-NLS-1$
				CPUName.replace('.', '-');
			}
			else
			list = "VARIANT";           //$NON-NLS-1$
		}
		// common.mk and the top-level Makefile are created before any variant folder, because
		// createVariantMakefile fails when it finds no common.mk above it.
		if( !isFileExists( project, DEFAULT_FILE_NAME ))
			createCommonMK();
		if( !isFileExists( project, DEFAULT_MAKE_FILE_NAME ))
		{
			if( isGNU )
				createGNURecurseMakefile( project, list, DEFAULT_MAKE_FILE_NAME );
			else
				createRecurseMakefile( project, list, DEFAULT_MAKE_FILE_NAME );
		}
		// Create the OS folder
		if (variantBaseDir == null) {
			variantBaseDir = project.getLocation();
		}
		
		IContainer OSDir = null;
		// A null, empty or "*" OS name leaves out the OS level, so CPU folders go straight under
		// the base folder.
		if (( OSName != null )&&( OSName.length() > 0) && ( !OSName.equals( "*" ) ))            //$NON-NLS-1$
		{
			OSDir = createFolder(QdeCorePlugin.getWorkspace().getRoot().getContainerForLocation( variantBaseDir ),  OSName );
			if( isGNU )
			{
				if( !isFileExists( OSDir, "GNUmakefile" ))
				{
					createGNUVariantMakefile( OSDir, "GNUmakefile" );
				}
				 
			}   
			else
			{
				if( !isFileExists( OSDir, "Makefile" ))
				{
					createRecurseMakefile( OSDir, "CPU", DEFAULT_MAKE_FILE_NAME );
				}
			}

		}
		else
		{
			OSDir = QdeCorePlugin.getWorkspace().getRoot().getContainerForLocation( variantBaseDir );
		}
		IContainer CPUDir = null;
		// A missing CPU name also leaves out its level, and variant folders then sit directly in
		// the OS folder or the base folder.
		if(( CPUName != null ) &&( CPUName.length() > 0))
		{
			CPUDir = createFolder( OSDir, CPUName );
			if( isGNU )
			{
				if( !isFileExists( CPUDir, "GNUmakefile" ))
				{
					createGNUVariantMakefile( CPUDir, "GNUmakefile" );
				}
			}
			else
			{
				if( !isFileExists( CPUDir, DEFAULT_MAKE_FILE_NAME ))
				{
					createRecurseMakefile( CPUDir, "VARIANT", DEFAULT_MAKE_FILE_NAME );
				}
			}
		}
		else
		{
			CPUDir = OSDir;		
		}
		// create variant directories.
		for( int i = 0; i < variants.length; i++ )
		{
			if(( variants[i] != null ) &&( variants[i].length() > 0))
			{
				IContainer variantDir;
				// An existing folder that matches this variant is reused; if it is a match but not
				// an equivalent one (for example a name that differs only in separator), it is
				// renamed to the new name so that no second folder is created.
				String oldVariantDir = checkIfVariantExists( CPUDir, variants[i]);
				if( oldVariantDir != null)
				{
					String variantDirName = oldVariantDir;
				    if( !areEquivalentVariants( CPUDir.getName(), oldVariantDir, variants[i]) )
				    {
				    	renameFolder( CPUDir, oldVariantDir, variants[i]);
				    	variantDirName = variants[i];
				    }
					variantDir = CPUDir.getFolder( new Path( variantDirName ));				    		
				}
				else
				{
					variantDir = createFolder( CPUDir, variants[i]);
				}
	            // Each variant folder gets a GNUmakefile in GNU projects and a Makefile that
	            // includes common.mk otherwise; files that are already there are kept.
	            if( isGNU )
			    {
				    if( !isFileExists( variantDir, "GNUmakefile" ))
				    {
					    createGNUVariantMakefile( variantDir, "GNUmakefile" );
				    }				
			    }
			    else
		        {
			        if( !isFileExists( variantDir, DEFAULT_MAKE_FILE_NAME ))
			        {
				        createVariantMakefile( variantDir, DEFAULT_MAKE_FILE_NAME );
			        }
		        }
			
			}
		}	
	}
	String[] createCompoundVariant( String endian, int type, String variant, String customVariant )
	{
		// type is a bit set of the folder kinds to build
		ArrayList aList = new ArrayList( 8 );
		// The bits are turned into folder stems in a fixed order: 1 gives "o", 4 "so", 2 "a", 0x10
		// "dll" and 8 "a<sep>shared"; with no bit set the result falls back to "o", so the array
		// always has at least one entry.
		if( ( type & 1 ) != 0 )
		{
			aList.add( "o" );
		}
		if( ( type & 4 ) != 0 )
		{
			aList.add( "so" );			
		}
		if( ( type & 2 ) != 0 )
		{
			aList.add( "a" );			
		}
		if( ( type & 0x10 ) != 0 )
		{
			aList.add( "dll" );			
		}
		if( ( type & 8 ) != 0 )
		{
			aList.add( new StringBuffer( "a" ).append( variantSep ).append( "shared" ).toString());			 //$NON-NLS-1$ //$NON-NLS-2$
		}
		if( aList.size() == 0 )
		{
			aList.add( "o" );			
		}					
		String array[] = new String[aList.size()];
		array = ( String [] ) aList.toArray( array );
		// Each stem then gets the endian (unless the stem equals the endian), then the variant,
		// and finally the custom variant as a prefix. Example with separator ".", type 3, endian
		// "le", variant "g" and custom variant "x": "o" and "a" become "x.o.le.g" and "x.a.le.g".
		// variant and customVariant must not be null.
		for( int i = 0; i < aList.size(); i++ )
		{
			if( ( endian != null ) && ( endian.length() > 0 ) )	{
				if( !endian.equals( array[i]) )
					array[i] = new StringBuffer( array[i] ).append( variantSep ).append( endian ).toString();
			}
			if( variant.length() > 0 )
			{
				array[i] = 	new StringBuffer( array[i] ).append( variantSep ).append( variant ).toString();
			}
			if( ( customVariant.length() > 0 ) && (! "*".equals(customVariant)) ) //$NON-NLS-1$
			{
				array[i] = 	new StringBuffer( customVariant ).append( variantSep ).append( array[i] ).toString();
			}
		}
		return array;
	}
	// need to look into whether or not make link folders that are in the workspace.
	public void create( final IMakeInfo mkinfo, final boolean bUpdate ) throws CoreException
	{
		final int type = mkinfo.getType();
		// In update mode every build configuration is laid out so stale folders can be pruned
		// afterwards; otherwise only the active configurations are laid out.
		final BuildConfig[] configs = ( bUpdate ) ? mkinfo.getBuildConfigs() : mkinfo.getActiveBuildConfigs();
		// Problem with loading a system where no project was created. 
			project = createProject();
			Assert.isNotNull( project );
			if (variantBaseDir == null) {
					variantBaseDir = mkinfo.getVariantBaseDir();
			} 
			if (variantBaseDir == null) {
					variantBaseDir = project.getLocation();
			}
			// The separator has to be settled before the workspace operation, because
			// createCompoundVariant reads it for every name it builds.
			if( variantSep.length() == 0){
					guessVariantSeparator();
			}
		IWorkspace workspace = ResourcesPlugin.getWorkspace();
		// All folder and file creation runs inside one workspace operation; progress still goes to
		// the field monitor from init, not to the monitor parameter of run.
		IWorkspaceRunnable operation = new IWorkspaceRunnable() 
		{
			public void run( IProgressMonitor monitor ) throws CoreException
			{
				String defaultOS = null;
				// The first configuration with a real OS (not null and not "*") supplies the OS
				// for configurations that give none or "*".
				for (int i = 0; i < configs.length; i++)
				{
					String os = configs[i].getOs();
					if (os != null && !"*".equals(os)) //$NON-NLS-1$
					{
						defaultOS = os;
						break;
					}
				}
				for( int i = 0; i < configs.length; i++ )
				{
					
					String OSName = null;
					// The configuration's own OS is used only in update mode or when the
					// createOsLevel feature is on; otherwise the name falls back to defaultOS.
					if( bUpdate || mkinfo.getFeatureState( "createOsLevel" )) //$NON-NLS-1$
					{
						OSName = configs[i].getOs();
					}
					if( OSName == null || "*".equals( OSName) ) //$NON-NLS-1$
					{
					    OSName = defaultOS;
					}
					// for filesystem we care only about cpuName 
					String CPUName = BuildConfig.getPlatform( configs[i].getCPU(), "" ); //$NON-NLS-1$
					String endian = configs[i].getEndian();
					// Configurations whose CPU gives an empty platform name are skipped, so no
					// triplet is built without a CPU level.
					if(( CPUName == null ) || ( CPUName.length() == 0 ))
					{
						continue;			
					}
		            String variant = configs[i].getVariant();
		            // The variant "r" maps to no variant suffix, so its folders are named only by
		            // type and endian, for example "o-le".
		            if( variant.equals( "r" ))
		            {
		            	variant = "";		            	
		            }
					String[] variants = createCompoundVariant( endian, type, variant, configs[i].getCustomVariant() );
					createTriplets( OSName, CPUName, variants );
				}
				if( bUpdate )
				{
                    // Pruning starts from the base folder, after every current configuration has
                    // its folder, so that none of the folders just made or reused are deleted.
                    cleanOldVariants( QdeCorePlugin.getWorkspace().getRoot().getContainerForLocation( variantBaseDir ), mkinfo );					
				}
			}
		};
		workspace.run( operation , null );		
	}	
	public IFile createDefaultMakefile( IContainer folder, String filename ) throws CoreException
	{
		// Builds a standalone makefile whose all target builds each *.c file in the folder into an
		// executable named after the file without its extension, and whose clean target removes
		// those executables; an existing file of the same name is kept.
		StringBuffer sb = new StringBuffer();
		sb.append("#");			//$NON-NLS-1$
		sb.append(LS);
		sb.append("# Simple makefile that just makes every *.c into an executable");		//$NON-NLS-1$
		sb.append(LS);
		sb.append("#");			//$NON-NLS-1$
		sb.append(LS);
		sb.append("# Replace this with the requires compiler");		//$NON-NLS-1$
		sb.append("(type \"qcc -V\" to see available compilers)");	//$NON-NLS-1$
		sb.append(LS);
		sb.append(LS);
		sb.append("CC=qcc -Vgcc_ntox86");			//$NON-NLS-1$
		sb.append(LS);
		sb.append(LS);
		sb.append("# Default to debugging");			//$NON-NLS-1$
		sb.append(LS);
		sb.append("CFLAGS=-g");			//$NON-NLS-1$
		sb.append(LS);
		sb.append(".PHONY: all clean");			//$NON-NLS-1$
		sb.append(LS);
		sb.append("all: $(basename $(wildcard *.c))");			//$NON-NLS-1$
		sb.append(LS);
		sb.append("clean:");			//$NON-NLS-1$
		sb.append(LS);
		sb.append("\t$(RM) $(basename $(wildcard *.c))");			//$NON-NLS-1$
		sb.append(LS);
		InputStream stream = new ByteArrayInputStream(sb.toString().getBytes()); 
        return createFile( folder, filename, stream );
	}
	
	public IFile createCDefaultFile( IContainer folder, String filename ) throws CoreException
	{
		// Writes a minimal C program that prints a welcome line; like every file helper, it does
		// nothing when the file already exists.
		StringBuffer sb = new StringBuffer();
		sb.append("#include <stdlib.h>");			//$NON-NLS-1$
		sb.append(LS);
		sb.append("#include <stdio.h>");			//$NON-NLS-1$
		sb.append(LS);
		sb.append(LS);
		sb.append("int main(int argc, char *argv[]) {");
		sb.append(LS);
		sb.append("\tprintf(\"Welcome to the Momentics IDE\\n\");");
		sb.append(LS);
		sb.append("\treturn EXIT_SUCCESS;");
		sb.append(LS);
		sb.append("}");
		sb.append(LS);
		InputStream stream = new ByteArrayInputStream(sb.toString().getBytes()); 
        return createFile( folder, filename, stream );
	}
public IFile createCCDefaultFile( IContainer folder, String filename ) throws CoreException
{
	// The C++ counterpart of createCDefaultFile, printing the same line with iostream.
	StringBuffer sb = new StringBuffer();
	sb.append("#include <cstdlib>");			//$NON-NLS-1$
	sb.append(LS);
	sb.append("#include <iostream>");			//$NON-NLS-1$
	sb.append(LS);
	sb.append(LS);
	sb.append("int main(int argc, char *argv[]) {");
	sb.append(LS);
	sb.append("\tstd::cout << \"Welcome to the Momentics IDE\" << std::endl;");
	sb.append(LS);
	sb.append("\treturn EXIT_SUCCESS;");
	sb.append(LS);
	sb.append("}");
	sb.append(LS);
	InputStream stream = new ByteArrayInputStream(sb.toString().getBytes()); 
    return createFile( folder, filename, stream );
}
	/**
	 * Leaves project and monitor null; init has to be called before create.
	 */
	public AddVariant() 
	{
	}
	public AddVariant( IProject p,IPath location, IProgressMonitor m )
	{
		init( p, location, m  );
	}
	public void init( IProject p, IPath location,  IProgressMonitor m )
	{
		project = p;
		// A null location means the platform's workspace location, which createProject then treats
		// as the default location.
		if( location == null )
			projectLocation = Platform.getLocation();
		else
			projectLocation = location;
		// A null monitor is replaced by a NullProgressMonitor, so getSubProgressMonitor returns
		// real sub-monitors after init.
		if( m == null )
		{
			monitor = new NullProgressMonitor();			
		}
		else
		{
			monitor = m;
		}
	}
	/**
	 * Returns the name of the first folder under the CPU folder that matches the variant. A name
	 * equal to the variant wins at once. Otherwise endian, variant, custom variant and folder
	 * type must all match. Returns null when nothing matches or the members cannot be read.
	 */
	private static String checkIfVariantExists( IContainer CPUDir, String variant )
	{
		  try
		  {
		  	IResource[] resources = CPUDir.members();
		  	String cpu = CPUDir.getName();
		  	for( int i = 0; i < resources.length; i++ )
		  	{
		  		if( resources[i].getType() == IResource.FOLDER )
		  		{
                    String name = resources[i].getName();
                    // Most common case is such that name is the desired variant:
                    if( name.equals(variant) ) {
                       return name;
                    }
                    // Otherwise need to compare info
                    String oldEndian = MakeInfo.getEndian(cpu, name);
                    String newEndian = MakeInfo.getEndian(cpu, variant);
                    if (newEndian.equals(oldEndian)) {
                           String oldVariant = MakeInfo.getVariant(name);
                           String newVariant = MakeInfo.getVariant(variant);
                           if (newVariant.equals(oldVariant)) {
                                  String oldCustomVariant = MakeInfo.getCustomVariant(name);
                                  String newCustomVariant = MakeInfo.getCustomVariant(variant);
                                  if( newCustomVariant.equals(oldCustomVariant)  ) {
                                         int oldVariantType = MakeInfo.getVariantFolderType(name);
    	                                 // A folder of unknown type counts as type 1 only when its
    	                                 // name carries an endian or variant, so a bare unknown
    	                                 // name such as a plain source folder keeps type 0 and
    	                                 // matches only a new variant that also has type 0.
    	                                 if( oldVariantType == 0 ){
        	                                if ((oldEndian.length() > 0) || (oldVariant.length() > 0)) {
            	                               oldVariantType = 1;
                	                        }
                    	                 }
                        	             int newVariantType = MakeInfo.getVariantFolderType(variant);
                            	         if (newVariantType == oldVariantType)
                                	    	   return name;
                               }
                        }
                    }
                }
            }
		  	return null;
		  }
		  catch( CoreException e )
	      {
	      // probably the resource does not exist.
	      }
	      return null;
	}
	private static void renameFolder( IContainer CPUDir, String oldVariant, String variant )
	{
		// A missing member or one that is not a folder is skipped quietly.
		IResource resource = CPUDir.findMember( oldVariant );
		if( resource == null)
			return;
		if( resource.getType() != IResource.FOLDER )
			return;
		IFolder folder = (IFolder) resource;
		IPath path = folder.getFullPath();
		path = path.removeLastSegments(1).append( variant );
		try
		{
			// The folder moves within the same parent under the new name; force is on and local
			// history is off, and a failure is logged rather than passed on, so the caller goes on
			// with the new name either way.
			folder.move( path, true, false, null );
		} 
		catch (CoreException e)
		{
			QdeCorePlugin.log( e ); 
		}		
	}
	private void cleanOldVariants( IContainer container, IMakeInfo mkInfo ) throws CoreException
	{
		IResource[] members = container.members();
		String baseName = container.getName();
		// Only folders directly inside a CPU folder are candidates for deletion; every other
		// folder is searched recursively for CPU folders.
		boolean bIsCPUContainer = MakeInfo.isCPU( baseName );
		for (int i = 0; i < members.length; i++)
		{
			IResource resource = members[i];
			if (resource.getType() == IResource.FOLDER)
			{
				if (bIsCPUContainer)
				{
					String folderName = resource.getName();
					int folderType = MakeInfo.getVariantFolderType( folderName );
					// Folders that are not variant folders (type 0) are never touched.
					if( folderType != 0 )
					{
						// A folder whose type bits do not appear in the project type is deleted,
						// for example a folder of type 2 when the project type is 1.
						if( ( folderType & mkInfo.getType() ) == 0 )
						{
							resource.delete( true, null );
						}
						else
						{
							String endian = MakeInfo.getEndian( baseName, folderName );
							String variant = MakeInfo.getVariant( folderName );
							// A folder that carries an endian or variant is rebuilt into a
							// configuration with a wildcard OS and compiler, and is deleted when
							// the make info has no matching configuration.
							if( ( endian.length() > 0 ) || ( variant.length() > 0 ) )
							{
								BuildConfig cfg = new BuildConfig( "*", BuildConfig.getPlatform ( baseName, endian ), variant, "*" );  //$NON-NLS-1$ //$NON-NLS-2$
								cfg.setCustomVariant( MakeInfo.getCustomVariant( folderName ));
								if(( mkInfo.configExists( cfg ) == null ) )
								{
									resource.delete( true, null );
								}
							}
						}
					}
				}
				else
				{
					cleanOldVariants( (IFolder)resource, mkInfo );
				}
			}
		}
		if( bIsCPUContainer )
		{
			// The CPU folder is listed again after the deletions and removed itself once it has
			// nothing left in it.
			if( container.members().length == 0 )
			{
				container.delete( true, null );
			}
		}
	}
	private void guessVariantSeparator()
	{
		// "-" is the default and stays in place when no base folder is set, when nothing suitable
		// is found, or when listing fails.
		variantSep = "-"; //$NON-NLS-1$
		if (variantBaseDir == null) return;
		IContainer container = QdeCorePlugin.getWorkspace().getRoot().getContainerForLocation( variantBaseDir );
		try
		{
			IResource[] members = container.members();
			for (int i = 0; i < members.length; i++)
			{
				IResource resource = members[i];
				if( resource.getType() == IResource.FOLDER)
				{
		        	String folderName = resource.getName();
					if( MakeInfo.isCPU( folderName ))
					{
						IResource[] cpuResources = ((IFolder) resource).members();
						for (int j = 0; j < cpuResources.length; j++)
						{
							if( cpuResources[j].getType() == IResource.FOLDER )
							{
								folderName = cpuResources[j].getName();
								if( MakeInfo.getVariantFolderType( folderName ) != 0 ){
									// The first variant folder under any CPU folder whose name has
									// a '-' (checked first) or a '.' after its first character
									// decides the separator, for example "o-le" gives "-" and
									// "o.le.g" gives "."; a variant folder with neither character
									// is passed over and the scan goes on.
									if( folderName.indexOf( '-' ) > 0 ) { 
										variantSep = "-";	//$NON-NLS-1$
									} else if ( folderName.indexOf( '.' ) > 0 ) { 
										variantSep = "."; //$NON-NLS-1$
									} else {
										continue;
									}
									return;
								}
							}
						}
					}
				}
			}
		}
		catch (CoreException e)
		{
			e.printStackTrace();
		}
	}
	public String getIncludeQTarget() {
		return AddVariant.qtargetMakeBlock;
	}
    /**
     * Make text written into common.mk: DEBUG_SUFFIX is _g when g is in VARIANT_LIST, and
     * otherwise is built from the variant list without the build type and endian, or _r when
     * nothing is left. EXPRESSION picks the first defined name among NAME_CPUDIR plus suffix, NAME
     * plus suffix, NAME_CPUDIR and NAME, and MERGE_EXPRESSION joins all of them, so per-CPU and
     * per-debug settings override or add to the plain ones.
     */
    private static final String[] internalMakeBlock = new String[] { 
    "#QNX internal start", //$NON-NLS-1$
    "ifeq ($(filter g, $(VARIANT_LIST)),g)", //$NON-NLS-1$
    "DEBUG_SUFFIX=_g", //$NON-NLS-1$
    "LIB_SUFFIX=_g", //$NON-NLS-1$
    "else", "DEBUG_SUFFIX=$(filter-out $(VARIANT_BUILD_TYPE) le be,$(VARIANT_LIST))", //$NON-NLS-1$ //$NON-NLS-2$
    "ifeq ($(DEBUG_SUFFIX),)", "DEBUG_SUFFIX=_r", "else", "DEBUG_SUFFIX:=_$(DEBUG_SUFFIX)", "endif", "endif", "", //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ 
    "EXPRESSION = $(firstword $(foreach a, $(1)_$(CPUDIR)$(DEBUG_SUFFIX)  $(1)$(DEBUG_SUFFIX) \\", //$NON-NLS-1$
    "\t\t\t$(1)_$(CPUDIR) $(1), $(if $($(a)),$(a),)))", //$NON-NLS-1$
    "MERGE_EXPRESSION= $(foreach a, $(1)_$(CPUDIR)$(DEBUG_SUFFIX) $(1)$(DEBUG_SUFFIX) \\", //$NON-NLS-1$
    "\t\t\t$(1)_$(CPUDIR) $(1), $($(a)))", "", //$NON-NLS-1$ //$NON-NLS-2$
    "GCC_VERSION:=$($(firstword $(foreach a, GCC_VERSION_$(CPUDIR) GCC_VERSION, \\", //$NON-NLS-1$
    "\t\t\t$(if $($(a)), $(a), ))))", "", //$NON-NLS-1$ //$NON-NLS-2$
    "EXTRA_LIBVPATH := $(call MERGE_EXPRESSION, EXTRA_LIBVPATH)", //$NON-NLS-1$
    "EXTRA_INCVPATH := $(call MERGE_EXPRESSION, EXTRA_INCVPATH)", //$NON-NLS-1$
    "EXTRA_SRCVPATH := $(call MERGE_EXPRESSION, EXTRA_SRCVPATH)", //$NON-NLS-1$
    "EXTRA_OBJS := $($(call EXPRESSION,EXTRA_OBJS))", "", //$NON-NLS-1$ //$NON-NLS-2$
    "CCFLAGS_D = $(CCFLAGS$(DEBUG_SUFFIX)) $(CCFLAGS_$(CPUDIR)$(DEBUG_SUFFIX)) \\", //$NON-NLS-1$
    "\t\t\t$(CCFLAGS_@$(basename $@)$(DEBUG_SUFFIX)) \t\t\t\t\t  \\", //$NON-NLS-1$
    "\t\t\t$(CCFLAGS_$(CPUDIR)_@$(basename $@)$(DEBUG_SUFFIX))", //$NON-NLS-1$
    "LDFLAGS_D = $(LDFLAGS$(DEBUG_SUFFIX)) $(LDFLAGS_$(CPUDIR)$(DEBUG_SUFFIX))", "", //$NON-NLS-1$ //$NON-NLS-2$
    "CCFLAGS += $(CCFLAGS_$(CPUDIR))  $(CCFLAGS_@$(basename $@)) \t\t\t\t  \\", //$NON-NLS-1$
    "\t\t   $(CCFLAGS_$(CPUDIR)_@$(basename $@))  $(CCFLAGS_D)", //$NON-NLS-1$
    "LDFLAGS += $(LDFLAGS_$(CPUDIR)) $(LDFLAGS_D)", "", //$NON-NLS-1$ //$NON-NLS-2$
    "LIBS:=$(foreach token, $($(call EXPRESSION,LIBS)),$(if $(findstring ^, $(token)), $(subst ^,,$(token))$(LIB_SUFFIX), $(token)))", //$NON-NLS-1$
    "libnames:= $(subst lib-Bdynamic.a, ,$(subst lib-Bstatic.a, , $(libnames)))", //$NON-NLS-1$
    "libopts := $(subst -l-B,-B, $(libopts))", "", //$NON-NLS-1$ //$NON-NLS-2$
    "BUILDNAME:=$($(call EXPRESSION,BUILDNAME))$(if $(suffix $(BUILDNAME)),,$(IMAGE_SUFF_$(BUILD_TYPE)))", //$NON-NLS-1$
    "BUILDNAME_SAR:= $(patsubst %$(IMAGE_SUFF_$(BUILD_TYPE)),%S.a,$(BUILDNAME))", "", //$NON-NLS-1$ //$NON-NLS-2$
    "POST_BUILD:=$($(call EXPRESSION,POST_BUILD))", "#QNX internal end" //$NON-NLS-1$ //$NON-NLS-2$
       };
    /**
     * The array itself is returned, so changes a caller makes to it would also change the default
     * passed to later common.mk files.
     */
    public String[] getInternalBlock() {
           return AddVariant.internalMakeBlock;
    }
    /**
     * This class always reports a standard QNX project.
     */
    public boolean isStandardQNXProject() {
           return true;
    }
}
