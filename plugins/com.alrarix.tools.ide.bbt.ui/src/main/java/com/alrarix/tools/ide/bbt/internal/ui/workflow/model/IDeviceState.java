package com.alrarix.tools.ide.bbt.internal.ui.workflow.model;

import java.util.List;

import org.eclipse.debug.core.ILaunchMode;

/**
 * Interface used to verify the configuration for a given device and launch mode
 * combination. This interface is used both for the public property page
 * control, as well as for the launch toolbar and launch configuration
 * processing.
 * 
 */
public interface IDeviceState {

	/**
	 * DeviceStateManager registers itself as a listener on every state it creates.
	 */
	public interface IDeviceStateListener {

		/**
		 * Called to notify the listener that the device state has changed.
		 * 
		 * @param deviceState
		 *            The device that has a new state.
		 * @param delta
		 *            The mask that indicates the changed properties.
		 */
		void deviceStateChanged(IDeviceState deviceState, int delta);

		/**
		 * Called to notify the listener that the specified device state is
		 * about die / change.
		 * 
		 * This is used to prevent real time update of UI component which should
		 * be disabled before the state changes.
		 * 
		 * @param deviceState
		 *            The device whose state is about to change.
		 */
		void deviceStateChangePending(IDeviceState deviceState);

	}

	/** The type of connection used to communicate with the device. */
	public enum ConnectionType {
		UNKNOWN, // Unknown connection type
		USB, // USB connection
		WIFI, // Wi-Fi connection
		SIMULATOR; // Simulator or emulator

		@Override
		public String toString() {
			// UNKNOWN has no case and falls through to "Unknown", as would any constant added
			// later without a case.
			switch (this) {
			case USB:
				return "USB";
			case WIFI:
				return "Wi-Fi";
			case SIMULATOR:
				return "Simulator";
			}
			return "Unknown";
		}
	}

	/**
	 * Each flag is a separate bit, so several can share one delta mask, and bit 0x01 is unused.
	 * Example: a connection and a password change together give 0x02 | 0x04 = 0x06. Interface
	 * fields are implicitly public static final.
	 */
	public int CONNECTION_STATUS_CHANGED = 0x02;
	public int PASSWORD_STATUS_CHANGED = 0x04;
	public int DEVELOPMENT_MODE_CHANGED = 0x08;
	public int DEBUG_TOKEN_STATUS_CHANGED = 0x10;
	public int API_LEVEL_STATUS_CHANGED = 0x20;
	public int DEBUG_SYMBOL_STATUS_CHANGED = 0x40;

	/**
	 * All six flags combined give 0x7E, that is 126. Test a delta with (delta & FLAG) != 0 rather
	 * than equality, since one delta can carry several flags.
	 */
	public int ALL_CHANGED = CONNECTION_STATUS_CHANGED | PASSWORD_STATUS_CHANGED | DEVELOPMENT_MODE_CHANGED | DEBUG_TOKEN_STATUS_CHANGED
			| API_LEVEL_STATUS_CHANGED | DEBUG_SYMBOL_STATUS_CHANGED;

	/**
	 * Get TRUE if the device is defined in the workspace. A device defined in
	 * the workspace is one that is sourced from the workspace and stays there
	 * indefinitely.
	 * 
	 * @return TRUE if this device is defined in the workspace
	 */
	public boolean isInternal();

	/**
	 * Get TRUE if the selected device can be used for development. Otherwise it
	 * is most likely a device for testing a production build application.
	 * 
	 * @return FALSE if this device is used for production deployment.
	 */
	public boolean isDevelopmentDevice();

	/**
	 * Get the name of the device.
	 * 
	 * @return The name of the device.
	 */
	public String getDeviceName();

	/**
	 * Reset the connection state (to "not connected").
	 * 
	 * This method is useful when a connection error occurs which causes the
	 * improper display of the connection state. In most cases, this happens
	 * when a target has lost its network connection (Wi-Fi errors for example)
	 * while the debug session remains. If this occurs, calling
	 * resetConnectionState allows the connection state to be processed again.
	 */
	public void resetConnectionState();

	/**
	 * Get the state of the connection to the device.
	 * 
	 * @return Get the device connection state.
	 */
	public PropertyState getConnectionState();

	/**
	 * Get the connection type used to connect to the device. If the device is
	 * not connect, returns ConnectionType.UNKNOWN.
	 * 
	 * @return Return the connection type to the device.
	 */
	public ConnectionType getConnectionType();

	/**
	 * Connects the service to the currently configured launch target. If the
	 * current launch target is not a BBT device, then no attempt will be made
	 * to connect.
	 */
	public void connect(String password);

	/**
	 * Connect to the specified host.
	 * 
	 * @param hostname
	 *            The hostname to connect to.
	 */
	public void connect(String hostname, String password, String rimnetUsername, String rimnetPassword);

	/**
	 * Cancel the pending connection.
	 */
	public void cancelPendingConnection();

	/**
	 * Get the hostname of the connection object.
	 * 
	 * @return The hostname of the connection object
	 */
	public String getHostname();

	/**
	 * Determine if connection operations are conducted as root user.
	 * 
	 * @return TRUE when connection operations should be conducted as root user.
	 */
	public boolean getConnectAsRootUser();

	/**
	 * Determines if connection operations are conducted as root user.
	 * 
	 * @param connectAsRootUser
	 *            TRUE when connection operations should be conducted as root
	 *            user.
	 */
	public void setConnectAsRootUser(boolean connectAsRootUser);

	/**
	 * Get the address of the remote authentication server.
	 * 
	 * @return The address of the remote authentication server
	 */
	public String getRtasServer();

	/**
	 * Get the username to log on to the remote authentication server.
	 * 
	 * @return The username to log on to the remote authentication server
	 */
	public String getRimnetUsername();

	/**
	 * Get the password used for remote authentication.
	 * 
	 * @return The password used for remote authentication
	 */
	public String getRimnetPassword();

	/**
	 * Get the state of the password for the device.
	 * 
	 * @return The state of the password for the device.
	 */
	public PropertyState getPasswordState();

	/**
	 * Send the password to the connected device.
	 * 
	 * @param password
	 *            The password to use for unlocking the device
	 * @param storePassword
	 *            TRUE if the password used should be stored for later use.
	 */
	public void submitDevicePassword(String password, boolean storePassword);

	/**
	 * Get the API level of the project associated with the application.
	 * 
	 * @return The API level if available; "unknown" otherwise.
	 */
	public String getProjectApiVersionString();

	/**
	 * Get the API level currently running on the device.
	 * 
	 * @return The API string if available; "unknown" otherwise.
	 */
	public String getDeviceRuntimeVersionString();

	/**
	 * Get the API level as a displayable string.
	 * 
	 * @return The API level string
	 */
	public String getDeviceRuntimeVersionDisplayString();

	/**
	 * Get the state of the API level of the application, to what is running on
	 * the device.
	 * 
	 * @return The state of the API level of the application.
	 */
	public PropertyState getAPILevelState();

	/**
	 * Get the action to perform API/Runtime level mismatches.
	 * 
	 * @return The action that will take care of API/Runtime level mismatches.
	 */
	public IAction getAPILevelAction();

	/**
	 * Ignore API level mismatch as some APIs may not be required.
	 * 
	 * @param ignore
	 *            TRUE if API level mismatch should be ignored.
	 */
	public void ignoreAPILevelMismatch(boolean ignore);

	/**
	 * Get the state of the Debug Token.
	 * 
	 * @return The state of the Debug Token
	 */
	public PropertyState getDebugTokenState();

	/**
	 * Start the process to create a new debug token.
	 */
	public void createDebugToken();

	/**
	 * Start the process to import a new debug token.
	 */
	public void importDebugToken();

	/**
	 * Get the PropertyState for the debug symbols.
	 * 
	 * @return The PropertyState for the debug symbols.
	 */
	public PropertyState getDebugSymbolsState();

	/**
	 * Get the Action to handle the debug symbol calculations.
	 * 
	 * @param debugSymbol
	 *            The state of the debug symbols
	 * @return The Action that takes care of debug symbols.
	 */
	public IAction getDebugSymbolsAction(PropertyState debugSymbol);

	/**
	 * Ignore missing or out dated debug symbols.
	 * 
	 * @param ignore
	 *            TRUE to ignore missing debug symbols.
	 */
	public void ignoreMissingDebugSymbols(boolean ignore);

	/**
	 * Get a list of error indicators that should be reported for the
	 * indicated.launch mode
	 * 
	 * @param launchMode
	 *            The launch mode the list of errors is about
	 * 
	 * @return List of errors to report.
	 */
	public List<DeviceStatusType> getErrorList(ILaunchMode launchMode);

	/**
	 * Determines if unaddressed errors exist for this configuration.
	 * 
	 * @param launchMode
	 *            The launch mode to check for errors
	 * @return TRUE if errors exist
	 */
	public boolean hasErrors(ILaunchMode launchMode);

	/**
	 * Determines if the device is in a state where it can be launched using the
	 * specified launch mode.
	 * 
	 * @param launchMode
	 *            The launch mode the device validity should be checked against
	 * @return TRUE if the device state is valid with the specified launch mode.
	 */
	public boolean canLaunch(ILaunchMode launchMode);

	/**
	 * An action that resolves a device state problem.
	 */
	public interface IAction {
		public String getLabel();

		/**
		 * 
		 * @return TRUE if the action initializing the action to be ran results
		 *         in the cancellation of the active launch in progress.
		 */
		public boolean cancelLaunch();

		/**
		 * Run the action immediately.
		 */
		void run();
	}

	/**
	 * Add a listener for the device state
	 * 
	 * @param listener
	 *            The listener to add.
	 * @return TRUE if added successfully.
	 */
	public boolean addListener(IDeviceStateListener listener);

	/**
	 * Remove a listener for the device state
	 * 
	 * @param listener
	 *            The listener to remove.
	 * @return TRUE if removed successfully.
	 */
	public boolean removeListener(IDeviceStateListener listener);
}
