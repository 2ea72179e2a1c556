/*
 * A MultiStatus with a fixed plugin id, code 0 and an empty message, used to collect statuses from
 * profile evaluations.
 */
package com.alrarix.tools.ide.capabilities.ui.internal.preferences;

import org.eclipse.core.runtime.MultiStatus;

public class ProfileTestMultiStatus extends MultiStatus {

	public ProfileTestMultiStatus() {
		super("com.alrarix.tools.ide.capabilities.ui", 0, "", null); //$NON-NLS-1$ //$NON-NLS-2$
	}

}
