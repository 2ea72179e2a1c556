/*
 * Enables capability profiles once the workbench calls earlyStartup. The enabled profiles come
 * first from the comma-separated system property named by QNX_USER_PROFILE. After that, if either
 * of two environment variables is exactly "1", it logs an error and enables one fixed activity and
 * four fixed profile ids. The ProfileManager singleton is obtained before anything else so that
 * profiles are initialised even when the property is absent.
 */
package com.alrarix.tools.ide.capabilities.ui.internal;

import com.google.common.collect.Sets;
import com.alrarix.tools.ide.capabilities.ui.profiles.ProfileManager;
import com.alrarix.tools.ide.utils.EnvironmentReader;

import java.util.HashSet;

import org.eclipse.ui.IStartup;
import org.eclipse.ui.PlatformUI;

public class EarlyStartup implements IStartup {

	private static final String QNX_USER_PROFILE = "qnx.userProfile"; //$NON-NLS-1$

	public void earlyStartup() {
		initCapabilities();
	}

	private void initCapabilities() {
		/* Force initialization of profiles using property qnx.userProfile */
		ProfileManager profileManager = ProfileManager.getInstance();
		// The property is null when it is unset, and then no profiles are changed here.
		String profilesStr = System.getProperty(QNX_USER_PROFILE);
		if (profilesStr != null) {
			HashSet<String> profileIds = new HashSet<>();
			// Each entry is trimmed, and the set removes duplicates, so "a, b,a" becomes {"a",
			// "b"}.
			for (String profile : profilesStr.split(",")) {
				profileIds.add(profile.trim());
			}
			if (profileIds.size() > 0) {
				profileManager.setEnabledProfileIds(profileIds, true);
			}
		}

		// This runs whether or not the property was set.
		handleQNXInternal();
	}

	/**
	 * for QNX internal use: If requested by setting QNX_INTERNAL or
	 * QNX_INTERNAL_DEV, the IDE will startup in QNX mode.
	 */
	private void handleQNXInternal() {
		// Only the exact string "1" triggers this. Comparing from the constant side means a null
		// from an unset variable simply yields false.
		if ("1".equals(EnvironmentReader.get("QNX_INTERNAL"))  //$NON-NLS-1$//$NON-NLS-2$
				|| "1".equals(EnvironmentReader.get("QNX_INTERNAL_DEV"))  //$NON-NLS-1$//$NON-NLS-2$
		) {
			Activator.error("Please download the internal release of the IDE. The use of QNX_INTERNAL_DEV will soon be removed from public builds.");

			PlatformUI.getWorkbench().getActivitySupport().
						setEnabledActivityIds(Sets.newHashSet("com.alrarix.xtools.ide.activity"));

			ProfileManager.getInstance().
					setEnabledProfileIds(Sets.newHashSet(
							"com.alrarix.tools.bbt.ide.capabilities.category.qnxDeveloper",
							"com.alrarix.tools.bbt.ide.capabilities.category.qnxSystemDeveloper",
							"com.alrarix.tools.bbt.ide.capabilities.category.appDeveloper",
							"com.alrarix.tools.bbt.ide.capabilities.category.systemDeveloper"));
		}
	}

}
