package com.alrarix.tools.ide.target.ui;

import com.alrarix.tools.ide.target.core.ITargetConnection;

/**
 * Names the command that edits a target connection; the command takes the connection's name as
 * its "name" parameter. Device connections are edited by the device properties command.
 */
public class TargetUIManager {

	private static final String DEVICE_PROPERTIES_COMMAND_ID = "com.alrarix.tools.ide.bbt.ui.commands.deviceProperties"; //$NON-NLS-1$

	private static TargetUIManager instance;

	public static synchronized TargetUIManager getInstance() {
		if (instance == null) {
			instance = new TargetUIManager();
		}
		return instance;
	}

	public String getEditCommandId(ITargetConnection connection) {
		return DEVICE_PROPERTIES_COMMAND_ID;
	}
}
