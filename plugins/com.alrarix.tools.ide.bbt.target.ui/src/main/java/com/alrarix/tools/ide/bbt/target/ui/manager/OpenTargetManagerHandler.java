/*
 * Command handler that opens the target manager over the active shell, starting at the device
 * list, each time the command runs, and returns null.
 */
package com.alrarix.tools.ide.bbt.target.ui.manager;

import com.alrarix.tools.utils.ui.core.DisplayUtil;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.core.commands.IHandler;

public class OpenTargetManagerHandler extends AbstractHandler implements IHandler {
	
	@Override
	public Object execute(ExecutionEvent event) throws ExecutionException {
		TargetManager manager = new TargetManager(DisplayUtil.getActiveShell());
		manager.setEntryPoint(TargetManager.EntryPoint.DEVICE_LIST);
		manager.open();
		return null;
	}
}
