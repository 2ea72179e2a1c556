/*
 * Runs memory-analysis data collection against an existing target process chosen by id, not a
 * program started here. getLaunch builds the QDELaunch and checks its connection, project and
 * program. In profile mode, launch then gets a process id on the UI thread, builds a connection
 * descriptor, a database file name and a data collection, adds two processes to the launch,
 * registers the session and starts collecting. A renamed copy of the configuration carries the
 * settings and is deleted on every path, and failures clean up the launch before rethrowing.
 */
package com.alrarix.tools.ide.mat.internal.ui.neutrino;

import com.alrarix.tools.ide.mat.core.MATCorePlugin;
import com.alrarix.tools.ide.mat.core.collection.DataCollectionException;
import com.alrarix.tools.ide.mat.core.collection.IDataCollectionOptions;
import com.alrarix.tools.ide.mat.core.collection.IDataCollector;
import com.alrarix.tools.ide.mat.core.collection.impl.DataCollectionProcess;
import com.alrarix.tools.ide.mat.core.neutrino.INTODataCollectionOptions;
import com.alrarix.tools.ide.mat.internal.core.neutrino.MATLaunchProcess;
import com.alrarix.tools.ide.mat.internal.core.neutrino.MATTargetProcess;
import com.alrarix.tools.ide.mat.internal.core.neutrino.MemEventDataCollectionControls;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTODerbyDataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOHsqldbDataCollection;
import com.alrarix.tools.ide.mat.internal.core.neutrino.NTOLaunchDataCollectionOptions;
import com.alrarix.tools.ide.mat.internal.core.neutrino.RcheckDataCollectionControls;
import com.alrarix.tools.ide.mat.ui.MATUIPlugin;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.internal.core.QDELaunch;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;
import com.alrarix.tools.ide.target.ui.ProcessSelectionDialog;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;

import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.cdt.launch.AbstractCLaunchDelegate;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

@SuppressWarnings("restriction")
public class QDEMATLaunchConfigurationDelegate extends AbstractCLaunchDelegate {

	protected String getPluginID() {
		return MATUIPlugin.getUniqueIdentifier();
	}
	
	/**
	 * Returns an unscheduled job; the caller schedules it, joins it, then reads its status and the
	 * id it stored on the launch. It runs on the UI thread because it may open a dialog.
	 */
	protected UIJob getProcessId(final QDELaunch launch) {
		UIJob job = new UIJob("Get PID") {

			public IStatus runInUIThread(IProgressMonitor monitor) {

				IStatus result = Status.OK_STATUS;
				
				int pid = -1;
				try {
					// A preset id in the configuration skips the dialog; a missing attribute or
					// any read error leaves -1, which triggers the prompt.
					pid=launch.getLaunchConfiguration().getAttribute("org.eclipse.cdt.launch.ATTACH_PROCESS_ID", -1);
				} catch (Exception e) {
				}
				
				if (pid == -1) {
					Shell shell = getDisplay().getActiveShell();
	
					ITargetConnection connection = launch.getTargetConnection();
	
					// Without a connection there is no target model to list processes from, so the
					// job returns an error before storing any id.
					if (connection == null) {
						result = new Status(IStatus.ERROR, getPluginID(), IStatus.OK, "No connection", null);
						return result;
					}
					ProcessSelectionDialog dlg = ProcessSelectionDialog.createDialog(shell, connection.getTargetModel(), MessageFormat.format("Select process from target {0}", new Object[] { connection.getName() }), null);
	
					// Cancelling yields CANCEL_STATUS, which the launch turns into a
					// CoreException; the id is still stored below as -1.
					if (dlg.open() == Window.OK) {
	
						Object obj = dlg.getFirstResult();
						if (obj instanceof ITargetDataElement) {
							pid = ProcessHelper.getPid((ITargetDataElement) obj);
						}
					} else {
						result = Status.CANCEL_STATUS;
					}
				}
				// Reached on every path except the missing-connection error, so the launch holds
				// the preset id, the chosen one or -1.
				launch.setTargetProcessId(pid);

				return result;
			}
		};
		return job;
	}
	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration, java.lang.String, org.eclipse.debug.core.ILaunch, org.eclipse.core.runtime.IProgressMonitor)
	 */
	@Override
	public void launch(ILaunchConfiguration configuration, String mode, ILaunch launch, IProgressMonitor monitor) throws CoreException {
			if (monitor == null) {
				monitor= new NullProgressMonitor();
			}
			QDELaunch qdeLaunch = (QDELaunch) launch;
			NTODataCollection dataCollection = null;
			String db = null;
			
			// The sub-monitor takes 100 parent ticks and counts 100 of its own; the six worked(10)
			// calls below report 60, and done() on success accounts for the rest.
			IProgressMonitor subProgressMonitor = new SubProgressMonitor(monitor,100);

		
			ILaunchManager manager = DebugPlugin.getDefault().getLaunchManager();
			// The unique name lets the copy exist beside the original; the copy, not the original,
			// feeds the collection and its options, and the finally block deletes it.
			String uniqName = manager.generateUniqueLaunchConfigurationNameFrom("qdelaunch");
			ILaunchConfigurationWorkingCopy copy =  configuration.copy(uniqName);
			
			try {
				// Only profile mode does any work; in any other mode the try body is skipped and
				// only the finally block runs.
				subProgressMonitor.beginTask("Launching ...", 100);

				//Profile
				if ((ILaunchManager.PROFILE_MODE).equals(mode)) {
					
					/************************************
					 * Get the process id
					 ************************************/
					IStatus result = Status.CANCEL_STATUS;
					UIJob job = getProcessId(qdeLaunch);

					job.schedule();
					
					try {
						// join blocks this launch thread until the UI job ends; if it is
						// interrupted and no result is set, result stays CANCEL_STATUS and the
						// launch aborts below.
						job.join();
					} catch (InterruptedException e) {
						// ignore
					}
					IStatus jobResult = job.getResult();
					if (jobResult != null){
						result = jobResult;
					}

					if (!result.isOK()) {
						throw new CoreException(result);
					}
					
					subProgressMonitor.worked(10);
					subProgressMonitor.subTask("create the qcd");
					/************************************
					 * Find the connection
					 ************************************/
					IQConnDescriptor qcd = null;
					ITargetConnection connection = qdeLaunch.getTargetConnection(); 
					if (connection != null) {
						ITargetConnectionType type = connection.getTargetConfiguration().getType();
						// Only a connection of this exact type yields an IQConnDescriptor; any
						// other type, or no connection, ends in a DataCollectionException and the
						// cleanup path.
						if (type.getType().equals("com.alrarix.tools.ide.target.qconn")) {
							qcd = (IQConnDescriptor) type.getDelegate().createConnectionObject(connection);
						}
					}
					if (qcd == null) {
						throw new DataCollectionException("No Target connection");
					}
					subProgressMonitor.worked(10);
					subProgressMonitor.subTask("Creating the Database");
					/************************************
					 * Create the database 
					 ************************************/
					db = null; 
					try {
						// db is assigned before the later steps, so the catch can delete that file
						// if one of them throws.
						db = MATCorePlugin.getDefault().createUniqDBFilename();
					} catch (IOException e) {
						throw new DataCollectionException(e);
					}					
					
					subProgressMonitor.worked(10);
					subProgressMonitor.subTask("Starting the collector");					
					/************************************
					 * Start the collector
					 ************************************/
					String id = configuration.getAttribute(INTODataCollectionOptions.ATTR_DATACOLLECTION_ID, "com.alrarix.tools.ide.mat.core.NTODerbyDataCollection"); 
					// The default id selects NTODerbyDataCollection; only an exact match of this
					// id chooses NTOHsqldbDataCollection, so any other id also falls back to the
					// Derby one.
					if (id.equals("com.alrarix.tools.ide.mat.core.NTOHsqldbDataCollection")) {
						dataCollection = NTOHsqldbDataCollection.createNTODataCollection(db, copy, qcd, qdeLaunch.getTargetProcessId());
					} else {
						dataCollection = NTODerbyDataCollection.createNTODataCollection(db, copy, qcd, qdeLaunch.getTargetProcessId());
					}
					// the reader of the process's events on the target, chosen as the launch tool's Launcher does
					dataCollection.setDataCollectionControls(Launcher.getDefault().isLibMalloc(new NTOLaunchDataCollectionOptions(copy))
							? new MemEventDataCollectionControls(dataCollection) : new RcheckDataCollectionControls(dataCollection));
					
					subProgressMonitor.worked(10);
					
					MATLaunchProcess iprocess = null;
					
					subProgressMonitor.subTask("Create launch processes");
					try {

						/************************************
						 * Create the launch processes
						 ************************************/
						MATTargetProcess process = new MATTargetProcess(qcd, qdeLaunch.getTargetProcessId());
						// The process is added to the launch at once; any later failure relies on
						// qdeLaunch.cleanup in the catch blocks.
						iprocess = new MATLaunchProcess(null ,qdeLaunch, process, QDELaunchUtils.renderProcessLabel(qdeLaunch), null);
						qdeLaunch.addProcess(iprocess);
					} catch (IOException e) {
						throw new DataCollectionException(e);
					}
										
					subProgressMonitor.worked(10);
					subProgressMonitor.subTask("Registering the session");				

					/************************************
					 * Register the session
					 ************************************/
					iprocess.setDataCollection(dataCollection); 
					// The second process wraps the collection next to the first; registration,
					// startup and resume then run in that order, so collection starts only after
					// the core plugin knows the session.
					IProcess iprocess2 = new DataCollectionProcess(qdeLaunch,	dataCollection, iprocess, "Memory Analysis Service", null);
					qdeLaunch.addProcess(iprocess2);
					MATCorePlugin.getDefault().registerSession(dataCollection, configuration.getName());
					dataCollection.getDataCollector().startup();
					dataCollection.getDataCollectionControls().resume();							
					subProgressMonitor.worked(10);					
					subProgressMonitor.subTask("Setting the collection properties");				
					/************************************
					 * Set the collection properties
					 ************************************/
					IDataCollectionOptions opts = new NTOLaunchDataCollectionOptions(copy);
					// Options are read from the same copy and pushed after resume, so the running
					// controls receive the configured settings.
					dataCollection.getDataCollectionControls().update(opts);
					subProgressMonitor.done();									
				}
			} catch (DataCollectionException e2) {
				
				// clean up
				if (dataCollection != null) {
					// The collector, if any, is deleted first, and its own failure is ignored so
					// the database file and the launch are still cleaned up.
					try {
						IDataCollector dataCollector = dataCollection.getDataCollector();
						if (dataCollector != null) {
							dataCollector.delete();
						}
					} catch (DataCollectionException e) {
						// ignore
					}
				}
				if (db != null) {
					File f = new File(db);
					if (f.exists()) {
						f.delete();
					}
				}
				qdeLaunch.cleanup();
				// The collection error becomes an ERROR status with code -160 and a message from
				// QDEMessages, keeping the original as its cause.
				throw new CoreException(new Status(IStatus.ERROR, getPluginID(), -160, QDEMessages.getString("Launcher.failed"), e2));
			} catch (CoreException ex) {
				// A CoreException, such as from a cancelled process choice, cleans up the launch
				// and is rethrown unchanged.
				qdeLaunch.cleanup();
				throw ex;
			} finally {
				// Runs on success and on every failure, so the configuration copy never outlives
				// this call.
				monitor.done();
				copy.delete();
			}
		}


	/*** (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#getLaunch(org.eclipse.debug.core.ILaunchConfiguration,
	 *      java.lang.String)
	 */
	@Override
	public ILaunch getLaunch(ILaunchConfiguration configuration, String mode) throws CoreException {
		QDELaunch launch = new QDELaunch(configuration, mode, null);
		try {
			// Each step below may throw a CoreException; the catch cleans up the half-built launch
			// so none is returned.
			launch.setTargetConnection(getTargetConnection(configuration));
			ICProject cproject = verifyCProject(configuration);
			launch.setProject(cproject);
			IPath exePath = verifyProgramPath(configuration);

			// A null or empty program path is rejected here, before the binary check.
			if (exePath == null || exePath.isEmpty()) {
				throw new CoreException(new Status(IStatus.ERROR, getPluginID(), IStatus.OK, "Invalid program path.", null));
			}
			verifyBinary(cproject, exePath);
			launch.setLocalExecutable(exePath.toFile());
		} catch (CoreException e) {
			launch.cleanup();
			throw e;
		}
		return launch;
	}

	private ITargetConnection getTargetConnection(ILaunchConfiguration config) throws CoreException {
		// Looks the connection up by the configured target name; a null result is not rejected
		// here, and launch checks for it later.
		String name = config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "");
		return TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(name);
	}
}
