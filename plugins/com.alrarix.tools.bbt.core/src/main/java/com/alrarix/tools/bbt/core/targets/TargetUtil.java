package com.alrarix.tools.bbt.core.targets;

import com.alrarix.tools.bbt.core.BlackBerryTabletCorePlugin;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.sdk.IBlackBerryTabletSDKDescriptor;
import com.alrarix.tools.bbt.core.sdk.SDKToolResult;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.internal.core.nls.Messages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Class with some useful static methods for dealing with build targets.
 */
public class TargetUtil {
	/**
	 * Compared to the parsed tool error to swap in a localized message, so it must match the
	 * tool's text exactly.
	 */
	public static final String UPLOAD_MODE_ERROR = "Device has to be in debug token waiting mode. Use 'Upload Debug Token' command in Security->Development Mode settings to enable it"; //$NON-NLS-1$
	/**
	 * Encapsulates an exception that occurred during device pin discovery.
	 */
	public static class DevicePINDiscoveryException extends Exception {

		private static final long serialVersionUID = -4921092278642105896L;
		private ITarget target;

		public DevicePINDiscoveryException(ITarget target, String message) {
			super(message);
			this.target = target;
		}
		
		/**
		 * The target must be non-null because its name is part of the message.
		 */
		public IStatus getStatus() {
			return new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", Messages.TargetUtil_devicePINDiscoveryFailedFor + target.getName()+ ": " + getMessage());  //$NON-NLS-1$ //$NON-NLS-2$
		}
	}

	/**
	 * Method that retrieves the device pin for the device given by target. 
	 * 
	 * @param sdk Reference to SDK
	 * @param target Device to get pin for
	 * @param monitor Progress monitor to receive progress updates
	 * @return the device pin of the target
	 * @throws DevicePINDiscoveryException
	 * @throws InterruptedException
	 */
	public static DevicePIN discoverDevicePIN(final IBlackBerryTabletSDKDescriptor sdk, final ITarget target, IProgressMonitor monitor) throws DevicePINDiscoveryException, InterruptedException {
		// Slot 0 receives the tool result and slot 1 any exception; the job always returns OK, so
		// the outcome travels through this array.
		final Object [] infoResult = new Object[2]; 
		
		// Runs the tool in a job so this thread stays free to watch the monitor for cancellation.
		Job job = new Job(Messages.TargetUtil_discoverJob) {
			@Override
			protected IStatus run(IProgressMonitor progressMonitor) {
				BarDeployerTool deployer = sdk.getBarDeployer();
				SDKToolResult deviceInfoResult;
				try {
					deviceInfoResult = deployer.listDeviceInfo(target);
					infoResult[0] = deviceInfoResult; 
				} catch (Exception e) {
					infoResult[1] = e;
				}

				return Status.OK_STATUS;
			}
		};
		
		job.setSystem(true);
		job.schedule();

		// Loops until the job has a result or the monitor is cancelled; there is no pause between
		// checks.
		do {
			IStatus result = job.getResult();
			if (result != null) {
				SDKToolResult sdkToolResult = (SDKToolResult) infoResult[0];
				
				// A null result means the tool call threw or returned nothing; "Cannot connect" is
				// used when no exception was recorded.
				if (sdkToolResult == null) {
					// Error 
					throw new DevicePINDiscoveryException(target, infoResult[1] == null ? ("Cannot connect") : ((Exception)infoResult[1]).getMessage()); //$NON-NLS-1$
				} else if (!sdkToolResult.getStatus().isOK()) {
					String message = BarDeployerTool.parseErrorResult(sdkToolResult);
					if (UPLOAD_MODE_ERROR.equals(message)) {
						message = Messages.TargetUtil_notInDevMode;
					}
					throw new DevicePINDiscoveryException(target, 
							message == null ? sdkToolResult.getStatus().getMessage() : message);
				} else {
					try {
						DeviceInfo deviceProperties = BarDeployerTool.parseDeviceInfoResult(sdkToolResult);
						return deviceProperties.getDevicePIN();
					} catch (CoreException e) {
						throw new DevicePINDiscoveryException(target, e.getLocalizedMessage());
					}
				}

			}

			// After cancel the job may still finish, but its result is discarded.
			if (monitor.isCanceled()) {
				job.cancel();
				throw new InterruptedException(Messages.TargetUtil_couldNotDetermineDevicePIN); 												
			}
		} while(true);
	}

	public static IDebugToken discoverTargetDebugToken(ITarget target, IProgressMonitor monitor) throws CoreException {		
		return discoverTargetDebugToken(target, null, monitor);
	}
	
	/**
	 * Returns null when verification is turned off (it defaults to on), when device info cannot be
	 * read, or for a development PIN, development hardware or a simulator. Passing info skips the
	 * tool call.
	 */
	public static IDebugToken discoverTargetDebugToken(ITarget target, DeviceInfo info, IProgressMonitor monitor) throws CoreException {
		IDebugToken debugToken = null;

		// if we are not wanting to compare DT capabilities to installed apps, do not query
		if (!BlackBerryTabletCorePlugin.getDefault().getPreferenceStore().getBoolean("VERIFY_DEBUG_TOKEN_DURING_APP_INSTALL", true)) //$NON-NLS-1$
			return debugToken;

		// get sdk tool
		if (info == null) {
			BarDeployerTool barDeployer = IDebugTokenManager.INSTANCE.getSDK().getBarDeployer();
			// get device info
			SDKToolResult deviceInfoResult = barDeployer.listDeviceInfo(target);
	
			// do not treat this as an error
			if (!deviceInfoResult.getStatus().isOK())
				return debugToken;
	
			// parse device info
			info = BarDeployerTool.parseDeviceInfoResult(deviceInfoResult);
		}
		if (info != null && info.getDevicePIN() != null &&
				!info.getDevicePIN().isDevelopment() && 
				!DeviceInfo.DeviceHardwareType.DEVELOPMENT.equals(info.getHardwareType()) &&
				!DeviceInfo.DeviceHardwareType.SIMULATOR.equals(info.getHardwareType())) {
			debugToken = ITargetDebugTokenProviderRegistry.INSTANCE.getDebugToken(target, info, monitor);
		}
		
		return debugToken;
	}
}
