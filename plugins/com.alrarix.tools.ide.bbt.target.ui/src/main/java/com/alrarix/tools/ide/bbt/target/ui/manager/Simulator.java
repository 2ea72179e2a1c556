package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.ui.internal.BBTTargetUI;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.swt.program.Program;
import org.eclipse.swt.widgets.Display;

/**
 * Encapsulates simulator specific behaviors.
 *
 */
public class Simulator {
	
	public Simulator(){}
	
	/**
	 * If sim is set this will reference the sim in the sdk
	 * @param sim
	 */
	public Simulator(IInstallableSdkComponent sim){
		setManagedSimulator(sim);
	}
	/**
	 * The path to a .vmx file containing a simulator image
	 * @param externalVmx
	 */
	public Simulator(File externalVmx) {
		setUnmanagedSimulator(externalVmx);
	}
	
	/**
	 * Both a managed and an unmanaged simulator may be set. getExeFile(), getControllerPath() and
	 * toString() give the managed one precedence.
	 */
	private IInstallableSdkComponent managedSimulator;
	private File unmanagedSimPath;
	private BBTTargetDescriptor target;

	public IInstallableSdkComponent getManagedSimulator() {
		return managedSimulator;
	}

	public void setManagedSimulator(IInstallableSdkComponent installation) {
		// Components of any type other than SIMULATOR are rejected. A null argument fails on
		// getType().
		if (installation.getType() != IInstallableSdkComponent.Type.SIMULATOR) {
			throw new IllegalArgumentException("A simulator type sdk component is required, was passed a "+installation.getType());
		}
		this.managedSimulator = installation;
	}

	public File getUnmanagedSimulator() {
		return unmanagedSimPath;
	}

	public void setUnmanagedSimulator(File externalSim) {
		// Only the name suffix is checked, case-sensitively, e.g. "sim.VMX" is rejected. The file
		// is not checked for existence.
		if (!(externalSim.getName().endsWith(".vmx") || externalSim.getName().endsWith(".vmwarevm") )) {
			throw new IllegalArgumentException("A .vmx or .vmwarevm file is required, was passed "+externalSim);
		}
		this.unmanagedSimPath = externalSim;
	}

	public BBTTargetDescriptor getTarget() {
		return target;
	}

	public void setTarget(BBTTargetDescriptor target) {
		this.target = target;
	}
	
	/**
	 * @return true if a sim instance has been assign via {@link #setManagedSimulator(IInstallableSdkComponent)} or {@link #setUnmanagedSimulator(File)}
	 */
	public boolean hasInstallData() {
		return (managedSimulator != null || unmanagedSimPath != null);
	}
	
	/**
	 * @return true if a sim instance has been assign via {@link #setManagedSimulator(IInstallableSdkComponent)}
	 */
	public boolean hasManagedInstall() {
		return (managedSimulator != null);
	}
	
	/**
	 * @return true if a sim instance has been assign via {@link #setUnmanagedSimulator(File)}
	 */
	public boolean hasUnmanagedInstall() {
		return (unmanagedSimPath != null);
	}
	
	/**
	 * @return true if a BBTTargetDescriptor has been assigned via {@link #setTarget(BBTTargetDescriptor)}
	 */
	public boolean hasTarget() {
		return (target != null);
	}
	
	/**
	 * Launches the simulator instance in it's default mode.
	 * @return the status of the launch
	 */
	public IStatus launch() {
		IStatus status = Status.OK_STATUS;
		File exeFile = getExeFile();
		// A managed simulator whose folder holds no image yields an ERROR status. The dialog runs
		// on the UI thread through syncExec, so the caller blocks until it is dismissed.
		if (managedSimulator != null && exeFile == null) {
			// check the dir exists and contains a valid sim image
			status = new Status(IStatus.ERROR, "com.alrarix.tools.ide.bbt.target.ui", "Simulator not found at expected path: "+SdkManagerUtils.getSimulatorDir(managedSimulator));
			final IStatus tmpStatus = status;
			Display.getDefault().syncExec( new Runnable() {
				@Override
				public void run() {
					ErrorDialog.openError(Display.getDefault().getActiveShell(), "Can not run the simulator", null, tmpStatus);
				}
			});
		}
		
		if (exeFile != null) {
			boolean simIsRunning = false;
			// see if its already running
			File simulatorFolder = exeFile.isDirectory() ? exeFile : exeFile.getParentFile();
			// Running state is detected by VMware lock files (.vmem.lck or .vmx.lck) beside the
			// .vmx, inside the folder for a .vmwarevm bundle. If the folder cannot be listed, list() returns null and the simulator is
			// treated as not running.
			String[] lockFiles = simulatorFolder.list(new FilenameFilter() {
				@Override
				public boolean accept(File dir, String name) {
					if (name.endsWith(".vmem.lck") || name.endsWith(".vmx.lck")) {
						return true;
					}
					return false;
				}
			});
			simIsRunning = (lockFiles != null && lockFiles.length > 0); 

			if (!simIsRunning) {
				// if not, launch it
				final String launchFile = exeFile.toString();
				Display.getDefault().syncExec( new Runnable() {
					@Override
					public void run() {
						// Opens the image with the application the OS associates with it, on the
						// UI thread.
						Program.launch(launchFile);
					}
				});
			} else {
				// An already running simulator is not launched again. The caller gets a WARNING
				// instead.
				status = new Status(IStatus.WARNING, "com.alrarix.tools.ide.bbt.target.ui", "Simulator is already running");
			}
		}
		return status;
	}
	/**
	 * @return the file reference to the sim image we want to launch
	 */
	public File getExeFile() {
		// Returns null when nothing is set or no image is found. On Mac OS X a .vmwarevm bundle is
		// preferred over a bare .vmx. If several match, the first name listed is used, and list()
		// gives no order.
		File exeFile = null;
		if (managedSimulator != null) {
			String simulatorExecutableName = null;
			File simulatorFolder = SdkManagerUtils.getSimulatorDir(managedSimulator);
			if (Platform.getOS().equals(Platform.OS_MACOSX)) {
				// Mac builds usually have the vmx inside of a vmwarevm image folder
				String[] vmFolders = simulatorFolder.list(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".vmwarevm");
					}
				});
				if (vmFolders != null && vmFolders.length > 0) {
					simulatorExecutableName = vmFolders[0];
				}
			} 
			if (simulatorExecutableName == null) {
				String[] vmxFiles = simulatorFolder.list(new FilenameFilter() {
					
					@Override
					public boolean accept(File dir, String name) {
						return name.endsWith(".vmx");
					}
				});
				if (vmxFiles != null && vmxFiles.length > 0) {
					simulatorExecutableName = vmxFiles[0];
				}
			}
			if (simulatorExecutableName != null) {
				exeFile = new File(simulatorFolder,simulatorExecutableName);
			}

		} else if (unmanagedSimPath != null) {
			exeFile = unmanagedSimPath;
		}
		return exeFile;
	}
	/**
	 * Launches the simulator controller (if it could be found). 
	 */
	public void launchController() {
		File executable = getControllerPath();
		try {
			Process proc = new ProcessBuilder(executable.toString()).start();
			// (possibly) see if controller exits
			try{
				proc.exitValue();
				BBTTargetUI.error(new RuntimeException("Simulator controller "+executable +"could not be launched"));
			} catch (IllegalThreadStateException e){}
		} catch (IOException e) {
			BBTTargetUI.error(new RuntimeException("Simulator controller not found at expected path: "+executable,e));
		} 
	}
	
	/**
	 * Does a simple existence check for the controller executable 
	 * @return true if controller exists
	 */
	public boolean hasController() {
		File path = getControllerPath();
		if (path != null && path.exists()) {
			return true;
		}
		return false;
	}

	/**
	 * The controller lives under <installDir>/controllers, e.g. controllers/controller.exe on
	 * Windows or controller.app/Contents/MacOS/controller on Mac OS X. For an unmanaged simulator,
	 * installDir is the folder containing the image file.
	 */
	private File getControllerPath() {
		File installDir = null;
		if (managedSimulator != null) {
			installDir = SdkManagerUtils.getSimulatorDir(managedSimulator);
		} else if (unmanagedSimPath != null) {
			installDir = unmanagedSimPath.getParentFile();
		}
		File controllerDir = new File(installDir,"controllers");
		File controllerExec = null;
		if (Platform.getOS().equals(Platform.OS_WIN32)) {
			controllerExec = new File(controllerDir,"controller.exe");
		} else if (Platform.getOS().equals(Platform.OS_MACOSX)) {
			controllerExec = new File(controllerDir,"controller.app/Contents/MacOS/controller");
		} else { // linux and other platforms
			controllerExec = new File(controllerDir,"controller");
		}
		return controllerExec;
	}
	@Override
	public String toString() {
		StringBuffer sb = new StringBuffer();
		sb.append("sim=");
		if (managedSimulator != null) {
			sb.append(managedSimulator);
		} else if (unmanagedSimPath != null){
			sb.append(unmanagedSimPath);
		} else {
			sb.append("null");
		}
		sb.append(", target=");
		sb.append(target);
		return sb.toString();
	}
}
