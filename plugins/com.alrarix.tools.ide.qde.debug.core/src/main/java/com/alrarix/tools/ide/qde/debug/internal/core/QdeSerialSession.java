package com.alrarix.tools.ide.qde.debug.internal.core;

import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.qde.debug.core.QDEDebugConfigUtils;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetModel;
import com.alrarix.tools.ide.target.core.model.SystemHelper;
import com.alrarix.tools.ide.utils.elf.QDEElfUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.eclipse.cdt.core.CCorePlugin;
import org.eclipse.cdt.core.CommandLauncher;
import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.cdt.core.model.CModelException;
import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.IBinary;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.debug.core.cdi.CDIException;
import org.eclipse.cdt.debug.core.cdi.ICDISession;
import org.eclipse.cdt.debug.core.cdi.model.ICDITarget;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MIPlugin;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.command.CLICommand;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.cdt.debug.mi.core.command.MICommand;
import org.eclipse.cdt.debug.mi.core.command.MIFileSymbolFile;
import org.eclipse.cdt.debug.mi.core.command.MITargetSelect;
import org.eclipse.cdt.utils.elf.ElfHelper;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.ILaunchConfiguration;

/**
 * Allow to create CDI session on remote serial target and download binary to remote for debugging 
 */
@SuppressWarnings( { "deprecation" })
public class QdeSerialSession {

	private static final int STRIP_REPLACE = 1;
	private static final int STRIP_TMP_COPY = 2;
	private static final int STRIP_COPY_TO_APPDIR = 3;
	// This multiplier gives headroom over the ideal transfer time of each serial upload.
	private static final int TIMEOUT_COEFF = 5;

	QDEPDebugCDIDebugger debugger = new QDEPDebugCDIDebugger();
	
	/**
	 * Create CDI session on remote serial target 
	 * @param config Launch configuration to select serial target for debugging
	 * @param exe Binary to launch on target 
	 * @return the created CDI session
	 * @throws CDIException
	 */
	public ICDISession createSerialLaunchSession( ILaunchConfiguration config, IFile exe )
	throws CDIException
	{
		IProject project = exe.getProject();
		IProgressMonitor monitor = new NullProgressMonitor();
		List tmpFiles = new ArrayList();
		List tmpRemoteFiles = new ArrayList();

		boolean doStrip;
		boolean doCleanTarget;
		boolean doUpload;
		String cpuToolName = null;
		String serialPort;
		String baudRate;
		String exeRemoteFullName; // Remote file name path of executable on target		

		Session cSession = null;
		
		try {
			// Get setting for architecture of executable file
			cpuToolName = getToolArchName(exe);
			// Defaults for advanced settings
			doStrip = false;
			doCleanTarget = true;
			doUpload = true;
		} catch( Exception e ) {
			throw new CDIException( "Error initializing: "+ e.getMessage() );
		}
		
		try {
			// Get settings all advanced settings for configuration
			serialPort = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT, "" ); //$NON-NLS-1$
			baudRate = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT_BAUD, "" ); //$NON-NLS-1$
			doStrip = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_STRIP_BEFORE_UPLOAD, true);
			doCleanTarget = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, true );
			doUpload = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true );
		} catch( Exception e ){
			throw new CDIException( "Error initializing: "+ e.getMessage() );
		}
		
		IFile exeProcessedFile = exe;
		if( doUpload ) {
			// If stripping fails the unstripped executable is uploaded instead.
			if ( doStrip ) {
				// Debug info must be stripped...
				exeProcessedFile = stripBinary( exeProcessedFile.getLocation(), project, cpuToolName, monitor, STRIP_TMP_COPY, null );
				if( exeProcessedFile != null )
					tmpFiles.add( exeProcessedFile );
				else
					exeProcessedFile = exe;    // use non-stripped file if strip failed
			}
		}
		if( doUpload ) {
			String remoteDirectory;
			// Get remote upload directory for binary
			try {
				remoteDirectory = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp/" ); //$NON-NLS-1$
			} catch( Exception e ){
				remoteDirectory = "/tmp/"; //$NON-NLS-1$
			}
			// A trailing slash is ensured so that "/opt" and "app" join as "/opt/app".
			if( !remoteDirectory.endsWith( "/" ) ) { //$NON-NLS-1$
				remoteDirectory = remoteDirectory + "/"; //$NON-NLS-1$
			}
			// The remote name comes from the original exe, not exeProcessedFile, so a stripped
			// temp copy still lands on the target under the executable's own name.
			String exeRemoteName = exe.getName();
			exeRemoteFullName = remoteDirectory + exeRemoteName;
		} else {
			// Suppose that file already exists on remote, and exist in the standard path
			try {
				exeRemoteFullName = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, "" ); //$NON-NLS-1$
			} catch( Exception e ){
				throw new CDIException( "Can't extract remote file name" ); //$NON-NLS-1$
			}
		}


		String gdb;
		String gdbinit = ".gdbinit";
		try {
			gdb = QDEDebugConfigUtils.getGdbPath( config );
			try {
				gdbinit = config.getAttribute( IMILaunchConfigurationConstants.ATTR_GDB_INIT, ".gdbinit" );
			} catch (CoreException e) {
			    // use default ".gdbinit" if not set in launch config.
			}
		} catch(CoreException e) {
			throw new CDIException( "Create session: "+e.getMessage() ); //$NON-NLS-1$
		}
		
		String miVersion;
		try {
			miVersion = config.getAttribute( "org.eclipse.cdt.launch.protocol", "mi" ); //$NON-NLS-1$ //$NON-NLS-2$
		} catch(CoreException e) {
			throw new CDIException( "Create session: "+e.getMessage() ); //$NON-NLS-1$
		} 

		try {
			File cwd = project.getLocation().toFile();
			cSession = MIPlugin.getDefault().createCSession( gdb, miVersion, null, cwd, gdbinit, null );
			ICDITarget [] targets = cSession.getTargets();
			Target target = (Target)targets[0];
			MISession miSession = target.getMISession();

			// Try to initialize TID's
			boolean useNewTidInfo = true;
			CLICommand infoTid = new CLICommand( "info tidlist" ); //$NON-NLS-1$
			try { 
				miSession.postCommand( infoTid );
				infoTid.getMIInfo();
			} catch(MIException e) {
				useNewTidInfo = false;
			}

			CommandFactory cfactory = new QNXCommandFactory( miVersion, useNewTidInfo, exeRemoteFullName );
			miSession.setCommandFactory( cfactory );

			// set baudrate for serial connection
			CLICommand baudrate = new CLICommand( "set remotebaud " + baudRate ); //$NON-NLS-1$
			miSession.postCommand( baudrate );
			baudrate.getMIInfo();

			MITargetSelect select = cfactory.createMITargetSelect( new String[] { "qnx", serialPort } ); //$NON-NLS-1$
			miSession.postCommand( select );
			select.getMIInfo();
			
			// Upload file
			if( doUpload ) {
				// The timeout is sized from the file actually sent, which may be the stripped
				// copy.
				int nTimeOut = calcSerialTransTime( exeProcessedFile.getLocation().toOSString(), baudRate );

				CLICommand upload = new CLICommand( "upload " + //$NON-NLS-1$
						exeProcessedFile.getLocation().toString() + 
						" " + exeRemoteFullName ); //$NON-NLS-1$
				miSession.postCommand( upload, nTimeOut );
				upload.getMIInfo();
			}

			// Upload libraries
			int nDLLsToUpload = 0;
			try {
				nDLLsToUpload = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
			} catch( Exception e ){
				// Initial value
				nDLLsToUpload = 0;
			}
			String []libNames = new String[0];

			boolean bDoNotLibUpload = false;		// Flag for do not uploading libraries.
			try {
				bDoNotLibUpload = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_DO_NOT_UPLOAD_LIBS, true);
			} catch( CoreException e ){
				// Initial value - do not upload
				nDLLsToUpload = 0;
			}
			// Library names come from one of three sources: none when disabled, the numbered
			// entries in the launch config, or a scan of referenced projects.
			if(bDoNotLibUpload) {
				// Do not upload libraries
				nDLLsToUpload = 0;
			} else if(nDLLsToUpload != 0 ) {
				libNames = new String[nDLLsToUpload];
				for( int i = 0; i < nDLLsToUpload; i++ ){
					boolean doLibUpload;
					try {
						doLibUpload = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, true);
						if( doLibUpload ) {
							// A skipped entry, or one whose attributes could not be read, stays
							// null and is ignored by the upload loop.
							libNames[i] = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, ""); //$NON-NLS-1$
						} else libNames[i] = null;
					} catch( CoreException e ){
						// Initial value - do not upload
					}
				}
			} else {
				// Get libs from project
				monitor.subTask( "Searching for supplementary shared libraries" ); 
				libNames = getReferencedLibraries( config, project, null, exe );
				nDLLsToUpload = libNames.length;
			}

			for( int i = 0; i < nDLLsToUpload; i++ ){
				if(libNames[i] != null ) {
					// doUpload is reused here; the executable upload has already happened, so its
					// earlier value is no longer needed.
					doUpload = false;			// May be extracted from launch config. Just to be sure
					try {
						doUpload = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, true); //$NON-NLS-1$
					} catch( Exception e ) {
						doUpload = false;
					}
					if(doUpload) {
						String sLocalFile;
						String sRemoteDir;
						boolean doLibStrip;
						try {
							sLocalFile = libNames[i];
							sRemoteDir = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH + "." + i, (String) null); //$NON-NLS-1$
							doLibStrip = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP + "." + i, false);				//$NON-NLS-1$
						} catch( Exception e ){
							throw new CDIException( "Can't transfer library file " + i ); //$NON-NLS-1$
						}
						if( doLibStrip ) {
							IFile dll = stripBinary( new Path( sLocalFile ), project, cpuToolName, monitor, STRIP_COPY_TO_APPDIR,
											exeProcessedFile.getLocation().removeLastSegments(1) );
							if( dll != null ) {
								tmpFiles.add(dll);
								sLocalFile = dll.getLocation().toOSString();
							}
						}
						try {
							IPath local = toAbsPath( new Path( sLocalFile) );
							ElfHelper helper = new ElfHelper( local.toOSString() );
							// The SONAME is used as the remote name so the target file carries the
							// name the dynamic linker asks for. The local file name is used when
							// the SONAME is empty.
							String sRemoteFileName = helper.getSoname();
							if ( sRemoteFileName.length() == 0 ) {
								sRemoteFileName = local.lastSegment();
							}
							helper.dispose();
							String remoteFullName;
							if( sRemoteDir != null ) {
								if(!sRemoteDir.endsWith( "/")) //$NON-NLS-1$
									sRemoteDir = sRemoteDir + '/';
								remoteFullName = sRemoteDir + sRemoteFileName;
							} else {
								// Without a remote directory the bare name is passed to upload as
								// is.
								remoteFullName = sRemoteFileName;
							}
							int nTimeOut = calcSerialTransTime( local.toOSString(), baudRate );
							CLICommand upload = new CLICommand( "upload " + local.toOSString() + " " + remoteFullName ); //$NON-NLS-1$ //$NON-NLS-2$
							miSession.postCommand( upload, nTimeOut );
							upload.getMIInfo();
							if( doCleanTarget )
								tmpRemoteFiles.add(remoteFullName);
						} catch( IOException e ){
							throw new CDIException( "Can't transfer file for " + sLocalFile ); //$NON-NLS-1$
						}
					}
				}
			} // for

			// Symbols are always loaded from the original local executable, never the stripped
			// copy, so gdb keeps the debug info even though the target received a stripped binary.
			MIFileSymbolFile syms = new MIFileSymbolFile( miVersion, exe.getLocation().toOSString() );
			miSession.postCommand( syms );
			syms.getMIInfo();
			
			// Try to set remote working directory
			try {
				// First try to get working directory from launch config
				String workingDir = config.getAttribute( "org.eclipse.cdt.launch.WORKING_DIRECTORY", "" ); //$NON-NLS-1$ //$NON-NLS-2$

				// With no configured directory, the executable's directory is used: "/tmp/app"
				// gives "/tmp". A name without a slash, or directly under "/", gives "".
				if( workingDir.length() == 0 ) {
					// if above failed compute it from remote executable path
					workingDir = exeRemoteFullName;
					int nSlashPos = workingDir.lastIndexOf( '/' );
					if( nSlashPos < 0 ) nSlashPos = 0;
					workingDir = workingDir.substring( 0, nSlashPos );
				}

				// Send command
				miSession.postCommand( new MICommand( miVersion, "set", //$NON-NLS-1$
								new String[] { "qnxremotecwd", workingDir} //$NON-NLS-1$
								) );
			} catch( CoreException e1 ){
				e1.printStackTrace();
			}

			try {
				debugger.initializeLibraries( config, cSession );
			} catch(CoreException e){
			}

		} //try
		catch( IOException e ){
			// The session is terminated so a failed setup does not leave gdb running.
			if(cSession != null)
				cSession.terminate();
			throw new CDIException( "Error initializing: "+e.getMessage() ); //$NON-NLS-1$
		}
		catch( MIException e ){
			if(cSession != null)
				cSession.terminate();
			throw new CDIException( "Error initializing: "+e.getMessage() ); //$NON-NLS-1$
		}
		catch( CDIException e ){
			if(cSession != null)
				cSession.terminate();
			throw e;
		} finally {
			// Clear up temporary files
			Iterator i = tmpFiles.iterator();
			while( i.hasNext() ){
				try {
					IFile file = (IFile)i.next();

					if( file.exists() ) {
						file.delete( true, null );
					} else {
						file.getLocation().toFile().delete();
					}
				} catch( Exception e ){
					// Nothing can be done
				}
			}
		}
		return cSession;
	}


	
	/**
	 * Extract arch name used by current binary
	 * @param exeFile binary to inspect
	 * @return tool architecture name, or null if it cannot be determined
	 */
	private String getToolArchName(IFile exeFile){
		String toolName = null;		
		try {
			IBinaryParser[] binaryParsers = CCorePlugin.getDefault().getBinaryParser( exeFile.getProject() );
			// Only the project's first binary parser is consulted. Any failure yields null, which
			// is passed on as the arch for strip.
			IBinaryParser.IBinaryFile file = binaryParsers[0].getBinary( exeFile.getLocation() );
			toolName = QDEElfUtils.getToolArchName(file);
		} catch (IOException e) {
		} catch (CoreException e) {
		}
		return toolName;
	}


	// Find out timeout for serial file transfer
	private int calcSerialTransTime( String sFileName, String baudRate ) {
		File file = new File( sFileName );
		long nLength = file.length();
		int nBaudRate = Integer.parseInt( baudRate );

		// Each byte is counted as 10 bits on the line, and integer division gives whole seconds.
		// For example, 115200 bytes at baud "115200" gives 115200/11520 = 10 s, times
		// TIMEOUT_COEFF 5 and 1000 = 50000. The baud string must parse as an integer of at least
		// 10.
		return ( (int)nLength/(nBaudRate/10) ) * TIMEOUT_COEFF * 1000;
	}
	

	// Locate file in workspace folder
	private IPath toAbsPath( IPath path ) {
		// Relative paths are resolved against the workspace root.
		if( path.toFile().isAbsolute() )
			return path;
		else
			return Platform.getLocation().append( path );
	}
	


	// Create stripped executable of binary file
	// mode - operation mode STRIP_REPLACE, STRIP_TMP_COPY, STRIP_COPY_TO_APPDIR
	private IFile stripBinary( IPath fileToStrip, IProject project, String arch, IProgressMonitor monitor, int mode, IPath folderToStrip ) {

		String sFileName;
		List argList = new ArrayList();
		
		// Prepare all full path names 
		IPath absFilePath = toAbsPath( fileToStrip );
		IPath folder = absFilePath.removeLastSegments(1);		// Path without file (name stripped)
		sFileName = absFilePath.lastSegment();					// File name
		
		monitor.subTask("Stripping debug info from " + fileToStrip.toOSString() ); //$NON-NLS-1$
		
		File strippedFile = null;
		try {
			// In replace mode no -o is passed, so strip rewrites the input file itself and the
			// returned IFile is that same file.
			if( mode == STRIP_REPLACE ) {
				strippedFile = new File( absFilePath.toOSString() );
			} else {
				if( mode == STRIP_TMP_COPY ) {
					// Create temporary file in file folder
					strippedFile = File.createTempFile( fileToStrip.lastSegment() + "xx", ".tmp", new File( folder.toOSString() ) ); //$NON-NLS-1$ //$NON-NLS-2$
				} else { // STRIP_COPY_TO_APPDIR
					// Build target name and path for file
					if( !folderToStrip.toFile().isAbsolute() )
					{
						// A relative destination folder is resolved against the project location.
						folderToStrip = project.getLocation().append( folderToStrip );
					}
					strippedFile = new File( folderToStrip.append( sFileName ).toOSString() );
				}
				// Write stripped output to a separate file
				argList.add( "-o" ); //$NON-NLS-1$
				argList.add( strippedFile.getAbsolutePath() );
			}
			argList.add( absFilePath.toOSString() );

			String [] userArgs = (String [])argList.toArray(new String[argList.size()]);
			CommandLauncher launcher = new CommandLauncher();
			launcher.showCommand( false );

			SubProgressMonitor subMonitor = new SubProgressMonitor( monitor, -1 );
			subMonitor.beginTask( sFileName + ": strip debug info." , -1 ); //$NON-NLS-1$

			try {
				launcher.execute( new Path( QdeCorePlugin.getDefault().getBinUtilResolver().resolveUtilFullPath( arch, 3, null ) ),
						userArgs,
						null, 
						folder,
						subMonitor );
			} catch (InvalidParameterException e) {
				if( mode == STRIP_TMP_COPY )
					strippedFile.delete();
				return null;
			} catch (CoreException e) {
				if( mode == STRIP_TMP_COPY )
					strippedFile.delete();
				return null;
			}

			ByteArrayOutputStream out = new ByteArrayOutputStream();
			ByteArrayOutputStream err = new ByteArrayOutputStream();
			int rc = launcher.waitAndRead( out, err, subMonitor );
			// A nonzero exit code counts as failure; callers then fall back to the unstripped
			// file.
			if( rc != 0 ) {
				if( mode == STRIP_TMP_COPY )
					strippedFile.delete();
				return null;
			}
		} catch( IOException e ){
			if( mode == STRIP_TMP_COPY && strippedFile != null )
				strippedFile.delete();
			return null;
		}
		IPath strippedPath = new Path( strippedFile.getAbsolutePath() );
		// The absolute path is made project-relative by dropping the project location's segments.
		// This assumes the stripped file lies under the project, as both copy modes place it
		// beside a project file.
		strippedPath = strippedPath.removeFirstSegments( project.getLocation().segmentCount() );
		return project.getFile( strippedPath.toOSString() );
	}
	
	
	/**
	 * Identify files for binary related to project,
	 * the binary should use only this files  
	 * @param configuration, project, target, exeFile
	 * @return Array contain files path (one file - only one element)
	 */
	public static String [] getReferencedLibraries(ILaunchConfiguration configuration, IProject project, IProject target, IFile exeFile )
	{
		IBinary ele = null;
		if( configuration != null ) {
			String projectName = ""; //$NON-NLS-1$
			String programName = ""; //$NON-NLS-1$
			try {
				projectName = configuration.getAttribute( "org.eclipse.cdt.launch.PROJECT_ATTR", "" ); //$NON-NLS-1$ //$NON-NLS-2$
				programName = configuration.getAttribute( "org.eclipse.cdt.launch.PROGRAM_NAME", "" ); //$NON-NLS-1$ //$NON-NLS-2$
			} catch( CoreException e1 ){
			}
			ICProject cProject = CoreModel.getDefault().getCModel().getCProject( projectName );
			if( cProject != null ) {
				try {
					ele = (IBinary) cProject.findElement( new Path( programName ) );
				} catch( CModelException e1 ){
				}
			}
		} 
		String []usedLibs = ele == null ? null : ele.getNeededSharedLibs();
		ITargetDataElement sysData = null;
		if ( target != null ) {
			ITargetModel targetModel = TargetCorePlugin.getDefault().getTargetRegistry().getTargetModelByName( target.getName() );
			if( targetModel != null ) {
				sysData = targetModel.getSystem();
			}
		}
		String CPU;
		boolean bIsLittleEndian;
		// createSerialLaunchSession passes a null target, so there the CPU and endianness come
		// from the executable.
		if( sysData != null ) {
			String targetCPU = SystemHelper.getCPU(sysData);
			// A trailing "le" or "be" is removed so the name compares with IBinary.getCPU(), while
			// endianness is checked separately.
			if ( targetCPU.endsWith("le") || targetCPU.endsWith("be")) //$NON-NLS-1$ //$NON-NLS-2$
				targetCPU = targetCPU.substring(0, targetCPU.length()-2);
			CPU = targetCPU;
			bIsLittleEndian = SystemHelper.isLittleEndian(sysData);
		}
		else
		{
			// No target system data available: take CPU and endianness from the executable.
			try {
				IBinaryParser[] parsers = CCorePlugin.getDefault().getBinaryParser( exeFile.getProject() );
				IBinaryParser.IBinaryObject binaryObject = (IBinaryParser.IBinaryObject)parsers[0].getBinary( exeFile.getLocation() );
				CPU = binaryObject.getCPU();
				bIsLittleEndian = binaryObject.isLittleEndian();
			}
			catch (Exception e)
			{
				// On failure an empty array is returned, so no libraries get uploaded.
				return new String[0];
			}
		}
		
		List libs = new ArrayList();
		// Collect library paths without duplicates
		IProject [] references;
		try {
			references = project.getDescription().getReferencedProjects();
		} catch( CoreException e ){
			return new String[0];
		 }
		for( int i = 0; i < references.length; i++ ){
			IProject otherProject = references[i];
			if( otherProject.isAccessible() ) {
				ICProject cProject = CoreModel.getDefault().create( otherProject );
				if( cProject == null )
					continue;
				IBinary[] binaries;
				try {
					binaries = cProject.getBinaryContainer().getBinaries();
				} catch( CModelException e1 ){
					e1.printStackTrace();
					continue;
				}
				for( int j = 0; j < binaries.length; j++ ){
					IBinary binary = binaries[j];
					IFile file = (IFile)binary.getResource();

					// Check for all matched parameters
					if( binary.isSharedLib() && binary.getCPU().equals(CPU) && 
							 binary.isLittleEndian() == bIsLittleEndian ) {
						// Decide...
						boolean bTakeLib = false;
						// Needed-library entries list SONAMEs, so the match is on SONAME rather
						// than file name.
						String fName = binary.getSoname();		// ! Search for a SONAME, not a real file
						if( usedLibs != null ) {
							for( int k=0; k < usedLibs.length; k++ ) {
								if( fName.equals( usedLibs[k] ) ) {
									bTakeLib = true;
									break;
								}
							}
						} else {
							// When the program's needed libraries are unknown, every shared
							// library matching the CPU and endianness is taken.
							bTakeLib = true;
						}
						if( bTakeLib ) {
							String sLibName = file.getLocation().toString();
							// The same library path reached through several projects is listed
							// once.
							if (!libs.contains(sLibName)) {
								libs.add( sLibName );
							}
						}
					}
				}
			}
		}
		return (String []) libs.toArray( new String[libs.size()] );
	}

}
