package com.alrarix.tools.utils.ui.core;

import org.eclipse.core.runtime.Status;

/**
 * A status of this plug-in that can be changed after it was made, e.g. by input validation.
 */
public class StatusInfo extends Status {

	public StatusInfo() {
		this(OK, null);
	}

	public StatusInfo(int severity, String message) {
		super(severity, UtilsUIPlugin.PLUGIN_ID, message);
	}

	public void setError(String message) {
		setSeverity(ERROR);
		setMessage(message);
	}
}
