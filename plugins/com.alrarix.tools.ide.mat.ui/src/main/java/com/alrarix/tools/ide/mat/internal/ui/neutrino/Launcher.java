/*
 * Drives the memory-analysis work for two launch stages. preLaunch uses the configured memory
 * library to choose which environment helper writes collection settings into the launch
 * configuration. preRelease then creates a data collection session, either attached by process ID
 * or bound to the launched process, and backs it with Hsqldb or Derby depending on the configured
 * id. It installs malloc or rcheck controls, prepares the target trace file for non-attach rcheck
 * runs, and adds a collector process to the launch. Finally it registers the session and starts
 * collection. On failure, discardCollection deletes the collector and the local database file.
 */
package com.alrarix.tools.ide.mat.internal.ui.neutrino;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.impl.DataCollectionProcess;
import com.alrarix.tools.ide.mat.core.neutrino.NTOOptionsConstants;
import com.alrarix.tools.ide.mat.internal.core.model.MModelManager;
import com.alrarix.tools.ide.mat.internal.core.neutrino.MATLaunchProcess;
import com.alrarix.tools.ide.mat.internal.core.neutrino.MATTargetProcess;
import com.alrarix.tools.ide.mat.internal.core.neutrino.MemEventDataCollectionControls;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODataCollectionOptionsEnvironment;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODerbyDataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOHsqldbDataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOLaunchDataCollectionOptions;
import com.alrarix.tools.ide.mat.internal.core.neutrino.RcheckDataCollectionControls;
import com.alrarix.tools.ide.mat.internal.core.neutrino.RcheckDataCollectionOptionsEnvironment;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunch;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.TargetServiceDataStream;
import com.alrarix.tools.utils.target.TargetServiceFile;

import java.io.File;
import java.io.IOException;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.ITerminate;

public class Launcher {

	private static Launcher fgInstance=null;
	
	/**
	 * The shared instance is created lazily on the first call. The class holds no other state.
	 */
	public static Launcher getDefault() {
		if (fgInstance == null) {
			fgInstance = new Launcher();
		} 
		return fgInstance;
	}
	
	public void preLaunch(ILaunch launch, ILaunchConfigurationWorkingCopy config, 
			QDELaunchInformation launchInfo, 
			IProgressMonitor monitor) throws CoreException 
	{		
		monitor.beginTask(QDEMessages.getString("Launcher.prelaunch.task"), IProgressMonitor.UNKNOWN);//$NON-NLS-1$
		NTOLaunchDataCollectionOptions options = new NTOLaunchDataCollectionOptions(config);
		if (isLibMalloc(options)) {
			// standard malloc register the library
			NTODataCollectionOptionsEnvironment
					.getInstance()
					.updateLaunchConfiguration(options, config);
		} else {
			RcheckDataCollectionOptionsEnvironment
				.getInstance()
				.updateLaunchConfiguration(options, config);
		}
		monitor.done();
	}


	/**
	 * Prepares the target trace file before the program runs. If stat succeeds and the mode has
	 * bit 0x1000 set, the file is left untouched. Any stat exception is treated as a missing file.
	 * Paths under "/dev/rcheck" are created as data streams. Other paths are created with mode
	 * 0666 and closed at once. An IOException becomes a CoreException that names the path.
	 */
	private void truncateOrCreateFile( String eventFile, IQConnDescriptor qcd ) throws CoreException
	{
		try {
			TargetServiceFile ser = new TargetServiceFile( qcd );
			// don't do anything if this is an existing streaming data file
			try {
				TargetServiceFile.TargetStat stat = ser.stat( eventFile );
				if( stat != null && (stat.mode & 0x1000) != 0 ) {
					return;
				}
			} catch (Exception e) {
				// file not found - create it
			}
			
			if ( eventFile.startsWith( "/dev/rcheck" ) ) {
				TargetServiceDataStream ds = new TargetServiceDataStream( qcd );
				ds.create( eventFile );
			} else {		
				TargetServiceFile.TargetFileDescriptor desc = ser.creat( eventFile, 0666 );
				TargetServiceFile.close( desc );
			}
		} catch( IOException e ) {
			String error = "Cannot create file: " + eventFile + ": " + e.getMessage();
			throw new CoreException( new Status( IStatus.ERROR, MATUIPlugin
				.getUniqueIdentifier(), IStatus.ERROR, error, e ) );
		}
	}
	
	/**
	 * 
	 * Step the launch to the PRE_RELEASE stage. Kick off the data
	 * collector.
	 */
	public void preRelease(ILaunch launch, ILaunchConfigurationWorkingCopy config, QDELaunchInformation launchInfo, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask(QDEMessages.getString("Launcher.prerelease.task"), 50 );//$NON-NLS-1$
		// The debug start mode defaults to "run", and only the exact value "attach" selects the
		// process-ID path.
		String debugMode = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run");
		
		NTODataCollection dataCollection = null;
		String dbName = null;
		try {
			monitor.subTask( "Creating the Database" );
			try
			{
				dbName = MATCorePlugin.getDefault().createUniqDBFilename();
			} catch( IOException e) {
				// The IOException is wrapped so that the catch below handles it the same way as
				// other collection failures.
				throw new DataCollectionException(e);
			}
			
			monitor.worked(10);
			monitor.subTask("Starting the collector");

			NTOLaunchDataCollectionOptions options = new NTOLaunchDataCollectionOptions(config);

			IQNXProcess qnxprocess = findQNXProcess(launch);
			// This target connection serves the attach session, the trace file preparation and the
			// attached target process.
			IQConnDescriptor qcd = (IQConnDescriptor) launchInfo.getConnection().getTargetConfiguration().getType().getDelegate().createConnectionObject(launchInfo.getConnection());
			// Any id other than the exact Hsqldb string, including the default, selects Derby.
			String id = config.getAttribute( NTOOptionsConstants.ATTR_DATACOLLECTION_ID, "com.alrarix.tools.ide.mat.core.NTODerbyDataCollection" );
			
			boolean attach = debugMode.equals("attach");
			

			// Create the Data Collection Session
			if (attach) {
				int pid = launchInfo.processID;
				if ( id.equals( "com.alrarix.tools.ide.mat.core.NTOHsqldbDataCollection" ) ) {
					dataCollection = NTOHsqldbDataCollection
						.createNTODataCollection(dbName, config, qcd, pid );					
				} else {
					dataCollection = NTODerbyDataCollection
				    	.createNTODataCollection(dbName, config, qcd, pid );
				}
			} else {
				// A non-attach launch needs an IQNXProcess already present in the launch.
				if (qnxprocess == null) {
					throw new CoreException(new Status(IStatus.ERROR,
							MATUIPlugin.getUniqueIdentifier(),
							-100,
							QDEMessages.getString("Launcher.failed"), new NullPointerException("Cannot find qnx launch process"))); //$NON-NLS-2$//$NON-NLS-1$
				}
				if ( id.equals( "com.alrarix.tools.ide.mat.core.NTOHsqldbDataCollection" ) ) {
					dataCollection = NTOHsqldbDataCollection
						.createNTODataCollection(dbName, config, qnxprocess );					
				} else {
					dataCollection = NTODerbyDataCollection
				    	.createNTODataCollection(dbName, config, qnxprocess );
				}
			}
			
			// Check for rcheck and enable use of hint info.
			if (isLibMalloc(options)) {
				// With libmalloc the controls read memory events. Otherwise rcheck controls are
				// used.
				dataCollection.setDataCollectionControls( new MemEventDataCollectionControls(dataCollection));
			} else {
				// don't truncate an existing streamed device
				if ( attach == false ) {
					String traceFile = options.getTraceFile();
					try {
						// The collection is discarded here before rethrowing, because a
						// CoreException is not caught by the DataCollectionException handler
						// below.
						truncateOrCreateFile( traceFile, qcd );
					} catch ( CoreException e ) {
						discardCollection( dataCollection, dbName );
						throw e;
					}
				}
				dataCollection.setDataCollectionControls( 
							new RcheckDataCollectionControls(dataCollection)
				);
			}

			monitor.worked(10);
			monitor.subTask( "Create launch processes" );

			// o becomes the parent of the collector process: the QNX process, or, when attaching
			// to an IQDELaunch, a new MATLaunchProcess that is added to the launch.
			Object o = qnxprocess;
			if( attach && launch instanceof IQDELaunch ) {
				MATLaunchProcess iProcess = null;
				try
				{
					IQDELaunch qdeLaunch = (IQDELaunch) launch;
					MATTargetProcess mprocess = new MATTargetProcess( qcd,
							qdeLaunch.getTargetProcessId() );
					iProcess = new MATLaunchProcess( null, qdeLaunch, mprocess, 
							QDELaunchUtils.renderProcessLabel(qdeLaunch), null);
					qdeLaunch.addProcess(iProcess);
					o = iProcess;
				} catch( IOException e ) {
					throw new DataCollectionException(e);
				}
			}
			
			monitor.worked(10);
			monitor.subTask("Registering the session");
			
	        // automatically close old models
	        MModelManager.getModelManager().autoClose(10);
			
			// setup data collector process to be a child process of either
			// target process or connection
			if( o == null ) {
				// When no parent was found, the launch's first process is used. Any parent must
				// implement ITerminate for the cast below.
				o = launch.getProcesses()[0];
			}
			IProcess memoryProcess=new DataCollectionProcess(launch, dataCollection, (ITerminate)o, "Memory Analysis Service", null);//$NON-NLS-1$
			launch.addProcess(memoryProcess);
			
			// register with MAT ui
			String name = launch.getLaunchConfiguration().getName();
			// The session is registered before the collector starts, then startup, resume and the
			// option update run in that order.
			MATCorePlugin.getDefault().registerSession( dataCollection, name );
			
			// Start the Collector.
			dataCollection.getDataCollector().startup();
			dataCollection.getDataCollectionControls().resume();
			
			monitor.worked(10);
			monitor.subTask("Setting the collection properties");
			
			// update the start sensors
			dataCollection.getDataCollectionControls().update( options );
			
			monitor.worked(10);
		} catch(DataCollectionException e)	{
			// dataCollection may still be null here when the failure came before the session
			// existed. discardCollection handles that case.
			discardCollection( dataCollection, dbName );
			throw new CoreException(new Status(IStatus.ERROR,
					MATUIPlugin.getUniqueIdentifier(), -100,
					QDEMessages.getString("Launcher.failed"), e)); //$NON-NLS-1$
		} finally {
			monitor.done();
		}
	}

	/**
	 * Checks for the case-sensitive substring "libmalloc". For example, "libmalloc_g.so" gives
	 * true and "librcheck.so" gives false.
	 */
	public boolean isLibMalloc(NTOLaunchDataCollectionOptions options) {
		if (options.getMemoryLibrary().indexOf("libmalloc") >= 0) {
			return true;
		} else {
			return false;
		}
	}
	
	/**
	 * Cleanup is best-effort. Collector deletion errors are ignored, and the database file is
	 * removed only if it exists.
	 */
	private void discardCollection(NTODataCollection dataCollection, String dbName) {
		if ( dataCollection != null ) {
			try {
				IDataCollector collector = dataCollection.getDataCollector();
				// blocking
				if ( collector != null ) {
					collector.delete();
				}
			} catch ( DataCollectionException e1 ) {
				// ignore
			}
		}
		if ( dbName != null ) {
			File file = new File( dbName );
			if ( file.exists() ) {
				file.delete();
			}
		}
	}

    /**
     * Returns the first IQNXProcess in launch order, or null if there is none.
     */
    private IQNXProcess findQNXProcess(ILaunch launch) {
        for( IProcess process : launch.getProcesses() ) {
            if( process instanceof IQNXProcess ) {
                return (IQNXProcess)process;
            }
        }
        return null;
    }
}
