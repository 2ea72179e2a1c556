package com.alrarix.tools.bbt.core.targets;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class TargetUtil {
	/**
	 * Compared for exact equality with the parsed device error, so this text must match the
	 * device's wording character for character.
	 */
	public static final String UPLOAD_MODE_ERROR = "Device has to be in debug token waiting mode. Use 'Upload Debug Token' command in Security->Development Mode settings to enable it"; //$NON-NLS-1$

	public static class DevicePINDiscoveryException extends Exception {
		private static final long serialVersionUID = -4921092278642105896L;
		private ITarget target;
		public DevicePINDiscoveryException(ITarget target, String message) {
			super(message);
			this.target = target;
		}
		public IStatus getStatus() {
			// The message is the localized prefix, then the target name, then ": " and the
			// exception message.
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.TargetUtil_devicePINDiscoveryFailedFor + target.getName() + ": " + getMessage()); //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Tries to determine PIN of an attached target
	 * 
	 * @param sdk BlackBerry Tablet SDK
	 * @param target target device
	 * @param monitor progress monitor
	 * @return device PIN
	 * @throws DevicePINDiscoveryException
	 * @throws InterruptedException
	 */
	public static DevicePIN discoverDevicePIN(final IBlackBerryTabletSDKDescriptor sdk, final ITarget target, IProgressMonitor monitor) throws DevicePINDiscoveryException, InterruptedException {
	
		// A one-element array lets the anonymous Job hand its result back to this method.
		final SDKToolResult[] infoResult = new SDKToolResult[1];

		Job job = new Job(Messages.TargetUtil_discoverJob) {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				BarDeployerTool deployer = sdk.getBarDeployer();
				try {
					// If this throws, infoResult[0] stays null.
					infoResult[0] = deployer.listDeviceInfo(target);
				} catch (CoreException ex) {
					// TODO: log in plugin log?
					return ex.getStatus();
				}
				return Status.OK_STATUS;
			}
		};
		
		// A system job is hidden from the progress UI; this method reports progress only through
		// its own monitor.
		job.setSystem(true);
		job.schedule();
		
		// Polls until the job has a result or the caller's monitor is canceled.
		do {
			if (job.getResult() != null) {
				if (!job.getResult().isOK()) {
					throw new DevicePINDiscoveryException(target, job.getResult().getMessage());
				}
				// Only a result with a non-OK status is reported here as a discovery failure.
				if (infoResult[0] != null && !infoResult[0].getStatus().isOK()) {
					String error = BarDeployerTool.parseErrorResult(infoResult[0]);
					// The device's upload-mode text is replaced with the localized
					// not-in-development-mode message.
					if (UPLOAD_MODE_ERROR.equals(error)) {
						error = Messages.TargetUtil_notInDevMode;
					}
					// Falls back to the raw status message when the parser finds no error text.
					throw new DevicePINDiscoveryException(target, error == null ? infoResult[0].getStatus().getMessage() : error);
				}
				
				try {
					DeviceInfo deviceProperties = BarDeployerTool.parseDeviceInfoResult(infoResult[0]);
					return deviceProperties.getDevicePIN();
				} catch (CoreException e) {
					throw new DevicePINDiscoveryException(target, e.getLocalizedMessage());
				}
			}
		} while (!monitor.isCanceled());
		
		// On cancel the job is canceled and InterruptedException is thrown, not
		// DevicePINDiscoveryException.
		job.cancel();
		
		throw new InterruptedException(Messages.TargetUtil_couldNotDetermineDevicePIN);
	}

	/**
	 * Discover the debug token currently present on a given target device
	 * @param target the target
	 * @param monitor progress monitor
	 * @return the debug token present on the device (can be null)
	 * @throws CoreException if an error occurs
	 */
	public static IDebugToken discoverTargetDebugToken(ITarget target, IProgressMonitor monitor) throws CoreException {
		return discoverTargetDebugToken(target, null, monitor);
	}

	/**
	 * Discover the debug token currently present on a given target device
	 * @param target the target
	 * @param deviceInfo the device information  if previously known (can be null)
	 * @param monitor progress monitor
	 * @return the debug token present on the device (can be null)
	 * @throws CoreException if an error occurs
	 */
	public static IDebugToken discoverTargetDebugToken(ITarget target, DeviceInfo deviceInfo, IProgressMonitor monitor) throws CoreException {
		// The preference defaults to true. When it is off, the device is never queried and null is
		// returned.
		if (!BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().getBoolean("VERIFY_DEBUG_TOKEN_DURING_APP_INSTALL", true)) { //$NON-NLS-1$
			return null;
		}
		// The device is queried only when the caller passes no info. A failed status is rethrown
		// as CoreException.
		if (deviceInfo == null) {
			SDKToolResult result = IDebugTokenManager.INSTANCE.getSDK().getBarDeployer().listDeviceInfo(target);
			if (result.getStatus().isOK()) {
				deviceInfo = BarDeployerTool.parseDeviceInfoResult(result);
			} else {
				throw new CoreException(result.getStatus());
			}
		}
		if (deviceInfo != null && deviceInfo.getDevicePIN() != null) {
			// A token is looked up only when neither the PIN nor the hardware type marks the
			// device as development.
			if (!deviceInfo.getDevicePIN().isDevelopment() && !DeviceInfo.DeviceHardwareType.DEVELOPMENT.equals(deviceInfo.getHardwareType())) {
				return ITargetDebugTokenProviderRegistry.INSTANCE.getDebugToken(target, deviceInfo, monitor);
			}
		}
		return null;
	}
}
