package com.alrarix.tools.ide.dbgmalloc.internal.ui.launch;

import com.alrarix.tools.ide.dbgmalloc.core.MemoryAnalysisCorePlugin;
import com.alrarix.tools.ide.dbgmalloc.core.model.IAnalysisSession;
import com.alrarix.tools.ide.dbgmalloc.core.model.IBinary;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionOptions;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisCollectionSession;
import com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisDebugLaunchListener;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.MemoryAnalysisUIPlugin;
import com.alrarix.tools.ide.dbgmalloc.internal.core.util.PathUtil;
import com.alrarix.tools.ide.dbgmalloc.internal.ui.util.Util;
import com.alrarix.tools.ide.qde.core.IQDELaunchConfigurationConstants;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation;
import com.alrarix.tools.utils.target.IQConnDescriptor;
import com.alrarix.tools.utils.target.QConnSocket;
import com.alrarix.tools.ide.utils.target.TargetServiceLaunch;

import org.eclipse.cdt.core.model.CoreModel;
import org.eclipse.cdt.core.model.ICModel;
import org.eclipse.cdt.core.model.ICProject;
import org.eclipse.core.resources.IFile;
import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationType;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.ILaunchManager;
import org.eclipse.debug.ui.IDebugUIConstants;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.swt.widgets.Shell;

/**
 * Common and utility code for Memory Analysis tool launch and setup.
 */
public class Launcher implements IAnalysisDebugLaunchListener {

	// the launcher instance used for providing connection between the debugger and Memory Analysis tool
	private static Launcher fgInstance = null;
	
	/**
	 * Lazily creates the shared instance on first call. The delegate and start/stop all go through
	 * this one object, so the listener that is added is the same one that is removed.
	 */
	public static Launcher getDefault() {
		if (fgInstance == null) {
			fgInstance = new Launcher();
		}
		return fgInstance;
	}
	
	
	/**
	 * Registers this launcher as a debug launch listener so we are notified when a debugger is
	 * about to launch.
	 * 
	 */
	public void start() {
		MemoryAnalysisCorePlugin.getServiceManager().addDebugLaunchListener(this);
	}

	/**
	 * Unregisters this launcher as a debug launch listener.
	 */
	public void stop() {
		MemoryAnalysisCorePlugin.getServiceManager().removeDebugLaunchListener(this);
	}
	
	/**
	 * Pre launch step. Set up the memory analysis collection options here. Do not create the session
	 * because the process has not been launched yet. Note we need the process to create
	 * a collection session
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisDebugLaunchListener#preLaunch(org.eclipse.debug.core.ILaunch, org.eclipse.debug.core.ILaunchConfigurationWorkingCopy, com.alrarix.tools.ide.qde.ui.launch.QDELaunchInformation, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void preLaunch(ILaunch launch, ILaunchConfigurationWorkingCopy config, QDELaunchInformation launchInfo, IProgressMonitor monitor)  throws CoreException{
		monitor.beginTask(Messages.getString("Launcher.prelaunch.task"), IProgressMonitor.UNKNOWN);
		
		// The process is started after this stage, so only the target is needed here. Failing
		// without one keeps collection attributes from being written for a launch that cannot run.
		if( launchInfo.getConnection() == null){
			throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
					Messages.getString("Launcher.failed"), null));
		}
		
		//update the launch with the memory analysis configuration attributes
		MemoryAnalysisCorePlugin.getServiceManager().updateLaunchConfiguration(config);
		monitor.done();
        return;        	
	}
    
	/**
	 * Create collection session and kick off memory analysis preparation steps. This is after the process has launched.
	 * @see com.alrarix.tools.ide.dbgmalloc.core.service.IAnalysisDebugLaunchListener#preRelease(org.eclipse.debug.core.ILaunch, org.eclipse.debug.core.ILaunchConfigurationWorkingCopy, com.alrarix.tools.ide.qde.ui.launch.QDELaunchInformation, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void preRelease(ILaunch launch, ILaunchConfigurationWorkingCopy config, QDELaunchInformation launchInfo, IProgressMonitor monitor)  throws CoreException{
		
		monitor.beginTask(Messages.getString("Launcher.prerelease.task"), IProgressMonitor.UNKNOWN);
        
		if( launchInfo.getConnection() == null || launchInfo.processID == -1){
			throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
					Messages.getString("Launcher.failed"), null));
		}		
        
		//have only one session
		if( launch.getProcesses().length <= 1 ){

    		//get the collection options from the configuration attributes
    		IAnalysisCollectionOptions collectOptions = MemoryAnalysisCorePlugin.getServiceManager().createCollectionOptions(config);
    		
    		// Project and program path come from the attributes written in preLaunch. Either one
    		// missing stops the launch before any session exists.
    		IProject project = collectOptions.getProject();
    		if( project == null || !project.isAccessible() ){
    			throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
    					Messages.getString("Launcher.projectError"), null));
    		}
    		
    		IPath programPath = collectOptions.getProgramPath();
    		if( programPath == null){
    			throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
    					Messages.getString("Launcher.programError"), null));
    		}
    		
    		String sessionName = launch.getLaunchConfiguration().getName();    		
    		int processID = launchInfo.processID;    		
    		// Start mode defaults to run when the attribute is absent. Only the exact value attach
    		// takes the target-descriptor path.
    		String debugMode = config.getAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "run"); //$NON-NLS-1$ //$NON-NLS-2$

    		IAnalysisCollectionSession collectSession = null;
    		
    		if( debugMode.equals("attach")){//$NON-NLS-1$
    			//attach case: the collection session is created from the target connection descriptor and the process id
    			
				IQConnDescriptor qcd = (IQConnDescriptor) launchInfo.getConnection().getTargetConfiguration().getType().getDelegate().createConnectionObject(launchInfo.getConnection());
				
    			// The target's source object is cast to IQConnDescriptor; any other type throws
    			// ClassCastException here. The session is built from that descriptor and the pid
    			// checked above.
    			collectSession = MemoryAnalysisCorePlugin.getServiceManager().createCollectionSession(sessionName, collectOptions, launch, qcd, processID);
    		}
    		else{
    			//the launched process is already available, the collection session is created from it
    			IQNXProcess qnxProcess = (IQNXProcess)launch.getProcesses()[0];
    			// Uses the launch's first process, which must be an IQNXProcess for the cast to
    			// succeed.
    			collectSession = MemoryAnalysisCorePlugin.getServiceManager().createCollectionSession(sessionName, collectOptions, qnxProcess);
    		}
    		
    		//can start the collection session    		
    		collectSession.start();
		}
		else {
			// A launch holding two or more processes is refused, so at most one collection session
			// is created per launch.
			throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
					Messages.getString("Launcher.failed"), null));
		}
		monitor.done();		
		return;
	}    

	/**
	 * Launch debugger upon handling start analysis.
	 */
	public void launchDebugger(IAnalysisSession session, IQNXProcess process, ILaunch launch){
        ILaunchConfiguration debug_config;

        // Failures are logged and shown in a dialog rather than thrown, so the caller of
        // launchDebugger never sees the exception.
        try {
			//create a CDT-style launch configuration so we can launch the debugger in attach mode
			debug_config = createDebuggerLaunchConfig(session, process, launch);
			//launch it (may return null if a dialog was put up)
			if (debug_config != null) {
				debug_config.launch(ILaunchManager.DEBUG_MODE, null);
			}
		} catch (CoreException e) {
			Util.log(e);
			Util.errorDialog(getShell(), Messages.getString("Launcher.launchFailed.title"), Messages.getString("Launcher.launchFailed.exception"), e); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}
	
	/**
	 * Create launch configuration for debugger.  If we created an interactive dialog, return 'null'.
	 * @param session
	 * @param process
	 * @return ILaunchConfiguration 
	 * @throws CoreException
	 */
	private ILaunchConfiguration createDebuggerLaunchConfig(
		IAnalysisSession session, IQNXProcess process, ILaunch launch) throws CoreException {
		
        IBinary programBinary = session.getSessionBinary();
        
        if (programBinary == null) {
            throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
            		Messages.getString("Launcher.failed"), null));
        }
        IPath programPath = programBinary.getLocation();
		if (programPath == null) {
            throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
            		Messages.getString("Launcher.failed"), null));
		}

		// The binary's location must resolve to a file in the session project's workspace,
		// otherwise the debugger config cannot name a project and program.
		IFile programFile = (IFile)PathUtil.getWorkspaceFile(session.getSessionProject(), programPath);

		if (programFile == null) {
            throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
            		Messages.getString("Launcher.failed"), null));
		}
		
		//need some attributes from initial launch's launch config in order to feed into the new launch for the debugger
		ILaunchConfiguration curr_config = launch.getLaunchConfiguration();
		
		if (session == null || process == null || launch == null || curr_config == null) {
            throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
            		Messages.getString("Launcher.failed"), null));
		}
		
		//gather the info we need to create the launch configuration
		String targetName = null;
		// A failure reading the target name is swallowed and treated like an empty name, which is
		// rejected just below.
		try {
			targetName =  curr_config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, "");
		}
		catch (CoreException ce) {}
		if (targetName == null || targetName.length() == 0) {
            throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
            		Messages.getString("Launcher.failed"), null));
		}
		
		TargetServiceLaunch target_launch = process.getTargetLaunch();
		if (target_launch == null) {
            throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
            		Messages.getString("Launcher.failed"), null));
		}
		QConnSocket qconn_socket = target_launch.getQConnSocket();
		if (qconn_socket == null) {
            throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
            		Messages.getString("Launcher.failed"), null));
		}
		// The pid is taken from the target launch rather than the session; -1 means no process is
		// running to attach to.
		int pid = target_launch.getPid();
		if (pid == -1) {
            throw new CoreException(new Status(IStatus.ERROR, MemoryAnalysisUIPlugin.getUniqueIdentifier(), -100,
            		Messages.getString("Launcher.failed"), null));
		}
		
		//make sure we have a valid C or C++ project selected
		ICModel  cModel = CoreModel.getDefault().getCModel();
		// Returning null after the dialog is an expected result, not an error: launchDebugger then
		// simply starts nothing.
		ICProject cProject = cModel.getCProject(programFile.getProject().getName());
		if (cProject == null) {
			MessageDialog.openInformation(getShell(), Messages.getString("Launcher.Launcher.projectRequired"), Messages.getString("Launcher.notACProject")); //$NON-NLS-1$ //$NON-NLS-2$
			return null;
		}
		
		//now we can construct the launch configuration for the debugging session
		ILaunchManager manager= DebugPlugin.getDefault().getLaunchManager(); 
		ILaunchConfigurationType configType= manager.getLaunchConfigurationType("com.alrarix.tools.ide.qde.ui.QDELaunch"); //$NON-NLS-1$
		
		// The name is made distinct from every existing configuration, so repeated attaches to
		// sessions with the same name each get their own config.
		String name = manager.generateUniqueLaunchConfigurationNameFrom(Messages.getFormattedString("Launcher.debugLaunch.name", new Object[] { session.getName() })); //$NON-NLS-1$

		ILaunchConfigurationWorkingCopy wc= configType.newInstance(null, name);
		// Private configurations are hidden from the launch dialogs and history menus.
		wc.setAttribute(IDebugUIConstants.ATTR_PRIVATE, true);
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_ID", "com.alrarix.tools.ide.qde.debug.core.CDebugger"); //$NON-NLS-1$ //$NON-NLS-2$
		// Attach mode together with ATTACH_PROCESS_ID makes the debugger join the already running
		// process instead of starting a new one.
		wc.setAttribute("org.eclipse.cdt.launch.DEBUGGER_START_MODE", "attach"); //$NON-NLS-1$ //$NON-NLS-2$
		wc.setAttribute("org.eclipse.cdt.launch.PROJECT_ATTR", programFile.getProject().getName()); //$NON-NLS-1$
		// The path is project-relative in OS form, e.g. x86/o/app for a file at /proj/x86/o/app,
		// with the platform's separator.
		wc.setAttribute("org.eclipse.cdt.launch.PROGRAM_NAME", programFile.getProjectRelativePath().toOSString()); //$NON-NLS-1$
		wc.setAttribute("org.eclipse.cdt.launch.ATTACH_PROCESS_ID", pid); //$NON-NLS-1$
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_NAME, targetName);
		
		// An unset or empty perspective falls back to the standard Debug perspective.
		String pid_perspective = curr_config.getAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_DEBUG_PERSPECTIVE, (String)null); //use defaults
		if (pid_perspective == null || pid_perspective.length() == 0) {
			pid_perspective = IDebugUIConstants.ID_DEBUG_PERSPECTIVE;
		}
		wc.setAttribute(IQDELaunchConfigurationConstants.ATTR_TARGET_DEBUG_PERSPECTIVE, pid_perspective);

		// Saved before being returned, so the configuration is stored when launch is called on it.
		wc.doSave();

		Util.debugMessage("Attaching to debugger: process " + pid); //$NON-NLS-1$
		
		return wc;
	}
	
	private Shell getShell() {
		return MemoryAnalysisUIPlugin.getShell();
	}   
}
