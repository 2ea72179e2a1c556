package com.alrarix.tools.ide.sdk.manager.core;

import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;

import java.util.Collection;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.equinox.p2.core.ProvisionException;

/**
 * Interface to the SDK manager
 *
 */
public interface ISDKManager {

	/**
	 * Evaluated once, when ISDKManager is first initialized. Every caller, including
	 * APIBaselineHelper, shares this object.
	 */
	public static final ISDKManager INSTANCE = SDKManager.getInstance();

	/**
	 * @return all available SDK components from all streams
	 */
	public Collection<IInstallableSdkComponent> getAvailableSDKs();

	/**
	 * @return the installed SDK components
	 */
	public Collection<IInstallableSdkComponent> getInstalledSDKs();

	/**
	 * @return the available SDK streams
	 */
	public Collection<String> getAvailableSDKStreams();

	/**
	 * @return the available releases
	 */
	public String[] getAvailableReleases();

	/**
	 * Refreshes available and installed SDK components
	 *
	 * @param force forces a refresh even if a cached version is available
	 * @param monitor progress monitor
	 */
	public void refresh(boolean force, IProgressMonitor monitor) throws ProvisionException;

	/**
	 * Refreshes installed SDK components
	 *
	 * @param monitor progress monitor
	 */
	public void refreshInstalledSDKs(IProgressMonitor monitor) throws ProvisionException;

	/**
	 * Creates a job for use at a later time to update the SDK configuration based on
	 * selected IUs. See
	 * {@link #runUpdate(Collection, Collection, Collection, boolean, IProject, IProgressMonitor)}
	 *
	 * @param componentsToInstall pending to-install components to include
	 * @param componentsToUninstall components to uninstall
	 * @param componentsToUpdate components to update
	 * @param isSilent whether to suppress interactive elements
	 *
	 * @return the job instance
	 */
	public Job createUpdateJob(
			Collection<IInstallableSdkComponent> componentsToInstall,
			Collection<IInstallableSdkComponent> componentsToUninstall,
			Collection<IInstallableSdkComponent> componentsToUpdate,
			boolean isSilent);

	/**
	 * Updates the SDK configuration based on selected IUs.
	 *
	 * @param componentsToInstall pending to-install components to include
	 * @param componentsToUninstall components to uninstall
	 * @param componentsToUpdate components to update
	 * @param isSilent whether to suppress interactive elements
	 * @param project project to install dependency IUs to,
	 * or <code>null</code> for global installation
	 * @param monitor progress monitor
	 *
	 * @return the resulting status of the install. May be
	 * <code>null</code> if the status could not be computed.
	 */
	public IStatus runUpdate(
			Collection<IInstallableSdkComponent> componentsToInstall,
			Collection<IInstallableSdkComponent> componentsToUninstall,
			Collection<IInstallableSdkComponent> componentsToUpdate,
			boolean isSilent,
			IProject project,
			IProgressMonitor monitor);

	/**
	 * Adds a listener
	 *
	 * @param listener the listener to add
	 */
	public void addListener(ISDKManagerListener listener);

	/**
	 * Removes a listener
	 *
	 * @param listener the listener to remove
	 */
	public void removeListener(ISDKManagerListener listener);
}
