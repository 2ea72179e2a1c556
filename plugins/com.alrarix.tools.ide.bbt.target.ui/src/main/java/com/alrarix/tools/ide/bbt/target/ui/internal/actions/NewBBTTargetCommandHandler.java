/*
 * Runs a new NewBBTTargetAction on the active workbench window's shell each time the command
 * executes, and returns null as the handler result.
 */
package com.alrarix.tools.ide.bbt.target.ui.internal.actions;

import org.eclipse.core.commands.AbstractHandler;
import org.eclipse.core.commands.ExecutionEvent;
import org.eclipse.core.commands.ExecutionException;
import org.eclipse.ui.handlers.HandlerUtil;

public class NewBBTTargetCommandHandler extends AbstractHandler
{

	public Object execute(ExecutionEvent event) throws ExecutionException {
		NewBBTTargetAction targetAction = new NewBBTTargetAction(HandlerUtil.getActiveWorkbenchWindow(event).getShell());
		targetAction.run();
		return null;
	}

}
