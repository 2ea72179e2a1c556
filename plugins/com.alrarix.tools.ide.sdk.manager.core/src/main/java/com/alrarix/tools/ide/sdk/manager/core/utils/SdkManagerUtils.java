package com.alrarix.tools.ide.sdk.manager.core.utils;

import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.core.QnxConfig;
import com.alrarix.tools.ide.core.QnxConfig.AppInfo;
import com.alrarix.tools.ide.core.QnxConfig.InstallData;
import com.alrarix.tools.ide.sdk.manager.core.APIBaselineHelper.InstallableSDKWrapper;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.IVersionedSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.SdkManagerConstants;
import com.alrarix.tools.ide.sdk.manager.core.SdkManagerCorePlugin;
import com.alrarix.tools.ide.sdk.manager.core.internal.SDKManager;
import com.alrarix.tools.utils.ExtendedVersion;

import java.io.File;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.equinox.p2.core.IProvisioningAgent;
import org.eclipse.equinox.p2.core.ProvisionException;
import org.eclipse.equinox.p2.engine.IProfile;
import org.eclipse.equinox.p2.engine.IProfileRegistry;
import org.eclipse.equinox.p2.metadata.IInstallableUnit;
import org.eclipse.equinox.p2.operations.InstallOperation;
import org.eclipse.equinox.p2.operations.ProfileChangeOperation;
import org.eclipse.equinox.p2.operations.ProvisioningJob;
import org.eclipse.equinox.p2.operations.ProvisioningSession;
import org.eclipse.equinox.p2.planner.IPlanner;
import org.eclipse.equinox.p2.query.IQuery;
import org.eclipse.equinox.p2.query.QueryUtil;
import org.eclipse.equinox.p2.repository.artifact.IArtifactRepositoryManager;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepository;
import org.eclipse.equinox.p2.repository.metadata.IMetadataRepositoryManager;
import org.osgi.framework.Bundle;
import org.osgi.framework.BundleContext;
import org.osgi.framework.FrameworkUtil;
import org.osgi.framework.ServiceReference;

/**
 * Access to the p2 services of the running installation, and the helpers the SDK manager and
 * installer share. Each service getter returns null when the service is not available.
 */
public class SdkManagerUtils {

	/**
	 * Returned by runInstallOrUpdateProvisioningOperation when the plan also changed the IDE; callers
	 * compare by identity.
	 */
	public static final IStatus IDE_UPDATED_OK_STATUS = new Status(IStatus.OK, SdkManagerCorePlugin.PLUGIN_ID, "IDE updated"); //$NON-NLS-1$

	private static final int MAX_REDIRECTS = 5;

	private SdkManagerUtils() {
	}

	/**
	 * Returns the provisioning agent registered for the running installation.
	 */
	public static IProvisioningAgent getProvisioningAgent() {
		Bundle bundle = FrameworkUtil.getBundle(SdkManagerUtils.class);
		BundleContext context = bundle != null ? bundle.getBundleContext() : null;
		if (context == null) {
			return null;
		}
		ServiceReference<IProvisioningAgent> ref = context.getServiceReference(IProvisioningAgent.class);
		return (ref != null) ? context.getService(ref) : null;
	}

	/**
	 * Returns the profile of the running installation.
	 */
	public static IProfile getProfile() {
		IProvisioningAgent agent = getProvisioningAgent();
		IProfileRegistry registry = agent != null ? agent.getService(IProfileRegistry.class) : null;
		return registry != null ? registry.getProfile(IProfileRegistry.SELF) : null;
	}

	public static IPlanner getPlanner() {
		IProvisioningAgent agent = getProvisioningAgent();
		return agent != null ? agent.getService(IPlanner.class) : null;
	}

	public static IMetadataRepositoryManager getMetadataRepositoryManager() {
		IProvisioningAgent agent = getProvisioningAgent();
		return agent != null ? agent.getService(IMetadataRepositoryManager.class) : null;
	}

	public static IArtifactRepositoryManager getArtifactRepositoryManager() {
		IProvisioningAgent agent = getProvisioningAgent();
		return agent != null ? agent.getService(IArtifactRepositoryManager.class) : null;
	}

	/**
	 * Loads the repository at the given location into both managers and returns the IUs the query
	 * selects there, or null when the repository cannot be loaded.
	 */
	public static List<IInstallableUnit> getIUs(IQuery<IInstallableUnit> query, IMetadataRepositoryManager metaMan,
			IArtifactRepositoryManager artMan, String location) {
		try {
			URI uri = URI.create(location);
			IMetadataRepository repo = metaMan.loadRepository(uri, null);
			artMan.loadRepository(uri, null);
			return new ArrayList<IInstallableUnit>(repo.query(query, null).toUnmodifiableSet());
		} catch (ProvisionException e) {
			SdkManagerCorePlugin.error("Failed to load repository " + location, e); //$NON-NLS-1$
			return null;
		}
	}

	/**
	 * True when one of the component's group IUs has the id of the given IU.
	 */
	public static boolean sdkContainsThisIuId(IInstallableSdkComponent sdk, IInstallableUnit iu) {
		for (IInstallableUnit groupIU : sdk.getGroupIUs()) {
			if (groupIU.getId().equals(iu.getId())) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The folder an SDK artifact is extracted to: the folder the system property
	 * {@link SdkManagerConstants#SDK_INSTALL_DIR} names, else the touchpoint's target.
	 */
	public static String getSDKInstallDir(String target) {
		return System.getProperty(SdkManagerConstants.SDK_INSTALL_DIR, target);
	}

	/**
	 * The target folder of the configured install that matches the component by name and detailed
	 * version (an install without p2install info: its own version), or null when none matches.
	 */
	public static String getSdkTargetDir(IInstallableSdkComponent sdk) {
		InstallData install = findInstall(sdk);
		return install != null ? install.getTargetDir() : null;
	}

	/**
	 * The folder a managed simulator is installed in: simulator/&lt;version&gt; in the SDK install
	 * folder, which defaults to the installation folder of the IDE.
	 */
	public static File getSimulatorDir(IInstallableSdkComponent simulator) {
		String installFolder = Platform.getInstallLocation() != null ? Platform.getInstallLocation().getURL().getPath() : ""; //$NON-NLS-1$
		return new File(getSDKInstallDir(installFolder), "simulator" + File.separator + simulator.getVersion()); //$NON-NLS-1$
	}

	private static InstallData findInstall(IInstallableSdkComponent sdk) {
		QnxConfig config = QNXIdePlugin.getQnxConfig();
		List<InstallData> installs = config != null ? config.getInstalls() : null;
		if (installs != null) {
			for (InstallData install : installs) {
				AppInfo appInfo = install.getAppInfos().get(SdkManagerConstants.APPINFO);
				// without p2install info the install's own version stands, as the SDK manager takes it
				String version = appInfo != null ? appInfo.getInfo().get(SdkManagerConstants.PARM_DETAILEDVERSION) : install.getVersion();
				if (install.getName().equals(sdk.getName()) && sdk.getVersion() != null
						&& sdk.getVersion().equals(ExtendedVersion.parseString(version))) {
					return install;
				}
			}
		}
		return null;
	}

	/**
	 * Follows HTTP redirects and returns the final location; other schemes are returned as they
	 * are. Returns null when the site cannot be reached.
	 */
	public static URI handleURIRedirect(URI uri) {
		try {
			for (int i = 0; i < MAX_REDIRECTS && uri.getScheme() != null && uri.getScheme().startsWith("http"); i++) { //$NON-NLS-1$
				URLConnection connection = uri.toURL().openConnection();
				if (!(connection instanceof HttpURLConnection)) {
					break;
				}
				HttpURLConnection http = (HttpURLConnection) connection;
				http.setInstanceFollowRedirects(false);
				http.setRequestMethod("HEAD"); //$NON-NLS-1$
				int code = http.getResponseCode();
				String location = http.getHeaderField("Location"); //$NON-NLS-1$
				http.disconnect();
				if (code < 300 || code >= 400 || location == null) {
					break;
				}
				uri = uri.resolve(location);
			}
			return uri;
		} catch (IOException e) {
			return null;
		}
	}

	public static boolean isWindows() {
		return Platform.OS_WIN32.equals(Platform.getOS());
	}

	/**
	 * Sorts by version, newest first unless ascending.
	 */
	public static <T extends IVersionedSdkComponent> List<T> sortSDKList(Collection<T> sdks, final boolean ascending) {
		List<T> result = new ArrayList<T>(sdks);
		Collections.sort(result, new Comparator<T>() {
			@Override
			public int compare(T o1, T o2) {
				int order = o1.getVersion().compareTo(o2.getVersion());
				return ascending ? order : -order;
			}
		});
		return result;
	}

	/**
	 * The newest component whose version matches the given SDK or device version, or null.
	 */
	public static <T extends IVersionedSdkComponent> T findMatchingSdkManagerObject(Collection<T> sdks, ExtendedVersion version) {
		for (T sdk : sortSDKList(sdks, false)) {
			if (SDKManager.doVersionsMatch(sdk.getVersion(), version)) {
				return sdk;
			}
		}
		return null;
	}

	public static InstallableSDKWrapper findMatchingSDK(Collection<InstallableSDKWrapper> sdks, ExtendedVersion version) {
		return findMatchingSdkManagerObject(sdks, version);
	}

	/**
	 * The group IUs of the available components of the given type, by version. Refreshes the SDK
	 * manager first unless it did lately.
	 */
	public static Map<ExtendedVersion, List<IInstallableUnit>> getInstallingIUMap(IProgressMonitor monitor,
			IInstallableSdkComponent.Type type) throws CoreException {
		ISDKManager.INSTANCE.refresh(false, SubMonitor.convert(monitor));
		Map<ExtendedVersion, List<IInstallableUnit>> result = new HashMap<ExtendedVersion, List<IInstallableUnit>>();
		for (IInstallableSdkComponent sdk : ISDKManager.INSTANCE.getAvailableSDKs()) {
			if (sdk.getType() == type) {
				result.put(sdk.getVersion(), sdk.getGroupIUs());
			}
		}
		return result;
	}

	/**
	 * Installs the IUs, which updates those of which an older version is installed.
	 */
	public static IStatus runInstallOrUpdateProvisioningOperation(Collection<IInstallableUnit> ius, IProgressMonitor monitor,
			int ticks, String name) {
		InstallOperation operation = new InstallOperation(new ProvisioningSession(getProvisioningAgent()), ius);
		IStatus status = runProvisioningOperation(operation, monitor, ticks, name);
		if (status.isOK() && changesIDE(operation)) {
			return IDE_UPDATED_OK_STATUS;
		}
		return status;
	}

	/**
	 * Resolves the operation, then runs its provisioning job; half the ticks each.
	 */
	public static IStatus runProvisioningOperation(ProfileChangeOperation operation, IProgressMonitor monitor, int ticks,
			String name) {
		SubMonitor sub = SubMonitor.convert(monitor, name, ticks);
		IStatus status = operation.resolveModal(sub.newChild(ticks / 2));
		if (status.getSeverity() == IStatus.ERROR || status.getSeverity() == IStatus.CANCEL) {
			return status;
		}
		ProvisioningJob job = operation.getProvisioningJob(null);
		if (job == null) {
			// nothing to do, e.g. everything is installed already
			return status;
		}
		return job.runModal(sub.newChild(ticks - ticks / 2));
	}

	private static boolean changesIDE(ProfileChangeOperation operation) {
		if (operation.getProvisioningPlan() == null) {
			return false;
		}
		for (IInstallableUnit iu : operation.getProvisioningPlan().getAdditions().query(QueryUtil.createIUAnyQuery(), null)) {
			if (iu.getId().equals(SdkManagerConstants.IDE_EXTERNAL_GROUPIU_PROPERTY)
					|| iu.getId().equals(SdkManagerConstants.IDE_INTERNAL_GROUPIU_PROPERTY)) {
				return true;
			}
		}
		return false;
	}
}
