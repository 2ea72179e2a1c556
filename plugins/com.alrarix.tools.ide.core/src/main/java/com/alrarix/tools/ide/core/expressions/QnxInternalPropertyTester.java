package com.alrarix.tools.ide.core.expressions;

import org.eclipse.core.expressions.PropertyTester;
import org.eclipse.ui.PlatformUI;

/**
 * A property tester to test if the QNX IDE activity is enabled.
 */
public class QnxInternalPropertyTester extends PropertyTester {

	private static final String IS_ENABLED = "isEnabled"; //$NON-NLS-1$

	public QnxInternalPropertyTester() {
	}

	@Override
	public boolean test(Object receiver, String property, Object[] args, Object expectedValue) {
		if (IS_ENABLED.equals(property)) {
			// With no expected value, or one of another type, the test checks that the activity is
			// enabled. Strings are parsed case-insensitively, and anything but "true" counts as
			// false.
			boolean expected = true;
			if (expectedValue instanceof Boolean) {
				expected = ((Boolean) expectedValue).booleanValue();
			} else if (expectedValue instanceof String) {
				expected = Boolean.parseBoolean((String) expectedValue);
			}
			if (expected == isEnabled()) {
				return true;
			}
			return false;
		}
		// Any other property name yields false.
		return false;
	}

	/**
	 * Returns true if the QNX IDE activity is enabled inside of Eclipse.
	 * 
	 * @return true if the QNX IDE activity is enabled
	 */
	public static final boolean isEnabled() {
		// Needs a running workbench.
		return PlatformUI.getWorkbench().getActivitySupport().getActivityManager().getActivity("com.alrarix.xtools.ide.activity").isEnabled(); //$NON-NLS-1$
	}

}
