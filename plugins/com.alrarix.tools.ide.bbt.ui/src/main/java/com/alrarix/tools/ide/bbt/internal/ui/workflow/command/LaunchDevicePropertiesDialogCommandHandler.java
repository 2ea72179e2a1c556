package com.alrarix.tools.ide.bbt.internal.ui.workflow.command;

import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStateManager;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.ui.DevicePropertiesDialog;
import com.alrarix.tools.ide.target.core.ITargetConnection;
import com.alrarix.tools.ide.target.core.TargetCorePlugin;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;

/**
 * LaunchDevicePropertiesDialogCommandHandler is a command handler that displays
 * the device preference dialog. The dialog allows the device properties to be
 * modified.
 * The command takes a single parameter specifying the TargetConnection name.
 * 
 */
public class LaunchDevicePropertiesDialogCommandHandler extends AbstractHandler {

	public LaunchDevicePropertiesDialogCommandHandler() {
	}

	public Object execute(ExecutionEvent event) throws ExecutionException {

		// The command parameter "name" carries the target connection name; without it the command
		// does nothing and returns null.
		String targetName = event.getParameter("name");
		if (targetName == null) {
			return null;
		}

		ITargetConnection target = TargetCorePlugin.getDefault().getTargetRegistry().getConnectionByName(targetName);

		// No registered connection has that name, so no dialog is shown.
		if (target == null) {
			return null;
		}

		// Creates and registers a device state if the connection has none yet, even for a target
		// that is not BBT.
		IDeviceState deviceState = DeviceStateManager.getInstance().getDeviceState(target);

		DevicePropertiesDialog dialog = new DevicePropertiesDialog(deviceState);
		dialog.open();
		return null;
	}

}
