/*
 * Tracks whether one device connection is ready for launching the active project, as five
 * PropertyState values: connection, device password, API level, debug token and debug symbols.
 * connect and submitDevicePassword start Eclipse Jobs that test reachability with Deploy, save the
 * connection settings, validate the password by reading device info and then connect. The target
 * registry later reports the connection change through targetChanged, and a single-thread
 * scheduler then refreshes device info, from which the API level, token and symbol states are
 * derived. Registered IDeviceStateListeners get a pending call before a change and a changed call
 * with a bit mask after it. Platform listeners registered in the constructor stay attached until
 * setDisposed is called.
 */
package com.alrarix.tools.ide.bbt.internal.ui.workflow.model;

import com.google.common.base.Function;
import com.google.common.base.Predicate;
import com.google.common.collect.Collections2;
import com.alrarix.bbt.deploy.Deploy;
import com.alrarix.tools.bbt.core.deployment.BarDeployerTool;
import com.alrarix.tools.bbt.core.deployment.DeviceInfo;
import com.alrarix.tools.bbt.core.signing.IDebugToken;
import com.alrarix.tools.bbt.core.signing.IDebugTokenManager;
import com.alrarix.tools.bbt.core.targets.ITarget;
import com.alrarix.tools.bbt.core.targets.ITargetCredentials;
import com.alrarix.tools.bbt.core.targets.TargetType;
import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.credentials.TargetCredentials;
import com.alrarix.tools.bbt.internal.core.targets.CachedTargetDebugTokenProvider;
import com.alrarix.tools.bbt.internal.ui.preferences.SigningUIUtils;
import com.alrarix.tools.ide.bbt.debug.core.internal.BBTLaunchConfigurationDescriptor;
import com.alrarix.tools.ide.bbt.debug.core.internal.launch.BBTLaunchUtils;
import com.alrarix.tools.ide.bbt.internal.ui.BBTUIPlugin;
import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferenceChangeEvent;
import com.alrarix.tools.ide.bbt.target.core.BBTTargetPreferences;
import com.alrarix.tools.ide.bbt.target.core.IBBTTargetConstants;
import com.alrarix.tools.ide.bbt.target.core.IBBTTargetPreferenceListener;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetDescriptor;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetTargetProvider;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetUtil;
import com.alrarix.tools.ide.bbt.target.core.internal.RIMNETCredentialsProvider;
import com.alrarix.tools.ide.bbt.target.ui.internal.utils.BBTTargetUIUtil;
import com.alrarix.tools.ide.core.IInstallSelectionListener;
import com.alrarix.tools.ide.core.InstallSelectionEvent;
import com.alrarix.tools.ide.core.QNXIdePlugin;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;
import com.alrarix.tools.ide.sdk.manager.core.IInstallableSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManager;
import com.alrarix.tools.ide.sdk.manager.core.ISDKManagerListener;
import com.alrarix.tools.ide.sdk.manager.core.IVersionedSdkComponent;
import com.alrarix.tools.ide.sdk.manager.core.LegacyAPIBaselineAdapter;
import com.alrarix.tools.ide.sdk.manager.core.utils.SdkManagerUtils;
import com.alrarix.tools.ide.sdkmanager.ui.internal.SDKManagerDialog;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;
import com.alrarix.tools.ide.target.qconn.core.IQconnTargetConfigurationConstants;
import com.alrarix.tools.ide.target.qconn.internal.core.QconnTargetConfigurationWorkingCopy;
import com.alrarix.tools.ide.ui.QNXIdeUIPlugin;
import com.alrarix.tools.utils.ExtendedVersion;
import com.alrarix.tools.utils.VersionDelta;
import com.alrarix.tools.utils.ui.core.DisplayUtil;
import com.alrarix.tools.utils.ui.core.StatusInfo;

import java.io.IOException;
import java.net.NoRouteToHostException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.eclipse.core.resources.IProject;
import org.eclipse.core.resources.ResourcesPlugin;
import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.debug.core.ILaunchMode;
import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Shell;

/**
 * The PropertyState fields, versions, project, deviceInfo and isConnected are written by Jobs, the
 * scheduler thread, platform callbacks and UI calls, so updateLock guards them; the listener list
 * has its own monitor. Most notifications are sent while updateLock is held, so a listener
 * callback runs with that lock taken.
 */
public class DeviceState implements IDeviceState, ITargetRegistryListener
{
	private final ITargetConnection launchTargetConnection;
	private final ITarget iTarget;
	private IProject project;
	private DeviceInfo deviceInfo;
	/**
	 * Monitor for the shared state above. Java monitors are reentrant, so helpers such as
	 * resetInitialState and updateDebugSymbolsState can lock it again when called from code that
	 * already holds it.
	 */
	private final Object updateLock = new Object();
	private boolean isDisposed;

	/**
	 * Last connection status seen from launchTargetConnection; onConnectionStatusChange acts only
	 * when the live status differs from this value.
	 */
	private boolean isConnected = false;
	/**
	 * Milliseconds before the first property refresh when the connection is already up at
	 * construction; after a later status change the refresh is scheduled with no delay.
	 */
	private static final int UPDATE_DEVICE_PROPERTIES_DELAY = 1000;
	/**
	 * One worker thread, so queued property refreshes run one at a time in the order they were
	 * scheduled. setDisposed shuts it down.
	 */
	private final ScheduledThreadPoolExecutor scheduler = new ScheduledThreadPoolExecutor(1);
	/**
	 * Refresh task for the scheduler; it passes a NullProgressMonitor, so the device queries
	 * report no progress and cannot be cancelled.
	 */
	private Runnable updateDevicePropertiesTask = new Runnable() {

		@Override
		public void run()
		{
			updateDeviceProperties(new NullProgressMonitor());
		}
	};
	/**
	 * Read once at construction. It decides whether saveConnectionSetting writes the root, server
	 * and credential attributes, and it forces four-digit version display.
	 */
	private  boolean isInternal = QNXIdePlugin.isInternalBuild();
	/**
	 * Set only when a refresh returns device info; a failed refresh keeps the previous value.
	 */
	private boolean isDevelopmentDevice = false;
	/**
	 * Supplies the hostname on construction and reconnect, and it is the key for the runtime and
	 * debug-symbol checks.
	 */
	private BBTTargetDescriptor targetDescriptor;
	
	/**
	 * Handles two target preference keys. ignoreBaselineMismatch recomputes the API level state
	 * under the lock. debugWithSymbolsMismatch recomputes the symbol state, which takes the lock
	 * itself.
	 */
	private IBBTTargetPreferenceListener targetPreferenceListener = new IBBTTargetPreferenceListener()
	{
		public void preferenceChanged(BBTTargetPreferenceChangeEvent event)
		{
			if ("ignoreBaselineMismatch".equals(event.getPreferenceKey()))
			{
				synchronized (updateLock)
				{
					updateAPILevelState();
					notifyListeners(IDeviceState.API_LEVEL_STATUS_CHANGED);
				}
			}
			else if ("debugWithSymbolsMismatch".equals(event.getPreferenceKey()))
			{
				updateDebugSymbolsState(Status.OK_STATUS);
				notifyListeners(IDeviceState.DEBUG_SYMBOL_STATUS_CHANGED);
			}
		}
	};

	/**
	 * Package-private so classes in the same package can read it. This class assigns a new
	 * instance whenever a state changes and never edits one in place, so a getter's result stays a
	 * fixed snapshot.
	 */
	PropertyState connectionState = new PropertyState();
	/**
	 * Starts from the descriptor, is replaced by the address given to connect, and is reloaded
	 * from the descriptor when the connection comes up.
	 */
	private String hostname = "";
	/**
	 * Most recent connection Job started by connect; cancelPendingConnection cancels it.
	 */
	private Job connectionJob = null;
	/**
	 * The root flag and the rtas and rimnet values are written to the target configuration only
	 * when isInternal is true.
	 */
	private boolean connectAsRootUser;
	private String rtasServer;
	private String rimnetUsername;
	private String rimnetPassword;

	PropertyState passwordState = new PropertyState();
	/**
	 * Password used for device info queries. An empty string means none is known, and
	 * validatePassword then fails without contacting the device.
	 */
	private String password = "";
	/**
	 * Passed to PersistedTargetCredentialsProvider.setCredentials to decide whether the password
	 * is persisted.
	 */
	private boolean savePassword = false;
	private Job validatePasswordJob = null;

	/**
	 * Both versions are null while unknown, which makes updateAPILevelState report Unknown.
	 * updateAPILevelState can overwrite them with a legacy baseline version.
	 */
	private ExtendedVersion projectApiVersion = null;
	private ExtendedVersion deviceRuntimeVersion = null;
	PropertyState apiLevelState = new PropertyState();
	/**
	 * When the install selection of the tracked project changes, the project's API version is read
	 * again and the compatibility is recomputed. Projects are matched by reference identity.
	 */
	private IInstallSelectionListener apiLevelListener = new IInstallSelectionListener() {

		public void installSelectionChanged(InstallSelectionEvent event)
		{
			synchronized (updateLock)
			{
				if (project != null && event.getProject() == project)
				{
					projectApiVersion = ExtendedVersion.parseString(QNXIdePlugin.getQnxVersion(project));
					updateAPILevelState();
					notifyListeners(IDeviceState.API_LEVEL_STATUS_CHANGED);
				}
			}
		}
	};

	PropertyState debugTokenState = new PropertyState();
    /**
     * Listens on the core preference node for any key starting with "debugToken_" and recomputes
     * the token state only while connected with device info loaded.
     */
    protected IEclipsePreferences.IPreferenceChangeListener debugTokenListener = new IEclipsePreferences.IPreferenceChangeListener() {
		public void preferenceChange(IEclipsePreferences.PreferenceChangeEvent event)
		{
			if (event.getKey().startsWith("debugToken_"))
			{
				synchronized (updateLock)
				{
					// only notify listeners if we are connected
					if (isConnected && deviceInfo != null)
					{
						// updateDebugTokenState reads deviceInfo without a null check, so the
						// guard above is what keeps this call valid.
						updateDebugTokenState(null);
						notifyListeners(IDeviceState.DEBUG_TOKEN_STATUS_CHANGED);
					}
				}
			}
		}
    };
	
	PropertyState debugSymbolsState = new PropertyState();
	/**
	 * After an install completes, rechecks debug symbols once if at least one installed component
	 * is a runtime; the break sends a single notification even when several runtimes were
	 * installed.
	 */
	private ISDKManagerListener sdkInstallListener = new ISDKManagerListener()
	{
		@Override
		public void handleEvent(Event event)
		{
			if (event.getType() == EventType.INSTALL_COMPLETE)
			{
				// check if we installed a runtime
				for (IInstallableSdkComponent install : event.getComponentsInstalled())
				{
					if (install.getType().isRuntime())
					{
						updateDebugSymbolsState(Status.OK_STATUS);
						notifyListeners(IDeviceState.DEBUG_SYMBOL_STATUS_CHANGED);
	
						break;
					}
				}
			}
		};
	};

	/**
	 * Guarded by its own monitor. Being an ArrayList, it keeps duplicates: a listener added twice
	 * is notified twice, and removeListener drops one occurrence.
	 */
	private List<IDeviceStateListener> listeners = new ArrayList<IDeviceStateListener>();

	/**
	 * Package-private constructor. It reads the hostname and stored password, sets the initial
	 * connection states from the live status, and schedules a refresh after one second when
	 * already connected. It then registers every platform listener and reads the active launch
	 * configuration to find the project.
	 */
	DeviceState(ITargetConnection launchTargetConnection)
	{
		this.launchTargetConnection = launchTargetConnection;
		TargetCorePlugin.getDefault().getTargetRegistry().addRegistryListener(this);
		this.iTarget = BBTTargetTargetProvider.getGenericTarget(launchTargetConnection);
		// Assumes the connection uses a BBTTargetConfiguration with a BBTTargetDescriptor; any
		// other configuration fails here with ClassCastException.
		targetDescriptor = (BBTTargetDescriptor) ((BBTTargetConfiguration)launchTargetConnection.getTargetConfiguration()).getDescriptor();
		hostname = targetDescriptor.getHostname();
		password = getDevicePassword();
		// Default server, used until the four-argument connect supplies another.
		rtasServer = "10.65.140.21";
		isConnected = launchTargetConnection.isConnected();
		if (isConnected)
		{
			// An already connected target is taken as OK for connection and password without
			// validation. The other states keep their initial PropertyState until the scheduled
			// refresh sets them.
			connectionState = new PropertyState(PropertyState.OK, "OK", "");
			passwordState = new PropertyState(PropertyState.OK, "OK", "");
			scheduler.schedule(updateDevicePropertiesTask, UPDATE_DEVICE_PROPERTIES_DELAY, TimeUnit.MILLISECONDS);
		}
		else
		{
			connectionState = new PropertyState(PropertyState.INVALID, "Not connected", "The device is not connected.");
		}
		
		ISDKManager.INSTANCE.addListener(sdkInstallListener);
		QNXIdePlugin.getDefault().addInstallSelectionListener(apiLevelListener);
		IEclipsePreferences prefs = InstanceScope.INSTANCE.getNode("com.alrarix.tools.bbt.core");
		prefs.addPreferenceChangeListener(debugTokenListener);

    	BBTTargetPreferences.addListener(targetPreferenceListener);

		// Sets project and projectApiVersion and, when the project changes, the first API level
		// state.
		launchConfigurationChanged();
	}

	public boolean isDevelopmentDevice()
	{
		return isDevelopmentDevice;
	}
	
	public boolean isInternal()
	{
		return isInternal;
	}

	/**
	 * Only acts while disconnected. All five states go back to not connected or waiting, so the
	 * workflow can start over.
	 */
	public void resetConnectionState()
	{
		synchronized (updateLock)
		{
			if (!isConnected) 
				resetInitialState(null);
		}
	}

	public String getDeviceName()
	{
		return launchTargetConnection.getName();
	}
	
	/**
	 * Reports UNKNOWN until the connection state is OK. It then maps the target model's TargetType
	 * to ConnectionType by constant name, so valueOf throws IllegalArgumentException if
	 * ConnectionType lacks that name.
	 */
	public ConnectionType getConnectionType()
	{
		synchronized (updateLock)
		{
			if (!connectionState.isOk())
				return ConnectionType.UNKNOWN;
			TargetType targetType = BBTTargetTargetProvider.getTargetType(launchTargetConnection.getTargetModel());
			
			return ConnectionType.valueOf(targetType.name());
		}
	}

	public String getHostname()
	{
		return hostname;
	}

	public PropertyState getConnectionState()
	{
		synchronized (updateLock)
		{
			return connectionState;
		}
	}

	/**
	 * Does nothing once the connection is OK. Otherwise it sends the pending notification, records
	 * the address and marks the connection PENDING, then starts the Job. The Job locks updateLock
	 * itself, so it cannot apply results until this method returns.
	 */
	public void connect(String address)
	{
		synchronized (updateLock)
		{
			if (connectionState.isOk())
				return;
			notifyListenersOfChangePending();
			hostname = address;
			connectionState = new PropertyState(
					PropertyState.PENDING, "Connecting...", "Connection in progress...");
			onConnectionButtonPressed();
			notifyListeners(IDeviceState.CONNECTION_STATUS_CHANGED);
		}
	}

	/**
	 * Job.cancel stops a Job that has not started; a running Job is only signalled through its
	 * monitor. The state is set to not connected either way.
	 */
	public void cancelPendingConnection()
	{
		synchronized (updateLock)
		{
			if (connectionJob != null)
				connectionJob.cancel();
			connectionState = new PropertyState(PropertyState.INVALID, "Not connected", "The device is not connected.");
			notifyListeners(IDeviceState.CONNECTION_STATUS_CHANGED);
		}
	}

	ITargetConnection getTargetConnection()
	{
		return launchTargetConnection;
	}

	/**
	 * Compared first so listeners are told only about a real change; the flag is reported as a
	 * connection change because it is part of the connection settings.
	 */
	public void setConnectAsRootUser(boolean connectAsRootUser)
	{
		if (this.connectAsRootUser != connectAsRootUser)
		{
			this.connectAsRootUser = connectAsRootUser;
			notifyListeners(IDeviceState.CONNECTION_STATUS_CHANGED);
		}
	}

	public boolean getConnectAsRootUser()
	{
		return connectAsRootUser;
	}

	public String getRtasServer()
	{
		return rtasServer;
	}

	public String getRimnetUsername()
	{
		return rimnetUsername;
	}

	public String getRimnetPassword()
	{
		return rimnetPassword;
	}

	/**
	 * Same as the one-argument connect, but it also stores the server and credentials that
	 * saveConnectionSetting writes for internal builds.
	 */
	public void connect(String address, String rtasServer, String rimnetUser, String rimnetPassword)
	{
		synchronized (updateLock)
		{
			if (connectionState.isOk())
				return;
			notifyListenersOfChangePending();
			hostname = address;
			this.rtasServer = rtasServer;
			this.rimnetUsername = rimnetUser;
			this.rimnetPassword = rimnetPassword;
			connectionState = new PropertyState(
					PropertyState.PENDING, "Connecting...", "Connection in progress...");
			onConnectionButtonPressed();
			notifyListeners(IDeviceState.CONNECTION_STATUS_CHANGED);
		}
	}

	/**
	 * Job body, in order: test reachability and publish the result. On a non-FAIL result it saves
	 * the settings, logging a failure and continuing. If no password is needed it connects;
	 * otherwise it reloads the stored password, validates it and connects only on success. Called
	 * with updateLock held; schedule returns at once.
	 */
	private void onConnectionButtonPressed()
	{
		connectionJob = new Job("Test Connection Job")
		{
			@Override
			public IStatus run(IProgressMonitor monitor)
			{
				TestConnectionResult result = testConnection();
				updateConnectionState(result);
				if (result != TestConnectionResult.FAIL)
				{
					try {
						saveConnectionSetting();
					} catch (CoreException e) {
						BBTUIPlugin.error("", e);
					}
					// updateConnectionState has just set this: NOT_REQUIRED after OK, and
					// UNKNOWN_STATE after OK_AUTH.
					if (getPasswordState().isNotRequired())
					{
						updatePasswordState(Status.OK_STATUS);
						connectToTarget(monitor);
					}
					else
					{
						// Reloads the stored password, which replaces any value held in memory.
						password = getDevicePassword();
						if (validatePassword(monitor).isOK())
						{
							connectToTarget(monitor);
						}
					}
				}
				// The Job always ends with OK; failures are reported only through the
				// PropertyState fields.
				return Status.OK_STATUS;
			}
		};
		connectionJob.schedule();
	}

	/**
	 * Even on success the connection stays PENDING. It becomes OK only when the registry reports
	 * the target connected and onConnectionStatusChange runs.
	 */
	private void updateConnectionState(TestConnectionResult result)
	{
		synchronized (updateLock)
		{
			switch(result) {
			case OK:
				connectionState = new PropertyState(
						PropertyState.PENDING, "Connecting...", "Connection in progress...");
				passwordState = new PropertyState(
						PropertyState.NOT_REQUIRED, "Not required", "");
				break;
			case OK_AUTH:
				connectionState = new PropertyState(
						PropertyState.PENDING, "Connecting...", "Connection in progress...");
				passwordState = PropertyState.UNKNOWN_STATE;
				break;
			case FAIL:
				connectionState = new PropertyState(PropertyState.INVALID, "Not connected", "The device is not connected.");
				passwordState = new PropertyState(PropertyState.UNKNOWN, "Unknown", "");
				break;
			}
			notifyListeners(IDeviceState.CONNECTION_STATUS_CHANGED);
		}
	}

	/**
	 * Runs Deploy with the arguments "-test -device <hostname>". A normal return means OK. A
	 * LoginAuthException means the device answered but wants a password: OK_AUTH if attempts
	 * remain, FAIL once none remain. Network and I/O errors give FAIL without logging; any other
	 * exception is logged and also gives FAIL.
	 */
	private TestConnectionResult testConnection()
	{
		BBTUIPlugin.trace("test connection:" + hostname);
		List<String> command = new ArrayList<String>();
		command.add("-test");
		command.add("-device");
		command.add(hostname);
		Deploy deploy = new Deploy();
		BarDeployerTool.TestResult result;
		try {
			deploy.run(command.toArray(new String[command.size()]));
			result = BarDeployerTool.TestResult.OK;
		} catch (Deploy.LoginAuthException e) {
			if (e.getRemaining() > 0)
				result = BarDeployerTool.TestResult.OK_AUTH;
			else
				result = BarDeployerTool.TestResult.FAIL;
		} catch (NoRouteToHostException e) {
			result = BarDeployerTool.TestResult.FAIL;
		} catch (IOException e) {
			result = BarDeployerTool.TestResult.FAIL;
		} catch (Exception e) {
			BBTUIPlugin.error("", e);
			result = BarDeployerTool.TestResult.FAIL;
		}
		BBTUIPlugin.trace("test connection result:" + result);
		// Converts by constant name, which works because only OK, OK_AUTH and FAIL are assigned
		// and the local enum has the same names.
		return TestConnectionResult.valueOf(result.name());
	}

	/**
	 * Writes the settings to a working copy and saves it. The rtas values and credentials are
	 * written only for internal builds, and a save status that is not OK is thrown as
	 * CoreException.
	 */
	private void saveConnectionSetting() throws CoreException
	{
		BBTUIPlugin.trace("save hostname:" + hostname + ", connect as root:" + connectAsRootUser +
				", server:" + rtasServer + ", user:" + rimnetUsername);
		QconnTargetConfigurationWorkingCopy config = (QconnTargetConfigurationWorkingCopy) launchTargetConnection.getTargetConfiguration().getWorkingCopy();
		config.setAttribute(IQconnTargetConfigurationConstants.HOSTNAME, hostname);
		if (isInternal)
		{
			config.setAttribute(IBBTTargetConstants.ROOT, Boolean.toString(connectAsRootUser));
			config.setAttribute(IBBTTargetConstants.RTAS_SERVER, rtasServer);
			config.setAttribute(IBBTTargetConstants.RTAS_USER, rimnetUsername);
			RIMNETCredentialsProvider.INSTANCE.setCredentials((BBTTargetDescriptor)config.getDescriptor(), rimnetPassword);
		}
		config.setAttribute("com.alrarix.tools.ide.target.qconn.core.show_warning", Boolean.toString(false));
		IStatus status = config.save();
		if (!status.isOK())
			throw new CoreException(status);
	}
	
	/**
	 * Success means device info could be read with the current hostname and password; the info
	 * itself is discarded. On failure the CoreException's status is returned, so its message
	 * reaches the password state.
	 */
	private IStatus doValidatePassword(IProgressMonitor monitor)
	{
		IStatus status = Status.OK_STATUS;
		try
		{
			BBTTargetUtil.getDeviceInfo(hostname, password, monitor);
		}
		catch (CoreException e)
		{
			BBTUIPlugin.error("Failed to get device info.", e);
			status = e.getStatus();
		}
		return status;
	}

	/**
	 * Runs on the scheduler thread and tries getDeviceInfo up to three times with no pause. For
	 * example, two failures followed by a success make three calls and use the third result. If
	 * all three fail, the derived states become unknown.
	 */
	private void updateDeviceProperties(IProgressMonitor monitor)
	{
		DeviceInfo info = null;
		int repeatCount = 0;
		while ( info == null && repeatCount < 3)
		{
			repeatCount++;
			try
			{
				info = BBTTargetUtil.getDeviceInfo(hostname, password, monitor);
			}
			catch (CoreException e)
			{
				BBTUIPlugin.error("Failed to get device info.", e);
				info = null;
			}
			
		}
		// The device queries above run outside the lock so that getters are not blocked by network
		// calls; so does saving the info with the target (it waits for the workspace, whose
		// operations, a target project's removal, take this lock); only the results are applied under the lock.
		if (info != null)
			((BBTTargetConfiguration)launchTargetConnection.getTargetConfiguration()).setDeviceInfo(info);
		// Only the results are applied under the lock, and all listeners are then told about the
		// refreshed states in a single notification.
		synchronized (updateLock)
		{
			deviceInfo = info;
			if (deviceInfo != null)
			{
				isDevelopmentDevice = deviceInfo.getHardwareType() == DeviceInfo.DeviceHardwareType.DEVELOPMENT; 
		        // deviceRuntimeVersion must be set before the three updates below:
		        // updateAPILevelState compares against it, and updateDebugSymbolsState treats an
		        // empty runtime version string as unknown.
		        deviceRuntimeVersion = ExtendedVersion.parseString(deviceInfo.getOsVersion().toString());
	            updateAPILevelState();
	            updateDebugTokenState(null);
	            updateDebugSymbolsState(Status.OK_STATUS);
			}
			else
			{
			    apiLevelState = PropertyState.UNKNOWN_STATE;
			    debugTokenState = PropertyState.UNKNOWN_STATE;
			    debugSymbolsState =PropertyState.UNKNOWN_STATE;
			    deviceRuntimeVersion = null;
			}
			notifyListeners(120);
		}
	}

    /**
     * Ignores events that do not change isConnected. On connect it marks connection and password
     * OK, reloads the hostname and password, and schedules an immediate refresh unless disposed.
     * On disconnect it resets every state, using the status message as the error text.
     */
    private void onConnectionStatusChange(IStatus status)
	{
		synchronized (updateLock)
		{
			if (launchTargetConnection.isConnected() != isConnected)
			{
				isConnected = launchTargetConnection.isConnected();
				BBTUIPlugin.trace("Connection status is changed to:" + isConnected);
				if (isConnected)
				{
					connectionState = new PropertyState(PropertyState.OK, "OK", "");
					passwordState = new PropertyState(PropertyState.OK, "OK", "");
					notifyListeners(IDeviceState.CONNECTION_STATUS_CHANGED
							| IDeviceState.PASSWORD_STATUS_CHANGED);
					hostname = targetDescriptor.getHostname();
					password = getDevicePassword();
					// setDisposed sets isDisposed and shuts the scheduler down under the same
					// lock, so this check avoids scheduling on a stopped executor.
					if (!isDisposed)
						scheduler.schedule(updateDevicePropertiesTask, 0, TimeUnit.MILLISECONDS);
				}
				else
				{
					resetInitialState(status.getMessage());
				}
			}
		}
	}

	/**
	 * A null connectionError gives the default "The device is not connected." text. The three
	 * device-derived states show "Waiting for connection" until the next refresh.
	 */
	private void resetInitialState(String connectionError)
	{
		synchronized (updateLock)
		{
			connectionState = new PropertyState(PropertyState.INVALID, "Not connected",
					connectionError != null ? connectionError :  "The device is not connected.");
			passwordState = PropertyState.UNKNOWN_STATE;

			apiLevelState = new PropertyState(PropertyState.UNKNOWN, "Waiting for connection", "");
			debugTokenState = new PropertyState(PropertyState.UNKNOWN, "Waiting for connection", "");
			debugSymbolsState = new PropertyState(PropertyState.UNKNOWN, "Waiting for connection", "");
			deviceRuntimeVersion = null;

			notifyListeners(126);
		}
	}

	/**
	 * Returns the stored password for iTarget, or an empty string when there are no credentials or
	 * their password is empty.
	 */
	private String getDevicePassword()
	{
		String pw = "";
		ITargetCredentials credentials = PersistedTargetCredentialsProvider.getTargetCredentials(iTarget, false);
		if (credentials != null && !credentials.getPassword().isEmpty())
		{
			pw = credentials.getPassword();
		}
		return pw;
	}
	
	/**
	 * On success nothing changes here; the registry event through targetChanged moves the states
	 * to OK. A failure resets every state and shows the exception message as the connection error.
	 */
	private void connectToTarget(IProgressMonitor monitor)
	{
		try
		{
			BBTTargetUtil.connectToTarget(launchTargetConnection, monitor);
		}
		catch (CoreException e)
		{
			BBTUIPlugin.error("Failed to connect to target", e); //$NON-NLS-1$
			resetInitialState(e.getMessage());
		}
	}

	public PropertyState getPasswordState()
	{
		synchronized (updateLock)
		{
			return passwordState;
		}
	}

	/**
	 * Marks the password PENDING, stores the password and persistence choice, and starts the
	 * validation Job, with pending and changed notifications around the change.
	 */
	public void submitDevicePassword(String password, boolean savePassword)
	{
		synchronized (updateLock)
		{
			notifyListenersOfChangePending();
			passwordState = new PropertyState(
					PropertyState.PENDING, "", "Validating password...");
			this.password = password;
			this.savePassword = savePassword;
			onValidatePasswordButtonPressed();
			notifyListeners(IDeviceState.PASSWORD_STATUS_CHANGED);
		}
	}

	/**
	 * Job body: validate, and only on success persist the credentials and connect.
	 */
	private void onValidatePasswordButtonPressed()
	{
		validatePasswordJob = new Job("Validate Password Job")
		{
			@Override
			public IStatus run(IProgressMonitor monitor)
			{
				IStatus state = validatePassword(monitor);
				if (state.isOK())
				{
					savePassword();
					connectToTarget(monitor);
				}
				return Status.OK_STATUS;
			}
		};
		validatePasswordJob.schedule();
	}

	/**
	 * Publishes PENDING first, then checks the password outside the lock because
	 * doValidatePassword queries the device. The status is returned so callers decide whether to
	 * connect, after updatePasswordState has recorded it.
	 */
	private IStatus validatePassword(IProgressMonitor monitor)
	{
		BBTUIPlugin.trace("validate device password");

		synchronized (updateLock) {
			passwordState = new PropertyState(PropertyState.PENDING, "", "Validating password...");
			notifyListeners(IDeviceState.PASSWORD_STATUS_CHANGED);
		}
		IStatus status;
		if (password.isEmpty())
		{
			status = BBTUIPlugin.status(IStatus.ERROR,
					"A password is required to establish a connection. Please provide a new password.", null);
		}
		else
		{
			status = doValidatePassword(monitor);
		}

		BBTUIPlugin.trace("validate password result:" + status);
		updatePasswordState(status);
		return status;
	}
	
	/**
	 * Clears the persisted credentials before setting the new ones; the savePassword flag decides
	 * whether they are persisted.
	 */
	private void savePassword() { 
		BBTUIPlugin.trace("save device password, persist:" + savePassword);
		PersistedTargetCredentialsProvider.clearPersistedCredentials(iTarget);
		ITargetCredentials credentials = new TargetCredentials(password);
		PersistedTargetCredentialsProvider.setCredentials(iTarget, credentials,
				savePassword);
	}

	/**
	 * A failure whose message contains the exact, case-sensitive text "too many failed attempts"
	 * becomes WARNING; any other failure is INVALID. Both are labelled "Incorrect" and carry the
	 * status message.
	 */
	private void updatePasswordState(IStatus status)
	{
		synchronized (updateLock)
		{
			if (status.isOK())
			{
				passwordState = new PropertyState(PropertyState.OK, "OK", "");
			}
			else
			{
				String passwordErrorMessage = status.getMessage();
				if(passwordErrorMessage.indexOf("too many failed attempts") != -1)
				{
					passwordState = new PropertyState(PropertyState.WARNING, "Incorrect", passwordErrorMessage);
				}
				else
				{
					passwordState = new PropertyState(PropertyState.INVALID, "Incorrect", passwordErrorMessage);
				}
			}

			notifyListeners(IDeviceState.PASSWORD_STATUS_CHANGED);
		}
	}

	public String getProjectApiVersionString()
	{
		synchronized (updateLock)
		{
			return projectApiVersion == null ? "" : projectApiVersion.toString(getNumberOfDigitsToDisplay());
		}
	}

	/**
	 * The full version string, which updateDebugSymbolsState uses to tell whether the runtime is
	 * known; the display variant below may drop segments.
	 */
	public String getDeviceRuntimeVersionString()
	{
		synchronized (updateLock)
		{
			return deviceRuntimeVersion == null ? "" : deviceRuntimeVersion.toString();
		}
	}

	public String getDeviceRuntimeVersionDisplayString()
	{
		synchronized (updateLock)
		{
			return deviceRuntimeVersion == null ? "" : deviceRuntimeVersion.toString(getNumberOfDigitsToDisplay());
		}
	}

	public PropertyState getAPILevelState()
	{
		synchronized (updateLock)
		{
			return apiLevelState;
		}
	}
	
	/**
	 * Shows three segments by default and four in internal builds. It also shows four when the
	 * four-segment comparison reports newer and the first three segments match, because versions
	 * that differ only in the fourth segment would otherwise look identical.
	 */
	private int getNumberOfDigitsToDisplay()
	{
		int digits = 3;
		if( projectApiVersion != null && deviceRuntimeVersion != null)
		{
			VersionDelta delta= projectApiVersion.compareTo(deviceRuntimeVersion, ExtendedVersion.getFullSegment(4));
			if( isInternal() || (delta.isDeltaNewer() && delta.doSegmentsMatch(ExtendedVersion.getFullSegment(3))))
			{
				digits = 4;
			}
		}
		return digits;
	}
	
	/**
	 * Keeps installed SDKs that are API baselines and casts each one to IVersionedSdkComponent;
	 * Collections2 views are lazy, so the casts happen while SdkManagerUtils iterates. Returns
	 * that utility's match for the device runtime version, or null when either version is unknown.
	 */
	private IInstallableSdkComponent findCompatibleSDK() {
		if( projectApiVersion != null && deviceRuntimeVersion != null)
		{
			Collection<IInstallableSdkComponent> apiLevels = Collections2.filter(
					ISDKManager.INSTANCE.getInstalledSDKs(),
					new Predicate<IInstallableSdkComponent>() {
						public boolean apply(IInstallableSdkComponent sdk) {
							return sdk.getType().isAPIBaseline();
						}
					});	
			Collection<IVersionedSdkComponent> sdks = Collections2.transform(apiLevels, 
					new Function<IInstallableSdkComponent, IVersionedSdkComponent>() {
						public IVersionedSdkComponent apply(IInstallableSdkComponent from) {
							return (IVersionedSdkComponent)from;
						}
					});
			
			IInstallableSdkComponent suitableSDK = (IInstallableSdkComponent) SdkManagerUtils.findMatchingSdkManagerObject(
					sdks, deviceRuntimeVersion);
			return suitableSDK;
		}
		return null;
	}
	
	/**
	 * With a compatible installed SDK, the action switches the project to it and lets the launch
	 * continue. Otherwise it opens the SDK manager to download one, and cancelLaunch returns true.
	 */
	public IAction getAPILevelAction() { 
		final IInstallableSdkComponent compatibleSDK = findCompatibleSDK();
		if( compatibleSDK != null)
		{
			return new IAction() {
				public String getLabel() {
					return String.format("A compatible API level (%s) was found, use it?",
							compatibleSDK.getVersion().toString(getNumberOfDigitsToDisplay()));
				}

				public void run() {
					updateAPILevel(compatibleSDK);
				}

				public boolean cancelLaunch() {
					return false;
				}
			};
		}
		return new IAction() { 
			public String getLabel() {
				return "Download a compatible API level?";
			}

			public void run() {
				downloadNewAPILevel();
			}

			public boolean cancelLaunch() {
				return true;
			}
		};
	}

	public void ignoreAPILevelMismatch(boolean ignore)
	{
		BBTTargetPreferences.setIgnoreAPILevelMismatch(ignore);
	}

	/**
	 * Switches the install on a new thread and sets the state to PENDING at once. The PENDING
	 * state remains until updateAPILevelState runs again, for example from apiLevelListener.
	 */
	private void updateAPILevel(final IInstallableSdkComponent sdk)
	{
		new Thread(new Runnable()
		{
			public void run()
			{
				notifyListenersOfChangePending();
				// clean the project on SDK change without prompting
	    		IPreferenceStore store = QNXIdeUIPlugin.getDefault().getPreferenceStore();
	    		if(!store.getBoolean("sdkSelection.clean")) //$NON-NLS-1$
	    		{
					store.setValue("sdkSelection.clean", true); //$NON-NLS-1$
	    		}
	    		if(store.getBoolean("sdkSelection.promptToClean")) //$NON-NLS-1$
	    		{
					store.setValue("sdkSelection.promptToClean", false); //$NON-NLS-1$
	    		}

	    		// A project on the default install passes null, so the default selection is
	    		// changed instead of a project-specific one.
	    		boolean useProject = !QNXIdePlugin.isDefaultInstall(project);
	    		QNXIdePlugin.setCurrentInstall(useProject ? project : null, sdk.getName());
			}
		}).start();
		setAPILevelState(new PropertyState(PropertyState.PENDING, "Updating", "Updating API Level..."));

	}

	private void setAPILevelState(PropertyState apiLevelState)
	{
		synchronized (updateLock)
		{
			this.apiLevelState = apiLevelState;
			notifyListeners(IDeviceState.API_LEVEL_STATUS_CHANGED);
		}
	}

	/**
	 * Opens the SDK manager over the active shell, scoped to the project unless the project uses
	 * the default install.
	 */
	private void downloadNewAPILevel() {
		final Shell shell = DisplayUtil.getActiveShell();
		SDKManagerDialog dlg;
    	if(QNXIdePlugin.isDefaultInstall(project)) {
    		dlg = new SDKManagerDialog(shell, null);
    	}
    	else	
    	{
    		dlg = new SDKManagerDialog(shell, project);
    	}
    	dlg.open();
	} 

	/**
	 * Not synchronized itself, so callers must hold updateLock. Legacy baselines are mapped to
	 * their versions and written back into the fields. A project version greater than the device
	 * runtime version is IGNORED or INVALID depending on the preference; equal or lower is
	 * Compatible. For example, project 10.3 on runtime 10.2 is Incompatible.
	 */
	private void updateAPILevelState()
	{
		if( projectApiVersion == null || deviceRuntimeVersion == null)
		{
			apiLevelState = new PropertyState(PropertyState.UNKNOWN, "Unknown", "");
		}
		else
		{
			LegacyAPIBaselineAdapter.LegacyAPIBaselineDefinition legacyApiVersion = LegacyAPIBaselineAdapter.getAPIBaseline(projectApiVersion);
			if (legacyApiVersion != null)
				projectApiVersion = legacyApiVersion.getVersion();
			LegacyAPIBaselineAdapter.LegacyAPIBaselineDefinition legacyRuntimeVersion = LegacyAPIBaselineAdapter.getAPIBaseline(deviceRuntimeVersion);
			if (legacyRuntimeVersion != null)
				deviceRuntimeVersion = legacyRuntimeVersion.getVersion();
			
			if (projectApiVersion.compareTo(deviceRuntimeVersion) > 0)
			{
				if (BBTTargetPreferences.isIgnoreAPILevelMismatch())
				{
					apiLevelState = new PropertyState(PropertyState.IGNORED, "Incompatible",
							"The Project API level is greater than the device runtime version.",
							"Warning: API level check is currently turned off. You can turn it on from <a>BlackBerry->Targets</a> preference page.");
				}
				else
				{
					apiLevelState = new PropertyState(PropertyState.INVALID, "Incompatible",
							"The Project API level is greater than the device runtime version.",
							"You can downgrade the project API level or upgrade the device runtime version.");
				}
			}
			else
			{
				apiLevelState = new PropertyState(PropertyState.OK, "Compatible", "");
			}
		}
	}
	
	/**
	 * Clears project first, so an active configuration that is not a BBT one leaves project null
	 * without recomputing the API state. With no active target or target model it returns after
	 * the pending notification and sends no changed notification.
	 */
	void launchConfigurationChanged()
	{
		synchronized (updateLock)
		{
			IProject oldProject = project;
			project = null;
			ILaunchConfigurationDescriptor lcd = LaunchToolBarManager.getInstance()
					.getActiveLaunchConfiguration();
			if (lcd != null
					&& lcd instanceof BBTLaunchConfigurationDescriptor)
			{
				notifyListenersOfChangePending();
				BBTLaunchConfigurationDescriptor desc = (BBTLaunchConfigurationDescriptor) lcd;
				if (desc.getActiveLaunchTarget() == null || desc.getActiveLaunchTarget().getTargetModel() == null)
					return;
				String projectName = desc.getProjectName();
				project = ResourcesPlugin.getWorkspace()
						.getRoot().getProject(projectName);
				// The API state is recomputed and announced only when the project reference
				// differs from the previous one.
				if( project != oldProject)
				{
					if( project == null)
					{
						projectApiVersion = null;
					}
					else
					{
						projectApiVersion = ExtendedVersion.parseString(QNXIdePlugin.getQnxVersion(project));
					}
					updateAPILevelState();
					notifyListeners(IDeviceState.API_LEVEL_STATUS_CHANGED);
				}
			}
		}
	}

	public PropertyState getDebugTokenState()
	{
		synchronized (updateLock)
		{
			return debugTokenState;
		}
	}

	/**
	 * Requires device info to be loaded, because the PIN comes from deviceInfo. The state goes to
	 * PENDING while the token is created and uploaded; the callback recomputes the state.
	 */
	public void createDebugToken()
	{
		notifyListenersOfChangePending();
		setDebugTokenState(new PropertyState(PropertyState.PENDING, "Updating",
				"Create and upload debug token..."));
		SigningUIUtils.createAndUploadDebugTokenSilent(iTarget,
				deviceInfo.getDevicePIN(), new SigningUIUtils.CreateDebugTokenCallback()
				{
					@Override
					public void done(IStatus status, IDebugToken debugToken)
					{
						handleDebugTokenCallback(status);
					}
				});
	}

	public void importDebugToken()
	{
		notifyListenersOfChangePending();
		setDebugTokenState(new PropertyState(PropertyState.PENDING, "Updating",
				"Import and upload debug token..."));
		SigningUIUtils.importAndUploadDebugTokenSilent(iTarget,
				deviceInfo.getDevicePIN(), new SigningUIUtils.CreateDebugTokenCallback()
				{
					@Override
					public void done(IStatus status, IDebugToken debugToken)
					{
						handleDebugTokenCallback(status);
					}
				});
	}

	/**
	 * Compares references, so only a different instance triggers a notification.
	 */
	private void setDebugTokenState(PropertyState state)
	{
		synchronized (updateLock)
		{
			if (debugTokenState != state)
			{
				debugTokenState = state;
				notifyListeners(IDeviceState.DEBUG_TOKEN_STATUS_CHANGED);
			}
		}
	}

	/**
	 * A failed status supplies its message as the error text for the Required or Expired state.
	 */
	private void handleDebugTokenCallback(IStatus status)
	{
		synchronized (updateLock)
		{
			String errorMessage = null;
			if (!status.isOK())
			{
				errorMessage = status.getMessage();
			}
			updateDebugTokenState(errorMessage);
			notifyListeners(IDeviceState.DEBUG_TOKEN_STATUS_CHANGED);
		}
	}

	/**
	 * Callers must hold updateLock and have non-null deviceInfo. A token is not required when
	 * there is no PIN, the PIN is a development one, or the hardware is a development device or
	 * simulator. Otherwise a token from the cached provider gives OK. With no such token, the
	 * state is Required if no loaded token covers the PIN, and Expired if one does. A
	 * CoreException gives Unknown.
	 */
	private void updateDebugTokenState(String errorMessage)
	{
		if (deviceInfo.getDevicePIN() == null ||
				deviceInfo.getDevicePIN().isDevelopment() ||
				DeviceInfo.DeviceHardwareType.DEVELOPMENT.equals(deviceInfo.getHardwareType()) ||
				DeviceInfo.DeviceHardwareType.SIMULATOR.equals(deviceInfo.getHardwareType()))
		{
			debugTokenState = new PropertyState(PropertyState.NOT_REQUIRED, "Not required", "");
			return;
		}
		try
		{
			IDebugToken debugToken = new CachedTargetDebugTokenProvider().getDebugToken(iTarget,
					deviceInfo, new NullProgressMonitor());
			if (debugToken != null)
			{
				debugTokenState = new PropertyState(PropertyState.OK, "OK", "");
			}
			else if (getLoadedDebugToken() ==null)
			{
				debugTokenState = new PropertyState(PropertyState.INVALID, "Required",
						errorMessage == null ? "A debug token is required to install code on this device." : errorMessage);
			}
			else
			{
				debugTokenState = new PropertyState(PropertyState.WARNING, "Expired",
						errorMessage == null ? "The debug is expired, please create a new one." : errorMessage);
			}
		}
		catch (CoreException e)
		{
			BBTUIPlugin.error("Get debug token failed.", e);
			debugTokenState = new PropertyState(PropertyState.UNKNOWN, "Unknown", "");
		}
	}

/**
 * @return the first loaded debug token for deviceInfo if any, null otherwise.
 */
private IDebugToken getLoadedDebugToken()
{
	// Returns the first token from the manager that is in the LOADED state and lists this device's
	// PIN.
	for (IDebugToken tokenToVerify : IDebugTokenManager.INSTANCE.getDebugTokens())
	{
		if (tokenToVerify.getState() == IDebugToken.State.LOADED &&
				tokenToVerify.getPINs().contains(deviceInfo.getDevicePIN()))
			{
			return tokenToVerify;
			}
	}
	return null;
}
	
	public void setDebugSymbolsState(PropertyState state)
	{
		synchronized (updateLock)
		{
			debugSymbolsState = state;
			notifyListeners(IDeviceState.DEBUG_SYMBOL_STATUS_CHANGED);
		}
	}

	public PropertyState getDebugSymbolsState()
	{
		synchronized (updateLock)
		{
			return debugSymbolsState;
		}
	}

	/**
	 * The status argument is used only in the last Missing case, where a status that is neither OK
	 * nor CANCEL supplies its message. Example: a download Job that ends with an error shows that
	 * error, while a cancelled one shows the generic text. An empty runtime version gives unknown,
	 * a matching runtime gives OK, and the preference or a running download gives IGNORED or
	 * PENDING.
	 */
	private void updateDebugSymbolsState(IStatus status)
	{
		synchronized(updateLock)
		{
			if (getDeviceRuntimeVersionString().isEmpty())
			{
				debugSymbolsState = PropertyState.UNKNOWN_STATE;
			}
			else if (!BBTTargetUtil.hasMatchingRuntime(targetDescriptor))
			{
				if (BBTTargetPreferences.isDebugWithSymbolsMismatch())
				{
					debugSymbolsState = new PropertyState(PropertyState.IGNORED, "Missing",
							"Debug symbols are missing.",
							"Warning: debug symbols check is currently turned off. You can turn it on from <a>BlackBerry->Targets</a> preference page.");
		
				}
				else if (BBTTargetUIUtil.isDebugSymbolsDownloading(targetDescriptor)) {
					debugSymbolsState = new PropertyState(PropertyState.PENDING, "Updating",
							"Downloading and installing debug symbols");
		
				}
				else
				{
					if (status.isOK() || status.getSeverity() == IStatus.CANCEL) {
						debugSymbolsState = new PropertyState(PropertyState.INVALID, "Missing",
								"Debug symbols are missing.");
					}
					else {
						debugSymbolsState = new PropertyState(PropertyState.INVALID, "Missing",
								status.getMessage());
					}
				}
			}
			else
			{
				debugSymbolsState = new PropertyState(PropertyState.OK, "OK", "");
			}
		}
	}
	
	public void ignoreMissingDebugSymbols(boolean ignore)
	{
		BBTTargetPreferences.setDebugWithSymbolsMismatch(ignore);
	}

	public IAction getDebugSymbolsAction(PropertyState state)
	{
		return new IAction()
		{
			public String getLabel()
			{
				return "Download and install debug symbols";
			}

			public void run()
			{
				// A null Job means no download was started, and the state is left unchanged.
				Job downloadRuntimeJob = BBTTargetUIUtil.downloadMatchingDebugSymbols(targetDescriptor);
				if (downloadRuntimeJob != null) {
					downloadRuntimeJob.addJobChangeListener(new JobChangeAdapter() {
						@Override
						public void done(IJobChangeEvent event) {
							// Uses the Job's result so an error from the download becomes the
							// Missing message.
							updateDebugSymbolsState(event.getResult());
							notifyListeners(IDeviceState.DEBUG_SYMBOL_STATUS_CHANGED);
						}
					});
					downloadRuntimeJob.setUser(true); //show progress monitor
					downloadRuntimeJob.schedule();
					setDebugSymbolsState(new PropertyState(PropertyState.PENDING,
							"Updating", "Downloading and installing debug symbols."));
					notifyListeners(IDeviceState.DEBUG_SYMBOL_STATUS_CHANGED);
				}
			}
			
			public boolean cancelLaunch()
			{
				return false;
			}
		};
	}

	/**
	 * Lists every state that is not OK. It follows hasErrors exactly, so ignored API level and
	 * symbol states are still listed, while an unneeded password or token is not. Symbols count
	 * only for launch modes that need them.
	 */
	public List<DeviceStatusType> getErrorList(ILaunchMode launchMode)
	{
		synchronized (updateLock)
		{
			List<DeviceStatusType> errorList = new ArrayList<DeviceStatusType>();
			if (!connectionState.isOk())
			{
				errorList.add(DeviceStatusType.CONNECTION);
			}
			if (!passwordState.isNotRequired() && !passwordState.isOk())
			{
				errorList.add(DeviceStatusType.PASSWORD);
			}
			if (!apiLevelState.isOk())
			{
				errorList.add(DeviceStatusType.API_LEVEL);
			}
			if (!debugTokenState.isOk() && !debugTokenState.isNotRequired())
			{
				errorList.add(DeviceStatusType.DEBUG_TOKEN);
			}
			if (!debugSymbolsState.isOk() && BBTLaunchUtils.isDebugSymbolNeeded(launchMode))
			{
				errorList.add(DeviceStatusType.DEBUG_SYMBOLS);
			}
			
			return errorList;
		}
	}

	/**
	 * Stricter than plain OK checks in two places: ignored API level and debug symbol states are
	 * allowed. For example, with symbols Missing and a launch mode that does not need them, this
	 * still returns true.
	 */
	public boolean canLaunch(ILaunchMode launchMode) {
		if (!connectionState.isOk()) {
			return false;
		}
		if (!passwordState.isNotRequired() && !passwordState.isOk()) {
			return false;
		}
		if (!apiLevelState.isOk() && !apiLevelState.isIgnored()) {
			return false;
		}
		if (!debugTokenState.isOk() && !debugTokenState.isNotRequired()) {
			return false;
		}
		if (!debugSymbolsState.isOk() && !debugSymbolsState.isIgnored() && BBTLaunchUtils.isDebugSymbolNeeded(launchMode)) {
			return false;
		}

		return true;
	}

	/**
	 * Returns true exactly when getErrorList would return a non-empty list for the same mode,
	 * since both check the same five conditions.
	 */
	public boolean hasErrors(ILaunchMode launchMode) {
		if (!connectionState.isOk()) {
			return true;
		}
		if (!passwordState.isNotRequired() && !passwordState.isOk()) {
			return true;
		}
		if (!apiLevelState.isOk()) {
			return true;
		}
		if (!debugTokenState.isOk() && !debugTokenState.isNotRequired()) {
			return true;
		}
		if (!debugSymbolsState.isOk() && BBTLaunchUtils.isDebugSymbolNeeded(launchMode)) {
			return true;
		}
	
		return false;
	}

	/**
	 * Setting isDisposed under updateLock keeps onConnectionStatusChange from scheduling on the
	 * stopped scheduler.
	 */
	void setDisposed()
	{
		synchronized (updateLock)
		{
			isDisposed = true;
			// After this call no listener receives further notifications, and no registry, SDK,
			// install selection or preference event reaches this object.
			synchronized (listeners)
			{
				listeners.clear();
			}
			// Under the executor's default policy, delayed tasks queued before shutdown still run,
			// but the cleared list means they notify no one.
			scheduler.shutdown();
			TargetCorePlugin.getDefault().getTargetRegistry().removeRegistryListener(this);
			ISDKManager.INSTANCE.removeListener(sdkInstallListener);
			QNXIdePlugin.getDefault().removeInstallSelectionListener(apiLevelListener);
			InstanceScope.INSTANCE.getNode("com.alrarix.tools.bbt.core").removePreferenceChangeListener(debugTokenListener);
			BBTTargetPreferences.removeListener(targetPreferenceListener);
		}
	}

	public boolean isDisposed()
	{
		return isDisposed;
	}
	
	@Override
	public String toString() {
		return getDeviceName();
	}

	/**
	 * The registry reports every target; only this state's own connection, matched by identity, is
	 * handled.
	 */
	public void targetChanged(ITargetConnection connection) {
		if (connection == launchTargetConnection)
		{
			onConnectionStatusChange(connection.getConnectionStatus());
		}
	}

	public void targetAdded(ITargetConnection connection) {
		// nothing to do
	}

	public void targetRemoved(ITargetConnection connection) {
		// nothing to do
	}

	public void activeTargetChanged(ITargetConnection connection) {
		// nothing to do
	}

	public boolean addListener(IDeviceStateListener listener)
	{
		synchronized (listeners)
		{
			return listeners.add(listener);
		}
	}

	public boolean removeListener(IDeviceStateListener listener)
	{
		synchronized (listeners)
		{
			return listeners.remove(listener);
		}
	}

	/**
	 * Holds the listener monitor for the whole loop, and each exception is logged so one failing
	 * listener does not stop the rest. Callbacks must not add or remove listeners on the same
	 * thread: the monitor lets them in, and the for-each then fails with
	 * ConcurrentModificationException.
	 */
	private void notifyListenersOfChangePending()
	{
		synchronized (listeners)
		{
			for (IDeviceState.IDeviceStateListener listener : listeners)
			{
				try
				{
					listener.deviceStateChangePending(this);
				} catch (Exception e)
				{
					BBTUIPlugin.log(new StatusInfo(IStatus.ERROR, e.getMessage()));
				}
			}
		}
	}

	/**
	 * delta is a mask of IDeviceState flags, such as CONNECTION_STATUS_CHANGED |
	 * PASSWORD_STATUS_CHANGED after a reconnect; exceptions are handled as in the pending
	 * notification.
	 */
	private void notifyListeners(int delta)
	{
		synchronized (listeners)
		{
			for (IDeviceState.IDeviceStateListener listener : listeners)
			{
				try
				{
					listener.deviceStateChanged(this, delta);
				} catch (Exception e)
				{
					BBTUIPlugin.log(new StatusInfo(IStatus.ERROR, e.getMessage()));
				}
			}
		}
	}

	/**
	 * Local copy of the deploy tool's test results; testConnection converts by name, so the
	 * constant names must match.
	 */
	private enum TestConnectionResult
	{
		OK, OK_AUTH, FAIL;
	}
}
