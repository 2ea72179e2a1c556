/*
 * Keeps the set of build targets in a map keyed by target id, mirrors it into the Eclipse
 * instance-scope preference node under index-suffixed keys, and tracks one default target. The
 * constructor reads the stored targets, and every add, remove or change rewrites the whole indexed
 * list so the stored indices run from 0 with no gaps. The manager registers itself as a listener
 * on each BaseTarget it holds, so an edit to a target triggers a save and is forwarded to the
 * manager's own listeners. Default-target changes are stored under a separate key and announced
 * through defaultTargetChanged.
 */
package com.alrarix.tools.bbt.internal.core.targets.impl;

import com.alrarix.tools.bbt.core.targets.credentials.PersistedTargetCredentialsProvider;
import com.alrarix.tools.bbt.core.targets.impl.BaseTarget;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTarget;
import com.alrarix.tools.bbt.core.targets.impl.IBaseTargetManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.osgi.service.prefs.BackingStoreException;

public class BaseTargetManager implements IBaseTargetManager, BaseTarget.Listener {
	/**
	 * Keyed by each target's id; HashMap iteration order decides both the saved index order and
	 * which target becomes the fallback default.
	 */
	private final Map<String, IBaseTarget> targetSettings;
	private IBaseTarget defaultTarget;
	private static final String QNX_TARGET_UNIQUE_ID_PREFERENCE_PREFIX = "qnxTargetUniqueID_"; //$NON-NLS-1$
	private static final String QNX_TARGET_NAME_PREFERENCE_PRFIX = "qnxTargetName_"; //$NON-NLS-1$
	private static final String QNX_TARGET_HOSTNAME_PREFERENCE_PREFIX = "qnxTargetHostname_"; //$NON-NLS-1$

	private static final String QNX_TARGET_DEBUGHOSTNAME_PREFERENCE_PREFIX = "qnxTargetDebugHostname_"; //$NON-NLS-1$

	private static final String QNX_TARGET_DEFAULT_TARGET_PREFERENCE = "qnxDefaultTarget"; //$NON-NLS-1$
	/**
	 * Copy-on-write so a listener can add or remove listeners while being notified without
	 * disturbing the loop in progress.
	 */
	private final CopyOnWriteArrayList<IBaseTargetManager.Listener> listeners;

	public BaseTargetManager() {
		listeners = new CopyOnWriteArrayList<IBaseTargetManager.Listener>();

		targetSettings = new HashMap<String, IBaseTarget>();
		defaultTarget = null;

		// Runs last because loading fills targetSettings and may set defaultTarget, so both must
		// already be initialised.
		loadSettings();
	}

	protected void loadSettings() {
		IEclipsePreferences instanceScope = new InstanceScope().getNode("com.alrarix.tools.bbt.core"); //$NON-NLS-1$
		// Reads index 0, 1, 2 and so on, stopping at the first index whose id is missing or empty,
		// so a gap ends the list even if later indices hold data.
		for (int index = 0; true; index++) {
			String uniqueID = instanceScope.get(QNX_TARGET_UNIQUE_ID_PREFERENCE_PREFIX + index, ""); //$NON-NLS-1$
			if (uniqueID.length() == 0) {
				break;
			}
			String name = instanceScope.get(QNX_TARGET_NAME_PREFERENCE_PRFIX + index, ""); //$NON-NLS-1$
			String hostname = instanceScope.get(QNX_TARGET_HOSTNAME_PREFERENCE_PREFIX + index, ""); //$NON-NLS-1$
			// Null rather than empty when absent, matching saveTargetSettings, which removes this
			// key when the target uses the default debug hostname.
			String debugHostname = instanceScope.get(QNX_TARGET_DEBUGHOSTNAME_PREFERENCE_PREFIX + index, null);

			BaseTarget theTarget = new BaseTarget(name, hostname, debugHostname, uniqueID);
			theTarget.addListener(this);
			targetSettings.put(uniqueID, theTarget);
		}
		String defaultTargetID = instanceScope.get(QNX_TARGET_DEFAULT_TARGET_PREFERENCE, null);
		// The fallback is whichever id HashMap iteration yields first, not stored index 0; a
		// stored id that names no loaded target leaves defaultTarget null.
		if (defaultTargetID == null && !targetSettings.isEmpty()) {
			// if no default is specified, use the first one
			defaultTargetID = targetSettings.keySet().iterator().next();
		}
		if (defaultTargetID != null) {
			defaultTarget = targetSettings.get(defaultTargetID);
		}
	}

	protected void saveTargetSettings() {
		IEclipsePreferences instanceScope = new InstanceScope().getNode("com.alrarix.tools.bbt.core"); //$NON-NLS-1$
		int index = 0;
		for (IBaseTarget theTarget : targetSettings.values()) {
			instanceScope.put(QNX_TARGET_UNIQUE_ID_PREFERENCE_PREFIX + index, theTarget.getId());
			instanceScope.put(QNX_TARGET_NAME_PREFERENCE_PRFIX + index, theTarget.getName());
			instanceScope.put(QNX_TARGET_HOSTNAME_PREFERENCE_PREFIX + index, theTarget.getHostname());
			if (theTarget.useDefaultDebugHostname()) {
				instanceScope.remove(QNX_TARGET_DEBUGHOSTNAME_PREFERENCE_PREFIX + index);
			} else {
				instanceScope.put(QNX_TARGET_DEBUGHOSTNAME_PREFERENCE_PREFIX + index, theTarget.getDebugHostname(null));
			}
			index += 1;
		}
		// Clears entries left by a longer earlier list: with three targets stored and two now,
		// indices 0 and 1 were rewritten above, so this removes index 2 and stops at index 3,
		// whose id is empty.
		for (; instanceScope.get(QNX_TARGET_UNIQUE_ID_PREFERENCE_PREFIX + index, "").length() != 0; index += 1) { //$NON-NLS-1$
			instanceScope.remove(QNX_TARGET_NAME_PREFERENCE_PRFIX + index);
			instanceScope.remove(QNX_TARGET_UNIQUE_ID_PREFERENCE_PREFIX + index);
			instanceScope.remove(QNX_TARGET_HOSTNAME_PREFERENCE_PREFIX + index);
			instanceScope.remove(QNX_TARGET_DEBUGHOSTNAME_PREFERENCE_PREFIX + index);
		}
		try {
			instanceScope.flush();
		} catch (BackingStoreException e) {
		}
	}

	protected void saveDefaultTargetSettings() {
		IEclipsePreferences instanceScope = new InstanceScope().getNode("com.alrarix.tools.bbt.core"); //$NON-NLS-1$
		if (defaultTarget != null) {
			instanceScope.put(QNX_TARGET_DEFAULT_TARGET_PREFERENCE, defaultTarget.getId());
		} else {
			instanceScope.remove(QNX_TARGET_DEFAULT_TARGET_PREFERENCE);
		}
		try {
			instanceScope.flush();
		} catch (BackingStoreException e) {
		}
	}

	@Override
	public Collection<IBaseTarget> getTargets() {
		return (Collections.unmodifiableCollection(targetSettings.values()));
	}

	@Override
	public IBaseTarget addTarget(String name, String hostname) {
		return (addTarget(name, hostname, null));
	}

	@Override
	public IBaseTarget addTarget(String name, String hostname, String debugHostname) {
		return (addTarget(name, hostname, debugHostname, null));
	}

	@Override
	public IBaseTarget addTarget(String name, String hostname, String debugHostname, String uniqueID) {
		// A null id selects the constructor that takes no id; an entry already held under the same
		// id is replaced in the map.
		BaseTarget result = (uniqueID == null) ? new BaseTarget(name, hostname, debugHostname) : new BaseTarget(name, hostname, debugHostname, uniqueID);
		targetSettings.put(result.getId(), result);
		result.addListener(this);
		saveTargetSettings();
		for (IBaseTargetManager.Listener listener : listeners) {
			listener.targetAdded(result);
		}
		// Only a target added to an empty manager becomes default, and listeners hear targetAdded
		// before defaultTargetChanged.
		if (targetSettings.size() == 1) {
			setDefaultTarget(result);
		}
		return (result);
	}

	@Override
	public void removeTarget(IBaseTarget target) {
		// Runs before the membership check, so stored credentials are cleared even for a target
		// this manager does not hold.
		PersistedTargetCredentialsProvider.clearPersistedCredentials(target);
		if (targetSettings.remove(target.getId()) != null) {
			if (target instanceof BaseTarget) {
				((BaseTarget) target).removeListener(this);
			}
			saveTargetSettings();
			if (target == defaultTarget) {
				// An arbitrary remaining target takes over, or null when none are left; this event
				// fires before targetRemoved.
				setDefaultTarget(targetSettings.isEmpty() ? null : targetSettings.values().iterator().next());
			}
			for (IBaseTargetManager.Listener listener : listeners) {
				listener.targetRemoved(target);
			}
		}
	}

	@Override
	public IBaseTarget getTarget(String uniqueID) {
		return (targetSettings.get(uniqueID));
	}

	@Override
	public IBaseTarget getDefaultTarget() {
		return (defaultTarget);
	}

	@Override
	public void setDefaultTarget(IBaseTarget defaultTarget) {
		// Compared by reference, so passing the current default does nothing, with no save and no
		// event; the new target is not checked against the map.
		if (this.defaultTarget != defaultTarget) {
			this.defaultTarget = defaultTarget;
			saveDefaultTargetSettings();
			for (IBaseTargetManager.Listener listener : listeners) {
				listener.defaultTargetChanged(defaultTarget);
			}
		}
	}

	@Override
	public void addListener(IBaseTargetManager.Listener listener) {
		listeners.add(listener);
	}

	@Override
	public void removeListener(IBaseTargetManager.Listener listener) {
		listeners.remove(listener);
	}

	@Override
	public void targetChanged(BaseTarget target) {
		// Called by a held BaseTarget after it changes; the whole list is saved again before
		// listeners see the change.
		saveTargetSettings();
		for (IBaseTargetManager.Listener listener : listeners) {
			listener.targetChanged(target);
		}
	}

}
