/*
 * Creates gdb/MI debug sessions for cross-compiled executables: launch sessions, attach sessions
 * (to a local process or to one reached through a configured remote target), core-file sessions,
 * and launch sessions over a serial cable. Each path reads the CPU from the executable's ELF
 * header to find a CPU-specific gdb named "nto" + CPU + "-gdb". It reads the init file and MI
 * protocol from the launch configuration and creates the session through MIPlugin. The launch,
 * remote attach and serial paths then replace each target's command factory with a
 * QNXCommandFactory. The serial path also strips and uploads the executable and its shared
 * libraries, sizing each upload's timeout with calcSerialTransTime and deleting temporary stripped
 * copies at the end.
 */
package com.alrarix.tools.ide.qde.debug.internal.core;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.core.QdeCorePlugin;
import com.alrarix.tools.ide.target.core.ISystemData;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.utils.target.IQConnDescriptor;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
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
import org.eclipse.cdt.debug.mi.core.GDBDebugger;
import org.eclipse.cdt.debug.mi.core.IMILaunchConfigurationConstants;
import org.eclipse.cdt.debug.mi.core.MIException;
import org.eclipse.cdt.debug.mi.core.MIPlugin;
import org.eclipse.cdt.debug.mi.core.MISession;
import org.eclipse.cdt.debug.mi.core.cdi.Session;
import org.eclipse.cdt.debug.mi.core.cdi.model.Target;
import org.eclipse.cdt.debug.mi.core.command.CLICommand;
import org.eclipse.cdt.debug.mi.core.command.CLITargetAttach;
import org.eclipse.cdt.debug.mi.core.command.CommandFactory;
import org.eclipse.cdt.debug.mi.core.command.MICommand;
import org.eclipse.cdt.debug.mi.core.command.MIFileSymbolFile;
import org.eclipse.cdt.debug.mi.core.command.MITargetSelect;
import org.eclipse.cdt.debug.mi.core.output.MIInfo;
import org.eclipse.cdt.utils.elf.Elf;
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
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;

/**
 * Extends GDBDebugger, so the local attach and plain launch paths reuse the parent's session
 * creation and only adjust the configuration or the command factory around it.
 */
public class QDEDebugger extends GDBDebugger {
	
	/**
	 * Strip modes for stripBinary: REPLACE strips the file in place (no -o argument), TMP_COPY
	 * writes a temporary file beside the original, and COPY_TO_APPDIR writes a same-named copy
	 * into a given folder.
	 */
	private static final int STRIP_REPLACE = 1;
	private static final int STRIP_TMP_COPY = 2;
	private static final int STRIP_COPY_TO_APPDIR = 3;
	/**
	 * Safety multiplier applied by calcSerialTransTime to the estimated serial transfer time
	 * before it is used as an upload timeout.
	 */
	private static final int TIMEOUT_COEFF = 5;
	
	/**
	 * Creates an attach session.
	 * Attaches to a local process when no target is configured, otherwise to a
	 * process on the configured target.
	 * @param config LaunchConfiguration to be used for session/
	 * @param exe Executable file (with symbols).
	 * @param pid Process Id of the process to debug.
	 * @return the debug session that is created.
	 * @throws CDIException typically is GDB fails to start.
	 */
	@Override
	public ICDISession createAttachSession(ILaunchConfiguration config, IFile exe, int pid) 
		throws CDIException {
		String targetSourceName = "";
		try {
			// An empty default means a configuration without a target name takes the local attach
			// branch below.
			targetSourceName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "");
		} catch (CoreException ce) {
			throw new CDIException("Create session: error reading target source name. Reason:: " + ce.getMessage());
		}
		
		// If no target selected, attach to native process.
		if ( targetSourceName == null || targetSourceName.trim().length() == 0 ) {
			return createLocalAttachSession(config, exe, pid);
		}
		
		// Attach to process on the selected QNX target.
		return createAttachSessionWithWait(config, exe, pid, null);
	}
	
	/**
	 * Attaches to pid on the remote target named in the configuration. With callbacks, the session
	 * starts without a pid or target, the QNX command factory is installed first, and target
	 * selection and attach are then sent through that factory; the target configuration is also
	 * wrapped in a QNXRestartableConfiguration. Without callbacks, gdb gets pid and target
	 * parameters at creation and the factory is installed afterwards. Any IOException or
	 * MIException is rethrown as CDIException.
	 */
	public ICDISession createAttachSessionWithWait(ILaunchConfiguration config, IFile exe, int pid, QNXCommandFactory.QNXCommandFactoryCallbacks callbacks) 
		throws CDIException {
		String cpu = "";
		String gdb = "";
		String miVersion = "";

		try {
			cpu = Elf.getAttributes(exe.getLocation().toOSString()).getCPU();
		} catch (IOException e1) {
			throw new CDIException("Create session: error reading ELF attributes. Reason:" + e1.getMessage());
		}
		
		String targetSourceName = "";
		try {
			miVersion = config.getAttribute("org.eclipse.cdt.launch.protocol", "mi");
			targetSourceName = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "");
		} catch (CoreException ce) {
			throw new CDIException("Create session: error reading target source name. Reason:: " + ce.getMessage());
		}

		ISystemData remoteTarget = null;
		// The target is looked up by its source name; only targets whose source object is an
		// IQConnDescriptor can be used, because host and port come from it.
		remoteTarget = TargetCorePlugin.findSystemDataBySourceName(targetSourceName);
		
		if(remoteTarget == null){
			throw new CDIException("Create session: target not found.");
		}
		
		Object source = remoteTarget.getSource().getSourceObject();
        if ( !(source instanceof IQConnDescriptor) ) {
            throw new CDIException("Create session: Invalid target.");
        }
        IQConnDescriptor desc = (IQConnDescriptor)source;
        
        try {
			// The binary is resolved relative to the executable's project; if it cannot be found
			// the session fails with the FileNotFoundException message.
			gdb = QNXIdePlugin.getBinaryFullpath( exe.getProject(), "nto" + cpu + "-gdb" );
		} catch (FileNotFoundException e1) {
			throw new CDIException("Create session: " + e1.getMessage());
		}
		
        // gdb target parameters: the protocol word "qnx" and the descriptor's host name joined to
        // its port with a colon.
        String[] targetParams = new String[]{ "qnx", desc.getQConnHostName()+":"+desc.getQConnPort()};

		File cwd = exe.getProject().getLocation().toFile();
		
		Session session = null;		
		String gdbinit = ".gdbinit";
		try {
			// A failure to read the attribute keeps ".gdbinit" instead of failing the session.
			gdbinit = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_GDB_INIT, gdbinit );
		} catch (CoreException e) {
		}
		
		try {
			if (callbacks != null) {
				// with callbacks, select the target and attach after the session is created
				session = MIPlugin.getDefault().createCSession(gdb, miVersion, exe.getLocation().toFile(), 0, null, cwd, gdbinit, null);
				// Must run before the commands below, which are created through
				// miSession.getCommandFactory() and so come from the installed QNXCommandFactory.
				installCommandFactory(miVersion, session, callbacks);

				try {
					ICDITarget[] targets = session.getTargets();
					for (int i = 0; i < targets.length; i++) {
						Target target = (Target)targets[i];
						MISession miSession = target.getMISession();

						if (targetParams != null && targetParams.length > 0) {
							MITargetSelect targetSelect = miSession.getCommandFactory().createMITargetSelect(targetParams);
							miSession.postCommand(targetSelect);
							MIInfo info = targetSelect.getMIInfo();
							// A null MIInfo means gdb gave no answer to the target select, which
							// is treated as a failure.
							if (info == null) {
								throw new MIException("No answer");
							}
						}			
						CLITargetAttach targetAttach = miSession.getCommandFactory().createCLITargetAttach(pid);
						miSession.postCommand(targetAttach);
						MIInfo info = targetAttach.getMIInfo();
						if (info == null) {
							throw new MIException("No answer");
						}
						// Wrapping each target's configuration happens only on the callback path.
						QNXRestartableConfiguration qnxRestartableConfiguration = new QNXRestartableConfiguration(target.getConfiguration());
						target.setConfiguration(qnxRestartableConfiguration);
					}
					
				} catch (MIException e) {
					// The half-built session is terminated so no gdb process is left running; the
					// rethrown MIException is converted to CDIException by the outer catch.
					session.terminate();
					throw e;
				}
			} else {
				session = MIPlugin.getDefault().createCSession(gdb, miVersion, exe.getLocation().toFile(), pid, targetParams, cwd, gdbinit, null);

				installCommandFactory(miVersion, session, null);
			}
			
			// Runs for both branches, after the factory is installed.
			initializeLibraries( config, session );
		} catch (IOException e) {
			throw new CDIException("Error creating session: " + e.getMessage());
		} catch (MIException e) {
			throw new CDIException("Error creating session: " + e.getMessage());
		}
		return session;
	}

    /**
     * Creates an attach session for a native process using the parent implementation,
     * with the CPU-specific gdb and the configured init file.
     * @param config launch configuration.
     * @param exe executable file (with symbols).
     * @param pid process id of the local process.
     * @return the created session.
     * @throws CDIException if the session cannot be created.
     */
    protected ICDISession createLocalAttachSession(ILaunchConfiguration config, IFile exe, int pid) throws CDIException {
            // Changes go into a working copy that is handed to the parent and never saved, so the
            // stored launch configuration keeps its own debugger name and init file.
            ILaunchConfigurationWorkingCopy newConfig = null;
            try {
                    newConfig = config.getWorkingCopy();
            } catch (CoreException ce) {
                    throw new CDIException("Create session: error reading launch configuration. Reason:: " + ce.getMessage());
            }
            
                    String cpu = "";
                    try {
                            cpu = Elf.getAttributes(exe.getLocation().toOSString()).getCPU();
                    } catch (IOException e1) {
                            throw new CDIException("Create session: error reading ELF attributes. Reason:" + e1.getMessage());
                    }
                    
                    // Resolve the CPU-specific gdb binary
                    String gdb = "";
            try {
                    gdb = QNXIdePlugin.getBinaryFullpath( exe.getProject(), "nto" + cpu + "-gdb" );
            } catch (FileNotFoundException e) {
                    throw new CDIException("Create session: " + e.getMessage());
            }
            // Forces the parent implementation to start the CPU-specific gdb instead of whatever
            // debugger name the configuration holds.
            newConfig.setAttribute( IMILaunchConfigurationConstants.ATTR_DEBUG_NAME, gdb );
            String gdbinit = ".gdbinit";
            try {
                    gdbinit = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_GDB_INIT, gdbinit );
            } catch (CoreException e) {
            }
            newConfig.setAttribute( IMILaunchConfigurationConstants.ATTR_GDB_INIT, gdbinit );
            // The parent creates the attach session from the adjusted copy; no QNX command factory
            // is installed on this path.
            return super.createAttachSession( newConfig, exe, pid );
    }
	
    
	/**
	 * Create a debug session for a local QNX application.
	 * The session is created by the parent class; afterwards our command factory,
	 * which deals with QNX specifics, is installed on each target.
	 * @param config LaunchConfiguration to be used for session/
	 * @param exe Executable file (with symbols).
	 * @return the debug session that is created.
	 * @throws CDIException typically is GDB fails to start.
	 */
	@Override
	public ICDISession createLaunchSession( ILaunchConfiguration config, IFile exe ) 
		throws CDIException {
		String miVersion = "";
		try {
			// The protocol defaults to "mi" and is only needed here to build the command factory
			// after the parent has started gdb.
			miVersion = config.getAttribute("org.eclipse.cdt.launch.protocol", "mi");
		} catch (CoreException ce) {
			throw new CDIException("Create session: error reading target source name. Reason:: " + ce.getMessage());
		}
		
		ICDISession session = super.createLaunchSession( config, exe );
		// The cast assumes the parent returns the MI Session implementation.
		installCommandFactory(miVersion, (Session)session, null);
 
		return session;
	}
	
	/**
	 * For every target of the session, probes gdb with "info tidinfo"; if gdb rejects it with an
	 * MIException the factory is built with useNewTidInfo false, otherwise true. The new factory
	 * replaces the session's own, so every later command on that target is created by
	 * QNXCommandFactory, which also receives the optional callbacks.
	 */
	private void installCommandFactory(String miVersion, Session session, QNXCommandFactory.QNXCommandFactoryCallbacks callback) {
		ICDITarget[] targets = session.getTargets();
		for (int i = 0; i < targets.length; i++) {
			Target target = (Target)targets[i];
			MISession miSession = target.getMISession();
			boolean useNewTidInfo = true;
			CLICommand infoTid = new CLICommand( "info tidinfo" );
			try {
				miSession.postCommand( infoTid );
				// Waiting for the reply is what raises the MIException when gdb does not know the
				// command.
				infoTid.getMIInfo();
			} catch (MIException ex) {
				useNewTidInfo = false;
			}
			miSession.setCommandFactory( new QNXCommandFactory(miVersion, callback, useNewTidInfo, miSession) );
		}
	}
	
	/**
	 * Create session for debugging of core file.
	 * Starts the CPU-specific gdb on the executable and the core file.
	 * @param config Launch config.
	 * @param exe Executable file with debug symbols.
	 * @param corefile Core file to debug.
	 * @return The session.
	 * @throws CDIException
	 */
	public ICDISession createCoreSession( ILaunchConfiguration config, IFile exe, IPath corefile ) throws CDIException {
        // Core sessions use the same CPU-based gdb lookup as the other paths, but no QNX command
        // factory is installed afterwards.
        String cpu = null;
        try {
                cpu = Elf.getAttributes(exe.getLocation().toOSString()).getCPU();
        } catch (IOException e1) {
                throw new CDIException("Create session: error reading ELF attributes. Reason:" + e1.getMessage());
        }
        
                String gdb = "";
        try {
                gdb = QNXIdePlugin.getBinaryFullpath( exe.getProject(), "nto" + cpu + "-gdb" );
        } catch (FileNotFoundException e) {
                throw new CDIException("Create session: " + e.getMessage());
        }
		
		File cwd = exe.getProject().getLocation().toFile();
		
		Session session = null;		
		String gdbinit = ".gdbinit";
		try {
			gdbinit = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_GDB_INIT, gdbinit );
		} catch (CoreException e) {
		}
		
		try {
			String miVersion = config.getAttribute("org.eclipse.cdt.launch.protocol", "mi");
			// This createCSession overload takes the executable and the core file, with the
			// project directory as gdb's working directory.
			session = MIPlugin.getDefault().createCSession(gdb, miVersion, exe.getLocation().toFile(), corefile.toFile(), cwd, gdbinit, null);
			initializeLibraries( config, session );
		} catch (IOException e) {
			throw new CDIException("Error creating session: " + e.getMessage());
		} catch (MIException e) {
			throw new CDIException("Error creating session: " + e.getMessage());
		} catch (CoreException coreEx) {
			throw new CDIException("Error creating session: " + coreEx.getMessage());
		}

		return session;
	}

	/**
	 * Launch a target application on a device connected over serial cable.
	 * Uses the serial port, baud rate and upload settings of the launch configuration.
	 * @param config
	 * @param exe
	 * @return Created session.
	 * @throws CDIException
	 */
	public ICDISession createSerialLaunchSession( ILaunchConfiguration config, IFile exe ) 
		throws CDIException {
	    IProject project = exe.getProject();
	    
	    // A NullProgressMonitor is used, so the subTask and progress calls made during stripping
	    // and library search have no visible effect.
	    IProgressMonitor monitor = new NullProgressMonitor();
    	Session session = null;
    	MIPlugin cPlugin = MIPlugin.getDefault(); 
    	// Local files in tmpFiles are deleted in the finally block whether the session succeeds or
    	// not; tmpRemoteFiles collects uploaded library paths when target cleaning is enabled.
    	List tmpFiles = new ArrayList();
    	List tmpRemoteFiles = new ArrayList();

        // First, read the cpu name of the executable
    	String cpu = null;
    	try {
    		cpu = Elf.getAttributes(exe.getLocation().toOSString()).getCPU();
    	} catch (Exception ex) {
    		throw new CDIException("Error initializing: " + ex.getMessage()); 
    	}
        
    	// Read launch config. 
    	String serialPort;
        String baudRate;
    	boolean doStrip = false;
        boolean doCleanTarget = true;
        boolean doUpload = true;
        
    	try {
            serialPort = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT, "");
            baudRate = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_SERIAL_PORT_BAUD, "");
            // Stripping, cleaning and uploading all default to true when the attributes are
            // absent.
            doStrip = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_STRIP_BEFORE_UPLOAD, true);
            doCleanTarget = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_CLEAN_TARGET, true);
            doUpload = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_DO_UPLOAD, true);            
        } catch (Exception ex) {
        	throw new CDIException("Error initializing: " + ex.getMessage());
        }

        IFile exeProcessedFile = exe;
        
        // Stripping is done only when uploading; the result is a temporary copy beside the
        // executable, and if stripping fails (null) the unstripped executable is uploaded instead.
        if ( doUpload && doStrip ) {
            exeProcessedFile = stripBinary(exeProcessedFile.getLocation(), project, monitor, STRIP_TMP_COPY, null);
            if ( exeProcessedFile != null) {
                    tmpFiles.add( exeProcessedFile );
            } else {
                    exeProcessedFile = exe;
            }
        }
        
        // extract remote executable name
        String exeRemoteFullName;

        if ( doUpload ) {
            String remoteDirectory;
            try {
                    // The remote name is built from the original file name, not the temporary
                    // stripped copy, so the target sees the executable's real name; for example
                    // "/tmp" and "hello" give "/tmp/hello" after the slash is added.
                    remoteDirectory = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_DIR_UPLOAD, "/tmp/");
            } catch (Exception e) {
                    remoteDirectory = "/tmp/";
            }
            if ( !remoteDirectory.endsWith( "/" )) {
                    remoteDirectory += "/";
            }
            String exeRemoteName = exe.getName();
            exeRemoteFullName = remoteDirectory + exeRemoteName;
        } else {
            try {
                    // Without upload, the executable must already be on the target under this
                    // configured name.
                    exeRemoteFullName = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_REMOTE_EXEC_NAME, ""); 
            } catch (Exception e) {
                    throw new CDIException("Can't extract remote file name");
            }
        }          
        
        // Resolve gdb, its init file and the MI protocol version
        String gdb, gdbinit, miVersion;
        try {
                gdb = QNXIdePlugin.getBinaryFullpath( exe.getProject(), "nto" + cpu + "-gdb" );
                gdbinit = ".gdbinit";
        } catch (FileNotFoundException e) {
                throw new CDIException("Create session: " + e.getMessage());
        }
    	try {
    		gdbinit = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_GDB_INIT, gdbinit );
    	} catch (CoreException e) {
    	}
    	
    	try {
    		miVersion = config.getAttribute("org.eclipse.cdt.launch.protocol", "mi");
    	} catch (CoreException e) {
    		throw new CDIException("Create session: " + e.getMessage());
    	}

        // Create debug session
	    try {
            int nTimeOut;
            // This overload starts gdb without a program and without target parameters; the target
            // is selected over the serial port further below.
            session = cPlugin.createCSession(gdb, miVersion, null, project.getLocation().toFile(), gdbinit, null);
            ICDITarget[] targets = session.getTargets();
            // Only the first target is used on this path.
            Target target = (Target)targets[0];
            MISession miSession = target.getMISession();
            
            boolean useNewTidInfo = true;
			// Same probe as in installCommandFactory: an MIException from gdb switches the factory
			// to the older thread-id handling.
			CLICommand infoTid = new CLICommand( "info tidlist" );
			try {
	            miSession.postCommand( infoTid );
				infoTid.getMIInfo();
			} catch (MIException ex) {
                useNewTidInfo = false;
			}
                        
            // This factory is built with the remote executable name and without callbacks.
            CommandFactory cfactory = new QNXCommandFactory(miVersion, useNewTidInfo, exeRemoteFullName);
            miSession.setCommandFactory( cfactory );
            
            // Setup baud rate and connect to target
            CLICommand set = new CLICommand( "set remotebaud " + baudRate);
            miSession.postCommand(set);
            MIInfo info = set.getMIInfo();

            MITargetSelect select = cfactory.createMITargetSelect(new String[] {"qnx", serialPort});
            miSession.postCommand(select);
            info = select.getMIInfo();

            if ( doUpload ) {
                // upload our executable...
                nTimeOut = calcSerialTransTime( exeProcessedFile.getLocation().toOSString(), baudRate );
                CLICommand upload = new CLICommand( "upload " + exeProcessedFile.getLocation().toString() + " " + exeRemoteFullName);
                miSession.postCommand(upload, nTimeOut);
                info = upload.getMIInfo();
            }
            
            // Do shared library uploading
            boolean bDoNotLibUpload;
            boolean bDoLibStrip;
            String sRemoteDir, sLocalFile;
            int nDLLsToUpload;
            
            try {
            	nDLLsToUpload = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_NUM_UPLOAD_LIBS, 0);
            } catch(Exception e) {
            	nDLLsToUpload = 0;
            }
            String[] libNames = {};
            
            bDoNotLibUpload = false;
            
            try {
            	// The default of true means libraries are not uploaded unless the configuration
            	// turns this off; a read failure also zeroes the count.
            	bDoNotLibUpload = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_DO_NOT_UPLOAD_LIBS, true);
            } catch( CoreException e ) {
            	nDLLsToUpload = 0;
            }
            
            if ( bDoNotLibUpload ) {
            	nDLLsToUpload = 0;
            } else {
	            // A non-zero configured count means the libraries are listed explicitly by index;
	            // entries whose per-index upload flag is false are left null and skipped below.
	            if ( nDLLsToUpload != 0) {
	                // read the shared library names from the launch config
	            	libNames = new String[nDLLsToUpload];
	            	for (int i = 0; i < nDLLsToUpload; i++) {
	            		try {
	            			if ( config.getAttribute( IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, true )) {
	            				libNames[i] = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_LIB_LOCAL_NAME + "." + i, "");
	            			} else {
	            				libNames[i] = null;
	            			}
	            		} catch (CoreException e) {
	            		}
	            	}
	            } else {
	                monitor.subTask("Searching for supplementary shared libraries");
	            	// With no explicit list, libraries are searched for in projects referenced by
	            	// this one; the index i then also keys the per-library attributes read in the
	            	// loop below.
	            	libNames = getReferencedLibraries(config, project, null, exe);
	                nDLLsToUpload = libNames.length;
	            }
            }
            // upload required shared libraries
            for (int i = 0; i < nDLLsToUpload; i++) { 
            	if ( libNames[i] != null ) {
            		boolean bDoLibUpload;
            		try {
            			// The per-index flag is checked again here so that automatically found
            			// libraries can still be excluded by configuration; a read error skips the
            			// library.
            			bDoLibUpload = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_LIB_TO_UPLOAD + "." + i, true );
            		} catch (Exception e) {
            			bDoLibUpload = false;
            		}
            		if ( !bDoLibUpload ) {
            			continue;
            		}
	    			try {
	    				sLocalFile = libNames[i];
	    				sRemoteDir = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_LIB_REMOTE_PATH + "." + i, (String)null );
	    				bDoLibStrip = config.getAttribute( IQDELaunchConfigurationConstants.ATTR_LIB_TO_STRIP + "." + i, false );
	    			} catch (Exception e) {
	    			    // The session is terminated before failing so that gdb does not outlive a
	    			    // failed launch.
	    			    session.terminate();
	    			    throw new CDIException("Can't transfer library file " + i);
	    			}
	    
	    			if ( bDoLibStrip ) {
	    			    // A stripped library is written under its own name into the folder holding
	    			    // the processed executable, added to tmpFiles for deletion, and uploaded
	    			    // in place of the original.
	    			    IFile dll = stripBinary( new Path(sLocalFile), project, monitor, STRIP_COPY_TO_APPDIR, exeProcessedFile.getLocation().removeLastSegments(1));
	    			    if ( dll != null) {
	    			            tmpFiles.add( dll );
	    			            sLocalFile = dll.getLocation().toOSString();
	    			    }
	    			}
	
	    			try {
	    				IPath local = toAbsPath(new Path(sLocalFile));
	    				ElfHelper helper = new ElfHelper(local.toOSString());
	    				// The remote file name is the library's soname when it has one, otherwise
	    				// the local file name; for example soname "libfoo.so.1" with remote path
	    				// "/usr/lib" gives "/usr/lib/libfoo.so.1", and a null remote path gives
	    				// just "libfoo.so.1".
	    				String sRemoteFileName = helper.getSoname();
	    				if ( sRemoteFileName.length() == 0 ) {
	    					sRemoteFileName = local.lastSegment();
	    				}
	    				
	    				helper.dispose();
	    				
	    				String remoteFullName;
	    				if ( sRemoteDir != null) {
	    					if ( !sRemoteDir.endsWith("/")) {
	    						sRemoteDir += '/';
	    					}
	    					remoteFullName = sRemoteDir + sRemoteFileName;
	    				} else {
	    					remoteFullName = sRemoteFileName;
	    				}
	    				
	    				// Each library gets its own timeout based on its size and the configured
	    				// baud rate.
	    				nTimeOut = calcSerialTransTime(local.toOSString(), baudRate);
	    				
	    				CLICommand uploadLib = new CLICommand("upload " + local.toOSString() + " " + remoteFullName);
	    				miSession.postCommand(uploadLib, nTimeOut);
	    				info = uploadLib.getMIInfo();
	    				if ( doCleanTarget ) {
	    						tmpRemoteFiles.add(remoteFullName);
	    				}
	    			} catch (IOException e) {
	    				session.terminate();
	    				throw new CDIException("Can't transfer file for " + sLocalFile);
	    			}
            	}
            }

            // inform debugger about executable binary
            MIFileSymbolFile syms = new MIFileSymbolFile(miVersion, exe.getLocation().toOSString());
            miSession.postCommand(syms);
            info = syms.getMIInfo();

			// Setup the launch working directory
			try {
				// When no working directory is configured, it defaults to the directory part of
				// the remote executable name: "/tmp/hello" gives "/tmp", and a name without any
				// slash gives an empty string.
				String workingDir = config.getAttribute( "org.eclipse.cdt.launch.WORKING_DIRECTORY", "" );
				if (workingDir.length() == 0)
				{
					workingDir = exeRemoteFullName;
					int nSlashPos = workingDir.lastIndexOf('/');
					if (nSlashPos < 0)
						nSlashPos = 0;
					workingDir = workingDir.substring(0, nSlashPos);
				}
				// Sends the working directory to gdb through the MI "set" command with the
				// variable "qnxremotecwd".
				miSession.postCommand(new MICommand( miVersion, "set", new String[] {"qnxremotecwd", workingDir}));
			} catch (CoreException ex) {
			    ex.printStackTrace();
			}

			// Init DLL
            initializeLibraries( config, session );
			return session;
		}
		catch( IOException e ) {
	        if ( session != null ) {
        		session.terminate();
	        }
			throw new CDIException( "Error initializing: " + e.getMessage() );
		}
		catch ( MIException e ) {
	        if ( session != null ) {
        		session.terminate();
	        }
			throw new CDIException ( "Error initializing: " + e.getMessage() );
		}
        finally {
        	// Runs on success and on failure alike; files the workspace knows about are deleted
        	// through the resource API, others directly on disk, and any deletion error is
        	// ignored.
        	for(Iterator i = tmpFiles.iterator(); i.hasNext(); ) {
        		try {
        			IFile file = (IFile)i.next();
        			if ( file.exists() ) {
                		file.delete(true, null);
        			} else {
                		file.getLocation().toFile().delete();
        			}
        		} catch( Exception e ) {
        			// ignore failures while deleting temporary files
        		}
        	}
        }
	}
    
    /**
     * Relative paths are resolved against the workspace root location, not the project.
     */
    private IPath toAbsPath(IPath path) {
    	if ( path.toFile().isAbsolute() ) {
            return path;
        }
    	
    	return Platform.getLocation().append(path);
    }
	
	/**
	 * Remove debugging information from a binary.
	 * Depending on mode, the file is stripped in place, into a temporary copy next to it,
	 * or into a copy in the given folder.
	 * @param fileToStrip
	 * @param project
	 * @param monitor
	 * @param mode one of STRIP_REPLACE, STRIP_TMP_COPY, STRIP_COPY_TO_APPDIR.
	 * @param folderToStrip destination folder for STRIP_COPY_TO_APPDIR.
	 * @return the stripped file, or null if stripping failed.
	 */
	private IFile stripBinary( IPath fileToStrip, 
	                                                        IProject project, 
	                                                        IProgressMonitor monitor, 
	                                                        int mode, 
	                                                        IPath folderToStrip ) {
		// Builds strip's arguments: "-o <output>" when writing a copy, then the input file.
		List argList = new ArrayList();
		
	    IPath absFilePath = toAbsPath(fileToStrip);
	    File strippedFile = null;

		IPath folder = absFilePath.removeLastSegments(1);
		String sFileName = absFilePath.lastSegment();
		
        monitor.subTask("Stripping debug info from " + fileToStrip.toOSString());

        try {
            if ( mode == STRIP_REPLACE ) {
            		strippedFile = new File(absFilePath.toOSString());
            } else {
                if ( mode == STRIP_TMP_COPY ) {
                        // The temporary file is created in the input's own folder, with the input
                        // name plus "xx" as prefix and ".tmp" as suffix.
                        strippedFile = File.createTempFile(fileToStrip.lastSegment()+"xx", ".tmp", new File(folder.toOSString()));
                } else {
                        // A relative destination folder is taken relative to the project location.
                        if ( !folderToStrip.toFile().isAbsolute() ) {
                            folderToStrip = project.getLocation().append(folderToStrip);
                        }
                        strippedFile = new File(folderToStrip.append(sFileName).toOSString());
                }
        			argList.add("-o");
        			argList.add(strippedFile.getAbsolutePath());
            }
			argList.add(absFilePath.toOSString());
			String[] userArgs = (String[])argList.toArray(new String[argList.size()]);

        	CommandLauncher launcher = new CommandLauncher();
        	launcher.showCommand(false);

            SubProgressMonitor subMonitor = new SubProgressMonitor(monitor, IProgressMonitor.UNKNOWN);
            subMonitor.beginTask(sFileName + ": strip debug info.", IProgressMonitor.UNKNOWN);
        	// The strip utility path comes from the core plugin's bin-util resolver; it runs with
        	// the input file's folder as working directory.
        	launcher.execute(new Path(QdeCorePlugin.getDefault().getBinUtilResolver().resolveUtilFullPath(3, null)), 
        	                                userArgs, 
        	                                null, 
        	                                folder);
                        
            // we need to consume stdout and stderr output from launcher
        	ByteArrayOutputStream out = new ByteArrayOutputStream();
        	ByteArrayOutputStream err = new ByteArrayOutputStream();
        	// Reading both streams to the end lets the process finish instead of blocking on full
        	// output buffers; a non-zero exit code means the strip failed.
        	int rc = launcher.waitAndRead(out, err, subMonitor);
        	if (rc != 0) {
                // Only a temporary copy is removed on failure; an in-place or app-folder result is
                // left as it is.
                if ( mode == STRIP_TMP_COPY ) strippedFile.delete();
                return null;
        	}
        } catch (IOException ex) {
                if ( mode == STRIP_TMP_COPY && strippedFile != null ) strippedFile.delete();
                return null;
        }
        
        IPath strippedPath = new Path(strippedFile.getAbsolutePath());
        // The absolute path is made project-relative by dropping as many leading segments as the
        // project location has, so the result is an IFile handle inside the project; the handle
        // may not yet be known to the workspace, which is why the cleanup checks exists().
        strippedPath = strippedPath.removeFirstSegments(project.getLocation().segmentCount());
        
        return project.getFile(strippedPath.toOSString());
	}
	
	/**
	 * Calculates the timeout for uploading a file to the target over serial cable.
	 * Assumes ten bits per transferred byte and multiplies by TIMEOUT_COEFF.
	 * @param sFileName
	 * @param baudRate
	 * @return Expected transfer time in mseconds.
	 */
	private int calcSerialTransTime(String sFileName, String baudRate) {
		File file;
		long nLength;
		int nBaudRate;
		
		file = new File(sFileName);
		nLength = file.length();
		// Throws NumberFormatException when the configured baud rate is not a number.
		nBaudRate = Integer.parseInt(baudRate);
		
		// Divide file size by transmission rate in bytes per second
		return (int)nLength/(nBaudRate/10) * TIMEOUT_COEFF * 1000;
	}
	
	/**
	 * Returns the shared libraries built by projects referenced by 'project' that
	 * match the CPU and endianness of 'target' (or of the executable if no target data).
	 * If the program of 'configuration' lists its needed libraries, only those are taken.
	 * 
	 * @param configuration - launch configuration. may be null.
	 * @param project
	 * @param target - target project. may be null.
	 * @param exeFile
	 * @return locations of the matching libraries.
	 */
	public static String[] getReferencedLibraries( ILaunchConfiguration configuration,
			                 					   IProject project,
			                 					   IProject target,
			                 					   IFile exeFile )
	{
		IProject[] references = null;
		String CPU;
		boolean bIsLittleEndian;
	    IBinary ele = null;
	
	    // When the configuration names a project and program, the program's needed shared
	    // libraries later limit which libraries are returned; without that list every matching
	    // library is taken.
	    if ( configuration != null ) {
	    	String projectName = "";
	    	String programName = "";
	        try {
	        	projectName = configuration.getAttribute( "org.eclipse.cdt.launch.PROJECT_ATTR", "" );
	        	programName = configuration.getAttribute( "org.eclipse.cdt.launch.PROGRAM_NAME", "" );
	        } catch ( CoreException ce ) {
	        }
	        
	        ICProject cProject = CoreModel.getDefault().getCModel().getCProject( projectName );
	        if (cProject != null) {
	                try {
	                        ele = (IBinary)cProject.findElement( new Path( programName ));
	                } catch (CModelException e) {
	                }
	        }
	        
	    }

	    // Null when the program binary could not be found or the configuration is null.
	    String[] usedLibs = (ele == null) ? null : ele.getNeededSharedLibs();
	    
		ISystemData sysData = null;
		
		// extract target data
		if ( target != null ) {
			// The target project name is used to look up the target's system data.
			sysData = TargetCorePlugin.getTargetManager().getSystemDataByName(target.getName());
		}
		if (sysData != null) {
			String targetCPU = sysData.getCPU();
			
			// strip the endianness suffix
			if (targetCPU.endsWith("le") || targetCPU.endsWith("be"))
			{
				targetCPU = targetCPU.substring(0, targetCPU.length() - 2);
			}
			CPU = targetCPU;
			bIsLittleEndian = sysData.isLittleEndian();
		}
		else {
			// extract project data
	        try {
	    		IBinaryParser[] binaryParsers = CCorePlugin.getDefault().getBinaryParser(exeFile.getProject());
	    		// Without target data, CPU and endianness come from the executable as read by the
	    		// project's first binary parser; any failure there yields an empty result.
	    		IBinaryParser.IBinaryObject binaryObject = (IBinaryParser.IBinaryObject)binaryParsers[0].getBinary(exeFile.getLocation());
	            CPU = binaryObject.getCPU();
	            bIsLittleEndian = binaryObject.isLittleEndian();
	        } catch ( Exception e ) {
	        	return new String[0];
	        }
		}
		
	    List libs = new ArrayList();
	    try {
	        references = project.getDescription().getReferencedProjects();
	    } catch (CoreException ce) {
	        return new String[0];
	    }
		
	    for (int i = 0; i < references.length; i++) {
	            IProject otherProject = references[i];
	            
	            // Closed or missing referenced projects and non-C projects are skipped.
	            if (!otherProject.isAccessible()) {
	                    continue;
	            }
	            ICProject cProject = CoreModel.getDefault().create(otherProject);
	            if (cProject == null) {
	                    continue;
	            }
	            IBinary[] binaries = null;
	            
	            try {
					binaries = cProject.getBinaryContainer().getBinaries();
				} catch (CModelException e) {
					e.printStackTrace();
					continue;
				}
				
				for (int j = 0; j < binaries.length; j++) {
			        IBinary binary = binaries[j];
			        IFile file = (IFile)binary.getResource();
			                
			        // Only shared libraries with the same CPU and endianness as the target or
			        // executable are considered.
			        if ( !binary.isSharedLib() || 
			                !binary.getCPU().equals(CPU) ||
			                binary.isLittleEndian() != bIsLittleEndian   ) {
			        	continue;
			        }
		            	            
			    	boolean bTakeLib = false;
			        
			    	String fName = binary.getSoname();

			        if ( usedLibs != null) {
			        	for (int k = 0; k < usedLibs.length; k++) {
			        		// A library is taken when its soname appears in the program's
			        		// needed-library list.
			        		if ( fName.equals(usedLibs[k]) ) {
		        			bTakeLib = true;
		        			break;
			        		}
			        	}
			        } else {
			        	bTakeLib = true;
			        }
			        
			        if ( bTakeLib ) {
				        // file *.so for shared library
			        	String sLibName = file.getLocation().toString();
		
				        // don't upload library twice 
			        	if ( !libs.contains(sLibName)) { 
			        		libs.add(sLibName);
			        	}
		        	}
			   
			    }
	    }
	    
	    return (String[])libs.toArray(new String[libs.size()]);
	}
	
	/**
	 * Attach debug session to a target process.
	 * @param cdiSession
	 * @param pid
	 * @throws CDIException
	 */
    public void attachToProcess( ICDISession cdiSession, int pid ) throws CDIException {
		// Only the first target is attached; a session with no targets fails with "No targets.".
		ICDITarget[] targets = ((Session)cdiSession).getTargets();
		if ( targets.length > 0 ) {
			MISession session = ((Target)targets[0]).getMISession();
			// The command comes from the session's current factory, which is a QNXCommandFactory
			// when one was installed earlier.
			CommandFactory factory = session.getCommandFactory();			
			try {
				CLITargetAttach attach = factory.createCLITargetAttach( pid );
				session.postCommand( attach );
				MIInfo info = attach.getMIInfo();
				if ( info == null ) {
					throw new MIException( "No answer." );
				}
				// Record the attached pid and mark the inferior connected.
				session.getMIInferior().setInferiorPID( pid );
				session.getMIInferior().setConnected();
			}
			catch (MIException e) {
				throw new CDIException( e.getMessage() );
			}
		}
		else {
			throw new CDIException( "No targets." );
		}
    }
}
