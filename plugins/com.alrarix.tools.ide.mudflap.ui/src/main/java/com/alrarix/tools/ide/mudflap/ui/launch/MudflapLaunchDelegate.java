/*
 * Prepares and follows up a Mudflap memory-checking run for a launch whose stored configuration
 * has Mudflap enabled. Before launch it turns Mudflap settings from the configuration into a
 * MUDFLAP_OPTIONS environment variable. When the launch is released, it opens the violations view
 * on the captured output file, and this work is scheduled on the UI thread. A static helper picks
 * the QNX process out of a launch.
 */
package com.alrarix.tools.ide.mudflap.ui.launch;

import com.alrarix.tools.ide.mudflap.ui.views.mfv.MudflapViolationsView;
import com.alrarix.tools.ide.qde.debug.core.IQNXProcess;
import com.alrarix.tools.ide.qde.debug.core.QDELaunchUtils;
import com.alrarix.tools.ide.qde.debug.core.launch.IQDELaunchToolDelegate;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchInformation;
import com.alrarix.tools.ide.qde.debug.core.launch.QDELaunchStage;

import org.eclipse.cdt.debug.internal.core.sourcelookup.CSourceLookupDirector;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.variables.IStringVariableManager;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.sourcelookup.ISourceLookupDirector;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.ui.IWorkbenchPage;
import org.eclipse.ui.PartInitException;
import org.eclipse.ui.PlatformUI;

/**
 * Mudflap delegate
 */
@SuppressWarnings("restriction")
public class MudflapLaunchDelegate implements IQDELaunchToolDelegate {
	/**
	 * Based on the ILaunch, find the parent IQNXProcess.
	 * 
	 * @param launch
	 *            the effected launch.
	 * @return IQNXProcess a IQNXProcess or null if one can't be found.
	 */
	public static IQNXProcess findQnxProcess(ILaunch launch) {

		// Walks the processes in launch order and returns the first one that is an IQNXProcess; if
		// the launch has no processes or none match, it returns null.
		IProcess[] list = launch.getProcesses();
		for (int i = 0; i < list.length; i++) {
			IProcess proc = list[i];
			if (proc instanceof IQNXProcess)
				return (IQNXProcess) proc;
		}
		return null;
	}
	
	/**
	 * Builds the option string from configuration attributes. If the enable flag is false the
	 * result is just "-mode-nop". Otherwise each set flag adds its switch plus a trailing space,
	 * followed by the backtrace depth, the extra text and "-no-abbreviate". Example: with
	 * ignore-reads and leaks on and everything else at its default, the result is "-ignore-reads
	 * -print-leaks -backtrace=4  -no-abbreviate".
	 */
	private String generateOptions(ILaunchConfigurationWorkingCopy config) throws CoreException {
		StringBuffer options = new StringBuffer();
		String value = null;
		if (!config.getAttribute("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable",
				true)) {
			options.append("-mode-nop");
		} else {
			if (config.getAttribute(
					"com.alrarix.tools.ide.mudflap.ui.launch.boolean_ignore_reads", false)) {
				options.append("-ignore-reads ");
			}
			if (config.getAttribute(
					"com.alrarix.tools.ide.mudflap.ui.launch.boolean_mem_leaks", false)) {
				options.append("-print-leaks ");
			}
			if (config.getAttribute(
					"com.alrarix.tools.ide.mudflap.ui.launch.boolean_internal_checking", false)) {
				options.append("-internal-checking ");
			}
			if (config.getAttribute(
					"com.alrarix.tools.ide.mudflap.ui.launch.boolean_check_uninit", false)) {
				options.append("-check-initialization ");
			}
			if (config.getAttribute(
					"com.alrarix.tools.ide.mudflap.ui.launch.boolean_siusr1_report", false)) {
				options.append("-sigusr1-report ");
			}
			if (config.getAttribute(
					"com.alrarix.tools.ide.mudflap.ui.launch.boolean_wipe_stack", false)) {
				options.append("-wipe-stack ");
			}
			if (config.getAttribute(
					"com.alrarix.tools.ide.mudflap.ui.launch.boolean_wipe_heap", false)) {
				options.append("-wipe-heap ");
			}
			// The check attribute defaults to true, so "-no-mode-check" is added only when it has
			// been explicitly cleared.
			if (!config.getAttribute(
					"com.alrarix.tools.ide.mudflap.ui.launch.boolean_check", true)) {
				options.append("-no-mode-check ");
			}
			
			int bt = config.getAttribute(
					"com.alrarix.tools.ide.mudflap.ui.launch.int_backtrace", 4);
			options.append("-backtrace=");
			options.append(bt);
			
			value = config.getAttribute(
					"com.alrarix.tools.ide.mudflap.ui.launch.string_other", "");
			// This space separates the backtrace depth from the user's extra text, which is
			// appended verbatim; empty text leaves a double space.
			options.append(" ");
			options.append(value);
			
			options.append(" -no-abbreviate");
		}
		return options.toString();
	}

	/**
	 * The enable flag is read from the launch's stored configuration with a default of false, not
	 * from the working copy. When it is off, nothing happens, and the finally block still ends the
	 * monitor task.
	 */
	public void stageAction(QDELaunchStage stage, ILaunch launch,
			ILaunchConfigurationWorkingCopy config,
			QDELaunchInformation launchInfo, IProgressMonitor monitor)
			throws CoreException {
		monitor.beginTask("QNX Mudflap...", 1);
		try {
			boolean mfcEnabled = launch.getLaunchConfiguration()
					.getAttribute("com.alrarix.tools.ide.mudflap.ui.launch.boolean_enable", false);
			if(!mfcEnabled)
				return;
			switch (stage) {
			case PRE_LAUNCH: {
				// The variable is set on the working copy at PRE_LAUNCH so that the process
				// started from this configuration receives the options.
				QDELaunchUtils.setEnv(config, "MUDFLAP_OPTIONS", generateOptions(config));
				break;
			}
			case PRE_RELEASE: {
				// Reads the path of the console capture file, which may contain variable
				// references and is null when no capture file is set.
				String file = launch.getLaunchConfiguration().getAttribute("org.eclipse.debug.ui.ATTR_CAPTURE_IN_FILE", (String) null);
				
				// The view and the dialogs must run on the UI thread; because this is asyncExec,
				// stageAction returns before the view opens.
				PlatformUI.getWorkbench().getDisplay().asyncExec(new Runnable() {
					public void run() {
						try {
							String _file = file;
							if (_file != null) {
								IStringVariableManager mgr = VariablesPlugin.getDefault().getStringVariableManager();
								// Variable substitution produces a concrete path; a substitution
								// failure throws CoreException, which is caught below and shown in
								// an error dialog.
								_file =  mgr.performStringSubstitution(file);
								IWorkbenchPage page = PlatformUI.getWorkbench().getActiveWorkbenchWindow().getActivePage();
								MudflapViolationsView view = (MudflapViolationsView)page.showView("com.alrarix.tools.ide.mudflap.ui.views.MudflapViolationsView");
								
								IPath[] paths = QDELaunchUtils.getSharedLibraryPaths(config);
								IPath binary = launchInfo.getFilePath();
								// The source lookup director is filled with defaults from the
								// launch configuration and passed to openLog together with the
								// binary and the shared-library paths.
								ISourceLookupDirector dir = new CSourceLookupDirector();
								dir.initializeDefaults(config);
								view.openLog(_file, binary, paths, dir, launch);
							} 
							else {
								// With no capture file there is no log to read, so the user is
								// told to import it by hand.
								MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Error", "Cannot locate output log file, you have to manually import the file after launch is done");
							}
						} catch (PartInitException e) {
							MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Error", e.getMessage());
						} catch (CoreException e) {
							MessageDialog.openError(PlatformUI.getWorkbench().getDisplay().getActiveShell(), "Error", e.getMessage());
						}
					}
				});
				break;
			}
			default:
			}
		} finally {
			monitor.done();
		}
	}
	
	public boolean needsRuntime() {
		// Returns true unconditionally, whatever the configuration.
		return true;
	}
}
