package com.alrarix.tools.ide.tests.capabilities;

import static org.junit.Assert.assertEquals;

import com.alrarix.tools.ide.capabilities.ui.profiles.ProfileManager;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.expressions.EvaluationContext;
import org.eclipse.core.expressions.EvaluationResult;
import org.eclipse.core.expressions.TestExpression;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IWorkbenchActivitySupport;
import org.junit.Test;

/**
 * The property testers of the capabilities plug-in: the licence test stays false with
 * the refusing licence library; help topics follow the activities bound to them unless help is
 * set to show disabled topics.
 */
public class CapabilityTestersTest {

	private static EvaluationResult test(String namespace, String property, Object arg) throws Exception {
		return new TestExpression(namespace, property, new Object[] { arg }, Boolean.TRUE)
				.evaluate(new EvaluationContext(null, ProfileManager.getInstance()));
	}

	@Test
	public void licenceTestIsFalse() throws Exception {
		assertEquals(EvaluationResult.FALSE, test("com.alrarix.tools.ide.activityProfile", "isValidLicense", "any")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
		assertEquals(EvaluationResult.FALSE, test("com.alrarix.tools.ide.activityProfile", "isValidLicense", "1-8")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
	}

	@Test
	public void helpTopicsFollowTheirActivity() throws Exception {
		// this bundle binds the topics of "com.alrarix.tools.ide.tests.help" to the internal IDE activity
		String topic = "com.alrarix.tools.ide.tests.help/topic.html"; //$NON-NLS-1$
		IWorkbenchActivitySupport activities = PlatformUI.getWorkbench().getActivitySupport();
		Set<String> saved = new HashSet<>(activities.getActivityManager().getEnabledActivityIds());
		IEclipsePreferences help = InstanceScope.INSTANCE.getNode("org.eclipse.help.base"); //$NON-NLS-1$
		String showDisabled = help.get("showDisabledActivityTopics", null); //$NON-NLS-1$
		try {
			Set<String> without = new HashSet<>(saved);
			without.remove("com.alrarix.xtools.ide.activity"); //$NON-NLS-1$
			activities.setEnabledActivityIds(without);
			assertEquals(EvaluationResult.FALSE, test("com.alrarix.tools.ide.capabilities.ui", "isTopicEnabled", topic)); //$NON-NLS-1$ //$NON-NLS-2$
			help.put("showDisabledActivityTopics", "always"); //$NON-NLS-1$ //$NON-NLS-2$
			assertEquals(EvaluationResult.TRUE, test("com.alrarix.tools.ide.capabilities.ui", "isTopicEnabled", topic)); //$NON-NLS-1$ //$NON-NLS-2$
			help.remove("showDisabledActivityTopics"); //$NON-NLS-1$
			Set<String> with = new HashSet<>(saved);
			with.add("com.alrarix.xtools.ide.activity"); //$NON-NLS-1$
			activities.setEnabledActivityIds(with);
			assertEquals(EvaluationResult.TRUE, test("com.alrarix.tools.ide.capabilities.ui", "isTopicEnabled", topic)); //$NON-NLS-1$ //$NON-NLS-2$
		} finally {
			activities.setEnabledActivityIds(saved);
			if (showDisabled != null)
				help.put("showDisabledActivityTopics", showDisabled); //$NON-NLS-1$
			else
				help.remove("showDisabledActivityTopics"); //$NON-NLS-1$
		}
	}
}
