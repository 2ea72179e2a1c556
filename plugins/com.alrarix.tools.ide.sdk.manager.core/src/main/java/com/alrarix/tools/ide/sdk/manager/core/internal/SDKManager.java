/*
 * Keeps one shared catalogue of SDK components that can be installed through Eclipse p2, and
 * drives their install, update and uninstall. doRefresh rebuilds the catalogue from the
 * update-site descriptor's repositories or their metadata caches, then doRefreshInstalledSDKs
 * marks which entries the running p2 profile and the IDE install configuration already hold.
 * runUpdate, usually run through the Job from createUpdateJob, turns the chosen components into p2
 * IUs, may update the IDE's own plugins first, runs the p2 operations, prunes the p2 artifact
 * cache, reloads or switches the current install and then refreshes. A fair one-permit semaphore
 * serialises update runs, a refreshing flag keeps refreshes from overlapping, and listeners
 * receive REFRESH_COMPLETE, INSTALL_COMPLETE and UPDATE_IDE_COMPLETE events.
 */
package com.alrarix.tools.ide.sdk.manager.core.internal;

import com.google.common.collect.Lists;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.core.QnxConfig.AppInfo;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent.Type;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener.Event;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener.EventType;
import com.alrarix.tools.ide.sdk.manager.core.ISDKUpdateLocationProvider;
import com.alrarix.tools.ide.sdk.manager.core.SdkManagerCorePlugin;
import com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor.InstallDescriptor;
import com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor.PluginRepository;
import com.alrarix.tools.ide.sdk.manager.core.internal.installdescriptor.SdkComponentRepository;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.utils.ExtendedVersion;
import com.alrarix.tools.utils.VersionDelta;

import java.io.IOException;
import java.net.URI;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Semaphore;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.MultiStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;
import org.eclipse.core.runtime.URIUtil;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.equinox.internal.p2.metadata.IRequiredCapability;
import org.eclipse.equinox.p2.core.IAgentLocation;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.metadata.IArtifactKey;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.metadata.IRequirement;
import org.eclipse.equinox.p2.metadata.Version;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.operations.UninstallOperation;
import org.eclipse.equinox.p2.operations.UpdateOperation;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.IQueryResult;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepository;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.eclipse.osgi.util.NLS;

/**
 * The restriction warning is suppressed because installOrUpdateIus casts requirements to
 * IRequiredCapability, which comes from an internal p2 package.
 */
@SuppressWarnings("restriction")
public class SDKManager implements ISDKManager, IP2Helper {
	/**
	 * Built eagerly when the class loads, so getInstance only hands back this one object and the
	 * private constructor is never called again.
	 */
	static private SDKManager instance = new SDKManager();

	/**
	 * Replaced on every refresh that gets a non-null update-site location; if the location is
	 * null, the descriptor from an earlier refresh stays in use, and it stays null until some
	 * refresh loads one.
	 */
	private InstallDescriptor installDescriptor;

	/**
	 * The catalogue shown to callers: doRefresh clears and refills it, and doRefreshInstalledSDKs
	 * then adds installed components that matched nothing in it.
	 */
	private final List<InstallableSdkComponent> sdkComponents = Lists
			.newArrayList();
	/**
	 * Filled by doRefreshInstalledSDKs with catalogue entries whose release version is newer than
	 * the installed one.
	 */
	private final List<InstallableSdkComponent> availableUpdatedSdkComponents = Lists
			.newArrayList();
	/**
	 * Only repositories read from a metadata cache contribute streams here; repositories loaded
	 * directly from p2 add none.
	 */
	private final Collection<String> availableSdkStreams = new HashSet<String>();

	/**
	 * Time of the last refresh in which every repository loaded; 0 means none has, so
	 * hasRefreshedLately returns false and the first unforced refresh always does a full load.
	 */
	private long lastRefresh;
	/**
	 * Guarded by synchronized (this) in both refresh and refreshInstalledSDKs, so either call
	 * returns at once while the other one is running.
	 */
	private boolean refreshing;
	/**
	 * Set when the IDE's own IUs were updated during an install or update, and read in runUpdate's
	 * finally block to send UPDATE_IDE_COMPLETE.
	 */
	private boolean isIDEUpdated;

	/**
	 * The provisioning agent and repository managers are fetched lazily by their getters below;
	 * code should call the getters rather than read these fields.
	 */
	private IProvisioningAgent provisioningAgent;
	private IMetadataRepositoryManager metaMan;
	private IArtifactRepositoryManager artMan;

	/**
	 * A single fair permit: at most one runUpdate is past acquire at a time, and waiting runs get
	 * the permit in arrival order.
	 */
	private Semaphore semaphore = new Semaphore(1, true);
	/**
	 * Holds INSTALL_COMPLETE events queued by update runs until a run finishes with no other run
	 * waiting; it is only touched while the semaphore is held.
	 */
	private LinkedList<Event> installNotificationQueue = Lists.newLinkedList();
	/**
	 * Copy-on-write, so notifyListeners can iterate while listeners are added or removed from
	 * other threads.
	 */
	private final List<ISDKManagerListener> listeners = new CopyOnWriteArrayList<ISDKManagerListener>();

	private SDKManager() {
		this.isIDEUpdated = false;
		this.lastRefresh = 0;
		this.refreshing = false;
	}

	public static synchronized SDKManager getInstance() {
		return instance;
	}

	/**
	 * Caches the first agent SdkManagerUtils returns; while that is null, each call asks again.
	 */
	public IProvisioningAgent getProvisioningAgent() {
		if (this.provisioningAgent == null) {
			this.provisioningAgent = SdkManagerUtils.getProvisioningAgent();
		}
		return this.provisioningAgent;
	}

	public IMetadataRepositoryManager getMetadataRepositoryManager() {
		if (this.metaMan == null) {
			this.metaMan = SdkManagerUtils.getMetadataRepositoryManager();
		}
		return this.metaMan;
	}

	public IArtifactRepositoryManager getArtifactRepositoryManager() {
		if (this.artMan == null) {
			this.artMan = SdkManagerUtils.getArtifactRepositoryManager();
		}
		return this.artMan;
	}

	/**
	 * Not cached: every call asks SdkManagerUtils for the profile again, and callers handle a null
	 * result.
	 */
	public IProfile getProfile() {
		return SdkManagerUtils.getProfile();
	}

	/**
	 * Runs a whole install/update/uninstall pass and returns a MultiStatus that gathers every
	 * failure, or CANCEL_STATUS when the monitor is cancelled between steps. Installs and updates
	 * go first, uninstalls after, then cache cleanup and the install switch or reload; a final
	 * refresh and the listener events happen in the finally block, even after a cancel or early
	 * error return.
	 */
	public IStatus runUpdate(Collection<IInstallableSdkComponent> toInstall,
			Collection<IInstallableSdkComponent> toUpdate,
			Collection<IInstallableSdkComponent> toUninstall,
			boolean switchSDK, IProject project, IProgressMonitor progressMonitor) {

		// keeps track of the errors that happen
		MultiStatus result = new MultiStatus("com.alrarix.tools.ide.sdk.manager.core", 0,
				"There was an error updating SDK. Press the Details button to review the error.", null);

		// those constants are work units assigned to every IU of every SDK
		// installing or updating first, time taken by the number of IUs to
		// install or update
		final int installOrUpdateTicks = 95 * (toInstall.size() + toUpdate
				.size());
		// then times taken by the number of IUs to uninstall
		final int uninstallTicks = 45 * toUninstall.size();
		// then 5 more units for the finishing touches, like refreshing the IDE
		// afterwards
		final int miscellaneousTicks = 5;
		// then 5 more to make sure we have some work remaining for the last
		// refresh run
		final int refreshFollowUpTicks = 5;

		// When all the operations are done, those will be the artifact keys to
		// delete from the P2 cache
		List<IArtifactKey> artifactKeys = new ArrayList<IArtifactKey>();

		// Stays false unless installOrUpdateIus ran and its operation returned OK; it gates both
		// the cache cleanup and the switch to the new SDK.
		boolean installOrUpdateOK = false;

		// monitor for progress notification
		SubMonitor monitor = SubMonitor.convert(progressMonitor,
				installOrUpdateTicks + uninstallTicks + miscellaneousTicks
				+ refreshFollowUpTicks);
		// Gathers group IUs from both the install and update paths, so a single p2 operation
		// handles them together.
		Collection<IInstallableUnit> installOrUpdateIusList = new ArrayList<IInstallableUnit>();

		// this lock will guarantee that some a disgruntled listener doesn't
		// launch an update job before this one is finished
		semaphore.acquireUninterruptibly();

		try {
			// Each cancel check between steps returns early, but the finally block still runs, so
			// the refresh, the notifications and the semaphore release still happen.
			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// assigns all the IUs of the required SDKs in toInstall in an ius
			// list and adds all the artifacts to the artifacts list
			if (!toInstall.isEmpty()) {
				// buildIUsInstallList never adds to result, so no status check follows it, unlike
				// the update branch.
				installOrUpdateIusList.addAll(this.buildIUsInstallList(
						toInstall, artifactKeys, monitor, result));
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			// same thing on update
			if (!toUpdate.isEmpty()) {
				installOrUpdateIusList.addAll(this.buildIUsUpdateList(toUpdate,
						artifactKeys, monitor, result));

				// An update list built from a missing profile leaves an error in result; the run
				// stops here before any p2 operation starts.
				if (!result.isOK()) {
					monitor.done();
					return result;
				}
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			if (!installOrUpdateIusList.isEmpty()) {
				// installOrUpdateIus may first remove plugin repositories that do not match the
				// chosen streams and may update the IDE itself before running the SDK operation.
				installOrUpdateOK = this.installOrUpdateIus(toInstall, toUpdate,
						installOrUpdateIusList, installOrUpdateTicks, monitor,
						result);
				if (!result.isOK()) {
					monitor.done();
					return result;
				}
			}

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}

			if (!toUninstall.isEmpty()) {
				// The uninstall status is added to result, but a failed uninstall does not stop
				// the steps that follow.
				this.uninstallIUs(toUninstall, uninstallTicks, monitor, result);
			}

			SdkManagerCorePlugin.trace("SDKManager", "All done p2 update job");

			if (monitor.isCanceled()) {
				return Status.CANCEL_STATUS;
			}
			// Artifact keys were gathered while building the IU lists; their descriptors are
			// removed from the p2 download cache only after a successful install or update.
			if (installOrUpdateOK) {
				try {
					cleanP2Cache(artifactKeys, miscellaneousTicks, monitor);
				} catch (ProvisionException e) {
					result.add(SdkManagerCorePlugin.error(
							"Failed to clean P2 cache", e));
				}
			}

			// Resets the budget whatever cleanup used, so the switch/reload step and the follow-up
			// refresh still have ticks left.
			monitor.setWorkRemaining(miscellaneousTicks);

			// Switching also reloads the configuration itself, so the reload and refreshInstalls
			// call below are needed only when no switch happens.
			if (switchSDK && installOrUpdateOK) {
				try {
					switchToNewSDK(toInstall, toUpdate, project);
				} catch (IOException e) {
					result.add(SdkManagerCorePlugin.error(
							"Failed to switch to the first selected SDK after install", e));
				}
			} else {
				try {
					QNXIdePlugin.getQnxConfig().reload();
				} catch (IOException e) {
					result.add(SdkManagerCorePlugin.error("Failed to reload qconfig", e));
				}
				QNXIdePlugin.refreshInstalls();
			}

			// all done, queue the install complete notification
			installNotificationQueue.add(new ISDKManagerListener.Event(
					ISDKManagerListener.EventType.INSTALL_COMPLETE, toInstall,
					toUninstall));
		} finally {
			// Nested try so that the semaphore is released even if the refresh or monitor.done()
			// throws.
			try {
				// there are no other operations being performed, fire
				// notifications
				if (!semaphore.hasQueuedThreads()) {
					try {
						// refresh returns at once if another refresh is in progress, since it
						// shares the refreshing flag.
						refresh(true, new SubProgressMonitor(monitor,
								refreshFollowUpTicks));
					} catch (ProvisionException e) {
						result.add(SdkManagerCorePlugin.error(
								"Failed to refresh SDKs after install/update/uninstall", e));
					}

					try {
						// Drains events in the order the runs queued them; a listener that throws
						// stops the loop, and the events left behind wait for the next run.
						while (!installNotificationQueue.isEmpty()) {
							notifyListeners(installNotificationQueue.remove());
						}
						if (this.isIDEUpdated) {
							notifyListeners(new ISDKManagerListener.Event(
									ISDKManagerListener.EventType.UPDATE_IDE_COMPLETE));
						}
					} catch (Exception e) {
						result.add(SdkManagerCorePlugin.error(
								"Failed to send notifications after install/udate/uninstall", e));
					}
				}
				monitor.done();
			} finally {
				semaphore.release();
			}
		}

		return result;
	}

	/**
	 * Picks the component to make current: it starts from the first install, or else the first
	 * update, then takes the highest release version among all installs and updates. For example,
	 * installing release 2.0 and updating to 3.1 selects the 3.1 component. The config is reloaded
	 * first so the new install shows up in getInstalls.
	 */
	private void switchToNewSDK(
			Collection<IInstallableSdkComponent> toInstall,
			Collection<IInstallableSdkComponent> toUpdate,
			IProject project) throws IOException {
		QNXIdePlugin.getQnxConfig().reload();

		// find the highest version installed
		IInstallableSdkComponent sdkToSwitchTo = null;

		if (!toInstall.isEmpty()) {
			sdkToSwitchTo = (IInstallableSdkComponent) toInstall.toArray()[0];
		} else if (!toUpdate.isEmpty()) {
			sdkToSwitchTo = (IInstallableSdkComponent) toUpdate.toArray()[0];
		}

		if (sdkToSwitchTo != null) {
			// Adds the updates into the caller's toInstall collection; the INSTALL_COMPLETE event
			// that runUpdate queues afterwards uses that same collection.
			toInstall.addAll(toUpdate);
			for (IInstallableSdkComponent sdk : toInstall) {
				if (sdk.getReleaseVersion().compareTo(
						sdkToSwitchTo.getReleaseVersion()) > 0) {
					sdkToSwitchTo = sdk;
				}
			}

			List<InstallData> installs = QNXIdePlugin.getQnxConfig()
					.getInstalls();
			if (installs != null) {
				// Only the first config install whose name and detailed version match is made
				// current; if none matches, the current install stays as it is.
				for (InstallData install : installs) {
					if (sdkHasMatchingInstall(sdkToSwitchTo, install)) {
						// got a match, we want to do the switch
						QNXIdePlugin.setCurrentInstall(project, install);
						break;
					}
				}
			}
		}
	}

	/**
	 * Removes the given artifact descriptors from the agent's download cache repository, which
	 * sits at the cache/ folder under the agent's p2 core data area. Nothing happens when the key
	 * list is empty or the agent has no location service. Loading and removal each take 10 ticks
	 * from the monitor.
	 */
	private void cleanP2Cache(List<IArtifactKey> artifactKeys,
			int refreshTicks, SubMonitor monitor) throws ProvisionException {
		if (!artifactKeys.isEmpty()) {
			IAgentLocation agentLocation = (IAgentLocation) this
					.getProvisioningAgent().getService(
							IAgentLocation.SERVICE_NAME);
			if (agentLocation != null) {
				URI cache = URIUtil.append(
						agentLocation
						.getDataArea("org.eclipse.equinox.p2.core"),
						"cache/");
				IArtifactRepository artRepo = this
						.getArtifactRepositoryManager().loadRepository(cache,
								new SubProgressMonitor(monitor, 10));
				artRepo.removeDescriptors(
						artifactKeys.toArray(new IArtifactKey[artifactKeys
						                                      .size()]),
						new SubProgressMonitor(monitor, 10));
			}
		}
	}

	/**
	 * Collects the group IUs of every component to uninstall and removes them from the profile in
	 * one UninstallOperation, using the given tick budget.
	 */
	private void uninstallIUs(Collection<IInstallableSdkComponent> toUninstall,
			int uninstallTicks, SubMonitor monitor, MultiStatus result) {
		List<IInstallableUnit> iusToUninstall = new ArrayList<IInstallableUnit>();

		for (IInstallableSdkComponent sdk : toUninstall) {
			iusToUninstall.addAll(sdk.getGroupIUs());
		}

		// remove iusToUninstall from the current profile
		SdkManagerCorePlugin.trace("SDKManager", "Running uninstall operation");
		UninstallOperation uninstallOperation = new UninstallOperation(
				new ProvisioningSession(this.getProvisioningAgent()),
				iusToUninstall);
		IStatus operationStatus = SdkManagerUtils
				.runProvisioningOperation(uninstallOperation, monitor,
						uninstallTicks, "SDK Uninstall Operation");
		result.add(operationStatus);
	}

	/**
	 * Returns true only if the final SDK install/update operation reports OK. Before that it
	 * removes plugin repositories whose stream is not among the chosen components' streams, then
	 * finds the IDE's plugin IU in the profile through the repositories that remain. It updates
	 * that IU first if any IU being installed requires a version of it that the installed one does
	 * not satisfy.
	 */
	private boolean installOrUpdateIus(
			Collection<IInstallableSdkComponent> toInstall,
			Collection<IInstallableSdkComponent> toUpdate,
			Collection<IInstallableUnit> installOrUpdateIus,
			int installOrUpdateTicks, SubMonitor monitor, MultiStatus result) {
		SdkManagerCorePlugin.trace("SDKManager", "Adjusting IDE repository");
		// for all selected SDKs, determine if for the SDK selected, we have the
		// correct plugin repositories
		Collection<String> foundSDKStream = new ArrayList<String>();

		for (IInstallableSdkComponent sdk : toInstall) {
			foundSDKStream.add(sdk.getStream());
		}

		for (IInstallableSdkComponent sdk : toUpdate) {
			foundSDKStream.add(sdk.getStream());
		}

		// compile the list of plugin repositories applicable to the selected
		// SDKs
		// if it is not in the applicable list, uninstall the repository
		Collection<String> pluginRepoStreams = installDescriptor
				.getPluginRepositoryMap().keySet();
		Collection<PluginRepository> applicablePluginRepos = new HashSet<PluginRepository>();
		Iterator<String> pluginRepoStreamsIterator = pluginRepoStreams
				.iterator();

		while (pluginRepoStreamsIterator.hasNext()) {
			String pluginRepoStream = pluginRepoStreamsIterator
					.next();
			PluginRepository pluginRepo = installDescriptor
					.getPluginRepositoryMap().get(pluginRepoStream);
			// A repository whose stream none of the chosen components uses is removed from both p2
			// managers; an empty path skips the removal, and a failed removal ends the whole
			// install.
			if (!foundSDKStream.contains(pluginRepoStream)) {
				String pluginRepoFullPath = pluginRepo.getFullRepositoryPath();

				if (pluginRepoFullPath != null && !pluginRepoFullPath.isEmpty()) {
					if (!removeRepository(URI.create(pluginRepoFullPath))) {
						result.add(new Status(IStatus.ERROR,
								"com.alrarix.tools.ide.sdk.manager.core",
								"Failed to remove IDE repository for "
										+ pluginRepoStream));
						return false;
					}
				}
			} else {
				applicablePluginRepos.add(pluginRepo);
			}
		}

		SdkManagerCorePlugin.trace("SDKManager",
		"Determining if we need to update the IDE");

		IProfile profile = this.getProfile();

		if (profile == null) {
			result.add(new Status(IStatus.ERROR,
					"com.alrarix.tools.ide.sdk.manager.core",
					"Failed to resolve P2 profile when determining IDE udpate."));
			return false;
		}

		IInstallableUnit localIDEIU = null;

		Iterator<PluginRepository> pluginRepoIterator = applicablePluginRepos
				.iterator();
		while (pluginRepoIterator.hasNext()) {
			PluginRepository pluginRepo = pluginRepoIterator.next();
			// Looks in the profile for the group IU with the plugin repository's IU id; the first
			// repository that yields one decides localIDEIU.
			IQueryResult<IInstallableUnit> available = profile.available(
					this.getMomenticsPluginsIUQuery(pluginRepo.getIU()),
					new NullProgressMonitor());
			if (available.iterator().hasNext()) {
				localIDEIU = available.iterator().next();
				break;
			}
		}

		if (localIDEIU != null) {
			boolean needIDEUpdate = false;

			// find out if one of the SDK we are trying to update requires the
			// IDE plugins
			for (IInstallableUnit installingIU : installOrUpdateIus) {
				if (!needIDEUpdate) {
					Collection<IRequirement> requires = installingIU
							.getRequirements();
					if (requires != null && !requires.isEmpty()) {
						Iterator<IRequirement> requireIterator = requires.iterator();
						while (requireIterator.hasNext()) {
							IRequirement require = requireIterator.next();
							if (require instanceof IRequiredCapability) {
								IRequiredCapability requiredCapability = (IRequiredCapability )require;
								if (requiredCapability.getName().contains(localIDEIU.getId())) {
									if (! require.isMatch(localIDEIU)) {
										needIDEUpdate = true;
										break;
									}
								}
							}
						}
					}
				} else {
					break;
				}
			}

			if (needIDEUpdate) {
				SdkManagerCorePlugin.trace("SDKManager", "Updating the IDE");
				// The IDE update uses its own NullProgressMonitor with 1 tick, so it takes none of
				// the SDK budget; a failure here aborts before any SDK is installed.
				UpdateOperation updateOperation = new UpdateOperation(
						new ProvisioningSession(this.getProvisioningAgent()),
						Collections.singletonList(localIDEIU));
				IStatus updateIDEStatue = SdkManagerUtils
						.runProvisioningOperation(updateOperation,
								new NullProgressMonitor(), 1,
								"Momentics IDE Update Operation");
				if (!updateIDEStatue.isOK()) {
					result.add(updateIDEStatue);
					return false;
				}

				this.isIDEUpdated = true;
			}

		}

		SdkManagerCorePlugin.trace("SDKManager",
		"Running SDK install or update operation");
		IStatus operationStatus = SdkManagerUtils
				.runInstallOrUpdateProvisioningOperation(installOrUpdateIus,
						monitor, installOrUpdateTicks,
						"SDK Install or Update Operation");
		// An identity check against the shared status constant: SdkManagerUtils returns that exact
		// object when the combined operation also updated the IDE.
		if (operationStatus == SdkManagerUtils.IDE_UPDATED_OK_STATUS) {
			this.isIDEUpdated = true;
		}
		result.add(operationStatus);
		return operationStatus.isOK();
	}

	/**
	 * Matches only group IUs with exactly this id, because the two queries are joined with AND.
	 */
	private IQuery<IInstallableUnit> getMomenticsPluginsIUQuery(String pluginsIU) {
		return QueryUtil
				.createCompoundQuery(QueryUtil.createIUQuery(pluginsIU),
						QueryUtil.createIUGroupQuery(), true);
	}

	/**
	 * For each component to update, it takes the first profile IU that SdkManagerUtils says
	 * belongs to that component, and adds the artifacts of all the component's IUs. A component
	 * with no match in the profile adds nothing. A null profile result records an error in result
	 * and returns an empty list.
	 */
	private Collection<IInstallableUnit> buildIUsUpdateList(
			Collection<IInstallableSdkComponent> toUpdate,
			List<IArtifactKey> artifactKeys, SubMonitor monitor,
			MultiStatus result) {
		List<IInstallableUnit> iusToUpdate = new ArrayList<IInstallableUnit>();

		// 20% of assigned
		final int getProfileCompleteQueryTicks = 20; // get profile IU

		IQueryResult<IInstallableUnit> profileIUQueryResult = this
				.getProfileIUs(new SubProgressMonitor(monitor,
						getProfileCompleteQueryTicks));
		if (profileIUQueryResult == null) {
			result.add(new Status(IStatus.ERROR,
					"com.alrarix.tools.ide.sdk.manager.core",
					"Failed to resolve IUs from the P2 profile."));
			return iusToUpdate;
		}

		// each SDK to update gets its own pass over the profile IUs
		for (IInstallableSdkComponent sdk : toUpdate) {
			// A fresh iterator for each component, because the query result is walked once per
			// component to update.
			Iterator<IInstallableUnit> iterator = profileIUQueryResult.iterator();
			while (iterator.hasNext()) {
				IInstallableUnit iu = iterator.next();
				if (SdkManagerUtils.sdkContainsThisIuId(sdk, iu)) {
					/* SDK found lets get all the children IUs */
					iusToUpdate.add(iu);

					for (IInstallableUnit thisIU : sdk.getAllIUs()) {
						artifactKeys.addAll(thisIU.getArtifacts());
					}
					break;
				}
			}
		}

		return iusToUpdate;
	}

	/**
	 * Adds each component's group IUs to the install list, and queues the artifacts of all its IUs
	 * for later cache cleanup. With a catalogue loaded from p2, all IUs means every IU in that
	 * component's repository.
	 */
	private Collection<IInstallableUnit> buildIUsInstallList(
			Collection<IInstallableSdkComponent> toInstall,
			List<IArtifactKey> artifactKeys, SubMonitor monitor,
			MultiStatus result) {
		List<IInstallableUnit> iusToInstall = new ArrayList<IInstallableUnit>();

		for (IInstallableSdkComponent sdk : toInstall) {
			iusToInstall.addAll(sdk.getGroupIUs());
			for (IInstallableUnit iu : sdk.getAllIUs()) {
				artifactKeys.addAll(iu.getArtifacts());
			}
		}

		return iusToInstall;
	}

	/**
	 * Wraps runUpdate in an Eclipse Job with no project, so a switch uses the null project. A
	 * cancelled or failed run returns a status that is not OK, so the done listener sends nothing.
	 */
	public Job createUpdateJob(
			final Collection<IInstallableSdkComponent> toInstall,
			final Collection<IInstallableSdkComponent> toUpdate,
			final Collection<IInstallableSdkComponent> toUninstall,
			boolean switchSDK) {
		SdkManagerCorePlugin.trace("SDKManager", "Requested a update job");
		final boolean switchToSelectedSDK = switchSDK;

		Job updateJob = new Job("Update SDKs") {
			protected IStatus run(IProgressMonitor monitor) {
				return runUpdate(toInstall, toUpdate,
						toUninstall, switchToSelectedSDK, null, monitor);
			}
		};

		updateJob.addJobChangeListener(new JobChangeAdapter() {
			@Override
			public void done(IJobChangeEvent event) {
				// Sends INSTALL_COMPLETE straight to listeners after an OK result, apart from the
				// event runUpdate queued during the run.
				if (event.getResult().isOK()) {
					notifyListeners(new Event(
							EventType.INSTALL_COMPLETE, toInstall,
							toUninstall));
				}
			}
		});

		return updateJob;
	}

	/**
	 * An install matches only if it has a p2install app info whose detailedVersion parses, its
	 * name equals the component's name, and that version equals the component's version; an
	 * install without p2install info never matches.
	 */
	private boolean sdkHasMatchingInstall(IInstallableSdkComponent sdk, InstallData install) {
		ExtendedVersion version;
		AppInfo appInfo = install.getAppInfos().get("p2install");
		if (appInfo != null) {
			String detailedVersion = appInfo.getInfo().get("detailedVersion");
			version = ExtendedVersion.parseString(detailedVersion);
			if (install.getName().equals(sdk.getName()) && version != null && version.equals(sdk.getVersion())) {
				return true;
			}
		}

		return false;
	}

	@Override
	public void addListener(ISDKManagerListener listener) {
		this.listeners.add(listener);
	}

	@Override
	public void removeListener(ISDKManagerListener listener) {
		this.listeners.remove(listener);
	}

	@Override
	public Collection<IInstallableSdkComponent> getAvailableSDKs() {
		// A read-only view over the live list, so callers see later refreshes but cannot change
		// it.
		return Collections.unmodifiableCollection(this.sdkComponents);
	}

	/**
	 * Skips the call entirely, with no REFRESH_COMPLETE event, when a refresh or
	 * refreshInstalledSDKs is already running; the flag is cleared in finally so a thrown
	 * ProvisionException does not leave it set.
	 */
	@Override
	public void refresh(boolean force, IProgressMonitor parentMonitor)
			throws ProvisionException {
		synchronized (this) {
			if (this.refreshing) {
				return;
			}
			this.refreshing = true;
		}

		try {
			doRefresh(force, parentMonitor);
		} finally {
			synchronized (this) {
				this.refreshing = false;
			}
		}
	}

	/**
	 * Rebuilds the catalogue, unless force is false and the last full refresh is recent; then it
	 * only sends REFRESH_COMPLETE. Each descriptor repository is read from its metadata cache when
	 * one exists, otherwise loaded through p2 and queried for SDK group IUs. Plugin repositories
	 * are then loaded, the configuration reloaded and installed SDKs marked. REFRESH_COMPLETE is
	 * sent on every path that does not throw.
	 */
	private void doRefresh(boolean force, IProgressMonitor parentMonitor)
			throws ProvisionException {

		if (!force && this.hasRefreshedLately()) {
			parentMonitor.done();
			notifyListeners(new Event(EventType.REFRESH_COMPLETE));
			return;
		}
		SubMonitor monitor = SubMonitor.convert(parentMonitor,
				"Refreshing available SDKs", 100);

		// Each refresh with a non-null location builds a new descriptor, so changes to the update
		// location take effect on the next refresh.
		URI location = ISDKUpdateLocationProvider.IRegistry.INSTANCE.getLocation();
		if (location != null) {
			installDescriptor = new InstallDescriptor(location, this);
		}

		if (this.installDescriptor == null) {
			monitor.done();
			SdkManagerCorePlugin.error("Unable to load install descriptor", null);
			notifyListeners(new Event(EventType.REFRESH_COMPLETE));
			return;
		}

		SdkManagerCorePlugin.trace(NLS.bind("Using update site location {0}", location));

		Collection<PluginRepository> pluginRepositories = this.installDescriptor
				.getPluginRepositoryMap().values();
		// With 2 descriptor repositories and 1 plugin repository the budget is 30 + 200 + 100 =
		// 330 ticks. Each descriptor repository uses 100 of them, either all at once from the
		// cache or as 35 + 35 + 20 + 10 through p2.
		monitor = SubMonitor.convert(monitor, 30
				+ this.installDescriptor.getRepositories().size() * 100
				+ pluginRepositories.size() * 100);
		monitor.worked(20);
		// Cleared before any repository loads, so a refresh that fails partway leaves only what
		// loaded before the failure.
		this.sdkComponents.clear();
		this.availableUpdatedSdkComponents.clear();
		this.availableSdkStreams.clear();
		boolean repoLoadFailed = false;
		try {
			IMetadataRepositoryManager metaMan = this
					.getMetadataRepositoryManager();
			IArtifactRepositoryManager artMan = this
					.getArtifactRepositoryManager();
			if (metaMan != null && artMan != null) {
				for (SdkComponentRepository repo : this.installDescriptor
						.getRepositories()) {
					monitor.subTask(NLS.bind("Discovering {0}...",
							repo.getName()));
					try {
						Collection<DeferredIUFetchInstallableSDK> metadataCache = repo
								.getMetadataCache();

						// Cached entries are added as they are, with no p2 load; this path alone
						// fills availableSdkStreams.
						if (!metadataCache.isEmpty()) {
							SdkManagerCorePlugin.trace("Start repository load from metadata cache information");
							this.sdkComponents.addAll(metadataCache);
							this.availableSdkStreams.addAll(repo.getStreams());
							SdkManagerCorePlugin.trace("Finished metadata load");
							monitor.worked(100);
						} else {
							SdkManagerCorePlugin.trace("Start repository load from p2 information");
							IMetadataRepository localRepo = metaMan
									.loadRepository(URI.create(repo
											.getLocation()),
											new SubProgressMonitor(monitor, 35));
							artMan.loadRepository(URI.create(repo
									.getLocation()), new SubProgressMonitor(
											monitor, 35));
							SdkManagerCorePlugin.trace("Finished p2 load");
							IQueryResult<IInstallableUnit> query = localRepo
									.query(getSDKIUQuery(),
											new SubProgressMonitor(monitor, 20));
							Iterator<IInstallableUnit> iterator = query
									.iterator();
							while (iterator.hasNext()) {
								IInstallableUnit iu = iterator.next();
								InstallableSdkComponent sdk = this.parseIU(iu,
										repo.getName());
								if (sdk != null) {
									// Every component from this repository gets the full set of
									// IUs in the repository, which later supplies the artifact
									// keys for cache cleanup.
									sdk.setAllIUs(new ArrayList<IInstallableUnit>(localRepo.query(QueryUtil.createIUAnyQuery(), null).toUnmodifiableSet()));
									if (repo.getRecommended().contains(
											sdk.getVersion())) {
										sdk.setRecommended(true);
									}
									this.sdkComponents.add(sdk);
								}
							}

							monitor.worked(10);
						}
					} catch (Exception e) {
						SdkManagerCorePlugin.error(e);
						repoLoadFailed = true;
					}

				}
				Iterator<PluginRepository> pluginRepositoryIteratore = pluginRepositories
						.iterator();
				while (pluginRepositoryIteratore.hasNext()) {
					PluginRepository pluginRepository = pluginRepositoryIteratore
							.next();
					String pluginRepositoryFullPath = pluginRepository
							.getFullRepositoryPath();

					if (pluginRepositoryFullPath != null
							&& !pluginRepositoryFullPath.isEmpty()) {
						// Plugin repositories are only loaded into the p2 managers here;
						// installOrUpdateIus later decides which of them to keep.
						this.loadRepository(pluginRepositoryFullPath,
								new SubProgressMonitor(monitor, 10));
					}
				}
				monitor.worked(100 * pluginRepositories.size());
			} else {
				SdkManagerCorePlugin.error(
						"Unable to find metadata repository manager", null);
			}
		} catch (ProvisionException e) {
			SdkManagerCorePlugin.error("Error refreshing available SDKs", e);
			// A plugin repository load failure is rethrown, which skips the installed-SDK check
			// and the REFRESH_COMPLETE event; a cancellation is only logged, and the refresh goes
			// on.
			throw e;
		} catch (OperationCanceledException e) {
			SdkManagerCorePlugin.error("Error refreshing available SDKs", e);
		}

		try {
			QNXIdePlugin.getQnxConfig().reload();
		} catch (IOException e) {
			SdkManagerCorePlugin.error("Error reloading qconfig", e);
		}

		// Runs after the catalogue is rebuilt, because the installed SDKs are matched against the
		// catalogue's entries.
		this.doRefreshInstalledSDKs(new SubProgressMonitor(monitor, 10));
		monitor.done();
		if (!repoLoadFailed) {
			this.lastRefresh = System.currentTimeMillis();
		}
		notifyListeners(new Event(EventType.REFRESH_COMPLETE));
	}

	/**
	 * Selects the latest version of each group IU and keeps only those whose product-group
	 * property is one of six accepted values, by joining the two parts with AND. The six property
	 * queries are joined with OR. The same query serves both repository discovery and the profile
	 * lookup, so both see the same set of SDK kinds.
	 */
	public static IQuery<IInstallableUnit> getSDKIUQuery() {
		IQuery<IInstallableUnit> ndkQuery = QueryUtil.createIUPropertyQuery(
				"com.alrarix.tools.ide.sdk.manager.core.productGroupIuProperty",
				"bbndk");
		IQuery<IInstallableUnit> externalndkQuery = QueryUtil.createIUPropertyQuery(
				"com.alrarix.tools.ide.sdk.manager.core.productGroupIuProperty",
				"bbndkext");
		IQuery<IInstallableUnit> cascadesQuery = QueryUtil.createIUPropertyQuery(
				"com.alrarix.tools.ide.sdk.manager.core.productGroupIuProperty",
				"cascades");
		IQuery<IInstallableUnit> symbolsQuery = QueryUtil.createIUPropertyQuery(
				"com.alrarix.tools.ide.sdk.manager.core.productGroupIuProperty",
				"symbols");
		IQuery<IInstallableUnit> runtimeQuery = QueryUtil.createIUPropertyQuery(
				"com.alrarix.tools.ide.sdk.manager.core.productGroupIuProperty",
				"runtime");
		IQuery<IInstallableUnit> simulatorQuery = QueryUtil.createIUPropertyQuery(
				"com.alrarix.tools.ide.sdk.manager.core.productGroupIuProperty",
				"simulator");
		@SuppressWarnings("unchecked")
		List<IQuery<IInstallableUnit>> compoundQueries = (List<IQuery<IInstallableUnit>>) new ArrayList(
				3);
		compoundQueries.add(ndkQuery);
		compoundQueries.add(externalndkQuery);
		compoundQueries.add(cascadesQuery);
		compoundQueries.add(symbolsQuery);
		compoundQueries.add(runtimeQuery);
		compoundQueries.add(simulatorQuery);

		IQuery<IInstallableUnit> eitherQuery = QueryUtil.createCompoundQuery(
				compoundQueries, false);
		return QueryUtil.createCompoundQuery(
				QueryUtil.createLatestQuery(QueryUtil.createIUGroupQuery()),
				eitherQuery, true);
	}

	/**
	 * Calls each listener on the caller's thread; an exception from one listener stops delivery to
	 * the rest and reaches the caller.
	 */
	private void notifyListeners(Event event) {
		SdkManagerCorePlugin.trace("notifying listeners "
				+ this.listeners.size());
		for (ISDKManagerListener listener : this.listeners) {
			listener.handleEvent(event);
		}
	}

	/**
	 * Loads the location into both managers, taking 5 ticks of the given monitor for each; either
	 * may throw ProvisionException, which doRefresh rethrows.
	 */
	private void loadRepository(String repoFullPath, IProgressMonitor monitor)
			throws ProvisionException, OperationCanceledException {
		this.getMetadataRepositoryManager().loadRepository(
				URI.create(repoFullPath), new SubProgressMonitor(monitor, 5));
		this.getArtifactRepositoryManager().loadRepository(
				URI.create(repoFullPath), new SubProgressMonitor(monitor, 5));
	}

	/**
	 * Counts as removed when a manager does not know the repository at all; the result is false
	 * only when a manager knew it and failed to remove it.
	 */
	private boolean removeRepository(URI repo) {
		boolean removed = true;
		if (this.getMetadataRepositoryManager().contains(repo)) {
			removed = this.getMetadataRepositoryManager().removeRepository(repo);
		}
		if (this.getArtifactRepositoryManager().contains(repo)) {
			removed &= this.getArtifactRepositoryManager().removeRepository(
					repo);
		}
		return removed;
	}

	/**
	 * Turns an SDK group IU into a component, or returns null (with a warning or trace) if it
	 * lacks the product property or a parsable detailed version, or if its product maps to no
	 * known type. release is the repository name for catalogue entries and null for installed
	 * ones. The component's group IUs are just this IU.
	 */
	private InstallableSdkComponent parseIU(IInstallableUnit iu, String release) {
		SdkManagerCorePlugin.trace("parse iu " + iu.getId());
		String product = iu.getProperty(
				"com.alrarix.tools.ide.sdk.manager.core.productGroupIuProperty", null);
		String detailedVersion = iu.getProperty(
				"com.alrarix.tools.ide.sdk.manager.core.detailedVersionIuProperty", null);
		String maturity = iu.getProperty(
				"com.alrarix.tools.ide.sdk.manager.core.stream", null);

		if (product == null) {
			SdkManagerCorePlugin
			.warning(
					MessageFormat
					.format("SDK missing product property. Failed to load {0}",
							iu.getId()), null);
			return null;
		}

		ExtendedVersion version = ExtendedVersion.parseString(detailedVersion);
		if (version == null) {
			SdkManagerCorePlugin
			.warning(
					MessageFormat
					.format("SDK missing detailed version property. Failed to load {0}",
							iu.getId()), null);
			return null;
		}

		IInstallableSdkComponent.Type type = IInstallableSdkComponent.Type
				.fromSDKGroupUIProperty(product);

		// for SDKs which we don't expected, ignore them
		if (type == null) {
			SdkManagerCorePlugin.trace("Didn't add - Other - " + iu.getId()
					+ " - " + iu.getProperty("org.eclipse.equinox.p2.name", null));
			return null;
		} else {


			String name = iu.getProperty("org.eclipse.equinox.p2.name", null);
			// A display name that equals the name template with an empty argument, after trimming,
			// is rebuilt with the parsed detailed version filled into the template.
			if (name.trim().equals(NLS.bind(
					"BlackBerry 10 Native SDK {0}",
					"").trim())) {
				name = NLS.bind("BlackBerry 10 Native SDK {0}",
						version);
			}

			Version releaseVersion = iu.getVersion();
			InstallableSdkComponent sdk = new InstallableSdkComponent(
					name,
					release, type, version, releaseVersion, maturity);
			sdk.setGroupIUs(Collections.singletonList(iu));
			return sdk;
		}
	}

	/**
	 * True while less than 86400000 ms have passed since lastRefresh; with lastRefresh at 0 the
	 * difference is the whole current time, so this returns false.
	 */
	private boolean hasRefreshedLately() {
		long currentTime = System.currentTimeMillis();

		if (currentTime - this.lastRefresh >= 86400000) {
			return false;
		}
		return true;
	}

	@Override
	public String[] getAvailableReleases() {
		List<String> results = new ArrayList<String>();
		if (this.installDescriptor != null) {
			for (SdkComponentRepository repo : this.installDescriptor
					.getRepositories()) {
				results.add(repo.getName());
			}
		}
		return results.toArray(new String[results.size()]);
	}

	/**
	 * Returns null when no profile is available; callers turn that into an error status or a
	 * ProvisionException.
	 */
	private IQueryResult<IInstallableUnit> getProfileIUs(
			IProgressMonitor monitor) {
		IQueryResult<IInstallableUnit> query = null;

		IProfile profile = this.getProfile();
		if (profile != null) {
			IQuery<IInstallableUnit> sdkQuery = getSDKIUQuery();
			query = profile.available(sdkQuery, monitor);
		}
		return query;
	}

	/**
	 * Shares the refreshing flag with refresh, so it does nothing while a full refresh runs, and a
	 * full refresh does nothing while this runs.
	 */
	@Override
	public void refreshInstalledSDKs(IProgressMonitor monitor)
			throws ProvisionException {
		synchronized (this) {
			if (this.refreshing) {
				return;
			}
			this.refreshing = true;
		}

		try {
			doRefreshInstalledSDKs(monitor);
		} finally {
			synchronized (this) {
				this.refreshing = false;
			}
		}
	}

	/**
	 * Marks catalogue entries as installed from two sources. First come profile IUs, which match
	 * an entry by equal detailed version plus the same type or both API baselines; a newer release
	 * version on the entry flags an update. Then come config installs, which match API-baseline
	 * entries by version. Installed items that match nothing are appended, so every installed SDK
	 * appears in the catalogue.
	 */
	@SuppressWarnings("rawtypes")
	private void doRefreshInstalledSDKs(IProgressMonitor parentMonitor)
			throws ProvisionException {
		SubMonitor monitor = SubMonitor.convert(parentMonitor,
				"Checking for installed SDKs", 20);
		IQueryResult<IInstallableUnit> profileIUQueryResult = getProfileIUs(monitor);

		if (profileIUQueryResult == null) {
			throw new ProvisionException(
					SdkManagerCorePlugin
					.createError("Failed to resolve IUs from the P2 profile."));
		}
		InstallableSdkComponent installedSdk;
		Iterator<IInstallableUnit> it = profileIUQueryResult.iterator();
		while (it.hasNext()) {
			IInstallableUnit installedUnit = it.next();
			installedSdk = parseIU(installedUnit, null);
			if (installedSdk != null) {
				boolean match = false;

				Iterator iterator = this.sdkComponents.iterator();
				while (iterator.hasNext()) {
					InstallableSdkComponent availableSDK = (InstallableSdkComponent) iterator.next();
					if (availableSDK.getVersion().equals(
							installedSdk.getVersion())) {
						IInstallableSdkComponent.Type availableSdkType = availableSDK.getType();
						IInstallableSdkComponent.Type installedSdkType = installedSdk.getType();

						boolean bothApiBaselines = availableSdkType.isAPIBaseline()
								&& installedSdkType.isAPIBaseline();
						if (bothApiBaselines
								|| availableSdkType.equals(installedSdkType)) {
							match = true;
							availableSDK.setInstalled(true);
							availableSDK.setUninstallable(true);
							// Look for updates
							if (availableSDK.getReleaseVersion().compareTo(
									installedSdk.getReleaseVersion()) > 0) {
								availableSDK.setUpdateAvailable(true);
								this.availableUpdatedSdkComponents.add(
										availableSDK);
							}
							break;
						}
					}
				}

				// An installed profile SDK missing from the catalogue is appended as installed and
				// uninstallable, so getInstalledSDKs still reports it.
				if (!match) {
					installedSdk.setInstalled(true);
					installedSdk.setUninstallable(true);
					this.sdkComponents.add(installedSdk);
				}
			}
		}
		QnxConfig qnxConfig = QNXIdePlugin.getQnxConfig();
		if (qnxConfig != null) {
			List<InstallData> installs = qnxConfig.getInstalls();
			if (installs != null) {
				for (InstallData install : installs) {
					ExtendedVersion version = null;
					InstallableSdkComponent sdk;
					AppInfo appInfo = install.getAppInfos().get("p2install");
					if (appInfo != null) {
						String detailedVersion = appInfo.getInfo().get("detailedVersion");
						version = ExtendedVersion.parseString(detailedVersion);
						boolean found = false;
						Iterator iterator = this.sdkComponents.iterator();
						while (iterator.hasNext()) {
							InstallableSdkComponent availableSDK = (InstallableSdkComponent) iterator.next();
							// Config installs with p2install info count only against API-baseline
							// entries; when one matches, it is marked installed and no external
							// entry is made for it.
							if (availableSDK.getType().isAPIBaseline()
									&& availableSDK.getVersion().equals(version)) {
								availableSDK.setInstalled(true);
								found = true;
								break;
							}
						}
						if (found) {
							continue;
						}
					} else {
						// Installs without p2install info take their version from the install
						// itself; the parse result can be null, and it is stored as is.
						String customVersion = install.getVersion();
						version = ExtendedVersion.parseString(customVersion);
					}

					// Config installs that are not matched become EXTERNAL_NDK entries with
					// placeholder release data, marked installed but not uninstallable, so the
					// manager never offers to remove them.
					sdk = new InstallableSdkComponent(install.getName(), "unknown",
							Type.EXTERNAL_NDK, version, Version
							.create("1.0.0"), "Gold");
					sdk.setInstalled(true);
					sdk.setUninstallable(false);
					this.sdkComponents.add(sdk);
				}
			}
		}
		monitor.done();
	}

	/**
	 * Returns a new list, filtered by the installed flag at call time; later refreshes do not
	 * change it.
	 */
	public Collection<IInstallableSdkComponent> getInstalledSDKs() {
		List<IInstallableSdkComponent> installedSdks = new ArrayList<IInstallableSdkComponent>();
		for (IInstallableSdkComponent component : this.sdkComponents) {
			if (component.isInstalled()) {
				installedSdks.add(component);
			}
		}

		return installedSdks;
	}

	@Override
	public Collection<String> getAvailableSDKStreams() {
		// A read-only view over the live set, so it changes as refreshes clear and refill the
		// streams.
		return Collections.unmodifiableCollection(this.availableSdkStreams);
	}
	
	/**
	 * Compares four segments: the versions match when every segment is equal, or when the first
	 * three are equal and the qualifier delta is exactly -2. For example, two versions equal in
	 * all four segments return true, and a null argument always returns false.
	 */
	public static boolean doVersionsMatch(ExtendedVersion sdk, ExtendedVersion device) {
		if (sdk != null && device != null) {
			VersionDelta delta = sdk.compareTo(device, ExtendedVersion.getFullSegment(4));
			if (delta.doAllSegmentsMatch() || (delta.doSegmentsMatch(ExtendedVersion.getFullSegment(3))
					&& delta.getQualifierDelta() == -2)) {
				return true;
			}
		}
		return false;
	}
}
