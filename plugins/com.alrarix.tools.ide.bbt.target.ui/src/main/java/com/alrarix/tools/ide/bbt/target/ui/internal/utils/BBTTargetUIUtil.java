/*
 * Static helpers behind the target UI: generating SSH keys under a progress dialog, installing
 * debug symbols that match a device's version, and creating targets through the registered
 * provider. activeDownloads tracks which device versions have an install job outstanding.
 * isDebugSymbolsDownloading reads that list, downloadMatchingDebugSymbols adds to it, and the job
 * removes its version when it finishes. Every access to the list is inside a block synchronized on
 * the list itself, since the job runs off the UI thread.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.utils;

import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetProvider;
import com.alrarix.tools.bbt.core.targets.ITargetProvider2;
import com.alrarix.tools.bbt.core.targets.ITargetProviderRegistry;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetUtil;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;
import com.alrarix.tools.utils.ExtendedVersion;

import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.ErrorDialog;
import org.eclipse.jface.dialogs.ProgressMonitorDialog;
import org.eclipse.jface.operation.IRunnableWithProgress;
import org.eclipse.swt.widgets.Shell;

public class BBTTargetUIUtil {
	/**
	 * Holds the versions whose install job has been created but has not finished. Membership is
	 * checked and removed by equals through contains and remove, and the add happens only after a
	 * failed contains check, so a version appears at most once.
	 */
	private static List<ExtendedVersion> activeDownloads = new ArrayList<ExtendedVersion>();

	protected static final String PRETTY_PRINTER_PATTERN = "-gdb.py";

	/**
	 * Does nothing when a file already exists at keyPath. Otherwise key generation runs on a
	 * forked thread under a non-cancelable progress dialog. Any failure, whether a non-OK returned
	 * status or an exception from the dialog, is shown in an error dialog that uses the status
	 * message as both title and text.
	 */
	public static void generateKeys(final Shell shell, final IPath keyPath) {
		if (!keyPath.toFile().exists()) {
			// A one-element array, so the anonymous runnable can hand its result back to this
			// method.
			final IStatus[] status = { Status.OK_STATUS };
			try {
				ProgressMonitorDialog progressMonitorDialog = new ProgressMonitorDialog(shell);
				progressMonitorDialog.run(true, false, new IRunnableWithProgress() {

					public void run(IProgressMonitor monitor) throws InvocationTargetException,
							InterruptedException {
						status[0] = BBTTargetUtil.generateKeys(keyPath, monitor);
					}
				});
			} catch (InvocationTargetException e) {
				status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", //$NON-NLS-1$
						e.getLocalizedMessage());
			} catch (InterruptedException e) {
				status[0] = new Status(IStatus.ERROR, "com.alrarix.tools.bbt.core", //$NON-NLS-1$
						e.getLocalizedMessage());
			}

			if (!status[0].isOK()) {
				ErrorDialog.openError(shell, status[0].getMessage(), status[0].getMessage(),
						status[0]);
			}
		}
	}

	public static boolean isDebugSymbolsDownloading(BBTTargetDescriptor target) {
		synchronized (activeDownloads) {
			return activeDownloads.contains(BBTTargetUtil.getDeviceVersion(target));
		}
	}

	/**
	 * Returns null when a job for the device's version is already outstanding. The returned job is
	 * not scheduled here, so the caller must schedule it: the version leaves activeDownloads only
	 * when the job's run finishes.
	 */
	public static Job downloadMatchingDebugSymbols(BBTTargetDescriptor target) {
		synchronized (activeDownloads) {
			ExtendedVersion version = BBTTargetUtil.getDeviceVersion(target);
			if (!activeDownloads.contains(version)) {
				activeDownloads.add(version);
				return downloadDebugSymbolsFromUpdatesite(version);
			}
		}
		return null;
	}

	private static Job downloadDebugSymbolsFromUpdatesite(final ExtendedVersion rtVersion) {
		Job downloadRuntimeJob = new Job("Installing debug symbols...") {
			@Override
			protected IStatus run(IProgressMonitor monitor) {
				monitor.beginTask("Installing runtimes package...", 100);

				IStatus status;
				try {
					ISDKManager.INSTANCE.refresh(false, new SubProgressMonitor(monitor, 8));
					monitor.worked(8);

					Collection<IInstallableSdkComponent> sdks = ISDKManager.INSTANCE.getAvailableSDKs();
					// a matching runtime package is preferred over a full SDK
					IInstallableSdkComponent runtime = null, fullSDK = null;
					// Only components whose version matches the device are considered. The first
					// matching RUNTIME ends the search at once. A matching NDK or EXTERNAL_NDK is
					// remembered, with the last one seen winning, and it is used only when no
					// runtime matched. For example, a list with a matching NDK followed by a
					// matching RUNTIME installs the runtime.
					for (IInstallableSdkComponent sdk : sdks) {
						ExtendedVersion sdkVersion = sdk.getVersion();
						if (!SDKManager.doVersionsMatch(sdkVersion, rtVersion)) {
							continue;
						}

						if (sdk.getType() == IInstallableSdkComponent.Type.RUNTIME) {
							runtime = sdk;
							break;
						} else if (sdk.getType() == IInstallableSdkComponent.Type.NDK
								|| sdk.getType() == IInstallableSdkComponent.Type.EXTERNAL_NDK) {
							fullSDK = sdk;
						}
					}
					monitor.worked(2);

					if (runtime == null) {
						runtime = fullSDK;
					}
					if (runtime == null) {
						status = new Status(IStatus.OK, "com.alrarix.tools.ide.bbt.target.ui", //$NON-NLS-1$
								IStatus.ERROR, "Cannot find matching debug symbols.", null); //$NON-NLS-1$
						return status;

					}

					// Installs just the chosen component, with empty lists for the other two
					// collection arguments, on a sub-monitor that takes 90 of the 100 units.
					status = ISDKManager.INSTANCE.runUpdate(Collections.singletonList(runtime),
							Collections.<IInstallableSdkComponent> emptyList(),
							Collections.<IInstallableSdkComponent> emptyList(), false, null,
							new SubProgressMonitor(monitor, 90));
					if (status.isOK()) {
						status = new Status(IStatus.OK, "com.alrarix.tools.ide.bbt.target.ui", //$NON-NLS-1$
								IStatus.OK, "", null);
						return status;
					}

					status = new Status(IStatus.OK, "com.alrarix.tools.ide.bbt.target.ui", //$NON-NLS-1$
							IStatus.ERROR, status.getMessage(), null);
					return status;
				} catch (CoreException e) {
					status = new Status(IStatus.OK, "com.alrarix.tools.ide.bbt.target.ui", //$NON-NLS-1$
							IStatus.ERROR, "Error installing debug symbols: " + e.getMessage(), e); //$NON-NLS-1$
					return status;
				} finally {
					// Runs on every exit, including the early returns and exceptions, so the same
					// version can be requested again afterward.
					synchronized (activeDownloads) {
						activeDownloads.remove(rtVersion);
					}
					monitor.done();
				}
			}

		};
		return downloadRuntimeJob;
	}

	/**
	 * The additional actions reach only providers that implement ITargetProvider2. A plain
	 * ITargetProvider receives the other arguments, and the actions are dropped.
	 */
	public static ITarget createTarget(String deviceName, String deviceIP, String password,
			ITargetProvider2.ITargetRunnable additionalActions, IProgressMonitor monitor) throws CoreException {
		ITargetProvider genericProvider = ITargetProviderRegistry.INSTANCE.getProvider();
		if (genericProvider instanceof ITargetProvider2) {
			ITargetProvider2 targetProvider2 = (ITargetProvider2) genericProvider;
			return targetProvider2
					.createTarget(deviceName, deviceIP, password, additionalActions, monitor);
		}
		return genericProvider.createTarget(deviceName, deviceIP, password, monitor);
	}

	public static ITarget createTarget(String deviceName, String deviceIP, String password,
			IProgressMonitor monitor) throws CoreException {
		// Passes null for the additional actions.
		return createTarget(deviceName, deviceIP, password, null, monitor);
	}

}
