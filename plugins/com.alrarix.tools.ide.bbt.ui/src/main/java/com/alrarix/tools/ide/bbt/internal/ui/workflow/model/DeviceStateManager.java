package com.alrarix.tools.ide.bbt.internal.ui.workflow.model;

import com.alrarix.tools.ide.bbt.debug.core.internal.BBTLaunchConfigurationDescriptor;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.NotificationPopUp;
import com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration;
import com.alrarix.tools.ide.debug.core.ILaunchConfigurationDescriptor;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManager;
import com.alrarix.tools.ide.debug.core.LaunchToolBarManagerListenerAdapter;
import com.alrarix.tools.ide.debug.ui.controls.IHoverProvider;
import com.alrarix.tools.ide.debug.ui.internal.LaunchToolBar;
import com.alrarix.tools.ide.debug.ui.internal.TargetLabelProvider;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.ITargetRegistryListener;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.eclipse.debug.core.ILaunchMode;
import org.eclipse.swt.graphics.Image;

/**
 * The DeviceStateManager is a singleton that monitors the launch toolbar and
 * target registry, which enables it to track the launch configuration, modes
 * and target connections. For each BBT target connection an IDeviceState
 * instance is maintained (started in the DeviceStateManagerStarter class).
 * <p>
 * The DeviceStateManager is an IDeviceStateListener so that it may receive
 * events from the target connections. It refreshes the launch toolbar target
 * selector when the state of the active target changes.
 * 
 */
public final class DeviceStateManager extends LaunchToolBarManagerListenerAdapter implements ITargetRegistryListener,
		IDeviceState.IDeviceStateListener {

	// ------------------------------------------------------------------------
	// Private Singleton Holder
	// ------------------------------------------------------------------------

	private static class SingletonHolder {
		/**
		 * Built on the first call to getInstance; holder class initialization ensures the manager
		 * is created exactly once, even under concurrent first calls.
		 */
		private static final DeviceStateManager INSTANCE = new DeviceStateManager();
	}

	/**
	 * Get the singleton instance.
	 * 
	 * @return The DeviceStateManager singleton instance.
	 */
	public static DeviceStateManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	/**
	 * One state per connection, keyed by the connection's equals and hashCode. Static and guarded
	 * by deviceStatesLock.
	 */
	private static final Map<ITargetConnection, DeviceState> deviceStates = new HashMap<ITargetConnection, DeviceState>();

	private static final Object deviceStatesLock = new Object();

	/**
	 * Guards eventTimer only, so refresh scheduling never waits on deviceStatesLock.
	 */
	private Object eventLock = new Object();

	private Timer eventTimer;

	// ------------------------------------------------------------------------
	// Constructor
	// ------------------------------------------------------------------------

	/**
	 * Instantiate the DeviceStateManager instance.
	 */
	private DeviceStateManager() {
		// Listen for launch toolbar selection changes
		LaunchToolBarManager toolBarManager = LaunchToolBarManager.getInstance();
		// Listeners are registered before existing targets are read, so a target added in between
		// is still picked up through targetAdded. getDeviceState is idempotent, so a target seen
		// twice gets no second state.
		toolBarManager.addListener(this);

		// Listen for new targets to instantiate target state UI over time
		TargetCorePlugin.getDefault().getTargetRegistry().addRegistryListener(this);

		// Load target state here so it is initialized at startup, not while the
		// Launch toolbar is being initialized during startup.
		ITargetConnection[] targetConnections = TargetCorePlugin.getDefault().getTargetRegistry().getTargets();
		// Non-BBT targets get no state here, though getDeviceState may still create one later on
		// demand.
		for (ITargetConnection targetConnection : targetConnections) {
			// Only BBT targets are tracked
			if (targetConnection.getTargetConfiguration() instanceof BBTTargetConfiguration) {
				getDeviceState(targetConnection);
			}
		}

		// Refresh selectors
		refreshLaunchToolBarTargetSelector();
	}

	// ------------------------------------------------------------------------
	// Public methods
	// ------------------------------------------------------------------------

	/**
	 * Get the IDeviceState object for a specified target connection.
	 * 
	 * @param targetConnection
	 *            The target connection.
	 * @return IdeviceState The valid device state.
	 */
	public IDeviceState getDeviceState(ITargetConnection targetConnection) {
		// Lookup, creation, listener registration and insertion happen under one lock. Concurrent
		// callers for the same connection share one state, and the manager is added as its
		// listener exactly once.
		synchronized (deviceStatesLock) {
			DeviceState deviceState = deviceStates.get(targetConnection);
			if (deviceState == null) {
				deviceState = new DeviceState(targetConnection);
				deviceState.addListener(this);
				deviceStates.put(targetConnection, deviceState);
			}
			return deviceState;
		}
	}

	// ------------------------------------------------------------------------
	// LaunchToolBarManagerListenerAdapter methods
	// ------------------------------------------------------------------------

	@Override
	public void modeSelectionChanged(ILaunchMode launchMode) {
		onLaunchToolbarSelectionChange();
	}

	@Override
	public void configSelectionChanged(ILaunchConfigurationDescriptor launchConfiguration) {
		onLaunchToolbarSelectionChange();
	}

	@Override
	public void targetSelectionChanged(ITargetConnection launchTargetConnection) {
		onLaunchToolbarSelectionChange();
	}

	/**
	 * Propagate launch configuration changed to all device states and update
	 * user interface.
	 */
	private void onLaunchToolbarSelectionChange() {
		// With no active configuration, nothing is propagated and no refresh is scheduled.
		ILaunchConfigurationDescriptor activeLaunchConfig = LaunchToolBarManager.getInstance()
				.getActiveLaunchConfiguration();

		if (activeLaunchConfig != null) {
			// Propagate the launch configuration change to all device states
			synchronized (deviceStatesLock) {
				// Disposed states are skipped. Each state's launchConfigurationChanged runs while
				// deviceStatesLock is held.
				for (Map.Entry<ITargetConnection, DeviceState> entry : deviceStates.entrySet()) {
					DeviceState deviceState = entry.getValue();
					if (deviceState != null && !deviceState.isDisposed()) {
						deviceState.launchConfigurationChanged();
					}
				}
			}

			refreshLaunchToolBarTargetSelector();
		}
	}

	// ------------------------------------------------------------------------
	// IDeviceStateListener methods
	// ------------------------------------------------------------------------

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState.
	 * IDeviceStateListener
	 * #deviceStateChanged(com.alrarix.tools.ide.bbt.internal.ui.workflow
	 * .model.IDeviceState, int)
	 */
	public void deviceStateChanged(IDeviceState deviceState, int delta) {
		// Changed and pending notifications are handled the same way; the delta mask is not
		// inspected.
		deviceStateChangePending(deviceState);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState.
	 * IDeviceStateListener
	 * #deviceStateChangePending(com.alrarix.tools.ide.bbt.internal.ui.workflow
	 * .model.IDeviceState)
	 */
	public void deviceStateChangePending(IDeviceState deviceState) {
		// If the current device state for the active target launch changes,
		// update
		ILaunchConfigurationDescriptor activeLaunchConfig = LaunchToolBarManager.getInstance()
				.getActiveLaunchConfiguration();
		if (activeLaunchConfig != null) {
			ITargetConnection activeTargetConnection = activeLaunchConfig.getActiveLaunchTarget();
			if (activeTargetConnection != null) {
				// Precondition: deviceState is a DeviceState, or this cast throws
				// ClassCastException. Connections are compared by identity, not equals.
				if (((DeviceState) deviceState).getTargetConnection() == activeTargetConnection) {
					// Device state for active connection changed
					refreshLaunchToolBarTargetSelector();
				}
			}
		}
	}

	/**
	 * Refresh the LaunchTarget select so that state changes associated with the
	 * active target are updated.
	 */
	private void refreshLaunchToolBarTargetSelector() {
		// Timer is used to prevent a burst of API state updates from
		// overwhelming the UI controls.
		synchronized (eventLock) {
			// Cancelling the previous timer drops its pending refresh. A burst of requests less
			// than 200 ms apart therefore produces one refresh, 200 ms after the last request.
			if (eventTimer != null) {
				eventTimer.cancel();
				eventTimer = null;
			}

			// A fresh Timer, with its own thread, is needed for every request because a cancelled
			// Timer cannot schedule again.
			final Timer timer = new Timer();
			eventTimer = timer;

			eventTimer.schedule(new TimerTask() {
				// Runs on the timer thread, not the UI thread. The active configuration is read
				// again here because it may have changed during the delay.
				public void run() {
					timer.cancel();
					ILaunchConfigurationDescriptor config = LaunchToolBarManager.getInstance()
							.getActiveLaunchConfiguration();
					if (config != null) {
						if (config instanceof BBTLaunchConfigurationDescriptor) {
							// Force launch target selector to refresh to reflect
							// changes in target state.
							LaunchToolBar.getInstance().launchTargetChanged(config.getActiveLaunchTarget());
						}
					}
				}
			}, 200);
		}
	}

	// ------------------------------------------------------------------------
	// ITargetRegistryListener methods
	// ------------------------------------------------------------------------

	/*
	 * (non-Jsdoc)
	 * 
	 * @see com.alrarix.tools.ide.target.core.ITargetRegistryListener#
	 * activeTargetChanged(com.alrarix.tools.ide.target.core.ITargetConnection)
	 */
	@Override
	public void activeTargetChanged(ITargetConnection connection) {
		// For now do nothing
	}

	/*
	 * (non-Jsdoc)
	 * 
	 * @see
	 * com.alrarix.tools.ide.target.core.ITargetRegistryListener#targetAdded(com
	 * .qnx.tools.ide.target.core.ITargetConnection)
	 */
	@Override
	public void targetAdded(ITargetConnection connection) {
		// Same filter as at startup: only BBT targets are tracked.
		if (connection.getTargetConfiguration() instanceof com.alrarix.tools.ide.bbt.target.core.internal.BBTTargetConfiguration) {
			getDeviceState(connection);
		}
	}

	/*
	 * (non-Jsdoc)
	 * 
	 * @see
	 * com.alrarix.tools.ide.target.core.ITargetRegistryListener#targetChanged(
	 * com.alrarix.tools.ide.target.core.ITargetConnection)
	 */
	@Override
	public void targetChanged(ITargetConnection connection) {
	}

	/*
	 * (non-Jsdoc)
	 * 
	 * @see
	 * com.alrarix.tools.ide.target.core.ITargetRegistryListener#targetRemoved(
	 * com.alrarix.tools.ide.target.core.ITargetConnection)
	 */
	@Override
	public void targetRemoved(ITargetConnection connection) {
		DeviceState deviceState = null;

		synchronized (deviceStatesLock) {
			// Removal happens under the lock; disposal and listener removal happen outside it. A
			// later getDeviceState for this connection builds a fresh state.
			deviceState = deviceStates.remove(connection);
		}
		// The disposed check keeps a state from being disposed twice.
		if (deviceState != null && !deviceState.isDisposed()) {
			deviceState.setDisposed();
			deviceState.removeListener(this);
		}
	}

	// ------------------------------------------------------------------------
	// Inner classes
	// ------------------------------------------------------------------------

	/**
	 * Return the number of device models instantiated by the manager.
	 * 
	 * @return The number of device models created so far.
	 */
	public static int getNumberOfDevices() {
		// Counts the states currently held; removed targets are no longer counted.
		synchronized (deviceStatesLock) {
			return deviceStates.size();
		}
	}

	/**
	 * Extend the TargetLabelProvider so that the Launch Target Select can
	 * reflect device state.
	 * 
	 * 
	 */
	public static class DeviceStateTargetLabelProvider extends TargetLabelProvider {

		/*
		 * (non-Jsdoc)
		 * 
		 * @see
		 * com.alrarix.tools.ide.debug.ui.internal.TargetLabelProvider#getImage(java
		 * .lang.Object)
		 */
		@Override
		public Image getImage(Object element) {
			// With a BBT target and a BBT launch configuration active, the icon is a red X when
			// disconnected. When connected, it is a warning if there are errors for the active
			// mode, and green otherwise. Every other case falls back to the default image.
			if (element instanceof ITargetConnection) {
				ITargetConnection targetConnection = (ITargetConnection) element;
				if (!(targetConnection.getTargetConfiguration() instanceof BBTTargetConfiguration)) {
					return super.getImage(element);
				}

				ILaunchConfigurationDescriptor config = LaunchToolBarManager.getInstance()
						.getActiveLaunchConfiguration();
				if (config != null) {
					if (config instanceof BBTLaunchConfigurationDescriptor) {
						if (targetConnection.isConnected()) {
							// Creates a state on demand if the target has none yet.
							IDeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(targetConnection);
							if (deviceState.hasErrors(config.getActiveLaunchMode())) {
								return warningIcon;
							}

							return greenIcon;
						}

						return redXIcon;
					}
				}
			}
			return super.getImage(element);
		}
	};

	/**
	 * The Notifier provides the hover notification popup. Installed by the User
	 * Interface construction.
	 * 
	 */
	public static class Notifier implements IHoverProvider {

		private NotificationPopUp popUp = new NotificationPopUp();

		/*
		 * (non-Jsdoc)
		 * 
		 * @see
		 * com.alrarix.tools.ide.debug.ui.controls.IHoverProvider#displayHover(java
		 * .lang.Object)
		 */
		public boolean displayHover(Object element) {

			// Only one popup at a time; while one is active, further hovers return false.
			if (element instanceof ITargetConnection && !popUp.isActive()) {
				ITargetConnection connection = (ITargetConnection) element;
				DeviceState deviceState;
				synchronized (deviceStatesLock) {
					// A plain lookup, unlike getImage: a connection without a state shows no hover
					// instead of getting a new state.
					deviceState = deviceStates.get(connection);
				}
				if (deviceState != null) {
					// Fetch launch configuration
					ILaunchConfigurationDescriptor config = LaunchToolBarManager.getInstance()
							.getActiveLaunchConfiguration();
					if (config != null) {
						if (config instanceof BBTLaunchConfigurationDescriptor) {
							ILaunchMode activeLaunchMode = config.getActiveLaunchMode();
							if (activeLaunchMode != null) {
								return popUp.show(deviceState, activeLaunchMode);
							}
						}
					}
				}
			}
			return false;
		}

		/*
		 * (non-Jsdoc)
		 * 
		 * @see
		 * com.alrarix.tools.ide.debug.ui.controls.IHoverProvider#dismissHover(
		 * boolean)
		 */
		public void dismissHover(boolean immediate) {
			// A non-immediate dismiss leaves the popup open.
			if (immediate) {
				popUp.hide();
			}
		}
	}
}
