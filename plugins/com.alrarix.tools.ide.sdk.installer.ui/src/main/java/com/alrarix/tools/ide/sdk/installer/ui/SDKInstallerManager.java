/*
 * Holds the user's install choices (SDK, simulator and runtime components, device connection
 * details) and runs the install through ISDKManager. Device checking and installing share one
 * field: checkForDeviceVersion writes deviceVersionCheckingStatus, and installSDKIUs refuses to
 * run while it is not OK. A failed check therefore blocks installs until a later successful check
 * or resetCachedStatus clears it. detectTargets runs a background USB detection job and collects
 * the IPs it reports. The simulator IU map is fetched from SdkManagerUtils on first use and then
 * kept.
 */
package com.alrarix.tools.ide.sdk.installer.ui;

import com.alrarix.bbt.deploy.Deploy;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.detection.DetectedTarget;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetector;
import com.alrarix.tools.bbt.core.targets.detection.async.IAsyncTargetDetectorRegistry;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.utils.ExtendedVersion;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;

public class SDKInstallerManager {

	private boolean				installSimulator;
	private boolean 			installRuntime;

	private String				deviceName;
	private String				deviceHostname;
	private String				devicePassword;

	private ExtendedVersion		deviceVersion;
	private IInstallableSdkComponent sdkToInstall;
	private IInstallableSdkComponent simulatorToInstall;
	private IInstallableSdkComponent runtimeToInstall;

	/**
	 * The gate for installSDKIUs; every branch of checkForDeviceVersion overwrites it.
	 */
	private IStatus deviceVersionCheckingStatus;
	private Map<ExtendedVersion, List<IInstallableUnit>> simulatorIUMap = new HashMap<ExtendedVersion, List<IInstallableUnit>>();

	public SDKInstallerManager() {
		resetCachedStatus();
	}

	/**
	 * An OK status lets installSDKIUs proceed before any device check has run, as the constructor
	 * relies on.
	 */
	public final void resetCachedStatus() {
		deviceVersionCheckingStatus = new Status(IStatus.OK, SDKInstallerUIPlugin.PLUGIN_ID, ""); //$NON-NLS-1$
	}

	public boolean isInstallSimulator() {
		return installSimulator;
	}

	public void setInstallSimulator(boolean installSimulator) {
		this.installSimulator = installSimulator;
	}

	public Map<ExtendedVersion, List<IInstallableUnit>> getSimulatorIUMap() throws CoreException {

		// Only an empty map triggers a fetch, so if the fetch returns an empty map, every later
		// call fetches again.
		if (simulatorIUMap.isEmpty()) {
			simulatorIUMap = SdkManagerUtils.getInstallingIUMap(null, IInstallableSdkComponent.Type.SIMULATOR);
		}
		return simulatorIUMap;
	}

	public IStatus installSDKIUs(IProgressMonitor monitor) throws CoreException {
		
		// A failed device check is rethrown with its stored status instead of installing.
		if(deviceVersionCheckingStatus.isOK()) {
			Collection<IInstallableSdkComponent> toInstall = new ArrayList<IInstallableSdkComponent>();
			// The SDK component is always added. The simulator depends only on its flag, while the
			// runtime needs both its flag and a non-null component.
			toInstall.add(sdkToInstall);
			if(isInstallSimulator()) {
				toInstall.add(simulatorToInstall);
			}
			if(isInstallRuntime() && runtimeToInstall!=null){
				toInstall.add(runtimeToInstall);
			}
			return ISDKManager.INSTANCE.runUpdate(toInstall,Collections.emptyList(),Collections.emptyList(), true, null, monitor);
		}else{
			throw new CoreException(deviceVersionCheckingStatus);
		}
	}

	public String getDeviceName() {
		return deviceName;
	}

	public void setDeviceName(String deviceName) {
		this.deviceName = deviceName;
	}

	public String getDeviceHostname() {
		return deviceHostname;
	}

	public void setDeviceHostname(String deviceHostname) {
		this.deviceHostname = deviceHostname;
	}

	public String getDevicePassword() {
		return devicePassword;
	}

	public void setDevicePassword(String devicePassword) {
		this.devicePassword = devicePassword;
	}

	public ExtendedVersion getDeviceVersion() {
		return deviceVersion;
	}

	public void setDeviceVersion(ExtendedVersion deviceApiLevel) {
		this.deviceVersion = deviceApiLevel;
	}

	/**
	 * Returns the first key of the simulator map, or null when the map is empty; with several
	 * versions, which one is first follows HashMap iteration order, not version order.
	 */
	public ExtendedVersion checkForSimulatorVersion() throws CoreException {
		ExtendedVersion detectedVersion = null;
		Iterator<ExtendedVersion> iter = getSimulatorIUMap().keySet().iterator();
		if (iter.hasNext()) {
			detectedVersion = iter.next();
		}
		return detectedVersion;
	}

	public ExtendedVersion checkForDeviceVersion(String targetIP, String password) throws CoreException {
		Deploy deployTool = new Deploy();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		// The deploy tool's output is captured in memory so it can be parsed into a result below.
		deployTool.setOut(new PrintStream(out));

		List<String> command = new ArrayList<String>();
		command.add("-listDeviceInfo"); //$NON-NLS-1$
		command.add("-device"); //$NON-NLS-1$
		command.add(targetIP);
		command.add("-password"); //$NON-NLS-1$
		command.add(password);

		try {
			deployTool.run(command.toArray(new String[command.size()]));
			SDKToolResult result = new SDKToolResult(command.toString(), out.toString());
			if (result.getStatus().isOK()) {
				DeviceInfo deviceInfo = BarDeployerTool.parseDeviceInfoResult(result);
				// Example: an OS version string from the device info is parsed, stored via
				// setDeviceVersion, and marks the check OK before being returned.
				ExtendedVersion detectedVersion = ExtendedVersion.parseVersion(deviceInfo.getOsVersion());
				setDeviceVersion(detectedVersion);
				deviceVersionCheckingStatus =Status.OK_STATUS;
				return detectedVersion;
			}
			else{
				deviceVersionCheckingStatus = result.getStatus();
				// This exception is caught by the CoreException handler below, which stores the
				// same status again and rethrows it.
				throw new CoreException(result.getStatus());
			}
		} catch (Deploy.LoginAuthException e) {
			// The status code differs by whether getRemaining() is zero, so callers can tell the
			// two cases apart by code.
			if(e.getRemaining()==0){
				deviceVersionCheckingStatus = new Status(IStatus.ERROR, SDKInstallerUIPlugin.PLUGIN_ID, IStatus.ERROR,e.getMessage(),e);
			}else{
				deviceVersionCheckingStatus = new Status(IStatus.ERROR, SDKInstallerUIPlugin.PLUGIN_ID, 3,e.getMessage(),e);
			}
		}catch (CoreException e) {
			deviceVersionCheckingStatus = e.getStatus();
			throw e;
		}catch (Exception e) {
			deviceVersionCheckingStatus = new Status(IStatus.ERROR, SDKInstallerUIPlugin.PLUGIN_ID,e.getMessage()); 
		}
		// Reached only from the LoginAuthException and generic Exception branches, which record a
		// status without throwing; this turns that status into the exception.
		throw new CoreException(deviceVersionCheckingStatus);
	}

	public List<String> detectTargets() {
		// Synchronized because update() is called from the job's thread while this method reads
		// the set afterwards.
		final Set<DetectedTarget> detectedTargets  = Collections.synchronizedSet(new HashSet<DetectedTarget>());
		
		// An atomic flag lets the anonymous listener change a flag that this method reads.
		final AtomicInteger finishDetection = new AtomicInteger(0);
		
		IAsyncTargetDetector.IAsyncTargetDetectorListener callback = new IAsyncTargetDetector.IAsyncTargetDetectorListener() {
			
			@Override
			public void error(IStatus status) {
			}
			
			@Override
			public void done() {
				finishDetection.set(1);
			}
			
			@Override
			public void update(Collection<DetectedTarget> targets) {
				detectedTargets.addAll(targets);
			}
		};

		Job job = new Job("detect_Targets") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				// Only USB targets are searched for.
				IAsyncTargetDetectorRegistry.INSTANCE.detectTargets(callback, Collections.singleton(TargetType.USB),
						monitor);
				return Status.OK_STATUS;
			}
		};
		job.schedule();
		
		// wait until the detector reports completion
		while(finishDetection.get() == 0){
			
		}
		if(!detectedTargets.isEmpty()){
			List<String> targetIPs = new ArrayList<String>();
			Iterator<DetectedTarget> deIter = detectedTargets.iterator(); 
			while(deIter.hasNext()){
				DetectedTarget detectedTarget = deIter.next();
				targetIPs.add(detectedTarget.getIP());
			}
			return targetIPs;
		}
		// Returns null rather than an empty list when no target was reported.
		return null;
	}

	public void setSDKToInstall(IInstallableSdkComponent sdkToInstall) {
		this.sdkToInstall = sdkToInstall;
	}

	public IInstallableSdkComponent getSdkToInstall() {
		return sdkToInstall;
	}

	public void setSimulatorToInstall(IInstallableSdkComponent simulator) {
		simulatorToInstall = simulator;
	}
	
	public void setRuntimeToInstall(IInstallableSdkComponent runtime) {
		this.runtimeToInstall = runtime;
	}

	public boolean isInstallRuntime() {
		return installRuntime;
	}
	
	public void setInstallRuntime(boolean installRuntime) {
		this.installRuntime = installRuntime;
	}

}
