package com.alrarix.tools.ide.tests.capabilities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alrarix.tools.ide.capabilities.ui.internal.EarlyStartup;
import com.alrarix.tools.ide.capabilities.ui.profiles.ProfileManager;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.junit.Test;

/**
 * The activity profiles read from the activityProfiles extension point,
 * their defaults, requirement bindings, persistence and licence gate, and the profiles a user
 * asks for at start-up.
 */
public class ProfileManagerTest {

	private static final String PREFIX = "com.alrarix.tools.bbt.ide.capabilities."; //$NON-NLS-1$
	private static final String APP = PREFIX + "activity.appDeveloper"; //$NON-NLS-1$
	private static final String SYSTEM = PREFIX + "activity.systemDeveloper"; //$NON-NLS-1$
	private static final String INTERNAL = PREFIX + "activity.qnxDeveloper"; //$NON-NLS-1$
	private static final String INTERNAL_SYSTEM = PREFIX + "activity.qnxSystemDeveloper"; //$NON-NLS-1$

	private interface Body {
		void run(ProfileManager profiles) throws Exception;
	}

	/** Runs the body, then puts back the enabled profile activities and their preference. */
	private static void restoring(Body body) throws Exception {
		ProfileManager profiles = ProfileManager.getInstance();
		Set<String> saved = new HashSet<>(profiles.getEnabledActivityIds());
		IEclipsePreferences node = InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.capabilities.ui"); //$NON-NLS-1$
		String savedPreference = node.get("enabledProfileActivityIds", null); //$NON-NLS-1$
		try {
			body.run(profiles);
		} finally {
			profiles.setEnabledActivityIds(saved);
			if (savedPreference == null)
				node.remove("enabledProfileActivityIds"); //$NON-NLS-1$
			else
				node.put("enabledProfileActivityIds", savedPreference); //$NON-NLS-1$
			node.flush();
		}
	}

	@Test
	public void profilesDefaultsRequirementsAndLicence() throws Exception {
		restoring(profiles -> {
			assertEquals(Set.of(PREFIX + "category.appDeveloper", PREFIX + "category.systemDeveloper", //$NON-NLS-1$ //$NON-NLS-2$
					PREFIX + "category.qnxDeveloper", PREFIX + "category.qnxSystemDeveloper"), profiles.getProfileIds()); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(profiles.isDefaultEnabled(APP));
			assertFalse(profiles.isDefaultEnabled(SYSTEM));

			profiles.setEnabledActivityIds(Set.of(INTERNAL_SYSTEM));
			// enabling an activity enables what it requires
			assertEquals(Set.of(INTERNAL_SYSTEM, SYSTEM), profiles.getEnabledActivityIds());
			String stored = InstanceScope.INSTANCE.getNode("com.alrarix.tools.ide.capabilities.ui").get("enabledProfileActivityIds", ""); //$NON-NLS-1$ //$NON-NLS-2$
			assertTrue(stored, stored.contains(SYSTEM + ",true")); //$NON-NLS-1$
			assertTrue(stored, stored.contains(APP + ",false")); //$NON-NLS-1$
			assertTrue(profiles.isEnabled(INTERNAL_SYSTEM));
			// the system profile needs a valid licence, which the refusing licence library never gives
			assertFalse(profiles.isEnabled(SYSTEM));
			assertFalse(profiles.isEnabled(APP));
			// activities of no profile are always enabled
			assertTrue(profiles.isEnabled("org.eclipse.some.activity")); //$NON-NLS-1$
		});
	}

	@Test
	public void profilesAskedForAtStartAreAdded() throws Exception {
		String property = System.getProperty("qnx.userProfile"); //$NON-NLS-1$
		restoring(profiles -> {
			profiles.setEnabledActivityIds(Set.of(APP));
			System.setProperty("qnx.userProfile", PREFIX + "category.qnxDeveloper, no.such.profile"); //$NON-NLS-1$ //$NON-NLS-2$
			try {
				new EarlyStartup().earlyStartup();
			} finally {
				if (property == null)
					System.clearProperty("qnx.userProfile"); //$NON-NLS-1$
				else
					System.setProperty("qnx.userProfile", property); //$NON-NLS-1$
			}
			assertEquals(Set.of(APP, INTERNAL), profiles.getEnabledActivityIds());
		});
	}
}
