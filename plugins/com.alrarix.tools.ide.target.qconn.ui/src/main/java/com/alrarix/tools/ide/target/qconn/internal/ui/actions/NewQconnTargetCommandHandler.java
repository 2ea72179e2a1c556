/*
 * Command handler that builds a NewQconnTargetAction on the active workbench window's shell and
 * runs it on every execution, returning null as the command result.
 */
package com.alrarix.tools.ide.target.qconn.internal.ui.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewQconnTargetCommandHandler extends AbstractHandler {

	public Object execute(ExecutionEvent event) throws ExecutionException {
		NewQconnTargetAction targetAction = new NewQconnTargetAction(HandlerUtil.getActiveWorkbenchWindow(event).getShell());
		targetAction.run();
		return null;
		
	}

}
