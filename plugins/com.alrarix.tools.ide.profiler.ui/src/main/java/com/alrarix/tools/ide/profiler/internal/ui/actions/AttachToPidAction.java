/*
 * Attaches the profiler to a running process chosen in a target view. When the first selected
 * element is a process on a connected target of the qconn connection type, its pid, the target
 * name, an optional executable path and an update interval of 1000 are written into a new saved
 * launch configuration. The launch then runs in a background job shown in a progress dialog,
 * followed by a perspective switch. Any other selection does nothing.
 */
package com.alrarix.tools.ide.profiler.internal.ui.actions;

import com.alrarix.tools.ide.profiler.internal.ui.ProfilerUIPlugin;
import com.alrarix.tools.ide.profiler.internal.ui.launch.ProfilerLaunchDelegate;
import com.alrarix.tools.ide.profiler.ui.IProfilerLaunchConfigurationConstansts;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetConnectionType;
import com.alrarix.tools.ide.target.core.model.ITargetDataElement;
import com.alrarix.tools.ide.target.core.model.ITargetElement;
import com.alrarix.tools.ide.target.core.model.ProcessHelper;

import org.eclipse.cdt.core.IBinaryParser;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.jface.action.IAction;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.progress.IProgressService;

public class AttachToPidAction extends AbstractProfilerLaunchAction {
	

	public void run( IAction action ) {
		Object obj = getSelection().getFirstElement();
		// Only process elements qualify; an empty selection gives null, fails the instanceof test
		// and returns silently.
		if( obj instanceof ITargetDataElement && ((ITargetDataElement)obj).getType() == ITargetElement.TYPE_PROC  ) {	
			
			ITargetConnection con = ((ITargetDataElement)obj).getTargetModel().getConnection();			
			if( con.isConnected() ) {
				ITargetConnectionType type = con.getTargetConfiguration().getType();
				// Attaching is attempted only over the qconn connection type; other types are
				// ignored without a message.
				if( type.getType().equals("com.alrarix.tools.ide.target.qconn") ) {
					try {
						ITargetDataElement e = (ITargetDataElement)obj;						
						int pid = ProcessHelper.getPid( e );
						// The executable is optional: when getExecutable gives null the program
						// name attribute stays unset.
						IBinaryParser.IBinaryFile execFile = getExecutable();						
						
						// The configuration name carries the pid, so pid 1234 yields "Attach to
						// Process 1234".
						final ILaunchConfigurationWorkingCopy workingConfig = ProfilerLaunchDelegate.createLaunchConfiguration( "Attach to Process " + Integer.toString(pid) );
						if( execFile != null )
							workingConfig.setAttribute( "org.eclipse.cdt.launch.PROGRAM_NAME", execFile.getPath().toOSString() );

						workingConfig.setAttribute( IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, con.getName() );
						workingConfig.setAttribute( ProfilerLaunchDelegate.ATTR_PORCESS_ID, pid );												
						workingConfig.setAttribute( IProfilerLaunchConfigurationConstansts.ATTR_UPDATE_INTERVAL, 1000 );

						// doSave persists the working copy and returns the configuration that the
						// job launches.
						final ILaunchConfiguration launchConfig = workingConfig.doSave();
						
						IProgressService pService = PlatformUI.getWorkbench().getProgressService();						
						Job launchJob = new Job( "Profiler Launch" ) {						
							// Runs off the UI thread; a CoreException from launch becomes the
							// job's result status rather than propagating.
							protected IStatus run( IProgressMonitor monitor ) {
								try {
									launchConfig.launch( "profile", monitor );
								} catch( CoreException e ) {
									return e.getStatus();
								}
								return Status.OK_STATUS;
							}
							
						};
						
						// The progress dialog is attached before schedule so it can follow the job
						// from its start.
						pService.showInDialog( getPart().getSite().getShell(), launchJob );
						launchJob.schedule();
						swtichToPerspective();
					}
					catch( CoreException e ) {
						// Catches failures from reading the pid or building and saving the
						// configuration; launch failures inside the job surface through the job
						// status instead.
						ProfilerUIPlugin.errorDialog( getPart().getSite().getShell(), "Internal Error", "Internal Error", e  );
					}
				}	
			}
		}
	}

}
