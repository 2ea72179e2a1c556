package com.alrarix.tools.ide.bbt.debug.core.internal.launch;

import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.targets.ITarget;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.PlatformObject;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.debug.core.DebugEvent;
import org.eclipse.debug.core.DebugException;
import org.eclipse.debug.core.DebugPlugin;
import org.eclipse.debug.core.ILaunch;
import org.eclipse.debug.core.model.IProcess;
import org.eclipse.debug.core.model.IStreamsProxy;
import org.eclipse.osgi.util.NLS;

/**
 * The application a device launch started, known by its package and process id on the device: it
 * ends when the device no longer runs it, with the exit code the device reports, and terminating
 * it stops it on the device.
 */
public class BBTApplicationProcess extends PlatformObject implements IProcess {

	/** how often the device is asked whether the application still runs, in milliseconds */
	private static final long POLL_INTERVAL = 1000;

	private final ILaunch launch;
	private final BarDeployerTool deployer;
	private final ITarget target;
	private final String packageName;
	private final String label;
	private final Map<String, String> attributes = new HashMap<String, String>();
	private volatile boolean terminated;
	private int exitValue;

	public BBTApplicationProcess(ILaunch launch, BarDeployerTool deployer, ITarget target, String packageName, int pid) {
		this.launch = launch;
		this.deployer = deployer;
		this.target = target;
		this.packageName = packageName;
		this.label = NLS.bind(Messages.BBTApplicationProcess_label, new Object[] { packageName, Integer.toString(pid), target.getName() });
		attributes.put(IProcess.ATTR_PROCESS_ID, Integer.toString(pid));
		Job watch = new Job(label) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				watch();
				return Status.OK_STATUS;
			}
		};
		watch.setSystem(true);
		watch.schedule();
	}

	/**
	 * Waits until the device no longer runs the application, then takes its exit code.
	 */
	private void watch() {
		try {
			while (deployer.isAppRunning(packageName, target)) {
				Thread.sleep(POLL_INTERVAL);
			}
			exitValue = deployer.getExitCode(packageName, target);
		} catch (CoreException e) {
			Platform.getLog(getClass()).log(e.getStatus());
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
		}
		terminated = true;
		DebugPlugin.getDefault().fireDebugEventSet(new DebugEvent[] { new DebugEvent(this, DebugEvent.TERMINATE) });
	}

	public String getLabel() {
		return label;
	}

	public ILaunch getLaunch() {
		return launch;
	}

	public IStreamsProxy getStreamsProxy() {
		return null;
	}

	public void setAttribute(String key, String value) {
		attributes.put(key, value);
	}

	public String getAttribute(String key) {
		return attributes.get(key);
	}

	public int getExitValue() throws DebugException {
		if (!terminated) {
			throw new DebugException(new Status(IStatus.ERROR, BBTLaunchConfigurationDelegate.PLUGIN_ID, DebugException.TARGET_REQUEST_FAILED,
					NLS.bind(Messages.BBTApplicationProcess_running, label), null));
		}
		return exitValue;
	}

	public boolean canTerminate() {
		return !terminated;
	}

	public boolean isTerminated() {
		return terminated;
	}

	/**
	 * Stops the application on the device; the process ends when the device reports it stopped.
	 */
	public void terminate() throws DebugException {
		try {
			deployer.terminateApp(packageName, target);
		} catch (CoreException e) {
			throw new DebugException(e.getStatus());
		}
	}
}
