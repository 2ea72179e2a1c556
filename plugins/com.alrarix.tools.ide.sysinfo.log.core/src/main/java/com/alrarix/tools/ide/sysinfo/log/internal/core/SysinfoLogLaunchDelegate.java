/*
 * Launch delegate that starts a background system-information logger. launch builds a target
 * configuration for a new, uniquely named .sil file in the configured directory, then schedules a
 * SysinfoLogJob with it and the launch configuration and returns without waiting for the job.
 * While building that configuration, it adds the new file's path to the launch configuration's
 * ATTR_LOGFILE_LIST and saves it. No build is done before launching.
 */
package com.alrarix.tools.ide.sysinfo.log.internal.core;

import com.alrarix.tools.ide.sysinfo.log.core.SysinfoLogCorePlugin;
import com.alrarix.tools.ide.sysinfo.log.internal.core.logfile.SysinfoLogJob;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.eclipse.core.filesystem.URIUtil;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.variables.VariablesPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.ILaunchConfiguration;
import org.eclipse.debug.core.ILaunchConfigurationWorkingCopy;
import org.eclipse.debug.core.model.ILaunchConfigurationDelegate2;
import org.eclipse.debug.core.model.LaunchConfigurationDelegate;

public class SysinfoLogLaunchDelegate extends LaunchConfigurationDelegate
		implements ILaunchConfigurationDelegate2 {

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate#launch(org.eclipse.debug.core.ILaunchConfiguration,
	 *      java.lang.String, org.eclipse.debug.core.ILaunch,
	 *      org.eclipse.core.runtime.IProgressMonitor)
	 */
	public void launch(ILaunchConfiguration configuration, String mode,
			ILaunch launch, IProgressMonitor monitor) throws CoreException {
		monitor.beginTask("Starting System Information Logger...", 10);

		try {
			SysinfoLogConfiguration targetConfig = createTargetConfigurarion(configuration);
			Job logger = new SysinfoLogJob(targetConfig, configuration);
			logger.schedule();
		} finally {
			// These run whether or not creating or scheduling the job throws.
			monitor.setCanceled(true);
			monitor.done();
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see org.eclipse.debug.core.model.ILaunchConfigurationDelegate2#buildForLaunch(org.eclipse.debug.core.ILaunchConfiguration,
	 *      java.lang.String, org.eclipse.core.runtime.IProgressMonitor)
	 */
	public boolean buildForLaunch(ILaunchConfiguration configuration,
			String mode, IProgressMonitor monitor) throws CoreException {
		return false;
	}

	public SysinfoLogConfiguration createTargetConfigurarion(ILaunchConfiguration config) throws CoreException {
		// A missing or empty path throws CoreException before anything is saved.
		String rawfilepath = config.getAttribute("ATTR_FILE_PATH", (String)null);
		if (rawfilepath == null || rawfilepath.length() == 0) {
			throw new CoreException(new Status(IStatus.ERROR, SysinfoLogCorePlugin
                    .getUniqueIdentifier(), -1, "File path not set in configuration", null));
		}
		// Variables are substituted only in the path used for the actual file; an undefined
		// variable makes this throw CoreException.
		String filepath = VariablesPlugin.getDefault().getStringVariableManager().performStringSubstitution(rawfilepath);
		//create the unique filename
		String filename = generateFileName(config.getName());

		//add to list of created files
		ArrayList newList = new ArrayList();
		// Existing entries are copied into a new list, so the list read from the configuration is
		// never changed in place.
		List list = config.getAttribute("ATTR_LOGFILE_LIST", (List)null);
		if (list != null) {
			newList.addAll(list);
		}

		// The list entry is built from the raw path, so it keeps any variable references instead
		// of their resolved values.
		IPath rawfile = new Path(rawfilepath).append(filename);
		String path = rawfile.toString();
		newList.add(path);
		ILaunchConfigurationWorkingCopy wc = config.getWorkingCopy();
		wc.setAttribute("ATTR_LOGFILE_LIST", newList);
		// The updated list is saved to the launch configuration before the target configuration is
		// returned.
		config = wc.doSave();

		IPath file = new Path(filepath).append(filename);

		return new SysinfoLogConfiguration(URIUtil.toURI(file));
	}

    private String generateFileName(String name) {
        // The timestamp has one-second resolution, so a name "board" becomes board_ followed by
        // yyMMdd-HHmmss and .sil; two launches of the same configuration within one second get the
        // same file name.
        SimpleDateFormat fmt = new SimpleDateFormat("yyMMdd-HHmmss"); //$NON-NLS-1$
        String qualifier = fmt.format(new Date(System.currentTimeMillis()));
        name += "_"+qualifier; //$NON-NLS-1$
        name += "."+"sil"; //$NON-NLS-1$
        return name;
    }


}
