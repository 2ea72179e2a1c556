/*
 * Evaluates the "isTopicEnabled" expression property. The expected value defaults to true and is
 * taken from a Boolean or parsed from a String. If the help preference showDisabledActivityTopics
 * is "on" or "always", the expected value is returned unchanged. Otherwise, when the first
 * argument is an activity id, the result is true only if that activity's enabled state equals the
 * expected value. With no such argument, the expected value is returned.
 */
package com.alrarix.tools.ide.capabilities.ui.internal.expressions;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.core.runtime.preferences.IEclipsePreferences;
import org.eclipse.core.runtime.preferences.InstanceScope;
import org.eclipse.ui.IWorkbench;
import org.eclipse.ui.PlatformUI;
import org.eclipse.ui.activities.IActivityManager;
import org.eclipse.ui.activities.IIdentifier;

public class HelpTopicPropertyTester extends PropertyTester {

	private static final String IS_TOPIC_ENABLED = "isTopicEnabled"; //$NON-NLS-1$

	public HelpTopicPropertyTester() {
		/* no need to init at this time */
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (IS_TOPIC_ENABLED.equals(property)) {

			// A null or other-typed expected value leaves this at true.
			boolean expected = true;
			if(expectedValue instanceof Boolean){
				expected = ((Boolean)expectedValue).booleanValue();
			}else if(expectedValue instanceof String){
				// Boolean.parseBoolean is case-insensitive, so "TRUE" gives true and anything
				// other than "true" gives false.
				expected = Boolean.parseBoolean((String)expectedValue);
			}


			//should we always enable topics?
			IEclipsePreferences prefs = InstanceScope.INSTANCE
					.getNode("org.eclipse.help.base"); //$NON-NLS-1$
			// A missing preference gives null and falls through to the activity check.
			String showDisabled = prefs.get("showDisabledActivityTopics", null); //$NON-NLS-1$
			if(showDisabled != null
				&& ("on".equalsIgnoreCase(showDisabled) || "always".equalsIgnoreCase(showDisabled))) {
				return expected;
			}

			if(args != null && args.length>0 && args[0] instanceof String ){
				final IWorkbench workbench;
				if (receiver instanceof IWorkbench) {
					workbench = (IWorkbench)receiver;
				} else {
					// Any receiver that is not a workbench falls back to the platform workbench.
					workbench = PlatformUI.getWorkbench();
				}

				IActivityManager activityManager = workbench.getActivitySupport().getActivityManager();
				String activityId = (String)args[0];
				IIdentifier identifier = activityManager.getIdentifier(activityId);

				// For example, if expected is false and the activity is disabled, this returns
				// true.
				if(identifier.isEnabled() == expected){
					return true;
				}

			}else {
				return expected;
			}
		}
		// Reached for any other property name, or when the activity state differs from the
		// expected value.
		return false;
	}

}
