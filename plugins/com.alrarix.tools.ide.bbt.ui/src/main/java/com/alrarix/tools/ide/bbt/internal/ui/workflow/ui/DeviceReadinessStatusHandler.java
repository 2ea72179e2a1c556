package com.alrarix.tools.ide.bbt.internal.ui.workflow.ui;

import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.DeviceStateManager;
import com.alrarix.tools.ide.bbt.internal.ui.workflow.model.IDeviceState;
import com.alrarix.tools.ide.target.core.ITargetConnection;

import org.eclipse.core.runtime.IStatus;
import org.eclipse.debug.core.ILaunchMode;
import org.eclipse.debug.core.IStatusHandler;
import org.eclipse.jface.window.Window;
import org.eclipse.swt.widgets.Display;

/**
 * The device readiness check of a device launch: the launch asks it with its target connection
 * and launch mode. A device that can launch in the mode goes ahead; otherwise its launch problems
 * are shown, and the launch goes ahead only when the user continues it once they are solved.
 */
public class DeviceReadinessStatusHandler implements IStatusHandler {

	public Object handleStatus(IStatus status, Object source) {
		Object[] launch = (Object[]) source;
		final IDeviceState deviceState = DeviceStateManager.getInstance().getDeviceState((ITargetConnection) launch[0]);
		final ILaunchMode launchMode = (ILaunchMode) launch[1];
		if (deviceState.canLaunch(launchMode)) {
			return Boolean.TRUE;
		}
		final int[] result = { Window.CANCEL };
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				result[0] = new DevicePropertiesDialog(deviceState, launchMode).open();
			}
		});
		return Boolean.valueOf(result[0] == Window.OK);
	}
}
